/*
 * Checks that MainActivity, built fresh under Robolectric, asks for a sign-in by showing a visible
 * name field and a login button.
 */
package com.torvelin.cineclash.mainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.torvelin.cineclash.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withNoSavedNameAsksForOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View name = activity.findViewById(R.id.login_name);
        assertNotNull(name);
        // The field must actually be visible, not just present in the layout.
        assertEquals(View.VISIBLE, name.getVisibility());
        assertNotNull(activity.findViewById(R.id.btn_login));
    }
}
