package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.Recorder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rtcengine.FarEnd;

/**
 * A call from start to end: create the engine, preview, join, a far-end user joins and publishes,
 * subscribe to it, leave, destroy. Every callback and result is printed as it comes. Runs on the
 * host under Robolectric, with the native engine stand-in and its far end (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class CallExample {

    private static void result(String call, Object value) {
        System.out.println("result   " + call + " -> " + value);
    }

    /**
     * Runs every task queued on Robolectric's main looper. Callbacks posted there stay queued, and
     * unprinted, until this is called, so each step ends with it.
     */
    private static void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void call() {
        AliRtcEngine engine = AliRtcEngine.getInstance(RuntimeEnvironment.getApplication(), "{}");
        Recorder printer = new Recorder();
        printer.print = true;
        // Attached before the first deliver(), so callbacks already queued while the engine was
        // built are printed too.
        printer.on(engine);
        deliver();

        result("startPreview", engine.startPreview());
        // Turned off before joining, so the far end's camera stream is received only through the
        // explicit subscribe further down.
        result("setDefaultSubscribeAllRemoteVideoStreams(false)", engine.setDefaultSubscribeAllRemoteVideoStreams(false));
        AliRtcAuthInfo auth = new AliRtcAuthInfo();
        auth.appId = "demo-app";
        auth.channelId = "demo-room";
        auth.userId = "7";
        auth.nonce = "nonce";
        auth.token = "token";
        // Seconds, not milliseconds.
        auth.timestamp = System.currentTimeMillis() / 1000;
        result("joinChannel", engine.joinChannel(auth, "alice"));
        deliver();
        result("isInCall", engine.isInCall());

        // Same channel as the local join but a different user id from "7", so the engine sees it
        // as a remote user.
        FarEnd.join("demo-room", "1001");
        FarEnd.publish("demo-room", "1001", true, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        deliver();
        result("subscribeRemoteVideoStream", engine.subscribeRemoteVideoStream("1001",
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera, true));
        deliver();

        result("leaveChannel", engine.leaveChannel());
        deliver();
        // Leaves before destroying. The deliver() after each step lets its callbacks print before
        // the next step.
        engine.destroy();
        deliver();
        result("destroy", "done");
    }
}
