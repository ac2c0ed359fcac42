/*
 * Creates and edits a user's service listing by multipart upload, then reports the outcome through
 * the dispatcher. Each method builds its form inside Observable.defer, so file creation and the
 * blocking upload run on the io scheduler at subscription time. The response envelope is parsed
 * with fastjson, its data part is turned into a UserService with Gson, and the result is delivered
 * on the main thread. A 200 code produces one UserService dispatched as "data". Any other code, or
 * any thrown exception, becomes an error whose message is dispatched as "error" under the same
 * action type.
 */
package com.meltevel.tonghang.actions;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserService;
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

public class AddServiceActionCreator extends ActionsCreator {
    public AddServiceActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Image paths from getImgs become File parts keyed pictures0, pictures1 and so on, in list
     * order. For example, two images produce pictures0 and pictures1, and a null list sends no
     * picture parts.
     */
    public void addService(final UserService service) {
        Observable<UserService> observable = Observable.defer(new Func0<Observable<UserService>>() {
            @Override
            public Observable<UserService> call() {
                HashMap<String, Object> params = new HashMap();
                if (service.getImgs() != null) {
                    int size = service.getImgs().size();
                    for (int i = 0; i < size; i++) {
                        params.put("pictures" + i, new File(service.getImgs().get(i)));
                    }
                }
                // Title and description are sent under the server's form names name and describe.
                params.put("name", service.getTitle());
                params.put("describe", service.getDescription());

                Observable<UserService> result;
                try {
                    // The upload runs synchronously, which is why the body is deferred and
                    // subscribed on the io scheduler rather than executed on the caller's thread.
                    String reString = UploadImageUtil.uploadImage(RetrofitUtil.BASE_API + "user/addservice", params, true);
                    // The envelope is parsed with the raw Result class, so its data arrives as a
                    // fastjson JSONObject.
                    Result<JSONObject> re = JSON.parseObject(reString, Result.class);
                    if (re.getCode() == 200) {
                        Gson gson = new Gson();
                        // The data object is serialised back to text and parsed by Gson to build
                        // the UserService.
                        UserService newService = gson.fromJson(re.getData().toJSONString(), UserService.class);
                        result = Observable.just(newService);
                    } else {
                        // A code other than 200 turns the server's message into the error.
                        result = Observable.error(new Exception(re.getMsg()));
                    }
                } catch (Exception e) {
                    // File, upload and parsing exceptions are caught and returned as an error
                    // observable, so they reach onError instead of escaping the factory.
                    e.printStackTrace();
                    result = Observable.error(e);
                }

                return result;
            }
        });
        // subscribeOn(io) runs the deferred body off the main thread, and observeOn delivers the
        // dispatch calls on the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserService>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message string is dispatched, and it may be null.
                        dispatcher.dispatch("addService", "error", e.getMessage());
                    }

                    @Override
                    public void onNext(UserService service) {
                        dispatcher.dispatch("addService", "data", service);
                    }
                });
    }

    /**
     * Edits an existing service. New local images are uploaded as picture parts, the service id
     * selects the record, and imageUrls is sent alongside as a single comma-joined filepaths
     * field.
     */
    public void updateService(final UserService service, final List<String> imageUrls) {
        Observable<UserService> observable = Observable.defer(new Func0<Observable<UserService>>() {
            @Override
            public Observable<UserService> call() {
                HashMap<String, Object> params = new HashMap();
                if (service.getImgs() != null) {
                    int size = service.getImgs().size();
                    for (int i = 0; i < size; i++) {
                        params.put("pictures" + i, new File(service.getImgs().get(i)));
                    }
                }
                // The numeric id is sent as its decimal string.
                params.put("id", String.valueOf(service.getId()));
                params.put("name", service.getTitle());
                params.put("describe", service.getDescription());
                // Example: ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg," with a trailing comma, and an
                // empty list yields just ",".
                params.put("filepaths", TextUtils.join(",", imageUrls) + ",");

                Observable<UserService> result;
                try {
                    // Envelope handling matches addService: a 200 code yields one UserService,
                    // anything else becomes an error. Results are dispatched under updateService
                    // instead.
                    String reString = UploadImageUtil.uploadImage(RetrofitUtil.BASE_API + "user/updateservice", params, true);
                    Result<JSONObject> re = JSON.parseObject(reString, Result.class);
                    if (re.getCode() == 200) {
                        Gson gson = new Gson();
                        UserService newService = gson.fromJson(re.getData().toJSONString(), UserService.class);
                        result = Observable.just(newService);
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
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserService>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch("updateService", "error", e.getMessage());
                    }

                    @Override
                    public void onNext(UserService service) {
                        dispatcher.dispatch("updateService", "data", service);
                    }
                });
    }
}
