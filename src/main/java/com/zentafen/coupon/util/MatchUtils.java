package com.zentafen.coupon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zentafen.coupon.R;
import com.zentafen.coupon.ui.TBBrowserActivity;

import java.util.Locale;

public class MatchUtils {

    /**
     * Opens the in-app browser on the url, titled with the title.
     */
    public static void goBrowser(Context context, String title, String url) {
        Intent intent = new Intent(context, TBBrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * The ImageLoader singleton, configured first if no screen has done so.
     */
    public static ImageLoader getInitedUIL(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return ImageLoader.getInstance();
    }

    public static void setStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    /**
     * The value with two decimals, e.g. "12.50"; with trim, trailing zeros and a bare dot are
     * dropped, so 12.50 gives "12.5" and 12.00 gives "12".
     */
    public static String double2String(double value, boolean trim) {
        String text = String.format(Locale.US, "%.2f", value);
        return trim ? text.replaceAll("0+$", "").replaceAll("\\.$", "") : text;
    }
}
