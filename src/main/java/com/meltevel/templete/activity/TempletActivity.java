package com.meltevel.templete.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.R;
import com.dalvolor.flux.Flux;
import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.RxBus;
import com.meltevel.templete.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Activity基类: a title bar over a content area that setView or setFragment fills. onCreate runs
 * initTitleBar, the flux wiring (when flux() is true: the screen's own dispatcher, store S and
 * action creator C from the type arguments, store changes to updateView until onDestroy), then
 * initView and initData. RxBus message 402 finishes every screen, 401 those whose
 * dissmissTokenFinish() is true.
 */
public class TempletActivity<S extends Store, C extends ActionsCreator> extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Told when the soft keyboard shows or hides, with its height (0 when hidden).
     */
    public interface OnSoftKeyboardStateChangedListener {
        void OnSoftKeyboardStateChanged(boolean isKeyBoardShow, int keyboardHeight);
    }

    protected TitleBar titleBar;
    protected FrameLayout contentView;

    /** This screen's own dispatcher (flux screens only). */
    protected Dispatcher dispatcher;
    private S store;
    private C actionsCreator;
    private ProgressDialog waitDialog;
    private Subscription busSubscription;
    private final List<OnSoftKeyboardStateChangedListener> keyboardListeners = new ArrayList<>();
    private boolean keyboardShown;

    private final Dispatcher.ChangeListener changeListener = new Dispatcher.ChangeListener() {
        @Override
        public void onChange(Store.StoreChangeEvent event) {
            updateView(event);
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getWindow().getDecorView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getHeight() - visible.bottom;
            boolean shown = height > root.getHeight() / 4;
            if (shown != keyboardShown) {
                keyboardShown = shown;
                for (OnSoftKeyboardStateChangedListener listener : new ArrayList<>(keyboardListeners)) {
                    listener.OnSoftKeyboardStateChanged(shown, shown ? height : 0);
                }
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalvolor_activity_templet);
        titleBar = (TitleBar) findViewById(R.id.templet_title_bar);
        contentView = (FrameLayout) findViewById(R.id.templet_content_layout);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        initTitleBar(titleBar);
        if (flux()) {
            dispatcher = new Dispatcher();
            store = (S) Flux.create(getClass(), Store.class, dispatcher);
            actionsCreator = (C) Flux.create(getClass(), ActionsCreator.class, dispatcher);
            dispatcher.register(store);
            dispatcher.addChangeListener(changeListener);
        }
        busSubscription = RxBus.getDefault().toObserverable(BaseApplication.Message.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseApplication.Message>() {
                    @Override
                    public void call(BaseApplication.Message msg) {
                        // 402: 退出程序; 401: 登录已失效
                        if (msg.code == 402 || (msg.code == 401 && dissmissTokenFinish())) {
                            finish();
                        }
                    }
                });
        initView();
        initData();
    }

    /**
     * With a back button, the left view reads 返回 and calls onTitleLeftBtnClick.
     */
    protected void initTitleBar(TitleBar titleBar) {
        if (hasBackBtn()) {
            titleBar.setLeftText("返回");
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleLeftBtnClick(v);
                }
            });
        }
    }

    protected boolean hasBackBtn() {
        return true;
    }

    protected void onTitleLeftBtnClick(View view) {
        finish();
    }

    /**
     * Subclasses pass this to their views' setOnClickListener and override it.
     */
    @Override
    public void onClick(View v) {

    }

    public void initView() {

    }

    public void initData() {

    }

    protected boolean flux() {
        return false;
    }

    /**
     * false keeps the screen open when the login expires (401).
     */
    protected boolean dissmissTokenFinish() {
        return true;
    }

    public S store() {
        return store;
    }

    public C actionsCreator() {
        return actionsCreator;
    }

    /**
     * Gets every change of this screen's store.
     */
    protected void updateView(Store.StoreChangeEvent event) {

    }

    /**
     * Inflates layoutResId into the content area and binds the ButterKnife fields.
     */
    public void setView(@LayoutRes int layoutResId) {
        getLayoutInflater().inflate(layoutResId, contentView, true);
        ButterKnife.bind(this);
    }

    /**
     * Shows fragment in the content area, in place of the one shown before.
     */
    public void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.templet_content_layout, fragment)
                .commitAllowingStateLoss();
    }

    public View inflateView(@LayoutRes int layoutResId) {
        return getLayoutInflater().inflate(layoutResId, null);
    }

    /**
     * A parameter of the route that opened this screen (the router hands them over as String
     * extras).
     */
    public String getQueryParameter(Intent intent, String name) {
        return intent == null ? null : intent.getStringExtra(name);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showWaitDialog(String msg) {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
        }
        waitDialog.setMessage(msg);
        waitDialog.show();
    }

    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public void addSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
        keyboardListeners.add(listener);
    }

    public void removeSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
        keyboardListeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        hideWaitDialog();
        busSubscription.unsubscribe();
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        if (dispatcher != null) {
            dispatcher.unregister(store);
            dispatcher.removeChangeListener(changeListener);
        }
        super.onDestroy();
    }
}
