package com.dalvolor.base;

import android.app.Application;

/**
 * Registers the lifecycle wrapper; subclasses add their ApplicationSwitchMonitors to
 * lifecycleCallbacks.
 */
public class BaseApplication extends Application {

    protected final ActivityLifecycleCallbacksWrapper lifecycleCallbacks = new ActivityLifecycleCallbacksWrapper();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * An event for the buses (RxBus, the app's event bus): code says what happened, msg and obj
     * carry its data.
     */
    public static class Message {
        public int code;
        public String msg;
        public Object obj;

        public Message(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public Message(int code, String msg, Object obj) {
            this(code, msg);
            this.obj = obj;
        }
    }
}
