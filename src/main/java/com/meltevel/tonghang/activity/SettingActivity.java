/*
 * Settings screen with three rows, each routed in onClick: edit profile, change password and log
 * out. Logging out calls MyApplication.logout, opens the login route and finishes this screen.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;
import android.view.View;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;

/**
 * 设置: edit my profile, change the password, log out.
 */
@Router("setting")
public class SettingActivity extends TempletWithTopMsgActivity {

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("设置");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        setView(R.layout.activity_setting);
        findViewById(R.id.activity_setting_tv_edit_info).setOnClickListener(this);
        findViewById(R.id.activity_setting_tv_edit_pwd).setOnClickListener(this);
        findViewById(R.id.activity_setting_btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setting_tv_edit_info:
                Routers.open(this, "tonghang://editmyinfo");
                break;
            case R.id.activity_setting_tv_edit_pwd:
                Routers.open(this, "tonghang://epwd");
                break;
            case R.id.activity_setting_btn_logout:
                // The order is logout, then open the login route, then finish, which removes this
                // screen so back does not return to it.
                MyApplication.instance().logout();
                Routers.open(this, "tonghang://login");
                finish();
                break;
        }
    }
}
