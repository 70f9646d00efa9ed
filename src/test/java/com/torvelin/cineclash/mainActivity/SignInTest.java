/*
 * Drives MainActivity through a first sign-in. An empty name is refused with a toast. A typed name
 * is saved under "name" in the "mysettings" preferences, and recommended cards appear. A later
 * MainActivity then starts without the name field. The single test needs these steps in this
 * order, because the later activity skips the prompt only if a name was saved by the earlier
 * click.
 */
package com.torvelin.cineclash.mainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.WithStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WithStandIns {

    @Test
    public void aNameSignsInAndRecommendationsFollow() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any click.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // an empty name is refused
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.main_name_required), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.login_name)).setText("anna");
        activity.findViewById(R.id.btn_login).performClick();
        // The card comes in after the click returns, so the title is read only once the view
        // exists and holds text.
        waitFor("a recommended card", () -> activity.findViewById(R.id.title) != null
                && ((TextView) activity.findViewById(R.id.title)).getText().length() > 0);
        assertEquals("anna", activity.getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                .getString("name", ""));
        // The pattern wants a title, a space, then brackets that open with four digits; both "The
        // Godfather (1972)" and "The Godfather (1972-03-14)" match.
        assertTrue(((TextView) activity.findViewById(R.id.title)).getText().toString().matches(".+ \\(\\d{4}.*\\)"));

        // a second start skips the prompt
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null login_name means this activity built no sign-in view, which follows from the name
        // saved earlier in this test.
        assertNull(again.findViewById(R.id.login_name));
    }
}
