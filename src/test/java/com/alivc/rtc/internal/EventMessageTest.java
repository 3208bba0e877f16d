/*
 * Checks that each event message class decodes a marshalled Parcel byte array into its public
 * fields, in the listed order and with the listed types. decode() writes one distinct value per
 * named field, choosing the Parcel write by the field's Java type. It runs unParcelable through
 * reflection and compares every field. Messages with nested or counted data, the call stats and
 * the speaker volumes, are built and checked by hand.
 */
package com.alivc.rtc.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import com.alivc.rtc.AliRtcEngine;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each message decodes the native engine's Parcel fields in the protocol's order and types. */
@RunWith(RobolectricTestRunner.class)
public class EventMessageTest {

    /** Writes a distinct value per field, by the field's type, decodes, and checks every field. */
    private static Object decode(Class<?> type, String... fields) throws Exception {
        Parcel p = Parcel.obtain();
        for (int i = 0; i < fields.length; i++) {
            // The field's declared type alone decides how its value is written and what value is
            // expected back.
            Class<?> t = type.getField(fields[i]).getType();
            if (t == int.class) {
                // Int values are 100 plus the index, so a field read out of order gets its
                // neighbour's value and fails.
                p.writeInt(100 + i);
            } else if (t == long.class) {
                // Long values lie beyond int range, so none of them can equal an int value written
                // here.
                p.writeLong(10_000_000_000L + i);
            } else if (t == boolean.class) {
                // Booleans are written as an int that alternates 0 and 1 by index, so the field at
                // index 1 must decode as true.
                p.writeInt(i % 2);
            } else {
                p.writeString("s" + i);
            }
        }
        // Each message class needs a public no-argument constructor.
        Object message = type.getConstructor().newInstance();
        Method unParcelable = type.getMethod("unParcelable", byte[].class);
        unParcelable.invoke(message, (Object) p.marshall());
        // The Parcel is recycled only after marshall has copied its bytes.
        p.recycle();
        for (int i = 0; i < fields.length; i++) {
            Field f = type.getField(fields[i]);
            Class<?> t = f.getType();
            // Rebuilds the expected value with the same rules; for example, an int at index 2
            // expects 102 and a string at index 2 expects "s2".
            Object expected = t == int.class ? (Object) (100 + i) : t == long.class ? (Object) (10_000_000_000L + i)
                    : t == boolean.class ? (Object) (i % 2 == 1) : "s" + i;
            // The failure message names the class and the field, so a wrong order points at the
            // first misread field.
            assertEquals(type.getSimpleName() + "." + fields[i], expected, f.get(message));
        }
        return message;
    }

    @Test
    public void resultMessages() throws Exception {
        decode(AliRtcEventMessage.AliRtcEngineResultWithCode.class, "code");
        decode(AliRtcEventMessage.AliRtcEngineResultWithCodeAndMessage.class, "code", "message");
        decode(AliRtcEventMessage.AliRtcEngineResultWithCodeChannelElapsed.class, "code", "channel", "elapsed");
        decode(AliRtcEventMessage.AliRtcUplinkChannelMessage.class, "result", "contentType", "content");
        decode(AliRtcEventMessage.AliRtcDownlinkMessage.class, "tid", "contentType", "content");
        decode(AliRtcEventMessage.AliRtcMediaRecordEvent.class, "event", "filePath");
        decode(AliRtcEventMessage.AliRtcDebugInfoMessage.class, "audioInfo", "videoInfo", "networkInfo");

        Parcel p = Parcel.obtain();
        // The code comes first, then fourteen longs 1 to 14 in the same order as
        // AliRtcStatsMessage's fields.
        p.writeInt(7);
        for (long i = 1; i <= 14; i++) {
            p.writeLong(i);
        }
        AliRtcEventMessage.AliRtcEngineResultWithCodeStats leave = new AliRtcEventMessage.AliRtcEngineResultWithCodeStats();
        leave.unParcelable(p.marshall());
        AliRtcEngine.AliRtcStats s = leave.stats;
        assertEquals(7, leave.code);
        // Each stat equals its position: sentKbitrate 1, rcvdBytes 4, callDuration 7 and
        // lastmileDelay 14.
        assertEquals(1, s.sentKbitrate);
        assertEquals(4, s.rcvdBytes);
        assertEquals(7, s.callDuration);
        assertEquals(14, s.lastmileDelay);
    }

    @Test
    public void userMessages() throws Exception {
        decode(AliRtcEventMessage.AliRtcEngineResultWithUid.class, "uid");
        decode(AliRtcEventMessage.AliRtcEngineResultWithUidElapsed.class, "uid", "elapsed");
        decode(AliRtcEventMessage.AliRtcEngineResultWithUidOfflineReason.class, "uid", "offlieReason");
        decode(AliRtcEventMessage.AliRtcUserMute.class, "uid", "isMute");
        decode(AliRtcEventMessage.AliRtcUserVideoEnabled.class, "uid", "isEnable");
        decode(AliRtcEventMessage.AliRtcUpdateRole.class, "oldRole", "newRole");
        decode(AliRtcEventMessage.AliRtcNetworkQuality.class, "uid", "upQuality", "downQuality");
        decode(AliRtcEventMessage.AliNetworkQualityProbeTest.class, "networkQuality");
        decode(AliRtcEventMessage.AliRtcConnectionStatusChange.class, "connectionStatus", "connectionStatusChangeReason");
        decode(AliRtcEventMessage.AliRtcAudioPlayingStateChanged.class, "playStatus");
    }

    @Test
    public void trackMessages() throws Exception {
        decode(AliRtcEventMessage.AliRtcRemoteTrackAvailable.class, "uid", "audioTrack", "videoTrack");
        decode(AliRtcEventMessage.AliRtcFirstFrameReceived.class, "userId", "audioTrack", "videoTrack", "time_cost_ms");
        decode(AliRtcEventMessage.AliRtcFirstPacketReceived.class, "uid", "audioTrack", "videoTrack", "timeCost");
        decode(AliRtcEventMessage.AliRtcFirstPacketSent.class, "userId", "audioTrack", "videoTrack", "timeCost");
        decode(AliRtcEventMessage.AliRtcFirstRemoteAudioDecoded.class, "uid", "elapsed");
        decode(AliRtcEventMessage.AliRtcFirstVideoFrameDrawn.class, "uid", "videoTrack", "width", "height", "elapsed");
        decode(AliRtcEventMessage.AliRtcPublishStateChannelMessage.class, "oldState", "newState", "elapseSinceLastState", "channel");
        decode(AliRtcEventMessage.AliRtcSubscribeStateChannelMessage.class, "uid", "oldState", "newState", "elapseSinceLastState", "channel");
        decode(AliRtcEventMessage.AliRtcVideoStreamTypeMessage.class, "uid", "oldStreamType", "newStreamType", "elapseSinceLastState", "channel");
    }

    @Test
    public void statsMessages() throws Exception {
        decode(AliRtcEventMessage.AliRtcStatsMessage.class, "sent_kbitrate", "rcvd_kbitrate", "sent_bytes", "rcvd_bytes",
                "video_rcvd_kbitrate", "video_sent_kbitrate", "call_duration", "sent_loss_rate", "sent_loss_pkts",
                "sent_expected_pkts", "rcvd_loss_rate", "rcvd_loss_pkts", "rcvd_expected_pkts", "lastmile_delay");
        decode(AliRtcEventMessage.AliRtcLocalAudioStats.class, "audioTrack", "sent_samplerate", "num_channel", "sent_bitrate");
        decode(AliRtcEventMessage.AliRtcRemoteAudioStats.class, "user_id", "audioTrack", "quality", "audio_loss_rate",
                "rcvd_bitrate", "total_frozen_times", "network_transport_delay", "jitter_buffer_delay");
        decode(AliRtcEventMessage.AliRtcLocalVideoStats.class, "videoTrack", "sentBitrate", "sentFps", "encodeFps");
        decode(AliRtcEventMessage.AliRtcRemoteVideoStats.class, "userId", "trackLabel", "width", "height", "decodeFps",
                "renderFps", "frozenTimes");

        Parcel p = Parcel.obtain();
        // The speaker count comes first, then uid, volume and speech state for each speaker, then
        // the total volume.
        p.writeInt(2);
        p.writeString("1001");
        p.writeInt(40);
        p.writeInt(1);
        p.writeString("1002");
        p.writeInt(60);
        p.writeInt(0);
        p.writeInt(75);
        AliRtcEventMessage.AliRtcAudioVolumeMessage volume = new AliRtcEventMessage.AliRtcAudioVolumeMessage();
        volume.unParcelable(p.marshall());
        assertEquals(2, volume.speakers.length);
        assertEquals("1002", volume.speakers[1].uid);
        assertEquals(60, volume.speakers[1].volume);
        // The first speaker, 1001, has volume 40 and speech state 1.
        assertEquals(1, volume.speakers[0].speechState);
        assertEquals(75, volume.totalVolume);

        p = Parcel.obtain();
        // A count of -1 leaves speakers null, and the next int, 5, is read as the total volume.
        p.writeInt(-1);
        p.writeInt(5);
        volume.unParcelable(p.marshall());
        // The same object is reused here, so decoding replaces the two speakers it held before.
        assertNull(volume.speakers);
        assertEquals(5, volume.totalVolume);
    }
}
