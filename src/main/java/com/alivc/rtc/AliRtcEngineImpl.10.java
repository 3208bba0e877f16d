package com.alivc.rtc;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.alivc.rtc.internal.AliRtcEventMessage;
import com.alivc.rtc.network.NetworkMonitor;
import com.alivc.rtc.network.NetworkMonitorAutoDetect;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.audio.AppRTCAudioManager;
import org.webrtc.utils.AlivcLog;

public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {

    static private AppRTCAudioManager audioManager;

    private static Context mContext;

    private AliRtcEngineEventListener mEventListener;

    private AliRtcEngineNotify mNotifyListener;

    private static boolean mUsbCameraStatus = false;

    private AliRtcAudioRouteType routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_Default;
    private int audiofocusStatus = 1;


    private boolean mSdk = true;


    private static ProcessCpuTracker mProcessCpuTracker;


    private final Object mNetworkMonitorLock = new Object();
    private final Lock audioManagerLock = new ReentrantLock();
    private long mRtcEngineHandler = 0;
    private long mMonitorHandler = 0;


    /**
     * Dispatches a native track-state event, picking the message layout by type code. If either
     * listener is null the event is dropped, even though only mEventListener is called here.
     */
    public void onTrackStateChangedJNI(int paramType, byte[] data)
    {
        if(mEventListener == null || mNotifyListener == null)
        {
            return;
        }

        // Codes 46 to 49 carry publish states (audio, video, dual stream, screen share), 50 to 52
        // carry subscribe states, and 53 carries a stream-type change. Any other code is ignored.
        switch (paramType)
        {
            case 46:
            {
                AliRtcEventMessage.AliRtcPublishStateChannelMessage msg = new AliRtcEventMessage.AliRtcPublishStateChannelMessage();
                msg.unParcelable(data);
                // oldState and newState are used as enum ordinals, so a value outside the enum's
                // range throws ArrayIndexOutOfBoundsException on the calling thread. Reordering
                // the enum constants changes how native values map.
                mEventListener.onAudioPublishStateChanged(AliRtcPublishState.values()[msg.oldState], AliRtcPublishState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }

            case 47:
            {
                AliRtcEventMessage.AliRtcPublishStateChannelMessage msg = new AliRtcEventMessage.AliRtcPublishStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onVideoPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[msg.oldState], AliRtcEngine.AliRtcPublishState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }
            case 48:
            {
                AliRtcEventMessage.AliRtcPublishStateChannelMessage msg = new AliRtcEventMessage.AliRtcPublishStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onDualStreamPublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[msg.oldState], AliRtcEngine.AliRtcPublishState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }
            case 49:
            {
                AliRtcEventMessage.AliRtcPublishStateChannelMessage msg = new AliRtcEventMessage.AliRtcPublishStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onScreenSharePublishStateChanged(AliRtcEngine.AliRtcPublishState.values()[msg.oldState], AliRtcEngine.AliRtcPublishState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }

            case 50:
            {
                AliRtcEventMessage.AliRtcSubscribeStateChannelMessage msg = new AliRtcEventMessage.AliRtcSubscribeStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onAudioSubscribeStateChanged(msg.uid, AliRtcEngine.AliRtcSubscribeState.values()[msg.oldState], AliRtcEngine.AliRtcSubscribeState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }

            case 51:
            {
                AliRtcEventMessage.AliRtcSubscribeStateChannelMessage msg = new AliRtcEventMessage.AliRtcSubscribeStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onVideoSubscribeStateChanged(msg.uid, AliRtcEngine.AliRtcSubscribeState.values()[msg.oldState], AliRtcEngine.AliRtcSubscribeState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }

            case 52:
            {
                AliRtcEventMessage.AliRtcSubscribeStateChannelMessage msg = new AliRtcEventMessage.AliRtcSubscribeStateChannelMessage();
                msg.unParcelable(data);
                mEventListener.onScreenShareSubscribeStateChanged(msg.uid, AliRtcEngine.AliRtcSubscribeState.values()[msg.oldState], AliRtcEngine.AliRtcSubscribeState.values()[msg.newState], msg.elapseSinceLastState, msg.channel);

                break;
            }
            case 53:
            {
                AliRtcEventMessage.AliRtcVideoStreamTypeMessage msg = new AliRtcEventMessage.AliRtcVideoStreamTypeMessage();
                msg.unParcelable(data);
                mEventListener.onSubscribeStreamTypeChanged(msg.uid, AliRtcEngine.AliRtcVideoStreamType.values()[msg.oldStreamType], AliRtcEngine.AliRtcVideoStreamType.values()[msg.newStreamType], msg.elapseSinceLastState, msg.channel);
                break;
            }

        }

    }


    /**
     * Stores the native monitor handle, registers a network observer keyed by that handle, and
     * posts a one-time audio-manager start to the UI thread.
     */
    public void OnAliEngineDeviceMonitorInit(long handler)
    {
        AlivcLog.i("OnAliEngineDeviceMonitor","OnAliEngineDeviceMonitor,connect" + "monitorHandler" + "ionType:" + handler);

        // The handle is written under the same lock that the observer callbacks and UnInit read it
        // under.
        synchronized(mNetworkMonitorLock) {
             mMonitorHandler = handler;
        }

        NetworkMonitor.addNetworkObserver(new NetworkMonitor.NetworkObserver() {
            @Override
            public void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation netInfo, long monitorHandler) {
                AlivcLog.i("TAG","OnAliEngineDeviceMonitor,onNetworkConnect" + mMonitorHandler);

                synchronized(mNetworkMonitorLock) {
                    // Drops events that arrive after UnInit has reset the handle to 0, and events
                    // for an observer registered under a different handle.
                    if (mMonitorHandler == 0){
                        return;
                    }
                    if(mMonitorHandler != monitorHandler) {
                        return;
                    }

                    // Status 0 means connected; onNetworkDisconnect reports 1.
                    nativeSetCurrentNetworkStatus(monitorHandler, 0);
                }
            }

            @Override
            public void onNetworkDisconnect(long networkHandle, long monitorHandler) {
                AlivcLog.i("TAG","OnAliEngineDeviceMonitor,onNetworkDisconnect,monitorHandler:" + monitorHandler);

                synchronized(mNetworkMonitorLock) {
                    if (mMonitorHandler == 0){
                        return;
                    }
                    if(mMonitorHandler != monitorHandler) {
                        return;
                    }

                    nativeSetCurrentNetworkStatus(monitorHandler, 1);
                }

            }

            @Override
            public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType,long monitorHandler) {
                AlivcLog.i("OnAliEngineDeviceMonitor","OnAliEngineDeviceMonitor,onConnectionTypeChanged,connectionType:" + connectionType.ordinal());

                synchronized(mNetworkMonitorLock) {

                    // This callback checks the engine handle, not the monitor handle. It does
                    // nothing until mRtcEngineHandler is non-zero.
                    if(mRtcEngineHandler == 0){
                        return;
                    }

                    if(mRtcEngineHandler != mRtcEngineHandler){
                        return;
                    }

                    // Unknown cellular, Bluetooth and "none" types are never forwarded, so native
                    // keeps whatever type it was last given.
                    if (connectionType.ordinal() == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_UNKNOWN_CELLULAR.ordinal() ||
                        connectionType.ordinal() == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_BLUETOOTH.ordinal() ||
                        connectionType.ordinal() == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE.ordinal()){
                        return;
                    }



                    // The enum ordinal is sent as the type value. Reordering ConnectionType
                    // changes what native receives.
                    nativeSetCurrentNetworkType(monitorHandler, connectionType.ordinal());
                }

            }
        },mMonitorHandler);

        // This synchronizes on the ReentrantLock's object monitor, not through lock(). It only
        // covers posting the Runnable, not running it.
        synchronized(audioManagerLock) {

            // The checks below run later on the UI thread, so mContext and mSdk are read when the
            // Runnable runs, not when it is posted.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mContext == null) {
                        return;
                    }

                    if(!mSdk){
                        return;
                    }

                    // audioManager is static, so only the first init in the process creates and
                    // starts it. Later inits just log. The callbacks stay bound to the engine
                    // instance that started it.
                    if (audioManager == null) {
                        audioManager = AppRTCAudioManager.create(mContext.getApplicationContext());
                        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
                            // This method will be called when the audio devices change,
                            // e.g. when wired headset is plugged in or unplugged.
                            @Override
                            public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {

                                // Device changes before init or after UnInit has cleared the
                                // handle are ignored.
                                if (mMonitorHandler == 0){
                                    return;
                                }

                                AlivcLog.i("AliRTCEngine","::audio::onAudioManagerDevicesChanged: " + availableAudioDevices +", selected: " + audioDevice);
                                if(mNotifyListener != null) {
                                // The route is reset on every change, so a device with no mapping
                                // leaves Default in place.
                                routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_Default;
                                switch (audioDevice) {
                                    case SPEAKER_PHONE: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_Speakerphone;
                                        break;
                                    }
                                    case WIRED_HEADSET: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_Headset;
                                        break;
                                    }
                                    case WIRED_HEADSET_NO_MIC:{
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_HeadsetNoMic;
                                        break;
                                    }
                                    case EARPIECE: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_Earpiece;
                                        break;
                                    }
                                    case BLUETOOTH: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_BlueTooth;
                                        break;
                                    }
                                    case BLUETOOTH_NO_MIC: {
                                        routeType = AliRtcAudioRouteType.AliRtcAudioRouteType_LoudSpeaker;
                                        break;
                                    }
                                    default:break;
                                }

                                synchronized(mNetworkMonitorLock) {
                                    // A Default route is neither sent to native nor reported to
                                    // the listener. routeType still keeps Default for later focus
                                    // reports.
                                    if (routeType != AliRtcAudioRouteType.AliRtcAudioRouteType_Default) {
                                        // The last argument is true for a device change; focus
                                        // changes pass false with the same route and focus values.
                                        nativeSetAudioDeviceType(mMonitorHandler, routeType.getValue(), audiofocusStatus, true);
                                        mNotifyListener.onAudioRouteChanged(routeType);
                                    }
                                }
                               }


                                // port type: 0 default, 1 bluetooth, 2 usb camera (takes precedence)
                                int currentPort = 0;
                                if (mUsbCameraStatus) {
                                    currentPort = 2;
                                } else {
                                    if(audioDevice== AppRTCAudioManager.AudioDevice.BLUETOOTH){
                                        currentPort = 1;
                                    }

                                }
                                AlivcLog.i("AliRTCEngine","onAudioDeviceChanged: CurrentPort type: " + currentPort);
                            }

                            @Override
                            public void onPhoneStateChanged(int state) {
                                // Phone-state events are ignored until the engine handle is set.
                                // The interrupt state is reported on the monitor handle, while the
                                // mic is paused or resumed on the engine handle.
                                if(mRtcEngineHandler==0){
                                    return;
                                }
                                switch (state) {
                                    // Returning to idle clears the interrupt and resumes the mic.
                                    // Ringing and off-hook both interrupt it. Other states do
                                    // nothing.
                                    case TelephonyManager.CALL_STATE_IDLE: {
                                        nativeReportTelephoneInterruptState(mMonitorHandler,false);
                                        nativeApplicationMicInterruptResume(mRtcEngineHandler);
                                        break;
                                    }
                                    case TelephonyManager.CALL_STATE_RINGING: {
                                        Log.e("AliRTCEngine", "电话响铃");
                                        nativeReportTelephoneInterruptState(mMonitorHandler,true);
                                        nativeApplicationMicInterrupt(mRtcEngineHandler);
                                        break;
                                    }
                                    case TelephonyManager.CALL_STATE_OFFHOOK: {
                                        nativeReportTelephoneInterruptState(mMonitorHandler,true);
                                        nativeApplicationMicInterrupt(mRtcEngineHandler);
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onAudioFocusChanged(int focusChange) {
                                AlivcLog.i("AliRTCEngine","onAudioFocusChanged focusChange: " + focusChange);

                                synchronized(mNetworkMonitorLock) {
                                    if(mNotifyListener!=null) {

                                        // The focus value is kept so later route changes send it
                                        // too. It starts at 1 until the first focus event.
                                        audiofocusStatus = focusChange;
                                        // Sends the most recent route, which is still Default if
                                        // no mapped device change has happened yet.
                                        nativeSetAudioDeviceType(mMonitorHandler, routeType.getValue(), audiofocusStatus, false);
                                        mNotifyListener.onAudioFocusChange(focusChange);
                                    }
                                }
                            }
                        });

                    } else {
                        AlivcLog.i("AliRTCEngine","audioManager != null");
                    }

                }
            });

        }
    }

    /**
     * Unregisters the observer and clears the handle only when the given handle matches the stored
     * one. A repeated or mismatched call is a no-op. The static audio manager is left running.
     */
    public void OnAliEngineDeviceMonitorUnInit(long handler) {
        synchronized(mNetworkMonitorLock) {

            AlivcLog.i("OnAliEngineDeviceMonitor","OnAliEngineDeviceMonitor,OnAliEngineDeviceMonitorUnInit");
            if (mMonitorHandler == 0){
                return;
            }
            if(mMonitorHandler != handler ){
                return;
            }

            // Removal happens before the handle is cleared, inside the lock, so a callback that
            // takes the lock afterwards sees 0 and returns.
            NetworkMonitor.removeNetworkObserver(handler);
            mMonitorHandler = 0;
        }
    }

    /**
     * Converts a native stats message into AliRtcStats for the notify listener. Nothing is parsed
     * when the listener is null.
     */
    public void OnAliRtcStatsJNI(byte[] data)
    {
        if (mNotifyListener != null) {

            AliRtcEventMessage.AliRtcStatsMessage msg = new AliRtcEventMessage.AliRtcStatsMessage();
            msg.unParcelable(data);
            AliRtcStats stats = new AliRtcStats();
            stats.sentKbitrate = msg.sent_kbitrate;
            stats.rcvdKbitrate = msg.rcvd_kbitrate;
            stats.sentBytes = msg.sent_bytes;
            stats.rcvdBytes = msg.rcvd_bytes;
            float myPicCpuUsage = 0;
            float totalSysCpuUsage = 0;
            // Without a CPU tracker both CPU fields are reported as 0 rather than left unset.
            if (mProcessCpuTracker != null) {
                myPicCpuUsage = mProcessCpuTracker.getMyPicCpuPercent();
                totalSysCpuUsage = mProcessCpuTracker.getTotalSysCpuPercent();
            }
            stats.cpuUsage = myPicCpuUsage;
            stats.systemCpuUsage = totalSysCpuUsage;

            stats.videoRcvdKbitrate = msg.video_rcvd_kbitrate;
            stats.videoSentKbitrate = msg.video_sent_kbitrate;
            stats.callDuration = msg.call_duration;
            stats.sentLossRate = msg.sent_loss_rate;
            stats.sentLossPkts = msg.sent_loss_pkts;
            stats.sentExpectedPkts = msg.sent_expected_pkts;
            stats.rcvdLossRate = msg.rcvd_loss_rate;
            stats.rcvdLossPkts = msg.rcvd_loss_pkts;
            stats.rcvdExpectedPkts = msg.rcvd_expected_pkts;
            stats.lastmileDelay = msg.lastmile_delay;

            mNotifyListener.onAliRtcStats(stats);
        }
    }

    public void OnAliRTCLocalAudioStatsJNI(byte[] data)
    {

        if(mNotifyListener==null)
        {
            return;
        }


        AliRtcEventMessage.AliRtcLocalAudioStats msg = new AliRtcEventMessage.AliRtcLocalAudioStats();
        msg.unParcelable(data);

        AliRtcLocalAudioStats stats = new AliRtcLocalAudioStats();
        // The native track index is converted through fromNativeIndex, not used as an ordinal.
        stats.track = AliRtcAudioTrack.fromNativeIndex(msg.audioTrack);
        stats.sentSamplerate = msg.sent_samplerate;
        stats.numChannel = msg.num_channel;
        stats.sentBitrate = msg.sent_bitrate;

        mNotifyListener.onRtcLocalAudioStats(stats);


    }

    public void OnAliRTCRemoteAudioStatsJNI(byte[] data)
    {

        if(mNotifyListener==null)
        {
            return;
        }


        AliRtcEventMessage.AliRtcRemoteAudioStats msg = new AliRtcEventMessage.AliRtcRemoteAudioStats();

        msg.unParcelable(data);

        AliRtcRemoteAudioStats stats = new AliRtcRemoteAudioStats();
        // Same native-index conversion as for local audio stats. userId comes straight from the
        // message.
        stats.audioTrack = AliRtcEngine.AliRtcAudioTrack.fromNativeIndex(msg.audioTrack);
        stats.quality = msg.quality;
        stats.audioLossRate = msg.audio_loss_rate;
        stats.rcvdBitrate = msg.rcvd_bitrate;
        stats.totalFrozenTimes = msg.total_frozen_times;
        stats.network_transport_delay = msg.network_transport_delay;
        stats.jitter_buffer_delay = msg.jitter_buffer_delay;
        stats.userId = msg.user_id;
        mNotifyListener.onRtcRemoteAudioStats(stats);

    }

    public void OnAliRTCLocalVideoStatsJNI(byte[] data)
    {

        if(mNotifyListener==null)
        {
            return;
        }

        AliRtcEventMessage.AliRtcLocalVideoStats msg = new AliRtcEventMessage.AliRtcLocalVideoStats();
        msg.unParcelable(data);

        AliRtcLocalVideoStats stats = new AliRtcLocalVideoStats();
        // The video track is converted through getAliRtcVideoTrack rather than by indexing
        // values().
        stats.track = AliRtcVideoTrack.getAliRtcVideoTrack(msg.videoTrack);
        stats.sentBitrate = msg.sentBitrate;
        stats.sentFps = msg.sentFps;
        stats.encodeFps = msg.encodeFps;


        mNotifyListener.onRtcLocalVideoStats(stats);

    }

}
