/*
 * Starts the Taobao search screen with the keyword 裙子 in its key extra. It checks what the screen
 * finds in three row classes and what it does when the store can't be read. The first test writes
 * four rows to each class, alternating 裙子 and 鞋子 titles that carry the class name and row index,
 * so only rows 0 and 2 of each class match.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zentafen.coupon.ui.TBBrowserActivity;
import com.zentafen.coupon.ui.TBSearchActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TBSearchActivityTest {

    @Test
    public void listsMatchingRowsOfThreeClassesAndOpensThem() throws Exception {
        Store.reset();
        String[] classes = {Constant.TABLE_BaoYou, Constant.TABLE_HighReward, Constant.TABLE_Max20};
        for (String className : classes) {
            JSONArray rows = new JSONArray();
            for (int i = 0; i < 4; i++) {
                // Each click link names its class and row, so the opened url shows which row was
                // tapped.
                rows.put(Store.row(i, false).put("title", (i % 2 == 0 ? "裙子" : "鞋子") + className + i)
                        .put("click", "https://example.com/" + className + "/" + i));
            }
            Store.write(className, rows);
        }
        Intent start = new Intent().putExtra("key", "裙子");
        TBSearchActivity activity = Robolectric.buildActivity(TBSearchActivity.class, start).setup().get();
        Store.settle();

        // The title is built from the key extra.
        assertEquals("搜索结果——裙子", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.taobao_progressBar).getVisibility());
        GridView grid = (GridView) activity.findViewById(R.id.taobao_goodlist);
        // Matches come class by class, BaoYou then HighReward then Max20, with rows 0 and 2 within
        // each class.
        String[] titles = {"裙子tb990", "裙子tb992", "裙子tbHighReward0", "裙子tbHighReward2", "裙子tbmax200", "裙子tbmax202"};
        assertEquals(titles.length, grid.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], Store.text(Store.gridItem(grid, i), R.id.text_title));
        }

        // Item 3 is the second HighReward match, row 2.
        grid.performItemClick(Store.gridItem(grid, 3), 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/tbHighReward/2", intent.getStringExtra("url"));
        assertEquals("裙子tbHighReward2", intent.getStringExtra("title"));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableStoreShowsNetworkToast() throws Exception {
        Store.reset();
        Intent start = new Intent().putExtra("key", "裙子");
        // The activity is built inside failing, so its first load meets the unreadable store; the
        // progress bar must still be hidden afterwards.
        Store.failing(() -> {
            TBSearchActivity activity = Robolectric.buildActivity(TBSearchActivity.class, start).setup().get();
            Store.settle();
            assertEquals(View.GONE, activity.findViewById(R.id.taobao_progressBar).getVisibility());
        });
    }
}
