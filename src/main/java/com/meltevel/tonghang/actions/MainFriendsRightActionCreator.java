/*
 * Adds nothing beyond passing the dispatcher to its base class, so all loading of MainFriendsRight
 * data is inherited.
 */
package com.meltevel.tonghang.actions;

import com.dalvolor.flux.actions.BaseLoadDataActionCreator;
import com.dalvolor.flux.dispatcher.Dispatcher;
import com.meltevel.tonghang.entity.MainFriendsRight;

public class MainFriendsRightActionCreator extends BaseLoadDataActionCreator<MainFriendsRight> {

    public MainFriendsRightActionCreator(Dispatcher dispatcher) {
        super(dispatcher);
    }
}
