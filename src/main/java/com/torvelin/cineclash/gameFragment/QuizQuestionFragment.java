/*
 * Runs one timed multiple-choice question of a quiz and reports the player's pick to the server.
 * Once the view is set up, the quiz id from the arguments drives a getQuizQuestion request. On
 * success the request fills four shuffled choices and starts a 20-second countdown. A tap, or the
 * countdown running out, sends a quizAnswer request through sendAnswerAndUpdate. That method stops
 * the timer, may award speed-based points, and two seconds later detaches and reattaches this
 * fragment, so the view is rebuilt and the next question is requested. When the server says the
 * quiz is finished, QuizResultFragment replaces this screen.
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
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameModel.Choice;
import com.torvelin.cineclash.gameModel.Quiz;
import com.torvelin.cineclash.gameModel.QuizAnswer;
import com.torvelin.cineclash.gameModel.QuizQuestion;
import com.torvelin.cineclash.mainFragment.BaseFragment;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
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

public class QuizQuestionFragment extends BaseFragment implements View.OnClickListener {

    private QuizActivity activity;
    private Handler handler;

    private ProgressBar progressBar;
    private TextView questionText;
    private RelativeLayout choice1;
    private RelativeLayout choice2;
    private RelativeLayout choice3;
    private RelativeLayout choice4;
    private TextView timer;

    private TextView choice1Text;
    private TextView choice2Text;
    private TextView choice3Text;
    private TextView choice4Text;

    /**
     * Choice containers and their text views in screen order, filled by populateArrays; index k in
     * both lists lines up with index k of choices after updateViews.
     */
    private ArrayList<RelativeLayout> layouts;
    private ArrayList<TextView> choiceViews;

    private CountDownTimer countDownTimer;
    private QuizQuestion question;
    /**
     * The question's choices after shuffling; their order decides which on-screen slot shows each
     * one.
     */
    private ArrayList<Choice> choices;
    /**
     * Set by validateAnswer before the answer is sent and read when the server confirms it, to
     * decide whether points are awarded; onViewCreated resets it to false for each new question.
     */
    private boolean rightChoice;

    private int quizId;

    /**
     * Per-user record keyed by the current user's name; it is loaded for the question's movie and,
     * on a right answer, given points and sent to the server.
     */
    private Preference preference;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_question, container, false);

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

        activity = (QuizActivity) getActivity();
        handler = new Handler();
        layouts = new ArrayList<>();
        choiceViews = new ArrayList<>();
        // Cleared on every view creation, including the rebuild done by refreshFragment, so the
        // previous question's right answer does not carry over.
        rightChoice = false;

        preference = new Preference(activity.getCurrentUser().getName());


        choice1.setOnClickListener(this);
        choice2.setOnClickListener(this);
        choice3.setOnClickListener(this);
        choice4.setOnClickListener(this);
        // Enabled so the new question accepts a tap; onClick and onFinish turn all four off again
        // once an answer is under way.
        choice1.setClickable(true);
        choice2.setClickable(true);
        choice3.setClickable(true);
        choice4.setClickable(true);


        // Must run after the choice views are bound and before any answer is checked, since
        // validateAnswer and the reveal step index these lists.
        populateArrays();

        // Without a quiz id there is nothing to load, so the fragment removes itself from the back
        // stack.
        if (getArguments() != null) {

            quizId = getArguments().getInt("quiz_id");
            // The loading indicator shown here is dismissed when the request returns.
            progress.show();
            getQuizQuestion(quizId);

        } else {

            activity.getFragmentManager().popBackStack();
        }

    }

    /**
     * Asks the server for a question of the given quiz on behalf of the user stored under "name"
     * in preferences. A failure whose message contains "You have finished" leads to the result
     * screen. Any other failure or a null body shows an alert and leaves through the back stack,
     * and so does a connection error while attached.
     */
    private void getQuizQuestion(final int quizId) {


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Quiz quiz = new Quiz();
        quiz.setId(quizId);
        // The receiver comes from the inherited preferences store, not the Preference field; if no
        // name is stored, an empty string is sent.
        quiz.setReceiver(preferences.getString("name", ""));


        ServerRequest request = new ServerRequest();
        request.setOperation("getQuizQuestion");
        request.setQuiz(quiz);

        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();

                progress.dismiss();

                // A null body counts as failure; only the checks guarded by resp != null read its
                // fields.
                if (resp == null || resp.getResult().equals("failure")) {

                    if (resp != null && resp.getMessage().contains("You have finished")) {

                        // This screen is popped first; then, if the fragment is still attached,
                        // the result screen replaces the content frame for the same quiz id.
                        activity.getFragmentManager().popBackStack();

                        if (isAdded()) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("quiz_id", quizId);


                            QuizResultFragment quizResultFragment = new QuizResultFragment();
                            quizResultFragment.setArguments(bundle);


                            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            ft.replace(R.id.content_frame, quizResultFragment, "challengeResult");
                            ft.commit();
                        }
                    } else {

                        showAlert(activity.getString(R.string.unexpected_error));
                        activity.getFragmentManager().popBackStack();
                    }

                }

                // Checked separately from the failure branch above; a result that is neither
                // success nor failure triggers neither branch.
                if (resp != null && resp.getResult().equals("success")) {

                    question = resp.getQuizQuestion();
                    // Loads the user's preference for this question's movie so that a right answer
                    // can later add points to it.
                    preference.getPreference(question.getMovie());
                    updateViews(question);

                    // The countdown starts only after the choices are on screen.
                    startTicking();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

                // Guarded because the callback can arrive after the fragment is detached, when
                // getString would throw.
                if (isAdded()) {
                    progress.dismiss();
                    showAlert(getString(R.string.connection_error));
                    activity.getFragmentManager().popBackStack();
                }
            }
        });


    }

    /**
     * Shuffles the choices in place and writes the first four into slots 1 to 4, so the question
     * must carry at least four choices; any choice beyond the fourth is shuffled but not shown.
     */
    private void updateViews(QuizQuestion question) {

        questionText.setText(question.getQuestion());

        choices = shuffleList(question.getChoices());

        choice1Text.setText(choices.get(0).getChoice());
        choice2Text.setText(choices.get(1).getChoice());
        choice3Text.setText(choices.get(2).getChoice());
        choice4Text.setText(choices.get(3).getChoice());
    }

    /**
     * Runs a 20-second countdown with 1-second ticks, cancelling any timer still running so only
     * one counts at a time. Each tick shows the whole seconds left and sets the bar to the seconds
     * elapsed: at 13,400 ms left the text reads 13 and the bar 7.
     */
    private void startTicking() {

        if (countDownTimer != null) {

            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(20000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                timer.setText(String.valueOf(millisUntilFinished / 1000) + " sec. left");
                int progress = 20 - ((int) millisUntilFinished / 1000);

                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {

                // View updates are skipped when detached, but the timeout answer below is still
                // sent.
                if (isAdded()) {

                    progress.show();

                    progressBar.setProgress(0);
                    choice1.setClickable(false);
                    choice2.setClickable(false);
                    choice3.setClickable(false);
                    choice4.setClickable(false);
                }

                // Time is up: submit a wrong choice
                for (int i = 0; i < choices.size(); i++) {

                    // The first choice flagged wrong (isRight 0) is sent; if every choice is
                    // flagged right, nothing is sent.
                    if (choices.get(i).isRight() == 0) {

                        sendAnswerAndUpdate(choices.get(i));
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * Each slot passes its displayed text to validateAnswer, which finds the choice by that text;
     * afterwards all four slots are disabled so a question takes a single tap.
     */
    @Override
    public void onClick(View v) {

        if (v == choice1) {

            String answer = choice1Text.getText().toString();
            validateAnswer(answer);
        }

        if (v == choice2) {

            String answer = choice2Text.getText().toString();
            validateAnswer(answer);
        }

        if (v == choice3) {

            String answer = choice3Text.getText().toString();
            validateAnswer(answer);
        }

        if (v == choice4) {

            String answer = choice4Text.getText().toString();
            validateAnswer(answer);
        }


        choice1.setClickable(false);
        choice2.setClickable(false);
        choice3.setClickable(false);
        choice4.setClickable(false);
    }

    /**
     * Finds the choice whose text equals the tapped text; index i also addresses layouts, because
     * updateViews wrote the choices in slot order. A right pick turns green. A wrong pick turns
     * red, and a second later the slot holding the right choice turns green. Every choice whose
     * text matches is sent.
     */
    private void validateAnswer(String answer) {

        for (int i = 0; i < choices.size(); i++) {

            if (choices.get(i).getChoice().equals(answer)) {

                if (choices.get(i).isRight() == 1) {

                    // Set before sending because the server callback reads it to decide on points.
                    rightChoice = true;
                    layouts.get(i).setBackgroundResource(R.drawable.green);
                    sendAnswerAndUpdate(choices.get(i));

                } else {

                    rightChoice = false;

                    layouts.get(i).setBackgroundResource(R.drawable.red);
                    sendAnswerAndUpdate(choices.get(i));

                    // The one-second delay lets the red mark show before the right answer is
                    // revealed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            for (int i = 0; i < choices.size(); i++) {

                                // Slot text and choice are compared at the same index, so only the
                                // slot holding the right choice is coloured, and only while
                                // attached.
                                if (isAdded() && choiceViews.get(i).getText().toString().equals(choices.get(i).getChoice()) && choices.get(i).isRight() == 1) {

                                    layouts.get(i).setBackgroundResource(R.drawable.green);
                                }
                            }

                        }
                    }, 1000);
                }
            }
        }

    }

    /**
     * Stops the countdown, which also freezes the progress bar that calculatePoints reads, then
     * posts a quizAnswer with quiz id, question id, choice id and its right flag. A success or
     * failure reply leads to refreshFragment two seconds later; a connection failure pops this
     * screen instead.
     */
    private void sendAnswerAndUpdate(Choice choice) {

        if (countDownTimer != null) {

            countDownTimer.cancel();
            countDownTimer = null;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        QuizAnswer answer = new QuizAnswer(quizId, choice.getQuestion_id(), choice.getId(), choice.isRight());

        ServerRequest request = new ServerRequest();
        request.setOperation("quizAnswer");
        request.setUser(activity.getCurrentUser());
        request.setQuizAnswer(answer);

        Call<ServerResponse> response = requestInterface.operation(request);

        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                ServerResponse resp = response.body();

                if (resp == null || resp.getResult().equals("failure")) {

                    showAlert(activity.getString(R.string.unexpected_error));

                    // The delay keeps the coloured answer visible before the view is rebuilt.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshFragment();
                        }
                    }, 2000);
                }

                if (resp != null && resp.getResult().equals("success")) {

                    // Points are awarded only for a right tap; the timeout path leaves rightChoice
                    // false.
                    if (rightChoice) {
                        // Check how many seconds left on timer and update points
                        preference.setPoints(calculatePoints());
                        // Send changes to the server
                        sendPreference(preference);
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshFragment();
                        }
                    }, 2000);
                }

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {

                if (isAdded()) {

                    progress.dismiss();
                    showAlert(getString(R.string.connection_error));
                    activity.getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Detaches and reattaches the fragment tagged quizQuestion in one transaction. This destroys
     * and recreates its view, so onViewCreated runs again and requests the next question for the
     * same quiz id. If no fragment has that tag, nothing happens.
     */
    private void refreshFragment() {

        if (isAdded()) {

            Fragment fragment = activity.getFragmentManager().findFragmentByTag("quizQuestion");
            if (fragment != null) {


                FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                if (android.os.Build.VERSION.SDK_INT >= 26) ft.setReorderingAllowed(false); // else detach and attach cancel out
                ft.detach(fragment);
                ft.attach(fragment);

                if (isAdded()) {
                    // commitAllowingStateLoss lets this delayed commit go through even after the
                    // activity has saved its state, where commit would throw.
                    ft.commitAllowingStateLoss();
                }

            }

        }

    }

    /**
     * Returns null before the first question arrives and after an answer cancels the timer.
     */
    public CountDownTimer getTimer() {
        return countDownTimer;
    }

    /**
     * Order matters: slot k in both lists must match index k of choices as written by updateViews.
     */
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
     * Sends the updated preference without reading the reply; both callbacks ignore the outcome.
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

    /**
     * Fisher–Yates shuffle in place: step i swaps item i with a random item from i to n-1, and the
     * same list is returned. With four items, step 0 picks from 0 to 3 and step 3 can only pick
     * itself; an empty list comes back unchanged.
     */
    private ArrayList<Choice> shuffleList(ArrayList<Choice> items) {

        int n = items.size();
        Random r = new Random();
        r.nextInt();
        for (int i = 0; i < n; i++) {

            int change = i + r.nextInt(n - i);
            swap(items, i, change);
        }

        return items;
    }

    private static void swap(List<Choice> items, int i, int change) {

        Choice helper = items.get(i);
        items.set(i, items.get(change));
        items.set(change, helper);
    }

    /**
     * Seconds left is 20 minus the bar's elapsed seconds, mapped to (left - 1) / 19 and then cut
     * to one decimal and halved by truncateTo. With 15 seconds left: 14/19 = 0.736, truncated to
     * 0.7, result 0.35. With 20 left the result is 0.5; with 1 left it is 0.
     */
    private double calculatePoints() {

        int progress = 20 - progressBar.getProgress();
        double points = (double) (progress - 1) / (20 - 1);
        double truncatedPoints = truncateTo(points, 1);

        return truncatedPoints;
    }

    /**
     * Truncates toward zero by scaling, casting to int and scaling back, then halves: 0.947 with 1
     * place gives 9, then 0.9, then 0.45.
     */
    private double truncateTo(double unroundedNumber, int decimalPlaces) {

        int truncatedNumberInt = (int) (unroundedNumber * Math.pow(10, decimalPlaces));
        double truncatedNumber = (double) truncatedNumberInt / Math.pow(10, decimalPlaces);
        return (truncatedNumber / 2);
    }

}
