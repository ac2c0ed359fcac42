/*
 * Loads a single SNS item through BaseLoadDataStore and also reports comment and like results for
 * it. A comment result goes out as code 1 with the returned data, and a like as code 2 with "ok";
 * a failure keeps the same code and sets the error flag with the error's text.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.meltevel.tonghang.entity.SNS;

import java.util.HashMap;

public class DynamicInfoStore extends BaseLoadDataStore<SNS> {

    public DynamicInfoStore(Dispatcher dispatcher) {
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
