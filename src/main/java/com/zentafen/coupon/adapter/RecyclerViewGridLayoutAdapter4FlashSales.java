/*
 * Adapts row maps to RecyclerView cells for timed sales: the "type" entry picks an item cell from
 * list_taobao_flashsales_item or a header cell from header_main. Item cells show an image loaded
 * through the Universal Image Loader singleton, a title, two price parts and sales. They also show
 * a remaining-time label whose background is grey when the text reads "已结束" and the tmall color
 * otherwise. Header cells receive no data at bind, and an OnItemClickListener set through
 * setOnItemClickListener reaches only cells bound after it.
 */
package com.zentafen.coupon.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.coupon.R;
import com.zentafen.coupon.ui.TBBrowserActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 淘宝限时秒杀
 */
public class RecyclerViewGridLayoutAdapter4FlashSales extends RecyclerView.Adapter<RecyclerViewGridLayoutAdapter4FlashSales.CouponViewHolder> {

    /**
     * Each row map stores an Integer under TYPE that must equal TYPE_ITEM or TYPE_HEADER.
     */
    public static final String TYPE = "type";
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_HEADER = 1;

    private ArrayList<Map<String, Object>> mDatas;
    private Context context;

    public RecyclerViewGridLayoutAdapter4FlashSales(Context context, ArrayList<Map<String, Object>> data) {
        this.context = context;
        this.mDatas = data;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Returns null for any other view type.
        CouponViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            viewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_taobao_flashsales_item, parent, false));
        } else if (viewType == TYPE_HEADER) {
            viewHolder = new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.header_main, parent, false));
        }

        return viewHolder;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(final CouponViewHolder viewHolder, final int position) {

        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            // The label's tag is set to the row's image URL text first, so the color check below
            // applies only when that text equals the map's stored image_item value.
            holder.restTime.setTag("" + mDatas.get(position).get("image_item"));
            String imageUrl = mDatas.get(position).get("image_item") + "";
            getImageByUIL(imageUrl, holder.image);

            String title = mDatas.get(position).get("text_title") + "";
            holder.title.setText(title);

            String price2 = mDatas.get(position).get("text_price2") + "";
            holder.price2.setText(price2);

            String price3 = mDatas.get(position).get("text_price3") + "";
            holder.price3.setText(price3);

            String sales = mDatas.get(position).get("text_sales") + "";
            holder.sales.setText(sales);

            // A missing key renders as the text "null" through concatenation, as do the other text
            // fields.
            String restTime = mDatas.get(position).get("rest_time") + "";
            holder.restTime.setText(restTime);
            // equals compares the String tag with the raw map value, so a row whose image_item is
            // null or not a String skips the background update and keeps the label's current
            // background.
            if (holder.restTime.getTag().equals(mDatas.get(position).get("image_item"))) {
                // Only the exact text "已结束" selects grey; any other remaining-time text gets the
                // tmall color.
                if (holder.restTime.getText().equals("已结束"))
                    holder.restTime.setBackgroundResource(R.color.grey);
                else
                    holder.restTime.setBackgroundResource(R.color.tmall);
            }


            // Set only when a listener exists at bind time; getLayoutPosition is read at click
            // time, so it reflects moves made since binding.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = viewHolder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(viewHolder.itemView, pos);
                    }
                });
            }

            final String click = "" + mDatas.get(position).get("click");
            /**
             * 点击事件
             */
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, TBBrowserActivity.class);
                    intent.putExtra("url", click);
                    intent.putExtra("title", "" + mDatas.get(position).get("text_title"));

                    context.startActivity(intent);

                }
            };

        } else if (viewHolder instanceof HeaderHolder) {

        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxing the stored Integer throws NullPointerException when the row has no type entry.
        return (int) mDatas.get(position).get(TYPE);
    }

    /**
     * super for coupon BaseViewHolder
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {
        /**
         * Base type shared by both holders, so the adapter can be parameterized on one class.
         */
        public CouponViewHolder(View view) {
            super(view);
        }

    }

    class MyViewHolder extends CouponViewHolder {
        public ImageView image;
        public TextView title, price2, price3, sales, restTime;

        /**
         * Looks up the image and the five text views, including rest_time, once per inflated cell.
         */
        public MyViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_item);
            title = (TextView) view.findViewById(R.id.text_title);
            price2 = (TextView) view.findViewById(R.id.text_price2);
            price3 = (TextView) view.findViewById(R.id.text_price3);
            sales = (TextView) view.findViewById(R.id.text_sales);
            restTime = (TextView) view.findViewById(R.id.rest_time);
        }
    }

    class HeaderHolder extends CouponViewHolder {

        public HeaderHolder(View view) {
            super(view);
        }
    }

    /**
     * Uses the launcher icon as the loading and failure image, caches in memory and on disk, and
     * decodes as RGB_565 at two bytes per pixel; the ImageLoader singleton must be initialized
     * before the first bind.
     */
    private void getImageByUIL(String imageUrl, ImageView mImageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage(imageUrl, mImageView, options);
    }

    //define interface
    public static interface OnItemClickListener {
        /**
         * Receives the tapped cell's root view and its layout position.
         */
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Affects only cells bound after this call.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
