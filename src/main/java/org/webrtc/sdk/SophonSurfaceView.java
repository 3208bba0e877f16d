/*
 * Forwards the SurfaceView holder's surface life cycle to the listener, passing along the status
 * last set by the engine. The constructor registers the view as the holder's callback; creation
 * stores the surface and sets the flag before notifying, a change refreshes the surface and passes
 * the new size, and destruction clears the flag, notifies with the still-valid surface, then drops
 * it.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.webrtc.model.SophonViewStatus;

/** A SurfaceView render sink: forwards its holder's surface life cycle to the listener. */
public class SophonSurfaceView extends SurfaceView implements IVideoRenderSink, SurfaceHolder.Callback {
    private volatile boolean created;
    private volatile Surface surface;
    // Set by engine calls, read by the surface callbacks: possibly different threads.
    private volatile SophonViewStatus status;
    private volatile SophonSurfaceChange listener;

    public SophonSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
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
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
        created = true;
        SophonSurfaceChange l = listener;
        if (l != null) {
            // Passes the view's own width and height; the buffer size comes with the
            // surfaceChanged call that follows.
            l.onsurfaceCreated(surface, getWidth(), getHeight(), status);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surface = holder.getSurface();
        SophonSurfaceChange l = listener;
        if (l != null) {
            l.onSurfaceChange(surface, width, height, status);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // isCreate() is already false while the listener runs, but getSurface() still returns the
        // surface until the listener returns.
        created = false;
        SophonSurfaceChange l = listener;
        if (l != null) {
            l.onSurfaceDestroyed(surface, status);
        }
        surface = null;
    }
}
