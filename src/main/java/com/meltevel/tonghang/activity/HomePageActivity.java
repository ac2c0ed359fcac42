/*
 * Shows one user's profile from the userId route parameter. initView wires the clicks and reads
 * the id, initData shows a wait dialog and asks the action creator for the homepage, and the
 * store's answers come back through updateView. Event code 1 carries the loaded HomePage, which
 * bindView keeps in user and renders; code 2 answers a friend request and marks the add button as
 * applied. Each click in onClick reads user, so clicks do nothing until a load has succeeded. On
 * the signed-in user's own page the add and message buttons keep their layout visibility.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.ImageUtils;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.HomePageActionCreator;
import com.meltevel.tonghang.entity.HomePage;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.entity.UserService;
import com.meltevel.tonghang.manager.FriendManager;
import com.meltevel.tonghang.stores.HomePageStore;

/**
 * A user's homepage: the profile, a row to their posts, their service, and (not on my own) add as
 * friend or message a friend.
 */
@Router("homepage/:userId")
public class HomePageActivity extends TempletWithTopMsgActivity<HomePageStore, HomePageActionCreator> {

    /**
     * Read from the "userId" extra in initView, then sent with both the homepage request and the
     * friend request and used in the posts link.
     */
    private String userId;
    /**
     * Null until event code 1 succeeds; a failed load leaves it null, so every click stays
     * ignored.
     */
    private UserInfo user;
    private Button btnAdd;
    private Button btnChat;

    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    public void initView() {
        super.initView();
        titleBar.setTitle("个人主页");
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftTextColor(Color.WHITE);
        setView(R.layout.activity_homepage);
        btnAdd = (Button) findViewById(R.id.activity_homepage_btn_add);
        btnChat = (Button) findViewById(R.id.activity_homepage_btn_chat);
        btnAdd.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        findViewById(R.id.activity_homepage_tv_dynamics).setOnClickListener(this);
        findViewById(R.id.user_services_relativeLayout).setOnClickListener(this);
        // initData sends this id, so it has to be read here before the request goes out.
        userId = getIntent().getStringExtra("userId");
    }

    @Override
    public void initData() {
        // Hidden again in updateView under event code 1, whether the load failed or succeeded.
        showWaitDialog("正在加载...");
        actionsCreator().homepage(userId);
    }

    @Override
    public void onClick(View v) {
        // Nothing to open until the homepage has loaded.
        if (user == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_homepage_btn_add:
                actionsCreator().applyfriend(userId);
                break;
            case R.id.activity_homepage_btn_chat:
                // The chat route is keyed by the user's phone, not by userId.
                Routers.open(this, "tonghang://chat/" + user.getPhone());
                break;
            case R.id.activity_homepage_tv_dynamics:
                Routers.open(this, "tonghang://dynamics/" + userId + "/" + user.getName());
                break;
            case R.id.user_services_relativeLayout:
                Routers.open(this, "tonghang://userservice_detail/" + user.getService().getId() + "/" + user.getName());
                break;
        }
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        // Code 1 is the homepage load and code 2 the friend request; any other code is passed to
        // super only.
        switch (event.code) {
            case 1:
                hideWaitDialog();
                if (event.error) {
                    showToast("加载失败:" + event.message);
                } else {
                    bindView((HomePage) event.obj);
                }
                break;
            case 2:
                if (event.error) {
                    showToast("申请失败:" + event.message);
                } else {
                    showToast("好友申请已发送");
                    // Disables the add button right away, so the same request cannot be sent again
                    // from this page.
                    setApplied(true);
                }
                break;
        }
    }

    private void bindView(HomePage homePage) {
        user = homePage.getUserinfo();
        ImageUtils.loadImage(user.getPic() + "!cover.h", (ImageView) findViewById(R.id.activity_homepage_iv_header));
        setText(R.id.activity_homepage_tv_name, user.getName());
        setText(R.id.activity_homepage_tv_remark, "『" + user.getRemark() + "』");
        // The company is followed by a space only when it is present, so company C and position P
        // give "C P", and a null company gives just "P".
        setText(R.id.activity_homepage_tv_position, (user.getCompany() == null ? "" : user.getCompany() + " ") + user.getPosition());
        setText(R.id.activity_homepage_tv_trade, user.getTrade());
        setText(R.id.activity_homepage_tv_city, user.getCity());
        // The service, as the me tab shows one's own: its first image, title and description.
        UserService service = user.getService();
        // The service card is hidden when the user has none, so its click case in onClick can only
        // be reached with a service present.
        findViewById(R.id.user_services_relativeLayout).setVisibility(service == null ? View.GONE : View.VISIBLE);
        if (service != null) {
            setText(R.id.user_serviec_tv_title, service.getTitle());
            setText(R.id.user_serviec_tv_content, service.getDescription());
            // Only the first image is shown; a null or empty list loads no icon.
            if (service.getImgs() != null && service.getImgs().size() > 0) {
                ImageUtils.loadImage(service.getImgs().get(0) + "!cover.h", (ImageView) findViewById(R.id.user_serviec_iv_icon));
            }
        }
        // My own homepage has no add or message button.
        if (userId.equals(MyApplication.instance().userId())) {
            return;
        }
        // Either the server's flag or an entry in the local FriendManager for this phone counts as
        // a friend, so the message button appears in both cases.
        boolean friend = homePage.isFriend() || FriendManager.instance().friend(user.getPhone()) != null;
        btnChat.setVisibility(friend ? View.VISIBLE : View.GONE);
        btnAdd.setVisibility(friend ? View.GONE : View.VISIBLE);
        // A pending request turns the visible add button into the disabled "已申请" state; when the
        // user is already a friend the add button is hidden anyway.
        setApplied(homePage.isApply());
    }

    private void setApplied(boolean applied) {
        btnAdd.setEnabled(!applied);
        btnAdd.setText(applied ? "已申请" : "加为好友");
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
