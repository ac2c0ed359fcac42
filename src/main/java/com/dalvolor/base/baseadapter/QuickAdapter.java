/*
 * The concrete adapter over BaseQuickAdapter. It adds only its two public constructors: one layout
 * for every row, or layouts chosen through a MultiItemTypeSupport.
 */
package com.dalvolor.base.baseadapter;

import android.content.Context;

import java.util.List;

/**
 * The adapter to subclass, usually anonymously, giving convert.
 */
public abstract class QuickAdapter<T> extends BaseQuickAdapter<T> {

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public QuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        super(context, data, multiItemTypeSupport);
    }
}
