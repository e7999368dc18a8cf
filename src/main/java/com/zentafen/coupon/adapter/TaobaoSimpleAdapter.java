/*
 * Binds a list of string-keyed maps to grid cells. getCount and getItem read the list held by
 * reference. getView inflates list_taobao_item only when no recycled cell is passed in, keeps the
 * cell's five child views in a TaobaoViewHolder stored as the view's tag, and fills them from the
 * map entries whose keys match the view ids. Images go through the Universal Image Loader
 * singleton, which MatchUtils.getInitedUIL initialises on first use.
 */
package com.zentafen.coupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.coupon.R;
import com.zentafen.coupon.util.MatchUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 淘宝 GridView
 */
public class TaobaoSimpleAdapter extends BaseAdapter {

    /**
     * Used both to inflate each cell and to initialise the image loader if no screen has done so
     * yet.
     */
    private Context context;
    private ArrayList<Map<String, Object>> mDatas;

    /**
     * The list is kept by reference. After changing it, call notifyDataSetChanged.
     */
    public TaobaoSimpleAdapter(Context context, ArrayList<Map<String, Object>> data) {
        this.context = context;
        this.mDatas = data;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so a row's id changes whenever rows are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaobaoViewHolder holder;
        // A null convertView means there is no recycled cell, so the views are looked up once
        // here. A reused cell only reads its holder back from the tag and skips findViewById.
        if (convertView == null) {
            // attachToRoot is false because the grid itself adds the returned view to parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_taobao_item, parent, false);
            holder = new TaobaoViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image_item);
            holder.title = (TextView) convertView.findViewById(R.id.text_title);
            holder.price2 = (TextView) convertView.findViewById(R.id.text_price2);
            holder.price3 = (TextView) convertView.findViewById(R.id.text_price3);
            holder.sales = (TextView) convertView.findViewById(R.id.text_sales);
            convertView.setTag(holder);
        } else {
            holder = (TaobaoViewHolder) convertView.getTag();
        }
        Map<String, Object> item = mDatas.get(position);
        // Concatenating with "" turns each value into text. A missing key gives the string "null"
        // rather than an exception, both here and in the text fields below.
        MatchUtils.getInitedUIL(context).displayImage(item.get("image_item") + "", holder.image);
        holder.title.setText(item.get("text_title") + "");
        holder.price2.setText(item.get("text_price2") + "");
        holder.price3.setText(item.get("text_price3") + "");
        holder.sales.setText(item.get("text_sales") + "");
        return convertView;
    }
}
