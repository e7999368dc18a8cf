/*
 * Runs MainActivity under Robolectric on coupon data prepared by Store and opens its tab at index
 * 1, then checks the row order after choosing category tabs and sort buttons. It also checks that
 * scrolling to the end appends the next page, that tapping a row starts TBBrowserActivity, and how
 * loads that overlap, come back empty or fail change the list. Each test reads rows through the
 * list and tabs looked up in that page, and calls Store.settle after each action so that the
 * asserts see finished loads.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zentafen.coupon.ui.MainActivity;
import com.zentafen.coupon.ui.TBBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Worth tab (WorthFragment) on 420 coupons: sales fall and ratio rises with i; even rows are
 * 女装, odd ones 美妆.
 */
@RunWith(RobolectricTestRunner.class)
public class WorthTest {

    private MainActivity activity;
    private View page;
    private RecyclerView list;
    private TabLayout tabs;

    /**
     * Runs before each test, so every test starts from freshly filled data and a new activity.
     */
    @Before
    public void setUp() throws Exception {
        Store.fill(420);
        Store.risingRatioCoupons();
        activity = Robolectric.setupActivity(MainActivity.class);
        page = Store.openTab(activity, 1);
        list = (RecyclerView) page.findViewById(R.id.id_recyclerview);
        tabs = (TabLayout) page.findViewById(R.id.tabs);
    }

    /**
     * The asserts treat this value as the coupon's index i from the class comment.
     */
    private int number(int position) {
        return Store.number(list, position);
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        Store.settle();
    }

    /**
     * Selects every tab with this text, so a text that no tab has selects nothing and only
     * settles.
     */
    private void selectTab(String text) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (tabs.getTabAt(i).getText().equals(text)) {
                tabs.getTabAt(i).select();
            }
        }
        Store.settle();
    }

    /**
     * Falling sales give rising numbers in 热卖 (first + 1), and rising ratio gives falling numbers
     * in 人气. Only odd numbers are 美妆, so that tab steps by 2, e.g. 419 then 417.
     */
    @Test
    public void hotByFallingSalesPopularByRatioThenCategories() {
        assertEquals("热卖", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        int first = number(0);
        assertEquals(first + 1, number(1));
        selectTab("人气");
        first = number(0);
        assertEquals(first - 1, number(1));
        selectTab("美妆");
        first = number(0);
        assertEquals(1, first % 2);
        assertEquals(first - 2, number(1));
    }

    /**
     * In 美妆, only odd numbers: the highest sales sit at 1 and a second price tap reverses the
     * order, turning 1, 3 into 419 first. Default order returns to falling by ratio, giving 419
     * then 417.
     */
    @Test
    public void sortBarOrdersCategoryByRatioSalesCouponAndPrice() {
        selectTab("美妆");
        tap(R.id.sort_sales);
        assertEquals(1, number(0));
        tap(R.id.sort_coupon);
        assertEquals(19, number(0));
        tap(R.id.sort_price);
        assertEquals(1, number(0));
        assertEquals(3, number(1));
        tap(R.id.sort_price);
        assertEquals(419, number(0));
        tap(R.id.sort_default);
        assertEquals(419, number(0));
        assertEquals(417, number(1));
    }

    @Test
    public void scrollingAppendsNextPageAndRowOpensBrowser() {
        int count = list.getAdapter().getItemCount();
        int first = number(0);
        list.scrollBy(0, 1000000);
        Store.settle();
        assertTrue(list.getAdapter().getItemCount() > count);
        // The appended page continues the sequence, so the row at the old count is number first +
        // count.
        assertEquals(first + count, number(count));

        list.getLayoutManager().findViewByPosition(count).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/item/" + (first + count), intent.getStringExtra("url"));
    }

    @Test
    public void tabOrScrollWhileAnotherLoadRunsKeepsRowsInOrder() {
        tabs.getTabAt(3).select();
        selectTab("女装");
        List<Runnable> loads = new ArrayList<>();
        // The executor only collects tasks, so both scroll loads are queued before either runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // the second scroll to the end comes while the first one's page still loads
        Store.scrollToEnd(list);
        Store.scrollToEnd(list);
        for (Runnable load : loads) {
            load.run();
        }
        Store.settle();
        Store.assertOnlyEvenRowsFalling(list);
    }

    @Test
    public void emptyCategoryClearsListAndFailedPageLoadsAgainOnNextScroll() {
        selectTab("数码");
        assertEquals("没有数据了", Store.text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertEquals(0, list.getChildCount());
        Store.failing(() -> selectTab("美妆"));

        selectTab("女装");
        int count = list.getAdapter().getItemCount();
        int first = number(0);
        Store.failing(() -> Store.scrollToEnd(list));
        Store.scrollToEnd(list);
        // The failed scroll appended nothing, so the next page follows straight on; 女装 falls by 2,
        // e.g. first 418 with a 20-row page gives 418 - 40 = 378.
        assertEquals(first - 2 * count, number(count));
    }
}
