package com.zentafen.coupon;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVQuery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writes the rows of the stand-in data store for the tests and the start, and lets the app's
 * background loads finish.
 */
public final class Store {

    public static final String[] PLATFORMS = {"淘宝", "天猫"};

    /**
     * An empty store folder, named by the avoscloud.data setting. Background tasks run at once on
     * the thread that starts them; their results arrive when the main looper runs.
     */
    public static File reset() throws IOException {
        File folder = Files.createTempDirectory("avoscloud").toFile();
        System.setProperty(AVQuery.DATA_FOLDER, folder.getPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return folder;
    }

    /**
     * An empty store, then coupons rows of every class the app reads, each row i of a class
     * titled "商品i" and its fields made from i (see row).
     */
    public static void fill(int rows) throws IOException, JSONException {
        reset();
        for (String className : new String[]{Constant.TABLE_Coupon, Constant.TABLE_BaoYou,
                Constant.TABLE_Max20, Constant.TABLE_HighReward}) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < rows; i++) {
                array.put(row(i, className.equals(Constant.TABLE_Coupon)));
            }
            write(className, array);
        }
        JSONArray banners = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            banners.put(new JSONObject().put("title", "活动" + i)
                    .put("click", "https://example.com/banner/" + i)
                    .put("pic_url", "android.resource://com.zentafen.coupon/" + R.mipmap.ic_launcher));
        }
        write(Constant.TABLE_Banner, banners);
        write(Constant.TABLE_SearchHint, new JSONArray()
                .put(new JSONObject().put("hint", "旧的提示").put("updatedAt", "2026-01-01"))
                .put(new JSONObject().put("hint", "连衣裙").put("updatedAt", "2026-02-01")));
    }

    /**
     * Row i: the higher i, the lower its ratio, reward and sales; coupon 1 + i % 20; category
     * 女装 when i is even, else 美妆. Coupons hold their prices as numbers (price 10.5 + i), the
     * Taobao classes as text ("9.90"); platforms alternate.
     */
    public static JSONObject row(int i, boolean coupon) throws JSONException {
        double price = 10.5 + i;
        return new JSONObject()
                .put("title", "商品" + i)
                .put("item_id", "" + (1000 + i))
                .put("main_pic", "drawable://" + R.mipmap.ic_launcher)
                .put("click", "https://example.com/item/" + i)
                .put("coupon_url", "https://example.com/coupon/" + i)
                .put("price", coupon ? (Object) price : "9.90")
                .put("final_price", price - (1 + i % 20))
                .put("coupon", 1 + i % 20)
                .put("sales", 10000 - i)
                .put("ratio", 1000 - i)
                .put("reward", 1000 - i)
                .put("platform", PLATFORMS[i % 2])
                .put("category", i % 2 == 0 ? "女装" : "美妆")
                .put("act_end", "2099-01-01 00:00:00");
    }

    /**
     * 420 coupons whose ratio rises with i, so that ordering by ratio differs from the file's
     * order and from ordering by sales.
     */
    public static void risingRatioCoupons() throws JSONException, IOException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 420; i++) {
            rows.put(row(i, true).put("ratio", i));
        }
        write(Constant.TABLE_Coupon, rows);
    }

    public static void write(String className, JSONArray rows) throws IOException {
        File file = new File(System.getProperty(AVQuery.DATA_FOLDER), className + ".json");
        Files.write(file.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs what the main looper has due, background results and layout included.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The view of the MainActivity tab page at that position.
     */
    public static View page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /**
     * Turns MainActivity to the tab page at that position and returns its view once loaded.
     */
    public static View openTab(FragmentActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
        settle();
        return page(activity, position);
    }

    /**
     * Types the keyword in the page's search box, as a user does, and taps 搜索.
     */
    public static void search(View page, String keyword) {
        EditText box = (EditText) page.findViewById(R.id.main_search_edit);
        box.requestFocus();
        box.setText(keyword);
        page.findViewById(R.id.main_search_submit).performClick();
        settle();
    }

    /**
     * Does what the user does while the store can't be read, as with the network lost, and checks
     * that the app says so; then the store can be read again.
     */
    public static void failing(Runnable userStep) {
        String folder = System.getProperty(AVQuery.DATA_FOLDER);
        System.setProperty(AVQuery.DATA_FOLDER, "/nonexistent/avoscloud");
        userStep.run();
        settle();
        assertEquals("数据查询失败，请检查网络！", ShadowToast.getTextOfLatestToast());
        System.setProperty(AVQuery.DATA_FOLDER, folder);
    }

    /**
     * Scrolls the list up a little and then down to its last row, as a user does, and lets the
     * page that this loads arrive.
     */
    public static void scrollToEnd(RecyclerView list) {
        list.scrollBy(0, -1000);
        list.scrollBy(0, 1000000);
        settle();
    }

    /**
     * Checks that the list holds only even rows (女装), each two below the one before it, as
     * one load of that category by falling ratio gives, with nothing of another load among them.
     */
    public static void assertOnlyEvenRowsFalling(RecyclerView list) {
        int first = number(list, 0);
        assertEquals(0, first % 2);
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            assertEquals(first - 2 * i, number(list, i));
        }
    }

    /**
     * Scrolls the list to that row and returns its view.
     */
    public static View listItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The number i in the title 商品i of that row of the list.
     */
    public static int number(RecyclerView list, int position) {
        return Integer.parseInt(text(listItem(list, position), R.id.text_title).substring(2));
    }

    /**
     * Scrolls the grid to that item and returns its view.
     */
    public static View gridItem(GridView grid, int position) {
        grid.setSelection(position);
        settle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /**
     * An input method that is active, as on a device once the keyboard has been up; Robolectric's
     * never is.
     */
    @Implements(InputMethodManager.class)
    public static class ActiveInputMethod extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
