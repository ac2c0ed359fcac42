/*
 * Callbacks that receive the account service when its account or its profile changes.
 */
package com.meltevel.tonghang.account;

public interface AccountListener {

    void onAccountChanged(AccountService accountService);

    void onProfileChanged(AccountService accountService);
}
