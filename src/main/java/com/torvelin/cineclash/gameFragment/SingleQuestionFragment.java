/*
 * Runs one timed quiz round for the current user. It fetches a question from the server, shows
 * four choices in shuffled order and starts a 20-second countdown. It then sends the tapped
 * choice, or a wrong one if time runs out, back to the server. After a right answer it posts
 * points through a preference record, then detaches and reattaches itself to start the next round.
 * onViewCreated must build the listeners and the position lists before generateQuestion runs, and
 * choices, rightChoice, countDownTimer and failures are shared across the asynchronous callbacks.
 */
package com.torvelin.cineclash.gameFragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.GameActivity;
import com.torvelin.cineclash.gameModel.Answer;
import com.torvelin.cineclash.gameModel.Choice;
import com.torvelin.cineclash.gameModel.Question;
import com.torvelin.cineclash.mainFragment.BaseFragment;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.Preference;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SingleQuestionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Built from the user's name in onViewCreated and passed the question's movie when a question
     * arrives; after a right answer its points are set and it is posted by sendPreference.
     */
    private Preference preference;

    private TextView timer, questionText;
    private RelativeLayout choice1, choice2, choice3, choice4;
    private TextView choice1Text, choice2Text, choice3Text, choice4Text;
    private ProgressBar progressBar;

    /**
     * Both lists hold the four containers and texts in position order 1 to 4, so index i here
     * lines up with index i in the shuffled choices list, which validateAnswer and the reveal step
     * depend on.
     */
    private ArrayList<RelativeLayout> layouts;
    private ArrayList<TextView> choiceViews;

    /**
     * Null when no round is ticking; it is cancelled and cleared before an answer is sent, so
     * onFinish cannot submit a second answer after a tap.
     */
    private CountDownTimer countDownTimer;
    /**
     * The list shuffleList reorders in place and returns; position i is shown in
     * choiceViews.get(i).
     */
    private ArrayList<Choice> choices;

    private GameActivity activity;
    private Question question;
    private Handler handler;
    /**
     * Set by validateAnswer before the answer is sent and read in the success callback to decide
     * whether points are posted; onFinish never changes it.
     */
    private boolean rightChoice;
    // questions that failed to come in a row
    private int failures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_question, viewGroup, false);
        questionText = (TextView) rootView.findViewById(R.id.question_text);
        choice1 = (RelativeLayout) rootView.findViewById(R.id.choice_1);
        choice2 = (RelativeLayout) rootView.findViewById(R.id.choice_2);
        choice3 = (RelativeLayout) rootView.findViewById(R.id.choice_3);
        choice4 = (RelativeLayout) rootView.findViewById(R.id.choice_4);
        timer = (TextView) rootView.findViewById(R.id.timer_text);
        choice1Text = (TextView) rootView.findViewById(R.id.choice_1_text);
        choice2Text = (TextView) rootView.findViewById(R.id.choice_2_text);
        choice3Text = (TextView) rootView.findViewById(R.id.choice_3_text);
        choice4Text = (TextView) rootView.findViewById(R.id.choice_4_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.timer_progress);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a GameActivity or this cast throws.
        activity = (GameActivity) getActivity();
        handler = new Handler();
        layouts = new ArrayList<>();
        choiceViews = new ArrayList<>();
        rightChoice = false;

        preference = new Preference(activity.getCurrentUser().getName());

        choice1.setOnClickListener(this);
        choice2.setOnClickListener(this);
        choice3.setOnClickListener(this);
        choice4.setOnClickListener(this);

        // onClick and onFinish turn clicking off, and a refresh through detach and attach runs
        // this method again, so the choices must be re-enabled here.
        choice1.setClickable(true);
        choice2.setClickable(true);
        choice3.setClickable(true);
        choice4.setClickable(true);

        populateArrays();

        // Dismissed in onResponse, but onFailure dismisses it only once retries are exhausted, so
        // it stays up across retries.
        progress.show();
        generateQuestion();
    }


    /**
     * Builds a Retrofit client and posts the "generateQuestion" operation with a User carrying
     * only the name.
     */
    private void generateQuestion() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(
                Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        User user = new User();
        user.setName(activity.getCurrentUser().getName());
        ServerRequest request = new ServerRequest();
        request.setOperation("generateQuestion");
        request.setUser(user);


        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                progress.dismiss();

                // The failure branch and the success branch are checked separately; a result that
                // is neither "failure" nor "success" runs neither branch.
                if (resp == null || resp.getResult().equals("failure")) {
                    showAlert(getString(R.string.unexpected_error));
                    activity.getFragmentManager().popBackStack();
                }
                if (resp != null && resp.getResult().equals("success")) {
                    // Resetting here means the retry budget counts only consecutive failures; the
                    // field is not reset in onViewCreated, so it carries over across refreshes of
                    // the same fragment instance.
                    failures = 0;
                    question = resp.getQuestion();
                    preference.getPreference(question.getMovie());
                    updateViews(question);
                    startTicking();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                //regenerate another one, a few times, then say so and go back
                if (++failures < 3) {
                    generateQuestion();
                } else if (isAdded()) {
                    progress.dismiss();
                    showAlert(getString(R.string.connection_error));
                    activity.getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Needs at least four choices; a shorter list makes choices.get throw.
     */
    private void updateViews(Question question) {
        questionText.setText(question.getQuestion());

        choices = shuffleList(question.getChoices());

        choice1Text.setText(choices.get(0).getChoice());
        choice2Text.setText(choices.get(1).getChoice());
        choice3Text.setText(choices.get(2).getChoice());
        choice4Text.setText(choices.get(3).getChoice());
    }

    /**
     * Matches the tapped container by identity, validates the text shown in it, then disables all
     * four so a second tap cannot send another answer.
     */
    @Override
    public void onClick(View view) {
        if (view == choice1) {
            //get its text
            String answer = choice1Text.getText().toString();
            validateAnswer(answer);
        }
        if (view == choice2) {
            //get its text
            String answer = choice2Text.getText().toString();
            validateAnswer(answer);
        }
        if (view == choice3) {
            //get its text
            String answer = choice3Text.getText().toString();
            validateAnswer(answer);
        }
        if (view == choice4) {
            //get its text
            String answer = choice4Text.getText().toString();
            validateAnswer(answer);
        }
        choice1.setClickable(false);
        choice2.setClickable(false);
        choice3.setClickable(false);
        choice4.setClickable(false);
    }

    /**
     * Finds the choice by its text, so index i points at the same position in layouts; if two
     * choices had the same text, each match would be coloured and sent.
     */
    private void validateAnswer(String answer) {
        for (int i = 0; i < choices.size(); i++) {
            Choice thisChoice = choices.get(i);
            if (thisChoice.getChoice().equals(answer)) {
                if (thisChoice.isRight() == 1) {
                    rightChoice = true;
                    layouts.get(i).setBackgroundResource(R.drawable.green);
                    sendAnswerAndUpdate(choices.get(i));
                } else {
                    rightChoice = false;
                    layouts.get(i).setBackgroundResource(R.drawable.red);
                    sendAnswerAndUpdate(choices.get(i));

                    // reveal the right choice after a short delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < choices.size(); i++) {
                                if (isAdded()) {
                                    if (choiceViews.get(i).getText().toString().equals(choices.get(i).getChoice()) && choices.get(i).isRight() == 1) {
                                        layouts.get(i).setBackgroundResource(R.drawable.green);
                                    }
                                }
                            }
                        }
                    }, 1 * 1000);
                }
            }
        }
    }

    private void startTicking() {

        // Clears any timer left from an earlier round so two countdowns never run at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        //first start the count down timer
        long startMilli = 20 * 1000;
        long interval = 1000;

        countDownTimer = new CountDownTimer(startMilli, interval) {
            @Override
            public void onTick(long l) {
                timer.setText((l / 1000) + " sec. left");
                // For l = 13,400 ms this shows 13 and sets progress to 20 − 13 = 7; the first
                // tick, near 20,000 ms, sets progress 0.
                int sec = (int) l / 1000;
                int progress = 20 - sec;
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                if (isAdded()) {
                    progress.show();
                    // Resets the bar at finish; onTick is not called at zero.
                    progressBar.setProgress(0);

                    choice1.setClickable(false);
                    choice2.setClickable(false);
                    choice3.setClickable(false);
                    choice4.setClickable(false);
                }
                // time is up: submit a wrong choice
                for (int i = 0; i < choices.size(); i++) {
                    if (choices.get(i).isRight() == 0) {
                        sendAnswerAndUpdate(choices.get(i));
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * Cancels the countdown first so the bar keeps the value calculatePoints reads, then posts
     * "singleAnswer" with the full current user and an Answer built from the question id, choice
     * id and right flag.
     */
    private void sendAnswerAndUpdate(final Choice c) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        Retrofit retrofit = new Retrofit.Builder().baseUrl(
                Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Answer answer = new Answer(c.getQuestion_id(), c.getId(), c.isRight());
        ServerRequest request = new ServerRequest();
        request.setOperation("singleAnswer");
        request.setUser(activity.getCurrentUser());
        request.setAnswer(answer);

        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();

                // The same two-second delay before refreshing applies whether or not the answer
                // was accepted.
                if (resp == null || resp.getResult().equals("failure")) {
                    showAlert(activity.getString(R.string.unexpected_error));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshFragment();
                        }
                    }, 2 * 1000);
                }
                if (resp != null && resp.getResult().equals("success")) {
                    if (rightChoice) {
                        // Points must be computed here, before the refresh rebuilds the view and
                        // its progress bar.
                        preference.setPoints(calculatePoints());
                        sendPreference(preference);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshFragment();
                        }
                    }, 2 * 1000);
                }

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Leaves the game only if still attached; the timer is already cancelled, so
                // nothing else submits.
                if (isAdded()) {
                    progress.dismiss();
                    showAlert(getString(R.string.connection_error));
                    activity.getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Detaching and attaching the fragment tagged "question" in one transaction recreates its
     * view, so onCreateView and onViewCreated run again and fetch a new question.
     */
    private void refreshFragment() {
        if (isAdded()) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("question");
            if (fragment != null) {
                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                if (android.os.Build.VERSION.SDK_INT >= 26) ft.setReorderingAllowed(false); // else detach and attach cancel out
                ft.detach(fragment);
                ft.attach(fragment);
                if (isAdded()) {
                    // Runs from a delayed runnable that may fire after the activity has saved its
                    // state, so the state-loss variant of commit is used.
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Returns the running countdown, or null when none is active.
     */
    public CountDownTimer getTimer() {
        return countDownTimer;
    }

    private void populateArrays() {
        layouts.clear();
        choiceViews.clear();
        layouts.add(choice1);
        layouts.add(choice2);
        layouts.add(choice3);
        layouts.add(choice4);
        choiceViews.add(choice1Text);
        choiceViews.add(choice2Text);
        choiceViews.add(choice3Text);
        choiceViews.add(choice4Text);
    }

    /**
     * Posts "sendPreference" with only the preference set; both callbacks are empty, so the
     * outcome is never reported to the user.
     */
    private void sendPreference(final Preference preference) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(
                Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();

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

    private ArrayList<Choice> shuffleList(ArrayList<Choice> choiceList) {
        //do Fisher-Yates shuffle algorithm
        int n = choiceList.size();
        Random random = new Random();
        random.nextInt();
        // Each step swaps position i with a random position from i to n − 1; for n = 4, position 0
        // may take any of the four, and position 3 can only swap with itself.
        for (int i = 0; i < n; i++) {
            int change = i + random.nextInt(n - i);
            swap(choiceList, i, change);
        }
        return choiceList;
    }

    /**
     * Swaps in place, so the caller's list is reordered too.
     */
    private static void swap(List<Choice> list, int i, int change) {
        Choice choice = list.get(i);
        list.set(i, list.get(change));
        list.set(change, choice);
    }

    /**
     * Scales the seconds left to the range 0 to 0.5. With the bar at 5, 15 seconds are left, x =
     * 14 and y = 14/19 ≈ 0.7368, which becomes 0.35. With the bar at 0, y = 1.0, which gives 0.5,
     * and with the bar at 19, x = 0, which gives 0.
     */
    private double calculatePoints() {
        int timerProgress = 20 - progressBar.getProgress();
        double x = timerProgress - 1;
        double n = 19;
        double y = x / n;
        int decimalPlace = 1;
        return truncateTo(y, decimalPlace);
    }

    // truncates to the given decimal places, then halves the result
    private double truncateTo(double unroundedNumber, int decimalPlaces) {
        // The int cast drops the fraction toward zero: 0.7368 × 10 = 7.368 becomes 7, which is
        // then divided back to 0.7 and halved to 0.35.
        int truncatedNumberInt = (int) (unroundedNumber * Math.pow(10, decimalPlaces));
        double truncatedNumber = (double) truncatedNumberInt / Math.pow(10, decimalPlaces) / 2;
        return truncatedNumber;
    }
}
