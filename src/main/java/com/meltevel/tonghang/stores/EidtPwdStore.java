/*
 * Turns the results of the password change, forgotten password and login actions into store change
 * events with codes 1, 2 and 3 in that order. A map with no "error" entry counts as success;
 * otherwise the event carries the error flag and the error's text. Only the login path keeps
 * state: it passes the returned UserInfo to the application's account service before notifying.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.Store;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.entity.UserInfo;

import java.util.HashMap;

/**
 * Description :
 *   修改密码
 *
 */
public class EidtPwdStore extends Store {

    public EidtPwdStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @BindAction("editpwd")
    public void editPwd(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {

            emitStoreChange(new StoreChangeEvent(1, false, "editPwd success"));
        } else {
            emitStoreChange(new StoreChangeEvent(1, true, dataMap.get("error").toString()));
        }
    }

    @BindAction("forgetpwd")
    public void register(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            emitStoreChange(new StoreChangeEvent(2, false, "forgetpwd success"));
        } else {
            emitStoreChange(new StoreChangeEvent(2, true, dataMap.get("error").toString()));
        }
    }

    @BindAction("logins")
    public void login(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            // The account service is handed the new user before listeners hear of code 3.
            MyApplication.instance().accountService().update(((UserInfo) dataMap.get("data")));
            emitStoreChange(new StoreChangeEvent(3, false, "login success"));
        } else {
            emitStoreChange(new StoreChangeEvent(3, true, dataMap.get("error").toString()));
        }
    }

}
