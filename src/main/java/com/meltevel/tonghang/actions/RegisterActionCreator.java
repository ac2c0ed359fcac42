/*
 * Turns phone registration into Flux actions sent through the dispatcher: asking for a
 * verification code, and checking a code, registering, then logging into the Hyphenate chat
 * server. Each request goes through RetrofitUtil's service and a transformer from applySchedulers
 * that turns a Result<T> into its T, and outcomes are dispatched as "data" or "error" under
 * "getVerifyCode" or "register". Registration is one chain: code check, register request, chat
 * login, account update, loading of groups and conversations, and only then the success dispatch.
 * The main-looper Handler made in the constructor carries that last step onto the UI thread when
 * the login callback arrives elsewhere.
 */
package com.meltevel.tonghang.actions;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.utils.Log;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class RegisterActionCreator extends ActionsCreator{

    /**
     * Bound to the main looper, so Runnables posted from the chat login callback run on the UI
     * thread.
     */
    private Handler handler;
    public RegisterActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Requests a code for the phone and type, then uses the response's "isRegist" field to decide
     * between "data" and "error". Type "2" accepts only a phone whose "isRegist" is not "false".
     * Any other type accepts only a phone whose "isRegist" is "false". The rejected case gets a
     * fixed message telling the user to register or to log in instead.
     */
    public void getVerifyCode(String phone,final String type){
        Observable.Transformer<Result<HashMap<String,String>>, HashMap<String,String>> schedulersTransformer=RetrofitUtil.<HashMap<String,String>>applySchedulers();
        RetrofitUtil.getService()
                .getVerifyCode(phone,type)
                .compose(schedulersTransformer)
                .subscribe(new Subscriber<HashMap<String,String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch("getVerifyCode","error", e.getMessage());
                    }

                    @Override
                    public void onNext(HashMap<String,String> data) {
                        // Example: type "2" with isRegist "false" dispatches the "not registered"
                        // error. Type "1" with isRegist "true" dispatches the "already registered"
                        // error.
                        if("2".equals(type)){
                            if (data.get("isRegist").equals("false")){
                                dispatcher.dispatch("getVerifyCode", "error", "该手机未注册,请直接注册.");
                            }else{
                                dispatcher.dispatch("getVerifyCode", "data", data);
                            }
                        }else {
                            if(data.get("isRegist").equals("false")) {
                                dispatcher.dispatch("getVerifyCode", "data", data);
                            }else{
                                dispatcher.dispatch("getVerifyCode", "error", "该手机已注册,请直接登陆.");
                            }
                        }
                    }
                });
    }

    /**
     * A failed code check stops the chain before register is called. Errors from either request
     * reach the same onError and are dispatched under "register".
     */
    public void checkVerifyCodeAndRegister(final String mobile, String code, final String psd){

        Observable.Transformer<Result<HashMap<String,String>>, HashMap<String,String>> schedulersTransformer=RetrofitUtil.<HashMap<String,String>>applySchedulers();

        // Declared final because the anonymous Func1 below uses it to unwrap the register
        // response.
        final Observable.Transformer<Result<UserInfo>, UserInfo> userTransformer = RetrofitUtil.<UserInfo>applySchedulers();

        RetrofitUtil.getService()
                .checkVerifyCode(mobile,code)
                .compose(schedulersTransformer)
                .flatMap(new Func1<HashMap<String, String>, Observable<UserInfo>>() {
                    @Override
                    public Observable<UserInfo> call(HashMap<String, String> stringStringHashMap) {
                        HashMap<String,String> params=new HashMap<String, String>();
                        params.put("mobile",mobile);
                        params.put("password",psd);
                        // Latitude and longitude are read from the application's location at the
                        // moment the code check succeeds, not when this method is called.
                        params.put("latitude",String.valueOf(MyApplication.instance().location().getLatitude()));
                        params.put("longitude",String.valueOf(MyApplication.instance().location().getLongitude()));
                        return RetrofitUtil.getService()
                                .register(params).compose(userTransformer);
                    }
                })
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch("register","error", e.getMessage());
                    }

                    @Override
                    public void onNext(final UserInfo userInfo) {
                        // Chat login uses the entered mobile as user name and the impassword
                        // returned by registration. "register" data is dispatched only after this
                        // login succeeds, so a chat login failure is reported as an error even
                        // though the register request succeeded.
                        loginIM(mobile, userInfo.getImpassword(), new EMCallBack() {
                            @Override
                            public void onSuccess() {
                                // Runs on whichever thread delivers the callback, before the
                                // thread check below. The phone is set from the entered mobile
                                // first, so the stored account and the stores receive it.
                                userInfo.setPhone(mobile);
                                MyApplication.instance().accountService().update(userInfo);


                                //在UI线程中运行
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    EMClient.getInstance().groupManager().loadAllGroups();
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                    Log.d("main", "登录聊天服务器成功！");
                                    dispatcher.dispatch("register","data", userInfo);
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            EMClient.getInstance().groupManager().loadAllGroups();
                                            EMClient.getInstance().chatManager().loadAllConversations();
                                            dispatcher.dispatch("register","data", userInfo);
                                            Log.d("main", "登录聊天服务器成功！");
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }

                            @Override
                            public void onError(int code, String message) {
                                Log.d("main", "登录聊天服务器失败！");
                                // The chat server's code and message are dropped; listeners get
                                // only this fixed text.
                                dispatcher.dispatch("register","error", "登录聊天服务器失败！");
                            }
                        });
                    }
                });
    }

    /**
     * Callers must be ready for the callback to arrive off the main thread, as onSuccess above
     * handles.
     */
    public void loginIM(String userName,String psd,EMCallBack callBack){
        EMClient.getInstance().login(userName, psd, callBack);
    }
}
