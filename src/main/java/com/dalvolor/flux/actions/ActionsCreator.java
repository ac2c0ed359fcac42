package com.dalvolor.flux.actions;

import com.dalvolor.flux.dispatcher.Dispatcher;

/**
 * Base of the action creators: subclasses call the backend and hand results to dispatcher.
 */
public class ActionsCreator {

    protected final Dispatcher dispatcher;

    public ActionsCreator(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * A throwable's message, or its class name when it has none, so stores never get a null
     * error.
     */
    protected static String errorMessage(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
