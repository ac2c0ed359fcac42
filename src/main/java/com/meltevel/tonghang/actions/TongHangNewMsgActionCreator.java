/*
 * Generic action creator for a paged list of T, plus two single service calls. loadData subscribes
 * to the caller's Observable. loadDataComplete then dispatches ACTION_LOAD_COMPLETE with the list
 * and the load-more flag, or falls back to ACTION_LOAD_ERROR when the list is null. A failed
 * stream also ends in ACTION_LOAD_ERROR. getSNS fetches one SNS by id and dispatches it under
 * GET_SNS. readCMessage only logs its outcome. The Actions and Key constants are the action types
 * and payload keys that stores must match.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.dalvolor.utils.Log;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.SNS;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TongHangNewMsgActionCreator<T> extends ActionsCreator{

    public TongHangNewMsgActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    public void loadData(Observable<List<T>> observable, final boolean loadMore){
        observable.subscribe(new Subscriber<List<T>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                loadDataError(e.getMessage());
            }

            @Override
            public void onNext(List<T> tonghangMessages) {
                // A null list is not passed on as data; loadDataComplete turns it into the fixed
                // load-failure error.
                loadDataComplete(tonghangMessages, loadMore);
            }
        });
    }

    /**
     * Success and failure share the GET_SNS action type, separated only by the "data" or "error"
     * key.
     */
    public void getSNS(final String id){
        Observable.Transformer<Result<SNS>, SNS> schedulersTransformer=RetrofitUtil.<SNS>applySchedulers();
        RetrofitUtil.getService()
                .getsns(id)
                .compose(schedulersTransformer)
                .subscribe(new Subscriber<SNS>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dispatcher.dispatch(Actions.GET_SNS,"error",e.getMessage());
                    }

                    @Override
                    public void onNext(SNS s) {
                        dispatcher.dispatch(Actions.GET_SNS,"data",s);
                    }
                });
    }

    /**
     * Nothing is dispatched here, so stores never hear the outcome. The call runs on the io
     * scheduler and its result is observed on the main thread.
     */
    public void readCMessage(){
        RetrofitUtil.getService()
                .readcmessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result>() {
                    @Override
                    public void call(Result result) {
                        // The raw Result is checked directly because no unwrapping transformer is
                        // applied. Only code 200 counts as success.
                        if(result.getCode()==200){
                            Log.d("Messi","read cmessage suc");
                        }else{
                            Log.d("Messi","read cmessage fail");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.d("Messi","read cmessage fail");
                    }
                });
    }

    protected void loadDataComplete(List<T> newTongHangBeen, boolean isloadmore) {
        if(newTongHangBeen!=null){
            // The list and the flag are passed through unchanged under KEY_DATA and
            // KEY_IS_LOAD_MORE, in a single dispatch.
            dispatcher.dispatch(Actions.ACTION_LOAD_COMPLETE, Key.KEY_DATA, newTongHangBeen, Key.KEY_IS_LOAD_MORE,isloadmore);
        }else {
            this.loadDataError("加载数据失败.");
        }
    }

    protected void loadDataError(String message) {
        dispatcher.dispatch(Actions.ACTION_LOAD_ERROR,Key.KEY_ERROR,message);
    }

    /**
     * Action type strings that stores match on. A change here must be made in every listener.
     */
    public interface Actions{
        String ACTION_LOAD_COMPLETE="action_load_data";
        String ACTION_LOAD_ERROR="action_load_data_error";

        String GET_SNS="getsns";
    }

    /**
     * Payload keys paired with the values in each dispatch.
     */
    public interface Key{
        String KEY_DATA="list_data";
        String KEY_ERROR="error_message";
        String KEY_IS_LOAD_MORE="isloadmore";
    }
}
