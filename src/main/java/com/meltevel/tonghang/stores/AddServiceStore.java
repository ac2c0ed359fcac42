/*
 * Keeps the UserService returned by the last successful add or update action and tells views the
 * outcome through a store change event. Code 1 marks an add and code 2 an update, so a listener
 * can tell them apart; on error the field is left as it was and the event carries the error flag
 * and the error's text.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.Store;
import com.meltevel.tonghang.entity.UserService;

import java.util.HashMap;

public class AddServiceStore extends Store {

    /**
     * Null until an add or update succeeds; read it through service() after an event without the
     * error flag.
     */
    private UserService service;

    public AddServiceStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @BindAction("addService")
    public void addService(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            service = (UserService) dataMap.get("data");
            emitStoreChange(new StoreChangeEvent(1, false, "add service success"));
        } else {
            emitStoreChange(new StoreChangeEvent(1, true, dataMap.get("error").toString()));
        }
    }

    @BindAction("updateService")
    public void updateService(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            service = (UserService) dataMap.get("data");
            emitStoreChange(new StoreChangeEvent(2, false, "update service success"));
        } else {
            emitStoreChange(new StoreChangeEvent(2, true, dataMap.get("error").toString()));
        }
    }

    public UserService service() {
        return service;
    }
}
