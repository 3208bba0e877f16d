package org.webrtc.utils;

import android.util.Log;

/** The SDK's log, written through android.util.Log. */
public class AlivcLog {

    // This library has no log upload server: keeping the upload switch and app id is all there is to do.
    private static volatile boolean sUploadEnabled = false;
    private static volatile String sUploadAppId = null;

    /**
     * Messages go straight to logcat at the given tag and level.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Only the flag is stored; the log calls above do not read it.
     */
    public static void enableUpload(boolean enable) {
        sUploadEnabled = enable;
    }

    /**
     * Stored as given; null is accepted.
     */
    public static void setUploadAppID(String appId) {
        sUploadAppId = appId;
    }
}
