/*
 * Turns the dispatcher's "homepage" and "applyfriend" actions into store change events with codes
 * 1 and 2. Each event carries the action's "data" entry or, when an "error" entry is present, an
 * error flag with that entry's text.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.Store;

import java.util.HashMap;

/**
 * Description : 个人主页
 */
public class HomePageStore extends Store {

    public HomePageStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Code 1: the loaded HomePage, or the error.
     */
    @BindAction("homepage")
    public void homepage(HashMap<String, Object> dataMap) {
        // A non-null "error" wins: the data is then not passed on, even if the map holds it.
        if (dataMap.get("error") == null) {
            emitStoreChange(new StoreChangeEvent(1, dataMap.get("data")));
        } else {
            emitStoreChange(new StoreChangeEvent(1, true, dataMap.get("error").toString()));
        }
    }

    /**
     * Code 2: the friend request was sent, or the error.
     */
    @BindAction("applyfriend")
    public void applyfriend(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            emitStoreChange(new StoreChangeEvent(2, dataMap.get("data")));
        } else {
            emitStoreChange(new StoreChangeEvent(2, true, dataMap.get("error").toString()));
        }
    }
}
