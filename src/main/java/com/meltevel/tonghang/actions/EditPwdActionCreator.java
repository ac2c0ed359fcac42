/*
 * Changes the account password through the Retrofit service and dispatches the reply under
 * editpwd. It also holds helpers that log into the Hyphenate IM client and reload the user's
 * profile. loadUserInfo fetches the profile by user id, copies the earlier token onto it, updates
 * the IM nickname on a background thread, starts friend loading and dispatches under login. If
 * that fetch fails, it logs the account out before reporting.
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
import com.meltevel.tonghang.entity.ForgetEntity;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.manager.FriendManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class EditPwdActionCreator extends ActionsCreator {

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    private Handler handler;


    public EditPwdActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * The map is sent to editPwd unchanged, and this method adds no fields. applySchedulers
     * unwraps the Result to a ForgetEntity.
     */
    public void editPwd(HashMap<String, String> map) {
        Observable.Transformer<Result<ForgetEntity>, ForgetEntity> schedulersTransformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().editPwd(map)
                .compose(schedulersTransformer)
                .subscribe(new Subscriber<ForgetEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the exception message is dispatched.
                        dispatcher.dispatch("editpwd", "error", e.getMessage());
                    }

                    @Override
                    public void onNext(ForgetEntity reply) {
                        Log.e("taged", "---success");
                        dispatcher.dispatch("editpwd", "data", reply);
                    }
                });
    }


    /**
     * Delegates straight to the IM client. Success or failure arrives only through callBack, never
     * through the dispatcher.
     */
    public void loginIM(String userName, String psd, EMCallBack callBack) {
        EMClient.getInstance().login(userName, psd, callBack);
    }


    private void loadUserInfo(final UserInfo user) {
        Observable.Transformer<Result<UserInfo>, UserInfo> schedulersTransformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().getUserInfo(user.getUserId())
                .compose(schedulersTransformer)
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed profile load logs the account out before reporting, and the
                        // dispatched error is a fixed text rather than the exception message.
                        MyApplication.instance().accountService().logout();
                        dispatcher.dispatch("login", "error", "加载用户信息失败！");
                    }

                    @Override
                    public void onNext(final UserInfo userInfo) {
                        // The token from the passed-in user is copied onto the fresh profile,
                        // replacing whatever the response carried.
                        userInfo.setToken(user.getToken());
                        // The nickname update runs on a new thread, so the IM call does not hold
                        // up this subscriber or the dispatch that follows.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                EMClient.getInstance().updateCurrentUserNick(userInfo.getName());
                            }
                        }).start();
                        // Friend loading starts before the login data is dispatched.
                        FriendManager.instance().loadAllFriends();
                        dispatcher.dispatch("login", "data", userInfo);
                    }
                });
    }

    /**
     * Requests the services for userId, with the Result envelope unwrapped to a list by
     * applySchedulers.
     */
    private void loadUserService(String userId) {
        Observable.Transformer<Result<List<UserService>>, List<UserService>> schedulersTransformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().getUserServices(userId)
                .compose(schedulersTransformer)
                .subscribe(new Subscriber<List<UserService>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<UserService> item) {
                    }
                });
    }
}
