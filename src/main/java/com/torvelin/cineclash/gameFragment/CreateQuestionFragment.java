/*
 * Lets the user edit one quiz question owned by the host QuizActivity, working on the activity's
 * Question object in place rather than on a copy. When the view is created, the movie, question
 * and four choice fields are filled from activity.getQuestion(). Tapping the movie row opens
 * MovieSearchFragment on the back stack, and cancel leaves the screen. Confirm checks that every
 * field is filled, then writes the text back into the Question, always marking the first choice
 * field as the right answer. If the activity holds a Preference, it is posted to the server with
 * operation "sendPreference" without waiting for a reply, and this fragment pops itself off the
 * back stack.
 */
package com.torvelin.cineclash.gameFragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameModel.Choice;
import com.torvelin.cineclash.gameModel.Question;
import com.torvelin.cineclash.mainFragment.BaseFragment;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainUtilities.Preference;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateQuestionFragment extends BaseFragment implements View.OnClickListener {
    private QuizActivity activity;
    private TextView movieText;
    private ImageButton cancel;
    private ImageButton confirm;
    private RelativeLayout searchMovie;
    private EditText questionText;
    private EditText choice1;
    private EditText choice2;
    private EditText choice3;
    private EditText choice4;
    private InputMethodManager imm;
    private HttpURLConnection conn;

    /**
     * Only inflates the layout and caches the views; listeners are attached in onViewCreated, once
     * the host activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_question, container, false);
        setHasOptionsMenu(true);
        searchMovie = (RelativeLayout) rootView.findViewById(R.id.movie_layout);
        questionText = (EditText) rootView.findViewById(R.id.question_text);
        choice1 = (EditText) rootView.findViewById(R.id.choice_1);
        choice2 = (EditText) rootView.findViewById(R.id.choice_2);
        choice3 = (EditText) rootView.findViewById(R.id.choice_3);
        choice4 = (EditText) rootView.findViewById(R.id.choice_4);
        confirm = (ImageButton) rootView.findViewById(R.id.confirm);
        cancel = (ImageButton) rootView.findViewById(R.id.cancel);
        movieText = (TextView) rootView.findViewById(R.id.movie_text);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a QuizActivity, or this cast throws ClassCastException.
        activity = (QuizActivity) getActivity();
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchMovie.setOnClickListener(this);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // Runs on every view creation, including when this view is rebuilt after the movie search
        // is popped off the back stack, so the fields show the Question's current values.
        updateViews(activity.getQuestion());
    }

    /**
     * With an empty choice list the choice fields keep their current text; a non-empty list is
     * read at indexes 0 to 3, so it must hold at least four choices.
     */
    private void updateViews(Question question) {
        movieText.setText(question.getMovie());
        questionText.setText(question.getQuestion());
        ArrayList<Choice> choices = question.getChoices();
        if (choices.size() > 0) {
            choice1.setText(choices.get(0).getChoice());
            choice2.setText(choices.get(1).getChoice());
            choice3.setText(choices.get(2).getChoice());
            choice4.setText(choices.get(3).getChoice());
        }
    }

    /**
     * Only exact empty strings fail the check, so a field holding just a space passes. On failure
     * a toast is shown, nothing is written and the screen stays open.
     */
    private void finishQuestion() {
        if (movieText.getText().toString().equals("") || questionText.getText().toString().equals("") ||
                choice1.getText().toString().equals("") || choice2.getText().toString().equals("") ||
                choice3.getText().toString().equals("") || choice4.getText().toString().equals("")) {
            Toast.makeText(activity, "Please fill in all required fields!", Toast.LENGTH_SHORT).show();
        } else {
            // The activity's choice list must already hold four Choice objects, because the writes
            // below go to indexes 0 to 3 through get().
            activity.getQuestion().setQuestion(questionText.getText().toString());
            activity.getQuestion().setMovie(movieText.getText().toString());
            activity.getQuestion().getChoices().get(0).setChoice(choice1.getText().toString());
            // The first choice field always becomes the correct answer (isRight 1) and the other
            // three are set to 0, so the user must type the right answer first.
            activity.getQuestion().getChoices().get(0).setIsRight(1);
            activity.getQuestion().getChoices().get(1).setChoice(choice2.getText().toString());
            activity.getQuestion().getChoices().get(1).setIsRight(0);
            activity.getQuestion().getChoices().get(2).setChoice(choice3.getText().toString());
            activity.getQuestion().getChoices().get(2).setIsRight(0);
            activity.getQuestion().getChoices().get(3).setChoice(choice4.getText().toString());
            activity.getQuestion().getChoices().get(3).setIsRight(0);
            // The request is asynchronous, so the fragment is popped right away without waiting
            // for the server.
            if (activity.getPreference() != null) {
                sendPreference(activity.getPreference());
            }
            activity.getFragmentManager().popBackStack();
        }
    }

    /**
     * The keyboard is hidden for all five edit fields before any branch runs, so it does not stay
     * open over the next screen or a toast.
     */
    @Override
    public void onClick(View view) {
        imm.hideSoftInputFromWindow(questionText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(choice1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(choice2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(choice3.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(choice4.getWindowToken(), 0);
        if (view == searchMovie) {
            Fragment fragment = new MovieSearchFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, fragment, "searchMovie");
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Adding to the back stack lets the search screen's exit pop back here, which rebuilds
            // this view through onViewCreated.
            ft.addToBackStack(null);
            ft.commit();
        }
        if (view == cancel) {
            // A question with id 0 is cleared through the activity before leaving; a question with
            // any other id is left as it stands.
            if (activity.getQuestion().getId() == 0) activity.clearQuestion(activity.getQuestion());
            activity.onBackPressed();
        }
        if (view == confirm) {
            finishQuestion();
        }
    }

    /**
     * Builds a new Retrofit client on each call. Both callbacks are empty, so a failed or rejected
     * send has no visible effect.
     */
    private void sendPreference(Preference preference) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();
        request.setOperation("sendPreference");
        request.setUserPreference(preference);
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

            }
        });
    }
}
