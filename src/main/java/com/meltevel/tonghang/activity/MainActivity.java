package com.meltevel.tonghang.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.hyphenate.chat.EMClient;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.utils.RxBus;
import com.dalvolor.widget.badgeview.BadgeImageView;
import com.dalvolor.widget.badgeview.BadgeTextView;
import com.dalvolor.widget.badgeview.IBadgeView;
import com.meltevel.templete.widget.TitleBar;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.RedMessage;
import com.meltevel.tonghang.fragment.MainFriendsFragment;
import com.meltevel.tonghang.fragment.MainIndexFragment;
import com.meltevel.tonghang.interf.OnTabReselectListener;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.widget.MainTab;
import com.meltevel.tonghang.widget.ViewPageIndicator;
import com.meltevel.tonghang.widget.tooltip.Tooltip;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

@Router("index")
public class MainActivity extends TempletWithTopMsgActivity implements TabHost.OnTabChangeListener,
        View.OnTouchListener, RedCountManager.RedCountChangeListener {
    @Bind(android.R.id.tabhost)
    public FragmentTabHost mTabHost;
    private IBadgeView[] tabViews = new IBadgeView[4];
    private ViewPageIndicator viewPageIndicatorIndex;
    private ViewPageIndicator viewPageIndicatorFriend;
    private Tooltip.TooltipView tooltip = null;
    private long exitTime = 0;
    private Toast toast;

    @Override
    public void initView() {
        super.initView();
        setView(R.layout.activity_main);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // 消除tabhost 底部的空白条
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        //TAB图片
        initTabs();
        //默认选中第一个
        mTabHost.setCurrentTab(0);
        //选中监听
        mTabHost.setOnTabChangedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApplication.eventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!MyApplication.instance().isLogin()) {
            finish();
        }
        bindRedMsg(RedCountManager.instance().redMessage());
    }

    @Override
    protected void onPause() {
        super.onPause();
        bindRedMsg(RedCountManager.instance().redMessage());
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.eventBus().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RedCountManager.instance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RedCountManager.instance().removeListener(this);
    }

    @Override
    protected void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
    }

    @Override
    protected boolean hasBackBtn() {
        return false;
    }

    /**
     * 初始化底部TAB
     */
    private void initTabs() {
        MainTab[] tabs = MainTab.values();
        final int size = tabs.length;
        for (int i = 0; i < size; i++) {
            MainTab mainTab = tabs[i];
            TabHost.TabSpec tab = mTabHost.newTabSpec(getString(mainTab.getResName()));
            //新建一个View作为TAB页
            View indicator = View.inflate(this, R.layout.tab_indicator, null);
            TextView title = (TextView) indicator.findViewById(R.id.tab_title);

            final BadgeImageView iv = (BadgeImageView) indicator.findViewById(R.id.tab_img);
            tabViews[i] = iv;
            iv.setImageResource(mainTab.getResIcon());
            title.setText(getString(mainTab.getResName()));
            //重新指定tabHost中TAB的VIEW
            tab.setIndicator(indicator);
            //修改tabHost中TAB的内容
            tab.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivity.this);
                }
            });
            //设置TAB指定内容
            mTabHost.addTab(tab, mainTab.getClz(), null);
            //设置拦截TAB点击事件
            mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);
        }
    }

    /**
     * TAB点击事件
     *
     * @param v          目标TabHost的TAB View 实例
     * @param event      事件
     * @return true: 已处理，不执行目标View的默认处理方法，false：执行默认处理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(mTabHost.getCurrentTabView())) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
                OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
                listener.onTabReselect();
                return true;
            }
        }
        return false;
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    @Override
    public void onTabChanged(String tabId) {

        if (tabId.equals(getString(R.string.main_tab_title_index))) {
            setIndexTitleBar();
        } else if (tabId.equals(getString(R.string.main_tab_title_discover))) {
            setDiscoverTitleBar();
        } else if (tabId.equals(getString(R.string.main_tab_title_tonghang))) {
            setFriendsTitleBar();
        } else if (tabId.equals(getString(R.string.main_tab_title__my))) {
            setMimeTitleBar();
        }
    }

    private void setIndexTitleBar() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MainIndexFragment) {
            MainIndexFragment index = (MainIndexFragment) fragment;
            //动态布局
            viewPageIndicatorIndex = new ViewPageIndicator(MainActivity.this);
            viewPageIndicatorIndex.setViewPage(index.viewPager(), new String[]{" 同行圈 ", "行业资讯"});
            titleBar.setCustomTitle(viewPageIndicatorIndex);
            //消息提醒
            titleBar.setLeftImage(R.drawable.icon_notification);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Routers.open(MainActivity.this, "tonghang://message");
                }
            });
            //发布按钮
            titleBar.removeAllActions();
            TitleBar.Action publishAction = new TitleBar.ImageAction(R.drawable.icon_publish) {
                @Override
                public void performAction(View view) {
                    Routers.open(MainActivity.this, "tonghang://publish");
                    if (tooltip != null && tooltip.isShown()) {
                        tooltip.hide();
                    }
                }
            };
            titleBar.addAction(publishAction);
            //提示
            tooltip = Tooltip.make(MainActivity.this, new Tooltip.Builder(11)
                    .anchor(titleBar.getViewByAction(publishAction), Tooltip.Gravity.BOTTOM)
                    .closePolicy(Tooltip.ClosePolicy.TOUCH_OUTSIDE_CONSUME, 0)
                    .showDelay(300)
                    .text("发布同行圈")
                    .maxWidth(500)
                    .withOverlay(true).withArrow(true).withStyleId(R.style.ToolTipLayoutMainStyle)
                    .build());
            tooltip.show();

            bindRedMsg(RedCountManager.instance().redMessage());

        }
    }

    private void setDiscoverTitleBar() {
        titleBar.setLeftText("");
        titleBar.removeAllActions();
        titleBar.setCustomTitle(null);
        titleBar.setTitle("发现我的同行");
        titleBar.setTitleColor(getResources().getColor(R.color.main_yellow));

    }

    private void setFriendsTitleBar() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MainFriendsFragment) {
            MainFriendsFragment friends = (MainFriendsFragment) fragment;
            viewPageIndicatorFriend = new ViewPageIndicator(MainActivity.this);
            viewPageIndicatorFriend.setViewPage(friends.viewPager(), new String[]{"    消息    ", "我的朋友"});
            titleBar.setCustomTitle(viewPageIndicatorFriend);
            titleBar.setLeftImageVisible(false);
            titleBar.removeAllActions();

            bindRedMsg(RedCountManager.instance().redMessage());
        }
    }

    private void setMimeTitleBar() {
        titleBar.setLeftImage(R.drawable.icon_notification);
        titleBar.removeAllActions();
        titleBar.setCustomTitle(null);
        titleBar.setTitle("我");
        titleBar.setTitleColor(getResources().getColor(R.color.main_yellow));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tab = getQueryParameter(intent, "tab");
        int index = TextUtils.isEmpty(tab) ? 0 : Integer.parseInt(tab);
        mTabHost.setCurrentTab(index);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            //判断间隔时间 大于2秒则提示再按一次
            if (System.currentTimeMillis() - exitTime > 2000) {
                toast = Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
                toast.show();
                //记录当前时间
                exitTime = System.currentTimeMillis();
            } else {
                //点击间隔小于两秒则退出程序
                toast.cancel();// 及时关掉toast
                RxBus.getDefault().post(new BaseApplication.Message(402, "finish"));
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onEvent(BaseApplication.Message msg) {
        if (msg.code == 10000) {
            setIndexTitleBar();
        } else if (msg.code == 10001) {
            setFriendsTitleBar();
        } else if (msg.code == 10002) {
            setDiscoverTitleBar();
        } else if (msg.code == 10003) {
            setMimeTitleBar();
        }
    }

    /**
     * 收到消息
     *
     * @param messages
     */
    @Override
    protected void onMessageReceive(List messages) {
        super.onMessageReceive(messages);
        bindRedMsg(RedCountManager.instance().redMessage());
    }

    private void bindRedMsg(RedMessage redMessage) {
        if (redMessage == null) return;


        final int noticeCount = redMessage.getSystem() + redMessage.getArticle() + redMessage.getCircle() + redMessage.getService();

        //首页通知
        IBadgeView iBadgeView = titleBar.getLeftView();
        if (iBadgeView != null) {
            if (noticeCount > 0) {
                iBadgeView.setBadgeShown(true);
                iBadgeView.setBadgeCount(noticeCount);
            } else {
                iBadgeView.setBadgeShown(false);
                iBadgeView.setBadgeCount(0);
            }
        }

        //首页资讯红点
        if (viewPageIndicatorIndex != null) {
            BadgeTextView badgeTextView = viewPageIndicatorIndex.getRightTitleView();
            if (redMessage.getArticleunread() > 0) {
                badgeTextView.setBadgeCount(0);
                badgeTextView.setBadgeShown(true);
            } else {
                badgeTextView.setBadgeShown(false);
            }
        }

        //同行红点
        int unReadMsgCount = EMClient.getInstance().chatManager().getUnreadMsgsCount();
        if (unReadMsgCount + redMessage.getFriend() > 0) {
            tabViews[2].setBadgeCount(redMessage.getFriend() + unReadMsgCount);
            tabViews[2].setBadgeShown(true);
        } else {
            tabViews[2].setBadgeCount(0);
            tabViews[2].setBadgeShown(false);
        }

        if (viewPageIndicatorFriend != null) {
            if (redMessage.getFriend() > 0) {
                viewPageIndicatorFriend.getRightTitleView().setBadgeCount(redMessage.getFriend());
                viewPageIndicatorFriend.getRightTitleView().setBadgeShown(true);
            } else {
                viewPageIndicatorFriend.getRightTitleView().setBadgeCount(0);
                viewPageIndicatorFriend.getRightTitleView().setBadgeShown(false);
            }
            if (unReadMsgCount > 0) {
                viewPageIndicatorFriend.getLeftTitleView().setBadgeShown(true);
                viewPageIndicatorFriend.getLeftTitleView().setBadgeCount(unReadMsgCount);
            } else {
                viewPageIndicatorFriend.getLeftTitleView().setBadgeShown(false);
                viewPageIndicatorFriend.getLeftTitleView().setBadgeCount(0);
            }
        }

        if (redMessage.getTrack() > 0) {
            tabViews[3].setBadgeShown(true);
            tabViews[3].setBadgeCount(redMessage.getTrack());
        } else {
            tabViews[3].setBadgeShown(false);
            tabViews[3].setBadgeCount(0);
        }
    }

    @Override
    public void onChange(RedMessage redMessage) {
        bindRedMsg(redMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(MainActivity.this).onActivityResult(requestCode, resultCode, data);
    }
}
