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
import com.alivc.rtc.share.ScreenShareControl.ScreenCaptureAssistantActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rtcengine.ProjectionService;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest extends EngineFixture {
    static final int SCREEN = AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue();

    /** The capture's virtual display size, or null when there is none. */
    private String display() {
        for (Display d : app.getSystemService(DisplayManager.class).getDisplays()) {
            if ("ScreenCapture".equals(d.getName())) {
                Point p = new Point();
                d.getRealSize(p);
                return p.x + "x" + p.y;
            }
        }
        return null;
    }

    /** The user answers the permission prompt that startScreenShare() opened. */
    private void answer(int result, Intent data) {
        Activity a = Robolectric.buildActivity(ScreenCaptureAssistantActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result, data);
    }

    @Test
    public void shareTheScreenAsTextureFrames() throws Exception {
        join();
        ProjectionService system = new ProjectionService();
        assertEquals(0, engine.startScreenShare(system.grant()));
        assertTrue(engine.isScreenSharePublished());
        assertEquals(SCREEN, handle().externalTracks);
        assertEquals("320x470", display());
        system.drawFrame();
        AliRtcRawDataFrame f = handle().pushed.get(SCREEN);
        assertEquals(AliRtcVideoFormat.AliRtcVideoFormatTextureOES, f.format);
        assertTrue(f.textureId > 0);
        assertEquals(320, f.width);
        assertEquals(470, f.height);

        assertEquals(0, engine.stopScreenShare());
        assertTrue(system.stopped);
        assertNull(display());
        assertFalse(engine.isScreenSharePublished());
        assertEquals(0, handle().externalTracks);

        // the system ends a new projection: the capture stops and the next start is accepted
        ProjectionService again = new ProjectionService();
        assertEquals(0, engine.startScreenShare(again.grant()));
        again.stop();
        idle();
        assertNull(display());
        assertEquals(0, engine.startScreenShare(new ProjectionService().grant()));
        engine.stopScreenShare();
    }

    @Test
    public void sizeCapRotationDenialAndNoCall() {
        ProjectionService system = new ProjectionService();
        assertEquals(-1, engine.startScreenShare(system.grant()));
        assertEquals(-1, engine.stopScreenShare());
        RuntimeEnvironment.setQualifiers("w1080dp-h2280dp-mdpi");
        join();
        assertEquals(0, engine.startScreenShare());
        answer(Activity.RESULT_CANCELED, null);
        assertNull(display());
        assertEquals(0, engine.startScreenShare());
        answer(Activity.RESULT_OK, system.grant());
        assertEquals("910x1920", display()); // 1080x2280 capped at 1920, 909 made even

        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals("1920x910", display());
        engine.stopScreenShare();
    }
}
