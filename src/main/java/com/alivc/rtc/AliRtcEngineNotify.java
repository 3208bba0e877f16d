/*
 * Gathers callbacks about remote users, first frames and packets, mute and activity changes,
 * messages, audio routing and focus, statistics, recording and relays as public methods with empty
 * bodies, so a subclass overrides only those it needs and any other call does nothing. The class
 * holds no state and calls nothing itself. Most argument types are nested types of AliRtcEngine,
 * so changing one of those types changes these signatures and every override of them.
 */
package com.alivc.rtc;

/** Notifications about remote users, media and statistics: extend it and override the callbacks you need. */
public abstract class AliRtcEngineNotify {
    public void onRemoteUserOnLineNotify(String uid, int elapsed) {}

    public void onRemoteUserOffLineNotify(String uid, int reason) {}

    /**
     * One call carries both the audio and the video track value of a user, so an override sees
     * them together rather than per track.
     */
    public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack,
            AliRtcEngine.AliRtcVideoTrack videoTrack) {}

    public void onBye(int code) {}

    public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int width, int height, int elapsed) {}

    /**
     * Unlike the remote variant above, this takes no uid or track, only size and elapsed.
     */
    public void onFirstLocalVideoFrameDrawn(int width, int height, int elapsed) {}

    public void onFirstAudioPacketSent(String uid, int timeCost) {}

    public void onFirstVideoPacketSent(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) {}

    public void onFirstAudioPacketReceived(String uid, int timeCost) {}

    public void onFirstVideoPacketReceived(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) {}

    public void onFirstVideoFrameReceived(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) {}

    public void onFirstRemoteAudioDecoded(String uid, int elapsed) {}

    public void onUserAudioMuted(String uid, boolean isMute) {}

    public void onUserVideoMuted(String uid, boolean isMute) {}

    public void onUserVideoEnabled(String uid, boolean isEnable) {}

    public void onUserAudioInterruptedBegin(String uid) {}

    public void onUserAudioInterruptedEnded(String uid) {}

    public void onUserWillResignActive(String uid) {}

    public void onUserWillBecomeActive(String uid) {}

    public void onMessage(String tid, String contentType, String content) {}

    /**
     * Takes an int result where onMessage takes a String tid; the two signatures are otherwise
     * alike.
     */
    public void onUplinkChannelMessage(int result, String contentType, String content) {}

    public void onAudioRouteChanged(AliRtcEngine.AliRtcAudioRouteType routeType) {}

    /**
     * focusChange is a plain int, not an engine enum as in onAudioRouteChanged above.
     */
    public void onAudioFocusChange(int focusChange) {}

    public void onAliRtcStats(AliRtcEngine.AliRtcStats stats) {}

    public void onRtcLocalAudioStats(AliRtcEngine.AliRtcLocalAudioStats stats) {}

    public void onRtcRemoteAudioStats(AliRtcEngine.AliRtcRemoteAudioStats stats) {}

    public void onRtcLocalVideoStats(AliRtcEngine.AliRtcLocalVideoStats stats) {}

    public void onRtcRemoteVideoStats(AliRtcEngine.AliRtcRemoteVideoStats stats) {}

    public void onAudioPlayingStateChanged(AliRtcEngine.AliRtcAudioPlayingStateCode state,
            AliRtcEngine.AliRtcAudioPlayingErrorCode errorCode) {}

    public void onRemoteAudioAccompanyStarted(String uid) {}

    public void onRemoteAudioAccompanyFinished(String uid) {}

    public void onAudioEffectFinished(int soundId) {}

    public void onMediaRecordEvent(int event, String filePath) {}

    /**
     * The payload is a raw byte array with no separate length or encoding argument, so an override
     * takes its length from the array itself.
     */
    public void onMediaExtensionMsgReceived(String uid, byte[] message) {}

    public void onChannelRelayStateChanged(int state, int code, String message) {}

    public void onChannelRelayEvent(int event) {}

    public void onRemoteVideoChanged(String uid, AliRtcEngine.AliRtcVideoTrack trackType,
            AliRtcEngine.AliRtcVideoState state, AliRtcEngine.AliRtcVideoReason reason) {}
}
