package org.webrtc.sdk;

import android.view.Surface;

import org.webrtc.model.SophonViewStatus;

/** Told by a render view when its surface is created, resized or destroyed. */
public interface SophonSurfaceChange {
    /**
     * Width and height are the surface's size in pixels.
     */
    void onsurfaceCreated(Surface surface, int width, int height, SophonViewStatus status);

    void onSurfaceChange(Surface surface, int width, int height, SophonViewStatus status);

    /**
     * The surface is still valid during this call; the view drops it afterwards.
     */
    void onSurfaceDestroyed(Surface surface, SophonViewStatus status);
}
