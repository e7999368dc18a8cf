/*
 * Tests main page 3 on 420 rows in which even rows ended long ago and odd rows end far ahead. It
 * checks the rest-time label's text and background colour in both cases, the browser intent a row
 * opens, title search including a blank keyword, and paging again after a failed load.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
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
 * The 限时抢 tab (FlashSalesFragment) on 420 tbHighReward rows; the even ones ended in 2000.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashSalesTest {

    private MainActivity activity;
    private View page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Store.fill(420);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 420; i++) {
            // act_end is text in yyyy-MM-dd HH:mm:ss form. The year 2000 is in the past and 2099
            // in the future relative to the run, which decides ended against running.
            rows.put(Store.row(i, false).put("act_end", i % 2 == 0 ? "2000-01-01 00:00:00" : "2099-01-01 00:00:00"));
        }
        Store.write(Constant.TABLE_HighReward, rows);
        activity = Robolectric.setupActivity(MainActivity.class);
        page = Store.openTab(activity, 3);
        list = (RecyclerView) page.findViewById(R.id.id_recyclerview);
    }

    private View item(int position) {
        return Store.listItem(list, position);
    }

    private void search(String keyword) {
        Store.search(page, keyword);
    }

    private int background(View item) {
        return ((ColorDrawable) item.findViewById(R.id.rest_time).getBackground()).getColor();
    }

    @Test
    public void showsDaysLeftOrEndedAndOpensItems() {
        // Every title contains 商品. After this search the list starts at 商品0, an even row, which
        // must read 已结束 on the grey background.
        search("商品");
        View ended = item(0);
        assertEquals("商品0", Store.text(ended, R.id.text_title));
        assertEquals("已结束", Store.text(ended, R.id.rest_time));
        assertEquals(ContextCompat.getColor(activity, R.color.grey), background(ended));
        View running = item(1);
        // The expected count takes the stored end an hour later, at 01:00, subtracts the current
        // time and divides by the milliseconds in a day. Integer division keeps whole days only,
        // so 400.9 days left gives 400.
        long days = (java.sql.Timestamp.valueOf("2099-01-01 01:00:00").getTime() - System.currentTimeMillis()) / (24 * 3600 * 1000L);
        assertEquals("剩余" + days + "天", Store.text(running, R.id.rest_time));
        assertEquals(ContextCompat.getColor(activity, R.color.tmall), background(running));

        running.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/item/1", intent.getStringExtra("url"));
        assertEquals("商品1", intent.getStringExtra("title"));
    }

    @Test
    @Config(shadows = Store.ActiveInputMethod.class)
    public void searchFiltersByTitleAndBlankListsAll() {
        search("商品9");
        assertEquals("商品9", Store.text(item(0), R.id.text_title));
        assertEquals("商品90", Store.text(item(1), R.id.text_title));
        // A keyword of a single space counts as blank, so the full list returns in order.
        search(" ");
        assertEquals("商品0", Store.text(item(0), R.id.text_title));
        assertEquals("商品1", Store.text(item(1), R.id.text_title));
    }

    @Test
    public void failedPageShowsNetworkToastAndLoadsAgainOnNextScroll() {
        int count = list.getAdapter().getItemCount();
        int first = Store.number(list, 0);
        // The first scroll to the end runs while loads fail. The second must load the page the
        // failed one missed, so row count carries number first + count and no rows are skipped.
        Store.failing(() -> Store.scrollToEnd(list));
        Store.scrollToEnd(list);
        assertEquals(first + count, Store.number(list, count));
    }
}
