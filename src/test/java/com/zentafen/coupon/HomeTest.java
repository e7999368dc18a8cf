/*
 * Tests the home tab on 420 coupons whose fields follow from the row number i: price 10+i with
 * .50, sales 10000-i, coupon 1+i%20, and platform alternating with i. setUp opens MainActivity,
 * settles and keeps page 0's RecyclerView. Position 0 there is a header with the search word, a
 * banner and five shortcut images, and coupon rows start at position 1. The tests check row text
 * and colours, paging after a failed load, browser and category intents, and the toast for an
 * unreadable store.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentafen.coupon.ui.CategoryActivity;
import com.zentafen.coupon.ui.ClassifyActivity;
import com.zentafen.coupon.ui.MainActivity;
import com.zentafen.coupon.ui.SearchActivity;
import com.zentafen.coupon.ui.TBBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page (CouponFragment in MainActivity's first tab) on 420 coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Store.fill(420);
        activity = Robolectric.setupActivity(MainActivity.class);
        Store.settle();
        list = (RecyclerView) Store.page(activity, 0).findViewById(R.id.id_recyclerview);
    }

    private View row(int position) {
        // findViewByPosition returns null for a position that is not laid out, so row only reaches
        // rows already on screen.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsBannerHintAndCouponRows() {
        View header = row(0);
        assertEquals("连衣裙", Store.text(Store.page(activity, 0), R.id.main_search_word));
        ViewGroup banner = (ViewGroup) header.findViewById(R.id.index_banner);
        // The banner's second child holds the title of the first banner, 活动1.
        assertEquals("活动1", ((TextView) banner.getChildAt(1)).getText().toString());
        // GlideImageLoader's request sits on the banner's image
        assertNotNull(banner.getChildAt(0).getTag());

        View first = row(1);
        // substring(2) drops the two-character 商品 prefix and leaves the row number i.
        int i = Integer.parseInt(Store.text(first, R.id.text_title).substring(2));
        assertEquals("" + (10 + i), Store.text(first, R.id.text_price2));
        assertEquals(".50", Store.text(first, R.id.text_price3));
        assertEquals("" + (10000 - i), Store.text(first, R.id.text_sales));
        assertEquals("" + (1 + i % 20), Store.text(first, R.id.text_coupon2));
        // Worked for i = 25: price 35.50, coupon 1 + 5 = 6, final price 9 + 25 - 5 = 29 plus .5.
        // That is 29.5, the price minus the coupon.
        assertEquals((9 + i - i % 20) + ".5", Store.text(first, R.id.text_final_price));
        String platform = Store.PLATFORMS[i % 2];
        assertEquals(platform, Store.text(first, R.id.text_tianmao));
        // The label's background follows the platform text: R.color.taobao for one name in
        // Store.PLATFORMS and R.color.tmall for the other.
        int color = ContextCompat.getColor(activity, platform.equals("淘宝") ? R.color.taobao : R.color.tmall);
        assertEquals(color, ((ColorDrawable) first.findViewById(R.id.text_tianmao).getBackground()).getColor());
        // ordered by one of ratio, reward or sales, all falling with i
        View second = Store.listItem(list, 2);
        assertEquals(i + 1, Integer.parseInt(Store.text(second, R.id.text_title).substring(2)));
    }

    @Test
    public void scrollingToLastRowAppendsNextPageAfterFailedOne() {
        int count = list.getAdapter().getItemCount();
        Store.failing(() -> Store.scrollToEnd(list));
        Store.scrollToEnd(list);
        int more = list.getAdapter().getItemCount();
        assertTrue(count + " -> " + more, more > count);
        // the rows go on where the first page ended
        list.scrollToPosition(count);
        Store.settle();
        int last = Integer.parseInt(Store.text(row(count - 1), R.id.text_title).substring(2));
        // Row count is the first row of the appended page. It must carry the number right after
        // the first page's last row, so the failed load skipped no page.
        assertEquals("商品" + (last + 1), Store.text(row(count), R.id.text_title));
    }

    @Test
    public void tappingRowOrCouponOpensBrowser() {
        View first = row(1);
        String title = Store.text(first, R.id.text_title);
        String i = title.substring(2);
        first.performClick();
        Intent intent = next();
        assertEquals(TBBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/item/" + i, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));

        // The coupon text and the coupon image both open the coupon url. They use the fixed title
        // 先领券再下单 instead of the item's title.
        first.findViewById(R.id.text_coupon1).performClick();
        intent = next();
        assertEquals("https://example.com/coupon/" + i, intent.getStringExtra("url"));
        assertEquals("先领券再下单", intent.getStringExtra("title"));
        first.findViewById(R.id.image_coupon).performClick();
        assertEquals("https://example.com/coupon/" + i, next().getStringExtra("url"));
    }

    @Test
    public void tappingBannerOpensItsPage() {
        ViewGroup banner = (ViewGroup) row(0).findViewById(R.id.index_banner);
        // Clicking the banner's image opens its page, titled with the banner's title.
        banner.getChildAt(0).performClick();
        Intent intent = next();
        assertEquals("https://example.com/banner/1", intent.getStringExtra("url"));
        assertEquals("活动1", intent.getStringExtra("title"));
    }

    @Test
    public void headerShortcutsOpenCategories() {
        View header = row(0);
        int[] images = {R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4};
        // The first four images open these categories in order. The fifth opens the full category
        // list instead.
        String[] categories = {"女装", "男装", "包", "居家"};
        for (int n = 0; n < images.length; n++) {
            header.findViewById(images[n]).performClick();
            Intent intent = next();
            assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(categories[n], intent.getStringExtra("category"));
        }
        header.findViewById(R.id.image_5).performClick();
        assertEquals(ClassifyActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void tappingSearchWordOpensSearch() {
        Store.page(activity, 0).findViewById(R.id.main_search_word).performClick();
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void unreadableStoreShowsNetworkToast() throws Exception {
        // Deleting the folder that Store.reset returns leaves nothing to read, so the newly
        // created page's first query fails.
        File folder = Store.reset();
        assertTrue(folder.delete());
        activity = Robolectric.setupActivity(MainActivity.class);
        Store.settle();
        assertEquals("数据查询失败，请检查网络！", ShadowToast.getTextOfLatestToast());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) Store.page(activity, 0).findViewById(R.id.swipe_refresh_widget);
        // After the failed query the swipe-refresh spinner must be stopped, not left running.
        assertFalse(refresh.isRefreshing());
    }
}
