/*
 * Starts TBBrowserActivity with title and url extras. It checks that the toolbar shows the title,
 * that the WebView added as the container's first child loaded the url (read back through
 * Robolectric's shadow), and that the up arrow finishes the activity.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zentafen.coupon.ui.TBBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @Test
    public void showsTitleLoadsUrlAndUpArrowCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TBBrowserActivity.class)
                .putExtra("title", "先领券再下单").putExtra("url", "https://example.com/coupon/1");
        TBBrowserActivity activity = Robolectric.buildActivity(TBBrowserActivity.class, intent).setup().get();

        assertEquals("先领券再下单", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        assertEquals("https://example.com/coupon/1", shadowOf(web).getLastLoadedUrl());

        // Passing the home id to onOptionsItemSelected takes ToolbarActivity's up-arrow branch.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
