package com.dalvolor.base.baseadapter;

import android.support.annotation.LayoutRes;

/**
 * Lets one adapter show rows of several layouts: a view type per item, a layout per view type.
 */
public interface MultiItemTypeSupport<T> {

    @LayoutRes
    int getLayoutId(int itemType);

    int getItemViewType(int position, T t);
}
