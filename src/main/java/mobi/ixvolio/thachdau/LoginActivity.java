/*
 * Runs the login screen, which offers three ways in: the Facebook login button, the Google+
 * sign-in button, and a quick device sign-up that asks only for a name. Each path fills the fields
 * provider, username, token and gender and the static MyProfile data, then starts PrefetchData.
 * PrefetchData signs in through LoginHelper, connects to the server, registers for GCM and fills
 * static caches off the UI thread. Its onPostExecute then shows a maintenance dialog or an update
 * dialog, or opens MainActivity. While that runs, hideTheButton and showTheButton switch between
 * the loading view and the sign-in buttons. The homeKeyPressed and loadDataDone flags let onResume
 * finish the job when the user left the screen during loading.
 */
package mobi.ixvolio.thachdau;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.ArrayList;

import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.InvitableFriend;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.SystemConfig;
import mobi.ixvolio.thachdau.util.AppConfig;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.LoginHelper;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.util.ServerConnect;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.utils.AppUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Static, so the last Facebook token outlives this instance; both the login callback and the
     * token tracker set it before fetching the user's info.
     */
    static AccessToken accessToken;
    @NotNull
    public static final String PREF_ACCESS_TOKEN = "thach_dau_pref_access_token";
    public static final String PREF_LAST_TIME_ACCESS = "thach_dau_pref_last_time_access";
    /**
     * The app version code is stored next to the registration id, so getRegistrationId can drop an
     * id saved by a different build.
     */
    private static final String PROPERTY_APP_VERSION = "thach_dau_appVersion";
    public static final String PROPERTY_REG_ID = "thach_dau_registration_id";

    /**
     * Created in onCreate, tracking from onStart to onDestroy; every change of the current
     * Facebook token goes to updateWithToken.
     */
    AccessTokenTracker accessTokenTracker;

    private SignInButton mGoogleAuthButton;
    private TextView mQuickRegisterButton;
    private LoginButton mFacebookAuthButton;
    private TextView mWelcomeText;
    private ProgressBar mLoadingProgressBar;

    /**
     * Request code for the Google resolution screen; onActivityResult matches on it.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * True while a Google resolution screen is open, so a second connection failure does not
     * launch another one.
     */
    private boolean mIntentInProgress;
    /**
     * Set only by a tap on the Google button, so failures of the automatic connect in onStart stay
     * silent instead of opening a resolution screen.
     */
    private boolean mSignInClicked;
    private TextView mVersionTextView;

    @NotNull Context context;

    /**
     * Facebook-path task, null until first started and set back to null on failure, so the two
     * Facebook callbacks of one login start a single task.
     */
    private PrefetchData prefetchData;


    String regid;
    /**
     * Sender id passed to gcm.register in registerInBackground.
     */
    @NotNull String SENDER_ID = "YOUR_GCM_SENDER_ID";

    GoogleCloudMessaging gcm;

    /**
     * Set by onStop; onResume acts on it and clears it, and PrefetchData skips its navigation
     * while it is set.
     */
    boolean homeKeyPressed = false;
    /**
     * Set only when PrefetchData finished with a usable result; onResume uses it to choose between
     * restarting and navigating.
     */
    boolean loadDataDone = false;

    /**
     * Kept true once an update is required, so every return to this screen shows the update dialog
     * again.
     */
    boolean needUpdate = false;

    /**
     * Login parameters read by PrefetchData; each path sets them before starting it, but the
     * Facebook path leaves gender at its current value.
     */
    private String provider = null;
    private String token = null;
    private String gender = "";
    private String username = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = getApplicationContext();
        mGoogleAuthButton = (SignInButton) findViewById(R.id.sign_in_button);
        mGoogleAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.sign_in_button) {
                    // Taps during a running connect attempt are ignored; mSignInClicked lets
                    // onConnectionFailed open the resolution screen.
                    if (!mGoogleApiClient.isConnecting()) {
                        mSignInClicked = true;
                        mGoogleApiClient.connect();
                    }
                }
            }
        });

        AppUtils.setGooglePlusButtonText(mGoogleAuthButton, "Đăng nhập bằng Google+");


        mVersionTextView = (TextView) findViewById(R.id.text_version);
        mQuickRegisterButton = (TextView) findViewById(R.id.button_quick_signin);
        mFacebookAuthButton = (LoginButton) findViewById(R.id.button_authentication);
        mWelcomeText = (TextView) findViewById(R.id.text_login_welcome);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.progress_login_loading);
        mLoadingProgressBar.setVisibility(View.GONE);

        // The device id serves as the username for the device sign-up, both from the dialog and
        // when resuming a saved sign-up.
        final String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mQuickRegisterButton.setPaintFlags(mQuickRegisterButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mQuickRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the add-friend dialog layout, hiding its two text views, as a single name
                // prompt.
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_add_friend);
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.setCancelable(true);

                dialog.findViewById(R.id.text).setVisibility(View.GONE);
                dialog.findViewById(R.id.text1).setVisibility(View.GONE);

                final EditText input = (EditText) dialog
                        .findViewById(R.id.input_text);
                input.setHint("Nhập tên của bạn");

                Button okButton = (Button) dialog.findViewById(R.id.button_ok);
                okButton.setText("Chơi ngay");
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name, or one holding any of ; , { } " ', gets an error toast;
                        // for example "An, Binh" is rejected because of its comma.
                        String text = input.getText().toString().trim();
                        if (text.trim().isEmpty()) {
                            Toast.makeText(LoginActivity.this, "Tên không được để trống!", Toast.LENGTH_SHORT).show();
                        } else if (text.contains(";") || text.contains(",") || text.contains("{") ||
                                text.contains("}") || text.contains("\"") || text.contains("'")) {
                            Toast.makeText(LoginActivity.this, "Tên không được có kí tự đặc biệt!", Toast.LENGTH_SHORT).show();
                        } else {
                            text = text.replace(";", "").replace(",", "");
                            hideTheButton();
                            // The device path sends the device id as username with an empty token
                            // and gender; the typed name goes only into MyProfile.
                            username = android_id;
                            provider = "device";
                            gender = "";
                            token = "";
                            MyProfile.setName(text);
                            new PrefetchData().execute();

                        }
                        // Runs in all three branches, so a rejected name also closes the dialog
                        // and the user has to open it again.
                        dialog.dismiss();
                    }
                });

                Button quitButton = (Button) dialog
                        .findViewById(R.id.button_cancel);
                quitButton.setText("Hủy bỏ");
                quitButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });



        // Shows "v" plus the versionName, for example "v1.2"; if the lookup fails the text keeps
        // its layout value.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            mVersionTextView.setText("v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The email and friends permissions back the optional email field and the friends request
        // in getUserInfoAndGoToHomeScreen.
        mFacebookAuthButton.setReadPermissions("public_profile", "email", "user_friends");

        // callbackManager comes from BaseActivity and gets the Facebook results through
        // onActivityResult.
        mFacebookAuthButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                hideTheButton();
                accessToken = loginResult.getAccessToken();
                getUserInfoAndGoToHomeScreen(accessToken);
            }

            // The buttons were not hidden before the login, so a cancel needs no UI change.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(LoginActivity.this, "Có lỗi xảy ra, xin hãy thử lại!", Toast.LENGTH_SHORT).show();
            }
        });

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken newAccessToken) {
                updateWithToken(newAccessToken);
            }
        };

        // A token saved from an earlier session starts the Facebook path straight away; with none
        // the buttons are shown.
        updateWithToken(AccessToken.getCurrentAccessToken());
        // An already connected client will deliver onConnected, which runs the Google path, so
        // only the buttons are hidden here.
        if (mGoogleApiClient.isConnected()) {
            hideTheButton();
        }

        // Resume a previous sign-up without showing the login buttons
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String signUp = sharedPreferences.getString("prefs_signup", "");
        // "device" reruns the device path with the device id; "google_plus" only hides the buttons
        // and waits for the connect from onStart to reach onConnected.
        if (signUp.equals("device")) {
            username = android_id;
            provider = "device";
            gender = "";
            token = "";
            hideTheButton();
            new PrefetchData().execute();
        } else if (signUp.equals("google_plus")) {
            hideTheButton();
        }

    }

    /**
     * Loading state: the progress bar replaces the welcome text, all three sign-in controls and
     * the quick-play image.
     */
    private void hideTheButton() {
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mWelcomeText.setVisibility(View.GONE);
        mFacebookAuthButton.setVisibility(View.GONE);
        mGoogleAuthButton.setVisibility(View.GONE);
        mQuickRegisterButton.setVisibility(View.GONE);
        findViewById(R.id.image_quick_play).setVisibility(View.GONE);
    }

    /**
     * Exact reverse of hideTheButton, used whenever a sign-in attempt ends without success.
     */
    private void showTheButton() {
        mLoadingProgressBar.setVisibility(View.GONE);
        mWelcomeText.setVisibility(View.VISIBLE);
        mFacebookAuthButton.setVisibility(View.VISIBLE);
        mGoogleAuthButton.setVisibility(View.VISIBLE);
        mQuickRegisterButton.setVisibility(View.VISIBLE);
        findViewById(R.id.image_quick_play).setVisibility(View.VISIBLE);
    }

    /**
     * Called from onCreate with the saved token and from the tracker on every change; a Facebook
     * login triggers this and onSuccess both, which the prefetchData check absorbs.
     */
    private void updateWithToken(AccessToken newAccessToken) {
        if (newAccessToken != null) {
            hideTheButton();
            accessToken = newAccessToken;
            getUserInfoAndGoToHomeScreen(accessToken);
        } else
            showTheButton();

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!mIntentInProgress && mSignInClicked) {

            if (result.hasResolution()) {
                try {
                    hideTheButton();
                    result.startResolutionForResult(this, RC_SIGN_IN);
                    // Set after the launch, so later failure callbacks wait for onActivityResult
                    // instead of opening another screen.
                    mIntentInProgress = true;
                } catch (IntentSender.SendIntentException e) {
                    // The resolution could not start, so the buttons come back and the client
                    // tries to connect again.
                    showTheButton();
                    mIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        hideTheButton();
        mSignInClicked = false;


        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(
                new ResultCallback<People.LoadPeopleResult>() {
                    @Override
                    public void onResult(People.LoadPeopleResult people) {
                    }
                });

        Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

        if (person != null) {
            username = person.getId();
            MyProfile.setName(person.getDisplayName());
            MyProfile.setEmail(Plus.AccountApi.getAccountName(mGoogleApiClient));
            MyProfile.setAvatarUrl(person.getImage().getUrl());
            provider = "google_plus";

            // Gender codes map as 0 to male, 1 to female and 2 to other; any other value becomes
            // unknown.
            if (person.getGender() == 0)
                gender = "male";
            else if (person.getGender() == 1)
                gender = "female";
            else if (person.getGender() == 2)
                gender = "other";
            else
                gender = "unknown";
            token = "";
            // This path does not go through the prefetchData field, so every onConnected starts a
            // new task.
            new PrefetchData().execute();
        } else {
            // The buttons were hidden above and stay hidden in this case.
            Toast.makeText(this, "User null!", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        homeKeyPressed = true;

        if (mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    /**
     * After a stop, an unfinished load restarts the screen; a finished one repeats PrefetchData's
     * decision: maintenance dialog, update dialog or MainActivity. For example, home pressed
     * mid-load, task done while away, return leads to gotoMainActivity.
     */
    protected void onResume() {
        MyProfile.fromLogin = true;

        super.onResume();
        if (homeKeyPressed) {
            if (!loadDataDone) {
                restartActivity();
            } else {
                if (SystemConfig.maintenance) {
                    showMaintenanceDialog();
                } else if (needUpdate) {
                    showUpdateDialog();
                } else {
                    gotoMainActivity();
                }
            }
            homeKeyPressed = false;
        }

    }

    /**
     * Finishes and relaunches this activity, so onCreate reruns its sign-in checks from scratch.
     */
    private void restartActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Passes on the launching intent's extras, asks MainActivity for the home fragment and
     * finishes this screen so Back does not return to it.
     */
    private void gotoMainActivity() {
        MyProfile.continueMusic = true;

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);

        if (this.getIntent().getExtras() != null)
            intent.putExtras(this.getIntent().getExtras());

        intent.putExtra("key_display_fragment_index", AppConfig.FRAGMENT_HOME_INDEX);
        startActivity(intent);
        finish();
    }

    /**
     * Clears the shared Facebook friend list, then fills it asynchronously; the callback runs
     * later, after this method has returned.
     */
    private void getFacebookFriendList(AccessToken accessToken) {
        MyProfile.getFacebookFriends().clear();
        GraphRequest.newMyFriendsRequest(
                accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray objects,
                            GraphResponse response) {
                        if (objects != null) {
                            for (int i = 0; i < objects.length(); i++) {
                                try {
                                    JSONObject obj = objects.getJSONObject(i);
                                    Friend friend = new Friend();

                                    // A bad entry throws into the catch below, which skips only
                                    // that friend and goes on with the rest.
                                    friend.setId(obj.getString("id"));
                                    friend.setName(obj.getString("name"));
                                    friend.setTitle(null);
                                    // Avatar URL is built from the id, for example id 123 gives
                                    // graph.facebook.com/123/picture?type=large.
                                    friend.setAvatar(
                                            "https://graph.facebook.com/"
                                                    + friend.getId() + "/picture?type=large");

                                    if (!isInFacebookFriendList(friend))
                                        MyProfile.addFriendToListFacebook(friend);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).executeAsync();

    }

    /**
     * Matches by id with a linear scan, so building a list of n friends costs about n²
     * comparisons.
     */
    private boolean isInFacebookFriendList(Friend friend) {
        for (Friend item : MyProfile.getFacebookFriends()) {
            if (item.getId().equals(friend.getId()))
                return true;
        }
        return false;
    }

    /**
     * Sends three independent async Graph requests: friends, own profile and invitable friends;
     * only the profile request leads to PrefetchData or back to the buttons.
     */
    private void getUserInfoAndGoToHomeScreen(final AccessToken token) {
        getFacebookFriendList(token);
        GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                        if (object != null) {
                            try {
                                MyProfile.setInternalId(object.getString("id"));
                                // For Facebook the username sent to the server is the Facebook
                                // user id.
                                username = MyProfile.getInternalId();
                                MyProfile.setName(object.getString("name"));
                                // Email is optional because the user may refuse that permission; a
                                // missing first_name or last_name throws and falls to the catch,
                                // which shows the buttons again.
                                if (object.has("email"))
                                    MyProfile.setEmail(object.getString("email"));
                                MyProfile.setFirstName(object.getString("first_name"));
                                MyProfile.setLastName(object.getString("last_name"));
                                MyProfile.setAvatarUrl("https://graph.facebook.com/" + MyProfile.getInternalId() + "/picture?type=large");

                                provider = "facebook";
                                // Qualified with LoginActivity.this because the parameter token
                                // hides the field.
                                LoginActivity.this.token = token.getToken();
                                // The login callback and the token tracker both get here for one
                                // sign-in; only the first starts the prefetch.
                                if (prefetchData == null) {
                                    prefetchData = new PrefetchData();
                                    prefetchData.execute();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showTheButton();
                                Toast.makeText(LoginActivity.this, "Có lỗi xảy ra, xin hãy thử lại!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showTheButton();
                            Toast.makeText(LoginActivity.this, "Có lỗi xảy ra, xin hãy thử lại!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).executeAsync();

        // The list is created before its request, so later calls skip the fetch even when this one
        // fails or is still running.
        if (MyProfile.invitableFriends == null) {
            MyProfile.invitableFriends = new ArrayList<InvitableFriend>();

            GraphRequest.Callback friendsCallback = new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    // On a Graph error the list stays empty.
                    if (response != null && error == null) {
                        try {
                            JSONArray data = response.getJSONObject().getJSONArray("data");

                            ArrayList<JSONObject> friendObjects = new ArrayList<JSONObject>();
                            JSONObject friendObj;
                            // Each entry needs id, name and picture.data.url; a missing key throws
                            // to the outer catch, ending the loop with the friends added so far.
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    friendObj = data.optJSONObject(i);
                                    friendObjects.add(friendObj);
                                    InvitableFriend friend = new InvitableFriend();
                                    friend.setId(friendObj.getString("id"));
                                    friend.setName(friendObj.getString("name"));
                                    friend.setAvatarUrl(friendObj.getJSONObject("picture").getJSONObject("data").getString("url"));

                                    MyProfile.invitableFriends.add(friend);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            GraphRequest friendsRequest = GraphRequest.newGraphPathRequest(token, "/me/invitable_friends", friendsCallback);

            friendsRequest.executeAsync();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        callbackManager.onActivityResult(requestCode, responseCode, intent);
        // A sign-in screen this activity opened has returned: its stop was no home key press, and
        // the login it goes on with must not be restarted by onResume.
        if (!loadDataDone) homeKeyPressed = false;
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed resolution clears the tap flag and shows the buttons.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
                showTheButton();
            }

            mIntentInProgress = false;
            // After a successful resolution, reconnecting leads to onConnected and the Google
            // path.
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.reconnect();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mGoogleApiClient.connect();
    }


    // Stored registration id, or empty when missing or saved by another app version
    private String getRegistrationId(@NotNull Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // The MIN_VALUE default never equals a real version; for example an id saved at version 5
        // is dropped when the app runs as version 6.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Uses preferences named after MainActivity, separate from the package-named file that holds
     * prefs_signup.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the installed versionCode, or -1 if the package lookup fails.
     */
    private static int getAppVersion(@NotNull Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private void registerInBackground() {
        new AsyncTask() {
            @NotNull
            @Override
            protected Object doInBackground(Object[] params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    sendRegistrationIdToBackend(regid);


                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(@NotNull Object msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Builds the JSON body with app id, os, device id, registration id and the user id; it runs
     * after LoginHelper.processLogin in PrefetchData's order. Any exception is printed and
     * dropped.
     */
    private void sendRegistrationIdToBackend(String regid) {

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            JSONObject node = new JSONObject();

            node.put("appid", "2");
            node.put("os", "android");

            node.put("did", android_id);
            node.put("registerID", regid);
            node.put("uid", MyProfile.getId());
            node.put("_5play_accesstoken", "");
            node.put("version_signin", "");

            String bodyReq = node.toString();

            NetworkUtils.sendPostRequestToDBServer("http://notify.example:8888/notify_service-0.0.1-SNAPSHOT/chat/active", bodyReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the id with the current version code; commit writes synchronously, which is fine on
     * the background thread.
     */
    private void storeRegistrationId(@NotNull Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Runs the sign-in and data loading in a fixed order on a background thread; any exception
     * stops the remaining steps, and onPostExecute decides using the profile success flag and
     * SystemConfig.
     */
    private class PrefetchData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                DataLoader.loadSystemConfig();
                // Set again only by a sign-in that succeeds.
                MyProfile.setGetProfileSuccess(false);
                LoginHelper.processLogin(LoginActivity.this, username, token, provider, MyProfile.getAvatarUrl(), gender);

                // run() is a direct call, so it finishes on this thread before GCM setup starts.
                ServerConnect serverConnect = new ServerConnect((MyApplication) getApplication());
                serverConnect.run();

                // registerInBackground starts a second AsyncTask; with the default serial executor
                // it runs only after this task returns.
                gcm = GoogleCloudMessaging.getInstance(context);
                regid = getRegistrationId(context);
                registerInBackground();

                MyProfile.fromLogin = true;

                NetworkUtils.getAndCacheJsonFromServer();

                // Fetches the in-game friend list for MyProfile.getId(), keeps the raw JSON in
                // StaticCache and parses it.
                StaticCache.JSON_INGAME_FRIEND = NetworkUtils.getJSONFromUrl("http://game.example/quizup/v1.1/quizup-user/get-user-full-friend-service?os=android&userId=" + MyProfile.getId());
                DataLoader.loadIngameFriendList(StaticCache.JSON_INGAME_FRIEND);


                StaticCache.challengeList = DataLoader.getChallengeList(StaticCache.JSON_CHALLENGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A failed sign-in or load shows the buttons again, so the user can retry.
            if (!MyProfile.isGetProfileSuccess() && !SystemConfig.maintenance) {
                // Clearing the field lets the next Facebook callback start a fresh task.
                prefetchData = null;
                showTheButton();
                Toast.makeText(LoginActivity.this, "Có lỗi xảy ra, xin hãy thử lại!", Toast.LENGTH_SHORT).show();
                return;
            }
            loadDataDone = true;

            if (SystemConfig.maintenance)
                showMaintenanceDialog();
            else {
                if (SystemConfig.force_update && SystemConfig.update_version_code > getAppVersion(LoginActivity.this)) {
                    needUpdate = true;
                    showUpdateDialog();
                } else if (!homeKeyPressed)
                    gotoMainActivity();
            }
        }
    }


    /**
     * Cannot be cancelled; the OK button closes the dialog and finishes this activity, showing the
     * server's maintenance message.
     */
    private void showMaintenanceDialog() {
        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(false);

        TextView textView = (TextView) dialog.findViewById(R.id.text);
        textView.setText(SystemConfig.message);

        Button okButton = (Button) dialog.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Skipped while finishing; the dialog cannot be cancelled, and OK opens the store page for
     * update_package_name. Because needUpdate stays true, onResume shows it again on return.
     */
    private void showUpdateDialog() {
        if (!this.isFinishing()) {
            final Dialog dialog = new Dialog(LoginActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_info);
            dialog.setCancelable(false);
            TextView textView = (TextView) dialog.findViewById(R.id.text);
            textView.setText("Có phiên bản mới cần cập nhật!");

            Button okButton = (Button) dialog.findViewById(R.id.button_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SystemConfig.update_package_name)));
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        accessTokenTracker.startTracking();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accessTokenTracker.stopTracking();
    }


    @Override
    public void onBackPressed(){
        AppHelper.shutdownApp(LoginActivity.this);
    }

}
