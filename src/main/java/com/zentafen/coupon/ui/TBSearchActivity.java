/*
 * Shows search results for a keyword passed in the launching Intent under "key". onCreate stores
 * the keyword in the static KEY, initializes the cloud SDK and the image loader, builds the grid,
 * then starts GetDataTask. The task runs getData off the main thread, which keeps the raw rows in
 * avObjects and returns one display map per row. onPostExecute appends those maps to data, the
 * list the grid adapter shares, and hides the progress bar. A grid click uses its position to
 * index avObjects, so the two lists must stay in the same order.
 */
package com.zentafen.coupon.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.zentafen.coupon.Constant;
import com.zentafen.coupon.R;
import com.zentafen.coupon.adapter.TaobaoSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TBSearchActivity extends AppCompatActivity {

    public static final String applicationId = "YOUR_APP_ID";
    public static final String clientKey = "YOUR_CLIENT_KEY";
    private ImageLoader imageLoader;
    private ArrayList<Map<String, Object>> data;
    private GridView gridView;
    private TaobaoSimpleAdapter mAdapter;
    /**
     * Raw result rows, in the same order as the maps in data, so one grid position indexes both.
     * It is assigned only when a load succeeds.
     */
    private List<AVObject> avObjects;
    private ProgressBar wProgress;
    /**
     * Set each time onCreate runs and read by getData on the background thread, so it must be
     * assigned before the task is started.
     */
    public static String KEY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbsearch);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        KEY = getIntent().getStringExtra("key");
        setTitle("搜索结果——" + KEY);
        // Must run before GetDataTask starts, because getData issues queries through this SDK.
        AVOSCloud.initialize(this, applicationId, clientKey);
        initUIL();
        initView();
        // Must come after initView, because onPostExecute writes into data and mAdapter, which
        // initView creates.
        new GetDataTask().execute();
    }

    private void initUIL() {
        // The image loader is a process-wide singleton, so it is configured only once and later
        // screens reuse that configuration; resume undoes any earlier pause.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration
                    = ImageLoaderConfiguration.createDefault(getApplicationContext());
            ImageLoader.getInstance().init(configuration);
        }
        imageLoader = ImageLoader.getInstance();
        imageLoader.resume();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.taobao_goodlist);
        wProgress = (ProgressBar) findViewById(R.id.taobao_progressBar);
        data = new ArrayList<>();
        // Pauses image loading while the grid is scrolled and while it is flung, and resumes it
        // when scrolling stops.
        gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        mAdapter = new TaobaoSimpleAdapter(getApplicationContext(), data);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Constant.printLog(position + " on click " + v.getId());
                // Keeps a click from reading past the rows that have been loaded.
                if (position < avObjects.size()) {
                    Intent intent = new Intent(getApplicationContext(), TBBrowserActivity.class);
                    intent.putExtra("url", avObjects.get(position).getString("click"));
                    intent.putExtra("title",avObjects.get(position).getString("title"));
                    startActivity(intent);
                    Constant.printLog(avObjects.get(position).getString("click"));
                }
            }
        });
    }


    /**
     * Blocking network calls; runs only from GetDataTask.doInBackground. Three tables are
     * searched, up to 100 rows each, and joined in table order. The combined list can hold up to
     * 300 rows and is sorted by ratio only within each table. On AVException null is returned,
     * which onPostExecute reports as a network error.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> itemData = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>("tb99");
        AVQuery<AVObject> query2 = new AVQuery<>("tbHighReward");
        AVQuery<AVObject> query3 = new AVQuery<>("tbmax20");
        query.whereContains("title", KEY);
        query2.whereContains("title", KEY);
        query3.whereContains("title", KEY);
        query.orderByDescending("ratio");
        query2.orderByDescending("ratio");
        query3.orderByDescending("ratio");
        query.setLimit(100);
        query2.setLimit(100);
        query3.setLimit(100);
        try {
            avObjects = query.find();
            avObjects.addAll(query2.find());
            avObjects.addAll(query3.find());
            Log.i("HelperAD", "all size = " + avObjects.size());
            for (int i = 0; i < avObjects.size(); i++) {
                AVObject temp = avObjects.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put("image_item", temp.getString("main_pic"));
                item.put("text_title", temp.getString("title"));
                // The integer part of the price text, e.g. "12.50" gives "12"; getSmallPrice
                // supplies ".50".
                item.put("text_price2", temp.getString("price").split("\\.")[0]);
                item.put("text_price3", getSmallPrice(temp.getString("price")));
                item.put("text_sales", temp.getInt("sales"));
                item.put("click", temp.getString("click"));
                itemData.add(item);
            }
        } catch (AVException e) {
            e.printStackTrace();
            itemData = null;
        }
        return itemData;
    }

    /**
     * Returns a dot plus the text between the first and second dots, e.g. "12.50" gives ".50",
     * "3.1.4" gives ".1", and "12" with no dot gives ".0".
     */
    private String getSmallPrice(String price) {
        String[] s = price.split("\\.");
        return s.length > 1 ? "." + price.split("\\.")[1] : ".0";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow was enabled in onCreate; finishing returns to the previous screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Runs getData on a worker thread and hands the result to the main thread, where the adapter
     * and views may be touched.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {
        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            Constant.printLog("doInBackground");
            return getData();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            Constant.printLog("onPostExecute");
            // A null result means getData caught an AVException; the progress bar is hidden in
            // both branches so it never spins on after a failure.
            if (result != null) {
                for (Map<String, Object> temp : result) {
                    data.add(temp);
                }
                mAdapter.notifyDataSetChanged();
                wProgress.setVisibility(View.GONE);
            } else {
                wProgress.setVisibility(View.GONE);
                Constant.printToast(getApplicationContext(), "数据查询失败，请检查网络！");
            }
            super.onPostExecute(result);
        }
    }
}
