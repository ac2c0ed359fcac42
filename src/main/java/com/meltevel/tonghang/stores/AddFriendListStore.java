/*
 * Holds a paged list of FriendApply items for a recycler view; loading and paging come unchanged
 * from BaseRecyclerListStore.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.FriendApply;

/**
 * Description : 加好友列表
 */
public class AddFriendListStore extends BaseRecyclerListStore<FriendApply> {

    public AddFriendListStore(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
