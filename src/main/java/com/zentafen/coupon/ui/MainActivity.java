/*
 * Sets up the main screen. It initialises the cloud SDK with the keys from Constant, lays out
 * activity_main and tints the status bar. It then fills a ViewPager with one fragment per entry in
 * titles, and the TabLayout builds its tabs from the pager's page titles.
 */
package com.zentafen.coupon.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.avos.avoscloud.AVOSCloud;
import com.zentafen.coupon.Constant;
import com.zentafen.coupon.R;
import com.zentafen.coupon.util.MatchUtils;

/**
 * The start: the tab pages in a ViewPager, with their titles in a TabLayout.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order fixes each tab's position. getItem maps indexes 0 to 5 to their fragments, most of
     * which receive the same title. Any other index, which with seven titles is only 6, gets
     * MineFragment.
     */
    private static final String[] titles = {"首页", "值得买", "9块9", "限时抢", "20封顶", "分类", "我的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the pager is set up, so the tab fragments are created only after the SDK is
        // initialised.
        AVOSCloud.initialize(this, Constant.applicationId, Constant.clientKey);
        setContentView(R.layout.activity_main);
        MatchUtils.setStatusBarColor(this);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return CouponFragment.newInstance(titles[position]);
                    case 1:
                        return WorthFragment.newInstance();
                    case 2:
                        return BaoYouFragment.newInstance(titles[position]);
                    case 3:
                        return FlashSalesFragment.newInstance(titles[position]);
                    case 4:
                        return Max20Fragment.newInstance(titles[position]);
                    case 5:
                        return ClassifyFragment.newInstance(titles[position]);
                    default:
                        return MineFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // The page count comes from titles, so adding a tab needs both a new title and a
                // case in getItem. Otherwise the new index falls to the default MineFragment.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(pager);
    }
}
