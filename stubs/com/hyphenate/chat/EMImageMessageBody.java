// Stand-in for the IM SDK's image body (the SDK and its file server can't be had), written for
// this app: nothing is uploaded, so the thumbnail is the local file and there is no remote URL.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMMessageBody {
    private final String localUrl;

    public EMImageMessageBody(File file) {
        localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getThumbnailUrl() {
        return "file://" + localUrl;
    }

    public String getRemoteUrl() {
        return null;
    }
}
