// Stand-in for the IM SDK's group manager (the SDK can't be had), written for this app: the app
// has no groups, so loading them does nothing.
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
