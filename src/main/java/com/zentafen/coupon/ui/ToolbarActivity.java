/*
 * Base for pages that show one view under a toolbar. onCreate lays out activity_toolbar, makes its
 * Toolbar the action bar with an up arrow, and tints the status bar. Subclasses call
 * super.onCreate first and then setContent, which adds their view to the R.id.container frame. The
 * up arrow, reported as android.R.id.home, finishes the activity; other items get the default
 * handling.
 */
package com.zentafen.coupon.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.zentafen.coupon.R;
import com.zentafen.coupon.util.MatchUtils;

/**
 * A page under a toolbar whose up arrow closes it: TBBrowserActivity, ClassifyActivity and
 * AboutActivity put their content in R.id.container.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MatchUtils.setStatusBarColor(this);
    }

    protected void setContent(View content) {
        ((FrameLayout) findViewById(R.id.container)).addView(content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
