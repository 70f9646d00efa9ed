/*
 * Search-as-you-type over the TMDB search/multi endpoint, used to pick a movie or TV show for a
 * quiz question. Each text change replaces the list's adapter with a new empty list at once. It
 * then cancels the previous JSONSearchTask, disconnects the previous connection and starts a new
 * task from a background thread. The task shows the progress bar, then downloads and parses the
 * results into SearchModel objects in its own list. When it finishes, it adds them to the shared
 * searchModels list and refreshes the adapter. The request and conn fields are state shared
 * between successive searches, so each new query can stop the one before it. The adapter is given
 * this fragment, and closeKeyboard is public.
 */
package com.torvelin.cineclash.gameFragment;

import android.content.Context;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameAdapter.SearchAdapter;
import com.torvelin.cineclash.mainFragment.BaseFragment;
import com.torvelin.cineclash.movieModel.SearchModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieSearchFragment extends BaseFragment {
    /**
     * Replaced with a new empty list on every text change; the finishing task fills whichever list
     * is current at that time.
     */
    private ArrayList<SearchModel> searchModels;
    private SearchAdapter adapter;
    private ListView searchList;
    /**
     * The most recent task; the next text change cancels it before starting its own.
     */
    private JSONSearchTask request;
    private ImageButton exit;
    private EditText findMovie;
    private ProgressBar progressBar;
    /**
     * Set on the task's worker thread and disconnected by the next search, so a slow download is
     * cut off when the query changes.
     */
    private HttpURLConnection conn;
    private InputMethodManager imm;
    private QuizActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_movie_search, container, false);
        searchList = (ListView)rootView.findViewById(R.id.foundMovieList);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        findMovie = (EditText)rootView.findViewById(R.id.find_movie);
        exit = (ImageButton)rootView.findViewById(R.id.cancel);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a QuizActivity, which also provides showView and hideView for the
        // progress bar.
        activity = (QuizActivity) getActivity();
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping the back stack returns to the screen below without changing anything in
                // the quiz.
                activity.getFragmentManager().popBackStack();
            }
        });
        findMovie.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the text starts a search, deletions included. Typing "alien"
                // starts five searches, and the first four are cancelled by the ones that follow.
                updateSearchList(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Uri.encode percent-encodes the query, so "star wars" becomes "star%20wars". The new empty
     * list and adapter are set before the thread starts, so old results disappear as soon as the
     * text changes.
     */
    private void updateSearchList(CharSequence newText) {
        final String search = Uri.encode(String.valueOf(newText));
        searchModels = new ArrayList<>();
        adapter = new SearchAdapter(activity, R.layout.list_item_movie_search, searchModels, this);
        searchList.setAdapter(adapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // cancel(true) interrupts the old task and stops its onPostExecute from
                    // running; disconnecting the old connection ends a blocked read.
                    if (request != null) request.cancel(true);
                    if (conn != null) conn.disconnect();
                    request = new JSONSearchTask();
                    request.execute(Constants.TMDB_URL + "search/multi?query=" +
                            search +
                            "&api_key=YOUR_TMDB_API_KEY");
                } catch (CancellationException e) {
                    if (request != null) request.cancel(true);
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Returns true only after a 200 reply has been fully parsed; the results wait in found until
     * onPostExecute, which runs on the main thread.
     */
    class JSONSearchTask extends AsyncTask<String, Void, Boolean> {
        // this search's titles, shown on the main thread when it is done
        private final ArrayList<SearchModel> found = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showView(progressBar);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // code to fetch movie object data; the field keeps the latest search's connection, for the next search to end
            HttpURLConnection conn = null;
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();
                MovieSearchFragment.this.conn = conn;
                // The connect and read timeouts are 10 seconds each, so a stalled request ends in
                // failure and the noConnection toast.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(10000 /* milliseconds */);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                // Only status 200 is handled. Any other code, such as 401, falls out of the switch
                // and returns false.
                int status = conn.getResponseCode();
                switch (status) {
                    case 200:
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // Reads the whole body into one string before parsing; the added newlines
                        // do not affect the JSON.
                        while ((line = br.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        br.close();
                        //get Json data from received String
                        JSONObject searchData = new JSONObject(sb.toString());
                        // A reply without a "results" array throws JSONException, and the whole
                        // search returns false.
                        JSONArray searchResultsArray = searchData.getJSONArray("results");
                        for (int i = 0; i < searchResultsArray.length(); i++) {
                            JSONObject object = searchResultsArray.getJSONObject(i);
                            // Keeps entries whose media type is missing, empty, "movie" or "tv";
                            // an entry of type "person" is skipped.
                            if (!object.has("media_type") || object.getString("media_type").isEmpty() ||
                                    object.getString("media_type").equals("movie") ||
                                    object.getString("media_type").equals("tv")) {
                                SearchModel movie = new SearchModel();
                                // A missing id, or an id of 0, leaves the model's id at its
                                // default.
                                if (object.has("id")) if (object.getInt("id") != 0) {
                                    movie.setId(object.getInt("id"));
                                }
                                // A "title" key marks an entry as movie/ and a "name" key marks it
                                // as tv/. If both are present, the name wins because it is checked
                                // second. In the same way, first_air_date overrides release_date.
                                if (object.has("title")) {
                                    movie.setTitle(object.getString("title"));
                                    movie.setMediaType("movie/");
                                }
                                if (object.has("name")) {
                                    movie.setTitle(object.getString("name"));
                                    movie.setMediaType("tv/");
                                }
                                if (object.has("release_date")) {
                                    // org.json returns the string "null" for a JSON null, so that
                                    // text is rejected along with the empty string.
                                    if (!object.getString("release_date").equals("null") &&
                                            !object.getString("release_date").isEmpty()) {
                                        movie.setReleaseDate(object.getString("release_date"));
                                    }
                                }
                                if (object.has("first_air_date")) {
                                    if (!object.getString("first_air_date").equals("null") &&
                                            !object.getString("first_air_date").isEmpty()) {
                                        movie.setReleaseDate(object.getString("first_air_date"));
                                    }
                                }
                                if (object.has("poster_path")) {
                                    if (!object.getString("poster_path").equals("null") &&
                                            !object.getString("poster_path").isEmpty() &&
                                            isAdded()) {
                                        movie.setPosterPath(Constants.IMAGE_URL +
                                                getResources().getString(R.string.imageSize)
                                                + object.getString("poster_path"));
                                    }
                                }
                                // A missing "genre_ids" key throws and fails the whole search.
                                // Each id is matched against Constants.GENRES; an id that is not
                                // in that list is dropped, so both genre lists keep only the known
                                // genres in their original order.
                                JSONArray genresArray = object.getJSONArray("genre_ids");
                                ArrayList<String> genres = new ArrayList<>();
                                ArrayList<Integer> genreIds = new ArrayList<>();
                                for (int k = 0; k < genresArray.length(); k++) {
                                    int id = (int) genresArray.get(k);
                                    for (int j = 0; j < Constants.GENRES.size(); j++) {
                                        if (id == Constants.GENRES.get(j).getId()) {
                                            genres.add(Constants.GENRES.get(j).getName());
                                            genreIds.add(Constants.GENRES.get(j).getId());
                                        }
                                    }
                                }
                                movie.setGenreIds(genreIds);
                                movie.setGenres(genres);
                                // Results go into the task's own list, so the list the adapter
                                // shows is never changed from the worker thread.
                                found.add(movie);
                            }
                        }
                        return true;
                }
            } catch (ParseException | IOException | JSONException e1) {
                if (conn != null) conn.disconnect();
            } finally {
                // Runs on every path, so the connection is always closed after a success as well.
                if (conn != null) conn.disconnect();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress bar is hidden whether the search succeeded or failed.
            activity.hideView(progressBar);
            if (!result) {

                Toast.makeText(activity, R.string.noConnection, Toast.LENGTH_LONG).show();

            } else {
                searchModels.addAll(found);
                // A successful search with nothing kept, for example one whose results were all of
                // type "person", shows the noResults toast instead.
                if (!searchModels.isEmpty()) adapter.notifyDataSetChanged();
                else Toast.makeText(activity, R.string.noResults, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the input manager set in onViewCreated, so this may only be called after the view has
     * been created.
     */
    public void closeKeyboard() {
        imm.hideSoftInputFromWindow(findMovie.getWindowToken(), 0);
    }
}
