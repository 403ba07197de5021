/*
 * Robolectric tests that drive the app's condition watchers through broadcasts and shadowed system
 * services, then check which CONDITION messages land in the active session's packet files. One
 * test server is shared by the class, and the client finds it through a system property. Each test
 * first waits for the start's identify thread, drains the main looper and unhooks every watcher.
 * It then logs in with the condition filters the server's bootstrap should enable. logIn remembers
 * the packets present once the client is online, so conditions() parses only packets written after
 * that point and pulls out the data under one key.
 */
package com.quatadex.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.quatadex.android.MyApplication;
import com.quatadex.android.protocol.JsonModel;
import com.quatadex.android.protocol.model.ConditionFilters;
import com.quatadex.standin.QaServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The session start snapshot and the live watchers that a login's bootstrap hooks. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quatadex.android")
public class ConditionWatcherTest {

    /**
     * Shared by every test in the class; started once in startServer and stopped once in
     * stopServer.
     */
    private static QaServer server;
    /**
     * Context used to send broadcasts and grant permissions; service() reads system services
     * through the client's own context.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** Packets that were in the session before the step under test. */
    private final Set<String> earlier = new HashSet<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // server.url() is read only after start, so the property below carries the address the
        // server actually listens on.
        server = new QaServer("quatadex-demo-app").start(0);
        // Set before any test logs in, because the client reads its server address from this
        // property.
        System.setProperty(MyApplication.SETTING_SERVER_URL, server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping so no later class picks up the address of a stopped server.
        System.clearProperty(MyApplication.SETTING_SERVER_URL);
        server.stop();
    }

    @Before
    public void settleStart() throws Exception {
        // The app's start identifies on its own thread; its answer is handled in this test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only the thread with this exact name is joined; other threads are left running.
            if ("QuataDexIdentify".equals(thread.getName())) {
                // Join before idling: the thread must have finished so its answer is already
                // queued when the looper is drained below.
                thread.join();
            }
        }
        // Drains whatever the identify thread posted, so that work does not run in the middle of a
        // test step.
        idle();
        // The client outlives a test; its watchers must register with this test's system.
        MyApplication.mClient.getConditionWatcher().unhookAll();
    }

    /** Logs in to a server whose bootstrap enables these filters. */
    private void logIn(String... filters) throws Exception {
        // The server is shared across tests, so filters from an earlier test are cleared before
        // this login's filters are added.
        server.conditionFilter.clear();
        server.conditionFilter.addAll(Arrays.asList(filters));
        // Anonymous account with an empty password; the bootstrap answer decides which watchers
        // get hooked.
        MyApplication.mClient.login(app, QaServer.ANONYMOUS, "");
        // Going online hands the packets so far to the uploader; later ones stay until a flush.
        MyApplication.mClient.switchToOnlineModeExecutor.submit(() -> { }).get();
        // Runs main-looper work the login posted, such as the watcher hooks, before the packet
        // list is read.
        idle();
        // Every packet that exists at this point is treated as old; calling logIn twice adds the
        // newer packets to the same set.
        for (File packet : MyApplication.mClient.getActiveSession().getStorage().getMessageFiles()) {
            earlier.add(packet.getName());
        }
    }

    private static void idle() {
        // Runs every task now due on the main looper, which is where broadcasts sent by these
        // tests reach their receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The condition messages put into the session since logIn whose data has this key. */
    private List<JSONObject> conditions(String key) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (File packet : MyApplication.mClient.getActiveSession().getStorage().getMessageFiles()) {
            if (earlier.contains(packet.getName())) {
                continue;
            }
            // A packet holds messages separated by commas, with a trailing comma after the last
            // one.
            String text = new String(Files.readAllBytes(packet.toPath()), StandardCharsets.UTF_8).trim();
            // The trailing comma is removed before wrapping. For example, {"a":1},{"b":2}, becomes
            // [{"a":1},{"b":2}], which parses as a two-element array.
            JSONArray messages = new JSONArray("[" + text.replaceAll(",$", "") + "]");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                // getString throws if a message lacks a group, so every message in a new packet
                // must carry one.
                if ("CONDITION".equals(message.getString("group")) && message.getJSONObject("data").has(key)) {
                    found.add(message.getJSONObject("data").getJSONObject(key));
                }
            }
        }
        return found;
    }

    private Object service(String name) {
        // The client's context is the one the watchers registered with, so shadows reached through
        // it affect the hooked listeners.
        return MyApplication.mClient.getContext().getSystemService(name);
    }

    @Test
    public void sessionStartSnapshotHoldsEverySubsystem() throws Exception {
        // Read from session info, so it reflects the condition taken at session start and needs no
        // login in this test.
        JSONObject snapshot = new JSONObject(
                MyApplication.mClient.getActiveSession().getSessionInfo().getInitialCondition());
        // Each of the seven subsystem keys must be present; the assertion message names any key
        // that is missing.
        for (String key : new String[] {"location", "networking", "telephony", "system", "build", "screen", "power"}) {
            assertTrue(key, snapshot.has(key));
        }
        // A 32-bit display has 2^32 colours.
        assertEquals(1L << 32, snapshot.getJSONObject("screen").getLong("colors"));
    }

    @Test
    public void batteryChangeIsRecordedOnceAndRepeatIsNot() throws Exception {
        // Only the power filter is enabled, so only the battery watcher is hooked.
        logIn("power");
        // Level 37 on a scale of 100; the recorded power data must contain "level":37.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendBroadcast(battery);
        idle();
        List<JSONObject> power = conditions("power");
        assertEquals(1, power.size());
        assertTrue(power.toString(), power.toString().contains("\"level\":37"));
        // The same intent again: the count stays at 1, so an unchanged battery state adds no new
        // message.
        app.sendBroadcast(battery);
        idle();
        assertEquals(1, conditions("power").size());
    }

    @Test
    public void filterNotInBootstrapRecordsNothing() throws Exception {
        // The bootstrap enables only screen, so a battery broadcast must not produce a power
        // message.
        logIn("screen");
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 12));
        idle();
        assertEquals(0, conditions("power").size());
    }

    @Test
    public void configurationChangeRecordsScreen() throws Exception {
        logIn("screen");
        // A second login hooks no watcher twice.
        logIn("screen");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        // Exactly one screen message after two logins shows that only one configuration receiver
        // is registered.
        assertEquals(1, conditions("screen").size());
    }

    @Test
    public void connectivityChangeRecordsNetworkingAndReconnectUploads() throws Exception {
        // With only networking enabled, the connectivity broadcast is the single source of
        // networking messages.
        logIn("networking");
        // EXTRA_NO_CONNECTIVITY set to true must be recorded with "none" as the active interface.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        List<JSONObject> networking = conditions("networking");
        assertEquals(1, networking.size());
        assertTrue(networking.toString(), networking.toString().contains("\"active-interface\":\"none\""));

        // Coming back online uploads what the session holds.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The network info goes in under the "networking" extra name, and this second broadcast
        // reports a connected Wi-Fi network.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
        idle();
        // The server stores uploaded messages by session key, so the key is needed to look them
        // up.
        String key = MyApplication.mClient.getActiveSession().getSessionInfo().getSessionKey();
        String uploaded = "";
        // Polls up to 100 times at 100 ms intervals, about ten seconds, because the upload runs
        // off the test thread.
        for (int i = 0; i < 100 && !uploaded.contains("\"active-interface\":\"none\""); i++) {
            Thread.sleep(100);
            uploaded = server.messages(key).toString();
        }
        assertTrue(uploaded, uploaded.contains("\"active-interface\":\"none\""));
    }

    @Test
    public void bluetoothStateAndBondChangesRecordNetworking() throws Exception {
        // Granted before the devices are read, since their names and classes are read under this
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The device class is written into a parcel and the position is rewound to 0, so
        // createFromParcel reads back the int just written.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        parcel.setDataPosition(0);
        shadowOf(headset).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        // The headset gets a name and a class; the keyboard below gets neither.
        shadowOf(headset).setName("Headset");
        BluetoothDevice keyboard = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        HashSet<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(headset);
        bonded.add(keyboard);
        // Both devices are bonded before login, so the hooked watcher sees them from its first
        // report.
        shadowOf(adapter).setBondedDevices(bonded);
        logIn("networking");

        // A state change with no extras still produces one networking message.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        assertEquals(1, conditions("networking").size());

        // The keyboard has no class: its entry must not be written into the shared NULL.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, keyboard)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        idle();
        List<JSONObject> networking = conditions("networking");
        // Two messages in total: one for the state change and one for the bond change.
        assertEquals(2, networking.size());
        JSONArray paired = null;
        for (JSONObject condition : networking) {
            // Only the bond-change message carries "previous-state", so paired ends up holding
            // that message's device list.
            if (condition.toString().contains("previous-state")) {
                paired = condition.getJSONObject("interfaces").getJSONObject("bluetooth")
                        .getJSONObject("medium").getJSONArray("paired-devices");
            }
        }
        // Both bonded devices are listed: the headset first with its name, and the keyboard second
        // with state "bonded".
        assertEquals(2, paired.length());
        assertEquals("Headset", paired.getJSONObject(0).getString("name"));
        assertEquals("bonded", paired.getJSONObject(1).getString("state"));
        // The shared NULL object must still be empty after a classless device has been written.
        assertEquals(0, JsonModel.NULL.length());
    }

    @Test
    public void serviceStateAndSignalChangesRecordTelephony() throws Exception {
        // Only telephony is hooked, so changes to the telephony shadow are the only source of
        // telephony messages.
        logIn("telephony");
        TelephonyManager telephony = (TelephonyManager) service(Context.TELEPHONY_SERVICE);
        ServiceState state = new ServiceState();
        // Roaming marks the service state as different, and setting it on the shadow notifies the
        // listener.
        state.setRoaming(true);
        shadowOf(telephony).setServiceState(state);
        idle();
        assertEquals(1, conditions("telephony").size());

        // Signal level reports are throttled to one per 30 s from the watcher's start.
        assertTrue((shadowOf(telephony).getEventFlags() & PhoneStateListener.LISTEN_SIGNAL_STRENGTH) != 0);
        // Advancing 31 s moves the clock past the 30 s window, so the next signal report is not
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // The listener is called on this thread, and packets are read right afterwards with no
        // idle, so the record is written during this call.
        shadowOf(telephony).getListener().onSignalStrengthChanged(12);
        List<JSONObject> recorded = conditions("telephony");
        // Two messages: the service-state change and the signal level of 12.
        assertEquals(2, recorded.size());
        assertTrue(recorded.toString(), recorded.toString().contains("\"signal-level\":12"));
    }

    @Test
    public void locationFixRecordsGeo() throws Exception {
        // Both location permissions are granted, so GPS updates are requested and a simulated fix
        // reaches the watcher.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        logIn("location");
        // A GPS fix at 52.2297, 21.0122; the recorded latitude must match exactly.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.2297);
        fix.setLongitude(21.0122);
        shadowOf((LocationManager) service(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        List<JSONObject> location = conditions("location");
        assertEquals(1, location.size());
        assertTrue(location.toString(), location.toString().contains("\"latitude\":52.2297"));
    }

    @Test
    public void coarseLocationAloneRequestsNoGpsUpdates() throws Exception {
        // A device refuses GPS updates, with a SecurityException, to an app without fine location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        logIn("location");
        LocationManager locationManager = (LocationManager) service(Context.LOCATION_SERVICE);
        // No GPS request was registered because only coarse location was granted.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void unhookRightAfterHookLeavesNoLocationUpdates() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Hooked and unhooked before the looper runs, so any work the hook posted runs only after
        // the unhook.
        MyApplication.mClient.getConditionWatcher().hook(ConditionFilters.Filter.LOCATION);
        MyApplication.mClient.getConditionWatcher().unhook(ConditionFilters.Filter.LOCATION);
        // The idle runs that deferred work; it must not leave a GPS request behind.
        idle();
        LocationManager locationManager = (LocationManager) service(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void cellChangeWithoutCellRecordsLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        logIn("location");
        // A null cell location still yields exactly one location message.
        shadowOf((TelephonyManager) service(Context.TELEPHONY_SERVICE)).setCellLocation(null);
        idle();
        assertEquals(1, conditions("location").size());
    }

    @Test
    public void packageWithoutManifestEntryStillGetsUuid() throws Exception {
        // An APK signed with a v2 signature alone has no META-INF/MANIFEST.MF.
        File apk = File.createTempFile("app", ".apk");
        // The archive holds a single empty AndroidManifest.xml entry and nothing else.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        // Points the app's package path at that archive, so the snapshot reads it instead of the
        // real package.
        app.getApplicationInfo().sourceDir = apk.getPath();
        // Called directly, with no login, to build the full condition for this context.
        JSONObject snapshot = ConditionWatcher.getFullCondition(app);
        // The uuid under system.environment must still be produced, 64 characters long.
        assertEquals(64, snapshot.getJSONObject("system").getJSONObject("environment").getString("uuid").length());
    }

    @Test
    public void localeChangeRecordsSystem() throws Exception {
        // Only system is hooked; a locale broadcast must add exactly one system message.
        logIn("system");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        assertEquals(1, conditions("system").size());
    }

    @Test
    public void finishedClientRecordsNoMore() throws Exception {
        logIn("system");
        ((QaClient) MyApplication.mClient).finish();
        // Sent after finish; no system message may follow, so finishing stops recording.
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle();
        assertEquals(0, conditions("system").size());
    }

    @Test
    public void memoryCheckRecordsSystem() throws Exception {
        logIn("system");
        // Advancing the main looper by one second must trigger exactly one system message
        // containing memory data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<JSONObject> system = conditions("system");
        assertEquals(1, system.size());
        assertTrue(system.toString(), system.toString().contains("\"memory\""));
    }
}
