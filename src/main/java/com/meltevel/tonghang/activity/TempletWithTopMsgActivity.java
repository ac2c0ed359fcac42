/*
 * Shows a banner at the top of the screen when chat messages arrive. onCreate subscribes to the
 * app-wide RxBus for message events. While the activity is between onResume and onPause, each
 * event with code 251 passes its message list to onMessageReceive and shows the newest message in
 * a top bar that is inflated on first use. Tapping the bar opens a chat with the sender, a press
 * outside it hides it, and onDestroy ends the subscription.
 */
package com.meltevel.tonghang.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mzule.activityrouter.router.Routers;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.utils.RxBus;
import com.dalvolor.utils.ViewUtil;
import com.meltevel.templete.activity.TempletActivity;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.manager.FriendManager;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 子类在onCreate 调用带super的方法,
 * 否则收不到消息广播
 *
 */
public class TempletWithTopMsgActivity<S extends Store,C extends ActionsCreator> extends TempletActivity<S,C>{
    public View topMsgView;
    private Subscription subscription;
    /**
     * Set in onResume and cleared in onPause; events that arrive while it is false are dropped,
     * not queued.
     */
    protected boolean isForeground;

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Delivery moves to the main thread before any view is touched.
        subscription = RxBus.getDefault().toObserverable(BaseApplication.Message.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseApplication.Message>() {
            @Override
            public void call(BaseApplication.Message msg) {
                // 251: 收到新消息
                if (msg.code != 251)
                    return;
                if(!isForeground)
                    return;
                // For code 251, obj carries the received messages; a null or empty list ends
                // handling before the hook or the bar.
                List<EMMessage> messages = (List<EMMessage>) msg.obj;
                if (messages == null || messages.size() <= 0)
                    return;
                TempletWithTopMsgActivity.this.onMessageReceive(messages);
                // Only the last message of the batch is shown; e.g. an event with three messages
                // displays the third.
                final EMMessage message = messages.get(messages.size() - 1);
                TempletWithTopMsgActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar is inflated and added to contentView once, 50 dp high and pinned
                        // to the top, then reused for every later message.
                        if (topMsgView == null) {
                            topMsgView = inflateView(R.layout.view_top_message);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(TempletWithTopMsgActivity.this, 50));
                            params.gravity = Gravity.TOP;
                            contentView.addView(topMsgView, params);
                            topMsgView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The click reads the tag rather than a captured message, so
                                    // it opens the chat of the sender shown most recently.
                                    EMMessage msg = (EMMessage) v.getTag();
                                    Routers.open(TempletWithTopMsgActivity.this, "tonghang://chat/" + msg.getFrom());
                                    topMsgView.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                        topMsgView.setVisibility(View.VISIBLE);
                        topMsgView.setTag(message);
                        // 1115: 顶部消息栏已显示
                        MyApplication.eventBus().post(new BaseApplication.Message(1115, "show top msg viwe"));

                        TextView tv = (TextView) topMsgView.findViewById(R.id.view_top_message_tv);
                        UserInfo userInfo = FriendManager.instance().friend(message.getFrom());
                        // A sender not found by FriendManager is shown with the fixed fallback
                        // name.
                        String userName = userInfo!=null ? userInfo.getName() : "未知";
                        String msg;
                        // A text message shows its body; images and every other type show a fixed
                        // phrase.
                        if (message.getType() == EMMessage.Type.TXT) {
                            EMTextMessageBody textMsgBody = (EMTextMessageBody) message.getBody();
                            msg = textMsgBody.getMessage();
                        } else if (message.getType() == EMMessage.Type.IMAGE) {
                            msg = "发来图片";
                        } else {
                            msg = "发来消息";
                        }
                        tv.setText(userName + ": " + msg);
                    }
                });
            }
        });


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, and only while the bar is visible; a press outside the
        // bar's rectangle hides it, and the event goes on to super in every case.
        if(event.getAction() == MotionEvent.ACTION_DOWN && topMsgView!=null && topMsgView.getVisibility()==View.VISIBLE) {
            Rect rect = new Rect();
            topMsgView.getGlobalVisibleRect(rect);
            boolean handle = rect.contains((int)event.getX(),(int)event.getY());
            if(!handle) {
                topMsgView.setVisibility(View.GONE);
            }
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 消息接收事件
     * @param messages 消息列表
     */
    protected void onMessageReceive(List<EMMessage> messages) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ending the subscription stops bus events from reaching the destroyed activity.
        subscription.unsubscribe();
    }
}
