/*
 * Robolectric tests of how device facts reach the native handle: network changes, foreground and
 * background, display rotation, accelerometer tilt, the platform profile, performance figures,
 * permissions, audio port and Wi-Fi signal. Each test changes the shadowed device, usually through
 * a broadcast followed by idle(), then reads the lists or fields recorded in the handle. Several
 * tests also check that nothing more arrives after the engine is destroyed.
 */
package com.alivc.rtc;

import static android.content.Context.*;
import static android.net.ConnectivityManager.*;
import static com.alivc.rtc.AliRtcEngineImpl.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.hardware.*;
import android.media.AudioManager;
import android.net.*;
import android.net.wifi.WifiInfo;
import android.os.*;
import android.telephony.TelephonyManager;
import java.nio.file.*;
import java.time.Duration;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.webrtc.utils.DeviceConstants;
import rtcengine.FarEnd;
import rtcengine.NativeRtcEngine;

@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorTest extends EngineFixture {
    private static final String MIC = "android.permission.RECORD_AUDIO", STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /** Sets the host's active network (type -1: none) without broadcasting. */
    private void setNetwork(int type, int subtype) {
        shadowOf((ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    /**
     * Changes the active network and then broadcasts the connectivity change, which setNetwork
     * alone does not do.
     */
    private void network(int type, int subtype) {
        setNetwork(type, subtype);
        send(CONNECTIVITY_ACTION);
    }

    private void rotate(int rotation) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        send(Intent.ACTION_CONFIGURATION_CHANGED);
    }

    /**
     * Moves a new activity through create, start and resume, then idles so the engine sees the
     * change.
     */
    private static ActivityController<Activity> start() {
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        idle();
        return a;
    }

    /**
     * Reads AudioPortType from the JSON device info; these tests see 0 and 1.
     */
    static int audioPort() throws Exception {
        return new JSONObject(OnFetchAudioDeviceInfo()).getInt("AudioPortType");
    }

    @Test
    public void networkChangesReachNative() {
        NativeRtcEngine.Handle h = handle();
        // at start: the host's default network, connected 2G (CONNECTION_2G = 5)
        assertEquals(asList(5), h.networkType);
        assertEquals(asList(0), h.networkStatus);
        network(-1, 0);
        network(TYPE_WIFI, 0);
        network(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        network(TYPE_ETHERNET, 0);
        // unknown cellular, Bluetooth and none are not sent
        network(TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        network(TYPE_BLUETOOTH, 0);
        network(-1, 0);
        // Only known types are sent: Wi-Fi as 2, LTE as 3, Ethernet as 1.
        assertEquals(asList(5, 2, 3, 1), h.networkType);
        // Status entries appear only when the value changes: 1 at the first loss, 0 back on Wi-Fi,
        // 1 at the final loss.
        assertEquals(asList(0, 1, 0, 1), h.networkStatus);

        engine.destroy();
        network(TYPE_WIFI, 0);
        // Four types and four statuses remain, so the destroyed engine sent nothing more.
        assertEquals(8, h.networkType.size() + h.networkStatus.size());
    }

    @Test
    public void foregroundChangesReachNative() {
        NativeRtcEngine.Handle h = handle();
        ActivityController<Activity> first = start();
        // A second activity that starts and stops while the first is still running leaves the app
        // in front, so nothing new is told.
        start().stop();
        assertEquals(asList(false), h.background);
        first.stop();
        // Only stopping the last running activity reports background true, paired with active
        // false.
        assertEquals(asList(false, true), h.background);
        assertEquals(asList(true, false), h.active);
        // before Android P only the background state is told
        DeviceConstants.setDeviceInfo("8.1.0", 27);
        start().stop();
        DeviceConfig.initConfig();
        // At API 27 the next start and stop add false then true to background, but active keeps
        // its two entries.
        assertEquals(asList(false, true, false, true), h.background);
        assertEquals(2, h.active.size());

        engine.destroy();
        start().stop();
        assertEquals(4, h.background.size());
        assertEquals(2, h.active.size());
    }

    @Test
    public void anEngineMadeWhileAnActivityRunsIsToldOfTheBack() {
        engine.destroy();
        ActivityController<Activity> activity = start();
        // The engine is created while an activity is already in front, so its first report is the
        // move to the back, then the return.
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        engine = AliRtcEngine.getInstance(app, "");
        NativeRtcEngine.Handle h = handle();
        activity.stop();
        activity.start();
        idle();
        assertEquals(asList(true, false), h.background);
        assertEquals(asList(false, true), h.active);
    }

    @Test
    public void rotationReachesNativeOncePerChange() {
        List<Integer> told = handle().orientations;
        // rotate(0) sets a baseline; the repeated rotation 1 is sent only once.
        rotate(0);
        int before = told.size();
        rotate(1);
        rotate(1);
        rotate(3);
        assertEquals(asList(1, 3), told.subList(before, told.size()));
        engine.startPreview();
        NativeRtcEngine.of(engine).captureFrame();
        idle();
        // A frame captured after preview starts carries the last rotation, 3.
        assertEquals(3, handle().capturedOrientation);
        engine.destroy();
        rotate(2);
        // The rotation 2 after destroy is not sent: only 1 and 3 were added.
        assertEquals(before + 2, told.size());
    }

    @Test
    public void sensorTiltNearRightAngleChecksRotation() {
        engine.destroy();
        SensorManager sm = (SensorManager) app.getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        engine = AliRtcEngine.getInstance(app, "");
        rotate(0);
        List<Integer> told = handle().orientations;
        int before = told.size();
        // The display rotation changes without a broadcast, so only the sensor path can report it.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1);
        // with an accelerometer: a 45 degree tilt is ignored, a 90 degree one re-reads the rotation
        shadowOf(sm).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, 0, new float[] {-6.93f, 6.93f, 0}));
        assertEquals(before, told.size());
        shadowOf(sm).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, 0, new float[] {-9.8f, 0, 0}));
        assertEquals(asList(1), told.subList(before, told.size()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void platformProfileComesFromTheDevice() throws Exception {
        engine.destroy();
        ShadowBuild.setModel("Phone 9");
        ShadowBuild.setBrand("Brand9");
        ShadowBuild.setHardware("chip9");
        shadowOf((TelephonyManager) app.getSystemService(TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier9");
        setNetwork(TYPE_WIFI, 0);
        engine = AliRtcEngine.getInstance(app, "");
        JSONObject p = new JSONObject(handle().platformProfile);
        String[] want = {"os_name", "Android", "os_sdk", "" + Build.VERSION.SDK_INT, "os_version", Build.VERSION.RELEASE, "os_cpu_abi",
            Build.CPU_ABI, "device_name", "Phone 9", "brand", "Brand9", "platform", "chip9", "access", "WIFI", "carrier", "Carrier9",
            "screen_resolution", "1920x1080"};
        for (int i = 0; i < want.length; i += 2) {
            assertEquals(want[i + 1], p.getString(want[i]));
        }
        String cpuinfo = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo"))), cpu = p.getString("cpu_type");
        // cpu_type is not empty exactly when /proc/cpuinfo has a non-empty Hardware or model name
        // line, and it is always text from that file.
        assertEquals(cpuinfo.matches("(?s)(.*\n)?(Hardware|model name)\\s*:\\s*\\S.*"), !cpu.isEmpty());
        assertTrue(cpuinfo.contains(cpu));
        assertEquals("chip9", handle().chipset);
        assertEquals(Build.VERSION.SDK_INT, handle().apiLevel);
        engine.destroy();
        engine = AliRtcEngine.getInstance(app, "");
        // The udid survives destroying and recreating the engine.
        assertEquals(p.getString("udid"), new JSONObject(handle().platformProfile).getString("udid"));
    }

    @Test
    public void performanceComesFromTheRunningTrackers() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available; in KB these become 4 << 20 total and 3 << 20 used.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(ACTIVITY_SERVICE)).setMemoryInfo(memory);
        join();
        FarEnd.stats("room", new long[14]);
        // The first stats report, sent right after joining, still shows 0 total memory.
        assertEquals("0", new JSONObject(handle().performance).getString("system_total_mem"));
        // Busy loop of 300 ms so CPU usage comes out above zero.
        for (long end = System.nanoTime() + 300_000_000L; System.nanoTime() < end; ) {
            Math.sqrt(end); // busy, so this process has CPU time between two samples
        }
        // Two seconds pass on the main looper, then each live handler thread's looper is idled so
        // the work posted there runs before the next report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
        FarEnd.stats("room", new long[14]);
        JSONObject p = new JSONObject(handle().performance);
        assertEquals(String.valueOf(4L << 20), p.getString("system_total_mem"));
        assertEquals(String.valueOf(3L << 20), p.getString("system_mem_usage"));
        assertTrue(p.getLong("mem_usage") > 0);
        assertTrue(p.getDouble("cpu_usage") > 0);
        assertTrue(p.getDouble("system_cpu_usage") > 0);
    }

    @Test
    public void permissionsAudioPortAndSignalFollowTheDevice() throws Exception {
        NativeRtcEngine.Handle h = handle();
        shadowOf(app).grantPermissions(MIC, STORAGE);
        engine.startAudioCapture();
        // With both permissions granted, capture opens a mic; denying the mic leaves none, and the
        // storage permission alone decides what record() answers.
        assertTrue(h.recordPermission && h.mic != null);
        engine.stopAudioCapture();
        shadowOf(app).denyPermissions(MIC);
        engine.startAudioCapture();
        assertFalse(h.recordPermission);
        assertNull(h.mic);
        assertTrue(record(engine, h));
        shadowOf(app).denyPermissions(STORAGE);
        assertFalse(record(engine, h));

        assertEquals(0, new JSONObject(h.audioDevice).getInt("AudioPortType"));
        ((AudioManager) app.getSystemService(AUDIO_SERVICE)).setBluetoothScoOn(true);
        send(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        assertEquals(1, new JSONObject(h.audioDevice).getInt("AudioPortType"));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-61);
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(WIFI_SERVICE)).setConnectionInfo(wifi);
        join();
        FarEnd.stats("room", new long[14]);
        // The Wi-Fi RSSI of -61 reaches native with the next stats report.
        assertEquals(-61, h.rssi);
    }

    /** A recording of the call; answers the file write permission it was started with. */
    private static boolean record(AliRtcEngine e, NativeRtcEngine.Handle h) {
        e.startRecord(AliRtcEngine.AliRtcRecordType.AliRtcRecordTypeAudio, AliRtcEngine.AliRtcRecordFormat.AliRtcRecordFormatWAV, "/sdcard/a.wav", null, null);
        // Element 6 of the recorded start arguments holds the write permission flag.
        boolean writable = (Boolean) h.record[6];
        e.stopRecord();
        return writable;
    }

    @Test
    public void withoutContextFactsFallBack() {
        shadowOf(app).grantPermissions(MIC, STORAGE);
        AliRtcEngine channel = engine.createChannel("");
        NativeRtcEngine.Handle h = NativeRtcEngine.of(channel).handle();
        // the engine's context goes with it; its channel lives on
        engine.destroy();
        idle();
        channel.joinChannel(auth("room", "8"), "other");
        FarEnd.stats("room", new long[14]);
        channel.startAudioCapture();
        // Once the engine and its context are gone the channel answers empty performance, RSSI -1,
        // no record permission despite both grants, and no mic.
        assertEquals("", h.performance);
        assertEquals(-1, h.rssi);
        assertFalse(h.recordPermission || record(channel, h));
        assertNull(h.mic);
        channel.destroyChannel();
    }
}
