/*
 * Checks that a Preference made for a user, once given a movie title, fills in that movie's genre
 * ids, genre names and directors, read through its Gson form.
 */
package com.torvelin.cineclash.mainUtilities;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.torvelin.cineclash.WithStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest extends WithStandIns {

    @Test
    public void aMovieBringsItsGenreNamesAndDirectors() {
        Preference preference = new Preference("anna");
        preference.getPreference("The Matrix");
        // The details arrive later, so the JSON is polled until the second director's name shows
        // up.
        waitFor("the directors", () -> new Gson().toJson(preference).contains("Lilly"));
        // Single quotes are swapped for double quotes, so the expected JSON can be written inside
        // a Java string; points stays 0.0.
        assertEquals(("{'username':'anna','movie':'The Matrix','points':0.0,'genreIds':[28,878],'genres':['Action',"
                + "'Science Fiction'],'directors':['Lana Wachowski','Lilly Wachowski']}").replace('\'', '"'), new Gson().toJson(preference));
    }
}
