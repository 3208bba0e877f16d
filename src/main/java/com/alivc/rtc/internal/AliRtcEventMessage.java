/*
 * Decodes byte arrays into plain objects with public fields, one class per event type. A caller
 * creates the message type for an event and calls unParcelable with its bytes. The shared base
 * method turns the bytes into a Parcel, rewinds it and lets the subclass's read pull each field in
 * sequence, so the order of reads in each read method is the layout and must match the sender
 * value for value. No message keeps the Parcel after decoding, and each is filled in place, so
 * reusing an instance overwrites every field its read touches.
 */
package com.alivc.rtc.internal;

import android.os.Parcel;

import com.alivc.rtc.AliRtcEngine;

/**
 * Event payloads sent by the native engine as marshalled Parcel bytes. Each message reads its
 * fields in the order the native side writes them.
 */
public class AliRtcEventMessage {

    /**
     * Base of every payload type: it owns the Parcel's lifecycle, so subclasses only declare
     * fields and the order they are read in.
     */
    abstract static class Message {
        /**
         * A null array fails with NullPointerException inside the try, and the Parcel is still
         * recycled by the finally block.
         */
        public void unParcelable(byte[] data) {
            Parcel p = Parcel.obtain();
            try {
                p.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the copied bytes, so without
                // this rewind read would start past the data.
                p.setDataPosition(0);
                read(p);
            } finally {
                // Returns the Parcel to the pool even when read throws; nothing may keep p
                // afterwards, which is why read copies every value into fields.
                p.recycle();
            }
        }

        /**
         * Subclasses read in payload order, not declaration order; one read too many or too few
         * shifts every later field onto the wrong bytes.
         */
        abstract void read(Parcel p);
    }

    /**
     * One int payload: the quality value is copied as sent, with no range check.
     */
    public static class AliNetworkQualityProbeTest extends Message {
        public int networkQuality;

        public AliNetworkQualityProbeTest() {
        }

        @Override
        void read(Parcel p) {
            networkQuality = p.readInt();
        }
    }

    public static class AliRtcAudioPlayingStateChanged extends Message {
        public int playStatus;

        public AliRtcAudioPlayingStateChanged() {
        }

        @Override
        void read(Parcel p) {
            playStatus = p.readInt();
        }
    }

    /**
     * Variable-length payload: a count, then that many speaker records of string, int, int, then
     * the total volume as one int. For example, a count of 2 is followed by two
     * uid/volume/speechState triples and only then totalVolume.
     */
    public static class AliRtcAudioVolumeMessage extends Message {
        /**
         * One speaker record, filled in the order uid, volume, speechState.
         */
        public static class Speaker {
            public String uid;
            public int volume;
            public int speechState;

            public Speaker() {
            }
        }

        public Speaker[] speakers;
        public int totalVolume;

        public AliRtcAudioVolumeMessage() {
        }

        @Override
        void read(Parcel p) {
            // A negative count stands for no speaker list, as in Parcel's own array encoding.
            int count = p.readInt();
            // A count of 0 gives an empty array, which differs from the null given for a negative
            // count, so readers of speakers must handle both.
            speakers = count < 0 ? null : new Speaker[count];
            // A negative count makes this loop run zero times, so totalVolume is read straight
            // after the count.
            for (int i = 0; i < count; i++) {
                Speaker s = new Speaker();
                s.uid = p.readString();
                s.volume = p.readInt();
                s.speechState = p.readInt();
                speakers[i] = s;
            }
            // Read last, after all speaker records, so its value is right only if every record had
            // the expected string-int-int shape.
            totalVolume = p.readInt();
        }
    }

    /**
     * Two ints: the new status, then the reason, both kept as raw codes with no mapping here.
     */
    public static class AliRtcConnectionStatusChange extends Message {
        public int connectionStatus;
        public int connectionStatusChangeReason;

        public AliRtcConnectionStatusChange() {
        }

        @Override
        void read(Parcel p) {
            connectionStatus = p.readInt();
            connectionStatusChangeReason = p.readInt();
        }
    }

    /**
     * Three strings in audio, video, network order; each can be null if a null string was written.
     */
    public static class AliRtcDebugInfoMessage extends Message {
        public String audioInfo;
        public String videoInfo;
        public String networkInfo;

        public AliRtcDebugInfoMessage() {
        }

        @Override
        void read(Parcel p) {
            audioInfo = p.readString();
            videoInfo = p.readString();
            networkInfo = p.readString();
        }
    }

    /**
     * Three strings: tid, contentType, content. Unlike the uplink message there is no leading int
     * result.
     */
    public static class AliRtcDownlinkMessage extends Message {
        public String tid;
        public String contentType;
        public String content;

        public AliRtcDownlinkMessage() {
        }

        @Override
        void read(Parcel p) {
            tid = p.readString();
            contentType = p.readString();
            content = p.readString();
        }
    }

    /**
     * Only a result code.
     */
    public static class AliRtcEngineResultWithCode extends Message {
        public int code;

        public AliRtcEngineResultWithCode() {
        }

        @Override
        void read(Parcel p) {
            code = p.readInt();
        }
    }

    /**
     * Code first, then the message string; swapping these reads would misalign both.
     */
    public static class AliRtcEngineResultWithCodeAndMessage extends Message {
        public int code;
        public String message;

        public AliRtcEngineResultWithCodeAndMessage() {
        }

        @Override
        void read(Parcel p) {
            code = p.readInt();
            message = p.readString();
        }
    }

    /**
     * Int, string, int: the channel name sits between the code and the elapsed value.
     */
    public static class AliRtcEngineResultWithCodeChannelElapsed extends Message {
        public int code;
        public String channel;
        public int elapsed;

        public AliRtcEngineResultWithCodeChannelElapsed() {
        }

        @Override
        void read(Parcel p) {
            code = p.readInt();
            channel = p.readString();
            elapsed = p.readInt();
        }
    }

    /**
     * A code followed by fourteen longs that fill one AliRtcStats object.
     */
    public static class AliRtcEngineResultWithCodeStats extends Message {
        public int code;
        public AliRtcEngine.AliRtcStats stats;

        public AliRtcEngineResultWithCodeStats() {
        }

        @Override
        void read(Parcel p) {
            // The code is a 4-byte int and comes before the first long, so the stats block starts
            // right after it.
            code = p.readInt();
            // Same long order as AliRtcStatsMessage; the CPU fields are not part of the payload.
            AliRtcEngine.AliRtcStats s = new AliRtcEngine.AliRtcStats();
            s.sentKbitrate = p.readLong();
            s.rcvdKbitrate = p.readLong();
            s.sentBytes = p.readLong();
            s.rcvdBytes = p.readLong();
            s.videoRcvdKbitrate = p.readLong();
            s.videoSentKbitrate = p.readLong();
            s.callDuration = p.readLong();
            s.sentLossRate = p.readLong();
            s.sentLossPkts = p.readLong();
            s.sentExpectedPkts = p.readLong();
            s.rcvdLossRate = p.readLong();
            s.rcvdLossPkts = p.readLong();
            s.rcvdExpectedPkts = p.readLong();
            s.lastmileDelay = p.readLong();
            // Assigned only after every long has been read into a fresh object, so stats never
            // refers to a half-filled instance from this call.
            stats = s;
        }
    }

    /**
     * A single string user id.
     */
    public static class AliRtcEngineResultWithUid extends Message {
        public String uid;

        public AliRtcEngineResultWithUid() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
        }
    }

    public static class AliRtcEngineResultWithUidElapsed extends Message {
        public long uid;
        public int elapsed;

        public AliRtcEngineResultWithUidElapsed() {
        }

        @Override
        void read(Parcel p) {
            // Here the uid is read as an 8-byte long, while the other messages carrying a uid read
            // a string, so this event's bytes must hold a long at this point.
            uid = p.readLong();
            elapsed = p.readInt();
        }
    }

    /**
     * String uid, then the reason as an int stored in offlieReason.
     */
    public static class AliRtcEngineResultWithUidOfflineReason extends Message {
        public String uid;
        public int offlieReason;

        public AliRtcEngineResultWithUidOfflineReason() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            offlieReason = p.readInt();
        }
    }

    /**
     * String, then three ints: audio track, video track and time cost in milliseconds.
     */
    public static class AliRtcFirstFrameReceived extends Message {
        public String userId;
        public int audioTrack;
        public int videoTrack;
        public int time_cost_ms;

        public AliRtcFirstFrameReceived() {
        }

        @Override
        void read(Parcel p) {
            userId = p.readString();
            audioTrack = p.readInt();
            videoTrack = p.readInt();
            time_cost_ms = p.readInt();
        }
    }

    /**
     * Same layout as AliRtcFirstFrameReceived: a string id followed by audio track, video track
     * and time cost.
     */
    public static class AliRtcFirstPacketReceived extends Message {
        public String uid;
        public int audioTrack;
        public int videoTrack;
        public int timeCost;

        public AliRtcFirstPacketReceived() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            audioTrack = p.readInt();
            videoTrack = p.readInt();
            timeCost = p.readInt();
        }
    }

    /**
     * Same string-then-three-ints layout as the received variant; only the id field is named
     * userId.
     */
    public static class AliRtcFirstPacketSent extends Message {
        public String userId;
        public int audioTrack;
        public int videoTrack;
        public int timeCost;

        public AliRtcFirstPacketSent() {
        }

        @Override
        void read(Parcel p) {
            userId = p.readString();
            audioTrack = p.readInt();
            videoTrack = p.readInt();
            timeCost = p.readInt();
        }
    }

    /**
     * String uid, then the elapsed int.
     */
    public static class AliRtcFirstRemoteAudioDecoded extends Message {
        public String uid;
        public int elapsed;

        public AliRtcFirstRemoteAudioDecoded() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            elapsed = p.readInt();
        }
    }

    /**
     * String uid, then four ints in track, width, height, elapsed order; width and height are
     * taken as sent.
     */
    public static class AliRtcFirstVideoFrameDrawn extends Message {
        public String uid;
        public int videoTrack;
        public int width;
        public int height;
        public int elapsed;

        public AliRtcFirstVideoFrameDrawn() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            videoTrack = p.readInt();
            width = p.readInt();
            height = p.readInt();
            elapsed = p.readInt();
        }
    }

    /**
     * Four ints starting with the track and no string, unlike the remote audio stats, which start
     * with a user id.
     */
    public static class AliRtcLocalAudioStats extends Message {
        public int audioTrack;
        public int sent_samplerate;
        public int num_channel;
        public int sent_bitrate;

        public AliRtcLocalAudioStats() {
        }

        @Override
        void read(Parcel p) {
            audioTrack = p.readInt();
            sent_samplerate = p.readInt();
            num_channel = p.readInt();
            sent_bitrate = p.readInt();
        }
    }

    /**
     * Four ints: track, sent bitrate, sent fps, encode fps.
     */
    public static class AliRtcLocalVideoStats extends Message {
        public int videoTrack;
        public int sentBitrate;
        public int sentFps;
        public int encodeFps;

        public AliRtcLocalVideoStats() {
        }

        @Override
        void read(Parcel p) {
            videoTrack = p.readInt();
            sentBitrate = p.readInt();
            sentFps = p.readInt();
            encodeFps = p.readInt();
        }
    }

    /**
     * Int event code first, then the file path string.
     */
    public static class AliRtcMediaRecordEvent extends Message {
        public int event;
        public String filePath;

        public AliRtcMediaRecordEvent() {
        }

        @Override
        void read(Parcel p) {
            event = p.readInt();
            filePath = p.readString();
        }
    }

    /**
     * String uid, then the uplink and downlink quality ints.
     */
    public static class AliRtcNetworkQuality extends Message {
        public String uid;
        public int upQuality;
        public int downQuality;

        public AliRtcNetworkQuality() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            upQuality = p.readInt();
            downQuality = p.readInt();
        }
    }

    /**
     * Three ints, then the channel string last; the subscribe variant has the same tail but starts
     * with a uid.
     */
    public static class AliRtcPublishStateChannelMessage extends Message {
        public int oldState;
        public int newState;
        public int elapseSinceLastState;
        public String channel;

        public AliRtcPublishStateChannelMessage() {
        }

        @Override
        void read(Parcel p) {
            oldState = p.readInt();
            newState = p.readInt();
            elapseSinceLastState = p.readInt();
            channel = p.readString();
        }
    }

    /**
     * String user id, then seven ints; reordering any of these reads changes which value lands in
     * which field.
     */
    public static class AliRtcRemoteAudioStats extends Message {
        public String user_id;
        public int audioTrack;
        public int quality;
        public int audio_loss_rate;
        public int rcvd_bitrate;
        public int total_frozen_times;
        public int network_transport_delay;
        public int jitter_buffer_delay;

        public AliRtcRemoteAudioStats() {
        }

        @Override
        void read(Parcel p) {
            user_id = p.readString();
            audioTrack = p.readInt();
            quality = p.readInt();
            audio_loss_rate = p.readInt();
            rcvd_bitrate = p.readInt();
            total_frozen_times = p.readInt();
            network_transport_delay = p.readInt();
            jitter_buffer_delay = p.readInt();
        }
    }

    /**
     * String uid, followed by the audio and video track ints.
     */
    public static class AliRtcRemoteTrackAvailable extends Message {
        public String uid;
        public int audioTrack;
        public int videoTrack;

        public AliRtcRemoteTrackAvailable() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            audioTrack = p.readInt();
            videoTrack = p.readInt();
        }
    }

    /**
     * String user id, then six ints, from trackLabel through frozenTimes.
     */
    public static class AliRtcRemoteVideoStats extends Message {
        public String userId;
        public int trackLabel;
        public int width;
        public int height;
        public int decodeFps;
        public int renderFps;
        public int frozenTimes;

        public AliRtcRemoteVideoStats() {
        }

        @Override
        void read(Parcel p) {
            userId = p.readString();
            trackLabel = p.readInt();
            width = p.readInt();
            height = p.readInt();
            decodeFps = p.readInt();
            renderFps = p.readInt();
            frozenTimes = p.readInt();
        }
    }

    /**
     * Fourteen longs and nothing else, in the same order as the stats block of
     * AliRtcEngineResultWithCodeStats but stored in this object's own fields.
     */
    public static class AliRtcStatsMessage extends Message {
        public long sent_kbitrate;
        public long rcvd_kbitrate;
        public long sent_bytes;
        public long rcvd_bytes;
        public long video_rcvd_kbitrate;
        public long video_sent_kbitrate;
        public long call_duration;
        public long sent_loss_rate;
        public long sent_loss_pkts;
        public long sent_expected_pkts;
        public long rcvd_loss_rate;
        public long rcvd_loss_pkts;
        public long rcvd_expected_pkts;
        public long lastmile_delay;

        public AliRtcStatsMessage() {
        }

        /**
         * Each long takes 8 bytes; lastmile_delay is the 14th, so it starts 13 × 8 = 104 bytes
         * into the payload.
         */
        @Override
        void read(Parcel p) {
            sent_kbitrate = p.readLong();
            rcvd_kbitrate = p.readLong();
            sent_bytes = p.readLong();
            rcvd_bytes = p.readLong();
            video_rcvd_kbitrate = p.readLong();
            video_sent_kbitrate = p.readLong();
            call_duration = p.readLong();
            sent_loss_rate = p.readLong();
            sent_loss_pkts = p.readLong();
            sent_expected_pkts = p.readLong();
            rcvd_loss_rate = p.readLong();
            rcvd_loss_pkts = p.readLong();
            rcvd_expected_pkts = p.readLong();
            lastmile_delay = p.readLong();
        }
    }

    /**
     * String uid, three ints of state and timing, then the channel string, the same layout as
     * AliRtcVideoStreamTypeMessage.
     */
    public static class AliRtcSubscribeStateChannelMessage extends Message {
        public String uid;
        public int oldState;
        public int newState;
        public int elapseSinceLastState;
        public String channel;

        public AliRtcSubscribeStateChannelMessage() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            oldState = p.readInt();
            newState = p.readInt();
            elapseSinceLastState = p.readInt();
            channel = p.readString();
        }
    }

    /**
     * Two ints: the previous role, then the new one.
     */
    public static class AliRtcUpdateRole extends Message {
        public int oldRole;
        public int newRole;

        public AliRtcUpdateRole() {
        }

        @Override
        void read(Parcel p) {
            oldRole = p.readInt();
            newRole = p.readInt();
        }
    }

    /**
     * Int result first, then the content type and content strings.
     */
    public static class AliRtcUplinkChannelMessage extends Message {
        public int result;
        public String contentType;
        public String content;

        public AliRtcUplinkChannelMessage() {
        }

        @Override
        void read(Parcel p) {
            result = p.readInt();
            contentType = p.readString();
            content = p.readString();
        }
    }

    public static class AliRtcUserMute extends Message {
        public String uid;
        public boolean isMute;

        public AliRtcUserMute() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            // Any nonzero int means muted, so 1 and 2 both give true and only 0 gives false.
            isMute = p.readInt() != 0;
        }
    }

    public static class AliRtcUserVideoEnabled extends Message {
        public String uid;
        public boolean isEnable;

        public AliRtcUserVideoEnabled() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            // Same int-to-boolean rule as AliRtcUserMute: any nonzero value means enabled.
            isEnable = p.readInt() != 0;
        }
    }

    /**
     * Same layout as the subscribe state message: uid, three ints, channel.
     */
    public static class AliRtcVideoStreamTypeMessage extends Message {
        public String uid;
        public int oldStreamType;
        public int newStreamType;
        public int elapseSinceLastState;
        public String channel;

        public AliRtcVideoStreamTypeMessage() {
        }

        @Override
        void read(Parcel p) {
            uid = p.readString();
            oldStreamType = p.readInt();
            newStreamType = p.readInt();
            elapseSinceLastState = p.readInt();
            channel = p.readString();
        }
    }
}
