/*
 * Checks three main screens against the server reached through the inherited helpers: the ranking
 * list, the liked-movies list that opens a movie's details, and a login retried after the server
 * stops. Each test first signs users in or posts operations, then builds the activity and waits
 * with waitFor until asynchronous loads fill its views. assertRow joins a row's position, name and
 * points into one string, then checks the name's colour and its typeface from FontCache.
 */
package com.torvelin.cineclash.mainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.WithStandIns;
import com.torvelin.cineclash.gameModel.Question;
import com.torvelin.cineclash.mainModel.ServerResponse;
import com.torvelin.cineclash.mainUtilities.FontCache;
import com.torvelin.cineclash.movieActivity.MovieDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest extends WithStandIns {

    @Test
    public void usersAreRankedAndTheSignedInUserMarked() {
        // Eight users with zero points fill the ranking past nine rows, so a tenth row with a
        // two-digit position exists.
        for (int i = 1; i <= 8; i++) signIn("user" + i);
        signIn("carl");
        Question question = new Gson().fromJson(post("{'operation':'generateQuestion','user':{'name':'carl'}}"),
                ServerResponse.class).getQuestion();
        // The test expects this one answer to put carl at 1.0, ahead of everyone else.
        post("{'operation':'singleAnswer','user':{'name':'carl'},'answer':{'question_id':" + question.getId()
                + ",'choice_id':" + question.getChoices().get(0).getId() + "}}");
        // anna is signed in last, so her row is the one marked with the accent colour and the
        // 700-weight font.
        signIn("anna");

        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ranking_list);
        waitFor("the ranking", () -> list.getChildCount() > 1);
        assertRow(list.getChildAt(0), "01 carl 1.0", 0xFFFFFFFF, "MuseoSansCyrl-300.otf");
        assertRow(list.getChildAt(1), "02 anna 0.0", activity.getColor(R.color.accent), "MuseoSansCyrl-700.otf");
        // getView(9, ...) builds the tenth row by reusing anna's marked row view. Position 10 must
        // show as "10", and the reused view must go back to white text and the 300-weight font.
        assertRow(list.getAdapter().getView(9, list.getChildAt(1), list), "10 user8 0.0", 0xFFFFFFFF, "MuseoSansCyrl-300.otf");
    }

    @Test
    public void aLikedMovieOpensItsDetails() {
        signIn("anna");
        // Each post likes one movie by id with status 1.
        post("{'operation':'answerRecommendation','user':{'name':'anna'},'recommendation':{'id':238,'mediaType':'movie/','status':1}}");
        post("{'operation':'answerRecommendation','user':{'name':'anna'},'recommendation':{'id':278,'mediaType':'movie/','status':1}}");

        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The rows are read from the RecyclerView's first child.
        ViewGroup rows = (ViewGroup) ((RecyclerView) activity.findViewById(R.id.liked_list)).getChildAt(0);
        waitFor("two liked movies", () -> rows.getChildCount() == 2);
        // Rows are expected in this order, with the release date added in brackets after the
        // title.
        assertEquals("The Godfather (1972-03-14)", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Clicking the second row must start the details screen for that movie.
        rows.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MovieDetailsActivity details = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        waitFor("the movie's details", () -> ((TextView) details.findViewById(R.id.movie_title)).getText()
                .toString().equals("The Shawshank Redemption"));
    }

    @Test
    public void aLoginWithoutTheServerCanBeTriedAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server stops after the screen is up and before the login is sent.
        server.stop();
        ((EditText) activity.findViewById(R.id.login_name)).setText("anna");
        View login = activity.findViewById(R.id.btn_login);
        login.performClick();
        waitFor("the connection error", () -> activity.getString(R.string.connection_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again, so the login can be retried.
        assertTrue(login.isEnabled());
    }

    private static void assertRow(View row, String text, int color, String font) {
        TextView name = row.findViewById(R.id.user_name);
        assertEquals(text, ((TextView) row.findViewById(R.id.position)).getText() + " " + name.getText() + " "
                + ((TextView) row.findViewById(R.id.points)).getText());
        assertEquals(color, name.getCurrentTextColor());
        // The check relies on FontCache giving back the same typeface the row was given for this
        // font name.
        Typeface typeface = FontCache.getTypeface(font, row.getContext());
        assertNotNull(typeface);
        assertEquals(typeface, name.getTypeface());
    }
}
