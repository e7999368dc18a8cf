/*
 * Starts the main screen on a store of 420 rows per class and checks its tab strip and that the
 * home tab's coupon list fills with titled rows.
 */
package com.zentafen.coupon;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zentafen.coupon.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every class gets rows 商品0 to 商品419, so the home list has rows to show.
        Store.fill(420);
    }

    @Test
    public void startShowsTabsAndHomeCoupons() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Lets the home page's background load deliver its rows before the list is read.
        Store.settle();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tabs);
        assertEquals(7, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(6).getText());

        RecyclerView list = (RecyclerView) Store.page(activity, 0).findViewById(R.id.id_recyclerview);
        assertTrue(list.getAdapter().getItemCount() > 1);
        // Position 1 is read as a coupon row titled 商品…; position 0 is not checked, and the
        // assertion message shows the title found if it fails.
        View firstRow = list.getLayoutManager().findViewByPosition(1);
        String title = ((TextView) firstRow.findViewById(R.id.text_title)).getText().toString();
        assertTrue(title, title.startsWith("商品"));
    }
}
