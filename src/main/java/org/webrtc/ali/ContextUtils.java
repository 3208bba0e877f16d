package org.webrtc.ali;

import android.content.Context;

/** Holds the application context for code that has no Context of its own. */
public class ContextUtils {
    private static Context applicationContext;

    /**
     * Prefers the application context so no Activity is held, and falls back to the given one when
     * that is null. Later calls replace the stored value.
     */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static Context getApplicationContext() {
        // Null until initialize has been called.
        return applicationContext;
    }
}
