/*
 * Robolectric tests of the login flow's dialogs against a local QA server, created afresh for each
 * test; its URL reaches the app through a system property. start runs the app's start again, sets
 * or clears stored credentials, and waits for the identify and login threads to end before
 * draining the main looper. Each test first sets up the server's accounts, keys, cycles, welcome
 * text, permissions or versions. It then checks the dialog, notification or session state that
 * follows. shown finds dialogs among the window manager's views.
 */
package com.quatadex.android.dialog;

import static com.quatadex.android.logic.QaServerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.config.key.ApplicationKey;
import com.quatadex.android.messages.Report;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.ui.util.SmallBitmapCache;
import com.quatadex.standin.QaServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * What the identify answer makes a tester see in QA mode, from the app's start against the server
 * stand-in. The app starts lazily, once each test has set up the stand-in. Dialogs are built with
 * the client's context (that of the JVM's first start); they attach while an activity is on screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginDialogsTest {

    /**
     * Account used by every test; start stores it with the given password, and logIn types it.
     */
    static final String TESTER = "tester@example.test";
    /**
     * Each test can add accounts, keys or answers to the server before calling start.
     */
    QaServer server;
    /**
     * False until the first start puts an activity on screen; later starts call the app's onCreate
     * instead.
     */
    boolean started;

    @Before
    public void startServer() throws Exception {
        // The account gets a password and a display name; the URL is read only after start, so it
        // names the running server.
        server = new QaServer("quatadex-demo-app").account(TESTER, "secret", "Tester").start(0);
        System.setProperty(MyApplication.SETTING_SERVER_URL, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so a later test cannot reach this test's stopped server.
        System.clearProperty(MyApplication.SETTING_SERVER_URL);
    }

    /**
     * The app's start (the first in a test creates the app, then an activity is put on screen).
     * The identify answer is handled with the tester's credentials stored when a password is
     * given, and so is the login.
     */
    void start(String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first getApplication creates the app and runs its start; a repeated start calls
        // onCreate again on the same app.
        if (started) {
            app.onCreate();
        }
        // Credentials are cleared on every start, so a null password means nothing is stored.
        AuthStorage.getInstance(app).clean();
        if (password != null) {
            AuthStorage.getInstance(app).setAuth(TESTER, password);
        }
        // Only the first start puts an activity on screen; dialogs attach while it is there.
        if (!started) {
            Robolectric.buildActivity(Activity.class).setup();
            started = true;
        }
        // For each name in turn, waits until no live thread has that name, then idles the main
        // looper so work they posted runs. Identify is waited for first, then login.
        for (String thread : new String[] {"QuataDexIdentify", "QuataDexLogin"}) {
            await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(thread)));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The dialog of that class on screen, waited for: one shown before any activity attaches with it. */
    static <T> T awaitShown(Class<T> type) throws Exception {
        // Polls until the dialog appears, then looks it up once more to return it.
        await(() -> shown(type) != null);
        return shown(type);
    }

    /** The dialog of that class on screen, or null; never two of them. */
    static <T> T shown(Class<T> type) {
        // The shadow window manager lists the views added as windows. Classes are matched exactly,
        // so a subclass of the type does not count.
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        T shown = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.getClass() == type) {
                // A second match fails the test here, which is how "never two" is checked.
                assertNull(shown);
                shown = type.cast(view);
            }
        }
        return shown;
    }

    /**
     * Searches the client's notification manager and returns the first notification whose ticker
     * text equals the string.
     */
    static Notification notification(String ticker) {
        Context context = MyApplication.mClient.getContext();
        for (Notification notification : shadowOf((NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (ticker.equals(String.valueOf(notification.tickerText))) {
                return notification;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Height of the avatar's bitmap, or 0 while the image view holds no bitmap drawable, so waits
     * can poll until the 9-pixel avatar arrives.
     */
    static int avatarHeight(View row) {
        Drawable avatar = ((ImageView) row.findViewById(R.id.quatadex_user_avatar)).getDrawable();
        return avatar instanceof BitmapDrawable ? ((BitmapDrawable) avatar).getBitmap().getHeight() : 0;
    }

    /**
     * Fills in the tester's email and the given password, then clicks login; the answer arrives
     * later, so callers wait on the dialog.
     */
    static void logIn(PasswordLoginDialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.quatadex_login_email_edit)).setText(TESTER);
        ((EditText) dialog.findViewById(R.id.quatadex_login_password_edit)).setText(password);
        dialog.findViewById(R.id.quatadex_login_btn_login).performClick();
    }

    @Test
    public void passwordDialogShowsStatusErrorThenLogsInAndItsNotificationReopensIt() throws Exception {
        // With no stored credentials, the password dialog shows. A wrong password must put the
        // bad-credentials message in its error text before the right one logs in.
        start(null);
        PasswordLoginDialog dialog = awaitShown(PasswordLoginDialog.class);
        logIn(dialog, "wrong");
        String error = RuntimeEnvironment.getApplication().getString(R.string.quatadex_login_error_BAD_CREDENTIALS);
        await(() -> error.equals(text(dialog, R.id.quatadex_login_error_text)));
        logIn(dialog, "secret");
        // A successful login closes the dialog.
        await(() -> shown(PasswordLoginDialog.class) == null);
        // The login posted the report notification twice; one tap takes one screenshot.
        notification(RuntimeEnvironment.getApplication().getString(R.string.quatadex_notification_text_report)).contentIntent.send();
        // Idling the looper delivers the notification's intent, which must add exactly one report
        // item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Report.getInstance().reportItems.size());
        Notification loggedIn = notification("Logged in as " + TESTER);
        // The identify answer and the token go to this app's receiver alone.
        assertEquals(MyApplication.mClient.getContext().getPackageName(),
                shadowOf(loggedIn.contentIntent).getSavedIntent().getPackage());
        // Tapping the logged-in notification must bring the password dialog back.
        loggedIn.contentIntent.send();
        await(() -> shown(PasswordLoginDialog.class) != null);
    }

    @Test
    public void settingsShowAnonymousButtonAndDefaultUser() throws Exception {
        // Both settings are cleared in finally even if start fails, so they cannot leak into later
        // tests.
        System.setProperty(MyApplication.SETTING_UTEST_ENABLED, "false");
        System.setProperty(MyApplication.SETTING_DEFAULT_USER, "ann@example.test");
        try {
            start(null);
        } finally {
            System.clearProperty(MyApplication.SETTING_UTEST_ENABLED);
            System.clearProperty(MyApplication.SETTING_DEFAULT_USER);
        }
        PasswordLoginDialog dialog = awaitShown(PasswordLoginDialog.class);
        // With utest disabled, the anonymous login button is visible and the email field holds the
        // default user.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.quatadex_login_btn_anon_login).getVisibility());
        assertEquals("ann@example.test", text(dialog, R.id.quatadex_login_email_edit));
    }

    @Test
    public void quickLoginListsKnownUsersWithAvatarsAndLogsOneIn() throws Exception {
        // Two more accounts with empty passwords. Only the first gets an avatar, a 6 by 9 PNG, so
        // a height of 9 identifies it.
        server.account("ann@example.test", "", "Ann").account("bob@example.test", "", "Bob");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 9, BufferedImage.TYPE_INT_RGB), "png", png);
        server.avatars.put("ann@example.test", png.toByteArray());
        start(null);
        ListView users = awaitShown(QuickLoginDialog.class).findViewById(R.id.quatadex_login_users_list);
        // The list must show both accounts, and the first row's avatar at the PNG's height of 9.
        await(() -> users.getChildCount() == 2 && avatarHeight(users.getChildAt(0)) == 9);
        // A new row, with nothing cached, gets the avatar from its own download.
        SmallBitmapCache.getInstance(0).evictAll();
        // getView with a null convertView builds a fresh row outside the list.
        View ann = users.getAdapter().getView(0, null, users);
        await(() -> avatarHeight(ann) == 9);
        assertEquals("Ann", text(ann, R.id.quatadex_user_name));
        // Clicking that row logs in the first account and closes the quick-login dialog.
        users.performItemClick(ann, 0, 0);
        await(() -> shown(QuickLoginDialog.class) == null);
        assertEquals("ann@example.test", MyApplication.mClient.getActiveSession().getSessionInfo().getUser());
    }

    @Test
    public void betaKeyShowsPasscodeDialogWhoseForgotPasscodeGetsAnswer() throws Exception {
        // The key is the base string followed by its Adler-32 checksum from ApplicationKey. The
        // server must list it, and the app gets it through the API key setting.
        String key = "1gdemog1g2g";
        key += ApplicationKey.checksumAdler32(key);
        server.applicationKeys.add(key);
        System.setProperty(MyApplication.SETTING_API_KEY, key);
        try {
            start(null);
        } finally {
            System.clearProperty(MyApplication.SETTING_API_KEY);
        }
        BetaPasswordLoginDialog dialog = awaitShown(BetaPasswordLoginDialog.class);
        // The forgot-passcode link flips the animator to its second child. Requesting a passcode
        // must toast success and flip back to the first.
        dialog.forgotPasscodeTv.performClick();
        assertEquals(1, dialog.forgotPasscodeViewAnimator.getDisplayedChild());
        dialog.forgotPasscodeEmail.setText(TESTER);
        dialog.requestNewPasscodeTv.performClick();
        String success = RuntimeEnvironment.getApplication().getString(R.string.quatadex_login_beta_get_passcode_success);
        await(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, dialog.forgotPasscodeViewAnimator.getDisplayedChild());
        // The server must have replaced the account's password.
        assertNotEquals("secret", server.accounts.get(TESTER));
    }

    @Test
    public void severalTestCyclesAreOfferedAndOneIsTakenWithoutAsking() throws Exception {
        // Two cycles, ids 7 and 8, so the dialog offers both.
        server.testCycle(7, "Smoke").testCycle(8, "Regression");
        start("secret");
        ListView cycles = awaitShown(TestCycleDialog.class).findViewById(R.id.quatadex_testcycles_users_list);
        assertEquals(2, cycles.getAdapter().getCount());
        // Clicking position 1 with id 8 picks the second cycle and closes the dialog.
        cycles.performItemClick(cycles.getAdapter().getView(1, null, cycles), 1, 8);
        assertEquals(new TestCycle(8, "Regression"), MyApplication.mClient.getActiveSession().getSessionInfo().getTestCycle());
        assertNull(shown(TestCycleDialog.class));
        // Removing index 1 leaves one cycle, which the next start must take without showing the
        // dialog.
        server.testCycles.remove(1);
        start("secret");
        assertEquals(new TestCycle(7, "Smoke"), MyApplication.mClient.getActiveSession().getSessionInfo().getTestCycle());
        assertNull(shown(TestCycleDialog.class));
    }

    @Test
    public void welcomeMessageShowsOncePerHash() throws Exception {
        // The first start shows the welcome text. After it is confirmed, the same text stays
        // hidden on the next start, while a new text shows it again.
        server.welcome = "Welcome to build 1";
        start("secret");
        WelcomeDialog welcome = awaitShown(WelcomeDialog.class);
        assertEquals("Welcome to build 1", text(welcome, R.id.quatadex_welcome_screen_content));
        welcome.findViewById(R.id.quatadex_welcome_screen_confirm_btn).performClick();
        start("secret");
        assertNull(shown(WelcomeDialog.class));
        server.welcome = "Build 2 fixes the checkout";
        start("secret");
        welcome = awaitShown(WelcomeDialog.class);
        assertEquals("Build 2 fixes the checkout", text(welcome, R.id.quatadex_welcome_screen_content));
        // One-element array so the lambda can record the dismissal.
        boolean[] dismissed = {false};
        welcome.setOnDismissListener(() -> dismissed[0] = true);
        // Releasing the back key must dismiss the dialog and call its listener.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dismissed[0]);
        assertNull(shown(WelcomeDialog.class));
    }

    @Test
    public void identifyPermissionNoneShowsDisabledBuildDialog() throws Exception {
        // With permission NONE, the disabled-build dialog shows and no login reaches the server.
        server.permissions = "NONE";
        start("secret");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.quatadex_disabled_build_title),
                awaitShown(DisableAppDialog.class).title.getText().toString());
        assertEquals(0, server.logins().size());
    }

    @Test
    public void newerVersionInBootstrapPostsUpdateNotification() throws Exception {
        // The bootstrap reports version number 2 named 1.1; the update notification's text must
        // give both the name and the number.
        server.latestVersion = new JSONObject().put("number", 2).put("name", "1.1");
        server.updateLink = server.url() + "/app.apk";
        start("secret");
        assertEquals("Version 1.1 (2) is available",
                notification("Update available").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
