/*
 * Runs the QA-mode start against a test server that holds two accounts: identify, login with
 * stored credentials, and the uploads that follow. The static await, key and login helpers are
 * shared with other test classes. Problem reports go through ProblemActivity using sendProblem,
 * and the server's recorded feedbacks, files and messages are inspected. Tests that change server
 * or client settings put them back in finally blocks, so later tests see the shared setup
 * unchanged.
 */
package com.quatadex.android.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDexLog;
import com.quatadex.android.R;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.config.QuataDexConfig;
import com.quatadex.android.messages.Report;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeHandler;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeResponse;
import com.quatadex.android.session.Storage;
import com.quatadex.android.ui.ProblemActivity;
import com.quatadex.standin.QaServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * QA start against the server stand-in: identify, login with stored credentials, uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class QaServerTest {

    public static QaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Two accounts: one for login tests and one whose passcode is regenerated.
        server = new QaServer("quatadex-demo-app").account("tester@example.test", "secret", "Tester")
                .account("forgetful@example.test", "old", "Forgetful").start(0);
        System.setProperty(MyApplication.SETTING_SERVER_URL, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(MyApplication.SETTING_SERVER_URL);
    }

    /**
     * Polls up to 200 times, draining the main looper and then sleeping 50 ms each time, about ten
     * seconds in all.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks done once more, so a condition still false after the last try fails the test.
        assertTrue(done.call());
    }

    public static String key() {
        // The active session's key, which the server uses to store that session's messages.
        return MyApplication.mClient.getActiveSession().getSessionInfo().getSessionKey();
    }

    /** Stores credentials before the start's identify answer is handled, and waits for that login. */
    public static void login(String password) throws Exception {
        // Counting logins first lets the wait below recognise the new one, even though earlier
        // tests have already logged in.
        int logins = server.logins().size();
        AuthStorage.getInstance(RuntimeEnvironment.getApplication()).setAuth("tester@example.test", password);
        // Waits until the server has seen a further login and no QuataDexLogin thread is left.
        await(() -> server.logins().size() > logins && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("QuataDexLogin")));
        // Runs results the login thread posted to the main looper before the test makes its
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startIdentifiesThenLogsInWithStoredCredentialsAndSendsLines() throws Exception {
        // Logged before login; it must still reach the server under the new session's key.
        QuataDexLog.w("Checkout", "card declined");
        login("secret");
        // The first identify the server received carries the app's key.
        assertEquals("quatadex-demo-app", server.identifies().get(0).getString("application_key"));
        assertEquals("OK", server.logins().get(server.logins().size() - 1).getString("status"));
        assertEquals("tester@example.test", server.sessions().get(key()));
        // The session folder is named by the session key and holds a session_info file with that
        // key and the user.
        File folder = new File(Storage.getSessionsDir(MyApplication.mClient.getContext()), key());
        assertTrue(folder.isDirectory());
        String info = new String(Files.readAllBytes(new File(folder, "session_info").toPath()), StandardCharsets.UTF_8);
        assertTrue(info, info.contains(key()) && info.contains("tester@example.test"));
        await(() -> server.messages(key()).toString().contains("card declined"));
    }

    @Test
    public void badCredentialsStoreNothing() throws Exception {
        int sessions = server.sessions().size();
        // A wrong password must leave the stored username empty and create no new server session.
        login("wrong");
        assertEquals("BAD_CREDENTIALS", server.logins().get(server.logins().size() - 1).getString("status"));
        assertEquals("", AuthStorage.getInstance(RuntimeEnvironment.getApplication()).getUsername());
        assertEquals(sessions, server.sessions().size());
    }

    @Test
    public void unknownApplicationKeyFailsIdentify() throws Exception {
        // The app's key is taken from this property for the start that onCreate runs below.
        System.setProperty(MyApplication.SETTING_API_KEY, "unknown-app");
        try {
            // The property is cleared in finally, so later tests identify with the default key.
            RuntimeEnvironment.getApplication().onCreate();
        } finally {
            System.clearProperty(MyApplication.SETTING_API_KEY);
        }
        // The expected toast text is formatted with the server address.
        String text = RuntimeEnvironment.getApplication().getString(R.string.quatadex_toast_cant_identify, server.url());
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void sendProblem(String text, File screenshot) {
        // Without a screenshot, no report item is added and the report carries no picture.
        if (screenshot != null) {
            Report.ReportItem item = new Report.ReportItem();
            item.screenshotPath = screenshot.getPath();
            item.overlayPath = null;
            Report.getInstance().add(item);
        }
        // Builds the report screen, fills in the text and taps send, as a user would.
        ProblemActivity activity = Robolectric.buildActivity(ProblemActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.quatadex_report_message_edit)).setText(text);
        activity.findViewById(R.id.quatadex_send_report).performClick();
    }

    static JSONObject feedback(String text) {
        // Returns the first feedback whose JSON contains the text, or null if none does.
        for (JSONObject feedback : server.feedbacks()) {
            if (feedback.toString().contains(text)) {
                return feedback;
            }
        }
        return null;
    }

    @Test
    public void problemReportsUploadScreenshotAndPostFeedbackWithLinesLoggedBefore() throws Exception {
        login("secret");
        QuataDexLog.w("Checkout", "total shown twice");
        QuataDexLog.w("Checkout", "button greyed out");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // A 4 by 3 image; its bytes must come back unchanged from the server.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = Files.readAllBytes(png.toPath());
        // Counted before sending, so the new upload's index equals this count.
        int files = server.files().size();
        sendProblem("checkout freezes", png);
        sendProblem("no picture here", null);
        await(() -> feedback("checkout freezes") != null && feedback("no picture here") != null);
        await(() -> server.messages(key()).toString().contains("total shown twice")
                && server.messages(key()).toString().contains("button greyed out"));
        // Only one feedback holds this text, so the report was sent once.
        assertEquals(1, server.feedbacks().stream().filter(f -> f.toString().contains("checkout freezes")).count());
        List<byte[]> uploaded = server.files();
        assertEquals(files + 1, uploaded.size());
        // The new file's bytes match the png written above.
        assertArrayEquals(bytes, uploaded.get(files));
        JSONObject keys = feedback("checkout freezes").getJSONArray("messages").getJSONObject(0)
                .getJSONObject("data").getJSONObject("keys");
        // The link ends with the file's index, e.g. with 2 earlier files it ends in /files/2.
        assertEquals(server.url() + "/files/" + files, keys.getJSONArray("original").getString(0));
        // The report without a screenshot links no file.
        assertFalse(feedback("no picture here").toString().contains("/files/"));
    }

    @Test
    public void forgotPasscodeAsksServerForNewOne() throws Exception {
        // A one-element array lets the callback lambda store the response.
        final ResetPasscodeResponse[] answer = new ResetPasscodeResponse[1];
        ResetPasscodeHandler handler = new ResetPasscodeHandler(RuntimeEnvironment.getApplication());
        handler.setResetPasscodeCallback(response -> answer[0] = response);
        handler.resetPasscode("forgetful@example.test", QaServer.REGENERATE_PASSCODE);
        await(() -> answer[0] != null);
        assertFalse(answer[0].message, answer[0].error);
        // The account's passcode must no longer be "old".
        assertNotEquals("old", server.accounts.get("forgetful@example.test"));
        // With the server out of reach the callback still gets an answer, an error.
        answer[0] = null;
        // Port 1 on the local machine is used as an unreachable address.
        MyApplication.mConfiguration.serverURL = "http://127.0.0.1:1";
        try {
            handler.resetPasscode("forgetful@example.test", QaServer.REGENERATE_PASSCODE);
            await(() -> answer[0] != null);
        } finally {
            // The address is restored even if the wait fails, so later tests reach the server.
            MyApplication.mConfiguration.serverURL = server.url();
        }
        assertTrue(answer[0].error);
    }

    @Test
    public void reportWhoseScreenshotUploadIsRefusedStillReachesServer() throws Exception {
        login("secret");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // With no upload keys, the server refuses the screenshot upload.
        server.uploadKeys.clear();
        try {
            sendProblem("upload refused", png);
            // The report text must still reach the server.
            await(() -> server.messages(key()).toString().contains("upload refused"));
        } finally {
            // Puts back the key pair the client sends, so later uploads are accepted again.
            server.uploadKeys.put(QuataDexConfig.FILE_UPLOAD_APIKEY, QuataDexConfig.FILE_UPLOAD_SECKEY);
        }
    }
}
