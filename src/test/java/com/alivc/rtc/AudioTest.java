/*
 * Robolectric tests that drive the engine through system broadcasts, shadowed Android services and
 * the FarEnd helper, then check both the listener callbacks captured by rec and the state recorded
 * in the native handle. They cover audio routing, focus and phone-call interruption, and Bluetooth
 * SCO. They also check how settings are converted, accompaniment and sound-effect timelines driven
 * by the main looper clock, raw-frame observers, volume reports, and external audio input and
 * render.
 */
package com.alivc.rtc;

import static android.media.AudioManager.*;
import static com.alivc.rtc.AliRtcEngine.AliRtcAudioRouteType.*;
import static com.alivc.rtc.AliRtcEngine.AliRtcAudioType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.alivc.rtc.AliRtcEngine.*;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import rtcengine.FarEnd;
import rtcengine.Pcm;

@RunWith(RobolectricTestRunner.class)
public class AudioTest extends EngineFixture {
    /**
     * DING gets duration metadata only in the sound-effect test, so the accompaniment test can use
     * it as the file that fails to open.
     */
    private static final String SONG = "/sdcard/a.mp3", DING = "/sdcard/b.wav";
    private final AudioManager am = app.getSystemService(AudioManager.class);

    /**
     * Checks both sides of a route change: the enum from the last onAudioRouteChanged call and the
     * integer value stored in the native handle.
     */
    private void assertRoute(AliRtcAudioRouteType route) {
        assertEquals(route, rec.last("onAudioRouteChanged")[0]);
        assertEquals(route.getValue(), handle().audioRoute);
    }

    /**
     * Fakes a wired headset plug broadcast: state 1 means plugged in, 0 unplugged, and microphone
     * 1 marks a headset with a mic.
     */
    private void headset(int state, int mic) {
        app.sendBroadcast(new Intent(ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", mic));
        idle();
    }

    /**
     * Calls the listener the engine passed with its latest focus request, as the system would,
     * then expects the same change in the callback and in native.
     */
    private void focus(int change) {
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(change);
        assertEquals(change, rec.last("onAudioFocusChange")[0]);
        assertEquals(change, handle().audioFocus);
    }

    /**
     * Both interruption flags must follow the call state together: ringing and off-hook set them,
     * idle clears them.
     */
    private void call(int state, boolean interrupted) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
        idle();
        assertEquals(interrupted, handle().telephoneInterrupted);
        assertEquals(interrupted, handle().micInterrupted);
    }

    @Test
    public void routeFocusAndCallsReachListenerAndNative() {
        // Without the telephony feature there is no earpiece, so a fresh engine starts on the
        // speakerphone.
        assertRoute(AliRtcAudioRouteType_Speakerphone);
        // No earpiece: the speaker stays, and reads as on.
        assertEquals(-1, engine.enableSpeakerphone(false));
        assertTrue(engine.isSpeakerOn());
        // A headset wins; a focus change resends the route.
        headset(1, 0);
        // Asking for the speaker while the headset is plugged in leaves the route on the headset;
        // microphone 0 makes it the no-mic variant.
        engine.enableSpeakerphone(true);
        idle();
        assertRoute(AliRtcAudioRouteType_HeadsetNoMic);
        focus(AUDIOFOCUS_LOSS_TRANSIENT);
        assertRoute(AliRtcAudioRouteType_HeadsetNoMic);
        headset(1, 1);
        assertRoute(AliRtcAudioRouteType_Headset);
        // Unplugging falls back to the speakerphone rather than an earpiece, for the same reason
        // as at the start.
        headset(0, 0);
        assertRoute(AliRtcAudioRouteType_Speakerphone);
        focus(AUDIOFOCUS_GAIN);
        assertEquals(AUDIOFOCUS_REQUEST_GRANTED, engine.abandonAudioFocus());
        // Abandoning must release the very listener that the last request registered.
        assertEquals(shadowOf(am).getLastAudioFocusRequest().listener, shadowOf(am).getLastAbandonedAudioFocusListener());
        assertEquals(AUDIOFOCUS_REQUEST_GRANTED, engine.requestAudioFocus());
        call(TelephonyManager.CALL_STATE_RINGING, true);
        // Going through idle between ringing and off-hook shows that the flags clear and then set
        // again.
        call(TelephonyManager.CALL_STATE_IDLE, false);
        call(TelephonyManager.CALL_STATE_OFFHOOK, true);
    }

    private void bluetoothHeadset(int state) {
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED).putExtra(BluetoothProfile.EXTRA_STATE, state));
        idle();
    }

    @Test
    public void aBluetoothHeadsetTakesTheCallOverSco() throws Exception {
        bluetoothHeadset(BluetoothProfile.STATE_CONNECTED);
        // Connecting a Bluetooth headset moves the route to Bluetooth, and the audio device info
        // reports port type 1.
        assertRoute(AliRtcAudioRouteType_BlueTooth);
        assertEquals(1, DeviceMonitorTest.audioPort());
        bluetoothHeadset(BluetoothProfile.STATE_DISCONNECTED);
        assertRoute(AliRtcAudioRouteType_Speakerphone);
        assertFalse(am.isBluetoothScoOn());
        // Reconnecting and then destroying the engine checks that teardown, and not only a
        // disconnect, turns SCO off.
        bluetoothHeadset(BluetoothProfile.STATE_CONNECTED);
        engine.destroy();
        idle();
        assertFalse(am.isBluetoothScoOn());
    }

    @Test
    public void speakerphoneSwitchesTheAudioManager() {
        // An earpiece (telephony) must exist before the audio manager starts.
        engine.destroy();
        idle();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        engine = AliRtcEngine.getInstance(app, "");
        // rec is rebuilt on the new instance because the previous recorder listened to the
        // destroyed one.
        rec = new Recorder().on(engine);
        idle();
        // With an earpiece present, turning the speaker off succeeds with 0, where the first test
        // got -1, and the audio manager follows.
        assertEquals(0, engine.enableSpeakerphone(false));
        idle();
        assertFalse(engine.isSpeakerOn() || am.isSpeakerphoneOn());
        assertEquals(false, handle().audio.get("Speakerphone"));
        assertRoute(AliRtcAudioRouteType_Earpiece);
        engine.enableSpeakerphone(true);
        idle();
        assertTrue(engine.isSpeakerOn());
        assertRoute(AliRtcAudioRouteType_Speakerphone);
    }

    @Test
    public void settingsReachNativeAsConverted() {
        // Each setter below stores one entry in handle().audio; the TreeMap sorts the keys so the
        // expected string has a fixed order.
        engine.setRecordingVolume(150);
        engine.setPlayoutVolume(80);
        engine.setAudioProfile(AliRtcAudioProfile.AliRtcAudioProfileHigh, AliRtcAudioScenario.AliRtcAudioScenarioMusic);
        engine.enableAudioVolumeIndication(300, 3, 1);
        engine.setAudioEffectReverbMode(AliRtcAudioEffectReverbMode.AliRtcReverbChurch);
        engine.setAudioEffectReverbParamType(AliRtcAudioEffectReverbParamType.AliRtcReverbWetGain, 0.5f);
        engine.setAudioEffectVoiceChangerMode(AliRtcAudioEffectVoiceChangerMode.AliRtcVoiceChangerRobot);
        engine.setAudioEffectPitchValue(1.5);
        engine.enableEarBack(true);
        engine.setEarBackVolume(60);
        engine.startIntelligentDenoise();
        engine.enableMusicMode(true);
        engine.enableAudioDTX(true);
        engine.enableAudioAMD(false);
        engine.setSubscribeAudioNumChannel(AliRtcAudioNumChannel.AliRtcStereoAudio);
        engine.setSubscribeAudioSampleRate(AliRtcAudioSampleRate.AliRtcAudioSampleRate_44100);
        engine.startAudioPlayer();
        engine.startAudioCapture(false);
        // Enums mostly arrive as numbers: the High profile with the Music scenario becomes [2, 2],
        // the church reverb 3, the robot voice 4 and stereo 2, while ReverbParam keeps the enum
        // name; volumes such as 150 pass through unchanged.
        assertEquals("{AMD=false, CapturePcm=false, DTX=true, Denoise=true, EarBack=true, EarBackVolume=60, MusicMode=true, "
                + "Pitch=1.5, Player=true, PlayoutVolume=80, Profile=[2, 2], RecordingVolume=150, Reverb=3, "
                + "ReverbParam=[AliRtcReverbWetGain, 0.5], SubChannels=2, SubRate=44100, VoiceChanger=4, VolumeIndication=[300, 3, 1]}",
                new TreeMap<>(handle().audio).toString());
        engine.stopIntelligentDenoise();
        engine.stopAudioPlayer();
        engine.stopAudioCapture();
        // The three stop calls clear the capture flag and the Denoise and Player entries.
        assertEquals(List.of(false, false, false), List.of(handle().capturing, handle().audio.get("Denoise"), handle().audio.get("Player")));
    }

    /**
     * Advances the main looper clock by ms, running whatever falls due, which is what moves
     * playback positions and end events.
     */
    private static void play(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds the expected state from its suffix, so 'Paused' means AliRtcAudioPlayingPaused; even
     * for 'Failed' the error code must be NoError.
     */
    private void assertState(String state) {
        idle();
        assertArrayEquals(new Object[] {AliRtcAudioPlayingStateCode.valueOf("AliRtcAudioPlaying" + state),
                AliRtcAudioPlayingErrorCode.AliRtcAudioPlayingNoError}, rec.last("onAudioPlayingStateChanged"));
    }

    @Test
    public void accompanimentPlaysPausesSeeksAndEnds() {
        ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // An empty name reaches no native; an unreadable file fails.
        assertEquals(-1, engine.startAudioAccompany("", false, false, 1));
        assertNull(handle().accompany);
        assertEquals(-1, engine.startAudioAccompany(DING, false, false, 1));
        assertState("Failed");
        // SONG lasts 3000 ms from the metadata above; the last argument, 2, matters for the wrap
        // traced below.
        assertEquals(0, engine.startAudioAccompany(SONG, false, true, 2));
        assertState("Playing");
        assertEquals(3000, engine.getAudioAccompanyDuration());
        engine.setAudioAccompanyVolume(40);
        engine.setAudioAccompanyPublishVolume(30);
        assertEquals(30, engine.getAudioAccompanyPublishVolume());
        // The two accompaniment volumes are kept apart: publish 30, playout 40.
        assertEquals(40, engine.getAudioAccompanyPlayoutVolume());
        play(1000);
        engine.pauseAudioAccompany();
        assertState("Paused");
        // Time spent paused does not count: after 1000 ms playing and 5000 ms paused the position
        // is still 1000.
        play(5000);
        assertEquals(1000, engine.getAudioAccompanyCurrentPosition());
        engine.resumeAudioAccompany();
        assertState("Playing");
        engine.setAudioAccompanyPosition(2500);
        play(1000);
        // Seeking to 2500 and playing 1000 ms reaches 3500, past the 3000 ms end, so the second
        // pass is at 500; 2500 ms more completes that pass and playback ends.
        assertEquals(500, engine.getAudioAccompanyCurrentPosition());
        play(2500);
        assertState("Ended");
        engine.startAudioAccompany(SONG, true, false, -1);
        engine.stopAudioAccompany();
        // A stop right after a start reports Stopped rather than Ended.
        assertState("Stopped");
        join();
        // Remote accompaniment notices reach the listener with the user id: true maps to started,
        // false to finished.
        FarEnd.accompany("room", "1001", true);
        FarEnd.accompany("room", "1002", false);
        idle();
        assertArrayEquals(new Object[] {"1001"}, rec.last("onRemoteAudioAccompanyStarted"));
        assertArrayEquals(new Object[] {"1002"}, rec.last("onRemoteAudioAccompanyFinished"));
    }

    @Test
    public void soundEffectsKeepTheirVolumesAndReportTheirEnd() {
        // DING lasts 200 ms here, so sound 1 with its two passes needs 400 ms of playing time, and
        // sound 2 with -1 never reports an end.
        ShadowMediaMetadataRetriever.addMetadata(DING, MediaMetadataRetriever.METADATA_KEY_DURATION, "200");
        assertEquals(0, engine.preloadAudioEffect(1, DING));
        engine.setAudioEffectPublishVolume(1, 30);
        engine.setAudioEffectPlayoutVolume(1, 60);
        engine.playAudioEffect(1, DING, 2, true);
        engine.playAudioEffect(2, DING, -1, false);
        assertEquals(30, engine.getAudioEffectPublishVolume(1));
        assertEquals(60, engine.getAudioEffectPlayoutVolume(1));
        play(100);
        engine.pauseAudioEffect(1);
        play(1000);
        engine.resumeAudioEffect(1);
        play(299);
        assertNull(rec.last("onAudioEffectFinished"));
        // 100 ms before the pause plus 299 after it make 399, one short of 400; the next
        // millisecond finishes sound 1, and the 1000 ms spent paused count for nothing.
        play(1);
        assertArrayEquals(new Object[] {1}, rec.last("onAudioEffectFinished"));
        engine.setAllAudioEffectsPlayoutVolume(70);
        assertEquals(70, engine.getAudioEffectPlayoutVolume(2));
        engine.pauseAllAudioEffects();
        engine.resumeAllAudioEffects();
        engine.stopAllAudioEffects();
        play(10000);
        // Stopping all effects reports no finish, so only the end of sound 1 is counted.
        assertEquals(1, rec.count("onAudioEffectFinished"));
        // playing a sound id with another file replaces its player
        ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_DURATION, "300");
        engine.playAudioEffect(3, SONG, 1, true);
        engine.playAudioEffect(3, DING, 1, true);
        play(10000);
        // Only one more finish arrives, because the replaced SONG player never reports its end.
        assertEquals(2, rec.count("onAudioEffectFinished"));
        engine.unloadAudioEffect(1);
        // After unloading, the volume getter answers -1 for the unknown id.
        assertEquals(-1, engine.getAudioEffectPublishVolume(1));
    }

    /**
     * Collects observer frames separately from rec, which holds listener callbacks.
     */
    private final Recorder got = new Recorder();
    // Records each frame, then halves its first byte.
    private final AliRtcAudioObserver observer = new AliRtcAudioObserver() {
        public void onCaptureRawData(AliRtcAudioSample s) { got("raw", null, s); }
        public void onCaptureData(AliRtcAudioSample s) { got("capture", null, s); }
        public void onRenderData(AliRtcAudioSample s) { got("render", null, s); }
        public void onPlaybackAudioFrameBeforeMixing(String uid, AliRtcAudioSample s) { got("mixing", uid, s); }
    };

    /**
     * Records a copy of the data before halving the first byte, so each record shows the frame as
     * received; a later stage that sees the halved byte proves observer changes flow onward, e.g.
     * 3 becomes 1 and 9 becomes 4 by integer division.
     */
    private void got(String name, String uid, AliRtcAudioSample s) {
        got.add(name, uid, s.data.clone(), s.numSamples, s.numChannels, s.sampleRate);
        s.data[0] /= 2;
    }

    private static byte[] filled(int bytes, int value) {
        byte[] b = new byte[bytes];
        Arrays.fill(b, (byte) value);
        return b;
    }

    private void remoteSpeaker() {
        join();
        FarEnd.join("room", "1001");
        FarEnd.publish("room", "1001", true, AliRtcVideoTrack.AliRtcVideoTrackNo);
    }

    private static void speak(byte[] pcm) {
        FarEnd.speak("room", "1001", pcm);
        idle();
    }

    @Test
    public void framesReachObserversAndChangesGoBack() {
        // 960 bytes are 480 16-bit mono samples, 10 ms at 48000 Hz, which matches play(10) and the
        // counts asserted below.
        byte[] voice = filled(960, 3);
        // Every read from the shadowed recorder is filled from voice, so each captured frame
        // carries the same bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                System.arraycopy(voice, 0, b, off, len);
                return len;
            }
        });
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        engine.registerAudioObserver(AliRtcRawDataObserver, observer);
        engine.registerAudioObserver(AliRtcPubObserver, observer);
        engine.startAudioCapture();
        play(10);
        // Compared with a copy taken while voice is still all threes, before the next line changes
        // it.
        assertArrayEquals(new Object[] {null, voice.clone(), 480, 1, 48000}, got.last("raw"));
        // The raw observer halved the first byte from 3 to 1, and the capture observer sees that
        // change.
        voice[0] = 1;
        assertArrayEquals(new Object[] {null, voice, 480, 1, 48000}, got.last("capture"));
        remoteSpeaker();
        engine.setSubscribeAudioNumChannel(AliRtcAudioNumChannel.AliRtcStereoAudio);
        engine.registerAudioObserver(AliRtcSubObserver, observer);
        // 640 bytes with a stereo subscription are 160 16-bit samples per channel.
        byte[] remote = filled(640, 9);
        speak(remote);
        assertArrayEquals(new Object[] {"1001", remote.clone(), 160, 2, 48000}, got.last("mixing"));
        remote[0] = 4;
        // The mixing stage carries the speaker's id; render has a null id and its first byte is
        // already halved from 9 to 4.
        assertArrayEquals(new Object[] {null, remote, 160, 2, 48000}, got.last("render"));
        // Any unregister drops the one observer all types share.
        engine.unRegisterAudioObserver(AliRtcVolumeDataObserver);
        // No further frame may arrive after the unregister, either from the remote side or from
        // capture.
        int frames = got.calls.size();
        speak(remote);
        play(10);
        assertEquals(frames, got.calls.size());
    }

    @Test
    public void volumeAndActiveSpeakerReachTheVolumeObserver() {
        Recorder vol = new Recorder();
        engine.registerAudioVolumeObserver(new AliRtcAudioVolumeObserver() {
            public void onAudioVolume(List<AliRtcAudioVolume> l, int total) {
                vol.add("volume", l.get(0).mUserId, l.get(0).mVolume, l.get(0).mSpeechstate, total);
            }
            public void onActiveSpeaker(String uid) { vol.add("active", uid); }
        });
        // Default subscription is off, so the explicit subscribe below is what lets the audio of
        // 1001 through.
        engine.setDefaultSubscribeAllRemoteAudioStreams(false);
        remoteSpeaker();
        engine.subscribeRemoteAudioStream("1001", true);
        speak(filled(960, 64));
        speak(filled(960, 64));
        // After two frames filled with 64, the speaker's volume and the total both read 127 with
        // speech state 1.
        assertArrayEquals(new Object[] {"1001", 127, 1, 127}, vol.last("volume"));
        assertArrayEquals(new Object[] {"1001"}, vol.last("active"));
        engine.unRegisterAudioVolumeObserver();
        speak(new byte[960]);
        // The count stays 2, one report for each earlier frame, so the silent frame after
        // unregistering is not delivered.
        assertEquals(2, vol.count("volume"));
    }

    @Test
    public void externalAudioIsReceivedWithItsSamplesAndTime() {
        byte[] pcm = filled(640, 9);
        // Pushing before an external source is set is refused with -1 and records nothing, as the
        // size 1 below shows.
        assertEquals(-1, engine.pushExternalAudioFrameRawData(pcm, 160, 1L));
        engine.setExternalAudioSource(true, 16000, 2);
        // 640 bytes are 160 16-bit stereo samples at 16000 Hz; the render push below reads the
        // same bytes as 320 mono samples.
        engine.pushExternalAudioFrameRawData(pcm, 160, 1234L);
        engine.setExternalAudioVolume(35);
        assertEquals(35, engine.getExternalAudioVolume());
        engine.setMixedWithMic(true);
        engine.setExteranlAudioRender(true, 48000, 1);
        engine.pushExternalAudioRenderRawData(pcm, 320, 48000, 1, 99L);
        Pcm in = handle().externalSource.get(0), out = handle().externalRender.get(0);
        assertArrayEquals(new Object[] {pcm, 160, 16000, 2, 1234L, 1}, new Object[] {in.data, in.samples, in.sampleRate, in.channels, in.timestamp, handle().externalSource.size()});
        assertArrayEquals(new Object[] {pcm, 320, 48000, 1, 99L}, new Object[] {out.data, out.samples, out.sampleRate, out.channels, out.timestamp});
    }
}
