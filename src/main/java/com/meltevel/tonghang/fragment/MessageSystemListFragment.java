/*
 * Lists messages of one type, fixed by the int passed to instance() and read back from the
 * arguments in onCreate. observable fetches the full message list through RetrofitUtil and keeps
 * only entries whose type equals that field. convert shows time, title and, except for type 1, the
 * content. For type 4, onCreate sets the check counter in RedCountManager to 0. For type 1, a
 * click marks the message read, lowers the system counter, opens its URL in WebActivity and
 * reports it to the server.
 */
package com.meltevel.tonghang.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;

import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.DateUtil;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.BaseListActionCreator;
import com.meltevel.tonghang.activity.WebActivity;
import com.meltevel.tonghang.entity.Message;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MessageSystemListFragment extends BaseRecyclerListFragment<Message, BaseRecyclerListStore<Message>,BaseListActionCreator<Message>>{

    /**
     * Stays 0 until onCreate reads the "type" argument; with no arguments, the filter keeps only
     * type 0 messages.
     */
    private int type;

    @Override
    protected Observable observable(int page, int pageSize) {
        Observable.Transformer<Result<List<Message>>, List<Message>> transformer = RetrofitUtil.applySchedulers();
        return RetrofitUtil.getService().message()
                .compose(transformer)
                .map(new Func1<List<Message>, List<Message>>() {
                    @Override
                    public List<Message> call(List<Message> messages) {
                        List<Message> typeMsg = new ArrayList<Message>();
                        for (Message msg : messages){
                            // The anonymous class reads this field when the filter runs, not when
                            // the Observable is built.
                            if (msg.getType() == type){
                                typeMsg.add(msg);
                            }
                        }
                        return typeMsg;
                    }
                });
    }

    /**
     * Passing the type through the arguments Bundle lets onCreate read it again when the system
     * recreates the fragment.
     */
    public static MessageSystemListFragment instance(int type){

        MessageSystemListFragment fragment = new MessageSystemListFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_message_system;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Message item) {
        // getDatetime() goes into new Date(long), so it is taken as milliseconds since the epoch.
        helper.setText(R.id.view_item_frag_message_system_tv_time, DateUtil.FMT_DATE_TIME3.format(new Date(item.getDatetime())));
        helper.setText(R.id.view_item_frag_message_system_tv_title, item.getTitle());
        if (type == 1){
            // 系统通知不显示具体内容
            helper.setVisible(R.id.view_item_frag_message_system_tv_content,false);
        } else {
            helper.setText(R.id.view_item_frag_message_system_tv_content, item.getContent());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // Type 4 clears the check counter as soon as the fragment is created, not per message on
        // click.
        if (type == 4){
            RedCountManager.instance().setCheck(0);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);

        // Only type 1 rows react to a click; for other types, the base class handler is the only
        // action.
        if (type == 1) {

            final Message msg = store().list().get(position);
            if (!msg.isRead()) {
                msg.setRead(true);
                // The system counter drops by one only when the message was unread, so repeated
                // clicks do not lower it again.
                RedCountManager.instance().setSystem(RedCountManager.instance().redMessage().getSystem() - 1);
            }
            // WebActivity opens before the read report is sent, and the report's result and any
            // error are discarded.
            WebActivity.showWbActivity(getActivity(), msg.getTitle(), msg.getUrl());
            // 标记该消息已读
            RetrofitUtil.getService().readmessage(String.valueOf(msg.getId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Actions.empty(), Actions.empty());
        }
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    @ColorInt
    protected int dividerColor() {
        return 0xFFE8E8E8;
    }
}
