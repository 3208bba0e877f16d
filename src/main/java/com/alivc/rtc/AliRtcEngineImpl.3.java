package com.alivc.rtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.audio.AppRTCAudioManager;
import org.webrtc.utils.AlivcLog;

/**
 * Java side of the engine. Each API call is forwarded to native code through mRtcEngineHandler,
 * with logging before and after.
 */
public class AliRtcEngineImpl extends AliRtcEngine implements
        USBMediaDeviceInterface.USBMediaDeviceEvent {

    /**
     * Every API method reads mRtcEngineHandler and makes its native call while holding this
     * monitor, so calls into the engine never run concurrently.
     */
    private final Object mLock = new Object();

    private static Context mContext;
    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotifyListener;

    private int mLocalViewWidth = 0;
    private int mLocalViewHeight = 0;

    private boolean mPreviewStarted = false; //摄像头是否打开

    private final Lock audioManagerLock = new ReentrantLock();
    /**
     * This field is static, so all instances share one audio manager. It is also read from
     * runnables posted to the UI thread.
     */
    private static AppRTCAudioManager audioManager = null;

    private AliRtcAudioObserver mExternAudioObserver = null;
    private final Object mExternAudioObserverSync = new Object();

    /**
     * These are direct buffers of 2048 bytes each, so native code can write audio frames into
     * their memory without a Java array copy. The same buffer objects are reused for every
     * registration.
     */
    private ByteBuffer byteBufferAudioCaptureRaw =
            ByteBuffer.allocateDirect(2048);
    private ByteBuffer byteBufferAudioCapture =
            ByteBuffer.allocateDirect(2048);
    private ByteBuffer byteBufferRenderAudio =
            ByteBuffer.allocateDirect(2048);
    private ByteBuffer byteBufferAudioFrameBeforeMixing =
            ByteBuffer.allocateDirect(2048);

    /**
     * A value of 0 means no native engine exists. Every API method then returns its failure value
     * (-1, false, null or a default enum) without calling native code.
     */
    private long mRtcEngineHandler = 0;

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

    /**
     * Remote canvases kept on the Java side, keyed by uid. It is a plain HashMap, and getUserInfo
     * reads it under mLock.
     */
    Map<String, RemoteParticipant> remoteParticipantUser = new HashMap<String, RemoteParticipant>();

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
            boolean bool = nativeIsUserOnline(mRtcEngineHandler, uid);
            AlivcLog.i("AliRTCEngine", "[API][End][Result]isUserOnline:" + bool);
            return bool;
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
                byteBufferAudioCapture.clear();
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

}
