// Stand-in for com.facebook.FacebookSdk (Facebook SDK, not served): nothing needs setting up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
