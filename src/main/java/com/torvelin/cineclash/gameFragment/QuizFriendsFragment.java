/*
 * Loads the signed-in user's friends from the server so one of them can be picked for a quiz, and
 * lets the user narrow that list by typing. The quiz id comes from the fragment arguments and is
 * resolved to a local Quiz, which is handed to each new adapter. Three triggers call
 * getFriendList: the first layout pass, a swipe-to-refresh gesture, and clearing the search text.
 * Each response rebuilds the adapter from scratch, and the search box only filters whatever that
 * adapter currently holds.
 */
package com.torvelin.cineclash.gameFragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torvelin.cineclash.DbOpenHelper;
import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameAdapter.QuizFriendsAdapter;
import com.torvelin.cineclash.gameModel.Quiz;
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

/**
 * Registers itself as the refresh listener so that pulling the list down reloads friends through
 * onRefresh.
 */
public class QuizFriendsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private EditText findFriendField;
    private ListView friendsList;
    private QuizActivity activity;
    private ImageButton exit;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DbOpenHelper dbOpenHelper;
    private QuizFriendsAdapter quizFriendsAdapter;
    private Quiz quiz;
    /**
     * Stays 0, and quiz stays null, when the fragment is created without arguments.
     */
    private int quizId;
    private ArrayList<User> friends;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_challenge_friends, container, false);
        findFriendField = (EditText) rootView.findViewById(R.id.find_friend);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        friendsList = (ListView) rootView.findViewById(R.id.friendList);
        exit = (ImageButton) rootView.findViewById(R.id.cancel);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast assumes the host activity is a QuizActivity; any other host throws
        // ClassCastException here.
        activity = (QuizActivity) getActivity();
        dbOpenHelper = DbOpenHelper.getInstance(activity);
        if (getArguments() != null) {
            quizId = getArguments().getInt("quiz_id");
            quiz = dbOpenHelper.getQuizById(quizId);
        }
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        findFriendField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until the first successful response creates the adapter, typing has no effect at
                // all.
                if (quizFriendsAdapter != null) {
                    // Typing "an" filters the rows already loaded; deleting back to an empty field
                    // fetches the full list again from the server rather than clearing the filter.
                    if (s.length() > 0)
                        quizFriendsAdapter.getFilter().filter(s.toString());
                    else {
                        swipeRefreshLayout.setRefreshing(true);
                        getFriendList();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);

        // Posted to the layout so the refresh spinner is turned on after the view is attached; the
        // first load then runs with the spinner showing.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getFriendList();
            }
        });
    }

    /**
     * Builds a fresh Retrofit client on every call and sends a "getFriends" operation for the user
     * named by the stored "name" preference, which is an empty string if unset. The reply arrives
     * asynchronously, so the fragment may already be detached when it comes back.
     */
    public void getFriendList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        User user = new User();
        user.setName(preferences.getString("name", ""));
        ServerRequest request = new ServerRequest();
        request.setOperation("getFriends");
        request.setUser(user);
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // The spinner is stopped on every response, whether or not it succeeded.
                swipeRefreshLayout.setRefreshing(false);
                // A missing body and an explicit "failure" both show the generic error; isAdded
                // guards getString, which needs an attached context.
                if ((resp == null || resp.getResult().equals("failure")) && isAdded()) {
                    showAlert(getString(R.string.unexpected_error));
                }
                if (resp != null && resp.getResult().equals("success") && isAdded()) {
                    // Each success replaces the adapter, so any filter text applied to the earlier
                    // adapter no longer applies to the rows shown.
                    friends = new ArrayList<>();
                    quizFriendsAdapter = new QuizFriendsAdapter(activity, friends, QuizFriendsFragment.this, quiz);
                    friendsList.setAdapter(quizFriendsAdapter);
                    quizFriendsAdapter.clearData();
                    ArrayList<User> foundFriends = resp.getUsers();
                    // Only users whose status is 1 become rows; for returned statuses 1, 0, 1 the
                    // list shows two friends.
                    for (int i = 0; i < foundFriends.size(); i++)
                        if (foundFriends.get(i).getStatus() == 1)
                            quizFriendsAdapter.addItem(foundFriends.get(i));
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                if (isAdded()) showAlert(getString(R.string.unexpected_error));
            }
        });
    }

    @Override
    public void onRefresh() {
        // Skips the request when the fragment is no longer attached to its activity.
        if (isAdded())
            getFriendList();
    }
}
