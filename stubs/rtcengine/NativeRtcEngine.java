package rtcengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioEffectReverbParamType;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkChannelProfile;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkClientRole;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatusChangeReason;
import com.alivc.rtc.AliRtcEngine.AliRtcPublishState;
import com.alivc.rtc.AliRtcEngine.AliRtcSubscribeState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngineImpl;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToIntFunction;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the native RTC engine library behind AliRtcEngineImpl's nativeXxx methods (capture,
 * codecs and transport to the RTC servers), which is not part of this project. Registered as a
 * Robolectric shadow, it keeps plain per-handle state, answers each native call from it and calls
 * the engine's JNI entry points back where the real engine would, posted to the main looper as the
 * real engine calls back from its own thread. FarEnd plays the servers and the other users.
 */
@Implements(AliRtcEngineImpl.class)
public class NativeRtcEngine {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /** Live handles; a destroyed handle is removed. */
    static final Map<Long, Handle> HANDLES = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    static int hardwareInfoCreated;

    @RealObject
    private AliRtcEngineImpl engine;
    private Handle current;

    /** The state behind one engine or channel handle. */
    public static class Handle {
        public final long id;
        public final boolean sdk;
        public final String extras;
        public final AliRtcEngineImpl engine;
        public Context context;
        public long monitor;
        public boolean audioOnly;
        public boolean inCall;
        public AliRtcAuthInfo auth;
        public String userName;
        public long joinedAt;
        public int channelProfile;
        public int role = AliRTCSdkClientRole.AliRTCSdkInteractive.getValue();
        public int connectionStatus = AliRtcConnectionStatus.AliRtcConnectionStatusInit.getValue();
        public boolean publishAudio = true;
        public boolean publishVideo = true;
        public boolean subscribeAudio = true;
        public boolean subscribeVideo = true;
        /** Video tracks (AliRtcVideoTrack value) asked for per remote user; absent means subscribeVideo. */
        public final Map<String, Integer> videoSubscriptions = new HashMap<>();
        public boolean cameraOn;
        /** Local camera frame size; the encoder configuration sets it. */
        public int videoWidth = 640;
        public int videoHeight = 480;

        // -- state for camera, publishing, views, subscription, snapshot, beauty, watermark --

        // -- state for audio --
        /** Audio settings as native got them, by a short name (several values: a List). */
        public final Map<String, Object> audio = new HashMap<>();
        /** nativeSetAudioDeviceType on the monitor handle: route (AliRtcAudioRouteType value) and focus change. */
        public int audioRoute;
        public int audioFocus;
        public boolean telephoneInterrupted;
        public boolean micInterrupted;
        public boolean capturing;
        /** Registered native audio callbacks: "raw", "capture", "render", "volume". */
        public final Set<String> audioCallbacks = new HashSet<>();
        String activeSpeaker;
        AudioRecord mic;
        Runnable micTick;
        public AudioFilePlayer accompany;
        public int accompanyPlayoutVolume = 100;
        public int accompanyPublishVolume = 100;
        /** Sound effects by sound id, preloaded or played. */
        public final Map<Integer, AudioFilePlayer> effects = new HashMap<>();
        public final List<Pcm> externalSource = new ArrayList<>();
        public final List<Pcm> externalRender = new ArrayList<>();
        /** The buffers the engine hands over for audio frames (static natives: one set per process). */
        static ByteBuffer rawBuffer, captureBuffer, renderBuffer, beforeMixingBuffer;

        // -- state for raw video, texture observer, external video and screen share --

        // -- state for live streaming, recording, messages, relay, plugins, probe, feedback, debug view --

        // -- state for device monitoring and USB --
        /** Remote stream type (AliRtcVideoStreamType value) asked for per user. */
        public final Map<String, Integer> streamTypes = new HashMap<>();
        public int defaultStreamType = AliRtcEngine.AliRtcVideoStreamType.AliRtcVideoStreamTypeHigh.getValue();
        /** The last call stats the server reported: AliRtcStatsMessage's 14 longs. */
        public long[] stats = new long[14];

        Handle(boolean sdk, String extras, AliRtcEngineImpl engine) {
            this.id = NEXT_HANDLE.getAndIncrement();
            this.sdk = sdk;
            this.extras = extras;
            this.engine = engine;
        }

        public String channel() {
            return inCall ? auth.channelId : null;
        }

        /** Posts an OnEventNotifyJNI2 event whose payload holds the fields in decode order. */
        void event(int id, Object... fields) {
            byte[] data = payload(fields);
            post(() -> engine.OnEventNotifyJNI2(id, data));
        }

        void trackState(int type, Object... fields) {
            byte[] data = payload(fields);
            post(() -> engine.onTrackStateChangedJNI(type, data));
        }

        void connection(AliRtcConnectionStatus status, AliRtcConnectionStatusChangeReason reason) {
            connectionStatus = status.getValue();
            event(35, status.getValue(), reason.getValue());
        }

        /** Whether this engine receives a remote user's video track (Camera or Screen). */
        boolean receives(String uid, AliRtcVideoTrack track) {
            Integer asked = videoSubscriptions.get(uid);
            return asked == null ? subscribeVideo : (asked & track.getValue()) != 0;
        }

        int elapsed() {
            return (int) (SystemClock.elapsedRealtime() - joinedAt);
        }
    }

    /** The stand-in behind an engine, for tests and the example. */
    public static NativeRtcEngine of(Object engine) {
        return Shadow.extract(engine);
    }

    /** The engine's current handle state, or null when it has none. */
    public Handle handle() {
        return current != null && HANDLES.containsKey(current.id) ? current : null;
    }

    public static boolean isLive(long handle) {
        return HANDLES.containsKey(handle);
    }

    public static int hardwareInfoCreated() {
        return hardwareInfoCreated;
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Parcel bytes of the fields, each written by its type, in the order given. */
    static byte[] payload(Object... fields) {
        Parcel p = Parcel.obtain();
        for (Object f : fields) {
            if (f instanceof Integer) {
                p.writeInt((Integer) f);
            } else if (f instanceof Long) {
                p.writeLong((Long) f);
            } else if (f instanceof Boolean) {
                p.writeInt((Boolean) f ? 1 : 0);
            } else if (f instanceof long[]) {
                for (long v : (long[]) f) {
                    p.writeLong(v);
                }
            } else {
                p.writeString((String) f);
            }
        }
        byte[] bytes = p.marshall();
        p.recycle();
        return bytes;
    }

    /** Live handles in a channel. */
    static List<Handle> inChannel(String channel) {
        List<Handle> list = new ArrayList<>();
        for (Handle h : HANDLES.values()) {
            if (h.inCall && h.auth.channelId.equals(channel)) {
                list.add(h);
            }
        }
        return list;
    }

    private Handle state(long handle) {
        Handle h = HANDLES.get(handle);
        if (h == null) {
            throw new IllegalStateException("native call on unknown handle " + handle);
        }
        return h;
    }

    private Handle create(boolean sdk, String extras) {
        current = new Handle(sdk, extras, engine);
        HANDLES.put(current.id, current);
        return current;
    }

    // ---- engine and channel lifecycle ----

    @Implementation
    protected void nativeCreateHardWareInfo() {
        hardwareInfoCreated++;
    }

    @Implementation
    protected long nativeCreate(String extras) {
        return create(true, extras).id;
    }

    @Implementation
    protected long nativeCreateChannel(String extras) {
        return create(false, extras).id;
    }

    /** The device monitor starts with the context, and tells the engine its handle. */
    @Implementation
    protected void nativeSetContext(long handle, Context context) {
        Handle h = state(handle);
        h.context = context;
        h.monitor = NEXT_HANDLE.getAndIncrement();
        engine.OnAliEngineDeviceMonitorInit(h.monitor);
    }

    @Implementation
    protected void nativeDestroy(long handle) {
        Handle h = state(handle);
        if (h.monitor != 0) {
            engine.OnAliEngineDeviceMonitorUnInit(h.monitor);
        }
        HANDLES.remove(handle);
    }

    @Implementation
    protected void nativeDestroyChannel(long handle) {
        state(handle);
        HANDLES.remove(handle);
    }

    // ---- channels, roles and connection ----

    @Implementation
    protected int nativeSetAudioOnly(long handle, boolean audioOnly) {
        state(handle).audioOnly = audioOnly;
        return 0;
    }

    @Implementation
    protected boolean nativeIsAudioOnly(long handle) {
        return state(handle).audioOnly;
    }

    @Implementation
    protected boolean nativeIsInCall(long handle) {
        return state(handle).inCall;
    }

    @Implementation
    protected int nativeJoinChannel(long handle, AliRtcAuthInfo authInfo, String name) {
        Handle h = state(handle);
        if (h.inCall || authInfo.channelId == null || authInfo.channelId.isEmpty()) {
            return -1;
        }
        h.userName = name;
        join(h, authInfo);
        return 0;
    }

    @Implementation
    protected int nativeSwitchChannel(long handle, AliRtcAuthInfo authInfo) {
        Handle h = state(handle);
        if (!h.inCall) {
            return -1;
        }
        join(h, authInfo);
        return 0;
    }

    private static void join(Handle h, AliRtcAuthInfo authInfo) {
        h.auth = authInfo;
        h.inCall = true;
        h.joinedAt = SystemClock.elapsedRealtime();
        h.stats = new long[14];
        h.connection(AliRtcConnectionStatus.AliRtcConnectionStatusConnecting, AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedUnknown);
        h.event(3, 0, authInfo.channelId, h.elapsed());
        h.connection(AliRtcConnectionStatus.AliRtcConnectionStatusConnected, AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedUnknown);
        if (h.publishAudio) {
            publishState(h, 46, AliRtcPublishState.AliRtcPublishStateNotPublished, AliRtcPublishState.AliRtcPublishStatePublished);
        }
        if (h.publishVideo && !h.audioOnly) {
            publishState(h, 47, AliRtcPublishState.AliRtcPublishStateNotPublished, AliRtcPublishState.AliRtcPublishStatePublished);
        }
        FarEnd.joinLocal(h);
    }

    static void publishState(Handle h, int type, AliRtcPublishState from, AliRtcPublishState to) {
        h.trackState(type, from.getValue(), to.getValue(), h.elapsed(), h.auth.channelId);
    }

    @Implementation
    protected int nativeLeaveChannel(long handle, long unused) {
        Handle h = state(handle);
        if (!h.inCall) {
            return -1;
        }
        long[] stats = h.stats.clone();
        stats[6] = h.elapsed() / 1000; // call_duration in seconds
        h.inCall = false;
        h.event(4, 0, stats);
        h.connection(AliRtcConnectionStatus.AliRtcConnectionStatusDisconnected, AliRtcConnectionStatusChangeReason.AliRtcConnectionChangedLeftChannel);
        return 0;
    }

    @Implementation
    protected int nativeRefreshAuthInfo(long handle, AliRtcAuthInfo authInfo) {
        Handle h = state(handle);
        if (!h.inCall || !h.auth.channelId.equals(authInfo.channelId)) {
            return -1;
        }
        h.auth = authInfo;
        return 0;
    }

    @Implementation
    protected int nativeSetChannelProfile(long handle, AliRTCSdkChannelProfile profile) {
        Handle h = state(handle);
        if (h.inCall) {
            return -1;
        }
        h.channelProfile = profile.getValue();
        return 0;
    }

    @Implementation
    protected int nativeSetClientRole(long handle, AliRTCSdkClientRole role) {
        Handle h = state(handle);
        int old = h.role;
        h.role = role.getValue();
        if (old != h.role) {
            h.event(42, old, h.role);
        }
        return 0;
    }

    @Implementation
    protected int nativeGetClientRole(long handle) {
        return state(handle).role;
    }

    @Implementation
    protected int nativeGetCurrentConnectionStatus(long handle) {
        return state(handle).connectionStatus;
    }

    @Implementation
    protected int nativeSetRemoteVideoStreamType(long handle, String uid, int streamType) {
        Handle h = state(handle);
        Integer old = h.streamTypes.put(uid, streamType);
        int from = old == null ? h.defaultStreamType : old;
        if (h.inCall && from != streamType) {
            h.trackState(53, uid, from, streamType, h.elapsed(), h.auth.channelId);
        }
        return 0;
    }

    @Implementation
    protected int nativeSetRemoteDefaultVideoStreamType(long handle, int streamType) {
        state(handle).defaultStreamType = streamType;
        return 0;
    }

    // ---- camera and preview ----

    @Implementation
    protected int nativeStartPreview(long handle) {
        state(handle).cameraOn = true;
        return 0;
    }

    @Implementation
    protected int nativeStopPreview(long handle) {
        state(handle).cameraOn = false;
        return 0;
    }

    @Implementation
    protected boolean nativeIsCameraOn(long handle) {
        return state(handle).cameraOn;
    }

    // ---- remote subscription ----

    @Implementation
    protected int nativeSetDefaultSubscribeAllRemoteAudioStreams(long handle, boolean subscribe) {
        state(handle).subscribeAudio = subscribe;
        return 0;
    }

    @Implementation
    protected int nativeSetDefaultSubscribeAllRemoteVideoStreams(long handle, boolean subscribe) {
        state(handle).subscribeVideo = subscribe;
        return 0;
    }

    /** Asks for a remote user's camera and/or screen; a published track's subscribe state follows. */
    @Implementation
    protected int nativeSubscribeRemoteVideoStream(long handle, String uid, int track, boolean sub) {
        Handle h = state(handle);
        FarEnd.User u = h.inCall ? FarEnd.users(h.channel()).get(uid) : null;
        if (u == null) {
            return -1;
        }
        Integer asked = h.videoSubscriptions.get(uid);
        int before = asked == null ? (h.subscribeVideo ? AliRtcVideoTrack.AliRtcVideoTrackBoth.getValue() : 0) : asked;
        h.videoSubscriptions.put(uid, sub ? before | track : before & ~track);
        for (AliRtcVideoTrack t : new AliRtcVideoTrack[] {AliRtcVideoTrack.AliRtcVideoTrackCamera, AliRtcVideoTrack.AliRtcVideoTrackScreen}) {
            boolean was = (before & t.getValue()) != 0;
            if ((track & t.getValue()) != 0 && was != sub && u.publishes(t)) {
                h.trackState(t == AliRtcVideoTrack.AliRtcVideoTrackCamera ? 51 : 52, uid, subscribeState(was), subscribeState(sub),
                        h.elapsed(), h.channel());
            }
        }
        return 0;
    }

    static int subscribeState(boolean subscribed) {
        return (subscribed ? AliRtcSubscribeState.AliRtcSubscribeStateSubscribed : AliRtcSubscribeState.AliRtcSubscribeStateNotSubscribed).getValue();
    }

    // ---- camera, publishing, views, subscription, snapshot, beauty and watermark ----

    // ---- audio ----

    /** The handle whose device monitor has this id. */
    private static Handle monitorState(long monitor) {
        for (Handle h : HANDLES.values()) {
            if (h.monitor == monitor) {
                return h;
            }
        }
        throw new IllegalStateException("native call on unknown monitor " + monitor);
    }

    private int set(long handle, String name, Object... values) {
        state(handle).audio.put(name, values.length == 1 ? values[0] : List.of(values));
        return 0;
    }

    @Implementation
    protected int nativeSetAudioDeviceType(long monitor, int deviceType, int focus, boolean deviceChange) {
        Handle h = monitorState(monitor);
        h.audioRoute = deviceType;
        h.audioFocus = focus;
        return 0;
    }

    @Implementation
    protected void nativeReportTelephoneInterruptState(long monitor, boolean interrupted) {
        monitorState(monitor).telephoneInterrupted = interrupted;
    }

    @Implementation
    protected void nativeApplicationMicInterrupt(long handle) {
        state(handle).micInterrupted = true;
        mic(state(handle));
    }

    @Implementation
    protected void nativeApplicationMicInterruptResume(long handle) {
        state(handle).micInterrupted = false;
        mic(state(handle));
    }

    @Implementation
    protected void nativeEnableSpeakerphone(long handle, boolean enable) {
        set(handle, "Speakerphone", enable);
    }

    @Implementation
    protected int nativeSetRecordingVolume(long handle, int volume) {
        return set(handle, "RecordingVolume", volume);
    }

    @Implementation
    protected int nativeSetPlayoutVolume(long handle, int volume) {
        return set(handle, "PlayoutVolume", volume);
    }

    @Implementation
    protected int nativeSetAudioProfile(long handle, int profile, int scenario) {
        return set(handle, "Profile", profile, scenario);
    }

    @Implementation
    protected int nativeSetVolumeCallbackIntervalMs(long handle, int interval, int smooth, int reportVad) {
        return set(handle, "VolumeIndication", interval, smooth, reportVad);
    }

    @Implementation
    protected int nativeSetAudioEffectReverbMode(long handle, int mode) {
        return set(handle, "Reverb", mode);
    }

    @Implementation
    protected int nativeSetAudioEffectReverbParamType(long handle, AliRtcAudioEffectReverbParamType type, float value) {
        return set(handle, "ReverbParam", type, value);
    }

    @Implementation
    protected int nativeSetAudioEffectVoiceChangerMode(long handle, int mode) {
        return set(handle, "VoiceChanger", mode);
    }

    @Implementation
    protected int nativeSetAudioEffectPitchValue(long handle, double pitch) {
        return set(handle, "Pitch", pitch);
    }

    @Implementation
    protected int nativeEnableEarBack(long handle, boolean enable) {
        return set(handle, "EarBack", enable);
    }

    @Implementation
    protected int nativeSetEarBackVolume(long handle, int volume) {
        return set(handle, "EarBackVolume", volume);
    }

    @Implementation
    protected int nativeStartIntelligentDenoise(long handle) {
        return set(handle, "Denoise", true);
    }

    @Implementation
    protected void nativeStopIntelligentDenoise(long handle) {
        set(handle, "Denoise", false);
    }

    @Implementation
    protected int nativeEnableMusicMode(long handle, boolean enable) {
        return set(handle, "MusicMode", enable);
    }

    @Implementation
    protected int nativeEnableAudioDTX(long handle, boolean enable) {
        return set(handle, "DTX", enable);
    }

    @Implementation
    protected int nativeEnableAudioAMD(long handle, boolean enable) {
        return set(handle, "AMD", enable);
    }

    @Implementation
    protected void nativeSetSubscribeAudioNumChannel(long handle, int channels) {
        set(handle, "SubChannels", channels);
    }

    @Implementation
    protected void nativeSetSubscribeAudioSampleRate(long handle, int sampleRate) {
        set(handle, "SubRate", sampleRate);
    }

    @Implementation
    protected int nativeStartAudioPlayer(long handle) {
        return set(handle, "Player", true);
    }

    @Implementation
    protected int nativeStopAudioPlayer(long handle) {
        return set(handle, "Player", false);
    }

    @Implementation
    protected int nativeStartAudioCapture(long handle) {
        return capture(handle, true);
    }

    @Implementation
    protected int nativeStartAudioCapture2(long handle, boolean withPcmCallback) {
        set(handle, "CapturePcm", withPcmCallback);
        return capture(handle, true);
    }

    @Implementation
    protected int nativeStopAudioCapture(long handle) {
        return capture(handle, false);
    }

    private int capture(long handle, boolean on) {
        Handle h = state(handle);
        h.capturing = on;
        mic(h);
        return 0;
    }

    /** The mic runs while capture is started and no phone call interrupts it: 10 ms frames from the host's AudioRecord. */
    private static void mic(Handle h) {
        boolean on = h.capturing && !h.micInterrupted && HANDLES.containsKey(h.id);
        if (on == (h.mic != null)) {
            return;
        }
        if (on) {
            h.mic = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 48000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 3840);
            h.mic.startRecording();
            h.micTick = () -> {
                if (!HANDLES.containsKey(h.id)) {
                    mic(h);
                    return;
                }
                byte[] pcm = new byte[960];
                int n = h.mic.read(pcm, 0, pcm.length);
                MAIN.postDelayed(h.micTick, 10);
                if (n > 0) {
                    captured(h, Arrays.copyOf(pcm, n));
                }
            };
            MAIN.postDelayed(h.micTick, 10);
        } else {
            MAIN.removeCallbacks(h.micTick);
            h.mic.release();
            h.mic = null;
        }
    }

    /** A mic frame: raw capture, then (as the raw observer left it) the published capture, then its volume. */
    private static void captured(Handle h, byte[] pcm) {
        int n = pcm.length;
        if (h.audioCallbacks.contains("raw")) {
            pcm = frame(Handle.rawBuffer, pcm, () -> h.engine.OnRawDataAudioFrameJNI(0, n / 2, 2, 1, 48000, 48000, n));
        }
        if (h.audioCallbacks.contains("capture")) {
            pcm = frame(Handle.captureBuffer, pcm, () -> h.engine.OnPublishAudioFrameJNI(0, n / 2, 2, 1, 48000, 48000, n));
        }
        volume(h, h.inCall ? h.auth.userId : "", pcm);
    }

    /** A remote user's frame, in the subscribed format: before mixing, then (as that observer left it) the render mix, then its volume. */
    static void played(Handle h, String uid, byte[] pcm) {
        int n = pcm.length;
        int rate = (Integer) h.audio.getOrDefault("SubRate", 48000);
        int channels = (Integer) h.audio.getOrDefault("SubChannels", 1);
        if (h.audioCallbacks.contains("render")) {
            pcm = frame(Handle.beforeMixingBuffer, pcm,
                    () -> h.engine.OnPlaybackAudioFrameBeforeMixingJNI(uid, 0, n / 2 / channels, 2, channels, rate, rate, n));
            pcm = frame(Handle.renderBuffer, pcm, () -> h.engine.OnSubscribeAudioFrameJNI(0, n / 2 / channels, 2, channels, rate, rate, n));
        }
        volume(h, uid, pcm);
    }

    /** Writes a frame into the buffer the engine handed over, runs the engine's callback, returns the bytes as it left them. */
    private static byte[] frame(ByteBuffer buffer, byte[] pcm, Runnable callback) {
        ByteBuffer b = buffer.duplicate();
        b.clear();
        b.put(pcm);
        callback.run();
        b.clear();
        b.get(pcm = new byte[pcm.length]);
        return pcm;
    }

    /** Volume (peak of 16-bit samples, 0..255) of one speaker's frame; a new voice becomes the active speaker. */
    private static void volume(Handle h, String uid, byte[] pcm) {
        if (!h.audioCallbacks.contains("volume")) {
            return;
        }
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | pcm[i + 1] << 8)));
        }
        int level = peak * 255 / 32768;
        h.engine.OnAudioCaptureVolumeDataJNI(payload(1, uid, level, level > 0 ? 1 : 0, level));
        if (level > 0 && !uid.equals(h.activeSpeaker)) {
            h.activeSpeaker = uid;
            h.engine.OnActiveSpeakerJNI(payload(uid));
        }
    }

    @Implementation
    protected static void nativeSetAudioCaptureRawByteBuffer(ByteBuffer buffer) {
        Handle.rawBuffer = buffer;
    }

    @Implementation
    protected static void nativeSetAudioCaptureByteBuffer(ByteBuffer buffer) {
        Handle.captureBuffer = buffer;
    }

    @Implementation
    protected static void nativeSetAudioRenderByteBuffer(ByteBuffer buffer) {
        Handle.renderBuffer = buffer;
    }

    @Implementation
    protected static void nativeSetAudioFrameBeforeMixingByteBuffer(ByteBuffer buffer) {
        Handle.beforeMixingBuffer = buffer;
    }

    @Implementation
    protected void nativeRegisterRawAudioCaptureCallback(long handle) {
        state(handle).audioCallbacks.add("raw");
    }

    @Implementation
    protected void nativeUnRegisterRawAudioCaptureCallback(long handle) {
        state(handle).audioCallbacks.remove("raw");
    }

    @Implementation
    protected void nativeRegisterAudioCaptureCallback(long handle) {
        state(handle).audioCallbacks.add("capture");
    }

    @Implementation
    protected void nativeUnRegisterAudioCaptureCallback(long handle) {
        state(handle).audioCallbacks.remove("capture");
    }

    @Implementation
    protected void nativeRegisterAudioRenderCallback(long handle) {
        state(handle).audioCallbacks.add("render");
    }

    @Implementation
    protected void nativeUnRegisterAudioRenderCallback(long handle) {
        state(handle).audioCallbacks.remove("render");
    }

    @Implementation
    protected void nativeRegisterAudioVolumeCaptureCallback(long handle) {
        state(handle).audioCallbacks.add("volume");
    }

    @Implementation
    protected void nativeUnRegisterAudioVolumeCaptureCallback(long handle) {
        state(handle).audioCallbacks.remove("volume");
    }

    // accompaniment: one file at a time; each playing-state change goes to OnAudioPlayingStateChangedJNI

    @Implementation
    protected int nativeStartAudioAccompany(long handle, String file, boolean onlyLocal, boolean replaceMic, int loops) {
        Handle h = state(handle);
        if (h.accompany != null) {
            h.accompany.stop();
        }
        h.accompany = new AudioFilePlayer(file, s -> post(() -> h.engine.OnAudioPlayingStateChangedJNI(payload(s))));
        h.accompany.loops = loops;
        h.accompany.publish = !onlyLocal;
        h.accompany.replaceMic = replaceMic;
        return h.accompany.play();
    }

    @Implementation
    protected int nativeStopAudioAccompany(long handle) {
        AudioFilePlayer p = state(handle).accompany;
        return p == null ? -1 : p.stop();
    }

    @Implementation
    protected int nativePauseAudioAccompany(long handle) {
        AudioFilePlayer p = state(handle).accompany;
        return p == null ? -1 : p.pause();
    }

    @Implementation
    protected int nativeResumeAudioAccompany(long handle) {
        AudioFilePlayer p = state(handle).accompany;
        return p == null ? -1 : p.resume();
    }

    @Implementation
    protected int nativeGetAudioAccompanyDuration(long handle) {
        AudioFilePlayer p = state(handle).accompany;
        return p == null ? -1 : (int) p.length;
    }

    @Implementation
    protected int nativeGetAudioAccompanyCurrentPosition(long handle) {
        AudioFilePlayer p = state(handle).accompany;
        return p == null || p.length < 0 ? -1 : p.position();
    }

    @Implementation
    protected int nativeSetAudioAccompanyPosition(long handle, int position) {
        AudioFilePlayer p = state(handle).accompany;
        return p == null ? -1 : p.seek(position);
    }

    @Implementation
    protected int nativeSetAudioAccompanyVolume(long handle, int volume) {
        nativeSetAudioAccompanyPlayoutVolume(handle, volume);
        return nativeSetAudioAccompanyPublishVolume(handle, volume);
    }

    @Implementation
    protected int nativeSetAudioAccompanyPlayoutVolume(long handle, int volume) {
        state(handle).accompanyPlayoutVolume = volume;
        return 0;
    }

    @Implementation
    protected int nativeGetAudioAccompanyPlayoutVolume(long handle) {
        return state(handle).accompanyPlayoutVolume;
    }

    @Implementation
    protected int nativeSetAudioAccompanyPublishVolume(long handle, int volume) {
        state(handle).accompanyPublishVolume = volume;
        return 0;
    }

    @Implementation
    protected int nativeGetAudioAccompanyPublishVolume(long handle) {
        return state(handle).accompanyPublishVolume;
    }

    // sound effects by sound id; one whose loops run out reaches OnAudioEffectFinishedJNI

    private AudioFilePlayer effect(long handle, int id, String file) {
        Handle h = state(handle);
        AudioFilePlayer p = h.effects.get(id);
        if (file != null && (p == null || !p.file.equals(file))) {
            p = new AudioFilePlayer(file, s -> {
                if (s == AudioFilePlayer.ENDED) {
                    post(() -> h.engine.OnAudioEffectFinishedJNI(id));
                }
            });
            if (p.length < 0) {
                return null;
            }
            h.effects.put(id, p);
        }
        return p;
    }

    private int eachEffect(long handle, ToIntFunction<AudioFilePlayer> op) {
        for (AudioFilePlayer p : state(handle).effects.values()) {
            op.applyAsInt(p);
        }
        return 0;
    }

    @Implementation
    protected int nativePreloadAudioEffect(long handle, int id, String file) {
        return effect(handle, id, file) == null ? -1 : 0;
    }

    @Implementation
    protected int nativeUnloadAudioEffect(long handle, int id) {
        AudioFilePlayer p = state(handle).effects.remove(id);
        if (p == null) {
            return -1;
        }
        p.stop();
        return 0;
    }

    @Implementation
    protected int nativePlayAudioEffect(long handle, int id, String file, int loops, boolean publish) {
        AudioFilePlayer p = effect(handle, id, file);
        if (p == null) {
            return -1;
        }
        p.stop();
        p.loops = loops;
        p.publish = publish;
        return p.play();
    }

    @Implementation
    protected int nativeStopAudioEffect(long handle, int id) {
        AudioFilePlayer p = effect(handle, id, null);
        return p == null ? -1 : p.stop();
    }

    @Implementation
    protected int nativePauseAudioEffect(long handle, int id) {
        AudioFilePlayer p = effect(handle, id, null);
        return p == null ? -1 : p.pause();
    }

    @Implementation
    protected int nativeResumeAudioEffect(long handle, int id) {
        AudioFilePlayer p = effect(handle, id, null);
        return p == null ? -1 : p.resume();
    }

    @Implementation
    protected int nativeStopAllAudioEffects(long handle) {
        return eachEffect(handle, AudioFilePlayer::stop);
    }

    @Implementation
    protected int nativePauseAllAudioEffects(long handle) {
        return eachEffect(handle, AudioFilePlayer::pause);
    }

    @Implementation
    protected int nativeResumeAllAudioEffects(long handle) {
        return eachEffect(handle, AudioFilePlayer::resume);
    }

    @Implementation
    protected int nativeSetAudioEffectPublishVolume(long handle, int id, int volume) {
        AudioFilePlayer p = effect(handle, id, null);
        if (p == null) {
            return -1;
        }
        p.publishVolume = volume;
        return 0;
    }

    @Implementation
    protected int nativeGetAudioEffectPublishVolume(long handle, int id) {
        AudioFilePlayer p = effect(handle, id, null);
        return p == null ? -1 : p.publishVolume;
    }

    @Implementation
    protected int nativeSetAudioEffectPlayoutVolume(long handle, int id, int volume) {
        AudioFilePlayer p = effect(handle, id, null);
        if (p == null) {
            return -1;
        }
        p.playoutVolume = volume;
        return 0;
    }

    @Implementation
    protected int nativeGetAudioEffectPlayoutVolume(long handle, int id) {
        AudioFilePlayer p = effect(handle, id, null);
        return p == null ? -1 : p.playoutVolume;
    }

    @Implementation
    protected int nativeSetAllAudioEffectsPublishVolume(long handle, int volume) {
        return eachEffect(handle, p -> p.publishVolume = volume);
    }

    @Implementation
    protected int nativeSetAllAudioEffectsPlayoutVolume(long handle, int volume) {
        return eachEffect(handle, p -> p.playoutVolume = volume);
    }

    // external audio: pushed PCM is kept with its sample count and timestamp

    @Implementation
    protected int nativeSetExternalAudioSource(long handle, boolean enable, int sampleRate, int channels) {
        return set(handle, "ExternalSource", enable, sampleRate, channels);
    }

    @Implementation
    protected int nativePushExternalAudioFrameRawData(long handle, byte[] data, int samples, long timestamp) {
        Handle h = state(handle);
        List<?> source = (List<?>) h.audio.get("ExternalSource");
        return source == null ? -1 : push(h.externalSource, source, data, samples, (Integer) source.get(1), (Integer) source.get(2), timestamp);
    }

    @Implementation
    protected int nativeSetExternalAudioVolume(long handle, int volume) {
        return set(handle, "ExternalVolume", volume);
    }

    @Implementation
    protected int nativeGetExternalAudioVolume(long handle) {
        return (Integer) state(handle).audio.getOrDefault("ExternalVolume", 100);
    }

    @Implementation
    protected int nativeSetMixedWithMic(long handle, boolean mixed) {
        return set(handle, "MixedWithMic", mixed);
    }

    @Implementation
    protected int nativeSetExteranlAudioRender(long handle, boolean enable, int sampleRate, int channels) {
        return set(handle, "ExternalRender", enable, sampleRate, channels);
    }

    @Implementation
    protected int nativePushExternalAudioRenderRawData(long handle, byte[] data, int samples, int sampleRate, int channels, long timestamp) {
        Handle h = state(handle);
        List<?> render = (List<?>) h.audio.get("ExternalRender");
        return render == null ? -1 : push(h.externalRender, render, data, samples, sampleRate, channels, timestamp);
    }

    /** Keeps a pushed block while the external path is enabled and the block holds its samples (16-bit). */
    private static int push(List<Pcm> to, List<?> config, byte[] data, int samples, int sampleRate, int channels, long timestamp) {
        if (!(Boolean) config.get(0) || data.length < samples * channels * 2) {
            return -1;
        }
        to.add(new Pcm(data, samples, sampleRate, channels, timestamp));
        return 0;
    }

    // ---- raw video, texture observer, external video and screen share ----

    // ---- live streaming, recording, messages, relay, plugins, probe, feedback, debug view ----

    // ---- device monitoring and USB ----
}
