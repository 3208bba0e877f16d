/*
 * Checks whether this process, by its own pid and uid, holds a given Android permission.
 */
package org.webrtc.ali.voiceengine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class WebRtcAudioUtils {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
