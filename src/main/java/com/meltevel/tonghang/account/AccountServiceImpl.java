package com.meltevel.tonghang.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.github.mzule.activityrouter.router.Routers;
import com.meltevel.tonghang.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the logged-in user (with its token) in SharedPreferences as JSON, so the login lasts
 * across restarts. A change of user (log in, log out) is told as onAccountChanged, a new profile
 * of the same user as onProfileChanged; either may come on any thread.
 */
public class AccountServiceImpl implements AccountService {
    private static final String PREFS = "account";
    private static final String KEY_USER = "user";

    private final Context context;
    private final SharedPreferences prefs;
    private volatile UserInfo user;
    private final List<AccountListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LoginResultListener> waiting = new ArrayList<>();

    public AccountServiceImpl(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_USER, null);
        if (json != null) {
            user = JSON.parseObject(json, UserInfo.class);
        }
    }

    private static String idOf(UserInfo u) {
        if (u == null) {
            return null;
        }
        return u.getId() != null ? u.getId() : u.getUserId();
    }

    @Override
    public String id() {
        return idOf(user);
    }

    @Override
    public String token() {
        UserInfo u = user;
        return u == null ? null : u.getToken();
    }

    @Override
    public UserInfo profile() {
        return user;
    }

    /**
     * Opens the login screen; the listener hears of the next login. Logged in already: at once.
     */
    @Override
    public void login(LoginResultListener loginResultListener) {
        waitFor(loginResultListener, "tonghang://login");
    }

    /**
     * As login(listener): the password is typed on the login screen.
     */
    @Override
    public void login(LoginResultListener loginResultListener, String psd) {
        login(loginResultListener);
    }

    /**
     * Opens the sign-up screen; the listener hears of the next login.
     */
    @Override
    public void signup(LoginResultListener loginResultListener) {
        waitFor(loginResultListener, "tonghang://register");
    }

    private void waitFor(LoginResultListener listener, String url) {
        if (user != null) {
            listener.onLoginSuccess(this);
            return;
        }
        synchronized (waiting) {
            waiting.add(listener);
        }
        Routers.open(context, url);
    }

    /**
     * Stores the user as the logged-in one. A profile of the same user without a token keeps the
     * token it had.
     */
    @Override
    public void update(UserInfo newUser) {
        if (newUser == null) {
            logout();
            return;
        }
        UserInfo old = user;
        boolean sameUser = old != null && TextUtils.equals(idOf(old), idOf(newUser));
        if (sameUser && TextUtils.isEmpty(newUser.getToken())) {
            newUser.setToken(old.getToken());
        }
        user = newUser;
        prefs.edit().putString(KEY_USER, JSON.toJSONString(newUser)).apply();
        for (AccountListener listener : listeners) {
            if (sameUser) {
                listener.onProfileChanged(this);
            } else {
                listener.onAccountChanged(this);
            }
        }
        if (old == null) {
            List<LoginResultListener> done;
            synchronized (waiting) {
                done = new ArrayList<>(waiting);
                waiting.clear();
            }
            for (LoginResultListener listener : done) {
                listener.onLoginSuccess(this);
            }
        }
    }

    @Override
    public void logout() {
        if (user == null) {
            return;
        }
        user = null;
        prefs.edit().remove(KEY_USER).apply();
        for (AccountListener listener : listeners) {
            listener.onAccountChanged(this);
        }
    }

    @Override
    public void addListener(AccountListener accountListener) {
        if (!listeners.contains(accountListener)) {
            listeners.add(accountListener);
        }
    }

    @Override
    public void removeListener(AccountListener accountListener) {
        listeners.remove(accountListener);
    }
}
