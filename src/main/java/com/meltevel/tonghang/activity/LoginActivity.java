/*
 * Login screen opened through the router path "login". onLogin checks that phone and password are
 * filled in, then sends them together with the device's current latitude and longitude through the
 * login action creator. updateView reacts when the store reports back with code 1: it closes the
 * wait dialog and, on success, loads the red counts and opens either the index page or the first
 * profile-edit page, depending on userInfo().isInfo(). Fields and buttons are bound through Butter
 * Knife annotations, and the forgot-password row gets its own listener in initView.
 */
package com.meltevel.tonghang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.flux.stores.Store;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.LoginActionCreator;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.stores.LoginStore;

import java.util.HashMap;

@Router("login")
public class LoginActivity extends TempletWithTopMsgActivity<LoginStore, LoginActionCreator>
{
    @Bind(R.id.activity_login_input_phone) EditText inputPhone;
    @Bind(R.id.activity_login_input_psd) EditText inputPsd;
    @Bind(R.id.lin_forget_pwd) LinearLayout linForgetPwd;

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("账号登陆");
        titleBar.setTitleColor(Color.WHITE);
        setView(R.layout.activity_login);
        linForgetPwd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
            }
        });
    }

    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    protected boolean dissmissTokenFinish() {
        return false;
    }

    @OnClick(R.id.activity_login_btn_submit_login)
    public void onLogin(View view) {
        String phone = inputPhone.getText().toString();
        String psd = inputPsd.getText().toString();
        // Only emptiness is checked, so input made of spaces alone gets through.
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号.");
            return;
        }
        if (TextUtils.isEmpty(psd)) {
            showToast("请输入密码");
            return;
        }
        // The dialog stays up until updateView receives the code 1 event, whether that event
        // reports success or an error.
        showWaitDialog("正在登陆...请稍后.");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("password", psd);
        // The location is read at the moment of submitting, not when the screen opens.
        params.put("latitude", String.valueOf(MyApplication.instance().location().getLatitude()));
        params.put("longitude", String.valueOf(MyApplication.instance().location().getLongitude()));
        actionsCreator().login(params);
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        // code 1: login result
        if (event.code == 1) {
            hideWaitDialog();
            if (event.error) {
                // The store's message is appended to the failure toast, and the screen stays open
                // so the user can try again.
                showToast("登陆失败:" + event.message);
            } else {
                showToast("登陆成功");
                RedCountManager.instance().load();
                // A user with isInfo() true goes straight to the index page; anyone else is sent
                // to fill in a profile first.
                if(MyApplication.instance().userInfo().isInfo()){
                    Routers.open(this, "tonghang://index");
                }else{
                    Routers.open(this, "tonghang://firsteditmyinfo");

                }
                // The login screen finishes after routing, so it is taken off the back stack.
                finish();
            }
        }
    }

    @OnClick(R.id.activity_login_btn_goto_register)
    public void gotoRegister(View view) {
        Routers.open(this, "tonghang://register");
    }

    @Override
    protected boolean hasBackBtn() {
        return false;
    }
}
