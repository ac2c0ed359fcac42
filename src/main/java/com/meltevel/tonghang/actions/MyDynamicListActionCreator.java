/*
 * Drives a list of SNS posts and the actions on them. loadData hands the caller-built observable's
 * result or failure message to the base class list callbacks, while comment, like and share each
 * make one REST call; comment and like report back as "comment" and "like" actions, share reports
 * nothing.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class MyDynamicListActionCreator extends BaseRecyclerListActionCreator<SNS> {

    protected MyDynamicListActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Threading and paging come from the caller's observable; loadMore reaches loadDataComplete
     * unchanged, and a failure prints its stack trace and forwards only its message.
     */
    @Override
    public void loadData(Observable<List<SNS>> observable, final boolean loadMore) {
        observable.subscribe(new Subscriber<List<SNS>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<SNS> posts) {
                loadDataComplete(posts, loadMore);
            }
        });
    }

    /**
     * Dispatches "comment" with the returned list under "data", or a failure's message under "error".
     */
    public void comment(String id, String commentId, String content) {
        // The transformer unwraps the Result, so onNext receives the comment list itself.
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
        // The raw Result is checked here: code 200 dispatches a bare "like", and any other code
        // dispatches the server's msg, so 403 with msg "denied" becomes "like" "error" "denied";
        // transport failures give the exception message.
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

}
