// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, not served).
// Pushes reach the app as the platform delivers them, a com.google.android.c2dm.intent.RECEIVE
// broadcast whose extra "args" holds {"type":N,"data":"..."}.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The registration id is "stub-reg-" followed by the package name. */
    public String register(String... senderIds) throws IOException {
        return "stub-reg-" + context.getPackageName();
    }

    public void unregister() throws IOException {
    }

    /** MESSAGE_TYPE_MESSAGE for a pushed message, else null. */
    public String getMessageType(Intent intent) {
        return "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) ? MESSAGE_TYPE_MESSAGE : null;
    }
}
