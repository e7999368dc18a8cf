package com.zentafen.coupon.adapter;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Pauses image loading while the grid scrolls, as PauseOnScrollListener does, and calls back once
 * each time the grid reaches its last item, to load the next page.
 */
public class PauseAndLoadOnScrollListener extends PauseOnScrollListener {

    private final AutoLoadCallBack callBack;
    private boolean atEnd;

    public PauseAndLoadOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll,
                                        boolean pauseOnFling, AutoLoadCallBack callBack) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
        this.callBack = callBack;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        boolean reached = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (reached && !atEnd) {
            callBack.execute();
        }
        atEnd = reached;
    }

    public interface AutoLoadCallBack {
        void execute();
    }
}
