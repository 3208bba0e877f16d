package rtcengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkChannelProfile;
import com.alivc.rtc.AliRtcEngine.AliRTCSdkClientRole;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcConnectionStatusChangeReason;
import com.alivc.rtc.AliRtcEngine.AliRtcPublishState;
import com.alivc.rtc.AliRtcEngine.AliRtcSubscribeState;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.alivc.rtc.AliRtcEngineImpl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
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

        // -- state for raw video, texture observer, external video and screen share --

        // -- state for live streaming, recording, messages, relay, plugins, probe, feedback, debug view --

        // -- state for device monitoring and USB --
        /** Network status (0 connected, 1 disconnected) and type (ConnectionType ordinal) told on the monitor handle. */
        public final List<Integer> networkStatus = new ArrayList<>();
        public final List<Integer> networkType = new ArrayList<>();
        /** Background states told on the monitor handle; become (true) and resign (false) active told on this handle. */
        public final List<Boolean> background = new ArrayList<>();
        public final List<Boolean> active = new ArrayList<>();
        /** Display rotations (Surface.ROTATION_*) told, in order. */
        public final List<Integer> orientations = new ArrayList<>();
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

    // ---- raw video, texture observer, external video and screen share ----

    // ---- live streaming, recording, messages, relay, plugins, probe, feedback, debug view ----

    // ---- device monitoring and USB ----

    /** The handle whose device monitor has that id. */
    private static Handle monitorState(long monitor) {
        for (Handle h : HANDLES.values()) {
            if (monitor != 0 && h.monitor == monitor) {
                return h;
            }
        }
        throw new IllegalStateException("native call on unknown monitor handle " + monitor);
    }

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
