package com.alivc.rtc;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.alivc.rtc.device.UTDevice;
import com.alivc.rtc.internal.AliRendererConfig;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONObject;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.model.SophonViewStatus;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceChange;
import org.webrtc.utils.AlivcLog;

/**
 * Java side of the engine. It forwards calls to the native handle and keeps the local and remote
 * view bookkeeping used to attach renderers.
 */
public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {

    private static Context mContext;

    private final Object mLock = new Object();

    private int mLocalViewWidth = 0;
    private int mLocalViewHeight = 0;

    /**
     * 0 means no native engine. Every entry point checks it and then does nothing or returns -1.
     */
    private long mRtcEngineHandler = 0;
    /**
     * This is separate from mLock, so display changes do not wait on API calls and API calls do
     * not wait on display changes.
     */
    private final ReentrantLock mProcessDisplayLock = new ReentrantLock();
    private Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus> localViewStatus = new HashMap<>(); //key: videoTrack
    private Map<String, Map<AliRtcEngine.AliRtcVideoTrack, SophonViewStatus>> remoteViewStatus = new HashMap<>(); //key: uid----videoTrack


    /**
     * Operations understood by processDisplayWindowInternal. The LIVE variants go to the
     * live-streaming render calls.
     */
    enum ProcessWindow {
        ADD_REMOTE,
        ADD_LOCAL,
        REMOVE_REMOTE,
        REMOVE_LOCAL,
        UPDATE,
        ADD_LIVE,
        REMOVE_LIVE,
        UPDATE_LIVE
    }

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
            boolean result = mProcessDisplayLock.tryLock(3, TimeUnit.SECONDS);
            if (!result) {
                Log.e("AliRTCEngine", "processDisplayWindowInternal: mLock.tryLock time out !!");
                AlivcLog.i("AliRTCEngine", "processDisplayWindowInternal: mLock.tryLock time out !!");
                return;
            }

            // the engine may have been destroyed while waiting for the lock
            if (mRtcEngineHandler == 0) {
                return;
            }

            AliRendererConfig config = covertVideoCanvasToRenderConfig(aliVideoCanvas, surface);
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
                            config.renderId = 0;
                        }

                        nativeSetRemoteRenderConfig(mRtcEngineHandler, config, uid, aliRtcVideoTrack.getValue());
                    }
                    break;
                }
                case REMOVE_LOCAL: {
                    if (config != null) {
                        if (config.displayView != null) {
                            config.displayView = null;
                            config.renderId = 0;
                        }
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
                            config.renderId = 0;
                        }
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

    private void addLocalDisplayWindow(AliRtcVideoCanvas videoCanvas, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {

        // A canvas needs either a positive textureId or a view. When both are set, the textureId
        // branch below wins.
        if (videoCanvas == null || (videoCanvas.textureId <= 0 && videoCanvas.view == null)) {
            AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow: canvas is null");
            return;
        }
        if (mRtcEngineHandler == 0) {
            return;
        }

        AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow: VideSource_Type:" + aliRtcVideoTrack + "&&config:" + videoCanvas.toString());

        AliRtcEngine.AliRtcVideoTrack videoTrack = (aliRtcVideoTrack);
        SophonViewStatus status = new SophonViewStatus();
        status.view = new WeakReference<>(videoCanvas.view);
        status.setVideoCanvas(videoCanvas);
        status.setVideoTrack(videoTrack);
        // Local entries use uid "0", the same value removeLocalDisplayWindow passes.
        status.setUid("0");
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
                    // The surface is gone, so the view reference is cleared, the track's local
                    // entry is removed and the native side is told to drop it.
                    status.view = null;

                    AlivcLog.i("AliRTCEngine", "addLocalDisplayWindow:onSurfaceDestroyed surface = " + surface);
                    localViewStatus.remove(status.videoTrack);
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
            processDisplayWindowInternal("0", videoSourceType, status.videoCanvas, null, ProcessWindow.REMOVE_LOCAL);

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

}
