package com.dalvolor.base.listener;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Calls onLoadMore when the list is scrolled down to its last row, unless a refresh or a load is
 * running (progressBar visible), or the rows do not fill a page yet.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final SwipeRefreshLayout swipeRefreshLayout;

    public EndlessRecyclerOnScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())) {
            return;
        }
        ProgressBar progressBar = progressBar();
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int count = layoutManager.getItemCount();
        int rows = count - (haveHeader() ? 1 : 0);
        if (layoutManager.findLastVisibleItemPosition() < count - 1 || rows < pageSize()) {
            return;
        }
        onLoadMore();
    }

    protected abstract int pageSize();

    protected abstract ProgressBar progressBar();

    protected abstract boolean haveHeader();

    public abstract void onLoadMore();
}
