/*
 * Saves profile edits, uploads a new avatar when an image file is given, then dispatches the
 * resulting UserInfo under modifyInfo. Text fields go through the Retrofit modifyinfo call, and
 * the avatar goes through a deferred, blocking multipart upload. With an image, both requests are
 * zipped so that one UserInfo combining the edited fields and the new picture is emitted. Without
 * an image, only the field request runs. On success the IM nickname is updated in the background
 * before dispatch.
 */
package com.meltevel.tonghang.actions;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.entity.FirstEditMyInfo;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.utils.UploadImageUtil;

import java.io.File;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class FirstEditMyInfoActionCreator extends BaseLoadDataActionCreator<FirstEditMyInfo> {
    private static final String TAG = "FirstEditMyInfoActionCreator";

    public FirstEditMyInfoActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * A null imageFile selects the path that sends text fields only.
     */
    public void modifyInfo(HashMap<String, String> map, final File imageFile) {
        Observable.Transformer<Result<UserInfo>, UserInfo> schedulersTransformer = RetrofitUtil.applySchedulers();
        // Both observables are only assembled here, and no request runs until the chosen one is
        // subscribed.
        Observable<UserInfo> infoObservable = RetrofitUtil.getService().modifyinfo(map)
                .compose(schedulersTransformer);

        Observable<UserInfo> iconObservable = Observable.defer(new Func0<Observable<UserInfo>>() {
            @Override
            public Observable<UserInfo> call() {
                HashMap<String,Object> params = new HashMap();
                // Form parts: the file goes under icon, and the application's user id and token go
                // under the keys e and f.
                params.put("icon",imageFile);
                String userId = MyApplication.instance().userId();
                String token = MyApplication.instance().token();
                params.put("e",userId);
                params.put("f",token);
                Observable<UserInfo> result;
                try {
                    // A blocking upload, which runs on the io scheduler because the chosen
                    // observable is subscribed on Schedulers.io.
                    String reString =  UploadImageUtil.uploadImage(RetrofitUtil.BASE_API + "user/modifyicon",params,true);
                    Result<JSONObject> re = JSON.parseObject(reString, Result.class);
                    if (re.getCode() == 200) {
                        // Here the data is converted with fastjson straight from its toString
                        // text, without Gson.
                        result = Observable.just(JSON.parseObject(re.getData().toString(), UserInfo.class));
                    } else {
                        result = Observable.error(new Exception(re.getMsg()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = Observable.error(e);
                }
                return result;
            }
        });

        // zip waits for one item from each source. If either one fails, the whole save reports
        // that error and nothing is dispatched as data.
        Observable<UserInfo> zipObservable = Observable.zip(infoObservable, iconObservable, new Func2<UserInfo, UserInfo, UserInfo>() {
            @Override
            public UserInfo call(UserInfo userInfo, UserInfo iconUser) {
                // Only the picture comes from the upload response. For example, name and other
                // fields come from modifyinfo and pic from modifyicon.
                userInfo.setPic(iconUser.getPic());

                return userInfo;
            }
        });

        Observable<UserInfo> observable;
        if (imageFile == null) {
            observable = infoObservable;
        } else {
            observable = zipObservable;
        }

        // subscribeOn(io) moves the deferred upload off the main thread, and observeOn brings the
        // result back for dispatch.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // The stack trace is only printed, and just the message is dispatched.
                        dispatcher.dispatch("modifyInfo", "error", e.getMessage());
                    }

                    @Override
                    public void onNext(final UserInfo userInfo) {
                        // The IM nickname call runs on its own thread, and dispatch does not wait
                        // for it to finish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                EMClient.getInstance().updateCurrentUserNick(userInfo.getName());
                            }
                        }).start();
                        dispatcher.dispatch("modifyInfo", "data", userInfo);
                    }
                });
    }
}
