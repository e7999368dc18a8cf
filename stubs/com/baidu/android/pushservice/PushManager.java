/*
 * Stand-in for Baidu's push service, which no registry serves: it connects to nothing and only
 * keeps whether push work runs, with which key, and whether location support is on.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static boolean working;
    public static String apiKey;
    public static boolean lbsEnabled;

    public static void startWork(Context context, int loginType, String apiKey) {
        PushManager.apiKey = apiKey;
        working = true;
    }

    public static void stopWork(Context context) {
        working = false;
    }

    public static void enableLbs(Context context) {
        lbsEnabled = true;
    }
}
