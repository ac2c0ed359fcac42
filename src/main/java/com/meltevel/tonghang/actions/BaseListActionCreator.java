/*
 * Generic list action creator. It subscribes to a list observable supplied by the caller and
 * reports each emission or failure through the base class's loadDataComplete and loadDataError.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Public and generic, so any entity list can reuse it without a dedicated subclass.
 */
public class BaseListActionCreator<ENTITY> extends BaseRecyclerListActionCreator<ENTITY> {

    public BaseListActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable<List<ENTITY>> observable, final boolean loadMore) {
        observable.subscribe(new Subscriber<List<ENTITY>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<ENTITY> entities) {
                // A null list is reported as a failure with the fixed message "error" rather than
                // being passed on.
                if (entities != null) {
                    loadDataComplete(entities, loadMore);
                } else {
                    loadDataError("error");
                }
            }
        });
    }
}
