/*
 * Drives the quiz screens end to end under Robolectric, with the game server and movie database
 * URLs pointed at the local server that WithStandIns starts. The tests build quizzes through the
 * UI, search for and pick titles, send a quiz to a friend, play a received quiz, open results, and
 * check how screens handle error answers and requests that never finish. Setup on the server side
 * goes through post(), the way another user's app would send it, and signIn switches which user
 * the app is. Server calls answer on the main looper, so each step waits with waitFor, or with
 * shows, which idles the looper, before it asserts.
 */
package com.torvelin.cineclash.gameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowView.innerText;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.torvelin.cineclash.Constants;
import com.torvelin.cineclash.DbOpenHelper;
import com.torvelin.cineclash.DbOpenHelperTest;
import com.torvelin.cineclash.R;
import com.torvelin.cineclash.WithStandIns;
import com.torvelin.cineclash.gameFragment.QuizListFragment;
import com.torvelin.cineclash.gameModel.Quiz;
import com.torvelin.cineclash.movieActivity.MovieDetailsActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomQuizTest extends WithStandIns {

    /**
     * DbOpenHelper keeps one static instance; resetting it makes each test's helper belong to that
     * test's application.
     */
    @Before
    public void forgetHelper() throws Exception {
        new DbOpenHelperTest().forgetHelper();
    }

    @Test
    public void aQuizIsMadeSavedListedAndEdited() {
        // the messages; Cancel blanks a new question; Save lists the quiz; editing shows it and stores the change
        ActivityController<QuizListActivity> list = Robolectric.buildActivity(QuizListActivity.class).setup();
        // The My quizzes tab is opened first so that its list view exists; later assertions read
        // rows from it.
        ListView mine = myQuizzes(list.get());
        list.get().getCustomQuizFragment().getView().findViewById(R.id.new_quiz).performClick();
        QuizActivity quiz = next(list.get());
        // Confirming an empty quiz complains about the name first, and once a name is set it
        // complains about the questions, which shows the order of the checks.
        quiz.findViewById(R.id.confirm).performClick();
        assertEquals("Enter quiz name", ShadowToast.getTextOfLatestToast());
        type(quiz, R.id.quiz_name, "Films");
        quiz.findViewById(R.id.confirm).performClick();
        assertEquals("Please fill in all question attributes!", ShadowToast.getTextOfLatestToast());

        // A question with only a movie picked fails the required fields check. After Cancel, the
        // first row reads only its number, with no text or movie.
        openQuestion(quiz, 0);
        pickMovie(quiz, "Sherlock");
        quiz.findViewById(R.id.confirm).performClick();
        assertEquals("Please fill in all required fields!", ShadowToast.getTextOfLatestToast());
        quiz.findViewById(R.id.cancel).performClick();
        waitFor("the question list", () -> quiz.findViewById(R.id.question_list) != null);
        assertEquals("1", innerText(row(quiz.findViewById(R.id.question_list), 0)));
        // Filling all five questions with a movie and the text Q0 to Q4 in the question and all
        // choices makes the quiz complete, so the confirm saves it.
        for (int i = 0; i < 5; i++) {
            openQuestion(quiz, i);
            pickMovie(quiz, "Sherlock");
            confirmQuestion(quiz, "Q" + i);
        }
        // A question row shows its number, its text and its movie.
        assertEquals("1 Q0 Sherlock", innerText(row(quiz.findViewById(R.id.question_list), 0)));
        quiz.findViewById(R.id.confirm).performClick();
        // The list is checked only after its screen is paused and resumed, the path the screen
        // takes when the quiz screen closes. A quiz row shows the name and the question count.
        list.pause().resume();
        assertEquals("Films 5 questions", innerText(row(mine, 0)));

        // Editing goes through the row's sheet. The opened screen holds the stored quiz, so the
        // fifth question shows Q4 in its choices.
        sheet(mine, R.id.edit_quiz);
        QuizActivity edit = next(list.get());
        assertEquals("Films", innerText(edit.findViewById(R.id.quiz_name)));
        openQuestion(edit, 4);
        assertEquals("Q4", innerText(edit.findViewById(R.id.choice_4)));
        type(edit, R.id.question_text, "Who?");
        edit.findViewById(R.id.confirm).performClick();
        waitFor("the question list", () -> edit.findViewById(R.id.question_list) != null);
        // The first confirm saves the question and returns to the question list; this second one
        // saves the quiz, whose stored fifth question then has the new text.
        edit.findViewById(R.id.confirm).performClick();
        assertEquals("Who?", DbOpenHelper.getInstance(edit).getQuizes().get(0).getQuestions().get(4).getQuestion());
    }

    @Test
    public void aTitleIsSearchedAndPickedForTheQuestion() {
        // A signed-in user is needed because confirming a question sends the preference for that
        // user, which is checked at the end.
        signIn("anna");
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        openQuestion(quiz, 0);
        ListView found = search(quiz, "the s");
        waitFor("all titles", () -> found.getAdapter().getCount() == 4);
        // Setting the same query again empties the list at once. For 300 ms, with the looper not
        // idled, the count must stay 0.
        type(quiz, R.id.find_movie, "the s");
        long done = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < done) assertEquals(0, found.getAdapter().getCount()); // until the main thread adds them
        waitFor("all titles again", () -> found.getAdapter().getCount() == 4);
        // Rows read title, release date in brackets and the Details button, in the order the
        // search gives.
        assertEquals("The Shawshank Redemption (1994-09-23) Details", innerText(row(found, 0)));
        assertEquals("The Sopranos (1999-01-10) Details", innerText(row(found, 3)));
        // Details starts MovieDetailsActivity; only the started intent is checked.
        row(found, 3).findViewById(R.id.btn_details).performClick();
        assertEquals(MovieDetailsActivity.class.getName(), shadowOf(quiz).getNextStartedActivity().getComponent().getClassName());

        // A query with no hits gives the no-results toast. Pointing TMDB_URL at another path of
        // the server gives the no-connection toast instead. The URL is put back before a title is
        // picked.
        type(quiz, R.id.find_movie, "zzz");
        waitFor("no results", () -> quiz.getString(R.string.noResults).equals(ShadowToast.getTextOfLatestToast()));
        Constants.TMDB_URL = server.url() + "nowhere/";
        type(quiz, R.id.find_movie, "the");
        waitFor("no connection", () -> quiz.getString(R.string.noConnection).equals(ShadowToast.getTextOfLatestToast()));
        Constants.TMDB_URL = server.tmdbUrl();

        pickMovie(quiz, "Game of Thrones");
        assertEquals("Game of Thrones", innerText(quiz.findViewById(R.id.movie_text)));
        assertTrue(new Gson().toJson(quiz.getPreference()).contains(
                "\"genres\":[\"Sci-Fi \\u0026 Fantasy\",\"Drama\",\"Action \\u0026 Adventure\"],\"directors\":[\"HBO\"]"));
        confirmQuestion(quiz, "Q");
        // Confirming sends the preference in the background, so the test polls the server itself
        // until the user's recommendations start with the expected id.
        waitFor("the preference kept", () -> post("{'operation':'getRecommendations','user':{'name':'anna'}}")
                .startsWith("{\"result\":\"success\",\"recommendations\":[{\"id\":1399"));
    }

    @Test
    public void aQuizIsFinishedOnlyWithEveryTextMovieAndFourChoices() {
        // quizFinished needs at least one question, and each question needs text, a movie and four
        // choices that are not blank. Each step breaks one rule on a question and expects false,
        // then removes that question; for example, the fifth question with three choices gives
        // false, and after removing it the result is true again. A choice of only a space counts
        // as blank.
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class).setup().get();
        Quiz quiz = DbOpenHelperTest.quiz("Films");
        assertTrue(activity.quizFinished(quiz));
        quiz.getQuestions().get(4).getChoices().remove(3);
        assertFalse(activity.quizFinished(quiz));
        quiz.getQuestions().remove(4);
        assertTrue(activity.quizFinished(quiz));
        quiz.getQuestions().get(3).getChoices().get(3).setChoice(" ");
        assertFalse(activity.quizFinished(quiz));
        quiz.getQuestions().remove(3);
        quiz.getQuestions().get(2).setMovie(null);
        assertFalse(activity.quizFinished(quiz));
        quiz.getQuestions().remove(2);
        quiz.getQuestions().get(1).setQuestion("");
        assertFalse(activity.quizFinished(quiz));
        quiz.getQuestions().clear();
        assertFalse(activity.quizFinished(quiz));
    }

    @Test
    public void myQuizIsSentToAFriendThenDeleted() {
        // friends only, filtered; the friend then sees the quiz in his list and on the game home
        for (String name : new String[]{"bob", "bea", "carl", "anna"}) signIn(name);
        // Four users exist. The last signIn leaves the app as the sender, who is friends with two
        // of them; the third only sent the sender a friend request, so exactly two friends must be
        // listed.
        befriend("anna", "bob");
        befriend("anna", "bea");
        post("{'operation':'sendFriendRequest','relation':{'currentUser':'carl','friend':'anna'}}");
        // The quiz is written straight into the local database, without the editor.
        DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).insertQuiz(DbOpenHelperTest.quiz("Films"));
        QuizListActivity list = openQuizLists();
        ListView mine = myQuizzes(list);

        sheet(mine, R.id.send_quiz);
        QuizActivity send = next(list);
        ListView friends = send.findViewById(R.id.friendList);
        waitFor("the friends", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        // Two typed letters filter the friend list down to the one matching name.
        type(send, R.id.find_friend, "bo");
        waitFor("bob alone", () -> friends.getAdapter().getCount() == 1);
        row(friends, 0).performClick();
        // Tapping the friend sends the quiz. The answer shows in an AlertDialog whose info text
        // names the receiver.
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Quiz sent to bob", innerText(ShadowDialog.getLatestDialog().findViewById(R.id.info)));

        // The row is gone without any wait on the looper.
        sheet(mine, R.id.remove_quiz);
        assertEquals(0, mine.getAdapter().getCount());

        // As the receiver, the active list shows the quiz with its sender, and the game home shows
        // the quiz request icon.
        signIn("bob");
        ListView active = openQuizLists().findViewById(R.id.quiz_section_list);
        waitFor("bob's quiz", () -> active.getAdapter().getCount() == 1);
        assertEquals("Films Sent by: anna", innerText(row(active, 0)));
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor("the quiz dot", () -> game.findViewById(R.id.quiz_request_icon).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aReceivedQuizIsPlayedThenItsResultShown() {
        // bob answers the first question answered right, the others wrong
        receiveQuiz(DbOpenHelperTest.quiz("Films"));
        QuizListActivity list = openQuizLists();
        ListView active = list.findViewById(R.id.quiz_section_list);
        waitFor("bob's quiz", () -> active.getAdapter().getCount() == 1);
        // Clicking the active row starts the play screen for that quiz.
        active.performItemClick(null, 0, 0);
        QuizActivity play = next(list);

        // For each question, the test waits until it shows and then clicks the choice named Choice
        // i0 for the first question and Choice i1 for the others. Only choice 0 is right in the
        // fixture, so the score is 1.
        for (int i = 0; i < 5; i++) {
            String question = "Question " + i;
            waitFor(question, () -> shows(play, R.id.question_text, question));
            for (int id : new int[]{R.id.choice_1, R.id.choice_2, R.id.choice_3, R.id.choice_4}) {
                if (innerText(play.findViewById(id)).equals("Choice " + i + (i == 0 ? 0 : 1))) play.findViewById(id).performClick();
            }
        }
        waitFor("the result", () -> shows(play, R.id.user_name, "bob"));
        // The parent of the name view holds both the name and the score.
        assertEquals("bob 1 points", innerText((View) play.findViewById(R.id.user_name).getParent()));
        ListView answers = play.findViewById(R.id.question_list);
        assertEquals(5, answers.getAdapter().getCount());
        // Each answer row shows the question and the picked choice, with a check icon for a right
        // answer and a cross for a wrong one.
        assertEquals("Question 0 Choice 00", innerText(row(answers, 0)));
        assertEquals("Question 4 Choice 41", innerText(row(answers, 4)));
        assertEquals(R.drawable.ic_list_check, icon(row(answers, 0)));
        assertEquals(R.drawable.ic_list_cross, icon(row(answers, 4)));
    }

    @Test
    public void aFinishedQuizIsListedForBothAndOpensItsResult() {
        Quiz quiz = DbOpenHelperTest.quiz("Films");
        // Keeping only the first question lets a single answer finish the quiz.
        quiz.getQuestions().subList(1, 5).clear();
        receiveQuiz(quiz);
        // The answer is posted straight to the server, as the receiver's app would send it; the
        // result expected later is 0 points.
        post("{'operation':'quizAnswer','user':{'name':'bob'},'quizAnswer':{'quiz_id':1,'question_id':1,'choice_id':2}}");
        // The finished tab lists the quiz for the receiver with Sent by and, after switching
        // users, for the sender with Sent to, each with View results.
        assertEquals("Films Sent by: anna View results", innerText(finishedRow(openQuizLists())));

        signIn("anna");
        QuizListActivity list = openQuizLists();
        View row = finishedRow(list);
        assertEquals("Films Sent to: bob View results", innerText(row));
        row.findViewById(R.id.btn_view_results).performClick();
        QuizActivity result = next(list);
        waitFor("the result", () -> shows(result, R.id.points, "0 points"));
    }

    @Test
    public void quizScreensShowServerErrorsAndLeftOnesIgnoreFailures() throws Exception {
        receiveQuiz(DbOpenHelperTest.quiz("Films"));
        String error = RuntimeEnvironment.getApplication().getString(R.string.unexpected_error);
        // With error answers, the send, result and play screens must each show the unexpected
        // error dialog. waitForMessage needs a different dialog each time, so every screen must
        // raise its own.
        answerErrors();
        for (String type : new String[]{"send", "result", "play"}) {
            quiz(type).setup();
            waitForMessage(error);
        }
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        QuizListFragment quizzes = new QuizListFragment();
        game.getFragmentManager().beginTransaction().replace(R.id.content_frame, quizzes).commitNow();
        // The game home's quiz list must hide its progress bar even when its request fails.
        waitFor("the list failed", () -> quizzes.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);

        answerAgain();
        // Play needs the server to load its first question. Turning errors on only after that
        // makes the answer request fail, which must also show the error dialog.
        ActivityController<QuizActivity> play = quiz("play").setup();
        waitFor("a question", () -> shows(play.get(), R.id.question_text, "Question 0"));
        answerErrors();
        play.get().findViewById(R.id.choice_1).performClick();
        waitForMessage(error);

        // screens left before their requests end
        answerAgain();
        // This screen is destroyed right after it sends its answer against the error answers, so
        // the failure comes back after the screen is gone.
        ActivityController<QuizActivity> answered = quiz("play").setup();
        waitFor("a question", () -> shows(answered.get(), R.id.question_text, "Question 0"));
        answerErrors();
        answered.get().findViewById(R.id.choice_1).performClick();
        answered.pause().stop().destroy();
        // From here requests hang. Each screen and the game home's list start their requests, are
        // destroyed while those are open, and failRequests then fails them, so every callback
        // reaches a destroyed screen.
        answerNothing();
        ActivityController<?>[] left = {quiz("send").setup(), quiz("result").setup(), quiz("play").setup(),
                Robolectric.buildActivity(GameActivity.class).setup()};
        ((GameActivity) left[3].get()).getFragmentManager().beginTransaction().replace(R.id.content_frame, new QuizListFragment()).commitNow();
        // Idling lets every screen send its requests before it is destroyed.
        ShadowLooper.idleMainLooper();
        for (ActivityController<?> screen : left) screen.pause().stop().destroy();
        failRequests();

        // without the server a question is not asked again and again
        quiz("play").setup();
        // With requests refused, play shows the connection error. After another wait on the
        // looper, the latest dialog must be the same object, so no new error dialog was raised.
        waitForMessage(game.getString(R.string.connection_error));
        Dialog shown = ShadowDialog.getLatestDialog();
        failRequests();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    /**
     * Returns a QuizActivity controller with the given type extra and quiz_id 1, not yet set up,
     * so callers decide when to create and destroy it.
     */
    private static ActivityController<QuizActivity> quiz(String type) {
        return Robolectric.buildActivity(QuizActivity.class, new Intent().putExtra("type", type).putExtra("quiz_id", 1));
    }

    private static QuizListActivity openQuizLists() {
        return Robolectric.buildActivity(QuizListActivity.class).setup().get();
    }

    /**
     * Opens the finished tab, finds its fragment by tag, waits for exactly one row and returns
     * that row.
     */
    private View finishedRow(QuizListActivity list) {
        list.findViewById(R.id.tab_finished).performClick();
        ListView finished = list.getSupportFragmentManager().findFragmentByTag("finishedQuizzes").getView().findViewById(R.id.quiz_section_list);
        waitFor("a finished quiz", () -> finished.getAdapter().getCount() == 1);
        return row(finished, 0);
    }

    private ListView myQuizzes(QuizListActivity list) {
        list.findViewById(R.id.tab_my_quizzes).performClick();
        return list.getCustomQuizFragment().getView().findViewById(R.id.quiz_section_list);
    }

    private void receiveQuiz(Quiz quiz) {
        signIn("bob");
        signIn("anna");
        befriend("anna", "bob");
        quiz.setSender("anna");
        quiz.setReceiver("bob");
        post("{'operation':'sendQuiz','quiz':" + new Gson().toJson(quiz) + "}");
        signIn("bob");
    }

    private void befriend(String name, String friend) {
        post("{'operation':'sendFriendRequest','relation':{'currentUser':'" + name + "','friend':'" + friend + "'}}");
        post("{'operation':'acceptFriend','relation':{'currentUser':'" + friend + "','friend':'" + name + "'}}");
    }

    /**
     * Advances the main looper by a second and runs what falls due, then compares the view's text.
     * It returns false while the view is not in the layout.
     */
    private static boolean shows(Activity activity, int id, String text) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity.findViewById(id) != null && innerText(activity.findViewById(id)).equals(text);
    }

    private static int icon(View row) {
        // Identifies the icon by the resource id its drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds a new row from the adapter instead of reading one on screen, so no layout pass is
     * needed. A click on it reaches only listeners that the adapter set on that view.
     */
    private static View row(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    /**
     * setText fires the text watchers, just as typing does, which starts searches and filters.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Tapping the first row opens its action sheet; the wanted action in that dialog is then
     * clicked.
     */
    private void sheet(ListView mine, int action) {
        mine.performItemClick(null, 0, 0);
        waitFor("the quiz's sheet", () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    /**
     * Robolectric records started activities but does not launch them, so the intent the screen
     * started is built and set up here.
     */
    private QuizActivity next(Activity from) {
        return Robolectric.buildActivity(QuizActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private void openQuestion(QuizActivity quiz, int index) {
        row(quiz.findViewById(R.id.question_list), index).performClick();
        waitFor("the question", () -> quiz.findViewById(R.id.question_text) != null);
    }

    private ListView search(QuizActivity quiz, String title) {
        // The search field appears only after the movie area is tapped; a later search on the same
        // question reuses the field that is already open.
        if (quiz.findViewById(R.id.find_movie) == null) quiz.findViewById(R.id.movie_layout).performClick();
        waitFor("the movie search", () -> quiz.findViewById(R.id.find_movie) != null);
        type(quiz, R.id.find_movie, title);
        ListView found = quiz.findViewById(R.id.foundMovieList);
        waitFor("a title found", () -> found.getAdapter().getCount() > 0);
        return found;
    }

    private void pickMovie(QuizActivity quiz, String title) {
        // Picking is tapping the poster of the first result. The wait ends once the screen has a
        // Preference and is back on the question form.
        row(search(quiz, title), 0).findViewById(R.id.posterLayout).performClick();
        waitFor("its preference", () -> quiz.getPreference() != null && quiz.findViewById(R.id.question_text) != null);
    }

    private void confirmQuestion(QuizActivity quiz, String text) {
        // Puts the same text in the question and all four choices, then confirms and waits for the
        // question list.
        for (int id : new int[]{R.id.question_text, R.id.choice_1, R.id.choice_2, R.id.choice_3, R.id.choice_4}) {
            type(quiz, id, text);
        }
        quiz.findViewById(R.id.confirm).performClick();
        waitFor("the question list", () -> quiz.findViewById(R.id.question_list) != null);
    }
}
