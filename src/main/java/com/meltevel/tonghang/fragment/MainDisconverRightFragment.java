/*
 * Declares the second page of the discover pager as a recycler list backed by
 * MainDisconverRightStore and its action creator. It reuses the left page's list item layout and
 * separates rows with light grey dividers.
 */
package com.meltevel.tonghang.fragment;

import android.support.annotation.ColorInt;

import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.utils.ViewUtil;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.MainDisconverRightActionCreator;
import com.meltevel.tonghang.entity.MainDisconverRight;
import com.meltevel.tonghang.stores.MainDisconverRightStore;

import rx.Observable;

public class MainDisconverRightFragment extends BaseRecyclerListFragment<MainDisconverRight, MainDisconverRightStore, MainDisconverRightActionCreator> {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_disconver_right;
    }

    @Override
    protected Observable observable(int page, int pageSize) {
        return null;
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_main_disconver_left_bottom;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, MainDisconverRight item) {


    }

    @Override
    protected int dividerHeight() {
        // The divider height is 1 dp converted to pixels for the current display, unlike the left
        // page, which returns a fixed 1 px.
        return ViewUtil.dp2px(getActivity(), 1);
    }

    @Override
    protected
    @ColorInt
    int dividerColor() {
        // Opaque light grey in ARGB form, the same divider colour the other list fragments use.
        return 0xffe8e8e8;
    }
}
