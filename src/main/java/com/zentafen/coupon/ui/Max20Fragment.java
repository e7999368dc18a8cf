/*
 * Shows items from the tbmax20 cloud class in a GridView, fetched page by page and ordered by a
 * randomly chosen column, with a title search. onCreateView builds the view once and starts the
 * first load. Later loads come from the search button through searchAgain, or from the scroll
 * listener's callback. Each load runs a GetDataTask: its getData maps each row for
 * TaobaoSimpleAdapter in the background, and its onPostExecute appends the maps to mDatas on the
 * main thread. The fields limit, currentPage, key, KeyWord and newKeyWord are shared by all of
 * these, and a search sets newKeyWord before calling searchAgain.
 */
package com.zentafen.coupon.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.zentafen.coupon.Constant;
import com.zentafen.coupon.R;
import com.zentafen.coupon.adapter.PauseAndLoadOnScrollListener;
import com.zentafen.coupon.adapter.TaobaoSimpleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Max20Fragment extends Fragment {
    private Snackbar snb;
    private GridView gridView;
    private TaobaoSimpleAdapter mAdapter;
    /**
     * Data list shared with TaobaoSimpleAdapter; it is changed only in onPostExecute, followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Map<String, Object>> mDatas;

    private EditText searchEditText;
    private ImageView editClear;
    private TextView searchBtn;

    /**
     * Default page size; initNumber replaces it with an odd value from 21 to 35.
     */
    private int limit = 20;
    /**
     * Page number starting at 1; it sets the query skip as (currentPage - 1) * limit.
     */
    private int currentPage = 1;
    private String key = "ratio";

    private SwipeRefreshLayout mSwipeRefreshWidget;

    private String KeyWord = null;
    /**
     * True from a search until its first non-empty result, which then clears mDatas before being
     * appended.
     */
    private boolean newKeyWord;

    private ImageLoader imageLoader;
    private View rootView;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired once per instance; on later calls the cached view is
        // returned with its list and paging state intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tb_max20, container, false);

            initUIL();
            initNumber();

            searchEditText = (EditText) rootView.findViewById(R.id.main_search_edit);
            editClear = (ImageView) rootView.findViewById(R.id.main_search_clear);
            searchBtn = (TextView) rootView.findViewById(R.id.main_search_submit);
            gridView = (GridView) rootView.findViewById(R.id.taobao_goodlist);
            mDatas = new ArrayList<>();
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
                    // A search needs text: an empty box only shows a toast and leaves the current
                    // filter and list unchanged.
                    String temp = searchEditText.getText().toString().trim();
                    if (temp != null && !temp.equals("")) {
                        KeyWord = temp;
                        closeInputMethod();
                        // Set before searchAgain so it resets currentPage to 1.
                        newKeyWord = true;
                        searchAgain();
                    } else {
                        Toast.makeText(getContext(), "请给宝宝关键字呦！", Toast.LENGTH_SHORT).show();
                    }
                    searchEditText.setCursorVisible(false);
                }
            });

            mSwipeRefreshWidget = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
            mSwipeRefreshWidget.setColorSchemeResources(R.color.tmall, R.color.taobao, R.color.colorPrimary, R.color.blue);
            mSwipeRefreshWidget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Pulling down only stops the spinner; no reload is started.
                    mSwipeRefreshWidget.setRefreshing(false);
                }
            });
            snb = Snackbar.make(gridView, "   正在努力加载中...", Snackbar.LENGTH_LONG)
                    .setAction("Action", null);

            // The scroll listener receives the shared ImageLoader and calls callBack to load the
            // next page.
            gridView.setOnScrollListener(new PauseAndLoadOnScrollListener(imageLoader,
                    true, true, callBack));

            mAdapter = new TaobaoSimpleAdapter(getContext(), mDatas);
            gridView.setAdapter(mAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Only positions inside mDatas open TBBrowserActivity, with the item's click
                    // link and title.
                    if (position < mDatas.size()) {
                        Intent intent = new Intent(getContext(), TBBrowserActivity.class);
                        intent.putExtra("url", mDatas.get(position).get("click").toString());
                        intent.putExtra("title", mDatas.get(position).get("text_title").toString());
                        startActivity(intent);
                    }
                }
            });
            searchAgain();
        } else {

            // The cached view may still be attached to its previous container, and a view can have
            // just one parent, so it is removed first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void searchAgain() {
        // A search restarts at page 1; the first load instead uses the random start page from
        // initNumber.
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

    public static Max20Fragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString("ARGS", content);
        Max20Fragment fragment = new Max20Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initUIL() {
        // The shared ImageLoader is set up with a default configuration only if no earlier screen
        // has done so.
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
        // The draw is 20 to 34, and even values are bumped by one, so for example 30 becomes 31.
        if (limit % 2 == 0) {
            limit++;
        }

        /**
         * 当前所在页数 1-6
         */
        currentPage = ran.nextInt(6) + 1;

        /**
         * 查询的参数，ratio 则为佣金率；reward：最高优惠券；sales：热销
         */
        int temp = ran.nextInt(5);
        // Case 2 leaves key at its initial ratio, giving ratio 3 chances in 5.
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

    PauseAndLoadOnScrollListener.AutoLoadCallBack callBack = new PauseAndLoadOnScrollListener.AutoLoadCallBack() {
        @Override
        public void execute() {
            // The next page is requested by raising currentPage before the task runs; a failed
            // query lowers it again in onPostExecute.
            currentPage++;
            mSwipeRefreshWidget.setRefreshing(true);
            snb.setText("   正在努力加载中...");
            snb.show();
            new GetDataTask().execute();
        }
    };

    /**
     * Moves the blocking query off the main thread and applies its result to the grid on the main
     * thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, Object>>> {

        @Override
        protected List<Map<String, Object>> doInBackground(Void... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(List<Map<String, Object>> result) {

            if (result != null) {
                // An empty page keeps the current rows, the page number and newKeyWord, and only
                // reports that there is no more data.
                if (result.size() == 0) {
                    mSwipeRefreshWidget.setRefreshing(false);
                    snb.setText("没有数据了");
                    if (!snb.isShown()) {
                        snb.show();
                    }
                    return;
                }
                // The first non-empty result after a search replaces the old rows instead of being
                // appended to them.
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
                // The failed page is asked for again at the next end of the grid.
                if (currentPage > 1) {
                    currentPage--;
                }
                Constant.printToast(
                        getContext(), "数据查询失败，请检查网络！");
            }
            // Runs for both success and failure, hiding the spinner and the loading message.
            mSwipeRefreshWidget.setRefreshing(false);
            snb.dismiss();
            super.onPostExecute(result);
        }
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();
        AVQuery<AVObject> query = new AVQuery<>("tbmax20");
        query.whereContains("title", KeyWord);
        query.orderByDescending(key);
        query.setLimit(limit);
        // For example, limit 21 and currentPage 2 skip 21 rows and fetch rows 22 to 42.
        query.setSkip((currentPage - 1) * limit);
        try {
            List<AVObject> avObjects = query.find();
            Log.i("Coupon", "all size = " + avObjects.size() + ",limit=" + limit + ",currentPage=" + currentPage);
            Map<String, Object> item;
            for (int i = 0; i < avObjects.size(); i++) {

                AVObject temp = avObjects.get(i);
                item = new HashMap<>();
                item.put("image_item", temp.getString("main_pic"));
                item.put("text_title", temp.getString("title"));

                // Integer part of the price, for example "8" from "8.80"; getSmallPrice supplies
                // ".80".
                item.put("text_price2", temp.getString("price").split("\\.")[0]);
                item.put("text_price3", getSmallPrice(temp.getString("price")));
                item.put("text_sales", temp.getInt("sales"));
                item.put("click", temp.getString("click"));
                itemData.add(item);
            }
        } catch (AVException e) {
            e.printStackTrace();
            // null marks a failed query, which onPostExecute reports as a network error.
            itemData = null;
        }
        return itemData;
    }

    private String getSmallPrice(String price){
        String[] s=price.split("\\.");
        // Example: "15.5" gives ".5", and "15" with no dot gives ".0".
        return s.length>1?"."+price.split("\\.")[1]:".0";
    }

    private void closeInputMethod(){
        //获取InputMethodManager系统服务
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only if the input method is active and a view currently has
        // focus, whose window token is used.
        boolean isOpen=imm.isActive();
        if(isOpen && getActivity().getCurrentFocus() != null) {
            /**
             * 动态隐藏软键盘
             */
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
