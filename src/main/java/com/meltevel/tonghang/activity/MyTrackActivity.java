package com.meltevel.tonghang.activity;

import android.graphics.Color;

import com.github.mzule.activityrouter.annotation.Router;
import com.meltevel.tonghang.fragment.TracksListFragment;

@Router("tracks/:userId")
public class MyTrackActivity extends TempletWithTopMsgActivity {

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("谁看过我");
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);
        setFragment(TracksListFragment.instance(getIntent().getStringExtra("userId")));
    }
}
