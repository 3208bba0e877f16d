/*
 * Covers live-streaming sign-in, CDN publishing and local recording on the fixture's engine.
 * Results are read both from recorded callbacks and from fields kept on the native handle
 * (liveAuth, transcodings, record). A CDN publish reaches Running through state callbacks, update
 * stores the new param, and stopping or leaving the channel returns the URL to Idle. A far-end
 * failure reports Failure with its error code until the URL is stopped. The rule tests pin which
 * calls answer -1, false or null: no call, an unknown or already published URL, an empty channel
 * id or path, and a destroyed engine.
 */
package com.alivc.rtc;

import static com.alivc.rtc.AliRtcEngine.AliEngineLiveTranscodingErrorCode.*;
import static com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingState.*;
import static com.alivc.rtc.AliRtcEngine.AliRtcRecordFormat.*;
import static com.alivc.rtc.AliRtcEngine.AliRtcRecordType.*;
import static com.alivc.rtc.AliRtcEngine.AliRtcTrascodingPublishTaskStatus.*;
import static org.junit.Assert.*;

import com.alivc.rtc.AliRtcEngine.AliRtcAudioQuality;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioSampleRate;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingParam;
import com.alivc.rtc.AliRtcEngine.AliRtcRecordAudioConfig;
import com.alivc.rtc.AliRtcEngine.AliRtcRecordVideoConfig;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoQuality;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rtcengine.FarEnd;
import rtcengine.NativeRtcEngine;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest extends EngineFixture {
    private static final String URL = "rtmp://cdn.example/live/room", MP4 = "/sdcard/call.mp4";

    private void assertLive(Object state, Object error) {
        // Checks the last state callback for URL and the state the engine reports now, so the two
        // must agree.
        assertArrayEquals(new Object[] {URL, state, error}, rec.last("onPublishLiveStreamStateChanged"));
        assertEquals(state, engine.getPublishLiveStreamState(URL));
    }

    @Test
    public void liveStreamingAndCdnPublish() {
        engine.startLiveStreaming(auth("room", "7"));
        idle();
        // A full auth gives sign-in result 0, and the handle keeps the channel of the auth it was
        // given.
        assertArrayEquals(new Object[] {0}, rec.last("onLiveStreamingSignalingResult"));
        assertEquals("room", handle().liveAuth.channelId);
        assertEquals(0, engine.stopLiveStreaming());

        join();
        assertEquals(0, engine.startPublishLiveStream(URL, new AliRtcLiveTranscodingParam()));
        idle();
        // A start yields two state callbacks for the URL. The last is Running with no error.
        assertEquals(2, rec.count("onPublishLiveStreamStateChanged"));
        assertLive(AliRtcLiveTranscodingStateRunning, AliEngineLiveTranscodingErrorNone);
        assertArrayEquals(new Object[] {URL, AliRtcTrascodingPublishTaskStatusStart}, rec.last("onPublishTaskStateChanged"));
        AliRtcLiveTranscodingParam second = new AliRtcLiveTranscodingParam();
        assertEquals(0, engine.updatePublishLiveStream(URL, second));
        idle();
        // assertSame shows the exact param object is stored, not a copy.
        assertSame(second, handle().transcodings.get(URL));
        assertEquals(AliRtcTrascodingPublishTaskStatusUpdate, rec.last("onPublishTaskStateChanged")[1]);
        assertEquals(0, engine.stopPublishLiveStream(URL));
        idle();
        assertLive(AliRtcLiveTranscodingStateIdle, AliEngineLiveTranscodingErrorNone);
        assertEquals(AliRtcTrascodingPublishTaskStatusStop, rec.last("onPublishTaskStateChanged")[1]);
        // A URL still published when the call is left goes back to Idle.
        engine.startPublishLiveStream(URL, null);
        engine.leaveChannel();
        idle();
        assertLive(AliRtcLiveTranscodingStateIdle, AliEngineLiveTranscodingErrorNone);
    }

    @Test
    public void liveStreamRules() {
        engine.startLiveStreaming(auth("", "7"));
        idle();
        // An empty channel id makes sign-in report -1, and the following stop also answers -1.
        assertArrayEquals(new Object[] {-1}, rec.last("onLiveStreamingSignalingResult"));
        assertEquals(-1, engine.stopLiveStreaming());
        // Publishing needs a call; an unknown URL cannot be updated or stopped and is idle.
        assertEquals(-1, engine.startPublishLiveStream(URL, null));
        join();
        assertEquals(-1, engine.updatePublishLiveStream(URL, null));
        assertEquals(-1, engine.stopPublishLiveStream(URL));
        assertEquals(AliRtcLiveTranscodingStateIdle, engine.getPublishLiveStreamState(URL));
        assertEquals(0, engine.startPublishLiveStream(URL, null));
        // The same URL started twice: the second start answers -1 while the first is active.
        assertEquals(-1, engine.startPublishLiveStream(URL, null));
        FarEnd.liveStreamFailed("room", URL, AliEngineLiveTranscodingErrorTimeout);
        idle();
        assertLive(AliRtcLiveTranscodingStateFailure, AliEngineLiveTranscodingErrorTimeout);
        // After a far-end failure the URL is still known, so stop answers 0 and returns it to
        // Idle.
        assertEquals(0, engine.stopPublishLiveStream(URL));
        idle();
        assertLive(AliRtcLiveTranscodingStateIdle, AliEngineLiveTranscodingErrorNone);
        engine.destroy();
        // After destroy, the state query answers null rather than Idle.
        assertNull(engine.getPublishLiveStreamState(URL));
    }

    @Test
    public void recordTheCall() {
        AliRtcRecordAudioConfig audio = new AliRtcRecordAudioConfig();
        audio.sampleRate = AliRtcAudioSampleRate.AliRtcAudioSampleRate_48000;
        audio.quality = AliRtcAudioQuality.AliRtcAudioQualityHigh;
        AliRtcRecordVideoConfig video = new AliRtcRecordVideoConfig();
        video.quality = AliRtcVideoQuality.AliRtcVideoQualityMedium;
        assertTrue(engine.startRecord(AliRtcRecordTypeAudioVideo, AliRtcRecordFormatMP4, MP4, audio, video));
        idle();
        // The handle keeps seven values for the recording, including the path and 48000 from
        // AliRtcAudioSampleRate_48000. Only after idle does the started event arrive.
        assertArrayEquals(new Object[] {2, 2, MP4, 48000, 3, 2, false}, handle().record);
        assertArrayEquals(new Object[] {NativeRtcEngine.RECORD_STARTED, MP4}, rec.last("onMediaRecordEvent"));
        engine.stopRecord();
        idle();
        assertArrayEquals(new Object[] {NativeRtcEngine.RECORD_STOPPED, MP4}, rec.last("onMediaRecordEvent"));
    }

    @Test
    public void recordRules() {
        assertTrue(engine.startRecord(AliRtcRecordTypeAudio, AliRtcRecordFormatWAV, "/sdcard/a.wav", null, null));
        // With both configs null, the stored sample rate is 16000 at the same position.
        assertArrayEquals(new Object[] {0, 1, "/sdcard/a.wav", 16000, 0, 0, false}, handle().record);
        assertFalse(engine.startRecord(AliRtcRecordTypeAudio, AliRtcRecordFormatAAC, MP4, null, null));
        engine.stopRecord();
        engine.stopRecord();
        idle();
        // The second stop adds no event: the count stays at one start plus one stop.
        assertEquals(2, rec.count("onMediaRecordEvent"));
        // An empty path makes startRecord answer false.
        assertFalse(engine.startRecord(AliRtcRecordTypeAudio, AliRtcRecordFormatAAC, "", null, null));
    }
}
