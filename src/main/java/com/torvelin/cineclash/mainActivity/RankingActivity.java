/*
 * Lists every player by rank. onCreate loads the "mysettings" preferences, and getRanking sends a
 * "getRanking" request that carries the stored user name. A successful reply with a user list is
 * handed to RatingAdapter in the order the server sent it. Any other reply shows an
 * unexpected-error toast, and a failed call shows a connection-error toast.
 */
package com.torvelin.cineclash.mainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainAdapter.RatingAdapter;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.RequestInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All players by points, highest first; the user's own row is marked by the adapter.
 */
public class RankingActivity extends Activity {

    private SharedPreferences preferences;
    private ListView rankingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        setTitle(getString(R.string.main_ranking));

        // This must be set before getRanking is called, because getCurrentUser reads it while
        // building the request.
        preferences = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        rankingList = (ListView) findViewById(R.id.ranking_list);

        getRanking();
    }

    /**
     * Only the name is filled in. An unset name becomes an empty string, not null.
     */
    public User getCurrentUser() {
        User user = new User();
        user.setName(preferences.getString("name", ""));
        return user;
    }

    private void getRanking() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ServerRequest request = new ServerRequest();
        request.setOperation("getRanking");
        request.setUser(getCurrentUser());

        // The call runs in the background, and Retrofit on Android delivers the callback on the
        // main thread, so setting the adapter there is allowed.
        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();

                // An empty user list still counts as success and shows an empty ranking. Only a
                // non-success result or a null list reaches the error toast.
                if (resp.getResult().equals("success") && resp.getUsers() != null) {
                    // the server sends the users sorted by points
                    rankingList.setAdapter(new RatingAdapter(RankingActivity.this,
                            R.layout.list_item_rating, resp.getUsers()));
                } else {
                    Toast.makeText(RankingActivity.this, R.string.unexpected_error,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                Toast.makeText(RankingActivity.this, R.string.connection_error,
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
