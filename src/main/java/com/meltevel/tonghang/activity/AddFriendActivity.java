/*
 * Screen reached through the "addfriend" route. It reuses the template activity with a top message
 * area, gives the title bar its title with white texts, and shows AddFriendFragment as its
 * content.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;

import com.github.mzule.activityrouter.annotation.Router;
import com.meltevel.tonghang.fragment.AddFriendFragment;

@Router("addfriend")
public class AddFriendActivity extends TempletWithTopMsgActivity {
    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("添加好友");
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        titleBar.setTitleColor(Color.WHITE);
        setFragment(new AddFriendFragment());
    }
}
