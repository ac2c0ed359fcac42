package com.dalvolor.flux.dispatcher;

import com.dalvolor.flux.annotation.BindAction;
import com.dalvolor.flux.stores.Store;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One dispatcher per screen: actions reach only the stores registered here, and store changes
 * reach only the listeners registered here.
 */
public class Dispatcher {

    /**
     * Gets every change that a registered store emits; a screen passes it on to its updateView.
     */
    public interface ChangeListener {
        void onChange(Store.StoreChangeEvent event);
    }

    private final Map<Store, List<Method>> stores = new LinkedHashMap<>();
    private final List<ChangeListener> listeners = new ArrayList<>();

    public void register(Store store) {
        List<Method> methods = new ArrayList<>();
        for (Method method : store.getClass().getMethods()) {
            if (method.isAnnotationPresent(BindAction.class)) {
                methods.add(method);
            }
        }
        stores.put(store, methods);
    }

    public void unregister(Store store) {
        stores.remove(store);
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * keysAndValues are pairs: dispatch("login", "data", user) gives the map {data=user}. Every
     * registered store method bound to type gets the map, and a type nobody binds is dropped.
     */
    public void dispatch(String type, Object... keysAndValues) {
        HashMap<String, Object> data = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        for (Map.Entry<Store, List<Method>> entry : new ArrayList<>(stores.entrySet())) {
            for (Method method : entry.getValue()) {
                if (method.getAnnotation(BindAction.class).value().equals(type)) {
                    invoke(method, entry.getKey(), data);
                }
            }
        }
    }

    public void emitChange(Store.StoreChangeEvent event) {
        for (ChangeListener listener : new ArrayList<>(listeners)) {
            listener.onChange(event);
        }
    }

    private static void invoke(Method method, Store store, HashMap<String, Object> data) {
        try {
            method.invoke(store, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
