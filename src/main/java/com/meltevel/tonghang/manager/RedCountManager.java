/*
 * Keeps one shared RedMessage object. load() swaps in the backend's copy, and the setters change a
 * single field in place. Every change passes the current object to each registered listener, in
 * the order they registered.
 */
package com.meltevel.tonghang.manager;

import com.meltevel.tonghang.entity.RedMessage;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * The unread counts behind the badges: one RedMessage (never null) loaded from the backend and
 * changed by the screens; every change is told to the listeners.
 */
public class RedCountManager {
    private static final RedCountManager INSTANCE = new RedCountManager();

    public interface RedCountChangeListener {
        void onChange(RedMessage redMessage);
    }

    private RedMessage redMessage = new RedMessage();
    private final List<RedCountChangeListener> listeners = new ArrayList<>();

    public static RedCountManager instance() {
        return INSTANCE;
    }

    public RedMessage redMessage() {
        return redMessage;
    }

    /**
     * Fetches the counts (support/messageamount); a failure keeps the current ones.
     */
    public void load() {
        Observable.Transformer<Result<RedMessage>, RedMessage> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().messageamount().compose(transformer).subscribe(new Action1<RedMessage>() {
            @Override
            public void call(RedMessage message) {
                if (message != null) {
                    // The unread message count is carried over from the object being replaced, so
                    // a load never changes it; only setUnReadMsgCount does.
                    message.setUnReadMsgCount(redMessage.getUnReadMsgCount());
                    // The reference is replaced, not updated, so an object fetched earlier through
                    // redMessage() keeps the old counts; listeners get the new one.
                    redMessage = message;
                    notifyChange();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
            }
        });
    }

    /**
     * Each setter notifies on its own, so setting three counts in a row calls every listener three
     * times.
     */
    public void setCircle(int count) {
        redMessage.setCircle(count);
        notifyChange();
    }

    public void setTrack(int count) {
        redMessage.setTrack(count);
        notifyChange();
    }

    public void setFriend(int count) {
        redMessage.setFriend(count);
        notifyChange();
    }

    public void setCheck(int count) {
        redMessage.setCheck(count);
        notifyChange();
    }

    public void setService(int count) {
        redMessage.setService(count);
        notifyChange();
    }

    public void setSystem(int count) {
        redMessage.setSystem(count);
        notifyChange();
    }

    public void setArticle(int count) {
        redMessage.setArticle(count);
        notifyChange();
    }

    public void setArticleunread(int count) {
        redMessage.setArticleunread(count);
        notifyChange();
    }

    public void setUnReadMsgCount(int count) {
        redMessage.setUnReadMsgCount(count);
        notifyChange();
    }

    public void addListener(RedCountChangeListener listener) {
        // A listener that is already registered is not added again, so it hears each change once,
        // however often it registers.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RedCountChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyChange() {
        // Listeners are iterated over a copy, so one can add or remove listeners (itself included)
        // inside onChange without breaking the loop.
        for (RedCountChangeListener listener : new ArrayList<>(listeners)) {
            listener.onChange(redMessage);
        }
    }
}
