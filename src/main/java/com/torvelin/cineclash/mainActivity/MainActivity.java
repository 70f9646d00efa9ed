/*
 * Launcher activity that switches between two layouts in place: a login form when no name is
 * stored, and the main screen once one is. After a successful login the name is saved to shared
 * preferences and the main screen is built in the same activity. The main screen asks the server
 * for recommendations and hands them to MovieDatabaseTask, which calls back onMoviesLoaded to fill
 * both the swipe deck and the list. Each swipe sends a like or hide answer to the server. The
 * buttons start other activities or open the friend list as a framework fragment, which is why
 * back navigation is handled here.
 */
package com.torvelin.cineclash.mainActivity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daprlabs.cardstack.SwipeDeck;
import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.GameActivity;
import com.torvelin.cineclash.mainAdapter.RecommendationAdapter;
import com.torvelin.cineclash.mainAdapter.SwipeDeckAdapter;
import com.torvelin.cineclash.mainFragment.FriendListFragment;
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
 * Launcher. Asks for a name the first time, then shows the recommendations (a swipe deck and a
 * list) and the buttons to the game, the friends, the ranking and the profile.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,
        MovieDatabaseTask.Listener {

    private SharedPreferences preferences;

    // login screen
    private EditText nameField;
    /**
     * Stays null when the activity starts on the main screen; onClick compares by identity, so a
     * null field never matches a tapped view.
     */
    private Button login;

    // main screen
    private Button play;
    private Button friends;
    private Button ranking;
    private Button profile;
    private SwipeDeck swipeDeck;
    private RecyclerView recommendationList;
    private TextView noRecommendations;

    // The deck and the list each get their own list, so an answer in one removes only there
    private ArrayList<SearchModel> deckMovies = new ArrayList<>();
    /**
     * Replaced with fresh copies in onMoviesLoaded; the swipe callback reads the field when a card
     * is swiped, so it always sees the current deck list.
     */
    private ArrayList<SearchModel> listMovies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences file and "name" key as QuizListActivity, so both see the same
        // signed-in user.
        preferences = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        // the friend list is the only fragment here; back to the main screen, back to its title
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Once the back stack is empty, meaning the friend list has been popped, the title
                // goes back to the app name.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    setTitle(getString(R.string.app_name));
                }
            }
        });

        // An empty stored name, the default, means no user has logged in yet.
        if (getCurrentUser().getName().isEmpty()) {
            showLogin();
        } else {
            showMain();
        }
    }

    /**
     * Builds a new User holding only the stored name on each call.
     */
    public User getCurrentUser() {
        User user = new User();
        user.setName(preferences.getString("name", ""));
        return user;
    }

    /**
     * Only the login views are bound here; the main screen fields stay null until showMain runs.
     */
    private void showLogin() {
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.main_login_title));

        nameField = (EditText) findViewById(R.id.login_name);
        login = (Button) findViewById(R.id.btn_login);
        login.setOnClickListener(this);
    }

    /**
     * Called again after a successful login, it replaces the login layout in the same activity and
     * binds the main views.
     */
    private void showMain() {
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.app_name));

        play = (Button) findViewById(R.id.btn_play);
        friends = (Button) findViewById(R.id.btn_friends);
        ranking = (Button) findViewById(R.id.btn_ranking);
        profile = (Button) findViewById(R.id.btn_profile);
        swipeDeck = (SwipeDeck) findViewById(R.id.swipe_deck);
        recommendationList = (RecyclerView) findViewById(R.id.recommendation_list);
        noRecommendations = (TextView) findViewById(R.id.no_recommendations);

        play.setOnClickListener(this);
        friends.setOnClickListener(this);
        ranking.setOnClickListener(this);
        profile.setOnClickListener(this);

        // a swipe right is a like, a swipe left hides the title
        swipeDeck.setEventCallback(new SwipeDeck.SwipeEventCallback() {
            @Override
            public void cardSwipedLeft(int position) {
                // Positions beyond the deck list send nothing.
                if (position < deckMovies.size()) {
                    // 0 hides the title and 1 likes it, matching answerRecommendation's status
                    // codes.
                    answerRecommendation(deckMovies.get(position), 0);
                }
            }

            @Override
            public void cardSwipedRight(int position) {
                if (position < deckMovies.size()) {
                    answerRecommendation(deckMovies.get(position), 1);
                }
            }
        });

        // Recommendations are requested each time the main screen is built, both on start and
        // right after login.
        getRecommendations();
    }

    @Override
    public void onClick(View view) {
        // One listener for all the buttons; each if compares the tapped view by identity.
        if (view == login) {
            login();
        }

        if (view == play) {
            Intent intent = new Intent(this, GameActivity.class);
            startActivity(intent);
        }

        if (view == friends) {
            showFriendList();
        }

        if (view == ranking) {
            Intent intent = new Intent(this, RankingActivity.class);
            startActivity(intent);
        }

        if (view == profile) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // The friend list is a framework fragment, which FragmentActivity's back does not pop
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private void showFriendList() {
        // Returns if the friend list is already in the frame, so repeated taps do not stack
        // copies.
        if (getFragmentManager().findFragmentById(R.id.main_frame) instanceof FriendListFragment) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.main_frame, new FriendListFragment(), "friendList");
        ft.addToBackStack(null);
        ft.commit();
    }

    private void login() {
        // Trimmed, so a name of only spaces counts as empty and shows the name-required message.
        final String name = nameField.getText().toString().trim();

        if (name.isEmpty()) {
            Toast.makeText(this, R.string.main_name_required, Toast.LENGTH_LONG).show();
            return;
        }
        // Disabled until a callback runs, so repeated taps cannot send several login requests.
        login.setEnabled(false);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        User user = new User();
        user.setName(name);

        ServerRequest request = new ServerRequest();
        request.setOperation("login");
        request.setUser(user);

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // Re-enabled in both callbacks, so the user can retry after a refusal or a network
                // error.
                login.setEnabled(true);

                if (resp.getResult().equals("success")) {
                    // from now on this name is the user
                    preferences.edit().putString("name", name).apply();
                    // Rebuilds the screen as the main layout and starts loading recommendations.
                    showMain();
                } else {
                    showMessage(resp.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                login.setEnabled(true);
                showMessage(getString(R.string.connection_error));
            }
        });
    }

    private void getRecommendations() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ServerRequest request = new ServerRequest();
        request.setOperation("getRecommendations");
        request.setUser(getCurrentUser());

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();

                // Details are fetched only for a successful, non-empty list; any other answer
                // shows the no-recommendations text.
                if (resp.getResult().equals("success") && resp.getRecommendations() != null
                        && !resp.getRecommendations().isEmpty()) {
                    // the details of each title come from the movie database
                    new MovieDatabaseTask(MainActivity.this, MainActivity.this)
                            .execute(resp.getRecommendations().toArray(new Recommendation[0]));
                } else {
                    // nothing left to recommend
                    noRecommendations.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                showMessage(getString(R.string.connection_error));
            }
        });
    }

    @Override
    public void onMoviesLoaded(ArrayList<SearchModel> movies) {
        // The task can finish after the activity has started closing; the views are not touched
        // then.
        if (isFinishing()) return;

        if (movies.isEmpty()) {
            // there were recommendations, but the movie database gave none of them
            noRecommendations.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.noConnection, Toast.LENGTH_LONG).show();
            return;
        }
        noRecommendations.setVisibility(View.GONE);

        // Separate copies of the same movies, so a change to one list does not reach the other.
        deckMovies = new ArrayList<>(movies);
        listMovies = new ArrayList<>(movies);

        swipeDeck.setAdapter(new SwipeDeckAdapter(this, R.layout.card_recommendation,
                deckMovies, swipeDeck));
        recommendationList.setAdapter(new RecommendationAdapter(this,
                R.layout.list_item_recommendation, listMovies));
    }

    // status 1: liked, 0: hidden
    private void answerRecommendation(SearchModel searchModel, int status) {
        // Only the id, the media type and the status are sent to the server.
        Recommendation recommendation = new Recommendation();
        recommendation.setId(searchModel.getId());
        recommendation.setMediaType(searchModel.getMediaType());
        recommendation.setStatus(status);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        ServerRequest request = new ServerRequest();
        request.setOperation("answerRecommendation");
        request.setRecommendation(recommendation);
        request.setUser(getCurrentUser());

        Call<ServerResponse> response = requestInterface.operation(request);
        response.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse resp = response.body();
                // A success answer is silent; only a refusal shows the server's message.
                if (!resp.getResult().equals("success")) {
                    showMessage(resp.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                showMessage(getString(R.string.connection_error));
            }
        });
    }

    // The server's message, or a general one when it sent none
    private void showMessage(String message) {
        // Null or empty messages fall back to the generic error text.
        if (message == null || message.isEmpty()) {
            message = getString(R.string.unexpected_error);
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
