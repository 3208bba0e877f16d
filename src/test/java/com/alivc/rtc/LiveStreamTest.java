package com.alivc.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alivc.rtc.AliRtcEngine.AliEngineLiveTranscodingErrorCode;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioQuality;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioSampleRate;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingParam;
import com.alivc.rtc.AliRtcEngine.AliRtcLiveTranscodingState;
import com.alivc.rtc.AliRtcEngine.AliRtcRecordAudioConfig;
import com.alivc.rtc.AliRtcEngine.AliRtcRecordFormat;
import com.alivc.rtc.AliRtcEngine.AliRtcRecordType;
import com.alivc.rtc.AliRtcEngine.AliRtcRecordVideoConfig;
import com.alivc.rtc.AliRtcEngine.AliRtcTrascodingPublishTaskStatus;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoQuality;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rtcengine.FarEnd;
import rtcengine.NativeRtcEngine;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamTest extends EngineFixture {
    private static final String URL = "rtmp://cdn.example/live/room";
    private static final AliEngineLiveTranscodingErrorCode NONE = AliEngineLiveTranscodingErrorCode.AliEngineLiveTranscodingErrorNone;

    private void assertLive(AliRtcLiveTranscodingState state, AliEngineLiveTranscodingErrorCode error) {
        assertArrayEquals(new Object[] {URL, state, error}, rec.last("onPublishLiveStreamStateChanged"));
        assertEquals(state, engine.getPublishLiveStreamState(URL));
    }

    @Test
    public void liveStreamingAndCdnPublish() {
        engine.startLiveStreaming(auth("room", "7"));
        idle();
        assertArrayEquals(new Object[] {0}, rec.last("onLiveStreamingSignalingResult"));
        assertEquals("room", handle().liveAuth.channelId);
        assertEquals(0, engine.stopLiveStreaming());

        join();
        AliRtcLiveTranscodingParam first = new AliRtcLiveTranscodingParam();
        assertEquals(0, engine.startPublishLiveStream(URL, first));
        idle();
        assertEquals(2, rec.count("onPublishLiveStreamStateChanged"));
        assertLive(AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateRunning, NONE);
        assertArrayEquals(new Object[] {URL, AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusStart},
                rec.last("onPublishTaskStateChanged"));
        AliRtcLiveTranscodingParam second = new AliRtcLiveTranscodingParam();
        assertEquals(0, engine.updatePublishLiveStream(URL, second));
        idle();
        assertSame(second, handle().transcodings.get(URL));
        assertEquals(AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusUpdate, rec.last("onPublishTaskStateChanged")[1]);
        assertEquals(0, engine.stopPublishLiveStream(URL));
        idle();
        assertLive(AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateIdle, NONE);
        assertEquals(AliRtcTrascodingPublishTaskStatus.AliRtcTrascodingPublishTaskStatusStop, rec.last("onPublishTaskStateChanged")[1]);
    }

    @Test
    public void liveStreamRules() {
        engine.startLiveStreaming(auth("", "7"));
        idle();
        assertArrayEquals(new Object[] {-1}, rec.last("onLiveStreamingSignalingResult"));
        assertEquals(-1, engine.stopLiveStreaming());
        // Publishing needs a call; an unknown URL cannot be updated or stopped and is idle.
        assertEquals(-1, engine.startPublishLiveStream(URL, null));
        join();
        assertEquals(-1, engine.updatePublishLiveStream(URL, null));
        assertEquals(-1, engine.stopPublishLiveStream(URL));
        assertEquals(AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateIdle, engine.getPublishLiveStreamState(URL));
        assertEquals(0, engine.startPublishLiveStream(URL, null));
        assertEquals(-1, engine.startPublishLiveStream(URL, null));
        FarEnd.liveStreamFailed("room", URL, AliEngineLiveTranscodingErrorCode.AliEngineLiveTranscodingErrorTimeout);
        idle();
        assertLive(AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateFailure, AliEngineLiveTranscodingErrorCode.AliEngineLiveTranscodingErrorTimeout);
        assertEquals(0, engine.stopPublishLiveStream(URL));
        idle();
        assertLive(AliRtcLiveTranscodingState.AliRtcLiveTranscodingStateIdle, NONE);
        engine.destroy();
        assertNull(engine.getPublishLiveStreamState(URL));
    }

    @Test
    public void recordTheCall() {
        AliRtcRecordAudioConfig audio = new AliRtcRecordAudioConfig();
        audio.sampleRate = AliRtcAudioSampleRate.AliRtcAudioSampleRate_48000;
        audio.quality = AliRtcAudioQuality.AliRtcAudioQualityHigh;
        AliRtcRecordVideoConfig video = new AliRtcRecordVideoConfig();
        video.quality = AliRtcVideoQuality.AliRtcVideoQualityMedium;
        assertTrue(engine.startRecord(AliRtcRecordType.AliRtcRecordTypeAudioVideo, AliRtcRecordFormat.AliRtcRecordFormatMP4, "/sdcard/call.mp4", audio, video));
        idle();
        assertArrayEquals(new Object[] {2, 2, "/sdcard/call.mp4", 48000, 3, 2}, handle().record);
        assertArrayEquals(new Object[] {NativeRtcEngine.RECORD_STARTED, "/sdcard/call.mp4"}, rec.last("onMediaRecordEvent"));
        engine.stopRecord();
        idle();
        assertArrayEquals(new Object[] {NativeRtcEngine.RECORD_STOPPED, "/sdcard/call.mp4"}, rec.last("onMediaRecordEvent"));
    }

    @Test
    public void recordRules() {
        assertTrue(engine.startRecord(AliRtcRecordType.AliRtcRecordTypeAudio, AliRtcRecordFormat.AliRtcRecordFormatWAV, "/sdcard/a.wav", null, null));
        assertArrayEquals(new Object[] {0, 1, "/sdcard/a.wav", 16000, 0, 0}, handle().record);
        assertFalse(engine.startRecord(AliRtcRecordType.AliRtcRecordTypeAudio, AliRtcRecordFormat.AliRtcRecordFormatAAC, "/sdcard/b.aac", null, null));
        engine.stopRecord();
        engine.stopRecord();
        idle();
        assertEquals(2, rec.count("onMediaRecordEvent"));
        assertFalse(engine.startRecord(AliRtcRecordType.AliRtcRecordTypeAudio, AliRtcRecordFormat.AliRtcRecordFormatAAC, "", null, null));
        engine.destroy();
        assertFalse(engine.startRecord(AliRtcRecordType.AliRtcRecordTypeAudio, AliRtcRecordFormat.AliRtcRecordFormatAAC, "/sdcard/c.aac", null, null));
    }
}
