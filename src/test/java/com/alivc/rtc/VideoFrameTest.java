/*
 * Tests the video frames exposed to the app. A sample observer gets local, pre-encode and remote
 * frames in the format and at the positions it asks for, and may change them and ask for
 * write-back. The getters then return the last frames. A texture observer can replace the camera
 * texture. External raw and texture frames reach the native side, with texture frames read back as
 * RGBA and their EGL context kept per track. frames() captures one local frame, sends one remote
 * frame from user 9 and idles so the callbacks run.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import com.alivc.rtc.AliRtcEngine.AliRtcRawDataFrame;
import com.alivc.rtc.AliRtcEngine.AliRtcRenderMode;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoFormat;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoSample;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoSourceType;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rtcengine.FarEnd;
import rtcengine.NativeRtcEngine;

@RunWith(RobolectricTestRunner.class)
public class VideoFrameTest extends EngineFixture {
    static final AliRtcVideoTrack CAMERA = AliRtcVideoTrack.AliRtcVideoTrackCamera;

    /** Keeps each sample by where it came from, adds 50 to its byte 0 and asks for write-back when keep is set. */
    static class Observer implements AliRtcEngine.AliRtcVideoObserver {
        /**
         * position tells the engine which callbacks to fire, format the pixel layout wanted; keep
         * is the write-back answer.
         */
        final int position;
        final AliRtcVideoFormat format;
        final boolean keep;
        /**
         * Samples keyed by callback and source type, e.g. "local AliRtcVideoSourceCameraLarge", or
         * "9 AliRtcVideoSourceCameraLarge" for remote user 9.
         */
        final Map<String, AliRtcVideoSample> got = new HashMap<>();

        Observer(int position, AliRtcVideoFormat format, boolean keep) {
            this.position = position;
            this.format = format;
            this.keep = keep;
        }

        boolean take(String key, AliRtcVideoSample s) {
            got.put(key, s);
            // Byte 0 shows whether a write-back took effect: a frame whose byte 0 is 1 reads 51
            // once kept.
            s.data[0] += 50;
            // The return value is the write-back request, so with keep false the engine's copy
            // stays as it was.
            return keep;
        }

        public int onGetObservedFramePosition() { return position; }
        public boolean onGetIfUserFetchObserverData() { return false; }
        public int onGetVideoAlignment() { return 0; }
        public AliRtcVideoFormat onGetVideoFormatPreference() { return format; }
        public boolean onGetObserverDataMirrorApplied() { return false; }
        public boolean onGetSmoothRenderingEnabled() { return false; }
        public boolean onLocalVideoSample(AliRtcVideoSourceType t, AliRtcVideoSample s) { return take("local " + t, s); }
        public boolean onPreEncodeVideoSample(AliRtcVideoSourceType t, AliRtcVideoSample s) { return take("encode " + t, s); }
        public boolean onRemoteVideoSample(String uid, AliRtcVideoSourceType t, AliRtcVideoSample s) { return take(uid + " " + t, s); }
    }

    static String layout(AliRtcVideoSample s) {
        // Joins format, size, the three strides and total length so a whole layout is checked in
        // one assertion.
        return s.format + " " + s.width + "x" + s.height + " " + s.strideY + "/" + s.strideU + "/" + s.strideV + " " + s.data.length;
    }

    private void frames() {
        // One camera frame and one remote frame, both handled on idle().
        NativeRtcEngine.of(engine).captureFrame();
        FarEnd.videoFrame("room", "9");
        idle();
    }

    @Test
    public void rawFramesReachTheObserverAndComeBackFromTheGetters() {
        // Position 7 fires the local, pre-encode and remote callbacks, as the getters below show;
        // keep=true writes each change back.
        Observer o = new Observer(7, AliRtcVideoFormat.AliRtcVideoFormatI420, true);
        engine.registerVideoSampleObserver(o);
        // Preview starts before join so the camera is running when frames() captures.
        engine.startPreview();
        join();
        FarEnd.join("room", "9");
        FarEnd.publish("room", "9", false, CAMERA);
        frames();

        // frame n holds n + i at byte i: capture is frame 1, the pre-encode copy 2, the remote frame 3
        AliRtcVideoSample local = o.got.get("local AliRtcVideoSourceCameraLarge");
        // I420 at 640x480: Y stride 640, U and V 320, total 307200 + 2*76800 = 460800 bytes.
        assertEquals("AliRtcVideoFormatI420 640x480 640/320/320 460800", layout(local));
        assertEquals(2, local.data[1]);
        AliRtcVideoSample remote = o.got.get("9 AliRtcVideoSourceCameraLarge");
        // Remote frame at 640x360: 230400 + 2*57600 = 345600 bytes.
        assertEquals("AliRtcVideoFormatI420 640x360 640/320/320 345600", layout(remote));
        assertEquals(4, remote.data[1]);

        // written back: the encoder took the captured frame as the observer left it, and changed it again
        AliRtcVideoSample s = new AliRtcVideoSample();
        assertTrue(engine.getVideoCaptureData(CAMERA, s));
        // Capture frame byte 0 was 1, plus the 50 written back.
        assertEquals(51, s.data[0]);
        assertEquals(layout(local), layout(s));
        // The pre-encode copy started from the written-back 51 and gained another 50, giving 101.
        assertTrue(engine.getVideoPreEncoderData(CAMERA, s));
        assertEquals(101, s.data[0]);
        assertTrue(engine.getVideoRenderData("9", CAMERA, s));
        // Remote frame 3 at byte 0, plus 50.
        assertEquals(53, s.data[0]);
        assertEquals(layout(remote), layout(s));
    }

    @Test
    public void observerPositionsFormatWriteBackAndUnregister() {
        AliRtcVideoSample s = new AliRtcVideoSample();
        // Before any observer or frame, both getters return false.
        assertFalse(engine.getVideoCaptureData(CAMERA, s));
        assertFalse(engine.getVideoRenderData("9", CAMERA, s));

        // Position 4 fires only the remote callback, so the map will hold one entry; keep=false
        // means nothing is written back.
        Observer o = new Observer(4, AliRtcVideoFormat.AliRtcVideoFormatRGBA, false);
        engine.registerVideoSampleObserver(o);
        engine.startPreview();
        join();
        FarEnd.join("room", "9");
        FarEnd.publish("room", "9", false, CAMERA);
        frames();
        assertEquals(1, o.got.size());
        AliRtcVideoSample remote = o.got.get("9 AliRtcVideoSourceCameraLarge");
        // RGBA stride is 640*4 = 2560 with no chroma planes, total 2560*360 = 921600 bytes.
        assertEquals("AliRtcVideoFormatRGBA 640x360 2560/0/0 921600", layout(remote));
        assertTrue(engine.getVideoRenderData("9", CAMERA, s));
        // Not written back, so byte 0 keeps the remote frame's 3.
        assertEquals(3, s.data[0]);
        assertTrue(engine.getVideoCaptureData(CAMERA, s));
        // The capture getter still serves the local frame in the observer's format, 2560*480 =
        // 1228800 bytes, though no local callback fired.
        assertEquals("AliRtcVideoFormatRGBA 640x480 2560/0/0 1228800", layout(s));

        // After unregistering no callback fires and the capture getter returns false again.
        engine.unRegisterVideoSampleObserver();
        o.got.clear();
        frames();
        assertTrue(o.got.isEmpty());
        assertFalse(engine.getVideoCaptureData(CAMERA, s));
    }

    @Test
    public void textureObserverSwapsTheTextureUntilUnregistered() {
        List<String> calls = new ArrayList<>();
        engine.registerLocalVideoTextureObserver(new AliRtcEngine.AliRtcTextureObserver() {
            // Records whether a non-zero context was passed.
            public void onTextureCreate(long context) { calls.add("create " + (context != 0)); }
            public int onTextureUpdate(int id, int w, int h, AliRtcVideoSample s) {
                // Records the texture size, the I420 sample length and byte 1, which is 2 for
                // capture frame 1.
                calls.add("update " + w + "x" + h + " " + s.data.length + " " + s.data[1]);
                // The returned id is the texture the engine uses from then on.
                return id + 100;
            }
            public void onTextureDestroy() { calls.add("destroy"); }
        });
        engine.startPreview();
        NativeRtcEngine.of(engine).captureFrame();
        idle();
        int own = handle().cameraTexture;
        assertTrue(own > 0);
        // The engine must use the id the observer returned, not its own texture.
        assertEquals(own + 100, handle().usedTexture);

        // Unregistering calls destroy once, so the second frame makes no update call and the
        // camera's own texture is used.
        engine.unRegisterLocalVideoTextureObserver();
        NativeRtcEngine.of(engine).captureFrame();
        idle();
        assertEquals(own, handle().usedTexture);
        assertEquals(List.of("create true", "update 640x480 460800 2", "destroy"), calls);
    }

    @Test
    public void externalRawFrameReachesNative() {
        engine.setExternalVideoSource(true, false, CAMERA, AliRtcRenderMode.AliRtcRenderModeAuto);
        // A 2x2 I420 frame: 4 Y bytes with line size 2, then one U and one V byte with line size
        // 1, 6 bytes in all.
        byte[] i420 = {1, 2, 3, 4, 5, 6};
        assertEquals(0, engine.pushExternalVideoFrame(new AliRtcRawDataFrame(i420, AliRtcVideoFormat.AliRtcVideoFormatI420,
                2, 2, new int[] {2, 1, 1}, 0, 6), CAMERA));
        // The frame is stored under the camera track value with format, size, line sizes and bytes
        // as pushed.
        AliRtcRawDataFrame got = handle().pushed.get(CAMERA.getValue());
        assertEquals(AliRtcVideoFormat.AliRtcVideoFormatI420, got.format);
        assertEquals(2, got.width);
        assertEquals(2, got.height);
        assertArrayEquals(new int[] {2, 1, 1}, got.lineSize);
        assertArrayEquals(i420, got.frame);
    }

    private static AliRtcRawDataFrame texture(int id, EGLContext context) {
        // A 4x2 OES texture frame with the given id and EGL context.
        return new AliRtcRawDataFrame(id, AliRtcVideoFormat.AliRtcVideoFormatTextureOES, 4, 2, new float[16], 0, 0, 0, 0, context);
    }

    @Test
    public void textureFramesAreReadBackPerTrackEglBase() {
        AliRtcEngineImpl impl = (AliRtcEngineImpl) engine;
        AliRtcVideoTrack screen = AliRtcVideoTrack.AliRtcVideoTrackScreen;
        engine.setExternalVideoSource(true, true, CAMERA, AliRtcRenderMode.AliRtcRenderModeAuto);
        engine.setExternalVideoSource(true, true, screen, AliRtcRenderMode.AliRtcRenderModeAuto);
        EGLContext a = EGL14.eglGetCurrentContext();
        EGLContext b = EGL14.eglGetCurrentContext();
        // A negative texture id or a null EGL context is refused, and nothing reaches the native
        // side.
        assertEquals(-1, engine.pushExternalVideoFrame(texture(-1, a), CAMERA));
        assertEquals(-1, engine.pushExternalVideoFrame(texture(5, null), CAMERA));
        assertNull(handle().pushed.get(CAMERA.getValue()));

        assertEquals(0, engine.pushExternalVideoFrame(texture(5, a), CAMERA));
        AliRtcRawDataFrame got = handle().pushed.get(CAMERA.getValue());
        // Read back as RGBA: line size 4*4 = 16, and 16*2 = 32 bytes.
        assertEquals(AliRtcVideoFormat.AliRtcVideoFormatRGBA, got.format);
        assertArrayEquals(new int[] {16, 0, 0}, got.lineSize);
        assertEquals(32, got.frame.length);
        // The context is kept per track: a new camera context replaces the camera one, and a
        // screen push sets only the screen one.
        assertSame(a, impl.mLastCaptureEglContext14);
        assertEquals(0, engine.pushExternalVideoFrame(texture(5, b), CAMERA));
        assertSame(b, impl.mLastCaptureEglContext14);
        assertEquals(0, engine.pushExternalVideoFrame(texture(6, a), screen));
        assertSame(a, impl.mLastScreenEglContext14);
        assertSame(b, impl.mLastCaptureEglContext14);

        // Turning off the camera's external source clears both kept contexts, the screen one
        // included.
        engine.setExternalVideoSource(false, true, CAMERA, AliRtcRenderMode.AliRtcRenderModeAuto);
        assertNull(impl.mLastCaptureEglContext14);
        assertNull(impl.mLastScreenEglContext14);
    }
}
