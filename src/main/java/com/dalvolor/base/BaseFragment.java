package com.dalvolor.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dalvolor.flux.Flux;
import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.Store;

/**
 * Fragment基类. Its view comes from getLayoutId; onViewCreated runs initView, then initData. When
 * flux() is true, onCreate makes the fragment's own dispatcher, store S and action creator C
 * (from the type arguments), and every store change reaches updateView until onDestroy.
 */
public abstract class BaseFragment<S extends Store, C extends ActionsCreator> extends Fragment
        implements View.OnClickListener {

    /** This fragment's own dispatcher (flux fragments only). */
    protected Dispatcher dispatcher;
    private S store;
    private C actionsCreator;
    private ProgressDialog waitDialog;

    private final Dispatcher.ChangeListener changeListener = new Dispatcher.ChangeListener() {
        @Override
        public void onChange(Store.StoreChangeEvent event) {
            updateView(event);
        }
    };

    @LayoutRes
    protected abstract int getLayoutId();

    protected boolean flux() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (flux()) {
            dispatcher = new Dispatcher();
            store = (S) Flux.create(getClass(), Store.class, dispatcher);
            actionsCreator = (C) Flux.create(getClass(), ActionsCreator.class, dispatcher);
            dispatcher.register(store);
            dispatcher.addChangeListener(changeListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    /**
     * Finds the views; binding ButterKnife fields is left to the subclass that knows when its
     * views exist.
     */
    public void initView(View view) {

    }

    public void initData() {

    }

    public S store() {
        return store;
    }

    public C actionsCreator() {
        return actionsCreator;
    }

    /**
     * Gets every change of this fragment's store.
     */
    protected void updateView(Store.StoreChangeEvent event) {

    }

    /**
     * Subclasses pass this to their views' setOnClickListener and override it.
     */
    @Override
    public void onClick(View v) {

    }

    protected View inflateView(@LayoutRes int layoutId) {
        return LayoutInflater.from(getActivity()).inflate(layoutId, null);
    }

    protected void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showWaitDialog(String msg) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(getActivity());
        }
        waitDialog.setMessage(msg);
        waitDialog.show();
    }

    protected void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        hideWaitDialog();
        if (dispatcher != null) {
            dispatcher.unregister(store);
            dispatcher.removeChangeListener(changeListener);
        }
        super.onDestroy();
    }
}
