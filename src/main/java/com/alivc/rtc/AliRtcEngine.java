/*
 * Declares the engine's public surface: a class-wide factory that keeps one engine in the static
 * mInstance, enums that pair each constant with the integer code exchanged with the native side,
 * plain data holders for configuration, frames, samples and statistics, callback interfaces an app
 * implements, and a long list of abstract operations. Lookups from an int code all go through the
 * private byValue scan, each with its own fallback constant for codes outside the table. Nothing
 * here does work itself: every operation dispatches to the concrete subclass that getInstance
 * constructs.
 */
package com.alivc.rtc;

import android.content.Context;
import android.content.Intent;
import android.opengl.EGLContext;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The nested enums, holders and interfaces are all static members, so they are used as
 * AliRtcEngine.AliRtcVideoTrack and the like without an engine instance, as the example's publish
 * call does.
 */
public abstract class AliRtcEngine {

    /**
     * The engine that owns the native SDK. While it is set, any further AliRtcEngineImpl becomes a
     * channel; AliRtcEngineImpl's destroy clears it.
     */
    protected static AliRtcEngine mInstance;

    /**
     * The only way an app creates the engine: returns the live engine, or builds and keeps a new one.
     */
    public static synchronized AliRtcEngine getInstance(Context context, String extras) {
        // getInstance is synchronized on the class, so two threads making the first call at once
        // cannot both see null and build two engines. Once the field is set, later calls ignore
        // their context and extras: a second call passing different extras still gets the first
        // engine.
        if (mInstance == null) {
            // Impl's constructor reads mInstance (null means "own the SDK"), so assign afterwards.
            AliRtcEngine engine = new AliRtcEngineImpl(context, extras);
            // If the constructor throws, this assignment never runs and mInstance stays null, so
            // the next getInstance call tries again.
            mInstance = engine;
        }
        return mInstance;
    }

    /**
     * Private, so only the enums nested here can implement it and reach byValue; each keeps its
     * native code in a final int field set by its constructor.
     */
    private interface Valued {
        int getValue();
    }

    // Native value lookups: an unknown value yields the enum's neutral constant passed as fallback
    // (No/Unknown/Idle/None/Default, or the default the engine reports without a native handle).
    private static <T extends Valued> T byValue(T[] all, int value, T fallback) {
        // Linear scan in declaration order over values(), which returns a fresh array copy on
        // every call; the first constant whose code matches wins. The largest enum here,
        // AliRtcVideoFormat, has 13 constants, so a lookup is at most 13 comparisons.
        for (T t : all) {
            if (t.getValue() == value) {
                return t;
            }
        }
        // Reached only when no code matches: AliRtcVideoTrack.getAliRtcVideoTrack(7) returns
        // AliRtcVideoTrackNo, while AliRtcVideoFormat.fromNativeIndex(-1) returns Unknown by a
        // real match, not by this fallback.
        return fallback;
    }

    /**
     * Both's code 3 is Camera's 1 plus Screen's 2, but lookups compare whole codes, so 3 maps to
     * Both and is never split into the two tracks.
     */
    public enum AliRtcVideoTrack implements Valued {
        AliRtcVideoTrackNo(0), AliRtcVideoTrackCamera(1), AliRtcVideoTrackScreen(2), AliRtcVideoTrackBoth(3);
        private final int value;
        AliRtcVideoTrack(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Code 0 and any unlisted code both give AliRtcVideoTrackNo, so the result cannot tell a
         * real "no track" from an unknown code.
         */
        public static AliRtcVideoTrack getAliRtcVideoTrack(int value) { return byValue(values(), value, AliRtcVideoTrackNo); }
    }

    public enum AliRtcAudioTrack implements Valued {
        AliRtcAudioTrackNo(0), AliRtcAudioTrackMic(1);
        private final int value;
        AliRtcAudioTrack(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Matches on the stored code, not the ordinal; here the two coincide (No is 0, Mic is 1),
         * and any other code yields AliRtcAudioTrackNo.
         */
        public static AliRtcAudioTrack fromNativeIndex(int value) { return byValue(values(), value, AliRtcAudioTrackNo); }
    }

    /**
     * No int-to-constant lookup is declared, so this enum, like the others without a static
     * lookup, only converts outward through getValue.
     */
    public enum AliRtcMuteLocalAudioMode implements Valued {
        AliRtcMuteAudioModeDefault(0), AliRtcMuteAllAudioMode(1), AliRtcMuteOnlyMicAudioMode(2);
        private final int value;
        AliRtcMuteLocalAudioMode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoEncoderMirrorMode implements Valued {
        AliRtcVideoEncoderMirrorModeDisabled(0), AliRtcVideoEncoderMirrorModeEnabled(1);
        private final int value;
        AliRtcVideoEncoderMirrorMode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoEncoderOrientationMode implements Valued {
        AliRtcVideoEncoderOrientationModeAdaptive(0), AliRtcVideoEncoderOrientationModeFixedLandscape(1),
        AliRtcVideoEncoderOrientationModeFixedPortrait(2);
        private final int value;
        AliRtcVideoEncoderOrientationMode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /** Clockwise rotation; the value is in degrees. */
    public enum AliRtcRotationMode implements Valued {
        /**
         * Codes are degrees, not ordinals: AliRtcRotationMode_90 has ordinal 1 but code 90, so
         * anything sending ordinal() instead of getValue() would send 1 where 90 is meant.
         */
        AliRtcRotationMode_0(0), AliRtcRotationMode_90(90), AliRtcRotationMode_180(180), AliRtcRotationMode_270(270);
        private final int value;
        AliRtcRotationMode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcRenderMode implements Valued {
        AliRtcRenderModeAuto(0), AliRtcRenderModeStretch(1), AliRtcRenderModeFill(2), AliRtcRenderModeCrop(3);
        private final int value;
        AliRtcRenderMode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /** Sent to native as its ordinal, so value == ordinal. */
    public enum AliRtcRenderMirrorMode implements Valued {
        /**
         * Because native receives the ordinal, inserting or reordering constants changes what is
         * sent even if the codes stay put; keep ordinal and code equal when editing.
         */
        AliRtcRenderMirrorModeOnlyFront(0), AliRtcRenderMirrorModeAllEnabled(1), AliRtcRenderMirrorModeAllDisable(2);
        private final int value;
        AliRtcRenderMirrorMode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoStreamType implements Valued {
        AliRtcVideoStreamTypeNone(0), AliRtcVideoStreamTypeHigh(1), AliRtcVideoStreamTypeLow(2);
        private final int value;
        AliRtcVideoStreamType(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcAudioProfile implements Valued {
        AliRtcAudioProfileLow(0), AliRtcAudioProfileBasic(1), AliRtcAudioProfileHigh(2), AliRtcAudioProfileStereoHigh(3);
        private final int value;
        AliRtcAudioProfile(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcAudioScenario implements Valued {
        AliRtcAudioScenarioDefault(0), AliRtcAudioScenarioChatroom(1), AliRtcAudioScenarioMusic(2);
        private final int value;
        AliRtcAudioScenario(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcAudioEffectReverbMode implements Valued {
        AliRtcReverbOff(0), AliRtcReverbRoom(1), AliRtcReverbHall(2), AliRtcReverbChurch(3), AliRtcReverbStudio(4);
        private final int value;
        AliRtcAudioEffectReverbMode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcAudioEffectReverbParamType implements Valued {
        AliRtcReverbRoomSize(0), AliRtcReverbPreDelay(1), AliRtcReverbReverberance(2), AliRtcReverbHfDamping(3),
        AliRtcReverbToneLow(4), AliRtcReverbToneHigh(5), AliRtcReverbDryGain(6), AliRtcReverbWetGain(7);
        private final int value;
        AliRtcAudioEffectReverbParamType(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcAudioEffectVoiceChangerMode implements Valued {
        AliRtcVoiceChangerOff(0), AliRtcVoiceChangerOldMan(1), AliRtcVoiceChangerBoy(2), AliRtcVoiceChangerGirl(3),
        AliRtcVoiceChangerRobot(4), AliRtcVoiceChangerEcho(5);
        private final int value;
        AliRtcAudioEffectVoiceChangerMode(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcAudioNumChannel implements Valued {
        /**
         * Codes are channel counts (1 and 2), not ordinals (0 and 1), and no lookup is declared,
         * so code 0 has no constant.
         */
        AliRtcMonoAudio(1), AliRtcStereoAudio(2);
        private final int value;
        AliRtcAudioNumChannel(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /** getId() is the rate in Hz. */
    public enum AliRtcAudioSampleRate implements Valued {
        /**
         * Two numbers per constant: getValue is the index 0 to 4 and getId the rate, e.g.
         * AliRtcAudioSampleRate_44100 has value 3 and id 44100; mixing them up sends 3 where 44100
         * is meant, or the reverse.
         */
        AliRtcAudioSampleRate_8000(0, 8000), AliRtcAudioSampleRate_16000(1, 16000), AliRtcAudioSampleRate_32000(2, 32000),
        AliRtcAudioSampleRate_44100(3, 44100), AliRtcAudioSampleRate_48000(4, 48000);
        private final int value;
        private final int id;
        AliRtcAudioSampleRate(int value, int id) { this.value = value; this.id = id; }
        public int getValue() { return value; }
        public int getId() { return id; }
    }

    public enum AliRTCSdkChannelProfile implements Valued {
        AliRTCSdkCommunication(0), AliRTCSdkInteractiveLive(1);
        private final int value;
        AliRTCSdkChannelProfile(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /** Interactive publishes and subscribes; Live only subscribes. */
    public enum AliRTCSdkClientRole implements Valued {
        AliRTCSdkInteractive(0), AliRTCSdkLive(1);
        private final int value;
        AliRTCSdkClientRole(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * An unknown code falls back to AliRTCSdkInteractive, the publishing role, not to Live.
         */
        public static AliRTCSdkClientRole fromNativeIndex(int value) { return byValue(values(), value, AliRTCSdkInteractive); }
    }

    public enum AliRTCCameraType implements Valued {
        AliRTCCameraBack(0), AliRTCCameraFront(1);
        private final int value;
        AliRTCCameraType(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * An unknown code falls back to AliRTCCameraFront, code 1, rather than to the first
         * constant, Back.
         */
        public static AliRTCCameraType getByValue(int value) { return byValue(values(), value, AliRTCCameraFront); }
    }

    public enum AliEngineCameraDirection implements Valued {
        /**
         * Same codes as AliRTCCameraType (Back 0, Front 1) but a separate type, so converting
         * between the two goes through getValue and AliRTCCameraType.getByValue.
         */
        AliEngineCameraDirectionBack(0), AliEngineCameraDirectionFront(1);
        private final int value;
        AliEngineCameraDirection(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliEngineCaptureOutputPreference implements Valued {
        AliEngineCaptureOutputPreferenceAuto(0), AliEngineCaptureOutputPreferencePerformance(1),
        AliEngineCaptureOutputPreferencePreview(2);
        private final int value;
        AliEngineCaptureOutputPreference(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcConnectionStatus implements Valued {
        AliRtcConnectionStatusInit(0), AliRtcConnectionStatusDisconnected(1), AliRtcConnectionStatusConnecting(2),
        AliRtcConnectionStatusConnected(3), AliRtcConnectionStatusReconnecting(4), AliRtcConnectionStatusFailed(5);
        private final int value;
        AliRtcConnectionStatus(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Unknown codes, e.g. 9, give AliRtcConnectionStatusInit, the same result as code 0, so an
         * out-of-range status cannot be told from Init.
         */
        public static AliRtcConnectionStatus getAliRtcConnectionStatus(int value) { return byValue(values(), value, AliRtcConnectionStatusInit); }
    }

    public enum AliRtcConnectionStatusChangeReason implements Valued {
        AliRtcConnectionChangedUnknown(0), AliRtcConnectionChangedNetworkInterrupted(1),
        AliRtcConnectionChangedNetworkRecovered(2), AliRtcConnectionChangedNetworkSwitched(3),
        AliRtcConnectionChangedJoinFailed(4), AliRtcConnectionChangedLeftChannel(5);
        private final int value;
        AliRtcConnectionStatusChangeReason(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Falls back to AliRtcConnectionChangedUnknown, which is also the constant for code 0.
         */
        public static AliRtcConnectionStatusChangeReason getConnectionStatusChangeReason(int value) { return byValue(values(), value, AliRtcConnectionChangedUnknown); }
    }

    public enum AliRtcAudioRouteType implements Valued {
        /**
         * Codes run 0 to 6 in declaration order, and no lookup is declared.
         */
        AliRtcAudioRouteType_Default(0), AliRtcAudioRouteType_Speakerphone(1), AliRtcAudioRouteType_Headset(2),
        AliRtcAudioRouteType_HeadsetNoMic(3), AliRtcAudioRouteType_Earpiece(4), AliRtcAudioRouteType_BlueTooth(5),
        AliRtcAudioRouteType_LoudSpeaker(6);
        private final int value;
        AliRtcAudioRouteType(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /** Which audio an AliRtcAudioObserver receives: published (captured), subscribed (rendered), raw capture, volume. */
    public enum AliRtcAudioType implements Valued {
        /**
         * Codes 0 to 3; registerAudioObserver and unRegisterAudioObserver take this type to choose
         * which audio is meant.
         */
        AliRtcPubObserver(0), AliRtcSubObserver(1), AliRtcRawDataObserver(2), AliRtcVolumeDataObserver(3);
        private final int value;
        AliRtcAudioType(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /** Bits of AliRtcVideoObserver.onGetObservedFramePosition(). */
    public enum AliRtcVideoObserPosition implements Valued {
        /**
         * Codes are distinct powers of two so positions can be OR-ed into one mask: PostCapture |
         * PreRender is 1 | 4 = 5, and a mask of 7 selects all three.
         */
        AliRtcPositionPostCapture(1), AliRtcPositionPreEncoder(2), AliRtcPositionPreRender(4);
        private final int value;
        AliRtcVideoObserPosition(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /** Native format codes: value == ordinal for all but Unknown (-1, also "no preference"). */
    public enum AliRtcVideoFormat implements Valued {
        AliRtcVideoFormatRGBA(0), AliRtcVideoFormatARGB(1), AliRtcVideoFormatBGRA(2), AliRtcVideoFormatABGR(3),
        AliRtcVideoFormatRGB24(4), AliRtcVideoFormatBGR24(5), AliRtcVideoFormatRGB565(6), AliRtcVideoFormatI420(7),
        AliRtcVideoFormatI422(8), AliRtcVideoFormatNV21(9), AliRtcVideoFormatNV12(10), AliRtcVideoFormatTextureOES(11),
        /**
         * Declared last so every other constant's ordinal equals its code 0 to 11; moving Unknown
         * earlier would shift those ordinals off their codes.
         */
        AliRtcVideoFormatUnknown(-1);
        private final int value;
        AliRtcVideoFormat(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Code -1 matches Unknown directly; codes with no constant, e.g. 12, reach the fallback
         * and also give Unknown.
         */
        public static AliRtcVideoFormat fromNativeIndex(int value) { return byValue(values(), value, AliRtcVideoFormatUnknown); }
    }

    public enum AliRtcVideoSourceType implements Valued {
        AliRtcVideoSourceCameraLarge(0), AliRtcVideoSourceCameraSmall(1), AliRtcVideoSourceScreenShare(2),
        AliRtcVideoSourceCameraSuper(3);
        private final int value;
        AliRtcVideoSourceType(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcNetworkQuality implements Valued {
        /**
         * Unknown is 6, the highest code, so a numeric test such as getValue() >= 3 also catches
         * Unknown; compare constants rather than codes where that matters.
         */
        AliRtcNetworkExcellent(0), AliRtcNetworkGood(1), AliRtcNetworkPoor(2), AliRtcNetworkBad(3),
        AliRtcNetworkVeryBad(4), AliRtcNetworkDisconnected(5), AliRtcNetworkUnknown(6);
        private final int value;
        AliRtcNetworkQuality(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcPublishState implements Valued {
        AliRtcPublishStateIdle(0), AliRtcPublishStateNotPublished(1), AliRtcPublishStatePublishing(2),
        AliRtcPublishStatePublished(3);
        private final int value;
        AliRtcPublishState(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcSubscribeState implements Valued {
        AliRtcSubscribeStateIdle(0), AliRtcSubscribeStateNotSubscribed(1), AliRtcSubscribeStateSubscribing(2),
        AliRtcSubscribeStateSubscribed(3);
        private final int value;
        AliRtcSubscribeState(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcRecordType implements Valued {
        AliRtcRecordTypeAudio(0), AliRtcRecordTypeVideo(1), AliRtcRecordTypeAudioVideo(2);
        private final int value;
        AliRtcRecordType(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /**
     * AliRtcRecordType and AliRtcRecordFormat are passed separately to startRecord, and nothing in
     * this class pairs a format with a type.
     */
    public enum AliRtcRecordFormat implements Valued {
        AliRtcRecordFormatAAC(0), AliRtcRecordFormatWAV(1), AliRtcRecordFormatMP4(2);
        private final int value;
        AliRtcRecordFormat(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcAudioQuality implements Valued {
        AliRtcAudioQualityDefault(0), AliRtcAudioQualityLow(1), AliRtcAudioQualityMedium(2), AliRtcAudioQualityHigh(3);
        private final int value;
        AliRtcAudioQuality(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcVideoQuality implements Valued {
        AliRtcVideoQualityDefault(0), AliRtcVideoQualityLow(1), AliRtcVideoQualityMedium(2), AliRtcVideoQualityHigh(3);
        private final int value;
        AliRtcVideoQuality(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    public enum AliRtcFeedbackType implements Valued {
        AliRtcFeedbackOther(0), AliRtcFeedbackAudio(1), AliRtcFeedbackVideo(2), AliRtcFeedbackNetwork(3);
        private final int value;
        AliRtcFeedbackType(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Unknown codes give AliRtcFeedbackOther, the constant for code 0.
         */
        public static AliRtcFeedbackType fromNativeIndex(int value) { return byValue(values(), value, AliRtcFeedbackOther); }
    }

    public enum AliRtcLiveTranscodingState implements Valued {
        AliRtcLiveTranscodingStateIdle(0), AliRtcLiveTranscodingStateConnecting(1), AliRtcLiveTranscodingStateRunning(2),
        AliRtcLiveTranscodingStateRecovering(3), AliRtcLiveTranscodingStateFailure(4);
        private final int value;
        AliRtcLiveTranscodingState(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Falls back to Idle, the same result as code 0.
         */
        public static AliRtcLiveTranscodingState fromNativeIndex(int value) { return byValue(values(), value, AliRtcLiveTranscodingStateIdle); }
    }

    public enum AliEngineLiveTranscodingErrorCode implements Valued {
        AliEngineLiveTranscodingErrorNone(0), AliEngineLiveTranscodingErrorInvalidParam(1),
        AliEngineLiveTranscodingErrorConnectFailed(2), AliEngineLiveTranscodingErrorServerError(3),
        AliEngineLiveTranscodingErrorTimeout(4);
        private final int value;
        AliEngineLiveTranscodingErrorCode(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Falls back to None, so an unrecognised error code reads the same as no error.
         */
        public static AliEngineLiveTranscodingErrorCode fromNativeIndex(int value) { return byValue(values(), value, AliEngineLiveTranscodingErrorNone); }
    }

    public enum AliRtcTrascodingPublishTaskStatus implements Valued {
        AliRtcTrascodingPublishTaskStatusStart(0), AliRtcTrascodingPublishTaskStatusUpdate(1),
        /**
         * Unknown is -1 and declared last, so Start, Update and Stop keep ordinals equal to their
         * codes 0 to 2.
         */
        AliRtcTrascodingPublishTaskStatusStop(2), AliRtcTrascodingPublishTaskStatusUnknown(-1);
        private final int value;
        AliRtcTrascodingPublishTaskStatus(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Code -1 matches Unknown directly, and any other unlisted code falls back to it.
         */
        public static AliRtcTrascodingPublishTaskStatus fromNativeIndex(int value) { return byValue(values(), value, AliRtcTrascodingPublishTaskStatusUnknown); }
    }

    public enum AliRtcAudioPlayingStateCode implements Valued {
        AliRtcAudioPlayingIdle(0), AliRtcAudioPlayingPlaying(1), AliRtcAudioPlayingPaused(2), AliRtcAudioPlayingStopped(3),
        AliRtcAudioPlayingEnded(4), AliRtcAudioPlayingFailed(5);
        private final int value;
        AliRtcAudioPlayingStateCode(int value) { this.value = value; }
        public int getValue() { return value; }
        public static AliRtcAudioPlayingStateCode fromNativeIndex(int value) { return byValue(values(), value, AliRtcAudioPlayingIdle); }
    }

    public enum AliRtcAudioPlayingErrorCode implements Valued {
        AliRtcAudioPlayingNoError(0), AliRtcAudioPlayingOpenFailed(1), AliRtcAudioPlayingDecodeFailed(2);
        private final int value;
        AliRtcAudioPlayingErrorCode(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * As with the transcoding error, an unlisted code reads as AliRtcAudioPlayingNoError.
         */
        public static AliRtcAudioPlayingErrorCode fromNativeIndex(int value) { return byValue(values(), value, AliRtcAudioPlayingNoError); }
    }

    /** State of a remote video track. */
    public enum AliRtcVideoState implements Valued {
        AliRtcVideoStateStopped(0), AliRtcVideoStateStarting(1), AliRtcVideoStateDecoding(2), AliRtcVideoStateFrozen(3),
        AliRtcVideoStateFailed(4);
        private final int value;
        AliRtcVideoState(int value) { this.value = value; }
        public int getValue() { return value; }
        /**
         * Unknown codes give AliRtcVideoStateStopped, the constant for code 0.
         */
        public static AliRtcVideoState getAliRtcVideoState(int value) { return byValue(values(), value, AliRtcVideoStateStopped); }
    }

    public enum AliRtcVideoReason implements Valued {
        AliRtcVideoReasonNone(0), AliRtcVideoReasonNetworkCongestion(1), AliRtcVideoReasonNetworkRecovery(2),
        AliRtcVideoReasonRemoteMuted(3), AliRtcVideoReasonRemoteUnmuted(4), AliRtcVideoReasonRemoteOffline(5);
        private final int value;
        AliRtcVideoReason(int value) { this.value = value; }
        public int getValue() { return value; }
        public static AliRtcVideoReason getAliRtcVideoReason(int value) { return byValue(values(), value, AliRtcVideoReasonNone); }
    }

    /**
     * Describes where video is drawn: a View, or a texture given by id, size and sharedContext.
     * All fields are public and unset ones keep Java defaults: null view and modes, zero ints.
     */
    public static class AliRtcVideoCanvas {
        public View view;
        public int textureId;
        public int textureWidth;
        public int textureHeight;
        /**
         * A long, not an EGLContext object like AliRtcRawDataFrame.eglContext14.
         */
        public long sharedContext;
        public AliRtcRenderMode renderMode;
        public AliRtcRenderMirrorMode mirrorMode;
        public AliRtcRotationMode rotationMode;
        public int backgroundColor;

        @Override
        public String toString() {
            // Prints every field, calling the view's own toString; unlike AliRtcAuthInfo it masks
            // nothing.
            return "AliRtcVideoCanvas{view=" + view + ", textureId=" + textureId + ", textureWidth=" + textureWidth
                    + ", textureHeight=" + textureHeight + ", sharedContext=" + sharedContext + ", renderMode=" + renderMode
                    + ", mirrorMode=" + mirrorMode + ", rotationMode=" + rotationMode + ", backgroundColor=" + backgroundColor + "}";
        }
    }

    public static class AliRtcVideoDimensions {
        public int width;
        public int height;

        /**
         * Leaves width and height at 0, a 0x0 size.
         */
        public AliRtcVideoDimensions() {
        }

        public AliRtcVideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Null modes are replaced with defaults by setVideoEncoderConfiguration. */
    public static class AliRtcVideoEncoderConfiguration {
        /**
         * Defaults are 640x480 at 15 fps with bitrate 0; each configuration builds its own
         * dimensions object, so editing one configuration's size leaves another's alone.
         */
        public AliRtcVideoDimensions dimensions = new AliRtcVideoDimensions(640, 480);
        public int frameRate = 15;
        public int bitrate;
        public AliRtcVideoEncoderMirrorMode mirrorMode;
        public AliRtcVideoEncoderOrientationMode orientationMode;
        public AliRtcRotationMode rotationMode;
    }

    public static class AliRtcScreenShareEncoderConfiguration {
        /**
         * Screen share defaults differ from camera encoding: 1280x720 at 5 fps, with bitrate 0 and
         * rotationMode null.
         */
        public AliRtcVideoDimensions dimensions = new AliRtcVideoDimensions(1280, 720);
        public int frameRate = 5;
        public int bitrate;
        public AliRtcRotationMode rotationMode;
    }

    /**
     * Holds a frame for pushExternalVideoFrame, either as bytes or as a texture; each constructor
     * fills only its own fields and leaves the other's at null or zero.
     */
    public static class AliRtcRawDataFrame {
        public byte[] frame;
        public AliRtcVideoFormat format;
        public int width;
        public int height;
        public int[] lineSize;
        public int rotation;
        public int videoFrameLength;
        public int textureId;
        public float[] transformMatrix;
        public EGLContext eglContext14;

        /**
         * Leaves every field null or zero; callers fill the public fields directly.
         */
        public AliRtcRawDataFrame() {
        }

        public AliRtcRawDataFrame(byte[] frame, AliRtcVideoFormat format, int width, int height, int[] lineSize,
                                  int rotation, int videoFrameLength) {
            // Keeps the caller's frame and lineSize arrays without copying, so changing them
            // afterwards changes this frame.
            this.frame = frame;
            this.format = format;
            this.width = width;
            this.height = height;
            this.lineSize = lineSize;
            this.rotation = rotation;
            this.videoFrameLength = videoFrameLength;
        }

        /** A texture frame; the three strides fill lineSize. */
        public AliRtcRawDataFrame(int textureId, AliRtcVideoFormat format, int width, int height, float[] transformMatrix,
                                  int rotation, int strideY, int strideU, int strideV, EGLContext eglContext14) {
            // frame stays null and videoFrameLength stays 0 on this path.
            this.textureId = textureId;
            this.format = format;
            this.width = width;
            this.height = height;
            this.transformMatrix = transformMatrix;
            this.rotation = rotation;
            // Builds a new three-element array in Y, U, V order: strides 640, 320, 320 give {640,
            // 320, 320}.
            this.lineSize = new int[]{strideY, strideU, strideV};
            this.eglContext14 = eglContext14;
        }
    }

    /**
     * Carries a frame either in data or in three long fields, one named per Y, U and V plane, with
     * a stride for each.
     */
    public static class AliRtcVideoSample {
        public byte[] data;
        public long dataFrameY;
        public long dataFrameU;
        public long dataFrameV;
        public AliRtcVideoFormat format;
        public int width;
        public int height;
        public int strideY;
        public int strideU;
        public int strideV;
        public int rotate;
        public long extraData;
    }

    /**
     * Both dataPtr and data are present, and sampleRate and samplesPerSec are separate fields, so
     * a reader must know which of each pair a given callback fills.
     */
    public static class AliRtcAudioSample {
        public long dataPtr;
        public byte[] data;
        public int numSamples;
        public int bytesPerSample;
        public int numChannels;
        public int sampleRate;
        public int samplesPerSec;
    }

    public static class AliRtcAudioVolume {
        public String mUserId;
        public int mVolume;
        public int mSpeechstate;
    }

    /**
     * Every field is a long or a float and stays zero until filled.
     */
    public static class AliRtcStats {
        public long sentKbitrate;
        public long rcvdKbitrate;
        public long sentBytes;
        public long rcvdBytes;
        public float cpuUsage;
        public float systemCpuUsage;
        public long videoRcvdKbitrate;
        public long videoSentKbitrate;
        public long callDuration;
        public long sentLossRate;
        public long sentLossPkts;
        public long sentExpectedPkts;
        public long rcvdLossRate;
        public long rcvdLossPkts;
        public long rcvdExpectedPkts;
        public long lastmileDelay;
    }

    public static class AliRtcLocalAudioStats {
        public AliRtcAudioTrack track;
        public int sentSamplerate;
        public int numChannel;
        public int sentBitrate;
    }

    public static class AliRtcRemoteAudioStats {
        public String userId;
        public AliRtcAudioTrack audioTrack;
        public int quality;
        public int audioLossRate;
        public int rcvdBitrate;
        public int totalFrozenTimes;
        public int network_transport_delay;
        public int jitter_buffer_delay;
    }

    public static class AliRtcLocalVideoStats {
        public AliRtcVideoTrack track;
        public int sentBitrate;
        public int sentFps;
        public int encodeFps;
    }

    public static class AliRtcRemoteVideoStats {
        public String userId;
        public AliRtcVideoTrack track;
        public int width;
        public int height;
        public int decodeFps;
        public int renderFps;
        public int frozenTimes;
    }

    public static class AliRtcBeautyConfig {
        public float whiteningLevel;
        public float smoothnessLevel;
    }

    /** Handed to native as is. */
    public static class AliRtcWatermarkConfig {
    }

    /** Handed to native as is. */
    public static class AliRtcLiveTranscodingParam {
    }

    /** Defaults match what startRecord uses for a null config. */
    public static class AliRtcRecordAudioConfig {
        public AliRtcAudioSampleRate sampleRate = AliRtcAudioSampleRate.AliRtcAudioSampleRate_16000;
        public AliRtcAudioQuality quality = AliRtcAudioQuality.AliRtcAudioQualityDefault;
    }

    public static class AliRtcRecordVideoConfig {
        public AliRtcVideoQuality quality = AliRtcVideoQuality.AliRtcVideoQualityDefault;
    }

    /** Destination channels of a relay, keyed by the app (e.g. by channel id); kept in insertion order. */
    public static class AliRtcChannelRelayConfiguration {
        /**
         * A LinkedHashMap iterates keys in the order first put; putting an existing key replaces
         * its AliRtcAuthInfo but keeps its place.
         */
        private final Map<String, AliRtcAuthInfo> destChannelInfos = new LinkedHashMap<>();

        public Map<String, AliRtcAuthInfo> getDestChannelInfos() {
            // Returns the map itself, not a copy, so callers add destinations through it; there is
            // no other way to fill the configuration.
            return destChannelInfos;
        }
    }

    public static class AliRtcRemoteTextureInfo {
    }

    public interface AliRtcAudioObserver {
        void onCaptureRawData(AliRtcAudioSample sample);
        void onCaptureData(AliRtcAudioSample sample);
        void onRenderData(AliRtcAudioSample sample);
        /**
         * The only callback here that names a user, by uid, alongside the sample.
         */
        void onPlaybackAudioFrameBeforeMixing(String uid, AliRtcAudioSample sample);
    }

    public interface AliRtcAudioVolumeObserver {
        /**
         * Delivers a list of per-user volumes together with one total.
         */
        void onAudioVolume(List<AliRtcAudioVolume> speakers, int totalVolume);
        void onActiveSpeaker(String uid);
    }

    /** Returning true from a sample callback writes the (modified) sample data back to the engine. */
    public interface AliRtcVideoObserver {
        /** A mask of AliRtcVideoObserPosition values. */
        int onGetObservedFramePosition();
        boolean onGetIfUserFetchObserverData();
        int onGetVideoAlignment();
        AliRtcVideoFormat onGetVideoFormatPreference();
        boolean onGetObserverDataMirrorApplied();
        boolean onGetSmoothRenderingEnabled();
        boolean onLocalVideoSample(AliRtcVideoSourceType sourceType, AliRtcVideoSample sample);
        boolean onPreEncodeVideoSample(AliRtcVideoSourceType sourceType, AliRtcVideoSample sample);
        /**
         * The only sample callback that names a user; the local and pre-encode callbacks get just
         * the source type.
         */
        boolean onRemoteVideoSample(String uid, AliRtcVideoSourceType sourceType, AliRtcVideoSample sample);
    }

    public interface AliRtcTextureObserver {
        /**
         * Receives the context as a long, like AliRtcVideoCanvas.sharedContext.
         */
        void onTextureCreate(long context);
        /** Returns the texture id the engine uses from now on for this frame. */
        int onTextureUpdate(int textureId, int width, int height, AliRtcVideoSample sample);
        void onTextureDestroy();
    }

    /**
     * Three callbacks for USB device connect, disconnect and cancel; only connect carries a result
     * code.
     */
    public interface AliRtcUsbDeviceEvent {
        void onUSBDeviceConnect(int result);
        void onUSBDeviceDisconnect();
        void onUSBDeviceCancel();
    }

    /**
     * From here on every operation is abstract and dispatches to the subclass; this class adds no
     * checks or defaults of its own.
     */
    public abstract void setUsbDeviceEvent(AliRtcUsbDeviceEvent usbDeviceEvent);
    public abstract AliRtcUsbDeviceEvent getUsbDeviceEvent();
    public abstract boolean isUsbDeviceDetected();
    public abstract void destroy();
    public abstract int setAudioOnlyMode(boolean audioOnly);
    public abstract boolean isAudioOnly();
    /**
     * Takes the credentials as an AliRtcAuthInfo, whose toString prints "***" for a set token, so
     * logging the object does not reveal it.
     */
    public abstract int joinChannel(AliRtcAuthInfo authInfo, String userName);
    /**
     * Takes only new credentials, with no user name argument, unlike joinChannel.
     */
    public abstract int switchChannel(AliRtcAuthInfo authInfo);
    public abstract int leaveChannel();
    public abstract boolean isInCall();
    /**
     * Takes an AliEngineCameraCapturerConfiguration whose fields default to the front camera and
     * the Auto preference.
     */
    public abstract int setCameraCapturerConfiguration(AliEngineCameraCapturerConfiguration cameraCapturerConfiguration);
    public abstract SurfaceView createRenderSurfaceView(Context context);
    public abstract TextureView createRenderTextureView(Context context);
    public abstract int muteLocalMic(boolean mute, AliRtcMuteLocalAudioMode mode);
    public abstract int muteLocalCamera(boolean mute, AliRtcVideoTrack track);
    public abstract boolean isCameraOn();
    public abstract int publishLocalVideoStream(boolean enabled);
    public abstract int enableLocalVideo(boolean enabled);
    public abstract void setVideoEncoderConfiguration(AliRtcVideoEncoderConfiguration config);
    public abstract void setScreenShareEncoderConfiguration(AliRtcScreenShareEncoderConfiguration config);
    public abstract int setLocalViewConfig(AliRtcVideoCanvas canvas, AliRtcVideoTrack track);
    public abstract int setRemoteViewConfig(AliRtcVideoCanvas canvas, String uid, AliRtcVideoTrack track);
    public abstract int setRemoteAudioVolume(String uid, int volume);
    public abstract int muteRemoteAudioPlaying(String uid, boolean mute);
    public abstract boolean isLocalVideoStreamPublished();
    public abstract boolean isLocalAudioStreamPublished();
    public abstract boolean isScreenSharePublished();
    public abstract int publishLocalDualStream(boolean enable);
    public abstract boolean isDualStreamPublished();
    public abstract int setRemoteVideoStreamType(String uid, AliRtcVideoStreamType streamType);
    public abstract int setRemoteDefaultVideoStreamType(AliRtcVideoStreamType streamType);
    public abstract int setDefaultSubscribeAllRemoteAudioStreams(boolean sub);
    public abstract int subscribeAllRemoteAudioStreams(boolean sub);
    public abstract int startPreview();
    public abstract int stopPreview();
    public abstract int publishLocalAudioStream(boolean enable);
    public abstract int subscribeRemoteAudioStream(String uid, boolean sub);
    /**
     * The example calls this with false before joinChannel and then subscribes one remote camera
     * stream through subscribeRemoteVideoStream.
     */
    public abstract int setDefaultSubscribeAllRemoteVideoStreams(boolean sub);
    public abstract int subscribeAllRemoteVideoStreams(boolean sub);
    /**
     * Takes both a user id and a video track, while subscribeRemoteAudioStream takes only the user
     * id.
     */
    public abstract int subscribeRemoteVideoStream(String uid, AliRtcVideoTrack track, boolean sub);
    public abstract String[] getOnlineRemoteUsers();
    public abstract AliRtcRemoteUserInfo getUserInfo(String uid);
    public abstract boolean isUserOnline(String uid);
    public abstract int enableSpeakerphone(final boolean enable);
    public abstract boolean isSpeakerOn();
    public abstract int switchCamera();
    public abstract AliRTCCameraType getCurrentCameraType();
    public abstract int setCameraZoom(float zoom);
    public abstract int setCameraFlash(boolean flash);
    public abstract boolean isCameraSupportFocusPoint();
    public abstract boolean isCameraSupportExposurePoint();
    public abstract int setCameraFocusPoint(float x, float y);
    public abstract int setCameraExposurePoint(float x, float y);
    public abstract boolean isCameraAutoFocusFaceModeSupported();
    public abstract boolean setCameraAutoFocusFaceModeEnabled(boolean enable);
    public abstract int setRecordingVolume(int volume);
    public abstract int setPlayoutVolume(int volume);
    public abstract int setAudioProfile(AliRtcAudioProfile profile, AliRtcAudioScenario scenario);
    public abstract int enableAudioVolumeIndication(int interval, int smooth, int reportVad);
    public abstract int setAudioEffectReverbMode(AliRtcAudioEffectReverbMode mode);
    public abstract int setAudioEffectReverbParamType(AliRtcAudioEffectReverbParamType type, float value);
    public abstract AliRtcConnectionStatus getCurrentConnectionStatus();
    public abstract void setRtcEngineEventListener(AliRtcEngineEventListener listener);
    public abstract void setRtcEngineNotify(AliRtcEngineNotify engineNotify);
    /**
     * Keyed by AliRtcAudioType; unRegisterAudioObserver takes only that type, not the observer.
     */
    public abstract void registerAudioObserver(AliRtcAudioType type, AliRtcAudioObserver observer);
    public abstract void unRegisterAudioObserver(AliRtcAudioType type);
    public abstract void registerAudioVolumeObserver(AliRtcAudioVolumeObserver audioObserver);
    public abstract void unRegisterAudioVolumeObserver();
    /**
     * Takes an AliRtcVideoObserver whose onGetObservedFramePosition returns a mask of
     * AliRtcVideoObserPosition bits, e.g. 5 for post-capture and pre-render.
     */
    public abstract void registerVideoSampleObserver(AliRtcVideoObserver aliRtcVideoObserver);
    public abstract void unRegisterVideoSampleObserver();
    /**
     * These three fill a caller-supplied AliRtcVideoSample and report a boolean; only
     * getVideoRenderData takes a user id.
     */
    public abstract boolean getVideoCaptureData(AliRtcVideoTrack track, AliRtcVideoSample videoSample);
    public abstract boolean getVideoPreEncoderData(AliRtcVideoTrack track, AliRtcVideoSample videoSample);
    public abstract boolean getVideoRenderData(String uid, AliRtcVideoTrack track, AliRtcVideoSample videoSample);
    public abstract void registerLocalVideoTextureObserver(AliRtcTextureObserver observer);
    public abstract void unRegisterLocalVideoTextureObserver();
    public abstract int setPublishVideoStreamAttribute(AliRtcVideoTrack video_track,byte[] attr);
    public abstract int startAudioCapture();
    public abstract int startAudioCapture(boolean withPCMCallback);
    public abstract int stopAudioCapture();
    public abstract int startAudioPlayer();
    public abstract int stopAudioPlayer();
    public abstract int startAudioAccompany(String fileName, boolean onlyLocalPlay, boolean replace, int loopCycles);
    public abstract int stopAudioAccompany();
    public abstract int setAudioAccompanyVolume(int volume);
    public abstract int setAudioAccompanyPublishVolume(int volume);
    public abstract int getAudioAccompanyPublishVolume();
    public abstract int setAudioAccompanyPlayoutVolume(int volume);
    public abstract int getAudioAccompanyPlayoutVolume();
    public abstract int pauseAudioAccompany();
    public abstract int resumeAudioAccompany();
    public abstract int preloadAudioEffect(int soundId, String filePath);
    public abstract int unloadAudioEffect(int soundId);
    /**
     * Effects are named by a caller-chosen soundId; playing also takes the file path, a cycle
     * count and whether to publish.
     */
    public abstract int playAudioEffect(int soundId, String filePath, int cycles, boolean publish);
    public abstract int stopAudioEffect(int soundId);
    public abstract int stopAllAudioEffects();
    public abstract int setAudioEffectPublishVolume(int soundId, int volume);
    public abstract int getAudioEffectPublishVolume(int soundId);
    public abstract int setAudioEffectPlayoutVolume(int soundId, int volume);
    public abstract int getAudioEffectPlayoutVolume(int soundId);
    public abstract int setAllAudioEffectsPublishVolume(int volume);
    public abstract int setAllAudioEffectsPlayoutVolume(int volume);
    public abstract int pauseAudioEffect(int soundId);
    public abstract int pauseAllAudioEffects();
    public abstract int resumeAudioEffect(int soundId);
    public abstract int resumeAllAudioEffects();
    public abstract int enableEarBack(boolean enable);
    public abstract int setEarBackVolume(int volume);
    public abstract int startIntelligentDenoise();
    public abstract void stopIntelligentDenoise();
    public abstract int enableMusicMode(boolean enable);
    public abstract int setChannelProfile(AliRTCSdkChannelProfile channelProfile);
    public abstract int setClientRole(AliRTCSdkClientRole clientRole);
    public abstract int refreshAuthInfo(AliRtcAuthInfo auth_info);
    public abstract AliRTCSdkClientRole getCurrentClientRole();
    public abstract int muteAllRemoteAudioPlaying(boolean mute);
    public abstract int muteAllRemoteVideoRendering(boolean mute);
    public abstract int startNetworkQualityProbeTest();
    public abstract int stopNetworkQualityProbeTest();
    /**
     * Takes separate audio and video configs whose field defaults are a 16000 Hz sample rate,
     * default audio quality and default video quality.
     */
    public abstract boolean startRecord(AliRtcRecordType recordType, AliRtcRecordFormat recordFormat, String filePath, AliRtcRecordAudioConfig audioConfig, AliRtcRecordVideoConfig videoConfig);
    public abstract void startLiveStreaming(AliRtcAuthInfo aliRtcAuthInfo);
    public abstract int stopLiveStreaming();
    public abstract int startPublishLiveStream(String streamUrl, AliRtcLiveTranscodingParam transcoding);
    public abstract int updatePublishLiveStream(String streamUrl, AliRtcLiveTranscodingParam transcoding);
    public abstract int stopPublishLiveStream(String streamUrl);
    /**
     * Returns an AliRtcLiveTranscodingState, whose lookup turns unknown codes into Idle.
     */
    public abstract AliRtcEngine.AliRtcLiveTranscodingState getPublishLiveStreamState(String streamUrl);
    public abstract void stopRecord();
    public abstract int setLiveStreamingViewConfig(AliRtcVideoCanvas aliVideoCanvas, String uid);
    public abstract int setAudioEffectVoiceChangerMode(AliRtcAudioEffectVoiceChangerMode mode);
    public abstract int setAudioEffectPitchValue(double pitch);
    public abstract void setSubscribeAudioNumChannel(AliRtcAudioNumChannel channel);
    /**
     * Takes the enum, whose getValue is the 0 to 4 index and getId the rate in Hz, so code
     * converting it must pick the right one.
     */
    public abstract void setSubscribeAudioSampleRate(AliRtcAudioSampleRate aliRtcAudioSampleRate);
    public abstract void setExternalVideoSource(boolean enable, boolean useTexture, AliRtcVideoTrack streamType, AliRtcRenderMode renderMode);
    /**
     * Takes an AliRtcRawDataFrame, which has one constructor for byte frames and one for textures.
     */
    public abstract int pushExternalVideoFrame(AliRtcRawDataFrame aliRawDataFrame, AliRtcVideoTrack streameType);
    public abstract int getAudioAccompanyDuration();
    public abstract int getAudioAccompanyCurrentPosition();
    public abstract int setAudioAccompanyPosition(int pos);
    public abstract int enableAudioDTX(boolean enable);
    public abstract int enableAudioAMD(boolean enable);
    public abstract int addVideoWatermark(AliRtcEngine.AliRtcVideoTrack videoTrack, String imageUrl, AliRtcEngine.AliRtcWatermarkConfig imageWatermarkConfig);
    public abstract int clearVideoWatermark(AliRtcEngine.AliRtcVideoTrack videoTrack);
    /**
     * Sample rate and channel count are plain ints here, not AliRtcAudioSampleRate or
     * AliRtcAudioNumChannel, and nothing in this class maps between the two forms.
     */
    public abstract int setExternalAudioSource(boolean enabled, int sampleRate, int channelsPerFrame);
    public abstract int pushExternalAudioFrameRawData(byte[] buf, int samplesPerChannel, long timestamp);
    public abstract int setExternalAudioVolume(int vol);
    public abstract int getExternalAudioVolume();
    public abstract int setMixedWithMic(boolean state);
    public abstract int setExteranlAudioRender(boolean callback, int sampleRate, int channelsPerFrame);
    /**
     * Unlike pushExternalAudioFrameRawData, this takes sampleRate and channelsPerFrame again on
     * each push.
     */
    public abstract int pushExternalAudioRenderRawData(byte[] buf, int samplesPerChannel, int sampleRate, int channelsPerFrame, long timestamp);
    public abstract int setBeautyEffect(boolean isEnable, AliRtcBeautyConfig config);
    public abstract int snapshotVideo(String userId, AliRtcVideoTrack track);
    public abstract int sendMediaExtensionMsg(byte[] buf, int repeatCount);
    public abstract int respondMessageNotification(String messageId, String businessType, String data);
    public abstract int uplinkChannelMessage(String businessType, String data);
    /**
     * Takes the feedback kind as an AliRtcFeedbackType and the timeStamp as a long.
     */
    public abstract void postFeedback(String uid, String channelId, String desc, AliRtcFeedbackType feedbackType, long timeStamp);
    /**
     * Returns another AliRtcEngine, so a channel exposes the same operations as the engine itself.
     */
    public abstract AliRtcEngine createChannel(String extras);
    public abstract void destroyChannel();
    public abstract int startScreenShare(Intent intent);
    public abstract int startScreenShare();
    public abstract int stopScreenShare();
    public abstract int requestAudioFocus();
    public abstract int abandonAudioFocus();
    /**
     * Relay calls take an AliRtcChannelRelayConfiguration, whose destinations iterate in insertion
     * order.
     */
    public abstract int startChannelRelay(AliRtcChannelRelayConfiguration configuration);
    public abstract int updateChannelRelay(AliRtcChannelRelayConfiguration configuration);
    public abstract int stopChannelRelay();
    /**
     * Once enabled, a plugin is addressed by its int type; options pass as raw bytes together with
     * an opCode.
     */
    public abstract int enablePlugin(String module_name, String plugin_name, int flag, int type, byte[] option);
    public abstract int removePlugin(int type);
    public abstract int setPluginOption(int type, int opCode, byte[] data);
    public abstract int getPluginOption(int type, int opCode, byte[] data);
    /**
     * show is an int, not a boolean, and uid names the user whose view is meant.
     */
    public abstract void showDebugView(ViewGroup view, int show, String uid);
}
