/*
 * Holds the paged list of UserInfo results for a user search; all loading and paging come from
 * BaseRecyclerListStore.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.UserInfo;

/**
 * Description : 搜索用户列表
 */
public class SearchUserListStore extends BaseRecyclerListStore<UserInfo> {
    public SearchUserListStore(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
