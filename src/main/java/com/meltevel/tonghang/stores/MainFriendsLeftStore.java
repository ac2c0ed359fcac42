/*
 * Holds a paged list of MainFriendsLeft items; loading, paging and change events are all inherited
 * from BaseRecyclerListStore.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.MainFriendsLeft;

public class MainFriendsLeftStore extends BaseRecyclerListStore<MainFriendsLeft> {

    public MainFriendsLeftStore(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
