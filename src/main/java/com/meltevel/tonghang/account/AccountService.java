/*
 * Contract for the current account's session: it exposes the id, token and profile, offers login
 * and signup that report back through a LoginResultListener, supports profile update and logout,
 * and registers AccountListener observers.
 */
package com.meltevel.tonghang.account;

import com.meltevel.tonghang.entity.UserInfo;

public interface AccountService {

    String id();

    String token();

    UserInfo profile();

    void login(LoginResultListener loginResultListener);
    void login(LoginResultListener loginResultListener, String psd);

    void signup(LoginResultListener loginResultListener);

    void update(UserInfo user);

    void logout();

    void addListener(AccountListener accountListener);

    void removeListener(AccountListener accountListener);
}
