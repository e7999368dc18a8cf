/*
 * Stand-in for the com.youth.banner image carousel, which no registry serves (see Banner): what
 * loads each image into the carousel.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
