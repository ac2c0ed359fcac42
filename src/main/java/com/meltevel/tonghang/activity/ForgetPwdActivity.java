/*
 * Resets a forgotten password by SMS code and then logs the user straight in. Tapping the code
 * button asks the action creator for a code. A successful store event with code 1 disables that
 * button and starts a 60-second countdown driven by the handler. Submit checks the inputs, then
 * calls checkVerifyCodeAndResetPwd, which checks the code and resets the password as two chained
 * requests. When event code 2 reports success, login signs in with the saved phone and psd. It
 * then signs in to the IM service and calls loadUserInfo, and results go out under "logins". Event
 * code 3 then routes the user on and closes the screen.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dalvolor.flux.stores.Store;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.RegisterActionCreator;
import com.meltevel.tonghang.entity.ForgetEntity;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.manager.FriendManager;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;
import com.meltevel.tonghang.stores.ForgetPwdStore;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

@Router("forpwd")
public class ForgetPwdActivity extends TempletWithTopMsgActivity<ForgetPwdStore, RegisterActionCreator> {

    @Bind(R.id.activity_register_input_phone)
    EditText inputPhone;
    @Bind(R.id.activity_register_input_verifycode)
    EditText inputVerifyCode;
    @Bind(R.id.activity_register_input_psd)
    EditText inputPsd;
    @Bind(R.id.activity_register_input_psd2)
    EditText inputPsdConfirm;
    @Bind(R.id.activity_register_btn_getverifycode)
    Button btnVerifyCode;
    @Bind(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Filled in on each submit and read again when the reset succeeds. Login therefore uses the
     * values that were submitted, even if the fields have been edited since.
     */
    String phone;
    String psd;
    /**
     * Created when the field is initialised, so it is tied to the looper of the thread that builds
     * the activity. Both the countdown and the posted login steps below run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the number of seconds left, passed as an Integer. Each message shows it
            // and queues the next one, with one second less, 1000 ms later. Starting at 60, the
            // label reads 60 right away and 1 at about 59 s, and the button is restored at 0,
            // about 60 s in. Every message uses what 0, so removeMessages(0) stops the whole
            // chain.
            int time = (int) msg.obj;
            if (time == 0) {
                btnVerifyCode.setBackgroundResource(R.drawable.bg_btn_verifycode);
                btnVerifyCode.setTextColor(getResources().getColor(R.color.black));
                btnVerifyCode.setText("获取验证码");
                btnVerifyCode.setClickable(true);
            } else {
                btnVerifyCode.setText("重新获取 " + time);
                handler.sendMessageDelayed(handler.obtainMessage(0, time - 1), 1000);
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("忘记密码");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftText("取消");
        titleBar.setLeftTextColor(Color.WHITE);
        setView(R.layout.activity_forget_pwd);

        // Submit uses its own anonymous listener, since the binder gives this button no click
        // method.
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phone = inputPhone.getText().toString();
                String verifyCode = inputVerifyCode.getText().toString();
                psd = inputPsd.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号.");
                } else if (TextUtils.isEmpty(verifyCode)) {
                    showToast("请输入验证码.");
                } else if (TextUtils.isEmpty(psd)) {
                    showToast("请输入密码.");
                } else if (!psd.equals(inputPsdConfirm.getText().toString())) {
                    showToast("两次密码输入不一致 .");
                } else {
                    showWaitDialog("正在修改密码...请稍后.");
                    // The wait dialog stays up until the reset result (event code 2) or the login
                    // result (code 3) hides it.
                    checkVerifyCodeAndResetPwd(phone, verifyCode, psd);
                }
            }
        });
    }

    /**
     * 验证验证码并重置密码
     */
    public void checkVerifyCodeAndResetPwd(final String mobile, final String code, final String psd) {
        // Two transformers are built because each step has a different payload type. By their
        // types, each turns a Result stream into a stream of its payload.
        final Observable.Transformer<Result<HashMap<String, String>>, HashMap<String, String>> verifyTransformer = RetrofitUtil.applySchedulers();
        final Observable.Transformer<Result<ForgetEntity>, ForgetEntity> resetTransformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().checkVerifyCode(mobile, code)
                .compose(verifyTransformer)
                .flatMap(new Func1<HashMap<String, String>, Observable<ForgetEntity>>() {
                    @Override
                    public Observable<ForgetEntity> call(HashMap<String, String> result) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("mobile", mobile);
                        params.put("password", psd);
                        params.put("code", code);
                        return RetrofitUtil.getService().forgetPwd(params).compose(resetTransformer);
                    }
                }).subscribe(new Subscriber<ForgetEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                com.dalvolor.utils.Log.e("tags", e.getMessage() + "--");
                // A failure from either request goes out as a single "forgetpwd" error carrying
                // the exception message.
                dispatcher.dispatch("forgetpwd", "error", e.getMessage());
            }

            @Override
            public void onNext(ForgetEntity entity) {
                dispatcher.dispatch("forgetpwd", "data", entity);
            }
        });
    }

    // 登陆环信即时通讯服务
    public void loginIM(String userName, String psd, EMCallBack callBack) {
        // The callback may run off the main thread, which is why login checks the looper before it
        // touches state.
        EMClient.getInstance().login(userName, psd, callBack);
    }


    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending countdown message, so the handler does not update the button after
        // the activity is destroyed.
        handler.removeMessages(0);
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        switch (event.code) {
            case 1:
                if (event.error) {
                    showToast("获取验证码失败:" + event.message);
                } else {
                    showToast("获取验证码成功,请注意查收.");
                    btnVerifyCode.setBackgroundResource(R.drawable.bg_btn_verifycode_pressed);
                    btnVerifyCode.setTextColor(getResources().getColor(R.color.main_text_gray));
                    btnVerifyCode.setClickable(false);
                    // a countdown still running from an earlier tap stops; one runs at a time
                    handler.removeMessages(0);
                    handler.sendMessage(handler.obtainMessage(0, 60));
                }
                break;
            case 2:
                hideWaitDialog();
                if (event.error) {
                    // These server strings must match exactly, including the trailing space in
                    // "verify code wrong ". Anything else falls through to the generic message.
                    if ("userId invalid".equals(event.message)) {
                        showToast("修改密码失败:手机号没注册");
                    } else if ("verify code wrong ".equals(event.message)) {
                        showToast("修改密码失败:验证码错误");
                    } else {
                        showToast("修改密码失败:" + event.message);
                    }
                } else {
                    showToast("修改密码成功.");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile", phone);
                    params.put("password", psd);
                    // The login request also sends the device's current latitude and longitude as
                    // strings.
                    params.put("latitude", String.valueOf(MyApplication.instance().location().getLatitude()));
                    params.put("longitude", String.valueOf(MyApplication.instance().location().getLongitude()));
                    login(params);
                }
                break;
            case 3:
                hideWaitDialog();
                if (event.error) {
                    showToast("登陆失败:" + event.message);
                } else {
                    showToast("登陆成功");
                    RedCountManager.instance().load();
                    // A user whose info is complete goes to the index screen. Otherwise they go to
                    // the first-edit-info screen. In both cases this activity then finishes.
                    if (MyApplication.instance().userInfo().isInfo()) {
                        Routers.open(ForgetPwdActivity.this, "tonghang://index");
                    } else {
                        Routers.open(ForgetPwdActivity.this, "tonghang://firsteditmyinfo");
                    }
                    finish();
                }
                break;
        }
    }


    /**
     * Three calls in a row: the HTTP login, then an IM login using the mobile number and the
     * impassword that comes back, then loadUserInfo. A failure at any step dispatches a "logins"
     * error, and nothing is dispatched as data until loadUserInfo succeeds.
     */
    public void login(final HashMap<String, String> params) {
        Observable.Transformer<Result<UserInfo>, UserInfo> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().login(params).compose(transformer).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dispatcher.dispatch("logins", "error", e.getMessage());
            }

            @Override
            public void onNext(final UserInfo user) {
                loginIM(params.get("mobile"), user.getImpassword(), new EMCallBack() {//回调
                    @Override
                    public void onSuccess() {
                        // The account is updated as soon as IM login succeeds, before the full
                        // profile has loaded.
                        MyApplication.instance().accountService().update(user);
                        // Both branches do the same work. The else branch posts it to the handler,
                        // so group loading, conversation loading and loadUserInfo run on the
                        // handler's thread and not on the IM callback's thread.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            user.setPhone(params.get("mobile"));
                            loadUserInfo(user);
                            com.dalvolor.utils.Log.d("main", "登录聊天服务器成功！");
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    EMClient.getInstance().groupManager().loadAllGroups();
                                    EMClient.getInstance().chatManager().loadAllConversations();
                                    user.setPhone(params.get("mobile"));
                                    loadUserInfo(user);
                                    com.dalvolor.utils.Log.d("main", "登录聊天服务器成功！");
                                }
                            });
                        }
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        com.dalvolor.utils.Log.d("main", "登录聊天服务器失败！");
                        dispatcher.dispatch("logins", "error", "登录聊天服务器失败！");
                    }
                });
            }
        });
    }

    /**
     * 获取用户的所有信息
     */
    private void loadUserInfo(final UserInfo user) {
        // Fetches the full profile by the logged-in userId. If this fails the account is logged
        // out, so a half-finished sign-in is not kept.
        Observable.Transformer<Result<UserInfo>, UserInfo> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().getUserInfo(user.getUserId()).compose(transformer).subscribe(new Subscriber<UserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                MyApplication.instance().accountService().logout();
                dispatcher.dispatch("logins", "error", "加载用户信息失败！");

            }

            @Override
            public void onNext(final UserInfo userInfo) {
                // The token from the login response is copied onto the fetched profile before it
                // is dispatched, so the stored user keeps that token.
                userInfo.setToken(user.getToken());
                dispatcher.dispatch("logins", "data", userInfo);
                // The IM nickname update runs on a new thread of its own, off the main thread.
                // Friends start loading without waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EMClient.getInstance().updateCurrentUserNick(userInfo.getName());
                    }
                }).start();
                FriendManager.instance().loadAllFriends();
            }
        });
    }

    @OnClick(R.id.activity_register_btn_getverifycode)
    public void doGetVerifyCode(View view) {
        String phone = inputPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else {
            // Sends the typed phone number with the value "2" as the second argument. The
            // countdown starts only once the store reports success, as event code 1.
            actionsCreator().getVerifyCode(phone, String.valueOf(2));
        }
    }

    @Override
    protected boolean dissmissTokenFinish() {
        return false;
    }
}
