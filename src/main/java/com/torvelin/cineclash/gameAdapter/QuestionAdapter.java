/*
 * Shows a quiz's questions as numbered rows, and opens the question editor when a row is tapped.
 * getView fills each row, reusing a recycled row's ViewHolder when one is given. The click handler
 * picks the question from the activity's quiz by the row's position. It then passes that question
 * to QuizActivity.setQuestion before swapping CreateQuestionFragment into the content frame.
 */
package com.torvelin.cineclash.gameAdapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.cineclash.DbOpenHelper;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameFragment.CreateQuestionFragment;
import com.torvelin.cineclash.gameModel.Question;

import java.util.ArrayList;

/**********************************************************************
 * Where the questions of a quiz are viewed
 *
 * The fragment contains a ListView
 ***********************************************************************/

public class QuestionAdapter extends ArrayAdapter<Question> {

    //list of questions
    private ArrayList<Question> items;
    /**
     * Overwritten on every getView call with the question for the row being drawn, so it only
     * holds the latest bound item.
     */
    private Question question;
    private QuizActivity activity;
    private LayoutInflater inflater;
    private int resource;
    private DbOpenHelper dbOpenHelper;
    private SharedPreferences preferences;
    private FragmentManager fragmentManager;

    /**
     * The same list is handed to ArrayAdapter and kept in items, so getCount and the rows read the
     * list the adapter was built with.
     */
    public QuestionAdapter(QuizActivity activity, int resource, ArrayList<Question>
            objects, FragmentManager fragmentManager) {

        super(activity, resource, objects);
        this.items = objects;
        this.resource = resource;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        preferences = activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        dbOpenHelper = DbOpenHelper.getInstance(activity);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows carry their holder in the view tag, so findViewById runs only when a new
        // row is inflated.
        final ViewHolder viewHolder;
        question = items.get(position);

        View v = convertView;

        if (convertView == null) {
            v = inflater.inflate(resource, parent, false);

            //Question list item views
            viewHolder = new ViewHolder();
            viewHolder.number = (TextView) v.findViewById(R.id.number);
            viewHolder.quizname = (TextView) v.findViewById(R.id.quiz_name);
            viewHolder.movie = (TextView) v.findViewById(R.id.movie_name);
            viewHolder.mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);

            v.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) v.getTag();
        }

        //retrieve data and display them in the views
        viewHolder.number.setText(String.valueOf(position + 1));
        // The number is the 1-based row index, not a stored value: position 0 shows "1", position
        // 4 shows "5".
        viewHolder.quizname.setText(question.getQuestion());
        viewHolder.movie.setText(question.getMovie());

        // The click handler reads activity.getQuiz().getQuestions() rather than items, so both
        // lists must keep the same order for a tap to open the question shown in that row.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //set the update question
                activity.setQuestion(activity.getQuiz().getQuestions().get(position));

                //new fragment
                Fragment fragment = new CreateQuestionFragment();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.content_frame, fragment, "question_id");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Adding the replacement to the back stack lets Back return from
                // CreateQuestionFragment to this list.
                ft.addToBackStack(null);
                ft.commit();

            }
        });

        return v;
    }

    private class ViewHolder {

        TextView number, quizname, movie;
        RelativeLayout mainLayout;
    }
}
