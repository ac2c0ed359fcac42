/*
 * Feeds UserInfo lists from an Observable supplied by the caller into the list-loading actions of
 * BaseRecyclerListActionCreator. Each emitted list goes to loadDataComplete together with the
 * loadMore flag. A failure prints its stack trace and passes its message to loadDataError. The
 * Observable is subscribed as given, so the caller decides which threads it uses.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.UserInfo;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class SearchUserListActionCreator extends BaseRecyclerListActionCreator<UserInfo>{

    protected SearchUserListActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable<List<UserInfo>> observable, final boolean loadMore) {
        observable.subscribe(new Subscriber<List<UserInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<UserInfo> userInfos) {
                loadDataComplete(userInfos, loadMore);
            }
        });
    }
}
