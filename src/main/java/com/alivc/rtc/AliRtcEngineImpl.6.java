package com.alivc.rtc;

import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.utils.AlivcLog;

/**
 * Every engine call in this class follows one pattern. It takes mLock and returns a failure value
 * when mRtcEngineHandler is 0. Otherwise it logs an "[API]" entry, calls the native method with
 * the handle, logs an "[API][End]" line and passes the native result through unchanged. The
 * failure value depends on the return type: -1 for int, false for boolean, null for the
 * transcoding state, a fixed role for getCurrentClientRole, and a silent return for void methods.
 */
public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {

    /**
     * Guards mRtcEngineHandler. Each method does its zero check and its native call while holding
     * this lock. Code that changes the handle under the same lock therefore cannot slip in between
     * the check and the call. It also means native calls from different threads run one at a time.
     */
    private final Object mLock = new Object();
    /**
     * Native engine handle. A value of 0 means no native engine is attached, and every API call
     * short-circuits.
     */
    private long mRtcEngineHandler = 0;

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
    private static AliRtcVideoTrack swapTrack(int track) {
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

            AliRtcLiveTranscodingState ret = AliRtcLiveTranscodingState.fromNativeIndex(intRet);

            return ret;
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

}
