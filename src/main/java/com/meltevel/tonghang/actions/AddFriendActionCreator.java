/*
 * List action creator for friend-apply entries. It subscribes to an observable of FriendApply
 * lists that the caller supplies, and hands each emitted list or failure to the base class
 * helpers.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.FriendApply;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class AddFriendActionCreator extends BaseRecyclerListActionCreator<FriendApply> {

    protected AddFriendActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable<List<FriendApply>> observable, final boolean loadMore) {
        // No schedulers are applied here, so the work and the callbacks run wherever the caller's
        // observable puts them.
        observable.subscribe(new Subscriber<List<FriendApply>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only the error message reaches the base class, and that message may be null.
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<FriendApply> friendApplies) {
                // Each list goes straight to loadDataComplete with no null check, and loadMore is
                // passed on exactly as given.
                loadDataComplete(friendApplies, loadMore);
            }
        });
    }
}
