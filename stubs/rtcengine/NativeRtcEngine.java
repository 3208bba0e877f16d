package rtcengine;

import android.content.Context;
import com.alivc.rtc.AliRtcEngineImpl;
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
 * the engine's JNI entry points back where the real engine would.
 */
@Implements(AliRtcEngineImpl.class)
public class NativeRtcEngine {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /** Live handles; a destroyed handle is removed. */
    static final Map<Long, Handle> HANDLES = new ConcurrentHashMap<>();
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

        Handle(boolean sdk, String extras, AliRtcEngineImpl engine) {
            this.id = NEXT_HANDLE.getAndIncrement();
            this.sdk = sdk;
            this.extras = extras;
            this.engine = engine;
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
}
