/*
 * Shows a ViewPager of child fragments under an optional tab strip. initView finds both views, has
 * the subclass fill a ViewPagerAdapter through setupViewPager, then attaches it. The tabs then
 * take their titles from the adapter's getPageTitle. flux() stays false, so no dispatcher, store
 * or action creator is made for this fragment.
 */
package com.dalvolor.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.stores.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of child fragments, given by setupViewPager, under a tab strip (hidden when
 * needTabLayout() is false).
 */
public abstract class BaseViewPagerFragment extends BaseFragment<Store, ActionsCreator> {

    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.dalvolor_fragment_view_pager;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The layout from getLayoutId must hold both ids; a missing view leaves a null field that
        // the code below dereferences.
        viewPager = (ViewPager) view.findViewById(R.id.dalvolor_view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.dalvolor_tab_layout);
        // The child fragment manager makes the pages children of this fragment rather than of the
        // activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // The pages are filled before setAdapter, so the pager sees the full page count when it
        // binds.
        setupViewPager(adapter);
        viewPager.setAdapter(adapter);
        if (needTabLayout()) {
            // setupWithViewPager makes one tab per page, titled by getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    protected boolean needTabLayout() {
        return true;
    }

    /**
     * Adds the pages, in order, with their tab titles.
     */
    protected abstract void setupViewPager(ViewPagerAdapter adapter);

    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * These are parallel lists: titles[i] is the tab title of fragments[i], and addFragment
         * keeps them the same length.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
