/*
 * Builds the app's single Retrofit client and ApiService, and adds the request signing,
 * token-expiry handling and Result unwrapping that API calls go through. init() must run before
 * getService(), which lazily creates the proxy from the shared retrofit. Each request passes
 * through three interceptors in turn. MyInterceptor replaces the body with signed fields a–f plus
 * an Authorization header. CheckTokenInterceptor logs the user out on HTTP 401. The logging
 * interceptor comes last. Composing applySchedulers() onto an ApiService Observable runs the call
 * on the io scheduler, delivers on the main thread, and yields Result.data or an APIException.
 */
package com.meltevel.tonghang.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.github.mzule.activityrouter.router.Routers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.retrofit.HttpLoggingInterceptor;
import com.dalvolor.retrofit.MD5;
import com.dalvolor.utils.RxBus;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.entity.Result;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RetrofitUtil {
    // The backend host; the system property "tonghang.host" points it elsewhere (runs and tests).
    public static final String HOST = System.getProperty("tonghang.host", "http://peerapp.example");
    /**
     * Every ApiService path is resolved against this value. Retrofit requires a base URL ending in
     * '/', which the "/api/" suffix supplies.
     */
    public static final String BASE_API = HOST + "/api/";
    public static final String IMAGE_SUFFIX = "!cover.h";
    public static final String SHARE_ARTICLE = "http://peerapp.example/share/c/";
    public static final String SHARE_HOME_PAGE_LINK = "http://peerapp.example/share/homepage/";

    private static Retrofit retrofit;
    private static ApiService apiService;
    private static final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
    private static boolean isInit = false;
    /**
     * One shared formatter produces the timestamp sent as parameter c and used as the time entry
     * of the signature.
     */
    private static DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmsss");


    public static void init(Context context) {
        if (!isInit) {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();

            //开发调试阶段,打印网络请求信息（不含请求体，避免泄露令牌与密码）
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // OkHttp runs application interceptors in the order they are added. MyInterceptor
            // rewrites the request first, so CheckTokenInterceptor and the logger see the signed
            // request, and responses travel back through them in reverse.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new MyInterceptor())
                    .addInterceptor(new CheckTokenInterceptor())
                    .addInterceptor(interceptor)
                    .build();

            //Retrofit实例化
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_API)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    //支持RxJava
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client)
                    .build();
        }
    }

    //通过动态代理生成接口实例
    public static ApiService getService() {
        // retrofit is assigned only in init(), so that must have run first. Later calls reuse the
        // cached proxy.
        if (apiService == null)
            apiService = retrofit.create(ApiService.class);
        return apiService;
    }

    /**
     * Carries the server's Result code next to its msg. For example, code 500 with msg "error"
     * prints as "code:500  message:error".
     */
    public static class APIException extends Exception {
        int code;

        public APIException(int code, String detailMessage) {
            super(detailMessage);
            this.code = code;
        }

        @Override
        public String toString() {
            return "code:" + code + "  message:" + super.getMessage();
        }
    }

    /**
     * Turns one Result into a stream. Code 200 emits getData() and then completes, even when the
     * data is null. Any other code emits only an APIException built from the code and msg. Each
     * emission is skipped once the subscriber has unsubscribed.
     */
    private static <T> Observable<T> flatResponse(final Result<T> result) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                if (result.getCode() == 200) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(result.getData());
                    }

                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }

                } else {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new APIException(result.getCode(), result.getMsg()));
                    }
                }
            }
        });
    }

    /**
     * The raw Func1 and the cast to Result let one flatMap serve any T. flatMap sits after
     * observeOn, so flatResponse and the resulting onNext or onError run on the Android main
     * thread, while the HTTP call itself runs on Schedulers.io().
     */
    public static <T> Observable.Transformer<Result<T>, T> applySchedulers() {
        return new Observable.Transformer<Result<T>, T>() {

            @Override
            public Observable<T> call(Observable<Result<T>> observable) {
                return observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1() {
                            @Override
                            public Observable<T> call(Object response) {
                                return flatResponse((Result) response);
                            }
                        });
            }
        };
    }

    // 将原有表单参数打包为签名后的公共参数 a~f 重新发送
    private static class MyInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = null;
            try {
                Request request = chain.request();
                RequestBody body = request.body();
                StringBuilder builder = new StringBuilder();
                // Stays "{}" when there are no form fields, as for multipart or field-less calls,
                // so parameter a is always sent.
                String param = "{}";
                String time = fmt.format(new Date());
                // The salt goes out raw as d but enters the signature Base64-encoded. trim()
                // removes the trailing newline that Base64.DEFAULT appends.
                String salt = "100000";
                if (body instanceof FormBody) {
                    FormBody formBody = (FormBody) body;
                    int size = formBody.size();
                    // A HashMap keeps only the last value of a repeated field name, so duplicate
                    // fields collapse to one before signing.
                    HashMap<String, String> allParamMap = new HashMap<>(size);
                    for (int i = 0; i < size; i++) {
                        String key = formBody.name(i);
                        String value = formBody.value(i);
                        allParamMap.put(key, value);
                    }
                    ArrayList<String> keys = new ArrayList<>(allParamMap.keySet());
                    // Sorting makes the signature independent of field order. For fields name="x
                    // y" and id="7", the signed string is "id=7&name=x+y&time=<c>&salt=<Base64
                    // salt>", because URLEncoder turns the space into '+'. Parameter a gets the
                    // same pairs, unencoded, as JSON.
                    Collections.sort(keys);
                    JSONObject json = new JSONObject();
                    for (String key : keys) {
                        json.put(key, allParamMap.get(key));
                        builder.append(key).append("=").append(URLEncoder.encode(allParamMap.get(key))).append("&");
                    }
                    param = json.toJSONString();
                    builder.append("time=").append(time).append("&salt=").append(Base64.encodeToString(salt.getBytes(), Base64.DEFAULT).trim());
                } else {
                    // Without form fields, the signed string is only "time=<c>&salt=<Base64
                    // salt>".
                    builder.append("time=").append(time).append("&salt=").append(Base64.encodeToString(salt.getBytes(), Base64.DEFAULT).trim());
                }

                // The lowercase MD5 hex is sent twice: once as field b and once as the
                // Authorization header.
                String ms = MD5.getMD5(builder.toString()).toLowerCase();
                if (body instanceof MultipartBody) {
                    MultipartBody multipartBody = (MultipartBody) body;
                    List<MultipartBody.Part> parts = multipartBody.parts();
                    // The new multipart body starts from an empty builder, so the original parts
                    // are copied over before a–d are appended.
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    if (parts != null) {
                        for (MultipartBody.Part p : parts) {
                            multipartBuilder.addPart(p);
                        }
                    }

                    multipartBuilder.addFormDataPart("a", param)
                            .addFormDataPart("b", ms)
                            .addFormDataPart("c", time)
                            .addFormDataPart("d", salt);

                    // e and f carry the logged-in user's id and token. When userId is null or
                    // empty, both are left out.
                    if (TextUtils.isEmpty(MyApplication.instance().userId())) {
                    } else {
                        String userId = MyApplication.instance().userId();
                        String token = MyApplication.instance().token();
                        multipartBuilder.addFormDataPart("e", userId)
                                .addFormDataPart("f", token);
                    }

                    // The URL and headers are copied from the original request. post() sets both
                    // the method and the new body, so the outgoing request is always a POST.
                    Request newRequest = new Request.Builder()
                            .url(request.url())
                            .headers(request.headers())
                            .addHeader("Authorization", ms)
                            .post(multipartBuilder.build())
                            .build();

                    response = chain.proceed(newRequest);
                } else {
                    FormBody.Builder bodyBuilder = new FormBody.Builder()
                            .add("a", param)
                            .add("b", ms)
                            .add("c", time)
                            .add("d", salt);
                    if (TextUtils.isEmpty(MyApplication.instance().userId())) {
                    } else {
                        String userId = MyApplication.instance().userId();
                        String token = MyApplication.instance().token();
                        bodyBuilder.add("e", userId)
                                .add("f", token);
                    }

                    Request newRequest = new Request.Builder()
                            .url(request.url())
                            .headers(request.headers())
                            .addHeader("Authorization", ms)
                            .post(bodyBuilder.build())
                            .build();

                    response = chain.proceed(newRequest);
                }
            } catch (Exception e) {
                // intercept may only throw IOException, so any other exception is wrapped and
                // reaches the call's failure path as an IOException.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            return response;
        }
    }

    /**
     * Checks each response for HTTP 401. Only while the app reports a login does it log out, post
     * a 401 message on RxBus and open the login route. In either case the response is passed on as
     * a 401 with a fixed message, so the caller still sees the failure.
     */
    private static class CheckTokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            if (response.code() == 401) {
                if (MyApplication.instance().isLogin()) {
                    MyApplication.instance().logout();
                    RxBus.getDefault().post(new BaseApplication.Message(401, "token dissmiss!!!!"));
                    Routers.open(MyApplication.instance(), "tonghang://login");
                }
                response = response.newBuilder()
                        .code(401)
                        .message("token dissmiss!!!!")
                        .build();
            }
            return response;
        }
    }
}
