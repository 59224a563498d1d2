// Stand-in for com.facebook.login.widget.LoginButton (Facebook SDK, not served): a button that,
// when tapped, signs in the one stand-in account (the "me" of the Graph data file) at once: it sets
// the current AccessToken, which tracking AccessTokenTrackers hear, then reports onSuccess to the
// registered callback.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Đăng nhập Facebook");
    }

    /** The stand-in account grants every permission. */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        AccessToken token = new AccessToken("stub-facebook-token");
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) callback.onSuccess(new LoginResult(token));
        return handled;
    }
}
