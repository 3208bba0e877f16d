package com.alivc.rtc;

import android.os.Build;

import org.webrtc.utils.DeviceConstants;

/** Hands this device's Android release and API level to DeviceConstants. */
public class DeviceConfig {

    public static void initConfig() {
        // Needs no Context: both values come from static Build fields.
        DeviceConstants.setDeviceInfo(Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }
}
