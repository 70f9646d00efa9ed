package com.torvelin.cineclash.gameActivity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameFragment.GameHomeFragment;
import com.torvelin.cineclash.gameFragment.SingleQuestionFragment;
import com.torvelin.cineclash.mainModel.User;

/**********************************************************************
 * The game screen: the game home and the single player questions
 * are shown in its content frame
 ***********************************************************************/

public class GameActivity extends Activity {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_frame);

        preferences = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        //start with the game home, unless it is restored
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The "gameHome" tag lets the home be found again after a restore.
            ft.replace(R.id.content_frame, new GameHomeFragment(), "gameHome");
            ft.commit();
        }
    }

    //the signed in user
    public User getCurrentUser() {
        User user = new User();
        // Returns an empty name when no name is stored.
        user.setName(preferences.getString("name", ""));
        return user;
    }

    @Override
    public void onBackPressed() {

        //stop the question timer, so it does not answer after the question is gone
        SingleQuestionFragment fragment = (SingleQuestionFragment) getFragmentManager()
                .findFragmentByTag("question");
        if (fragment != null && fragment.getTimer() != null) {
            fragment.getTimer().cancel();
        }

        FragmentManager fragmentManager = getFragmentManager();
        // Pops one entry at a time. The activity finishes only when nothing is left to pop.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}
