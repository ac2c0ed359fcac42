// Stand-in for the IM SDK's EMCallBack (the SDK and its chat server can't be had), written for
// this app with only the members it uses.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
