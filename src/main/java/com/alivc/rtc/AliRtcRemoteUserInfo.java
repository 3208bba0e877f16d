/*
 * Holds one remote user's ID and display name, both set only by the constructor, plus a camera
 * canvas and a screen canvas that start null and can be set and read at any time. No getter
 * returns displayName; it appears only in toString, which prints every field, with a null canvas
 * shown as "null".
 */
package com.alivc.rtc;

/** A remote user as the engine reports it, with the canvases the app set for its camera and screen tracks. */
public class AliRtcRemoteUserInfo {
    private String userID;
    private String displayName;
    private AliRtcEngine.AliRtcVideoCanvas cameraCanvas;
    private AliRtcEngine.AliRtcVideoCanvas screenCanvas;

    public AliRtcRemoteUserInfo(String userID, String displayName) {
        this.userID = userID;
        this.displayName = displayName;
    }

    public String getUserID() {
        return userID;
    }

    public AliRtcEngine.AliRtcVideoCanvas getCameraCanvas() {
        return cameraCanvas;
    }

    /**
     * Replaces any earlier canvas; passing null clears it.
     */
    public void setCameraCanvas(AliRtcEngine.AliRtcVideoCanvas cameraCanvas) {
        this.cameraCanvas = cameraCanvas;
    }

    public AliRtcEngine.AliRtcVideoCanvas getScreenCanvas() {
        return screenCanvas;
    }

    public void setScreenCanvas(AliRtcEngine.AliRtcVideoCanvas screenCanvas) {
        this.screenCanvas = screenCanvas;
    }

    @Override
    public String toString() {
        return "AliRtcRemoteUserInfo{userID=" + userID + ", displayName=" + displayName
                + ", cameraCanvas=" + cameraCanvas + ", screenCanvas=" + screenCanvas + "}";
    }
}
