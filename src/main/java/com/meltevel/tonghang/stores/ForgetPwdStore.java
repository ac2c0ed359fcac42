/*
 * Reports the verification-code request, the password reset and the login as store change events
 * with codes 1, 2 and 3, letting one listener tell the three apart. No "error" entry in the
 * action's map means success; otherwise the error's text becomes the event message and the error
 * flag is set.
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
 *    修改密码
 *
 */
public class ForgetPwdStore extends Store {

    public ForgetPwdStore(Dispatcher dispatcher) {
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
            // Only the login result changes shared state: the returned UserInfo goes to the
            // application's account service before code 3 is emitted.
            MyApplication.instance().accountService().update(((UserInfo) dataMap.get("data")));
            emitStoreChange(new StoreChangeEvent(3, false, "login success"));
        } else {
            emitStoreChange(new StoreChangeEvent(3, true, dataMap.get("error").toString()));
        }
    }
}
