/*
 * Shows one of two fragments in its content frame, picked by the friendName extra: the question
 * fragment, which gets that name as an argument, or the friend picker. The fragments reach the
 * signed in user through getCurrentUser, which reads the saved name each time it is called. A back
 * press first cancels the question fragment's timer, found by its tag, then pops the back stack or
 * closes the screen.
 */
package com.torvelin.cineclash.gameActivity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameFragment.ChallengeFriendsFragment;
import com.torvelin.cineclash.gameFragment.ChallengeQuestionFragment;
import com.torvelin.cineclash.mainModel.User;

/**********************************************************************
 * The challenge screen: with a friend's name it starts the challenge
 * with that friend, otherwise it lets the user pick a friend
 ***********************************************************************/

public class ChallengeActivity extends Activity {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_frame);
        setTitle("Challenge");

        preferences = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        // On recreation the fragment manager restores the fragment already shown, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {

            String friendName = getIntent().getStringExtra("friendName");
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            if (friendName != null) {

                //play the challenge with this friend
                Bundle bundle = new Bundle();
                bundle.putString("friendName", friendName);
                Fragment fragment = new ChallengeQuestionFragment();
                fragment.setArguments(bundle);
                // The tag must stay "challengeQuestion", because onBackPressed finds the fragment
                // by it.
                ft.replace(R.id.content_frame, fragment, "challengeQuestion");

            } else {

                //pick the friend to challenge
                ft.replace(R.id.content_frame, new ChallengeFriendsFragment(), "challengeFriends");
            }
            ft.commit();
        }
    }

    //the signed in user
    public User getCurrentUser() {
        User user = new User();
        // Returns a new User on every call, with an empty name when none was saved.
        user.setName(preferences.getString("name", ""));
        return user;
    }

    @Override
    public void onBackPressed() {

        //stop the question timer before the question is left
        ChallengeQuestionFragment fragment = (ChallengeQuestionFragment) getFragmentManager()
                .findFragmentByTag("challengeQuestion");
        if (fragment != null && fragment.getTimer() != null) {
            fragment.getTimer().cancel();
        }

        FragmentManager fragmentManager = getFragmentManager();
        // Entries added to the back stack are popped one at a time; with none left, the activity
        // finishes.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}
