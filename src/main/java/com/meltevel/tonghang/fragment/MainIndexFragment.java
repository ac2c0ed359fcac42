/*
 * Hosts a two-page ViewPager with no tab bar, holding MainIndexLeftFragment and
 * MainIndexRightFragment under fixed titles. The page fragments are created once and reused if
 * setupViewPager runs again. viewPager() exposes the pager, and view creation is announced on the
 * application event bus.
 */
package com.meltevel.tonghang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.BaseViewPagerFragment;
import com.meltevel.tonghang.MyApplication;

public class MainIndexFragment extends BaseViewPagerFragment {
    Fragment leftFragment, rightFragment;

    @Override
    protected boolean needTabLayout() {
        return false;
    }


    @Override
    protected void setupViewPager(ViewPagerAdapter adapter) {
        if (leftFragment == null)
            leftFragment = new MainIndexLeftFragment();
        if (rightFragment == null) {
            rightFragment = new MainIndexRightFragment();
        }

        adapter.addFragment(leftFragment, "同行圈");
        adapter.addFragment(rightFragment, "行业资讯");

    }

    public ViewPager viewPager() {
        return viewPager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribers receive message code 10000 after this fragment's view exists.
        MyApplication.eventBus().post(new BaseApplication.Message(10000,"main index fragment view created."));
    }


}
