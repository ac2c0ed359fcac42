package com.dalvolor.flux.stores;

import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;

import java.util.HashMap;

/**
 * Keeps the value that BaseLoadDataActionCreator loaded and emits code 200 for each load, with
 * the error flag set when it failed.
 */
public class BaseLoadDataStore<T> extends Store {

    private T data;

    public BaseLoadDataStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    /**
     * Keeps the last loaded value; a failed load leaves it as it was.
     */
    public T getData() {
        return data;
    }

    @BindAction(BaseLoadDataActionCreator.ACTION_LOAD_DATA)
    @SuppressWarnings("unchecked")
    public void loadData(HashMap<String, Object> dataMap) {
        if (dataMap.get("error") == null) {
            data = (T) dataMap.get("data");
            emitStoreChange(new StoreChangeEvent(200, false, "load data success"));
        } else {
            emitStoreChange(new StoreChangeEvent(200, true, dataMap.get("error").toString()));
        }
    }
}
