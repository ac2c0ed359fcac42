package com.meltevel.tonghang.actions;

import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.UserInfo;

/**
 * List loader for the users of one trade.
 */
public class TradeListActionCreator extends BaseListActionCreator<UserInfo> {
    protected TradeListActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
