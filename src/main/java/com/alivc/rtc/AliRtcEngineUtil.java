package com.alivc.rtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.alivc.rtc.network.NetworkMonitorAutoDetect;

import java.io.BufferedReader;
import java.io.FileReader;

/** Device facts reported in the OS info: network kind, carrier, CPU name and screen size. */
public class AliRtcEngineUtil {

    /** The active network's kind as NetworkMonitorAutoDetect names it: "WIFI", "ETHERNET", "4G", "3G", "2G", "NONE", ... */
    public static String getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no ConnectivityManager, null network info is passed on rather than failing
        // here.
        NetworkMonitorAutoDetect.ConnectionType type =
                NetworkMonitorAutoDetect.getConnectionType(cm == null ? null : cm.getActiveNetworkInfo());
        // Strips the constant's prefix, so CONNECTION_WIFI becomes "WIFI". Every ConnectionType
        // constant must start with "CONNECTION_", or the result is cut wrongly or the substring
        // throws.
        return type.name().substring("CONNECTION_".length());
    }

    /** The registered network's carrier name, else the SIM's; "" when neither is known. */
    public static String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String name = tm.getNetworkOperatorName();
        // isEmpty covers both null and "": the network name is blank when not registered, so the
        // SIM's name is tried.
        if (TextUtils.isEmpty(name)) {
            name = tm.getSimOperatorName();
        }
        return name == null ? "" : name;
    }

    /** The "Hardware" line of /proc/cpuinfo, else its first "model name" line; "" when unreadable. */
    public static String getCpuName() {
        String modelName = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank separator lines between processor blocks have no colon and are skipped.
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                // "Hardware" wins even when it comes after the "model name" lines.
                if (key.equals("Hardware")) {
                    return line.substring(colon + 1).trim();
                }
                // Only the first "model name" is kept; x86 kernels repeat that line once per core.
                if (modelName.isEmpty() && key.equals("model name")) {
                    modelName = line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            // Any read failure returns "", even if a model name was already found.
            return "";
        }
        return modelName;
    }

    public static int getWindowHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getWindowWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /** Full size of the default display, system bars included. */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the status and navigation bars, unlike getMetrics.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
