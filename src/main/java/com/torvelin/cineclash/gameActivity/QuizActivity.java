package com.torvelin.cineclash.gameActivity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.torvelin.cineclash.DbOpenHelper;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameFragment.QuizFriendsFragment;
import com.torvelin.cineclash.gameFragment.QuizQuestionFragment;
import com.torvelin.cineclash.gameFragment.QuizQuestionListFragment;
import com.torvelin.cineclash.gameFragment.QuizResultFragment;
import com.torvelin.cineclash.gameModel.Choice;
import com.torvelin.cineclash.gameModel.Question;
import com.torvelin.cineclash.gameModel.Quiz;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.Preference;

import java.util.ArrayList;

/**********************************************************************
 * The quiz screen. The type extra picks what it does with the quiz:
 * "send" to a friend, "result" to view, "play" to answer,
 * no type to make or edit one of the user's own quizzes
 ***********************************************************************/

public class QuizActivity extends Activity {

    /**
     * A new quiz gets 5 questions of 4 choices each. quizFinished requires exactly CHOICE_COUNT
     * choices, but any number of questions above zero.
     */
    private static final int QUESTION_COUNT = 5;
    private static final int CHOICE_COUNT = 4;

    private SharedPreferences preferences;

    //the quiz being made or edited
    private Quiz quiz;

    //the question being edited, and its movie when it was opened
    private Question question;
    private String openedMovie;

    //preference of the movie picked for the question
    private Preference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_frame);

        preferences = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        int quizId = 0;
        String type = null;
        if (extras != null) {
            // 0 means no quiz. Stored ids start at 1, so 0 never loads one.
            quizId = extras.getInt("quiz_id", 0);
            type = extras.getString("type");
        }

        //the quiz to edit, or a new one
        if (type == null) {
            if (quizId != 0) {
                quiz = DbOpenHelper.getInstance(this).getQuizById(quizId);
            }
            // An id that is no longer in the database also gives a blank quiz.
            if (quiz == null) {
                quiz = newQuiz();
            }
        }

        if (savedInstanceState == null) {

            Bundle bundle = new Bundle();
            // A new quiz passes 0 here.
            bundle.putInt("quiz_id", quizId);

            Fragment fragment;
            String tag;

            // Calling equals on the literal handles a null type, which falls through to the
            // editor.
            if ("send".equals(type)) {
                setTitle("Send quiz");
                fragment = new QuizFriendsFragment();
                tag = "quizFriends";
            } else if ("result".equals(type)) {
                setTitle("Quiz result");
                fragment = new QuizResultFragment();
                tag = "quizResult";
            } else if ("play".equals(type)) {
                setTitle("Quiz");
                fragment = new QuizQuestionFragment();
                tag = "quizQuestion";
            } else {
                setTitle(getString(R.string.my_quizzes));
                fragment = new QuizQuestionListFragment();
                tag = "quizQuestionList";
            }

            fragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment, tag);
            ft.commit();
        }
    }

    //a quiz of blank questions, each with blank choices
    private Quiz newQuiz() {
        Quiz newQuiz = new Quiz();
        newQuiz.setTitle("");
        ArrayList<Question> questions = new ArrayList<>();
        for (int i = 0; i < QUESTION_COUNT; i++) {
            Question blank = new Question();
            blank.setChoices(new ArrayList<Choice>());
            for (int j = 0; j < CHOICE_COUNT; j++) {
                blank.getChoices().add(new Choice());
            }
            // this.question is still null here, so the blank question takes the clearing branch.
            // Its fields become empty strings rather than null.
            clearQuestion(blank);
            questions.add(blank);
        }
        newQuiz.setQuestions(questions);
        return newQuiz;
    }

    public Quiz getQuiz() {
        return quiz;
    }

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
        // The movie at opening is kept so that Cancel can put it back.
        this.openedMovie = question.getMovie();

        //a movie picked for an earlier question is not this question's preference
        this.preference = null;
    }

    //undo a question left by Cancel: a new one is blank again, one filled in before gets its movie back
    public void clearQuestion(Question question) {
        // A question that was blank when opened is cleared completely. Example: opened with movie
        // "A", changed to "B" by the search, then Cancel sets it back to "A" and keeps its text
        // and choices.
        if (question == this.question && !isBlank(openedMovie)) {

            //it was filled in before, only the movie search has changed it since
            question.setMovie(openedMovie);

        } else {

            question.setQuestion("");
            question.setMovie("");
            for (Choice choice : question.getChoices()) {
                choice.setChoice("");
                choice.setIsRight(0);
            }
        }

        //the movie search has set the movie's preference too
        if (question == this.question) {
            preference = null;
        }
    }

    public Preference getPreference() {
        return preference;
    }

    public void setPreference(Preference preference) {
        this.preference = preference;
    }

    //true when every question has its text, movie and all choices
    public boolean quizFinished(Quiz quiz) {
        // A null or empty question list never counts as finished.
        if (quiz.getQuestions() == null || quiz.getQuestions().isEmpty()) {
            return false;
        }
        for (Question q : quiz.getQuestions()) {
            if (isBlank(q.getQuestion()) || isBlank(q.getMovie())) {
                return false;
            }
            if (q.getChoices() == null || q.getChoices().size() != CHOICE_COUNT) {
                return false;
            }
            for (Choice choice : q.getChoices()) {
                if (isBlank(choice.getChoice())) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isBlank(String text) {
        // A whitespace-only text counts as blank.
        return text == null || text.trim().isEmpty();
    }

    //the views may be shown or hidden from a background task, so it runs on the UI thread
    public void showView(final View view) {
        // runOnUiThread runs at once when called on the UI thread, and otherwise posts to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideView(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }

    //the signed in user
    public User getCurrentUser() {
        User user = new User();
        user.setName(preferences.getString("name", ""));
        return user;
    }

    @Override
    public void onBackPressed() {

        //stop the question timer before the question is left
        QuizQuestionFragment fragment = (QuizQuestionFragment) getFragmentManager()
                .findFragmentByTag("quizQuestion");
        if (fragment != null && fragment.getTimer() != null) {
            fragment.getTimer().cancel();
        }

        FragmentManager fragmentManager = getFragmentManager();
        // Pops one entry at a time. The activity finishes only when nothing is left to pop.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}
