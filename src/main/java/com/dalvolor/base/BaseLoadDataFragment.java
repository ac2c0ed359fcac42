/*
 * Base fragment that inflates a fixed loading template, places the subclass's content layout
 * inside it, and starts one data load through the action creator. onViewCreated runs initView,
 * then initData. initData shows the progress state and passes createRequest() to loadData.
 * updateView handles the store's answer: an error shows the retry view, and success shows the
 * content and hands store data to bindView. The isLoding flag keeps a second request from starting
 * while one is pending.
 */
package com.dalvolor.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.dalvolor.flux.stores.Store;

import rx.Observable;

/**
 * <p>
 * Fragment基类，封装了初始化数据加载逻辑，开发者只需要继承之后实现相应加载数据逻辑即可
 */
public abstract class BaseLoadDataFragment<T, S extends BaseLoadDataStore<T>, C extends BaseLoadDataActionCreator<T>> extends
        BaseFragment<S, C> {

    FrameLayout emptyView;
    View progressView;
    ViewStub viewStub;
    View contentView;

    TextView tvErrorMsg;
    protected boolean isLoding;

    @Override
    protected final int getLayoutId() {

        return R.layout.fragment_base_load;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // initView must run first: initData calls startLoading, which uses the views looked up
        // there.
        initView(view);
        initData();

    }

    @Override
    public final void initView(View view) {

        super.initView(view);
        emptyView = (FrameLayout) view.findViewById(R.id.templet_empty_view);
        tvErrorMsg = (TextView) view.findViewById(R.id.act_templet_empty_tv_msg);
        progressView = view.findViewById(R.id.templet_empty_progress_view);
        viewStub = (ViewStub) view.findViewById(R.id.templet_content_view);
        // The layout resource must be set before inflate. After inflating, the stub leaves the
        // hierarchy, and later setVisibility calls on viewStub are forwarded by ViewStub to the
        // inflated content.
        viewStub.setLayoutResource(getContentLayoutId());
        contentView = viewStub.inflate();
        initContentView(contentView);

    }

    protected void initContentView(View contentView) {

        ButterKnife.bind(this, contentView);
    }

    @Override
    protected boolean flux() {

        return true;
    }

    @Override
    public void initData() {

        super.initData();
        // isLoding is cleared only in updateView on a code-200 event, so until then repeated calls
        // send nothing.
        if (!isLoding) {
            startLoading();
            actionsCreator().loadData(createRequest());
            isLoding = true;
        }
    }

    @Override
    protected void updateView(Store.StoreChangeEvent changeEvent) {

        super.updateView(changeEvent);
        // Only events with code 200 end the load. Any other code, such as the default 0, leaves
        // isLoding true and the loading views unchanged.
        if (changeEvent.code == 200) {
            if (changeEvent.error) {
                loadError();
            } else {
                // Hides the template and shows the content before binding the store's current
                // data.
                endLoading();
                bindView(store().getData());
            }
            isLoding = false;
        }

    }

    protected void loadAgain() {

        // Same guard as initData, but the flag is set before loading starts.
        if (!isLoding) {
            isLoding = true;
            startLoading();
            actionsCreator().loadData(createRequest());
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

    /**
     * 内容View
     *
     * @return 显示内容的layout
     */
    @LayoutRes
    protected abstract int getContentLayoutId();

    /**
     * 开始加载
     */
    public void startLoading() {

        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        viewStub.setVisibility(View.GONE);
        tvErrorMsg.setVisibility(View.GONE);

    }

    /**
     * 结束加载
     */
    public void endLoading() {

        emptyView.setVisibility(View.GONE);
        viewStub.setVisibility(View.VISIBLE);
        tvErrorMsg.setVisibility(View.GONE);
    }

    /**
     * 加载失败
     */
    public void loadError() {

        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        viewStub.setVisibility(View.GONE);
        tvErrorMsg.setVisibility(View.VISIBLE);
        // Each failure installs a fresh listener in place of the last. A tap retries through
        // loadAgain, which ignores taps while a load is pending.
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadAgain();
            }
        });
    }

}
