package org.webrtc.sdk;

import android.view.Surface;

import org.webrtc.model.SophonViewStatus;

/** A view the engine renders into through its Surface. */
public interface IVideoRenderSink {
    /** True while the view's surface exists. */
    boolean isCreate();

    /**
     * Null while no surface exists, in both views here.
     */
    Surface getSurface();

    /**
     * This status is passed back in every listener callback.
     */
    void setSophonViewStatus(SophonViewStatus status);

    void setListener(SophonSurfaceChange listener);

    void removeListener();
}
