package com.dalvolor.base;

import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.baseadapter.BaseQuickAdapter;
import com.dalvolor.base.baseadapter.MultiItemTypeSupport;
import com.dalvolor.base.baseadapter.QuickAdapter;
import com.dalvolor.base.listener.EndlessRecyclerOnScrollListener;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.widget.EmptyRecyclerView;
import com.dalvolor.widget.RecycleViewDivider;

import java.util.List;

import rx.Observable;

/**
 * A list screen over the store's list: pull-to-refresh (page 1), load-more of the store's current
 * page when scrolled to the end (needLoadMore), an optional header row at position 0, an empty
 * view, dividers and item clicks. Positions given to onItemClick and getLayoutPosition are
 * positions in store().list(), which holds the header row too.
 */
public abstract class BaseRecyclerListFragment<T, S extends BaseRecyclerListStore<T>, C extends BaseRecyclerListActionCreator<T>>
        extends BaseFragment<S, C> implements SwipeRefreshLayout.OnRefreshListener {

    private static final int TYPE_HEADER = Integer.MAX_VALUE;

    protected RecyclerView mListView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ProgressBar mProgressBar;
    protected FrameLayout emptyView;
    protected QuickAdapter<T> adapter;
    /**
     * A paging cursor for observable(): 0 for the first page (each refresh sets it back to 0);
     * subclasses store the last loaded id in it.
     */
    protected int tonghangMaxId = 0;

    /**
     * The layout must hold a RecyclerView with id listview; swiperefreshlayout, progressBar and
     * listview_empty are used when present.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.base_recycler_list;
    }

    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        ButterKnife.bind(this, view);
        mListView = (RecyclerView) view.findViewById(R.id.listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        emptyView = (FrameLayout) view.findViewById(R.id.listview_empty);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setEnabled(needRefresh());
            mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                    R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        }
        RecyclerView.LayoutManager layoutManager = layoutManager();
        if (dividerHeight() > 0 && !(layoutManager instanceof GridLayoutManager)) {
            mListView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL,
                    dividerHeight(), dividerColor()));
        }
        View empty = getEmptyView();
        if (emptyView != null && empty != null && mListView instanceof EmptyRecyclerView) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            emptyView.addView(empty, params);
            ((EmptyRecyclerView) mListView).setEmptyView(emptyView);
        }
        addEmptyHeader();
        final MultiItemTypeSupport<T> itemTypes = multiItemTypeSupport();
        adapter = new QuickAdapter<T>(getActivity(), store().list(), new MultiItemTypeSupport<T>() {
            @Override
            public int getLayoutId(int itemType) {
                if (itemType == TYPE_HEADER) {
                    return getHeaderLayoutId();
                }
                return itemTypes != null ? itemTypes.getLayoutId(itemType) : getListItemLayoutId();
            }

            @Override
            public int getItemViewType(int position, T t) {
                if (position == 0 && needHeader()) {
                    return TYPE_HEADER;
                }
                return itemTypes != null ? itemTypes.getItemViewType(position, t) : 0;
            }
        }) {
            @Override
            protected void convert(BaseAdapterHelper helper, T item) {
                BaseRecyclerListFragment.this.convert(helper, item);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BaseRecyclerListFragment.this.onItemClick(view, position);
            }
        });
        mListView.setLayoutManager(layoutManager);
        if (needLoadMore()) {
            mListView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mSwipeRefreshLayout) {
                @Override
                protected int pageSize() {
                    return BaseRecyclerListFragment.this.pageSize();
                }

                @Override
                protected ProgressBar progressBar() {
                    return mProgressBar;
                }

                @Override
                protected boolean haveHeader() {
                    return needHeader();
                }

                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
        }
        mListView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        if (autoLoadData()) {
            refreshData();
        }
    }

    /**
     * Loads page 1 again with the refresh spinner showing.
     */
    protected void refreshData() {
        if (needRefresh() && mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        onRefresh();
    }

    /**
     * Loads page 1, replacing the list when it arrives.
     */
    @Override
    public void onRefresh() {
        tonghangMaxId = 0;
        actionsCreator().loadData(observable(1, pageSize()), false);
    }

    protected void loadMore() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        actionsCreator().loadData(observable(store().getCurrentPage(), pageSize()), true);
    }

    /**
     * Handles the list loads (code 0); other codes are the subclass's.
     */
    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        if (event.code != 0) {
            return;
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (event.error) {
            showToast(event.message);
        } else {
            addEmptyHeader();
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps a null row at position 0 for the header, when there is a header and the data does not
     * bring its own header row (needAddEmptyHeaderData).
     */
    private void addEmptyHeader() {
        List<T> list = store().list();
        if (needHeader() && needAddEmptyHeaderData() && (list.isEmpty() || list.get(0) != null)) {
            list.add(0, null);
        }
    }

    protected void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void scroolToBottom() {
        if (mListView != null && adapter != null && adapter.getItemCount() > 0) {
            mListView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * The page (1-based) of pageSize rows to load.
     */
    protected abstract Observable<List<T>> observable(int page, int pageSize);

    @LayoutRes
    protected abstract int getListItemLayoutId();

    /**
     * Fills a row; the header row gets its own list entry (null unless the data brings one).
     */
    protected abstract void convert(BaseAdapterHelper helper, T item);

    /**
     * Rows of several layouts; null means every row uses getListItemLayoutId.
     */
    protected MultiItemTypeSupport<T> multiItemTypeSupport() {
        return null;
    }

    protected RecyclerView.LayoutManager layoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected boolean needHeader() {
        return false;
    }

    @LayoutRes
    protected int getHeaderLayoutId() {
        return 0;
    }

    /**
     * true: the fragment puts a null entry at position 0 of the list for the header row.
     */
    protected boolean needAddEmptyHeaderData() {
        return true;
    }

    protected boolean needRefresh() {
        return true;
    }

    protected boolean needLoadMore() {
        return false;
    }

    /**
     * true: page 1 loads when the view is made.
     */
    protected boolean autoLoadData() {
        return true;
    }

    protected int pageSize() {
        return 20;
    }

    /** Divider height in px; 0 means no divider. */
    protected int dividerHeight() {
        return 0;
    }

    @ColorInt
    protected int dividerColor() {
        return 0xffe8e8e8;
    }

    /**
     * Shown in the middle of the list when a load leaves it empty.
     */
    protected View getEmptyView() {
        TextView tv = new TextView(getActivity());
        tv.setText("暂无数据");
        tv.setTextColor(0xff999999);
        return tv;
    }

    protected void onItemClick(View view, int position) {

    }
}
