package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.telephony.TelephonyManager;
import android.view.Surface;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.webrtc.utils.DeviceConstants;
import rtcengine.NativeRtcEngine;

@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorTest extends EngineFixture {

    /** Makes the host's active network that kind (type -1: none) and broadcasts the change. */
    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private void rotate(int rotation) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
    }

    private static ActivityController<Activity> start() {
        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        idle();
        return a;
    }

    @Test
    public void networkChangesReachNative() {
        NativeRtcEngine.Handle h = handle();
        // at start: the host's default network, connected 2G (CONNECTION_2G = 5)
        assertEquals(Arrays.asList(5), h.networkType);
        assertEquals(Arrays.asList(0), h.networkStatus);
        network(-1, 0);
        network(ConnectivityManager.TYPE_WIFI, 0);
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        network(ConnectivityManager.TYPE_ETHERNET, 0);
        // unknown cellular, Bluetooth and none are not sent
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);
        network(ConnectivityManager.TYPE_BLUETOOTH, 0);
        assertEquals(Arrays.asList(5, 2, 3, 1), h.networkType);
        assertEquals(Arrays.asList(0, 1, 0), h.networkStatus);

        engine.destroy();
        idle();
        network(ConnectivityManager.TYPE_WIFI, 0);
        network(-1, 0);
        assertEquals(Arrays.asList(5, 2, 3, 1), h.networkType);
        assertEquals(Arrays.asList(0, 1, 0), h.networkStatus);
    }

    @Test
    public void foregroundChangesReachNative() {
        NativeRtcEngine.Handle h = handle();
        ActivityController<Activity> first = start();
        ActivityController<Activity> second = start();
        second.stop();
        assertEquals(Arrays.asList(false), h.background);
        first.stop();
        assertEquals(Arrays.asList(false, true), h.background);
        assertEquals(Arrays.asList(true, false), h.active);

        // before Android P only the background state is told
        DeviceConstants.setDeviceInfo("8.1.0", 27);
        try {
            start().stop();
        } finally {
            DeviceConfig.initConfig();
        }
        assertEquals(Arrays.asList(false, true, false, true), h.background);
        assertEquals(2, h.active.size());

        engine.destroy();
        idle();
        start().stop();
        assertEquals(4, h.background.size());
        assertEquals(2, h.active.size());
    }

    @Test
    public void rotationReachesNativeOncePerChange() {
        List<Integer> told = handle().orientations;
        rotate(Surface.ROTATION_0);
        int before = told.size();
        rotate(Surface.ROTATION_90);
        rotate(Surface.ROTATION_90);
        rotate(Surface.ROTATION_270);
        assertEquals(Arrays.asList(Surface.ROTATION_90, Surface.ROTATION_270), told.subList(before, told.size()));
        assertEquals(Surface.ROTATION_270, AliRtcEngineImpl.OnFetchDeviceOrientation());

        engine.destroy();
        idle();
        rotate(Surface.ROTATION_180);
        assertEquals(before + 2, told.size());
    }

    /** With an accelerometer, a tilt near a right angle re-reads the display rotation; a diagonal one does not. */
    @Test
    public void sensorTiltNearRightAngleChecksRotation() {
        engine.destroy();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        engine = AliRtcEngine.getInstance(app, "");
        idle();
        rotate(Surface.ROTATION_0);
        List<Integer> told = handle().orientations;
        int before = told.size();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // gravity along the device's axes: 45 degrees, then 90
        shadowOf(sm).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, 0, new float[] {-6.93f, 6.93f, 0}));
        assertEquals(before, told.size());
        shadowOf(sm).sendSensorEventToListeners(new SensorEvent(accelerometer, 3, 0, new float[] {-9.8f, 0, 0}));
        assertEquals(Arrays.asList(Surface.ROTATION_90), told.subList(before, told.size()));
    }
}
