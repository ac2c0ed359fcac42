/*
 * Feeds a list of Favorite items from the observable the caller supplies, passing each emitted
 * list with the caller's loadMore flag to loadDataComplete.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.Favorite;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MyFavoriteListActionCreator extends BaseRecyclerListActionCreator<Favorite> {

    protected MyFavoriteListActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable<List<Favorite>> observable, final boolean loadMore) {
        observable.subscribe(new Subscriber<List<Favorite>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure prints its stack trace and reaches the base class only as its message.
                e.printStackTrace();
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<Favorite> favorites) {
                loadDataComplete(favorites, loadMore);
            }
        });
    }
}
