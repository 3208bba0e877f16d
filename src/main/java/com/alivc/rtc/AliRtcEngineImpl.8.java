package com.alivc.rtc;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Surface;
import com.alivc.rtc.internal.AliRendererConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.model.SophonViewStatus;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceChange;
import org.webrtc.utils.AlivcLog;

import static com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera;

/**
 * Java side of the RTC engine. It keeps the native handle, a JSON extras string and the live
 * dashboard view state, and it declares the native entry points it calls. It also receives USB
 * media device events.
 */
public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {

    /**
     * Native engine handle. 0 means no engine; addLiveDisplayWindow does nothing while it is 0.
     */
    private long mRtcEngineHandler = 0;

    /**
     * JSON object text. updateFileDirPathToExtrasInfo adds log_dir_path to it while keeping any
     * other keys.
     */
    private String mExtras = "";

    /**
     * Per-user map from video track to view status for the live dashboard. addLiveDisplayWindow
     * only ever stores under the camera track, so each call replaces that user's previous camera
     * entry rather than adding a second one.
     */
    private Map<String, Map<AliRtcVideoTrack, SophonViewStatus>> liveViewStatus = new HashMap<String, Map<AliRtcVideoTrack, SophonViewStatus>>();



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
            if ((IVideoRenderSink)videoCanvas.view != null){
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

    public native int nativeLeaveChannel(long surfaceRendererHandler,long mMgrHandler);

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

    public native void nativeSetExternalVideoSource(long surfaceRendererHandler, boolean useExternalVideo, boolean enableTextureInput, int width, int height);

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

    public native int nativeSetCurrentCameraID(long surfaceRendererHandler, String devideId);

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

    public native int nativeSetAudioDeviceType(long surfaceRendererHandler, int deviceType, int type, boolean mute);

    public native int nativeRespondMessageNotification(long surfaceRendererHandler, String tipID, String agree, String interaction);

    public native int nativeUplinkChannelMessage(long surfaceRendererHandler, String cmd, String msg);

    public native int nativeSetExternalAudioSource(long surfaceRendererHandler, boolean enable, int sampleRate, int numOfChannels);

    public native int nativePushExternalAudioFrameRawData(long surfaceRendererHandler, byte[] data, int len, long timeStamp);

    public native int nativeSetExternalAudioVolume(long surfaceRendererHandler, int playVolume);

    public native int nativeGetExternalAudioVolume(long surfaceRendererHandler);

    public native int nativeSetMixedWithMic(long surfaceRendererHandler, boolean enable);

    public native int nativeSetExteranlAudioRender(long surfaceRendererHandler, boolean enable, int sampleRate, int channels);

    public native int nativePushExternalAudioRenderRawData(long surfaceRendererHandler, byte[] data, int len, int sampleRate,int channels, long timeStamp);

    public native int nativeSetBeautyEffect(long surfaceRendererHandler, boolean enable, float beauty, float brightness);

    public native int nativeSendMediaExtensionMsg(long surfaceRendererHandler, byte[] bytes, int type);

    public native void nativePostFeedback(long surfaceRendererHandler, String desc, String suggestion, String uid, AliRtcFeedbackType type, long azType);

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

    public native int nativeStartAudioCapture2(long surfaceRendererHandler, boolean isStartCapture);

    public native int nativeStopAudioCapture(long surfaceRendererHandler);

    public native int nativeStartAudioPlayer(long surfaceRendererHandler);

    public native int nativeStopAudioPlayer(long surfaceRendererHandler);

    public native void nativeSetDeviceOrientationMode(long surfaceRendererHandler, int deviceOrientationMode);

    public native int nativeStartAudioAccompany(long surfaceRendererHandler, String filePath, boolean replace, boolean loopback, int loopCycle);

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

    public native int nativePlayAudioEffect(long surfaceRendererHandler, int effectId, String filePath, int loopCycle, boolean replace);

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

    public native boolean nativeStartRecord(long surfaceRendererHandler, int width, int height, String path, int videoSize, int videoDuration, int displayMode);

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

    public native void nativeSetCurrentNetworkStatus(long surfaceRendererHandler, int networkType);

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
     * Window operations passed to processDisplayWindowInternal. This class uses only the LIVE
     * variants, from addLiveDisplayWindow and its surface listener.
     */
    enum ProcessWindow {
        ADD_REMOTE,
        ADD_LOCAL,
        REMOVE_REMOTE,
        REMOVE_LOCAL,
        UPDATE,
        ADD_LIVE,
        REMOVE_LIVE,
        UPDATE_LIVE;
    }

}
