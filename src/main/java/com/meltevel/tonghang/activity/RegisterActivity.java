/*
 * Phone registration screen. The get-code button asks the action creator to send a verification
 * code to the typed phone. The title bar's next action checks the fields and then asks it to
 * verify the code and register. Store events with code 1 start a 60-second countdown on the button
 * through the handler. Events with code 2 report the registration result and, on success, open the
 * first profile-edit route and close this screen.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.flux.stores.Store;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.RegisterActionCreator;
import com.meltevel.tonghang.stores.RegisterStore;

@Router("register")
public class RegisterActivity extends TempletWithTopMsgActivity<RegisterStore, RegisterActionCreator> {

    @Bind(R.id.activity_register_input_phone)
    EditText inputPhone;
    @Bind(R.id.activity_register_input_verifycode)
    EditText inputVerifyCode;
    @Bind(R.id.activity_register_input_psd)
    EditText inputPsd;
    @Bind(R.id.activity_register_btn_getverifycode)
    Button btnVerifyCode;
    @Bind(R.id.activity_register_input_psd2)
    EditText inputPsdConfirm;


    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("手机号注册");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftText("取消");
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setActionTextColor(getResources().getColor(R.color.main_yellow));
        // Checks run in order and only the first failing one shows a toast. The wait dialog and
        // the register call happen only when every check passes.
        titleBar.addAction(new TitleBar.TextAction("下一步") {
            @Override
            public void performAction(View view) {
                String phone = inputPhone.getText().toString();
                String verifyCode = inputVerifyCode.getText().toString();
                String psd = inputPsd.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号.");
                } else if (TextUtils.isEmpty(verifyCode)) {
                    showToast("请输入验证码.");
                } else if (TextUtils.isEmpty(psd)) {
                    showToast("请输入密码.");
                } else if (!psd.equals(inputPsdConfirm.getText().toString())) {
                    showToast("两次密码输入不一致 .");
                } else {
                    showWaitDialog("正在注册...请稍后.");
                    actionsCreator().checkVerifyCodeAndRegister(phone, verifyCode, psd);
                }
            }
        });
        setView(R.layout.activity_register);
    }

    @Override
    protected boolean flux() {
        return true;
    }

    /**
     * Countdown for the get-code button, where msg.obj is the number of seconds left. Each tick
     * shows that number and schedules the next one 1000 ms later with one less. For example, 60,
     * 59 … 1, and at 0 the button's look, text and clickability are restored. Every message uses
     * what = 0, so removeMessages(0) cancels the whole chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the countdown does not touch the button after the screen is
        // destroyed.
        handler.removeMessages(0);
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        // Code 1 is the get-code result and code 2 is the registration result; other codes are
        // ignored. The wait dialog is hidden only for code 2, because only registration shows it.
        switch (event.code) {
            case 1: // 获取验证码
                if (event.error) {
                    showToast("获取验证码失败:" + event.message);
                } else {
                    showToast("获取验证码成功,请注意查收.");
                    btnVerifyCode.setBackgroundResource(R.drawable.bg_btn_verifycode_pressed);
                    btnVerifyCode.setTextColor(getResources().getColor(R.color.main_text_gray));
                    // The button stays unclickable until the countdown reaches 0, which blocks
                    // repeated code requests.
                    btnVerifyCode.setClickable(false);
                    // Starts at 60 with no delay, so "重新获取 60" shows at once. A countdown still
                    // running from an earlier tap stops; one runs at a time.
                    handler.removeMessages(0);
                    handler.sendMessage(handler.obtainMessage(0, 60));
                }
                break;
            case 2: // 校验验证码并注册
                hideWaitDialog();
                if (event.error) {
                    showToast("注册失败:" + event.message);
                } else {
                    showToast("注册成功.");
                    // Opens the first profile-edit screen through the router before this screen
                    // finishes.
                    Routers.open(this, "tonghang://firsteditmyinfo");
                    finish();
                }
                break;
        }
    }


    @OnClick(R.id.activity_register_btn_getverifycode)
    public void doGetVerifyCode(View view) {
        String phone = inputPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
        } else {
            actionsCreator().getVerifyCode(phone, String.valueOf(1));
        }
    }

    @Override
    protected boolean dissmissTokenFinish() {
        return false;
    }
}
