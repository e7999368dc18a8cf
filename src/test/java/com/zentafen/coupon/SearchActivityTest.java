/*
 * Exercises the keyword search screen against 420 rows: matching and paging, the platform filter,
 * the sort bar, the item id extra, failures and opening a row. start builds the activity from an
 * intent and lets its first load settle. search types into the screen's own box, and tap clicks a
 * view and settles, so each assertion sees finished loads.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentafen.coupon.ui.CouponFragment;
import com.zentafen.coupon.ui.SearchActivity;
import com.zentafen.coupon.ui.TBBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keyword search (SearchActivity) on 420 coupons titled 商品0 to 商品419.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Store.fill(420);
        start(new Intent());
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.id_recyclerview);
        Store.settle();
    }

    private void search(String keyword) {
        Store.search(activity.getWindow().getDecorView(), keyword);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        Store.settle();
    }

    private String title(int position) {
        return Store.text(Store.listItem(list, position), R.id.text_title);
    }

    @Test
    public void keywordListsMatchingTitlesByRatioPageByPage() {
        search("商品1");
        // Titles holding 商品1 are rows 1, 10 to 19 and 100 to 199, 111 rows in all; one page holds
        // 30 of them.
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("商品1", title(0));
        assertEquals("商品10", title(1));
        // Falling ratio is rising i, so after 商品1 and 商品10 to 商品19 at positions 0 to 10, position
        // 11 is 商品100.
        assertEquals("商品100", title(11));
        // Scrolling far past the end loads the second page, where position 30 is 商品119.
        list.scrollBy(0, 1000000);
        Store.settle();
        assertEquals(60, list.getAdapter().getItemCount());
        assertEquals("商品119", title(30));
        search("商品2");
        // A new keyword replaces the list with its own first page.
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("商品2", title(0));
    }

    @Test
    public void emptyKeywordAsksForOneAndQueriesNothing() {
        search("  ");
        assertEquals("请给宝宝关键字呦！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void platformLabelCyclesAndFilters() {
        TextView platform = (TextView) activity.findViewById(R.id.search_platform);
        assertEquals("全部", platform.getText().toString());
        // Each tap moves the label on: 全部, 天猫, 淘宝, then back to 全部.
        tap(R.id.search_platform);
        assertEquals("天猫", platform.getText().toString());
        search("商品");
        // Odd rows are 天猫 and even rows are 淘宝, so the 天猫 filter gives 商品1 and 商品3, and the 淘宝
        // filter gives 商品0 and 商品2.
        assertEquals("商品1", title(0));
        assertEquals("商品3", title(1));
        tap(R.id.search_platform);
        assertEquals("淘宝", platform.getText().toString());
        search("商品");
        assertEquals("商品0", title(0));
        assertEquals("商品2", title(1));
        tap(R.id.search_platform);
        assertEquals("全部", platform.getText().toString());
    }

    @Test
    public void sortBarOrdersBySalesCouponAndPrice() {
        search("商品");
        // chosen while the coupon order still loads
        activity.findViewById(R.id.sort_price).performClick();
        // Coupon is 1 + i % 20, so its top value of 20 is first reached at row 19; the later
        // coupon tap wins over the price tap that is still loading.
        tap(R.id.sort_coupon);
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("商品19", title(0));
        tap(R.id.sort_sales);
        // Sales fall with i, so 商品0 leads by sales.
        assertEquals("商品0", title(0));
        // The first price tap orders by rising price (10.5 + i), and the second tap reverses it,
        // putting 商品419 first.
        tap(R.id.sort_price);
        assertEquals("商品0", title(0));
        assertEquals("商品1", title(1));
        tap(R.id.sort_price);
        assertEquals("商品419", title(0));
    }

    @Test
    public void hintIsHomeSearchHintAndClearEmptiesBox() {
        EditText box = (EditText) activity.findViewById(R.id.main_search_edit);
        // The box hint is the same value as CouponFragment.searchHint.
        assertEquals(CouponFragment.searchHint, box.getHint().toString());
        box.setText("裙子");
        tap(R.id.main_search_clear);
        assertEquals("", box.getText().toString());
    }

    @Test
    public void noRowsSaysNoMoreData() {
        search("没有这种商品");
        assertEquals("没有数据了", Store.text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void itemIdExtraSearchesThatItemAtOnceAndUnknownOneGivesWayToKeyword() {
        start(new Intent().putExtra("search_itemid", "1005"));
        // item_id is 1000 + i, so 1005 finds the single row 商品5.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("商品5", title(0));
        start(new Intent().putExtra("search_itemid", "9999"));
        // An unknown id leaves the list empty, and a keyword search still works after it.
        assertEquals(0, list.getAdapter().getItemCount());
        search("商品6");
        assertEquals("商品6", title(0));
    }

    @Test
    public void failedPageLoadsAgainOnNextScrollAndFailedSortClearsList() {
        search("商品");
        // The failed scroll loads no rows, so the next scroll to the end asks for the same page
        // again, and position 30 is 商品30.
        Store.failing(() -> Store.scrollToEnd(list));
        Store.scrollToEnd(list);
        assertEquals("商品30", title(30));
        Store.failing(() -> tap(R.id.sort_sales));
        // A sort that fails to load leaves no rows on screen.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void tappingRowOpensBrowserAndUpArrowCloses() {
        search("商品7");
        // Called only to scroll row 0 into view and lay it out before it is clicked.
        title(0);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/item/7", intent.getStringExtra("url"));
        assertEquals("商品7", intent.getStringExtra("title"));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
