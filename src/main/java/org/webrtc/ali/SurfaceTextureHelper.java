package org.webrtc.ali;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * Owns a thread with its own EGL context, an OES texture and a SurfaceTexture on it. Each frame is
 * latched on that thread and handed to the listener; the next frame is held back until the
 * listener calls returnTextureFrame().
 */
public class SurfaceTextureHelper {
    private static final String TAG = "SurfaceTextureHelper";

    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }

    private final Handler handler;
    private final SurfaceTexture surfaceTexture;
    private final int oesTextureId;
    private EglBase14 eglBase;
    private volatile OnTextureFrameAvailableListener listener;
    // The fields below are only touched on the handler thread.
    private boolean hasPendingFrame;
    private boolean isFrameHeld;
    private boolean isDisposed;

    /** Starts a thread named threadName and builds the helper on it, sharing GL with sharedContext. */
    public static SurfaceTextureHelper create(String threadName, final EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        final Handler handler = new Handler(thread.getLooper());
        // Construction runs on the new thread so the EGL context becomes current there. create()
        // waits for it, and a RuntimeException from the constructor reaches the caller.
        final SurfaceTextureHelper[] result = new SurfaceTextureHelper[1];
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                result[0] = new SurfaceTextureHelper(sharedContext, handler);
            }
        });
        return result[0];
    }

    private SurfaceTextureHelper(EglBase.Context sharedContext, Handler handler) {
        this.handler = handler;
        try {
            // A shared context of any other kind is dropped, and the new context shares with
            // nothing.
            eglBase = new EglBase14(sharedContext instanceof EglBase14.Context
                    ? (EglBase14.Context) sharedContext : null, EglBase.CONFIG_PIXEL_BUFFER);
            eglBase.createDummyPbufferSurface();
            eglBase.makeCurrent();
        } catch (RuntimeException e) {
            Log.e(TAG, "EGL setup failed, continuing without a current context: " + e.getMessage());
            if (eglBase != null) {
                eglBase.release();
                eglBase = null;
            }
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        oesTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(oesTextureId);
        // The callback is bound to the handler, so the frame flags are only written on the
        // helper's thread.
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                hasPendingFrame = true;
                tryDeliverTextureFrame();
            }
        }, handler);
    }

    public Handler getHandler() {
        return handler;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /** Frames are delivered to listener on the helper's thread until stopListening(). */
    public void startListening(OnTextureFrameAvailableListener listener) {
        if (this.listener != null) {
            throw new IllegalStateException("SurfaceTextureHelper is already listening");
        }
        this.listener = listener;
        // Posted so delivery stays on the helper's thread; a frame that arrived before any
        // listener is handed over now.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tryDeliverTextureFrame();
            }
        });
    }

    /** Returns once no frame callback is running; no frame is delivered afterwards. */
    public void stopListening() {
        // Running ahead of queued work on the helper's thread means any frame callback in progress
        // has finished before this returns. Called on that thread itself, it runs inline.
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                listener = null;
            }
        });
    }

    /** Tells the helper the listener is done with the last frame, so the next one may be latched. */
    public void returnTextureFrame() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                isFrameHeld = false;
                tryDeliverTextureFrame();
            }
        });
    }

    /** Releases the SurfaceTexture, the texture and EGL on the helper's thread, then ends the thread. */
    public void dispose() {
        ThreadUtils.invokeAtFrontUninterruptibly(handler, new Runnable() {
            @Override
            public void run() {
                // Set first, so a queued returnTextureFrame() or frame callback finds nothing to
                // do.
                isDisposed = true;
                listener = null;
                surfaceTexture.release();
                GLES20.glDeleteTextures(1, new int[] {oesTextureId}, 0);
                if (eglBase != null) {
                    eglBase.release();
                    eglBase = null;
                }
                // The looper drops any remaining messages. Later stopListening() or dispose()
                // calls throw IllegalStateException, because posting fails.
                handler.getLooper().quit();
            }
        });
    }

    /**
     * At most one frame is out at a time. Several onFrameAvailable calls before a return collapse
     * into one pending flag, and updateTexImage() then latches the newest frame.
     */
    private void tryDeliverTextureFrame() {
        OnTextureFrameAvailableListener current = listener;
        if (isDisposed || !hasPendingFrame || isFrameHeld || current == null) {
            return;
        }
        // The flags change before the callback, so a frame arriving during it is only marked
        // pending.
        hasPendingFrame = false;
        isFrameHeld = true;
        surfaceTexture.updateTexImage();
        // A fresh array for each frame, so the listener may keep it.
        float[] transformMatrix = new float[16];
        surfaceTexture.getTransformMatrix(transformMatrix);
        // The texture id is the same for every frame; its contents hold until
        // returnTextureFrame().
        current.onTextureFrameAvailable(oesTextureId, transformMatrix, surfaceTexture.getTimestamp());
    }
}
