/*
 * Checks the seventh tab of the main screen, with its two lists of rows that open other screens,
 * and the settings and about screens on their own. openList starts the main screen on an empty
 * store and opens tab index 6, and tap clicks a list row and returns the intent that click
 * started. Each test reads the rows and the screens they lead to. The push test drives the
 * settings switch and reads the static fields of PushManager to see pushing stop and start.
 */
package com.zentafen.coupon;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.feedback.ThreadActivity;
import com.baidu.android.pushservice.PushManager;
import com.zentafen.coupon.push.Utils;
import com.zentafen.coupon.ui.AboutActivity;
import com.zentafen.coupon.ui.MainActivity;
import com.zentafen.coupon.ui.SettingsActivity;
import com.zentafen.coupon.ui.TBBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 我的 tab (MineFragment), settings and about.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private MainActivity activity;

    private ListView openList(int id) throws Exception {
        // fill(0) writes empty row classes, but still writes the banners and search hints.
        Store.fill(0);
        activity = Robolectric.setupActivity(MainActivity.class);
        return (ListView) Store.openTab(activity, 6).findViewById(id);
    }

    private Intent tap(ListView list, int position) {
        // The child index equals the list position only while the list sits at its top, which
        // holds for these short lists.
        View row = list.getChildAt(position);
        list.performItemClick(row, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstListOpensTaobaoPagesInBrowser() throws Exception {
        ListView list = openList(R.id.listView_User);
        String[] rows = {"淘宝订单", "淘宝购物车", "物流信息", "淘宝收藏夹"};
        String[] titles = {"全部订单", "购物车", "物流信息", "收藏宝贝"};
        // Each row opens the browser with its own page title, which differs from the row label;
        // for example, 淘宝购物车 opens 购物车.
        assertEquals(rows.length, list.getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], Store.text(list.getChildAt(i), R.id.text_title));
            assertNotNull(((ImageView) list.getChildAt(i).findViewById(R.id.image_item_icon)).getDrawable());
            Intent intent = tap(list, i);
            assertEquals(TBBrowserActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(titles[i], intent.getStringExtra("title"));
            assertTrue(intent.getStringExtra("url").startsWith("http"));
        }
    }

    @Test
    public void secondListOpensSettingsFeedbackAndAbout() throws Exception {
        ListView list = openList(R.id.listView_Info);
        assertEquals("设置", Store.text(list.getChildAt(0), R.id.text_title));
        assertEquals(SettingsActivity.class.getName(), tap(list, 0).getComponent().getClassName());
        assertEquals("反馈", Store.text(list.getChildAt(1), R.id.text_title));
        assertEquals(ThreadActivity.class.getName(), tap(list, 1).getComponent().getClassName());
        assertEquals("关于", Store.text(list.getChildAt(2), R.id.text_title));
        assertEquals(AboutActivity.class.getName(), tap(list, 2).getComponent().getClassName());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void pushSwitchStopsAndRestartsPushWithManifestKey() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        SwitchPreference push = (SwitchPreference) settings.findPreference("push");
        // The switch starts on, so the first click turns pushing off.
        assertTrue(push.isChecked());
        // Marks pushing as running, so the off click has something to stop.
        PushManager.working = true;
        // the screen keeps its change listener through a garbage collection
        System.gc();

        ListView list = settings.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(push.isChecked());
        assertFalse(PushManager.working);

        // The restart copies this stored log text into Utils.logStringCache, which is checked
        // below.
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString(Utils.LOG_TEXT, "已绑定").commit();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(PushManager.working);
        // Restarting passes the key named in the test and turns lbsEnabled on.
        assertEquals("YOUR_API_KEY", PushManager.apiKey);
        assertTrue(PushManager.lbsEnabled);
        assertEquals("已绑定", Utils.logStringCache);
    }

    @Test
    public void aboutShowsNameAndVersionAndUpArrowCloses() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        ViewGroup page = (ViewGroup) about.findViewById(R.id.container);
        // The first child of the container shows the app name and the version on two lines.
        assertEquals("优惠券\n版本 1.2.0", ((TextView) page.getChildAt(0)).getText().toString());
        // android.R.id.home is the item id of the action bar's up arrow.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }
}
