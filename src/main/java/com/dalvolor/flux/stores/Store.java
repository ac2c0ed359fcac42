/*
 * Base for stores: holds the dispatcher and defines the change event that subclasses publish
 * through emitStoreChange. An event carries a status code, plus either a payload or an error flag
 * and message. Messages are URL-decoded as UTF-8.
 */
package com.dalvolor.flux.stores;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Store {

    protected final Dispatcher dispatcher;

    /**
     * This is an inner, non-static class, so each event needs an enclosing Store instance.
     */
    public class StoreChangeEvent {
        public int code = 0;
        public Object obj;
        public boolean error = false;
        public String message;

        public StoreChangeEvent(boolean error, String message) {
            this.error = error;
            try {
                // Example: "a%20b+c" decodes to "a b c". If UTF-8 were reported unsupported, the
                // message falls back to "".
                this.message = URLDecoder.decode(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.message = "";
                e.printStackTrace();
            }
        }

        public StoreChangeEvent(int code, boolean error, String message) {
            this.code = code;
            this.error = error;
            // Logs the raw message, before decoding.
            Log.d("Lumo", "storechangeevent:" + message);
            try {
                this.message = URLDecoder.decode(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.message = "";
                e.printStackTrace();
            }
        }

        /**
         * Success form: error stays false and message stays null.
         */
        public StoreChangeEvent(int code, Object obj) {
            this.code = code;
            this.obj = obj;
        }

        public StoreChangeEvent() {

        }
    }

    public Store(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    protected void emitStoreChange(StoreChangeEvent storeChangeEvent) {

        dispatcher.emitChange(storeChangeEvent);
    }


}
