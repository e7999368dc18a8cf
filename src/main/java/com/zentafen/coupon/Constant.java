/*
 * Holds shared configuration keys and table-name strings, plus two helpers: printLog writes to
 * Logcat under one tag while the PrintLog switch is on, and printToast shows a short Toast.
 */
package com.zentafen.coupon;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 常量类
 */
public class Constant {

    public static final String applicationId = "YOUR_APPLICATION_ID";
    public static final String clientKey = "YOUR_CLIENT_KEY";

    public static final String TABLE_SearchHint = "search_hint";

    /**
     * 优惠券表
     */
    public static final String TABLE_Coupon = "coupon";
    public static final String TABLE_Banner = "banner";
    public static final String TABLE_HighReward= "tbHighReward";

    /**
     * 淘宝相关表
     */
    public static final String TABLE_Max20 = "tbmax20";
    public static final String TABLE_BaoYou = "tb99";

    private static final String LogTag = "Coupon";
    /**
     * Setting this to false silences every printLog call without changing any caller.
     */
    private static final boolean PrintLog = true; // 是否开启Log.I

    public static void printLog(String log) {
        if (PrintLog) {
            Log.i(LogTag, log);
        }
    }

    public static void printToast(Context context, String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

}
