package com.meltevel.tonghang.manager;

import com.meltevel.tonghang.entity.Result;
import com.meltevel.tonghang.entity.UserInfo;
import com.meltevel.tonghang.retrofit.RetrofitUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

/**
 * The logged-in user's friends, keyed by their IM id (the phone, as chat routes and messages name
 * them).
 */
public class FriendManager {
    private static final FriendManager INSTANCE = new FriendManager();

    private final Map<String, UserInfo> friends = new HashMap<>();

    public static FriendManager instance() {
        return INSTANCE;
    }

    /**
     * The friend with this IM id, or null.
     */
    public synchronized UserInfo friend(String imId) {
        return friends.get(imId);
    }

    /**
     * Replaces all friends with the given list; null clears them.
     */
    public synchronized void update(List<UserInfo> list) {
        friends.clear();
        if (list != null) {
            for (UserInfo user : list) {
                addFriend(user);
            }
        }
    }

    public synchronized void addFriend(UserInfo user) {
        if (user != null && user.getPhone() != null) {
            friends.put(user.getPhone(), user);
        }
    }

    /**
     * Fetches the friend list from the backend and replaces the kept one; a failure keeps it.
     */
    public void loadAllFriends() {
        Observable.Transformer<Result<List<UserInfo>>, List<UserInfo>> transformer = RetrofitUtil.applySchedulers();
        RetrofitUtil.getService().friends().compose(transformer).subscribe(new Action1<List<UserInfo>>() {
            @Override
            public void call(List<UserInfo> list) {
                update(list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
            }
        });
    }
}
