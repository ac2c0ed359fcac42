/*
 * Loads pages of friend applications and accepts an application. List loading passes the emissions
 * and errors of an observable supplied by the caller to the base class helpers. confirmfriend
 * calls the Retrofit service, unwraps the Result envelope through applySchedulers, and dispatches
 * the applicant as a UserInfo under confirmfriend.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.FriendApply;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class FriendApplyActionCreator extends BaseRecyclerListActionCreator<FriendApply> {

    protected FriendApplyActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable<List<FriendApply>> observable, final boolean loadMore) {
        // No schedulers are applied here, and each list reaches loadDataComplete without a null
        // check.
        observable.subscribe(new Subscriber<List<FriendApply>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Only the message reaches the base class.
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<FriendApply> friendApplies) {
                loadDataComplete(friendApplies, loadMore);
            }
        });
    }

    /**
     * userId is sent to the confirmfriend endpoint as given.
     */
    public void confirmfriend(final String userId) {
        Observable.Transformer<Result<FriendApply>, FriendApply> schedulersTransformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().confirmfriend(userId)
                .compose(schedulersTransformer)
                .subscribe(new Subscriber<FriendApply>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed confirmation dispatches just the exception message.
                        dispatcher.dispatch("confirmfriend", "error", e.getMessage());
                    }

                    @Override
                    public void onNext(FriendApply item) {
                        // The applicant's profile is taken from the nested userinfo of the
                        // application.
                        UserInfo userInfo = item.getUserinfo();
                        // pid is written into both id and userId as a string, so pid 42 becomes
                        // "42" in each, overriding what the nested profile held.
                        userInfo.setId(String.valueOf(item.getPid()));
                        userInfo.setUserId(String.valueOf(item.getPid()));
                        dispatcher.dispatch("confirmfriend", "data", userInfo);
                    }
                });
    }
}
