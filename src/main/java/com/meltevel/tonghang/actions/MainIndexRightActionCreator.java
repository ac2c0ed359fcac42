/*
 * Feeds a list screen of Article items by subscribing to the observable the caller supplies and
 * passing each emitted list, with the caller's loadMore flag, or a failure's message to the base
 * class.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.Article;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class MainIndexRightActionCreator extends BaseRecyclerListActionCreator<Article> {

    protected MainIndexRightActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable<List<Article>> observable, final boolean loadMore) {
        observable.subscribe(new Subscriber<List<Article>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only the message is forwarded; no stack trace is printed here.
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<Article> articles) {
                loadDataComplete(articles, loadMore);
            }
        });
    }
}
