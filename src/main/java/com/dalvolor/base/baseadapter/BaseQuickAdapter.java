/*
 * Adapts a List to a RecyclerView. The row count and each row's item come straight from the list.
 * View types and layouts come from a MultiItemTypeSupport when one is given, and from a single
 * layout id otherwise. Each bound row is handed to the subclass's convert. Every created row gets
 * one click listener that reports the row's current layout position to the optional
 * OnItemClickListener.
 */
package com.dalvolor.base.baseadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list that it shows as it is (changes to the list show after
 * notifyDataSetChanged). Rows come from one layout or from a MultiItemTypeSupport, and are filled
 * by convert.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseAdapterHelper> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;
    protected final MultiItemTypeSupport<T> multiItemTypeSupport;
    private OnItemClickListener onItemClickListener;

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        this(context, layoutResId, data, null);
    }

    public BaseQuickAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this(context, 0, data, multiItemTypeSupport);
    }

    /**
     * Only one of layoutResId and multiItemTypeSupport is used, because each public constructor
     * sets the other to 0 or null.
     */
    private BaseQuickAdapter(Context context, int layoutResId, List<T> data, MultiItemTypeSupport<T> multiItemTypeSupport) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data;
        this.multiItemTypeSupport = multiItemTypeSupport;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Without a MultiItemTypeSupport every row is type 0, so any holder can be reused for any
        // row.
        return multiItemTypeSupport != null ? multiItemTypeSupport.getItemViewType(position, getItem(position)) : 0;
    }

    @Override
    public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the value that getItemViewType returned, so the support maps its own types
        // back to layouts.
        int layoutId = multiItemTypeSupport != null ? multiItemTypeSupport.getLayoutId(viewType) : layoutResId;
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        final BaseAdapterHelper helper = new BaseAdapterHelper(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, because a
                // recycled holder shows different positions over time. When the holder has no
                // position, the click is dropped.
                int position = helper.getLayoutPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return helper;
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper helper, int position) {
        // The item is whatever the list holds at that index, including null entries, so convert
        // must handle them.
        convert(helper, getItem(position));
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);
}
