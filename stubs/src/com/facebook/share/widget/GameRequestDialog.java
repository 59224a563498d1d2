// Stand-in for com.facebook.share.widget.GameRequestDialog (Facebook SDK, not served): showing it
// only records the request, which getLastRequest() returns.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    private static GameRequestContent lastRequest;

    public GameRequestDialog(Activity activity) {
    }

    public void show(GameRequestContent content) {
        lastRequest = content;
    }

    public static GameRequestContent getLastRequest() {
        return lastRequest;
    }
}
