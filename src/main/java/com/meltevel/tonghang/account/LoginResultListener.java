/*
 * Outcome callback for a login or signup attempt, success or cancel, each given the service.
 */
package com.meltevel.tonghang.account;

public interface LoginResultListener {

    void onLoginSuccess(AccountService accountService);

    void onLoginCancel(AccountService accountService);
}
