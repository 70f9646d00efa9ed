/*
 * A bottom sheet that asks whether to remove the friend named in the "friendName" argument. Remove
 * sends a "removeFriend" request to the friend server, with a Relation made of the stored user
 * name and that friend. On a successful result it reloads FriendListFragment if that fragment is
 * in main_frame, and any reply closes the sheet. A failed call enables Remove again and leaves the
 * sheet open, so the user can retry or cancel.
 */
package com.torvelin.cineclash.mainFragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainModel.Relation;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Asks whether to remove a friend (arg "friendName"); Remove ends the friendship and refreshes the
 * friend list, Cancel only closes.
 */
public class BottomSheetRemoveFriend extends BottomSheetDialogFragment implements View.OnClickListener {

    private TextView question;
    private Button remove;
    private Button cancel;
    private String friendName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_remove_friend, container, false);

        question = (TextView) rootView.findViewById(R.id.remove_friend_question);
        remove = (Button) rootView.findViewById(R.id.btn_remove_friend);
        cancel = (Button) rootView.findViewById(R.id.btn_cancel_remove);

        // Arguments holding "friendName" must be set before the sheet is shown. Without any
        // arguments, getArguments returns null and this line throws.
        friendName = getArguments().getString("friendName");
        question.setText(getString(R.string.main_remove_friend_question, friendName));

        remove.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The view is compared with the two buttons by identity, so clicks from any other view do
        // nothing.
        if (view == remove) {
            removeFriend();
        }

        if (view == cancel) {
            dismiss();
        }
    }

    private void removeFriend() {
        // Disabling the button stops a second tap from sending the request twice while the first
        // is pending. Only onFailure enables it again, because any reply dismisses the sheet.
        remove.setEnabled(false);

        SharedPreferences preferences = getActivity().getSharedPreferences(
                "mysettings", Context.MODE_PRIVATE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.FRIEND_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Relation relation = new Relation();
        // An unset name is sent as an empty string.
        relation.setCurrentUser(preferences.getString("name", ""));
        relation.setFriend(friendName);

        ServerRequest request = new ServerRequest();
        request.setOperation("removeFriend");
        request.setRelation(relation);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // If the sheet was closed while the request ran, the callback stops here, before
                // getActivity or dismiss could be used on a detached fragment.
                if (!isAdded()) return;

                if (resp.getResult().equals("success")) {
                    refreshFriendList();
                } else {
                    Toast.makeText(getActivity(), R.string.unexpected_error, Toast.LENGTH_LONG).show();
                }
                // This runs after both a successful and an unsuccessful result, so the sheet
                // closes either way.
                dismiss();
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                if (!isAdded()) return;
                remove.setEnabled(true);
                Toast.makeText(getActivity(), R.string.connection_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    // The friend list shown in MainActivity loads again without the removed friend
    private void refreshFriendList() {
        // findFragmentById returns whatever fragment sits in main_frame, or null. instanceof is
        // false for null, so the list reloads only when the friend list is the fragment shown.
        Fragment fragment = getActivity().getFragmentManager().findFragmentById(R.id.main_frame);
        if (fragment instanceof FriendListFragment && fragment.isAdded()) {
            ((FriendListFragment) fragment).getFriendList();
        }
    }
}
