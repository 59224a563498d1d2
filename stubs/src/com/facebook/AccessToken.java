// Stand-in for com.facebook.AccessToken (Facebook SDK, not served): the signed-in account's token,
// kept in memory for the process. There is none until the LoginButton signs in.
package com.facebook;

import java.util.ArrayList;

public class AccessToken {

    private static AccessToken current;
    static final ArrayList<AccessTokenTracker> trackers = new ArrayList<>();

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Changes the token and tells every tracking AccessTokenTracker, on the calling thread.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old == accessToken) return;
        for (AccessTokenTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }
}
