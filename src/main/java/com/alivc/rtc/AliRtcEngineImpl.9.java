package com.alivc.rtc;

import android.util.Log;
import com.alivc.rtc.internal.AliRtcEventMessage;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.utils.AlivcLog;

/*
 * Dispatches native engine events, identified by an integer id and a serialized payload,
 * to the registered engine event and notify listeners, logging most callbacks before and
 * after they run.
 */
public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {
    /**
     * Receives channel-level events such as join, leave, network quality, errors and connection
     * state. It must be non-null for any event to be delivered.
     */
    private AliRtcEngineEventListener mEventListener;
    /**
     * Receives per-user notifications such as online and offline, tracks, first frames and mute
     * state. It must be non-null for any event to be delivered.
     */
    private AliRtcEngineNotify mNotifyListener;


    /**
     * Entry point for native events. The integer id picks the message class that decodes the
     * payload, and the listener callback then runs synchronously on the calling thread. Anything
     * thrown while decoding or inside a listener propagates back out of this method.
     */
    public void OnEventNotifyJNI2(int event, byte[] data) {
        // Both listeners must be set before anything is dispatched. If either is null, every event
        // is dropped, including events that would only use the other listener.
        if (null == mEventListener || null == mNotifyListener) {
            return;
        }

        switch (event) {
            case 3: {
                // unParcelable fills the message fields from data. The byte layout must match the
                // message class chosen for this event id, since the id alone selects the class.
                AliRtcEventMessage.AliRtcEngineResultWithCodeChannelElapsed message = new AliRtcEventMessage.AliRtcEngineResultWithCodeChannelElapsed();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onJoinChannelResult:result:" + message.code
                        + " channel:" + message.channel
                        + " elapsed:" + message.elapsed);
                mEventListener.onJoinChannelResult(message.code, message.channel, message.elapsed);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onJoinChannelResult");

            }
            break;

            case 4: {
                AliRtcEventMessage.AliRtcEngineResultWithCodeStats message = new AliRtcEventMessage.AliRtcEngineResultWithCodeStats();
                message.unParcelable(data);

                if (null != mEventListener) {
                    AlivcLog.i("AliRTCEngine", "[API][Callback]onLeaveChannelResult:result:" + message.code
                            + " duration:" + message.stats.callDuration);
                    mEventListener.onLeaveChannelResult(message.code, message.stats);
                    AlivcLog.i("AliRTCEngine", "[API][End][Callback]onLeaveChannelResult");
                }

            }
            break;

            case 18: {
                AliRtcEventMessage.AliRtcEngineResultWithUidElapsed message = new AliRtcEventMessage.AliRtcEngineResultWithUidElapsed();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onRemoteUserOnLineNotify:userId:" + message.uid
                        + " elapsed:" + message.elapsed);
                // The numeric uid is handed to the listener as its decimal string. Events 20 and
                // 45 pass their user id through without this conversion.
                mNotifyListener.onRemoteUserOnLineNotify(String.valueOf(message.uid), message.elapsed);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onRemoteUserOnLineNotify");
            }
            break;

            case 19: {
                AliRtcEventMessage.AliRtcEngineResultWithUidOfflineReason message = new AliRtcEventMessage.AliRtcEngineResultWithUidOfflineReason();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onRemoteUserOffLineNotify:userId:" + String.valueOf(message.uid) + " offline reason:" + message.offlieReason);
                mNotifyListener.onRemoteUserOffLineNotify(String.valueOf(message.uid), message.offlieReason);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onRemoteUserOffLineNotify");
            }
            break;

            case 20: {
                AliRtcEventMessage.AliRtcRemoteTrackAvailable remoteTrackAvailable = new AliRtcEventMessage.AliRtcRemoteTrackAvailable();
                remoteTrackAvailable.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onRemoteTrackAvailableNotify:userid: " + remoteTrackAvailable.uid +
                        "&&audioTrack: " + remoteTrackAvailable.audioTrack + "&&videoTrack: " + remoteTrackAvailable.videoTrack);
                // The native track values are used directly as enum ordinals. A value outside the
                // range of AliRtcAudioTrack or AliRtcVideoTrack throws
                // ArrayIndexOutOfBoundsException before the listener is called.
                mNotifyListener.onRemoteTrackAvailableNotify(remoteTrackAvailable.uid, AliRtcAudioTrack.values()[remoteTrackAvailable.audioTrack],
                        AliRtcVideoTrack.values()[remoteTrackAvailable.videoTrack]);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onRemoteTrackAvailableNotify");
            }
            break;
            case 22: {
                AliRtcEventMessage.AliRtcNetworkQuality networkQuality = new AliRtcEventMessage.AliRtcNetworkQuality();
                networkQuality.unParcelable(data);

                // Both quality values are indexed as ordinals of AliRtcNetworkQuality, so each
                // must be in range. For example, an enum with four constants accepts 0 to 3 only.
                // This event is passed on without any log lines.
                mEventListener.onNetworkQualityChanged(networkQuality.uid, AliRtcEngine.AliRtcNetworkQuality.values()[networkQuality.upQuality],
                        AliRtcEngine.AliRtcNetworkQuality.values()[networkQuality.downQuality]);

            }
            break;
            case 23:

            {
                // Events 23 to 25 decode a result code. Warnings and errors also carry a text
                // message and go to the event listener, while bye goes to the notify listener.
                AliRtcEventMessage.AliRtcEngineResultWithCode message = new AliRtcEventMessage.AliRtcEngineResultWithCode();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onBye:code: " + message.code);
                mNotifyListener.onBye(message.code);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onBye");
            }
            break;

            case 24:

            {
                AliRtcEventMessage.AliRtcEngineResultWithCodeAndMessage message = new AliRtcEventMessage.AliRtcEngineResultWithCodeAndMessage();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onOccurWarning:warningEvent:" + message.code + "&&message:" + message.message);
                mEventListener.onOccurWarning(message.code, message.message);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onOccurWarning");

            }
            break;
            case 25:
            {
                AliRtcEventMessage.AliRtcEngineResultWithCodeAndMessage message = new AliRtcEventMessage.AliRtcEngineResultWithCodeAndMessage();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onOccurError:errorCode:" + message.code + "&&message:" + message.message);
                mEventListener.onOccurError(message.code, message.message);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onOccurError");
            }
            break;

            case 26:
            {
                // This event carries no payload, so data is not decoded. The same holds for 27,
                // 32, 33 and 34.
                AlivcLog.i("AliRTCEngine", "[API][Callback]onPerformanceLow");
                mEventListener.onPerformanceLow();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onPerformanceLow");
            }
            break;

            case 27:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]onPermormanceRecovery");
                mEventListener.onPermormanceRecovery();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onPermormanceRecovery");
            }
            break;

            case 28:
            {
                AliRtcEventMessage.AliRtcFirstVideoFrameDrawn message = new AliRtcEventMessage.AliRtcFirstVideoFrameDrawn();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onFirstRemoteVideoFrameDrawn");
                mNotifyListener.onFirstRemoteVideoFrameDrawn(String.valueOf(message.uid), AliRtcVideoTrack.values()[message.videoTrack], message.width, message.height, message.elapsed);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onFirstRemoteVideoFrameDrawn");
            }
            break;

            case 29:
            {
                AliRtcEventMessage.AliRtcFirstVideoFrameDrawn message = new AliRtcEventMessage.AliRtcFirstVideoFrameDrawn();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onFirstLocalVideoFrameDrawn");
                // This reuses the remote first-frame message type. The uid and videoTrack fields
                // are decoded but not passed on, because the local callback takes only size and
                // elapsed time.
                mNotifyListener.onFirstLocalVideoFrameDrawn(message.width, message.height, message.elapsed);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onFirstLocalVideoFrameDrawn");
            }
            break;

            case 30:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnFirstPacketSent");
                AliRtcEventMessage.AliRtcFirstPacketSent message = new AliRtcEventMessage.AliRtcFirstPacketSent();
                message.unParcelable(data);

                // Audio and video are checked independently. One event can fire both the audio and
                // the video callback, only one of them, or neither when both tracks equal the "No"
                // value.
                if (message.audioTrack != AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                    mNotifyListener.onFirstAudioPacketSent(String.valueOf(message.userId), message.timeCost);
                }
                if (message.videoTrack != AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                    // Unlike the ordinal lookups elsewhere, the video track is converted through
                    // getAliRtcVideoTrack from its native value.
                    mNotifyListener.onFirstVideoPacketSent(String.valueOf(message.userId), AliRtcVideoTrack.getAliRtcVideoTrack(message.videoTrack), message.timeCost);
                }
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnFirstPacketSent");
            }
            break;

            case 31:
            {
                AliRtcEventMessage.AliRtcFirstPacketReceived message = new AliRtcEventMessage.AliRtcFirstPacketReceived();
                message.unParcelable(data);

                // This log line indexes AliRtcVideoTrack with both the video and the audio field.
                // Both values must be valid ordinals of that enum, or neither packet callback
                // below is reached.
                AlivcLog.i("AliRTCEngine", "[API][Callback]onFirstPacketReceived: userId:" + message.uid + "&&audioTrack:" + AliRtcVideoTrack.values()[message.videoTrack] + "&&videoTrack.:" + AliRtcVideoTrack.values()[message.audioTrack] + "&&time_cost_ms:" + message.timeCost);
                if (message.audioTrack != AliRtcAudioTrack.AliRtcAudioTrackNo.getValue()) {
                    mNotifyListener.onFirstAudioPacketReceived(String.valueOf(message.uid), message.timeCost);
                }
                if (message.videoTrack != AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                    mNotifyListener.onFirstVideoPacketReceived(String.valueOf(message.uid), AliRtcVideoTrack.getAliRtcVideoTrack(message.videoTrack), message.timeCost);
                }
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onFirstPacketReceived");
            }
            break;

            case 32:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]onConnectionLost");
                mEventListener.onConnectionLost();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onConnectionLost");
            }
            break;

            case 33:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnTryToReconnect");
                mEventListener.onTryToReconnect();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnTryToReconnect");
            }
            break;

            case 34:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnConnectionRecovery");
                mEventListener.onConnectionRecovery();
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnConnectionRecovery");
            }
            break;

            case 35:
            {
                AliRtcEventMessage.AliRtcConnectionStatusChange message = new AliRtcEventMessage.AliRtcConnectionStatusChange();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onConnectionStatusChange");
                // The native status and reason values are mapped through lookup methods rather
                // than array indexing.
                mEventListener.onConnectionStatusChange(AliRtcEngine.AliRtcConnectionStatus.getAliRtcConnectionStatus(message.connectionStatus), AliRtcEngine.AliRtcConnectionStatusChangeReason.getConnectionStatusChangeReason(message.connectionStatusChangeReason));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onConnectionStatusChange");
            }
            break;

            case 36:
            {
                // Audio mute (36) and video mute (37) share one message type. Only the event id
                // decides which callback receives it.
                AliRtcEventMessage.AliRtcUserMute message = new AliRtcEventMessage.AliRtcUserMute();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]OnUserAudioMuted");
                mNotifyListener.onUserAudioMuted(String.valueOf(message.uid), message.isMute);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnUserAudioMuted");
            }
            break;
            case 37:
            {
                AliRtcEventMessage.AliRtcUserMute message = new AliRtcEventMessage.AliRtcUserMute();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserVideoMuted");
                mNotifyListener.onUserVideoMuted(String.valueOf(message.uid), message.isMute);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserVideoMuted");
            }
            break;

            case 38:
            {
                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserAudioInterruptedBegin");
                // Events 38 to 41 all decode just a uid. They differ only in which notify callback
                // is invoked.
                AliRtcEventMessage.AliRtcEngineResultWithUid message = new AliRtcEventMessage.AliRtcEngineResultWithUid();
                message.unParcelable(data);

                mNotifyListener.onUserAudioInterruptedBegin(String.valueOf(message.uid));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserAudioInterruptedBegin");
            }
            break;

            case 39:
            {
                AliRtcEventMessage.AliRtcEngineResultWithUid message = new AliRtcEventMessage.AliRtcEngineResultWithUid();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserAudioInterruptedEnded");
                mNotifyListener.onUserAudioInterruptedEnded(String.valueOf(message.uid));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserAudioInterruptedEnded");
            }
            break;

            case 40:
            {
                AliRtcEventMessage.AliRtcEngineResultWithUid message = new AliRtcEventMessage.AliRtcEngineResultWithUid();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserWillResignActive");
                mNotifyListener.onUserWillResignActive(String.valueOf(message.uid));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserWillResignActive");
            }
            break;

            case 41:
            {
                AliRtcEventMessage.AliRtcEngineResultWithUid message = new AliRtcEventMessage.AliRtcEngineResultWithUid();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserWillBecomeActive");
                mNotifyListener.onUserWillBecomeActive(String.valueOf(message.uid));
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserWillBecomeActive");
            }
            break;
            case 42: {
                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserWillBecomeActive");
                AliRtcEventMessage.AliRtcUpdateRole message = new AliRtcEventMessage.AliRtcUpdateRole();
                message.unParcelable(data);

                // Roles arrive as native indices and are converted with fromNativeIndex before the
                // listener sees them.
                mEventListener.onUpdateRoleNotify(
                        AliRTCSdkClientRole.fromNativeIndex(message.oldRole),
                        AliRTCSdkClientRole.fromNativeIndex(message.newRole)
                );

                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserWillBecomeActive");
            }
            break;

            case 43: {
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnMessage");
                AliRtcEventMessage.AliRtcDownlinkMessage message = new AliRtcEventMessage.AliRtcDownlinkMessage();
                message.unParcelable(data);
                // Downlink message fields are forwarded unchanged, without string conversion of
                // the id.
                mNotifyListener.onMessage(message.tid,message.contentType,message.content);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnMessage");
            }
            break;
            case 44: {
                AliRtcEventMessage.AliRtcUplinkChannelMessage message = new AliRtcEventMessage.AliRtcUplinkChannelMessage();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]OnUplinkChannelMessage: result:" + message.result);
                // The result of an uplink channel message is delivered together with the content
                // type and content it refers to.
                mNotifyListener.onUplinkChannelMessage(
                        message.result,
                        message.contentType,
                        message.content
                );
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnUplinkChannelMessage");
            }
            break;
            case 45: {
                AliRtcEventMessage.AliRtcFirstFrameReceived message = new AliRtcEventMessage.AliRtcFirstFrameReceived();
                message.unParcelable(data);

                // As in the packet-received case, both track fields are indexed into
                // AliRtcVideoTrack for logging, so both must be in range.
                AlivcLog.i("AliRTCEngine", "[API][Callback]OnFirstFrameReceived: userId:" + message.userId + "&&audioTrack:" + AliRtcVideoTrack.values()[message.videoTrack] + "&&videoTrack.:" + AliRtcVideoTrack.values()[message.audioTrack] + "&&time_cost_ms:" + message.time_cost_ms);
                // Only the video track produces a callback. The audio field is read only for the
                // log line above.
                if (message.videoTrack != AliRtcVideoTrack.AliRtcVideoTrackNo.getValue()) {
                    mNotifyListener.onFirstVideoFrameReceived(message.userId, AliRtcVideoTrack.getAliRtcVideoTrack(message.videoTrack), message.time_cost_ms);
                }
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onFirstPacketReceived");
            }
            break;
            case 54: {
                AliRtcEventMessage.AliRtcFirstRemoteAudioDecoded message = new AliRtcEventMessage.AliRtcFirstRemoteAudioDecoded();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onFirstRemoteAudioDecoded: userId:" + message.uid + "&& elapsed: " + message.elapsed);
                // Unlike most cases, this event is logged only before the callback.
                mNotifyListener.onFirstRemoteAudioDecoded(String.valueOf(message.uid), message.elapsed);
            }
            break;
            case 55: {
                AliRtcEventMessage.AliRtcUserVideoEnabled message = new AliRtcEventMessage.AliRtcUserVideoEnabled();
                message.unParcelable(data);

                AlivcLog.i("AliRTCEngine", "[API][Callback]onUserVideoEnabled");
                mNotifyListener.onUserVideoEnabled(String.valueOf(message.uid), message.isEnable);
                AlivcLog.i("AliRTCEngine", "[API][End][Callback]onUserVideoEnabled");
            }
            break;
            default: {
                // Ids without a case, such as 5 to 17, 21 and 46 to 53, are only logged as
                // warnings. No listener is called and no exception is raised.
                Log.w("AliRTCEngine", "wrong event id::event=" + event);
            }
        }
    }
}
