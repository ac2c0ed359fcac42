/*
 * Supplies a list screen with ten default-constructed MainDisconverRight items, delivered through
 * the base class half a second after loadData is called.
 */
package com.meltevel.tonghang.actions;

import android.os.Handler;
import android.os.Looper;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.MainDisconverRight;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class MainDisconverRightActionCreator extends BaseRecyclerListActionCreator<MainDisconverRight> {

    private Handler handler = new Handler(Looper.getMainLooper());

    protected MainDisconverRightActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable<List<MainDisconverRight>> observable, final boolean loadMore) {
        // The list is built inside this runnable, on the UI thread after 500 ms; loadDataComplete
        // receives false for load-more whatever the caller passed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<MainDisconverRight> data = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    data.add(new MainDisconverRight());
                }
                loadDataComplete(data, false);
            }
        }, 500);

    }
}
