/*
 * Builds the conversation list for a chat screen from the chat client's stored conversations,
 * pairing each conversation id with a user profile and handing all rows to the base class in one
 * synchronous call.
 */
package com.meltevel.tonghang.actions;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.MyApplication;
import com.meltevel.tonghang.entity.MainFriendsLeft;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.manager.FriendManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

public class MainFriendsLeftActionCreator extends BaseRecyclerListActionCreator<MainFriendsLeft> {
    protected MainFriendsLeftActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public void loadData(Observable<List<MainFriendsLeft>> observable, final boolean loadMore) {
        // 加载会话
        Map<String, EMConversation> conversationHashMap = EMClient.getInstance().chatManager().getAllConversations();
        Set<String> set = conversationHashMap.keySet();
        List<MainFriendsLeft> list = new ArrayList<>();
        for (String key : set) {
            UserInfo user;

            // A conversation keyed by the signed-in user's own phone gets the account profile; any
            // other key is looked up among friends, and a conversation with no matching friend is
            // left out. Rows follow the map's key order.
            if (key.equals(MyApplication.instance().accountService().profile().getPhone())) {
                user = MyApplication.instance().accountService().profile();
            } else {
                user = FriendManager.instance().friend(key);
            }
            if (user != null) {
                list.add(new MainFriendsLeft(user, conversationHashMap.get(key)));
            }
        }
        loadDataComplete(list, false);
    }
}
