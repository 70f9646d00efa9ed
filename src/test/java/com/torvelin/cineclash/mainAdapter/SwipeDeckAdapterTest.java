/*
 * Drives the swipe deck on MainActivity for "bob". The like button, the dislike button and a
 * rightward drag each move on to the next card. A poster tap then opens the shown card's details.
 * The profile screen lists the liked titles in the order they were liked. Deck titles here show
 * the full release date.
 */
package com.torvelin.cineclash.mainAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.WithStandIns;
import com.torvelin.cineclash.mainActivity.MainActivity;
import com.torvelin.cineclash.mainActivity.ProfileActivity;
import com.torvelin.cineclash.movieModel.MovieModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeDeckAdapterTest extends WithStandIns {

    @Test
    public void likeDislikeAndSwipeAnswerAndTheLikedShowInTheProfile() {
        signIn("bob");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View deck = activity.findViewById(R.id.swipe_deck);
        // The deck fills after loading, so the card's title view is waited for before it is read.
        waitFor("a card", () -> deck.findViewById(R.id.title) != null);
        assertEquals("The Godfather (1972-03-14)", title(deck));
        deck.findViewById(R.id.btn_like).performClick();
        deck.findViewById(R.id.btn_dislike).performClick();
        // Like, then dislike, passed two cards, leaving the third card, Pulp Fiction, on top.
        assertEquals("Pulp Fiction (1994-09-10)", title(deck));
        // A drag on one line at y=100: down at x=20, then move and up at x=250, a 230-pixel move
        // to the right.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The arguments are downTime, eventTime, action, x, y and metaState; both times are 0.
            deck.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 20 : 250, 100, 0));
        }
        // The drag took Pulp Fiction off the deck; the profile lists it as liked, so a right drag
        // counts as a like.
        assertEquals("Fight Club (1999-10-15)", title(deck));
        // This waits until bob's recommendations contain a list opening with id 550, which is the
        // card now shown.
        waitFor("the answers", () -> post("{'operation':'getRecommendations','user':{'name':'bob'}}")
                .contains("[{\"id\":550,"));

        deck.findViewById(R.id.posterPath).performClick();
        MovieModel movie = shadowOf(activity).getNextStartedActivity().getParcelableExtra("movie");
        assertEquals("movie/550", movie.getMediaType() + movie.getId());

        // The started intent is taken from the shadow and used to build ProfileActivity by hand,
        // since no activity is launched for real here.
        activity.findViewById(R.id.btn_profile).performClick();
        ViewGroup liked = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.liked_list)).getChildAt(0);
        // Two liked titles are expected: The Godfather from the button and Pulp Fiction from the
        // drag; the disliked card is absent.
        waitFor("the liked titles", () -> liked.getChildCount() == 2);
        assertEquals("The Godfather (1972-03-14)", title(liked.getChildAt(0)));
        assertEquals("Pulp Fiction (1994-09-10)", title(liked.getChildAt(1)));
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.title)).getText().toString();
    }
}
