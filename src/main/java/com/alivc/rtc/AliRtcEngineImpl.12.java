package com.alivc.rtc;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import com.alivc.rtc.internal.AliRtcEventMessage;
import com.alivc.rtc.share.ScreenShareControl;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.audio.AppRTCAudioManager;
import org.webrtc.utils.AlivcLog;

public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {

    private static AppRTCAudioManager audioManager;
    /**
     * 0 means no native engine. The native-backed calls here check it first and then return -1.
     */
    private long mRtcEngineHandler = 0;

    private AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;

    private AliRtcVideoObserver mExternVideoSampleObserver = null;
    private final Object mExternVideoSampleObserverSync = new Object();

    private AliRtcTextureObserver mExternTextureObserver = null;
    private ByteBuffer byteBufferVideoTextureFrame;

    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotifyListener;
    private ScreenShareControl mSSC;
    private AtomicBoolean mScreenShareState = new AtomicBoolean(false);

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

    private final Object mVideoTextureObserverLock = new Object();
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


                int ret = mExternTextureObserver.onTextureUpdate(textureId, textureWidth,
                        textureHeight, videoSample);

                return ret;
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

    private final Object mAudioVolumeLock = new Object();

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
        int ret = -1;
        // The no-argument form passes a null Intent to the Intent overload.
        ret = startScreenShare(null);
        return ret;
    }

    /**
     * Returns -1 below API 21, where MediaProjection screen capture does not exist. The consumer
     * is created once and reused across starts until stopScreenCapturePrivate destroys mSSC.
     */
    private int startScreenCapturePrivate(Intent intent) {
        int ret = -1;
        if (Build.VERSION.SDK_INT < 21) {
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
                public void consumeByteBufferFrame(ByteBuffer buffer, int frameType, int width, int height, int oritation, long pts) {
                    // Frames are dropped once the engine handle is 0 or sharing has stopped,
                    // because capture threads can still deliver them during teardown.
                    if (mRtcEngineHandler == 0) {
                        return;
                    }
                    if (!mScreenShareState.get()) {
                        return;
                    }
                    // Packed RGBA has a single plane, so only the first line-size entry is set.
                    int[] lineSize = new int[]{width, 0, 0, 0};
                    // buffer.array() only works for a heap-backed ByteBuffer; a direct or
                    // read-only buffer throws. The whole capacity is passed as the frame length,
                    // not the remaining bytes.
                    AliRtcEngine.AliRtcRawDataFrame dstRawDataFrame = new AliRtcEngine.AliRtcRawDataFrame(buffer.array(), AliRtcVideoFormat.AliRtcVideoFormatRGBA, width, height, lineSize, oritation, buffer.capacity());

                    nativePushExternalVideoFrame(mRtcEngineHandler, dstRawDataFrame, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue());
                }

                @Override
                public void consumeTextureFrame(int textureId, int frameType, int width, int height, int oritation, long pts, float[] matrix) {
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
        if (Build.VERSION.SDK_INT < 21) {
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
    private static ViewGroup localView;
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
