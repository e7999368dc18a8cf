/*
 * Searches coupon records in the AVOSCloud store, either by a typed keyword or by an item id
 * passed in the intent, and shows them page by page in a RecyclerView. Each load is a GetDataTask:
 * doInBackground calls getData, which builds an AVQuery from shared fields (KeyWord, itemid,
 * autoSearch, the platform label, sortKey, sortPriceUp, currentPage), and onPostExecute appends
 * the rows to mDatas and refreshes CouponAdapter. A search button press, a sort change and the
 * scroll callback each set those fields before starting a new task in dataTask. onCreate must run
 * initUI before checkIntent, because checkIntent uses views that initUI finds.
 */
package com.zentafen.coupon.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.zentafen.coupon.Constant;
import com.zentafen.coupon.R;
import com.zentafen.coupon.adapter.CouponAdapter;
import com.zentafen.coupon.adapter.OnScrollListener4RecyclerView;
import com.zentafen.coupon.util.MatchUtils;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//keyWord search
public class SearchActivity extends AppCompatActivity {

    private EditText searchEditText;
    private TextView platform;
    private TextView searchBtn;
    private TextView sortDefault, sortSales, sortPrice, sortCoupon;
    private ImageView sortPricePic;
    private ImageView editClear;
    private SwipeRefreshLayout mSwipeRefreshWidget;

    private RecyclerView mRecyclerView;
    private CouponAdapter mAdapter;
    /**
     * Shared with CouponAdapter and read by the item click listener; every map carries the keys
     * that getData writes.
     */
    private ArrayList<Map<String, Object>> mDatas;

    private List<View> sortViews = new ArrayList<>();

    /**
     * Page size. getData skips (currentPage - 1) * limit records.
     */
    private static final int LIMIT = 30;
    private int limit = LIMIT;
    /**
     * Pages count from 1.
     */
    private int currentPage = 1;
    /**
     * Tells onPostExecute to drop the old rows just before adding the first non-empty result of a
     * new search.
     */
    private boolean newKeyWord; // 切换了关键字
    /**
     * While true, getData matches item_id exactly instead of searching titles; onPostExecute
     * clears it after the first successful load.
     */
    private boolean autoSearch; // 是另一个Activity传递过来的自动搜索

    /**
     * Starts on the key for the default tab, which initUI selects.
     */
    private String sortKey = "ratio";
    /**
     * Index i belongs to the tab at index i of sortViews: default, sales, price, coupon.
     */
    private String[] sortKeys = {"ratio", "sales", "price", "coupon"}; //根据初始化设置
    /**
     * True only while the price tab is selected in ascending order. Every other key is therefore
     * sorted descending.
     */
    private boolean sortPriceUp = false;

    private String KeyWord;
    private Snackbar snb;
    // The latest load. A new search or sort cancels it, so rows of an earlier one never land.
    private GetDataTask dataTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        MatchUtils.setStatusBarColor(this);
        // Must come before any AVQuery runs.
        AVOSCloud.initialize(this, "YOUR_APP_ID",
                "YOUR_APP_KEY");
        initUI();
        checkIntent();

    }

    /**
     * Kept for getData's item_id match.
     */
    private String itemid;

    private void checkIntent() {
        // Without this extra nothing loads until the user searches, and currentPage stays at 1.
        itemid = getIntent().getStringExtra("search_itemid");
        if (itemid != null) {
            autoSearch = true;
            KeyWord = itemid;
            closeInputMethod();
            searchEditText.setCursorVisible(false);
            mSwipeRefreshWidget.setRefreshing(true);
            newKeyWord = true;

            (dataTask = new GetDataTask()).execute();
        }
    }

    private void initUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchEditText = (EditText) findViewById(R.id.main_search_edit);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        platform = (TextView) findViewById(R.id.search_platform);
        editClear = (ImageView) findViewById(R.id.main_search_clear);
        searchBtn = (TextView) findViewById(R.id.main_search_submit);

        sortDefault = (TextView) findViewById(R.id.sort_default);
        sortSales = (TextView) findViewById(R.id.sort_sales);
        sortPrice = (TextView) findViewById(R.id.sort_price);
        sortPricePic = (ImageView) findViewById(R.id.sort_price_pic);
        sortCoupon = (TextView) findViewById(R.id.sort_coupon);
        mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);



        sortViews.add(sortDefault);
        sortViews.add(sortSales);
        sortViews.add(sortPrice);
        sortViews.add(sortCoupon);
        // The arrow image goes last so that the loop in onSortItemSelected, which stops one short
        // of the end, only casts the four text tabs.
        sortViews.add(sortPricePic);

        mDatas = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // One snackbar is reused for every load; its text is switched between the loading and
        // no-data messages.
        snb = Snackbar.make(mRecyclerView, "   正在努力加载中...", Snackbar.LENGTH_LONG).setAction("Action", null);

        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);

        searchEditText.setHint(CouponFragment.searchHint);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setCursorVisible(true);
            }
        });

        platform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap cycles the label through three values. getData reads the label to
                // decide whether to filter by platform.
                if (platform.getText().equals("全部")) {
                    platform.setText("天猫");
                    platform.setBackgroundResource(R.drawable.search_spinner_bkg_tmall);
                } else if (platform.getText().equals("天猫")) {
                    platform.setText("淘宝");
                    platform.setBackgroundResource(R.drawable.search_spinner_bkg_taobao);
                } else if (platform.getText().equals("淘宝")) {
                    platform.setText("全部");
                    platform.setBackgroundResource(R.drawable.search_spinner_bkg);
                }
            }
        });

        editClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = searchEditText.getText().toString().trim();
                // Trimmed input that is empty only shows a toast and starts no load.
                if (temp == null || temp.equals("")) {
                    Toast.makeText(getApplicationContext(), "请给宝宝关键字呦！", Toast.LENGTH_SHORT).show();
                } else {
                    // A typed keyword is matched by title from its first page.
                    KeyWord = temp;
                    autoSearch = false;
                    currentPage = 1;
                    closeInputMethod();
                    searchEditText.setCursorVisible(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    newKeyWord = true;

                    if (dataTask != null) {
                        dataTask.cancel(false);
                    }
                    (dataTask = new GetDataTask()).execute();
                }

            }
        });

        View.OnClickListener onSortViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds whether this tab is selected. The initial onSortItemSelected call
                // sets it on all four tabs, so the unboxing never meets a missing tag.
                boolean select = (boolean) v.getTag();
                if (!select) {
                    onSortItemSelected(v, true);
                } else {
                    // Tapping a tab that is already selected only matters for price, where it
                    // flips the direction and reloads; the other tabs do nothing.
                    if (v == sortPrice) {
                        //反转排序方式
                        if (sortPriceUp) {
                            sortPricePic.setImageResource(R.mipmap.ic_sort_down);
                            sortPriceUp = false;
                        } else {
                            sortPricePic.setImageResource(R.mipmap.ic_sort_up);
                            sortPriceUp = true;
                        }
                        sortAgain();
                    }
                }
            }
        };

        sortDefault.setTag(true);
        // Passing false marks the default tab without starting a load during setup.
        onSortItemSelected(sortDefault, false);

        sortDefault.setOnClickListener(onSortViewClickListener);
        sortSales.setOnClickListener(onSortViewClickListener);
        sortPrice.setOnClickListener(onSortViewClickListener);
        sortCoupon.setOnClickListener(onSortViewClickListener);

        mSwipeRefreshWidget.setColorSchemeResources(R.color.tmall, R.color.taobao, R.color.colorPrimary, R.color.blue);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh only hides the indicator and loads nothing.
                mSwipeRefreshWidget.setRefreshing(false);
            }
        });

        mAdapter = new CouponAdapter(SearchActivity.this, mDatas);
        mAdapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions at or past the end of the data list are ignored.
                if (position < mDatas.size()) {
                    Intent intent = new Intent(getApplicationContext(), TBBrowserActivity.class);
                    // Extras read with toString need the value to be present, while those built
                    // with "" + turn a missing value into the text "null".
                    intent.putExtra("url", mDatas.get(position).get("click").toString());
                    intent.putExtra("title", mDatas.get(position).get("text_title").toString());
                    intent.putExtra("couponTitle", "" + mDatas.get(position).get("text_title"));
                    // Rejoins the whole and fractional price parts from getData, e.g. "12" + ".50"
                    // gives "12.50".
                    intent.putExtra("price", mDatas.get(position).get("text_price2").toString()
                            + mDatas.get(position).get("text_price3"));
                    intent.putExtra("final_price", "" + mDatas.get(position).get("final_price"));
                    intent.putExtra("click", mDatas.get(position).get("click").toString());
                    intent.putExtra("couponUrl", "" + mDatas.get(position).get("coupon_url"));
                    startActivity(intent);
                }
            }

        });

        mRecyclerView.setAdapter(mAdapter);

        callBack = new OnScrollListener4RecyclerView.AutoLoadCallBack() {
            @Override
            public void execute() {
                //execute the task
                // One load at a time: a scroll while one runs loads nothing.
                if (dataTask.getStatus() != AsyncTask.Status.FINISHED) {
                    return;
                }

                mSwipeRefreshWidget.setRefreshing(true);
                // The page advances before the task starts; a failed load steps it back in
                // onPostExecute.
                currentPage++;

                (dataTask = new GetDataTask()).execute();
                snb.setText("   正在努力加载中...");
                snb.show();

            }
        };

        // callBack is assigned just above, so the listener never receives null. Each call to
        // execute asks for the next page.
        mRecyclerView.addOnScrollListener(new OnScrollListener4RecyclerView(callBack));

    }

    private void onSortItemSelected(View v, boolean sort) {
        // Loops over the first size() - 1 entries, which are the four text tabs. The tapped one is
        // highlighted and sets sortKey from the same index; e.g. tapping sales at index 1 sets
        // "sales".
        for (int i = 0; i < sortViews.size()-1; i++) {
            TextView temp = (TextView) sortViews.get(i);
            if (v != temp) {
                temp.setTag(false);
                temp.setTextColor(Color.BLACK);
            } else {
                temp.setTag(true);
                temp.setTextColor(getResources().getColor(R.color.taobao));
                sortKey = sortKeys[i];
            }
        }

        // Selecting price always starts ascending with the up arrow. Any other tab resets the
        // arrow and makes the order descending.
        if (v == sortPrice) {
            sortPricePic.setImageResource(R.mipmap.ic_sort_up);
            sortPriceUp = true;
        } else {
            sortPricePic.setImageResource(R.mipmap.ic_sort_unselected);
            sortPriceUp = false;
        }

        if (sort) {
            sortAgain();
        }
    }

    /**
     * Drops the current rows and restarts from page 1 so the new order is not mixed with old
     * pages. Before any keyword there is nothing to sort.
     */
    private void sortAgain() {
        if (KeyWord == null) {
            return;
        }
        // The rows are cleared right away, so the list stays empty until the first page in the new
        // order arrives.
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        currentPage = 1;
        if (dataTask != null) {
            dataTask.cancel(false);
        }
        (dataTask = new GetDataTask()).execute();
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> itemData = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>("coupon");
        // An automatic search matches the passed item id exactly; a typed one matches titles
        // containing KeyWord.
        if (autoSearch) {
            query.whereEqualTo("item_id", itemid);
        } else {
            query.whereContains("title", KeyWord);
        }

        // Only the two specific platform labels add a condition; the all-platforms label queries
        // every platform.
        if (platform.getText().equals("天猫")) {
            query.whereEqualTo("platform", platform.getText());
        } else if (platform.getText().equals("淘宝")) {
            query.whereEqualTo("platform", platform.getText());
        }

        if (sortPriceUp) {
            query.orderByAscending(sortKey);
        } else {
            query.orderByDescending(sortKey);
        }

        query.setLimit(limit);
        // E.g. page 3 with limit 30 skips 60 records and returns records 61 to 90.
        query.setSkip((currentPage - 1) * limit);

        try {
            // find() blocks on the network. It is called only from doInBackground, so the UI
            // thread never waits on it.
            List<AVObject> avObjects = query.find();
            Log.i("Coupon", "all size = " + avObjects.size() + ",limit=" + limit + ",currentPage=" + currentPage);
            for (int index = 0; index < avObjects.size(); index++) {
                AVObject temp = avObjects.get(index);
                Map<String, Object> item = new HashMap<>();
                item.put(CouponAdapter.TYPE, CouponAdapter.TYPE_ITEM);
                item.put("image_item", temp.getString("main_pic"));
                item.put("text_title", temp.getString("title"));
                // The int cast truncates, e.g. 12.5 becomes "12"; text_price3 supplies the
                // fraction.
                item.put("text_price2", "" + (int) temp.getDouble("price"));
                item.put("text_price3", getSmallPrice(MatchUtils.double2String(temp.getDouble("price"), false)));

                item.put("text_sales", temp.getInt("sales"));

                item.put("click", temp.getString("click"));
                item.put("final_price", MatchUtils.double2String(temp.getDouble("final_price"), true));
                item.put("coupon_url", temp.getString("coupon_url"));
                item.put("coupon", "" + temp.getInt("coupon"));
                item.put("platform", temp.getString("platform"));
                itemData.add(item);

            }
        } catch (AVException e) {
            e.printStackTrace();
            // null marks a failed query, while an empty list means there are no more rows;
            // onPostExecute handles the two differently.
            itemData = null;
        }

        return itemData;
    }

    /**
     * Returns the part after the first dot with the dot kept, e.g. "12.50" gives ".50"; a string
     * with no dot gives ".0".
     */
    private String getSmallPrice(String price) {
        String[] parts = price.split("\\.");
        return parts.length > 1 ? "." + price.split("\\.")[1] : ".0";
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists; otherwise it does nothing.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            View view = getCurrentFocus();
            if (view != null) {
                IBinder token = view.getWindowToken();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Kept as a field; initUI assigns it before handing it to the scroll listener.
     */
    OnScrollListener4RecyclerView.AutoLoadCallBack callBack;

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics services get paired resume and pause calls.
        StatService.onResume(this);
        AVAnalytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        AVAnalytics.onPause(this);
    }

    private class GetDataTask extends AsyncTask<String, Void, List<Map<String, Object>>> {

        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            // A first argument of "getHeader" skips the query and returns null, which
            // onPostExecute handles like a failed load.
            if (params != null && params.length > 0) {
                if (params[0].equals("getHeader")) {
                    return null;
                }
            }
            return getData();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {

            if (result != null) {
                // An empty page leaves the rows untouched and only shows the no-data message.
                // currentPage keeps its advanced value.
                if (result.size() == 0) {
                    mSwipeRefreshWidget.setRefreshing(false);
                    snb.setText("没有数据了");
                    if (!snb.isShown()) {
                        snb.show();
                    }
                    return;
                }

                // Clearing happens only here, so the previous results stay visible until a new
                // search returns rows.
                if (newKeyWord) {
                    mDatas.clear();
                    newKeyWord = false;
                }
                // Later pages then match by title using KeyWord, which checkIntent set to the item
                // id.
                if (autoSearch) {
                    autoSearch = false;
                }

                for (Map<String, Object> temp : result) {
                    mDatas.add(temp);
                }

                mAdapter.notifyDataSetChanged();

            } else {
                // The failed page is asked for again on the next scroll.
                if (currentPage > 1) {
                    currentPage--;
                }
                Constant.printToast(getApplicationContext(), "数据查询失败，请检查网络！");
            }

            // Reached after both a successful load and a failed one.
            mSwipeRefreshWidget.setRefreshing(false);
            snb.dismiss();

            super.onPostExecute(result);
        }
    }


}
