package com.meltevel.tonghang.activity;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.flux.stores.Store;
import com.meltevel.tonghang.R;

import rx.Observable;

/**
 * BaseLoadDataActivity on TempletWithTopMsgActivity, so new chat messages show in the top bar:
 * initData loads createRequest() behind a loading view that covers the content (set by the
 * subclass with setView); the result goes to bindView, or a failure shows a message that retries
 * when tapped.
 */
public abstract class BaseLoadDataWithTopMsgActivity<T, S extends BaseLoadDataStore<T>, C extends BaseLoadDataActionCreator<T>>
        extends TempletWithTopMsgActivity<S, C> {

    FrameLayout emptyView;
    View progressView;
    View tvErrorMsg;
    /**
     * true while a load runs; a second load waits for its result.
     */
    protected boolean isLoding;

    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        emptyView = (FrameLayout) inflateView(R.layout.dalvolor_load_empty);
        contentView.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = emptyView.findViewById(R.id.templet_empty_progress_view);
        tvErrorMsg = emptyView.findViewById(R.id.act_templet_empty_tv_msg);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvErrorMsg.getVisibility() == View.VISIBLE) {
                    loadAgain();
                }
            }
        });
    }

    /**
     * The loading view stays on top of the content.
     */
    @Override
    public void setView(@LayoutRes int layoutResId) {
        super.setView(layoutResId);
        emptyView.bringToFront();
    }

    @Override
    public void initData() {
        super.initData();
        loadAgain();
    }

    protected void loadAgain() {
        if (!isLoding) {
            isLoding = true;
            startLoading();
            actionsCreator().loadData(createRequest());
        }
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        if (event.code == 200) {
            isLoding = false;
            if (event.error) {
                loadError();
            } else {
                endLoading();
                bindView(store().getData());
            }
        }
    }

    /**
     * 数据加载成功绑定数据
     */
    protected abstract void bindView(T res);

    /**
     * 创建一个加载数据的请求
     */
    protected abstract Observable<T> createRequest();

    public void startLoading() {
        emptyView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        tvErrorMsg.setVisibility(View.GONE);
    }

    public void endLoading() {
        emptyView.setVisibility(View.GONE);
    }

    public void loadError() {
        emptyView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        tvErrorMsg.setVisibility(View.VISIBLE);
    }
}
