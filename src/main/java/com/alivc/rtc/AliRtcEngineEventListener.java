/*
 * Gathers the engine's callbacks as public methods with empty bodies, so a subclass overrides only
 * the ones it needs and any other call does nothing. The class holds no state and calls nothing
 * itself. Subclasses bind to these exact names and parameter lists, so renaming a method or
 * changing its parameters turns an existing override not marked @Override into an unrelated
 * method.
 */
package com.alivc.rtc;

import android.graphics.Bitmap;

/** Engine events for an app: extend it and override the callbacks you need. */
public abstract class AliRtcEngineEventListener {
    public void onJoinChannelResult(int result, String channel, int elapsed) {}

    public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {}

    /**
     * Both quality arguments share one enum type, so an override must tell up from down by
     * position, not by type.
     */
    public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality,
            AliRtcEngine.AliRtcNetworkQuality downQuality) {}

    public void onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality quality) {}

    public void onOccurWarning(int warn, String message) {}

    public void onOccurError(int error, String message) {}

    public void onPerformanceLow() {}

    /**
     * An override must use this name exactly as spelled here; a differently spelled method is not
     * an override of this one.
     */
    public void onPermormanceRecovery() {}

    public void onConnectionLost() {}

    public void onTryToReconnect() {}

    public void onConnectionRecovery() {}

    public void onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus status,
            AliRtcEngine.AliRtcConnectionStatusChangeReason reason) {}

    public void onUpdateRoleNotify(AliRtcEngine.AliRTCSdkClientRole oldRole, AliRtcEngine.AliRTCSdkClientRole newRole) {}

    /**
     * All four publish-state callbacks share this signature: old state, new state, an elapsed int
     * and the channel. The subscribe callbacks below repeat it with a leading uid.
     */
    public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState,
            int elapseSinceLastState, String channel) {}

    public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState,
            int elapseSinceLastState, String channel) {}

    public void onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState,
            int elapseSinceLastState, String channel) {}

    public void onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState,
            int elapseSinceLastState, String channel) {}

    public void onAudioSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState,
            AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {}

    public void onVideoSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState,
            AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {}

    public void onScreenShareSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState,
            AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) {}

    /**
     * Its states are AliRtcVideoStreamType values, not the AliRtcSubscribeState values the other
     * subscribe callbacks use.
     */
    public void onSubscribeStreamTypeChanged(String uid, AliRtcEngine.AliRtcVideoStreamType oldStreamType,
            AliRtcEngine.AliRtcVideoStreamType newStreamType, int elapseSinceLastState, String channel) {}

    /** The bitmap is recycled when this returns; copy it to keep it. bitmap is null when success is false. */
    public void onSnapshotComplete(String userId, AliRtcEngine.AliRtcVideoTrack track, Bitmap bitmap, boolean success) {}

    public void onLiveStreamingSignalingResult(int result) {}

    public void onPublishLiveStreamStateChanged(String streamUrl, AliRtcEngine.AliRtcLiveTranscodingState state,
            AliRtcEngine.AliEngineLiveTranscodingErrorCode errorCode) {}

    /**
     * Takes only a URL and a status, with no error code, unlike onPublishLiveStreamStateChanged
     * above.
     */
    public void onPublishTaskStateChanged(String streamUrl, AliRtcEngine.AliRtcTrascodingPublishTaskStatus state) {}
}
