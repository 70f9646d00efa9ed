/*
 * Shows the user's friends and pending friend requests, and searches other users by name.
 * onViewCreated binds an empty item list to FriendListAdapter and calls getFriendList, which asks
 * the friend server for the user's relations and rebuilds the list as headers followed by users.
 * BottomSheetRemoveFriend calls getFriendList again after a removal. The search button runs
 * findUsers, which sends the trimmed name and shows the matches in a second list through
 * FindUserAdapter. Both requests read the name from BaseFragment's preferences, and the search
 * also uses its progress dialog, both ready before onViewCreated.
 */
package com.torvelin.cineclash.mainFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainActivity.MainActivity;
import com.torvelin.cineclash.mainAdapter.FindUserAdapter;
import com.torvelin.cineclash.mainAdapter.FriendListAdapter;
import com.torvelin.cineclash.mainModel.Relation;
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
 * The user's friends and the friend requests to them, and the search for other users to add.
 */
public class FriendListFragment extends BaseFragment implements View.OnClickListener {

    private EditText findUserField;
    private Button findUserButton;
    private ListView foundUsersList;
    private ListView friendList;
    /**
     * This is set in onViewCreated, and findUsers and closeKeyboard need it. The search button
     * only gets its listener after it is set.
     */
    private MainActivity activity;

    // headers (String) and users, as FriendListAdapter shows them
    private ArrayList<Object> friendItems;
    /**
     * friendItems is only handed to the adapter here. Later changes go through the adapter's
     * clearData and addItem.
     */
    private FriendListAdapter friendListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friend_list, container, false);

        findUserField = (EditText) rootView.findViewById(R.id.find_user);
        findUserButton = (Button) rootView.findViewById(R.id.btn_find_user);
        foundUsersList = (ListView) rootView.findViewById(R.id.found_users_list);
        friendList = (ListView) rootView.findViewById(R.id.friend_list);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires MainActivity as the host. Any other host throws a ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        activity.setTitle(getString(R.string.main_friends));

        friendItems = new ArrayList<>();
        friendListAdapter = new FriendListAdapter(activity, friendItems, this);
        friendList.setAdapter(friendListAdapter);

        findUserButton.setOnClickListener(this);

        // getFriendList is public because it runs here on start and from BottomSheetRemoveFriend
        // after a removal.
        getFriendList();
    }

    @Override
    public void onClick(View view) {
        if (view == findUserButton) {
            findUsers();
        }
    }

    public void getFriendList() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.FRIEND_SERVER_URL)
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
                // This check comes before any getString call, so a reply that arrives after the
                // fragment has left touches no resources.
                if (!isAdded()) return;

                ArrayList<User> requests = new ArrayList<>();
                ArrayList<User> friends = new ArrayList<>();

                // A null body, a non-success result or a null list all leave both lists empty, so
                // the list is still rebuilt and shows only the friends header instead of stale
                // rows.
                if (resp != null && resp.getResult().equals("success") && resp.getUsers() != null) {
                    // status 0: a friend request to the user, 1: a friend
                    for (User foundUser : resp.getUsers()) {
                        // Statuses other than 0 and 1 go into neither list and are not shown. For
                        // example, users with statuses 0, 1 and 2 become one request, one friend
                        // and one dropped entry.
                        if (foundUser.getStatus() == 0) requests.add(foundUser);
                        if (foundUser.getStatus() == 1) friends.add(foundUser);
                    }
                }

                // Clearing first makes each load replace the rows instead of adding to them. For
                // example, after a removal the removed friend's row disappears.
                friendListAdapter.clearData();
                // The requests header appears only when at least one request exists.
                if (!requests.isEmpty()) {
                    friendListAdapter.addItem(getString(R.string.main_friend_requests));
                    for (User friendRequest : requests) {
                        friendListAdapter.addItem(friendRequest);
                    }
                }
                // the friends' header is always there, so an empty list still says what it is
                friendListAdapter.addItem(getString(R.string.main_friends));
                for (User friend : friends) {
                    friendListAdapter.addItem(friend);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                if (isAdded()) showAlert(getString(R.string.connection_error));
            }
        });
    }

    private void findUsers() {
        // Trimming turns "  ann " into "ann" and makes an all-space entry count as empty.
        String name = findUserField.getText().toString().trim();

        if (name.isEmpty()) {
            showAlert(getString(R.string.main_search_name_required));
            return;
        }
        closeKeyboard();

        progress.setMessage(getString(R.string.main_searching));
        progress.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.FRIEND_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Relation relation = new Relation();
        relation.setCurrentUser(preferences.getString("name", ""));
        // The friend field of the Relation carries the search text here, not an existing friend.
        relation.setFriend(name);

        ServerRequest request = new ServerRequest();
        request.setOperation("findUsers");
        request.setRelation(relation);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // The dialog is dismissed before the isAdded check. It cannot be cancelled by the
                // user, so it would otherwise stay on screen if the fragment had left.
                progress.dismiss();
                if (!isAdded()) return;

                if (resp != null && resp.getResult().equals("success") && resp.getUsers() != null) {
                    // each found user has a button that sends them a friend request
                    foundUsersList.setAdapter(new FindUserAdapter(activity,
                            R.layout.list_item_find_user, resp.getUsers()));
                    foundUsersList.setVisibility(View.VISIBLE);
                } else {
                    foundUsersList.setVisibility(View.GONE);
                    // A null body gives the unexpected_error text. A body with a null message
                    // gives noResults. Otherwise the server's own message is shown.
                    String message = resp != null ? resp.getMessage() : getString(R.string.unexpected_error);
                    showAlert(message != null ? message : getString(R.string.noResults));
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // This is dismissed before the isAdded check for the same reason as in onResponse.
                progress.dismiss();
                if (isAdded()) showAlert(getString(R.string.connection_error));
            }
        });
    }

    private void closeKeyboard() {
        // Hides the soft keyboard opened for the search field, using that field's window token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findUserField.getWindowToken(), 0);
    }
}
