package com.alivc.rtc.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.ali.ContextUtils;
import org.webrtc.ali.EglBase;
import org.webrtc.ali.SurfaceTextureHelper;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.utils.AlivcLog;

/**
 * Wraps MediaProjection screen capture. Frames go to a SurfaceTexture and are handed to an
 * IVideoFrameConsumer either as OES textures or as RGBA bytes. The capture size follows screen
 * rotation.
 */
@SuppressLint("NewApi")
public class ScreenShareControl {
    private static final String TAG = ScreenShareControl.class.getSimpleName();

    // Request code for screen cast permission.
    public final static int MEDIA_PROJECTION_REQUEST_CODE = 1001;

    private static final boolean DEBUG_ENABLED = true;

    /**
     * Holds one of the SCREEN_STATE_* values. startCapture requires IDLE, and stopCapture returns
     * the state to IDLE.
     */
    private AtomicInteger mState;
    public static final int SCREEN_STATE_IDLE = 0;
    public static final int SCREEN_STATE_INITIALIZING = 1;
    public static final int SCREEN_STATE_INITIALIZED = 2;
    public static final int SCREEN_STATE_STOPPING = 3;
    public static final int SCREEN_STATE_CAPTURING = 4;

    private Context mContext;

    // 共享流分辨率相关参数
    private static final int WIDTH_NORMAL = 1280;         // 初始宽度
    private static final int HEIGHT_NORMAL = 720;         // 初始高度

    private static final int WIDTH_MAX = 1920;            // 最大宽度
    private static final int HEIGHT_MAX = 1080;           // 最大高度

    private int mScreenDensity;                 // DPI
    private volatile int mWidth = WIDTH_NORMAL;
    private volatile int mHeight = HEIGHT_NORMAL;

    public MediaProjectionManager mMediaProjectManager;
    private MediaProjection mMediaProjection = null;
    private VirtualDisplay mVirtualDisplay = null;

    private Surface mSurface;
    private Handler mGLHandler;
    private SurfaceTextureHelper mSurfaceTextureHelper;
    private IVideoFrameConsumer mIVideoFrameConsumer;

    private ByteBuffer mContainerByteBuffer;
    private boolean mIsUseTextureInput;

    private int mLastOrientation = Configuration.ORIENTATION_PORTRAIT;

    public void onCreate() {
        mState = new AtomicInteger(SCREEN_STATE_IDLE);

        mContext = ContextUtils.getApplicationContext();

        // 注册监听屏幕旋转的监听器
        mContext.registerReceiver(mScreenOrientationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));

        WindowManager windowService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowService != null) {
            DisplayMetrics dm = new DisplayMetrics();
            windowService.getDefaultDisplay().getMetrics(dm);

            // 设置宽和高
            mLastOrientation = mContext.getResources().getConfiguration().orientation;
            boolean isLandscape = (mLastOrientation == Configuration.ORIENTATION_LANDSCAPE);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Display metrics may report the sides swapped relative to the current orientation, so
            // swap them until landscape means width >= height and portrait means width <= height.
            if((isLandscape && width < height)
                    || !isLandscape && width > height) {
                width = dm.heightPixels;
                height = dm.widthPixels;
            }

            mScreenDensity = dm.densityDpi;

            // 长宽比
            int maxSideLength = Math.max(width, height);
            int minSideLength = Math.min(width, height);
            float dimensionRatio = minSideLength * 1.0f / maxSideLength;

            // Cap the long side at 1920 and scale the short side by the same ratio; e.g. 2400x1080
            // has ratio 0.45, giving 1920x864.
            if (maxSideLength > WIDTH_MAX) {
                maxSideLength = WIDTH_MAX;
                minSideLength = (int)(maxSideLength * dimensionRatio);

                if (width > height) {
                    width = maxSideLength;
                    height = minSideLength;
                } else {
                    width = minSideLength;
                    height = maxSideLength;
                }
            }

            // 可能存在编码器宽高为奇数的情况，需要宽高最低为2位对齐
            width = (width + 1) & ~1;
            height = (height + 1) & ~1;

            mWidth = width;
            mHeight = height;
        }

        // onCreate may run again; the previous helper and its thread are disposed before a new one
        // is created.
        if(mSurfaceTextureHelper != null) {
            mSurfaceTextureHelper.dispose();
        }

        EglBase.Context eglContext = nativeGetEncodeEglBaseContext();
        // Texture input follows the context of the latest onCreate.
        if(null != eglContext) {
            // 只有eglContext存在的时候才使用采集纹理输出
            mIsUseTextureInput = true;
        } else {
            mIsUseTextureInput = false;
        }
        mSurfaceTextureHelper = SurfaceTextureHelper.create("SC_Thread", eglContext);

        if(mContainerByteBuffer != null){
            mContainerByteBuffer.clear();
            mContainerByteBuffer = null;
        }

        if(mVirtualDisplay != null){
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if(mMediaProjectManager == null) {
            mMediaProjectManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    private BroadcastReceiver mScreenOrientationReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            if(Intent.ACTION_CONFIGURATION_CHANGED.equalsIgnoreCase(intent.getAction())) {
                // A zero side would make the swapped size unusable for the virtual display, so the
                // rotation is ignored.
                if(mWidth == 0 || mHeight == 0) {
                    AlivcLog.e(TAG, "screenShare width or height is 0");
                    return;
                }
                Configuration config = context.getResources().getConfiguration();
                if(config.orientation != mLastOrientation) {
                    mLastOrientation = config.orientation;
                    AlivcLog.i(TAG, "screenShare orientation change to " + config.orientation);
                    // Width and height are passed swapped, so the capture size rotates with the
                    // screen instead of being recomputed from display metrics.
                    changeCaptureFormat(mHeight, mWidth);
                }
            }
        }
    };

    /**
     * Changes capture format of {@code screen capture}
     * size at runtime.It could be called on different threads.
     *
     * @param width is the new width of video encoder.
     * @param height is the new height of video encoder.
     */
    public synchronized void changeCaptureFormat(int width, int height) {
        mWidth = width;
        mHeight = height;
        // If capture is stopped, size will be reset when capture is restarted
        if(mVirtualDisplay == null) {
            return;
        }

        // The virtual display is rebuilt on the texture helper's thread, the same handler it
        // delivers frames on, so no frame arrives while it is being replaced. The call blocks
        // until the rebuild runs.
        ThreadUtils.invokeAtFrontUninterruptibly(mSurfaceTextureHelper.getHandler(), new Runnable() {
            @Override
            public void run() {
                mVirtualDisplay.release();

                startVirtualDisplay();
            }
        });
    }

    private SurfaceTextureHelper.OnTextureFrameAvailableListener mFrameAvailableListener =
            new SurfaceTextureHelper.OnTextureFrameAvailableListener() {
        @Override
        public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
            // 调用底层接口传递视频帧
            if(mIVideoFrameConsumer != null) {
                // Texture frames are passed through only when the encoder has an EGL context;
                // otherwise each frame is read back into RGBA bytes.
                if(mIsUseTextureInput) {
                    mIVideoFrameConsumer.consumeTextureFrame(oesTextureId, 0, mWidth, mHeight,
                            0, timestampNs, transformMatrix);
                } else {
                    ByteBuffer buf = convertTextureToRGBA(mWidth, mHeight, oesTextureId);
                    mIVideoFrameConsumer.consumeByteBufferFrame(buf, 0, mWidth, mHeight, 0, timestampNs);
                }
            }

            // The frame is returned whether or not a consumer is set; otherwise the helper would
            // hold the texture and deliver no further frames.
            mSurfaceTextureHelper.returnTextureFrame();
        }
    };

    public ByteBuffer convertTextureToRGBA(int width, int height, int srcTextureId) {
        if(mContainerByteBuffer == null || mContainerByteBuffer.capacity() < width * height * 4) {
            // 二次转换写法，需要创建一份byteBuffer
            mContainerByteBuffer = ByteBuffer.allocateDirect( width * height * 4);
        }
        convertTextureToRGBA(mContainerByteBuffer, srcTextureId, width, height);
        return mContainerByteBuffer;
    }

    /**
     * Requires onCreate to have run; it uses mMediaProjectManager and mSurfaceTextureHelper.
     */
    private void initProjection(int requestCode, int resultCode, Intent data) {
        AlivcLog.i(TAG, "initProjection");

        // Results for other requests are ignored and leave the state unchanged.
        if (requestCode != MEDIA_PROJECTION_REQUEST_CODE) {
            AlivcLog.e(TAG, "Unknown request code: " + requestCode);
            return;
        }

        // A denied permission is handled as a stop so the state goes back to IDLE and a new
        // startCapture is accepted.
        if (resultCode != Activity.RESULT_OK) {
            AlivcLog.e(TAG, "Screen Cast Permission Denied, resultCode: " + resultCode);
            stopCapture();
            return;
        }

        mMediaProjection = mMediaProjectManager.getMediaProjection(resultCode, data);
        // Android 14+ refuses the virtual display until a callback is registered; a system stop ends the capture.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopCapture();
            }
        }, null);

        mState.set(SCREEN_STATE_INITIALIZED);

        // 安卓需要在这建立VirtualDisplay
        startVirtualDisplay();

        // Listening starts only after the virtual display exists, so the first frames already have
        // the right size.
        mSurfaceTextureHelper.startListening(mFrameAvailableListener);
    }

    private void startVirtualDisplay() {
        AlivcLog.i(TAG, "screenShare set and create VirtualDisplay, width = " + mWidth + " , height = " + mHeight);
        // The SurfaceTexture buffer size must match the virtual display size, or frames come out
        // scaled to a different buffer size.
        mSurfaceTextureHelper.getSurfaceTexture().setDefaultBufferSize(mWidth, mHeight);
        // The surface of a display being replaced is released with it.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(mSurfaceTextureHelper.getSurfaceTexture());
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapture",
                mWidth, mHeight, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                mSurface, null, mSurfaceTextureHelper.getHandler());

        // Reaching here means capturing, both on first start and after a rotation rebuild.
        mState.set(SCREEN_STATE_CAPTURING);
    }

    /**
     * Unregisters the receiver registered in onCreate, so it must follow exactly one onCreate. A
     * running capture is stopped first.
     */
    public void onDestroy() {
        mContext.unregisterReceiver(mScreenOrientationReceiver);

        if(mState.get() != SCREEN_STATE_IDLE) {
            stopCapture();
        }

        if(mSurfaceTextureHelper != null) {
            mSurfaceTextureHelper.dispose();
            mSurfaceTextureHelper = null;
        }
        if(mContainerByteBuffer != null) {
            mContainerByteBuffer.clear();
            mContainerByteBuffer = null;
        }
    }

    public int setVideoFrameConsumer(IVideoFrameConsumer consumer) {
        mIVideoFrameConsumer = consumer;
        return 0;
    }

    /**
     * If an intent is given it is treated as an already granted projection result. Otherwise a
     * helper activity asks the user for permission. Returns -1 unless the state is IDLE.
     */
    public int startCapture(Intent intent) {
        AlivcLog.i(TAG, "screenShare start");

        if(mState.get() != SCREEN_STATE_IDLE){
            AlivcLog.e(TAG, "screenShare start state is wrong , state = " + mState.get());
            return -1;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            AlivcLog.e(TAG, "screenShare start system not support");
            return -1;
        }

        // 如果刚启动projectionManager还没启动通知状态
        mState.set(SCREEN_STATE_INITIALIZING);

        if(intent != null) {
            initProjection(MEDIA_PROJECTION_REQUEST_CODE, Activity.RESULT_OK, intent);
        } else {
            Intent intentActivity = new Intent(mContext, ScreenCaptureAssistantActivity.class);
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity reaches this instance through a static field, which it clears once the
            // result arrives.
            ScreenCaptureAssistantActivity.mScreenShareControl = this;
            mContext.startActivity(intentActivity);
        }
        return 0;
    }

    /**
     * Returns -1 when already idle. Otherwise the display and projection are released and the
     * state ends at IDLE. It holds the same lock as changeCaptureFormat, so a rotation rebuild
     * finishes before the stop.
     */
    public synchronized int stopCapture() {
        AlivcLog.i(TAG, "screenShare stop");
        if(mState.get() == SCREEN_STATE_IDLE){
            AlivcLog.e(TAG, "screenShare stopCapture state is wrong , state = " + mState.get());
            return -1;
        }

        mState.set(SCREEN_STATE_STOPPING);

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }

        // Requires onCreate to have run and onDestroy not yet; the helper is dereferenced without
        // a check.
        mSurfaceTextureHelper.stopListening();

        mState.set(SCREEN_STATE_IDLE);

        mVirtualDisplay = null;
        mMediaProjection = null;

        return 0;
    }

    /**
     * Activity for granting screen capture permission.
     */
    public static class ScreenCaptureAssistantActivity extends Activity {
        public static ScreenShareControl mScreenShareControl;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);

            if(mScreenShareControl == null){
                AlivcLog.e(TAG, "ScreenCaptureAssistantActivity onCreate mScreenShareControl = null");
                return;
            }

            if(mScreenShareControl.mMediaProjectManager == null) {
                mScreenShareControl.mMediaProjectManager =
                        (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }
            if(mScreenShareControl.mMediaProjectManager == null) {
                AlivcLog.e(TAG, "ScreenCaptureAssistantActivity onCreate mMediaProjectManager = null");
                return;
            }
            startActivityForResult(mScreenShareControl.mMediaProjectManager.createScreenCaptureIntent(), MEDIA_PROJECTION_REQUEST_CODE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A stop during the prompt leaves the state IDLE, so a late result is dropped and no
            // projection is created.
            if(mScreenShareControl != null &&  mScreenShareControl.mState.get() != SCREEN_STATE_IDLE) {
                mScreenShareControl.initProjection(requestCode, resultCode, data);
            }

            mScreenShareControl = null;
            finish();
        }
    }

    /**
     * 纹理转rgba。
     * @param buf 需要提供一块byteBuffer来装
     * @param textureId 原始纹理id
     * @param txtWidth 纹理宽
     * @param txtHeight 纹理高
     */
    private void convertTextureToRGBA(ByteBuffer buf, int textureId, int txtWidth, int txtHeight) {
        // The current framebuffer binding is saved so it can be restored after the read.
        IntBuffer oldFboId = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldFboId);

        //创建fbo，并把纹理W绑到fbo上面，在fbo上就能读取到输出纹理数据
        int[] fbos = new int[2];
        GLES20.glGenFramebuffers(1, fbos, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbos[0]);
        // The OES texture is attached as the color buffer so glReadPixels reads the captured
        // frame.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, 0);
        int fboStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // On an incomplete framebuffer the old binding is restored and the new framebuffer deleted,
        // and the buffer keeps its previous contents.
        if (fboStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "glCheckFramebufferStatus, status = " + fboStatus);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFboId.get());
            GLES20.glDeleteFramebuffers(1, fbos, 0);
            return;
        }

        GLES20.glViewport(0, 0, txtWidth, txtHeight);
        if(buf != null){
            GLES20.glReadPixels(0, 0, txtWidth, txtHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            // Rewind so the consumer reads from the start of the buffer.
            buf.rewind();
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFboId.get());
        GLES20.glDeleteFramebuffers(1, fbos, 0);
    }

    public interface IVideoFrameConsumer {
        /**
         * Consumes video frames in I420, YV12, YUY2, RGBA data stored in an ByteBuffer.
         *
         * @param buffer upon return, stores a incoming video frame.
         * @param format upon return, stores the format of the video frame.
         * @param width upon return, stores the width of the video frame.
         * @param height upon return, stores the height of the video frame.
         * @param rotation upon return, stores the rotation of the video frame.
         * @param timestamp upon return, stores the time stamp of the video frame.
         */
        public void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height,
                                           int rotation, long timestamp);

        /**
         * Consumes video frames stored in 2D OES textures.
         *
         * @param textureId upon return, stores the 2D OES texture id of the incoming video frame.
         * @param format upon return, stores the texture format of the incoming video frame.
         * @param width upon return, stores the width of the incoming video frame.
         * @param height upon return, stores the height of the incoming video frame.
         * @param rotation upon return, stores the rotation of the incoming video frame.
         * @param timestamp upon return, stores the time stamp of the incoming video frame.
         * @param matrix transform matrix.
         */
        public void consumeTextureFrame(int textureId, int format, int width, int height,
                                        int rotation, long timestamp, float[] matrix);

    }

    public native EglBase.Context nativeGetEncodeEglBaseContext();
}
