/*
 * Shows a fixed grid of shopping categories, each with an icon, a label and a search link, and
 * opens TBBrowserActivity with that link and label when a cell is tapped. The root view is
 * inflated once and cached in rootView. Later calls to onCreateView detach it from its old parent
 * and return it instead of rebuilding it. getData fills the data field while the adapter is being
 * built, and the click listener later reads the same list by grid position.
 */
package com.zentafen.coupon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.zentafen.coupon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("SpellCheckingInspection")
public class ClassifyFragment extends Fragment {
    private GridView gridView;
    /**
     * Backing list shared by the adapter and the click listener; each map holds "pic" (a drawable
     * resource id), "tag" (the label) and "click" (the URL to open).
     */
    private List<Map<String, Object>> data;
    /**
     * Cached root view, kept for the fragment's lifetime so that the grid and its adapter are
     * built only once per instance.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tb_classify, container, false);
            gridView = (GridView) rootView.findViewById(R.id.classify_gridview);
            // The "from" and "to" arrays pair up by index, so "pic" fills image_item and "tag"
            // fills text_title; getData runs here, so data is already filled before any click can
            // arrive.
            gridView.setAdapter(new SimpleAdapter(getContext(), getData(), R.layout.list_taobao_classify_item,
                    new String[] { "pic", "tag" }, new int[] { R.id.image_item, R.id.text_title }));
            gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Checks the tapped position against the list, so an out-of-range position
                    // starts nothing instead of throwing.
                    if(position < data.size()) {
                        Intent intent = new Intent(getContext(), TBBrowserActivity.class);
                        // The entry's "click" value becomes the "url" extra and its "tag" value
                        // becomes the "title" extra read by the browser activity.
                        intent.putExtra("url", data.get(position).get("click").toString());
                        intent.putExtra("title", data.get(position).get("tag").toString());
                        startActivity(intent);
                    }
                }
            });
        } else {
            // A view can have only one parent, and the cached view may still be attached to the
            // previous container; adding it again without removing it first throws
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Builds 13 entries in a fixed order, and that order is the grid order, so position 0 opens
     * the first entry's link; each call replaces the data field with a new list.
     */
    private List<Map<String, Object>> getData() {
        data = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("pic", R.mipmap.nv_zhuang);
        map.put("tag", "女装");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=50102996&key=女装&pid=YOUR_PID");
        data.add(map);

        // A new map is needed for every entry; putting values into the previous one would
        // overwrite the entry already added to the list.
        map = new HashMap<>();
        map.put("pic", R.mipmap.nv_xie);
        map.put("tag", "女鞋");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=50006843&key=女鞋&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.nan_zhuang);
        map.put("tag", "男装");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=30&key=男装&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.nan_xie);
        map.put("tag", "男鞋");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=50016853&key=男鞋 皮鞋 休闲鞋&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.xiang_bao);
        map.put("tag", "箱包");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=50006842&key=女包&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.pei_shi);
        map.put("tag", "配饰");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=1705&key=饰品 流行首饰 时尚饰品&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.jia_ju);
        map.put("tag", "家居装饰");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=50065206&key=家居饰品&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.mei_zhaung);
        map.put("tag", "美妆");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=1801&key=美容护肤 美体 精油&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.mei_shi);
        map.put("tag", "美食");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=50002766&key=零食 坚果 特产&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.shu_ma);
        map.put("tag", "数码");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=14&key=数码相机 单反单电 摄像机&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.yun_dong);
        map.put("tag", "户外运动");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=2203&key=户外运动用品&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.li_wu);
        map.put("tag", "礼物");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=55070011&key=节庆用品 礼品&pid=YOUR_PID");
        data.add(map);

        map = new HashMap<>();
        map.put("pic", R.mipmap.bai_huo);
        map.put("tag", "日用百货");
        map.put("click", "http://ai.taobao.com/search/index.htm?fcat=21&key=居家日用&pid=YOUR_PID");
        data.add(map);
        return data;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The string goes into the arguments bundle under "ARGS", which the framework keeps when it
     * re-creates the fragment.
     */
    public static ClassifyFragment newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", content);
        ClassifyFragment fragment = new ClassifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
