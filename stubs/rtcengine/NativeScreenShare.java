package rtcengine;

import com.alivc.rtc.share.ScreenShareControl;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.ali.EglBase;
import rtcengine.NativeRtcEngine.Handle;

/**
 * Part of the native engine stand-in: the native side of ScreenShareControl, which asks the engine's
 * screen encoder for its EGL context. Registered as a second Robolectric shadow.
 */
@Implements(ScreenShareControl.class)
public class NativeScreenShare {
    /** The control that asked last: the live screen capture, whose display ProjectionService draws into. */
    static ScreenShareControl live;

    @RealObject
    private ScreenShareControl control;

    /** The encoder EGL context of the engine capturing the screen; null when it has none. */
    @Implementation
    protected EglBase.Context nativeGetEncodeEglBaseContext() {
        live = control;
        for (Handle h : NativeRtcEngine.HANDLES.values()) {
            if (h.screenCapture) {
                return h.encoderEglContext;
            }
        }
        return null;
    }
}
