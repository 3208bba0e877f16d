/*
 * Keeps the latest process and system memory readings in volatile fields, which the getters return
 * without locking. start() takes one reading at once, then a dedicated HandlerThread re-posts the
 * same Runnable every INTERVAL_MS to refresh the readings until stop() cancels it and quits the
 * thread. Both methods are synchronized and return early when already started or already stopped.
 */
package org.webrtc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;

/** Samples this process's memory and the system's memory on a background thread; all figures in KB. */
public class MemoryMonitor {

    /**
     * The delay is counted from the end of each sample, so readings repeat every two seconds plus
     * the time sampling takes.
     */
    private static final long INTERVAL_MS = 2000;

    private final ActivityManager mActivityManager;
    private HandlerThread mThread;
    /**
     * Volatile because the sampler reads it on the handler thread while stop() clears it on the
     * caller's thread; a null value is what ends the re-posting loop.
     */
    private volatile Handler mHandler;
    private volatile long mProcessKb = 0;
    private volatile long mSystemUsedKb = 0;
    private volatile long mSystemTotalKb = 0;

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

    public MemoryMonitor(Context context) {
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        // Taken on the caller's thread so the getters have values before the first tick, which
        // comes INTERVAL_MS later.
        sample();
        mThread = new HandlerThread("MemoryMonitor");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.postDelayed(mSampler, INTERVAL_MS);
    }

    public synchronized void stop() {
        if (mThread == null) {
            return;
        }
        // A null token removes every pending post of mSampler; the last sampled values stay
        // readable after stop() returns.
        mHandler.removeCallbacksAndMessages(null);
        mThread.quitSafely();
        mThread = null;
        mHandler = null;
    }

    /** This process's PSS in KB (its resident set from /proc/self/status when PSS is unavailable). */
    public long getMemoryUsageCurrentByPid() {
        return mProcessKb;
    }

    /** System memory in use (total - available), in KB. */
    public long getSystemMemoryUse() {
        return mSystemUsedKb;
    }

    /** Total system memory, in KB. */
    public long getSystemTotalMemory() {
        return mSystemTotalKb;
    }

    private void sample() {
        long pss = 0;
        try {
            Debug.MemoryInfo[] infos = mActivityManager.getProcessMemoryInfo(new int[] {Process.myPid()});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                pss = infos[0].getTotalPss();
            }
        } catch (RuntimeException ignored) {
        }
        // PSS is in KB; a zero PSS, a null or empty result, or a RuntimeException from the query
        // all fall back to VmRSS, which is itself 0 when it can't be read.
        mProcessKb = pss > 0 ? pss : readVmRssKb();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(info);
        // totalMem and availMem are bytes: with 4 GiB total and 1 GiB available, total becomes
        // 4194304 KB and used becomes 3145728 KB.
        mSystemTotalKb = info.totalMem / 1024;
        mSystemUsedKb = (info.totalMem - info.availMem) / 1024;
    }

    private static long readVmRssKb() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("VmRSS:")) {
                    // For a line such as 'VmRSS:   51234 kB', dropping the six-character prefix,
                    // trimming and splitting on whitespace leaves 51234; a malformed number is
                    // caught below and gives 0.
                    return Long.parseLong(line.substring(6).trim().split("\\s+")[0]);
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }
}
