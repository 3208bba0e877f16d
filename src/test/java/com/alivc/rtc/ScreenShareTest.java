/*
 * Tests screen sharing from a granted media projection to the native side. A start creates a
 * virtual display named "ScreenCapture" sized from the screen, and each drawn frame arrives as an
 * OES texture, or as an RGBA buffer when there is no encoder context. A stop, an ended projection
 * or a destroy removes the display. display() finds that display by name, and answer() plays the
 * user's reply to the permission prompt.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;
import com.alivc.rtc.AliRtcEngine.AliRtcRawDataFrame;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoFormat;
import com.alivc.rtc.share.ScreenShareControl;
import com.alivc.rtc.share.ScreenShareControl.ScreenCaptureAssistantActivity;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.ali.SurfaceTextureHelper;
import rtcengine.ProjectionService;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest extends EngineFixture {
    /**
     * The screen track value, used as the key into the frames pushed to the native side and as the
     * externalTracks value expected while sharing.
     */
    static final int SCREEN = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue();

    /** The capture's virtual display size, or null when there is none. */
    private String display() {
        // Scans every display by name, so a removed capture reads as null rather than a stale
        // size.
        for (Display d : app.getSystemService(DisplayManager.class).getDisplays()) {
            if ("ScreenCapture".equals(d.getName())) {
                Point p = new Point();
                d.getRealSize(p);
                // Real pixel size as "WxH", e.g. "320x470", so the tests compare sizes as strings.
                return p.x + "x" + p.y;
            }
        }
        return null;
    }

    /** The user answers the permission prompt that startScreenShare() opened. */
    private void answer(int result, Intent data) {
        // startScreenShare() without a projection starts the assistant activity; building it from
        // that exact intent lets it make its own startActivityForResult for the prompt.
        Activity a = Robolectric.buildActivity(ScreenCaptureAssistantActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Delivers the reply to the request the activity just made: RESULT_CANCELED with null data
        // is a denial, RESULT_OK with a grant an acceptance.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result, data);
    }

    @Test
    public void shareTheScreenAsTextureFrames() throws Exception {
        join();
        ProjectionService system = new ProjectionService();
        assertEquals(0, engine.startScreenShare(system.grant()));
        assertTrue(engine.isScreenSharePublished());
        assertEquals(SCREEN, handle().externalTracks);
        // The display takes the screen size under the default qualifiers.
        assertEquals("320x470", display());
        // The drawn frame must reach the native side under the screen track as a texture of the
        // display's size.
        system.drawFrame();
        AliRtcRawDataFrame f = handle().pushed.get(SCREEN);
        assertEquals(AliRtcVideoFormat.AliRtcVideoFormatTextureOES, f.format);
        assertTrue(f.textureId > 0);
        assertEquals(320, f.width);
        assertEquals(470, f.height);

        assertEquals(0, engine.stopScreenShare());
        // Stopping must end the projection it was given, not only the display.
        assertTrue(system.stopped);
        assertNull(display());
        assertFalse(engine.isScreenSharePublished());
        assertEquals(0, handle().externalTracks);

        // the system ends a new projection: the capture stops and the next start is accepted
        ProjectionService again = new ProjectionService();
        assertEquals(0, engine.startScreenShare(again.grant()));
        again.stop();
        // Lets the engine react to the projection ended from the system side before the display is
        // checked.
        idle();
        assertNull(display());
        assertEquals(0, engine.startScreenShare(new ProjectionService().grant()));
        engine.stopScreenShare();
    }

    @Test
    public void sizeCapRotationDenialAndNoCall() {
        ProjectionService system = new ProjectionService();
        // Before join() both start and stop are refused with -1, even with a granted projection.
        assertEquals(-1, engine.startScreenShare(system.grant()));
        assertEquals(-1, engine.stopScreenShare());
        // At mdpi 1080x2280 dp is 1080x2280 pixels, tall enough to hit the size cap.
        RuntimeEnvironment.setQualifiers("w1080dp-h2280dp-mdpi");
        join();
        // Without a projection the call returns 0 at once and only opens the prompt; the display
        // appears only after an accepted answer.
        assertEquals(0, engine.startScreenShare());
        answer(Activity.RESULT_CANCELED, null);
        assertNull(display());
        // After a denial the share can be started again.
        assertEquals(0, engine.startScreenShare());
        answer(Activity.RESULT_OK, system.grant());
        assertEquals("910x1920", display()); // 1080x2280 capped at 1920, 909 made even

        // Turning to landscape and broadcasting the configuration change makes the capture rebuild
        // the display with its sides swapped, 910x1920 becoming 1920x910.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals("1920x910", display());
        engine.stopScreenShare();
    }

    /** A stop that comes while a rotation rebuilds the display waits for the rebuild, and ends the capture. */
    @Test
    public void aStopDuringARotationEndsTheCapture() throws Exception {
        join();
        ProjectionService system = new ProjectionService();
        engine.startScreenShare(system.grant());
        // Reads the private control and its texture helper to reach the handler thread the display
        // is rebuilt on.
        ScreenShareControl control = ReflectionHelpers.getField(engine, "mSSC");
        SurfaceTextureHelper helper = ReflectionHelpers.getField(control, "mSurfaceTextureHelper");
        CountDownLatch busy = new CountDownLatch(1);
        // Parks the handler thread on the latch so both the rotation and the stop must queue
        // behind it.
        helper.getHandler().post(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Swaps the 320x470 capture to 470x320.
        Thread rotate = new Thread(() -> control.changeCaptureFormat(470, 320));
        Thread stop = new Thread(() -> engine.stopScreenShare());
        for (Thread t : new Thread[] {rotate, stop}) {
            t.setUncaughtExceptionHandler((thread, e) -> errors.add(e));
            t.start();
            // Waits until the thread blocks, so the rotation is already waiting before the stop
            // starts and both reach the handler in that order.
            while (t.getState() == Thread.State.NEW || t.getState() == Thread.State.RUNNABLE) {
                Thread.sleep(1);
            }
        }
        // Frees the handler: the rotation runs first, and the stop must still end the projection
        // and remove the rebuilt display.
        busy.countDown();
        rotate.join();
        stop.join();
        // Comparing the list's text puts any uncaught exception from either thread in the failure
        // message.
        assertEquals("[]", errors.toString());
        assertTrue(system.stopped);
        assertNull(display());
    }

    /** Without an encoder context frames are read back as RGBA into a buffer that holds the new size; destroy ends a running capture. */
    @Test
    public void rgbaFramesFollowTheSizeAndDestroyEndsTheCapture() {
        // The control runs without an engine, so no encoder context is given and frames come back
        // as RGBA byte buffers.
        ScreenShareControl control = new ScreenShareControl();
        control.onCreate();
        List<String> frames = new ArrayList<>();
        control.setVideoFrameConsumer(new ScreenShareControl.IVideoFrameConsumer() {
            @Override
            public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp) {
                // Marks " short" when the buffer holds fewer than width*height*4 bytes, e.g. a
                // 601600-byte buffer sized for 320x470 reused for 640x940, which needs 2406400.
                frames.add(width + "x" + height + (buffer.capacity() < width * height * 4 ? " short" : ""));
            }

            @Override
            public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
                // Texture frames are recorded too, so the expected list also shows none came as a
                // texture.
                frames.add("texture");
            }
        });
        ProjectionService system = new ProjectionService();
        assertEquals(0, control.startCapture(system.grant()));
        system.drawFrame();
        // After the change the next frame must arrive at 640x940 in a buffer large enough for it.
        control.changeCaptureFormat(640, 940);
        system.drawFrame();
        assertEquals(Arrays.asList("320x470", "640x940"), frames);
        // Destroy alone, with no stopCapture, must end the running capture.
        control.onDestroy();
        assertTrue(system.stopped);
        assertNull(display());
    }
}
