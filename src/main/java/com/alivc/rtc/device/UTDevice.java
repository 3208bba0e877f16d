package com.alivc.rtc.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A device id for this app: a UUID made on first use and kept in the app's SharedPreferences. */
public class UTDevice {

    private static final String PREFS = "alivc_rtc_device";
    private static final String KEY_UTDID = "utdid";

    /**
     * Synchronized so two first calls cannot each make and store a different id; commit writes the
     * id before it is returned.
     */
    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_UTDID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UTDID, id).commit();
        }
        return id;
    }
}
