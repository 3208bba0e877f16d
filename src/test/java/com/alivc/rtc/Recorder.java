/*
 * Records every callback of both engine listeners into one list. Each entry is an array whose
 * first element is the callback name and whose remaining elements are its arguments in declared
 * order. Every override in the two inner classes forwards to add, which synchronizes on this
 * Recorder; last and count read the same list under the same lock. on wires both listeners to an
 * engine. A test that wants just one listener can pass events or notify alone, as EventsTest does
 * with a channel.
 */
package com.alivc.rtc;

import android.graphics.Bitmap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test helper: listeners that record every callback as its name followed by its arguments. */
public class Recorder {
    /**
     * Entries stay in the order add ran, which is what lets last find the most recent call. Tests
     * may clear the list to start a fresh window.
     */
    public final List<Object[]> calls = new ArrayList<>();
    /**
     * Each Recorder owns one listener of each kind. Both write to the same calls list, so a
     * sequence mixing event and notify callbacks keeps one shared order.
     */
    public final AliRtcEngineEventListener events = new Events();
    public final AliRtcEngineNotify notify = new Notify();
    /** When set, each callback is also printed as it comes. */
    public boolean print;

    /**
     * Synchronized together with last and count, so an append from a callback thread cannot
     * interleave with a scan.
     */
    synchronized void add(String name, Object... args) {
        // One slot longer than the arguments: index 0 holds the name and the arguments follow. A
        // callback with no arguments, such as onPerformanceLow, stores a one-element array.
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        if (print) {
            // deepToString prints the contents of nested arrays, such as message bytes, instead of
            // their identities.
            System.out.println("callback " + Arrays.deepToString(call));
        }
    }

    /** The arguments of the last call of that name, or null. */
    public synchronized Object[] last(String name) {
        // Scans from the end so the latest match wins. For example, after A(1), B(2), A(3),
        // last("A") returns {3}.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) {
                // Returns a copy without the name, so callers compare arguments alone and changing
                // the result leaves the record intact.
                return Arrays.copyOfRange(calls.get(i), 1, calls.get(i).length);
            }
        }
        // A null result lets tests assert that a callback never came, as MessagingTest and
        // EventsTest do.
        return null;
    }

    /**
     * Counts entries whose name equals the given one exactly, across everything since the list was
     * last cleared. A name never recorded counts 0.
     */
    public synchronized int count(String name) {
        int n = 0;
        for (Object[] c : calls) {
            if (c[0].equals(name)) {
                n++;
            }
        }
        return n;
    }

    /** Sets both listeners on the engine. */
    public Recorder on(AliRtcEngine engine) {
        // Both listeners are set on the same engine, and this is returned, so the fixture can
        // build and wire the Recorder in one expression.
        engine.setRtcEngineEventListener(events);
        engine.setRtcEngineNotify(notify);
        return this;
    }

    /**
     * Each override records its own method name, spelled exactly as the method is, with its
     * arguments passed on unchanged. Primitive arguments are boxed into the Object varargs, so
     * tests compare them against boxed values such as 0 or "room".
     */
    class Events extends AliRtcEngineEventListener {
        @Override public void onJoinChannelResult(int result, String channel, int elapsed) { add("onJoinChannelResult", result, channel, elapsed); }
        @Override public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) { add("onLeaveChannelResult", result, stats); }
        @Override public void onNetworkQualityChanged(String uid, AliRtcEngine.AliRtcNetworkQuality upQuality, AliRtcEngine.AliRtcNetworkQuality downQuality) { add("onNetworkQualityChanged", uid, upQuality, downQuality); }
        @Override public void onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality quality) { add("onNetworkQualityProbeTest", quality); }
        @Override public void onOccurWarning(int warn, String message) { add("onOccurWarning", warn, message); }
        @Override public void onOccurError(int error, String message) { add("onOccurError", error, message); }
        @Override public void onPerformanceLow() { add("onPerformanceLow"); }
        @Override public void onPermormanceRecovery() { add("onPermormanceRecovery"); }
        @Override public void onConnectionLost() { add("onConnectionLost"); }
        @Override public void onTryToReconnect() { add("onTryToReconnect"); }
        @Override public void onConnectionRecovery() { add("onConnectionRecovery"); }
        @Override public void onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus status, AliRtcEngine.AliRtcConnectionStatusChangeReason reason) { add("onConnectionStatusChange", status, reason); }
        @Override public void onUpdateRoleNotify(AliRtcEngine.AliRTCSdkClientRole oldRole, AliRtcEngine.AliRTCSdkClientRole newRole) { add("onUpdateRoleNotify", oldRole, newRole); }
        @Override public void onAudioPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) { add("onAudioPublishStateChanged", oldState, newState, elapseSinceLastState, channel); }
        @Override public void onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) { add("onVideoPublishStateChanged", oldState, newState, elapseSinceLastState, channel); }
        @Override public void onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) { add("onDualStreamPublishStateChanged", oldState, newState, elapseSinceLastState, channel); }
        @Override public void onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState oldState, AliRtcEngine.AliRtcPublishState newState, int elapseSinceLastState, String channel) { add("onScreenSharePublishStateChanged", oldState, newState, elapseSinceLastState, channel); }
        @Override public void onAudioSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) { add("onAudioSubscribeStateChanged", uid, oldState, newState, elapseSinceLastState, channel); }
        @Override public void onVideoSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) { add("onVideoSubscribeStateChanged", uid, oldState, newState, elapseSinceLastState, channel); }
        @Override public void onScreenShareSubscribeStateChanged(String uid, AliRtcEngine.AliRtcSubscribeState oldState, AliRtcEngine.AliRtcSubscribeState newState, int elapseSinceLastState, String channel) { add("onScreenShareSubscribeStateChanged", uid, oldState, newState, elapseSinceLastState, channel); }
        @Override public void onSubscribeStreamTypeChanged(String uid, AliRtcEngine.AliRtcVideoStreamType oldStreamType, AliRtcEngine.AliRtcVideoStreamType newStreamType, int elapseSinceLastState, String channel) { add("onSubscribeStreamTypeChanged", uid, oldStreamType, newStreamType, elapseSinceLastState, channel); }
        /**
         * The bitmap and the success flag are stored as given, so a test can inspect the exact
         * object.
         */
        @Override public void onSnapshotComplete(String userId, AliRtcEngine.AliRtcVideoTrack track, Bitmap bitmap, boolean success) { add("onSnapshotComplete", userId, track, bitmap, success); }
        @Override public void onLiveStreamingSignalingResult(int result) { add("onLiveStreamingSignalingResult", result); }
        /**
         * Recorded as URL, state, error, the order that LiveStreamTest's assertLive builds its
         * expected array in.
         */
        @Override public void onPublishLiveStreamStateChanged(String streamUrl, AliRtcEngine.AliRtcLiveTranscodingState state, AliRtcEngine.AliEngineLiveTranscodingErrorCode errorCode) { add("onPublishLiveStreamStateChanged", streamUrl, state, errorCode); }
        @Override public void onPublishTaskStateChanged(String streamUrl, AliRtcEngine.AliRtcTrascodingPublishTaskStatus state) { add("onPublishTaskStateChanged", streamUrl, state); }
    }

    /**
     * The same pattern for the notify listener. Being an inner class, it writes to this Recorder's
     * list through add.
     */
    class Notify extends AliRtcEngineNotify {
        @Override public void onRemoteUserOnLineNotify(String uid, int elapsed) { add("onRemoteUserOnLineNotify", uid, elapsed); }
        @Override public void onRemoteUserOffLineNotify(String uid, int reason) { add("onRemoteUserOffLineNotify", uid, reason); }
        @Override public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack audioTrack, AliRtcEngine.AliRtcVideoTrack videoTrack) { add("onRemoteTrackAvailableNotify", uid, audioTrack, videoTrack); }
        @Override public void onBye(int code) { add("onBye", code); }
        @Override public void onFirstRemoteVideoFrameDrawn(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int width, int height, int elapsed) { add("onFirstRemoteVideoFrameDrawn", uid, videoTrack, width, height, elapsed); }
        @Override public void onFirstLocalVideoFrameDrawn(int width, int height, int elapsed) { add("onFirstLocalVideoFrameDrawn", width, height, elapsed); }
        @Override public void onFirstAudioPacketSent(String uid, int timeCost) { add("onFirstAudioPacketSent", uid, timeCost); }
        @Override public void onFirstVideoPacketSent(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) { add("onFirstVideoPacketSent", uid, videoTrack, timeCost); }
        @Override public void onFirstAudioPacketReceived(String uid, int timeCost) { add("onFirstAudioPacketReceived", uid, timeCost); }
        @Override public void onFirstVideoPacketReceived(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) { add("onFirstVideoPacketReceived", uid, videoTrack, timeCost); }
        @Override public void onFirstVideoFrameReceived(String uid, AliRtcEngine.AliRtcVideoTrack videoTrack, int timeCost) { add("onFirstVideoFrameReceived", uid, videoTrack, timeCost); }
        @Override public void onFirstRemoteAudioDecoded(String uid, int elapsed) { add("onFirstRemoteAudioDecoded", uid, elapsed); }
        @Override public void onUserAudioMuted(String uid, boolean isMute) { add("onUserAudioMuted", uid, isMute); }
        @Override public void onUserVideoMuted(String uid, boolean isMute) { add("onUserVideoMuted", uid, isMute); }
        @Override public void onUserVideoEnabled(String uid, boolean isEnable) { add("onUserVideoEnabled", uid, isEnable); }
        @Override public void onUserAudioInterruptedBegin(String uid) { add("onUserAudioInterruptedBegin", uid); }
        @Override public void onUserAudioInterruptedEnded(String uid) { add("onUserAudioInterruptedEnded", uid); }
        @Override public void onUserWillResignActive(String uid) { add("onUserWillResignActive", uid); }
        @Override public void onUserWillBecomeActive(String uid) { add("onUserWillBecomeActive", uid); }
        @Override public void onMessage(String tid, String contentType, String content) { add("onMessage", tid, contentType, content); }
        @Override public void onUplinkChannelMessage(int result, String contentType, String content) { add("onUplinkChannelMessage", result, contentType, content); }
        @Override public void onAudioRouteChanged(AliRtcEngine.AliRtcAudioRouteType routeType) { add("onAudioRouteChanged", routeType); }
        @Override public void onAudioFocusChange(int focusChange) { add("onAudioFocusChange", focusChange); }
        /**
         * Stats objects are stored by reference, and EventsTest casts element 0 back to read
         * fields such as sentBytes.
         */
        @Override public void onAliRtcStats(AliRtcEngine.AliRtcStats stats) { add("onAliRtcStats", stats); }
        @Override public void onRtcLocalAudioStats(AliRtcEngine.AliRtcLocalAudioStats stats) { add("onRtcLocalAudioStats", stats); }
        @Override public void onRtcRemoteAudioStats(AliRtcEngine.AliRtcRemoteAudioStats stats) { add("onRtcRemoteAudioStats", stats); }
        @Override public void onRtcLocalVideoStats(AliRtcEngine.AliRtcLocalVideoStats stats) { add("onRtcLocalVideoStats", stats); }
        @Override public void onRtcRemoteVideoStats(AliRtcEngine.AliRtcRemoteVideoStats stats) { add("onRtcRemoteVideoStats", stats); }
        @Override public void onAudioPlayingStateChanged(AliRtcEngine.AliRtcAudioPlayingStateCode state, AliRtcEngine.AliRtcAudioPlayingErrorCode errorCode) { add("onAudioPlayingStateChanged", state, errorCode); }
        @Override public void onRemoteAudioAccompanyStarted(String uid) { add("onRemoteAudioAccompanyStarted", uid); }
        @Override public void onRemoteAudioAccompanyFinished(String uid) { add("onRemoteAudioAccompanyFinished", uid); }
        @Override public void onAudioEffectFinished(int soundId) { add("onAudioEffectFinished", soundId); }
        /**
         * Event first, then path, matching the arrays that LiveStreamTest compares with
         * RECORD_STARTED and RECORD_STOPPED.
         */
        @Override public void onMediaRecordEvent(int event, String filePath) { add("onMediaRecordEvent", event, filePath); }
        /**
         * The byte array is kept as received, and MessagingTest compares it by content through
         * assertArrayEquals.
         */
        @Override public void onMediaExtensionMsgReceived(String uid, byte[] message) { add("onMediaExtensionMsgReceived", uid, message); }
        /**
         * State, code, message, the order that MessagingTest checks against RELAY_RUNNING,
         * RELAY_IDLE and RELAY_FAILURE.
         */
        @Override public void onChannelRelayStateChanged(int state, int code, String message) { add("onChannelRelayStateChanged", state, code, message); }
        @Override public void onChannelRelayEvent(int event) { add("onChannelRelayEvent", event); }
        /**
         * EventsTest counts these per user and checks the last one, so each change must arrive as
         * a separate call.
         */
        @Override public void onRemoteVideoChanged(String uid, AliRtcEngine.AliRtcVideoTrack trackType, AliRtcEngine.AliRtcVideoState state, AliRtcEngine.AliRtcVideoReason reason) { add("onRemoteVideoChanged", uid, trackType, state, reason); }
    }
}
