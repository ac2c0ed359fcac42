/*
 * Holds a paged list of MainDisconverRight items; loading, paging and change events are all
 * inherited from BaseRecyclerListStore.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.MainDisconverRight;

public class MainDisconverRightStore extends BaseRecyclerListStore<MainDisconverRight> {
    public MainDisconverRightStore(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
