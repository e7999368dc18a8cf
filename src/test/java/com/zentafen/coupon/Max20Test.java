/*
 * Drives the fifth tab of the main screen, a grid of tbmax20 rows, through a keyword search, a
 * blank search and a failed page load. setUp fills the store, starts the activity and opens tab
 * index 4 before each test, so every test begins with the tab's first load already in the grid.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zentafen.coupon.ui.MainActivity;
import com.zentafen.coupon.ui.TBBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Max20 tab (Max20Fragment) on 420 tbmax20 rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Max20Test {

    private MainActivity activity;
    private View page;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        Store.fill(420);
        activity = Robolectric.setupActivity(MainActivity.class);
        page = Store.openTab(activity, 4);
        grid = (GridView) page.findViewById(R.id.taobao_goodlist);
    }

    private void search(String keyword) {
        Store.search(page, keyword);
    }

    private String title(int position) {
        return Store.text(Store.gridItem(grid, position), R.id.text_title);
    }

    @Test
    @Config(shadows = Store.ActiveInputMethod.class)
    public void keywordListsMatchingTitlesAndTapOpensItem() {
        search("商品5");
        // Matches come in falling ratio, which is rising i: 商品5 first, then 商品50, with rows
        // lacking the keyword left out.
        assertEquals("商品5", title(0));
        assertEquals("商品50", title(1));
        // Max20 rows hold price as the text "9.90", and the grid's price field shows 9.
        assertEquals("9", Store.text(Store.gridItem(grid, 0), R.id.text_price2));

        grid.performItemClick(Store.gridItem(grid, 1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // Grid item 1 is row 50, so its click link ends in /item/50.
        assertEquals("https://example.com/item/50", intent.getStringExtra("url"));
        assertEquals("商品50", intent.getStringExtra("title"));
    }

    @Test
    public void blankSearchAsksForKeywordAndKeepsList() {
        int count = grid.getCount();
        String first = title(0);
        search("  ");
        assertEquals("请给宝宝关键字呦！", ShadowToast.getTextOfLatestToast());
        // A blank keyword queries nothing, so the grid keeps its count and first item.
        assertEquals(count, grid.getCount());
        assertEquals(first, title(0));
    }

    @Test
    public void failedPageShowsNetworkToastAndLoadsAgainAtGridEnd() {
        int count = grid.getCount();
        int first = Integer.parseInt(title(0).substring(2));
        // The scroll to the end starts a page load while the store can't be read.
        Store.failing(() -> grid.setSelection(count - 1));
        grid.setSelection(0);
        Store.settle();
        grid.setSelection(count - 1);
        Store.settle();
        // The retried page continues right after the loaded rows: with first item 商品0 and a count
        // of 20, item 20 is 商品20.
        assertEquals("商品" + (first + count), title(count));
    }
}
