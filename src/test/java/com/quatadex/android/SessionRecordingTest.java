/*
 * Robolectric tests of session recording. A warning log line, and a crash from an uncaught
 * exception on another thread, must both appear in the active session's message files. Separately,
 * a stream read must keep a two-byte character split over a read boundary.
 */
package com.quatadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatadex.android.session.Storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionRecordingTest {

    /**
     * Reads each message file as UTF-8 and joins them in the order getMessageFiles returns; a
     * session with no files gives an empty string.
     */
    static String packets() throws Exception {
        StringBuilder text = new StringBuilder();
        for (File packet : MyApplication.mClient.getActiveSession().getStorage().getMessageFiles()) {
            text.append(new String(Files.readAllBytes(packet.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    @Test
    public void loggedLineIsWrittenToPacket() throws Exception {
        QuataDexLog.w("Checkout", "card declined");
        String text = packets();
        // Passing the text as the assertion message makes a failure print what was recorded.
        assertTrue(text, text.contains("card declined") && text.contains("Checkout") && text.contains("WARNING"));
    }

    @Test
    public void textReadWholeKeepsCharacterAcrossReads() {
        // The "é" takes bytes 255 and 256, across the first 256-byte read.
        byte[] text = ("x".repeat(255) + "é").getBytes(StandardCharsets.UTF_8);
        assertEquals(new String(text), com.quatadex.android.util.Files.readAll(new ByteArrayInputStream(text)));
    }

    @Test
    public void uncaughtExceptionIsRecordedAsCrash() throws Exception {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("worker failed");
            }
        });
        worker.start();
        worker.join();
        File[] crashed = new File[0];
        // Polls every 100 ms for up to 50 tries, about five seconds, until a crashed session is
        // listed; exactly one must then exist.
        for (int i = 0; i < 50 && crashed.length == 0; i++) {
            Thread.sleep(100);
            crashed = Storage.listCrashedSessions(RuntimeEnvironment.getApplication());
        }
        assertTrue(crashed.length == 1);
        String text = packets();
        assertTrue(text, text.contains("CRASH") && text.contains("worker failed"));
    }
}
