package com.alivc.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import java.util.HashMap;
import java.util.Map;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.sdk.SophonSurfaceView;
import org.webrtc.sdk.SophonTextureView;
import org.webrtc.utils.AlivcLog;

// Engine API methods for camera and microphone control, preview, video canvas setup,
// encoder configuration, and remote audio and video subscription.
public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {
    /**
     * Every engine call reads the handle and the participant map under this lock, so a call never
     * sees them part-way through an update.
     */
    private final Object mLock = new Object();

    /**
     * 0 means there is no native engine. Calls then return -1 or false, or do nothing, without
     * touching native code.
     */
    private long mRtcEngineHandler = 0;

    private boolean mPreviewStarted = false;

    private AliEngineCameraCapturerConfiguration aliEngineCameraCapturerConfiguration = null;

    /**
     * Holds canvases per user id, and the key "0" holds the local user's canvases. Each set call
     * stores a new participant that holds only the canvas just set, so an entry records at most
     * one track's canvas.
     */
    Map<String, RemoteParticipant> remoteParticipantUser = new HashMap<String, RemoteParticipant>();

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
            if(null != remoteParticipantUser.get("0")) {
                if (null != remoteParticipantUser.get("0").getScreenCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() && remoteParticipantUser.get("0").getScreenCanvas().view == canvas.view) {
                    removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                } else if (null != remoteParticipantUser.get("0").getCameraCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() && remoteParticipantUser.get("0").getCameraCanvas().view == canvas.view){
                    removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (null != remoteParticipantUser.get("0").getCameraCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()) {
                    removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                } else if (null != remoteParticipantUser.get("0").getScreenCanvas() && track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue()) {
                    removeLocalDisplayWindow(AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                }
            }

            // A new participant replaces the old map entry, so the canvas for the other track is
            // no longer recorded under "0".
            RemoteParticipant remoteParticipant = new RemoteParticipant();
            if (track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue() ) {
                remoteParticipant.setCameraCanvas(canvas);
                remoteParticipantUser.put("0", remoteParticipant);
            } else if (track.getValue() == AliRtcVideoTrack.AliRtcVideoTrackScreen.getValue() ){
                remoteParticipant.setScreenCanvas(canvas);
                // Screen-share canvases always render without mirroring. This overwrites the
                // mirror mode on the caller's canvas object.
                canvas.mirrorMode = AliRtcEngine.AliRtcRenderMirrorMode.AliRtcRenderMirrorModeAllDisable;
                remoteParticipantUser.put("0", remoteParticipant);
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

            RemoteParticipant remoteParticipant = new RemoteParticipant();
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
}
