/*
 * Lists the friends the user can challenge, using PickFriendAdapter for the rows and the filter. A
 * tap closes the keyboard and replaces the content frame with a ChallengeQuestionFragment that
 * receives the friend's name. The replace is added to the back stack, so going back returns to the
 * friend list.
 */
package com.torvelin.cineclash.gameAdapter;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.gameActivity.ChallengeActivity;
import com.torvelin.cineclash.gameFragment.ChallengeFriendsFragment;
import com.torvelin.cineclash.gameFragment.ChallengeQuestionFragment;
import com.torvelin.cineclash.mainModel.User;

import java.util.ArrayList;

/**********************************************************************
 * The friends the user can challenge; a tap starts the challenge
 * with that friend
 ***********************************************************************/

public class ChallengeFriendsAdapter extends PickFriendAdapter {

    private ChallengeActivity activity;
    private ChallengeFriendsFragment fragment;

    public ChallengeFriendsAdapter(ChallengeActivity activity, ArrayList<User> items,
                                   ChallengeFriendsFragment fragment) {
        super(activity, items);
        this.activity = activity;
        this.fragment = fragment;
    }

    //challenge this friend
    @Override
    protected void pick(String friendName, View view) {
        // Taps that arrive after the fragment has been detached do nothing, so no transaction runs
        // for a removed screen.
        if (!fragment.isAdded()) return;

        //close the keyboard of the search field
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the tapped row, since it shares a window with the search field.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        Bundle bundle = new Bundle();
        // The friend's name is passed under "friendName".
        bundle.putString("friendName", friendName);
        Fragment questionFragment = new ChallengeQuestionFragment();
        questionFragment.setArguments(bundle);

        // Uses the framework fragment manager, matching the android.app Fragment types imported
        // here.
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.content_frame, questionFragment, "challengeQuestion");
        ft.addToBackStack(null);
        ft.commit();
    }
}
