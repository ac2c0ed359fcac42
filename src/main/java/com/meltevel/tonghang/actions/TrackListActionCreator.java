/*
 * Feeds Track lists from an Observable supplied by the caller into the list-loading actions of
 * BaseRecyclerListActionCreator. Each emitted list goes to loadDataComplete together with the
 * loadMore flag. A failure prints its stack trace and passes its message to loadDataError. The
 * Observable is subscribed as given, so the caller sets its threading.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.Track;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class TrackListActionCreator extends BaseRecyclerListActionCreator<Track>{
    protected TrackListActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable<List<Track>> observable, final boolean loadMore) {
        observable.subscribe(new Subscriber<List<Track>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<Track> tracks) {
                loadDataComplete(tracks, loadMore);
            }
        });
    }
}
