package com.alivc.rtc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.alivc.rtc.device.UTDevice;
import com.alivc.rtc.internal.AliRendererConfig;
import com.alivc.rtc.internal.AliRtcEventMessage;
import com.alivc.rtc.network.NetworkMonitor;
import com.alivc.rtc.network.NetworkMonitorAutoDetect;
import com.alivc.rtc.share.ScreenShareControl;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ali.ContextUtils;
import org.webrtc.ali.EglBase14;
import org.webrtc.ali.EglBase;
import org.webrtc.ali.GlUtil;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.ali.USBMediaDevice;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.ali.voiceengine.WebRtcAudioUtils;
import org.webrtc.audio.AppRTCAudioManager;
import org.webrtc.model.SophonViewStatus;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceChange;
import org.webrtc.sdk.SophonSurfaceView;
import org.webrtc.sdk.SophonTextureView;
import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.DeviceConstants;
import org.webrtc.utils.MemoryMonitor;

import static com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;

/**
 * Java side of the RTC engine. It keeps the native handle, a JSON extras string and the live
 * dashboard view state, and it declares the native entry points it calls. It also receives USB
 * media device events.
 * <p>
 * Every engine call in this class follows one pattern. It takes mLock and returns a failure value
 * when mRtcEngineHandler is 0. Otherwise it logs an "[API]" entry, calls the native method with
 * the handle, logs an "[API][End]" line and passes the native result through unchanged. The
 * failure value depends on the return type: -1 for int, false for boolean, null for the
 * transcoding state, a fixed role for getCurrentClientRole, and a silent return for void methods.
 * <p>
 * The native layer calls back into the On...JNI methods. Most callbacks unpack a parcelled
 * byte array into an internal message and forward it to the event or notify listener. A callback
 * with no listener set does nothing. The static fields and static callbacks are shared by every
 * instance.
 */
public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {
    private static final String TAG = "AliRTCEngine";

    private static final String ENABLE_ANDROID_USB_DETECT = "enable_android_usb_detect";
    private static final String ENABLE_ANDROID_USB_DETECT_TRUE = "TRUE";
    private static final String ENABLE_ANDROID_USB_DETECT_FALSE = "FALSE";

    private static final String CAMERA_STRING = "sophon_video_camera_large";
    private static final String SMALL_STRING = "sophon_video_camera_small";
    private static final String SCREEN_STRING = "sophon_video_screen_share";
    private static final String SUPER_STRING = "sophon_video_camera_super";

    /**
     * Keyed first by remote user ID, then by track. Cleared on destroy.
     */
    private Map<String, Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>> remoteViewStatus = new HashMap<>();


    private static Context mContext;
    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotifyListener;
    private final Object mLock = new Object();

    // 应用外部设置进来的
    private String mExtras = "";

    /**
     * Static, so it is shared by all engines in the process. It is set on USB connect and reset
     * when an engine with a live handle is destroyed.
     */
    private static boolean mUsbCameraStatus = false;
    private boolean mDetectedUsbDevice = false;

    private AliRtcEngine.AliRtcAudioRouteType routeType = AliRtcEngine.AliRtcAudioRouteType.AliRtcAudioRouteType_Default;
    private int audiofocusStatus = 1;

    private boolean mSdk = true;

    private boolean mPreviewStarted = false;
    private static ArrayList<AliRtcEngine.AliRtcRemoteTextureInfo> aliRtcRemoteTextureInfos = new ArrayList<>();

    private AppFrontBackHelper mAppFrontBackHelper;
    private static ProcessCpuTracker mProcessCpuTracker;
    private static MemoryMonitor mMemoryMonitor;
    private OrientationEventListener mOrientationListener;
    private BroadcastReceiver mOrientationObserver;
    private static int mOrientation = -1;

    private final Lock audioManagerLock = new ReentrantLock();
    /**
     * Static and stopped only by the SDK engine's destroy, on the UI thread.
     */
    private static AppRTCAudioManager audioManager;

    private NetworkMonitor networkMonitor;

    private AliRtcEngine.AliRtcAudioObserver mExternAudioObserver = null;
    private final Object mExternAudioObserverSync = new Object();
    private AliRtcEngine.AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;
    private AliRtcEngine.AliRtcVideoObserver mExternVideoSampleObserver = null;
    private final Object mExternVideoSampleObserverSync = new Object();
    private AliRtcEngine.AliRtcTextureObserver mExternTextureObserver = null;

    /*
     * 视频采集属性
     */

    private int mLocalViewWidth = 0;     // UI界面实际视频显示宽
    private int mLocalViewHeight = 0;    // UI界面实际视频显示高

    /**
     * 1920 * 1080 * 4 = 8,294,400 bytes, one 1080p frame at 4 bytes per pixel.
     */
    private static final int LOCAL_VIDEO_DEFAULT_BUFFER_SIZE = 1920 * 1080 * 4;
    private static final int REMOTE_VIDEO_DEFAULT_BUFFER_SIZE = 1920 * 1080 * 4;
    private static final int AUDIO_DEFAULT_BUFFER_SIZE = 2048;

    /**
     * Direct buffers give native code access to the memory without a Java heap copy. They are
     * nulled in destroyEngine.
     */
    private ByteBuffer byteBufferAudioCaptureRaw = ByteBuffer.allocateDirect(AUDIO_DEFAULT_BUFFER_SIZE);
    private ByteBuffer byteBufferAudioCapture = ByteBuffer.allocateDirect(AUDIO_DEFAULT_BUFFER_SIZE);
    private ByteBuffer byteBufferRenderAudio = ByteBuffer.allocateDirect(AUDIO_DEFAULT_BUFFER_SIZE);
    private ByteBuffer byteBufferAudioFrameBeforeMixing = ByteBuffer.allocateDirect(AUDIO_DEFAULT_BUFFER_SIZE);
    private ByteBuffer byteBufferVideoTextureFrame;

    private AtomicBoolean mScreenShareState = new AtomicBoolean(false);
    private ScreenShareControl mSSC;

    private long mRtcEngineHandler = 0;
    private long mMonitorHandler = 0;
    private static final String RTC_LOCAL_UID = "0";


    Map<String, RemoteParticipant> remoteParticipantUser = new HashMap<>();

    /**
     * Usb监听
     */
    private AliRtcUsbDeviceEvent mUsbDeviceEvent;

    /**
     * USB Camera设备监听回调
     */
    @Override
    public int onUSBDeviceConnect() {
        int ret = 0;
        try {
            mUsbCameraStatus = true;
            innerCreate(mExtras);
            if (mRtcEngineHandler == 0) {
                ret = -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = -1;
        }

        if (mUsbDeviceEvent != null) {
            AlivcLog.i(TAG, "[API][Callback]onUSBDeviceConnect:ret:" + ret);
            mUsbDeviceEvent.onUSBDeviceConnect(ret);
            AlivcLog.i(TAG, "[API][End][Callback]onUSBDeviceConnect");
        }
        return ret;
    }

    @Override
    public void onUSBDeviceDisconnect() {
        if (mUsbDeviceEvent != null) {
            AlivcLog.i(TAG, "[API][Callback]onUSBDeviceDisconnect");
            mUsbDeviceEvent.onUSBDeviceDisconnect();
            AlivcLog.i(TAG, "[API][End][Callback]onUSBDeviceDisconnect");
        }
    }

    @Override
    public void onUSBDeviceCancel() {
        try {
            innerCreate(mExtras);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (mUsbDeviceEvent != null) {
            AlivcLog.i(TAG, "[API][Callback]onUSBDeviceCancel");
            mUsbDeviceEvent.onUSBDeviceCancel();
            AlivcLog.i(TAG, "[API][End][Callback]onUSBDeviceCancel");
        }
    }

    @Override
    public void setUsbDeviceEvent(AliRtcUsbDeviceEvent usbDeviceEvent) {
        if (usbDeviceEvent != null) {
            AlivcLog.i(TAG, "[API]setUsbDeviceEvent:" + usbDeviceEvent);
            mUsbDeviceEvent = usbDeviceEvent;
            AlivcLog.i(TAG, "[API][End]setUsbDeviceEvent");
        }
    }

    @Override
    public AliRtcUsbDeviceEvent getUsbDeviceEvent() {
        AlivcLog.i(TAG, "[API]getUsbDeviceEvent");
        return mUsbDeviceEvent;
    }

    @Override
    public boolean isUsbDeviceDetected() {
        AlivcLog.i(TAG, "[API][Result]isUsbDeviceDetected:" + mDetectedUsbDevice);
        return mDetectedUsbDevice;
    }


    /**
     * 接口判断参数是否需要打开，usb摄像头设置
     */
    private boolean checkExtrasNeedSetUpusb(String extras) {
        try {
            JSONObject jsonObject = new JSONObject(extras);
            String enable_android_usb_detect = jsonObject.getString(ENABLE_ANDROID_USB_DETECT);
            if (TextUtils.isEmpty(enable_android_usb_detect)) {
                return false;
            }

            if (ENABLE_ANDROID_USB_DETECT_TRUE.equals(enable_android_usb_detect)) {
                return true;
            } else if (ENABLE_ANDROID_USB_DETECT_FALSE.equals(enable_android_usb_detect)) {
                return false;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Null or empty extras are passed to native code as "".
     */
    private void innerCreate(String extras) {
        if (TextUtils.isEmpty(extras)) {
            extras = "";
        }

        // The handle's kind must match the destroy call. SDK handles go to nativeDestroy and
        // channel handles to nativeDestroyChannel, both chosen by the same mSdk flag.
        if (mSdk) {
            nativeCreateHardWareInfo();
            mRtcEngineHandler = nativeCreate(extras);
        } else {
            mRtcEngineHandler = nativeCreateChannel(extras);
        }

        // A zero handle means native creation failed. Every API that checks mRtcEngineHandler then
        // returns its failure value, for example -1 or false.
        if (mRtcEngineHandler == 0) {
            AlivcLog.i(TAG,"innerCreate init fail isSdk:"+mSdk+" !");
            return;
        }
        AlivcLog.i(TAG,"log init  issdk "+mSdk+" !");

        AlivcLog.i(TAG, "[API]getCurrentThreadID:" + Looper.getMainLooper().getThread().getId());

        // Without a context the native layer gets no context and network monitoring is not
        // started. The engine handle stays valid.
        if (mContext == null) {
            AlivcLog.i(TAG,"log init");

            return;
        }

        if (!mSdk)
            return;

        nativeSetContext(mRtcEngineHandler,mContext);

        networkMonitor = NetworkMonitor.getInstance();
        networkMonitor.startMonitoring();
    }

    /**
     * The first engine in the process owns the native SDK and the process-wide monitors. Any
     * engine built while mInstance is still set becomes a lightweight channel: it gets
     * nativeCreateChannel and skips the monitors, listeners and context setup.
     */
    public AliRtcEngineImpl(Context context, String extras) {
        try {
            if (mInstance != null)
                mSdk = false;

            if (!TextUtils.isEmpty(extras)) {
                mExtras = extras;
            }

            mContext = context.getApplicationContext();

            if (mSdk) {
                ContextUtils.initialize(mContext);
                initDeviceMonitor();
                enableAppFrontBackListener((Application) ContextUtils.getApplicationContext(), true);
                enableOrientationListener(ContextUtils.getApplicationContext(), true);
                registerBroadcaster(ContextUtils.getApplicationContext());

                DeviceConfig.initConfig();
            }

            mDetectedUsbDevice = false;
            if (checkExtrasNeedSetUpusb(mExtras)) {
                mDetectedUsbDevice = (setupUSBDevice(mContext, this) != 0);
            }
            updateFileDirPathToExtrasInfo(mContext.getApplicationContext());

            AlivcLog.i(TAG, "AliRtcEngine init mDetectedUsbDevice = " + mDetectedUsbDevice);

            if (!mDetectedUsbDevice) {
                closeUSBDevice();
                innerCreate(mExtras);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private USBMediaDeviceInterface mUSBMediaDevice = null;

    /**
     * This double-checked setup uses the class lock, which closeUSBDevice also uses. If a device
     * already exists it returns 0 without setting up again. A non-zero setupDevice result counts
     * as detected.
     */
    private int setupUSBDevice(Context context, USBMediaDeviceInterface.USBMediaDeviceEvent devEvent) {
        if (mUSBMediaDevice == null) {
            synchronized (AliRtcEngineImpl.class) {
                if (mUSBMediaDevice != null)
                    return 0;

                mUSBMediaDevice = new USBMediaDevice(context, devEvent);
                return mUSBMediaDevice.setupDevice();
            }
        }

        return 0;
    }

    private void closeUSBDevice() {
        synchronized (AliRtcEngineImpl.class) {
            if (null != mUSBMediaDevice) {
                mUSBMediaDevice.release();
                mUSBMediaDevice = null;
            }
        }
    }

    /**
     * These monitors are static and created once per process. Later engines reuse them until the
     * SDK engine's destroy stops and clears them.
     */
    private void initDeviceMonitor() {
        if (mProcessCpuTracker == null) {
            mProcessCpuTracker = new ProcessCpuTracker();
            mProcessCpuTracker.start(mContext.getApplicationContext());
        }

        if (mMemoryMonitor == null) {
            mMemoryMonitor = new MemoryMonitor(mContext.getApplicationContext());
            mMemoryMonitor.start();
        }
    }

    @Override
    public void destroy() {
        synchronized (mLock) {
            AlivcLog.i(TAG, "[API]destroy");
            destroyEngine();
            AlivcLog.i(TAG, "[API][End]destroy");
        }
    }

    /**
     * Shared static state is torn down only by the SDK engine. A channel destroy releases only its
     * own handle, listeners and maps.
     */
    private void destroyEngine() {

        if (mSdk) {
            if (mMemoryMonitor != null) {
                mMemoryMonitor.stop();
                mMemoryMonitor = null;
            }

            if (mProcessCpuTracker != null) {
                mProcessCpuTracker.stop();
                mProcessCpuTracker = null;
            }

            // The lock only covers posting the task. audioManager is stopped and cleared later on
            // the UI thread, after destroyEngine may already have returned.
            synchronized (audioManagerLock) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlivcLog.i("OnAliEngineDeviceMonitor","audioManager  stop");
                        if (audioManager != null) {
                            audioManager.stop();
                        }
                        audioManager = null;
                    }
                });
            }
        }

        // mContext is static, so clearing it here also leaves channel engines without a context.
        // Their updateViewOrientation calls then log and return.
        if (mSdk && mContext != null)
            mContext = null;
        // The debug view is static as well; dropping it lets its activity go.
        if (mSdk)
            localView = null;

        // A USB device still waiting for its answer is released, so the answer creates no engine.
        if (mRtcEngineHandler == 0)
            closeUSBDevice();
        mDetectedUsbDevice = false;

        // These use ContextUtils' application context because mContext has just been cleared
        // above.
        if (mSdk) {
            enableAppFrontBackListener((Application) ContextUtils.getApplicationContext(), false);
            enableOrientationListener(ContextUtils.getApplicationContext(), false);
            unregisterBroadcaster(ContextUtils.getApplicationContext());
        }

        // Listeners and remote-user maps are cleared only when a native handle existed. After a
        // failed create they keep their values.
        if (mRtcEngineHandler != 0) {
            if (mUsbCameraStatus) {
                closeUSBDevice();

                mUsbCameraStatus = false;
            }

            if (mSdk) {
                nativeDestroy(mRtcEngineHandler);
            } else {
                nativeDestroyChannel(mRtcEngineHandler);
            }

            // The network monitor is stopped after the native engine is gone.
            if (networkMonitor != null) {
                networkMonitor.stopMonitoring();
            }
            mRtcEngineHandler = 0;

            if (this.mEventListener != null) {
                mEventListener = null;
            }

            if (this.mNotifyListener != null) {
                mNotifyListener = null;
            }

            if (this.mUsbDeviceEvent != null) {
                this.mUsbDeviceEvent = null;
            }

            if (remoteParticipantUser != null) {
                remoteParticipantUser.clear();
            }

            if (remoteViewStatus != null) {
                remoteViewStatus.clear();
            }

        }

        // Clearing mInstance lets the next engine constructed in the process become the SDK owner
        // again.
        if (mSdk && mInstance != null)
            mInstance = null;


            // Nulling the buffers under the audio observer lock means code holding that lock sees
            // either the live buffers or null, never a half-released state.
            synchronized (mExternAudioObserverSync) {
                byteBufferAudioCaptureRaw = null;
                byteBufferAudioCapture = null;
                byteBufferRenderAudio = null;
                byteBufferAudioFrameBeforeMixing = null;
            }

        synchronized (mExternVideoSampleObserverSync) {
            mExternVideoSampleObserver = null;
        }
    }

    /**
     * The callbacks read mRtcEngineHandler and mMonitorHandler when they fire, not when they are
     * bound. They must be unbound in destroyEngine before the handle is zeroed and reused.
     */
    private void enableAppFrontBackListener(Application app, boolean bind) {
        if (bind) {
            mAppFrontBackHelper = new AppFrontBackHelper();
            mAppFrontBackHelper.bindApplication(app, new AppFrontBackHelper.OnAppStatusListener() {
                @Override
                public void onFront() {
                    AlivcLog.i(TAG, "applicationWillBecomeActive ==");
                    if (DeviceConstants.needSendBecomeAndResignToAndroidP())
                        nativeApplicationWillBecomeActive(mRtcEngineHandler);

                    synchronized (mNetworkMonitorLock) {
                        nativeReportAppBackgroundState(mMonitorHandler, false);
                    }

                }

                @Override
                public void onBack() {
                    AlivcLog.i(TAG, "applicationWillResignActive ==");
                    if (DeviceConstants.needSendBecomeAndResignToAndroidP())
                        nativeApplicationWillResignActive(mRtcEngineHandler);

                    synchronized (mNetworkMonitorLock) {
                        nativeReportAppBackgroundState(mMonitorHandler, true);
                    }

                }
            });
        } else if (mAppFrontBackHelper != null) {
            mAppFrontBackHelper.unBindApplication(app);
            mAppFrontBackHelper = null;
        }

    }

    private void enableOrientationListener(Context context, boolean enable) {
        if (enable) {
            if (null == mOrientationListener) {
                mOrientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
                    @Override
                    public void onOrientationChanged(int rotation) {
                        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                            return;
                        }
                        // Only readings within about 20 degrees of 0, 90, 180 or 270 trigger an
                        // update. Diagonal tilts such as 45 or 135 are ignored, while 95 or 345
                        // count.
                        if  (((rotation > 340) || (rotation < 20)) ||
                                ((rotation > 70) && (rotation < 110)) ||
                                ((rotation > 160) && (rotation < 200)) ||
                                ((rotation > 250) && (rotation < 290))
                        ) {
                            updateViewOrientation();
                        }

                    }
                };
            }
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            } else {
                AlivcLog.w(TAG, "[v]Can't Detect Orientation");
            }
        } else {
            if (null != mOrientationListener) {
                mOrientationListener.disable();
                AlivcLog.i(TAG, "[v]enableOrientation disable");
                mOrientationListener = null;
            }
        }
    }

    /**
     * Configuration changes also trigger an orientation update, which covers devices whose sensor
     * listener cannot detect orientation.
     */
    private void registerBroadcaster(Context context) {
        if (null != context) {
            mOrientationObserver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                            updateViewOrientation();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            context.registerReceiver(mOrientationObserver,intentFilter);
            AlivcLog.i(TAG, "registerBroadcaster done!");
        }
    }

    private void unregisterBroadcaster(Context context) {
        if (null != context && null != mOrientationObserver) {
            context.unregisterReceiver(mOrientationObserver);
            mOrientationObserver = null;
            AlivcLog.i(TAG, "unregisterBroadcaster done!");
        }
    }

    private void updateViewOrientation() {
        if (mContext == null) {
            AlivcLog.e(TAG, "[v]updateViewOrientation context is null");
            return;
        }

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
        if (null == display) {
            AlivcLog.e(TAG, "[v]updateViewOrientation display is null!");
            return;
        }
        int curOrientation = display.getRotation();
        // getRotation returns a rotation constant, not degrees. Native code is told only on
        // change. mOrientation starts at -1, so the first check always pushes the current
        // rotation.
        if (curOrientation != mOrientation) {
            AlivcLog.e(TAG, "[v]updateViewOrientation display getRotation "+ curOrientation);
            mOrientation = curOrientation;
            setDeviceOrientationMode(mOrientation);
        }
    }

    private final Object mNetworkMonitorLock = new Object();

    @Override
    public int setAudioOnlyMode(boolean audioOnly) {
        synchronized (mLock) {
            AlivcLog.i(TAG, "[API]setAudioOnlyMode:audioOnly:" + audioOnly);
            // Audio-only mode must be chosen before joining. While in a call it returns -1 without
            // touching native state.
            if (isInCallInner()) {
                AlivcLog.i(TAG, "[API][End][Result]setAudioOnlyMode: should set before join channel.&&audioOnly: " + audioOnly + ":-1");
                return -1;
            }

            int ret = -1;
            if (mRtcEngineHandler != 0) {
                ret = nativeSetAudioOnly(mRtcEngineHandler,audioOnly);
            }
            AlivcLog.i(TAG, "[API][End][Result]setAudioOnlyMod:" + ret);
            return ret;
        }
    }


    @Override
    public boolean isAudioOnly() {
        boolean audioOnly = false;
        synchronized (mLock) {
            if (mRtcEngineHandler != 0) {
                audioOnly = nativeIsAudioOnly(mRtcEngineHandler);
            }
        }
        AlivcLog.i(TAG, "[API][Result]isAudioOnly:" + audioOnly);
        return audioOnly;
    }

    @Override
    public int joinChannel(AliRtcAuthInfo authInfo, String userName) {
        synchronized (mLock) {
            AlivcLog.i(TAG, "[API]joinChannel:authInfo" + authInfo.toString() + "&userName:" + userName);

            if (mRtcEngineHandler == 0) {
                AlivcLog.i(TAG, "[API]joinChannel:mRtcEngineHandler is null");
                return -1;
            }

            // Log upload is switched on and tagged with the app ID before the native join, so
            // join-time logs are included.
            AlivcLog.enableUpload(true);
            AlivcLog.setUploadAppID(authInfo.getAppId());

            int ret;
            ret = nativeJoinChannel(mRtcEngineHandler, authInfo, userName);

            AlivcLog.i(TAG, "[API][End]joinChannel");
            return ret;
        }
    }

    @Override
    public int switchChannel(AliRtcAuthInfo authInfo) {
        synchronized (mLock) {
            AlivcLog.i(TAG, "[API]switchChannel authInfo : " + authInfo.toString());

            if (mRtcEngineHandler == 0) {
                AlivcLog.i(TAG, "[API]switchChannel:mRtcEngineHandler is null");
                return -1;
            }

            int ret = nativeSwitchChannel(mRtcEngineHandler, authInfo);

            AlivcLog.i(TAG, "[API][End]switchChannel ret : " + ret);
            return ret;
        }
    }

    @Override
    public int leaveChannel() {
        synchronized (mLock) {
            AlivcLog.i(TAG, "[API]leaveChannel");
            // -1 is returned when there is no engine handle or the native call throws.
            int ret = -1;
            try {
                if (mRtcEngineHandler != 0) {
                    ret = nativeLeaveChannel(mRtcEngineHandler, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AlivcLog.i(TAG, "[API][End]leaveChannel");

            return ret;
        }
    }

    @Override
    public boolean isInCall() {
        synchronized (mLock) {
            boolean isIncall = false;
            if (mRtcEngineHandler != 0) {
                isIncall = nativeIsInCall(mRtcEngineHandler);
            }

            AlivcLog.i(TAG, "[API][Result]isInCall:" + isIncall);
            return isIncall;
        }
    }

    /**
     * This re-enters mLock from setAudioOnlyMode, which works because synchronized locks are
     * reentrant.
     */
    private boolean isInCallInner() {
        synchronized (mLock) {
            boolean isIncall = false;
            if (mRtcEngineHandler != 0) {
                AlivcLog.i(TAG, "[Inner]isInCall");
                isIncall = nativeIsInCall(mRtcEngineHandler);
                AlivcLog.i(TAG, "[Inner][End][Result]isInCall:" + isIncall);
            }

            return isIncall;
        }
    }

    private AliEngineCameraCapturerConfiguration aliEngineCameraCapturerConfiguration = null;

    // Engine API methods for camera and microphone control, preview, video canvas setup,
    // encoder configuration, and remote audio and video subscription.

    @Override
    public int setCameraCapturerConfiguration(AliEngineCameraCapturerConfiguration cameraCapturerConfiguration) {
        synchronized (mLock) {
            if (mRtcEngineHandler != 0) {
                // Keeps its own copy of direction and preference, created on first use. The
                // argument's fields are copied rather than the object stored.
                if (null == aliEngineCameraCapturerConfiguration) {
                    aliEngineCameraCapturerConfiguration = new AliEngineCameraCapturerConfiguration();
                }
                aliEngineCameraCapturerConfiguration.cameraDirection = cameraCapturerConfiguration.cameraDirection;
                aliEngineCameraCapturerConfiguration.preference = cameraCapturerConfiguration.preference;
                // The native call takes preference first and then direction. The argument and both
                // of its enum fields must be non-null.
                return nativeSetCameraCapturerConfiguration(mRtcEngineHandler,  cameraCapturerConfiguration.preference.getValue(), cameraCapturerConfiguration.cameraDirection.getValue());
            }
            return -1;
        }
    }

    @Override
    public SurfaceView createRenderSurfaceView(Context context) {
        // The application context is passed instead of the given one, so the view holds no
        // reference to the caller's Activity.
        return new SophonSurfaceView(context.getApplicationContext());
    }

    @Override
    public TextureView createRenderTextureView(Context context) {
        // Uses the application context for the same reason as the surface view.
        return new SophonTextureView(context.getApplicationContext());
    }

    @Override
    public int muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode) {
        AlivcLog.i("AliRTCEngine", "[API]muteLocalMic:mute:" + mute + "mode:" + mode);
        int ret = -1;
        synchronized (mLock) {
            if (mRtcEngineHandler != 0) {
                // The mode is dereferenced, so a null mode throws instead of returning -1.
                ret = nativeMuteLocalMic(mRtcEngineHandler, mute, mode.getValue());
                AlivcLog.i("AliRTCEngine", "[API][End][Result]muteLocalMic:0");
                return ret;
            } else {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]muteLocalMic: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int muteLocalCamera(boolean mute, AliRtcVideoTrack track) {
        int ret = -1;
        synchronized (mLock) {
            AlivcLog.i("AliRTCEngine", "[API]muteLocalCamera:mute:" + mute + "&&VideoTrack:" + track);
            if (mRtcEngineHandler != 0) {
                // The track is dereferenced, so it must not be null when an engine exists.
                ret = nativeMuteLocalCamera(mRtcEngineHandler, mute, track.getValue());
                return ret;
            } else {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]muteLocalCamera: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public boolean isCameraOn() {
        boolean ret = false;
        synchronized (mLock) {
            if (mRtcEngineHandler != 0) {
                // Returns false both when no engine exists and when the camera is off, so the two
                // cases cannot be told apart.
                ret = nativeIsCameraOn(mRtcEngineHandler);
                AlivcLog.i("AliRTCEngine", "[API][Result]isCameraOn:" + ret);
                return ret;
            } else {
                return ret;
            }
        }
    }

    @Override
    public int publishLocalVideoStream(boolean enabled) {
        int ret = -1;
        synchronized (mLock) {
            AlivcLog.i("AliRTCEngine", "[API]publishLocalVideoStream:enabled:" + enabled);
            if (mRtcEngineHandler != 0) {
                ret = nativePublishLocalVideoStream(mRtcEngineHandler,enabled);
                return ret;
            } else {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]publishLocalVideoStream: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        int ret = -1;
        synchronized (mLock) {
            AlivcLog.i("AliRTCEngine", "[API]enableLocalVideo:enabled:"  + enabled);
            if (mRtcEngineHandler != 0) {
                ret = nativeEnableLocalVideo(mRtcEngineHandler,enabled);
                return ret;
            } else {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]enableLocalVideo: SDK is null:-1");
                return -1;
            }
        }
    }

    @Override
    public void setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration config) {
        synchronized (mLock) {
            if (mRtcEngineHandler != 0) {
                // Missing enum fields get defaults that are written back into the caller's config.
                // The dimensions field is dereferenced, so it must not be null.
                if (null == config.mirrorMode) {
                    AlivcLog.w("AliRTCEngine", "[API]setVideoEncoderConfiguration: mirrorMode null");
                    config.mirrorMode = AliRtcVideoEncoderMirrorMode.AliRtcVideoEncoderMirrorModeDisabled;
                }
                if (null == config.rotationMode) {
                    AlivcLog.w("AliRTCEngine", "[API]setVideoEncoderConfiguration: rotationMode null");
                    config.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
                }
                if (null == config.orientationMode) {
                    AlivcLog.w("AliRTCEngine", "[API]setVideoEncoderConfiguration: orientationMode null");
                    config.orientationMode = AliRtcVideoEncoderOrientationMode.AliRtcVideoEncoderOrientationModeAdaptive;
                }
                AlivcLog.i("AliRTCEngine", "[API]setVideoEncoderConfiguration:width:" + config.dimensions.width + "&&height:"
                        + config.dimensions.height + "&&fps:" + config.frameRate
                        + "&&bitrate:" + config.bitrate
                        + "&&mirror:" + config.mirrorMode.getValue()
                        + "&&orientation:" + config.orientationMode.getValue()
                        + "&&rotation:" + config.rotationMode.getValue());
                nativeSetVideoEncoderConfiguration(mRtcEngineHandler, config.dimensions.width,config.dimensions.height,
                        config.frameRate, config.bitrate, config.mirrorMode.getValue(), config.orientationMode.getValue(),
                        config.rotationMode.getValue());
                AlivcLog.i("AliRTCEngine", "[API][End]setVideoEncoderConfiguration");
            }
        }
    }

    @Override
    public void setScreenShareEncoderConfiguration(AliRtcScreenShareEncoderConfiguration config) {
        synchronized (mLock) {
            // Only rotation is defaulted here. The dimensions field is dereferenced and must be
            // set.
            if (mRtcEngineHandler != 0) {
                if (null == config.rotationMode) {
                    AlivcLog.w("AliRTCEngine", "[API]setScreenShareEncoderConfiguration: rotationMode null");
                    config.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
                }
                AlivcLog.i("AliRTCEngine", "[API]setScreenShareEncoderConfiguration:width:" + config.dimensions.width + "&&height:"
                        + config.dimensions.height + "&&fps:" + config.frameRate
                        + "&&bitrate:" + config.bitrate
                        + "&&rotation:" + config.rotationMode.getValue());
                nativeSetScreenShareEncoderConfiguration(mRtcEngineHandler, config.dimensions.width,config.dimensions.height,
                        config.frameRate, config.bitrate, config.rotationMode.getValue());
                AlivcLog.i("AliRTCEngine", "[API][End]setScreenShareEncoderConfiguration");
            }
        }
    }

    @Override
    public int setLocalViewConfig(AliRtcVideoCanvas canvas, AliRtcVideoTrack track) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setLocalViewConfig:canvas:" + ((canvas == null) ? "null" : canvas.toString()) + "&&videoTrack:"
                    + track);
            checkVideoCanvas(canvas);
            // A canvas with no view and a textureId of 0 counts as a request to clear. The local
            // window is removed and 0 is returned, whereas the remote variant returns -1 for the
            // same input.
            if (canvas == null || (canvas.view == null && 0 == canvas.textureId)) {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]setLocalViewConfig:view is null:-1");
                removeLocalDisplayWindow(track);
                return 0;
            }

            // The same view cannot show two tracks. If the new track's view is already bound to
            // the other track, that other track's window is removed first. Otherwise any canvas
            // already set for the same track is removed before the new one is added.
            if(null != remoteParticipantUser.get(RTC_LOCAL_UID)) {
                if (null != remoteParticipantUser.get(RTC_LOCAL_UID).getScreenCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() && remoteParticipantUser.get(RTC_LOCAL_UID).getScreenCanvas().view == canvas.view) {
                    removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (null != remoteParticipantUser.get(RTC_LOCAL_UID).getCameraCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() && remoteParticipantUser.get(RTC_LOCAL_UID).getCameraCanvas().view == canvas.view){
                    removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (null != remoteParticipantUser.get(RTC_LOCAL_UID).getCameraCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()) {
                    removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (null != remoteParticipantUser.get(RTC_LOCAL_UID).getScreenCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue()) {
                    removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                }
            }

            RemoteParticipant remoteParticipant = remoteParticipantUser.containsKey(RTC_LOCAL_UID) ? remoteParticipantUser.get(RTC_LOCAL_UID) : new RemoteParticipant();
            if (track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() ) {
                remoteParticipant.setCameraCanvas(canvas);
                remoteParticipantUser.put(RTC_LOCAL_UID, remoteParticipant);
            } else if (track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() ){
                remoteParticipant.setScreenCanvas(canvas);
                // Screen-share canvases always render without mirroring. This overwrites the
                // mirror mode on the caller's canvas object.
                canvas.mirrorMode = AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                remoteParticipantUser.put(RTC_LOCAL_UID, remoteParticipant);
            }

            addLocalDisplayWindow(canvas, track);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setLocalViewConfig:0");
            return 0;
        }
    }

    @Override
    public int setRemoteViewConfig(AliRtcVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
        synchronized (mLock) {

            AlivcLog.i("AliRTCEngine", "[API]setRemoteViewConfig:canvas:" + ((canvas == null) ? null : canvas.toString()) + "&&uid:" +
                    uid + "&&VideoTrack:" + track);
            // Only a single track can be bound to a view, so the No and Both values are rejected
            // before the canvas is looked at.
            if (track == AliRtcVideoTrack.AliRtcVideoTrackNo || track == AliRtcVideoTrack.AliRtcVideoTrackBoth) {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]setRemoteViewConfig: error video track:-1");
                return -1;
            }
            // The canvas is checked and a clear request is handled before the handle test. This
            // lets a remote window be removed even when no native engine exists.
            checkVideoCanvas(canvas);
            if (canvas == null || (canvas.view == null && 0 == canvas.textureId)) {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]setRemoteViewConfig: canvas is null:-1");
                removeRemoteDisplayWindow(uid, track);
                return -1;
            }
            if (mRtcEngineHandler == 0) {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]setRemoteViewConfig: SDK is null:-1");
                return -1;
            }

            // The in-call state is only logged; the view is bound whether or not a channel has
            // been joined.
            if (!this.isInCallInner()) {
                AlivcLog.i("AliRTCEngine", "setRemoteViewConfig is not in call,is not joinchannel.");
            } else {
                AlivcLog.i("AliRTCEngine", "setRemoteViewConfig is in call,already joinchannel.");
            }

            // If there is already a canvas being used, you need to remove it.
            if (null != remoteParticipantUser.get(uid)) {
                if (null != remoteParticipantUser.get(uid).getScreenCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() && remoteParticipantUser.get(uid).getScreenCanvas().view == canvas.view) {
                    removeRemoteDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (null != remoteParticipantUser.get(uid).getCameraCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() && remoteParticipantUser.get(uid).getCameraCanvas().view == canvas.view){
                    removeRemoteDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (null != remoteParticipantUser.get(uid).getCameraCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()) {
                    removeRemoteDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (null != remoteParticipantUser.get(uid).getScreenCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue()) {
                    removeRemoteDisplayWindow(uid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                }
            }

            RemoteParticipant remoteParticipant = remoteParticipantUser.containsKey(uid) ? remoteParticipantUser.get(uid) : new RemoteParticipant();
            if (track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                remoteParticipant.setCameraCanvas(canvas);
                remoteParticipantUser.put(uid, remoteParticipant);
            }
            else if(track == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen){
                remoteParticipant.setScreenCanvas(canvas);
                remoteParticipantUser.put(uid, remoteParticipant);
            }

            addRemoteDisplayWindow(uid, canvas, track);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setRemoteViewConfig:0");
            return 0;
        }
    }

    @Override
    public int setRemoteAudioVolume(String uid, int volume) {
        synchronized (mLock) {
            AlivcLog.i("AliRTCEngine", "[API]setRemoteAudioVolume:uid:" + uid + "&&volume:" + volume);
            if (mRtcEngineHandler == 0) {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]setRemoteAudioVolume: SDK is null-1");
                return -1;
            }
            // The volume is forwarded without range checks; any bounds are left to the native
            // side.
            int result = nativeSetRemoteAudioVolume(mRtcEngineHandler, uid, volume);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setRemoteAudioVolume:0");
            return result;
        }
    }

    @Override
    public int muteRemoteAudioPlaying(String uid, boolean mute) {
        synchronized (mLock) {
            AlivcLog.i("AliRTCEngine", "[API]muteRemoteAudioPlaying:uid:" + uid + "&&mute:" + mute);
            if (mRtcEngineHandler == 0) {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]muteRemoteAudioPlaying: SDK is null-1");
                return -1;
            }
            // The mute flag is passed to the native call unchanged.
            int ret = nativeEnableRemoteAudio(mRtcEngineHandler, uid, mute);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]muteRemoteAudioPlaying:" + ret);
            return ret;
        }
    }

    @Override
    public boolean isLocalVideoStreamPublished() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                // Reports false without an engine rather than an error code.
                return false;
            }
            AlivcLog.i("AliRTCEngine", "[API]isLocalVideoStreamPublished");
            boolean ret = nativeIsLocalVideoStreamPublished(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isLocalVideoStreamPublished:" + ret);
            return ret;
        }
    }

    @Override
    public boolean isLocalAudioStreamPublished() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return false;
            }
            AlivcLog.i("AliRTCEngine", "[API]isLocalAudioStreamPublished");
            boolean ret = nativeIsLocalAudioStreamPublished(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isLocalAudioStreamPublished:" + ret);
            return ret;
        }
    }

    @Override
    public boolean isScreenSharePublished() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return false;
            }
            AlivcLog.i("AliRTCEngine", "[API]isScreenSharePublished");
            boolean ret = nativeIsScreenSharePublished(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isScreenSharePublished:" + ret);
            return ret;
        }
    }

    @Override
    public int publishLocalDualStream(boolean enable) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]publishLocalDualStream: enable:" + enable);
            // The native result is not checked, so 0 is returned whenever an engine exists.
            nativePublishLocalDualStream(mRtcEngineHandler, enable);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]publishLocalDualStream:0");
            return 0;
        }
    }

    @Override
    public boolean isDualStreamPublished() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return false;
            }
            AlivcLog.i("AliRTCEngine", "[API]isDualStreamModeEnabled");
            boolean ret = nativeIsDualStreamPublished(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isDualStreamModeEnabled:" + ret);
            return ret;
        }
    }

    @Override
    public int setRemoteVideoStreamType(String uid, AliRtcVideoStreamType streamType) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setRemoteVideoStream:" + "uid: " + uid + "&&streamType: " + streamType);
            // The stream type is dereferenced, so it must not be null.
            int ret = nativeSetRemoteVideoStreamType(mRtcEngineHandler, uid, streamType.getValue());
            AlivcLog.i("AliRTCEngine", "[API][End]setRemoteVideoStream");
            return ret;
        }
    }

    @Override
    public int setRemoteDefaultVideoStreamType(AliRtcVideoStreamType streamType) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setRemoteDefaultVideoStreamType:" + "streamType: " + streamType);
            // The stream type is dereferenced, so it must not be null.
            int ret = nativeSetRemoteDefaultVideoStreamType(mRtcEngineHandler, streamType.getValue());
            AlivcLog.i("AliRTCEngine", "[API][End]setRemoteDefaultVideoStreamType");
            return ret;
        }
    }

    @Override
    public int setDefaultSubscribeAllRemoteAudioStreams(boolean sub) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setDefaultSubscribeAllRemoteAudioStreams:" + "sub: " + sub);
            // This sets the default subscription for audio streams, while
            // subscribeAllRemoteAudioStreams applies to the streams themselves.
            int ret = nativeSetDefaultSubscribeAllRemoteAudioStreams(mRtcEngineHandler, sub);
            AlivcLog.i("AliRTCEngine", "[API][End]setDefaultSubscribeAllRemoteAudioStreams");
            return ret;
        }
    }

    @Override
    public int subscribeAllRemoteAudioStreams(boolean sub) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]subscribeAllRemoteAudioStreams:" + "sub: " + sub);
            int ret = nativeSubscribeAllRemoteAudioStreams(mRtcEngineHandler, sub);
            AlivcLog.i("AliRTCEngine", "[API][End]subscribeAllRemoteAudioStreams");
            return ret;
        }
    }

    @Override
    public int startPreview() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]startPreview");
            int ret = nativeStartPreview(mRtcEngineHandler);
            // The flag is set whatever the native call returns, so it reflects only that
            // startPreview was requested.
            mPreviewStarted = true;
            AlivcLog.i("AliRTCEngine", "[API][End][Result]startPreview:0");
            return ret;
        }
    }

    @Override
    public int stopPreview() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]stopPreview");
            int ret = nativeStopPreview(mRtcEngineHandler);
            // Cleared regardless of the native result, mirroring startPreview.
            mPreviewStarted = false;
            AlivcLog.i("AliRTCEngine", "[API][End][Result]stopPreview:0");
            return ret;
        }
    }

    @Override
    public int publishLocalAudioStream(boolean enable) {
        AlivcLog.i("AliRTCEngine", "[API]publishLocalAudioStream:enabled:" + enable);
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]publishLocalAudioStream: SDK is null:-1");
                return -1;
            }
            int ret = nativePublishLocalAudioStream(mRtcEngineHandler, enable);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]publishLocalAudioStream:0");
            return ret;
        }
    }

    @Override
    public int subscribeRemoteAudioStream(String uid, boolean sub) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]subscribeRemoteAudioStream:uid: "
                    + uid
                    + " sub:"
                    + sub);
            int ret = nativeSubscribeRemoteAudioStream(mRtcEngineHandler, uid, sub);
            AlivcLog.i("AliRTCEngine", "[API][End]subscribeRemoteAudioStream");
            return ret;
        }
    }

    @Override
    public int setDefaultSubscribeAllRemoteVideoStreams(boolean sub) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setDefaultSubscribeAllRemoteVideoStreams:sub: "
                    + sub);
            int ret = nativeSetDefaultSubscribeAllRemoteVideoStreams(mRtcEngineHandler, sub);
            AlivcLog.i("AliRTCEngine", "[API][End]setDefaultSubscribeAllRemoteVideoStreams");
            return ret;
        }
    }

    @Override
    public int subscribeAllRemoteVideoStreams(boolean sub) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]subscribeAllRemoteVideoStreams:sub: "
                    + sub);
            int ret = nativeSubscribeAllRemoteVideoStreams(mRtcEngineHandler, sub);
            AlivcLog.i("AliRTCEngine", "[API][End]subscribeAllRemoteVideoStreams");
            return ret;
        }
    }

    @Override
    public int subscribeRemoteVideoStream(String uid, AliRtcVideoTrack track, boolean sub) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]subscribeRemoteVideoStream:uid: "
                    + uid
                    + " track:"
                    + track
                    + " sub:"
                    + sub);
            // track must not be null, because its int value is taken before the native call.
            int ret = nativeSubscribeRemoteVideoStream(mRtcEngineHandler, uid, track.getValue(), sub);
            AlivcLog.i("AliRTCEngine", "[API][End]subscribeRemoteVideoStream");
            return ret;
        }
    }

    /**
     * Get the list of remote members.
     *
     * @return A list of UIDs for remote members.
     */
    @Override
    public String[] getOnlineRemoteUsers() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return null;
            }
            AlivcLog.i("AliRTCEngine", "[API]getOnlineRemoteUsers");
            // With no engine the result is null, not an empty array.
            return nativeGetOnlineRemoteUsers(mRtcEngineHandler);
        }
    }

    @Override
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return null;
            }
            AlivcLog.i("AliRTCEngine", "[API]getUserInfo:uid:" + uid);
            AliRtcRemoteUserInfo userInfo = nativeGetUserInfo(mRtcEngineHandler, uid);

            // Canvases from this map replace those in the native result, but only for a uid that
            // has an entry. Other users keep whatever native code returned.
            if (remoteParticipantUser.get(uid) != null) {
                userInfo.setCameraCanvas(remoteParticipantUser.get(uid).getCameraCanvas());
                userInfo.setScreenCanvas(remoteParticipantUser.get(uid).getScreenCanvas());
            }

            AlivcLog.i("AliRTCEngine", "[API][End][Result]getUserInfo:"
                    + userInfo.toString());
            return userInfo;
        }
    }

    @Override
    public boolean isUserOnline(String uid) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return false;
            }
            AlivcLog.i("AliRTCEngine", "[API]]isUserOnline:uid: "
                    + uid);
            boolean isOnline = nativeIsUserOnline(mRtcEngineHandler, uid);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isUserOnline:" + isOnline);
            return isOnline;
        }
    }

    @Override
    public int enableSpeakerphone(final boolean enable) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]enableSpeakerphone:enable: "
                    + enable);

            if (mRtcEngineHandler == 0) {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]enableSpeakerphone: SDK is null: -1");
                return -1;
            }

            // Only a request to leave the speaker is refused, and only when the audio manager
            // exists and says it cannot route to the earpiece. A request to enable the speaker is
            // never refused here.
            if (audioManager != null && !audioManager.canSwitchToEarpiece() && !enable) {
                AlivcLog.i("AliRTCEngine", "[API][End][Result]enableSpeakerphone: media mode can not enable earpiece: -1");
                return -1;
            }

            // The route change is posted to the UI thread, so it runs after this method has
            // returned and after the native call below. The monitor is held only while posting,
            // not while the runnable runs.
            synchronized (audioManagerLock) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // audioManager is static and may be cleared before the posted runnable
                        // runs, so it is checked again inside.
                        if (audioManager != null) {
                            audioManager.setDefaultAudioDevice(enable
                                    ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
                                    : AppRTCAudioManager.AudioDevice.EARPIECE);
                        }
                    }
                });
            }
            // Once the request passes the checks above, 0 is returned whatever the native call
            // does.
            nativeEnableSpeakerphone(mRtcEngineHandler, enable);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]enableSpeakerphone: 0");
            return 0;
        }
    }

    /**
     * Check if the speaker is enabled.
     *
     * @return Whether the speaker is enabled.
     */
    @Override
    public boolean isSpeakerOn(){

        synchronized (mLock) {

            if (mRtcEngineHandler == 0) {
                return false;
            }

            // The context is static and shared by all instances. Without it there is no
            // AudioManager to ask, so false is returned.
            if (mContext == null) {
                return false;
            }
            AlivcLog.i("AliRTCEngine", "[API]isSpeakerOn");
            boolean isOn = false;
            AudioManager am = (AudioManager) mContext.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            if ( am != null) {
                isOn = am.isSpeakerphoneOn();
            }
            boolean hasEarpiece = mContext.getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            // Without the telephony feature the speaker is always reported as on. The AudioManager
            // reading above is then discarded and the result is not logged.
            if (!hasEarpiece) {
                return true;
            }
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isSpeakerOn:" + isOn);
            return isOn;
        }
    }

    /**
     * Switch the camera.
     *
     * @return If the return value is 0, the method was called successfully. If the return value is not 0, the method call failed.
     */
    @Override
    public int switchCamera() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            int ret = -1;
            AlivcLog.i("AliRTCEngine", "[API]switchCamera");

            if (mRtcEngineHandler == 0) {
                return -1;
            }
            ret = nativeSwitchCamera(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]switchCamera:" + ret);
            return ret;
        }
    }

    /**
     * Get the current camera type.
     *
     * @return The current camera type.
     */
    @Override
    public AliRTCCameraType getCurrentCameraType() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                // With no engine the front camera is reported, since there is no native state to
                // ask.
                return AliRTCCameraType.AliRTCCameraFront;
            }
            AlivcLog.i("AliRTCEngine", "[API]getCurrentCameraType");
            int cameraType = nativeGetCaptureType(mRtcEngineHandler);
            // The native int is mapped back to the enum. The result depends on getByValue for
            // values it does not know.
            AliRTCCameraType aliRTCCameraType = AliRTCCameraType.getByValue(cameraType);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]getCurrentCameraType:"
                    + aliRTCCameraType);
            return aliRTCCameraType;
        }
    }

    @Override
    public int setCameraZoom(float zoom) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setCameraZoom:zoom: "
                    + zoom);
            if (mRtcEngineHandler != 0) {
                nativeSetCameraZoom(mRtcEngineHandler, zoom);
            }
            // 0 is returned whenever an engine exists, because the native call's outcome is not
            // read.
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setCameraZoom:" + 0);
            return 0;
        }
    }

    @Override
    public int setCameraFlash(boolean flash) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setCameraFlash:flash: " + flash);
            if (mRtcEngineHandler != 0) {
                nativeSetCameraFlash(mRtcEngineHandler, flash);
            }
            // As with zoom, 0 is returned whenever an engine exists.
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setCameraFlash:" + 0);
            return 0;
        }
    }

    @Override
    public boolean isCameraSupportFocusPoint() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return false;
            }
            AlivcLog.i("AliRTCEngine", "[API]isCameraSupportFocusPoint");
            boolean isSupportFocusPoint = nativeIsCameraFocusPointSupported(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isCameraSupportFocusPoint:" + isSupportFocusPoint);
            return isSupportFocusPoint;
        }
    }

    @Override
    public boolean isCameraSupportExposurePoint() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return false;
            }
            AlivcLog.i("AliRTCEngine", "[API]isCameraSupportExposurePoint");
            boolean isSupportExposurePoint = nativeIsCameraExposurePointSupported(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isCameraSupportExposurePoint:" + isSupportExposurePoint);
            return isSupportExposurePoint;
        }
    }

    @Override
    public int setCameraFocusPoint(float x, float y) {
        synchronized (mLock) {
            int ret = -1;
            if (mRtcEngineHandler == 0) {
                return ret;
            }
            // Both view sizes are used as divisors below, so the call is refused until preview has
            // started and a non-zero local view size is known. Otherwise the point would become
            // infinite or NaN. Example: x = 540 on a 1080-wide view is sent as 0.5.
            if (!mPreviewStarted || mLocalViewWidth == 0 || mLocalViewHeight == 0) {
                AlivcLog.w("AliRTCEngine", "[API]setCameraFocusPoint: preview "
                        + mPreviewStarted
                        + "&&w:"
                        + mLocalViewWidth
                        + "&&h:" + mLocalViewHeight);
                return ret;
            }
            AlivcLog.i("AliRTCEngine", "[API]setCameraFocusPoint:x:" + x + "&&y:" + y);
            // Focus point is passed to native code normalized to the local view size
            ret = nativeSetCameraFocusPoint(mRtcEngineHandler, x / mLocalViewWidth,
                    y / mLocalViewHeight);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setCameraFocusPoint" + ret);
            return ret;
        }
    }

    @Override
    public int setCameraExposurePoint(float x, float y) {
        synchronized (mLock) {
            int ret = -1;
            if (mRtcEngineHandler == 0) {
                return -1;
            }

            if (!mPreviewStarted || mLocalViewWidth == 0 || mLocalViewHeight == 0) {
                AlivcLog.w("AliRTCEngine", "[API]setCameraExposurePoint: preview "
                        + mPreviewStarted
                        + "&&w:"
                        + mLocalViewWidth
                        + "&&h:" + mLocalViewHeight);
                return ret;
            }

            AlivcLog.i("AliRTCEngine", "[API]setCameraExposurePoint:x:" + x + "&&y: " + y);
            // Same normalization as the focus point. Example: y = 960 on a 1920-high view is sent
            // as 0.5, so native code gets a 0..1 fraction of the view, not pixels.
            ret = nativeSetCameraExposurePoint(mRtcEngineHandler, x / mLocalViewWidth,
                    y / mLocalViewHeight);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setCameraExposurePoint:" + ret);
            return ret;
        }
    }

    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return false;
            }

            AlivcLog.i("AliRTCEngine", "[API]isCameraAutoFocusFaceModeSupported");
            boolean isSupported = nativeIsCameraAutoFocusFaceModeSupported(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isCameraAutoFocusFaceModeSupported:" + isSupported);
            return isSupported;
        }
    }


    @Override
    public boolean setCameraAutoFocusFaceModeEnabled(boolean enable) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return false;
            }

            AlivcLog.i("AliRTCEngine", "[API]setCameraAutoFocusFaceModeEnabled :" + enable);
            boolean result = nativeSetCameraAutoFocusFaceModeEnabled(mRtcEngineHandler, enable);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setCameraAutoFocusFaceModeEnabled " + result);
            return result;
        }
    }

    /**
     * Set audio capture volume.
     *
     * @param volume The capture volume.
     * @return The native result, or -1 if the engine is not created.
     */
    @Override
    public int setRecordingVolume(int volume) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setRecordingVolume: volume:" + volume);
            int ret = nativeSetRecordingVolume(mRtcEngineHandler, volume);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setRecordingVolume:" + ret);
            return ret;
        }
    }

    /**
     * Set audio playback volume.
     *
     * @param volume The playback volume.
     * @return The native result, or -1 if the engine is not created.
     */
    @Override
    public int setPlayoutVolume(int volume) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setPlayoutVolume: volume:" + volume);
            int ret = nativeSetPlayoutVolume(mRtcEngineHandler, volume);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setPlayoutVolume:" + ret);
            return ret;
        }
    }

    /**
     * Set the engine mode and scene mode.
     *
     * @param profile  The engine mode. See the definition of AliRtcAudioProfile.
     * @param scenario The scene type. See the definition of AliRtcAudioScenario.
     * @return The native result, or -1 if the engine is not created.
     */
    @Override
    public int setAudioProfile(AliRtcAudioProfile profile, AliRtcAudioScenario scenario) {
        // Both enums are passed to native code as their int values. A null profile or scenario
        // throws before any native call.
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setAudioProfile: engine_mode = " + profile
                    + ", scene_mode = " + scenario);
            int ret = nativeSetAudioProfile(mRtcEngineHandler, profile.getValue(),
                    scenario.getValue());
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setAudioProfile:" + ret);
            return ret;
        }
    }

    /**
     * Set audio volume callback interval.
     *
     * @param interval  The callback interval in milliseconds.
     * @param smooth    The smoothing coefficient.
     * @param reportVad Whether to report voice activity.
     * @return The native result, or -1 if the engine is not created.
     */
    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, int reportVad) {
        // The three ints are passed through unchanged. Any range checks happen in native code.
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]enableAudioVolumeIndication:interval:"
                    + interval + "&&smooth:" + smooth + "&& report_vad:" + reportVad);
            int ret = nativeSetVolumeCallbackIntervalMs(mRtcEngineHandler, interval, smooth,
                    reportVad);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]enableAudioVolumeIndication:" + ret);
            return ret;
        }
    }

    /**
     * Set the reverberation type.
     *
     * @param mode The reverberation type.
     * @return The native result, or -1 if the engine is not created.
     */
    @Override
    public int setAudioEffectReverbMode(AliRtcAudioEffectReverbMode mode) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setAudioEffectReverbMode:mode:" + mode);
            int ret = nativeSetAudioEffectReverbMode(mRtcEngineHandler, mode.getValue());
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setAudioEffectReverbMode:" + ret);
            return ret;
        }
    }

    /**
     * Set the reverberation parameters.
     *
     * @param type  The parameter type.
     * @param value The parameter value.
     * @return The native result, or -1 if the engine is not created.
     */
    @Override
    public int setAudioEffectReverbParamType(AliRtcAudioEffectReverbParamType type, float value) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setAudioEffectReverbMode:mode:" + type + "&&value:" + value);
            int ret = nativeSetAudioEffectReverbParamType(mRtcEngineHandler, type, value);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setAudioEffectReverbMode:" + ret);
            return ret;
        }
    }

    @Override
    public AliRtcConnectionStatus getCurrentConnectionStatus() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                // With no engine the status is reported as connected rather than as an error
                // value.
                return AliRtcConnectionStatus.AliRtcConnectionStatusConnected;
            }
            return AliRtcConnectionStatus
                    .getAliRtcConnectionStatus(nativeGetCurrentConnectionStatus(mRtcEngineHandler));
        }
    }

    @Override
    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {

        // A null listener is ignored, so the previous listener stays set. This method does not
        // take mLock.
        if (listener != null) {
            AlivcLog.i("AliRTCEngine", "[API]setRtcEngineEventListener:listener:"
                    + (listener != null ? listener.hashCode() : 0));
            mEventListener = listener;
            AlivcLog.i("AliRTCEngine", "[API][End]setRtcEngineEventListener");
        }
    }

    @Override
    public void setRtcEngineNotify(AliRtcEngineNotify engineNotify) {
        // A null notify listener is ignored, so the previous one stays set.
        if (engineNotify != null) {
            AlivcLog.i("AliRTCEngine", "[API]setRtcEngineNotify:listener:"
                    + (engineNotify != null ? engineNotify.hashCode() : 0));
            mNotifyListener = engineNotify;
            AlivcLog.i("AliRTCEngine", "[API][End]setRtcEngineNotify");
        }
    }

    /**
     * Each audio type has its own native register and unregister pair. A null observer selects the
     * unregister branch for that type. Nothing happens when no engine exists.
     */
    @Override
    public void registerAudioObserver(AliRtcAudioType type, AliRtcAudioObserver observer) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i("AliRTCEngine", "[API]RegisterAudioObserver:AliAudioType:"
                    + type + "&&observer:" + (observer != null ? observer.hashCode() : 0));

            // A null observer unregisters the native callback for the given type
            if (observer == null && type.equals(AliRtcAudioType.AliRtcPubObserver)) {
                byteBufferAudioCapture.clear();
                nativeUnRegisterAudioCaptureCallback(mRtcEngineHandler);
            } else if (type.equals(AliRtcAudioType.AliRtcPubObserver)) {
                // The buffer is handed to native code before the callback is registered, so the
                // first callback already has memory to write into.
                nativeSetAudioCaptureByteBuffer(byteBufferAudioCapture);
                nativeRegisterAudioCaptureCallback(mRtcEngineHandler);
            } else if (observer == null && type.equals(AliRtcAudioType.AliRtcSubObserver)) {
                byteBufferRenderAudio.clear();
                byteBufferAudioFrameBeforeMixing.clear();
                nativeUnRegisterAudioRenderCallback(mRtcEngineHandler);
            } else if (type.equals(AliRtcAudioType.AliRtcSubObserver)) {
                // The subscribe type needs two buffers, one for rendered audio and one for audio
                // before mixing. Both are set before registration.
                nativeSetAudioRenderByteBuffer(byteBufferRenderAudio);
                nativeSetAudioFrameBeforeMixingByteBuffer(byteBufferAudioFrameBeforeMixing);
                nativeRegisterAudioRenderCallback(mRtcEngineHandler);
            } else if (observer == null && type.equals(AliRtcAudioType.AliRtcRawDataObserver)) {
                byteBufferAudioCaptureRaw.clear();
                nativeUnRegisterRawAudioCaptureCallback(mRtcEngineHandler);
            } else if (type.equals(AliRtcAudioType.AliRtcRawDataObserver)) {
                nativeSetAudioCaptureRawByteBuffer(byteBufferAudioCaptureRaw);
                nativeRegisterRawAudioCaptureCallback(mRtcEngineHandler);
            } else if (observer == null && type.equals(AliRtcAudioType.AliRtcVolumeDataObserver)) {
                // The volume callback is registered without any buffer.
                nativeUnRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
            } else if (type.equals(AliRtcAudioType.AliRtcVolumeDataObserver)) {
                nativeRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
            }

            // There is a single stored observer for all audio types. Registering any type replaces
            // it, and passing null for one type clears it for every type. It has its own lock, so
            // readers of the observer do not need mLock.
            synchronized (mExternAudioObserverSync) {
                mExternAudioObserver = observer;
            }
            AlivcLog.i("AliRTCEngine", "[API][End]RegisterAudioObserver");
        }
    }

    @Override
    public void unRegisterAudioObserver(AliRtcAudioType type) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i(TAG, "[API]UnRegisterAudioObserver:AliAudioType:" + type);
            // Each type clears only its own buffers before its native callback is removed.
            if (type.equals(AliRtcAudioType.AliRtcPubObserver)) {
                byteBufferAudioCapture.clear();
                nativeUnRegisterAudioCaptureCallback(mRtcEngineHandler);
            } else if (type.equals(AliRtcAudioType.AliRtcSubObserver)) {
                byteBufferRenderAudio.clear();
                byteBufferAudioFrameBeforeMixing.clear();
                nativeUnRegisterAudioRenderCallback(mRtcEngineHandler);
            } else if (type.equals(AliRtcAudioType.AliRtcRawDataObserver)) {
                byteBufferAudioCaptureRaw.clear();
                nativeUnRegisterRawAudioCaptureCallback(mRtcEngineHandler);
            } else if (type.equals(AliRtcAudioType.AliRtcVolumeDataObserver)) {
                nativeUnRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
            }
            // This runs for every audio type, including the volume type, so any unregister drops
            // the shared audio observer.
            synchronized (mExternAudioObserverSync) {
                mExternAudioObserver = null;
            }
            AlivcLog.i(TAG, "[API][End]UnRegisterAudioObserver");
        }
    }

    @Override
    public void registerAudioVolumeObserver(AliRtcAudioVolumeObserver audioObserver){
        synchronized (mAudioVolumeLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i(TAG, "[API]registerAudioVolumeObserver:observer:" + (audioObserver != null ? audioObserver.hashCode() : 0));
            // A null observer is ignored, and any earlier registration stays in place.
            if (audioObserver != null) {
                mAliRtcAudioVolumeObserver = audioObserver;
                nativeRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
            }
        }
    }

    private final Object mAudioVolumeLock = new Object();

    @Override
    public void unRegisterAudioVolumeObserver() {
        synchronized (mAudioVolumeLock) {
            if (mRtcEngineHandler != 0) {
                AlivcLog.i(TAG, "[API]UnRegisterAudioVolumeObserver");
                mAliRtcAudioVolumeObserver = null;

                nativeUnRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
                AlivcLog.i(TAG, "[API][End]UnRegisterAudioVolumeObserver");
            }
        }
    }

    @Override
    public void registerVideoSampleObserver(AliRtcVideoObserver aliRtcVideoObserver) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i(TAG, "[API]RegisterVideoSampleObserver:observer:" + (aliRtcVideoObserver != null ? aliRtcVideoObserver.hashCode() : 0));

            // A null observer unregisters the native video callback and clears the stored
            // observer.
            if (aliRtcVideoObserver == null) {
                nativeUnRegisterVideoCallback(mRtcEngineHandler);
                synchronized (mExternVideoSampleObserverSync) {
                    mExternVideoSampleObserver = null;
                }
            } else {
                // The observed position is a bit mask. PostCapture and PreEncoder share one
                // branch, and PreRender is tested separately, so one observer can match both.
                if (((aliRtcVideoObserver.onGetObservedFramePosition()
                        & AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue()) != 0)
                        || ((aliRtcVideoObserver.onGetObservedFramePosition()
                        & AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue()) != 0)) {
                        AlivcLog.i(TAG, "[API]RegisterVideoSampleObserver:nativeSetVideoCaptureByteBuffer success");
                }
                if ((aliRtcVideoObserver.onGetObservedFramePosition()
                        & AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0) {
                        AlivcLog.i(TAG, "[API]RegisterVideoSampleObserver:nativeSetPreEncodeByteBuffer success");
                }
                synchronized (mExternVideoSampleObserverSync) {
                    mExternVideoSampleObserver = aliRtcVideoObserver;
                }
                nativeRegisterVideoCallback(mRtcEngineHandler);
            }
            AlivcLog.i(TAG, "[API][End]RegisterVideoSampleObserver");
        }
    }

    @Override
    public void unRegisterVideoSampleObserver() {
        synchronized (mLock) {
            // Nothing to undo when no engine exists or no observer is registered.
            if ((mRtcEngineHandler == 0) || (mExternVideoSampleObserver == null)) {
                return;
            }

            if ((((mExternVideoSampleObserver.onGetObservedFramePosition()
                    & AliRtcVideoObserPosition.AliRtcPositionPostCapture.getValue()) != 0)
                    || ((mExternVideoSampleObserver.onGetObservedFramePosition()
                    & AliRtcVideoObserPosition.AliRtcPositionPreEncoder.getValue()) != 0))) {
                AlivcLog.i(TAG, "[API]unRegisterVideoSampleObserver, byteBufferCapture clear");
            }
            if ((mExternVideoSampleObserver.onGetObservedFramePosition()
                    & AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0) {
                AlivcLog.i(TAG, "[API]unRegisterVideoSampleObserver, byteBufferPreEncode clear");
            }

            AlivcLog.i(TAG, "[API]UnRegisterVideoSampleObserver");
            nativeUnRegisterVideoCallback(mRtcEngineHandler);
            synchronized (mExternVideoSampleObserverSync) {
                mExternVideoSampleObserver = null;
            }
            AlivcLog.i(TAG, "[API][End]UnRegisterVideoSampleObserver");
        }
    }

    @Override
    public boolean getVideoCaptureData(AliRtcVideoTrack track, AliRtcVideoSample videoSample) {
        synchronized (mLock) {
            if ((mRtcEngineHandler == 0) || (mExternVideoSampleObserver == null)) {
                return false;
            }
            // The native call returns the frame through a shared direct buffer and a bufferLength.
            // The limit/get/flip/put/flip sequence copies bufferLength bytes out and then writes
            // the same bytes back, so the buffer ends at position 0 and limit bufferLength. For a
            // 1920x1080 I420 frame, bufferLength is 3,110,400.
            AliRtcVideoSampleInternal videoSampleMessage = nativeGetVideoCaptureData(mRtcEngineHandler, track.getValue());
            int bufSize = videoSampleMessage.bufferLength;

            // A fresh array is made for each call, so the caller's sample does not alias the
            // native direct buffer.
            byte[] buf = new byte[bufSize];
            ByteBuffer byteBufferLocalVideoFrame = videoSampleMessage.byteBufferLocalVideoFrame;
            // limit() throws IllegalArgumentException if bufferLength exceeds the buffer's
            // capacity. get() reads from the current position, so the buffer must arrive at
            // position 0.
            byteBufferLocalVideoFrame.limit(videoSampleMessage.bufferLength);
            byteBufferLocalVideoFrame.get(buf);
            byteBufferLocalVideoFrame.flip();

            videoSample.data = buf;
            videoSample.dataFrameY = videoSampleMessage.dataFrameY;
            videoSample.dataFrameU = videoSampleMessage.dataFrameU;
            videoSample.dataFrameV = videoSampleMessage.dataFrameV;
            // The native format code indexes AliRtcVideoFormat.values() directly. The enum order
            // must match the native codes, and a code outside the range throws
            // ArrayIndexOutOfBoundsException.
            videoSample.format = AliRtcVideoFormat.values()[videoSampleMessage.format];
            videoSample.width = videoSampleMessage.width;
            videoSample.height = videoSampleMessage.height;
            videoSample.strideY = videoSampleMessage.strideY;
            videoSample.strideU = videoSampleMessage.strideU;
            videoSample.strideV = videoSampleMessage.strideV;
            videoSample.rotate = videoSampleMessage.rotate;
            videoSample.extraData = videoSampleMessage.extraData;

            byteBufferLocalVideoFrame.put(buf);
            byteBufferLocalVideoFrame.flip();
            return true;
        }
    }

    @Override
    public boolean getVideoPreEncoderData(AliRtcVideoTrack track, AliRtcVideoSample videoSample) {
        synchronized (mLock) {
            if ((mRtcEngineHandler == 0) || (mExternVideoSampleObserver == null)) {
                return false;
            }
            AliRtcVideoSampleInternal videoSampleMessage = nativeGetVideoPreEncoderData(mRtcEngineHandler, track.getValue());
            int bufSize = videoSampleMessage.bufferLength;

            byte[] buf = new byte[bufSize];
            ByteBuffer byteBufferLocalVideoFrame = videoSampleMessage.byteBufferLocalVideoFrame;
            byteBufferLocalVideoFrame.limit(videoSampleMessage.bufferLength);
            byteBufferLocalVideoFrame.get(buf);
            byteBufferLocalVideoFrame.flip();

            videoSample.data = buf;
            videoSample.dataFrameY = videoSampleMessage.dataFrameY;
            videoSample.dataFrameU = videoSampleMessage.dataFrameU;
            videoSample.dataFrameV = videoSampleMessage.dataFrameV;
            videoSample.format = AliRtcVideoFormat.values()[videoSampleMessage.format];
            videoSample.width = videoSampleMessage.width;
            videoSample.height = videoSampleMessage.height;
            videoSample.strideY = videoSampleMessage.strideY;
            videoSample.strideU = videoSampleMessage.strideU;
            videoSample.strideV = videoSampleMessage.strideV;
            videoSample.rotate = videoSampleMessage.rotate;
            videoSample.extraData = videoSampleMessage.extraData;

            byteBufferLocalVideoFrame.put(buf);
            byteBufferLocalVideoFrame.flip();
            return true;
        }
    }

    @Override
    public boolean getVideoRenderData(String uid, AliRtcVideoTrack track, AliRtcVideoSample videoSample) {
        synchronized (mLock) {
            if ((mRtcEngineHandler == 0) || (mExternVideoSampleObserver == null)) {
                return false;
            }
            AliRtcVideoSampleInternal videoSampleMessage = nativeGetVideoRenderData(mRtcEngineHandler, uid, track.getValue());

            int bufSize = videoSampleMessage.bufferLength;
            byte[] buf = new byte[bufSize];
            ByteBuffer byteBufferRemoteVideoFrame = videoSampleMessage.byteBufferLocalVideoFrame;
            byteBufferRemoteVideoFrame.limit(videoSampleMessage.bufferLength);
            byteBufferRemoteVideoFrame.get(buf);
            byteBufferRemoteVideoFrame.flip();

            videoSample.data = buf;
            videoSample.dataFrameY = videoSampleMessage.dataFrameY;
            videoSample.dataFrameU = videoSampleMessage.dataFrameU;
            videoSample.dataFrameV = videoSampleMessage.dataFrameV;
            videoSample.format = AliRtcVideoFormat.values()[videoSampleMessage.format];
            videoSample.width = videoSampleMessage.width;
            videoSample.height = videoSampleMessage.height;
            videoSample.strideY = videoSampleMessage.strideY;
            videoSample.strideU = videoSampleMessage.strideU;
            videoSample.strideV = videoSampleMessage.strideV;
            videoSample.rotate = videoSampleMessage.rotate;
            videoSample.extraData = videoSampleMessage.extraData;

            byteBufferRemoteVideoFrame.put(buf);
            byteBufferRemoteVideoFrame.flip();
            return true;
        }
    }

    /**
     * Texture observer state is guarded by this lock, not by mLock.
     */
    private final Object mVideoTextureObserverLock = new Object();

    @Override
    public void registerLocalVideoTextureObserver(AliRtcTextureObserver observer) {
        synchronized (mVideoTextureObserverLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i(TAG, "[API]registerLocalVideoTextureObserver:&&observer: " + (observer != null ? observer.hashCode() : 0));
            // A null observer acts as an unregister: the native callback is removed and the buffer
            // reference is dropped.
            if (observer == null) {
                nativeUnRegisterLocalVideoTextureCallback(mRtcEngineHandler);
                mExternTextureObserver = null;
                if (byteBufferVideoTextureFrame != null) {
                    byteBufferVideoTextureFrame.clear();
                }
                byteBufferVideoTextureFrame = null;
            } else {
                if (byteBufferVideoTextureFrame == null) {
                    // 1920 * 1080 * 6 = 12,441,600 bytes, allocated once and reused across
                    // re-registrations. It is handed to native before the callback is registered
                    // so that native already has a buffer.
                    byteBufferVideoTextureFrame = ByteBuffer.allocateDirect(1920 * 1080 * 6);
                    nativeSetVideoByteBuffer(byteBufferVideoTextureFrame);
                }
                mExternTextureObserver = observer;
                nativeRegisterLocalVideoTextureCallback(mRtcEngineHandler);
            }
        }
    }

    @Override
    public void unRegisterLocalVideoTextureObserver() {
        synchronized (mVideoTextureObserverLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i(TAG, "unRegisterLocalVideoTextureObserver");
            nativeUnRegisterLocalVideoTextureCallback(mRtcEngineHandler);
            mExternTextureObserver = null;
            if (byteBufferVideoTextureFrame != null) {
                byteBufferVideoTextureFrame.clear();
            }
            byteBufferVideoTextureFrame = null;
        }
    }

    private void addRemoteDisplayWindow(String uid, AliRtcVideoCanvas canvas,
                                          AliRtcVideoTrack track) {
        // A canvas needs a view or a non-zero textureId; otherwise nothing is recorded.
        if (canvas == null || (canvas.textureId == 0 && canvas.view == null)) {
            AlivcLog.i(TAG, "addRemoteDisplayWindow: canvas is null");
            return;
        }
        if (mRtcEngineHandler != 0) {
            // Status is kept per uid and then per track. Adding again for the same uid and track
            // replaces the earlier entry.
            Map<AliRtcVideoTrack, SophonViewStatus> trackViewStatus = remoteViewStatus.get(uid);
            if (trackViewStatus == null){
                trackViewStatus = new HashMap();
                remoteViewStatus.put(uid,trackViewStatus);
            }
            SophonViewStatus sophonViewStatus = new SophonViewStatus();
            // Held weakly so the recorded status does not keep the view alive.
            sophonViewStatus.view = new WeakReference<>(canvas.view);
            sophonViewStatus.setVideoCanvas(canvas);
            sophonViewStatus.setVideoTrack(track);
            sophonViewStatus.setUid(uid);
            trackViewStatus.put(track,sophonViewStatus);

            // If the sink's surface already exists, the window is added now. Otherwise the add
            // waits for onsurfaceCreated from the listener.
            if (canvas.view != null&& canvas.view instanceof IVideoRenderSink){
                if (((IVideoRenderSink) canvas.view).isCreate()){
                    AlivcLog.i(TAG, "innerAddRemoteDisplayWindow: displayView != null displayView  is isCreate ");
                    sophonViewStatus.setAddDisplayWindow(true);
                    processDisplayWindowInternal(uid,track,canvas,((IVideoRenderSink) canvas.view).getSurface(),ProcessWindow.ADD_REMOTE);
                }
                if (canvas.view != null) {
                    ((IVideoRenderSink) canvas.view).setSophonViewStatus(sophonViewStatus);
                    ((IVideoRenderSink) canvas.view).setListener(new SophonSurfaceChange() {
                        @Override
                        public void onsurfaceCreated(Surface surface, int width, int height, SophonViewStatus sophonViewStatus) {
                            if (sophonViewStatus == null){
                                return;
                            }
                            AlivcLog.i(TAG, "innerAddRemoteDisplayWindow: onsurfaceCreated, surface = " + surface);
                            processDisplayWindowInternal(sophonViewStatus.uId, sophonViewStatus.videoTrack, sophonViewStatus.videoCanvas, surface, ProcessWindow.ADD_REMOTE);
                        }

                        @Override
                        public void onSurfaceChange(Surface surface, int width, int height, SophonViewStatus sophonViewStatus) {
                            AlivcLog.i(TAG, "innerAddRemoteDisplayWindow: onSurfaceChange,surface = " + surface);
                            processDisplayWindowInternal(sophonViewStatus.uId, sophonViewStatus.videoTrack, sophonViewStatus.videoCanvas, surface, ProcessWindow.UPDATE);
                        }

                        @Override
                        public void onSurfaceDestroyed(Surface surface, SophonViewStatus sophonViewStatus) {
                            if (sophonViewStatus == null){
                                return;
                            }
                            // The view link is dropped before the window is removed.
                            sophonViewStatus.view = null;
                            AlivcLog.i(TAG, "innerAddRemoteDisplayWindow: onSurfaceDestroyed surface = " + surface);
                            processDisplayWindowInternal(sophonViewStatus.uId, sophonViewStatus.videoTrack, sophonViewStatus.videoCanvas, surface, ProcessWindow.REMOVE_REMOTE);
                        }
                    });
                }
            }else if (canvas.textureId > 0){
                AlivcLog.i(TAG, "innerAddRemoteDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + canvas.textureId);
                sophonViewStatus.setAddDisplayWindow(true);
                processDisplayWindowInternal(uid,track,canvas,null,ProcessWindow.ADD_REMOTE);
            }
        }
    }

    /**
     * Builds the native render settings from a canvas. It returns null when no engine exists, and
     * an empty config when canvas is null.
     */
    private AliRendererConfig convertVideoCanvasToRenderConfig(AliRtcVideoCanvas canvas,Surface surface){
        AliRendererConfig aliRendererConfig = new AliRendererConfig();
        if (mRtcEngineHandler == 0) {
            return null;
        }
        if (canvas!=null) {
            // A positive textureId takes precedence over any view, and the textureId also serves
            // as renderId.
            if (canvas.textureId > 0) {
                AlivcLog.i(TAG, "addRemoteDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + canvas.textureId + "aliRendererConfig.sharedContext" + canvas.sharedContext);
                aliRendererConfig.textureId = canvas.textureId;
                aliRendererConfig.textureWidth = canvas.textureWidth;
                aliRendererConfig.textureHeight = canvas.textureHeight;
                aliRendererConfig.sharedContext = canvas.sharedContext;
                aliRendererConfig.renderId = canvas.textureId;
            } else {
                // For a SurfaceView the holder's surface is used and the surface argument is
                // ignored. renderId is that surface's hashCode.
                if (canvas.view instanceof SurfaceView) {
                    SurfaceView surfaceView = (SurfaceView) canvas.view;
                    if (surfaceView != null) {
                        aliRendererConfig.displayView = surfaceView.getHolder().getSurface();
                        aliRendererConfig.renderId = surfaceView.getHolder().getSurface().hashCode();
                        aliRendererConfig.width = surfaceView.getWidth();
                        aliRendererConfig.height = surfaceView.getHeight();
                    }
                } else if (canvas.view instanceof TextureView) {
                    TextureView view = (TextureView) canvas.view;
                    // For a TextureView the surface argument is required; without it, the display
                    // fields keep their defaults. Other view types also keep the defaults.
                    if (view != null && surface != null) {
                        aliRendererConfig.displayView = surface;
                        aliRendererConfig.renderId = surface.hashCode();
                        aliRendererConfig.width = view.getWidth();
                        aliRendererConfig.height = view.getHeight();
                    }
                }
            }
            // renderMode and mirrorMode are dereferenced and must not be null. A null rotationMode
            // becomes 0.
            aliRendererConfig.displayMode = canvas.renderMode.getValue();
            aliRendererConfig.sharedContext = canvas.sharedContext;
            aliRendererConfig.backgroundColor = canvas.backgroundColor;
            // The mirror mode is sent as its ordinal, so the enum order must match what native
            // expects.
            aliRendererConfig.mirrorMode = canvas.mirrorMode.ordinal();
            aliRendererConfig.rotationMode = canvas.rotationMode != null ? canvas.rotationMode.getValue() : 0;
        }
        return aliRendererConfig;
    }

    /**
     * Display-window operations passed to processDisplayWindowInternal.
     */
    enum ProcessWindow{
        ADD_REMOTE,
        ADD_LOCAL,
        REMOVE_REMOTE,
        REMOVE_LOCAL,
        UPDATE,
        ADD_LIVE,
        REMOVE_LIVE,
        UPDATE_LIVE

    }
    
    private final ReentrantLock mProcessDisplayLock = new ReentrantLock();
    private final int TIME_OUT_SECOND = 3;

    private Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> localViewStatus = new HashMap<>();

    /**
     * Applies one ProcessWindow operation to the native renderer under mProcessDisplayLock. It is
     * a no-op when there is no native engine, and it runs even if the canvas is null.
     */
    private void processDisplayWindowInternal(String uid, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack, AliRtcVideoCanvas aliVideoCanvas, Surface surface, ProcessWindow pw) {
        if (mRtcEngineHandler == 0) {
            return;
        }
        try {
            AlivcLog.i("AliRTCEngine", "processDisplayWindowInternal: "
                    + "uid:" + uid
                    + " ,aliRtcVideoTrack:" + aliRtcVideoTrack
                    + " ,pw:" + pw.name()
                    + " ,aliVideoCanvas.displayWindow:" + (aliVideoCanvas == null ? "null" : aliVideoCanvas.view)
                    + ",width*height:" + (aliVideoCanvas == null || aliVideoCanvas.view == null ? "null" : (aliVideoCanvas.view.getWidth() + "*" + aliVideoCanvas.view.getHeight() ))
            );

            // Waits at most 3 seconds for the display lock. On timeout the window change is
            // dropped and only logged, and the caller gets no signal.
            boolean result = mProcessDisplayLock.tryLock(TIME_OUT_SECOND, TimeUnit.SECONDS);
            if (!result) {
                Log.e("AliRTCEngine", "processDisplayWindowInternal: mLock.tryLock time out !!");
                AlivcLog.i("AliRTCEngine", "processDisplayWindowInternal: mLock.tryLock time out !!");
                return;
            }

            // the engine may have been destroyed while waiting for the lock
            if (mRtcEngineHandler == 0) {
                return;
            }

            AliRendererConfig config = convertVideoCanvasToRenderConfig(aliVideoCanvas, surface);
            switch (pw) {
                case ADD_REMOTE: {
                    if (config != null && !TextUtils.isEmpty(uid)) {
                        nativeSetRemoteRenderConfig(mRtcEngineHandler, config, uid, aliRtcVideoTrack.getValue());
                    }
                    break;
                }
                case ADD_LOCAL: {
                    if (config != null) {
                        nativeSetLocalRenderConfig(mRtcEngineHandler, config, aliRtcVideoTrack.getValue());
                    }
                    break;
                }
                case REMOVE_REMOTE: {
                    if (!TextUtils.isEmpty(uid) && config != null) {
                        // A removal reuses the add path. It sends the same config with the view
                        // cleared and renderId set to 0, keeping uid and track.
                        if (config.displayView != null) {
                            config.displayView = null;
                        }
                        config.renderId = 0;

                        nativeSetRemoteRenderConfig(mRtcEngineHandler, config, uid, aliRtcVideoTrack.getValue());
                    }
                    break;
                }
                case REMOVE_LOCAL: {
                    if (config != null) {
                        if (config.displayView != null) {
                            config.displayView = null;
                        }
                        config.renderId = 0;
                    }
                    // Unlike REMOVE_REMOTE, this native call runs even when config is null.
                    nativeSetLocalRenderConfig(mRtcEngineHandler, config, aliRtcVideoTrack.getValue());
                    break;
                }
                case UPDATE: {

                    if (config != null) {
                        nativeUpdateRenderConfig(mRtcEngineHandler, config);
                    }
                    break;
                }

                case ADD_LIVE:{
                    // uid only gates this call and is not passed to the native side.
                    if (config != null && !TextUtils.isEmpty(uid)) {
                        nativeSetLiveStreamingRenderConfig(mRtcEngineHandler, config);
                    }
                    break;
                }

                case REMOVE_LIVE: {
                    if (config != null ) {
                        if (config.displayView != null) {
                            config.displayView = null;
                        }
                        config.renderId = 0;
                    }
                    // As with REMOVE_LOCAL, the call runs even when config is null.
                    nativeSetLiveStreamingRenderConfig(mRtcEngineHandler, config);
                    break;
                }

                case UPDATE_LIVE:{
                    if (config != null && !TextUtils.isEmpty(uid)) {
                        nativeUpdateLiveStreamingRenderConfig(mRtcEngineHandler, config, uid);
                    }
                    break;
                }

                default:
                    break;
            }

        } catch (InterruptedException e) {
            // An interrupt while waiting for the lock drops this window change and only prints the
            // stack trace.
            e.printStackTrace();
        } finally {
            // The finally block also runs after a timed-out or interrupted tryLock and after the
            // early return below the lock. Calling unlock without holding the lock throws
            // IllegalMonitorStateException, so it is guarded.
            if (mProcessDisplayLock.isHeldByCurrentThread()) {
                mProcessDisplayLock.unlock();
            }
        }
    }

    private void removeRemoteNullTracksDisplayWindow(String callId, String[] videoTracks) {
        if (TextUtils.isEmpty(callId) || videoTracks == null) {
            return;
        }
        // The track names are joined into one string such as "[sophon_video_camera_small]", so
        // each check is a substring match over all tracks. With that input the camera view is kept
        // and the screen view is removed. An empty array gives "[]", which removes both.
        String allTracksStr = Arrays.toString(videoTracks);
        // The camera view stays while any of the large, small or super camera tracks is still
        // present.
        if (!(allTracksStr.contains("sophon_video_camera_large") || allTracksStr.contains("sophon_video_camera_small") || allTracksStr.contains("sophon_video_camera_super") )) {
            removeRemoteDisplayWindow(callId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        }

        if (!allTracksStr.contains("sophon_video_screen_share")) {
            removeRemoteDisplayWindow(callId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
        }
    }

    /**
     * Removes one remote track's view, first from the bookkeeping and then from the native
     * renderer. Nothing happens if the uid or track was never added.
     */
    private void removeRemoteDisplayWindow(String uid, AliRtcEngine.AliRtcVideoTrack videoSourceType) {

        if (mRtcEngineHandler == 0) {
            return;
        }
        Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> viewStatus = remoteViewStatus.get(uid);
        if (viewStatus != null) {
            SophonViewStatus status = viewStatus.get(videoSourceType);
            if (status == null) {
                return;
            }
            status.setAddDisplayWindow(false);

            // The view is held weakly, so it may already be gone. Clearing its status and listener
            // keeps later surface callbacks away from this entry.
            if (((status.view != null && status.view.get() != null && status.view.get() instanceof IVideoRenderSink))) {
                ((IVideoRenderSink) status.view.get()).setSophonViewStatus(null);
                ((IVideoRenderSink)status.view.get()).removeListener();
            }
            viewStatus.remove(videoSourceType);
            // The uid entry is dropped with its last track, so remoteViewStatus never keeps an
            // empty inner map.
            if (viewStatus.isEmpty()) {
                remoteViewStatus.remove(uid);
            }

            // The native removal uses the canvas stored at add time, with no surface.
            processDisplayWindowInternal(uid, videoSourceType, status.videoCanvas, null, ProcessWindow.REMOVE_REMOTE);
        }
    }

    private void addLocalDisplayWindow(AliRtcVideoCanvas videoCanvas, AliRtcEngine.AliRtcVideoTrack videoTrack) {

        // A canvas needs either a positive textureId or a view. When both are set, the textureId
        // branch below wins.
        if (videoCanvas == null || (videoCanvas.textureId <= 0 && videoCanvas.view == null)) {
            AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow: canvas is null");
            return;
        }
        if (mRtcEngineHandler == 0) {
            return;
        }

        AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow: VideSource_Type:" + videoTrack + "&&config:" + videoCanvas.toString());

        SophonViewStatus status = new SophonViewStatus();
        status.view = new WeakReference<>(videoCanvas.view);
        status.setVideoCanvas(videoCanvas);
        status.setVideoTrack(videoTrack);
        // Local entries use uid RTC_LOCAL_UID, the same value removeLocalDisplayWindow passes.
        status.setUid(RTC_LOCAL_UID);
        // A second call for the same track replaces the stored status.
        localViewStatus.put(videoTrack, status);

        if (videoCanvas.textureId > 0) {

            status.setAddDisplayWindow(true);
            processDisplayWindowInternal(null, videoTrack, videoCanvas, null, ProcessWindow.ADD_LOCAL);

        } else if (videoCanvas.view != null && videoCanvas.view instanceof IVideoRenderSink) {

            // If the surface does not exist yet, addDisplayWindow stays false. The native config
            // is then sent from onsurfaceCreated instead.
            if (((IVideoRenderSink) videoCanvas.view).isCreate()) {
                status.setAddDisplayWindow(true);
                processDisplayWindowInternal(null, videoTrack, videoCanvas, ((IVideoRenderSink) videoCanvas.view).getSurface(), ProcessWindow.ADD_LOCAL);
            }

            ((IVideoRenderSink) videoCanvas.view).setSophonViewStatus(status);
            ((IVideoRenderSink) videoCanvas.view).setListener(new SophonSurfaceChange() {

                @Override
                public void onsurfaceCreated(Surface surface, int width, int height, SophonViewStatus status) {

                    if (status == null) {
                        AlivcLog.w("AliRTCEngine", "addLocalDisplayWindow:onsurfaceCreated  status = null ");
                        return;
                    }
                    // The local view size comes only from surface callbacks.
                    // removeLocalDisplayWindow resets it to 0.
                    mLocalViewWidth = width;
                    mLocalViewHeight = height;
                    AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow:onsurfaceCreated surface = " + surface);
                    processDisplayWindowInternal(status.uId, status.videoTrack, status.videoCanvas, surface, ProcessWindow.ADD_LOCAL);
                }

                @Override
                public void onSurfaceChange(Surface surface, int width, int height, SophonViewStatus status) {

                    AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow:onSurfaceChange ,surface = " + surface);
                    mLocalViewWidth = width;
                    mLocalViewHeight = height;
                    // This uses the canvas captured when the window was added, not
                    // status.videoCanvas.
                    processDisplayWindowInternal(status.uId, status.videoTrack, videoCanvas, surface, ProcessWindow.UPDATE);
                }

                @Override
                public void onSurfaceDestroyed(Surface surface, SophonViewStatus status) {

                    if (status == null) {
                        return;
                    }
                    // The surface is gone, so the native side is told to drop it; the track's
                    // local entry and its view stay, for the surface may come back.

                    AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow:onSurfaceDestroyed surface = " + surface);
                    AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow:" + ",videoTrack:" + status.videoTrack + "onSurfaceDestroyed surface = " + surface);

                    processDisplayWindowInternal(status.uId, status.videoTrack, status.videoCanvas, surface, ProcessWindow.REMOVE_LOCAL);
                }
            });

        } else {
            AlivcLog.e("AliRTCEngine", "addLocalDisplayWindow error,videoCanvas.view == null");
        }
    }

    /**
     * Counterpart of addLocalDisplayWindow. Nothing happens if no view was added for this track.
     */
    private void removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack videoSourceType) {
        if (mRtcEngineHandler == 0) {
            return;
        }
        AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow: VideSource_Type:" + videoSourceType);
        SophonViewStatus status = localViewStatus.get(videoSourceType);

        if (status != null) {
            status.setAddDisplayWindow(false);
            if (((status.view != null && status.view.get() != null && status.view.get() instanceof IVideoRenderSink))) {
                ((IVideoRenderSink) status.view.get()).setSophonViewStatus(null);
                ((IVideoRenderSink)status.view.get()).removeListener();
            }

            localViewStatus.remove(videoSourceType);

            // The native removal runs after the map entry is gone, so a new add for this track
            // during the call starts a fresh entry.
            processDisplayWindowInternal(RTC_LOCAL_UID, videoSourceType, status.videoCanvas, null, ProcessWindow.REMOVE_LOCAL);

            mLocalViewWidth = 0;
            mLocalViewHeight = 0;
        }

    }


    /**
     * Builds the device description as JSON. mContext must be set first. Any exception stops
     * filling, and whatever keys were already added are still returned.
     */
    private static String getOsInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt(AliRtcConstants.OS_NAME, AliRtcConstants.ANDROID);
            jsonObject.putOpt(AliRtcConstants.OS_SDK, Build.VERSION.SDK_INT);
            jsonObject.putOpt(AliRtcConstants.OS_VERSION, Build.VERSION.RELEASE);
            jsonObject.putOpt(AliRtcConstants.OS_CPUABI, Build.CPU_ABI);
            jsonObject.putOpt(AliRtcConstants.DEVICENAME, Build.MODEL);
            jsonObject.putOpt(AliRtcConstants.BRAND, Build.BRAND);
            jsonObject.putOpt(AliRtcConstants.PLATFORM, Build.HARDWARE);
            jsonObject.putOpt(AliRtcConstants.ACCESS, AliRtcEngineUtil.getNetWorkStatus(mContext.getApplicationContext()));
            jsonObject.putOpt(AliRtcConstants.CARRIER, AliRtcEngineUtil.getOperators(mContext));
            jsonObject.putOpt(AliRtcConstants.CPU_TYPE, AliRtcEngineUtil.getCpuName());
            jsonObject.putOpt(AliRtcConstants.UDID, UTDevice.getUtdid(mContext));
            // Height comes first, for example "2340x1080" on a 1080-wide portrait screen.
            jsonObject.putOpt(AliRtcConstants.SCREEN_RESOLUTION,
                    AliRtcEngineUtil.getWindowHeight(mContext) + "x" + AliRtcEngineUtil.getWindowWidth(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public int setPublishVideoStreamAttribute(AliRtcVideoTrack video_track,byte[] attr) {
        // mLock serialises the API calls with each other and with the handle check.
        synchronized (mLock) {
            AlivcLog.i("AliRTCEngine", "[API]setPublishVideoStreamAttribute track:" + video_track.getValue());
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            int ret = nativeSetPublishVideoStreamAttribute(mRtcEngineHandler, video_track.getValue(),attr);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setPublishVideoStreamAttribute:" + ret);
            return ret;
        }
    }

    @Override
    public int startAudioCapture() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]startAudioCapture");
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            int ret = nativeStartAudioCapture(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]startAudioCapture:" + ret);
            return ret;
        }
    }

    @Override
    public int startAudioCapture(boolean withPCMCallback) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]startAudioCapture:" + withPCMCallback);
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            int ret = nativeStartAudioCapture2(mRtcEngineHandler, withPCMCallback);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]startAudioCapture:" + ret);
            return ret;
        }
    }

    @Override
    public int stopAudioCapture() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]stopAudioCapture");
            int ret = nativeStopAudioCapture(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]stopAudioCapture:" + ret);
            return ret;
        }
    }

    @Override
    public int startAudioPlayer() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]startAudioPlayer");
            int ret = nativeStartAudioPlayer(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]startAudioPlayer:" + ret);
            return ret;
        }
    }

    @Override
    public int stopAudioPlayer() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]stopAudioPlayer");
            int ret = nativeStopAudioPlayer(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]stopAudioPlayer:" + ret);
            return ret;
        }
    }

    private void setDeviceOrientationMode(int mode) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i("AliRTCEngine", "[v]setDeviceOrientationMode: " + mode);
            nativeSetDeviceOrientationMode(mRtcEngineHandler, mode);
            AlivcLog.i("AliRTCEngine", "[v][End]setDeviceOrientationMode");
        }
    }

    @Override
    public int startAudioAccompany(String fileName, boolean onlyLocalPlay, boolean replace, int loopCycles) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]startAudioAccompany:fileName:" + fileName + "&&onlyLocalPlay:"+ onlyLocalPlay+ "&&replaceMic:"+ replace+ "&&loopCycles:"+ loopCycles);

            // An empty file name returns -1, the same code as a missing engine.
            if (TextUtils.isEmpty(fileName)) {
                AlivcLog.e("AliRTCEngine", "[API][End][Result]startAudioAccompany :" + -1);
                return -1;
            }
            int ret = nativeStartAudioAccompany(mRtcEngineHandler, fileName, onlyLocalPlay,replace, loopCycles);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]startAudioAccompany:" + ret);
            return ret;
        }
    }

    @Override
    public int stopAudioAccompany() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]stopAudioAccompany");
            int ret = nativeStopAudioAccompany(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]stopAudioAccompany:" + ret);
            return ret;
        }
    }

    @Override
    public int setAudioAccompanyVolume(int volume) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setAudioAccompanyVolume:volume:" + volume);
            int ret = nativeSetAudioAccompanyVolume(mRtcEngineHandler, volume);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setAudioAccompanyVolume:" + ret);
            return ret;
        }
    }

    @Override
    public int setAudioAccompanyPublishVolume(int volume) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setAudioAccompanyPublishVolume:volume:" + volume);
            int ret = nativeSetAudioAccompanyPublishVolume(mRtcEngineHandler, volume);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setAudioAccompanyPublishVolume:" + ret);
            return ret;
        }
    }

    @Override
    public int getAudioAccompanyPublishVolume() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]getAudioAccompanyPublishVolume");
            int ret = nativeGetAudioAccompanyPublishVolume(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]getAudioAccompanyPublishVolume:" + ret);
            return ret;
        }
    }

    @Override
    public int setAudioAccompanyPlayoutVolume(int volume) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setAudioAccompanyPlayoutVolume:volume:" + volume);
            int ret = nativeSetAudioAccompanyPlayoutVolume(mRtcEngineHandler, volume);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setAudioAccompanyPlayoutVolume:" + ret);
            return ret;
        }
    }

    @Override
    public int getAudioAccompanyPlayoutVolume() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]getAudioAccompanyPlayoutVolume");
            int ret = nativeGetAudioAccompanyPlayoutVolume(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]getAudioAccompanyPlayoutVolume:" + ret);
            return ret;
        }
    }

    @Override
    public int pauseAudioAccompany() {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]pauseAudioAccompany");
            int ret = nativePauseAudioAccompany(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]pauseAudioAccompany:" + ret);
            return ret;
        }
    }

    @Override
    public int resumeAudioAccompany() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]resumeAudioAccompany");

            int ret = nativeResumeAudioAccompany(mRtcEngineHandler);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]resumeAudioAccompany:" + ret);
            return ret;
        }
    }

    @Override
    public int preloadAudioEffect(int soundId, String filePath) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]preloadAudioEffect:soundId:" + soundId + "&&filePath:" + filePath);

            int ret = nativePreloadAudioEffect(mRtcEngineHandler, soundId, filePath);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]preloadAudioEffect:" + ret);

            return ret;
        }
    }

    @Override
    public int unloadAudioEffect(int soundId) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]UnloadAudioEffect:soundId:" + soundId);

            int ret = nativeUnloadAudioEffect(mRtcEngineHandler, soundId);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]UnloadAudioEffect:" + ret);

            return ret;
        }
    }

    /**
     * soundId, filePath, cycles and publish go to native exactly as given. This class does no
     * range or null checks on them.
     */
    @Override
    public int playAudioEffect(int soundId, String filePath, int cycles, boolean publish) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]playAudioEffect:soundId:" + soundId + "&&filePath:" + filePath + "&&cycles:" + cycles + "&&publish:" + publish);

            int ret = nativePlayAudioEffect(mRtcEngineHandler, soundId, filePath, cycles, publish);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]playAudioEffect:" + ret);

            return ret;
        }
    }

    @Override
    public int stopAudioEffect(int soundId) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]StopAudioEffect:soundId:" + soundId);

            int ret = nativeStopAudioEffect(mRtcEngineHandler, soundId);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]StopAudioEffect:" + ret);

            return ret;
        }
    }

    @Override
    public int stopAllAudioEffects() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]stopAllAudioEffects");

            int ret = nativeStopAllAudioEffects(mRtcEngineHandler);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]stopAllAudioEffects");

            return ret;
        }
    }

    /**
     * volume is forwarded unchecked. Any range limits are enforced only by the native side.
     */
    @Override
    public int setAudioEffectPublishVolume(int soundId, int volume) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]SetAudioEffectPublishVolume:soundId:" + soundId + "&&volume:" + volume);

            int ret = nativeSetAudioEffectPublishVolume(mRtcEngineHandler, soundId, volume);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]SetAudioEffectPublishVolume:" + ret);

            return ret;
        }

    }

    /**
     * The native result is returned as is. A -1 from the zero-handle check looks the same as a -1
     * from native.
     */
    @Override
    public int getAudioEffectPublishVolume(int soundId) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]GetAudioEffectPublishVolume:soundId:" + soundId);

            int ret = nativeGetAudioEffectPublishVolume(mRtcEngineHandler, soundId);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]GetAudioEffectPublishVolume:" + ret);

            return ret;
        }
    }

    /**
     * volume is forwarded unchecked, the same as the publish-volume setter.
     */
    @Override
    public int setAudioEffectPlayoutVolume(int soundId, int volume) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]SetAudioEffectPlayoutVolume:soundId:" + soundId + "&&volume:" + volume);

            int ret = nativeSetAudioEffectPlayoutVolume(mRtcEngineHandler, soundId, volume);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]SetAudioEffectPlayoutVolume:" + ret);

            return ret;
        }
    }

    @Override
    public int getAudioEffectPlayoutVolume(int soundId) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]GetAudioEffectPlayoutVolume:soundId:" + soundId);

            int ret = nativeGetAudioEffectPlayoutVolume(mRtcEngineHandler, soundId);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]GetAudioEffectPlayoutVolume:" + ret);

            return ret;
        }
    }

    @Override
    public int setAllAudioEffectsPublishVolume(int volume) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]setAllAudioEffectsPublishVolume:volume:" + volume);

            int ret = nativeSetAllAudioEffectsPublishVolume(mRtcEngineHandler, volume);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]setAllAudioEffectsPublishVolume:" + ret);

            return ret;
        }
    }

    @Override
    public int setAllAudioEffectsPlayoutVolume(int volume) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]setAllAudioEffectsPlayoutVolume:soundId:" + volume);

            int ret = nativeSetAllAudioEffectsPlayoutVolume(mRtcEngineHandler, volume);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]setAllAudioEffectsPlayoutVolume:" + ret);

            return ret;
        }
    }

    @Override
    public int pauseAudioEffect(int soundId) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]PauseAudioEffect:soundId:" + soundId);

            int ret = nativePauseAudioEffect(mRtcEngineHandler, soundId);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]PauseAudioEffect:" + ret);

            return ret;
        }
    }

    @Override
    public int pauseAllAudioEffects() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]PauseAllAudioEffects");
            int ret = nativePauseAllAudioEffects(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]PauseAllAudioEffects");
            return ret;
        }
    }

    @Override
    public int resumeAudioEffect(int soundId) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]ResumeAudioEffect:soundId:" + soundId);

            int ret = nativeResumeAudioEffect(mRtcEngineHandler, soundId);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]ResumeAudioEffect:" + ret);

            return ret;
        }
    }

    @Override
    public int resumeAllAudioEffects() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]ResumeAllAudioEffects");

            int ret = nativeResumeAllAudioEffects(mRtcEngineHandler);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]ResumeAllAudioEffects:" + ret);

            return ret;
        }
    }

    @Override
    public int enableEarBack(boolean enable) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]enableEarBack:enable:" + enable);

            int ret = nativeEnableEarBack(mRtcEngineHandler, enable);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]enableEarBack:" + ret);

            return ret;
        }
    }

    /**
     * volume is forwarded unchecked.
     */
    @Override
    public int setEarBackVolume(int volume) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]setEarBackVolume:volume:" + volume);

            int ret = nativeSetEarBackVolume(mRtcEngineHandler, volume);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]setEarBackVolume:" + ret);

            return ret;
        }
    }

    @Override
    public int startIntelligentDenoise() {
        synchronized (mLock) {
            // No entry or exit logging is done here. The native result is returned directly, or -1
            // with no engine.
            if (mRtcEngineHandler != 0) {
                return nativeStartIntelligentDenoise(mRtcEngineHandler);
            }

            return -1;
        }
    }

    @Override
    public void stopIntelligentDenoise() {
        synchronized (mLock) {
            // With no engine this does nothing. There is no return value to report that case.
            if (mRtcEngineHandler != 0) {
                nativeStopIntelligentDenoise(mRtcEngineHandler);
            }
        }
    }

    @Override
    public int enableMusicMode(boolean enable) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]enableMusicMode:enable:" + enable);

            int ret = nativeEnableMusicMode(mRtcEngineHandler, enable);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]enableMusicMode:" + ret);

            return ret;
        }
    }

    @Override
    public int setChannelProfile(AliRTCSdkChannelProfile channelProfile) {
        synchronized (mLock) {

            // With no engine, -1 is returned before channelProfile is touched. A null profile
            // throws at getValue only when an engine exists.
            if (0 == this.mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]setChannelProfile:channel_profile:" + channelProfile.getValue());
            int ret = nativeSetChannelProfile(this.mRtcEngineHandler, channelProfile);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setChannelProfile:" + ret);
            return ret;
        }
    }

    @Override
    public int setClientRole(AliRTCSdkClientRole clientRole) {
        synchronized (mLock) {
            // With no engine, -1 is returned before clientRole is touched. A null role throws at
            // getValue only when an engine exists.
            if (0 == this.mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]setClientRole:client_role:" + clientRole.getValue());
            int ret = nativeSetClientRole(this.mRtcEngineHandler, clientRole);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setClientRole:" + ret);
            return ret;
        }
    }

    @Override
    public int refreshAuthInfo(AliRtcAuthInfo auth_info) {
        synchronized (mLock) {
            if (0 == this.mRtcEngineHandler) {
                return -1;
            }

            // auth_info is written to the log through toString. A null value throws here, before
            // nativeRefreshAuthInfo runs.
            AlivcLog.i("AliRTCEngine", "[API]refreshAuthInfo:auth_info:" + auth_info.toString());
            int ret = nativeRefreshAuthInfo(this.mRtcEngineHandler, auth_info);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]refreshAuthInfo:" + ret);
            return  ret;
        }
    }


    @Override
    public AliRTCSdkClientRole getCurrentClientRole() {

        synchronized (mLock) {
            if (0 == this.mRtcEngineHandler) {
                // With no engine this reports the interactive role instead of an error value. A
                // caller cannot tell "no engine" apart from a real interactive role.
                return AliRTCSdkClientRole.AliRTCSdkInteractive;
            }

            AlivcLog.i("AliRTCEngine", "[API]getCurrentClientRole");
            // fromNativeIndex turns the native int into the enum. The value logged below is that
            // enum, not the raw int.
            AliRTCSdkClientRole clientRole = AliRTCSdkClientRole.fromNativeIndex(nativeGetClientRole(this.mRtcEngineHandler));
            AlivcLog.i("AliRTCEngine", "[API][End][Result]getCurrentClientRole:" + clientRole);
            return clientRole;
        }
    }

    // Maps a native track index to its video track.
    private static AliRtcVideoTrack videoTrackFromNativeIndex(int track) {
        AliRtcVideoTrack aliRtcVideoTrack = null;
        // Only 0, 1, 2 and 4 are accepted, and 4 maps to both tracks. Any other value, including
        // 3, throws IllegalStateException rather than returning null.
        switch (track) {
            case 0:
                aliRtcVideoTrack = AliRtcVideoTrack.AliRtcVideoTrackNo;
                break;
            case 1:
                aliRtcVideoTrack = AliRtcVideoTrack.AliRtcVideoTrackCamera;
                break;
            case 2:
                aliRtcVideoTrack = AliRtcVideoTrack.AliRtcVideoTrackScreen;
                break;
            case 4:
                aliRtcVideoTrack = AliRtcVideoTrack.AliRtcVideoTrackBoth;
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + track);
        }
        return aliRtcVideoTrack;
    }

    @Override
    public int muteAllRemoteAudioPlaying(boolean mute) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]muteAllRemoteAudioPlaying:mute:" + mute);

            int ret = nativeMuteAllRemoteAudioPlaying(mRtcEngineHandler, mute);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]muteAllRemoteAudioPlaying:" + ret);

            return ret;
        }
    }

    @Override
    public int muteAllRemoteVideoRendering(boolean mute) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]muteAllRemoteVideoRendering:mute:" + mute);

            int ret = nativeMuteAllRemoteVideoRendering(mRtcEngineHandler, mute);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]muteAllRemoteVideoRendering:" + ret);

            return ret;
        }
    }

    @Override
    public int startNetworkQualityProbeTest() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]startNetworkQualityProbeTest");

            int ret = nativeStartNetworkQualityProbeTest(mRtcEngineHandler);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]startNetworkQualityProbeTest:" + ret);

            return ret;
        }
    }

    @Override
    public int stopNetworkQualityProbeTest() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]startNetworkQualityProbeTest");

            int ret = nativeStopNetworkQualityProbeTest(mRtcEngineHandler);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]startNetworkQualityProbeTest:" + ret);

            return ret;
        }
    }

    @Override
    public boolean startRecord(AliRtcRecordType recordType, AliRtcRecordFormat recordFormat, String filePath, AliRtcRecordAudioConfig audioConfig, AliRtcRecordVideoConfig videoConfig) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                // With no engine this reports false, unlike the int methods here, which report -1.
                return false;
            }

            // The config arguments may be null and are not logged. recordType and recordFormat
            // must be non-null, because getValue is called on both below.
            AlivcLog.i("AliRTCEngine", "[API]startRecord:filePath:" + filePath + "&&recordType:" + recordType + "&&recordFormat:" + recordFormat);

            int type = recordType.getValue();
            int format = recordFormat.getValue();
            // These are the defaults when a config is null: a 16000 Hz sample rate, audio quality
            // 0 and video quality 0. Each config is applied on its own, so passing only one leaves
            // the other at its defaults.
            int sampleRate = 16000;
            int audioQuality = 0;
            int videoQuality = 0;

            if (null != audioConfig) {
                sampleRate = audioConfig.sampleRate.getId();
                audioQuality = audioConfig.quality.getValue();
            }

            if (null != videoConfig) {
                videoQuality = videoConfig.quality.getValue();
            }

            boolean ret = nativeStartRecord(mRtcEngineHandler, type, format, filePath, sampleRate, audioQuality, videoQuality);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]StartRecord:" + ret);

            return ret;
        }
    }

    @Override
    public void startLiveStreaming(AliRtcAuthInfo aliRtcAuthInfo) {
        synchronized (mLock) {
            // The method is void, so a missing engine shows up only as the error log. The caller
            // gets no return value.
            if(0 == mRtcEngineHandler){
                AlivcLog.e("AliRTCEngine","[API]startLiveStreaming:does not initialize or it may be destroyed");
                return;
            }

            // A null aliRtcAuthInfo throws NullPointerException here. That happens before the
            // upload settings change or the native call runs. With no engine, the early return
            // above means a null argument does not throw at all.
            AlivcLog.i("AliRTCEngine","[API]startLiveStreaming:aliRtcAuthInfo:" + aliRtcAuthInfo.toString());

            // Upload is enabled and the app ID is set before nativeStartLiveStreaming runs. This
            // method never turns upload off again.
            AlivcLog.enableUpload(true);
            AlivcLog.setUploadAppID(aliRtcAuthInfo.getAppId());

            nativeStartLiveStreaming(mRtcEngineHandler, aliRtcAuthInfo);

            AlivcLog.i("AliRTCEngine","[API][End]startLiveStreaming");
        }
    }

    @Override
    public int stopLiveStreaming() {
        synchronized (mLock) {
            if(0 == mRtcEngineHandler){
                AlivcLog.e("AliRTCEngine","[API]stopLiveStreaming:does not initialize or it may be destroyed");
                return -1;
            }

            AlivcLog.i("AliRTCEngine","[API]stopLiveStreaming");
            int ret = nativeStopLiveStreaming(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine","[API][End][Result]stopLiveStreaming:" + ret);
            return ret;
        }
    }

    /**
     * streamUrl and transcoding are not logged or checked here. Null handling is left to the
     * native call.
     */
    @Override
    public int startPublishLiveStream(String streamUrl, AliRtcLiveTranscodingParam transcoding) {
        synchronized (mLock) {
            if(0 == mRtcEngineHandler){
                AlivcLog.e("AliRTCEngine","[API]startPublishLiveStream:does not initialize or it may be destroyed");
                return -1;
            }

            AlivcLog.i("AliRTCEngine","[API]startPublishLiveStream");
            int ret = nativeStartPublishLiveStream(mRtcEngineHandler,streamUrl,transcoding);
            AlivcLog.i("AliRTCEngine","[API][End][Result]startPublishLiveStream:" + ret);
            return ret;
        }
    }

    @Override
    public int updatePublishLiveStream(String streamUrl, AliRtcLiveTranscodingParam transcoding) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                AlivcLog.e("AliRTCEngine", "[API]updatePublishLiveStream:does not initialize or it may be destroyed");
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]updatePublishLiveStream");
            int ret = nativeUpdatePublishLiveStream(mRtcEngineHandler, streamUrl, transcoding);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]updatePublishLiveStream:" + ret);
            return ret;
        }
    }

    @Override
    public int stopPublishLiveStream(String streamUrl) {
        synchronized (mLock) {
            if(0 == mRtcEngineHandler){
                AlivcLog.e("AliRTCEngine","[API]stopPublishLiveStream:does not initialize or it may be destroyed");
                return -1;
            }

            AlivcLog.i("AliRTCEngine","[API]stopPublishLiveStream");
            int ret = nativeStopPublishLiveStream(mRtcEngineHandler,streamUrl);
            AlivcLog.i("AliRTCEngine","[API][End][Result]stopPublishLiveStream:" + ret);
            return ret;
        }
    }

    @Override
    public AliRtcEngine.AliRtcLiveTranscodingState getPublishLiveStreamState(String streamUrl) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                AlivcLog.e("AliRTCEngine", "[API]getPublishLiveStreamState:does not initialize or it may be destroyed");
                // With no engine this returns null, not a state. Callers must check for null
                // before using the result.
                return null;
            }

            AlivcLog.i("AliRTCEngine", "[API]getPublishLiveStreamState");

            int intRet = nativeGetPublishLiveStreamState(mRtcEngineHandler, streamUrl);

            // The raw native int is logged here, before it is turned into the enum.
            AlivcLog.i("AliRTCEngine", "[API][End][Result]getPublishLiveStreamState:" + intRet);

            return AliRtcLiveTranscodingState.fromNativeIndex(intRet);
        }
    }

    /**
     * With no engine this logs an error and returns. Callers get no signal because the method is
     * void.
     */
    @Override
    public void stopRecord() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                AlivcLog.e("AliRTCEngine", "[API]stopRecord:does not initialize or it may be destroyed");
                return;
            }

            AlivcLog.i("AliRTCEngine", "[API]stopRecord");

            nativeStopRecord(mRtcEngineHandler);

            AlivcLog.i("AliRTCEngine", "[API][End]stopRecord");
        }
    }

    @Override
    public int setLiveStreamingViewConfig(AliRtcVideoCanvas aliVideoCanvas, String uid) {
        synchronized (mLock) {
            if (0 == this.mRtcEngineHandler) {
                AlivcLog.e("AliRTCEngine", "[API][End][Result]setLiveStreamingViewConfig: SDK is null:-1");
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API]setLiveStreamingViewConfig:canvas:" + aliVideoCanvas.toString() + "&&uid:" + uid);

            // checkVideoCanvas runs before the textureId/view test below. A null canvas has
            // already thrown at toString above, but only when an engine exists.
            checkVideoCanvas(aliVideoCanvas);

            // A canvas needs either a nonzero textureId or a view. With neither, nothing is
            // registered and -1 is returned.
            if (aliVideoCanvas.textureId == 0 && aliVideoCanvas.view == null) {
                AlivcLog.e("AliRTCEngine", "[API][End][Result]setLiveStreamingViewConfig: canvas is null:-1");
                return -1;
            }

            // This only registers the window, and no native call is made here. A 0 result means
            // the canvas was accepted, not that rendering started.
            addLiveDisplayWindow(uid, aliVideoCanvas);

            AlivcLog.i("AliRTCEngine", "[API][End][Result]setLiveStreamingViewConfig:0");

            return 0;
        }
    }

    /**
     * Every native call here runs under mLock and is skipped when mRtcEngineHandler is 0, which
     * means no native engine is attached. In that case int methods return -1 and void methods do
     * nothing.
     */
    @Override
    public int setAudioEffectVoiceChangerMode(AliRtcAudioEffectVoiceChangerMode mode) {
        int nResult = -1;
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return nResult;
            }
            nResult = nativeSetAudioEffectVoiceChangerMode(mRtcEngineHandler, mode.getValue());
        }
        return nResult;
    }

    @Override
    public int setAudioEffectPitchValue(double pitch) {
        int nResult = -1;
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return nResult;
            }
            nResult = nativeSetAudioEffectPitchValue(mRtcEngineHandler, pitch);
        }
        return nResult;
    }

    @Override
    public void setSubscribeAudioNumChannel(AliRtcAudioNumChannel channel) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return;
            }
            nativeSetSubscribeAudioNumChannel(mRtcEngineHandler, channel.getValue());
        }
    }

    @Override
    public void setSubscribeAudioSampleRate(AliRtcAudioSampleRate aliRtcAudioSampleRate) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return;
            }
            nativeSetSubscribeAudioSampleRate(mRtcEngineHandler, aliRtcAudioSampleRate.getId());
        }
    }
    private boolean mUseTexture = false;
    /**
     * These are compared by reference with each frame's context to decide when to rebuild the
     * matching EGL base. They are cleared when the external source is disabled.
     */
    public EGLContext mLastCaptureEglContext14 = null;
    public EGLContext mLastScreenEglContext14 = null;
    private EglBase14 mScreeneglBase14 = null;
    private EglBase14 mCaptureeglBase14 = null;

    @Override
    public void setExternalVideoSource(boolean enable, boolean useTexture, AliRtcVideoTrack streamType, AliRtcRenderMode renderMode){
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return;
            }
            // mUseTexture changes only when enabling. Disabling leaves the last mode in place but
            // drops both EGL bases and both recorded contexts, whatever streamType is. The next
            // texture frame then builds a fresh base.
            if (enable) {
                mUseTexture = useTexture;
            } else {
                if (mScreeneglBase14 != null) {
                    mScreeneglBase14.release();
                    mScreeneglBase14 = null;
                }
                if (mCaptureeglBase14 != null) {
                    mCaptureeglBase14.release();
                    mCaptureeglBase14 = null;
                }
                mLastCaptureEglContext14 = null;
                mLastScreenEglContext14 = null;
            }
            // Enabling an external source on the screen track stops internal screen capture before
            // native code switches to the external source.
            if (enable){
                if (streamType == AliRtcVideoTrack.AliRtcVideoTrackScreen) {
                    stopScreenCapturePrivate();
                }
            }
            nativeSetExternalVideoSource(mRtcEngineHandler, enable, useTexture, streamType.getValue(), renderMode.getValue());

        }
    }

    @Override
    public int pushExternalVideoFrame(AliRtcRawDataFrame aliRawDataFrame, AliRtcVideoTrack streameType) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            // In texture mode the frame is read back from the GPU and pushed as RGBA bytes, so
            // textureId and eglContext14 must be valid; a negative id or null context rejects the
            // frame with -1.
            if (mUseTexture) {

                if (aliRawDataFrame.textureId < 0 || aliRawDataFrame.eglContext14 == null) {
                    return -1;
                }
                // The shared EGL base is rebuilt only when the caller's context differs by
                // reference from the last one seen for that track. Frames with the same context
                // reuse the existing base. Camera and screen each keep their own base.
                if (streameType == AliRtcVideoTrack.AliRtcVideoTrackCamera &&
                        mLastCaptureEglContext14 != aliRawDataFrame.eglContext14) {
                    if (mCaptureeglBase14 != null) {
                        mCaptureeglBase14.release();
                        mCaptureeglBase14 = null;
                    }
                    mLastCaptureEglContext14 = aliRawDataFrame.eglContext14;
                    mCaptureeglBase14 = createEglBase14(aliRawDataFrame.eglContext14);

                } else if (streameType == AliRtcVideoTrack.AliRtcVideoTrackScreen &&
                        mLastScreenEglContext14 != aliRawDataFrame.eglContext14) {
                    if (mScreeneglBase14 != null) {
                        mScreeneglBase14.release();
                        mScreeneglBase14 = null;
                    }
                    mLastScreenEglContext14 = aliRawDataFrame.eglContext14;
                    mScreeneglBase14 = createEglBase14(aliRawDataFrame.eglContext14);
                }
                // This runs for every track type, including tracks that never get an EGL base of
                // their own above.
                ByteBuffer byteBuffer = GlUtil.dumpTextureToRGBA(aliRawDataFrame.textureId, aliRawDataFrame.width, aliRawDataFrame.height);

                if (byteBuffer == null || byteBuffer.array() == null) {
                    return -1;
                }
                // Only the first plane is used, with stride width * 4 bytes for RGBA. For example,
                // a width of 640 gives 2560 bytes per row.
                int[] lineSize = new int[]{aliRawDataFrame.width * 4, 0, 0};
                AliRtcRawDataFrame dstRawDataFrame = new AliRtcRawDataFrame(byteBuffer.array()
                        , AliRtcVideoFormat.AliRtcVideoFormatRGBA, aliRawDataFrame.width, aliRawDataFrame.height, lineSize, aliRawDataFrame.rotation, byteBuffer.capacity());
                return nativePushExternalVideoFrame(mRtcEngineHandler, dstRawDataFrame, streameType.getValue());

            } else {
                return nativePushExternalVideoFrame(mRtcEngineHandler, aliRawDataFrame, streameType.getValue());
            }

        }
    }

    /**
     * Returns null below API 17, or when the pbuffer surface can't be made current (the base is then
     * released). A null eglContext gives an EGL base that shares with no context. On success the
     * pbuffer surface is made current on the calling thread.
     */
    private EglBase14 createEglBase14(EGLContext eglContext){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            EglBase14.Context context14 = null;
            if (eglContext == null) {
                context14= null;
            } else {
                context14 = new EglBase14.Context(eglContext);
            }
            EglBase14 eglBase14 = new EglBase14(context14, EglBase.CONFIG_PIXEL_BUFFER);
            try {
                eglBase14.createDummyPbufferSurface();

                eglBase14.makeCurrent();
            } catch (RuntimeException e) {
                eglBase14.release();
                eglBase14 = null;
                Log.e("AliRTCEngine" ,"CreateEGLBase14Context, failed, " + e.getMessage());
            }
            return eglBase14;
        } else {
            return null;
        }
    }


    /**
     * Called from native code without taking mLock. imgData is copied straight into an ARGB_8888
     * bitmap, so it must hold at least width * height * 4 bytes. For example, 320x240 needs 307200
     * bytes. Null or empty data reports failure with a null bitmap. Always returns 0.
     */
    public int onSnapshotCompleteJni(String userId, int track, byte[] imgData, int width, int height) {
        if (mEventListener != null && imgData != null && imgData.length != 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ByteBuffer buffer = ByteBuffer.wrap(imgData);
            bitmap.copyPixelsFromBuffer(buffer);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]onSnapshotCompletedJni" + " width "+ width + " height " +  height );
            mEventListener.onSnapshotComplete(userId, AliRtcVideoTrack.getAliRtcVideoTrack(track), bitmap, true);
            // The bitmap is recycled as soon as the listener returns, so a listener that keeps the
            // image must copy it inside the callback.
            bitmap.recycle();
        } else {
            if (mEventListener != null) {
                mEventListener.onSnapshotComplete(userId, AliRtcVideoTrack.getAliRtcVideoTrack(track), null, false);
            }
        }
        return 0;
    }

    @Override
    public int getAudioAccompanyDuration() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            return nativeGetAudioAccompanyDuration(mRtcEngineHandler);
        }
    }

    @Override
    public int getAudioAccompanyCurrentPosition() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            return nativeGetAudioAccompanyCurrentPosition(mRtcEngineHandler);
        }
    }

    @Override
    public int setAudioAccompanyPosition(int pos) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            return nativeSetAudioAccompanyPosition(mRtcEngineHandler, pos);
        }
    }

    @Override
    public int enableAudioDTX(boolean enable) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            return nativeEnableAudioDTX(mRtcEngineHandler, enable);
        }
    }

    @Override
    public int enableAudioAMD(boolean enable) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            return nativeEnableAudioAMD(mRtcEngineHandler, enable);
        }
    }

    @Override
    public int addVideoWatermark(AliRtcEngine.AliRtcVideoTrack videoTrack, String imageUrl, AliRtcEngine.AliRtcWatermarkConfig imageWatermarkConfig) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            return nativeAddVideoWatermark(mRtcEngineHandler,videoTrack.getValue(), imageUrl, imageWatermarkConfig);
        }
    }

    @Override
    public int clearVideoWatermark(AliRtcEngine.AliRtcVideoTrack videoTrack) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            return nativeClearVideoWatermark(mRtcEngineHandler,videoTrack.getValue());
        }
    }

    @Override
    public int setExternalAudioSource(boolean enabled, int sampleRate, int channelsPerFrame) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setExternalAudioSource:enable" + enabled +
                    "&&sampleRate:" + sampleRate + "&&channels:" + channelsPerFrame);

            int ret = nativeSetExternalAudioSource(mRtcEngineHandler, enabled, sampleRate, channelsPerFrame);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setExternalAudioSource ret:" + ret);
            return ret;
        }
    }

    /**
     * Passed to native code unchanged, with no check on the buffer or the sample count.
     */
    @Override
    public int pushExternalAudioFrameRawData(byte[] buf, int samplesPerChannel, long timestamp) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            return nativePushExternalAudioFrameRawData(mRtcEngineHandler, buf, samplesPerChannel, timestamp);
        }
    }

    @Override
    public int setExternalAudioVolume(int vol) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setExternalAudioSource:vol" + vol);

            int ret = nativeSetExternalAudioVolume(mRtcEngineHandler, vol);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setExternalAudioSource ret:" + ret);
            return ret;
        }
    }

    @Override
    public int getExternalAudioVolume() {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]getExternalAudioVolume");

            int ret = nativeGetExternalAudioVolume(mRtcEngineHandler);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]getExternalAudioVolume ret:" + ret);
            return ret;
        }
    }


    @Override
    public int setMixedWithMic(boolean state) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setMixedWithMic:mixed" + state);

            int ret = nativeSetMixedWithMic(mRtcEngineHandler, state);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setMixedWithMic ret:" + ret);
            return ret;
        }

    }

    @Override
    public int setExteranlAudioRender(boolean callback, int sampleRate, int channelsPerFrame) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setExteranlAudioRender:enable" + callback +
                    "&&sampleRate:" + sampleRate + "&&channels:" + channelsPerFrame);

            int ret = nativeSetExteranlAudioRender(mRtcEngineHandler, callback, sampleRate, channelsPerFrame);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]setExteranlAudioRender ret:" + ret);
            return ret;
        }
    }

    @Override
    public int pushExternalAudioRenderRawData(byte[] buf, int samplesPerChannel, int sampleRate, int channelsPerFrame, long timestamp) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            return nativePushExternalAudioRenderRawData(mRtcEngineHandler, buf, samplesPerChannel, sampleRate, channelsPerFrame, timestamp);
        }
    }

    @Override
    public int setBeautyEffect(boolean isEnable, AliRtcBeautyConfig config) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            AlivcLog.i("AliRTCEngine", "[API]setBeautyEffect:enable" + isEnable);

            int ret = -1;
            // On devices flagged by needCloseBasicBeauty the native call is skipped and -1 is
            // returned. config is read only when the call is made.
            if (!DeviceConstants.needCloseBasicBeauty()) {
                ret = nativeSetBeautyEffect(mRtcEngineHandler, isEnable, config.whiteningLevel, config.smoothnessLevel);
            } else {
                AlivcLog.i("AliRTCEngine", "setBeautyEffect fail,build version is 4.4.4.");
            }


            AlivcLog.i("AliRTCEngine", "[API][End][Result]setBeautyEffect ret:" + ret);
            return ret;
        }
    }

    @Override
    public int snapshotVideo(String userId, AliRtcVideoTrack track) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            // A snapshot yields one bitmap for one track, so null, Both and No are refused.
            if (track == null || track == AliRtcVideoTrack.AliRtcVideoTrackBoth ||
                    track == AliRtcVideoTrack.AliRtcVideoTrackNo) {
                return -1;
            }

            // The result arrives only through onSnapshotComplete, so a snapshot without a listener
            // is refused rather than lost.
            if (mEventListener == null) {
                return -1;
            }

            AlivcLog.i("AliRTCEngine", "[API][End][Result]snapshotVideo" + "userId:" + userId + "trackType:" + track);
            // A null userId is passed to native code as an empty string.
            return nativeSnapshotVideo(mRtcEngineHandler, userId == null ? "" : userId, track.getValue());
        }
    }

    @Override
    public int sendMediaExtensionMsg(byte[] buf, int repeatCount) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            return nativeSendMediaExtensionMsg(mRtcEngineHandler, buf, repeatCount);
        }
    }

    @Override
    public int respondMessageNotification(String messageId, String businessType, String data) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }

            return nativeRespondMessageNotification(mRtcEngineHandler, messageId, businessType, data);
        }
    }

    @Override
    public int uplinkChannelMessage(String businessType, String data) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return -1;
            }
            return nativeUplinkChannelMessage(mRtcEngineHandler, businessType, data);
        }
    }

    @Override
    public void postFeedback(String uid, String channelId, String desc, AliRtcFeedbackType feedbackType, long timeStamp) {
        synchronized (mLock) {
            if (0 == mRtcEngineHandler) {
                return;
            }

            // The value sent is the enum ordinal mapped through fromNativeIndex, so reordering
            // AliRtcFeedbackType changes what native code receives.
            nativePostFeedback(mRtcEngineHandler, uid, channelId, desc, AliRtcFeedbackType.fromNativeIndex(feedbackType.ordinal()), timeStamp);
        }
    }

    /**
     * Only an instance with mSdk set can create channels. Others get null. The new channel shares
     * the static mContext.
     */
    @Override
    public AliRtcEngine createChannel(String extras) {
        if (!mSdk) {
            return null;
        }

        synchronized (mLock) {
            AliRtcEngineImpl channel = new AliRtcEngineImpl(mContext, extras);
            // A zero handle means native creation failed. The half-built channel is torn down and
            // null is returned instead.
            if (channel.mRtcEngineHandler == 0) {
                channel.destroyChannel();
                channel = null;
            }
            return channel;
        }
    }

    /**
     * This is a no-op on an instance with mSdk set, so only channel instances are destroyed here.
     */
    @Override
    public void destroyChannel() {
        synchronized (mLock) {
            if (mSdk) {
                return;
            }

            AlivcLog.e("AliRTCEngine", "destroyChannel: channel:" + mRtcEngineHandler + " enter");
            destroyEngine();
            AlivcLog.e("AliRTCEngine", "destroyChannel: channel:" + mRtcEngineHandler + " leave");
        }
    }

    /**
     * Keyed by user id, then by video track.
     */
    private Map<String, Map<AliRtcVideoTrack, SophonViewStatus>> liveViewStatus = new HashMap<>();


    private static final int RTC_EVENT_ONJOINROOMRESULT_TYPE = 3;
    private static final int RTC_EVENT_ONLEAVEROOMRESULT_TYPE = 4;

    private static final int RTC_EVENT_ONADDSTREAM_TYPE = 9;
    private static final int RTC_EVENT_ONREMOVESTREAM_TYPE = 10;


    private static final int RTC_EVENT_ONAUDIOTRACKADDED = 11;
    private static final int RTC_EVENT_ONAUDIOTRACKREMOVED = 12;
    private static final int RTC_EVENT_ONVIDEOTRACKADDED = 13;
    private static final int RTC_EVENT_ONVIDEOTRACKREMOVED = 14;
    private static final int RTC_EVENT_ONGSLB_TYPE = 15;



    private static final int RTC_EVENT_ONREMOTEUSERUNPUBLISH_TYPE = 17;
    private static final int RTC_EVENT_ONREMOTEUSERONLINE_TYPE = 18;
    private static final int RTC_EVENT_ONREMOTEUSEROFFLINE_TYPE = 19;
    private static final int RTC_EVENT_ONREMOTETRACKAVAILABLE_TYPE = 20;

    private static final int RTC_EVENT_ONNETWORKQUALITYCHANGED_TYPE = 22;
    private static final int RTC_EVENT_ONBYE_TYPE = 23;
    private static final int RTC_EVENT_ONOCCURWARNING_TYPE = 24;
    private static final int RTC_EVENT_ONOCCURERROR_TYPE = 25;
    private static final int RTC_EVENT_ONPERFORMANCELOW_TYPE = 26;
    private static final int RTC_EVENT_ONPERFORMANCERECOVERY_TYPE = 27;
    private static final int RTC_EVENT_ONFIRSTREMOTEVIDEOFRAMEDRAWN_TYPE = 28;
    private static final int RTC_EVENT_ONFIRSTLOCALVIDEOFRAMEDRAWN_TYPE = 29;
    private static final int RTC_EVENT_ONFIRSTPACKETSENT_TYPE = 30;
    private static final int RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE = 31;
    private static final int RTC_EVENT_ONCONNECTIONLOST_TYPE = 32;
    private static final int RTC_EVENT_ONTRYTORECONNECT_TYPE = 33;

    private static final int RTC_EVENT_ONCONNECTIONRECOVERY_TYPE = 34;
    private static final int RTC_EVENT_ONCONNECTIONSTATUSCHANGE_TYPE = 35;

    private static final int RTC_EVENT_ONUSERAUDIOMUTED_TYPE = 36;
    private static final int RTC_EVENT_ONUSERVIDEOMUTED_TYPE = 37;
    private static final int RTC_EVENT_ONUSERAUDIOINTERRUPTEDBEGIN_TYPE = 38;
    private static final int RTC_EVENT_ONUSERAUDIOINTERRUPTEDENDED_TYPE = 39;
    private static final int RTC_EVENT_ONUSERWILLRESIGNACTIVE_TYPE = 40;
    private static final int RTC_EVENT_ONUSERWILLBECOMEACTIVE_TYPE = 41;

    private static final int RTC_EVENT_ONUPDATEROLE_TYPE = 42;
    private static final int RTC_EVENT_ONDOWNLINKMESSAGENOTIFY_TYPE = 43;
    private static final int RTC_EVENT_ONUPLINKMESSAGERESPONSE_TYPE = 44;
    private static final int RTC_EVENT_ONFIRSTFRAMERECEIVED_TYPE = 45;

    private static final int RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE = 46;
    private static final int RTC_EVENT_ONVIDEOPUBLISHSTATECHANGED_TYPE = 47;
    private static final int RTC_EVENT_ONDUALSTREAMPUBLISHSTATECHANGED_TYPE = 48;
    private static final int RTC_EVENT_ONSCREENSHAREPUBLISHSTATECHANGED_TYPE = 49;

    private static final int RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE = 50;
    private static final int RTC_EVENT_ONVIDEOSUBSCRIBESTATECHANGED_TYPE = 51;
    private static final int RTC_EVENT_ONSCREENSHARESUBSCRIBESTATECHANGED_TYPE = 52;
    private static final int RTC_EVENT_ONSUBSCRIBESTREAMTYPECHANGED_TYPE = 53;
    private static final int RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE = 54;
    private static final int RTC_EVENT_ONUSERVIDEOENABLED_TYPE = 55;

    private static final int RTC_EVENT_ONPARTICIPANTPUBLISH_TYPE = 1001;
    private static final int RTC_EVENT_ONPARTICIPANTUNPUBLISH_TYPE = 1002;
    private static final int RTC_EVENT_ONPARTICIPANTJOIN_TYPE = 1003;
    private static final int RTC_EVENT_ONPARTICIPANTLEAVE_TYPE = 1004;
    private static final int RTC_EVENT_ONPARTICIPANTSUBSCRIBE_TYPE = 1005;
    private static final int RTC_EVENT_ONPARTICIPANTUNSUBSCRIBE_TYPE = 1006;
    private static final int RTC_EVENT_ONCOLLECTSTATUS_TYPE = 1007;
    private static final int RTC_EVENT_ONRECVSTATS_REPORT = 1008;



    /**
     * 直播仪表盘透出 - 添加view
     * @param userId
     * @param videoCanvas
     */
    private void addLiveDisplayWindow(String userId, final AliRtcVideoCanvas videoCanvas) {
        if (videoCanvas == null) {
            AlivcLog.e("AliRTCEngine", "addLiveDisplayWindow: canvas is null");
            return;
        }

        // A canvas needs either a texture or a view. A negative textureId with no view passes this
        // check but reaches neither branch below, so it is only recorded in liveViewStatus and
        // never attached.
        if (videoCanvas.textureId == 0 && videoCanvas.view == null) {
            AlivcLog.e("AliRTCEngine", "addLiveDisplayWindow: canvas is null");
            return;
        }

        // With no native engine (handle 0), nothing is recorded or attached. All rejections happen
        // before liveViewStatus is touched, so a refused call leaves the map unchanged.
        if(mRtcEngineHandler == 0) {
            return;
        }


        // Each user's track map is created lazily on the first add for that user.
        Map<AliRtcVideoTrack, SophonViewStatus> videoTrackMap = liveViewStatus.get(userId);
        if (videoTrackMap == null) {
            videoTrackMap = new HashMap<>();
            liveViewStatus.put(userId, videoTrackMap);

        }

        SophonViewStatus viewStatus = new SophonViewStatus();
        // The view is held weakly, so this record alone does not keep the view from being garbage
        // collected.
        viewStatus.view = new WeakReference<>(videoCanvas.view);
        viewStatus.setVideoCanvas(videoCanvas);
        viewStatus.setUid(userId);

        // Replaces any earlier camera status for this user. The old record's view, if any, keeps
        // whatever listener and status it was given.
        videoTrackMap.put(AliRtcVideoTrackCamera, viewStatus);

        if(videoCanvas.view != null && videoCanvas.view instanceof IVideoRenderSink) {
            AlivcLog.i("AliRTCEngine", "addLiveDisplayWindow: displayView != null displayView  is isCreate " );
            // If the sink's surface already exists, the window is attached now with that surface.
            // Otherwise attachment waits for onsurfaceCreated in the listener set below.
            if (((IVideoRenderSink)videoCanvas.view).isCreate()) {
                // The add flag is set only when a window is actually attached here. A view whose
                // surface is not yet created leaves it unset.
                viewStatus.setAddDisplayWindow(true);
                processDisplayWindowInternal(userId, AliRtcVideoTrackCamera, videoCanvas, ((IVideoRenderSink)videoCanvas.view).getSurface(), ProcessWindow.ADD_LIVE);
            }
            // The sink gets the same status record that is stored in the map. The callbacks below
            // ignore calls that arrive with a null status, except onSurfaceChange.
            if (videoCanvas.view != null){
                ((IVideoRenderSink)videoCanvas.view).setSophonViewStatus(viewStatus);
                ((IVideoRenderSink)videoCanvas.view).setListener(new SophonSurfaceChange() {

                    // Uses the canvas stored in the status record passed in, not the one captured
                    // at add time. A null status means no window is attached.
                    @Override
                    public void onsurfaceCreated(Surface surface, int width, int height, SophonViewStatus viewStatus) {
                        if (viewStatus == null) {
                            return;
                        }

                        AlivcLog.i("AliRTCEngine", "onsurfaceCreated  = surface = " + surface);
                        processDisplayWindowInternal(userId, AliRtcVideoTrackCamera, viewStatus.videoCanvas, surface, ProcessWindow.ADD_LIVE);
                    }

                    // Unlike the create and destroy callbacks, this one neither checks the status
                    // for null nor reads it. It always updates with the canvas captured when the
                    // window was added.
                    @Override
                    public void onSurfaceChange(Surface surface, int width, int height, SophonViewStatus viewStatus) {
                        AlivcLog.i("AliRTCEngine", "onSurfaceChange surface = " + surface);
                        processDisplayWindowInternal(userId, AliRtcVideoTrackCamera, videoCanvas, surface, ProcessWindow.UPDATE_LIVE);
                    }

                    // Removal passes a null canvas, so only the user, the camera track and the
                    // surface identify the window. A null status skips removal entirely.
                    @Override
                    public void onSurfaceDestroyed(Surface surface, SophonViewStatus viewStatus) {
                        if (viewStatus == null) {
                            return;
                        }

                        AlivcLog.i("AliRTCEngine", "onSurfaceDestroyed surface = " + surface);
                        processDisplayWindowInternal(userId, AliRtcVideoTrackCamera, null, surface, ProcessWindow.REMOVE_LIVE);
                    }
                });

            } else {
                AlivcLog.i("AliRTCEngine", "addLiveDisplayWindow view = null." );
            }

        } else if(videoCanvas.textureId > 0) {
            AlivcLog.i("AliRTCEngine", "addLiveDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + videoCanvas.textureId);
            viewStatus.setAddDisplayWindow(true);
            processDisplayWindowInternal(userId, AliRtcVideoTrackCamera, videoCanvas, null, ProcessWindow.ADD_LIVE);
        }
    }




    /**
     * update file path to extra info
     */
    private void updateFileDirPathToExtrasInfo(Context context) {
        // A null context leaves mExtras unchanged.
        if (context == null) {
            return;
        }

        String dirPath = null;
        // On API 19 and later with external storage mounted, the app's external files directory is
        // used. Otherwise the internal cache directory is used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT 
            && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirPath = context.getExternalFilesDir(null).getPath();
        } else {
            dirPath = context.getCacheDir().getPath();
        }

        // Creates the directory when absent. The mkdirs result is not checked, so the path is
        // still recorded if creation fails.
        File rtcRootDir = new File(dirPath);
        if (!rtcRootDir.exists()) {
            rtcRootDir.mkdirs();
        }

        JSONObject extrasInfo = null;
        try {
            // Existing extras are parsed and extended so keys set earlier survive. An empty or
            // null mExtras starts a fresh object instead.
            if (!TextUtils.isEmpty(mExtras)) {
                extrasInfo = new JSONObject(mExtras);
            } else {
                extrasInfo = new JSONObject();
            }
            // Overwrites any log_dir_path already present, so calling this again with another
            // context moves the recorded directory.
            extrasInfo.put("log_dir_path", dirPath);

            // mExtras is replaced only when parsing and putting both succeed. A malformed mExtras
            // throws JSONException at the parse, so mExtras keeps its old text and gets no
            // log_dir_path. For example, mExtras {"a":1} becomes
            // {"a":1,"log_dir_path":"<dirPath>"}.
            mExtras = extrasInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Native entry points. Instance methods take a handle as their first argument, and the static
     * ones take none. Return codes come straight from native code.
     */
    public static native int nativeSetH5CompatibleMode(int mode);

    public static native int nativeGetH5CompatibleMode();

    /**
     * Takes the extras string and returns a handle as a long.
     */
    public native long nativeCreate(String extras);

    public native void nativeCreateHardWareInfo();

    /**
     * Takes the handle to release. The name of its parameter matches the field but is a separate
     * value.
     */
    public native void nativeDestroy(long mRtcEngineHandler);

    public native long nativeCreateChannel(String sessionId);

    public native void nativeDestroyChannel(long mgrHandler);

    public native void nativeSetContext(long surfaceRendererHandler, Context context);

    public static native String nativeGetSDKVersion();

    public static native String nativeGetErrorDescription(int errorCode);

    public native int nativeSetAudioOnly(long surfaceRendererHandler, boolean audioOnly);

    public native int nativeJoinChannel(long surfaceRendererHandler, AliRtcAuthInfo authInfo, String name);

    public native int nativeSwitchChannel(long surfaceRendererHandler, AliRtcAuthInfo authInfo);

    public native int nativeLeaveChannel(long surfaceRendererHandler,long mgrHandler);

    public native void nativeSubscribe(long surfaceRendererHandler, String uid);

    public native void nativeSetRemoteRenderConfig(long surfaceRendererHandler, AliRendererConfig configuration, String surfaceId, int track);

    public native void nativeUpdateRenderConfig(long surfaceRendererHandler, AliRendererConfig configuration);

    public native void nativeSetLocalRenderConfig(long surfaceRendererHandler, AliRendererConfig configuration, int track);

    public native void nativeSetLiveStreamingRenderConfig(long surfaceRendererHandler, AliRendererConfig configuration);

    public native void nativeUpdateLiveStreamingRenderConfig(long surfaceRendererHandler, AliRendererConfig configuration, String surfaceId);

    public native int nativeStartLiveStreaming(long surfaceRendererHandler, AliRtcAuthInfo authInfo);

    public native int nativeStopLiveStreaming(long surfaceRendererHandler);

    public native int nativeStartPublishLiveStream(long surfaceRendererHandler,String publishUrl, AliRtcLiveTranscodingParam transcoding);

    public native int nativeUpdatePublishLiveStream(long surfaceRendererHandler,String publishUrl, AliRtcLiveTranscodingParam transcoding);

    public native int nativeStopPublishLiveStream(long surfaceRendererHandler,String publishUrl);

    public native int nativeGetPublishLiveStreamState(long surfaceRendererHandler,String publishUrl);

    public native int nativeSetCameraCapturerConfiguration(long surfaceRendererHandler, int width, int height);

    public native int nativeGetCaptureType(long surfaceRendererHandler);

    public native int nativeSwitchCamera(long surfaceRendererHandler);

    public native int nativeSetCameraZoom(long surfaceRendererHandler, float zoom);

    public native int nativeSetCameraFlash(long surfaceRendererHandler, boolean on);

    public native boolean nativeIsCameraFocusPointSupported(long surfaceRendererHandler);

    public native boolean nativeIsCameraExposurePointSupported(long surfaceRendererHandler);

    public native int nativeSetCameraFocusPoint(long surfaceRendererHandler, float x, float y);

    public native int nativeSetCameraExposurePoint(long surfaceRendererHandler, float x, float y);

    public native boolean nativeIsCameraAutoFocusFaceModeSupported(long surfaceRendererHandler);

    public native boolean nativeSetCameraAutoFocusFaceModeEnabled(long surfaceRendererHandler, boolean enable);

    public native int nativeSetRecordingVolume(long surfaceRendererHandler, int volume);

    public native int nativeSetPlayoutVolume(long surfaceRendererHandler, int volume);

    public native int nativeSetAudioProfile(long surfaceRendererHandler, int profile, int scenario);

    public native int nativeSetVolumeCallbackIntervalMs(long surfaceRendererHandler, int interval, int smooth, int reportVad);

    public native int nativeSetAudioEffectReverbMode(long surfaceRendererHandler, int mode);

    public native int nativeSetAudioEffectReverbParamType(long surfaceRendererHandler, AliRtcAudioEffectReverbParamType type, float value);

    public native int nativeSetAudioEffectVoiceChangerMode(long surfaceRendererHandler, int mode);

    public native int nativeSetAudioEffectPitchValue(long surfaceRendererHandler, double pitch);

    public native void nativeSetSubscribeAudioNumChannel(long surfaceRendererHandler, int channel);

    public native void nativeSetSubscribeAudioSampleRate(long surfaceRendererHandler, int sampleRate);

    public native void nativeSetExternalVideoSource(long surfaceRendererHandler, boolean useExternalVideo, boolean enableTextureInput, int trackType, int renderMode);

    public native int nativePushExternalVideoFrame(long surfaceRendererHandler,AliRtcEngine.AliRtcRawDataFrame dataFrame, int trackType);

    public native int nativeGetAudioAccompanyDuration(long surfaceRendererHandler);

    public native int nativeGetAudioAccompanyCurrentPosition(long surfaceRendererHandler);

    public native int nativeSetAudioAccompanyPosition(long surfaceRendererHandler, int position);

    public native int nativeEnableAudioDTX(long surfaceRendererHandler, boolean enable);

    public native int nativeEnableAudioAMD(long surfaceRendererHandler, boolean enable);

    public native int nativeAddVideoWatermark(long surfaceRendererHandler, int type, String url, AliRtcWatermarkConfig config);

    public native int nativeClearVideoWatermark(long surfaceRendererHandler, int type);

    public native int nativeSetRemoteAudioVolume(long surfaceRendererHandler, String uid, int volume);

    public native int nativeEnableRemoteAudio(long mRtcEngineHandler, String uid, boolean enabled);

    public native int nativeSetCurrentCameraID(long surfaceRendererHandler, String deviceId);

    public native void nativeEnableSpeakerphone(long surfaceRendererHandler, boolean enable);

    public native boolean nativeIsAudioOnly(long surfaceRendererHandler);

    public native boolean nativeIsInCall(long surfaceRendererHandler);

    public native int nativeStartPreview(long surfaceRendererHandler);

    public native int nativeStopPreview(long surfaceRendererHandler);

    public native int nativeEnableLocalVideo(long surfaceRendererHandler, boolean enable);

    public native int nativeMuteLocalCamera(long surfaceRendererHandler, boolean mute, int track);

    public native int nativePublishLocalVideoStream(long surfaceRendererHandler, boolean enable);

    public native boolean nativeIsCameraOn(long surfaceRendererHandler);

    public native int nativePublishLocalAudioStream(long surfaceRendererHandler, boolean enable);

    public native int nativeMuteLocalMic(long surfaceRendererHandler, boolean mute, int track);

    public native int nativeStartScreenCapture(long surfaceRendererHandler);

    public native int nativeStopScreenCapture(long surfaceRendererHandler);

    public native void nativeSetVideoSwapWidthAndHeight(long surfaceRendererHandler, boolean isSwap, int trackType);

    public native int nativeSetVideoEncoderConfiguration(long surfaceRendererHandler, int width, int height, int framerate,
                                                  int videoBitrate, int minVideoBitrate,int preferMinQuality,
                                                  int orientationMode);

    public native int nativeSetScreenShareEncoderConfiguration(long surfaceRendererHandler,
                                                        int width, int height, int framerate,
                                                        int videoBitrate, int ratio);

    public native boolean nativeIsLocalVideoStreamPublished(long surfaceRendererHandler);

    public native boolean nativeIsScreenSharePublished(long surfaceRendererHandler);

    public native boolean nativeIsLocalAudioStreamPublished(long surfaceRendererHandler);

    public native int nativePublishLocalDualStream(long surfaceRendererHandler, boolean enable);

    public native boolean nativeIsDualStreamPublished(long surfaceRendererHandler);

    public native int nativeSetRemoteVideoStreamType(long surfaceRendererHandler, String uid, int streamType);

    public native int nativeSetRemoteDefaultVideoStreamType(long surfaceRendererHandler, int streamType);

    public native int nativeSetDefaultSubscribeAllRemoteAudioStreams(long surfaceRendererHandler, boolean subscribe);

    public native int nativeSubscribeAllRemoteAudioStreams(long surfaceRendererHandler, boolean subscribe);

    public native int nativeSubscribeRemoteAudioStream(long surfaceRendererHandler, String uid, boolean subscribe);

    public native int nativeSetDefaultSubscribeAllRemoteVideoStreams(long surfaceRendererHandler, boolean subscribe);

    public native int nativeSubscribeAllRemoteVideoStreams(long surfaceRendererHandler, boolean subscribe);

    public native int nativeSubscribeRemoteVideoStream(long surfaceRendererHandler, String uid, int trackType, boolean subscribe);


    public native void nativeConfigRemoteAudio(long surfaceRendererHandler, String uid, boolean enable);

    public native void nativeConfigRemoteCameraTrack(long surfaceRendererHandler, String uid, boolean focus, boolean main);

    public native void nativeConfigRemoteScreenTrack(long surfaceRendererHandler, String uid, boolean focus);

    public native AliRtcRemoteUserInfo nativeGetUserInfo(long surfaceRendererHandler, String uid);

    public native String[] nativeGetOnlineRemoteUsers(long surfaceRendererHandler);

    public native boolean nativeIsUserOnline(long surfaceRendererHandler, String uid);

    public native boolean nativeIsSpeakerOn(long surfaceRendererHandler);

    public native int nativeSetAudioDeviceType(long surfaceRendererHandler, int routeType, int audioFocusStatus, boolean deviceChanged);

    public native int nativeRespondMessageNotification(long surfaceRendererHandler, String messageId, String businessType, String data);

    public native int nativeUplinkChannelMessage(long surfaceRendererHandler, String cmd, String msg);

    public native int nativeSetExternalAudioSource(long surfaceRendererHandler, boolean enable, int sampleRate, int numOfChannels);

    public native int nativePushExternalAudioFrameRawData(long surfaceRendererHandler, byte[] data, int len, long timeStamp);

    public native int nativeSetExternalAudioVolume(long surfaceRendererHandler, int playVolume);

    public native int nativeGetExternalAudioVolume(long surfaceRendererHandler);

    public native int nativeSetMixedWithMic(long surfaceRendererHandler, boolean enable);

    public native int nativeSetExteranlAudioRender(long surfaceRendererHandler, boolean enable, int sampleRate, int channels);

    public native int nativePushExternalAudioRenderRawData(long surfaceRendererHandler, byte[] data, int len, int sampleRate,int channels, long timeStamp);

    public native int nativeSetBeautyEffect(long surfaceRendererHandler, boolean enable, float whiteningLevel, float smoothnessLevel);

    public native int nativeSendMediaExtensionMsg(long surfaceRendererHandler, byte[] bytes, int repeatCount);

    public native void nativePostFeedback(long surfaceRendererHandler, String uid, String channelId, String desc, AliRtcFeedbackType type, long timeStamp);

    public native int nativeGetCurrentConnectionStatus(long surfaceRendererHandler);

    public native void nativeRegisterAudioVolumeCaptureCallback(long surfaceRendererHandler);

    public native int nativeSetPublishVideoStreamAttribute(long surfaceRendererHandler, int trackType, byte[] byteArray);

    public native void nativeUnRegisterAudioVolumeCaptureCallback(long surfaceRendererHandler);

    public native void nativeRegisterRawAudioCaptureCallback(long surfaceRendererHandler);

    public native void nativeUnRegisterRawAudioCaptureCallback(long surfaceRendererHandler);

    public native void nativeRegisterAudioCaptureCallback(long surfaceRendererHandler);

    public native void nativeUnRegisterAudioCaptureCallback(long surfaceRendererHandler);

    public native void nativeRegisterAudioRenderCallback(long surfaceRendererHandler);

    public native void nativeUnRegisterAudioRenderCallback(long surfaceRendererHandler);

    public native void nativeRegisterVideoCallback(long surfaceRendererHandler);

    public native void nativeUnRegisterVideoCallback(long surfaceRendererHandler);

    public native AliRtcVideoSampleInternal nativeGetVideoCaptureData(long surfaceRendererHandler, int trackType);

    public native AliRtcVideoSampleInternal nativeGetVideoPreEncoderData(long surfaceRendererHandler, int trackType);

    public native AliRtcVideoSampleInternal nativeGetVideoRenderData(long surfaceRendererHandler, String uid, int trackType);

    public native void nativeRegisterYUVDetectCallback(long surfaceRendererHandler);

    public native void nativeUnRegisterYUVDetectCallback(long surfaceRendererHandler);

    public native void nativeRegisterLocalVideoTextureCallback(long surfaceRendererHandler);

    public native void nativeUnRegisterLocalVideoTextureCallback(long surfaceRendererHandler);

    public native String nativeGetMediaInfo(long surfaceRendererHandler, String uid, String tracks, String[] objects);

    public native int nativeStartAudioCapture(long surfaceRendererHandler);

    public native int nativeStartAudioCapture2(long surfaceRendererHandler, boolean withPCMCallback);

    public native int nativeStopAudioCapture(long surfaceRendererHandler);

    public native int nativeStartAudioPlayer(long surfaceRendererHandler);

    public native int nativeStopAudioPlayer(long surfaceRendererHandler);

    public native void nativeSetDeviceOrientationMode(long surfaceRendererHandler, int deviceOrientationMode);

    public native int nativeStartAudioAccompany(long surfaceRendererHandler, String fileName, boolean onlyLocalPlay, boolean replace, int loopCycles);

    public native int nativeStopAudioAccompany(long surfaceRendererHandler);

    public native int nativeSetAudioAccompanyVolume(long surfaceRendererHandler, int playoutVolume);

    public native int nativeGetAudioAccompanyVolume(long surfaceRendererHandler);

    public native int nativeSetAudioAccompanyPublishVolume(long surfaceRendererHandler, int volume);

    public native int nativeGetAudioAccompanyPublishVolume(long surfaceRendererHandler);

    public native int nativeSetAudioAccompanyPlayoutVolume(long surfaceRendererHandler, int volume);

    public native int nativeGetAudioAccompanyPlayoutVolume(long surfaceRendererHandler);

    public native int nativePauseAudioAccompany(long surfaceRendererHandler);

    public native int nativeResumeAudioAccompany(long surfaceRendererHandler);

    public native int nativePreloadAudioEffect(long surfaceRendererHandler, int effectId, String filePath);

    public native int nativeUnloadAudioEffect(long surfaceRendererHandler, int effectId);

    public native int nativePlayAudioEffect(long surfaceRendererHandler, int effectId, String filePath, int loopCycle, boolean publish);

    public native int nativeStopAudioEffect(long surfaceRendererHandler, int effectId);

    public native int nativeStopAllAudioEffects(long surfaceRendererHandler);

    public native int nativeSetAudioEffectPublishVolume(long surfaceRendererHandler, int effectId, int volume);

    public native int nativeGetAudioEffectPublishVolume(long surfaceRendererHandler, int effectId);

    public native int nativeSetAudioEffectPlayoutVolume(long surfaceRendererHandler, int effectId, int volume);

    public native int nativeGetAudioEffectPlayoutVolume(long surfaceRendererHandler, int effectId);

    public native int nativeSetAllAudioEffectsPublishVolume(long surfaceRendererHandler, int volume);

    public native int nativeSetAllAudioEffectsPlayoutVolume(long surfaceRendererHandler, int volume);

    public native int nativePauseAudioEffect(long surfaceRendererHandler, int effectId);

    public native int nativePauseAllAudioEffects(long surfaceRendererHandler);

    public native int nativeResumeAudioEffect(long surfaceRendererHandler, int effectId);

    public native int nativeResumeAllAudioEffects(long surfaceRendererHandler);

    public native int nativeEnableEarBack(long surfaceRendererHandler, boolean enable);

    public native int nativeSetEarBackVolume(long surfaceRendererHandler, int volume);

    public native int nativeStartIntelligentDenoise(long surfaceRendererHandler);

    public native void nativeStopIntelligentDenoise(long surfaceRendererHandler);

    public native int nativeEnableMusicMode(long surfaceRendererHandler, boolean enable);

    public native int nativeSetChannelProfile(long surfaceRendererHandler, AliRTCSdkChannelProfile channelProfile);

    public native int nativeSetClientRole(long surfaceRendererHandler, AliRTCSdkClientRole clientRole);

    public native int nativeGetClientRole(long surfaceRendererHandler);

    public native boolean nativeStartRecord(long surfaceRendererHandler, int recordType, int recordFormat, String filePath, int sampleRate, int audioQuality, int videoQuality);

    public native int nativeStopRecord(long surfaceRendererHandler);

    public native int nativeGenerateTexture(long surfaceRendererHandler);

    public native void nativeApplicationWillBecomeActive(long surfaceRendererHandler);

    public native void nativeApplicationWillResignActive(long surfaceRendererHandler);

    public native void nativeReportAppBackgroundState(long surfaceRendererHandler, boolean isInBackground);

    public native void nativeApplicationMicInterrupt(long surfaceRendererHandler);

    public native void nativeApplicationMicInterruptResume(long surfaceRendererHandler);

    public native void nativeReportTelephoneInterruptState(long surfaceRendererHandler, boolean isInterrupt);

    public native int nativeMuteAllRemoteAudioPlaying(long surfaceRendererHandler, boolean mute);

    public native int nativeMuteAllRemoteVideoRendering(long surfaceRendererHandler, boolean mute);

    public native int nativeStartNetworkQualityProbeTest(long surfaceRendererHandler);

    public native int nativeStopNetworkQualityProbeTest(long surfaceRendererHandler);

    public native int nativeSnapshotVideo(long surfaceRendererHandler, String uid, int trackType);

    public native void nativeSetCurrentNetworkStatus(long surfaceRendererHandler, int networkStatus);

    public native void nativeSetCurrentNetworkType(long surfaceRendererHandler, int netType);

    /**
     * Static buffer setters that hand a ByteBuffer to native code. They are not tied to any one
     * engine handle.
     */
    public static native void nativeSetVideoByteBuffer(ByteBuffer buffer);

    public static native void nativeSetLocalVideoByteBuffer(ByteBuffer buffer);

    public static native void nativeSetRemoteVideoByteBuffer(ByteBuffer buffer);

    public static native void nativeSetAudioCaptureRawByteBuffer(ByteBuffer buffer);

    public static native void nativeSetAudioCaptureByteBuffer(ByteBuffer buffer);

    public static native void nativeSetAudioRenderByteBuffer(ByteBuffer buffer);

    public static native void nativeSetAudioFrameBeforeMixingByteBuffer(ByteBuffer buffer);

    public native int nativeStartChannelRelay(long surfaceRendererHandler, AliRtcAuthInfo[] authInfo);

    public native int nativeUpdateChannelRelay(long surfaceRendererHandler, AliRtcAuthInfo[] authInfo);

    public native int nativeStopChannelRelay(long surfaceRendererHandler);

    public native int nativeRefreshAuthInfo(long surfaceRendererHandler, AliRtcAuthInfo authInfo);

    public native int nativeEnablePlugin(long surfaceRendererHandler, String libraryName, String pluginName, int captureOrRender, int individualOrAll, byte[] data);

    public native int nativeRemovePlugin(long surfaceRendererHandler, int captureId);

    public native int nativeSetPluginOption(long surfaceRendererHandler, int pluginId, int option, byte[] data);

    public native int nativeGetPluginOption(long surfaceRendererHandler, int pluginId, int option, byte[] data);

    public native void nativeShowDebugView(long surfaceRendererHandler, String uid, int trackType);


    /**
     * Entry point for native events. The integer id picks the message class that decodes the
     * payload, and the listener callback then runs synchronously on the calling thread. Anything
     * thrown while decoding or inside a listener propagates back out of this method.
     */
    public void OnEventNotifyJNI2(int event, byte[] data) {
        // Both listeners must be set before anything is dispatched. If either is null, every event
        // is dropped, including events that would only use the other listener.
        if (null == mEventListener || null == mNotifyListener) {
            return;
        }

        switch (event) {
            case RTC_EVENT_ONJOINROOMRESULT_TYPE: {
                // unParcelable fills the message fields from data. The byte layout must match the
                // message class chosen for this event id, since the id alone selects the class.
                AliRtcEventMessage.AliRtcEngineResultWithCodeChannelElapsed message = new AliRtcEventMessage.AliRtcEngineResultWithCodeChannelElapsed();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onJoinChannelResult:result:" + message.code
                        + " channel:" + message.channel
                        + " elapsed:" + message.elapsed);
                mEventListener.onJoinChannelResult(message.code, message.channel, message.elapsed);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onJoinChannelResult");

            }
            break;

            case RTC_EVENT_ONLEAVEROOMRESULT_TYPE: {
                AliRtcEventMessage.AliRtcEngineResultWithCodeStats message = new AliRtcEventMessage.AliRtcEngineResultWithCodeStats();
                message.unParcelable(data);

                if (null != mEventListener) {
                    AlivcLog.i("AliRTCEngine", "[API][Callback]onLeaveChannelResult:result:" + message.code
                            + " duration:" + message.stats.callDuration);
                    mEventListener.onLeaveChannelResult(message.code, message.stats);
                    AlivcLog.i("AliRTCEngine", "[API][End][Callback]onLeaveChannelResult");
                }

            }
            break;

            case RTC_EVENT_ONREMOTEUSERONLINE_TYPE: {
                AliRtcEventMessage.AliRtcEngineResultWithUidElapsed message = new AliRtcEventMessage.AliRtcEngineResultWithUidElapsed();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onRemoteUserOnLineNotify:userId:" + message.uid
                        + " elapsed:" + message.elapsed);
                // The numeric uid is handed to the listener as its decimal string. Events 20 and
                // 45 pass their user id through without this conversion.
                mNotifyListener.onRemoteUserOnLineNotify(String.valueOf(message.uid), message.elapsed);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onRemoteUserOnLineNotify");
            }
            break;

            case RTC_EVENT_ONREMOTEUSEROFFLINE_TYPE: {
                AliRtcEventMessage.AliRtcEngineResultWithUidOfflineReason message = new AliRtcEventMessage.AliRtcEngineResultWithUidOfflineReason();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onRemoteUserOffLineNotify:userId:" + String.valueOf(message.uid) + " offline reason:" + message.offlieReason);
                mNotifyListener.onRemoteUserOffLineNotify(String.valueOf(message.uid), message.offlieReason);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onRemoteUserOffLineNotify");
            }
            break;

            case RTC_EVENT_ONREMOTETRACKAVAILABLE_TYPE: {
                AliRtcEventMessage.AliRtcRemoteTrackAvailable remoteTrackAvailable = new AliRtcEventMessage.AliRtcRemoteTrackAvailable();
                remoteTrackAvailable.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onRemoteTrackAvailableNotify:userid: " + remoteTrackAvailable.uid +
                        "&&audioTrack: " + remoteTrackAvailable.audioTrack + "&&videoTrack: " + remoteTrackAvailable.videoTrack);
                // The native track values are used directly as enum ordinals. A value outside the
                // range of AliRtcAudioTrack or AliRtcVideoTrack throws
                // ArrayIndexOutOfBoundsException before the listener is called.
                mNotifyListener.onRemoteTrackAvailableNotify(remoteTrackAvailable.uid, AliRtcAudioTrack.values()[remoteTrackAvailable.audioTrack],
                        AliRtcVideoTrack.values()[remoteTrackAvailable.videoTrack]);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onRemoteTrackAvailableNotify");
            }
            break;
            case RTC_EVENT_ONNETWORKQUALITYCHANGED_TYPE: {
                AliRtcEventMessage.AliRtcNetworkQuality networkQuality = new AliRtcEventMessage.AliRtcNetworkQuality();
                networkQuality.unParcelable(data);

                // Both quality values are indexed as ordinals of AliRtcNetworkQuality, so each
                // must be in range. For example, an enum with four constants accepts 0 to 3 only.
                // This event is passed on without any log lines.
                mEventListener.onNetworkQualityChanged(networkQuality.uid, AliRtcEngine.AliRtcNetworkQuality.values()[networkQuality.upQuality],
                        AliRtcEngine.AliRtcNetworkQuality.values()[networkQuality.downQuality]);

            }
            break;
            case RTC_EVENT_ONBYE_TYPE:

            {
                // Events 23 to 25 decode a result code. Warnings and errors also carry a text
                // message and go to the event listener, while bye goes to the notify listener.
                AliRtcEventMessage.AliRtcEngineResultWithCode message = new AliRtcEventMessage.AliRtcEngineResultWithCode();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onBye:code: " + message.code);
                mNotifyListener.onBye(message.code);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onBye");
            }
            break;

            case RTC_EVENT_ONOCCURWARNING_TYPE:

            {
                AliRtcEventMessage.AliRtcEngineResultWithCodeAndMessage message = new AliRtcEventMessage.AliRtcEngineResultWithCodeAndMessage();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onOccurWarning:warningEvent:" + message.code + "&&message:" + message.message);
                mEventListener.onOccurWarning(message.code, message.message);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onOccurWarning");

            }
            break;
            case RTC_EVENT_ONOCCURERROR_TYPE:
            {
                AliRtcEventMessage.AliRtcEngineResultWithCodeAndMessage message = new AliRtcEventMessage.AliRtcEngineResultWithCodeAndMessage();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onOccurError:errorCode:" + message.code + "&&message:" + message.message);
                mEventListener.onOccurError(message.code, message.message);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onOccurError");
            }
            break;

            case RTC_EVENT_ONPERFORMANCELOW_TYPE:
            {
                // This event carries no payload, so data is not decoded. The same holds for 27,
                // 32, 33 and 34.
                AlivcLog.i("AliRTCEngine", "[API][Callback]onPerformanceLow");
                mEventListener.onPerformanceLow();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onPerformanceLow");
            }
            break;

            case RTC_EVENT_ONPERFORMANCERECOVERY_TYPE:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]onPermormanceRecovery");
                mEventListener.onPermormanceRecovery();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onPermormanceRecovery");
            }
            break;

            case RTC_EVENT_ONFIRSTREMOTEVIDEOFRAMEDRAWN_TYPE:
            {
                AliRtcEventMessage.AliRtcFirstVideoFrameDrawn message = new AliRtcEventMessage.AliRtcFirstVideoFrameDrawn();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onFirstRemoteVideoFrameDrawn");
                mNotifyListener.onFirstRemoteVideoFrameDrawn(String.valueOf(message.uid), AliRtcVideoTrack.values()[message.videoTrack], message.width, message.height, message.elapsed);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onFirstRemoteVideoFrameDrawn");
            }
            break;

            case RTC_EVENT_ONFIRSTLOCALVIDEOFRAMEDRAWN_TYPE:
            {
                AliRtcEventMessage.AliRtcFirstVideoFrameDrawn message = new AliRtcEventMessage.AliRtcFirstVideoFrameDrawn();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onFirstLocalVideoFrameDrawn");
                // This reuses the remote first-frame message type. The uid and videoTrack fields
                // are decoded but not passed on, because the local callback takes only size and
                // elapsed time.
                mNotifyListener.onFirstLocalVideoFrameDrawn(message.width, message.height, message.elapsed);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onFirstLocalVideoFrameDrawn");
            }
            break;

            case RTC_EVENT_ONFIRSTPACKETSENT_TYPE:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnFirstPacketSent");
                AliRtcEventMessage.AliRtcFirstPacketSent message = new AliRtcEventMessage.AliRtcFirstPacketSent();
                message.unParcelable(data);

                // Audio and video are checked independently. One event can fire both the audio and
                // the video callback, only one of them, or neither when both tracks equal the "No"
                // value.
                if (message.audioTrack != AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                    mNotifyListener.onFirstAudioPacketSent(String.valueOf(message.userId), message.timeCost);
                }
                if (message.videoTrack != AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                    // Unlike the ordinal lookups elsewhere, the video track is converted through
                    // getAliRtcVideoTrack from its native value.
                    mNotifyListener.onFirstVideoPacketSent(String.valueOf(message.userId), AliRtcVideoTrack.getAliRtcVideoTrack(message.videoTrack), message.timeCost);
                }
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnFirstPacketSent");
            }
            break;

            case RTC_EVENT_ONFIRSTPACKETRECEIVED_TYPE:
            {
                AliRtcEventMessage.AliRtcFirstPacketReceived message = new AliRtcEventMessage.AliRtcFirstPacketReceived();
                message.unParcelable(data);

                // This log line indexes AliRtcAudioTrack with the audio field and AliRtcVideoTrack
                // with the video field. Both values must be valid ordinals of their enum, or
                // neither packet callback below is reached.
                AlivcLog.i("AliRTCEngine", "[API][Callback]onFirstPacketReceived: userId:" + message.uid + "&&audioTrack:" + AliRtcAudioTrack.values()[message.audioTrack] + "&&videoTrack.:" + AliRtcVideoTrack.values()[message.videoTrack] + "&&time_cost_ms:" + message.timeCost);
                if (message.audioTrack != AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                    mNotifyListener.onFirstAudioPacketReceived(String.valueOf(message.uid), message.timeCost);
                }
                if (message.videoTrack != AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                    mNotifyListener.onFirstVideoPacketReceived(String.valueOf(message.uid), AliRtcVideoTrack.getAliRtcVideoTrack(message.videoTrack), message.timeCost);
                }
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onFirstPacketReceived");
            }
            break;

            case RTC_EVENT_ONCONNECTIONLOST_TYPE:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]onConnectionLost");
                mEventListener.onConnectionLost();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onConnectionLost");
            }
            break;

            case RTC_EVENT_ONTRYTORECONNECT_TYPE:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnTryToReconnect");
                mEventListener.onTryToReconnect();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnTryToReconnect");
            }
            break;

            case RTC_EVENT_ONCONNECTIONRECOVERY_TYPE:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnConnectionRecovery");
                mEventListener.onConnectionRecovery();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnConnectionRecovery");
            }
            break;

            case RTC_EVENT_ONCONNECTIONSTATUSCHANGE_TYPE:
            {
                AliRtcEventMessage.AliRtcConnectionStatusChange message = new AliRtcEventMessage.AliRtcConnectionStatusChange();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onConnectionStatusChange");
                // The native status and reason values are mapped through lookup methods rather
                // than array indexing.
                mEventListener.onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus.getAliRtcConnectionStatus(message.connectionStatus), AliRtcEngine.AliRtcConnectionStatusChangeReason.getConnectionStatusChangeReason(message.connectionStatusChangeReason));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onConnectionStatusChange");
            }
            break;

            case RTC_EVENT_ONUSERAUDIOMUTED_TYPE:
            {
                // Audio mute (36) and video mute (37) share one message type. Only the event id
                // decides which callback receives it.
                AliRtcEventMessage.AliRtcUserMute message = new AliRtcEventMessage.AliRtcUserMute();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]OnUserAudioMuted");
                mNotifyListener.onUserAudioMuted(String.valueOf(message.uid), message.isMute);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnUserAudioMuted");
            }
            break;
            case RTC_EVENT_ONUSERVIDEOMUTED_TYPE:
            {
                AliRtcEventMessage.AliRtcUserMute message = new AliRtcEventMessage.AliRtcUserMute();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserVideoMuted");
                mNotifyListener.onUserVideoMuted(String.valueOf(message.uid), message.isMute);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserVideoMuted");
            }
            break;

            case RTC_EVENT_ONUSERAUDIOINTERRUPTEDBEGIN_TYPE:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserAudioInterruptedBegin");
                // Events 38 to 41 all decode just a uid. They differ only in which notify callback
                // is invoked.
                AliRtcEventMessage.AliRtcEngineResultWithUid message = new AliRtcEventMessage.AliRtcEngineResultWithUid();
                message.unParcelable(data);

                mNotifyListener.onUserAudioInterruptedBegin(String.valueOf(message.uid));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserAudioInterruptedBegin");
            }
            break;

            case RTC_EVENT_ONUSERAUDIOINTERRUPTEDENDED_TYPE:
            {
                AliRtcEventMessage.AliRtcEngineResultWithUid message = new AliRtcEventMessage.AliRtcEngineResultWithUid();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserAudioInterruptedEnded");
                mNotifyListener.onUserAudioInterruptedEnded(String.valueOf(message.uid));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserAudioInterruptedEnded");
            }
            break;

            case RTC_EVENT_ONUSERWILLRESIGNACTIVE_TYPE:
            {
                AliRtcEventMessage.AliRtcEngineResultWithUid message = new AliRtcEventMessage.AliRtcEngineResultWithUid();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserWillResignActive");
                mNotifyListener.onUserWillResignActive(String.valueOf(message.uid));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserWillResignActive");
            }
            break;

            case RTC_EVENT_ONUSERWILLBECOMEACTIVE_TYPE:
            {
                AliRtcEventMessage.AliRtcEngineResultWithUid message = new AliRtcEventMessage.AliRtcEngineResultWithUid();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserWillBecomeActive");
                mNotifyListener.onUserWillBecomeActive(String.valueOf(message.uid));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserWillBecomeActive");
            }
            break;
            case RTC_EVENT_ONUPDATEROLE_TYPE: {
                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserWillBecomeActive");
                AliRtcEventMessage.AliRtcUpdateRole message = new AliRtcEventMessage.AliRtcUpdateRole();
                message.unParcelable(data);

                // Roles arrive as native indices and are converted with fromNativeIndex before the
                // listener sees them.
                mEventListener.onUpdateRoleNotify(
                        AliRTCSdkClientRole.fromNativeIndex(message.oldRole),
                        AliRTCSdkClientRole.fromNativeIndex(message.newRole)
                );

                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserWillBecomeActive");
            }
            break;

            case RTC_EVENT_ONDOWNLINKMESSAGENOTIFY_TYPE: {
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnMessage");
                AliRtcEventMessage.AliRtcDownlinkMessage message = new AliRtcEventMessage.AliRtcDownlinkMessage();
                message.unParcelable(data);
                // Downlink message fields are forwarded unchanged, without string conversion of
                // the id.
                mNotifyListener.onMessage(message.tid,message.contentType,message.content);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnMessage");
            }
            break;
            case RTC_EVENT_ONUPLINKMESSAGERESPONSE_TYPE: {
                AliRtcEventMessage.AliRtcUplinkChannelMessage message = new AliRtcEventMessage.AliRtcUplinkChannelMessage();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]OnUplinkChannelMessage: result:" + message.result);
                // The result of an uplink channel message is delivered together with the content
                // type and content it refers to.
                mNotifyListener.onUplinkChannelMessage(
                        message.result,
                        message.contentType,
                        message.content
                );
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnUplinkChannelMessage");
            }
            break;
            case RTC_EVENT_ONFIRSTFRAMERECEIVED_TYPE: {
                AliRtcEventMessage.AliRtcFirstFrameReceived message = new AliRtcEventMessage.AliRtcFirstFrameReceived();
                message.unParcelable(data);

                // As in the packet-received case, each track field is indexed into its own enum
                // for logging, so both must be in range.
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnFirstFrameReceived: userId:" + message.userId + "&&audioTrack:" + AliRtcAudioTrack.values()[message.audioTrack] + "&&videoTrack.:" + AliRtcVideoTrack.values()[message.videoTrack] + "&&time_cost_ms:" + message.time_cost_ms);
                // Only the video track produces a callback. The audio field is read only for the
                // log line above.
                if (message.videoTrack != AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                    mNotifyListener.onFirstVideoFrameReceived(message.userId, AliRtcVideoTrack.getAliRtcVideoTrack(message.videoTrack), message.time_cost_ms);
                }
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onFirstPacketReceived");
            }
            break;
            case RTC_EVENT_ONFIRSTREMOTEAUDIODECODED_TYPE: {
                AliRtcEventMessage.AliRtcFirstRemoteAudioDecoded message = new AliRtcEventMessage.AliRtcFirstRemoteAudioDecoded();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onFirstRemoteAudioDecoded: userId:" + message.uid + "&& elapsed: " + message.elapsed);
                // Unlike most cases, this event is logged only before the callback.
                mNotifyListener.onFirstRemoteAudioDecoded(String.valueOf(message.uid), message.elapsed);
            }
            break;
            case RTC_EVENT_ONUSERVIDEOENABLED_TYPE: {
                AliRtcEventMessage.AliRtcUserVideoEnabled message = new AliRtcEventMessage.AliRtcUserVideoEnabled();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserVideoEnabled");
                mNotifyListener.onUserVideoEnabled(String.valueOf(message.uid), message.isEnable);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserVideoEnabled");
            }
            break;
            default: {
                // Ids without a case, such as 5 to 17, 21 and 46 to 53, are only logged as
                // warnings. No listener is called and no exception is raised.
                Log.w("AliRTCEngine", "wrong event id::event=" + event);
            }
        }
    }


    /**
     * Dispatches a native track-state event, picking the message layout by type code. If either
     * listener is null the event is dropped, even though only mEventListener is called here.
     */
    public void onTrackStateChangedJNI(int paramType, byte[] data)
    {
        if(mEventListener == null || mNotifyListener == null)
        {
            return;
        }

        // Codes 46 to 49 carry publish states (audio, video, dual stream, screen share), 50 to 52
        // carry subscribe states, and 53 carries a stream-type change. Any other code is ignored.
        switch (paramType)
        {
            case RTC_EVENT_ONAUDIOPUBLISHSTATECHANGED_TYPE:
            {
                AliRtcEventMessage.AliRtcPublishStateChannelMessage msg = new AliRtcEventMessage.AliRtcPublishStateChannelMessage();
                msg.unParcelable(data);
                // oldState and newState are used as enum ordinals, so a value outside the enum's
                // range throws ArrayIndexOutOfBoundsException on the calling thread. Reordering
                // the enum constants changes how native values map.
                mEventListener.onAudioPublishStateChanged(AliRtcPublishState.values()[msg.oldState], AliRtcPublishState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }

            case RTC_EVENT_ONVIDEOPUBLISHSTATECHANGED_TYPE:
            {
                AliRtcEventMessage.AliRtcPublishStateChannelMessage msg = new AliRtcEventMessage.AliRtcPublishStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[msg.oldState], AliRtcEngine.AliRtcPublishState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }
            case RTC_EVENT_ONDUALSTREAMPUBLISHSTATECHANGED_TYPE:
            {
                AliRtcEventMessage.AliRtcPublishStateChannelMessage msg = new AliRtcEventMessage.AliRtcPublishStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[msg.oldState], AliRtcEngine.AliRtcPublishState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }
            case RTC_EVENT_ONSCREENSHAREPUBLISHSTATECHANGED_TYPE:
            {
                AliRtcEventMessage.AliRtcPublishStateChannelMessage msg = new AliRtcEventMessage.AliRtcPublishStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[msg.oldState], AliRtcEngine.AliRtcPublishState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }

            case RTC_EVENT_ONAUDIOSUBSCRIBESTATECHANGED_TYPE:
            {
                AliRtcEventMessage.AliRtcSubscribeStateChannelMessage msg = new AliRtcEventMessage.AliRtcSubscribeStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onAudioSubscribeStateChanged(msg.uid, AliRtcEngine.AliRtcSubscribeState.values()[msg.oldState], AliRtcEngine.AliRtcSubscribeState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }

            case RTC_EVENT_ONVIDEOSUBSCRIBESTATECHANGED_TYPE:
            {
                AliRtcEventMessage.AliRtcSubscribeStateChannelMessage msg = new AliRtcEventMessage.AliRtcSubscribeStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onVideoSubscribeStateChanged(msg.uid, AliRtcEngine.AliRtcSubscribeState.values()[msg.oldState], AliRtcEngine.AliRtcSubscribeState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }

            case RTC_EVENT_ONSCREENSHARESUBSCRIBESTATECHANGED_TYPE:
            {
                AliRtcEventMessage.AliRtcSubscribeStateChannelMessage msg = new AliRtcEventMessage.AliRtcSubscribeStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onScreenShareSubscribeStateChanged(msg.uid, AliRtcEngine.AliRtcSubscribeState.values()[msg.oldState], AliRtcEngine.AliRtcSubscribeState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }
            case RTC_EVENT_ONSUBSCRIBESTREAMTYPECHANGED_TYPE:
            {
                AliRtcEventMessage.AliRtcVideoStreamTypeMessage msg = new AliRtcEventMessage.AliRtcVideoStreamTypeMessage();
                msg.unParcelable(data);
                mEventListener.onSubscribeStreamTypeChanged(msg.uid, AliRtcEngine.AliRtcVideoStreamType.values()[msg.oldStreamType], AliRtcEngine.AliRtcVideoStreamType.values()[msg.newStreamType], msg.elapseSinceLastState, msg.channel);
                break;
            }

        }

    }


    /**
     * Stores the native monitor handle, registers a network observer keyed by that handle, and
     * posts a one-time audio-manager start to the UI thread.
     */
    public void OnAliEngineDeviceMonitorInit(long handler)
    {
        AlivcLog.i("OnAliEngineDeviceMonitor","OnAliEngineDeviceMonitor,connect" + "monitorHandler" + "ionType:" + handler);

        // The handle is written under the same lock that the observer callbacks and UnInit read it
        // under.
        synchronized(mNetworkMonitorLock) {
             mMonitorHandler = handler;
        }

        NetworkMonitor.addNetworkObserver(new NetworkMonitor.NetworkObserver() {
            @Override
            public void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation netInfo, long monitorHandler) {
                AlivcLog.i("TAG","OnAliEngineDeviceMonitor,onNetworkConnect" + mMonitorHandler);

                synchronized(mNetworkMonitorLock) {
                    // Drops events that arrive after UnInit has reset the handle to 0, and events
                    // for an observer registered under a different handle.
                    if (mMonitorHandler == 0){
                        return;
                    }
                    if(mMonitorHandler != monitorHandler) {
                        return;
                    }

                    // Status 0 means connected; onNetworkDisconnect reports 1.
                    nativeSetCurrentNetworkStatus(monitorHandler, 0);
                }
            }

            @Override
            public void onNetworkDisconnect(long networkHandle, long monitorHandler) {
                AlivcLog.i("TAG","OnAliEngineDeviceMonitor,onNetworkDisconnect,monitorHandler:" + monitorHandler);

                synchronized(mNetworkMonitorLock) {
                    if (mMonitorHandler == 0){
                        return;
                    }
                    if(mMonitorHandler != monitorHandler) {
                        return;
                    }

                    nativeSetCurrentNetworkStatus(monitorHandler, 1);
                }

            }

            @Override
            public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType,long monitorHandler) {
                AlivcLog.i("OnAliEngineDeviceMonitor","OnAliEngineDeviceMonitor,onConnectionTypeChanged,connectionType:" + connectionType.ordinal());

                synchronized(mNetworkMonitorLock) {

                    // This callback does nothing until mRtcEngineHandler is non-zero, and drops
                    // types for an observer registered under a different monitor handle.
                    if(mRtcEngineHandler == 0){
                        return;
                    }

                    if(mMonitorHandler != monitorHandler){
                        return;
                    }

                    // Unknown cellular, Bluetooth and "none" types are never forwarded, so native
                    // keeps whatever type it was last given.
                    if (connectionType.ordinal() == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_UNKNOWN_CELLULAR.ordinal() ||
                        connectionType.ordinal() == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_BLUETOOTH.ordinal() ||
                        connectionType.ordinal() == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE.ordinal()){
                        return;
                    }



                    // The enum ordinal is sent as the type value. Reordering ConnectionType
                    // changes what native receives.
                    nativeSetCurrentNetworkType(monitorHandler, connectionType.ordinal());
                }

            }
        },mMonitorHandler);

        // This synchronizes on the ReentrantLock's object monitor, not through lock(). It only
        // covers posting the Runnable, not running it.
        synchronized(audioManagerLock) {

            // The checks below run later on the UI thread, so mContext and mSdk are read when the
            // Runnable runs, not when it is posted.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mContext == null) {
                        return;
                    }

                    if(!mSdk){
                        return;
                    }

                    // audioManager is static, so only the first init in the process creates and
                    // starts it. Later inits just log. The callbacks stay bound to the engine
                    // instance that started it.
                    if (audioManager == null) {
                        audioManager = AppRTCAudioManager.create(mContext.getApplicationContext());
                        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
                            // This method will be called when the audio devices change,
                            // e.g. when wired headset is plugged in or unplugged.
                            @Override
                            public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {

                                // Device changes before init or after UnInit has cleared the
                                // handle are ignored.
                                if (mMonitorHandler == 0){
                                    return;
                                }

                                AlivcLog.i("AliRTCEngine","::audio::onAudioManagerDevicesChanged: " + availableAudioDevices +", selected: " + audioDevice);
                                if(mNotifyListener != null) {
                                // The route is reset on every change, so a device with no mapping
                                // leaves Default in place.
                                routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_Default;
                                switch (audioDevice) {
                                    case SPEAKER_PHONE: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_Speakerphone;
                                        break;
                                    }
                                    case WIRED_HEADSET: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_Headset;
                                        break;
                                    }
                                    case WIRED_HEADSET_NO_MIC:{
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_HeadsetNoMic;
                                        break;
                                    }
                                    case EARPIECE: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_Earpiece;
                                        break;
                                    }
                                    case BLUETOOTH: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_BlueTooth;
                                        break;
                                    }
                                    case BLUETOOTH_NO_MIC: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_LoudSpeaker;
                                        break;
                                    }
                                    default:break;
                                }

                                synchronized(mNetworkMonitorLock) {
                                    // A Default route is neither sent to native nor reported to
                                    // the listener. routeType still keeps Default for later focus
                                    // reports.
                                    if (routeType != AliRtcAudioRouteType.AliRtcAudioRouteType_Default) {
                                        // The last argument is true for a device change; focus
                                        // changes pass false with the same route and focus values.
                                        nativeSetAudioDeviceType(mMonitorHandler, routeType.getValue(), audiofocusStatus, true);
                                        mNotifyListener.onAudioRouteChanged(routeType);
                                    }
                                }
                               }


                                // port type: 0 default, 1 bluetooth, 2 usb camera (takes precedence)
                                int currentPort = 0;
                                if (mUsbCameraStatus) {
                                    currentPort = 2;
                                } else {
                                    if(audioDevice== AppRTCAudioManager.AudioDevice.BLUETOOTH){
                                        currentPort = 1;
                                    }

                                }
                                AlivcLog.i("AliRTCEngine","onAudioDeviceChanged: CurrentPort type: " + currentPort);
                            }

                            @Override
                            public void onPhoneStateChanged(int state) {
                                // Phone-state events are ignored until the engine handle is set.
                                // The interrupt state is reported on the monitor handle while it is
                                // set, and the mic is paused or resumed on the engine handle.
                                if(mRtcEngineHandler==0){
                                    return;
                                }
                                switch (state) {
                                    // Returning to idle clears the interrupt and resumes the mic.
                                    // Ringing and off-hook both interrupt it. Other states do
                                    // nothing.
                                    case TelephonyManager.CALL_STATE_IDLE: {
                                        if (mMonitorHandler != 0) nativeReportTelephoneInterruptState(mMonitorHandler,false);
                                        nativeApplicationMicInterruptResume(mRtcEngineHandler);
                                        break;
                                    }
                                    case TelephonyManager.CALL_STATE_RINGING: {
                                        Log.e("AliRTCEngine", "电话响铃");
                                        if (mMonitorHandler != 0) nativeReportTelephoneInterruptState(mMonitorHandler,true);
                                        nativeApplicationMicInterrupt(mRtcEngineHandler);
                                        break;
                                    }
                                    case TelephonyManager.CALL_STATE_OFFHOOK: {
                                        if (mMonitorHandler != 0) nativeReportTelephoneInterruptState(mMonitorHandler,true);
                                        nativeApplicationMicInterrupt(mRtcEngineHandler);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onAudioFocusChanged(int focusChange) {
                                AlivcLog.i("AliRTCEngine","onAudioFocusChanged focusChange: " + focusChange);

                                synchronized(mNetworkMonitorLock) {
                                    if(mNotifyListener!=null) {

                                        // The focus value is kept so later route changes send it
                                        // too. It starts at 1 until the first focus event.
                                        audiofocusStatus = focusChange;
                                        // Sends the most recent route, which is still Default if
                                        // no mapped device change has happened yet, while the
                                        // monitor handle is set.
                                        if (mMonitorHandler != 0) {
                                            nativeSetAudioDeviceType(mMonitorHandler, routeType.getValue(), audiofocusStatus, false);
                                        }
                                        mNotifyListener.onAudioFocusChange(focusChange);
                                    }
                                }
                            }
                        });

                    } else {
                        AlivcLog.i("AliRTCEngine","audioManager != null");
                    }

                }
            });

        }
    }

    /**
     * Unregisters the observer and clears the handle only when the given handle matches the stored
     * one. A repeated or mismatched call is a no-op. The static audio manager is left running.
     */
    public void OnAliEngineDeviceMonitorUnInit(long handler) {
        synchronized(mNetworkMonitorLock) {

            AlivcLog.i("OnAliEngineDeviceMonitor","OnAliEngineDeviceMonitor,OnAliEngineDeviceMonitorUnInit");
            if (mMonitorHandler == 0){
                return;
            }
            if(mMonitorHandler != handler ){
                return;
            }

            // Removal happens before the handle is cleared, inside the lock, so a callback that
            // takes the lock afterwards sees 0 and returns.
            NetworkMonitor.removeNetworkObserver(handler);
            mMonitorHandler = 0;
        }
    }

    /**
     * Converts a native stats message into AliRtcStats for the notify listener. Nothing is parsed
     * when the listener is null.
     */
    public void OnAliRtcStatsJNI(byte[] data)
    {
        if (mNotifyListener != null) {

            AliRtcEventMessage.AliRtcStatsMessage msg = new AliRtcEventMessage.AliRtcStatsMessage();
            msg.unParcelable(data);
            AliRtcStats stats = new AliRtcStats();
            stats.sentKbitrate = msg.sent_kbitrate;
            stats.rcvdKbitrate = msg.rcvd_kbitrate;
            stats.sentBytes = msg.sent_bytes;
            stats.rcvdBytes = msg.rcvd_bytes;
            float myPicCpuUsage = 0;
            float totalSysCpuUsage = 0;
            // Without a CPU tracker both CPU fields are reported as 0 rather than left unset.
            if (mProcessCpuTracker != null) {
                myPicCpuUsage = mProcessCpuTracker.getMyPicCpuPercent();
                totalSysCpuUsage = mProcessCpuTracker.getTotalSysCpuPercent();
            }
            stats.cpuUsage = myPicCpuUsage;
            stats.systemCpuUsage = totalSysCpuUsage;

            stats.videoRcvdKbitrate = msg.video_rcvd_kbitrate;
            stats.videoSentKbitrate = msg.video_sent_kbitrate;
            stats.callDuration = msg.call_duration;
            stats.sentLossRate = msg.sent_loss_rate;
            stats.sentLossPkts = msg.sent_loss_pkts;
            stats.sentExpectedPkts = msg.sent_expected_pkts;
            stats.rcvdLossRate = msg.rcvd_loss_rate;
            stats.rcvdLossPkts = msg.rcvd_loss_pkts;
            stats.rcvdExpectedPkts = msg.rcvd_expected_pkts;
            stats.lastmileDelay = msg.lastmile_delay;

            mNotifyListener.onAliRtcStats(stats);
        }
    }

    public void OnAliRTCLocalAudioStatsJNI(byte[] data)
    {

        if(mNotifyListener==null)
        {
            return;
        }


        AliRtcEventMessage.AliRtcLocalAudioStats msg = new AliRtcEventMessage.AliRtcLocalAudioStats();
        msg.unParcelable(data);

        AliRtcLocalAudioStats stats = new AliRtcLocalAudioStats();
        // The native track index is converted through fromNativeIndex, not used as an ordinal.
        stats.track = AliRtcAudioTrack.fromNativeIndex(msg.audioTrack);
        stats.sentSamplerate = msg.sent_samplerate;
        stats.numChannel = msg.num_channel;
        stats.sentBitrate = msg.sent_bitrate;

        mNotifyListener.onRtcLocalAudioStats(stats);


    }

    public void OnAliRTCRemoteAudioStatsJNI(byte[] data)
    {

        if(mNotifyListener==null)
        {
            return;
        }


        AliRtcEventMessage.AliRtcRemoteAudioStats msg = new AliRtcEventMessage.AliRtcRemoteAudioStats();

        msg.unParcelable(data);

        AliRtcRemoteAudioStats stats = new AliRtcRemoteAudioStats();
        // Same native-index conversion as for local audio stats. userId comes straight from the
        // message.
        stats.audioTrack = AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(msg.audioTrack);
        stats.quality = msg.quality;
        stats.audioLossRate = msg.audio_loss_rate;
        stats.rcvdBitrate = msg.rcvd_bitrate;
        stats.totalFrozenTimes = msg.total_frozen_times;
        stats.network_transport_delay = msg.network_transport_delay;
        stats.jitter_buffer_delay = msg.jitter_buffer_delay;
        stats.userId = msg.user_id;
        mNotifyListener.onRtcRemoteAudioStats(stats);

    }

    public void OnAliRTCLocalVideoStatsJNI(byte[] data)
    {

        if(mNotifyListener==null)
        {
            return;
        }

        AliRtcEventMessage.AliRtcLocalVideoStats msg = new AliRtcEventMessage.AliRtcLocalVideoStats();
        msg.unParcelable(data);

        AliRtcLocalVideoStats stats = new AliRtcLocalVideoStats();
        // The video track is converted through getAliRtcVideoTrack rather than by indexing
        // values().
        stats.track = AliRtcVideoTrack.getAliRtcVideoTrack(msg.videoTrack);
        stats.sentBitrate = msg.sentBitrate;
        stats.sentFps = msg.sentFps;
        stats.encodeFps = msg.encodeFps;


        mNotifyListener.onRtcLocalVideoStats(stats);

    }

    /**
     * Dropped when there is no notify listener or the payload is null. The track label is mapped
     * to the public track enum, and the other fields are copied one to one.
     */
    public void OnAliRTCRemoteVideoStatsJNI(byte[] data) {
        if (mNotifyListener == null) {
            return;
        }
        if (data == null) {
            return;
        }

        AliRtcEventMessage.AliRtcRemoteVideoStats internalRemoteVideoStats = new AliRtcEventMessage.AliRtcRemoteVideoStats();
        internalRemoteVideoStats.unParcelable(data);
        AliRtcEngine.AliRtcRemoteVideoStats remoteVideoStats = new AliRtcEngine.AliRtcRemoteVideoStats();
        remoteVideoStats.track = AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(internalRemoteVideoStats.trackLabel);
        remoteVideoStats.width = internalRemoteVideoStats.width;
        remoteVideoStats.height = internalRemoteVideoStats.height;
        remoteVideoStats.decodeFps = internalRemoteVideoStats.decodeFps;
        remoteVideoStats.renderFps = internalRemoteVideoStats.renderFps;
        remoteVideoStats.frozenTimes = internalRemoteVideoStats.frozenTimes;
        remoteVideoStats.userId = internalRemoteVideoStats.userId;
        mNotifyListener.onRtcRemoteVideoStats(remoteVideoStats);
    }

    //jni回调
    //网络探测回调
    public void OnLastmileDetectResultWithQualityJNI(byte[] networkQuality) {
        // The quality code from the message indexes AliRtcNetworkQuality.values() directly. It
        // must lie within 0..values().length-1, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        if (mEventListener != null) {
            AliRtcEventMessage.AliNetworkQualityProbeTest networkQualityProbeTest = new AliRtcEventMessage.AliNetworkQualityProbeTest();
            networkQualityProbeTest.unParcelable(networkQuality);
            AlivcLog.i("AliRTCEngine", "[API][Callback]onNetworkQualityProbeTestJNI: networkQuality:"+AliRtcNetworkQuality.values()[networkQualityProbeTest.networkQuality]);
            mEventListener.onNetworkQualityProbeTest(AliRtcNetworkQuality.values()[networkQualityProbeTest.networkQuality]);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]onNetworkQualityProbeTestJNI");
        }
    }

    public void OnAudioPlayingStateChangedJNI(byte[] playStatus) {
        if (mNotifyListener != null) {
            AliRtcEventMessage.AliRtcAudioPlayingStateChanged audioPlayingStateChanged = new AliRtcEventMessage.AliRtcAudioPlayingStateChanged();
            audioPlayingStateChanged.unParcelable(playStatus);
            AlivcLog.i("AliRTCEngine", "[API][Callback]onAudioPlayingStateChanged: audioPlayingStatus:"+AliRtcAudioPlayingStateCode.fromNativeIndex(audioPlayingStateChanged.playStatus));
            // The state comes from the message, but the error code is always
            // AliRtcAudioPlayingNoError whatever the payload says.
            mNotifyListener.onAudioPlayingStateChanged(AliRtcAudioPlayingStateCode.fromNativeIndex(audioPlayingStateChanged.playStatus), AliRtcAudioPlayingErrorCode.AliRtcAudioPlayingNoError);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]onAudioPlayingStateChanged");
        }
    }

    public void OnRemoteAudioAccompanyStartedJNI(String uid) {
        if (mNotifyListener != null) {
            AlivcLog.i("AliRTCEngine", "[API][Callback]OnRemoteAudioAccompanyStartedJNI: " + uid);
            mNotifyListener.onRemoteAudioAccompanyStarted(uid);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnRemoteAudioAccompanyStartedJNI");
        }
    }

    public void OnRemoteAudioAccompanyFinishedJNI(String uid) {
        if (mNotifyListener != null) {
            AlivcLog.i("AliRTCEngine", "[API][Callback]OnRemoteAudioAccompanyFinishedJNI: " + uid);
            mNotifyListener.onRemoteAudioAccompanyFinished(uid);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnRemoteAudioAccompanyFinishedJNI");
        }
    }

    public void OnAudioEffectFinishedJNI(int soundId) {
        if (mNotifyListener != null) {
            AlivcLog.i("AliRTCEngine", "[API][Callback]OnAudioEffectFinished: " + soundId);
            mNotifyListener.onAudioEffectFinished(soundId);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnAudioEffectFinished");
        }
    }

    public static String OnCollectPlatformProfile() {
        AlivcLog.i("AliRTCEngine", "[JNI][CallBack]OnCollectPlatformProfile");
        //os version
        return getOsInfo();
    }

    public static String OnFetchChipsetInfo() {
        return Build.HARDWARE;
    }

    /**
     * Returns "" when there is no context. Otherwise it returns a JSON object whose values are all
     * strings. Figures from a missing tracker or monitor stay "0". If an exception is thrown
     * partway, the fields already put are still returned.
     */
    public static String OnFetchPerformanceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (mContext == null) {
                return "";
            }
            float cpuPercent = 0;
            float sysCpuPercent = 0;
            long memoryUsage = 0;
            long systemMemoryUsage = 0;
            long systemTotalMemory = 0;
            if (mProcessCpuTracker != null) {
                cpuPercent = mProcessCpuTracker.getMyPicCpuPercent();
                sysCpuPercent = mProcessCpuTracker.getTotalSysCpuPercent();
            }
            jsonObject.putOpt("cpu_usage", String.valueOf(cpuPercent));
            jsonObject.putOpt("system_cpu_usage", String.valueOf(sysCpuPercent));

            if (mMemoryMonitor != null) {
                memoryUsage = mMemoryMonitor.getMemoryUsageCurrentByPid();
                systemMemoryUsage = mMemoryMonitor.getSystemMemoryUse();
                systemTotalMemory = mMemoryMonitor.getSystemTotalMemory();
            }
            jsonObject.putOpt("mem_usage", String.valueOf(memoryUsage));
            jsonObject.putOpt("system_mem_usage", String.valueOf(systemMemoryUsage));
            jsonObject.putOpt("system_total_mem", String.valueOf(systemTotalMemory));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static boolean OnFetchAudioPermissionInfo() {
        Log.i("AliRTCEngine", "[JNI][CallBack]OnFetchAudioPermissionInfo");
        if (mContext == null)
            return false;
        // Below API 23 the record permission is granted at install time, so true is returned
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return WebRtcAudioUtils.hasPermission(mContext.getApplicationContext(), "android.permission.RECORD_AUDIO");

        }
        return true;
    }

    /**
     * Port type codes: 2 while the USB camera status is set (this wins over everything else), 1
     * when the selected audio device is Bluetooth, 0 otherwise or when there is no audio manager.
     */
    public static String OnFetchAudioDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            int portType = 0;
            if (mUsbCameraStatus) {
                portType = 2;
            } else {
                if (audioManager != null) {
                    AppRTCAudioManager.AudioDevice selectDevice = audioManager.getSelectedAudioDevice();
                    portType = selectDevice == AppRTCAudioManager.AudioDevice.BLUETOOTH ? 1 : 0;
                }
            }
            jsonObject.putOpt("AudioPortType", portType);
            AlivcLog.i("AliRTCEngine", "[JNI][CallBack]onFetchAudioDeviceInfo,CurrentPort type: " + portType);
        } catch (Exception ignored) {
            AlivcLog.i("AliRTCEngine", "onFetchAudioDeviceInfo:");
        }
        return jsonObject.toString();
    }

    public static int OnFetchDeviceOrientation() {
        return mOrientation;
    }

    public int GetApiLevel() {
        AlivcLog.i("AliRTCEngine", "[API][End][Callback]GetApiLevel");
        return Build.VERSION.SDK_INT;
    }

    /**
     * -1 when there is no context or no Wi-Fi connection info. Otherwise the RSSI in dBm as
     * WifiManager reports it.
     */
    public static int OnGetNetWorkRSSIJNI() {
        if (mContext == null)
            return -1;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            return wifiInfo.getRssi();
        } else {
            return -1;
        }

    }

    public void OnMediaRecordEventJNI(byte[] data) {
        if (mNotifyListener != null) {
            AliRtcEventMessage.AliRtcMediaRecordEvent mediaRecordEvent = new AliRtcEventMessage.AliRtcMediaRecordEvent();
            mediaRecordEvent.unParcelable(data);
            AlivcLog.i("AliRTCEngine", "[API][Callback]onMediaRecordEvent: event:"+mediaRecordEvent.event+ "&&file_path:"+mediaRecordEvent.filePath);
            mNotifyListener.onMediaRecordEvent(mediaRecordEvent.event,mediaRecordEvent.filePath);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]onMediaRecordEvent");
        }
    }


    public static boolean OnFetchFileWritePermissionInfoJNI() {
        AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnFetchFileWritePermissionInfoJNI");
        if (mContext == null)
            return false;

        // True means the storage write permission is held.
        return mContext.getApplicationContext().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private static TextView audioInfo = null, videoInfo = null, networkInfo = null;

    /**
     * The payload is unpacked on the calling thread. Only the view work is posted to the UI
     * thread, because views may only be touched there. The three TextViews are static and reused
     * across calls. They are created lazily with mContext.
     */
    public static void OnShowDebugInfoJNI(final int showType, final byte[] data) {
        final AliRtcEventMessage.AliRtcDebugInfoMessage debugInfoMessage = new AliRtcEventMessage.AliRtcDebugInfoMessage();
        debugInfoMessage.unParcelable(data);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (localView == null) {
                    return;
                }
                // showType 0 clears the overlay and shows nothing.
                if (showType == 0) {
                    localView.removeAllViews();
                    return;
                }
				
                if (audioInfo == null) {
                    audioInfo = new TextView(mContext);
                    audioInfo.setTextColor(Color.WHITE);
                } else {
                     // A reused TextView may still be attached from the last call. addView throws
                     // if the child already has a parent, so it is detached first.
                     localView.removeView(audioInfo);
                }
                if (videoInfo == null) {
                    videoInfo = new TextView(mContext);
                    videoInfo.setTextColor(Color.WHITE);
                } else {
                     localView.removeView(videoInfo);
                }
                if (networkInfo == null) {
                    networkInfo = new TextView(mContext);
                    networkInfo.setTextColor(Color.WHITE);
                } else {
                     localView.removeView(networkInfo);
                }
				
                // Clears anything else in the container, so only this message's sections remain.
                if (localView != null) {
                    localView.removeAllViews();
                }

                // Each section is added only when its text is non-empty. For example, a message
                // with only network info shows a single line.
                if (!TextUtils.isEmpty(debugInfoMessage.audioInfo) && localView != null) {
                    audioInfo.setText("AudioDebugInfo:" + debugInfoMessage.audioInfo);
                    localView.addView(audioInfo);
                }
                if (!TextUtils.isEmpty(debugInfoMessage.videoInfo) && localView != null) {
                    videoInfo.setText("VideoDebugInfo:" + debugInfoMessage.videoInfo);
                    localView.addView(videoInfo);
                }
                if (!TextUtils.isEmpty(debugInfoMessage.networkInfo) && localView != null) {
                    networkInfo.setText("NetWorkDebugInfo:" + debugInfoMessage.networkInfo);
                    localView.addView(networkInfo);
                }
            }
        });
    }
	
    public void OnMediaExtensionMsgReceived(String userId, byte[] message) {
        if (mNotifyListener != null) {
            mNotifyListener.onMediaExtensionMsgReceived(userId, message);
        }
    }

    /**
     * The lock serializes volume callbacks, so the observer receives one report at a time. A null
     * payload is ignored. A null speaker list is only logged.
     */
    public void OnAudioCaptureVolumeDataJNI(byte[] data) {
        synchronized (mAudioVolumeLock) {
            if (data != null) {
                AliRtcEventMessage.AliRtcAudioVolumeMessage audioVolumeMessage = new AliRtcEventMessage.AliRtcAudioVolumeMessage();
                audioVolumeMessage.unParcelable(data);
                if(audioVolumeMessage.speakers != null) {
                    // One entry per speaker, in the order the message lists them. The total volume
                    // is passed alongside.
                    ArrayList<AliRtcAudioVolume> user_info = new ArrayList<AliRtcAudioVolume>();
                    for (int i = 0; i < audioVolumeMessage.speakers.length; ++i) {
                        AliRtcAudioVolume audioVolume = new AliRtcAudioVolume();
                        audioVolume.mUserId = audioVolumeMessage.speakers[i].uid;
                        audioVolume.mVolume = audioVolumeMessage.speakers[i].volume;
                        audioVolume.mSpeechstate = audioVolumeMessage.speakers[i].speechState;
                        user_info.add(audioVolume);
                    }

                    if (mAliRtcAudioVolumeObserver != null) {
                        mAliRtcAudioVolumeObserver.onAudioVolume(user_info, audioVolumeMessage.totalVolume);
                    }
                } else {
                    AlivcLog.i("AliRTCEngine","OnAudioCaptureVolumeDataJNI,audio speakers volume is null.");
                }
            }
        }
    }

    /**
     * 本地原始音频数据
     */
    public void OnRawDataAudioFrameJNI(long dataPtr, int numSamples, int bytesPerSample, int numChannels, int sampleRate, int samplesPerSec,
                                       int bufferLength) {
        synchronized (mExternAudioObserverSync) {
            if (mExternAudioObserver != null) {
                if (bufferLength > 0 && byteBufferAudioCaptureRaw != null) {
                    byte[] buf = new byte[bufferLength];
                    // Example with bufferLength 1920: limit 1920, get() advances position to 1920,
                    // and flip() resets position to 0 with limit 1920. That way put() overwrites
                    // the same 1920 bytes.
                    byteBufferAudioCaptureRaw.limit(bufferLength);
                    byteBufferAudioCaptureRaw.get(buf);
                    byteBufferAudioCaptureRaw.flip();
                    AliRtcAudioSample aliAudioSample = new AliRtcAudioSample();
                    // dataPtr is passed through alongside the copied bytes. The other fields
                    // describe the format as reported by the caller.
                    aliAudioSample.dataPtr = dataPtr;
                    aliAudioSample.data = buf;
                    aliAudioSample.numSamples = numSamples;
                    aliAudioSample.bytesPerSample = bytesPerSample;
                    aliAudioSample.numChannels = numChannels;
                    aliAudioSample.sampleRate = sampleRate;
                    aliAudioSample.samplesPerSec = samplesPerSec;
                    mExternAudioObserver.onCaptureRawData(aliAudioSample);
                    // Writes the observer's bytes back. The final flip() leaves position 0 and
                    // limit bufferLength for the next frame.
                    byteBufferAudioCaptureRaw.put(buf);
                    byteBufferAudioCaptureRaw.flip();
                }
            }
        }
    }


    /**
     * 本地麦克风音频数据
     */
    public void OnPublishAudioFrameJNI(long dataPtr, int numSamples, int bytesPerSample, int numChannels, int sampleRate, int samplesPerSec,
                                       int bufferLength) {
        synchronized (mExternAudioObserverSync) {
            if (mExternAudioObserver != null) {
                if (bufferLength > 0 && byteBufferAudioCapture != null) {
                    byte[] buf = new byte[bufferLength];
                    byteBufferAudioCapture.limit(bufferLength);
                    byteBufferAudioCapture.get(buf);
                    byteBufferAudioCapture.flip();
                    AliRtcAudioSample aliAudioSample = new AliRtcAudioSample();
                    aliAudioSample.dataPtr = dataPtr;
                    aliAudioSample.data = buf;
                    aliAudioSample.numSamples = numSamples;
                    aliAudioSample.bytesPerSample = bytesPerSample;
                    aliAudioSample.numChannels = numChannels;
                    aliAudioSample.sampleRate = sampleRate;
                    aliAudioSample.samplesPerSec = samplesPerSec;
                    mExternAudioObserver.onCaptureData(aliAudioSample);
                    byteBufferAudioCapture.put(buf);
                    byteBufferAudioCapture.flip();
                }
            }
        }
    }

    /**
     * 远端下行音频数据
     */
    public void OnSubscribeAudioFrameJNI(long dataPtr, int numSamples, int bytesPerSample, int numChannels, int sampleRate, int samplesPerSec,
                                         int bufferLength) {
        synchronized (mExternAudioObserverSync) {
            if (mExternAudioObserver != null) {

                if (bufferLength > 0 && byteBufferRenderAudio != null) {
                    byte[] buf = new byte[bufferLength];
                    byteBufferRenderAudio.limit(bufferLength);
                    byteBufferRenderAudio.get(buf);
                    byteBufferRenderAudio.flip();
                    AliRtcAudioSample aliAudioSample = new AliRtcAudioSample();
                    aliAudioSample.dataPtr = dataPtr;
                    aliAudioSample.data = buf;
                    aliAudioSample.numSamples = numSamples;
                    aliAudioSample.bytesPerSample = bytesPerSample;
                    aliAudioSample.numChannels = numChannels;
                    aliAudioSample.sampleRate = sampleRate;
                    aliAudioSample.samplesPerSec = samplesPerSec;
                    mExternAudioObserver.onRenderData(aliAudioSample);
                    byteBufferRenderAudio.put(buf);
                    byteBufferRenderAudio.flip();
                }
            }
        }
    }


    /**
     * 远端用户混音前的音频数据
     */
    public void OnPlaybackAudioFrameBeforeMixingJNI(String uid, long dataPtr, int numSamples, int bytesPerSample, int numChannels, int sampleRate, int samplesPerSec,
                                                    int bufferLength) {
        synchronized (mExternAudioObserverSync) {
            if (mExternAudioObserver != null) {
                // Same copy-out and write-back as the other audio callbacks, with the remote uid
                // passed to the observer.
                if (bufferLength > 0) {
                    byte[] buf = new byte[bufferLength];
                    byteBufferAudioFrameBeforeMixing.limit(bufferLength);
                    byteBufferAudioFrameBeforeMixing.get(buf);
                    byteBufferAudioFrameBeforeMixing.flip();
                    AliRtcAudioSample aliAudioSample = new AliRtcAudioSample();
                    aliAudioSample.dataPtr = dataPtr;
                    aliAudioSample.data = buf;
                    aliAudioSample.numSamples = numSamples;
                    aliAudioSample.bytesPerSample = bytesPerSample;
                    aliAudioSample.numChannels = numChannels;
                    aliAudioSample.sampleRate = sampleRate;
                    aliAudioSample.samplesPerSec = samplesPerSec;
                    mExternAudioObserver.onPlaybackAudioFrameBeforeMixing(uid, aliAudioSample);
                    byteBufferAudioFrameBeforeMixing.put(buf);
                    byteBufferAudioFrameBeforeMixing.flip();
                }
            }
        }
    }

    /**
     * When no video observer is set, these queries return fixed defaults: no data fetch, position
     * -1, alignment 0, format -1, mirror off and smooth rendering off.
     */
    public boolean GetIfUserFetchObserverDataJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetIfUserFetchObserverData();
            }
        }
        return false;
    }

    public int GetObservedFramePositionJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetObservedFramePosition();
            }
        }
        return -1;
    }

    public int GetVideoAlignmentJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetVideoAlignment();
            }
        }
        return 0;
    }

    public int GetVideoFormatPreferenceJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                // The enum's getValue() is what crosses to the caller; -1 below stands for "no
                // preference".
                return mExternVideoSampleObserver.onGetVideoFormatPreference().getValue();
            }
        }
        return -1;
    }

    public boolean GetObserverDataMirrorAppliedJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetObserverDataMirrorApplied();
            }
        }
        return false;
    }

    public boolean GetSmoothRenderingEnabledJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetSmoothRenderingEnabled();
            }
        }
        return false;
    }

    /**
     * The container the debug overlay draws into. While it is null, debug info is dropped.
     */
    private static ViewGroup localView;

    /**
     * Called from native code with a frame in a shared buffer; the observer gets a Java copy and,
     * if it returns true, the copy is written back so the native side sees its changes. The
     * buffer's position must be 0 on entry, because get(buf) needs bufferLength bytes remaining,
     * and bufferLength must not exceed its capacity or limit() throws.
     */
    public boolean OnRemoteVideoSampleJNI(ByteBuffer byteBufferRemoteVideoFrame,
                                          String userId, int sourceType,
                                          int bufferLength,
                                          int format, int width, int height,
                                          long yPtr, long uPtr, long vPtr, int ystride, int ustride, int vstride,
                                          int rotate, long extraData) {
        // Every video-sample callback holds this lock for the whole copy, observer call and
        // write-back, so the observer field cannot change mid-frame.
        synchronized (mExternVideoSampleObserverSync) {

            if (mExternVideoSampleObserver != null && byteBufferRemoteVideoFrame != null) {
                // A fresh array is allocated for every frame. For example, a 1920x1080 I420 frame
                // is 1920 * 1080 * 3 / 2 = 3,110,400 bytes.
                final byte[] buf = new byte[bufferLength];
                byteBufferRemoteVideoFrame.limit(bufferLength);
                byteBufferRemoteVideoFrame.get(buf);
                // flip() after get() leaves limit at bufferLength and position at 0, so the
                // write-back put() starts at the frame's first byte. The second flip() restores
                // the same state for the next frame.
                byteBufferRemoteVideoFrame.flip();

                AliRtcVideoSample videoSample = new AliRtcVideoSample();
                videoSample.data = buf;
                videoSample.dataFrameY = yPtr;
                videoSample.dataFrameU = uPtr;
                videoSample.dataFrameV = vPtr;
                videoSample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(format);
                videoSample.width = width;
                videoSample.height = height;
                videoSample.strideY = ystride;
                videoSample.strideU = ustride;
                videoSample.strideV = vstride;
                videoSample.rotate = rotate;
                videoSample.extraData = extraData;

                // write the observer's modified data back into the native buffer
                if (mExternVideoSampleObserver.onRemoteVideoSample(String.valueOf(userId),
                        AliRtcVideoSourceType.values()[sourceType], videoSample)) {
                    byteBufferRemoteVideoFrame.put(buf);
                    byteBufferRemoteVideoFrame.flip();
                }
            } else {
                AlivcLog.i("AliRTCEngine", "OnRemoteVideoSampleJNI:VideoSampleObserver is not register or it may be destroyed ");
            }

            // The result is true whether or not an observer was present or accepted the frame.
            return true;
        }
    }

    /**
     * Gives the byte size of one 3840x2160 frame in the given format, or -1 for any format not
     * listed. Both ternary branches give the same value. Examples: RGBA is 3840 * 2160 * 4 =
     * 33,177,600 and I420 is 3840 * 2160 * 3 / 2 = 12,441,600, both within int range.
     */
    private int getBufferCapacityByFormat(int format, boolean isRemote) {
        int capacity = -1;

        AliRtcVideoFormat imageFormat = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(format);

        switch (imageFormat) {
            case AliRtcVideoFormatABGR:
            case AliRtcVideoFormatARGB:
            case AliRtcVideoFormatBGRA:
            case AliRtcVideoFormatRGBA: {
                capacity = isRemote ? (3840 * 2160 * 4) : (3840 * 2160 * 4);
                break;
            }
            case AliRtcVideoFormatRGB24:
            case AliRtcVideoFormatBGR24: {
                capacity = isRemote ? (3840 * 2160 * 3) : (3840 * 2160 * 3);
                break;
            }
            case AliRtcVideoFormatI422:
            case AliRtcVideoFormatRGB565: {
                capacity = isRemote ? (3840 * 2160 * 2) : (3840 * 2160 * 2);
                break;
            }
            case AliRtcVideoFormatI420:
            case AliRtcVideoFormatNV21:
            case AliRtcVideoFormatNV12: {
                capacity = isRemote ? (3840 * 2160 * 3 / 2) : (3840 * 2160 * 3 / 2);
                break;
            }
            default: {
                break;
            }
        }
        return capacity;
    }

    public boolean OnCaptureVideoSampleJNI(ByteBuffer byteBufferLocalVideoFrame,
                                           int sourceType, int bufferLength,
                                           int format, int width, int height,
                                           long yPtr, long uPtr, long vPtr, int ystride, int ustride, int vstride,
                                           int rotate, long extraData) {
        synchronized (mExternVideoSampleObserverSync) {

            if (mExternVideoSampleObserver != null && byteBufferLocalVideoFrame != null) {
                final byte[] buf = new byte[bufferLength];
                byteBufferLocalVideoFrame.limit(bufferLength);
                byteBufferLocalVideoFrame.get(buf);
                byteBufferLocalVideoFrame.flip();

                AliRtcVideoSample videoSample = new AliRtcVideoSample();
                videoSample.dataFrameY = yPtr;
                videoSample.dataFrameU = uPtr;
                videoSample.dataFrameV = vPtr;
                videoSample.data = buf;
                videoSample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(format);
                videoSample.width = width;
                videoSample.height = height;
                videoSample.strideY = ystride;
                videoSample.strideU = ustride;
                videoSample.strideV = vstride;
                videoSample.rotate = rotate;
                videoSample.extraData = extraData;

                if (mExternVideoSampleObserver.onLocalVideoSample(AliRtcVideoSourceType.values()[sourceType],
                        videoSample)) {
                    byteBufferLocalVideoFrame.put(buf);
                    byteBufferLocalVideoFrame.flip();
                }
            } else {
                AlivcLog.i("AliRTCEngine", "OnVideoCaptureData:VideoSampleObserver is not register or it may be destroyed ");
            }

            return true;

        }
    }

    public boolean OnPreEncodeVideoSampleJNI(ByteBuffer byteBufferLocalVideoFrame,
                                             int sourceType, int bufferLength,
                                             int format, int width, int height,
                                             long yPtr, long uPtr, long vPtr, int ystride, int ustride, int vstride,
                                             int rotate, long extraData) {
        synchronized (mExternVideoSampleObserverSync) {

            if (mExternVideoSampleObserver != null && byteBufferLocalVideoFrame != null) {
                final byte[] buf = new byte[bufferLength];
                byteBufferLocalVideoFrame.limit(bufferLength);
                byteBufferLocalVideoFrame.get(buf);
                byteBufferLocalVideoFrame.flip();

                AliRtcVideoSample videoSample = new AliRtcVideoSample();
                videoSample.dataFrameY = yPtr;
                videoSample.dataFrameU = uPtr;
                videoSample.dataFrameV = vPtr;
                videoSample.data = buf;
                videoSample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(format);
                videoSample.width = width;
                videoSample.height = height;
                videoSample.strideY = ystride;
                videoSample.strideU = ustride;
                videoSample.strideV = vstride;
                videoSample.rotate = rotate;
                videoSample.extraData = extraData;

                if (mExternVideoSampleObserver.onPreEncodeVideoSample(AliRtcVideoSourceType.values()[sourceType],
                        videoSample)) {
                    byteBufferLocalVideoFrame.put(buf);
                    byteBufferLocalVideoFrame.flip();
                }
            } else {
                AlivcLog.i("AliRTCEngine", "OnPreEncodeVideoSample:VideoSampleObserver is not register or it may be destroyed ");
            }

            return true;
        }
    }
    public void OnTextureCreateJNI(long context) {
        // Texture callbacks use their own lock, separate from the video-sample lock, so the two
        // kinds of callback do not block each other.
        synchronized (mVideoTextureObserverLock) {
            if (mExternTextureObserver != null) {
                mExternTextureObserver.onTextureCreate(context);
            }
        }
    }

    /**
     * Returns the observer's texture id when an observer is set, otherwise the incoming textureId
     * unchanged. The copied sample is not written back here; only the returned id reaches the
     * native side.
     */
    public int OnTextureUpdateJNI(int textureId, int textureWidth, int textureHeight,
                                  int bufferLength,
                                  int format, int width, int height,
                                  long yPtr, long uPtr, long vPtr, int ystride, int ustride, int vstride,
                                  int rotate, long extraData) {
        synchronized (mVideoTextureObserverLock) {
            if (mExternTextureObserver != null) {
                final byte[] buf = new byte[bufferLength];
                byteBufferVideoTextureFrame.limit(bufferLength);
                byteBufferVideoTextureFrame.get(buf);
                byteBufferVideoTextureFrame.flip();

                AliRtcVideoSample videoSample = new AliRtcVideoSample();
                videoSample.dataFrameY = yPtr;
                videoSample.dataFrameU = uPtr;
                videoSample.dataFrameV = vPtr;
                videoSample.data = buf;
                videoSample.format = AliRtcEngine.AliRtcVideoFormat.fromNativeIndex(format);
                videoSample.width = width;
                videoSample.height = height;
                videoSample.strideY = ystride;
                videoSample.strideU = ustride;
                videoSample.strideV = vstride;
                videoSample.rotate = rotate;
                videoSample.extraData = extraData;


                return mExternTextureObserver.onTextureUpdate(textureId, textureWidth,
                        textureHeight, videoSample);
            }

            return textureId;
        }
    }

    public void OnTextureDestroyJNI() {
        synchronized (mVideoTextureObserverLock) {
            if (mExternTextureObserver != null) {
                mExternTextureObserver.onTextureDestroy();
            }
        }
    }

    /**
     * Decodes the native result from its byte form and forwards only the code. Nothing is decoded
     * when no listener is set.
     */
    public void OnLiveStreamingSignalingResultJNI(byte[] data) {
        if (null != mEventListener) {
            AliRtcEventMessage.AliRtcEngineResultWithCode engineResult =
                    new AliRtcEventMessage.AliRtcEngineResultWithCode();
            engineResult.unParcelable(data);
            AlivcLog.i("AliRTCEngine", "[API][CallBack]OnLiveStreamingSignaling:Result:" + engineResult.code);
            mEventListener.onLiveStreamingSignalingResult(engineResult.code);

            AlivcLog.i("AliRTCEngine", "[API][End][CallBack]OnLiveStreamingSignalingResult");
        }
    }

    /**
     * Decoding and notifying happen under mAudioVolumeLock, so the volume observer cannot change
     * mid-callback.
     */
    public void OnActiveSpeakerJNI(byte[] data) {
        synchronized (mAudioVolumeLock) {
            if (null != mAliRtcAudioVolumeObserver) {
                AliRtcEventMessage.AliRtcEngineResultWithUid rtcEngineResultUid =
                        new AliRtcEventMessage.AliRtcEngineResultWithUid();
                rtcEngineResultUid.unParcelable(data);
                AlivcLog.i("AliRTCEngine", "[API][CallBack]OnActiveSpeaker:uid:" + rtcEngineResultUid.uid);
                mAliRtcAudioVolumeObserver.onActiveSpeaker(rtcEngineResultUid.uid);

                AlivcLog.i("AliRTCEngine", "[API][End][CallBack]OnActiveSpeaker");
            }
        }
    }

    /**
     * Returns -1 without any native call when not in a call or when there is no engine handle.
     * Order: the native screen capture is started and the screen track is switched to an external
     * source before Java capture begins pushing frames into it.
     */
    @Override
    public int startScreenShare(Intent intent) {
        int ret = -1;
        if (!isInCallInner() || mRtcEngineHandler == 0) return ret;
        AlivcLog.i("AliRTCEngine", "[API]startScreenShare");
        nativeStartScreenCapture(mRtcEngineHandler);
        nativeSetExternalVideoSource(mRtcEngineHandler, true, true,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue(),
                AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill.getValue());
        ret = startScreenCapturePrivate(intent);
        AlivcLog.i("AliRTCEngine", "[API][End]startScreenShare");
        return ret;
    }

    @Override
    public int startScreenShare() {
        // The no-argument form passes a null Intent to the Intent overload.
        return startScreenShare(null);
    }

    /**
     * Returns -1 below API 21, where MediaProjection screen capture does not exist. The consumer
     * is created once and reused across starts until stopScreenCapturePrivate destroys mSSC.
     */
    private int startScreenCapturePrivate(Intent intent) {
        int ret = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AlivcLog.w("AliRTCEngine", "[API]startScreenShare Android Version is less than 5.0");
            return ret;
        }
        // The flag is held false while the controller is being built, so no frame is pushed before
        // capture is started.
        mScreenShareState.set(false);
        if (mSSC == null) {
            mSSC = new ScreenShareControl();
            mSSC.onCreate();
            // captured screen frames are pushed as external video on the screen track
            mSSC.setVideoFrameConsumer(new ScreenShareControl.IVideoFrameConsumer() {
                @Override
                public void consumeByteBufferFrame(ByteBuffer buffer, int frameType, int width, int height, int rotation, long pts) {
                    // Frames are dropped once the engine handle is 0 or sharing has stopped,
                    // because capture threads can still deliver them during teardown.
                    if (mRtcEngineHandler == 0) {
                        return;
                    }
                    if (!mScreenShareState.get()) {
                        return;
                    }
                    // Packed RGBA has a single plane, so only the first line-size entry is set.
                    int[] lineSize = new int[]{width * 4, 0, 0, 0};
                    // buffer.array() only works for a heap-backed ByteBuffer; a direct or
                    // read-only buffer throws. The whole capacity is passed as the frame length,
                    // not the remaining bytes.
                    AliRtcEngine.AliRtcRawDataFrame dstRawDataFrame = new AliRtcEngine.AliRtcRawDataFrame(buffer.array(), AliRtcVideoFormat.AliRtcVideoFormatRGBA, width, height, lineSize, rotation, buffer.capacity());

                    nativePushExternalVideoFrame(mRtcEngineHandler, dstRawDataFrame, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue());
                }

                @Override
                public void consumeTextureFrame(int textureId, int frameType, int width, int height, int rotation, long pts, float[] matrix) {
                    if (mRtcEngineHandler == 0) {
                        return;
                    }
                    if (!mScreenShareState.get()) {
                        return;
                    }
                    // OES texture frames carry the transform matrix instead of pixel data. The
                    // zero fields and null are unused for this format.
                    AliRtcRawDataFrame dstRawDataFrame = new AliRtcRawDataFrame(
                            textureId, AliRtcVideoFormat.AliRtcVideoFormatTextureOES, width, height, matrix,
                            0, 0, 0, 0, null);
                    nativePushExternalVideoFrame(mRtcEngineHandler, dstRawDataFrame,
                            AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue());
                }
            });
        }
        mScreenShareState.set(true);

        ret = mSSC.startCapture(intent);

        return ret;
    }

    /**
     * Teardown runs in the reverse order of start: Java capture stops first, so no frame is pushed
     * after the screen track stops taking external input. Returns the capture stop result, or -1
     * when not in a call.
     */
    @Override
    public int stopScreenShare() {
        int ret = -1;
        if (!isInCallInner()) return ret;
        AlivcLog.i("AliRTCEngine", "[API]stopScreenShare");
        ret = stopScreenCapturePrivate();
        nativeSetExternalVideoSource(mRtcEngineHandler, false, true,
                AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue(),
                AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill.getValue());
        nativeStopScreenCapture(mRtcEngineHandler);
        AlivcLog.i("AliRTCEngine", "[API][End]stopScreenShare");
        return ret;
    }

    private int stopScreenCapturePrivate() {
        int ret = -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AlivcLog.w("AliRTCEngine", "[API]stopScreenShare Android Version is less than 5.0");
            return ret;
        }
        if (mSSC == null) {
            return ret;
        }
        // Cleared before stopCapture so frames still arriving during teardown are dropped. mSSC is
        // then nulled so the next start builds a new controller.
        mScreenShareState.set(false);
        ret = mSSC.stopCapture();
        mSSC.onDestroy();
        mSSC = null;
        return ret;
    }

    public void OnPublishLiveStreamStateChangedJNI(String streamUrl, int state, int errorCode) {
        if (null != mEventListener) {
            mEventListener.onPublishLiveStreamStateChanged(streamUrl, AliRtcEngine.AliRtcLiveTranscodingState.fromNativeIndex(state), AliRtcEngine.AliEngineLiveTranscodingErrorCode.fromNativeIndex(errorCode));
        }
    }

    public void OnPublishTaskStateChangedJNI(String streamUrl, int state) {
        if (null != mEventListener) {
            mEventListener.onPublishTaskStateChanged(streamUrl, AliRtcEngine.AliRtcTrascodingPublishTaskStatus.fromNativeIndex(state));
        }
    }

    @Override
    public int requestAudioFocus() {
        // Returns 0 when no audio manager exists. audioManager is static and shared by all
        // instances.
        return audioManager != null ? audioManager.requestAudioFocus() : 0;
    }

    @Override
    public int abandonAudioFocus() {
        return audioManager != null ? audioManager.abandonAudioFocus() : 0;
    }

    public void OnChannelRelayStateChangedJNI(int state, int code, String message) {
        if (null != mNotifyListener) {
            mNotifyListener.onChannelRelayStateChanged(state, code, message);
        }
    }

    public void OnChannelRelayEventJNI(int event) {
        if (null != mNotifyListener) {
            mNotifyListener.onChannelRelayEvent(event);
        }
    }

    public void OnRemoteVideoChangedJNI(String uId, int trackType, int state, int reason) {
        if (null != mNotifyListener) {

            mNotifyListener
                    .onRemoteVideoChanged(
                        uId,
                        AliRtcVideoTrack.getAliRtcVideoTrack(trackType),
                        AliRtcVideoState.getAliRtcVideoState(state),
                        AliRtcVideoReason.getAliRtcVideoReason(reason)
                    );
        }
    }

    @Override
    /**
     * 启动跨频道转推流
     */
    public int startChannelRelay(AliRtcChannelRelayConfiguration configuration) {
        int ret = -1;
        if (mRtcEngineHandler != 0 && configuration != null) {
            Map<String, AliRtcAuthInfo> infos = configuration.getDestChannelInfos();
            AlivcLog.i("AliRTCEngine", "[API]startChannelRelay:channel size : " + infos.size());
            if (infos.size() > 0) {
                int index = 0;
                AliRtcAuthInfo authInfos[] = new AliRtcAuthInfo[infos.size()];
                for (AliRtcAuthInfo info : infos.values()) {
                    AliRtcAuthInfo tmp = new AliRtcAuthInfo();
                    tmp.appId = info.appId;
                    tmp.channelId = info.channelId;
                    tmp.nonce = info.nonce;
                    tmp.token = info.token;
                    tmp.userId = info.userId;
                    tmp.timestamp = info.timestamp;
                    tmp.role = info.role;
                    authInfos[index] = tmp;
                    index++;
                }
                ret = nativeStartChannelRelay(mRtcEngineHandler, authInfos);
            }
        }
        AlivcLog.i("AliRTCEngine", "[API]startChannelRelay ret : " + ret);
        return ret;
    }
    @Override
    /**
     * 更新跨频道转推流频道信息
     */
    public int updateChannelRelay(AliRtcChannelRelayConfiguration configuration) {
        int ret = -1;
        if (mRtcEngineHandler != 0 && configuration != null) {
            Map<String, AliRtcAuthInfo> infos = configuration.getDestChannelInfos();
            AlivcLog.i("AliRTCEngine", "[API]updateChannelRelay:channel size : " + infos.size());
            if (infos.size() > 0) {
                int index = 0;
                AliRtcAuthInfo authInfos[] = new AliRtcAuthInfo[infos.size()];
                for (AliRtcAuthInfo info : infos.values()) {
                    AliRtcAuthInfo tmp = new AliRtcAuthInfo();
                    tmp.appId = info.appId;
                    tmp.channelId = info.channelId;
                    tmp.nonce = info.nonce;
                    tmp.token = info.token;
                    tmp.userId = info.userId;
                    tmp.timestamp = info.timestamp;
                    tmp.role = info.role;
                    authInfos[index] = tmp;
                    index++;
                }
                ret = nativeUpdateChannelRelay(mRtcEngineHandler, authInfos);
            }
        }
        AlivcLog.i("AliRTCEngine", "[API]updateChannelRelay ret : " + ret);
        return ret;
    }
    @Override
    /**
     * 停止跨频道转推流
     */
    public int stopChannelRelay() {
        int ret = -1;
        if (mRtcEngineHandler != 0) {
            ret = nativeStopChannelRelay(mRtcEngineHandler);
        }
        AlivcLog.i("AliRTCEngine", "[API]stopChannelRelay ret : " + ret);
        return ret;
    }

    /**
     * Replaces each null mode with a default, changing the caller's canvas object itself. A null
     * canvas is left alone.
     */
    private void checkVideoCanvas(AliRtcVideoCanvas canvas) {
        if (canvas != null) {
            if (canvas.rotationMode == null) {
                AlivcLog.w("AliRTCEngine", "[API]checkVideoCanvas: rotationMode null");
                canvas.rotationMode = AliRtcRotationMode.AliRtcRotationMode_0;
            }
            if (canvas.mirrorMode == null) {
                AlivcLog.w("AliRTCEngine", "[API]checkVideoCanvas: mirrorMode null");
                canvas.mirrorMode = AliRtcRenderMirrorMode.AliRtcRenderMirrorModeOnlyFront;
            }
            if (canvas.renderMode == null) {
                AlivcLog.w("AliRTCEngine", "[API]checkVideoCanvas: renderMode null");
                canvas.renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
            }
        }
    }

    @Override
    /**
     * 通过插件为引擎增加功能处理模块
     */
    public int enablePlugin(String module_name, String plugin_name, int flag, int type, byte[] option) {
        int ret = -1;
        if (mRtcEngineHandler != 0) {
            ret = nativeEnablePlugin(mRtcEngineHandler, module_name, plugin_name, flag, type, option);
        }
        AlivcLog.i("AliRTCEngine", "[API]enablePlugin ret : " + ret);
        return ret;
    }

    @Override
    /**
     * 移除通过{@link #enablePlugin(String, String, int, int, byte[])}接口增加的功能模块
     */
    public int removePlugin(int type) {
        int ret = -1;
        if (mRtcEngineHandler != 0) {
            ret = nativeRemovePlugin(mRtcEngineHandler, type);
        }
        AlivcLog.i("AliRTCEngine", "[API]removePlugin ret : " + ret);
        return ret;
    }
    @Override
    /**
     * 对已启用的插件进行设置属性值的操作
     */
    public int setPluginOption(int type, int opCode, byte[] data) {
        int ret = -1;
        if (mRtcEngineHandler != 0) {
            ret = nativeSetPluginOption(mRtcEngineHandler, type, opCode, data);
        }
        AlivcLog.i("AliRTCEngine", "[API]setPluginOption ret : " + ret);
        return ret;
    }

    @Override
    /**
     * 对已启用的插件进行获取属性值的操作
     */
    public int getPluginOption(int type, int opCode, byte[] data) {
        int ret = -1;
        if (mRtcEngineHandler != 0) {
            ret = nativeGetPluginOption(mRtcEngineHandler, type, opCode, data);
        }
        AlivcLog.i("AliRTCEngine", "[API]getPluginOption ret : " + ret);
        return ret;
    }
    private int showType = 0;
    @Override
    public void showDebugView(ViewGroup view, int show, String uid) {
        if (null != localView) {
            localView.removeAllViews();
        }
        localView = view;
        showType = show;
        nativeShowDebugView(mRtcEngineHandler, uid, showType);
    }
}
