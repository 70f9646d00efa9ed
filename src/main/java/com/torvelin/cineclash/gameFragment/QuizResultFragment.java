/*
 * Shows how one player did in a finished quiz. The quiz id from the arguments drives a
 * getQuizResult request. On success the screen shows the username, a point count and a
 * per-question list through QuizResultAdapter. On failure it shows the server's message or a
 * generic error. Without arguments no request is made.
 */
package com.torvelin.cineclash.gameFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameAdapter.QuizResultAdapter;
import com.torvelin.cineclash.gameModel.Choice;
import com.torvelin.cineclash.gameModel.Question;
import com.torvelin.cineclash.gameModel.Quiz;
import com.torvelin.cineclash.gameModel.QuizResult;
import com.torvelin.cineclash.mainFragment.BaseFragment;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuizResultFragment extends BaseFragment {

    private QuizActivity activity;

    private TextView userName;
    private TextView pointsView;
    private ImageButton cancel;
    private ListView questionList;

    private QuizResultAdapter adapter;
    private QuizResult quizResult;
    private int quizId;

    /**
     * Loading spinner, hidden as soon as the request returns either way.
     */
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_quiz_result, container, false);

        userName = (TextView) rootView.findViewById(R.id.user_name);
        pointsView = (TextView) rootView.findViewById(R.id.points);
        cancel = (ImageButton) rootView.findViewById(R.id.cancel);
        questionList = (ListView) rootView.findViewById(R.id.question_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (QuizActivity) getActivity();

        // Cancel leaves the screen through the activity's back handling.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.onBackPressed();
            }
        });

        // With no arguments nothing is requested and the spinner keeps showing.
        if (getArguments() != null) {

            quizId = getArguments().getInt("quiz_id");
            getQuizResult(quizId);
        }

    }

    /**
     * Posts getQuizResult with a quiz carrying only its id; the reply's QuizResult supplies the
     * username, the questions and the chosen choices.
     */
    private void getQuizResult(final int quizId) {


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Quiz quiz = new Quiz();
        quiz.setId(quizId);

        ServerRequest request = new ServerRequest();
        request.setOperation("getQuizResult");
        request.setQuiz(quiz);

        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();

                // Hidden before the body is checked, so it disappears on both success and failure.
                progressBar.setVisibility(View.GONE);

                if (resp != null && resp.getResult().equals("success")) {

                    quizResult = resp.getQuizResult();
                    updateViews(quizResult);
                }

                // A null body has no message, so the generic error text is shown instead.
                if (resp == null || resp.getResult().equals("failure")) {

                    showAlert(resp != null ? resp.getMessage() : activity.getString(R.string.unexpected_error));
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
                if (isAdded()) showAlert(getString(R.string.unexpected_error));
            }
        });


    }

    /**
     * Counts one point per choice flagged right (isRight 1): for three choices flagged 1, 0, 1 the
     * text reads "2 points". Questions and choices go to the adapter unchanged.
     */
    private void updateViews(QuizResult quizResult) {

        ArrayList<Question> questions = quizResult.getQuestions();
        ArrayList<Choice> choices = quizResult.getChoices();

        int points = 0;

        for (int i = 0; i < choices.size(); i++) {

            if(choices.get(i).isRight() == 1) {

                points++;
            }
        }

        userName.setText(quizResult.getUsername());
        pointsView.setText(String.valueOf(points) + " points");

        adapter = new QuizResultAdapter(activity, questions, choices);
        questionList.setAdapter(adapter);


    }

}
