package com.meltevel.tonghang.activity;

import android.graphics.Color;

import com.github.mzule.activityrouter.annotation.Router;
import com.meltevel.tonghang.fragment.MyMessageFragment;

@Router("message")
public class MessageActivity extends TempletWithTopMsgActivity {

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("我的通知");
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);
        setFragment(new MyMessageFragment());
    }
}
