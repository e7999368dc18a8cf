/*
 * Builds the "mine" screen from two fixed lists of icon-and-title rows, and opens a web page or
 * another activity depending on the tapped row. onCreateView inflates the layout only once and
 * keeps it in rootView. Later calls reuse that cached view and first detach it from its old
 * parent. getDatas and getDatas4Info supply the rows, and their order is the position numbering
 * the two click listeners switch on. onResume and onPause report the start and end of the screen
 * to AVAnalytics under the same label.
 */
package com.zentafen.coupon.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.feedback.ThreadActivity;
import com.zentafen.coupon.R;
import com.zentafen.coupon.util.MatchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineFragment extends Fragment {

    /**
     * Cached across onCreateView calls, so list adapters and listeners are set up only on the
     * first call.
     */
    private View rootView;

    private ListView listViewUser, listViewInfo;

    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call inflates and wires both lists; every later call takes the else branch and
        // returns the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);

            listViewUser = (ListView) rootView.findViewById(R.id.listView_User);
            listViewInfo = (ListView) rootView.findViewById(R.id.listView_Info);

            // SimpleAdapter pairs the "from" keys with the "to" view ids by index, so "pic" goes
            // to the icon and "title" to the text; these keys must match the ones getDatas writes.
            ListAdapter adapter = new SimpleAdapter(getContext(), getDatas(), R.layout.list_mine_user_item,
                    new String[]{"pic", "title"}, new int[]{R.id.image_item_icon, R.id.text_title});
            listViewUser.setAdapter(adapter);
            listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the row order in getDatas: 0 orders, 1 cart, 2 logistics, 3
                    // favourites. Each case passes a page title and an address to
                    // MatchUtils.goBrowser, and any position without a case does nothing.
                    switch (position) {
                        case 0:
                            MatchUtils.goBrowser(getContext(), "全部订单", "http://h5.m.taobao.com/mlapp/olist.html");
                            break;
                        case 1:
                            MatchUtils.goBrowser(getContext(), "购物车", "http://h5.m.taobao.com/mlapp/cart.html");
                            break;
                        case 2:
                            MatchUtils.goBrowser(getContext(), "物流信息", "https://h5.m.taobao.com/awp/mtb/olist.htm?sta=5");
                            break;
                        case 3:
                            MatchUtils.goBrowser(getContext(), "收藏宝贝", "https://h5.m.taobao.com/fav/index.htm?spm=a2141.7756461.1.1#!goods/queryColGood-1");
                            break;
                    }
                }
            });

            ListAdapter adapterInfo = new SimpleAdapter(getContext(), getDatas4Info(), R.layout.list_mine_user_item,
                    new String[]{"pic", "title"}, new int[]{R.id.image_item_icon, R.id.text_title});
            listViewInfo.setAdapter(adapterInfo);
            listViewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions follow the row order in getDatas4Info: 0 settings, 1 feedback, 2
                    // about.
                    switch (position) {
                        case 0:
                            startActivity(new Intent(getActivity(), SettingsActivity.class));
                            break;
                        case 1: //feedback
                            startActivity(new Intent(getActivity(), ThreadActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(getActivity(), AboutActivity.class));
                            break;
                    }
                }
            });
        } else {
            // A view can have only one parent, and adding a still-attached view to a new container
            // throws IllegalStateException, so the cached view is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Three rows, each holding a drawable id under "pic" and a label under "title". Their order
     * decides which activity each position in onItemClick opens.
     */
    private List<? extends Map<String, ?>> getDatas4Info() {
        List<Map<String, Object>> datas = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("pic", R.mipmap.user_setting);
        item.put("title", "设置");
        datas.add(item);

        item = new HashMap<>();
        item.put("pic", R.mipmap.user_feedback);
        item.put("title", "反馈");
        datas.add(item);

        item = new HashMap<>();
        item.put("pic", R.mipmap.user_about);
        item.put("title", "关于");
        datas.add(item);

        return datas;
    }

    /**
     * Four rows in the same key layout. Reordering them changes which page each position in the
     * first click listener opens.
     */
    private List<Map<String, Object>> getDatas() {
        List<Map<String, Object>> datas = new ArrayList<>();

        Map<String, Object> item = new HashMap<>();
        item.put("pic", R.mipmap.usericon_order);
        item.put("title", "淘宝订单");
        datas.add(item);

        item = new HashMap<>();
        item.put("pic", R.mipmap.usericon_shoppingcart);
        item.put("title", "淘宝购物车");
        datas.add(item);

        item = new HashMap<>();
        item.put("pic", R.mipmap.usericon_address);
        item.put("title", "物流信息");
        datas.add(item);

        item = new HashMap<>();
        item.put("pic", R.mipmap.usericon_collects);
        item.put("title", "淘宝收藏夹");
        datas.add(item);

        return datas;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Creates the fragment with no arguments bundle; all of its content is fixed.
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same label as onFragmentStart so the two calls pair up as one visit.
        AVAnalytics.onFragmentEnd("我的");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("我的");
    }
}
