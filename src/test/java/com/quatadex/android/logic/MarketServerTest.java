/*
 * Runs the app's start in MARKET mode against the test server. The mode and server address are
 * passed as system properties set before any test runs. Each test waits through awaitLogin for the
 * anonymous login to finish, then checks that conditions, log lines and crashes reach the server
 * under that session's key. The polling and key helpers come from QaServerTest.
 */
package com.quatadex.android.logic;

import static com.quatadex.android.logic.QaServerTest.await;
import static com.quatadex.android.logic.QaServerTest.key;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDexLog;
import com.quatadex.android.session.Storage;
import com.quatadex.standin.QaServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * MARKET start against the server stand-in: anonymous login, conditions and crashes uploaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quatadex.android")
public class MarketServerTest {

    /**
     * Shared by both tests; its session list grows with each login.
     */
    static QaServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new QaServer("quatadex-demo-app").start(0);
        // The screen filter is enabled so that a configuration broadcast yields a CONDITION
        // message.
        server.conditionFilter.add("screen");
        System.setProperty(MyApplication.SETTING_SERVER_URL, server.url());
        // MARKET mode is read from this property when the app starts.
        System.setProperty(MyApplication.SETTING_MODE, "MARKET");
    }

    @AfterClass
    public static void stopServer() {
        // Both properties are cleared so later classes start in their default mode with their own
        // server.
        server.stop();
        System.clearProperty(MyApplication.SETTING_SERVER_URL);
        System.clearProperty(MyApplication.SETTING_MODE);
    }

    /** Waits until the active session holds the key of the newest login. */
    static String awaitLogin() throws Exception {
        // Treats the last key in the server's session list as the newest login and compares it
        // with the active session's key.
        await(() -> {
            List<String> keys = new ArrayList<String>(server.sessions().keySet());
            // Also waits until no QuataDexLogin thread is alive, so no login work is still
            // running.
            return !keys.isEmpty() && keys.get(keys.size() - 1).equals(key()) && Thread.getAllStackTraces()
                    .keySet().stream().noneMatch(t -> t.getName().equals("QuataDexLogin"));
        });
        return key();
    }

    @Test
    public void startLogsInAnonymouslyAndSendsConditionsAndLines() throws Exception {
        String key = awaitLogin();
        assertEquals(QaServer.ANONYMOUS, server.sessions().get(key));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        // Packets go out once 60 s have passed since the last upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Logged after the clock advance, and it must be uploaded too.
        QuataDexLog.w("Cart", "item added");
        await(() -> server.messages(key).toString().contains("\"group\":\"CONDITION\"")
                && server.messages(key).toString().contains("item added"));
    }

    @Test
    public void crashIsUploadedByNextStart() throws Exception {
        String crashed = awaitLogin();
        // An uncaught exception on a separate thread; join waits until the thread has ended.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker failed");
        });
        worker.start();
        worker.join();
        // Exactly one crashed session must be on disk before the app is started again.
        await(() -> Storage.listCrashedSessions(RuntimeEnvironment.getApplication()).length == 1);
        // Calling onCreate again runs the start a second time; that start must upload the crash
        // under the old session's key.
        RuntimeEnvironment.getApplication().onCreate();
        await(() -> server.messages(crashed).toString().contains("worker failed"));
    }
}
