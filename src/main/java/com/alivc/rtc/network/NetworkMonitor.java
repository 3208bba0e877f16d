/*
 * A single NetworkMonitorAutoDetect, reference-counted by startMonitoring and stopMonitoring,
 * feeds mDetectObserver, which walks a snapshot of the static observer map. Observers can be added
 * or removed whether or not monitoring runs; those present when the first start happens receive
 * the detector's initial report.
 */
package com.alivc.rtc.network;

import org.webrtc.ali.ContextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide network watcher. Each observer is kept under the monitor handle it was added with and
 * is told of every connect, disconnect and connection type change together with that handle.
 */
public class NetworkMonitor {

    public interface NetworkObserver {
        void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation netInfo, long monitorHandler);

        void onNetworkDisconnect(long networkHandle, long monitorHandler);

        void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType, long monitorHandler);
    }

    private static final NetworkMonitor sInstance = new NetworkMonitor();
    /**
     * Keyed by monitor handle in insertion order; adding again with the same handle replaces the
     * earlier observer but keeps its place.
     */
    private static final Map<Long, NetworkObserver> sObservers = new LinkedHashMap<>();

    /**
     * Each callback iterates a copy from observers(), so observers run without the map lock held
     * and may add or remove entries during the call.
     */
    private final NetworkMonitorAutoDetect.Observer mDetectObserver = new NetworkMonitorAutoDetect.Observer() {
        @Override
        public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType newConnectionType) {
            for (Map.Entry<Long, NetworkObserver> e : observers()) {
                e.getValue().onConnectionTypeChanged(newConnectionType, e.getKey());
            }
        }

        @Override
        public void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation networkInfo) {
            for (Map.Entry<Long, NetworkObserver> e : observers()) {
                e.getValue().onNetworkConnect(networkInfo, e.getKey());
            }
        }

        @Override
        public void onNetworkDisconnect(long networkHandle) {
            for (Map.Entry<Long, NetworkObserver> e : observers()) {
                e.getValue().onNetworkDisconnect(networkHandle, e.getKey());
            }
        }
    };

    private NetworkMonitorAutoDetect mAutoDetect;
    /**
     * Count of unmatched startMonitoring calls; mAutoDetect is created when it rises from 0 and
     * destroyed when it falls back to 0.
     */
    private int mStartCount = 0;

    public static NetworkMonitor getInstance() {
        return sInstance;
    }

    /** Starts watching on the first call; each call needs a matching stopMonitoring. */
    public synchronized void startMonitoring() {
        // The post-increment tests the old value, so two starts give counts 1 and 2 and only the
        // first creates the detector. ContextUtils.initialize must have run first, since the
        // detector calls getApplicationContext on the stored context.
        if (mStartCount++ == 0) {
            mAutoDetect = new NetworkMonitorAutoDetect(mDetectObserver, ContextUtils.getApplicationContext());
        }
    }

    public synchronized void stopMonitoring() {
        // A stop with the count already at 0 is ignored rather than going negative; after two
        // starts, the first stop leaves 1 and only the second destroys the detector.
        if (mStartCount > 0 && --mStartCount == 0) {
            mAutoDetect.destroy();
            mAutoDetect = null;
        }
    }

    public static void addNetworkObserver(NetworkObserver observer, long monitorHandle) {
        synchronized (sObservers) {
            sObservers.put(monitorHandle, observer);
        }
    }

    public static void removeNetworkObserver(long monitorHandle) {
        synchronized (sObservers) {
            sObservers.remove(monitorHandle);
        }
    }

    /**
     * Copies the entries under the lock so callers iterate without holding it.
     */
    private static List<Map.Entry<Long, NetworkObserver>> observers() {
        synchronized (sObservers) {
            return new ArrayList<>(sObservers.entrySet());
        }
    }
}
