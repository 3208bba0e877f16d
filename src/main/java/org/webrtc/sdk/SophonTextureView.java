package org.webrtc.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import org.webrtc.model.SophonViewStatus;

/** A TextureView render sink: wraps its SurfaceTexture in a Surface and reports its life cycle. */
public class SophonTextureView extends TextureView implements IVideoRenderSink, TextureView.SurfaceTextureListener {
    private volatile boolean created;
    private volatile Surface surface;
    // Set by engine calls, read by the surface callbacks: possibly different threads.
    private volatile SophonViewStatus status;
    private volatile SophonSurfaceChange listener;

    public SophonTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public boolean isCreate() {
        return created;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public void setSophonViewStatus(SophonViewStatus status) {
        this.status = status;
    }

    @Override
    public void setListener(SophonSurfaceChange listener) {
        this.listener = listener;
    }

    @Override
    public void removeListener() {
        listener = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Each new SurfaceTexture gets its own Surface, released when the texture is destroyed.
        surface = new Surface(surfaceTexture);
        created = true;
        SophonSurfaceChange l = listener;
        if (l != null) {
            l.onsurfaceCreated(surface, width, height, status);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        SophonSurfaceChange l = listener;
        if (l != null) {
            // The Surface stays the same on resize; only the size passed on changes.
            l.onSurfaceChange(surface, width, height, status);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        created = false;
        // Kept locally so the listener gets the old Surface before it is released; rendering into
        // it must stop before the callback returns.
        Surface old = surface;
        SophonSurfaceChange l = listener;
        if (l != null) {
            l.onSurfaceDestroyed(old, status);
        }
        if (old != null) {
            old.release();
        }
        surface = null;
        // true: the SurfaceTexture is released by the TextureView itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // A new frame was drawn into the texture; the engine renders through the Surface, nothing to do.
    }
}
