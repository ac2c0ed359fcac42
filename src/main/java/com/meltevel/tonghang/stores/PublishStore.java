/*
 * Handles the result of publishing an SNS item. On success it posts the item on the application
 * event bus inside a Message with code 1024, where any bus subscriber can receive it, then emits
 * store code 1. On failure only the store event goes out, with the error flag and the error's
 * text.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.base.BaseApplication;
import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.Store;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.entity.SNS;

import java.util.HashMap;

public class PublishStore extends Store {

    public PublishStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @BindAction("publish")
    public void publish(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            SNS sns = (SNS) dataMap.get("data");

            MyApplication.eventBus().post(new BaseApplication.Message(1024,"publish success", sns));
            emitStoreChange(new StoreChangeEvent(1, false, "publish success"));
        } else {
            emitStoreChange(new StoreChangeEvent(1, true, dataMap.get("error").toString()));
        }
    }
}
