/*
 * Shows a paged list of coupons loaded from the cloud "coupon" table, filtered by the selected tab
 * and ordered by the selected sort item. Tab changes and sort clicks set flags and call sortAgain,
 * which clears mDatas, resets paging and starts a GetDataTask. The task runs getData off the main
 * thread, which builds the query from hotIsSelected, highIsSelected, category, sortKey and
 * sortPriceUp. onPostExecute then appends the rows to mDatas, the list CouponAdapter renders. The
 * scroll listener's callback raises currentPage and loads the next page, and initNumber picks a
 * random page size and start page whenever the category changes.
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

public class CategoryActivityFragment extends Fragment {

    private View rootView;
    private RecyclerView mRecyclerView;
    private CouponAdapter mAdapter;
    /**
     * mDatas is the same list passed to CouponAdapter, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Map<String, Object>> mDatas, data;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private ImageLoader imageLoader;
    private List<AVObject> avObjects;
    private TextView sortDefault, sortSales, sortPrice, sortCoupon;
    private ImageView sortPricePic;
    private List<View> sortViews = new ArrayList<>();
    /**
     * Tab titles in display order: positions 0 and 1 get fixed orderings in onTabSelected, and
     * every later title is used as the category filter text in getData.
     */
    private static String[] tags = {"热卖", "人气", "女装", "美妆", "男装", "女鞋", "包", "饰品", "居家", "美食", "数码", "运动", "百货"};
    /**
     * hotIsSelected takes priority over highIsSelected in getData; only when both are false do the
     * category filter and sortKey apply.
     */
    private boolean hotIsSelected = true;
    private boolean highIsSelected = false;
    private int limit = 30;   // 单次加载量
    /**
     * Pages are counted from 1, and getData skips (currentPage - 1) * limit rows.
     */
    private int currentPage = 1;
    private String sortKey = "ratio";
    /**
     * Entry i pairs with the i-th TextView in sortViews, which is how onSortItemSelected maps the
     * clicked view to a key.
     */
    private String[] sortKeys = new String[]{"ratio", "sales", "price", "coupon"};
    /**
     * True sorts ascending on sortKey, false sorts descending, whichever key is active.
     */
    private boolean sortPriceUp = false;
    private Snackbar snb;
    TabLayout tabLayout;
    private String category, categoryDefault;
    /**
     * When set, the next sortAgain calls initNumber to pick a new page size and start page, then
     * clears the flag.
     */
    private boolean newCategory;
    // The latest load. sortAgain cancels it, so a load of an earlier tab or sort never lands.
    private GetDataTask dataTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; when it is reused, it must first be
        // detached from its old parent, because Android refuses to add a view that already has a
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category, container, false);
            initView(rootView);
            initUIL();
            initNumber();
            selectDefaultCategory();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(View rootView) {
        // The preselected category comes from the hosting activity's intent; selectDefaultCategory
        // consumes it.
        categoryDefault = getActivity().getIntent().getStringExtra("category");
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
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
        // The image goes last because onSortItemSelected stops at size - 1, so it is never cast to
        // TextView.
        sortViews.add(sortPricePic);

        mDatas = new ArrayList<>();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        snb = Snackbar.make(mRecyclerView, "   正在努力加载中...", Snackbar.LENGTH_LONG)
                .setAction("Action", null);

        mSwipeRefreshWidget = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);

        // 添加 Tab分类
        for (String temp : tags) {
            tabLayout.addTab(tabLayout.newTab().setText(temp));
        }
        // 监听 Tab变化
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i("Discount", "onTabSelected: " + tab.getPosition() + tab.getText());
                newCategory = true;
                // Position 0 orders by sales and position 1 by ratio, both over every category and
                // regardless of the sort bar.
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
                // The Boolean tag marks the currently selected sort view; a first click selects it
                // and reloads, while a repeat click only matters for price.
                boolean select = (boolean) v.getTag();
                if (!select) {  //  刚开始选中，只执行一次

                    onSortItemSelected(v, true);
                }else {         //  多次点击相同

                    // A repeated click on the price sort flips the arrow and the direction and
                    // reloads; repeated clicks on the other sorts do nothing.
                    if (v == sortPrice) {

                        if (sortPriceUp) {
                            sortPricePic.setImageResource(R.mipmap.ic_sort_down);
                            sortPriceUp = false;
                        }else {
                            sortPricePic.setImageResource(R.mipmap.ic_sort_up);
                            sortPriceUp = true;
                        }

                        sortAgain();
                    }
                }
            }
        };

        sortDefault.setTag(true);
        // This runs before any click can happen, so every sort TextView has a Boolean tag for the
        // cast in onClick, and it passes false so no load starts here.
        onSortItemSelected(sortDefault, false);
        sortDefault.setOnClickListener(onSortViewClickListener);
        sortSales.setOnClickListener(onSortViewClickListener);
        sortPrice.setOnClickListener(onSortViewClickListener);
        sortCoupon.setOnClickListener(onSortViewClickListener);

        mSwipeRefreshWidget.setColorSchemeResources(R.color.tmall, R.color.taobao, R.color.colorPrimary, R.color.blue);
        mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides the spinner; it does not reload.
                mSwipeRefreshWidget.setRefreshing(false);
            }
        });
        mAdapter = new CouponAdapter(getContext(), mDatas);
        mAdapter.setOnItemClickListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Guards against positions beyond the loaded rows.
                if (position < mDatas.size()) {
                    Intent intent = new Intent(getContext(), TBBrowserActivity.class);
                    intent.putExtra("url", mDatas.get(position).get("click").toString());
                    intent.putExtra("title", mDatas.get(position).get("text_title").toString());
                    intent.putExtra("couponTitle", mDatas.get(position).get("text_title") + "");
                    // The price text joins the integer part and the fraction text; with "12" and
                    // ".5" the extra is "12.5".
                    intent.putExtra("price", mDatas.get(position).get("text_price2").toString() + mDatas.get(position).get("text_price3"));
                    intent.putExtra("final_price", mDatas.get(position).get("final_price") + "");
                    intent.putExtra("click", mDatas.get(position).get("click").toString());
                    intent.putExtra("couponUrl", mDatas.get(position).get("coupon_url") + "");
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new OnScrollListener4RecyclerView(callBack));
    }

    /**
     * 当某个排序项选中时调用
     * @param v 排序所选的view
     * @param newRequest 是否进行新的请求获取数据
     */
    private void onSortItemSelected(View v, boolean newRequest) {

        // Only the four TextViews are visited; the selected one gets the highlight colour and sets
        // sortKey, and the rest are reset to black with a false tag.
        for (int i = 0; i < sortViews.size() - 1; i++) {
            TextView temp = (TextView) sortViews.get(i);

            if (v != temp) {
                temp.setTag(false);
                temp.setTextColor(Color.BLACK);
            }else {
                temp.setTag(true);
                temp.setTextColor(getResources().getColor(R.color.taobao));
                sortKey = sortKeys[i];
            }
        }

        // Choosing price starts ascending with the up arrow, and any other sort resets to
        // descending.
        if (v == sortPrice) {
            sortPricePic.setImageResource(R.mipmap.ic_sort_up);
            sortPriceUp = true;
        } else {
            sortPricePic.setImageResource(R.mipmap.ic_sort_unselected);
            sortPriceUp = false;
        }

        if (newRequest) {
            sortAgain();
        }
    }

    /**
     *  重新获取数据
     */
    private void sortAgain() {

        // The list is emptied and redrawn before the query so rows of the old sort never mix with
        // the new ones.
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        currentPage = 1;
        if (newCategory) {
            initNumber();
            newCategory = false;
        }
        mSwipeRefreshWidget.setRefreshing(true);
        if (dataTask != null) {
            // cancel(false) lets the running query finish, but AsyncTask then skips onPostExecute
            // for the cancelled task.
            dataTask.cancel(false);
        }
        (dataTask = new GetDataTask()).execute();
    }


    /**
     * Tab text must equal the extra exactly. A successful select() fires onTabSelected, which
     * starts the first load. Otherwise the first tab, selected already, is loaded here.
     */
    private void selectDefaultCategory() {
        // 选中指定的分类
        if (categoryDefault != null) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab temp = tabLayout.getTabAt(i);
                if (temp.getText().equals(categoryDefault) && !temp.isSelected()) {
                    Constant.printLog("选中" + i + temp.getText());
                    highIsSelected = false;
                    hotIsSelected = false;
                    temp.select();
                    categoryDefault = null;
                    return;
                }
            }
        }
        // Also reached when no tab text matches, or when the match is the first tab that is
        // already selected.
        newCategory = true;
        sortAgain();
    }

    /**
     * 初始化从服务器获取数据
     * @return  数据
     */
    private List<Map<String, Object>> getData() {

        List<Map<String, Object>> itemData = new ArrayList<>();


        AVQuery<AVObject> query = new AVQuery<>("coupon");

        // Either fixed ordering ignores the category and the sort bar.
        if (hotIsSelected) {
            query.orderByDescending("sales");
        } else if (highIsSelected) {
            query.orderByDescending("ratio");
        } else {
            // whereContains matches the tab text as a substring of the category column.
            query.whereContains("category", category);
            if (sortPriceUp) {
                query.orderByAscending(sortKey);
            }else {
                query.orderByDescending(sortKey);
            }
        }

        query.setLimit(limit);
        // Example: limit 25 and currentPage 3 skip 50 rows and fetch rows 51 to 75.
        query.setSkip((currentPage - 1) * limit);

        try {
            // find() blocks on the network, which is why getData is only run from doInBackground.
            List<AVObject> avObjects = query.find();

            Log.i("Coupon", "all size = " + avObjects.size() + ",limit=" + limit + ",currentPage=" + currentPage);

            for (int i = 0;i < avObjects.size();i++) {
                AVObject temp = avObjects.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put(CouponAdapter.TYPE, CouponAdapter.TYPE_ITEM);
                item.put("image_item", temp.getString("main_pic"));
                item.put("text_title", temp.getString("title"));
                // The integer part is cut off by the cast, so 12.9 gives "12".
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

            // Null tells onPostExecute the query failed, which is distinct from an empty list
            // meaning no more rows.
            itemData = null;
        }

        return itemData;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 新建一个实例
     * @return 实例
     */
    public static WorthFragment newInstance() {
        return new WorthFragment();
    }

    private void initUIL() {
        // The image loader is a process-wide singleton that is set up only once.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(getContext());
            ImageLoader.getInstance().init(configuration);
        }
        imageLoader = ImageLoader.getInstance();
        imageLoader.resume();
    }

    private void initNumber() {
        // 每次限定数量限制与翻页初始页数
        Random ran = new Random();
        // nextInt(15) gives 0 to 14, so limit runs from 20 to 34, and currentPage runs from 1 to
        // 5; e.g. limit 30 with page 4 starts at row 91.
        limit =  20 + ran.nextInt(15);
        currentPage = 1 + ran.nextInt(5);
    }

    private class GetDataTask extends AsyncTask<String, Void, List<Map<String, Object>>> {
        @Override
        protected List<Map<String, Object>> doInBackground(String... params) {
            // Both execute() calls here pass no arguments, so the branch falls through to getData.
            if (params != null && params.length > 0 && params[0].equals("getHeader")) {
                return null;
            }
            else {
                // 请求数据返回
                return getData();
            }
        }
        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            // Call setRefreshing(false) when the list has been refreshed.

            if (result != null) {
                // An empty page stops the spinner and shows the end-of-data message, but leaves
                // currentPage where it is.
                if (result.size() == 0) {

                    mSwipeRefreshWidget.setRefreshing(false);

                    snb.setText("没有数据了");
                    if (!snb.isShown()) {
                        snb.show();
                    }

                    return;
                } else {

                    for (Map<String, Object> temp : result) {
                        mDatas.add(temp);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }else {
                // The failed page is asked for again on the next scroll.
                if (currentPage > 1) {
                    // Stepping back never goes below page 1.
                    currentPage--;
                }
                Constant.printToast(getContext(), "数据查询失败，请检查网络！");
            }
            mSwipeRefreshWidget.setRefreshing(false);
            snb.dismiss();
            super.onPostExecute(result);
        }
    }

    private String getSmallPrice(String price) {
        // Returns the fraction with its dot: "12.50" gives ".50", and "12" without a dot gives
        // ".0".
        String[] s = price.split("\\.");
        String result = ".0";

        if (s.length > 1) {
            result = "." + price.split("\\.")[1];
        }

        return result;
    }

    // 滚动的回调
    OnScrollListener4RecyclerView.AutoLoadCallBack callBack = new OnScrollListener4RecyclerView.AutoLoadCallBack() {
        @Override
        public void execute() {
            // One load at a time: a scroll while one runs loads nothing.
            if (dataTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            mSwipeRefreshWidget.setRefreshing(true);
            // The page number is raised before the task starts so that getData reads the new
            // value.
            currentPage++;
            (dataTask = new GetDataTask()).execute();

            snb.setText("   正在努力加载中...");
            snb.show();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // onFragmentEnd pairs with onFragmentStart in onResume under the same page name, marking a
        // visit to this page.
        AVAnalytics.onFragmentEnd("分类浏览");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("分类浏览");
    }

}
