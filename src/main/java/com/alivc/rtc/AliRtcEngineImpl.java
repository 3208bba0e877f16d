package com.alivc.rtc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import com.alivc.rtc.network.NetworkMonitor;
import com.alivc.rtc.share.ScreenShareControl;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ali.ContextUtils;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.ali.USBMediaDevice;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.audio.AppRTCAudioManager;
import org.webrtc.model.SophonViewStatus;
import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.DeviceConstants;
import org.webrtc.utils.MemoryMonitor;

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
        } catch (Exception ex) {
            ex.printStackTrace();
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
    private boolean checkExtrasNeedSetUpusb(String mExtras) {
        try {
            JSONObject jsonObject = new JSONObject(mExtras);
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
                LogWhenGoBackOrFront((Application) ContextUtils.getApplicationContext(), true);
                enableOrientationListener(ContextUtils.getApplicationContext(), true);
                registerBroadcaster(ContextUtils.getApplicationContext());

                DeviceConfig.initConfig();
            }

            if (checkExtrasNeedSetUpusb(extras)) {
                mDetectedUsbDevice = (setupUSBDevice(mContext, this) != 0);
            }
            updateFileDirPathToExtrasInfo(mContext.getApplicationContext());

            mDetectedUsbDevice = false;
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

        mDetectedUsbDevice = false;

        // These use ContextUtils' application context because mContext has just been cleared
        // above.
        if (mSdk) {
            LogWhenGoBackOrFront((Application) ContextUtils.getApplicationContext(), false);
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
    private void LogWhenGoBackOrFront(Application app, boolean bind) {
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
        boolean bool = false;
        synchronized (mLock) {
            if (mRtcEngineHandler != 0) {
                bool = nativeIsAudioOnly(mRtcEngineHandler);
            }
        }
        AlivcLog.i(TAG, "[API][Result]isAudioOnly:" + bool);
        return bool;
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

}
