/*
 * Stand-in for LeanCloud's analytics service, which no registry serves: it records nothing.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {

    public static void onFragmentStart(String pageName) {
    }

    public static void onFragmentEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
