package com.meltevel.tonghang.interf;

/**
 * A main tab's fragment that reacts to a tap on its already selected tab.
 */
public interface OnTabReselectListener {

    void onTabReselect();
}
