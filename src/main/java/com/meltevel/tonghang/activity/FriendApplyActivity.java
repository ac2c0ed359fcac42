/*
 * Friend-request screen. It extends the template with no type arguments, so it supplies no store
 * or action creator of its own. super.initView must run first, because the title bar it sets up is
 * styled before the fragment is attached.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;

import com.github.mzule.activityrouter.annotation.Router;
import com.meltevel.tonghang.fragment.FriendApplyFragment;

/**
 * Routed as "friend_apply". Hosts FriendApplyFragment under white title-bar texts.
 */
@Router("friend_apply")
public class FriendApplyActivity extends TempletWithTopMsgActivity{
    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("好友请求");
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);
        setFragment(new FriendApplyFragment());
    }
}
