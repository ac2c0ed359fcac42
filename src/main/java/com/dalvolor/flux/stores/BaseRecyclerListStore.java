package com.dalvolor.flux.stores;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a list screen. Every load emits an event with code 0: error false when the list
 * changed, true with the message when the load failed.
 */
public class BaseRecyclerListStore<T> extends Store {

    /**
     * The page that the next load-more asks for; after a refresh it is 2.
     */
    protected int mCurrentPage = 1;
    protected final List<T> list = new ArrayList<>();

    public BaseRecyclerListStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * null for a position outside the list.
     */
    public T getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /**
     * The list itself, which the screen's adapter shows.
     */
    public List<T> list() {
        return list;
    }

    @BindAction(BaseRecyclerListActionCreator.ACTION_LOAD_COMPLETE)
    @SuppressWarnings("unchecked")
    public void loadDataComplete(HashMap<String, Object> data) {
        List<T> dataList = (List<T>) data.get(BaseRecyclerListActionCreator.KEY_DATA);
        if (!Boolean.TRUE.equals(data.get(BaseRecyclerListActionCreator.KEY_IS_LOAD_MORE))) {
            list.clear();
            mCurrentPage = 1;
        }
        list.addAll(dataList);
        mCurrentPage++;
        emitStoreChange(new StoreChangeEvent());
    }

    @BindAction(BaseRecyclerListActionCreator.ACTION_LOAD_ERROR)
    public void loadDataError(HashMap<String, Object> data) {
        Object message = data.get(BaseRecyclerListActionCreator.KEY_ERROR);
        emitStoreChange(new StoreChangeEvent(true, message == null ? "加载数据失败." : message.toString()));
    }
}
