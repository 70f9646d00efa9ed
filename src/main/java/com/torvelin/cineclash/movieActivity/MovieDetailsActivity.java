/*
 * Shows one title's details. onCreate reads the MovieModel extra, finds the views, sets up the
 * image options and starts JSONDetailsTask with one URL built from the base, the media type and
 * the id, which asks the movie database to append similar titles. The task parses the title,
 * overview, poster address, year and similar titles into its own fields on a background thread,
 * using MovieDatabaseTask's static helpers. onPostExecute then copies those fields into the views
 * on the UI thread. A failed request shows a no-connection toast and leaves the views as the
 * layout has them.
 */
package com.torvelin.cineclash.movieActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.movieAdapter.SimilarAdapter;
import com.torvelin.cineclash.movieModel.MovieModel;
import com.torvelin.cineclash.movieModel.SimilarModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Details of one movie or TV show (extra "movie": its id and media type) from the movie database,
 * with the titles similar to it.
 */
public class MovieDetailsActivity extends Activity {

    private MovieModel movie;

    private ImageView poster;
    private TextView title;
    private TextView year;
    private TextView overview;
    private TextView similarHeader;
    private RecyclerView similarList;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);

        // The extra must be present, because the URL below is built from its media type and id.
        // The media type ends with a slash, so for example tv/ with id 5 gives
        // …tv/5?append_to_response=similar.
        movie = getIntent().getParcelableExtra("movie");

        poster = (ImageView) findViewById(R.id.movie_poster);
        title = (TextView) findViewById(R.id.movie_title);
        year = (TextView) findViewById(R.id.movie_year);
        overview = (TextView) findViewById(R.id.movie_overview);
        similarHeader = (TextView) findViewById(R.id.similar_header);
        similarList = (RecyclerView) findViewById(R.id.similar_list);

        // a long overview scrolls in its own space
        overview.setMovementMethod(new ScrollingMovementMethod());

        // the same placeholder covers loading, empty URI and failure
        imageLoader = ImageLoader.getInstance();
        // RGB_565 stores two bytes per pixel instead of four and drops alpha. Memory and disk
        // caching let a poster that was loaded before show without a new download.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.placeholder_default)
                .showImageForEmptyUri(R.drawable.placeholder_default)
                .showImageOnFail(R.drawable.placeholder_default)
                .cacheOnDisk(true)
                .build();

        // The image size string is read from resources here on the UI thread and passed in, so the
        // background thread can build poster addresses without the Context.
        new JSONDetailsTask(getString(R.string.imageSize)).execute(Constants.TMDB_URL +
                movie.getMediaType() + movie.getId() +
                "?append_to_response=similar&api_key=" +
                "YOUR_TMDB_API_KEY");
    }

    //JSON Details Task
    //Get the title, year, overview, poster and the similar titles
    class JSONDetailsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * These fields are written in doInBackground and read in onPostExecute. AsyncTask runs the
         * second after the first has finished, so they need no lock.
         */
        private String imagePath;
        private String movieTitle;
        /**
         * Starts as an empty string so the year view is blank when there is no date.
         */
        private String movieYear = "";
        private String movieOverview;
        private String moviePoster;
        /**
         * Starts empty, so when the answer has no similar object the header is hidden and the
         * adapter gets an empty list.
         */
        private ArrayList<SimilarModel> similarMovies = new ArrayList<>();

        public JSONDetailsTask(String imageSize) {
            imagePath = Constants.IMAGE_URL + imageSize;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                JSONObject details = MovieDatabaseTask.getJSON(urls[0]);
                // An answer other than 200 counts as a failure, the same as an exception.
                if (details == null) return false;

                movieTitle = MovieDatabaseTask.getTitle(details);
                movieOverview = details.optString("overview");
                moviePoster = MovieDatabaseTask.getPosterPath(details, imagePath);

                // Only the year of the release (or first air) date is shown
                String date = MovieDatabaseTask.getReleaseDate(details);
                // For example, 1999-01-10 gives 1999; a null date or one shorter than four
                // characters leaves the year blank.
                if (date != null && date.length() >= 4) movieYear = date.substring(0, 4);

                JSONObject similar = details.optJSONObject("similar");
                if (similar != null) {
                    // Once similar exists, a missing results array or an entry without an int id
                    // throws JSONException. The whole screen then counts as failed, not only the
                    // similar list.
                    JSONArray results = similar.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject object = results.getJSONObject(i);

                        // similar titles are of the same media type as this one
                        SimilarModel similarMovie = new SimilarModel();
                        similarMovie.setId(object.getInt("id"));
                        similarMovie.setTitle(MovieDatabaseTask.getTitle(object));
                        similarMovie.setMediaType(movie.getMediaType());
                        similarMovie.setReleaseDate(MovieDatabaseTask.getReleaseDate(object));
                        similarMovie.setPosterPath(MovieDatabaseTask.getPosterPath(object, imagePath));
                        similarMovies.add(similarMovie);
                    }
                }
                return true;

            } catch (IOException | JSONException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A result that arrives after the activity has begun finishing is dropped, so the
            // views of a closing screen are not touched.
            if (isFinishing()) return;

            if (!result) {
                // On failure the similar list gets no adapter, and the header keeps whatever
                // visibility the layout gives it.
                Toast.makeText(MovieDetailsActivity.this, R.string.noConnection, Toast.LENGTH_LONG).show();
                return;
            }

            setTitle(movieTitle);
            title.setText(movieTitle);
            year.setText(movieYear);
            overview.setText(movieOverview);
            // A null poster address shows the placeholder, since the options use it for an empty
            // URI.
            imageLoader.displayImage(moviePoster, poster, options);

            // The header is hidden when there are no similar titles, but the adapter is set either
            // way.
            similarHeader.setVisibility(similarMovies.isEmpty() ? View.GONE : View.VISIBLE);
            similarList.setAdapter(new SimilarAdapter(MovieDetailsActivity.this,
                    R.layout.list_item_poster, similarMovies));
        }
    }
}
