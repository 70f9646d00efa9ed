/*
 * Lists users, each row with a name and an add-friend button, and sends a friend request when that
 * button is tapped. getView binds a row and captures its user for the click listener. The listener
 * reads the current user's name from the "mysettings" preferences and calls sendFriendRequest,
 * which posts the request asynchronously through Retrofit. Every outcome, whether a reply, an
 * empty body or a network failure, ends in showAlert, which shows a one-button dialog.
 */
package com.torvelin.cineclash.mainAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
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

public class FindUserAdapter extends ArrayAdapter<User> {

    /**
     * Also handed to the ArrayAdapter superclass; getCount reads its size directly.
     */
    private List<User> items;
    private int resourse;
    private Context context;
    private SharedPreferences preferences;
    private LayoutInflater inflater;
    /**
     * Holds the user of the row bound most recently; every getView call overwrites it, so click
     * handlers must not read it later.
     */
    private User user;

    @Override
    public int getCount() {
        return items.size();
    }

    public FindUserAdapter(Context context, int resource, List<User> items) {
        super(context, resource, items);
        this.context = context;
        resourse = resource;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        preferences = context.getSharedPreferences(
                "mysettings", Context.MODE_PRIVATE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        user = items.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        FindUserAdapter.ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            convertView = inflater.inflate(resourse, parent, false);
            // Lookup view for data population
            viewHolder = new FindUserAdapter.ViewHolder();
            viewHolder.username = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.addFriend = (ImageButton) convertView.findViewById(R.id.addFriendButton);
            // Cache the viewHolder object inside the fresh view
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (FindUserAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.username.setText(user.getName());
        // Copied to a final local so each row's listener keeps its own user rather than whichever
        // row was bound last.
        final User rowUser = user;
        // The listener is replaced on every bind, so a recycled row never sends a request for the
        // user it showed before.
        viewHolder.addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no name is stored, the empty default is sent as the current user.
                String currentUser = preferences.getString("name", "");
                sendFriendRequest(currentUser, rowUser.getName());
            }
        });
        return convertView;
    }


    private void sendFriendRequest(String currentUserName, String friendName) {

        // A new Retrofit client is built for each request, pointed at the friend server URL, with
        // Gson converting request and reply bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.FRIEND_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Relation relation = new Relation();
        relation.setCurrentUser(currentUserName);
        relation.setFriend(friendName);

        ServerRequest request = new ServerRequest();
        request.setOperation("sendFriendRequest");
        request.setRelation(relation);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // body() is null for non-2xx replies, and those fall back to the generic error
                // string instead of a server message.
                showAlert(resp != null ? resp.getMessage() : context.getString(R.string.unexpected_error));
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // A missing message or a failed host lookup (text containing "Unable to resolve")
                // shows the connection error; any other failure shows its own message.
                if (t.getLocalizedMessage() == null || t.getLocalizedMessage().contains("Unable to resolve")) {
                    showAlert(context.getString(R.string.connection_error));
                } else {
                    showAlert(t.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * A null root is passed because the dialog supplies the parent; the annotation silences the
     * lint warning about it.
     */
    @SuppressLint("InflateParams")
    private void showAlert(String message) {
        View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_show_message, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        TextView text = (TextView) promptsView.findViewById(R.id.info);
        text.setText(message);
        alertDialogBuilder
                .setPositiveButton(context.getString(R.string.dialog_ok), null);

        // create alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();

        // The positive button exists only once the dialog is shown, so its colour and click
        // handler are set in onShow rather than on the builder.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setTextColor(context.getResources().getColor(R.color.primary));
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        });
        // show it
        alertDialog.show();
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView username;
        ImageButton addFriend;
    }
}
