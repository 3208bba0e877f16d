package com.alivc.rtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Build;
import android.util.Log;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import org.webrtc.ali.EglBase;
import org.webrtc.ali.EglBase14;
import org.webrtc.ali.GlUtil;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.model.SophonViewStatus;
import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.DeviceConstants;

public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent{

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


    /**
     * Static, so every engine and channel instance shares the same context.
     */
    static private Context mContext;
    private final Object mLock = new Object();
    /**
     * True by default. createChannel and destroyChannel branch on it to tell the creating instance
     * from a channel.
     */
    private boolean mSdk = true;
    /**
     * A value of 0 means no native engine. Every API method checks this before calling native
     * code.
     */
    private long mRtcEngineHandler = 0;
    private AliRtcEngineEventListener mEventListener;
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
                int[] linesiz = new int[]{aliRawDataFrame.width * 4, 0, 0};
                AliRtcRawDataFrame dstRawDataFrame = new AliRtcRawDataFrame(byteBuffer.array()
                        , AliRtcVideoFormat.AliRtcVideoFormatRGBA, aliRawDataFrame.width, aliRawDataFrame.height, linesiz, aliRawDataFrame.rotation, byteBuffer.capacity());
                return nativePushExternalVideoFrame(mRtcEngineHandler, dstRawDataFrame, streameType.getValue());

            } else {
                return nativePushExternalVideoFrame(mRtcEngineHandler, aliRawDataFrame, streameType.getValue());
            }

        }
    }

    /**
     * Returns null below API 17. A null eglContext gives an EGL base that shares with no context.
     * On success the pbuffer surface is made current on the calling thread.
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


}
