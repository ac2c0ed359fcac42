package com.meltevel.tonghang.activity;

import android.content.Intent;
import android.graphics.Color;

import com.github.mzule.activityrouter.annotation.Router;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.fragment.MyDynamicListFragment;
import com.umeng.socialize.UMShareAPI;

@Router("dynamics/:userId/:name")
public class MyDynamicListActivity extends TempletWithTopMsgActivity {

    @Override
    public void initView() {
        super.initView();
        String userId = getIntent().getStringExtra("userId");
        String name = null;
        if (MyApplication.instance().userId().equals(userId)) {
            name = "我";
        } else {
            name = getIntent().getStringExtra("name");
        }
        titleBar.setTitle(name + "发布的动态");
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);
        setFragment(MyDynamicListFragment.instance(userId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(MyDynamicListActivity.this).onActivityResult(requestCode, resultCode, data);
    }
}
