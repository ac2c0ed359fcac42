/*
 * Chat screen for one partner named by the userName route parameter, showing a ChatFragment for
 * that name. The title shows the friend's display name when FriendManager knows the name, and the
 * name itself otherwise. The title-bar icon opens that friend's homepage. onNewIntent repeats the
 * title and fragment setup for a new partner, so a delivered intent switches the conversation
 * without recreating the activity.
 */
package com.meltevel.tonghang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.meltevel.templete.activity.TempletActivity;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.fragment.ChatFragment;
import com.meltevel.tonghang.manager.FriendManager;

@Router("chat/:userName")
public class ChatActivity extends TempletActivity {
    String userName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        userName = getIntent().getStringExtra("userName");

        UserInfo userInfo = FriendManager.instance().friend(userName);
        // Fallback title, so a name FriendManager does not know is shown as it is.
        String title=userName;
        if(userInfo!=null){
            title = userInfo.getName();
        }
        titleBar.setTitle(title);
        titleBar.setTitleColor(getResources().getColor(R.color.white));
        titleBar.setLeftTextColor(getResources().getColor(R.color.white));
        titleBar.setLeftText("返回");
        titleBar.addAction(new TitleBar.ImageAction(R.drawable.icon_user_info) {
            @Override
            public void performAction(View view) {
                // the current partner (onNewIntent may change it), who may not be a known friend
                UserInfo partner = FriendManager.instance().friend(userName);
                if (partner == null) {
                    return;
                }
                Routers.open(ChatActivity.this, "tonghang://homepage/" + partner.getId());
            }
        });
        setFragment(ChatFragment.newInstance(userName));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        userName = intent.getStringExtra("userName");
        UserInfo userInfo = FriendManager.instance().friend(userName);
        String title=userName;
        if(userInfo!=null){
            title = userInfo.getName();
        }
        titleBar.setTitle(title);

        // Builds a fresh fragment for the new name instead of reusing the previous partner's
        // fragment.
        setFragment(ChatFragment.newInstance(userName));
    }
}
