/*
 * Handles the result of saving profile details after sign-up: on success it marks the returned
 * UserInfo with setInfo(true), stores it through the account service and emits code 1. On failure
 * it emits code 1 with the error flag and the error's text, and the inherited BaseLoadDataStore
 * handles loading FirstEditMyInfo data.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.BaseLoadDataStore;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.entity.FirstEditMyInfo;
import com.meltevel.tonghang.entity.UserInfo;

import java.util.HashMap;

/**
 * Description : 注册第一次填完个人信息
 */
public class FirstEditMyInfoStore extends BaseLoadDataStore<FirstEditMyInfo> {

    public FirstEditMyInfoStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @BindAction("modifyInfo")
    public void modifyInfo(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            UserInfo user = (UserInfo) dataMap.get("data");
            user.setInfo(true);
            MyApplication.instance().accountService().update(user);
            emitStoreChange(new StoreChangeEvent(1, false, "modifyInfo success"));
        } else {
            emitStoreChange(new StoreChangeEvent(1, true, dataMap.get("error").toString()));
        }
    }
}
