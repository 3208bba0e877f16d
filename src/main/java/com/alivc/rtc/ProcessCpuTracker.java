package com.alivc.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Samples this process's CPU time (/proc/self/stat) and the system's (/proc/stat) on a background
 * thread and keeps the percentages of the whole machine's capacity between the last two samples.
 * Android 8+ may refuse /proc/stat to apps: the system figure is then 0 and the process figure is
 * measured against wall-clock time on all cores.
 */
public class ProcessCpuTracker {

    private static final long INTERVAL_MS = 1000;
    private static final int CLOCK_TICKS_PER_SEC = 100; // USER_HZ, the unit of the /proc tick counts

    private HandlerThread mThread;
    private volatile Handler mHandler;
    private volatile float mMyPicCpuPercent = 0f;
    private volatile float mTotalSysCpuPercent = 0f;
    /**
     * -1 marks that no earlier reading exists, so the first sample only records baselines.
     */
    private long mLastProcTicks = -1;
    private long mLastSysTotal = -1;
    private long mLastSysIdle = -1;
    private long mLastNanos;

    private final Runnable mSampler = new Runnable() {
        @Override
        public void run() {
            sample();
            Handler handler = mHandler; // stop() may have cleared it while this sample ran
            if (handler != null) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public synchronized void start(Context context) {
        if (mThread != null) {
            return;
        }
        // This first sample runs on the caller's thread and sets the baselines, so the posted
        // sample one second later already yields figures.
        sample();
        mThread = new HandlerThread("ProcessCpuTracker");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.postDelayed(mSampler, INTERVAL_MS);
    }

    public synchronized void stop() {
        if (mThread == null) {
            return;
        }
        // Removing pending samples before quitting keeps a queued one from running. A sample
        // already running finishes, and the cleared handler stops it from reposting. The last
        // percentages stay readable after stop.
        mHandler.removeCallbacksAndMessages(null);
        mThread.quitSafely();
        mThread = null;
        mHandler = null;
    }

    public float getMyPicCpuPercent() {
        return mMyPicCpuPercent;
    }

    public float getTotalSysCpuPercent() {
        return mTotalSysCpuPercent;
    }

    private void sample() {
        long now = System.nanoTime();
        long procTicks = readProcessTicks();
        long[] sys = readSystemTicks();
        if (mLastProcTicks >= 0 && procTicks >= 0) {
            long procDelta = procTicks - mLastProcTicks;
            // The sys[0] > mLastSysTotal check rules out dividing by zero when no ticks elapsed
            // between samples.
            if (sys != null && mLastSysTotal >= 0 && sys[0] > mLastSysTotal) {
                long totalDelta = sys[0] - mLastSysTotal;
                // Example: 50 process ticks out of 800 machine ticks (8 cores × 100 per second)
                // gives 6.25%.
                mMyPicCpuPercent = 100f * procDelta / totalDelta;
                // Busy is total minus idle. Example: 600 idle ticks out of 800 gives 25%.
                mTotalSysCpuPercent = 100f * (totalDelta - (sys[1] - mLastSysIdle)) / totalDelta;
            } else {
                // Example: 1.0 s × 100 ticks × 8 cores = 800 capacity ticks, so 40 process ticks
                // give 5%.
                double capacityTicks = (now - mLastNanos) / 1e9 * CLOCK_TICKS_PER_SEC
                        * Runtime.getRuntime().availableProcessors();
                mMyPicCpuPercent = capacityTicks > 0 ? (float) (100.0 * procDelta / capacityTicks) : 0f;
                mTotalSysCpuPercent = 0f;
            }
        }
        mLastNanos = now;
        // An unreadable process reading (-1) skips the next computation until two readable samples
        // follow each other.
        mLastProcTicks = procTicks;
        if (sys != null) {
            mLastSysTotal = sys[0];
            mLastSysIdle = sys[1];
        } else {
            // Forcing -1 keeps the fallback in use until /proc/stat is readable on two consecutive
            // samples.
            mLastSysTotal = -1;
        }
    }

    /** utime + stime of this process, in clock ticks; -1 when unreadable. */
    private static long readProcessTicks() {
        String line = readFirstLine("/proc/self/stat");
        if (line == null) {
            return -1;
        }
        // Fields after the ")" that closes the command name start at field 3 (state); utime is 14, stime 15.
        String[] f = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        try {
            // A short line throws ArrayIndexOutOfBoundsException, which is caught here and yields
            // -1.
            return Long.parseLong(f[11]) + Long.parseLong(f[12]);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** {total, idle + iowait} of the aggregate "cpu" line of /proc/stat, in clock ticks; null when unreadable. */
    private static long[] readSystemTicks() {
        String line = readFirstLine("/proc/stat");
        // "cpu " with the space matches only the aggregate line, not per-core lines such as
        // "cpu0".
        if (line == null || !line.startsWith("cpu ")) {
            return null;
        }
        String[] f = line.substring(4).trim().split("\\s+");
        try {
            long total = 0;
            // The first eight fields are user, nice, system, idle, iowait, irq, softirq and steal.
            for (int i = 0; i < Math.min(f.length, 8); i++) { // guest time is already inside user/nice
                total += Long.parseLong(f[i]);
            }
            // f[3] is idle and f[4] is iowait. A line with only four fields counts idle alone.
            return new long[] {total, Long.parseLong(f[3]) + (f.length > 4 ? Long.parseLong(f[4]) : 0)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (Exception e) {
            return null;
        }
    }
}
