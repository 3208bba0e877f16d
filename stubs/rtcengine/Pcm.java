package rtcengine;

/** Part of the native engine stand-in: a block of PCM the engine was handed (external audio source or render). */
public final class Pcm {
    public final byte[] data;
    public final int samples;
    public final int sampleRate;
    public final int channels;
    public final long timestamp;

    Pcm(byte[] data, int samples, int sampleRate, int channels, long timestamp) {
        this.data = data.clone();
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.timestamp = timestamp;
    }
}
