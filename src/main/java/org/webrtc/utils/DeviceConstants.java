package org.webrtc.utils;

import android.os.Build;

/** Device-specific switches, answered from the release and API level DeviceConfig.initConfig() stores. */
public class DeviceConstants {

    // Before initConfig() runs, the answers come from this device's Build values directly.
    private static volatile String sRelease = Build.VERSION.RELEASE;
    private static volatile int sSdkInt = Build.VERSION.SDK_INT;

    /**
     * Replaces the values taken from Build; a later call overwrites an earlier one.
     */
    public static void setDeviceInfo(String release, int sdkInt) {
        sRelease = release;
        sSdkInt = sdkInt;
    }

    /** From Android P (API 28) on, the engine is told when the app becomes active and resigns. */
    public static boolean needSendBecomeAndResignToAndroidP() {
        // P is API 28, so 28 and above answer true.
        return sSdkInt >= Build.VERSION_CODES.P;
    }

    /** Basic beauty stays off on Android 4.4.4. */
    public static boolean needCloseBasicBeauty() {
        // An exact string match: "4.4.4" matches, while "4.4" or "4.4.2" do not.
        return "4.4.4".equals(sRelease);
    }
}
