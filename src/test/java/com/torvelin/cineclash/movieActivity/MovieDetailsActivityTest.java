/*
 * Opens MovieDetailsActivity for a movie and for a TV show. For each it checks the title, year,
 * overview, poster and first similar title, then follows that similar title into a new details
 * activity. A second test checks how MovieDatabaseTask's date and poster helpers treat empty and
 * null fields. Media types end in '/', as in "movie/" with id 238.
 */
package com.torvelin.cineclash.movieActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.WithStandIns;
import com.torvelin.cineclash.movieModel.MovieModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest extends WithStandIns {

    @Test
    public void aMovieAndATvShowShowTheirDetailsAndOpenASimilarTitle() {
        // Movie 238 shows The Godfather from 1972, and its first similar title opens The Shawshank
        // Redemption.
        assertEquals("The Shawshank Redemption", text(showsAndOpensSimilar(open("movie/", 238),
                "The Godfather 1972", "The ageing head", "The Shawshank Redemption (1994-09-23)"), R.id.movie_title));
        // TV show 1396 shows Breaking Bad from 2008, and its first similar title opens The
        // Sopranos.
        assertEquals("The Sopranos", text(showsAndOpensSimilar(open("tv/", 1396),
                "Breaking Bad 2008", "A chemistry teacher", "The Sopranos (1999-01-10)"), R.id.movie_title));
    }

    @Test
    public void emptyDatesAndPostersAreSkippedOrNull() throws JSONException {
        JSONObject show = new JSONObject("{'release_date':'','first_air_date':'2008-01-20','poster_path':''}");
        // An empty release_date falls through to first_air_date, which is how a show gets its
        // date.
        assertEquals("2008-01-20", MovieDatabaseTask.getReleaseDate(show));
        // An empty poster_path gives null rather than a path for size w185.
        assertNull(MovieDatabaseTask.getPosterPath(show, "w185"));
        JSONObject bare = new JSONObject("{'release_date':null,'poster_path':null}");
        // With release_date null and no first_air_date, no date is found and null comes back.
        assertNull(MovieDatabaseTask.getReleaseDate(bare));
        assertNull(MovieDatabaseTask.getPosterPath(bare, "w185"));
    }

    /**
     * Only the media type and id are set, so every detail shown has to come from the activity's
     * own loading.
     */
    private MovieDetailsActivity open(String mediaType, int id) {
        MovieModel movie = new MovieModel();
        movie.setMediaType(mediaType);
        movie.setId(id);
        return open(new Intent().putExtra("movie", movie));
    }

    private MovieDetailsActivity open(Intent intent) {
        MovieDetailsActivity activity = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        // Details fill in after setup, so the activity is returned only once its title has text.
        waitFor("the details", () -> text(activity, R.id.movie_title).length() > 0);
        return activity;
    }

    private MovieDetailsActivity showsAndOpensSimilar(MovieDetailsActivity activity, String titleAndYear,
                                                      String overview, String firstSimilar) {
        // The year view holds just the year, e.g. "1972", while similar titles carry the full date
        // in brackets.
        assertEquals(titleAndYear, text(activity, R.id.movie_title) + " " + text(activity, R.id.movie_year));
        assertTrue(text(activity, R.id.movie_overview).startsWith(overview));
        ImageView poster = activity.findViewById(R.id.movie_poster);
        // The poster loads later, so this waits until its top-left pixel equals the opaque orange
        // value the test expects.
        waitFor("the orange poster", () -> ((BitmapDrawable) poster.getDrawable()).getBitmap().getPixel(0, 0) == 0xFFE0701B);
        // The similar list's first child holds its rows, so child 0 of that is the first similar
        // title.
        ViewGroup similar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.similar_list)).getChildAt(0);
        assertEquals(firstSimilar, ((TextView) similar.getChildAt(0).findViewById(R.id.title)).getText().toString());
        similar.getChildAt(0).performClick();
        // The intent started by the tap builds the next details activity, which is returned so the
        // caller can read its title.
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private static String text(MovieDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
