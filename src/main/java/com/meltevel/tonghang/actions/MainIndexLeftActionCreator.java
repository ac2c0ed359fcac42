/*
 * Drives a list screen of MainIndexLeft items and the actions taken on them. loadData subscribes
 * to an observable the caller builds and hands its result or failure message to the base class's
 * list callbacks. comment, like and getNewMsg each fire one REST call and report through the
 * dispatcher under their own action type, while share fires one and reports nothing.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.MainIndexLeft;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class MainIndexLeftActionCreator extends BaseRecyclerListActionCreator<MainIndexLeft> {

    protected MainIndexLeftActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Threading and paging come from the caller's observable; loadMore reaches loadDataComplete
     * unchanged.
     */
    @Override
    public void loadData(Observable<List<MainIndexLeft>> observable, final boolean loadMore) {
        observable.subscribe(new Subscriber<List<MainIndexLeft>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // The stack trace is printed, and only the message reaches the base class.
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<MainIndexLeft> mainIndexLefts) {
                loadDataComplete(mainIndexLefts, loadMore);
            }
        });
    }

    /**
     * Dispatches "comment" with the returned list under "data", or a failure's message under "error".
     */
    public void comment(String id, String commentId, String content) {
        // The shared transformer turns the Result wrapper into its payload, so this subscriber
        // sees only the comment list or an error.
        Observable.Transformer<Result<List<Comment>>, List<Comment>> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().comment(id, commentId, content)
                .compose(transformer).subscribe(new Subscriber<List<Comment>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dispatcher.dispatch("comment", "error", e.getMessage());
            }

            @Override
            public void onNext(List<Comment> comments) {
                dispatcher.dispatch("comment", "data", comments);
            }
        });
    }

    /**
     * 支持
     *
     * @param id
     */
    public void like(String id) {
        // Unlike comment, this keeps the raw Result and checks its code here: 200 dispatches a
        // bare "like" with no payload, and any other code, say 500 with msg "busy", dispatches
        // "like" "error" "busy". Transport failures arrive in onError with the exception message.
        RetrofitUtil.getService().like(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch("like", "error", e.getMessage());
                    }

                    @Override
                    public void onNext(Result result) {
                        if (result.getCode() == 200) {
                            dispatcher.dispatch("like");
                        } else {
                            dispatcher.dispatch("like", "error", result.getMsg());
                        }
                    }
                });
    }

    /**
     * 分享
     *
     * @param id
     */
    public void share(String id) {
        // The response is not read, a failure is dropped and no action is dispatched.
        RetrofitUtil.getService().share(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * 获取最新评论
     */
    public void getNewMsg() {
        // Same code check as like: a 200 result dispatches "newcmsg" with result.getData() as
        // payload, any other code dispatches the server's msg as an error, and transport failures
        // dispatch their exception message.
        RetrofitUtil.getService().cmessage().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch("newcmsg", "error", e.getMessage());
                    }

                    @Override
                    public void onNext(Result result) {
                        if (result.getCode() == 200) {
                            dispatcher.dispatch("newcmsg", "data", result.getData());
                        } else {
                            dispatcher.dispatch("newcmsg", "error", result.getMsg());
                        }
                    }
                });
    }
}
