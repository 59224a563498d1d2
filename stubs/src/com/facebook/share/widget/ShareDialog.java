// Stand-in for com.facebook.share.widget.ShareDialog (Facebook SDK, not served): showing it only
// records the content, which getLastShared() returns.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private static ShareLinkContent lastShared;

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
        lastShared = content;
    }

    public static ShareLinkContent getLastShared() {
        return lastShared;
    }
}
