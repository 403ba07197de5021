/*
 * Robolectric test of what the app's start leaves behind: a QA client, the app's own
 * uncaught-exception handler, and a folder for the active session under the sessions directory. A
 * QA server is started once for the class and stopped after it. After a login, the test checks a
 * second folder named by the server's key and that the server maps that key to the tester. It then
 * prints the folder and the session's key, user and permission.
 */
package com.quatadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatadex.android.exception.QuataDexUncaughtExceptionHandler;
import com.quatadex.android.logic.QaClient;
import com.quatadex.android.logic.QaServerTest;
import com.quatadex.android.session.Session;
import com.quatadex.android.session.Storage;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Robolectric does from the manifest, against the QA server stand-in, and shows
 * the session it opened (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        QaServerTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        QaServerTest.stopServer();
    }

    @Test
    public void startOpensSessionFolder() throws Exception {
        assertTrue(MyApplication.mClient instanceof QaClient);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof QuataDexUncaughtExceptionHandler);
        Session session = MyApplication.mClient.getActiveSession();
        File local = new File(Storage.getSessionsDir(MyApplication.mClient.getContext()),
                session.getSessionInfo().getSessionKey());
        assertTrue(local.isDirectory());
        QaServerTest.login("secret");
        // The login's folder sits beside the first session's folder, named by the key the server
        // issued.
        File folder = new File(local.getParentFile(), QaServerTest.key());
        assertTrue(folder.isDirectory());
        assertEquals("tester@example.test", QaServerTest.server.sessions().get(QaServerTest.key()));
        System.out.println("Active session folder: " + folder);
        System.out.println("Active session key: " + session.getSessionInfo().getSessionKey()
                + ", user: " + session.getSessionInfo().getUser()
                + ", permission: " + session.getSessionInfo().getBootstrap().permission);
    }
}
