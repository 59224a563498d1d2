package mobi.ixvolio.thachdau.utils;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;

public class AppUtils {

    /**
     * Sets the label of a Google sign-in button, which is the TextView among its children.
     */
    public static void setGooglePlusButtonText(SignInButton signInButton, String buttonText) {
        for (int i = 0; i < signInButton.getChildCount(); i++) {
            View v = signInButton.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setText(buttonText);
                return;
            }
        }
    }
}
