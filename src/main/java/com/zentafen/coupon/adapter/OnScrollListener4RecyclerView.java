package com.zentafen.coupon.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls back once each time the list is scrolled down to its last row, to load the next page.
 */
public class OnScrollListener4RecyclerView extends RecyclerView.OnScrollListener {

    private final AutoLoadCallBack callBack;
    private boolean atEnd;

    public OnScrollListener4RecyclerView(AutoLoadCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        boolean reached = manager.findLastVisibleItemPosition() == manager.getItemCount() - 1;
        if (dy > 0 && reached && !atEnd) {
            callBack.execute();
        }
        atEnd = reached;
    }

    public interface AutoLoadCallBack {
        void execute();
    }
}
