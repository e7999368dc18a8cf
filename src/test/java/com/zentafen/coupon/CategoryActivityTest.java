/*
 * Tests CategoryActivity opened with a "category" extra. setUp seeds the store, initialises the
 * SDK and calls start, which builds the activity, settles and keeps its list and tab bar. number
 * reads a row's number through Store. The assertions depend on the data: a row's number decides
 * its ratio, coupon, price and sales, and only even rows are in 女装.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVOSCloud;
import com.zentafen.coupon.ui.CategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * CategoryActivity opened on 女装, over 420 coupons: ratio rises with i; even rows are 女装.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private CategoryActivity activity;
    private RecyclerView list;

    private TabLayout tabs;

    @Before
    public void setUp() throws Exception {
        Store.fill(420);
        Store.risingRatioCoupons();
        // the app's start, MainActivity, has connected to the store before
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), Constant.applicationId, Constant.clientKey);
        start("女装");
    }

    private void start(String category) {
        Intent intent = new Intent().putExtra("category", category);
        activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        Store.settle();
        list = (RecyclerView) activity.findViewById(R.id.id_recyclerview);
        tabs = (TabLayout) activity.findViewById(R.id.tabs);
    }

    private int number(int position) {
        return Store.number(list, position);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        Store.settle();
    }

    @Test
    public void opensOnItsCategoryPopularTabOrdersByRatioAndUpArrowCloses() {
        assertEquals("女装", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        int first = number(0);
        assertEquals(0, first % 2);
        // Popular order lists the highest ratio first, and only even rows are 女装, so consecutive
        // rows differ by 2.
        assertEquals(first - 2, number(1));

        tabs.getTabAt(1).select();
        Store.settle();
        first = number(0);
        // On tab 1 the rows step down by one, so odd and even rows both appear there.
        assertEquals(first - 1, number(1));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortBarOrdersByCouponAndPriceBothWays() {
        tap(R.id.sort_coupon);
        // The coupon is 1 + i % 20, as HomeTest shows. Among even rows the largest coupon, 19,
        // first occurs at row 18, so row 18 comes first.
        assertEquals(18, number(0));
        tap(R.id.sort_price);
        // Price is 10 + i, so ascending price lists even rows from 0, then 2. The second tap
        // reverses the order and starts at 418, the largest even row below 420.
        assertEquals(0, number(0));
        assertEquals(2, number(1));
        tap(R.id.sort_price);
        assertEquals(418, number(0));
    }

    @Test
    public void firstTabOrNoMatchingTabOpensOnHotBySales() {
        for (String category : new String[]{"热卖", "男鞋"}) {
            start(category);
            assertEquals(0, tabs.getSelectedTabPosition());
            // 热卖 and a category with no tab both open tab 0. That tab orders by sales, which fall
            // as i rises (10000 - i), so the row numbers rise by one.
            assertEquals(number(0) + 1, number(1));
        }
    }

    @Test
    public void emptyTabClearsListAndTabChosenWhileAnotherLoadsShowsOnlyItsRows() {
        tabs.getTabAt(10).select();
        Store.settle();
        assertEquals("数码", tabs.getTabAt(10).getText());
        // Tab 10, 数码, has no rows in this data, so no child view may remain from the previous tab.
        assertEquals(0, list.getChildCount());
        tabs.getTabAt(3).select();
        // Tab 3 is replaced by tab 2 before anything settles. The helper then checks that only
        // even rows, in falling order, are listed.
        tabs.getTabAt(2).select();
        Store.settle();
        Store.assertOnlyEvenRowsFalling(list);
    }
}
