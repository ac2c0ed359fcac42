/*
 * Publishes a post with text and optional pictures as a multipart upload and reports the created
 * post as a "publish" action. The blocking upload and the parsing of its JSON reply sit inside a
 * deferred observable, which runs them on an IO thread at subscription and delivers the single SNS
 * or an error on the main thread.
 */
package com.meltevel.tonghang.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.utils.Log;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.utils.UploadImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class PublishActionCreator extends ActionsCreator {
    public PublishActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    public void publish(final String content, final List<String> pictures) {
        // defer postpones the upload until subscription, so it runs on the IO scheduler chosen by
        // subscribeOn below rather than on the calling thread.
        Observable<SNS> observable = Observable.defer(new Func0<Observable<SNS>>() {
            @Override
            public Observable<SNS> call() {
                HashMap<String, Object> params = new HashMap<>();
                if (pictures != null) {
                    int len = pictures.size();
                    for (int i = 0; i < len; i++) {
                        // Each picture path becomes a File under an indexed key: two paths give
                        // "pictures0" and "pictures1". A null list sends only the content.
                        params.put("pictures" + i, new File(pictures.get(i)));
                    }
                }
                params.put("content", content);
                Observable<SNS> o;
                try {
                    String s = UploadImageUtil.uploadImage(RetrofitUtil.BASE_API + "social/publishsns", params, true);
                    Log.d("result:" + s);
                    Result<JSONArray> result = JSON.parseObject(s, new TypeReference<Result<JSONArray>>() {
                    });
                    // Success needs code 200 and a non-empty data array; only the first element
                    // becomes an SNS, and anything else becomes an error carrying the server's
                    // msg.
                    if (result.getCode() == 200 && result.getData() != null && result.getData().size() > 0) {
                        SNS sns = JSONArray.parseObject(result.getData().getJSONObject(0).toJSONString(), SNS.class);
                        o = Observable.just(sns);
                    } else {
                        o = Observable.error(new Exception(result.getMsg()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Upload and parse exceptions become an error observable instead of being
                    // thrown, so they reach onError as "publish" "error".
                    o = Observable.error(e);
                }
                return o;
            }
        });
        observable
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SNS>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch("publish", "error", e.getMessage());
                    }

                    @Override
                    public void onNext(SNS sns) {
                        dispatcher.dispatch("publish", "data", sns);
                    }
                });
    }
}
