/*
 * Shows a scrolling list of coupon items pulled from cloud tables through AVQuery, with a banner
 * header on top and a search hint bar. onCreateView builds the view once, picks a random page
 * size, start page and sort key with initNumber, and starts two GetDataTasks: one for the header
 * and one for the first page. Each task runs its queries in doInBackground. onPostExecute then, on
 * the main thread, appends the rows to mDatas, refreshes the adapter, updates the hint text and
 * stops the spinner. Scrolling near the end fires callBack, which moves currentPage forward and
 * starts another task; a failed load moves the page back.
 */
package com.zentafen.coupon.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.zentafen.coupon.Constant;
import com.zentafen.coupon.R;
import com.zentafen.coupon.adapter.CouponAdapter;
import com.zentafen.coupon.adapter.OnScrollListener4RecyclerView;
import com.zentafen.coupon.util.MatchUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CouponFragment extends Fragment {
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;
    private ArrayList<Map<String, Object>> mDatas;
    private CouponAdapter mAdapter;
    private View rootView;
    private ImageLoader imageLoader;
    /**
     * limit, currentPage and key are overwritten by initNumber before the first query; they are
     * the page size, the 1-based page number and the field to sort by in descending order.
     */
    private int limit = 40;
    private int currentPage = 1;
    private String key = "ratio";
    /**
     * Static, so it is shared by all instances; getData4SearchHint writes it on a background
     * thread and onPostExecute reads it on the main thread.
     */
    public static String searchHint = "先领券，再下单";
    private TextView main_search_word;

    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, container, false);
            initUIL();
            initNumber();
            main_search_word = (TextView) rootView.findViewById(R.id.main_search_word);
            main_search_word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    startActivity(intent);
                }
            });

            mSwipeRefreshWidget = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
            mSwipeRefreshWidget.setColorSchemeResources(R.color.tmall, R.color.taobao, R.color.colorPrimary, R.color.blue);
            mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh only stops the spinner; it reloads nothing.
                    mSwipeRefreshWidget.setRefreshing(false);
                }
            });
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_recyclerview);
            mDatas = new ArrayList<>();
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new CouponAdapter(getContext(), mDatas);
            mAdapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Position 0 is the header row, which has no "click" or price keys, so taps
                    // there are ignored.
                    if (position >= 1 && position < mDatas.size()) {
                        Intent intent = new Intent(getContext(), TBBrowserActivity.class);
                        intent.putExtra("url", mDatas.get(position).get("click").toString());
                        intent.putExtra("title", mDatas.get(position).get("text_title").toString());
                        // Concatenating with "" turns a missing value into the text "null",
                        // whereas the toString() calls throw NullPointerException when the key is
                        // missing or null.
                        intent.putExtra("couponTitle", "" + mDatas.get(position).get("text_title"));
                        // Joins the integer part and the fraction part stored by getData: for a
                        // formatted price of "12.50" these are "12" and ".50", which gives
                        // "12.50".
                        intent.putExtra("price", mDatas.get(position).get("text_price2").toString() + mDatas.get(position).get("text_price3"));
                        intent.putExtra("final_price", "" + mDatas.get(position).get("final_price"));
                        intent.putExtra("click", mDatas.get(position).get("click").toString());
                        intent.putExtra("couponUrl", "" + mDatas.get(position).get("coupon_url"));
                        startActivity(intent);
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            // 给recyclerview添加上拉加载
            mRecyclerView.addOnScrollListener(new OnScrollListener4RecyclerView(callBack));

            // Converts 24dp to pixels for this screen; at a density of 2.0 the spinner sits 48 px
            // from the top.
            mSwipeRefreshWidget.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            // The spinner stays on until a task finishes; whichever of the two tasks finishes
            // first turns it off.
            mSwipeRefreshWidget.setRefreshing(true);

            // The header task is started first; execute() runs tasks one at a time by default, so
            // the header map is added first and sits at position 0.
            new GetDataTask().execute("getHeader");
            new GetDataTask().execute();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static CouponFragment newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", content);
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initUIL() {
        // The loader is a process-wide singleton, so it is configured only if no earlier code has
        // set it up; later fragments reuse it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getContext());
            ImageLoader.getInstance().init(configuration);
        }
        imageLoader = ImageLoader.getInstance();
        imageLoader.resume();
    }

    /**
     * limit is nextInt(45) + 25, which gives 25 to 69; an even value is bumped to odd, so 46
     * becomes 47 and 68 becomes 69. currentPage falls in 1 to 6. Sort draws 0 and 4 pick "ratio",
     * 1 picks "reward" and 3 picks "sales", while a draw of 2 keeps the current key.
     */
    private void initNumber(){
        Random ran = new Random();
        limit = ran.nextInt(45) + 25;
        if ((limit % 2) == 0) {
            limit++;
        }
        currentPage = ran.nextInt(6) + 1;
        int temp = ran.nextInt(5);
        switch (temp) {
            case 0:
                key = "ratio";
                break;
            case 1:
                key = "reward";
                break;
            case 3:
                key = "sales";
                break;
            case 4:
                key = "ratio";
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the background thread as part of the header task; it fetches the most recently
     * updated row, at most one, and takes its "hint".
     */
    private void getData4SearchHint() {
        String hint = searchHint;
        AVQuery<AVObject> query = new AVQuery<>("search_hint");
        query.orderByDescending("updatedAt");
        query.limit(1);
        List<AVObject> avObject;
        try {
            avObject = query.find();
            for (int i = 0; i < avObject.size(); i++) {
                hint = avObject.get(i).getString("hint");
            }
        } catch (AVException e) {
            e.printStackTrace();
        }
        // On a query error, an empty result or a null "hint" field, the previous hint is kept.
        if (hint != null) {
            searchHint = hint;
        }
    }

    /**
     * Returns a one-element list holding the header map, whose three lists line up by index, one
     * banner per index. A banner query error leaves the lists empty but still returns the header,
     * so it never triggers the failure toast.
     */
    private List<Map<String, Object>> getData4Header() {
        getData4SearchHint();
        List<Map<String, Object>> itemData = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        List<String> urls = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<String> clicks = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>("banner");
        try {
            List<AVObject> avObject = query.find();
            for (int i = 0; i < avObject.size(); i++) {
                AVObject temp = avObject.get(i);
                titles.add(temp.getString("title"));
                clicks.add(temp.getString("click"));
                urls.add(temp.getString("pic_url"));
            }
        } catch (AVException e) {
            e.printStackTrace();
        }
        item.put(CouponAdapter.TYPE, CouponAdapter.TYPE_HEADER);
        item.put("images", urls);
        item.put("titles", titles);
        item.put("clicks", clicks);
        itemData.add(item);
        return itemData;
    }

    /**
     * Loads one page sorted by key. On a query error it returns null, which onPostExecute reports
     * as a network failure.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> itemData = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>("coupon");
        query.orderByDescending(key);
        query.setLimit(limit);
        // Skips the rows of earlier pages; with page 3 and limit 41, 82 rows are skipped. limit is
        // fixed for the fragment's lifetime, so the pages do not overlap.
        query.setSkip((currentPage - 1) * limit);
        try {
            List<AVObject> avObjects = query.find();
            Log.i("Coupon", "all size = " + avObjects.size() + ",sortKey = " + key + ",limit = " + limit + ",currentPage = " + currentPage);
            for (int i = 0; i < avObjects.size(); i++) {
                AVObject temp = avObjects.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put(CouponAdapter.TYPE, CouponAdapter.TYPE_ITEM);
                item.put("image_item", temp.getString("main_pic"));
                item.put("text_title", temp.getString("title"));
                // The cast drops the fraction, so 19.9 is stored as "19"; the fraction goes in
                // text_price3.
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
            itemData = null;
        }
        return itemData;
    }

    /**
     * A field initializer, so it exists before onCreateView passes it to the scroll listener. It
     * moves to the next page before loading, and onPostExecute undoes that if the load fails.
     */
    OnScrollListener4RecyclerView.AutoLoadCallBack callBack = new OnScrollListener4RecyclerView.AutoLoadCallBack() {
        @Override
        public void execute() {
            mSwipeRefreshWidget.setRefreshing(true);
            currentPage++;
            new GetDataTask().execute();
        }
    };

    private class GetDataTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            // Only a first argument of "getHeader" loads the header; no argument or any other
            // value loads a page of coupons.
            if (params != null && params.length > 0 && params[0].equals("getHeader")){
                return getData4Header();
            }else {
                return getData();
            }
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            if(result != null) {
                // Rows are appended in the order tasks finish, so each new page goes below the
                // rows already shown.
                for (Map<String, Object> temp : result) {
                    mDatas.add(temp);
                }
                mAdapter.notifyDataSetChanged();
                imageLoader.resume();
            } else {
                // The failed page is asked for again on the next scroll.
                if (currentPage > 1) {
                    // currentPage never drops below 1, so the skip value stays non-negative.
                    currentPage--;
                }
                Constant.printToast(getContext(), "数据查询失败，请检查网络！");
            }
            // Runs after every task, whether it succeeded or failed, so the bar shows the latest
            // hint fetched by the header task.
            main_search_word.setText(searchHint);
            mSwipeRefreshWidget.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

    /**
     * Splits on a literal dot, since the dot is escaped in the regex; "12.50" gives ".50", and a
     * price with no dot gives "".
     */
    private String getSmallPrice(String price) {
        String[] s = price.split("\\.");
        return (s.length > 1) ? ("." + price.split("\\.")[1]) : "";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics timing begun in onResume under the same page name, so each visible
        // period is counted once.
        AVAnalytics.onFragmentEnd("首页");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("首页");
    }
}
