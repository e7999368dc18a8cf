/*
 * Shows the general preferences from XML and reacts when the "push" preference changes. Turning it
 * off stops push work. Turning it on rebuilds the log cache, enables location-based push and
 * starts push work with the api_key read from metadata.
 */
package com.zentafen.coupon.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushManager;
import com.zentafen.coupon.Constant;
import com.zentafen.coupon.R;
import com.zentafen.coupon.push.Utils;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        addPreferencesFromResource(R.xml.pref_general);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Only the "push" key is handled. A missing value counts as enabled. The preferences hold
        // their listeners weakly, so this screen keeps the listener in a field.
        sp.registerOnSharedPreferenceChangeListener(pushListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                Constant.printLog("onSharePChange--" + key);
                // Keys other than "push" are logged and otherwise ignored.
                if (key.equals("push")) {
                    boolean push = prefs.getBoolean(key, true);
                    if (!push) {
                        PushManager.stopWork(getApplicationContext());
                    } else {
                        // The cached log text is refreshed before push work starts again.
                        Utils.logStringCache = Utils.getLogText(getApplicationContext());
                        PushManager.enableLbs(getApplicationContext());
                        // login type: api key
                        PushManager.startWork(getApplicationContext(),
                                0,
                                Utils.getMetaValue(getApplicationContext(), "api_key"));
                    }
                }
            }
        });
    }

    private void initRealCity() {
    }

    /**
     * Default shared preferences used to register the listener.
     */
    SharedPreferences sp;
    SharedPreferences.OnSharedPreferenceChangeListener pushListener;
}
