/*
 * Checks how the engine binds render canvases to video tracks and surfaces, how it manages remote
 * subscriptions and user queries, and how it answers snapshots. Views come from
 * createRenderTextureView and get their surface through surface(), which calls the view's
 * SurfaceTextureListener. Each test then reads the render configs the engine stored in handle():
 * local ones are keyed by track value, remote ones by "uid/trackValue" and live streaming has a
 * single slot. Remote users are created with FarEnd's static methods, and tests call idle() before
 * reading callbacks recorded in rec.
 */
package com.alivc.rtc;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import com.alivc.rtc.AliRtcEngine.*;
import com.alivc.rtc.internal.AliRendererConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.sdk.SophonTextureView;
import rtcengine.FarEnd;

// A SurfaceView gets no surface on this host: views are TextureViews.
@RunWith(RobolectricTestRunner.class)
public class ViewSubscribeTest extends EngineFixture {
    /**
     * Camera and screen carry track values 1 and 2, which are the keys the render maps use in
     * these tests, as in localRender.get(2) or "1001/1".
     */
    static final AliRtcVideoTrack CAMERA = AliRtcVideoTrack.AliRtcVideoTrackCamera;
    static final AliRtcVideoTrack SCREEN = AliRtcVideoTrack.AliRtcVideoTrackScreen;
    /**
     * Passed to every listener callback in a test, so all views of one test share this texture.
     */
    final SurfaceTexture texture = new SurfaceTexture(0);

    /**
     * Every view-based canvas uses Fill mode, and assertWindow expects displayMode 2 for the
     * configs built from it.
     */
    static AliRtcVideoCanvas canvas(TextureView view) {
        AliRtcVideoCanvas canvas = new AliRtcVideoCanvas();
        canvas.view = view;
        canvas.renderMode = AliRtcRenderMode.AliRtcRenderModeFill;
        return canvas;
    }

    /** The window system lays the view out and hands it a surface or a new size. */
    static void surface(TextureView view, SurfaceTexture texture, int w, int h, boolean resize) {
        // Lays the view out before the listener fires, so the view already has the new size when
        // the engine reads it.
        view.layout(0, 0, w, h);
        // Picks a size change for a view that already has its surface, and first availability
        // otherwise.
        if (resize) {
            view.getSurfaceTextureListener().onSurfaceTextureSizeChanged(texture, w, h);
        } else {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, w, h);
        }
    }

    static void assertWindow(TextureView view, int w, int h, AliRendererConfig c) {
        // The config must point at the view's own Surface object, not a copy.
        assertSame(((SophonTextureView) view).getSurface(), c.displayView);
        // The renderId is the Surface's hashCode, and the size is the one last given to the
        // listener.
        assertArrayEquals(new int[] {c.displayView.hashCode(), w, h, 2}, new int[] {c.renderId, c.width, c.height, c.displayMode});
    }

    @Test
    public void viewsGetTheirWindowOnceTheSurfaceExists() {
        engine.startPreview();
        TextureView local = engine.createRenderTextureView(app);
        engine.setLocalViewConfig(canvas(local), CAMERA);
        // Binding before a surface exists stores nothing; the config appears only at
        // onSurfaceTextureAvailable.
        assertNull(handle().localRender.get(1));
        surface(local, texture, 1080, 1920, false);
        assertWindow(local, 1080, 1920, handle().localRender.get(1));
        idle();
        // The first-frame callback reports 640, 480 and 0, not the 1080x1920 view size.
        assertArrayEquals(new Object[] {640, 480, 0}, rec.last("onFirstLocalVideoFrameDrawn"));
        // A resize updates the stored config in place, to 720x1280.
        surface(local, texture, 720, 1280, true);
        assertWindow(local, 720, 1280, handle().localRender.get(1));
        local.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        // Losing the surface removes the local config while the canvas stays bound.
        assertNull(handle().localRender.get(1));
        join();
        FarEnd.join("room", "1001");
        TextureView view = engine.createRenderTextureView(app);
        AliRtcVideoCanvas canvas = canvas(view);
        engine.setRemoteViewConfig(canvas, "1001", CAMERA);
        surface(view, texture, 640, 360, false);
        assertWindow(view, 640, 360, handle().remoteRender.get("1001/1"));
        // The user info keeps the very canvas object that was bound, not an equal one.
        assertSame(canvas, engine.getUserInfo("1001").getCameraCanvas());
        TextureView live = engine.createRenderTextureView(app);
        engine.setLiveStreamingViewConfig(canvas(live), "1001");
        // The live view gets 400x300 and then a resize to 200x150, so the config must hold the
        // latest size.
        surface(live, texture, 400, 300, false);
        surface(live, texture, 200, 150, true);
        assertWindow(live, 200, 150, handle().liveRender);
        live.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        assertNull(handle().liveRender);
    }

    @Test
    public void rebindingClearingAndTextures() {
        TextureView view = engine.createRenderTextureView(app);
        // Here the surface exists before binding, so the config is stored at once.
        surface(view, texture, 640, 360, false);
        engine.setLocalViewConfig(canvas(view), SCREEN);
        // A local screen config gets mirrorMode 2.
        assertEquals(2, handle().localRender.get(2).mirrorMode);
        // A null canvas clears the track, returns 0 and leaves the local map empty.
        assertEquals(0, engine.setLocalViewConfig(null, SCREEN));
        assertEquals(0, handle().localRender.size());
        engine.setRemoteViewConfig(canvas(view), "1001", CAMERA);
        // Rebinding the same view for the same user to SCREEN moves the config from "1001/1" to
        // "1001/2".
        assertEquals(0, engine.setRemoteViewConfig(canvas(view), "1001", SCREEN));
        assertNull(handle().remoteRender.get("1001/1"));
        assertNotNull(handle().remoteRender.get("1001/2"));
        // An empty canvas, track No and track Both are each refused with -1.
        assertEquals(-1, engine.setRemoteViewConfig(new AliRtcVideoCanvas(), "1001", SCREEN));
        assertEquals(-1, engine.setRemoteViewConfig(canvas(view), "1001", AliRtcVideoTrack.AliRtcVideoTrackNo));
        assertEquals(-1, engine.setRemoteViewConfig(canvas(view), "1001", AliRtcVideoTrack.AliRtcVideoTrackBoth));
        // Although these calls return -1, no remote config remains after them.
        assertEquals(0, handle().remoteRender.size());
        AliRtcVideoCanvas tex = new AliRtcVideoCanvas();
        // A canvas with only a textureId and no view is accepted, and that id becomes the
        // renderId, here 7.
        tex.textureId = 7;
        assertEquals(0, engine.setRemoteViewConfig(tex, "1002", CAMERA));
        assertEquals(7, handle().remoteRender.get("1002/1").renderId);
    }

    @Test
    public void textureCanvasesAreRemoved() {
        AliRtcVideoCanvas tex = new AliRtcVideoCanvas();
        tex.textureId = 7;
        engine.setLocalViewConfig(tex, SCREEN);
        engine.setRemoteViewConfig(tex, "1002", CAMERA);
        assertEquals(0, engine.setLocalViewConfig(null, SCREEN));
        // An empty canvas for the camera removes the remote texture config; its return value is
        // not checked here.
        engine.setRemoteViewConfig(new AliRtcVideoCanvas(), "1002", CAMERA);
        assertNull(handle().localRender.get(2));
        assertNull(handle().remoteRender.get("1002/1"));
    }

    @Test
    public void aUsersOtherTrackCanvasIsKept() {
        join();
        FarEnd.join("room", "1001");
        TextureView a = engine.createRenderTextureView(app), b = engine.createRenderTextureView(app), c = engine.createRenderTextureView(app);
        for (TextureView v : new TextureView[] {a, b, c}) {
            // All three views have surfaces before any binding, so each bind stores a config at
            // once.
            surface(v, texture, 640, 360, false);
        }
        AliRtcVideoCanvas camera = canvas(a);
        engine.setRemoteViewConfig(camera, "1001", CAMERA);
        engine.setRemoteViewConfig(canvas(b), "1001", SCREEN);
        // Binding the screen canvas does not replace the camera canvas in the user info.
        assertSame(camera, engine.getUserInfo("1001").getCameraCanvas());
        engine.setRemoteViewConfig(canvas(c), "1001", CAMERA);
        // The surface of a, which was replaced by c, goes away later, and c's config must survive
        // it.
        a.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        assertWindow(c, 640, 360, handle().remoteRender.get("1001/1"));
    }

    @Test
    public void aLocalViewWhoseSurfaceCameBackCanBeCleared() {
        TextureView view = engine.createRenderTextureView(app);
        surface(view, texture, 640, 360, false);
        engine.setLocalViewConfig(canvas(view), CAMERA);
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        // When the surface comes back, the config is rebuilt from the canvas that is still bound.
        surface(view, texture, 640, 360, false);
        assertWindow(view, 640, 360, handle().localRender.get(1));
        assertEquals(0, engine.setLocalViewConfig(null, CAMERA));
        assertNull(handle().localRender.get(1));
    }

    @Test
    public void subscriptionsAndUserQueriesFollowTheChannel() {
        // 1001 joins and publishes before the local join, and 1002 after it, which covers both
        // ways of learning about a user.
        FarEnd.join("room", "1001", "ann");
        FarEnd.publish("room", "1001", true, CAMERA);
        join();
        FarEnd.join("room", "1002");
        FarEnd.publish("room", "1002", true, CAMERA);
        assertArrayEquals(new String[] {"1001", "1002"}, engine.getOnlineRemoteUsers());
        assertTrue(engine.getUserInfo("1001").toString().contains("displayName=ann"));
        // An unknown uid still yields a UserInfo that carries that id.
        assertEquals("9999", engine.getUserInfo("9999").getUserID());
        engine.subscribeRemoteAudioStream("1001", false);
        engine.subscribeAllRemoteAudioStreams(false);
        engine.subscribeAllRemoteVideoStreams(false);
        idle();
        // The counts include the states reported when the users' tracks first became available,
        // not only the changes made here.
        assertEquals(4, rec.count("onAudioSubscribeStateChanged"));
        assertEquals(4, rec.count("onVideoSubscribeStateChanged"));
        assertEquals(AliRtcSubscribeState.AliRtcSubscribeStateNotSubscribed, rec.last("onVideoSubscribeStateChanged")[2]);
        engine.setRemoteAudioVolume("1002", 40);
        engine.muteRemoteAudioPlaying("1002", true);
        engine.muteAllRemoteAudioPlaying(true);
        engine.muteAllRemoteVideoRendering(true);
        // Per-user volume and mute, and the two mute-all flags, are all kept in the handle.
        assertTrue(handle().remoteVolumes.get("1002") == 40 && handle().mutedRemoteAudio.contains("1002")
                && handle().muteAllRemoteAudio && handle().muteAllRemoteVideo);
        FarEnd.leave("room", "1001", 0);
        assertFalse(engine.isUserOnline("1001"));
        assertArrayEquals(new String[] {"1002"}, engine.getOnlineRemoteUsers());
    }

    @Test
    public void snapshotsAnswerWithTheTrackFrame() {
        AliRtcVideoEncoderConfiguration config = new AliRtcVideoEncoderConfiguration();
        // The local snapshot's 320 width follows from this encoder setting.
        config.dimensions.width = 320;
        engine.setVideoEncoderConfiguration(config);
        engine.startPreview();
        join();
        FarEnd.join("room", "1001");
        FarEnd.publish("room", "1001", true, CAMERA);
        engine.snapshotVideo(null, CAMERA);
        // A local snapshot reports uid "" and a 320x480 bitmap.
        assertShot("", 320, 480);
        engine.snapshotVideo("1001", CAMERA);
        // A remote snapshot uses the user's frame size, 640x360 by default.
        assertShot("1001", 640, 360);
    }

    void assertShot(String uid, int w, int h) {
        idle();
        Object[] s = rec.last("onSnapshotComplete");
        Bitmap b = (Bitmap) s[2];
        // The callback fields are the uid, the track, the bitmap and a success flag.
        assertArrayEquals(new Object[] {uid, CAMERA, true, w, h}, new Object[] {s[0], s[1], s[3], b.getWidth(), b.getHeight()});
    }

    @Test
    public void snapshotRefusalsAndMissingFrames() {
        join();
        FarEnd.join("room", "1001");
        // A null, No or Both track is refused before any request is made.
        assertEquals(-1, engine.snapshotVideo("1001", null));
        assertEquals(-1, engine.snapshotVideo("1001", AliRtcVideoTrack.AliRtcVideoTrackNo));
        assertEquals(-1, engine.snapshotVideo("1001", AliRtcVideoTrack.AliRtcVideoTrackBoth));
        assertEquals(0, engine.snapshotVideo("1001", CAMERA));
        idle();
        // 1001 never published, so the accepted request ends with a null bitmap and false.
        assertArrayEquals(new Object[] {"1001", CAMERA, null, false}, rec.last("onSnapshotComplete"));
        engine.destroy();
        engine = AliRtcEngine.getInstance(app, "");
        // A fresh engine from getInstance refuses a local snapshot with -1.
        assertEquals(-1, engine.snapshotVideo("", CAMERA));
    }
}
