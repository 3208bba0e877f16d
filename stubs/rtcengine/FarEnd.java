package rtcengine;

import com.alivc.rtc.AliRtcEngine.AliEngineLiveTranscodingErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatusChangeReason;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingState;
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoReason;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngineImpl;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import rtcengine.NativeRtcEngine.Handle;

/**
 * Part of the native engine stand-in: plays the RTC servers and the other users of a channel. Its
 * static methods make a remote user join, publish, mute, send and leave, and make the server
 * report quality, warnings, errors, connection changes and stats; each reaches every local engine
 * in that channel the way the native engine reports it (posted to the main looper).
 */
public final class FarEnd {
    /** A remote user as the server knows it. */
    public static class User {
        public final String uid;
        /** The display name the user joined with. */
        public String name;
        public boolean audio;
        public AliRtcVideoTrack video = AliRtcVideoTrack.AliRtcVideoTrackNo;
        /** Size of the user's camera frames. */
        public int width = 640;
        public int height = 360;

        User(String uid) {
            this.uid = uid;
        }

        public boolean publishes(AliRtcVideoTrack track) {
            return (video.getValue() & track.getValue()) != 0;
        }
    }

    /** Remote users per channel. */
    static final Map<String, Map<String, User>> CHANNELS = new ConcurrentHashMap<>();

    private FarEnd() {
    }

    public static Map<String, User> users(String channel) {
        return CHANNELS.computeIfAbsent(channel, c -> new ConcurrentHashMap<>());
    }

    /** A local engine joined: it learns who is there and what they publish. */
    static void joinLocal(Handle h) {
        for (User u : users(h.channel()).values()) {
            h.event(18, Long.parseLong(u.uid), h.elapsed());
            tracks(h, u);
        }
        h.event(30, h.auth.userId, h.publishAudio ? 1 : 0, h.publishVideo && !h.audioOnly ? 1 : 0, h.elapsed());
    }

    private static void tracks(Handle h, User u) {
        h.event(20, u.uid, u.audio ? 1 : 0, u.video.getValue());
        if (u.audio && h.hears(u.uid)) {
            subscribed(h, 50, u.uid);
        }
        if (u.publishes(AliRtcVideoTrack.AliRtcVideoTrackCamera) && h.receives(u.uid, AliRtcVideoTrack.AliRtcVideoTrackCamera)) {
            subscribed(h, 51, u.uid);
        }
        if (u.publishes(AliRtcVideoTrack.AliRtcVideoTrackScreen) && h.receives(u.uid, AliRtcVideoTrack.AliRtcVideoTrackScreen)) {
            subscribed(h, 52, u.uid);
        }
    }

    private static void subscribed(Handle h, int type, String uid) {
        h.trackState(type, uid, NativeRtcEngine.subscribeState(false), NativeRtcEngine.subscribeState(true), h.elapsed(), h.channel());
    }

    /** A remote user joins; its uid is numeric, as the server's user ids are. */
    public static void join(String channel, String uid) {
        Long.parseLong(uid);
        users(channel).put(uid, new User(uid));
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            h.event(18, Long.parseLong(uid), h.elapsed());
        }
    }

    public static void publish(String channel, String uid, boolean audio, AliRtcVideoTrack video) {
        User u = users(channel).get(uid);
        int was = u.video.getValue();
        u.audio = audio;
        u.video = video;
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            tracks(h, u);
        }
        for (AliRtcVideoTrack t : VIDEO_TRACKS) {
            if (((was & t.getValue()) != 0) != u.publishes(t)) {
                videoChanged(channel, u, t, u.publishes(t) ? AliRtcVideoState.AliRtcVideoStateStarting : AliRtcVideoState.AliRtcVideoStateStopped,
                        AliRtcVideoReason.AliRtcVideoReasonNone);
            }
        }
    }

    private static final AliRtcVideoTrack[] VIDEO_TRACKS = {AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcVideoTrack.AliRtcVideoTrackScreen};

    /** A remote user's video track changes state (OnRemoteVideoChangedJNI), told to each engine receiving that track. */
    private static void videoChanged(String channel, User u, AliRtcVideoTrack track, AliRtcVideoState state, AliRtcVideoReason reason) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            if (h.receives(u.uid, track)) {
                NativeRtcEngine.post(() -> h.engine.OnRemoteVideoChangedJNI(u.uid, track.getValue(), state.getValue(), reason.getValue()));
            }
        }
    }

    /** The camera stops (muted or disabled) or runs again, told where the user publishes it. */
    private static void cameraMuted(String channel, String uid, boolean muted) {
        User u = users(channel).get(uid);
        if (u.publishes(AliRtcVideoTrack.AliRtcVideoTrackCamera)) {
            videoChanged(channel, u, AliRtcVideoTrack.AliRtcVideoTrackCamera,
                    muted ? AliRtcVideoState.AliRtcVideoStateStopped : AliRtcVideoState.AliRtcVideoStateDecoding,
                    muted ? AliRtcVideoReason.AliRtcVideoReasonRemoteMuted : AliRtcVideoReason.AliRtcVideoReasonRemoteUnmuted);
        }
    }

    public static void leave(String channel, String uid, int reason) {
        User u = users(channel).remove(uid);
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            h.event(19, uid, reason);
        }
        for (AliRtcVideoTrack t : VIDEO_TRACKS) {
            if (u.publishes(t)) {
                videoChanged(channel, u, t, AliRtcVideoState.AliRtcVideoStateStopped, AliRtcVideoReason.AliRtcVideoReasonRemoteOffline);
            }
        }
    }

    public static void muteAudio(String channel, String uid, boolean mute) {
        toAll(channel, 36, uid, mute);
    }

    public static void muteVideo(String channel, String uid, boolean mute) {
        toAll(channel, 37, uid, mute);
        cameraMuted(channel, uid, mute);
    }

    public static void enableVideo(String channel, String uid, boolean enable) {
        toAll(channel, 55, uid, enable);
        cameraMuted(channel, uid, !enable);
    }

    /**
     * A remote user's first media arrives where it is received: audio decoded, first packets, first
     * frame, and its drawing where that user's track has a render config.
     */
    public static void firstMedia(String channel, String uid, AliRtcVideoTrack track, int width, int height, int timeCost) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            int audio = users(channel).get(uid).audio && h.hears(uid) ? 1 : 0;
            int video = h.receives(uid, track) ? track.getValue() : AliRtcVideoTrack.AliRtcVideoTrackNo.getValue();
            if (audio != 0) {
                h.event(54, uid, timeCost);
            }
            if (audio != 0 || video != 0) {
                h.event(31, uid, audio, video, timeCost);
            }
            if (video != 0) {
                h.event(45, uid, audio, video, timeCost);
            }
            if (video != 0 && h.remoteRender.containsKey(uid + "/" + video)) {
                h.event(28, uid, video, width, height, timeCost);
            }
        }
    }

    /** A downlink message from the server. */
    public static void message(String channel, String tid, String contentType, String content) {
        toAll(channel, 43, tid, contentType, content);
    }

    public static void networkQuality(String channel, String uid, AliRtcNetworkQuality up, AliRtcNetworkQuality down) {
        toAll(channel, 22, uid, up.getValue(), down.getValue());
    }

    public static void warning(String channel, int code, String message) {
        toAll(channel, 24, code, message);
    }

    public static void error(String channel, int code, String message) {
        toAll(channel, 25, code, message);
    }

    public static void connectionLost(String channel) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            h.event(32);
            h.connection(AliRtcConnectionStatus.AliRtcConnectionStatusDisconnected, AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedNetworkInterrupted);
        }
    }

    public static void reconnecting(String channel) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            h.event(33);
            h.connection(AliRtcConnectionStatus.AliRtcConnectionStatusReconnecting, AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedNetworkInterrupted);
        }
    }

    public static void recovered(String channel) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            h.event(34);
            h.connection(AliRtcConnectionStatus.AliRtcConnectionStatusConnected, AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedNetworkRecovered);
        }
    }

    /** The server ends the local users' calls. */
    public static void bye(String channel, int code) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            h.inCall = false;
            h.event(23, code);
        }
    }

    public static void audioInterrupted(String channel, String uid, boolean begin) {
        toAll(channel, begin ? 38 : 39, uid);
    }

    public static void appBackground(String channel, String uid, boolean background) {
        toAll(channel, background ? 40 : 41, uid);
    }

    public static void performance(String channel, boolean low) {
        toAll(channel, low ? 26 : 27);
    }

    /** Call stats in AliRtcStatsMessage order; kept, so leaving reports them too. */
    public static void stats(String channel, long... values) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            h.stats = values.clone();
            h.performance = AliRtcEngineImpl.OnFetchPerformanceInfo();
            h.rssi = AliRtcEngineImpl.OnGetNetWorkRSSIJNI();
            byte[] data = NativeRtcEngine.payload(values);
            NativeRtcEngine.post(() -> h.engine.OnAliRtcStatsJNI(data));
        }
    }

    public static void localAudioStats(String channel, int track, int sampleRate, int channels, int bitrate) {
        byte[] data = NativeRtcEngine.payload(track, sampleRate, channels, bitrate);
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            NativeRtcEngine.post(() -> h.engine.OnAliRTCLocalAudioStatsJNI(data));
        }
    }

    public static void remoteAudioStats(String channel, String uid, int track, int quality, int lossRate, int bitrate,
                                        int frozenTimes, int transportDelay, int jitterDelay) {
        byte[] data = NativeRtcEngine.payload(uid, track, quality, lossRate, bitrate, frozenTimes, transportDelay, jitterDelay);
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            NativeRtcEngine.post(() -> h.engine.OnAliRTCRemoteAudioStatsJNI(data));
        }
    }

    public static void localVideoStats(String channel, AliRtcVideoTrack track, int bitrate, int fps, int encodeFps) {
        byte[] data = NativeRtcEngine.payload(track.getValue(), bitrate, fps, encodeFps);
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            NativeRtcEngine.post(() -> h.engine.OnAliRTCLocalVideoStatsJNI(data));
        }
    }

    public static void remoteVideoStats(String channel, String uid, AliRtcVideoTrack track, int width, int height,
                                        int decodeFps, int renderFps, int frozenTimes) {
        byte[] data = NativeRtcEngine.payload(uid, track.getValue(), width, height, decodeFps, renderFps, frozenTimes);
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            NativeRtcEngine.post(() -> h.engine.OnAliRTCRemoteVideoStatsJNI(data));
        }
    }

    private static void toAll(String channel, int event, Object... fields) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            h.event(event, fields);
        }
    }

    // ---- remote users' video: views, subscription, snapshot ----

    /** A remote user joins under a display name. */
    public static void join(String channel, String uid, String name) {
        join(channel, uid);
        users(channel).get(uid).name = name;
    }

    // ---- remote users' audio and accompaniment ----

    /** A remote user's PCM (16-bit, in the format the local engine subscribed to) reaches each engine receiving its audio. */
    public static void speak(String channel, String uid, byte[] pcm) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            if (users(channel).get(uid).audio && h.hears(uid)) {
                NativeRtcEngine.post(() -> NativeRtcEngine.played(h, uid, pcm.clone()));
            }
        }
    }

    /** A remote user starts or ends an accompaniment. */
    public static void accompany(String channel, String uid, boolean started) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            NativeRtcEngine.post(() -> {
                if (started) {
                    h.engine.OnRemoteAudioAccompanyStartedJNI(uid);
                } else {
                    h.engine.OnRemoteAudioAccompanyFinishedJNI(uid);
                }
            });
        }
    }

    // ---- remote users' video frames ----

    /** A remote user's camera frame reaches every local engine in the channel that receives that camera. */
    public static void videoFrame(String channel, String uid) {
        User u = users(channel).get(uid);
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            if (u.publishes(AliRtcVideoTrack.AliRtcVideoTrackCamera) && h.receives(uid, AliRtcVideoTrack.AliRtcVideoTrackCamera)) {
                NativeRtcEngine.renderFrame(h, uid, u.width, u.height);
            }
        }
    }

    // ---- messages, live streaming and relay from the far end ----

    /** What local users sent to the servers, per channel: the kind, then the fields. */
    static final Map<String, List<Object[]>> SENT = new ConcurrentHashMap<>();
    /** The last-mile quality the probe servers measure. */
    static AliRtcNetworkQuality lastmile = AliRtcNetworkQuality.AliRtcNetworkUnknown;

    public static List<Object[]> sent(String channel) {
        return SENT.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>());
    }

    /** A local user's message reaches the server; an uplink channel message is answered with its result. */
    static int receive(Handle h, String kind, Object... fields) {
        Object[] m = new Object[fields.length + 1];
        m[0] = kind;
        System.arraycopy(fields, 0, m, 1, fields.length);
        sent(h.channel()).add(m);
        if (kind.equals("uplink")) {
            h.event(44, 0, fields[0], fields[1]);
        }
        return 0;
    }

    /** A remote user's media extension message reaches the local users. */
    public static void mediaExtension(String channel, String uid, byte[] message) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            NativeRtcEngine.post(() -> h.engine.OnMediaExtensionMsgReceived(uid, message.clone()));
        }
    }

    /** The CDN fails a URL that local users publish to. */
    public static void liveStreamFailed(String channel, String url, AliEngineLiveTranscodingErrorCode error) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            if (h.publishStates.containsKey(url)) {
                NativeRtcEngine.liveState(h, url, AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateFailure, error);
            }
        }
    }

    /** The relay servers fail the local users' relays. */
    public static void relayFailed(String channel, int code, String message) {
        for (Handle h : NativeRtcEngine.inChannel(channel)) {
            if (h.relay != null) {
                NativeRtcEngine.relayState(h, NativeRtcEngine.RELAY_FAILURE, code, message);
            }
        }
    }

    /** The measured last-mile quality changes; running probes report it. */
    public static void lastmile(AliRtcNetworkQuality quality) {
        lastmile = quality;
        for (Handle h : NativeRtcEngine.HANDLES.values()) {
            if (h.probing) {
                probe(h);
            }
        }
    }

    static void probe(Handle h) {
        byte[] data = NativeRtcEngine.payload(lastmile.getValue());
        NativeRtcEngine.post(() -> h.engine.OnLastmileDetectResultWithQualityJNI(data));
    }
}
