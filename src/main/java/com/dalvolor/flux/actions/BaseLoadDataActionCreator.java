/*
 * Subscribes to an observable and, on the main thread, dispatches each emitted value or the
 * failure message under one action type. The store tells the two cases apart by the "data" and
 * "error" keys.
 */
package com.dalvolor.flux.actions;

import com.dalvolor.flux.dispatcher.Dispatcher;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads one value for a BaseLoadDataStore: "data" on success, "error" on failure.
 */
public class BaseLoadDataActionCreator<T> extends ActionsCreator {

    public static final String ACTION_LOAD_DATA = "BaseLoadDataActionCreatorLoadData";

    public BaseLoadDataActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    public void loadData(Observable<T> observable) {
        // observeOn moves only the callbacks to the main thread; where the work runs is left to
        // the observable.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // errorMessage never returns null, so the store always gets text.
                        dispatcher.dispatch(ACTION_LOAD_DATA, "error", errorMessage(e));
                    }

                    @Override
                    public void onNext(T t) {
                        // Each emitted value is its own dispatch, so several values update the
                        // store several times.
                        dispatcher.dispatch(ACTION_LOAD_DATA, "data", t);
                    }
                });
    }
}
