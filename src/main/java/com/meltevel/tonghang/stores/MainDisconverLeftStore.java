/*
 * Holds a paged list of MainDisconverLeft items; loading, paging and change events are all
 * inherited from BaseRecyclerListStore.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.MainDisconverLeft;

public class MainDisconverLeftStore extends BaseRecyclerListStore<MainDisconverLeft> {
    public MainDisconverLeftStore(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
