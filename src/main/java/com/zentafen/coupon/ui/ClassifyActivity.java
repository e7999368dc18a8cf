/*
 * Puts a ClassifyActivityFragment in the toolbar page's container. The null check skips this on
 * re-creation, when the fragment manager restores the earlier fragment, so it is never added
 * twice.
 */
package com.zentafen.coupon.ui;

import android.os.Bundle;

import com.zentafen.coupon.R;

/**
 * 全部分类: hosts ClassifyActivityFragment.
 */
public class ClassifyActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ClassifyActivityFragment.newInstance())
                    .commit();
        }
    }
}
