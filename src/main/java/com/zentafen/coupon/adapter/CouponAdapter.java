/*
 * Turns a list of row maps into RecyclerView rows, where each map's "type" entry picks either a
 * header row or a coupon item row. The header row holds an image banner and five shortcut images;
 * the item row holds coupon text and images. onCreateViewHolder inflates the layout for the type,
 * and onBindViewHolder fills it from the map's keys. Coupon taps open TBBrowserActivity, and
 * banner taps go to MatchUtils.goBrowser. The list and context are kept by reference from the
 * constructor, so every bind and every click reads the caller's list by position.
 */
package com.zentafen.coupon.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentafen.coupon.R;
import com.zentafen.coupon.ui.CategoryActivity;
import com.zentafen.coupon.ui.ClassifyActivity;
import com.zentafen.coupon.ui.TBBrowserActivity;
import com.zentafen.coupon.ui.widget.AutofitTextView;
import com.zentafen.coupon.util.GlideImageLoader;
import com.zentafen.coupon.util.MatchUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页的recyclerView
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    /**
     * Key under which each row map stores its view type; the value must be an Integer equal to
     * TYPE_ITEM or TYPE_HEADER.
     */
    public static final String TYPE = "type";
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_HEADER = 1;

    private ArrayList<Map<String, Object>> mDatas;
    private Context context;

    public CouponAdapter(Context context, ArrayList<Map<String, Object>> data) {
        this.context = context;
        this.mDatas = data;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two constants, so each row's type must be 1
        // or 2.
        CouponViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            viewHolder = new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.list_taobao_coupon_item, parent, false));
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
            // String concatenation turns a missing key into the text "null" rather than throwing,
            // and the same holds for every text field below.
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

            final String coupon = mDatas.get(position).get("coupon") + "";
            holder.coupon2.setText(coupon);

            final String finalPrice = mDatas.get(position).get("final_price") + "";
            holder.finalPrice.setText(finalPrice);

            final String platform = mDatas.get(position).get("platform") + "";
            holder.text_tianmao.setText(platform);
            // Only the exact platform string "淘宝" gets the taobao color; any other value,
            // including "null", gets the tmall color.
            if (platform.equals("淘宝"))
                holder.text_tianmao.setBackgroundColor(ContextCompat.getColor(context, R.color.taobao));
            else
                holder.text_tianmao.setBackgroundColor(ContextCompat.getColor(context, R.color.tmall));

            // Declared final so the click listener below keeps the URL of the row it was bound
            // with.
            final String couponUrl = "" + mDatas.get(position).get("coupon_url");

            // Attached only when a listener was set before this bind; the position is read at
            // click time with getLayoutPosition, so it reflects moves made since binding.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = viewHolder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(viewHolder.itemView, pos);
                    }
                });
            }

            /**
             * 获取优惠券按钮的点击事件
             */
            View.OnClickListener getCoupon = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The extras other than url and couponUrl are re-read from mDatas at click
                    // time by the bound position, so if the list changed in between they come from
                    // whatever row now sits at that index.
                    Intent intent = new Intent(context, TBBrowserActivity.class);
                    intent.putExtra("url", couponUrl);
                    intent.putExtra("title", "先领券再下单");

                    String couponTitle = "" + mDatas.get(position).get("text_title");
                    intent.putExtra("couponTitle", couponTitle);
                    // Joins the two price parts directly, so "19" and ".90" become "19.90";
                    // text_price2 must be non-null because toString is called on it.
                    intent.putExtra("price", mDatas.get(position).get("text_price2").toString()
                            + mDatas.get(position).get("text_price3"));
                    intent.putExtra("final_price", mDatas.get(position).get("final_price") + "");
                    // The row must carry a non-null "click" value, or this toString throws.
                    intent.putExtra("click", mDatas.get(position).get("click").toString());

                    intent.putExtra("couponUrl", couponUrl);
                    context.startActivity(intent);
                }
            };
            // The three coupon text views and the coupon image share one listener, so tapping any
            // of them opens the same page.
            holder.coupon1.setOnClickListener(getCoupon);
            holder.coupon2.setOnClickListener(getCoupon);
            holder.coupon3.setOnClickListener(getCoupon);

            holder.image_coupon.setOnClickListener(getCoupon);
        } else if (viewHolder instanceof HeaderHolder) {
            // Header maps supply three parallel lists under "clicks", "titles" and "images"; the
            // casts are unchecked, so a wrong element type fails only when an element is used.
            HeaderHolder headerHolder = (HeaderHolder) viewHolder;
            //轮播图
            final List<String> clicks = (List<String>) mDatas.get(position).get("clicks");
            final List<String> titles = (List<String>) mDatas.get(position).get("titles");

            List<?> images = (List<?>) mDatas.get(position).get("images");
            headerHolder.banner.setBannerTitles(titles);
            headerHolder.banner.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Subtracts one from the banner's position before indexing, so position 1
                    // opens titles[0] with clicks[0], and position n needs both lists to hold at
                    // least n entries.
                    MatchUtils.goBrowser(context, titles.get(position - 1), clicks.get(position - 1));
                }
            });
            // Titles and the click listener are set before the images, and start is called last,
            // so the banner begins with all its data in place.
            headerHolder.banner.setImages(images);
            headerHolder.banner.start();
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Unboxes the stored Integer, so a row without a "type" entry throws NullPointerException.
        return (int) mDatas.get(position).get(TYPE);
    }

    /**
     * super for coupon BaseViewHolder
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {
        /**
         * Common base that lets onCreateViewHolder return either row kind through the adapter's
         * single type parameter.
         */
        public CouponViewHolder(View view) {
            super(view);
        }
    }

    class MyViewHolder extends CouponViewHolder {
        ImageView image;
        ImageView image_coupon;
        TextView title, price2, price3, sales, coupon1, coupon3, text_tianmao;
        AutofitTextView coupon2, finalPrice;

        public MyViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image_item);
            image_coupon = (ImageView) view.findViewById(R.id.image_coupon);
            title = (TextView) view.findViewById(R.id.text_title);
            price2 = (TextView) view.findViewById(R.id.text_price2);
            price3 = (TextView) view.findViewById(R.id.text_price3);
            sales = (TextView) view.findViewById(R.id.text_sales);
            coupon1 = (TextView) view.findViewById(R.id.text_coupon1);
            coupon2 = (AutofitTextView) view.findViewById(R.id.text_coupon2);
            coupon3 = (TextView) view.findViewById(R.id.text_coupon3);
            finalPrice = (AutofitTextView) view.findViewById(R.id.text_final_price);
            text_tianmao = (TextView) view.findViewById(R.id.text_tianmao);
        }
    }

    class HeaderHolder extends CouponViewHolder {

        ImageView image1, image2, image3, image4, image5;
        Banner banner;

        public HeaderHolder(View view) {
            super(view);
            // The banner and the five shortcut images are looked up once here; binding only
            // supplies the banner's data.
            banner = (Banner) view.findViewById(R.id.index_banner);
            image1 = (ImageView) view.findViewById(R.id.image_1);
            image2 = (ImageView) view.findViewById(R.id.image_2);
            image3 = (ImageView) view.findViewById(R.id.image_3);
            image4 = (ImageView) view.findViewById(R.id.image_4);
            image5 = (ImageView) view.findViewById(R.id.image_5);

            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Images 1 to 4 open CategoryActivity with a "category" extra of 女装, 男装, 包 or
                    // 居家; image 5 replaces the intent with one for ClassifyActivity and passes no
                    // category.
                    Intent intent = new Intent(context, CategoryActivity.class);
                    if (v == image1) {
                        intent.putExtra("category", "女装");
                    } else if (v == image2) {
                        intent.putExtra("category", "男装");
                    } else if (v == image3) {
                        intent.putExtra("category", "包");
                    } else if (v == image4) {
                        intent.putExtra("category", "居家");
                    } else if (v == image5) {
                        intent = new Intent(context, ClassifyActivity.class);
                    }
                    context.startActivity(intent);
                }
            };
            image1.setOnClickListener(onClick);
            image2.setOnClickListener(onClick);
            image3.setOnClickListener(onClick);
            image4.setOnClickListener(onClick);
            image5.setOnClickListener(onClick);

            // Banner style, image loader and the 3000 switching delay are fixed for each header
            // view, while titles, images and clicks come from each bind.
            banner.setBannerStyle(5);
            //设置图片加载器
            banner.setImageLoader(new GlideImageLoader());
            //设置轮播时间
            banner.setDelayTime(3000);
        }
    }

    private void getImageByUIL(String imageUrl, ImageView mImageView) {
        // Shows the launcher icon while loading and on failure, caches in memory and on disk, and
        // decodes as RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        MatchUtils.getInitedUIL(context).displayImage(imageUrl, mImageView, options);
    }

    //define interface
    public static interface OnItemClickListener {
        /**
         * Receives the tapped row's root view and its layout position.
         */
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Rows bound before this call keep no item click handler until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
