/*
 * Shows the names of the friends who have challenged the user, and fetches them again from the
 * game server each time the screen comes into view. Tapping a name opens ChallengeActivity with
 * that name as the friendName extra, which starts the challenge directly; the button opens it with
 * no extra, which leads to the friend picker. The list view and the request callback share one
 * name list that the adapter shows by reference: the callback refills the list and then tells the
 * adapter it changed. A progress bar shows while the request runs, and a message appears in place
 * of the list when there are no names or the request fails.
 */
package com.torvelin.cineclash.gameActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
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
 * The friends who challenged the user; one opens the challenge with
 * that friend, the button starts a new challenge
 ***********************************************************************/

public class ChallengeListActivity extends Activity {

    private SharedPreferences preferences;
    private ListView challengeList;
    private TextView emptyText;
    private ProgressBar progressBar;
    private Button newChallenge;

    //names of the friends who challenged the user
    private ArrayList<String> friendNames;
    /**
     * Built over friendNames itself, so changes to that list appear once notifyDataSetChanged is
     * called.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_list);
        setTitle("Challenges");

        preferences = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        challengeList = (ListView) findViewById(R.id.challenge_list);
        emptyText = (TextView) findViewById(R.id.challenge_empty);
        progressBar = (ProgressBar) findViewById(R.id.challenge_progress);
        newChallenge = (Button) findViewById(R.id.new_challenge);

        friendNames = new ArrayList<>();
        // Each row uses the pick friend item layout, with the name placed in its user_name text
        // view.
        adapter = new ArrayAdapter<>(this, R.layout.list_item_pick_friend, R.id.user_name, friendNames);
        challengeList.setAdapter(adapter);

        //open the challenge with this friend
        challengeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(ChallengeListActivity.this, ChallengeActivity.class);
                // The position indexes friendNames directly, which matches the rows because the
                // adapter shows that list in order.
                intent.putExtra("friendName", friendNames.get(position));
                startActivity(intent);
            }
        });

        //pick a friend to challenge
        newChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChallengeListActivity.this, ChallengeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //refresh every time, a finished challenge leaves the list
        getChallenges();
    }

    private void getChallenges() {
        // Stays visible until one of the callbacks runs; both of them hide it.
        progressBar.setVisibility(View.VISIBLE);

        // Builds a new Retrofit client for each refresh, pointed at the game server.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        // The request carries the operation name and a user with only the name set; an empty
        // string is sent when no name is saved.
        User user = new User();
        user.setName(preferences.getString("name", ""));

        ServerRequest request = new ServerRequest();
        request.setOperation("getChallenges");
        request.setUser(user);

        Call<ServerResponse> response = requestInterface.operation(request);
        // On Android, Retrofit runs the call off the main thread and delivers the callbacks on the
        // main thread, so they can change the views directly.
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                // A reply can arrive after the screen has begun to close; its views are then left
                // alone.
                if (isFinishing()) return;
                progressBar.setVisibility(View.GONE);
                // body() is null for a non-2xx reply, and the check below then treats that reply
                // as having no challenges.
                ServerResponse resp = response.body();
                // The list is cleared before it is refilled, so each refresh replaces the old
                // names instead of adding to them.
                friendNames.clear();

                // Example: a success reply listing two friends gives two rows; any other result
                // leaves the list empty.
                if (resp != null && resp.getResult().equals("success") && resp.getChallenges() != null) {
                    for (User friend : resp.getChallenges()) {
                        friendNames.add(friend.getName());
                    }
                }
                adapter.notifyDataSetChanged();

                //failure means nobody challenged the user
                if (friendNames.isEmpty()) {
                    emptyText.setText("No challenges yet. Start one with a friend!");
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                if (isFinishing()) return;
                // The old names stay on screen, because the list is cleared only when a reply
                // arrives; the connection message is shown along with them.
                progressBar.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.connection_error));
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }
}
