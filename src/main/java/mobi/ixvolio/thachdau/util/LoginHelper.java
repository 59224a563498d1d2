/*
 * Logs a user into the account service with an external provider's token and fills the static
 * MyProfile state from the reply. processLogin reads the provider remembered in the app's private
 * preferences. If it matches, sign-in runs directly; otherwise sign-up runs, and a 409 reply falls
 * back to sign-in. On a 200 reply, either path remembers the provider, copies the user's id, name,
 * code, avatar URL and token into MyProfile, then fetches the user's status and stores it as the
 * title. Failures are printed rather than thrown, so callers learn the outcome only from MyProfile
 * and the returned code.
 */
package mobi.ixvolio.thachdau.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.URL;

import mobi.ixvolio.thachdau.model.MyProfile;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class LoginHelper {
    /**
     * Preferences key that holds the provider of the last successful sign-up or sign-in.
     */
    public static final String PREFS_SIGNUP = "prefs_signup";

    @Nullable
    public static Bitmap getAvatarOfFbUser(String id) {
        Bitmap avatar = null;
        try {
            URL avatar_url = new URL("https://graph.facebook.com/" + id + "/picture?type=large");
            avatar = BitmapFactory.decodeStream(avatar_url.openConnection().getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return avatar;
    }
    private static int signUp(Activity context, SharedPreferences.Editor editor, String username, String token, String provider, String avatarUrl, String gender) {
        String urlStr = "https://account.example:8993/account/v2.0/signup?auto_signin=1&app_token=YOUR_APP_TOKEN";
        // Stays -1 if the request or parsing fails before a code is read; otherwise the server's
        // code is returned even if a later step throws.
        int code = -1;

        try {
            JSONObject node = new JSONObject();
            node.put("username", username);
            node.put("password", token);
            node.put("provider", provider);
            node.put("platform", "ANDROID");
            node.put("first_name", MyProfile.getFirstName());
            node.put("name", MyProfile.getName());
            node.put("last_name", MyProfile.getLastName());
            node.put("gender", gender);
            // Birthday and cover URL are always sent empty.
            node.put("birthday", "");
            node.put("avatar_url", avatarUrl);
            node.put("cover_url", "");
            String bodyReq = node.toString();
            String responseJson = NetworkUtils.sendPostRequestToDBServerWithSSL(urlStr, bodyReq);
            JSONObject response = new JSONObject(responseJson);
            code = response.getInt("code");
            if (code == 200) {
                // Remembering the provider makes the next processLogin call go straight to
                // sign-in.
                editor.putString(PREFS_SIGNUP, provider);
                editor.apply();
                response = response.getJSONObject("user");
                MyProfile.setGetProfileSuccess(true);
                MyProfile.setName(response.getString("name"));
                MyProfile.setAvatarUrl(response.getString("avatar_url"));
                MyProfile.setId(String.valueOf(response.getInt("id")));
                MyProfile.code = response.getString("code");
                MyProfile.setAccessToken(response.getString("user_token"));

                String title = NetworkUtils.getJSONFromUrl("http://game.example/quizup/v1.1/quizup-user/get-user-status?os=android&userId=" + MyProfile.getId());
                // A null status reply clears the title rather than leaving an earlier one in
                // place.
                if(title == null){
                    MyProfile.setTitle(null);
                }else {
                    MyProfile.setTitle(AppHelper.strToAchievement(title));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;

    }

    private static void signin(Activity context, SharedPreferences.Editor editor, String username, String token, String provider, String avatarUrl, String gender) {
        String urlSignin = "https://account.example:8993/account/v2.0/signin?app_token=YOUR_APP_TOKEN";

        try {
            JSONObject node = new JSONObject();
            node.put("username", username);
            node.put("password", token);
            node.put("provider",provider);

            String responseLogin = NetworkUtils.sendPostRequestToDBServerWithSSL(
                    urlSignin, node.toString());

            JSONObject signinObj = new JSONObject(responseLogin);
            // Any code other than 200 leaves preferences and MyProfile unchanged.
            if (signinObj.getInt("code") == 200) {
                editor.putString(PREFS_SIGNUP, provider);
                editor.apply();

                JSONObject userObj = signinObj.getJSONObject("user");
                MyProfile.setGetProfileSuccess(true);
                MyProfile.setId(String.valueOf(userObj.getInt("id")));
                MyProfile.setName(userObj.getString("name"));
                MyProfile.code=userObj.getString("code");
                MyProfile.setAvatarUrl(userObj.getString("avatar_url"));
                MyProfile.setAccessToken(userObj.getString("user_token"));
                String title = NetworkUtils.getJSONFromUrl("http://game.example/quizup/v1.1/quizup-user/get-user-status?os=android&userId=" + MyProfile.getId());
               if(title == null){
                    MyProfile.setTitle(null);
                }else {
                    MyProfile.setTitle(AppHelper.strToAchievement(title));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void processLogin(Activity context, String username, String token, String provider,
                                    String avatarUrl, String gender) {
        // The preferences file is named after the app package and is private to the app.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String signedUpProvider = prefs.getString(PREFS_SIGNUP, "");
        SharedPreferences.Editor editor = prefs.edit();

        try {

            if (signedUpProvider.equals(provider)) {
                signin(context, editor, username, token, provider, avatarUrl, gender);
            } else {
                // Only a 409 leads to a second attempt; any other non-200 code, or -1 after a
                // failure, ends the login.
                int code = signUp(context, editor, username, token, provider, avatarUrl, gender);
                // 409: account already exists, sign in instead
                if (code == 409) {
                    signin(context, editor, username, token, provider, avatarUrl, gender);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
