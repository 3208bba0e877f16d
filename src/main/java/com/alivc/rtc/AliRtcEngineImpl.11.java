package com.alivc.rtc;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alivc.rtc.internal.AliRtcEventMessage;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import org.json.JSONObject;
import org.webrtc.ali.ThreadUtils;
import org.webrtc.ali.USBMediaDeviceInterface;
import org.webrtc.ali.voiceengine.WebRtcAudioUtils;
import org.webrtc.audio.AppRTCAudioManager;
import org.webrtc.utils.AlivcLog;
import org.webrtc.utils.MemoryMonitor;

/**
 * Engine implementation that the native layer calls back into. Most callbacks unpack a parcelled
 * byte array into an internal message and forward it to the event or notify listener. A callback
 * with no listener set does nothing. The static fields and static callbacks are shared by every
 * instance.
 */
public class AliRtcEngineImpl extends AliRtcEngine implements USBMediaDeviceInterface.USBMediaDeviceEvent {

    /**
     * Static, so the static callbacks can reach it. When it is null, the platform queries return
     * their fallbacks: "", false or -1.
     */
    private static Context mContext;

    /**
     * 事件回调
     */
    private AliRtcEngineEventListener mEventListener;
    private AliRtcEngineNotify mNotifyListener;

    private static boolean mUsbCameraStatus = false;
    private static ProcessCpuTracker mProcessCpuTracker;
    private static MemoryMonitor mMemoryMonitor;
    /**
     * Stays -1 until something assigns it; OnFetchDeviceOrientation returns it as is.
     */
    private static int mOrientation = -1;

    /**
     * Dropped when there is no notify listener or the payload is null. The track label is mapped
     * to the public track enum, and the other fields are copied one to one.
     */
    public void OnAliRTCRemoteVideoStatsJNI(byte[] data) {
        if (mNotifyListener == null) {
            return;
        }
        if (data == null) {
            return;
        }

        AliRtcEventMessage.AliRtcRemoteVideoStats internalRemoteVideoStats = new AliRtcEventMessage.AliRtcRemoteVideoStats();
        internalRemoteVideoStats.unParcelable(data);
        AliRtcEngine.AliRtcRemoteVideoStats remoteVideoStats = new AliRtcEngine.AliRtcRemoteVideoStats();
        remoteVideoStats.track = AliRtcEngine.AliRtcVideoTrack.getAliRtcVideoTrack(internalRemoteVideoStats.trackLabel);
        remoteVideoStats.width = internalRemoteVideoStats.width;
        remoteVideoStats.height = internalRemoteVideoStats.height;
        remoteVideoStats.decodeFps = internalRemoteVideoStats.decodeFps;
        remoteVideoStats.renderFps = internalRemoteVideoStats.renderFps;
        remoteVideoStats.frozenTimes = internalRemoteVideoStats.frozenTimes;
        remoteVideoStats.userId = internalRemoteVideoStats.userId;
        mNotifyListener.onRtcRemoteVideoStats(remoteVideoStats);
    }

    //jni回调
    //网络探测回调
    public void OnLastmileDetectResultWithQualityJNI(byte[] networkQuality) {
        // The quality code from the message indexes AliRtcNetworkQuality.values() directly. It
        // must lie within 0..values().length-1, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        if (mEventListener != null) {
            AliRtcEventMessage.AliNetworkQualityProbeTest networkQualityProbeTest = new AliRtcEventMessage.AliNetworkQualityProbeTest();
            networkQualityProbeTest.unParcelable(networkQuality);
            AlivcLog.i("AliRTCEngine", "[API][Callback]onNetworkQualityProbeTestJNI: networkQuality:"+AliRtcNetworkQuality.values()[networkQualityProbeTest.networkQuality]);
            mEventListener.onNetworkQualityProbeTest(AliRtcNetworkQuality.values()[networkQualityProbeTest.networkQuality]);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]onNetworkQualityProbeTestJNI");
        }
    }

    public void OnAudioPlayingStateChangedJNI(byte[] playStatus) {
        if (mNotifyListener != null) {
            AliRtcEventMessage.AliRtcAudioPlayingStateChanged audioPlayingStateChanged = new AliRtcEventMessage.AliRtcAudioPlayingStateChanged();
            audioPlayingStateChanged.unParcelable(playStatus);
            AlivcLog.i("AliRTCEngine", "[API][Callback]onAudioPlayingStateChanged: audioPlayingStatus:"+AliRtcAudioPlayingStateCode.fromNativeIndex(audioPlayingStateChanged.playStatus));
            // The state comes from the message, but the error code is always fromNativeIndex(0)
            // whatever the payload says.
            mNotifyListener.onAudioPlayingStateChanged(AliRtcAudioPlayingStateCode.fromNativeIndex(audioPlayingStateChanged.playStatus), AliRtcAudioPlayingErrorCode.fromNativeIndex(0));
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]onAudioPlayingStateChanged");
        }
    }

    public void OnRemoteAudioAccompanyStartedJNI(String uid) {
        if (mNotifyListener != null) {
            AlivcLog.i("AliRTCEngine", "[API][Callback]OnRemoteAudioAccompanyStartedJNI: " + uid);
            mNotifyListener.onRemoteAudioAccompanyStarted(uid);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnRemoteAudioAccompanyStartedJNI");
        }
    }

    public void OnRemoteAudioAccompanyFinishedJNI(String uid) {
        if (mNotifyListener != null) {
            AlivcLog.i("AliRTCEngine", "[API][Callback]OnRemoteAudioAccompanyFinishedJNI: " + uid);
            mNotifyListener.onRemoteAudioAccompanyFinished(uid);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnRemoteAudioAccompanyFinishedJNI");
        }
    }

    public void OnAudioEffectFinishedJNI(int soundId) {
        if (mNotifyListener != null) {
            AlivcLog.i("AliRTCEngine", "[API][Callback]OnAudioEffectFinished: " + soundId);
            mNotifyListener.onAudioEffectFinished(soundId);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnAudioEffectFinished");
        }
    }

    public static String OnCollectPlatformProfile() {
        AlivcLog.i("AliRTCEngine", "[JNI][CallBack]OnCollectPlatformProfile");
        //os version
        return getOsInfo();
    }

    public static String OnFetchChipsetInfo() {
        return Build.HARDWARE;
    }

    /**
     * Returns "" when there is no context. Otherwise it returns a JSON object whose values are all
     * strings. Figures from a missing tracker or monitor stay "0". If an exception is thrown
     * partway, the fields already put are still returned.
     */
    public static String OnFetchPerformanceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (mContext == null) {
                return "";
            }
            float cpuPercent = 0;
            float sysCpuPercent = 0;
            long memoryUsage = 0;
            long memoryUsageCurrent = 0;
            long systemTotalMemory = 0;
            if (mProcessCpuTracker != null) {
                cpuPercent = mProcessCpuTracker.getMyPicCpuPercent();
                sysCpuPercent = mProcessCpuTracker.getTotalSysCpuPercent();
            }
            jsonObject.putOpt("cpu_usage", String.valueOf(cpuPercent));
            jsonObject.putOpt("system_cpu_usage", String.valueOf(sysCpuPercent));

            if (mMemoryMonitor != null) {
                memoryUsage = mMemoryMonitor.getMemoryUsageCurrentByPid();
                memoryUsageCurrent = mMemoryMonitor.getSystemMemoryUse();
                systemTotalMemory = mMemoryMonitor.getSystemTotalMemory();
            }
            jsonObject.putOpt("mem_usage", String.valueOf(memoryUsage));
            jsonObject.putOpt("system_mem_usage", String.valueOf(memoryUsageCurrent));
            jsonObject.putOpt("system_total_mem", String.valueOf(systemTotalMemory));

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static boolean OnFetchAudioPermissionInfo() {
        Log.i("AliRTCEngine", "[JNI][CallBack]OnFetchAudioPermissionInfo");
        if (mContext == null)
            return false;
        // Below API 23 the record permission is granted at install time, so true is returned
        // without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return WebRtcAudioUtils.hasPermission(mContext.getApplicationContext(), "android.permission.RECORD_AUDIO");

        }
        return true;
    }

    private static AppRTCAudioManager audioManager;

    /**
     * Port type codes: 2 while the USB camera status is set (this wins over everything else), 1
     * when the selected audio device is Bluetooth, 0 otherwise or when there is no audio manager.
     */
    public static String OnFetchAudioDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            int portType = 0;
            if (mUsbCameraStatus) {
                portType = 2;
            } else {
                if (audioManager != null) {
                    AppRTCAudioManager.AudioDevice selectDevice = audioManager.getSelectedAudioDevice();
                    portType = selectDevice == AppRTCAudioManager.AudioDevice.BLUETOOTH ? 1 : 0;
                }
            }
            jsonObject.putOpt("AudioPortType", portType);
            AlivcLog.i("AliRTCEngine", "[JNI][CallBack]onFetchAudioDeviceInfo,CurrentPort type: " + portType);
        } catch (Exception ignored) {
            AlivcLog.i("AliRTCEngine", "onFetchAudioDeviceInfo:");
        }
        return jsonObject.toString();
    }

    public static int OnFetchDeviceOrientation() {
        return mOrientation;
    }

    public int GetApiLevel() {
        AlivcLog.i("AliRTCEngine", "[API][End][Callback]GetApiLevel");
        return Build.VERSION.SDK_INT;
    }

    /**
     * -1 when there is no context or no Wi-Fi connection info. Otherwise the RSSI in dBm as
     * WifiManager reports it.
     */
    public static int OnGetNetWorkRSSIJNI() {
        if (mContext == null)
            return -1;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            return wifiInfo.getRssi();
        } else {
            return -1;
        }

    }

    public void OnMediaRecordEventJNI(byte[] data) {
        if (mNotifyListener != null) {
            AliRtcEventMessage.AliRtcMediaRecordEvent mediaRecordEvent = new AliRtcEventMessage.AliRtcMediaRecordEvent();
            mediaRecordEvent.unParcelable(data);
            AlivcLog.i("AliRTCEngine", "[API][Callback]onMediaRecordEvent: event:"+mediaRecordEvent.event+ "&&file_path:"+mediaRecordEvent.filePath);
            mNotifyListener.onMediaRecordEvent(mediaRecordEvent.event,mediaRecordEvent.filePath);
            AlivcLog.i("AliRTCEngine", "[API][End][Callback]onMediaRecordEvent");
        }
    }


    public static boolean OnFetchFileWritePermissionInfoJNI() {
        AlivcLog.i("AliRTCEngine", "[API][End][Callback]OnFetchFileWritePermissionInfoJNI");
        if (mContext == null)
            return false;

        // 0 is PackageManager.PERMISSION_GRANTED, so true means the storage write permission is
        // held.
        boolean permission = (mContext.getApplicationContext().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                android.os.Process.myPid(), android.os.Process.myUid()) == 0);


        return permission;
    }

    private static TextView audioInfo = null, videoInfo = null, networkInfo = null;

    /**
     * The payload is unpacked on the calling thread. Only the view work is posted to the UI
     * thread, because views may only be touched there. The three TextViews are static and reused
     * across calls. They are created lazily with mContext.
     */
    public static void OnShowDebugInfoJNI(final int showType, final byte[] data) {
        final AliRtcEventMessage.AliRtcDebugInfoMessage debugInfoMessage = new AliRtcEventMessage.AliRtcDebugInfoMessage();
        debugInfoMessage.unParcelable(data);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (localView == null) {
                    return;
                }
                // showType 0 clears the overlay and shows nothing.
                if (showType == 0) {
                    localView.removeAllViews();
                    return;
                }
				
                if (audioInfo == null) {
                    audioInfo = new TextView(mContext);
                    audioInfo.setTextColor(Color.WHITE);
                } else {
                     // A reused TextView may still be attached from the last call. addView throws
                     // if the child already has a parent, so it is detached first.
                     localView.removeView(audioInfo);
                }
                if (videoInfo == null) {
                    videoInfo = new TextView(mContext);
                    videoInfo.setTextColor(Color.WHITE);
                } else {
                     localView.removeView(videoInfo);
                }
                if (networkInfo == null) {
                    networkInfo = new TextView(mContext);
                    networkInfo.setTextColor(Color.WHITE);
                } else {
                     localView.removeView(networkInfo);
                }
				
                // Clears anything else in the container, so only this message's sections remain.
                if (localView != null) {
                    localView.removeAllViews();
                }

                // Each section is added only when its text is non-empty. For example, a message
                // with only network info shows a single line.
                if (!TextUtils.isEmpty(debugInfoMessage.audioInfo) && localView != null) {
                    audioInfo.setText("AudioDebugInfo:" + debugInfoMessage.audioInfo);
                    localView.addView(audioInfo);
                }
                if (!TextUtils.isEmpty(debugInfoMessage.videoInfo) && localView != null) {
                    videoInfo.setText("VideoDebugInfo:" + debugInfoMessage.videoInfo);
                    localView.addView(videoInfo);
                }
                if (!TextUtils.isEmpty(debugInfoMessage.networkInfo) && localView != null) {
                    networkInfo.setText("NetWorkDebugInfo:" + debugInfoMessage.networkInfo);
                    localView.addView(networkInfo);
                }
            }
        });
    }
	
    public void OnMediaExtensionMsgReceived(String userId, byte[] message) {
        if (mNotifyListener != null) {
            mNotifyListener.onMediaExtensionMsgReceived(userId, message);
        }
    }

    //回调互斥
    private final Object mAudioVolumeLock = new Object();

    /**
     * The lock serializes volume callbacks, so the observer receives one report at a time. A null
     * payload is ignored. A null speaker list is only logged.
     */
    public void OnAudioCaptureVolumeDataJNI(byte[] data) {
        synchronized (mAudioVolumeLock) {
            if (data != null) {
                AliRtcEventMessage.AliRtcAudioVolumeMessage audioVolumeMessage = new AliRtcEventMessage.AliRtcAudioVolumeMessage();
                audioVolumeMessage.unParcelable(data);
                if(audioVolumeMessage.speakers != null) {
                    // One entry per speaker, in the order the message lists them. The total volume
                    // is passed alongside.
                    ArrayList<AliRtcAudioVolume> user_info = new ArrayList<AliRtcAudioVolume>();
                    for (int i = 0; i < audioVolumeMessage.speakers.length; ++i) {
                        AliRtcAudioVolume audioVolume = new AliRtcAudioVolume();
                        audioVolume.mUserId = audioVolumeMessage.speakers[i].uid;
                        audioVolume.mVolume = audioVolumeMessage.speakers[i].volume;
                        audioVolume.mSpeechstate = audioVolumeMessage.speakers[i].speechState;
                        user_info.add(audioVolume);
                    }

                    if (mAliRtcAudioVolumeObserver != null) {
                        mAliRtcAudioVolumeObserver.onAudioVolume(user_info, audioVolumeMessage.totalVolume);
                    }
                } else {
                    AlivcLog.i("AliRTCEngine","OnAudioCaptureVolumeDataJNI,audio speakers volume is null.");
                }
            }
        }
    }


    private AliRtcAudioObserver mExternAudioObserver = null;
    private final Object mExternAudioObserverSync = new Object();
    private AliRtcAudioVolumeObserver mAliRtcAudioVolumeObserver = null;
    private AliRtcVideoObserver mExternVideoSampleObserver = null;
    private final Object mExternVideoSampleObserverSync = new Object();
    /**
     * Direct buffers of 2048 bytes each, one per audio stream. A bufferLength above 2048 makes
     * limit() throw IllegalArgumentException.
     */
    private ByteBuffer byteBufferAudioCaptureRaw = ByteBuffer.allocateDirect(2048);
    private ByteBuffer byteBufferAudioCapture = ByteBuffer.allocateDirect(2048);

    private ByteBuffer byteBufferRenderAudio = ByteBuffer.allocateDirect(2048);

    private ByteBuffer byteBufferAudioFrameBeforeMixing = ByteBuffer.allocateDirect(2048);

    /**
     * 本地原始音频数据
     */
    public void OnRawDataAudioFrameJNI(long dataPtr, int numSamples, int bytesPerSample, int numChannels, int sampleRate, int samplesPerSec,
                                       int bufferLength) {
        synchronized (mExternAudioObserverSync) {
            if (mExternAudioObserver != null) {
                if (bufferLength > 0 && byteBufferAudioCaptureRaw != null) {
                    byte[] buf = new byte[bufferLength];
                    // Example with bufferLength 1920: limit 1920, get() advances position to 1920,
                    // and flip() resets position to 0 with limit 1920. That way put() overwrites
                    // the same 1920 bytes.
                    byteBufferAudioCaptureRaw.limit(bufferLength);
                    byteBufferAudioCaptureRaw.get(buf);
                    byteBufferAudioCaptureRaw.flip();
                    AliRtcAudioSample aliAudioSample = new AliRtcAudioSample();
                    // dataPtr is passed through alongside the copied bytes. The other fields
                    // describe the format as reported by the caller.
                    aliAudioSample.dataPtr = dataPtr;
                    aliAudioSample.data = buf;
                    aliAudioSample.numSamples = numSamples;
                    aliAudioSample.bytesPerSample = bytesPerSample;
                    aliAudioSample.numChannels = numChannels;
                    aliAudioSample.sampleRate = sampleRate;
                    aliAudioSample.samplesPerSec = samplesPerSec;
                    mExternAudioObserver.onCaptureRawData(aliAudioSample);
                    // Writes the observer's bytes back. The final flip() leaves position 0 and
                    // limit bufferLength for the next frame.
                    byteBufferAudioCaptureRaw.put(buf);
                    byteBufferAudioCaptureRaw.flip();
                }
            }
        }
    }


    /**
     * 本地麦克风音频数据
     */
    public void OnPublishAudioFrameJNI(long dataPtr, int numSamples, int bytesPerSample, int numChannels, int sampleRate, int samplesPerSec,
                                       int bufferLength) {
        synchronized (mExternAudioObserverSync) {
            if (mExternAudioObserver != null) {
                if (bufferLength > 0 && byteBufferAudioCapture != null) {
                    byte[] buf = new byte[bufferLength];
                    byteBufferAudioCapture.limit(bufferLength);
                    byteBufferAudioCapture.get(buf);
                    byteBufferAudioCapture.flip();
                    AliRtcAudioSample aliAudioSample = new AliRtcAudioSample();
                    aliAudioSample.dataPtr = dataPtr;
                    aliAudioSample.data = buf;
                    aliAudioSample.numSamples = numSamples;
                    aliAudioSample.bytesPerSample = bytesPerSample;
                    aliAudioSample.numChannels = numChannels;
                    aliAudioSample.sampleRate = sampleRate;
                    aliAudioSample.samplesPerSec = samplesPerSec;
                    mExternAudioObserver.onCaptureData(aliAudioSample);
                    byteBufferAudioCapture.put(buf);
                    byteBufferAudioCapture.flip();
                }
            }
        }
    }

    /**
     * 远端下行音频数据
     */
    public void OnSubscribeAudioFrameJNI(long dataPtr, int numSamples, int bytesPerSample, int numChannels, int sampleRate, int samplesPerSec,
                                         int bufferLength) {
        synchronized (mExternAudioObserverSync) {
            if (mExternAudioObserver != null) {

                if (bufferLength > 0 && byteBufferRenderAudio != null) {
                    byte[] buf = new byte[bufferLength];
                    byteBufferRenderAudio.limit(bufferLength);
                    byteBufferRenderAudio.get(buf);
                    byteBufferRenderAudio.flip();
                    AliRtcAudioSample aliAudioSample = new AliRtcAudioSample();
                    aliAudioSample.dataPtr = dataPtr;
                    aliAudioSample.data = buf;
                    aliAudioSample.numSamples = numSamples;
                    aliAudioSample.bytesPerSample = bytesPerSample;
                    aliAudioSample.numChannels = numChannels;
                    aliAudioSample.sampleRate = sampleRate;
                    aliAudioSample.samplesPerSec = samplesPerSec;
                    mExternAudioObserver.onRenderData(aliAudioSample);
                    byteBufferRenderAudio.put(buf);
                    byteBufferRenderAudio.flip();
                }
            }
        }
    }


    /**
     * 远端用户混音前的音频数据
     */
    public void OnPlaybackAudioFrameBeforeMixingJNI(String uid, long dataPtr, int numSamples, int bytesPerSample, int numChannels, int sampleRate, int samplesPerSec,
                                                    int bufferLength) {
        synchronized (mExternAudioObserverSync) {
            if (mExternAudioObserver != null) {
                // Same copy-out and write-back as the other audio callbacks, with the remote uid
                // passed to the observer.
                if (bufferLength > 0) {
                    byte[] buf = new byte[bufferLength];
                    byteBufferAudioFrameBeforeMixing.limit(bufferLength);
                    byteBufferAudioFrameBeforeMixing.get(buf);
                    byteBufferAudioFrameBeforeMixing.flip();
                    AliRtcAudioSample aliAudioSample = new AliRtcAudioSample();
                    aliAudioSample.dataPtr = dataPtr;
                    aliAudioSample.data = buf;
                    aliAudioSample.numSamples = numSamples;
                    aliAudioSample.bytesPerSample = bytesPerSample;
                    aliAudioSample.numChannels = numChannels;
                    aliAudioSample.sampleRate = sampleRate;
                    aliAudioSample.samplesPerSec = samplesPerSec;
                    mExternAudioObserver.onPlaybackAudioFrameBeforeMixing(uid, aliAudioSample);
                    byteBufferAudioFrameBeforeMixing.put(buf);
                    byteBufferAudioFrameBeforeMixing.flip();
                }
            }
        }
    }

    /**
     * When no video observer is set, these queries return fixed defaults: no data fetch, position
     * -1, alignment 0, format -1, mirror off and smooth rendering off.
     */
    public boolean GetIfUserFetchObserverDataJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetIfUserFetchObserverData();
            }
        }
        return false;
    }

    public int GetObservedFramePositionJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetObservedFramePosition();
            }
        }
        return -1;
    }

    public int GetVideoAlignmentJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetVideoAlignment();
            }
        }
        return 0;
    }

    public int GetVideoFormatPreferenceJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                // The enum's getValue() is what crosses to the caller; -1 below stands for "no
                // preference".
                return mExternVideoSampleObserver.onGetVideoFormatPreference().getValue();
            }
        }
        return -1;
    }

    public boolean GetObserverDataMirrorAppliedJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetObserverDataMirrorApplied();
            }
        }
        return false;
    }

    public boolean GetSmoothRenderingEnabledJNI() {
        synchronized (mExternVideoSampleObserverSync) {
            if (mExternVideoSampleObserver != null) {
                return mExternVideoSampleObserver.onGetSmoothRenderingEnabled();
            }
        }
        return false;
    }

    /**
     * The container the debug overlay draws into. While it is null, debug info is dropped.
     */
    private static ViewGroup localView;

}
