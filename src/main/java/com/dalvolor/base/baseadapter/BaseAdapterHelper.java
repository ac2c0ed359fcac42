/*
 * Wraps one row view and caches its child views in a SparseArray keyed by id, so findViewById runs
 * once per id per holder instead of on every bind. Each setter returns this, so calls chain, as in
 * setText(...).setVisible(...).
 */
package com.dalvolor.base.baseadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The view holder handed to convert: finds a row's views by id once and sets them.
 */
public class BaseAdapterHelper extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public BaseAdapterHelper(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked: asking for a V that the view is not fails with ClassCastException at
     * the caller. An id missing from the row gives null, and because get returns null again, the
     * search repeats on each call.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public View getConvertView() {
        return itemView;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    /**
     * The id must name a TextView in this row, or the call throws.
     */
    public BaseAdapterHelper setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int color) {
        getTextView(viewId).setTextColor(color);
        return this;
    }

    /**
     * false means GONE.
     */
    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        // The view becomes GONE rather than INVISIBLE, so it takes no space in the row.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
