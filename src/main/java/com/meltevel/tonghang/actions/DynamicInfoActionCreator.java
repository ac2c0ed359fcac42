/*
 * Sends interactions on a single SNS post (comment, like, favorite and share) through the Retrofit
 * service, and reports comment and like outcomes to the dispatcher. comment relies on
 * RetrofitUtil.applySchedulers to unwrap the Result envelope and choose threads. The other three
 * set the io and main-thread schedulers themselves and receive the raw Result.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.Comment;
import com.meltevel.tonghang.entity.Favorite;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class DynamicInfoActionCreator extends BaseLoadDataActionCreator<SNS> {

    protected DynamicInfoActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * commentPid is forwarded as given, together with the post id and the text. The returned
     * comment list is dispatched as "data" under comment.
     */
    public void comment(String id, String commentPid, final String content) {
        // The transformer maps Result<List<Comment>> to List<Comment>, so onNext receives the
        // comments directly.
        Observable.Transformer<Result<List<Comment>>, List<Comment>> schedulersTransformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().comment(id, commentPid, content)
                .compose(schedulersTransformer)
                .subscribe(new Subscriber<List<Comment>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are dispatched as the message string only.
                        dispatcher.dispatch("comment", "error", e.getMessage());
                    }

                    @Override
                    public void onNext(List<Comment> comments) {
                        dispatcher.dispatch("comment", "data", comments);
                    }
                });
    }

    public void like(String id) {
        RetrofitUtil.getService().like(id)
                .subscribeOn(Schedulers.io())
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
                        // like checks the envelope itself. Code 200 dispatches a bare like action
                        // with no payload, and any other code dispatches the server's message as
                        // an error.
                        if (result.getCode() == 200) {
                            dispatcher.dispatch("like");
                        } else {
                            dispatcher.dispatch("like", "error", result.getMsg());
                        }
                    }
                });
    }

    /**
     * The favorite type is sent as its decimal string, so 2 becomes "2".
     */
    public void favorite(String id, int type) {
        RetrofitUtil.getService().favorite(id, String.valueOf(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<List<Favorite>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Result<List<Favorite>> listResult) {

                    }
                });
    }

    /**
     * Sent for its side effect only. Supplying an error action as well keeps a failed request from
     * raising OnErrorNotImplementedException.
     */
    public void share(String id) {
        RetrofitUtil.getService().share(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());
    }
}
