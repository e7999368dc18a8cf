/*
 * Checks both category screens. The main tab at position 5 shows a 13-cell grid whose cells open
 * the in-app browser with a search keyword. ClassifyActivity's grid has 12 cells, which open
 * CategoryActivity and finish the activity. The activity's search word shows
 * CouponFragment.searchHint and opens SearchActivity, also finishing it, and the up arrow closes
 * it.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zentafen.coupon.ui.CategoryActivity;
import com.zentafen.coupon.ui.ClassifyActivity;
import com.zentafen.coupon.ui.CouponFragment;
import com.zentafen.coupon.ui.MainActivity;
import com.zentafen.coupon.ui.SearchActivity;
import com.zentafen.coupon.ui.TBBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classify tab (ClassifyFragment) and ClassifyActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

    @Test
    public void tabShowsThirteenCategoriesThatOpenTheirSearch() throws Exception {
        // The store holds zero rows, yet the tab still lists 13 cells, so the grid does not depend
        // on stored rows.
        Store.fill(0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = (GridView) Store.openTab(activity, 5).findViewById(R.id.classify_gridview);
        assertEquals(13, grid.getCount());
        View bags = Store.gridItem(grid, 4);
        assertEquals("箱包", Store.text(bags, R.id.text_title));
        // A drawable on the image view shows that the cell gets a picture along with its title.
        assertNotNull(((ImageView) bags.findViewById(R.id.image_item)).getDrawable());

        // performItemClick passes the view, its position and an id, all 4 here, to the grid's
        // click listener as a tap would.
        grid.performItemClick(bags, 4, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TBBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("箱包", intent.getStringExtra("title"));
        // The cell's title and its search keyword can differ: 箱包 searches for 女包.
        assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").contains("key=女包"));
    }

    @Test
    public void activityCategoryOpensCategoryPageAndCloses() {
        ClassifyActivity activity = Robolectric.setupActivity(ClassifyActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.classify_fragment_gridview);
        assertEquals(12, grid.getCount());
        View home = Store.gridItem(grid, 6);
        assertEquals("居家", Store.text(home, R.id.text_title));
        grid.performItemClick(home, 6, 6);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("居家", intent.getStringExtra("category"));
        // Opening the category page also finishes ClassifyActivity, so back returns past it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activitySearchWordOpensSearchAndUpArrowCloses() {
        ClassifyActivity activity = Robolectric.setupActivity(ClassifyActivity.class);
        assertEquals(CouponFragment.searchHint, Store.text(activity.getWindow().getDecorView(), R.id.main_search_word));
        activity.findViewById(R.id.main_search_word).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new activity is set up because the first one has already finished.
        activity = Robolectric.setupActivity(ClassifyActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
