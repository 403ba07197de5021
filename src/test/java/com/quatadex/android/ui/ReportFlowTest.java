/*
 * Robolectric tests of the tester's report flow: a shake or notification opens a dialog, an option
 * opens the screenshot editor, and saving opens the report screen or sends feedback. Uploads are
 * replaced by a no-op shadow, so issue packets stay in session storage, where packets() and the
 * attachment checks read them. Each test builds its own activities from started intents through
 * next(). After each test, dropSingletons resets three singletons and clears the report, so the
 * next start creates them again for its own app.
 */
package com.quatadex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDex;
import com.quatadex.android.R;
import com.quatadex.android.dialog.ReportDialog;
import com.quatadex.android.logic.QaClient;
import com.quatadex.android.logic.ScreenShotCallback;
import com.quatadex.android.messages.Report;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.messages.BaseMessage;
import com.quatadex.android.notification.ReportNotification;
import com.quatadex.android.report.ScreenshotHelper;
import com.quatadex.android.session.Attachment;
import com.quatadex.android.session.packet.PacketUploader;
import com.quatadex.android.ui.overlay.FeedbackOverlayLayout;
import com.quatadex.android.util.Protocol;
import com.quatadex.android.util.ShakeDetector;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitorInterface;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** Shake or notification, report dialog, screenshot editor and report screens, as a tester uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportFlowTest.HeldUploads.class, instrumentedPackages = "com.quatadex.android.session.packet")
public class ReportFlowTest {

    /** The server side is not tried here: an issue packet leaves the session once its upload is tried. */
    @Implements(PacketUploader.class)
    public static class HeldUploads {
        /**
         * A no-op upload, so packets are never sent and stay in storage for packets() to read.
         */
        @Implementation
        protected void put(File packet, BaseMessage message) {
        }
    }

    /**
     * The application that every test in this class builds activities and reads services from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app starts with the shake dialog's turn-off button and the notification's report dialog. */
    @BeforeClass
    public static void settings() {
        System.setProperty(MyApplication.SETTING_CLOSE_OPTION, "true");
        System.setProperty(MyApplication.SETTING_UTEST_ENABLED, "false");
    }

    @AfterClass
    public static void clearSettings() {
        System.clearProperty(MyApplication.SETTING_CLOSE_OPTION);
        System.clearProperty(MyApplication.SETTING_UTEST_ENABLED);
    }

    @After
    public void dropSingletons() throws Exception {
        // They outlive a test in this JVM; the next test's start must make its own for its app.
        for (Class<?> c : new Class<?>[] {QaClient.class, ShakeDetector.class, Notifier.class}) {
            // Sets each class's static mInstance to null through reflection; getDeclaredField
            // throws if that field is absent.
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Clears the screenshots collected for the report, which would otherwise carry over into
        // the next test.
        Report.getInstance().clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shake() throws InterruptedException {
        // Two accelerometer readings, 0 and then 50 on every axis, each sent after a 200 ms
        // wall-clock sleep.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float g : new float[] {0f, 50f}) {
            Thread.sleep(200);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {g, g, g}).build());
        }
    }

    /** The app's screen is open with shake reporting on; a shake opens the options dialog. */
    private AlertDialog shakeForOptions() throws InterruptedException {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer so getDefaultSensor in shake() finds one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // An activity on screen, so the options dialog has a window to show in.
        Robolectric.buildActivity(Activity.class).setup();
        QuataDex.setShakeStatus(app, true);
        shake();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog must exist and be showing after the shake.
        assertTrue(options != null && options.isShowing());
        return options;
    }

    /** Opens the next started activity, as Android would. */
    private <T extends Activity> T next(Class<T> cls) {
        // Fails if the next started intent targets a different class, then builds that activity
        // from the intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the editor to load the screenshot and its overlay. */
    private static ScreenshotEditorActivity loaded(ScreenshotEditorActivity editor) throws InterruptedException {
        // Polls up to 50 times at 100 ms intervals, because the bitmap loads off the main thread.
        for (int i = 0; i < 50 && editor.overlayLayout.getOverlayBitmap() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(editor.overlayLayout.getOverlayBitmap());
        return editor;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Shake, pick an option and draw a line on the screenshot. */
    private ScreenshotEditorActivity drawOnScreenshot(int option) throws InterruptedException {
        shakeForOptions().findViewById(option).performClick();
        ScreenshotEditorActivity editor = loaded(next(ScreenshotEditorActivity.class));
        View overlay = editor.overlayLayout.overlayView;
        // A drag from (20, 20) to (80, 90) draws one line on the overlay.
        touch(overlay, MotionEvent.ACTION_DOWN, 20, 20);
        touch(overlay, MotionEvent.ACTION_MOVE, 80, 90);
        touch(overlay, MotionEvent.ACTION_UP, 80, 90);
        return editor;
    }

    /** Shake, "problem", draw a line on the screenshot and save: the problem screen opens. */
    private ProblemActivity reportProblem() throws InterruptedException {
        drawOnScreenshot(R.id.quatadex_problem_start_btn).overlayLayout.saveOverlay.performClick();
        return next(ProblemActivity.class);
    }

    private static String packets() throws Exception {
        StringBuilder text = new StringBuilder();
        // Concatenates every packet file in the session, old and new.
        for (File packet : MyApplication.mClient.getActiveSession().getStorage().getMessageFiles()) {
            text.append(new String(Files.readAllBytes(packet.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    /** The issue in the packets has its screenshot with the drawn overlay. */
    private static void assertSentWithOverlay(String text) {
        // Takes the first issue id made of word characters and looks up that issue's attachments.
        Matcher issueId = Pattern.compile("\"issueid\":\"(\\w+)\"").matcher(text);
        assertTrue(text, issueId.find());
        List<?> attachments = MyApplication.mClient.getActiveSession().getStorage().getAttachments(issueId.group(1));
        // Exactly one attachment, and it has an overlay.
        assertEquals(1, attachments.size());
        assertNotNull(((Attachment) attachments.get(0)).getOverlay());
    }

    @Test
    public void problemIsSentWithScreenshotAndDrawnOverlay() throws Exception {
        ProblemActivity problem = reportProblem();
        problem.descriptionEditText.setText("Pay button does nothing");
        problem.findViewById(R.id.quatadex_send_report).performClick();

        String text = packets();
        // The packets must hold the PROBLEM type and the description typed in.
        assertTrue(text, text.contains("PROBLEM") && text.contains("Pay button does nothing"));
        assertSentWithOverlay(text);
    }

    @Test
    public void feedbackFromEditorIsSentWithDescriptionAndContact() throws Exception {
        ScreenshotEditorActivity editor = drawOnScreenshot(R.id.quatadex_feedback_start_btn);
        FeedbackOverlayLayout layout = (FeedbackOverlayLayout) editor.overlayLayout;
        layout.descriptionEt.setText("Love the new menu");
        layout.contactEt.setText("ann@example.org");
        // Saving in feedback mode sends the report straight from the editor, with no report screen
        // in between.
        layout.saveOverlay.performClick();

        String text = packets();
        assertTrue(text, text.contains("FEEDBACK") && text.contains("Love the new menu")
                && text.contains("ann@example.org"));
        assertSentWithOverlay(text);
        // The contact typed in is kept under "Contact" in the QuataDexFeedback preferences.
        assertEquals("ann@example.org", app.getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE)
                .getString("Contact", ""));
    }

    @Test
    public void longPressDeletesScreenshotFromReport() throws Exception {
        ProblemActivity problem = reportProblem();
        // The first row of the screenshot list holds the screenshot element view.
        ViewGroup row = (ViewGroup) problem.screenshotsList.getChildAt(0);
        ((ScreenshotElementView) row.getChildAt(0)).screenshotContainer.performLongClick();
        // Confirming in the dialog removes the screenshot.
        ShadowDialog.getLatestDialog().findViewById(R.id.quatadex_generic_dialog_positive_btn).performClick();

        assertTrue(Report.getInstance().reportItems.isEmpty());
        // Both the report's items and the row's views are empty.
        assertEquals(0, ((ViewGroup) problem.screenshotsList.getChildAt(0)).getChildCount());
    }

    @Test
    public void editorDeletesScreenshotFromReport() throws Exception {
        shakeForOptions().findViewById(R.id.quatadex_problem_start_btn).performClick();
        // No wait for loading: deleting works before the screenshot has loaded.
        ScreenshotEditorActivity editor = next(ScreenshotEditorActivity.class);
        editor.overlayLayout.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.quatadex_generic_dialog_positive_btn).performClick();

        // The report is empty and the editor is closing.
        assertTrue(Report.getInstance().reportItems.isEmpty() && editor.isFinishing());
    }

    @Test
    public void dontShowAgainStopsShakeReporting() throws Exception {
        shakeForOptions().findViewById(R.id.quatadex_report_cancel_btn).performClick();
        // A report screen turns detection back on when it closes; the choice must hold.
        ShakeDetector.getInstance(app).enable();
        // Waits a second before shaking again, with detection turned back on.
        Thread.sleep(1000);
        shake();

        // Only the first options dialog was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The stored shake state stays off.
        assertFalse(ShakeDetector.getInstance(app).getShakeState(app));
    }

    @Test
    public void notificationOpensReportDialog() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 50 times at 100 ms intervals for the report notification.
        for (int i = 0; i < 50 && shadowOf(notifications).getNotification(ReportNotification.ID) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(app.getString(R.string.quatadex_notification_text_report_with_feedback),
                shadowOf(notifications).getNotification(ReportNotification.ID).tickerText);
        // Sending the notification's intent opens the report dialog as a window view.
        shadowOf(notifications).getNotification(ReportNotification.ID).contentIntent.send();
        idle();

        ReportDialog dialog = null;
        for (Object view : new WindowManagerWrapper(app).extractViewsFromWindow()) {
            // Keeps the last ReportDialog found among the window's views.
            dialog = view instanceof ReportDialog ? (ReportDialog) view : dialog;
        }
        assertNotNull(dialog);
        dialog.findViewById(R.id.quatadex_report_dialog_feedback).performClick();
        assertEquals(Protocol.MC.MessageType.FEEDBACK, next(ScreenshotEditorActivity.class).messageType);
        // Shows the dialog again so its second button can be tapped.
        dialog.show();
        dialog.findViewById(R.id.quatadex_report_dialog_bug).performClick();
        // Each button opens the editor with its own message type: feedback, then problem.
        assertEquals(Protocol.MC.MessageType.PROBLEM, next(ScreenshotEditorActivity.class).messageType);
    }

    @Test
    public void tapOnEditorBringsToolbarsBack() throws Exception {
        // A screenshot path, no overlay, and problem type; the editor then opens through next().
        ScreenshotEditorActivity.startActivity(app, new File(app.getFilesDir(), "shot.png").getPath(), null,
                true, Protocol.MC.MessageType.PROBLEM);
        ScreenshotEditorActivity editor = next(ScreenshotEditorActivity.class);
        // A tap with down and up at the same point brings the header back.
        touch(editor.overlayLayout.overlayView, MotionEvent.ACTION_DOWN, 30, 30);
        touch(editor.overlayLayout.overlayView, MotionEvent.ACTION_UP, 30, 30);
        assertEquals(View.VISIBLE, editor.overlayLayout.header.getVisibility());
    }

    @Test
    public void switchingActivitiesIsNoTripToForeground() throws Exception {
        // A one-element array lets the listener count foreground trips.
        final int[] foregrounds = new int[1];
        new ActivityLifecycleMonitor(app, new WindowManagerWrapper(app)).register(
                new ActivityLifecycleMonitorInterface.CallbackListener() {
                    @Override
                    public void wentToForeground() {
                        foregrounds[0]++;
                    }

                    @Override
                    public void wentToBackground() {
                    }
                });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(1000);
        // Pausing the first activity and then starting a second must not count as a new trip.
        first.pause();
        Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(1000);
        // Only one foreground trip is counted, for the first activity.
        assertEquals(1, foregrounds[0]);
    }

    @Test
    public void screenshotLeavesHiddenGlViewHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        GLSurfaceView glView = new GLSurfaceView(activity);
        // The GL view is hidden before the screenshot is taken.
        glView.setVisibility(View.GONE);
        content.addView(glView);
        activity.setContentView(content);
        idle();
        new ScreenshotHelper(activity).takeScreenshot(new ScreenShotCallback() {
            @Override
            public void screenShotTaken(String filePath) {
            }
        });
        // The GL view must still be hidden after the screenshot.
        assertEquals(View.GONE, glView.getVisibility());
    }

    @Test
    public void uneditedScreenshotIsSentWithoutOverlay() {
        // An item with a screenshot but no overlay path.
        Report.ReportItem item = new Report.ReportItem();
        item.screenshotPath = "shot.png";
        Report.getInstance().add(item);
        Attachment attachment = (Attachment) Report.getInstance()
                .getIssueMessageForProblem(Protocol.MC.MessageType.PROBLEM).getAttachments().get(0);
        // With no overlay path set, the attachment has no overlay.
        assertNull(attachment.getOverlay());
    }
}
