/*
 * Holds a paged list of Track items; its loading and paging behaviour is inherited from
 * BaseRecyclerListStore.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.Track;

public class TrackListStore extends BaseRecyclerListStore<Track> {
    public TrackListStore(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
