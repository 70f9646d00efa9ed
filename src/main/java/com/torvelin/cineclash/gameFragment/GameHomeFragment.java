/*
 * Game start menu with three entries, two request indicators and a back button. Single play swaps
 * SingleQuestionFragment into the activity's content frame and puts the change on the back stack.
 * The challenge and quiz entries each start their own list activity instead. When the view is
 * created, two independent asynchronous server calls for the current user
 * ("getChallengeRequestCount" and "getQuizRequestCount") decide whether each indicator dot is
 * shown. A dot becomes visible only when the result is "success". It is hidden on "failure", an
 * empty body or a network error.
 */
package com.torvelin.cineclash.gameFragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.ChallengeListActivity;
import com.torvelin.cineclash.gameActivity.GameActivity;
import com.torvelin.cineclash.gameActivity.QuizListActivity;
import com.torvelin.cineclash.mainFragment.BaseFragment;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GameHomeFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout singlePlayer;
    private RelativeLayout challengePlayer;
    private RelativeLayout createQuiz;
    private GameActivity activity;
    private ImageButton back;
    private ImageView challengeDot;
    private ImageView quizDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game_home, container, false);
        singlePlayer = (RelativeLayout)rootView.findViewById(R.id.single_play);
        challengePlayer = (RelativeLayout)rootView.findViewById(R.id.challenge);
        createQuiz = (RelativeLayout)rootView.findViewById(R.id.create_quiz);
        back = (ImageButton)rootView.findViewById(R.id.btn_back);
        challengeDot = (ImageView)rootView.findViewById(R.id.challenge_request_icon);
        quizDot = (ImageView)rootView.findViewById(R.id.quiz_request_icon);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a GameActivity; it supplies the title, the current user and back
        // handling.
        activity = (GameActivity) getActivity();
        activity.setTitle(getString(R.string.start_game));
        singlePlayer.setOnClickListener(this);
        challengePlayer.setOnClickListener(this);
        createQuiz.setOnClickListener(this);
        back.setOnClickListener(this);
        // The two requests run at the same time and may return in any order; this is harmless
        // because each callback changes only its own dot.
        getChallengeRequests();
        getQuizRequests();
    }

    @Override
    public void onClick(View view) {
        // Branches compare view identity, so at most one of them runs per click.
        if(view == singlePlayer) {
            Fragment singleQustion = new SingleQuestionFragment();
            initFragment(singleQustion, "question");
        }

        if (view == challengePlayer) {
            Intent intent = new Intent(activity, ChallengeListActivity.class);
            startActivity(intent);
        }

        if (view == createQuiz) {
            Intent intent = new Intent(activity, QuizListActivity.class);
            startActivity(intent);
        }

        if (view == back) {
            activity.onBackPressed();
        }
    }

    /**
     * The isAdded check skips the transaction when the fragment is detached, because getActivity()
     * would then return null. With the check in place, a click during teardown does nothing.
     */
    private void initFragment(Fragment fragment, String tag) {
        if (isAdded()) {
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.content_frame, fragment, tag);
            // Because the change is on the back stack, pressing back returns to this menu instead
            // of leaving the activity.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Builds a fresh Retrofit client on each call. Retrofit on Android delivers the callbacks on
     * the main thread, so they may change the dot's visibility directly.
     */
    private void getChallengeRequests() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();
        request.setOperation("getChallengeRequestCount");
        request.setUser(activity.getCurrentUser());
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // Retrofit gives a null body for a non-2xx HTTP reply. For example, a 500 reply
                // leads to a null body, and the dot is hidden.
                if (resp == null || resp.getResult().equals("failure")) {
                    challengeDot.setVisibility(View.GONE);
                }
                // A result string other than "success" or "failure", such as "error", matches
                // neither check, and the dot keeps the visibility it already had.
                if (resp != null && resp.getResult().equals("success")) {
                    challengeDot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // A network error or a reply that cannot be parsed hides the dot.
                challengeDot.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as getChallengeRequests, but with the quiz count operation and the quiz dot.
     */
    private void getQuizRequests() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        ServerRequest request = new ServerRequest();
        request.setOperation("getQuizRequestCount");
        request.setUser(activity.getCurrentUser());
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp == null || resp.getResult().equals("failure")) {
                    quizDot.setVisibility(View.GONE);
                }
                if (resp != null && resp.getResult().equals("success")) {
                    quizDot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                quizDot.setVisibility(View.GONE);
            }
        });
    }
}
