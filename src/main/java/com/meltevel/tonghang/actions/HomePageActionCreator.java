/*
 * Fetches data through the Retrofit service and hands each outcome to the dispatcher as an action
 * named "homepage" or "applyfriend". Each request goes through RetrofitUtil.applySchedulers(),
 * which is typed to turn the Result-wrapped response into its payload. onNext dispatches the
 * payload under "data", onError dispatches the text of errorMessage(e) under "error", and
 * completion dispatches nothing. A store registered on the same dispatcher tells these apart by
 * action name and by the data or error key.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.FriendApply;
import com.meltevel.tonghang.entity.HomePage;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class HomePageActionCreator extends ActionsCreator {

    public HomePageActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Loads a user's homepage; the backend records the viewer as a visitor.
     */
    public void homepage(String userId) {
        // The typed local variable fixes the transformer's type arguments for compose, from
        // Result<HomePage> to HomePage.
        Observable.Transformer<Result<HomePage>, HomePage> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().homepage(userId)
                .compose(transformer)
                .subscribe(new Subscriber<HomePage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch("homepage", "error", errorMessage(e));
                    }

                    @Override
                    public void onNext(HomePage homePage) {
                        dispatcher.dispatch("homepage", "data", homePage);
                    }
                });
    }

    public void applyfriend(String userId) {
        // Same pattern as homepage, with a List<FriendApply> as the payload.
        Observable.Transformer<Result<List<FriendApply>>, List<FriendApply>> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().applyfriend(userId)
                .compose(transformer)
                .subscribe(new Subscriber<List<FriendApply>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch("applyfriend", "error", errorMessage(e));
                    }

                    @Override
                    public void onNext(List<FriendApply> applies) {
                        dispatcher.dispatch("applyfriend", "data", applies);
                    }
                });
    }
}
