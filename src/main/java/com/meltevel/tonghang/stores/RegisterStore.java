/*
 * Reports the two sign-up steps as store change events: code 1 when a verification code has been
 * requested and code 2 when registration finishes. A missing "error" entry means success;
 * otherwise the event carries the error flag and the error's text.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.Store;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.entity.UserInfo;

import java.util.HashMap;

public class RegisterStore extends Store {


    public RegisterStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @BindAction("getVerifyCode")
    public void getVerifyCode(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            emitStoreChange(new StoreChangeEvent(1, false, "getVerifyCode success"));
        } else {
            emitStoreChange(new StoreChangeEvent(1, true, dataMap.get("error").toString()));
        }
    }

    @BindAction("register")
    public void register(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            // A successful registration hands the returned UserInfo to the account service before
            // code 2 is emitted.
            MyApplication.instance().accountService().update(((UserInfo) dataMap.get("data")));

            emitStoreChange(new StoreChangeEvent(2, false, "register success"));
        } else {
            emitStoreChange(new StoreChangeEvent(2, true, dataMap.get("error").toString()));
        }
    }

}
