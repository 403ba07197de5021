package com.quatadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quatadex.android.logic.QaClient;
import com.quatadex.android.session.Session;
import com.quatadex.android.session.Storage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Robolectric does from the manifest and shows the session it opened (the
 * README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startOpensSessionFolder() {
        assertTrue(MyApplication.mClient instanceof QaClient);
        assertEquals("quatadex-demo-app", MyApplication.appInfo.getApiKey());
        Session session = MyApplication.mClient.getActiveSession();
        File folder = new File(Storage.getSessionsDir(RuntimeEnvironment.getApplication()),
                session.getSessionInfo().getSessionKey());
        assertTrue(folder.isDirectory());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof
                com.quatadex.android.exception.QuataDexUncaughtExceptionHandler);
        System.out.println("Active session folder: " + folder);
        System.out.println("Active session info: " + session.getSessionInfo());
        assertNotNull(session.getSessionInfo().getInitialCondition());
    }
}
