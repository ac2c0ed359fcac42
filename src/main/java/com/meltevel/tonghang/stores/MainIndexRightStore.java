/*
 * Holds a paged list of Article items; all loading and paging behaviour is inherited from
 * BaseRecyclerListStore.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.Article;

public class MainIndexRightStore extends BaseRecyclerListStore<Article> {

    public MainIndexRightStore(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
