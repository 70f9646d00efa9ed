/*
 * Shows the final scores of a challenge. onViewCreated reads the challenge id from the arguments
 * and requests the result for the current user; the first result fills the left column and the
 * second the right. Each score bar is animated by a background thread that counts up and posts
 * each value to the UI through a handler. The avatars mark the higher score as the winner unless
 * the second result carries a status text, which is shown instead of its points.
 */
package com.torvelin.cineclash.gameFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.ChallengeActivity;
import com.torvelin.cineclash.gameModel.Challenge;
import com.torvelin.cineclash.gameModel.Result;
import com.torvelin.cineclash.mainFragment.BaseFragment;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChallengeResultFragment extends BaseFragment {


    private ProgressBar progressBar;
    private ProgressBar bar1;
    private ProgressBar bar2;
    private TextView user1;
    private TextView user2;
    private TextView points1;
    private TextView points2;
    private ImageView userOne;
    private ImageView userTwo;
    private ChallengeActivity activity;
    private ImageButton exit;

    /**
     * Created in onCreateView on the main thread, so runnables posted from the animation threads
     * run on the UI thread.
     */
    private Handler handler1;
    private Handler handler2;

    /**
     * Written by the worker thread and read by the posted runnables, which show whatever value the
     * counter holds when they run, not the value it had when they were posted.
     */
    private int progressStatus1 = 0;
    private int progressStatus2 = 0;

    /**
     * Stays 0 if no arguments were passed.
     */
    private int challengeId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        handler1 = new Handler();
        handler2 = new Handler();

        return inflater.inflate(R.layout.fragment_challenge_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        activity = (ChallengeActivity) getActivity();

        exit = (ImageButton) view.findViewById(R.id.cancel);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        bar1 = (ProgressBar) view.findViewById(R.id.pb1);
        bar2 = (ProgressBar) view.findViewById(R.id.pb2);

        user1 = (TextView) view.findViewById(R.id.user_name1);
        user2 = (TextView) view.findViewById(R.id.user_name2);

        points1 = (TextView) view.findViewById(R.id.points1);
        points2 = (TextView) view.findViewById(R.id.points2);

        userOne = (ImageView) view.findViewById(R.id.user_image1);
        userTwo = (ImageView) view.findViewById(R.id.user_image2);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        if (getArguments() != null) {
            challengeId = getArguments().getInt("challenge_id");
        }

        // The spinner is hidden in both response callbacks.
        progressBar.setVisibility(View.VISIBLE);

        getResult(challengeId);
    }

    private void getResult(int challengeId) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);


        Challenge challenge = new Challenge();
        challenge.setId(challengeId);

        User user = new User();
        user.setName(activity.getCurrentUser().getName());

        ServerRequest request = new ServerRequest();
        request.setOperation("getChallengeResult");
        request.setChallenge(challenge);
        request.setUser(user);

        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new Callback<ServerResponse>() {

            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();

                progressBar.setVisibility(View.GONE);

                if (resp != null && resp.getResult().equals("success")) {

                    ArrayList<Result> results = resp.getResults();

                    updateViews(results);

                }

                // Shows the server's own message when there is a response, otherwise a generic
                // error.
                if (resp == null || resp.getResult().equals("failure")) {

                    showAlert(resp != null ? resp.getMessage() : activity.getString(R.string.unexpected_error));
                }

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
                showAlert(activity.getString(R.string.unexpected_error));
            }
        });

    }

    /**
     * Needs at least two results; index 0 is the left player and index 1 the right.
     */
    private void updateViews(ArrayList<Result> results) {

        Result user1Result = results.get(0);
        Result user2Result = results.get(1);

        user1.setText(user1Result.getUsername());
        user2.setText(user2Result.getUsername());

        points1.setText(user1Result.getPoints() + " points");

        int progress1 = getProgressPoints(user1Result.getPoints());

        animateProgressBarOne(progress1);

        // When the second result has a status, no winner avatar is shown and the status replaces
        // its points text; its bar is still animated from its points.
        if (user2Result.getStatus() != null) {
            userOne.setImageResource(R.drawable.avatar1);
            userTwo.setImageResource(R.drawable.avatar2);
            points2.setText(user2Result.getStatus());

        } else {

            points2.setText(user2Result.getPoints() + " points");

            // Equal points show both plain avatars.
            if (user1Result.getPoints() == user2Result.getPoints()) {

                userOne.setImageResource(R.drawable.avatar1);
                userTwo.setImageResource(R.drawable.avatar2);

            } else if (user1Result.getPoints() > user2Result.getPoints()) {

                userOne.setImageResource(R.drawable.avatar1_winner);
                userTwo.setImageResource(R.drawable.avatar2);

            } else {
                userOne.setImageResource(R.drawable.avatar1);
                userTwo.setImageResource(R.drawable.avatar2_winner);
            }
        }

        int progress2 = getProgressPoints(user2Result.getPoints());

        animateProgressBarTwo(progress2);
    }

    /**
     * Raises the bar by one step every 20 ms until it reaches the target; a target of 60 takes
     * about 1.2 s, and a target of 0 or less leaves the bar unchanged.
     */
    private void animateProgressBarOne(final int points) {

        progressStatus1 = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {

                while (progressStatus1 < points) {

                    progressStatus1 += 1;

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    handler1.post(new Runnable() {

                        @Override
                        public void run() {

                            bar1.setProgress(progressStatus1);
                        }
                    });
                }
            }
        }).start();
    }


    private void animateProgressBarTwo(final int points) {

        progressStatus2 = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {

                while (progressStatus2 < points) {

                    progressStatus2 += 1;

                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    handler2.post(new Runnable() {

                        @Override
                        public void run() {

                            bar2.setProgress(progressStatus2);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Integer scaling to 20 per point, so 3 points give 60 and 5 points give 100.
     */
    private int getProgressPoints(int points) {

        return points * 100 / 5;
    }

}
