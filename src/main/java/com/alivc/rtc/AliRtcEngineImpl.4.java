package com.alivc.rtc;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import com.alivc.rtc.internal.AliRendererConfig;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.model.SophonViewStatus;
import org.webrtc.sdk.IVideoRenderSink;
import org.webrtc.sdk.SophonSurfaceChange;
import org.webrtc.utils.AlivcLog;

/**
 * Engine facade over a native engine handle. A handle of 0 means no native engine, and every API
 * method here returns early or returns false in that case.
 */
public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {

    /**
     * Serializes API calls that use mRtcEngineHandler. The observer sync objects are taken inside
     * it, so the order is mLock first, then the sync object.
     */
    private final Object mLock = new Object();

    /**
     * Used as the log tag.
     */
    private static final String THREAD_HANDLE = "AliRTCEngine";

    private AliRtcAudioObserver mExternAudioObserver = null;
    private final Object mExternAudioObserverSync = new Object();
    private AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;

    private AliRtcVideoObserver mExternVideoSampleObserver = null;
    private final Object mExternVideoSampleObserverSync = new Object();

    private AliRtcTextureObserver mExternTextureObserver = null;

    /**
     * Direct buffers, so native code can address them. Capacity is fixed at 2048 bytes, and
     * clear() only resets position and limit; the contents are kept.
     */
    private ByteBuffer byteBufferAudioCaptureRaw = ByteBuffer.allocateDirect(2048);
    private ByteBuffer byteBufferAudioCapture = ByteBuffer.allocateDirect(2048);
    private ByteBuffer byteBufferRenderAudio = ByteBuffer.allocateDirect(2048);
    private ByteBuffer byteBufferAudioFrameBeforeMixing = ByteBuffer.allocateDirect(2048);
    private ByteBuffer byteBufferVideoTextureFrame;

    /**
     * 0 means no native engine. Every check of it in this class is made while holding a lock.
     */
    private long mRtcEngineHandler = 0;

    @Override
    public void unRegisterAudioObserver(AliRtcAudioType type) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i(THREAD_HANDLE, "[API]UnRegisterAudioObserver:AliAudioType:" + type);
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
            AlivcLog.i(THREAD_HANDLE, "[API][End]UnRegisterAudioObserver");
        }
    }

    @Override
    public void registerAudioVolumeObserver(AliRtcAudioVolumeObserver audioObserver){
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i(THREAD_HANDLE, "[API]registerAudioVolumeObserver:observer:" + (audioObserver != null ? audioObserver.hashCode() : 0));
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
                AlivcLog.i(THREAD_HANDLE, "[API]UnRegisterAudioVolumeObserver");
                mAliRtcAudioVolumeObserver = null;

                nativeUnRegisterAudioVolumeCaptureCallback(mRtcEngineHandler);
                AlivcLog.i(THREAD_HANDLE, "[API][End]UnRegisterAudioVolumeObserver");
            }
        }
    }

    @Override
    public void registerVideoSampleObserver(AliRtcVideoObserver aliRtcVideoObserver) {
        synchronized (mLock) {
            if (mRtcEngineHandler == 0) {
                return;
            }
            AlivcLog.i(THREAD_HANDLE, "[API]RegisterVideoSampleObserver:observer:" + (aliRtcVideoObserver != null ? aliRtcVideoObserver.hashCode() : 0));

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
                        AlivcLog.i(THREAD_HANDLE, "[API]RegisterVideoSampleObserver:nativeSetVideoCaptureByteBuffer success");
                }
                if ((aliRtcVideoObserver.onGetObservedFramePosition()
                        & AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0) {
                        AlivcLog.i(THREAD_HANDLE, "[API]RegisterVideoSampleObserver:nativeSetPreEncodeByteBuffer success");
                }
                synchronized (mExternVideoSampleObserverSync) {
                    mExternVideoSampleObserver = aliRtcVideoObserver;
                }
                nativeRegisterVideoCallback(mRtcEngineHandler);
            }
            AlivcLog.i(THREAD_HANDLE, "[API][End]RegisterVideoSampleObserver");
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
                AlivcLog.i(THREAD_HANDLE, "[API]unRegisterVideoSampleObserver, byteBufferCapture clear");
            }
            if ((mExternVideoSampleObserver.onGetObservedFramePosition()
                    & AliRtcVideoObserPosition.AliRtcPositionPreRender.getValue()) != 0) {
                AlivcLog.i(THREAD_HANDLE, "[API]unRegisterVideoSampleObserver, byteBufferPreEncode clear");
            }

            AlivcLog.i(THREAD_HANDLE, "[API]UnRegisterVideoSampleObserver");
            nativeUnRegisterVideoCallback(mRtcEngineHandler);
            synchronized (mExternVideoSampleObserverSync) {
                mExternVideoSampleObserver = null;
            }
            AlivcLog.i(THREAD_HANDLE, "[API][End]UnRegisterVideoSampleObserver");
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
            AlivcLog.i(THREAD_HANDLE, "[API]registerLocalVideoTextureObserver:&&observer: " + (observer != null ? observer.hashCode() : 0));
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
            AlivcLog.i(THREAD_HANDLE, "unRegisterLocalVideoTextureObserver");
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
            AlivcLog.i(THREAD_HANDLE, "addRemoteDisplayWindow: canvas is null");
            return;
        }
        if (mRtcEngineHandler != 0) {
            // Status is kept per uid and then per track. Adding again for the same uid and track
            // replaces the earlier entry.
            Map<AliRtcVideoTrack, SophonViewStatus> mMapVideoTrackView =  remoteViewStatus.get(uid);
            if (mMapVideoTrackView == null){
                mMapVideoTrackView = new HashMap();
                remoteViewStatus.put(uid,mMapVideoTrackView);
            }
            SophonViewStatus sophonViewStatus = new SophonViewStatus();
            // Held weakly so the recorded status does not keep the view alive.
            sophonViewStatus.view = new WeakReference<>(canvas.view);
            sophonViewStatus.setVideoCanvas(canvas);
            sophonViewStatus.setVideoTrack(track);
            sophonViewStatus.setUid(uid);
            mMapVideoTrackView.put(track,sophonViewStatus);

            // If the sink's surface already exists, the window is added now. Otherwise the add
            // waits for onsurfaceCreated from the listener.
            if (canvas.view != null&& canvas.view instanceof IVideoRenderSink){
                if (((IVideoRenderSink) canvas.view).isCreate()){
                    AlivcLog.i(THREAD_HANDLE, "innerAddRemoteDisplayWindow: displayView != null displayView  is isCreate ");
                    sophonViewStatus.setAddDisplayWindow(true);
                    processDisplayWindowInternal(uid,track,canvas,((IVideoRenderSink) canvas.view).getSurface(),ProcessWindow.ADD_REMOTE);
                }
                if ((IVideoRenderSink) canvas.view!= null) {
                    ((IVideoRenderSink) canvas.view).setSophonViewStatus(sophonViewStatus);
                    ((IVideoRenderSink) canvas.view).setListener(new SophonSurfaceChange() {
                        @Override
                        public void onsurfaceCreated(Surface surface, int width, int height, SophonViewStatus sophonViewStatus) {
                            if (sophonViewStatus == null){
                                return;
                            }
                            AlivcLog.i(THREAD_HANDLE, "innerAddRemoteDisplayWindow: onsurfaceCreated, surface = " + surface);
                            processDisplayWindowInternal(sophonViewStatus.uId, sophonViewStatus.videoTrack, sophonViewStatus.videoCanvas, surface, ProcessWindow.ADD_REMOTE);
                        }

                        @Override
                        public void onSurfaceChange(Surface surface, int width, int height, SophonViewStatus sophonViewStatus) {
                            AlivcLog.i(THREAD_HANDLE, "innerAddRemoteDisplayWindow: onSurfaceChange,surface = " + surface);
                            processDisplayWindowInternal(sophonViewStatus.uId, sophonViewStatus.videoTrack, sophonViewStatus.videoCanvas, surface, ProcessWindow.UPDATE);
                        }

                        @Override
                        public void onSurfaceDestroyed(Surface surface, SophonViewStatus sophonViewStatus) {
                            if (sophonViewStatus == null){
                                return;
                            }
                            // The view link is dropped before the window is removed.
                            sophonViewStatus.view = null;
                            AlivcLog.i(THREAD_HANDLE, "innerAddRemoteDisplayWindow: onSurfaceDestroyed surface = " + surface);
                            processDisplayWindowInternal(sophonViewStatus.uId, sophonViewStatus.videoTrack, sophonViewStatus.videoCanvas, surface, ProcessWindow.REMOVE_REMOTE);
                        }
                    });
                }
            }else if (canvas.textureId > 0){
                AlivcLog.i(THREAD_HANDLE, "innerAddRemoteDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + canvas.textureId);
                sophonViewStatus.setAddDisplayWindow(true);
                processDisplayWindowInternal(uid,track,canvas,null,ProcessWindow.ADD_REMOTE);
            }
        }
    }

    /**
     * Builds the native render settings from a canvas. It returns null when no engine exists, and
     * an empty config when canvas is null.
     */
    private AliRendererConfig covertVideoCanvasToRenderConfig(AliRtcVideoCanvas canvas,Surface surface){
        AliRendererConfig aliRendererConfig = new AliRendererConfig();
        if (mRtcEngineHandler == 0) {
            return null;
        }
        if (canvas!=null) {
            // A positive textureId takes precedence over any view, and the textureId also serves
            // as renderId.
            if (canvas.textureId > 0) {
                AlivcLog.i(THREAD_HANDLE, "addRemoteDisplayWindow: videoCanvas.textureId != 0 videoCanvas.textureId is = " + canvas.textureId + "aliRendererConfig.sharedContext" + canvas.sharedContext);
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
            AliRtcRenderMode renderMode = canvas.renderMode;
            aliRendererConfig.displayMode = renderMode.getValue();
            aliRendererConfig.sharedContext = canvas.sharedContext;
            aliRendererConfig.backgroundColor = canvas.backgroundColor;
            // The mirror mode is sent as its ordinal, so the enum order must match what native
            // expects.
            aliRendererConfig.mirrorMode = canvas.mirrorMode.ordinal();
            aliRendererConfig.rotationMode = canvas.rotationMode != null ? canvas.rotationMode.getValue() : 0;
        }
        return aliRendererConfig;
    }
    
    private Map<String,Map<AliRtcVideoTrack,SophonViewStatus>> remoteViewStatus = new HashMap<>();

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

}
