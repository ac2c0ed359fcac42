/*
 * Hosts the two discover pages in a view pager with no tab bar. Each child fragment is created
 * once and reused on later setups, and the fragment announces on the application event bus once
 * its view exists.
 */
package com.meltevel.tonghang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.BaseViewPagerFragment;
import com.meltevel.tonghang.MyApplication;

public class MainDiscoverFragment extends BaseViewPagerFragment {

    @Override
    protected boolean needTabLayout() {
        return false;
    }

    Fragment leftFragment;
    Fragment rightFragment;
    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {

        // Children are created lazily and kept in fields, so a repeated setupViewPager call adds
        // the same instances rather than new ones. The left page is added first.
        if (leftFragment == null) {
            leftFragment = new MainDisconverLeftFragment();
        }
        if (rightFragment == null) {
            rightFragment = new MainDisconverRightFragment();
        }

        adapter.addFragment(leftFragment, "附近同行");
        adapter.addFragment(rightFragment, "猜你喜欢");
    }

    public ViewPager viewPager() {
        return viewPager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted only after super.onViewCreated has returned. Code 10002 is what receivers match
        // to recognise this fragment's message.
        MyApplication.eventBus().post(new BaseApplication.Message(10002, "main discover fragment view created."));
    }
}
