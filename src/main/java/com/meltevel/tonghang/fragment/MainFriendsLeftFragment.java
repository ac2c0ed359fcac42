/*
 * Lists chat conversations, showing each friend's name, remark, last message preview, relative
 * time and unread badge. The list reloads on every resume and whenever an RxBus message with code
 * 251 arrives. The RxBus subscription lasts from onCreate to onDestroy, while the Otto event bus
 * registration spans onStart to onStop; within that window, a code-1115 message hides the host
 * activity's top message view. Tapping a row opens the chat route for that friend's phone number,
 * and an empty list shows a no-messages placeholder.
 */
package com.meltevel.tonghang.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;

import com.github.mzule.activityrouter.router.Routers;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.jauker.widget.BadgeView;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.RxBus;
import com.dalvolor.utils.StringUtils;
import com.dalvolor.utils.ViewUtil;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.MainFriendsLeftActionCreator;
import com.meltevel.tonghang.activity.TempletWithTopMsgActivity;
import com.meltevel.tonghang.entity.MainFriendsLeft;
import com.meltevel.tonghang.stores.MainFriendsLeftStore;
import com.meltevel.tonghang.widget.EmptyView;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainFriendsLeftFragment extends BaseRecyclerListFragment<MainFriendsLeft, MainFriendsLeftStore, MainFriendsLeftActionCreator> {

    @Override
    protected Observable observable(int page, int pageSize) {
        return null;
    }


    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Messages are observed on the main thread, so refreshData runs where views can be
        // touched. Every code other than 251 is ignored.
        subscription = RxBus.getDefault().toObserverable(BaseApplication.Message.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseApplication.Message>() {
                    @Override
                    public void call(BaseApplication.Message message) {
                        if (message.code == 251) {
                            refreshData();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having assigned subscription, and unsubscribes only if it is still
        // active.
        if (!subscription.isUnsubscribed()) subscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keep onMsgReceive receiving only while the
        // fragment is started.
        MyApplication.eventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApplication.eventBus().unregister(this);
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_fragment_friends_left;
    }

    /**
     * Holds one BadgeView per adapter position, so a later bind at the same position updates the
     * existing badge instead of creating another.
     */
    private HashMap<Integer, BadgeView> badgeViews = new HashMap<Integer, BadgeView>();

    @Override
    protected void convert(BaseAdapterHelper helper, MainFriendsLeft item) {
        String desc;

        EMMessage lastMsg = item.getConversation().getLastMessage();

        // The preview depends on the last message's type: a text message shows its body, and
        // images and every other type show fixed placeholder strings.
        if (lastMsg.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody body = (EMTextMessageBody) lastMsg.getBody();
            desc = body.getMessage();
        } else if (lastMsg.getType() == EMMessage.Type.IMAGE) {
            desc = "图片消息";
        } else {
            desc = "其他消息";
        }

        helper.setText(R.id.view_item_frag_friends_left_tv_position, desc);
        helper.setText(R.id.view_item_frag_index_left_tv_tag, "『"+item.getUserInfo().getRemark()+"』");
        helper.setText(R.id.view_item_frag_friends_right_tv_name, item.getUserInfo().getName());
        // The message timestamp in milliseconds is wrapped in a Date and rendered as relative
        // time.
        helper.setText(R.id.view_item_frag_index_left_tv_time, StringUtils.friendly_time(new Date(lastMsg.getMsgTime())));
        ImageUtils.loadImage(item.getUserInfo().getPic() + "!cover.h", helper.getImageView(R.id.view_item_iv_header));
        View badgeTarget = helper.getView(R.id.view_item_iv_header_layout);
        int unRedMsgCount = item.getConversation().getUnreadMsgCount();
        // On the first bind at a position, a badge is created on the avatar layout and cached.
        // Later binds pass the cached badge back so only its count changes.
        BadgeView bv = badgeViews.get(helper.getLayoutPosition());
        if (bv == null) {
            bv = ViewUtil.showViewBadge(getContext(), badgeTarget, unRedMsgCount);
            badgeViews.put(helper.getLayoutPosition(), bv);
        } else {
            ViewUtil.showViewBadge(getContext(), bv, badgeTarget, unRedMsgCount);
        }
    }

    @Override
    protected int dividerHeight() {
        return 1;
    }

    @Override
    protected
    @ColorInt
    int dividerColor() {
        return 0xffe8e8e8;
    }



    @Override
    protected View getEmptyView() {
        EmptyView emptyView = new EmptyView(getActivity());
        emptyView.setImageResource(R.drawable.icon_no_msg);
        emptyView.setMessage("暂无好友消息");
        return emptyView;
    }

    @Override
    protected void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        // The chat route ends with the friend's phone number, taken from the store entry at the
        // tapped position.
        Routers.open(getActivity(), "tonghang://chat/" + store().getItem(position).getUserInfo().getPhone());
    }

    @Subscribe
    public void onMsgReceive(BaseApplication.Message msg) {
        // Acts only when code is 1115 and the host is a TempletWithTopMsgActivity; under any other
        // host the message is ignored.
        if (msg.code == 1115 && getActivity() instanceof TempletWithTopMsgActivity) {
            TempletWithTopMsgActivity ac = (TempletWithTopMsgActivity) getActivity();
            ac.topMsgView.setVisibility(View.GONE);

        }
    }

}
