/*
 * Turns an Observable of list pages into dispatcher actions for a BaseRecyclerListStore. loadData
 * subscribes and moves each result to the main thread, and every emitted list becomes a
 * load-complete action carrying the loadMore flag. A null list or an error becomes a load-error
 * action with a message. Stores see the results only through the dispatcher, which is handed to
 * the superclass constructor.
 */
package com.dalvolor.flux.actions;

import com.dalvolor.flux.dispatcher.Dispatcher;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads pages for a BaseRecyclerListStore. loadMore true appends the page, false replaces the
 * list.
 */
public class BaseRecyclerListActionCreator<T> extends ActionsCreator {

    public static final String ACTION_LOAD_COMPLETE = "action_load_data";
    public static final String ACTION_LOAD_ERROR = "action_load_error";
    public static final String KEY_DATA = "list_data";
    public static final String KEY_IS_LOAD_MORE = "isloadmore";
    public static final String KEY_ERROR = "error_message";

    public BaseRecyclerListActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Nothing runs until this subscribes. Every list the observable emits is dispatched with the
     * same loadMore flag, so a source that emits twice with loadMore true appends twice.
     */
    public void loadData(Observable<List<T>> observable, final boolean loadMore) {
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<T>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadDataError(errorMessage(e));
                    }

                    @Override
                    public void onNext(List<T> list) {
                        loadDataComplete(list, loadMore);
                    }
                });
    }

    protected void loadDataComplete(List<T> list, boolean loadMore) {
        // A null page is sent as an error with a fixed message, so a store that adds the page to
        // its rows is never handed null.
        if (list == null) {
            loadDataError("加载数据失败.");
        } else {
            // The keys are the ones BaseRecyclerListStore reads back from the action map.
            dispatcher.dispatch(ACTION_LOAD_COMPLETE, KEY_DATA, list, KEY_IS_LOAD_MORE, loadMore);
        }
    }

    protected void loadDataError(String message) {
        dispatcher.dispatch(ACTION_LOAD_ERROR, KEY_ERROR, message);
    }
}
