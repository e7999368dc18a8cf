/*
 * Stand-in for Tencent's analytics service, which no registry serves: it records nothing.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
