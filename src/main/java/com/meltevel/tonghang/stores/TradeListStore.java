/*
 * Holds a list of UserInfo entries; every behaviour comes from BaseRecyclerListStore, bound to the
 * given dispatcher.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.UserInfo;

/**
 * Description : 某行业的用户列表
 */
public class TradeListStore extends BaseRecyclerListStore<UserInfo> {
    public TradeListStore(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
