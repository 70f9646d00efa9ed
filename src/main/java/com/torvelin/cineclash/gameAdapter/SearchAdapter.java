/*
 * Lists movie and TV search results, each with a poster, a title and a release year. Tapping a row
 * sets the current question's movie title and pops back to the question fragment. It also starts a
 * background lookup on TheMovieDB: the directors for a movie, or the networks for a TV show. When
 * the lookup succeeds, its result becomes a Preference stored on QuizActivity. The details button
 * opens MovieDetailsActivity for the tapped item instead.
 */
package com.torvelin.cineclash.gameAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.QuizActivity;
import com.torvelin.cineclash.gameFragment.MovieSearchFragment;
import com.torvelin.cineclash.mainUtilities.Preference;
import com.torvelin.cineclash.movieActivity.MovieDetailsActivity;
import com.torvelin.cineclash.movieModel.MovieModel;
import com.torvelin.cineclash.movieModel.SearchModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************************
 * Where movie search results are viewed
 ***********************************************************************/

public class SearchAdapter extends ArrayAdapter<SearchModel> {

    /**
     * The same list given to ArrayAdapter, read by position in getView and in both click handlers.
     */
    private ArrayList<SearchModel> searchList;
    private ImageLoader imageLoader;
    private QuizActivity activity;
    private LayoutInflater vi;
    private int resource;

    //view holder of the current item
    private ViewHolder holder;

    //the movie search fragment
    private MovieSearchFragment fragment;

    /**
     * The inflater comes from the system service, and the ImageLoader singleton must already be
     * set up before rows are drawn.
     */
    public SearchAdapter(QuizActivity activity, int resource, ArrayList<SearchModel> objects, MovieSearchFragment fragment){

        super(activity, resource, objects);
        this.vi = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.searchList = objects;
        this.imageLoader = ImageLoader.getInstance();
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * The holder field is reassigned for each row, so the click listeners below read searchList by
     * the captured position rather than through holder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {

            holder = new ViewHolder();

            v = vi.inflate(resource, null);
            holder.mainLayout = (LinearLayout) v.findViewById(R.id.posterLayout);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.posterPath = (ImageView) v.findViewById(R.id.posterPath);
            holder.details = (RelativeLayout) v.findViewById(R.id.btn_details);

            v.setTag(holder);

        } else {

            holder = (ViewHolder) v.getTag();
        }

        //release date
        String date = "";

        //check if the data is not null
        if (searchList.get(position).getReleaseDate() != null) {

            //get release date
            date = searchList.get(position).getReleaseDate();

        }

        //set titles
        holder.title.setText(searchList.get(position).getTitle() + " (" + date + ")");
        // ImageLoader fetches and sets the poster in the background; the row shows before the
        // image arrives.
        imageLoader.displayImage(searchList.get(position).getPosterPath(), holder.posterPath);

        // The title is set and the back stack popped right away, while the director or network
        // lookup goes on in the background. So the Preference reaches QuizActivity later, or never
        // if the lookup fails. A media type other than "movie/" or "tv/" starts no lookup at all.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fragment.closeKeyboard();

                //check if this movie is MOVIE (Not TV)
                if (searchList.get(position).getMediaType().equals("movie/")) {

                    //get Director
                    getDirector(searchList.get(position));

                }

                //check if this movie is TV
                if (searchList.get(position).getMediaType().equals("tv/")) {

                    //get Network
                    getNetwork(searchList.get(position));

                }

                //set the question movie
                activity.getQuestion().setMovie(searchList.get(position).getTitle());

                //Go back to the question fragment
                activity.getFragmentManager().popBackStack();

            }
        });

        // Only the media type and id are copied into the MovieModel, as MovieDetailsActivity
        // receives it under the "movie" key.
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Send the movie id and media type to the details Activity
                Bundle bundle = new Bundle();

                //create movie model
                MovieModel movieModel = new MovieModel();
                movieModel.setMediaType(searchList.get(position).getMediaType());
                movieModel.setId(searchList.get(position).getId());

                bundle.putParcelable("movie", movieModel);
                Intent intent = new Intent(activity, MovieDetailsActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);

            }
        });

        return v;
    }

    //Get the movie director
    private void getDirector(final SearchModel searchModel) {

        //get the director thread
        new Thread(new Runnable() {
            // Runs the AsyncTask and then blocks this worker thread, not the UI thread, on get()
            // for at most TIMEOUT milliseconds.
            @Override
            public void run() {

                //movie details retriever
                JSONMovieTask request = new JSONMovieTask(searchModel);

                // 10000 ms is ten seconds, the same as the connect and read timeouts set inside
                // the task.
                int TIMEOUT = 10000;
                boolean success = true;
                HttpURLConnection conn = null;

                // The path joins TMDB_URL, "movie/" and the id. "%2C" is an encoded comma, so
                // releases, trailers and casts come back in one response, and the crew list used
                // for directors sits under "casts".
                try {

                    //get the details of the movie from TheMovieDB
                    //TIMEOUT given is 10 seconds
                    //All details of the movie is retrieved and select the director
                    //Append_to_response - releases, trailers and casts
                    request.execute(Constants.TMDB_URL +
                            "movie/" + searchModel.getId() +
                            "?append_to_response=releases%2Ctrailers%2Ccasts&api_key=" +
                            "YOUR_TMDB_API_KEY").get(TIMEOUT, TimeUnit.MILLISECONDS);

                } catch (TimeoutException | ExecutionException |
                        InterruptedException | CancellationException e) {

                    // On a timeout, interruption or failure the task is cancelled with
                    // interruption allowed, so onPostExecute does not run and no Preference is
                    // stored.
                    request.cancel(true);

                } finally {

                    if (!success) {
                        conn.disconnect();
                    }
                }
            }
        }).start();

    }

    //Get the movie tv network
    private void getNetwork(final SearchModel searchModel) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                //TV details retriever
                JSONTVTask request = new JSONTVTask(searchModel);

                // Same ten second wait as the movie lookup, applied to the TV request.
                int TIMEOUT = 10000;
                boolean success = true;
                HttpURLConnection conn = null;

                // For a TV show the request asks for images, credits and similar titles, but only
                // the top-level "networks" array is read.
                try {

                    //get the TV network
                    request.execute(Constants.TMDB_URL +
                            "tv/" + searchModel.getId() +
                            "?append_to_response=images,credits,similar&api_key=" +
                            "YOUR_TMDB_API_KEY").get(TIMEOUT, TimeUnit.MILLISECONDS);

                } catch (TimeoutException | ExecutionException |
                        InterruptedException | CancellationException e) {

                    request.cancel(true);

                } finally {

                    if (!success) {
                        conn.disconnect();
                    }
                }

            }
        }).start();
    }

    //JSON TV task
    //Get the Network
    class JSONTVTask extends AsyncTask<String, Void, Boolean> {

        /**
         * The task writes its result into this shared SearchModel, and onPostExecute reads it back
         * from there.
         */
        private SearchModel searchModel;

        public JSONTVTask(SearchModel searchModel) {

            this.searchModel = searchModel;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        /**
         * Sends a GET with ten second connect and read timeouts and reads the body only on HTTP
         * 200. It then parses the networks array. Any other status, or a parse or IO error, falls
         * through to return false.
         */
        @Override
        protected Boolean doInBackground(String... urls) {

            HttpURLConnection conn = null;
            try {

                /* forming the java.net.URL object */
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();

                /* for Get request */
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");

                conn.setDoInput(true);

                conn.connect();
                int statusCode = conn.getResponseCode();

                /* 200 represents HTTP OK */
                if (statusCode == 200) {

                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    String line;
                    StringBuilder response = new StringBuilder();

                    // readLine drops line endings, so one newline is added back per line; JSON
                    // parsing ignores that whitespace.
                    while ((line = br.readLine()) != null) {

                        response.append(line).append("\n");
                    }

                    br.close();

                    JSONObject jsonResponse = new JSONObject(response.toString());

                    //Networks array
                    JSONArray networkArray = jsonResponse.getJSONArray("networks");

                    //network names, stored as directors
                    ArrayList<String> directors = new ArrayList<>();

                    // Every network name is kept in array order. An empty "networks" array gives
                    // an empty list and still returns true.
                    for (int i = 0; i < networkArray.length(); i++) {

                        JSONObject network = networkArray.getJSONObject(i);

                        //get TV Network
                        directors.add(network.getString("name"));

                    }

                    //set network as director
                    searchModel.setDirectors(directors);

                    //Successful
                    return true;

                }

            } catch (ParseException | IOException | JSONException e) {

                if (conn != null) {
                    conn.disconnect();
                }

            } finally {

                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Reached for non-200 responses and for caught exceptions, which makes onPostExecute
            // show the no-connection toast.
            return false;
        }

        /**
         * Only the directors come from this request; genres and genre ids are copied from what the
         * SearchModel already holds. The Preference starts at 0.5 points for the current user's
         * name.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                String[] directors = searchModel.getDirectors().toArray(new String[0]);
                String[] genres = searchModel.getGenres().toArray(new String[0]);
                Integer[] genreIds = searchModel.getGenreIds().toArray(new Integer[0]);

                //create a new preference
                Preference preference = new Preference(activity.getCurrentUser().getName());
                preference.setMovie(searchModel.getTitle());
                preference.setPoints(0.5);
                preference.setGenreIds(genreIds);
                preference.setGenres(genres);
                preference.setDirectors(directors);

                activity.setPreference(preference);

            } else {
                // Any failure shows the same toast, whatever its cause.
                Toast.makeText(activity, R.string.noConnection, Toast.LENGTH_LONG).show();
            }

        }
    }

    //JSON Movie Task
    //Get the Director
    class JSONMovieTask extends AsyncTask<String, Void, Boolean> {

        private SearchModel searchModel;

        public JSONMovieTask(SearchModel searchModel) {

            this.searchModel = searchModel;

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        /**
         * Same GET and read steps as the TV task, but the parse goes through casts.crew instead of
         * networks.
         */
        @Override
        protected Boolean doInBackground(String... urls) {

            HttpURLConnection conn = null;
            try {

                /* forming the java.net.URL object */
                URL url = new URL(urls[0]);
                conn = (HttpURLConnection) url.openConnection();

                /* for Get request */
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");

                conn.setDoInput(true);

                conn.connect();
                int statusCode = conn.getResponseCode();

                /* 200 represents HTTP OK */
                if (statusCode == 200) {

                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    String line;
                    StringBuilder response = new StringBuilder();

                    while ((line = br.readLine()) != null) {

                        response.append(line).append("\n");
                    }

                    br.close();

                    JSONObject jsonResponse = new JSONObject(response.toString());

                    //Crew array
                    JSONArray castsArray = jsonResponse.getJSONObject("casts").getJSONArray("crew");

                    //movie directors
                    ArrayList<String> directors = new ArrayList<>();

                    // Only crew entries whose job is exactly "Director" are kept. For example, a
                    // crew of three with one director gives a list of one name, and a crew with
                    // none gives an empty list that still counts as success.
                    for (int i = 0; i < castsArray.length(); i++) {

                        JSONObject cast = castsArray.getJSONObject(i);

                        //check if the crew member is a Director
                        if (cast.getString("job").equals("Director")) {

                            //get Movie Director
                            directors.add(cast.getString("name"));

                        }

                    }


                    //set directors
                    searchModel.setDirectors(directors);

                    //Successful
                    return true;

                }

            } catch (ParseException | IOException | JSONException e) {

                if (conn != null) {
                    conn.disconnect();
                }

            } finally {

                if (conn != null) {
                    conn.disconnect();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Builds the same Preference as the TV task; the movie's directors stand where the TV
            // task puts network names.
            if (result) {

                String[] directors = searchModel.getDirectors().toArray(new String[0]);
                String[] genres = searchModel.getGenres().toArray(new String[0]);
                Integer[] genreIds = searchModel.getGenreIds().toArray(new Integer[0]);

                //create a new preference
                Preference preference = new Preference(activity.getCurrentUser().getName());
                preference.setMovie(searchModel.getTitle());
                preference.setPoints(0.5);
                preference.setGenreIds(genreIds);
                preference.setGenres(genres);
                preference.setDirectors(directors);

                activity.setPreference(preference);

            } else {
                Toast.makeText(activity, R.string.noConnection, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Caches the four row views found at inflation so that recycled rows skip the lookups.
     */
    private class ViewHolder {
        public TextView title;
        public ImageView posterPath;
        public RelativeLayout details;
        public LinearLayout mainLayout;
    }

}
