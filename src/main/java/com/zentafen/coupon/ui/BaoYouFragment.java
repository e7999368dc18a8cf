/*
 * Shows a two-column grid of coupon rows read with AVQuery, with two tabs that pick the table, a
 * search box that filters by title, and more rows loaded on scroll. Each load is a GetDataTask.
 * Its getData builds the query on a worker thread from the shared fields tableName, KeyWord, key,
 * limit and currentPage. Its onPostExecute then either replaces or appends to mDatas, depending on
 * the newKeyWord and newTable flags. searchAgain and the search button cancel any running load and
 * start a fresh one, while the scroll callback starts a load only after the last one has finished.
 */
package com.zentafen.coupon.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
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
import com.zentafen.coupon.adapter.RecyclerViewGridLayoutAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BaoYouFragment extends Fragment {
    /**
     * Page size. initNumber resets it to an odd number from 21 to 35.
     */
    private int limit = 30;
    /**
     * 1-based page number. getData skips (currentPage - 1) * limit rows.
     */
    private int currentPage = 1;
    /**
     * Field the query sorts on, in descending order.
     */
    private String key = "ratio";
    private String tableName = "tb99";
    private ImageLoader imageLoader;
    private String KeyWord;
    private ArrayList<Map<String, Object>> mDatas;
    private RecyclerViewGridLayoutAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Set when the next non-empty result must replace mDatas rather than be appended to it.
     * onPostExecute clears both flags together.
     */
    private boolean newKeyWord;
    private boolean newTable;
    // The latest load. A new search or tab cancels it, so rows of an earlier one never land.
    private GetDataTask dataTask;
    private Snackbar snb;
    private View rootView;
    private RecyclerView mRecyclerView;
    private EditText searchEditText;
    private TextView searchBtn;
    private ImageView editClear;
    private List<AVObject> avObjects;
    /**
     * Tab labels. The tab listener maps tab 0 to table tb99 and tab 1 to tbmax20.
     */
    private static String[] tags = new String[]{"9.9", "19.9"};
    /**
     * Runs when scrolling reaches the end, unless a load is still running: it fetches the next
     * page, and onPostExecute appends it because neither "new" flag is set.
     */
    OnScrollListener4RecyclerView.AutoLoadCallBack callBack = new OnScrollListener4RecyclerView.AutoLoadCallBack() {
        @Override
        public void execute() {
            // Status is not FINISHED while a load is pending or running, so extra scroll events
            // neither stack tasks nor move currentPage past a page that has not arrived.
            if (dataTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            mSwipeRefreshWidget.setRefreshing(true);
            currentPage++;
            snb.setText("   正在努力加载中...");
            snb.show();
            (dataTask = new GetDataTask()).execute();
        }
    };

    @Override
    @TargetApi(23)
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view tree is built once and kept in rootView, so a recreated fragment view reuses
        // the same tree and its loaded rows.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_tb_baoyou, container, false);
            initUIL();
            initNumber();
            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            searchEditText = (EditText) rootView.findViewById(R.id.main_search_edit);
            editClear = (ImageView) rootView.findViewById(R.id.main_search_clear);
            searchBtn = (TextView) rootView.findViewById(R.id.main_search_submit);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.id_recyclerview);
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            mDatas = new ArrayList<>();
            searchEditText.setHint(CouponFragment.searchHint);
            // The cursor stays hidden until the field is tapped, and it is hidden again after a
            // search.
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
                    // Every search sets newKeyWord so the next result replaces the list, and
                    // restarts at page 1. An empty one lists all rows again.
                    if (temp != null && !temp.equals("")) {
                        KeyWord = temp;
                        closeInputMethod();
                        newKeyWord = true;
                    } else {
                        KeyWord = null;
                        newKeyWord = true;
                    }
                    currentPage = 1;
                    searchEditText.setCursorVisible(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    // The first searchAgain call in this method has already set dataTask before
                    // any click can arrive. cancel(false) lets the background query finish, but
                    // AsyncTask then skips onPostExecute, so the stale rows are dropped.
                    dataTask.cancel(false);
                    (dataTask = new GetDataTask()).execute();
                }
            });
            for (String temp : tags) {
                tabLayout.addTab(tabLayout.newTab().setText(temp));
            }
            mAdapter = new RecyclerViewGridLayoutAdapter(getContext(), mDatas);
            mAdapter.setOnItemClickListener(new RecyclerViewGridLayoutAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps on positions past the end of mDatas are ignored. For real rows, the
                    // row's click URL and title are passed to TBBrowserActivity.
                    if (position < mDatas.size()) {
                        Intent intent = new Intent(getContext(), TBBrowserActivity.class);
                        intent.putExtra("url", mDatas.get(position).get("click").toString());
                        intent.putExtra("title", mDatas.get(position).get("text_title").toString());
                        startActivity(intent);
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addOnScrollListener(new OnScrollListener4RecyclerView(callBack));

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    // Switching tabs clears the keyword, but the table changes only when it
                    // differs from the current one. Selecting the tab that is already shown
                    // therefore starts no load.
                    KeyWord = null;
                    if (tab.getPosition() == 0 && tableName.equals("tbmax20")) {
                        searchAgain("tb99");
                    } else if (tab.getPosition() == 1 && tableName.equals("tb99")) {
                        searchAgain("tbmax20");
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            mSwipeRefreshWidget = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
            mSwipeRefreshWidget.setColorSchemeResources(R.color.tmall, R.color.taobao, R.color.colorPrimary, R.color.blue);
            mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull only hides the spinner again and starts no load.
                    mSwipeRefreshWidget.setRefreshing(false);
                }

            });
            snb = Snackbar.make(mRecyclerView, "   正在努力加载中...", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);

            // searchAgain uses mSwipeRefreshWidget and snb, so both must be set up above before
            // this first load. dataTask is still null at this point.
            searchAgain(tableName);

        } else {
            // A view can have only one parent, so the cached tree is detached from the container
            // it was last added to before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * Setting newTable makes the next non-empty result replace the list. initNumber picks a new
     * random page, and only a pending keyword search resets it to 1. A load still running is
     * cancelled.
     */
    private void searchAgain(String table) {
        tableName = table;
        newTable = true;
        initNumber();
        // A search whose flag is still pending keeps page 1 here, in place of the random page that
        // initNumber just drew.
        if (newKeyWord) {
            currentPage = 1;
        }
        mSwipeRefreshWidget.setRefreshing(true);
        // Null only on the first call, from onCreateView.
        if (dataTask != null) {
            dataTask.cancel(false);
        }
        (dataTask = new GetDataTask()).execute();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {
            if (result != null) {
                // An empty page returns early. mDatas, both flags and currentPage stay as they
                // are, and the snackbar is left showing its message.
                if (result.size() == 0) {
                    mSwipeRefreshWidget.setRefreshing(false);
                    snb.setText("没有数据了");
                    if (!snb.isShown()) {
                        snb.show();
                    }
                    return;
                }
                // The list is cleared only here, after rows have arrived, so the old grid stays
                // visible while a new query runs.
                if (newKeyWord || newTable) {
                    mDatas.clear();
                    newKeyWord = false;
                    newTable = false;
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
                Constant.printToast(getContext(), "数据查询失败，请检查网络！");
            }
            mSwipeRefreshWidget.setRefreshing(false);
            snb.dismiss();
            super.onPostExecute(result);
        }
    }


    /**
     * Puts content under "ARGS" in the fragment's arguments.
     */
    public static BaoYouFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        BaoYouFragment fragment = new BaoYouFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initUIL() {
        // ImageLoader is a process-wide singleton, so it is given the default configuration only
        // when no earlier caller has initialised it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration
                    = ImageLoaderConfiguration.createDefault(getContext());
            ImageLoader.getInstance().init(configuration);
        }
        imageLoader = ImageLoader.getInstance();
        imageLoader.resume();
    }

    /**
     * Draws random paging and sort settings. nextInt(15) + 20 gives 20 to 34, and even values are
     * raised by one (for example, 24 becomes 25), so limit ends up odd in 21 to 35. currentPage
     * becomes 1 to 4. key becomes ratio for draws 0 and 4, reward for 1, and sales for 3.
     */
    private void initNumber() {
        Random ran = new Random();
        limit = ran.nextInt(15) + 20;
        if (limit % 2 == 0) {
            limit++;
        }
        currentPage = ran.nextInt(4) + 1;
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
        }

    }

    /**
     * Runs on the AsyncTask worker thread; the call to find blocks. On AVException the stack trace
     * is printed and null is returned, which onPostExecute reports as a network error.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();
        AVQuery<AVObject> query = new AVQuery<>(tableName);
        if (KeyWord != null) {
            // whereContains matches rows whose title contains KeyWord as a substring.
            query.whereContains("title", KeyWord);
        }
        query.orderByDescending(key);
        query.setLimit(limit);
        // Example: with limit 25 and currentPage 3, 50 rows are skipped and rows 51 to 75 of the
        // sorted result are returned. limit changes only in searchAgain, so pages fetched by
        // scrolling within one table or search do not overlap.
        query.setSkip((currentPage - 1) * limit);
        try {
            List<AVObject> avObjects = query.find();
            Log.i("Coupon", "all size = " + avObjects.size() + ",limit=" + limit + ",currentPage=" + currentPage);
            for (int i = 0; i < avObjects.size(); i++) {
                AVObject temp = avObjects.get(i);
                Map<String, Object> item = new HashMap<String, Object>();
                // Tags each map as an ordinary item row for the adapter's view type.
                item.put(RecyclerViewGridLayoutAdapter.TYPE, RecyclerViewGridLayoutAdapter.TYPE_ITEM);
                item.put("image_item", temp.getString("main_pic"));
                item.put("text_title", temp.getString("title"));
                // The price is split at the dot. "12.5" gives "12" here and ".5" from
                // getSmallPrice, while "12" gives "12" and ".0".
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

    private String getSmallPrice(String price) {
        // Only the part after the first dot is kept. "3.90" yields ".90", and a price with no dot
        // yields ".0".
        String[] s = price.split("\\.");
        if (s.length > 1) {
            return "." + price.split("\\.")[1];
        } else {
            return ".0";
        }
    }

    private void closeInputMethod() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and some view has focus,
        // because the window token comes from that focused view.
        boolean isOpen = imm.isActive();
        if (isOpen && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onFragmentStart in onResume, so AVAnalytics measures the time this page is
        // visible under the same name.
        AVAnalytics.onFragmentEnd("9块9");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("9块9");
    }
}
