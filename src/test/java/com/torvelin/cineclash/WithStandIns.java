package com.torvelin.cineclash;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the tests that run the app against the stand-in servers on 127.0.0.1.
 */
public abstract class WithStandIns {

    protected StandInServer server;
    private ServerSocket silent;
    private Dialog shown;

    @Before
    public void startStandIns() {
        server = StandInServer.start();
        // The game servers start out answering.
        answerAgain();
        // Constants are static, so each test sets them again before it runs.
        Constants.TMDB_URL = server.tmdbUrl();
        Constants.IMAGE_URL = server.url() + "images/";
    }

    @After
    public void stopStandIns() throws IOException {
        server.stop();
        // silent is set only once answerNothing() has run.
        if (silent != null) silent.close();
    }

    // The game servers are the stand-in again
    protected void answerAgain() {
        Constants.SERVER_URL = Constants.FRIEND_SERVER_URL = server.url();
    }

    // The game servers answer each request with an error status, and so with no body
    protected void answerErrors() {
        Constants.SERVER_URL = Constants.FRIEND_SERVER_URL = server.url() + "down/";
    }

    // The game servers take each request and answer none until failRequests()
    protected void answerNothing() throws IOException {
        // Port 0 takes any free port. With a backlog of 50, requests queue up unanswered, because
        // nothing ever accepts them.
        silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Constants.SERVER_URL = Constants.FRIEND_SERVER_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
    }

    // Fails the requests answerNothing() took, and runs the main looper a while for their callbacks
    protected void failRequests() throws IOException {
        silent.close(); // once closed, the address refuses new requests
        // Waits 300 ms of wall-clock time, while waitFor keeps running the main looper.
        long until = System.currentTimeMillis() + 300;
        waitFor("the failures", () -> System.currentTimeMillis() > until);
    }

    // Waits for a dialog with the message, other than the one the last call waited for
    protected void waitForMessage(String message) {
        // The dialog must differ from the last one waited for, so the same message shown twice
        // needs a new dialog to count.
        waitFor(message, () -> ShadowDialog.getLatestDialog() != shown && message.equals(message()));
        shown = ShadowDialog.getLatestDialog();
    }

    // The message of the latest dialog, or "" when it has none
    protected static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog == null ? null : dialog.findViewById(R.id.info);
        return info == null ? "" : info.getText().toString();
    }

    // Runs the main looper until the condition holds; server calls come back on it
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Up to 400 rounds with 25 ms sleeps, about ten seconds, before the test fails.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    // Posts one operation to the stand-in game server, as another user's app would
    protected String post(String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "quiz/").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                // Single quotes become double ones, so callers can write JSON in Java strings
                // without escapes. No value may hold a single quote.
                out.write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // A user known to the server, and this app signed in as the given one
    protected void signIn(String name) {
        // commit() writes at once, so the next screen started already sees the name.
        post("{'operation':'login','user':{'name':'" + name + "'}}");
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE)
                .edit().putString("name", name).commit();
    }
}
