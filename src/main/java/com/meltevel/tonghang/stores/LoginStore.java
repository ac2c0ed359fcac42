/*
 * Handles the "login" action result: on success the returned UserInfo is passed to the
 * application's account service and code 1 is emitted without error; otherwise code 1 carries the
 * error flag and the error's text.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.Store;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.entity.UserInfo;

import java.util.HashMap;

public class LoginStore extends Store {

    public LoginStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @BindAction("login")
    public void login(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            MyApplication.instance().accountService().update(((UserInfo) dataMap.get("data")));
            emitStoreChange(new StoreChangeEvent(1, false, "login success"));
        } else {
            emitStoreChange(new StoreChangeEvent(1, true, dataMap.get("error").toString()));
        }
    }
}
