/*
 * Loads chat messages synchronously by blocking on the raw observable for its first emission and
 * handing that list to the base class.
 */
package com.meltevel.tonghang.actions;

import com.hyphenate.chat.EMMessage;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;

import java.util.List;

import rx.Observable;

public class ChatActionCreator extends BaseRecyclerListActionCreator<EMMessage> {

    protected ChatActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable observable, boolean loadMore) {
        // This blocks the calling thread. It throws NoSuchElementException if the observable
        // completes empty, and rethrows any error to the caller instead of using loadDataError.
        List<EMMessage> chatMessages = (List<EMMessage>) observable.toBlocking().first();
        loadDataComplete(chatMessages, loadMore);
    }
}
