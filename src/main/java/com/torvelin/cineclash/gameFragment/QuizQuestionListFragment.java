/*
 * Edits the quiz held by QuizActivity through a title field and a list of its questions shown by
 * QuestionAdapter. Cancel simply goes back. Confirm checks the title, writes the edits back into
 * the activity's quiz and asks the activity whether the quiz is complete. It then stores the quiz
 * through the local database helper and goes back.
 */
package com.torvelin.cineclash.gameFragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.torvelin.cineclash.DbOpenHelper;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameAdapter.QuestionAdapter;
import com.torvelin.cineclash.gameModel.Question;
import com.torvelin.cineclash.mainFragment.BaseFragment;

import java.util.ArrayList;

public class QuizQuestionListFragment extends BaseFragment implements View.OnClickListener {

    private QuizActivity activity;
    private ArrayList<Question> questions;
    private QuestionAdapter adapter;

    private ListView questionList;
    private ImageButton cancel;
    private ImageButton confirm;
    private EditText quizName;

    private InputMethodManager imm;
    private DbOpenHelper dbOpenHelper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_create_quiz, container, false);

        questionList = (ListView) rootView.findViewById(R.id.question_list);
        cancel = (ImageButton) rootView.findViewById(R.id.cancel);
        confirm = (ImageButton) rootView.findViewById(R.id.confirm);
        quizName = (EditText) rootView.findViewById(R.id.quiz_name);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (QuizActivity) getActivity();
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        dbOpenHelper = DbOpenHelper.getInstance(activity.getApplicationContext());

        quizName.setText(activity.getQuiz().getTitle());
        // Questions come from the activity's quiz and are set back on it when the quiz is
        // confirmed.
        questions = activity.getQuiz().getQuestions();

        adapter = new QuestionAdapter(activity, R.layout.list_item_questions, questions, activity.getFragmentManager());
        questionList.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {

        // Hides the keyboard for the title field before either button acts.
        imm.hideSoftInputFromWindow(quizName.getWindowToken(), 0);

        if (v == cancel) {

            activity.onBackPressed();
        }
        if (v == confirm) {

            finishQuiz();
        }

    }

    /**
     * An empty title only shows a toast. Otherwise the questions and title are stored on the
     * activity's quiz before quizFinished checks it, so the check sees the current edits. An
     * incomplete quiz shows a toast and the screen stays open.
     */
    private void finishQuiz() {

        if (quizName.getText().toString().equals("")) {

            Toast.makeText(activity, "Enter quiz name", Toast.LENGTH_SHORT).show();
        } else {

            activity.getQuiz().setQuestions(questions);
            activity.getQuiz().setTitle(quizName.getText().toString());

            if (!(activity.quizFinished(activity.getQuiz()))) {

                Toast.makeText(activity, "Please fill in all question attributes!", Toast.LENGTH_SHORT).show();

            } else {

                // An id of 0 marks a quiz not yet stored, so it is inserted; any other id updates
                // the stored quiz.
                if (activity.getQuiz().getId() == 0) {

                    dbOpenHelper.insertQuiz(activity.getQuiz());

                } else {

                    dbOpenHelper.updateQuiz(activity.getQuiz());
                }
                activity.onBackPressed();
            }

        }

    }

}
