/*
 * Robolectric tests of main page 2. Besides Store.fill(420), setUp writes 420 more rows titled 二十0
 * to 二十419 to the max-20 table for the tab's second inner tab. It then opens MainActivity,
 * switches to page 2 and keeps its RecyclerView. The tests check prices, the grid's two columns,
 * browser intents, inner-tab switching, search, paging and the empty-result snackbar.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zentafen.coupon.ui.MainActivity;
import com.zentafen.coupon.ui.TBBrowserActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 9块9 tab (BaoYouFragment) on 420 rows of tb99, and of tbmax20 titled 二十i.
 */
@RunWith(RobolectricTestRunner.class)
public class BaoYouTest {

    private MainActivity activity;
    private View page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Store.fill(420);
        JSONArray max20 = new JSONArray();
        for (int i = 0; i < 420; i++) {
            // Each row is Store's row i with its title replaced, so the two inner tabs can be told
            // apart by the 二十 or 商品 prefix.
            max20.put(Store.row(i, false).put("title", "二十" + i));
        }
        Store.write(Constant.TABLE_Max20, max20);
        activity = Robolectric.setupActivity(MainActivity.class);
        page = Store.openTab(activity, 2);
        list = (RecyclerView) page.findViewById(R.id.id_recyclerview);
    }

    private View item(int position) {
        return Store.listItem(list, position);
    }

    private void search(String keyword) {
        Store.search(page, keyword);
    }

    @Test
    public void listsItemsInTwoColumnsAndOpensThem() {
        View first = item(0);
        String title = Store.text(first, R.id.text_title);
        assertTrue(title, title.startsWith("商品"));
        // The price is split into a whole part and a decimal part: 9.90 shows as 9 and .90.
        assertEquals("9", Store.text(first, R.id.text_price2));
        assertEquals(".90", Store.text(first, R.id.text_price3));
        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) list.getLayoutManager()).getSpanCount());

        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The url ends with the row number, which is the title with its two-character 商品 prefix
        // cut off. For 商品5 that number is 5.
        assertEquals("https://example.com/item/" + title.substring(2), intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    @Test
    public void secondTabSwitchesToMax20AndBack() {
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        Store.settle();
        assertTrue(Store.text(item(0), R.id.text_title).startsWith("二十"));
        tabs.getTabAt(0).select();
        Store.settle();
        assertTrue(Store.text(item(0), R.id.text_title).startsWith("商品"));
        // back while the 19.9 rows still load
        tabs.getTabAt(1).select();
        // Tab 1 and then tab 0 are selected without settling in between. The loop below then
        // requires every row to be 商品, so no 二十 row from the abandoned switch reached the list.
        tabs.getTabAt(0).select();
        Store.settle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            assertTrue(Store.text(item(i), R.id.text_title).startsWith("商品"));
        }
    }

    @Test
    @Config(shadows = Store.ActiveInputMethod.class)
    public void searchFiltersByTitleAndEmptySearchListsAllAgain() {
        search("商品7");
        int count = list.getAdapter().getItemCount();
        // The filter matches the title as a substring. 商品7 and 商品70 to 商品79 match, but 商品17 does
        // not, because 7 does not follow 商品 directly. Matches keep row order, so 商品70 comes right
        // after 商品7.
        assertEquals("商品7", Store.text(item(0), R.id.text_title));
        assertEquals("商品70", Store.text(item(1), R.id.text_title));
        for (int i = 0; i < count; i++) {
            assertTrue(Store.text(item(i), R.id.text_title).contains("商品7"));
        }
        search("");
        assertEquals("商品0", Store.text(item(0), R.id.text_title));
        // With count taken from the filtered list, an empty keyword lists rows from 商品0 again in
        // order, so row count-1 is 商品(count-1).
        assertEquals("商品" + (count - 1), Store.text(item(count - 1), R.id.text_title));
    }

    @Test
    public void scrollingToEndAppendsNextPage() {
        int count = list.getAdapter().getItemCount();
        // A scroll far past the content reaches the last row, which must load another page and
        // grow the adapter.
        list.scrollBy(0, 1000000);
        Store.settle();
        assertTrue(list.getAdapter().getItemCount() > count);
    }

    @Test
    public void noRowsSaysNoMoreData() {
        search("没有这种商品");
        // A keyword that no title contains gives an empty result, reported in a snackbar found
        // through the window's decor view.
        assertEquals("没有数据了", Store.text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
    }
}
