/*
 * update() is the one place where state changes: it derives the current type from the active
 * NetworkInfo, compares it with the last reported type and connection state, and issues the
 * matching callbacks in a fixed order. mType and mHandle are shared between the constructor's call
 * and the receiver's calls, and the synchronized update keeps them consistent between threads. The
 * receiver stays registered on the application context until destroy is called.
 */
package com.alivc.rtc.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Watches CONNECTIVITY_ACTION on the application context, maps the active network to a
 * ConnectionType and tells its Observer when the network connects, disconnects or changes type.
 * The current network is detected once when it is made, on the caller's thread; later changes
 * arrive on the main thread.
 */
public class NetworkMonitorAutoDetect {

    /** The ordinal is what the native engine receives: keep this order. */
    public enum ConnectionType {
        CONNECTION_UNKNOWN, CONNECTION_ETHERNET, CONNECTION_WIFI, CONNECTION_4G, CONNECTION_3G, CONNECTION_2G,
        CONNECTION_UNKNOWN_CELLULAR, CONNECTION_BLUETOOTH, CONNECTION_NONE
    }

    /**
     * Describes the network given in a connect report: the platform type name, the mapped type,
     * and the handle from Network, or 0 when none was available.
     */
    public static class NetworkInformation {
        public final String name;
        public final ConnectionType type;
        public final long handle;

        public NetworkInformation(String name, ConnectionType type, long handle) {
            this.name = name;
            this.type = type;
            this.handle = handle;
        }
    }

    interface Observer {
        void onConnectionTypeChanged(ConnectionType newConnectionType);

        void onNetworkConnect(NetworkInformation networkInfo);

        void onNetworkDisconnect(long networkHandle);
    }

    private final Observer mObserver;
    private final Context mContext;
    private final ConnectivityManager mConnectivityManager;
    /**
     * null until the first update, so that first call always reports a type change, even to
     * CONNECTION_NONE, and never counts as a disconnect.
     */
    private ConnectionType mType = null;
    /**
     * Handle given in the last connect report; it is passed back on disconnect and then reset to
     * 0.
     */
    private long mHandle = 0;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions reaching this receiver are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                update();
            }
        }
    };

    NetworkMonitorAutoDetect(Observer observer, Context context) {
        mObserver = observer;
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A broadcast delivered right after registering re-runs update, which reports nothing if
        // the type has not changed since this call.
        update();
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void destroy() {
        // Stops further broadcast-driven updates; mType and mHandle keep their last values, and no
        // disconnect is reported here.
        mContext.unregisterReceiver(mReceiver);
    }

    private synchronized void update() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        ConnectionType type = getConnectionType(info);
        boolean wasConnected = mType != null && mType != ConnectionType.CONNECTION_NONE;
        boolean connected = type != ConnectionType.CONNECTION_NONE;
        // The type change is reported before any connect or disconnect, so observers see the new
        // type first. A switch from WIFI to CONNECTION_4G keeps connected true on both sides and
        // yields only this callback, leaving mHandle at the WIFI network's handle.
        if (type != mType) {
            mType = type;
            mObserver.onConnectionTypeChanged(type);
        }
        if (connected && !wasConnected) {
            Network network = mConnectivityManager.getActiveNetwork();
            // A null active Network yields handle 0.
            mHandle = network == null ? 0 : network.getNetworkHandle();
            // info cannot be null here, because getConnectionType returns CONNECTION_NONE for a
            // null info and connected would then be false.
            mObserver.onNetworkConnect(new NetworkInformation(info.getTypeName(), type, mHandle));
        } else if (!connected && wasConnected) {
            // Reports the handle from the last connect, then clears it.
            mObserver.onNetworkDisconnect(mHandle);
            mHandle = 0;
        }
    }

    public static ConnectionType getConnectionType(NetworkInfo info) {
        // Null or not-connected info maps to CONNECTION_NONE, which update treats as disconnected.
        if (info == null || !info.isConnected()) {
            return ConnectionType.CONNECTION_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.CONNECTION_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.CONNECTION_WIFI;
            // WIMAX is grouped with 4G.
            case ConnectivityManager.TYPE_WIMAX:
                return ConnectionType.CONNECTION_4G;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return ConnectionType.CONNECTION_BLUETOOTH;
            // Mobile breaks out to the subtype switch below; any type not listed becomes
            // CONNECTION_UNKNOWN.
            case ConnectivityManager.TYPE_MOBILE:
                break;
            default:
                return ConnectionType.CONNECTION_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return ConnectionType.CONNECTION_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return ConnectionType.CONNECTION_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return ConnectionType.CONNECTION_4G;
            // Subtypes not listed, including NETWORK_TYPE_UNKNOWN, become
            // CONNECTION_UNKNOWN_CELLULAR rather than CONNECTION_UNKNOWN.
            default:
                return ConnectionType.CONNECTION_UNKNOWN_CELLULAR;
        }
    }
}
