/*
 * Runs a one-to-one chat screen with the peer named in the arguments, using the Hyphenate chat
 * client. History is loaded page by page from the conversation's local database into the store's
 * list, and that list is the shared state for everything else. Sent text and images, and incoming
 * messages from the peer (RxBus code 251), are appended to the same list and the adapter is
 * refreshed. convert draws each row, picking the left or right layout by sender and showing a
 * timestamp after gaps of more than five minutes. Keyboard callbacks move the input bar up by the
 * keyboard height.
 */
package com.meltevel.tonghang.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.baoyz.actionsheet.ActionSheet;
import com.github.mzule.activityrouter.router.Routers;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.dalvolor.base.BaseApplication;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.baseadapter.MultiItemTypeSupport;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.Log;
import com.dalvolor.utils.RxBus;
import com.dalvolor.utils.StringUtils;
import com.meltevel.templete.activity.TempletActivity;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.R;
import com.meltevel.tonghang.actions.ChatActionCreator;
import com.meltevel.tonghang.activity.ChatActivity;
import com.meltevel.tonghang.activity.ImagePreviewActivity;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.manager.FriendManager;
import com.meltevel.tonghang.manager.RedCountManager;
import com.meltevel.tonghang.stores.ChatStore;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The store's list of EMMessage is the data shown. New messages are appended at its end, and
 * observable pages older history using its first element.
 */
public class ChatFragment extends BaseRecyclerListFragment<EMMessage, ChatStore, ChatActionCreator>
        implements TempletActivity.OnSoftKeyboardStateChangedListener {

    private static final String TAG = "ChatFragment";
    @Bind(R.id.frag_chat_input_msg)
    EditText inputMsg;
    @Bind(R.id.frag_chat_btn_add)
    ImageButton btnAdd;
    private String userName = "";
    @Bind(R.id.chat_linear)
    LinearLayout chatLinearLayout;
    /**
     * The current user's phone, compared with each message's sender in convert to choose whose
     * avatar to show.
     */
    private String myName;
    /**
     * Created in onCreate and unsubscribed in onDestroy.
     */
    Subscription subscription;
    /**
     * Time in milliseconds of the message most recently bound by convert, so each row compares its
     * time with the row bound just before it.
     */
    long lastTime = 0;
    private MyTransformation transformation = new MyTransformation();

    /**
     * The peer name travels in the arguments bundle so onCreate can read it back.
     */
    public static ChatFragment newInstance(String userName) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userName", userName);
        fragment.setArguments(bundle);
        return fragment;
    }

    public ChatFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments userName stays the empty string.
        if (getArguments() != null) {
            userName = getArguments().getString("userName");
        }
        myName = MyApplication.instance().userInfo().getPhone();
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).addSoftKeyboardChangedListener(this);
        }
        // Captured as final so the RxBus handler below can mark later messages as read on the same
        // conversation.
        final EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userName);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            // After marking, the chat manager's total unread count across all conversations is
            // pushed to RedCountManager.
            RedCountManager.instance().setUnReadMsgCount(EMClient.getInstance().chatManager().getUnreadMsgsCount());
        }
        // Events are delivered on the main thread because the handler changes the store list and
        // notifies the adapter.
        subscription = RxBus.getDefault().toObserverable(BaseApplication.Message.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseApplication.Message>() {
                    @Override
                    public void call(BaseApplication.Message message) {
                        // 251: new chat messages received
                        if (message.code == 251) {
                            // Only messages whose sender equals the peer are kept; messages from
                            // other conversations in the same event are dropped.
                            List<EMMessage> list = new ArrayList<EMMessage>();
                            List<EMMessage> msgList = (List<EMMessage>) message.obj;
                            for (EMMessage emMessage : msgList) {
                                if (emMessage.getFrom().equals(userName)) {
                                    list.add(emMessage);
                                }
                            }
                            store().list().addAll(list);
                            notifyDataSetChanged();
                            scroolToBottom();
                            // If no conversation existed at onCreate, incoming messages are shown
                            // but not marked read here.
                            if (conversation != null) {
                                conversation.markAllMessagesAsRead();
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).removeSoftKeyboardChangedListener(this);
        }
        // Stops RxBus events from reaching this fragment after it is destroyed.
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        // Hands the whole displayed list, including messages added locally, to the chat manager's
        // importMessages before the view goes away.
        EMClient.getInstance().chatManager().importMessages(store().list());
        super.onDestroyView();
    }

    @Override
    protected void updateView(com.dalvolor.flux.stores.Store.StoreChangeEvent event) {
        super.updateView(event);
        // Every store change, including each loaded page, scrolls the list to the newest message.
        scroolToBottom();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    @OnClick(R.id.frag_chat_btn_send)
    public void send(View v) {
        // Empty text only shows a toast. Otherwise a text message addressed to userName is sent,
        // the input is cleared, and the message is appended locally so it shows at once.
        String msg = inputMsg.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            showToast("消息不能为空");
        } else {
            EMMessage message = EMMessage.createTxtSendMessage(msg, userName);
            // The sender is set to the profile phone, the same value MyMultiItemTypeSupport
            // compares against, so the message uses the right-hand layout.
            String me = MyApplication.instance().accountService().profile().getPhone();
            message.setFrom(me);
            // The sender's display name goes along as the "username" attribute.
            message.setAttribute("username", MyApplication.instance().accountService().profile().getName());
            EMClient.getInstance().chatManager().sendMessage(message);
            inputMsg.setText("");
            store().list().add(message);
            notifyDataSetChanged();
            scroolToBottom();
        }
    }

    @Override
    protected Observable<List<EMMessage>> observable(int page, int pageSize) {
        // The list is loaded synchronously and wrapped with Observable.just. With no conversation
        // the page is simply empty.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userName);
        List<EMMessage> list;
        if (conversation != null) {
            // Page 1 starts from the newest message (null id). Later pages continue from the id of
            // the oldest shown message, so page > 1 needs a non-empty list.
            String lastId = page == 1 ? null : store().list().get(0).getMsgId();
            list = conversation.loadMoreMsgFromDB(lastId, pageSize);
        } else {
            list = new ArrayList<>();
        }
        return Observable.just(list);
    }

    @Override
    protected int getListItemLayoutId() {
        // There is no single row layout; MyMultiItemTypeSupport gives the layout for each message.
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @Override
    protected int dividerHeight() {
        return 0;
    }

    @Override
    protected boolean needRefresh() {
        // pulling down at the top loads the older messages
        return true;
    }

    @Override
    public void onRefresh() {
        // With nothing shown yet the base refresh loads page 1. Otherwise the pull-down loads the
        // next older page through loadMore.
        if (store().list().isEmpty()) {
            super.onRefresh();
        } else {
            loadMore();
        }
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final EMMessage message) {
        View view = helper.getConvertView();
        AutoUtils.auto(view);
        // Own messages use the current user's info and others are looked up among friends. If the
        // lookup returns null, the avatar is neither loaded nor clickable.
        UserInfo userInfo = null;
        final String name = message.getFrom();
        if (name != null && name.equals(myName)) {
            userInfo = MyApplication.instance().userInfo();
        } else {
            userInfo = FriendManager.instance().friend(name);
        }
        if (userInfo != null) {
            final UserInfo info = userInfo;
            helper.setOnClickListener(R.id.view_item_chat_msg_iv_header, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Routers.open(getActivity(), "tonghang://homepage/" + info.getId());
                }
            });
            ImageUtils.loadImage(userInfo.getPic() + "!cover.h", helper.getImageView(R.id.view_item_chat_msg_iv_header));
        }
        // show the time when more than 5 minutes passed since the previous message
        if ((message.getMsgTime() - lastTime <= 300000) && !message.getBooleanAttribute("showTime", false)) {
            helper.setVisible(R.id.view_item_chat_msg_tv_time, false);
        } else {
            // Marking the message keeps its timestamp visible when the row is bound again in a
            // different order.
            message.setAttribute("showTime", true);
            helper.setVisible(R.id.view_item_chat_msg_tv_time, true);
            helper.setText(R.id.view_item_chat_msg_tv_time, StringUtils.friendly_time(new Date(message.getMsgTime())));
        }
        // Updated after every row, so the next row's gap is measured from this message.
        lastTime = message.getMsgTime();
        switch (message.getType()) {
            case TXT:
                EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                helper.setVisible(R.id.view_item_chat_msg_tv_msg, true);
                helper.setVisible(R.id.view_item_chat_msg_iv_msg, false);
                helper.setText(R.id.view_item_chat_msg_tv_msg, body.getMessage());
                break;
            case IMAGE:
                helper.setVisible(R.id.view_item_chat_msg_tv_msg, false);
                helper.setVisible(R.id.view_item_chat_msg_iv_msg, true);
                final EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
                String url;
                // Images received from the peer load the remote thumbnail. Own sent images load
                // from the local file path.
                if (message.getFrom().equals(userName)) {
                    url = imageBody.getThumbnailUrl();
                } else {
                    url = "file://" + imageBody.getLocalUrl();
                }
                Log.d(TAG, url);
                // MyTransformation scales the bitmap down before it goes into the row.
                Picasso.with(getActivity()).load(url).transform(transformation).into(helper.getImageView(R.id.view_item_chat_msg_iv_msg));
                helper.setOnClickListener(R.id.view_item_chat_msg_iv_msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview prefers the full remote URL and falls back to the local file
                        // when no remote URL is set.
                        String url = TextUtils.isEmpty(imageBody.getRemoteUrl()) ? "file://" + imageBody.getLocalUrl() : imageBody.getRemoteUrl();
                        ImagePreviewActivity.showImagePrivew(getActivity(), 0, new String[]{url});
                    }
                });
                break;
        }
    }

    @Override
    protected MultiItemTypeSupport<EMMessage> multiItemTypeSupport() {
        return new MyMultiItemTypeSupport();
    }

    /**
     * Maps each message to one of two row layouts by comparing its sender with the current profile
     * phone.
     */
    public class MyMultiItemTypeSupport implements MultiItemTypeSupport<EMMessage> {

        static final int FROM = 0;
        static final int TO = 1;

        @Override
        public int getLayoutId(int itemType) {
            return itemType == TO ? R.layout.view_item_activity_chat_msg_right : R.layout.view_item_activity_chat_msg_left;
        }

        @Override
        public int getItemViewType(int position, EMMessage entity) {
            // A null entity or a sender other than the current user gives FROM, the left layout.
            return (entity != null && entity.getFrom().equals(MyApplication.instance().accountService().profile().getPhone())) ? TO : FROM;
        }
    }

    /**
     * Bottom margin of the input bar, 5 design units converted to pixels on the first keyboard
     * callback.
     */
    int margin;

    @Override
    public void OnSoftKeyboardStateChanged(boolean isKeyBoardShow, int keyboardHeight) {
        if (margin == 0) {
            margin = (int) (5 * AutoUtils.getPercentHeight1px());
        }
        if (isKeyBoardShow) {
            // The bar keeps a height of 50 design-width units in both states; only the bottom
            // margin changes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (AutoUtils.getPercentWidth1px() * 50));
            // Example: margin 7 and keyboardHeight 600 give a bottom margin of 607, so the bar
            // sits just above the keyboard.
            params.bottomMargin = margin + keyboardHeight;
            chatLinearLayout.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (AutoUtils.getPercentWidth1px() * 50));
            params.bottomMargin = margin;
            chatLinearLayout.setLayoutParams(params);
        }
    }

    @OnClick(R.id.frag_chat_btn_add)
    public void showActionSheetSelectUploadImage(View view) {
        // The theme is set before the sheet is built so the sheet picks up the iOS7 style.
        getActivity().setTheme(R.style.ActionSheetStyleiOS7);
        ActionSheet.createBuilder(getActivity(), getChildFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("拍照", "从相册选择")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Button 0 opens the camera with request code 100. The other button opens
                        // multi-select with request code 101, passing 6 as the maximum count.
                        if (index == 0) {
                            GalleryFinal.openCamera(100, callback);
                        } else {
                            GalleryFinal.openGalleryMuti(101, 6, callback);
                        }
                    }
                }).show();
    }

    /**
     * Handles photos returned from camera or gallery; a failure does nothing.
     */
    GalleryFinal.OnHanlderResultCallback callback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null && resultList.size() > 0) {
                for (PhotoInfo photo : resultList) {
                    // Each photo becomes its own image message, with false for the send-original
                    // flag. Each one is sent, appended and shown right away.
                    EMMessage message = EMMessage.createImageSendMessage(photo.getPhotoPath(), false, userName);
                    String me = MyApplication.instance().accountService().profile().getPhone();
                    message.setFrom(me);
                    EMClient.getInstance().chatManager().sendMessage(message);
                    store().list().add(message);
                    notifyDataSetChanged();
                    scroolToBottom();
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {

        }
    };

    /**
     * Shrinks chat images keeping their aspect ratio. Wider images are limited to 100 design-width
     * units across, other images to 200 units tall, and smaller images are returned unchanged.
     */
    public class MyTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int w = source.getWidth();
            int h = source.getHeight();
            float maxWidth = 100 * AutoUtils.getPercentWidth1px();
            float maxHeight = 200 * AutoUtils.getPercentWidth1px();
            float scale = 1.0f;
            if (w > h) {
                // Example: with 2 px per unit, maxWidth is 200, so an 800x400 image gets scale
                // 0.25 and becomes 200x100.
                if (w > maxWidth) {
                    scale = maxWidth / w;
                }
            } else {
                // Example: with 2 px per unit, maxHeight is 400, so a 300x900 image gets scale
                // about 0.444 and becomes about 133x400.
                if (h > maxHeight) {
                    scale = maxHeight / h;
                }
            }
            if (scale != 1.0f) {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                Bitmap result = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
                // Picasso requires a transform that returns a new bitmap to recycle the input. If
                // createBitmap returns the same object it must stay alive.
                if (result != source) {
                    source.recycle();
                }
                source = result;
            }
            return source;
        }

        @Override
        public String key() {
            // Fixed string that identifies this transformation in Picasso's cache keys.
            return "chat message image show.";
        }
    }
}
