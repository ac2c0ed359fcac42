/*
 * Holds a paged list of SNS items and reports comment and like results on them. A comment result
 * goes out as code 1 with the returned data, a like as code 2 with "ok"; on failure the same code
 * is sent with the error flag and the error's text.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.meltevel.tonghang.entity.SNS;

import java.util.HashMap;

public class MyDynamicListStore extends BaseRecyclerListStore<SNS> {

    public MyDynamicListStore(Dispatcher dispatcher) {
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

}
