// Stand-in for com.facebook.login.LoginManager (Facebook SDK, not served): log-out only; the
// LoginButton signs in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Clears the token; tracking AccessTokenTrackers hear the change. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
