/*
 * Drives remote events for channel "room" through FarEnd and checks, through the fixture's
 * Recorder, that each one reaches the matching callback of the event listener or the notify
 * listener with converted arguments. The main test joins and replays a scripted sequence: join,
 * publish, mutes, first media, a message, network quality, a warning and an error, loss and
 * recovery of the connection, stats, a stream-type switch, leave and bye. It then drains the
 * looper and compares the last recorded call of each name. A second test shows that a channel with
 * only the event listener set records nothing. A third shows that two native codes fed straight to
 * the JNI entry points record nothing.
 */
package com.alivc.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality;
import com.alivc.rtc.AliRtcEngine.AliRtcPublishState;
import com.alivc.rtc.AliRtcEngine.AliRtcSubscribeState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoReason;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoStreamType;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rtcengine.FarEnd;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends EngineFixture {
    private static final AliRtcVideoTrack CAMERA = AliRtcVideoTrack.AliRtcVideoTrackCamera;

    private void assertCall(String name, Object... args) {
        // Compares only the most recent call of that name. If no such call was recorded, last
        // returns null and the assertion fails with the callback name as its message.
        assertArrayEquals(name, args, rec.last(name));
    }

    @Test
    public void farEndEventsReachTheListeners() {
        join();
        // The join alone produces the audio publish change to Published and the first audio packet
        // sent for local user "7".
        assertCall("onAudioPublishStateChanged", AliRtcPublishState.AliRtcPublishStateNotPublished,
                AliRtcPublishState.AliRtcPublishStatePublished, 0, "room");
        assertCall("onFirstAudioPacketSent", "7", 0);
        FarEnd.join("room", "1001");
        FarEnd.publish("room", "1001", true, CAMERA);
        FarEnd.muteAudio("room", "1001", true);
        FarEnd.muteVideo("room", "1001", true);
        FarEnd.enableVideo("room", "1001", false);
        // Sent before any canvas is set for user 1001. The frame-drawn callback is expected only
        // from the repeat after setRemoteViewConfig.
        FarEnd.firstMedia("room", "1001", CAMERA, 640, 360, 20);
        AliRtcEngine.AliRtcVideoCanvas canvas = new AliRtcEngine.AliRtcVideoCanvas();
        canvas.textureId = 5;
        engine.setRemoteViewConfig(canvas, "1001", CAMERA);
        // The elapsed value 21 marks this second firstMedia. It is the value that the
        // first-packet, first-frame and decoded callbacks report, since last picks the latest
        // call.
        FarEnd.firstMedia("room", "1001", CAMERA, 640, 360, 21);
        FarEnd.message("room", "t1", "text/plain", "hello");
        FarEnd.networkQuality("room", "1001", AliRtcNetworkQuality.AliRtcNetworkGood, AliRtcNetworkQuality.AliRtcNetworkBad);
        FarEnd.warning("room", 11, "slow");
        FarEnd.error("room", 12, "broken");
        FarEnd.audioInterrupted("room", "1001", true);
        FarEnd.appBackground("room", "1001", true);
        FarEnd.performance("room", true);
        FarEnd.connectionLost("room");
        FarEnd.reconnecting("room");
        // Drained here so the status read next reflects reconnecting and not yet recovered.
        idle();
        assertEquals(AliRtcConnectionStatus.AliRtcConnectionStatusReconnecting, engine.getCurrentConnectionStatus());
        FarEnd.recovered("room");
        // Fourteen values in order: sentBytes is the third (3) and lastmileDelay the fourteenth
        // (14), as asserted below.
        FarEnd.stats("room", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        FarEnd.localAudioStats("room", 1, 48000, 2, 64);
        // jitter_buffer_delay is the last value, 40.
        FarEnd.remoteAudioStats("room", "1001", 1, 4, 5, 32, 2, 30, 40);
        FarEnd.localVideoStats("room", CAMERA, 800, 25, 24);
        FarEnd.remoteVideoStats("room", "1001", CAMERA, 640, 360, 23, 22, 1);
        // Switching user 1001 to Low produces a change whose old type is High.
        engine.setRemoteVideoStreamType("1001", AliRtcVideoStreamType.AliRtcVideoStreamTypeLow);
        FarEnd.leave("room", "1001", 2);
        FarEnd.bye("room", 3);
        idle();

        assertCall("onRemoteUserOnLineNotify", "1001", 0);
        assertCall("onRemoteTrackAvailableNotify", "1001", AliRtcAudioTrack.AliRtcAudioTrackMic, CAMERA);
        assertCall("onVideoSubscribeStateChanged", "1001", AliRtcSubscribeState.AliRtcSubscribeStateNotSubscribed,
                AliRtcSubscribeState.AliRtcSubscribeStateSubscribed, 0, "room");
        assertCall("onUserAudioMuted", "1001", true);
        assertCall("onUserVideoMuted", "1001", true);
        assertCall("onUserVideoEnabled", "1001", false);
        assertCall("onFirstRemoteAudioDecoded", "1001", 21);
        assertCall("onFirstAudioPacketReceived", "1001", 21);
        assertCall("onFirstVideoPacketReceived", "1001", CAMERA, 21);
        assertCall("onFirstVideoFrameReceived", "1001", CAMERA, 21);
        assertCall("onFirstRemoteVideoFrameDrawn", "1001", CAMERA, 640, 360, 21);
        // The count is exactly one, because the first firstMedia, sent before the canvas, drew
        // nothing.
        assertEquals(1, rec.count("onFirstRemoteVideoFrameDrawn"));
        assertCall("onMessage", "t1", "text/plain", "hello");
        assertCall("onNetworkQualityChanged", "1001", AliRtcNetworkQuality.AliRtcNetworkGood, AliRtcNetworkQuality.AliRtcNetworkBad);
        assertCall("onOccurWarning", 11, "slow");
        assertCall("onOccurError", 12, "broken");
        assertCall("onUserAudioInterruptedBegin", "1001");
        assertCall("onUserWillResignActive", "1001");
        assertCall("onPerformanceLow");
        assertCall("onConnectionLost");
        assertCall("onTryToReconnect");
        assertCall("onConnectionRecovery");
        // After recovered, the status is back to Connected.
        assertEquals(AliRtcConnectionStatus.AliRtcConnectionStatusConnected, engine.getCurrentConnectionStatus());
        AliRtcEngine.AliRtcStats stats = (AliRtcEngine.AliRtcStats) rec.last("onAliRtcStats")[0];
        assertEquals(3, stats.sentBytes);
        assertEquals(14, stats.lastmileDelay);
        AliRtcEngine.AliRtcLocalAudioStats localAudio = (AliRtcEngine.AliRtcLocalAudioStats) rec.last("onRtcLocalAudioStats")[0];
        assertEquals(48000, localAudio.sentSamplerate);
        AliRtcEngine.AliRtcRemoteAudioStats remoteAudio = (AliRtcEngine.AliRtcRemoteAudioStats) rec.last("onRtcRemoteAudioStats")[0];
        assertEquals("1001", remoteAudio.userId);
        assertEquals(40, remoteAudio.jitter_buffer_delay);
        AliRtcEngine.AliRtcLocalVideoStats localVideo = (AliRtcEngine.AliRtcLocalVideoStats) rec.last("onRtcLocalVideoStats")[0];
        assertEquals(24, localVideo.encodeFps);
        AliRtcEngine.AliRtcRemoteVideoStats remoteVideo = (AliRtcEngine.AliRtcRemoteVideoStats) rec.last("onRtcRemoteVideoStats")[0];
        assertEquals(CAMERA, remoteVideo.track);
        assertEquals(22, remoteVideo.renderFps);
        assertCall("onSubscribeStreamTypeChanged", "1001", AliRtcVideoStreamType.AliRtcVideoStreamTypeHigh,
                AliRtcVideoStreamType.AliRtcVideoStreamTypeLow, 0, "room");
        assertCall("onRemoteUserOffLineNotify", "1001", 2);
        // published, muted, disabled, gone
        assertEquals(4, rec.count("onRemoteVideoChanged"));
        // The last video change comes from the leave: state Stopped, reason RemoteOffline.
        assertCall("onRemoteVideoChanged", "1001", CAMERA, AliRtcVideoState.AliRtcVideoStateStopped, AliRtcVideoReason.AliRtcVideoReasonRemoteOffline);
        assertCall("onBye", 3);
        // After bye, the engine no longer reports being in a call.
        assertFalse(engine.isInCall());
    }

    @Test
    public void nothingIsDeliveredWithoutBothListeners() {
        // The second channel joins the same "room" as user "8" but gets only the event listener,
        // not the notify listener.
        AliRtcEngine second = engine.createChannel("");
        Recorder only = new Recorder();
        second.setRtcEngineEventListener(only.events);
        second.joinChannel(auth("room", "8"), "other");
        FarEnd.join("room", "1001");
        FarEnd.publish("room", "1001", true, CAMERA);
        idle();
        // Not even the join or publish-state callbacks of the event listener arrive, so delivery
        // needs both listeners set.
        assertEquals(0, only.calls.size());
        second.destroyChannel();
    }

    @Test
    public void anEventWithNoCaseIsOnlyLogged() {
        // Clears the setup callbacks, so any call made by the two direct invocations below would
        // show up.
        rec.calls.clear();
        ((AliRtcEngineImpl) engine).OnEventNotifyJNI2(47, new byte[0]);
        ((AliRtcEngineImpl) engine).onTrackStateChangedJNI(45, new byte[0]);
        assertEquals(0, rec.calls.size());
        // Also checks by name that no video publish callback was recorded.
        assertNull(rec.last("onVideoPublishStateChanged"));
    }
}
