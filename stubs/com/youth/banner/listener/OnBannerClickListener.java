/*
 * Stand-in for the com.youth.banner image carousel, which no registry serves (see Banner).
 */
package com.youth.banner.listener;

public interface OnBannerClickListener {

    /**
     * @param position the tapped image, counted from 1
     */
    void OnBannerClick(int position);
}
