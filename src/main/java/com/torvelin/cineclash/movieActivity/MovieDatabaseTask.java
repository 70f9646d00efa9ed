package com.torvelin.cineclash.movieActivity;

import android.content.Context;
import android.os.AsyncTask;

import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.mainUtilities.Recommendation;
import com.torvelin.cineclash.movieModel.SearchModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Turns recommendations (id and media type) into search models from the movie database's details,
 * one GET per title, off the UI thread. Used by the main screen and the profile; the details screen
 * reads its JSON with the static helpers below.
 */
public class MovieDatabaseTask extends AsyncTask<Recommendation, Void, ArrayList<SearchModel>> {

    public interface Listener {
        // Called on the UI thread with the titles that could be loaded, in the order asked
        void onMoviesLoaded(ArrayList<SearchModel> movies);
    }

    private String imagePath;
    private Listener listener;

    public MovieDatabaseTask(Context context, Listener listener) {
        // the poster size is read here, on the UI thread
        imagePath = Constants.IMAGE_URL + context.getString(R.string.imageSize);
        this.listener = listener;
    }

    @Override
    protected ArrayList<SearchModel> doInBackground(Recommendation... recommendations) {
        ArrayList<SearchModel> movies = new ArrayList<>();

        // Titles are asked for one after another, and a cancel stops before the next one. Once
        // cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the listener is not
        // called.
        for (Recommendation recommendation : recommendations) {
            if (isCancelled()) break;
            try {
                // E.g. "tv/" and 1399 give TMDB_URL + "tv/1399?append_to_response=releases...".
                JSONObject details = getJSON(Constants.TMDB_URL +
                        recommendation.getMediaType() + recommendation.getId() +
                        "?append_to_response=releases&api_key=" +
                        "YOUR_TMDB_API_KEY");

                // a title the movie database does not give is left out
                if (details == null) continue;

                SearchModel movie = new SearchModel();
                movie.setId(recommendation.getId());
                movie.setMediaType(recommendation.getMediaType());
                movie.setTitle(getTitle(details));
                movie.setReleaseDate(getReleaseDate(details));
                movie.setPosterPath(getPosterPath(details, imagePath));
                movies.add(movie);

            } catch (IOException | JSONException e) {
                // no connection or a broken answer: this title is left out too
            }
        }
        return movies;
    }

    @Override
    protected void onPostExecute(ArrayList<SearchModel> movies) {
        // The list is never null, but it is empty when no title could be loaded.
        listener.onMoviesLoaded(movies);
    }

    /**
     * GETs a movie database URL; the answer as JSON, or null when it is not 200 (HTTP OK).
     */
    public static JSONObject getJSON(String address) throws IOException, JSONException {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(address);
            conn = (HttpURLConnection) url.openConnection();
            // Ten seconds each to connect and to read. A silent server then fails the call with an
            // IOException instead of hanging it.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            // Any other status gives null rather than an exception, and callers treat null as
            // nothing found.
            if (conn.getResponseCode() != 200) return null;

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                response.append(line).append("\n");
            }
            br.close();

            return new JSONObject(response.toString());
        } finally {
            // The connection is closed on every path, including a null return and exceptions.
            if (conn != null) conn.disconnect();
        }
    }

    // Movies have a title, TV shows a name
    public static String getTitle(JSONObject object) {
        // isNull is true for a missing key as well as for JSON null, so a show falls through to
        // its name. The result is "" when it has neither.
        if (!object.isNull("title")) return object.optString("title");
        return object.optString("name");
    }

    // Movies have a release date, TV shows a first air date; null when there is none
    public static String getReleaseDate(JSONObject object) {
        // An empty string counts as no date, just like a missing key or null.
        if (!object.isNull("release_date") && !object.optString("release_date").isEmpty()) {
            return object.optString("release_date");
        }
        if (!object.isNull("first_air_date") && !object.optString("first_air_date").isEmpty()) {
            return object.optString("first_air_date");
        }
        return null;
    }

    // Full poster address from the image path with its size; null (the placeholder) when none
    public static String getPosterPath(JSONObject object, String imagePath) {
        if (object.isNull("poster_path") || object.optString("poster_path").isEmpty()) {
            return null;
        }
        return imagePath + object.optString("poster_path");
    }
}
