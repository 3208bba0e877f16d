/*
 * Engine and channel handles share the static HANDLES map, so a call on one engine can find every
 * other live handle in the same channel, and a native call on a handle that is unknown or already
 * destroyed throws IllegalStateException.
 */
package rtcengine;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Pair;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngine.AliRTCCameraType;
import com.alivc.rtc.AliRtcEngine.AliEngineLiveTranscodingErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioEffectReverbParamType;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkChannelProfile;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkClientRole;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatusChangeReason;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingState;
import com.alivc.rtc.AliRtcEngine.AliRtcPublishState;
import com.alivc.rtc.AliRtcEngine.AliRtcRawDataFrame;
import com.alivc.rtc.AliRtcEngine.AliRtcSubscribeState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoFormat;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoObserPosition;
import com.alivc.rtc.AliRtcEngine.AliRtcTrascodingPublishTaskStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcWatermarkConfig;
import com.alivc.rtc.AliRtcEngineImpl;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.alivc.rtc.AliRtcVideoSampleInternal;
import com.alivc.rtc.internal.AliRendererConfig;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.ToIntFunction;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.webrtc.ali.EglBase;
import org.webrtc.ali.EglBase14;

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

    @RealObject
    private AliRtcEngineImpl engine;
    private Handle current;
    /** The hardware info asked for before the engine's handle is made: platform profile, chipset, API level. */
    private String platformProfile, chipset;
    private int apiLevel;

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

        /** Remote stream type (AliRtcVideoStreamType value) asked for per user. */
        public final Map<String, Integer> streamTypes = new HashMap<>();
        public int defaultStreamType = AliRtcEngine.AliRtcVideoStreamType.AliRtcVideoStreamTypeHigh.getValue();
        /** The last call stats the server reported: AliRtcStatsMessage's 14 longs. */
        public long[] stats = new long[14];

        // camera, publishing, views, subscription, snapshot, beauty, watermark
        /** Camera facing (AliRTCCameraType value) and what the app set on it. */
        public int camera = AliRTCCameraType.AliRTCCameraFront.getValue();
        public int capturePreference;
        public float zoom = 1;
        public boolean flash;
        public boolean faceFocus;
        public float[] focusPoint;
        public float[] exposurePoint;
        public long previewAt;
        public boolean localVideo = true;
        /** Muted local video tracks (AliRtcVideoTrack bits); mic mute and its mode. */
        public int mutedTracks;
        public boolean micMuted;
        public int micMuteMode;
        public boolean publishDual;
        /** As sent: width, height, fps, bitrate, mirror, orientation, rotation; screen: width, height, fps, bitrate, rotation. */
        public int[] encoder;
        public int[] screenEncoder;
        public final Map<Integer, byte[]> streamAttributes = new HashMap<>();
        /** Render configs: local per track, remote per "uid/track", the live view; renderId 0 removes. */
        public final Map<Integer, AliRendererConfig> localRender = new HashMap<>();
        public final Map<String, AliRendererConfig> remoteRender = new HashMap<>();
        public AliRendererConfig liveRender;
        /** Audio asked for per remote user (absent means subscribeAudio), playout volumes and mutes. */
        public final Map<String, Boolean> audioSubscriptions = new HashMap<>();
        public final Map<String, Integer> remoteVolumes = new HashMap<>();
        public final Set<String> mutedRemoteAudio = new HashSet<>();
        public boolean muteAllRemoteAudio;
        public boolean muteAllRemoteVideo;
        public boolean beauty;
        public float whitening;
        public float smoothness;
        /** Watermark image and config per video track (Camera, Screen value). */
        public final Map<Integer, Pair<String, AliRtcWatermarkConfig>> watermarks = new HashMap<>();

        // audio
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
        /** The microphone while it captures. */
        public AudioRecord mic;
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

        // raw video, texture observer, external video and screen share
        /** The video observer's callback is registered; frames made so far; the current camera, pre-encode and per-user rendered frames. */
        public boolean videoCallback;
        int frames;
        public AliRtcVideoSampleInternal captured;
        public AliRtcVideoSampleInternal preEncoded;
        public final Map<String, AliRtcVideoSampleInternal> rendered = new HashMap<>();
        /** The texture callback is registered; the GL context it was told of (0: none); the camera's texture and the id used for the last frame. */
        public boolean textureCallback;
        long textureContext;
        public int cameraTexture;
        public int usedTexture;
        /** The buffer the engine hands for texture frames (one per process, as its native setter is static). */
        static ByteBuffer textureBuffer;
        /** External video: the tracks (AliRtcVideoTrack bits) taking it, texture input, the last frame pushed per track. */
        public int externalTracks;
        public boolean externalTexture;
        public final Map<Integer, AliRtcRawDataFrame> pushed = new HashMap<>();
        /** Screen capture runs; the screen encoder's EGL context while it does. */
        public boolean screenCapture;
        public EglBase.Context encoderEglContext;

        // live streaming, recording, messages, relay, plugins, probe, feedback, debug view
        /** The auth of the live stream being watched; null when none. */
        public AliRtcAuthInfo liveAuth;
        /** AliRtcLiveTranscodingState value and transcoding per CDN publish URL; a stopped URL is removed. */
        public final Map<String, Integer> publishStates = new HashMap<>();
        public final Map<String, AliRtcEngine.AliRtcLiveTranscodingParam> transcodings = new HashMap<>();
        /** The recording: type, format, path, sample rate, audio quality, video quality, file write permission; null when none. */
        public Object[] record;
        /** The relay's destination auth infos; null when not relaying. */
        public AliRtcAuthInfo[] relay;
        /** Enabled plugins by type. */
        public final Map<Integer, Plugin> plugins = new HashMap<>();
        public boolean probing;
        /** The last feedback: uid, channel, description, type, time. */
        public Object[] feedback;
        public String debugUid;
        public int debugType;

        // device monitoring
        /** Network status (0 connected, 1 disconnected) and type (ConnectionType ordinal) told on the monitor handle. */
        public final List<Integer> networkStatus = new ArrayList<>();
        public final List<Integer> networkType = new ArrayList<>();
        /** Background states told on the monitor handle; become (true) and resign (false) active told on this handle. */
        public final List<Boolean> background = new ArrayList<>();
        public final List<Boolean> active = new ArrayList<>();
        /** Display rotations (Surface.ROTATION_*) told, in order. */
        public final List<Integer> orientations = new ArrayList<>();

        // device facts the engine asks the SDK for, each on its occasion
        /** The hardware info, asked when the engine is created: platform profile, chipset, API level. */
        public String platformProfile, chipset;
        public int apiLevel;
        /** Asked with each call-stats report: the performance info and the Wi-Fi RSSI. */
        public String performance;
        public int rssi;
        /** Asked with each audio route or focus the SDK reports (on the monitor handle). */
        public String audioDevice;
        /** Asked when the microphone starts; without it nothing is captured. */
        public boolean recordPermission;
        /** The device orientation asked with the last captured camera frame. */
        public int capturedOrientation;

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

        /** Whether this engine receives a remote user's audio. */
        boolean hears(String uid) {
            return audioSubscriptions.getOrDefault(uid, subscribeAudio);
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

    /** The handle whose device monitor has that handle. */
    private static Handle monitorState(long monitor) {
        for (Handle h : HANDLES.values()) {
            if (monitor != 0 && h.monitor == monitor) {
                return h;
            }
        }
        throw new IllegalStateException("native call on unknown monitor handle " + monitor);
    }

    private Handle create(boolean sdk, String extras) {
        current = new Handle(sdk, extras, engine);
        current.platformProfile = platformProfile;
        current.chipset = chipset;
        current.apiLevel = apiLevel;
        HANDLES.put(current.id, current);
        return current;
    }

    // ---- engine and channel lifecycle ----

    @Implementation
    protected void nativeCreateHardWareInfo() {
        platformProfile = AliRtcEngineImpl.OnCollectPlatformProfile();
        chipset = AliRtcEngineImpl.OnFetchChipsetInfo();
        apiLevel = engine.GetApiLevel();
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
        // Joining never checks the auth token or reaches a server, so in this stub it succeeds at
        // once for any non-empty channel id, whereas the real service can reject the join.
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
        // CDN publishing and the relay run only in a call
        for (String url : new ArrayList<>(h.publishStates.keySet())) {
            h.transcodings.remove(url);
            liveState(h, url, AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateIdle, AliEngineLiveTranscodingErrorCode.AliEngineLiveTranscodingErrorNone);
        }
        if (h.relay != null) {
            relayState(h, RELAY_IDLE, 0, "");
        }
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
        Handle h = state(handle);
        if (!h.cameraOn) {
            h.cameraOn = true;
            h.previewAt = SystemClock.elapsedRealtime();
            firstLocalFrame(h);
        }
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

    /** The host camera facing the AliRTCCameraType given, or null when the device has none. */
    private static CameraCharacteristics characteristics(Handle h, int type) {
        int facing = type == AliRTCCameraType.AliRTCCameraFront.getValue()
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            CameraManager m = h.context.getSystemService(CameraManager.class);
            for (String id : m.getCameraIdList()) {
                CameraCharacteristics c = m.getCameraCharacteristics(id);
                if (Integer.valueOf(facing).equals(c.get(CameraCharacteristics.LENS_FACING))) {
                    return c;
                }
            }
        } catch (CameraAccessException e) {
            return null;
        }
        return null;
    }

    /** Whether the current camera meters or focuses on regions of the frame. */
    private static boolean regions(Handle h, CameraCharacteristics.Key<Integer> key) {
        CameraCharacteristics c = characteristics(h, h.camera);
        Integer n = c == null ? null : c.get(key);
        return n != null && n > 0;
    }

    @Implementation
    protected int nativeSetCameraCapturerConfiguration(long handle, int preference, int direction) {
        Handle h = state(handle);
        h.capturePreference = preference;
        h.camera = direction;
        return 0;
    }

    @Implementation
    protected int nativeGetCaptureType(long handle) {
        return state(handle).camera;
    }

    @Implementation
    protected int nativeSwitchCamera(long handle) {
        Handle h = state(handle);
        int other = h.camera == AliRTCCameraType.AliRTCCameraFront.getValue()
                ? AliRTCCameraType.AliRTCCameraBack.getValue() : AliRTCCameraType.AliRTCCameraFront.getValue();
        if (characteristics(h, other) == null) {
            return -1;
        }
        h.camera = other;
        return 0;
    }

    @Implementation
    protected int nativeSetCameraZoom(long handle, float zoom) {
        state(handle).zoom = zoom;
        return 0;
    }

    @Implementation
    protected int nativeSetCameraFlash(long handle, boolean on) {
        state(handle).flash = on;
        return 0;
    }

    @Implementation
    protected boolean nativeIsCameraFocusPointSupported(long handle) {
        return regions(state(handle), CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
    }

    @Implementation
    protected boolean nativeIsCameraExposurePointSupported(long handle) {
        return regions(state(handle), CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
    }

    /** x and y are fractions of the local view. */
    @Implementation
    protected int nativeSetCameraFocusPoint(long handle, float x, float y) {
        Handle h = state(handle);
        if (!h.cameraOn || !regions(h, CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) {
            return -1;
        }
        h.focusPoint = new float[] {x, y};
        return 0;
    }

    @Implementation
    protected int nativeSetCameraExposurePoint(long handle, float x, float y) {
        Handle h = state(handle);
        if (!h.cameraOn || !regions(h, CameraCharacteristics.CONTROL_MAX_REGIONS_AE)) {
            return -1;
        }
        h.exposurePoint = new float[] {x, y};
        return 0;
    }

    @Implementation
    protected boolean nativeIsCameraAutoFocusFaceModeSupported(long handle) {
        CameraCharacteristics c = characteristics(state(handle), state(handle).camera);
        int[] modes = c == null ? null : c.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        return modes != null && Arrays.stream(modes).anyMatch(m -> m != CameraCharacteristics.STATISTICS_FACE_DETECT_MODE_OFF);
    }

    @Implementation
    protected boolean nativeSetCameraAutoFocusFaceModeEnabled(long handle, boolean enable) {
        if (!nativeIsCameraAutoFocusFaceModeSupported(handle)) {
            return false;
        }
        state(handle).faceFocus = enable;
        return true;
    }

    @Implementation
    protected int nativeEnableLocalVideo(long handle, boolean enable) {
        state(handle).localVideo = enable;
        return 0;
    }

    @Implementation
    protected int nativeMuteLocalCamera(long handle, boolean mute, int track) {
        Handle h = state(handle);
        h.mutedTracks = mute ? h.mutedTracks | track : h.mutedTracks & ~track;
        return 0;
    }

    /** Once preview runs and the local camera view has a window, its first frame is drawn. */
    static void firstLocalFrame(Handle h) {
        if (h.cameraOn && h.localVideo && h.localRender.containsKey(AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue())) {
            h.event(29, h.inCall ? h.auth.userId : "", AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue(), h.videoWidth, h.videoHeight,
                    (int) (SystemClock.elapsedRealtime() - h.previewAt));
        }
    }

    private static AliRtcPublishState published(boolean on) {
        return on ? AliRtcPublishState.AliRtcPublishStatePublished : AliRtcPublishState.AliRtcPublishStateNotPublished;
    }

    @Implementation
    protected int nativePublishLocalVideoStream(long handle, boolean enable) {
        Handle h = state(handle);
        if (h.inCall && !h.audioOnly && h.publishVideo != enable) {
            publishState(h, 47, published(h.publishVideo), published(enable));
        }
        h.publishVideo = enable;
        return 0;
    }

    @Implementation
    protected int nativePublishLocalAudioStream(long handle, boolean enable) {
        Handle h = state(handle);
        if (h.inCall && h.publishAudio != enable) {
            publishState(h, 46, published(h.publishAudio), published(enable));
        }
        h.publishAudio = enable;
        return 0;
    }

    @Implementation
    protected int nativePublishLocalDualStream(long handle, boolean enable) {
        Handle h = state(handle);
        if (h.inCall && !h.audioOnly && h.publishDual != enable) {
            publishState(h, 48, published(h.publishDual), published(enable));
        }
        h.publishDual = enable;
        return 0;
    }

    @Implementation
    protected boolean nativeIsLocalVideoStreamPublished(long handle) {
        return state(handle).publishVideo;
    }

    @Implementation
    protected boolean nativeIsLocalAudioStreamPublished(long handle) {
        return state(handle).publishAudio;
    }

    @Implementation
    protected boolean nativeIsDualStreamPublished(long handle) {
        return state(handle).publishDual;
    }

    @Implementation
    protected int nativeMuteLocalMic(long handle, boolean mute, int mode) {
        Handle h = state(handle);
        h.micMuted = mute;
        h.micMuteMode = mode;
        return 0;
    }

    @Implementation
    protected int nativeSetVideoEncoderConfiguration(long handle, int width, int height, int fps, int bitrate, int mirror,
                                                     int orientation, int rotation) {
        Handle h = state(handle);
        h.encoder = new int[] {width, height, fps, bitrate, mirror, orientation, rotation};
        h.videoWidth = width;
        h.videoHeight = height;
        return 0;
    }

    @Implementation
    protected int nativeSetScreenShareEncoderConfiguration(long handle, int width, int height, int fps, int bitrate, int rotation) {
        state(handle).screenEncoder = new int[] {width, height, fps, bitrate, rotation};
        return 0;
    }

    @Implementation
    protected int nativeSetPublishVideoStreamAttribute(long handle, int track, byte[] attr) {
        state(handle).streamAttributes.put(track, attr);
        return 0;
    }

    private static <K> void render(Map<K, AliRendererConfig> configs, K key, AliRendererConfig config) {
        if (config.renderId == 0) {
            configs.remove(key);
        } else {
            configs.put(key, config);
        }
    }

    /** An update names no user or track: it replaces the window with the same renderId. */
    private static <K> boolean update(Map<K, AliRendererConfig> configs, AliRendererConfig config) {
        for (Map.Entry<K, AliRendererConfig> e : configs.entrySet()) {
            if (e.getValue().renderId == config.renderId) {
                e.setValue(config);
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected void nativeSetLocalRenderConfig(long handle, AliRendererConfig config, int track) {
        Handle h = state(handle);
        render(h.localRender, track, config);
        if (config.renderId != 0 && track == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()) {
            firstLocalFrame(h);
        }
    }

    @Implementation
    protected void nativeSetRemoteRenderConfig(long handle, AliRendererConfig config, String uid, int track) {
        render(state(handle).remoteRender, uid + "/" + track, config);
    }

    @Implementation
    protected void nativeUpdateRenderConfig(long handle, AliRendererConfig config) {
        Handle h = state(handle);
        if (!update(h.localRender, config)) {
            update(h.remoteRender, config);
        }
    }

    @Implementation
    protected void nativeSetLiveStreamingRenderConfig(long handle, AliRendererConfig config) {
        state(handle).liveRender = config.renderId == 0 ? null : config;
    }

    @Implementation
    protected void nativeUpdateLiveStreamingRenderConfig(long handle, AliRendererConfig config, String uid) {
        state(handle).liveRender = config;
    }

    private static FarEnd.User remote(Handle h, String uid) {
        return h.inCall ? FarEnd.users(h.channel()).get(uid) : null;
    }

    @Implementation
    protected String[] nativeGetOnlineRemoteUsers(long handle) {
        Handle h = state(handle);
        return h.inCall ? new TreeSet<>(FarEnd.users(h.channel()).keySet()).toArray(new String[0]) : new String[0];
    }

    @Implementation
    protected boolean nativeIsUserOnline(long handle, String uid) {
        return remote(state(handle), uid) != null;
    }

    @Implementation
    protected AliRtcRemoteUserInfo nativeGetUserInfo(long handle, String uid) {
        FarEnd.User u = remote(state(handle), uid);
        return u == null ? new AliRtcRemoteUserInfo(uid, null) : new AliRtcRemoteUserInfo(u.uid, u.name);
    }

    /** Asks for a remote user's audio; if the user publishes audio, its subscribe state follows. */
    @Implementation
    protected int nativeSubscribeRemoteAudioStream(long handle, String uid, boolean sub) {
        Handle h = state(handle);
        FarEnd.User u = remote(h, uid);
        if (u == null) {
            return -1;
        }
        boolean was = h.hears(uid);
        h.audioSubscriptions.put(uid, sub);
        if (u.audio && was != sub) {
            h.trackState(50, uid, subscribeState(was), subscribeState(sub), h.elapsed(), h.channel());
        }
        return 0;
    }

    @Implementation
    protected int nativeSubscribeAllRemoteAudioStreams(long handle, boolean sub) {
        for (String uid : nativeGetOnlineRemoteUsers(handle)) {
            nativeSubscribeRemoteAudioStream(handle, uid, sub);
        }
        return 0;
    }

    @Implementation
    protected int nativeSubscribeAllRemoteVideoStreams(long handle, boolean sub) {
        for (String uid : nativeGetOnlineRemoteUsers(handle)) {
            nativeSubscribeRemoteVideoStream(handle, uid, AliRtcVideoTrack.AliRtcVideoTrackBoth.getValue(), sub);
        }
        return 0;
    }

    @Implementation
    protected int nativeSetRemoteAudioVolume(long handle, String uid, int volume) {
        state(handle).remoteVolumes.put(uid, volume);
        return 0;
    }

    /** The engine passes muteRemoteAudioPlaying's mute flag here. */
    @Implementation
    protected int nativeEnableRemoteAudio(long handle, String uid, boolean mute) {
        Handle h = state(handle);
        if (mute) {
            h.mutedRemoteAudio.add(uid);
        } else {
            h.mutedRemoteAudio.remove(uid);
        }
        return 0;
    }

    @Implementation
    protected int nativeMuteAllRemoteAudioPlaying(long handle, boolean mute) {
        state(handle).muteAllRemoteAudio = mute;
        return 0;
    }

    @Implementation
    protected int nativeMuteAllRemoteVideoRendering(long handle, boolean mute) {
        state(handle).muteAllRemoteVideo = mute;
        return 0;
    }

    /**
     * Answers with a solid white RGBA frame of the track's size: the local camera's while it
     * captures, a remote user's while this engine receives that track; else with no data.
     */
    @Implementation
    protected int nativeSnapshotVideo(long handle, String uid, int track) {
        Handle h = state(handle);
        AliRtcVideoTrack t = AliRtcVideoTrack.getAliRtcVideoTrack(track);
        FarEnd.User u = remote(h, uid);
        int w = 0;
        int ht = 0;
        if (uid.isEmpty() || h.inCall && uid.equals(h.auth.userId)) {
            if (t == AliRtcVideoTrack.AliRtcVideoTrackCamera && h.cameraOn && h.localVideo) {
                w = h.videoWidth;
                ht = h.videoHeight;
            }
        } else if (u != null && u.publishes(t) && h.receives(uid, t)) {
            w = u.width;
            ht = u.height;
        }
        // The snapshot is a solid white frame of the track's size, unlike the real engine, which
        // returns the track's actual picture.
        byte[] rgba = w == 0 ? null : new byte[w * ht * 4];
        if (rgba != null) {
            Arrays.fill(rgba, (byte) 0xFF);
        }
        int width = w;
        int height = ht;
        post(() -> h.engine.onSnapshotCompleteJni(uid, track, rgba, width, height));
        return 0;
    }

    @Implementation
    protected int nativeSetBeautyEffect(long handle, boolean enable, float whitening, float smoothness) {
        Handle h = state(handle);
        h.beauty = enable;
        h.whitening = whitening;
        h.smoothness = smoothness;
        return 0;
    }

    private static final int[] VIDEO_TRACKS = {AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue(), AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue()};

    @Implementation
    protected int nativeAddVideoWatermark(long handle, int track, String url, AliRtcWatermarkConfig config) {
        Handle h = state(handle);
        for (int t : VIDEO_TRACKS) {
            if ((track & t) != 0) {
                h.watermarks.put(t, Pair.create(url, config));
            }
        }
        return track == 0 ? -1 : 0;
    }

    @Implementation
    protected int nativeClearVideoWatermark(long handle, int track) {
        Handle h = state(handle);
        for (int t : VIDEO_TRACKS) {
            if ((track & t) != 0) {
                h.watermarks.remove(t);
            }
        }
        return track == 0 ? -1 : 0;
    }

    // ---- audio ----

    /** The handle whose device monitor has this id. */
    private int set(long handle, String name, Object... values) {
        state(handle).audio.put(name, values.length == 1 ? values[0] : List.of(values));
        return 0;
    }

    @Implementation
    protected int nativeSetAudioDeviceType(long monitor, int deviceType, int focus, boolean deviceChange) {
        Handle h = monitorState(monitor);
        h.audioRoute = deviceType;
        h.audioFocus = focus;
        h.audioDevice = AliRtcEngineImpl.OnFetchAudioDeviceInfo();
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
            h.recordPermission = AliRtcEngineImpl.OnFetchAudioPermissionInfo();
            if (!h.recordPermission) {
                return;
            }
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
            AudioFilePlayer replaced = h.effects.put(id, p);
            if (replaced != null) {
                replaced.stop();
            }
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

    @Implementation
    protected void nativeRegisterVideoCallback(long handle) {
        state(handle).videoCallback = true;
    }

    @Implementation
    protected void nativeUnRegisterVideoCallback(long handle) {
        state(handle).videoCallback = false;
    }

    @Implementation
    protected AliRtcVideoSampleInternal nativeGetVideoCaptureData(long handle, int track) {
        return current(track == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() ? state(handle).captured : null);
    }

    @Implementation
    protected AliRtcVideoSampleInternal nativeGetVideoPreEncoderData(long handle, int track) {
        return current(track == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() ? state(handle).preEncoded : null);
    }

    @Implementation
    protected AliRtcVideoSampleInternal nativeGetVideoRenderData(long handle, String uid, int track) {
        return current(track == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() ? state(handle).rendered.get(uid) : null);
    }

    /** The frame, or an empty one when there is none yet. */
    private static AliRtcVideoSampleInternal current(AliRtcVideoSampleInternal frame) {
        if (frame == null) {
            frame = new AliRtcVideoSampleInternal();
            frame.byteBufferLocalVideoFrame = ByteBuffer.allocateDirect(0);
        }
        return frame;
    }

    @Implementation
    protected static void nativeSetVideoByteBuffer(ByteBuffer buffer) {
        Handle.textureBuffer = buffer;
    }

    @Implementation
    protected void nativeRegisterLocalVideoTextureCallback(long handle) {
        state(handle).textureCallback = true;
    }

    /** The texture hook goes: a GL context it was told of is destroyed, within the call, before the engine drops its observer. */
    @Implementation
    protected void nativeUnRegisterLocalVideoTextureCallback(long handle) {
        Handle h = state(handle);
        h.textureCallback = false;
        if (h.textureContext != 0) {
            h.textureContext = 0;
            engine.OnTextureDestroyJNI();
        }
    }

    /**
     * The camera delivers one frame while the preview runs (tests drive it): the texture hook sees it
     * and may swap the texture, the observer gets it at capture and, while video is published in a
     * call, before encoding, where the encoder takes the captured frame as the observer left it.
     */
    public void captureFrame() {
        // A camera frame exists only when a test calls captureFrame; a real camera delivers frames
        // continuously while the preview runs.
        Handle h = handle();
        if (h == null || !h.cameraOn) {
            return;
        }
        post(() -> {
            AliRtcVideoSampleInternal f = h.captured = newFrame(h, h.videoWidth, h.videoHeight);
            h.capturedOrientation = AliRtcEngineImpl.OnFetchDeviceOrientation();
            if (h.cameraTexture == 0) {
                int[] id = new int[1];
                GLES20.glGenTextures(1, id, 0);
                h.cameraTexture = id[0];
            }
            h.usedTexture = h.cameraTexture;
            if (h.textureCallback && Handle.textureBuffer != null) {
                if (h.textureContext == 0) {
                    h.textureContext = NEXT_HANDLE.getAndIncrement();
                    engine.OnTextureCreateJNI(h.textureContext);
                }
                ByteBuffer t = Handle.textureBuffer.duplicate();
                t.clear();
                t.put(f.byteBufferLocalVideoFrame.duplicate());
                h.usedTexture = engine.OnTextureUpdateJNI(h.cameraTexture, f.width, f.height, f.bufferLength, f.format, f.width,
                        f.height, 0, 0, 0, f.strideY, f.strideU, f.strideV, 0, 0);
            }
            if (observes(h, AliRtcVideoObserPosition.AliRtcPositionPostCapture)) {
                engine.OnCaptureVideoSampleJNI(f.byteBufferLocalVideoFrame, 0, f.bufferLength, f.format, f.width, f.height,
                        0, 0, 0, f.strideY, f.strideU, f.strideV, 0, 0);
            }
            if (h.inCall && h.publishVideo && !h.audioOnly) {
                AliRtcVideoSampleInternal p = h.preEncoded = newFrame(h, f.width, f.height);
                p.byteBufferLocalVideoFrame.put(f.byteBufferLocalVideoFrame.duplicate()).clear();
                if (observes(h, AliRtcVideoObserPosition.AliRtcPositionPreEncoder)) {
                    engine.OnPreEncodeVideoSampleJNI(p.byteBufferLocalVideoFrame, 0, p.bufferLength, p.format, p.width, p.height,
                            0, 0, 0, p.strideY, p.strideU, p.strideV, 0, 0);
                }
            }
        });
    }

    /** A remote user's decoded camera frame, before rendering (FarEnd sends it). */
    static void renderFrame(Handle h, String uid, int width, int height) {
        post(() -> {
            AliRtcVideoSampleInternal f = newFrame(h, width, height);
            h.rendered.put(uid, f);
            if (observes(h, AliRtcVideoObserPosition.AliRtcPositionPreRender)) {
                h.engine.OnRemoteVideoSampleJNI(f.byteBufferLocalVideoFrame, uid, 0, f.bufferLength, f.format, f.width, f.height,
                        0, 0, 0, f.strideY, f.strideU, f.strideV, 0, 0);
            }
        });
    }

    private static boolean observes(Handle h, AliRtcVideoObserPosition position) {
        return h.videoCallback && (h.engine.GetObservedFramePositionJNI() & position.getValue()) != 0;
    }

    /**
     * A frame in the format the observer prefers (I420 when it has none, or names a texture), in a
     * direct buffer of the frame's size; byte i holds frame number + i.
     */
    private static AliRtcVideoSampleInternal newFrame(Handle h, int width, int height) {
        AliRtcVideoSampleInternal f = new AliRtcVideoSampleInternal();
        int format = h.engine.GetVideoFormatPreferenceJNI();
        boolean yuv = format < 0 || format >= AliRtcVideoFormat.AliRtcVideoFormatI420.getValue();
        f.format = format < 0 || format == AliRtcVideoFormat.AliRtcVideoFormatTextureOES.getValue()
                ? AliRtcVideoFormat.AliRtcVideoFormatI420.getValue() : format;
        boolean planar = f.format <= AliRtcVideoFormat.AliRtcVideoFormatI422.getValue();
        f.width = width;
        f.height = height;
        f.strideY = width * (yuv ? 1 : f.format <= 3 ? 4 : f.format <= 5 ? 3 : 2); // bytes a pixel: RGBA family, RGB24, RGB565
        f.strideU = !yuv ? 0 : planar ? width / 2 : width;
        f.strideV = yuv && planar ? width / 2 : 0;
        int chromaRows = f.format == AliRtcVideoFormat.AliRtcVideoFormatI422.getValue() ? height : height / 2;
        f.bufferLength = f.strideY * height + (f.strideU + f.strideV) * chromaRows;
        f.byteBufferLocalVideoFrame = ByteBuffer.allocateDirect(f.bufferLength);
        // Frames are filled with a counting byte pattern rather than a camera or decoded image, so
        // successive frames differ predictably, which the engine's real frames would not.
        int n = ++h.frames;
        for (int i = 0; i < f.bufferLength; i++) {
            f.byteBufferLocalVideoFrame.put(i, (byte) (n + i));
        }
        return f;
    }

    @Implementation
    protected void nativeSetExternalVideoSource(long handle, boolean enable, boolean texture, int track, int renderMode) {
        Handle h = state(handle);
        h.externalTracks = enable ? h.externalTracks | track : h.externalTracks & ~track;
        h.externalTexture = texture;
    }

    /** A frame for a track taking external video is kept as it arrived; other tracks refuse it. */
    @Implementation
    protected int nativePushExternalVideoFrame(long handle, AliRtcRawDataFrame frame, int track) {
        Handle h = state(handle);
        if ((h.externalTracks & track) == 0) {
            return -1;
        }
        AliRtcRawDataFrame kept = new AliRtcRawDataFrame(frame.frame == null ? null : frame.frame.clone(), frame.format,
                frame.width, frame.height, frame.lineSize.clone(), frame.rotation, frame.videoFrameLength);
        kept.textureId = frame.textureId;
        kept.transformMatrix = frame.transformMatrix;
        h.pushed.put(track, kept);
        return 0;
    }

    @Implementation
    protected int nativeStartScreenCapture(long handle) {
        screenCapture(state(handle), true);
        return 0;
    }

    @Implementation
    protected int nativeStopScreenCapture(long handle) {
        screenCapture(state(handle), false);
        return 0;
    }

    /** The screen track is published while screen capture runs in a call. */
    private static void screenCapture(Handle h, boolean on) {
        if (h.inCall && h.screenCapture != on) {
            publishState(h, 49, on ? AliRtcPublishState.AliRtcPublishStateNotPublished : AliRtcPublishState.AliRtcPublishStatePublished,
                    on ? AliRtcPublishState.AliRtcPublishStatePublished : AliRtcPublishState.AliRtcPublishStateNotPublished);
        }
        h.screenCapture = on;
        h.encoderEglContext = on ? new EglBase14.Context(EGL14.eglGetCurrentContext()) : null;
    }

    @Implementation
    protected boolean nativeIsScreenSharePublished(long handle) {
        Handle h = state(handle);
        return h.inCall && h.screenCapture;
    }

    // ---- live streaming, recording, messages, relay, plugins, probe, feedback, debug view ----

    /** The stand-in's record events and relay states and events. */
    public static final int RECORD_STARTED = 0, RECORD_STOPPED = 1;
    public static final int RELAY_IDLE = 0, RELAY_CONNECTING = 1, RELAY_RUNNING = 2, RELAY_FAILURE = 3, RELAY_EVENT_UPDATED = 0;

    /** An enabled plugin: its library, name, flag, the option bytes it was enabled with and those set per op code. */
    public static class Plugin {
        public final String library, name;
        public final int flag;
        public final byte[] option;
        public final Map<Integer, byte[]> options = new HashMap<>();

        Plugin(String library, String name, int flag, byte[] option) {
            this.library = library;
            this.name = name;
            this.flag = flag;
            this.option = option == null ? null : option.clone();
        }
    }

    /** Watching a channel's live stream: the signalling answers 0, or -1 for an auth without a channel. */
    @Implementation
    protected int nativeStartLiveStreaming(long handle, AliRtcAuthInfo authInfo) {
        Handle h = state(handle);
        boolean ok = authInfo.channelId != null && !authInfo.channelId.isEmpty();
        if (ok) {
            h.liveAuth = authInfo;
        }
        byte[] data = payload(ok ? 0 : -1);
        post(() -> engine.OnLiveStreamingSignalingResultJNI(data));
        return 0;
    }

    @Implementation
    protected int nativeStopLiveStreaming(long handle) {
        Handle h = state(handle);
        int ret = h.liveAuth == null ? -1 : 0;
        h.liveAuth = null;
        return ret;
    }

    /** Publishing the channel to a CDN URL: connecting, then running; only in a call, once per URL. */
    @Implementation
    protected int nativeStartPublishLiveStream(long handle, String url, AliRtcEngine.AliRtcLiveTranscodingParam transcoding) {
        Handle h = state(handle);
        if (!h.inCall || url == null || url.isEmpty() || h.publishStates.containsKey(url)) {
            return -1;
        }
        h.transcodings.put(url, transcoding);
        liveState(h, url, AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateConnecting, AliEngineLiveTranscodingErrorCode.AliEngineLiveTranscodingErrorNone);
        liveState(h, url, AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateRunning, AliEngineLiveTranscodingErrorCode.AliEngineLiveTranscodingErrorNone);
        publishTask(h, url, AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusStart);
        return 0;
    }

    @Implementation
    protected int nativeUpdatePublishLiveStream(long handle, String url, AliRtcEngine.AliRtcLiveTranscodingParam transcoding) {
        Handle h = state(handle);
        if (!h.publishStates.containsKey(url)) {
            return -1;
        }
        h.transcodings.put(url, transcoding);
        publishTask(h, url, AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusUpdate);
        return 0;
    }

    @Implementation
    protected int nativeStopPublishLiveStream(long handle, String url) {
        Handle h = state(handle);
        if (!h.publishStates.containsKey(url)) {
            return -1;
        }
        h.transcodings.remove(url);
        liveState(h, url, AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateIdle, AliEngineLiveTranscodingErrorCode.AliEngineLiveTranscodingErrorNone);
        publishTask(h, url, AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusStop);
        return 0;
    }

    @Implementation
    protected int nativeGetPublishLiveStreamState(long handle, String url) {
        return state(handle).publishStates.getOrDefault(url, AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateIdle.getValue());
    }

    /** Records a URL's publish state (idle removes it) and reports it. */
    static void liveState(Handle h, String url, AliRtcLiveTranscodingState state, AliEngineLiveTranscodingErrorCode error) {
        if (state == AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateIdle) {
            h.publishStates.remove(url);
        } else {
            h.publishStates.put(url, state.getValue());
        }
        post(() -> h.engine.OnPublishLiveStreamStateChangedJNI(url, state.getValue(), error.getValue()));
    }

    private static void publishTask(Handle h, String url, AliRtcTrascodingPublishTaskStatus status) {
        post(() -> h.engine.OnPublishTaskStateChangedJNI(url, status.getValue()));
    }

    /** One recording at a time, to a named file. */
    @Implementation
    protected boolean nativeStartRecord(long handle, int type, int format, String path, int sampleRate, int audioQuality, int videoQuality) {
        Handle h = state(handle);
        if (h.record != null || path == null || path.isEmpty()) {
            return false;
        }
        h.record = new Object[] {type, format, path, sampleRate, audioQuality, videoQuality, AliRtcEngineImpl.OnFetchFileWritePermissionInfoJNI()};
        recordEvent(h, RECORD_STARTED);
        return true;
    }

    @Implementation
    protected int nativeStopRecord(long handle) {
        Handle h = state(handle);
        if (h.record == null) {
            return -1;
        }
        recordEvent(h, RECORD_STOPPED);
        h.record = null;
        return 0;
    }

    private static void recordEvent(Handle h, int event) {
        byte[] data = payload(event, h.record[2]);
        post(() -> h.engine.OnMediaRecordEventJNI(data));
    }

    /** Messages go to the channel's servers (FarEnd), so only from a call. */
    @Implementation
    protected int nativeSendMediaExtensionMsg(long handle, byte[] bytes, int repeat) {
        Handle h = state(handle);
        return h.inCall ? FarEnd.receive(h, "mediaExtension", bytes.clone(), repeat) : -1;
    }

    @Implementation
    protected int nativeUplinkChannelMessage(long handle, String businessType, String data) {
        Handle h = state(handle);
        return h.inCall ? FarEnd.receive(h, "uplink", businessType, data) : -1;
    }

    @Implementation
    protected int nativeRespondMessageNotification(long handle, String messageId, String businessType, String data) {
        Handle h = state(handle);
        return h.inCall ? FarEnd.receive(h, "respond", messageId, businessType, data) : -1;
    }

    /** Relaying the call to other channels: only from a call, one relay at a time. */
    @Implementation
    protected int nativeStartChannelRelay(long handle, AliRtcAuthInfo[] authInfos) {
        Handle h = state(handle);
        if (!h.inCall || h.relay != null) {
            return -1;
        }
        h.relay = authInfos;
        relayState(h, RELAY_CONNECTING, 0, "");
        relayState(h, RELAY_RUNNING, 0, "");
        return 0;
    }

    @Implementation
    protected int nativeUpdateChannelRelay(long handle, AliRtcAuthInfo[] authInfos) {
        Handle h = state(handle);
        if (h.relay == null) {
            return -1;
        }
        h.relay = authInfos;
        post(() -> h.engine.OnChannelRelayEventJNI(RELAY_EVENT_UPDATED));
        return 0;
    }

    @Implementation
    protected int nativeStopChannelRelay(long handle) {
        Handle h = state(handle);
        if (h.relay == null) {
            return -1;
        }
        relayState(h, RELAY_IDLE, 0, "");
        return 0;
    }

    /** Reports a relay state; idle and failure end the relay. */
    static void relayState(Handle h, int state, int code, String message) {
        if (state == RELAY_IDLE || state == RELAY_FAILURE) {
            h.relay = null;
        }
        post(() -> h.engine.OnChannelRelayStateChangedJNI(state, code, message));
    }

    /** Plugins are known by type; a type holds one plugin. */
    @Implementation
    protected int nativeEnablePlugin(long handle, String library, String name, int flag, int type, byte[] option) {
        Handle h = state(handle);
        if (library == null || name == null || h.plugins.containsKey(type)) {
            return -1;
        }
        h.plugins.put(type, new Plugin(library, name, flag, option));
        return 0;
    }

    @Implementation
    protected int nativeRemovePlugin(long handle, int type) {
        return state(handle).plugins.remove(type) == null ? -1 : 0;
    }

    @Implementation
    protected int nativeSetPluginOption(long handle, int type, int opCode, byte[] data) {
        Plugin p = state(handle).plugins.get(type);
        if (p == null || data == null) {
            return -1;
        }
        p.options.put(opCode, data.clone());
        return 0;
    }

    /** Copies the option's bytes into the caller's array, which must hold them. */
    @Implementation
    protected int nativeGetPluginOption(long handle, int type, int opCode, byte[] data) {
        Plugin p = state(handle).plugins.get(type);
        byte[] value = p == null ? null : p.options.get(opCode);
        if (value == null || data == null || data.length < value.length) {
            return -1;
        }
        System.arraycopy(value, 0, data, 0, value.length);
        return 0;
    }

    /** The probe reports the last-mile quality FarEnd measures, now and on each change until stopped. */
    @Implementation
    protected int nativeStartNetworkQualityProbeTest(long handle) {
        Handle h = state(handle);
        if (h.probing) {
            return -1;
        }
        h.probing = true;
        FarEnd.probe(h);
        return 0;
    }

    @Implementation
    protected int nativeStopNetworkQualityProbeTest(long handle) {
        Handle h = state(handle);
        int ret = h.probing ? 0 : -1;
        h.probing = false;
        return ret;
    }

    @Implementation
    protected void nativePostFeedback(long handle, String uid, String channelId, String desc, AliRtcEngine.AliRtcFeedbackType type, long time) {
        state(handle).feedback = new Object[] {uid, channelId, desc, type, time};
    }

    /** Show type 0 hides the debug view, which the engine reports with an empty show type 0. */
    @Implementation
    protected void nativeShowDebugView(long handle, String uid, int showType) {
        if (handle == 0) {
            return;
        }
        Handle h = state(handle);
        h.debugUid = uid;
        h.debugType = showType;
        if (showType == 0) {
            debugReport(0, "", "", "");
        }
    }

    /** The engine's debug report while its debug view is shown, under the show type asked for. */
    public static void debugInfo(Handle h, String audio, String video, String network) {
        if (h.debugType != 0) {
            debugReport(h.debugType, audio, video, network);
        }
    }

    private static void debugReport(int showType, String audio, String video, String network) {
        byte[] data = payload(audio, video, network);
        post(() -> AliRtcEngineImpl.OnShowDebugInfoJNI(showType, data));
    }

    // ---- device monitoring ----

    /** The handle whose device monitor has that id. */
    @Implementation
    protected void nativeSetCurrentNetworkStatus(long monitor, int status) {
        monitorState(monitor).networkStatus.add(status);
    }

    @Implementation
    protected void nativeSetCurrentNetworkType(long monitor, int type) {
        monitorState(monitor).networkType.add(type);
    }

    @Implementation
    protected void nativeReportAppBackgroundState(long monitor, boolean inBackground) {
        monitorState(monitor).background.add(inBackground);
    }

    @Implementation
    protected void nativeApplicationWillBecomeActive(long handle) {
        state(handle).active.add(true);
    }

    @Implementation
    protected void nativeApplicationWillResignActive(long handle) {
        state(handle).active.add(false);
    }

    @Implementation
    protected void nativeSetDeviceOrientationMode(long handle, int mode) {
        state(handle).orientations.add(mode);
    }
}
