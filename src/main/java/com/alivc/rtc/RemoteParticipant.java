package com.alivc.rtc;

/** The canvases an app has set for one remote user's camera and screen tracks. */
public class RemoteParticipant {
    /**
     * Both canvases are null until set. No user id is kept, so which user they belong to is up to
     * whoever holds the instance.
     */
    private AliRtcEngine.AliRtcVideoCanvas cameraCanvas;
    private AliRtcEngine.AliRtcVideoCanvas screenCanvas;

    public AliRtcEngine.AliRtcVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }

    public void setCameraCanvas(AliRtcEngine.AliRtcVideoCanvas cameraCanvas) {
        this.cameraCanvas = cameraCanvas;
    }

    public AliRtcEngine.AliRtcVideoCanvas getScreenCanvas() {
        return screenCanvas;
    }

    public void setScreenCanvas(AliRtcEngine.AliRtcVideoCanvas screenCanvas) {
        this.screenCanvas = screenCanvas;
    }
}
