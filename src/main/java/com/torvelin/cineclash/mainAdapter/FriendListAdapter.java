/*
 * Renders a mixed list of section-header strings and User rows. Users with status 0 appear as
 * pending requests with accept and decline buttons, and all others appear as friends with a remove
 * button. Accept and decline post an operation to the friend server through Retrofit. On success,
 * and whenever an alert is dismissed, updateList empties the list and asks the owning fragment to
 * fetch it again. Remove only opens a bottom sheet with the friend's name; the adapter itself
 * sends nothing for it.
 */
package com.torvelin.cineclash.mainAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainActivity.MainActivity;
import com.torvelin.cineclash.mainFragment.BottomSheetRemoveFriend;
import com.torvelin.cineclash.mainFragment.FriendListFragment;
import com.torvelin.cineclash.mainModel.Relation;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FriendListAdapter extends BaseAdapter {

    /**
     * Holds header Strings and User objects in display order; any non-User entry is treated as a
     * header and cast to String when bound.
     */
    private List<Object> items;
    private SharedPreferences preferences;
    private LayoutInflater inflater;
    private User user;
    private MainActivity activity;
    private FriendListFragment fragment;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * Every row reports id 0, so rows have no distinct ids.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Empties the list without notifying the view; callers must call notifyDataSetChanged
     * themselves, as updateList does.
     */
    public void clearData() {
        // clear the data
        items.clear();
    }

    /**
     * Appends one header or user and notifies at once, so adding many items notifies observers
     * once per item.
     */
    public void addItem(Object item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public FriendListAdapter(MainActivity context, List<Object> items, FriendListFragment fragment) {
        this.activity = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        preferences = context.getSharedPreferences(
                "mysettings", Context.MODE_PRIVATE);
        this.fragment = fragment;
    }

    /**
     * View type ids must run from 0 to getViewTypeCount() minus one, which these two values
     * satisfy.
     */
    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_FRIEND = 1;

    // Only friend rows are clickable, section headers are not.
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_FRIEND;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a User, not only a String, counts as a separator.
        return getItem(position) instanceof User ? TYPE_FRIEND : TYPE_SEPARATOR;
    }

    // override the view types count to return 2
    @Override
    public int getViewTypeCount() {
        // Must cover both TYPE_ values above; ListView does not accept a type id at or above this
        // count.
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The passed-in view is never reused: each call inflates a new row, because friend rows
        // use one of two layouts depending on status, and a recycled row could have the other one.
        int rowType = getItemViewType(position);

        // The first switch picks the layout and the second binds data to it; both branch on the
        // same row type.
        switch (rowType) {
            case TYPE_SEPARATOR:
                view = inflater.inflate(R.layout.list_section_header, parent, false);
                break;

            case TYPE_FRIEND:
                User user = (User) items.get(position);
                // Status 0 selects the request layout with accept and decline; any other status
                // value selects the plain friend layout.
                if (user.getStatus() == 0) {
                    view = inflater.inflate(R.layout.list_item_friend_request, parent, false);
                } else {
                    view = inflater.inflate(R.layout.list_item_friend, parent, false);
                }
                break;
        }
        switch (rowType) {
            case TYPE_SEPARATOR:
                TextView header = (TextView)
                        view.findViewById(R.id.listHeader);
                String title = (String) items.get(position);
                header.setText(title);
                break;
            case TYPE_FRIEND:
                final User user = (User) items.get(position);
                TextView username = (TextView) view.findViewById(R.id.user_name);
                username.setText(user.getName());
                // Checked again so the buttons looked up here match the layout inflated above.
                if (user.getStatus() == 0) {
                    ImageButton acceptFriendButton = (ImageButton) view.findViewById(R.id.btn_accept);
                    ImageButton declineFriendButton = (ImageButton) view.findViewById(R.id.btn_decline);

                    acceptFriendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Read at click time, so the name currently stored under "name" is
                            // used, or an empty string if none is stored.
                            String currentUser = preferences.getString("name", "");
                            acceptFriendRequest(currentUser, user.getName());
                        }
                    });
                    declineFriendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String currentUser = preferences.getString("name", "");
                            declineFriendRequest(currentUser, user.getName());
                        }
                    });
                } else {
                    ImageButton showDeleteFriend = (ImageButton) view.findViewById(R.id.btn_remove);
                    showDeleteFriend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The bottom sheet receives the friend's name under the "friendName"
                            // key and is shown with the tag "Dialog".
                            Bundle args = new Bundle();
                            args.putString("friendName", user.getName());
                            BottomSheetRemoveFriend bottomSheetDialogFragment = new BottomSheetRemoveFriend();
                            bottomSheetDialogFragment.setArguments(args);
                            bottomSheetDialogFragment.show(activity.getSupportFragmentManager(), "Dialog");
                        }
                    });
                }
                break;
        }
        return view;
    }

    /**
     * Posts an "acceptFriend" operation naming the current user and the requester; the reply is
     * handled later in the callback.
     */
    private void acceptFriendRequest(String currentUserName, String friendName) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.FRIEND_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Relation relation = new Relation();
        relation.setCurrentUser(currentUserName);
        relation.setFriend(friendName);

        ServerRequest request = new ServerRequest();
        request.setOperation("acceptFriend");
        request.setRelation(relation);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // A missing body or a "failure" result shows the generic error, "success" reloads
                // the list, and any other result string is ignored.
                if (resp == null || resp.getResult().equals("failure")) {
                    showAlert(activity.getString(R.string.unexpected_error));
                }
                if (resp != null && resp.getResult().equals("success")) {
                    updateList();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // Every transport failure gets the same connection error, unlike FindUserAdapter,
                // which shows the failure's own message.
                showAlert(activity.getString(R.string.connection_error));
            }
        });
    }

    /**
     * Same flow as acceptFriendRequest, with the "declineFriend" operation and the same result
     * handling.
     */
    private void declineFriendRequest(String currentUserName, String friendName) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.FRIEND_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Relation relation = new Relation();
        relation.setCurrentUser(currentUserName);
        relation.setFriend(friendName);

        ServerRequest request = new ServerRequest();
        request.setOperation("declineFriend");
        request.setRelation(relation);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                if (resp == null || resp.getResult().equals("failure")) {
                    showAlert(activity.getString(R.string.unexpected_error));
                }
                if (resp != null && resp.getResult().equals("success")) {
                    updateList();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                showAlert(activity.getString(R.string.connection_error));
            }
        });
    }

    /**
     * A null root is passed because the dialog supplies the parent; the annotation silences the
     * lint warning.
     */
    @SuppressLint("InflateParams")
    private void showAlert(String message) {
        View promptsView = LayoutInflater.from(activity).inflate(R.layout.dialog_show_message, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        TextView text = (TextView) promptsView.findViewById(R.id.info);
        text.setText(message);
        alertDialogBuilder
                .setPositiveButton(activity.getString(R.string.dialog_ok), null);

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // The button is only available after the dialog is shown, so its styling and click handler
        // are attached in onShow.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextColor(activity.getResources().getColor(R.color.primary));
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                        // Dismissing any alert, including an error alert, also reloads the list,
                        // so a failed accept or decline is followed by a refresh.
                        updateList();
                    }
                });
            }
        });
        // show it
        alertDialog.show();
    }

    /**
     * Skipped when the fragment is not attached to its activity; otherwise the list is emptied and
     * redrawn blank before the fragment is asked to fetch the friends again.
     */
    private void updateList() {
        if (fragment.isAdded()) {
            clearData();
            notifyDataSetChanged();
            fragment.getFriendList();
        }
    }
}
