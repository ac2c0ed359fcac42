/*
 * Signs a user in through two services in turn and reports the outcome as "login" actions on the
 * dispatcher. login posts the credentials to the REST service; when a user comes back, it logs
 * into the Hyphenate chat client with the "mobile" parameter and the returned IM password. After
 * the chat login succeeds, the account service is updated, chat groups and conversations are
 * loaded on the main thread, and loadUserInfo fetches the full profile, which is what finally goes
 * out as "login" "data". A failure at any of the three steps dispatches "login" "error" instead.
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
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.manager.FriendManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class LoginActionCreator extends ActionsCreator {

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whatever thread
     * posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public LoginActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * params must contain "mobile"; it is reused as the chat user name and set on the user as its
     * phone. Nothing is dispatched on success until the profile fetch in loadUserInfo ends.
     */
    public void login(final HashMap<String, String> params) {
        Observable.Transformer<Result<UserInfo>, UserInfo> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().login(params).compose(transformer).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dispatcher.dispatch("login", "error", e.getMessage());
            }

            @Override
            public void onNext(final UserInfo userInfo) {
                // 登录IM
                loginIM(params.get("mobile"), userInfo.getImpassword(), new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Stores the login response in the account service before the follow-up
                        // steps run.
                        MyApplication.instance().accountService().update(userInfo);

                        // The chat SDK may call back off the main thread; the same steps then run
                        // inline when already on it and are otherwise posted to the main-looper
                        // handler, so both branches end up on the UI thread.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            userInfo.setPhone(params.get("mobile"));
                            loadUserInfo(userInfo);
                            Log.d("main", "登录聊天服务器成功！");
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EMClient.getInstance().groupManager().loadAllGroups();
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                    userInfo.setPhone(params.get("mobile"));
                                    loadUserInfo(userInfo);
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
                        // The SDK's code and message are not passed on; the store sees a fixed
                        // failure text.
                        dispatcher.dispatch("login", "error", "登录聊天服务器失败！");
                    }
                });
            }
        });
    }

    public void loginIM(String userName, String psd, EMCallBack callBack) {
        EMClient.getInstance().login(userName, psd, callBack);
    }

    /**
     * Fetches the full profile by the login user's id. On success the fetched object, not the
     * login response, is the one dispatched; on failure the account service is logged out before
     * the error is dispatched.
     */
    private void loadUserInfo(final UserInfo user) {
        Observable.Transformer<Result<UserInfo>, UserInfo> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().getUserInfo(user.getUserId()).compose(transformer).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                MyApplication.instance().accountService().logout();
                dispatcher.dispatch("login", "error", "加载用户信息失败！");
            }

            @Override
            public void onNext(final UserInfo userInfo) {
                // Copies the token from the login response so the dispatched user carries it.
                userInfo.setToken(user.getToken());

                // The chat nickname update runs on a new thread so it does not hold up this
                // subscriber, and the dispatch below does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EMClient.getInstance().updateCurrentUserNick(userInfo.getName());
                    }
                }).start();

                // 加载好友
                FriendManager.instance().loadAllFriends();

                dispatcher.dispatch("login", "data", userInfo);
            }
        });
    }

    private void loadUserService(String userId) {
        Observable.Transformer<Result<List<UserService>>, List<UserService>> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().getUserServices(userId).compose(transformer).subscribe(new Subscriber<List<UserService>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<UserService> userServices) {

            }
        });
    }
}
