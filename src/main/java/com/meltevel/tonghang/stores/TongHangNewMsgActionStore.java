/*
 * Keeps a paged list of T filled by "action_load_data" results, and relays "getsns" results as
 * code 1 events carrying the data or the error text. A loaded page either replaces the list or is
 * appended to it, moving mCurrentPage on; load errors only emit an error event and leave the list
 * as it was.
 */
package com.meltevel.tonghang.stores;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.flux.stores.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TongHangNewMsgActionStore<T> extends Store {

    /**
     * Starts at 1; after a reload it is 2, and each load-more adds one, so it holds the number of
     * the next page.
     */
    protected int mCurrentPage = 1;

    protected List<T> list = new ArrayList<>();

    public TongHangNewMsgActionStore(Dispatcher dispatcher) {
        super(dispatcher);
    }

    public int getCurrentPage(){
        return mCurrentPage;
    }
    
    public T getItem(int position){
        // Returns null for any position outside the list instead of throwing.
        return position >=0 && position < list.size() ? list.get(position) : null;
    }

    public List<T> list(){
        return  list;
    }

    @BindAction("action_load_data")
    public void loadDataComplete(HashMap<String,Object> data){
        List<T> dataList = (List<T>) data.get("list_data");
        if(null == dataList){
            emitStoreChange(new StoreChangeEvent(true, "load data error!!"));
        }
        else {
            // The map must hold a Boolean under "isloadmore" whenever "list_data" is present.
            boolean loadMore = (Boolean) data.get("isloadmore");
            if(loadMore){
                mCurrentPage++;
                list.addAll(dataList);
            }
            else {
                // Reset to 1 and then incremented: for example, a reload of 20 items leaves the
                // list at 20 entries and the page at 2.
                mCurrentPage = 1;
                list.clear();
                list.addAll(dataList);
                mCurrentPage++;
            }
            emitStoreChange(new StoreChangeEvent());
        }
    }

    @BindAction("action_load_data_error")
    public void loadDataError(HashMap<String,Object> data){
        emitStoreChange(new StoreChangeEvent(true, "load data error!!"));
    }
    
    @BindAction("getsns")
    public void getSNS(HashMap<String, Object> dataMap){
        if(dataMap.get("error") == null){
            emitStoreChange(new StoreChangeEvent(1,dataMap.get("data")));
        }
        else {
            emitStoreChange(new StoreChangeEvent(1,true,dataMap.get("error").toString()));
        }
    }
}
