package com.zentafen.coupon;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zentafen.coupon.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not part of the test run (mvn -B test -Dtest=Start): fills a store folder with rows,
 * opens the app in Robolectric as a user does and prints what its home page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Store.fill(420);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Store.settle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(' ').append(tabs.getTabAt(i).getText());
        }
        System.out.println("tabs:" + titles);
        View home = Store.page(activity, 0);
        System.out.println("search: " + Store.text(home, R.id.main_search_word));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.id_recyclerview);
        for (int i = 1; i <= 3; i++) {
            View row = Store.listItem(list, i);
            System.out.println(Store.text(row, R.id.text_title) + "  ¥" + Store.text(row, R.id.text_price2)
                    + Store.text(row, R.id.text_price3) + "  券" + Store.text(row, R.id.text_coupon2)
                    + "元  券后¥" + Store.text(row, R.id.text_final_price) + "  " + Store.text(row, R.id.text_tianmao));
        }
    }
}
