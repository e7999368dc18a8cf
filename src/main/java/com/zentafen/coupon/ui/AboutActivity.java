/*
 * Shows the app name with the build's version name on a second line, centred in a TextView placed
 * in ToolbarActivity's container.
 */
package com.zentafen.coupon.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zentafen.coupon.BuildConfig;
import com.zentafen.coupon.R;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setText(getString(R.string.app_name) + "\n版本 " + BuildConfig.VERSION_NAME);
        setContent(about);
    }
}
