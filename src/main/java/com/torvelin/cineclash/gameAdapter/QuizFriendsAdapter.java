/*
 * Lists the friends a quiz can be sent to, using PickFriendAdapter for the rows and the filter. A
 * tap stamps the current user as sender and the friend as receiver on the quiz and sends it with
 * the "sendQuiz" operation. A flag ignores further taps until the request finishes. Every outcome
 * is reported through the fragment's alert.
 */
package com.torvelin.cineclash.gameAdapter;

import android.view.View;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameFragment.QuizFriendsFragment;
import com.torvelin.cineclash.gameModel.Quiz;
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

/**********************************************************************
 * The friends a quiz can be sent to; a tap sends the quiz to that
 * friend
 ***********************************************************************/

public class QuizFriendsAdapter extends PickFriendAdapter {

    private QuizActivity activity;
    private QuizFriendsFragment fragment;

    //the quiz to send
    private Quiz quiz;

    //a quiz is being sent, further taps wait for it
    private boolean sending;

    public QuizFriendsAdapter(QuizActivity activity, ArrayList<User> items,
                              QuizFriendsFragment fragment, Quiz quiz) {
        super(activity, items);
        this.activity = activity;
        this.fragment = fragment;
        this.quiz = quiz;
    }

    //send the quiz to this friend
    @Override
    protected void pick(String friendName, View view) {
        // Ignores taps while a send is pending; both callbacks clear the flag, so a failed send
        // does not block later taps.
        if (sending) return;

        //the quiz is gone from the phone
        if (quiz == null) {
            // A null quiz shows the generic error and sends nothing.
            fragment.showAlert(activity.getString(R.string.unexpected_error));
            return;
        }
        sending = true;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        // Changes the shared quiz object itself, so a later tap overwrites the receiver before
        // sending again.
        quiz.setSender(activity.getCurrentUser().getName());
        quiz.setReceiver(friendName);

        ServerRequest request = new ServerRequest();
        request.setOperation("sendQuiz");
        request.setQuiz(quiz);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // The flag is cleared before the alert, so the user can pick another friend right
                // away.
                sending = false;
                ServerResponse resp = response.body();
                //the server says whether the quiz was sent
                if (resp == null || resp.getMessage() == null) {
                    fragment.showAlert(activity.getString(R.string.unexpected_error));
                } else {
                    fragment.showAlert(resp.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                sending = false;
                fragment.showAlert(activity.getString(R.string.connection_error));
            }
        });
    }
}
