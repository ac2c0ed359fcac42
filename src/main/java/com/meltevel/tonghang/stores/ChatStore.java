package com.meltevel.tonghang.stores;

import com.hyphenate.chat.EMMessage;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;

import java.util.HashMap;
import java.util.List;

public class ChatStore extends BaseRecyclerListStore<EMMessage> {
    /**
     * List handling for EMMessage items is inherited, except that older pages go on top.
     */
    public ChatStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * A load-more brings older messages: they go above the shown ones, in their order.
     */
    @Override
    @BindAction(BaseRecyclerListActionCreator.ACTION_LOAD_COMPLETE)
    @SuppressWarnings("unchecked")
    public void loadDataComplete(HashMap<String, Object> data) {
        if (Boolean.TRUE.equals(data.get(BaseRecyclerListActionCreator.KEY_IS_LOAD_MORE))) {
            list.addAll(0, (List<EMMessage>) data.get(BaseRecyclerListActionCreator.KEY_DATA));
            mCurrentPage++;
            emitStoreChange(new StoreChangeEvent());
        } else {
            super.loadDataComplete(data);
        }
    }
}
