/*
 * Plain field holder for one timed-sale cell's image, title, two price parts, sales and
 * remaining-time views.
 */
package com.zentafen.coupon.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 淘宝特卖
 */
final class TaobaoFlashSalesViewHolder {
    public ImageView image;
    public TextView title;
    public TextView price2;
    public TextView price3;
    public TextView sales;
    public TextView restTime;
}
