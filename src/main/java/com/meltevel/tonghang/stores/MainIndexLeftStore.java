/*
 * Holds the paged list of MainIndexLeft items and also relays three action results to views as
 * store change events. A comment result uses code 1 and a "newcmsg" result code 3, both carrying
 * the returned data, while a like uses code 2 and carries only "ok". On failure each keeps its
 * code, sets the error flag and passes the error's text.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.MainIndexLeft;

import java.util.HashMap;

public class MainIndexLeftStore extends BaseRecyclerListStore<MainIndexLeft> {

    public MainIndexLeftStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @BindAction("comment")
    public void comment(HashMap<String, Object> dataMap){
        if(dataMap.get("error") == null){
            emitStoreChange(new StoreChangeEvent(1,dataMap.get("data")));
        }
        else {
            emitStoreChange(new StoreChangeEvent(1,true,dataMap.get("error").toString()));
        }
    }


    @BindAction("like")
    public void like(HashMap<String, Object> dataMap){
        if(dataMap.get("error") == null){
            emitStoreChange(new StoreChangeEvent(2,"ok"));
        }
        else {
            emitStoreChange(new StoreChangeEvent(2,true,dataMap.get("error").toString()));
        }
    }


    @BindAction("newcmsg")
    public void newcmsg(HashMap<String, Object> dataMap){
        if(dataMap.get("error") == null){
            emitStoreChange(new StoreChangeEvent(3,dataMap.get("data")));
        }
        else {
            emitStoreChange(new StoreChangeEvent(3,true,dataMap.get("error").toString()));
        }
    }
}
