/*
 * Shows the titles the signed-in user has liked. onCreate reads the user name from the
 * "mysettings" preferences and sends a "getLikedRecommendations" request for that user through
 * Retrofit. A successful reply with at least one title is passed to MovieDatabaseTask, with this
 * activity as its listener, and onMoviesLoaded puts the returned titles into the poster list. An
 * unsuccessful or empty reply, or no titles from the movie database, shows the no_liked text
 * instead. A failed call only shows a toast.
 */
package com.torvelin.cineclash.mainActivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainAdapter.UserProfileAdapter;
import com.torvelin.cineclash.mainModel.ServerRequest;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainModel.User;
import com.torvelin.cineclash.mainUtilities.Recommendation;
import com.torvelin.cineclash.mainUtilities.RequestInterface;
import com.torvelin.cineclash.movieActivity.MovieDatabaseTask;
import com.torvelin.cineclash.movieModel.SearchModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The user's profile: the titles they liked.
 */
public class ProfileActivity extends Activity implements MovieDatabaseTask.Listener {

    private SharedPreferences preferences;
    private RecyclerView likedList;
    private TextView noLiked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // This must run before setTitle on the next line, because getCurrentUser reads preferences
        // and would throw a NullPointerException if they were still null.
        preferences = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        setTitle(getCurrentUser().getName());

        likedList = (RecyclerView) findViewById(R.id.liked_list);
        noLiked = (TextView) findViewById(R.id.no_liked);

        getLikedRecommendations();
    }

    /**
     * Builds a User that holds only the stored name. If no name is stored, it gets an empty string
     * rather than null, so the title and the request still get a value.
     */
    public User getCurrentUser() {
        User user = new User();
        user.setName(preferences.getString("name", ""));
        return user;
    }

    /**
     * enqueue returns at once, and Retrofit on Android runs the callback on the main thread, so
     * the callback can change views directly.
     */
    private void getLikedRecommendations() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ServerRequest request = new ServerRequest();
        request.setOperation("getLikedRecommendations");
        request.setUser(getCurrentUser());

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();

                // The titles are passed on only when the result is "success" and the list has at
                // least one entry. A null list and an empty list both fall through to the no_liked
                // text.
                if (resp.getResult().equals("success") && resp.getLikedRecommendations() != null
                        && !resp.getLikedRecommendations().isEmpty()) {
                    // the details of each title come from the movie database
                    new MovieDatabaseTask(ProfileActivity.this, ProfileActivity.this)
                            .execute(resp.getLikedRecommendations().toArray(new Recommendation[0]));
                } else {
                    // nothing liked yet
                    noLiked.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                // On failure the no_liked text stays hidden, so the toast is the only sign that
                // loading failed.
                Toast.makeText(ProfileActivity.this, R.string.connection_error,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onMoviesLoaded(ArrayList<SearchModel> movies) {
        // The task can finish after the user has left this screen, and returning here keeps a
        // finishing activity from touching its views or adapter.
        if (isFinishing()) return;

        if (movies.isEmpty()) {
            // there were liked titles, but the movie database gave none of them
            noLiked.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.noConnection, Toast.LENGTH_LONG).show();
            return;
        }
        // Hides the message in case it was shown earlier, so the message and the filled list are
        // never visible together.
        noLiked.setVisibility(View.GONE);
        likedList.setAdapter(new UserProfileAdapter(this, R.layout.list_item_poster, movies));
    }
}
