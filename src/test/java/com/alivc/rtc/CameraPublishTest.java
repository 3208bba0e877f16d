/*
 * Robolectric tests of camera preview, switching, focus and exposure points, publish flags,
 * encoder settings, beauty and watermarks. They use shadow cameras added through addCamera and a
 * texture view as the local view, drive the engine, then read back what reached the native handle.
 */
package com.alivc.rtc;

import static com.alivc.rtc.ViewSubscribeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.TextureView;
import com.alivc.rtc.AliRtcEngine.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraPublishTest extends EngineFixture {
    static final int BACK = CameraCharacteristics.LENS_FACING_BACK;
    static final int FRONT = CameraCharacteristics.LENS_FACING_FRONT;

    // A back camera focuses, meters and finds faces by region; a front one does not.
    void addCamera(String id, int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        // n is 1 for a back camera and 0 for a front one, so only the back camera gets a focus
        // region, a metering region and a second face detect mode.
        int n = facing == BACK ? 1 : 0;
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(c).set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, n);
        shadowOf(c).set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, n);
        shadowOf(c).set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES, new int[] {0, n});
        shadowOf(app.getSystemService(CameraManager.class)).addCamera(id, c);
    }

    /**
     * Binds a new texture view to the camera track and reports a 1080 by 1920 surface, the size
     * that focus and exposure points are divided by.
     */
    void localView() {
        TextureView view = engine.createRenderTextureView(app);
        engine.setLocalViewConfig(canvas(view), CAMERA);
        surface(view, new SurfaceTexture(0), 1080, 1920, false);
    }

    @Test
    public void previewSwitchAndFocusOnTheLocalView() {
        addCamera("0", BACK);
        addCamera("1", FRONT);
        engine.startPreview();
        // Preview starts on the front camera, which has no focus regions, so focus is unsupported
        // until the switch to the back one.
        assertTrue(engine.isCameraOn() && !engine.isCameraSupportFocusPoint());
        assertEquals(0, engine.switchCamera());
        assertEquals(AliRTCCameraType.AliRTCCameraBack, engine.getCurrentCameraType());
        assertTrue(engine.isCameraSupportFocusPoint());
        localView();
        // Points are normalised by the view size: 540 by 960 on 1080 by 1920 gives 0.5, 0.5, and
        // 270 by 480 gives 0.25, 0.25.
        assertEquals(0, engine.setCameraFocusPoint(540, 960));
        assertArrayEquals(new float[] {0.5f, 0.5f}, handle().focusPoint, 0);
        assertEquals(0, engine.setCameraExposurePoint(270, 480));
        assertArrayEquals(new float[] {0.25f, 0.25f}, handle().exposurePoint, 0);
        assertTrue(engine.isCameraAutoFocusFaceModeSupported() && engine.setCameraAutoFocusFaceModeEnabled(true));
        engine.enableLocalVideo(false);
        engine.muteLocalCamera(true, CAMERA);
        assertTrue(handle().faceFocus && !handle().localVideo && handle().mutedTracks == 1);
        AliEngineCameraCapturerConfiguration config = new AliEngineCameraCapturerConfiguration();
        config.preference = AliEngineCaptureOutputPreference.AliEngineCaptureOutputPreferencePreview;
        engine.setCameraCapturerConfiguration(config);
        // Applying a fresh configuration with its direction left at the default puts the camera
        // back to front; the Preview preference arrives as 2.
        assertEquals(AliRTCCameraType.AliRTCCameraFront, engine.getCurrentCameraType());
        assertEquals(2, handle().capturePreference);
        engine.stopPreview();
        assertFalse(engine.isCameraOn());
    }

    @Test
    public void focusNeedsPreviewAViewSizeAndACameraThatCanDoIt() {
        addCamera("0", BACK);
        AliEngineCameraCapturerConfiguration config = new AliEngineCameraCapturerConfiguration();
        config.cameraDirection = AliEngineCameraDirection.AliEngineCameraDirectionBack;
        engine.setCameraCapturerConfiguration(config);
        localView();
        assertEquals(-1, engine.setCameraFocusPoint(540, 960));
        engine.startPreview();
        engine.setLocalViewConfig(null, CAMERA);
        // With preview running but the local view cleared there is no size to scale by, so the
        // call fails and no point reaches native.
        assertEquals(-1, engine.setCameraFocusPoint(540, 960));
        assertNull(handle().focusPoint);
        // With only one camera a switch fails; once a front camera is added it succeeds, and that
        // camera's lack of regions makes focus and face mode fail.
        assertEquals(-1, engine.switchCamera());
        addCamera("1", FRONT);
        assertEquals(0, engine.switchCamera());
        localView();
        assertEquals(-1, engine.setCameraFocusPoint(540, 960));
        assertFalse(engine.setCameraAutoFocusFaceModeEnabled(true));
    }

    @Test
    public void publishFlagsAndEncoderSettings() {
        engine.publishLocalVideoStream(false);
        join();
        engine.publishLocalVideoStream(false);
        engine.publishLocalAudioStream(false);
        engine.publishLocalDualStream(true);
        idle();
        assertFalse(engine.isLocalVideoStreamPublished() || engine.isLocalAudioStreamPublished());
        assertTrue(engine.isDualStreamPublished());
        // Unpublishing video before and after joining produces no video publish event, while the
        // audio and dual-stream changes each report their new state.
        assertEquals(0, rec.count("onVideoPublishStateChanged"));
        assertEquals(AliRtcPublishState.AliRtcPublishStateNotPublished, rec.last("onAudioPublishStateChanged")[1]);
        assertEquals(AliRtcPublishState.AliRtcPublishStatePublished, rec.last("onDualStreamPublishStateChanged")[1]);
        engine.muteLocalMic(true, AliRtcMuteLocalAudioMode.AliRtcMuteOnlyMicAudioMode);
        // The mic-only mute mode arrives as 2.
        assertTrue(handle().micMuted && handle().micMuteMode == 2);
        AliRtcVideoEncoderConfiguration video = new AliRtcVideoEncoderConfiguration();
        video.dimensions.width = 1280;
        video.bitrate = 1200;
        engine.setVideoEncoderConfiguration(video);
        // Only width and bitrate are set; the other entries are what the default configuration
        // converts to.
        assertArrayEquals(new int[] {1280, 480, 15, 1200, 0, 0, 0}, handle().encoder);
        engine.setScreenShareEncoderConfiguration(new AliRtcScreenShareEncoderConfiguration());
        assertArrayEquals(new int[] {1280, 720, 5, 0, 0}, handle().screenEncoder);
        byte[] attr = {1};
        engine.setPublishVideoStreamAttribute(CAMERA, attr);
        // assertSame: native holds the very array that was passed in.
        assertSame(attr, handle().streamAttributes.get(1));
    }

    @Test
    public void beautyAndWatermarkPerTrack() {
        AliRtcBeautyConfig beauty = new AliRtcBeautyConfig();
        beauty.whiteningLevel = 0.3f;
        beauty.smoothnessLevel = 0.7f;
        assertEquals(0, engine.setBeautyEffect(true, beauty));
        assertTrue(handle().beauty && handle().whitening == 0.3f && handle().smoothness == 0.7f);
        AliRtcWatermarkConfig config = new AliRtcWatermarkConfig();
        assertEquals(0, engine.addVideoWatermark(AliRtcVideoTrack.AliRtcVideoTrackBoth, "/sdcard/logo.png", config));
        assertEquals(0, engine.clearVideoWatermark(CAMERA));
        // A watermark for both tracks is stored under keys 1 and 2; clearing the camera track
        // removes key 1 only.
        assertNull(handle().watermarks.get(1));
        assertSame(config, handle().watermarks.get(2).second);
    }
}
