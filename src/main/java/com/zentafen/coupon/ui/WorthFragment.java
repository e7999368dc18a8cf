/*
 * Shows a paged, sortable coupon list with category tabs, a pull-to-refresh gesture and loading of
 * more rows when the list is scrolled to its end. Tab choices set category, hotIsSelected and
 * highIsSelected, sort buttons set sortKey and sortPriceUp, and both call sortAgain, which clears
 * mDatas and starts a GetDataTask. Reaching the end of the list runs callBack, which advances
 * currentPage and starts another task. Each task runs getData in the background, building one
 * query from those fields plus limit and currentPage, and onPostExecute appends the rows to
 * mDatas, which the CouponAdapter shares. The root view is kept and reused, so setup runs once per
 * fragment instance.
 */
package com.zentafen.coupon.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class WorthFragment extends Fragment {


    /**
     * Tab labels in tab order. Positions 0 and 1 choose fixed orderings; every later label is
     * itself the text matched against the "category" column.
     */
    private static String[] tags = {"热卖", "人气", "女装", "美妆", "男装", "女鞋", "包", "饰品", "居家", "美食", "数码", "运动", "百货"};
    private View rootView;
    private TextView sortDefault, sortSales, sortPrice, sortCoupon;
    private ImageView sortPricePic;
    private ArrayList<Map<String, Object>> data;
    /**
     * Holds the four sort text views, then the price arrow image last. onSortItemSelected loops
     * over all but the last entry and casts each to TextView, so the arrow must stay at the end
     * and the text views must keep the order of sortKeys.
     */
    private List<View> sortViews = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ArrayList<Map<String, Object>> mDatas;
    private CouponAdapter mAdapter;
    /**
     * Set only by tab selection, and at most one of the two is true; when both are false, getData
     * filters by category and uses sortKey.
     */
    private boolean hotIsSelected = true, highIsSelected = false;
    /**
     * Together these give the query window: skip = (currentPage - 1) * limit rows, then at most
     * limit rows.
     */
    private int limit = 30, currentPage = 1;
    private String category, sortKey = "ratio";
    /**
     * Index i is the column used when the i-th entry of sortViews is selected.
     */
    private String[] sortKeys = {"ratio", "sales", "price", "coupon"};
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private ImageLoader imageLoader;
    /**
     * newCategory makes the next sortAgain randomize limit and page, and starts true so the first
     * load is randomized too. sortPriceUp is set true only while the price sort is selected with
     * its arrow up, and getData then sorts ascending.
     */
    private boolean newCategory = true, sortPriceUp = false;
    /**
     * One Snackbar reused for both the loading and the end-of-data messages; its text is replaced
     * before each show.
     */
    private Snackbar snb;
    /**
     * The latest load. sortAgain cancels it, so a load of an earlier tab or sort never lands.
     */
    private GetDataTask dataTask;
    /**
     * Fired when the list scrolls to the end, unless a load is still running. The page is
     * advanced before the task starts, so getData skips past the rows already shown.
     */
    OnScrollListener4RecyclerView.AutoLoadCallBack callBack = new OnScrollListener4RecyclerView.AutoLoadCallBack() {
        @Override
        public void execute() {
            // A load is still running or waiting, so this scroll is ignored. dataTask is never
            // null here, because onCreateView calls sortAgain in the same main-thread pass that
            // registers this callback.
            if (dataTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            mSwipeRefreshWidget.setRefreshing(true);
            currentPage++;
            (dataTask = new GetDataTask()).execute();
            snb.setText("   正在努力加载中...");
            snb.show();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // First creation builds everything and starts the first load; on later calls the same view
        // and its loaded rows are returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tb_worth, container, false);
            initView(rootView);
            initUIL();
            initNumber();
            sortAgain();
        } else {
            // A view can have only one parent, so it is detached from the previous container
            // before being returned; adding a view that still has a parent throws.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(View rootView) {
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        sortDefault = (TextView) rootView.findViewById(R.id.sort_default);
        sortSales = (TextView) rootView.findViewById(R.id.sort_sales);
        sortPrice = (TextView) rootView.findViewById(R.id.sort_price);
        sortPricePic = (ImageView) rootView.findViewById(R.id.sort_price_pic);
        sortCoupon = (TextView) rootView.findViewById(R.id.sort_coupon);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_recyclerview);
        sortViews.add(sortDefault);
        sortViews.add(sortSales);
        sortViews.add(sortPrice);
        sortViews.add(sortCoupon);
        sortViews.add(sortPricePic);
        mDatas = new ArrayList<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        snb = Snackbar.make(mRecyclerView, "   正在努力加载中...", Snackbar.LENGTH_LONG)
                .setAction("Action", null);

        mSwipeRefreshWidget = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);

        for (String temp : tags) {
            tabLayout.addTab(tabLayout.newTab().setText(temp));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i("Discount", "onTabSelected: " + tab.getPosition() + tab.getText());

                // A tab change makes sortAgain pick a new random limit and starting page.
                newCategory = true;

                // Position 0 orders all coupons by sales and position 1 by ratio, both without a
                // category filter; any other tab filters by its own label.
                if (tab.getPosition() == 0) {
                    category = null;
                    hotIsSelected = true;
                    highIsSelected = false;
                } else if (tab.getPosition() == 1) {
                    category = null;
                    highIsSelected = true;
                    hotIsSelected = false;
                } else {
                    category = tab.getText().toString();
                    hotIsSelected = false;
                    highIsSelected = false;
                }

                sortAgain();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        View.OnClickListener onSortViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is a Boolean that is true only for the selected sort view, set for every
                // text view by onSortItemSelected before any click. Clicking an unselected view
                // selects it and reloads; clicking the selected price view flips its direction and
                // reloads; clicking any other selected view does nothing.
                boolean select = (boolean) v.getTag();
                if (!select) {
                    onSortItemSelected(v, true);
                } else if (v == sortPrice) {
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
        };
        // Marks the default sort as selected without loading, since onCreateView starts the first
        // load itself through sortAgain.
        sortDefault.setTag(true);
        onSortItemSelected(sortDefault, false);
        sortDefault.setOnClickListener(onSortViewClickListener);
        sortSales.setOnClickListener(onSortViewClickListener);
        sortPrice.setOnClickListener(onSortViewClickListener);
        sortCoupon.setOnClickListener(onSortViewClickListener);

        //下拉刷新颜色
        mSwipeRefreshWidget.setColorSchemeResources(R.color.tmall, R.color.taobao, R.color.colorPrimary, R.color.blue);
        //下拉刷新事件监听
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The gesture only stops the spinner; no rows are reloaded.
                mSwipeRefreshWidget.setRefreshing(false);
            }
        });

        mAdapter = new CouponAdapter(getContext(), mDatas);
        mAdapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < mDatas.size()) {
                    Intent intent = new Intent(getContext(), TBBrowserActivity.class);
                    intent.putExtra("url", mDatas.get(position).get("click").toString());
                    intent.putExtra("title", mDatas.get(position).get("text_title").toString());
                    intent.putExtra("couponTitle", "" + mDatas.get(position).get("text_title"));
                    // Rejoins the two price parts, e.g. "12" and ".5" give "12.5".
                    intent.putExtra("price", mDatas.get(position).get("text_price2").toString() + mDatas.get(position).get("text_price3"));
                    intent.putExtra("final_price", "" + mDatas.get(position).get("final_price"));
                    intent.putExtra("click", mDatas.get(position).get("click").toString());
                    intent.putExtra("couponUrl", "" + mDatas.get(position).get("coupon_url"));
                    startActivity(intent);
                }
            }
        });
        //绑定适配器
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new OnScrollListener4RecyclerView(callBack));
    }

    private void onSortItemSelected(View v, boolean sort) {
        // Runs over the text views only, leaving out the trailing arrow. The matching index picks
        // the sort column, e.g. sortSales at index 1 sets sortKey to "sales".
        for (int i = 0; i < sortViews.size() - 1; i++) {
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
        // Selecting price starts in ascending order with the up arrow; any other sort shows the
        // neutral arrow and clears sortPriceUp, so getData sorts descending.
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
     * Clears the list and restarts at page 1. For a new category, initNumber then replaces both
     * page and limit, so the first page shown is a random offset. A load still running is
     * cancelled.
     */
    private void sortAgain() {
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        currentPage = 1;
        if (newCategory) {
            initNumber();
            newCategory = false;
        }
        mSwipeRefreshWidget.setRefreshing(true);
        if (dataTask != null) {
            dataTask.cancel(false);
        }
        (dataTask = new GetDataTask()).execute();
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> itemData = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>("coupon");
        // The two fixed tabs ignore the sort buttons entirely; only category tabs use sortKey and
        // sortPriceUp.
        if (hotIsSelected) {
            query.orderByDescending("sales");
        } else if (highIsSelected) {
            query.orderByDescending("ratio");
        } else {
            query.whereContains("category", category);
            if (sortPriceUp) {
                query.orderByAscending(sortKey);
            } else {
                query.orderByDescending(sortKey);
            }
        }
        query.setLimit(limit);
        // For example, limit 25 and currentPage 3 skip 50 rows and return at most rows 51 to 75.
        query.setSkip((currentPage - 1) * limit);
        try {
            List<AVObject> avObjects = query.find();
            Log.i("Coupon", "all size = " + avObjects.size() + ",limit=" + limit + ",currentPage=" + currentPage);
            for (int i = 0; i < avObjects.size(); i++) {
                AVObject temp = avObjects.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put(CouponAdapter.TYPE, CouponAdapter.TYPE_ITEM);
                item.put("image_item", temp.getString("main_pic"));
                item.put("text_title", temp.getString("title"));
                // The cast truncates, e.g. 12.5 gives "12". The fraction is added separately as
                // text_price3.
                item.put("text_price2", "" + (int) temp.getDouble("price"));
                // The fraction digits are taken from the MatchUtils text by getSmallPrice, which
                // gives ".0" when that text has no dot.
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

    private class GetDataTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            // With "getHeader" as the first parameter the task queries nothing and returns null,
            // which onPostExecute handles as a failed load; the execute calls in this class pass
            // no parameters, so they all reach getData.
            if (params != null && params.length > 0 && params[0].equals("getHeader")) {
                return null;
            } else {
                return getData();
            }
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            if (result != null) {
                // An empty page means no more rows: the spinner stops, the end-of-data message is
                // shown unless one is already visible, and the list is left unchanged.
                if (result.size() == 0) {
                    mSwipeRefreshWidget.setRefreshing(false);
                    snb.setText("没有数据了");
                    if (!snb.isShown())
                        snb.show();
                    return;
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
                Constant.printToast(getContext(), "数据查询失败，请检查网络！");
            }
            mSwipeRefreshWidget.setRefreshing(false);
            snb.dismiss();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static WorthFragment newInstance() {
        return new WorthFragment();
    }

    private void initUIL() {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                    .createDefault(getContext());
            ImageLoader.getInstance().init(configuration);
        }
        imageLoader = ImageLoader.getInstance();
        imageLoader.resume();
    }

    private void initNumber() {
        Random ran = new Random();
        // nextInt(15) gives 0 to 14, so limit is 20 to 34, and currentPage is 1 to 6; e.g. limit
        // 20 on page 6 skips the first 100 rows.
        limit = ran.nextInt(15) + 20;
        currentPage = ran.nextInt(6) + 1;
    }

    /**
     * Same rule as in the search screen: "12.5" gives ".5" and text without a dot gives ".0".
     */
    private String getSmallPrice(String price) {
        String[] s = price.split("\\.");
        return s.length > 1 ? "." + price.split("\\.")[1] : ".0";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page session that onResume starts, so each visible period is recorded
        // once.
        AVAnalytics.onFragmentEnd("值得买");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("值得买");
    }
}
