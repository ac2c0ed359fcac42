/*
 * Lets a logged-in user change their password. initView styles the title bar, inflates the layout,
 * caches the profile and registers this activity as click listener for both buttons. Submit checks
 * the inputs, shows a wait dialog and passes the request to the action creator. The outcome comes
 * back as a store event with code 1 in updateView, which hides the dialog. The other button opens
 * ForgetPwdActivity.
 */
package com.meltevel.tonghang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;

import com.github.mzule.activityrouter.annotation.Router;
import com.dalvolor.flux.stores.Store;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.EditPwdActionCreator;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.stores.EidtPwdStore;

import java.util.HashMap;

@Router("epwd")
public class EditPwdAct
        extends TempletWithTopMsgActivity<EidtPwdStore, EditPwdActionCreator>
        implements View.OnClickListener {

    @Bind(R.id.edit_pwd)
    EditText editPwd;
    @Bind(R.id.edit_new_pwd)
    EditText editNewPwd;
    @Bind(R.id.edit_new_pwd2)
    EditText editNewPwd2;
    @Bind(R.id.btn_submit)
    Button btnSubmit;
    @Bind(R.id.btn_forpwd)
    Button btnForPwd;
    UserInfo userInfo;

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("修改密码");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftText("取消");
        titleBar.setLeftTextColor(Color.WHITE);
        setView(R.layout.activity_edit_pwd);
        // The profile is read once here. Submit later takes its userId from this cached copy
        // rather than reading the profile again.
        userInfo = MyApplication.instance().accountService().profile();
        btnSubmit.setOnClickListener(this);
        btnForPwd.setOnClickListener(this);
    }

    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_submit:
                String pwd = editPwd.getText().toString();
                String newPwd = editNewPwd.getText().toString();
                String newPwd2 = editNewPwd2.getText().toString();
                // Each check returns before the wait dialog appears, so a rejected submit leaves
                // nothing to hide. The confirm field has no emptiness check of its own: old "a",
                // new "b", confirm "" fails at the equality test with the mismatch toast.
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入原密码.");
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    showToast("请输入新密码");
                    return;
                }
                if (!newPwd.equals(newPwd2)) {
                    showToast("两次密码输入不一致");
                    return;
                }
                // updateView hides this dialog only for event code 1. Any other outcome would
                // leave it on screen.
                showWaitDialog("正在修改密码...请稍后.");
                HashMap<String, String> params = new HashMap<>();
                // "old" and "password" carry the typed values. "e" and "f" carry the
                // application-wide userId and token, unlike "userId", which comes from the cached
                // profile.
                params.put("userId", userInfo.getUserId());
                params.put("old", pwd);
                params.put("password", newPwd);
                params.put("e", MyApplication.instance().userId());
                params.put("f", MyApplication.instance().token());
                actionsCreator().editPwd(params);
                break;
            case R.id.btn_forpwd:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        // Only code 1, the password-change result, is handled here. Other codes get only the base
        // class handling.
        switch (event.code) {
            case 1:
                hideWaitDialog();
                if (event.error) {
                    showToast("修改密码失败:" + event.message);
                } else {
                    showToast("修改密码成功");
                    // The activity closes only on success. On error the user stays on the form
                    // with their input still in place, so they can retry.
                    finish();
                }
                break;
        }
    }

    @Override
    protected boolean dissmissTokenFinish() {
        return false;
    }
}
