package rtcengine;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the system's screen-capture service, which this host does not have: one granted
 * projection (the IMediaProjection binder a screen-capture permission result carries). It records
 * what the client tells it, tells the client's callbacks when the projection stops (asked by the app
 * or by the system), and draws screen frames into the live capture's virtual display as the display
 * system would.
 */
public class ProjectionService extends IMediaProjection.Stub {
    public static final String EXTRA = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";
    private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
    public boolean stopped;

    /** The permission result that grants this projection. */
    public Intent grant() {
        return new Intent().putExtra(EXTRA, (IBinder) this);
    }

    /**
     * The display system draws one screen frame into the live capture's virtual display while this
     * projection runs (the display is read from the control: the host's display service keeps no
     * surface); returns once the capture thread has handled it.
     */
    public void drawFrame() {
        VirtualDisplay display = NativeScreenShare.live == null ? null : ReflectionHelpers.getField(NativeScreenShare.live, "mVirtualDisplay");
        if (stopped || display == null) {
            return;
        }
        SurfaceTexture texture = ((ShadowSurface) Shadow.extract(display.getSurface())).getSurfaceTexture();
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        Handler handler = ReflectionHelpers.getField(texture, "mOnFrameAvailableHandler");
        shadowOf(handler.getLooper()).idle();
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        // Only records the callback, where the system service would also start the projection.
        callbacks.add(callback);
    }

    /** The projection ends; each callback hears it once. */
    @Override
    public void stop() throws RemoteException {
        if (!stopped) {
            stopped = true;
            for (IMediaProjectionCallback c : new ArrayList<>(callbacks)) {
                c.onStop();
            }
        }
    }

    // Not asked by the client on this path: a call would show it.

    @Override
    public boolean canProjectAudio() {
        throw unused();
    }

    @Override
    public boolean canProjectVideo() {
        throw unused();
    }

    @Override
    public boolean canProjectSecureVideo() {
        throw unused();
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        throw unused();
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        throw unused();
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
        throw unused();
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        throw unused();
    }

    @Override
    public int getTaskId() {
        throw unused();
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        throw unused();
    }

    @Override
    public void setTaskId(int id) {
        throw unused();
    }

    @Override
    public boolean isValid() {
        throw unused();
    }

    @Override
    public void notifyVirtualDisplayCreated(int id) {
        throw unused();
    }

    /**
     * Each method below the divider throws this, where the system service would answer.
     */
    private static UnsupportedOperationException unused() {
        return new UnsupportedOperationException("the stand-in projection was asked what the client here never asks");
    }
}
