package rtcengine;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.util.function.IntConsumer;

/**
 * Part of the native engine stand-in: the engine's player of an audio file (accompaniment or sound
 * effect). The file's length comes from the host's media metadata; it plays on the main looper's
 * clock and ends after loops x length (loops < 1: until stopped). state holds an
 * AliRtcAudioPlayingStateCode value; each change goes to the listener.
 */
public final class AudioFilePlayer {
    static final int IDLE = 0, PLAYING = 1, PAUSED = 2, STOPPED = 3, ENDED = 4, FAILED = 5;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String file;
    /** Length in ms, -1 when the host cannot read the file. */
    public final long length;
    public int loops;
    public boolean publish;
    public boolean replaceMic;
    public int playoutVolume = 100;
    public int publishVolume = 100;
    public int state = IDLE;
    private final IntConsumer listener;
    private long played;
    private long since;
    private final Runnable end = () -> {
        played = elapsed();
        change(ENDED);
    };

    AudioFilePlayer(String file, IntConsumer listener) {
        this.file = file;
        this.listener = listener;
        long ms = -1;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(file);
            ms = Long.parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            r.release();
        } catch (Exception e) {
            ms = -1;
        }
        length = ms;
    }

    private long elapsed() {
        return played + (state == PLAYING ? SystemClock.uptimeMillis() - since : 0);
    }

    private void change(int to) {
        state = to;
        schedule();
        listener.accept(to);
    }

    private void schedule() {
        MAIN.removeCallbacks(end);
        since = SystemClock.uptimeMillis();
        if (state == PLAYING && loops > 0) {
            MAIN.postDelayed(end, loops * length - played);
        }
    }

    /** Plays from the start; a file the host cannot read fails. */
    int play() {
        played = 0;
        change(length < 0 ? FAILED : PLAYING);
        return state == FAILED ? -1 : 0;
    }

    int pause() {
        if (state != PLAYING) {
            return -1;
        }
        played = elapsed();
        change(PAUSED);
        return 0;
    }

    int resume() {
        if (state != PAUSED) {
            return -1;
        }
        change(PLAYING);
        return 0;
    }

    int stop() {
        if (state != PLAYING && state != PAUSED) {
            return -1;
        }
        change(STOPPED);
        return 0;
    }

    /** Position in the current loop, ms. */
    public int position() {
        return length > 0 ? (int) (elapsed() % length) : 0;
    }

    int seek(int ms) {
        if (ms < 0 || ms > length || (state != PLAYING && state != PAUSED)) {
            return -1;
        }
        played = elapsed() - position() + ms;
        schedule();
        return 0;
    }
}
