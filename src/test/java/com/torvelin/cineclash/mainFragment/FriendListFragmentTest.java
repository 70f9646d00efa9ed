/*
 * Covers the friends screen opened from MainActivity. Incoming requests can be accepted or
 * declined. Friends are removed through a confirmation sheet. Other users can be found by a name
 * search and sent one request. Server errors appear as messages. Each test creates the other
 * side's data with post calls before opening the screen. The list is read back through shown,
 * which joins each row's user name or section header with ';'. The activity field is set only by
 * openFriendList, so every test calls it before touching any view.
 */
package com.torvelin.cineclash.mainFragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvelin.cineclash.R;
import com.torvelin.cineclash.WithStandIns;
import com.torvelin.cineclash.mainActivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendListFragmentTest extends WithStandIns {

    /**
     * Null until openFriendList runs; each call replaces it with a new MainActivity.
     */
    private MainActivity activity;

    @Test
    public void requestsAreAcceptedOrDeclinedAndFriendsRemoved() {
        signIn("anna");
        requestFriend("bob", "anna");
        requestFriend("carl", "anna");
        ListView list = openFriendList(R.id.friend_list);
        // "Friend requests;bob;carl;Friends;" reads as a header, two request rows, then an empty
        // friends header.
        waitFor("two requests", () -> shown(list).equals("Friend requests;bob;carl;Friends;"));

        // Child 0 is the requests header, so child 1 is the first request, bob.
        list.getChildAt(1).findViewById(R.id.btn_accept).performClick();
        waitFor("bob a friend", () -> shown(list).equals("Friend requests;carl;Friends;bob;"));
        // With bob moved to Friends, child 1 is carl; once no requests are left, their header goes
        // as well.
        list.getChildAt(1).findViewById(R.id.btn_decline).performClick();
        waitFor("carl declined", () -> shown(list).equals("Friends;bob;"));

        // Child 1 is now bob under Friends; removing him first opens a sheet, and its button
        // confirms.
        list.getChildAt(1).findViewById(R.id.btn_remove).performClick();
        waitFor("the remove sheet", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove_friend).performClick();
        waitFor("bob removed", () -> shown(list).equals("Friends;"));

        // Leaving the friends screen should bring back the main screen, whose title is the app
        // name.
        activity.onBackPressed();
        waitFor("the main screen", () -> activity.getTitle().equals(activity.getString(R.string.app_name)));
    }

    @Test
    public void aFoundUserGetsOneFriendRequestAndSeesIt() {
        // All three names are signed in, and the last one, anna, is the user who searches.
        signIn("dave");
        signIn("ava");
        signIn("anna");
        ListView found = openFriendList(R.id.found_users_list);
        ((EditText) activity.findViewById(R.id.find_user)).setText("AV");
        activity.findViewById(R.id.btn_find_user).performClick();
        waitFor("dave found", () -> shown(found).equals("dave;ava;"));

        found.getChildAt(0).findViewById(R.id.addFriendButton).performClick();
        waitFor("request sent", () -> message().equals("Friend request sent to dave"));
        // A second request to the same user gets its own refusal message rather than being sent
        // again.
        found.getChildAt(0).findViewById(R.id.addFriendButton).performClick();
        waitFor("request refused", () -> message().equals("You have already sent a friend request to dave"));

        // Signing in as dave and building a fresh activity shows anna's request from his side.
        signIn("dave");
        ListView list = openFriendList(R.id.friend_list);
        waitFor("anna's request", () -> shown(list).equals("Friend requests;anna;Friends;"));
    }

    @Test
    public void searchAndAcceptErrorsAreShown() {
        signIn("anna");
        requestFriend("bob", "anna");
        ListView list = openFriendList(R.id.friend_list);
        // With the field empty, the required-name message comes at once, with no wait.
        activity.findViewById(R.id.btn_find_user).performClick();
        assertEquals(activity.getString(R.string.main_search_name_required), message());
        ((EditText) activity.findViewById(R.id.find_user)).setText("zed");
        activity.findViewById(R.id.btn_find_user).performClick();
        waitFor("no match", () -> message().equals("No user found for \"zed\""));

        // the request was declined in another app: the accept fails and OK refreshes the list
        waitFor("bob's request", () -> shown(list).equals("Friend requests;bob;Friends;"));
        // The request is declined behind the screen's back, so bob's row is still shown but no
        // longer exists on the server.
        post("{'operation':'declineFriend','relation':{'currentUser':'anna','friend':'bob'}}");
        list.getChildAt(1).findViewById(R.id.btn_accept).performClick();
        // After the failed accept, pressing OK on the alert dialog reloads the list, which then
        // holds no requests.
        waitFor("the error", () -> message().equals(activity.getString(R.string.unexpected_error)));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("no request", () -> shown(list).equals("Friends;"));
    }

    @Test
    public void errorStatusesFromTheServerAreShownAsErrors() {
        signIn("anna");
        requestFriend("bob", "anna");
        ListView found = openFriendList(R.id.found_users_list);
        ListView list = activity.findViewById(R.id.friend_list);
        ((EditText) activity.findViewById(R.id.find_user)).setText("bob");
        activity.findViewById(R.id.btn_find_user).performClick();
        waitFor("bob found", () -> shown(found).equals("bob;"));
        waitFor("bob's request", () -> shown(list).equals("Friend requests;bob;Friends;"));

        // After answerErrors, each of add, search, decline and accept is expected to show the
        // unexpected-error message.
        answerErrors();
        found.getChildAt(0).findViewById(R.id.addFriendButton).performClick();
        waitForMessage(activity.getString(R.string.unexpected_error));
        activity.findViewById(R.id.btn_find_user).performClick();
        waitForMessage(activity.getString(R.string.unexpected_error));
        list.getChildAt(1).findViewById(R.id.btn_decline).performClick();
        waitForMessage(activity.getString(R.string.unexpected_error));
        list.getChildAt(1).findViewById(R.id.btn_accept).performClick();
        waitForMessage(activity.getString(R.string.unexpected_error));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // OK on the last error reloads the list; the requests don't load, so only the Friends
        // header is left.
        waitFor("the list not loaded", () -> shown(list).equals("Friends;"));
    }

    /**
     * Logs in from and posts a request to to, so the request already exists when the screen opens.
     */
    private void requestFriend(String from, String to) {
        post("{'operation':'login','user':{'name':'" + from + "'}}");
        post("{'operation':'sendFriendRequest','relation':{'currentUser':'" + from + "','friend':'" + to + "'}}");
    }

    /**
     * Builds a new MainActivity, replacing the field, and opens the friends screen; listId picks
     * which view is waited for and returned.
     */
    private ListView openFriendList(int listId) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_friends).performClick();
        waitFor("the friend list", () -> activity.findViewById(listId) != null);
        return activity.findViewById(listId);
    }

    private static String shown(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View name = row.findViewById(R.id.user_name);
            // A row with no user_name view is a section header and is read from listHeader; each
            // text ends in ';', so an empty list gives "".
            text.append(((TextView) (name != null ? name : row.findViewById(R.id.listHeader))).getText()).append(';');
        }
        return text.toString();
    }
}
