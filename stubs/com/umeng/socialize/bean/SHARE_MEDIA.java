// Stand-in for the share SDK's platform list (the SDK needs other apps installed), written for
// this app: the platforms it offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
