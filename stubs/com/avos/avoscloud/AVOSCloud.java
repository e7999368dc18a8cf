/*
 * Stand-in for LeanCloud's storage SDK, which no registry serves: a small working replacement
 * that reads the app's data classes from JSON files on this machine (see AVQuery).
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    static boolean initialized;

    /**
     * Marks the store as ready. The keys are not checked: the data lives in the folder that the
     * system property avoscloud.data names.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        initialized = true;
    }
}
