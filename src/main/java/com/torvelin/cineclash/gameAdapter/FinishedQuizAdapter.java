package com.torvelin.cineclash.gameAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameActivity.QuizListActivity;
import com.torvelin.cineclash.gameModel.Quiz;

import java.util.List;

/**********************************************************************
 * Where finished quizzes are viewed
 *
 * The fragment contains a ListView
 ***********************************************************************/

public class FinishedQuizAdapter extends BaseAdapter {

    //list of finished quizzes
    private List<Quiz> items;
    private Quiz quiz;
    private QuizListActivity activity;
    private LayoutInflater inflater;

    //a fragment containing a listview
    private QuizListActivity.FinishedQuizFragment fragment;

    /**
     * The list is held by reference, not copied, so clearing it in updateList also empties the
     * caller's list.
     */
    public FinishedQuizAdapter(QuizListActivity activity, List<Quiz> objects, QuizListActivity.FinishedQuizFragment fragment) {

        this.items = objects;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.fragment = fragment;

    }

    /**
     * Reports the live size of the shared list, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Quiz getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so row ids cannot tell quizzes apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated on every call and convertView is ignored, because declined and
     * finished rows use different layouts.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        final ViewHolder viewHolder = new ViewHolder();
        // This field is overwritten for each row, so click handlers read the captured quiz_id
        // rather than this field.
        quiz = items.get(position);
        final int quiz_id;

        // Status 2 picks the declined layout and also leaves the results button without a listener
        // further down.
        if (quiz.getStatus() == 2) {

            //Status 2 - the REQUEST was declined
            v = inflater.inflate(R.layout.list_item_quiz_declined, parent, false);

        } else {

            //any other status - the quiz was finished
            v = inflater.inflate(R.layout.list_item_quiz_finished, parent, false);
        }

        //Quiz list item views
        viewHolder.quizName = (TextView) v.findViewById(R.id.quiz_name);
        viewHolder.sender = (TextView) v.findViewById(R.id.sender);
        // The findViewById calls expect both layouts to define quiz_name, sender and
        // btn_view_results, or the setText calls below throw.
        viewHolder.viewResults = (RelativeLayout) v.findViewById(R.id.btn_view_results);
        v.setTag(viewHolder);

        //retrieve data and display them in the views
        viewHolder.quizName.setText(quiz.getTitle());
        String sender = quiz.getSender();
        String receiver = quiz.getReceiver();
        // The id is copied into a final local so each row's listener keeps its own quiz after the
        // field moves on.
        quiz_id = quiz.getId();

        //check the sender and the user and then display it in the textview
        if (sender.equals(activity.getCurrentUser().getName())) {

            // When the user is the sender the row names the receiver, otherwise it names the
            // sender.
            viewHolder.sender.setText("Sent to: " + receiver);

        } else {

            viewHolder.sender.setText("Sent by: " + sender);
        }

        //the button is only enabled when the request was not declined (status != 2)
        if (quiz.getStatus() != 2) {

            //set listener on viewResults button
            viewHolder.viewResults.setEnabled(true);
            // The button disables itself on click, and because rows are never reused a fresh row
            // comes back enabled.
            viewHolder.viewResults.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //disable view results
                    view.setEnabled(false);

                    //view results
                    viewResults(quiz_id);

                }
            });
        }

        return v;
    }

    //view the quiz results
    private void viewResults(int quiz_id) {

        //Send the quiz id to QuizActivity in result mode
        Bundle bundle = new Bundle();
        // QuizActivity reads "quiz_id" and "type"; the value "result" opens it in result mode, so
        // the keys must match on both sides.
        bundle.putInt("quiz_id", quiz_id);
        bundle.putString("type", "result");
        Intent intent = new Intent(activity, QuizActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);

    }

    //update list
    private void updateList() {

        //make sure a fragment containing listview is added
        if (fragment.isAdded()) {
            // Clearing and notifying first empties the list view before the fragment refills the
            // same list.
            items.clear();
            notifyDataSetChanged();
            fragment.getFinishedQuizList();
        }

    }

    //custom AlertDialog
    private void showAlert(String message) {

        // Inflating with a null parent is allowed here because the view is handed to the dialog
        // builder.
        View promptsView = LayoutInflater.from(activity).inflate(R.layout.dialog_show_message, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        TextView text = (TextView) promptsView.findViewById(R.id.info);
        text.setText(message);

        // Alert Dialog Buttons
        alertDialogBuilder.setPositiveButton(activity.getString(R.string.dialog_ok), null);

        //Dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        //set onShowListener so the buttons will be initialized
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            // The positive button exists only once the dialog is shown, so its colour and listener
            // are set here and not on the builder.
            @Override
            public void onShow(DialogInterface dialog) {

                //positive button - to cancel
                Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                //set color to AlertDialog button text
                b.setTextColor(activity.getResources().getColor(R.color.primary));

                //Positive button
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Close the dialog
                        dialog.cancel();

                        //update list view
                        updateList();

                    }
                });
            }
        });

        alertDialog.show();

    }

    //view holder for list item
    private class ViewHolder {
        TextView quizName, sender;
        RelativeLayout viewResults;
    }
}
