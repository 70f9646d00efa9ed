/*
 * Shows a finished quiz's results, one row per question, with the picked answer and a check or
 * cross icon. Questions and choices come in as two parallel lists joined by index. Each getView
 * call pulls the entry at the same position from both lists.
 */
package com.torvelin.cineclash.gameAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameModel.Choice;
import com.torvelin.cineclash.gameModel.Question;

import java.util.ArrayList;

/**********************************************************************
 * Where Quiz Results are viewed
 *
 * The fragment contains a ListView
 ***********************************************************************/

public class QuizResultAdapter extends BaseAdapter {

    //list of questions
    private ArrayList<Question> questions;
    /**
     * Paired with questions by index: choices.get(i) is the answer given to questions.get(i), and
     * it needs at least as many entries as questions.
     */
    private ArrayList<Choice> choices;
    private Question question;
    private Choice choice;
    private QuizActivity activity;
    private LayoutInflater inflater;

    public QuizResultAdapter(QuizActivity activity, ArrayList<Question> questions, ArrayList<Choice> choices) {

        this.questions = questions;
        this.choices = choices;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

    }

    @Override
    public int getCount() {
        // The row count comes from questions alone, so a shorter choices list makes choices.get
        // throw for the rows past its end.
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        question = questions.get(position);
        choice = choices.get(position);

        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_quiz_result, null);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.question = (TextView) convertView.findViewById(R.id.question);
            viewHolder.choice = (TextView) convertView.findViewById(R.id.choice);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.question.setText(question.getQuestion());
        viewHolder.choice.setText(choice.getChoice());

        // Only the value 1 counts as right; 0 or any other value shows the cross icon.
        if (choice.isRight() == 1) {

            viewHolder.icon.setImageResource(R.drawable.ic_list_check);

        } else {

            viewHolder.icon.setImageResource(R.drawable.ic_list_cross);

        }

        return convertView;
    }

    private class ViewHolder {

        ImageView icon;
        TextView question, choice;
    }
}
