/*
 * Shows a screen with a toolbar whose up button closes it, and keeps the "category" string passed
 * in the starting Intent. The visible time of the screen is reported to both StatService and
 * AVAnalytics from onResume and onPause.
 */
package com.zentafen.coupon.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.avos.avoscloud.AVAnalytics;
import com.zentafen.coupon.R;
import com.zentafen.coupon.util.MatchUtils;
import com.tencent.stat.StatService;

public class CategoryActivity extends AppCompatActivity {
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MatchUtils.setStatusBarColor(this);

        // Null when the Intent carries no "category" extra.
        category = getIntent().getStringExtra("category");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each of these start calls is matched by a pause call in onPause, so both analytics
        // services record the same visible span.
        StatService.onResume(this);
        AVAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        AVAnalytics.onPause(this);
    }
}
