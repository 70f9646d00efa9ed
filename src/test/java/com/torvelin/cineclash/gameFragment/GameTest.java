/*
 * Drives the game screens under Robolectric against the server reached through the inherited
 * signIn, post and waitFor helpers, and checks both what each screen shows and what the server
 * later reports. Helpers find a question fragment by tag and read its private choices list by
 * reflection to learn which choice is right, then click a right or a wrong one. play chains five
 * such answers for a challenge, and result polls until the result screen's names, points, avatar
 * drawables and bar progress read as one expected string. The main looper is idled in steps so
 * that countdowns and posted callbacks run. Each test builds its server state with signIn and post
 * first, and the activities built afterwards act as the user last passed to signIn.
 */
package com.torvelin.cineclash.gameFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.WithStandIns;
import com.torvelin.cineclash.gameActivity.ChallengeActivity;
import com.torvelin.cineclash.gameActivity.ChallengeListActivity;
import com.torvelin.cineclash.gameActivity.GameActivity;
import com.torvelin.cineclash.gameActivity.QuizListActivity;
import com.torvelin.cineclash.gameModel.Choice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends WithStandIns {

    // Waits, the clock running, for a question in a view other than the last one
    private static <F extends Fragment> F nextQuestion(Activity activity, String tag, View last) {
        waitFor("a question", () -> {
            // Each try idles 100 ms of the clock, so countdowns advance while waiting.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View view = activity.getFragmentManager().findFragmentByTag(tag).getView();
            // Comparing with last keeps the previous question's view from ending the wait, and a
            // non-empty fourth choice means the new question is filled in.
            return view != last && ((TextView) view.findViewById(R.id.choice_4_text)).length() > 0;
        });
        // The cast is unchecked, so a fragment of the wrong type fails with ClassCastException at
        // the caller's assignment, not here.
        return (F) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static Object field(Object of, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, so a
        // field declared higher up throws NoSuchFieldException.
        java.lang.reflect.Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    private static View choice(Fragment question, int i) {
        // Maps index 0 to 3 onto the four choice containers; any other index throws
        // ArrayIndexOutOfBoundsException.
        return question.getView().findViewById(new int[]{R.id.choice_1, R.id.choice_2, R.id.choice_3, R.id.choice_4}[i]);
    }

    // The right choice's place; the four shown are four different ones
    private static int right(Fragment question) throws Exception {
        HashSet<CharSequence> shown = new HashSet<>();
        int right = 0;
        for (int i = 0; i < 4; i++) {
            // Each container's first child is read as its text, and the set makes the assertion
            // below fail on a repeated text.
            shown.add(((TextView) ((ViewGroup) choice(question, i)).getChildAt(0)).getText());
            // This relies on the fragment's choices list being in the same order as the four
            // views; if more than one is right, the last one wins.
            if (((List<Choice>) field(question, "choices")).get(i).isRight() == 1) right = i;
        }
        assertEquals(4, shown.size());
        return right;
    }

    private static int background(Fragment question, int i) {
        // Compares backgrounds by the drawable resource they were created from, so tests can tell
        // R.drawable.red from R.drawable.green.
        return shadowOf(choice(question, i).getBackground()).getCreatedFromResId();
    }

    private String ranking() {
        return post("{'operation':'getRanking','user':{'name':'anna'}}");
    }

    // Answers the challenge's five questions, the first rights of them right; the questions asked
    private static List<CharSequence> play(Activity activity, int rights) throws Exception {
        List<CharSequence> asked = new ArrayList<>();
        View last = null;
        for (int i = 0; i < 5; i++) {
            Fragment question = nextQuestion(activity, "challengeQuestion", last);
            // The view is kept so that the next wait skips this question.
            last = question.getView();
            asked.add(((TextView) last.findViewById(R.id.question_text)).getText());
            int right = right(question);
            // 3 - right always picks another choice (0↔3, 1↔2). With rights 1, question 0 is
            // answered right and questions 1 to 4 wrong.
            choice(question, i < rights ? right : 3 - right).performClick();
        }
        return asked;
    }

    // Waits, the clock running, for the challenge result: names, points, avatars and bars
    private static void result(Activity activity, String expected) {
        // The string reads name1, points1, name2, points2, the two avatar entry names, then both
        // bar values, e.g. "anna 1 points bob Waiting avatar1 avatar2 20 0".
        waitFor(expected, () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Until the result fragment is attached its views may not exist, so the wait goes on.
            if (activity.getFragmentManager().findFragmentByTag("challengeResult") == null) return false;
            String shown = "";
            for (int id : new int[]{R.id.user_name1, R.id.points1, R.id.user_name2, R.id.points2}) {
                shown += ((TextView) activity.findViewById(id)).getText() + " ";
            }
            for (int id : new int[]{R.id.user_image1, R.id.user_image2}) {
                shown += activity.getResources().getResourceEntryName(shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId()) + " ";
            }
            return expected.equals(shown + ((ProgressBar) activity.findViewById(R.id.pb1)).getProgress() + " " + ((ProgressBar) activity.findViewById(R.id.pb2)).getProgress());
        });
    }

    private static ChallengeActivity challenge(String friend) {
        // The friendName extra opens a challenge with that friend directly, without the friend
        // list.
        return Robolectric.buildActivity(ChallengeActivity.class, new Intent().putExtra("friendName", friend)).setup().get();
    }

    @Test
    public void homeDotsShowRequestsAndButtonsOpenTheGames() {
        signIn("carl");
        // Built while only carl is signed in and no requests exist, so both dots must stay hidden.
        GameActivity none = Robolectric.buildActivity(GameActivity.class).setup().get();
        signIn("bob");
        signIn("anna");
        // bob starting a challenge against anna and sending her a quiz should give anna one
        // request of each kind.
        post("{'operation':'getChallengeQuestion','challenge':{'currentUser':'bob','friend':'anna'}}");
        post("{'operation':'sendQuiz','quiz':{'title':'T','sender':'bob','receiver':'anna','questions':[{'question':'Q','choices':[{'choice':'a','isRight':1},{'choice':'b'}]}]}}");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor("the dots", () -> game.findViewById(R.id.challenge_request_icon).isShown() && game.findViewById(R.id.quiz_request_icon).isShown());
        assertFalse(none.findViewById(R.id.challenge_request_icon).isShown() || none.findViewById(R.id.quiz_request_icon).isShown());
        game.findViewById(R.id.challenge).performClick();
        // getNextStartedActivity consumes the queued intent, so the next check sees only the quiz
        // list's start.
        assertEquals(ChallengeListActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.findViewById(R.id.create_quiz).performClick();
        assertEquals(QuizListActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.findViewById(R.id.btn_back).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aWrongThenARightSingleAnswerScoresAndSendsThePreference() throws Exception {
        signIn("anna");
        String recommendations = "{'operation':'getRecommendations','user':{'name':'anna'}}";
        // The recommendations before playing are kept, so a change later shows that the preference
        // was sent.
        String before = post(recommendations);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.findViewById(R.id.single_play).performClick();
        SingleQuestionFragment question = nextQuestion(game, "question", null);
        int right = right(question);
        choice(question, 3 - right).performClick();
        // The wrong pick turns red at once; the right one turns green only after the one second
        // idled below.
        assertEquals(R.drawable.red, background(question, 3 - right));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(R.drawable.green, background(question, right));

        question = nextQuestion(game, "question", question.getView());
        Object preference = field(question, "preference");
        // The preference object is captured once and must fill in non-empty genres and directors
        // lists as the movie's details arrive.
        waitFor("the movie's details", () -> new Gson().toJson(preference).matches(".*genres\":\\[\".*directors\":\\[\".*"));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Five seconds idled after this question appeared must leave the countdown text at exactly
        // "14 sec. left".
        assertEquals("14 sec. left", ((TextView) game.findViewById(R.id.timer_text)).getText().toString());
        right = right(question);
        choice(question, right).performClick();
        assertEquals(R.drawable.green, background(question, right));
        waitFor("the preference", () -> !post(recommendations).equals(before));
        // One wrong answer and one right answer leave the ranking at 1.0, so a wrong answer scores
        // nothing and a right one scores 1.0 here.
        assertTrue(new Gson().toJson(preference).contains("\"points\":0.3,"));
        assertTrue(ranking().contains("\"points\":1.0"));
        // The game goes on to a third question after a right answer.
        nextQuestion(game, "question", question.getView());
    }

    @Test
    public void timeRunningOutSendsAWrongAnswerAndBackStopsTheTimer() throws Exception {
        signIn("anna");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.findViewById(R.id.single_play).performClick();
        SingleQuestionFragment question = nextQuestion(game, "question", null);
        // Twenty seconds idled with no click must run the countdown out and lock the choices.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(choice(question, 0).isClickable());
        question = nextQuestion(game, "question", question.getView());
        // The timed-out answer is recorded and scores 0.0.
        assertTrue(ranking().contains("\"points\":0.0"));
        game.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Leaving with back must cancel the new question's countdown.
        assertTrue(shadowOf(question.getTimer()).isCancelled());
    }

    // anna reopens the finished challenge with bob after a later one with carl
    @Test
    public void aFriendPickedByNameIsChallengedAndPlaysTheSameQuestions() throws Exception {
        // anna is signed in last, so the list and challenge screens act as anna.
        for (String name : new String[]{"bob", "carl", "dave", "anna"}) signIn(name);
        for (String name : new String[]{"bob", "carl", "dave"}) {
            post("{'operation':'sendFriendRequest','relation':{'currentUser':'" + name + "','friend':'anna'}}");
            // dave's request is never accepted, so only bob and carl should appear as friends.
            if (!name.equals("dave")) post("{'operation':'acceptFriend','relation':{'currentUser':'anna','friend':'" + name + "'}}");
        }
        ChallengeListActivity list = Robolectric.buildActivity(ChallengeListActivity.class).setup().get();
        list.findViewById(R.id.new_challenge).performClick();
        ChallengeActivity anna = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView friends = anna.findViewById(R.id.friendList);
        waitFor("bob and carl", () -> friends.getCount() == 2);
        ((EditText) anna.findViewById(R.id.find_friend)).setText("B");
        waitFor("bob alone", () -> friends.getCount() == 1);
        friends.getChildAt(0).performClick();
        // Progress is 20 per point: anna's 1 point gives bar 20, and bob, who has not played,
        // shows "Waiting" with bar 0.
        List<CharSequence> asked = play(anna, 1);
        result(anna, "anna 1 points bob Waiting avatar1 avatar2 20 0");
        // carl's challenge is answered all wrong.
        play(challenge("carl"), 0);

        signIn("bob");
        list = Robolectric.buildActivity(ChallengeListActivity.class).setup().get();
        ListView challenges = list.findViewById(R.id.challenge_list);
        // bob sees only anna's challenge, not carl's.
        waitFor("anna's challenge", () -> challenges.getCount() == 1);
        challenges.performItemClick(challenges.getChildAt(0), 0, 0);
        ChallengeActivity bob = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // bob must get the same five questions in the same order as anna.
        assertEquals(asked, play(bob, 2));
        // The winner's avatar is drawn from avatar1_winner, and the bars are 2 × 20 = 40 and 1 ×
        // 20 = 20.
        result(bob, "bob 2 points anna 1 points avatar1_winner avatar2 40 20");
        signIn("anna");
        // anna's view of the same finished challenge puts her on the first side and bob, the
        // winner, on the second.
        result(challenge("bob"), "anna 1 points bob 2 points avatar1 avatar2_winner 20 40");
    }

    @Test
    public void aDrawShowsNoWinner() throws Exception {
        signIn("bob");
        signIn("anna");
        play(challenge("bob"), 1);
        signIn("bob");
        ChallengeActivity bob = challenge("anna");
        play(bob, 1);
        // Equal points give neither avatar the winner drawable.
        result(bob, "bob 1 points anna 1 points avatar1 avatar2 20 20");
    }

    // Answers while the servers answer errors: the error shows, and two seconds later the next question's
    private void answerWithServerErrors(Activity activity, Fragment question) {
        answerErrors();
        choice(question, 0).performClick();
        // The failed answer shows the unexpected-error message.
        waitForMessage(activity.getString(R.string.unexpected_error));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The message has to show again two seconds later, once the next question's request has
        // also failed.
        waitForMessage(activity.getString(R.string.unexpected_error));
    }

    @Test
    public void serverErrorsEndTheSingleGameWithAnError() throws Exception {
        signIn("anna");
        // Errors are on while GameActivity starts, and only turned off again before single play is
        // clicked.
        answerErrors();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        answerAgain();
        game.findViewById(R.id.single_play).performClick();
        SingleQuestionFragment question = nextQuestion(game, "question", null);
        answerWithServerErrors(game, question);
        // The second error ends the single game and removes the question fragment.
        waitFor("the game home", () -> game.getFragmentManager().findFragmentByTag("question") == null);
        // The request dots stay hidden because their check ran while the server was answering
        // errors.
        assertFalse(game.findViewById(R.id.challenge_request_icon).isShown() || game.findViewById(R.id.quiz_request_icon).isShown());

        // With the server stopped, starting a game shows the connection error and the game home
        // stays.
        server.stop();
        game.findViewById(R.id.single_play).performClick();
        waitForMessage(game.getString(R.string.connection_error));
        waitFor("the game home", () -> game.getFragmentManager().findFragmentByTag("question") == null);
    }

    @Test
    public void challengeScreensShowServerErrorsAndLeftOnesIgnoreFailures() throws Exception {
        signIn("bob");
        signIn("anna");
        answerErrors();
        // Without a friendName extra this is the friend-picking screen, and its failed load shows
        // the error.
        ChallengeActivity picking = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        waitForMessage(picking.getString(R.string.unexpected_error));
        // The result fragment also shows the error when its load fails.
        picking.getFragmentManager().beginTransaction().replace(R.id.content_frame, new ChallengeResultFragment()).commit();
        waitForMessage(picking.getString(R.string.unexpected_error));
        answerAgain();
        ChallengeActivity playing = challenge("bob");
        Fragment question = nextQuestion(playing, "challengeQuestion", null);
        answerWithServerErrors(playing, question);

        // screens left before their requests end
        ActivityController<ChallengeActivity> left = null;
        // Pass 0 leaves while the answer request returns an error, and pass 1 leaves while the
        // request gets no answer; the test only requires that nothing throws after the activity is
        // destroyed.
        for (int i = 0; i < 2; i++) {
            answerAgain();
            left = Robolectric.buildActivity(ChallengeActivity.class, new Intent().putExtra("friendName", "bob")).setup();
            question = nextQuestion(left.get(), "challengeQuestion", null);
            if (i == 0) answerErrors();
            else answerNothing();
            choice(question, 0).performClick();
            left.pause().stop().destroy();
        }
        left = Robolectric.buildActivity(ChallengeActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // commitNow attaches the result fragment at once, so its request starts just before the
        // activity is destroyed.
        left.get().getFragmentManager().beginTransaction().replace(R.id.content_frame, new ChallengeResultFragment()).commitNow();
        left.pause().stop().destroy();
        failRequests();
    }
}
