/*
 * Shows a grid of fixed category tiles and a search hint. Tapping a tile opens CategoryActivity
 * with the tile's tag text as its "category" extra, and tapping the hint opens SearchActivity;
 * both taps finish the current activity. The root view is built once and reused whenever the
 * fragment's view is recreated. Page analytics start in onResume and end in onPause.
 */
package com.zentafen.coupon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.zentafen.coupon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyActivityFragment extends Fragment {

    /**
     * Filled by getData and used both as the grid's adapter data and by the click listener, so a
     * grid position is an index into this list.
     */
    private List<Map<String, Object>> data;
    private GridView gridView;
    private TextView main_search_word;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.i("Coupon", "onCreateView: CAF初始化");
        // Built only on the first call; later calls detach the cached view from its old parent so
        // it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.content_classify, container, false);
            main_search_word = (TextView) rootView.findViewById(R.id.main_search_word);
            // The hint is read only when the view is first built, so later changes to
            // CouponFragment.searchHint do not show on the reused view.
            main_search_word.setText(CouponFragment.searchHint);
            main_search_word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    startActivity(intent);
                    // The current activity is closed after the search screen is launched.
                    getActivity().finish();
                }
            });
            gridView = (GridView) rootView.findViewById(R.id.classify_fragment_gridview);
            // SimpleAdapter binds the "pic" resource id to image_item and "tag" to text_title;
            // "click" is stored in each map, but this code does not read it.
            gridView.setAdapter(new SimpleAdapter(getContext(), getData(), R.layout.list_taobao_classify_item,
                    new String[]{"pic", "tag"}, new int[]{R.id.image_item, R.id.text_title}));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ignores positions beyond the list.
                    if (position < data.size()) {
                        Intent intent = new Intent(getContext(), CategoryActivity.class);
                        // The extra is named "category", the same key that
                        // CategoryActivityFragment reads from its activity's intent to preselect a
                        // tab with exactly that text.
                        intent.putExtra("category", data.get(position).get("tag").toString());
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });
        }else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private List<Map<String, Object>> getData() {
        // Each call replaces the list; it runs once for each built view.
        data = new ArrayList<>();

        Map<String, Object> item = new HashMap<>();
        // The value is a drawable resource id, which SimpleAdapter sets as the image.
        item.put("pic", R.mipmap.nv_zhuang);
        item.put("tag", "女装");
        item.put("click", "http://ai.taobao.com/search/index.htm?fcat=50102996&key=女装&pid=YOUR_PID");
        data.add(item);
        Map<String, Object> item1 = new HashMap<>();
        item1.put("pic", R.mipmap.nv_xie);
        item1.put("tag", "女鞋");
        item1.put("click", "http://ai.taobao.com/search/index.htm?fcat=50006843&key=女鞋&pid=YOUR_PID");
        data.add(item1);
        Map<String, Object> item2 = new HashMap<>();
        item2.put("pic", R.mipmap.nan_zhuang);
        item2.put("tag", "男装");
        item2.put("click", "http://ai.taobao.com/search/index.htm?fcat=30&key=男装&pid=YOUR_PID");
        data.add(item2);
        Map<String, Object> item3 = new HashMap<>();
        item3.put("pic", R.mipmap.nan_xie);
        item3.put("tag", "男鞋");
        item3.put("click", "http://ai.taobao.com/search/index.htm?fcat=50016853&key=男鞋 皮鞋 休闲鞋&pid=YOUR_PID");
        data.add(item3);
        Map<String, Object> item4 = new HashMap<>();
        item4.put("pic", R.mipmap.xiang_bao);
        item4.put("tag", "包");
        item4.put("click", "http://ai.taobao.com/search/index.htm?fcat=50006842&key=女包&pid=YOUR_PID");
        data.add(item4);
        Map<String, Object> item5 = new HashMap<>();
        item5.put("pic", R.mipmap.pei_shi);
        item5.put("tag", "饰品");
        item5.put("click", "http://ai.taobao.com/search/index.htm?fcat=1705&key=饰品 流行首饰 时尚饰品&pid=YOUR_PID");
        data.add(item5);
        Map<String, Object> item6 = new HashMap<>();
        item6.put("pic", R.mipmap.jia_ju);
        item6.put("tag", "居家");
        item6.put("click", "http://ai.taobao.com/search/index.htm?fcat=50065206&key=家居饰品&pid=YOUR_PID");
        data.add(item6);
        Map<String, Object> item7 = new HashMap<>();
        item7.put("pic", R.mipmap.mei_zhaung);
        item7.put("tag", "美妆");
        item7.put("click", "http://ai.taobao.com/search/index.htm?fcat=1801&key=美容护肤 美体 精油&pid=YOUR_PID");
        data.add(item7);
        Map<String, Object> item8 = new HashMap<>();
        item8.put("pic", R.mipmap.mei_shi);
        item8.put("tag", "美食");
        item8.put("click", "http://ai.taobao.com/search/index.htm?fcat=50002766&key=零食 坚果 特产&pid=YOUR_PID");
        data.add(item8);
        Map<String, Object> item9 = new HashMap<>();
        item9.put("pic", R.mipmap.shu_ma);
        item9.put("tag", "数码");
        item9.put("click", "http://ai.taobao.com/search/index.htm?fcat=14&key=数码相机 单反单电 摄像机&pid=YOUR_PID");
        data.add(item9);
        Map<String, Object> item10 = new HashMap<>();
        item10.put("pic", R.mipmap.yun_dong);
        item10.put("tag", "运动");
        item10.put("click", "http://ai.taobao.com/search/index.htm?fcat=2203&key=户外运动用品&pid=YOUR_PID");
        data.add(item10);
        Map<String, Object> item11 = new HashMap<>();
        item11.put("pic", R.mipmap.bai_huo);
        item11.put("tag", "百货");
        item11.put("click", "http://ai.taobao.com/search/index.htm?fcat=21&key=居家日用&pid=YOUR_PID");
        data.add(item11);

        return data;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 新建一个实例
     * @return 实例
     */
    public static ClassifyActivityFragment newInstance() {
        // Takes no arguments, so the fragment needs no Bundle setup.
        return new ClassifyActivityFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onFragmentEnd pairs with onFragmentStart in onResume under the same page name.
        AVAnalytics.onFragmentEnd("全部分类");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onFragmentStart pairs with onFragmentEnd in onPause, so each visit to this page is
        // timed.
        AVAnalytics.onFragmentStart("全部分类");
    }
}
