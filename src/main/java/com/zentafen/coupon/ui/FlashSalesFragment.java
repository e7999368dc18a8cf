/*
 * Shows a two-column grid of discounted items from the tbHighReward cloud class, page by page,
 * with an optional title search. onCreateView builds the view once. After that, searchAgain or the
 * scroll callback starts a GetDataTask. The task's getData runs a blocking AVQuery in the
 * background and turns each row into a map for the adapter, and onPostExecute appends those maps
 * to mDatas on the main thread. The fields limit, currentPage, key and KeyWord are shared by all
 * of these and decide which slice of results is fetched. A search must set newKeyWord before
 * calling searchAgain, so paging restarts at page 1 and the next non-empty result replaces the
 * list.
 */
package com.zentafen.coupon.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.zentafen.coupon.Constant;
import com.zentafen.coupon.R;
import com.zentafen.coupon.adapter.OnScrollListener4RecyclerView;
import com.zentafen.coupon.adapter.RecyclerViewGridLayoutAdapter4FlashSales;
import com.zentafen.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FlashSalesFragment extends Fragment {
    private Snackbar snb;
    private RecyclerView mRecyclerView;
    private RecyclerViewGridLayoutAdapter4FlashSales mAdapter;
    /**
     * Rows shown in the grid; the adapter is built over this same list, so onPostExecute only adds
     * to it and then notifies the adapter.
     */
    private ArrayList<Map<String, Object>> mDatas;

    private EditText searchEditText;
    private ImageView editClear;
    private TextView searchBtn;

    /**
     * Page size; initNumber replaces this with an odd number from 21 to 35 before the first query.
     */
    private int limit = 30;
    /**
     * Page number starting at 1; getData skips (currentPage - 1) * limit rows, and the scroll
     * callback raises it before each load.
     */
    private int currentPage = 1;
    /**
     * Column the query sorts on, in descending order.
     */
    private String key = "ratio";

    private SwipeRefreshLayout mSwipeRefreshWidget;

    /**
     * Title filter for the query; null means no filter.
     */
    private String KeyWord = null;
    /**
     * Set by a search so searchAgain restarts at page 1 and the next non-empty result replaces the
     * list instead of being appended.
     */
    private boolean newKeyWord;

    private ImageLoader imageLoader;
    private View rootView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so this setup and the first load run once per fragment
        // instance; later calls only hand back the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tb_flash_sales, container, false);

            initUIL();
            // Must run before the first searchAgain so the query uses the randomized limit, start
            // page and sort key.
            initNumber();
            mDatas = new ArrayList<>();
            searchEditText = (EditText) rootView.findViewById(R.id.main_search_edit);
            editClear = (ImageView) rootView.findViewById(R.id.main_search_clear);
            searchBtn = (TextView) rootView.findViewById(R.id.main_search_submit);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_recyclerview);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

            mAdapter = new RecyclerViewGridLayoutAdapter4FlashSales(getContext(), mDatas);
            mAdapter.setOnItemClickListener(new RecyclerViewGridLayoutAdapter4FlashSales.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Only positions inside mDatas open the in-app browser, with that item's click
                    // link and title.
                    if (position < mDatas.size()) {
                        Intent intent = new Intent(getContext(), TBBrowserActivity.class);
                        intent.putExtra("url", mDatas.get(position).get("click").toString());
                        intent.putExtra("title", mDatas.get(position).get("text_title").toString());
                        startActivity(intent);
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);

            // The scroll listener calls callBack to load the next page.
            mRecyclerView.addOnScrollListener(new OnScrollListener4RecyclerView(callBack));

            searchEditText.setHint(CouponFragment.searchHint);
            searchEditText.setCursorVisible(false);

            searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchEditText.setCursorVisible(true);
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
                    // An empty box clears the filter, so searching with no text reloads page 1 of
                    // the unfiltered list.
                    if (temp != null && !temp.equals("")) {
                        KeyWord = temp;
                    } else {
                        KeyWord = null;
                    }
                    newKeyWord=true;
                    searchEditText.setCursorVisible(false);
                    closeInputMethod();
                    searchAgain();
                }
            });

            mSwipeRefreshWidget = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
            mSwipeRefreshWidget.setColorSchemeResources(R.color.tmall, R.color.taobao, R.color.colorPrimary, R.color.blue);
            mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Pull-to-refresh only hides the spinner; it does not fetch again.
                    mSwipeRefreshWidget.setRefreshing(false);
                }
            });
            // One Snackbar is reused for both the loading message and the no-more-data message.
            snb = Snackbar.make(mRecyclerView, "   正在努力加载中...", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);
            searchAgain();
        } else {

            // A view can have only one parent, so the cached view is removed from its old
            // container before it is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void searchAgain() {
        // Without a new keyword the current page is kept, so the very first load fetches the
        // random start page chosen by initNumber.
        if (newKeyWord) {
            currentPage = 1;
        }
        mSwipeRefreshWidget.setRefreshing(true);
        new GetDataTask().execute();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public static FlashSalesFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        FlashSalesFragment fragment = new FlashSalesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initUIL() {
        // The ImageLoader singleton is configured with defaults only once per process; later
        // fragments reuse it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getContext());
            ImageLoader.getInstance().init(configuration);
        }
        imageLoader = ImageLoader.getInstance();
        imageLoader.resume();
    }

    private void initNumber() {
        Random ran = new Random();
        /**
         * 限制查询数量，20-35
         */
        limit = ran.nextInt(15) + 20;
        // nextInt(15) + 20 gives 20 to 34, and an even draw such as 24 becomes 25, so limit always
        // ends up odd, from 21 to 35.
        if (limit % 2 == 0) {
            limit++;
        }

        /**
         * 当前所在页数 1-3
         */
        currentPage = ran.nextInt(3) + 1;

        /**
         * 查询的参数，ratio 则为佣金率；reward：最高优惠券；sales：热销
         */
        int temp = ran.nextInt(5);
        // Case 2 keeps the current key, which is still the initial ratio because initNumber runs
        // once per instance; so ratio has 3 chances in 5, and reward and sales 1 in 5 each.
        switch (temp) {
            case 0:
                key = "ratio";
                break;
            case 1:
                key = "reward";
                break;
            case 2:
                break;
            case 3:
                key = "sales";
                break;
            case 4:
                key = "ratio";
                break;
        }
    }

    OnScrollListener4RecyclerView.AutoLoadCallBack callBack = new OnScrollListener4RecyclerView.AutoLoadCallBack() {
        @Override
        public void execute() {
            mSwipeRefreshWidget.setRefreshing(true);
            // The page is raised before the task starts so getData skips the rows already shown;
            // onPostExecute steps it back if the query fails.
            currentPage++;
            snb.setText("   正在努力加载中...");
            snb.show();
            new GetDataTask().execute();
        }
    };

    /**
     * Runs getData off the main thread, because AVQuery.find blocks on the network, then merges
     * the result on the main thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {

            if (result != null) {
                // An empty page leaves the list, the page number and newKeyWord untouched and only
                // shows the no-more-data message.
                if (result.size() == 0) {
                    mSwipeRefreshWidget.setRefreshing(false);
                    snb.setText("没有数据了");
                    if (!snb.isShown()) {
                        snb.show();
                    }
                    return;
                }
                // A search result replaces the old rows here rather than when the search starts,
                // so the old list stays visible while the query runs.
                if (newKeyWord) {
                    mDatas.clear();
                    newKeyWord = false;
                }
                for (Map<String, Object> temp : result) {
                    mDatas.add(temp);
                }
                mAdapter.notifyDataSetChanged();
                imageLoader.resume();
            } else {
                // The failed page is asked for again on the next scroll.
                if (currentPage > 1) {
                    currentPage--;
                }
                Constant.printToast(
                        getContext(), "数据查询失败，请检查网络！");
            }

            // Reached after a successful append and after a failure, to stop the spinner and hide
            // the loading message.
            mSwipeRefreshWidget.setRefreshing(false);
            snb.dismiss();
            super.onPostExecute(result);
        }
    }


    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();
        AVQuery<AVObject> query = new AVQuery<>("tbHighReward");

        if (KeyWord != null) {
            query.whereContains("title", KeyWord);
        }
        query.orderByDescending(key);
        query.setLimit(limit);
        // Example: with limit 25 and currentPage 3, the query skips 50 rows and returns rows 51 to
        // 75 of the sorted result.
        query.setSkip((currentPage - 1) * limit);
        try {
            List<AVObject> avObjects = query.find();
            Log.i("Coupon", "all size = " + avObjects.size() + ",limit = " + limit + ",currentPage = " + currentPage);
            Map<String, Object> item;
            for (int i = 0; i < avObjects.size(); i++) {

                AVObject temp = avObjects.get(i);

                item = new HashMap<>();
                // Marks the map as an ordinary grid item for the adapter's view type.
                item.put(RecyclerViewGridLayoutAdapter4FlashSales.TYPE, RecyclerViewGridLayoutAdapter4FlashSales.TYPE_ITEM);
                item.put("image_item", temp.getString("main_pic"));
                item.put("text_title", temp.getString("title"));

                // The price is split at the dot: "12.50" gives "12" here and ".50" from
                // getSmallPrice.
                item.put("text_price2", temp.getString("price").split("\\.")[0]);
                item.put("text_price3", getSmallPrice(temp.getString("price")));
                item.put("text_sales", temp.getInt("sales"));
                item.put("click", temp.getString("click"));
                item.put("rest_time", getRestTime(temp.getString("act_end")));
                itemData.add(item);
            }
        } catch (AVException e) {
            e.printStackTrace();
            // null marks a failed query, which onPostExecute reports as a network error.
            itemData = null;
        }
        return itemData;
    }

    private String getRestTime(String act_end) {
        // Adds one hour to the parsed end time, then counts whole days left by integer division.
        // For example, 36 hours left gives 1 day and anything under 24 hours gives 0; a time
        // already past gives the ended label.
        long time = TimeUtil.getTimeMillis(act_end, "yyyy-MM-dd HH:mm:ss") + 60 * 60 * 1000;
        long rest = time - System.currentTimeMillis();
        return rest > 0 ? "剩余" + rest / (24 * 3600 * 1000) + "天" : "已结束";
    }

    private void closeInputMethod(){
        //获取InputMethodManager系统服务
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and some view has focus, using
        // that view's window token.
        boolean isOpen=imm.isActive();
        if(isOpen && getActivity().getCurrentFocus() != null) {
            /**
             * 动态隐藏软键盘
             */
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private String getSmallPrice(String price){
        String[] s=price.split("\\.");
        // Returns the text after the first dot, with the dot in front, or ".0" when there is no
        // dot: "9.90" gives ".90" and "9" gives ".0".
        return s.length>1?"."+price.split("\\.")[1]:".0";
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment's end and start are reported to AVAnalytics under the same label, paired
        // with onResume.
        AVAnalytics.onFragmentEnd("限时抢");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("限时抢");
    }
}
