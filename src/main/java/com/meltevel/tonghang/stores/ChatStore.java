package com.meltevel.tonghang.stores;

import com.hyphenate.chat.EMMessage;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;

public class ChatStore extends BaseRecyclerListStore<EMMessage> {
    /**
     * Adds no actions; list handling for EMMessage items is inherited.
     */
    public ChatStore(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
