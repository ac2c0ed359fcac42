package com.meltevel.tonghang.activity;

import com.github.mzule.activityrouter.annotation.Router;
import com.meltevel.tonghang.fragment.FriendApplyFragment;

/**
 * Routed as "friend_apply". Hosts FriendApplyFragment, and -1 sets the title-bar texts to opaque
 * white.
 */
@Router("friend_apply")
public class FriendApplyActivity extends TempletWithTopMsgActivity{
    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("好友请求");
        titleBar.setActionTextColor(-1);
        titleBar.setLeftTextColor(-1);
        titleBar.setTitleColor(-1);
        setFragment(new FriendApplyFragment());
    }
}
