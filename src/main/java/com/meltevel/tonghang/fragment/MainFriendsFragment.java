/*
 * Hosts the messages page and the friends page in a view pager with no tabs. Child instances are
 * reused across setups, and the fragment posts an event-bus message once its view is created.
 */
package com.meltevel.tonghang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.BaseViewPagerFragment;
import com.meltevel.tonghang.MyApplication;

public class MainFriendsFragment extends BaseViewPagerFragment {

    @Override
    protected boolean needTabLayout() {
        return false;
    }


    Fragment leftFragment;
    Fragment rightFragment;
    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {

        // Each child is built only on first setup. Because the left fragment is added first, it
        // becomes page 0 and the right fragment page 1.
        if (leftFragment == null) leftFragment = new MainFriendsLeftFragment();
        if (rightFragment == null) rightFragment = new MainFriendsRightFragment();
        adapter.addFragment(leftFragment, "消息");
        adapter.addFragment(rightFragment, "我的朋友");
    }
    public ViewPager viewPager() {
        return viewPager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses code 10001, which differs from the discover fragment's 10002, so receivers can tell
        // the two messages apart.
        MyApplication.eventBus().post(new BaseApplication.Message(10001, "main friend fragment view created."));
    }
}
