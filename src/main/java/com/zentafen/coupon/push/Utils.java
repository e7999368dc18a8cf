package com.zentafen.coupon.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class Utils {

    public static final String LOG_TEXT = "log_text";

    public static String logStringCache = "";

    /**
     * The push log text kept in the app's shared preferences, "" when there is none.
     */
    public static String getLogText(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LOG_TEXT, "");
    }

    /**
     * The application meta-data string of that name from the manifest, null when it is absent.
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
