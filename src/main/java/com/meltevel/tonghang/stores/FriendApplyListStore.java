/*
 * Keeps the paged list of incoming FriendApply items and handles the result of accepting one. On
 * success the returned UserInfo is added through FriendManager and code 1 goes out with an empty
 * message; on failure code 1 carries the error flag and the error's text.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.FriendApply;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.manager.FriendManager;

import java.util.HashMap;

/**
 * Description : 好友请求列表
 */
public class FriendApplyListStore extends BaseRecyclerListStore<FriendApply> {

    public FriendApplyListStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @BindAction("confirmfriend")
    public void confirmfriend(HashMap<String, Object> dataMap){
        if(dataMap.get("error") == null){

            UserInfo info = (UserInfo)dataMap.get("data");
            // The friend is added before listeners are told.
            FriendManager.instance().addFriend(info);

            emitStoreChange(new StoreChangeEvent(1,false,""));
        }
        else {
            emitStoreChange(new StoreChangeEvent(1,true,dataMap.get("error").toString()));
        }
    }
}
