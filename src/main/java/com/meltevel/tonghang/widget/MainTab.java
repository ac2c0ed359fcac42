/*
 * Lists the main screen's bottom tabs in display order, so each constant's ordinal is its tab
 * position. Each constant pairs a title string, an icon drawable and the fragment class to create
 * for that tab; all four share the same icon resource.
 */
package com.meltevel.tonghang.widget;

import com.meltevel.tonghang.R;
import com.meltevel.tonghang.fragment.MainDiscoverFragment;
import com.meltevel.tonghang.fragment.MainFriendsFragment;
import com.meltevel.tonghang.fragment.MainIndexFragment;
import com.meltevel.tonghang.fragment.MainMineFragment;

/**
 * The main screen's bottom tabs, in order: title, icon and fragment of each.
 */
public enum MainTab {
    INDEX(R.string.main_tab_title_index, R.drawable.ic_main_tab, MainIndexFragment.class),
    DISCOVER(R.string.main_tab_title_discover, R.drawable.ic_main_tab, MainDiscoverFragment.class),
    TONGHANG(R.string.main_tab_title_tonghang, R.drawable.ic_main_tab, MainFriendsFragment.class),
    MY(R.string.main_tab_title__my, R.drawable.ic_main_tab, MainMineFragment.class);

    private final int resName;
    private final int resIcon;
    /**
     * Only the class is kept, not an instance; whoever builds the tabs creates the fragment from
     * it.
     */
    private final Class<?> clz;

    MainTab(int resName, int resIcon, Class<?> clz) {
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
