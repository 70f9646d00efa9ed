/*
 * Exercises MainActivity's recommendation list for a signed-in user. The like and dislike buttons
 * each take the top row off the list. The answers then show up in what the server returns for that
 * user. Tapping a row starts a details activity carrying that row's movie. Rows are read as the
 * children of the first child of recommendation_list.
 */
package com.torvelin.cineclash.mainAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.WithStandIns;
import com.torvelin.cineclash.mainActivity.MainActivity;
import com.torvelin.cineclash.movieModel.MovieModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendationAdapterTest extends WithStandIns {

    @Test
    public void likeAndHideRemoveTheRowAndAnswerAndATapOpensTheDetails() {
        signIn("cleo");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list's first child holds one view per item, so counting its children counts the rows
        // shown.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recommendation_list)).getChildAt(0);
        waitFor("the list", () -> rows.getChildCount() == 10);
        assertEquals("The Godfather (1972)", title(rows));
        View like = rows.getChildAt(0).findViewById(R.id.btn_like);
        like.performClick();
        // The row is already detached here; the liked list checked below holds a single entry, id
        // 238 with status 1, so this click adds nothing.
        like.performClick(); // a second tap on the removed row answers nothing more
        rows.getChildAt(0).findViewById(R.id.btn_dislike).performClick();
        // Ten rows, minus the liked one and the disliked one, leave 8, with the third item, Pulp
        // Fiction, now on top.
        assertEquals(8, rows.getChildCount());
        assertEquals("Pulp Fiction (1994)", title(rows));
        // The answers reach the server after the clicks, so this waits until cleo's
        // recommendations contain a list opening with id 680.
        waitFor("the answers", () -> post("{'operation':'getRecommendations','user':{'name':'cleo'}}")
                .contains("[{\"id\":680,"));
        assertEquals("{\"result\":\"success\",\"likedRecommendations\":[{\"id\":238,\"mediaType\":\"movie/\",\"status\":1}]}",
                post("{'operation':'getLikedRecommendations','user':{'name':'cleo'}}"));

        // The top row is now id 680; media type "movie/" and id are joined so one comparison
        // checks both.
        rows.getChildAt(0).performClick();
        MovieModel movie = shadowOf(activity).getNextStartedActivity().getParcelableExtra("movie");
        assertEquals("movie/680", movie.getMediaType() + movie.getId());
    }

    private static String title(ViewGroup rows) {
        return ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString();
    }
}
