// Stand-in for the share SDK's image (the SDK needs other apps installed), written for this app:
// nothing is sent anywhere, so it keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
