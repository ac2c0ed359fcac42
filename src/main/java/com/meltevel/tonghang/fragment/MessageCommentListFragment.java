/*
 * Shows messages of types 2, 3 and 5 as a recycler list. observable fetches the whole message list
 * through RetrofitUtil and keeps only those types. convert fills each row from the message title
 * and the sender's UserInfo. A click marks an unread message read in RedCountManager, reports it
 * to the server and opens the page for its type through Routers. The type numbers must stay in
 * step across three places: the filter, the counter choice in onItemClick and the route choice.
 */
package com.meltevel.tonghang.fragment;

import android.support.annotation.ColorInt;
import android.view.View;

import com.github.mzule.activityrouter.router.Routers;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.BaseListActionCreator;
import com.meltevel.tonghang.entity.Message;
import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MessageCommentListFragment extends BaseRecyclerListFragment<Message, BaseRecyclerListStore<Message>,BaseListActionCreator<Message>>{

    @Override
    protected Observable observable(int page, int pageSize) {
        // The transformer's types turn the Result-wrapped response into the bare List<Message>
        // that the filter below receives.
        Observable.Transformer<Result<List<Message>>, List<Message>> transformer = RetrofitUtil.applySchedulers();
        // The request takes neither page nor pageSize, so filtering happens on the client over
        // whatever message() returns.
        return RetrofitUtil.getService().message()
                .compose(transformer)
                .map(new Func1<List<Message>, List<Message>>() {
                    @Override
                    public List<Message> call(List<Message> messages) {
                        // A new list is built and the response list is left as it is. An empty
                        // response, or one with no matching type, yields an empty list, not null.
                        List<Message> commentMsg = new ArrayList<Message>();
                        for (Message msg : messages){
                            if (msg.getType() == 2
                                    || msg.getType() == 3
                                    || msg.getType() == 5
                                    ){
                                commentMsg.add(msg);
                            }
                        }
                        return commentMsg;
                    }
                });
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_message_comment;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, Message item) {
        helper.setText(R.id.view_item_frag_friends_left_tv_position,item.getTitle());
        // Without userinfo, only the title is set for the row; the rest is cleared, since row views
        // are recycled.
        if (item.getUserinfo() != null) {
            helper.setText(R.id.view_item_frag_index_left_tv_tag, "『" + item.getUserinfo().getRemark() + "』");
            helper.setText(R.id.view_item_frag_friends_right_tv_name, item.getUserinfo().getName());
            // Company and position share one text: company "X" with position "Y" shows "X Y", and
            // a null company shows just "Y".
            helper.setText(R.id.view_item_frag_index_left_tv_time, ((item.getUserinfo().getCompany() == null)?"":(item.getUserinfo().getCompany()+" ")) + item.getUserinfo().getPosition());
            // The "!cover.h" suffix is appended to the picture URL as given.
            ImageUtils.loadImage(item.getUserinfo().getPic()+ "!cover.h",helper.getImageView(R.id.view_item_iv_header));
        } else {
            helper.setText(R.id.view_item_frag_index_left_tv_tag, "");
            helper.setText(R.id.view_item_frag_friends_right_tv_name, "");
            helper.setText(R.id.view_item_frag_index_left_tv_time, "");
            ImageUtils.loadImage(null, helper.getImageView(R.id.view_item_iv_header));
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

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // The item comes from the store at the clicked position, so the same Message object shown
        // in the list is mutated.
        final Message message = store().list().get(position);
        // A counter is lowered only on the first click of an unread message. Read messages leave
        // RedCountManager unchanged.
        if (!message.isRead()) {
            message.setRead(true);
            RedCountManager manager = RedCountManager.instance();
            // Each type lowers its own counter: 2 the circle count, 3 the article count and 5 the
            // service count.
            if (message.getType() == 2) {
                manager.setCircle(manager.redMessage().getCircle() - 1);
            } else if (message.getType() == 3) {

                manager.setArticle(manager.redMessage().getArticle() - 1);
            } else if (message.getType() == 5){

                manager.setService(manager.redMessage().getService() - 1);
            }
        }
        // 标记该消息已读
        RetrofitUtil.getService().readmessage(String.valueOf(message.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Actions.empty(), Actions.empty());

        // The read report above goes out on every click, read or not, and its result and any error
        // are dropped; navigation does not wait for it. Routes are keyed by getContentId(), and
        // type 5 adds a trailing "/我" segment.
        if (message.getType() == 3){
            Routers.open(getActivity(), "tonghang://article_detail/" + message.getContentId());
        } else if (message.getType() == 2){
            Routers.open(getActivity(), "tonghang://dynamic_info_id/" + message.getContentId());
        } else if (message.getType() == 5){
            Routers.open(getActivity(), "tonghang://userservice_detail/"+ message.getContentId() + "/" + "我");
        }
    }
}
