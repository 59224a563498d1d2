// Stand-in for com.google.android.gms.common.SignInButton (Google Play services, not served): a
// clickable frame holding one TextView, "Đăng nhập Google".
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (getBackground() == null) setBackgroundResource(android.R.drawable.btn_default);
        TextView text = new TextView(context);
        text.setText("Đăng nhập Google");
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
