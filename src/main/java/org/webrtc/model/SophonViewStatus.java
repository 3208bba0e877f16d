package org.webrtc.model;

import android.view.View;

import com.alivc.rtc.AliRtcEngine;

import java.lang.ref.WeakReference;

/**
 * What the engine recorded for one render view: the view (held weakly), its canvas, track and
 * user, and whether its window has been added to the native side.
 */
public class SophonViewStatus {
    /**
     * Held weakly so this record does not keep the view alive; get() returns null once the view is
     * collected.
     */
    public WeakReference<View> view;
    public AliRtcEngine.AliRtcVideoCanvas videoCanvas;
    public AliRtcEngine.AliRtcVideoTrack videoTrack;
    public String uId;
    /**
     * Stays false until the window is added on the native side.
     */
    public boolean addDisplayWindow;

    public void setVideoCanvas(AliRtcEngine.AliRtcVideoCanvas videoCanvas) {
        this.videoCanvas = videoCanvas;
    }

    public void setVideoTrack(AliRtcEngine.AliRtcVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public void setUid(String uId) {
        this.uId = uId;
    }

    public void setAddDisplayWindow(boolean addDisplayWindow) {
        this.addDisplayWindow = addDisplayWindow;
    }
}
