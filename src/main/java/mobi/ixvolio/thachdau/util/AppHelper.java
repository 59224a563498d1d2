/*
 * Static helpers that screens call from any thread. Navigation builds an Intent for MainActivity
 * that carries the index of the fragment to show (mainIntent), may add topic extras (topicIntent),
 * sets MyProfile.continueMusic and starts the screen on the main looper. Session helpers clear the
 * MyApplication session and the connected flag before leaving. Dialog helpers build dialog_info or
 * dialog_disconnect on the UI thread and run an action from OK. Friend and title changes update
 * MyProfile first, then POST on a new thread without reading the reply. Shared state lives in
 * MyProfile statics and in two SharedPreferences files: the package-named one and MainActivity's
 * own.
 */
package mobi.ixvolio.thachdau.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.BaseActivity;
import mobi.ixvolio.thachdau.ClimbTowerActivity;
import mobi.ixvolio.thachdau.LoginActivity;
import mobi.ixvolio.thachdau.MainActivity;
import mobi.ixvolio.thachdau.MyApplication;
import mobi.ixvolio.thachdau.PlayFindingScreenActivity;
import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Achievement;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.SystemConfig;
import mobi.ixvolio.thachdau.model.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Navigation, dialogs, sounds and small server calls shared by the screens. Many callers are
 * network threads, so the navigation and dialog helpers post their work to the UI thread, and the
 * HTTP calls run on their own thread.
 */
public class AppHelper {
    /**
     * Holds the last announcement code shown, in the package-named preferences.
     * checkAnnouncementRead compares it with the current SystemConfig value.
     */
    private static final String PREFS_ANNOUNCEMENT_CODE = "prefs_announcement_code";

    // ----- navigation

    public static void gotoHome(final Activity activity) {
        // Home is the root screen: every screen above it is cleared.
        final Intent intent = mainIntent(activity, AppConfig.FRAGMENT_HOME_INDEX);
        // CLEAR_TASK only takes effect together with NEW_TASK. The pair empties the task, so
        // MainActivity becomes its only screen and Back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This is the same flag startActivity sets. gotoHome builds its own runnable instead of
        // calling that helper because it must also finish the caller.
        MyProfile.continueMusic = true;
        // activity.runOnUiThread runs at once on the UI thread and posts otherwise. finish comes
        // after startActivity, so the caller closes only once the new task is launched.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Each helper from here to goToClimbTower differs only in the fragment index MainActivity is
     * given. All of them go through startActivity, so they are safe to call from any thread.
     */
    public static void gotoFriend(Activity activity) {
        startActivity(activity, mainIntent(activity, AppConfig.FRAGMENT_FRIEND_INDEX));
    }

    public static void gotoAchievement(Activity activity) {
        startActivity(activity, mainIntent(activity, AppConfig.FRAGMENT_ACHIEVEMENT_INDEX));
    }

    public static void goToStore(Context context) {
        startActivity(context, mainIntent(context, AppConfig.FRAGMENT_SHOP_INDEX));
    }

    public static void goToInviteFriend(Activity activity) {
        startActivity(activity, mainIntent(activity, AppConfig.FRAGMENT_INVITE_FRIEND_INDEX));
    }

    public static void viewAllFavoriteTopic(Activity activity) {
        startActivity(activity, mainIntent(activity, AppConfig.FRAGMENT_ALL_FAVORITE_TOPIC_INDEX));
    }

    public static void viewFacebookFriend(Activity activity) {
        startActivity(activity, mainIntent(activity, AppConfig.FRAGMENT_SUGGEST_FRIEND_INDEX));
    }

    public static void viewTowerRanking(Context context) {
        startActivity(context, mainIntent(context, AppConfig.FRAGMENT_TOWER_RANKING_INDEX));
    }

    /**
     * Opens the instructions fragment first. goToClimbTower is the call that starts
     * ClimbTowerActivity itself.
     */
    public static void prepareToClimbTower(Context context) {
        startActivity(context, mainIntent(context, AppConfig.FRAGMENT_PLAY_INSTRUCTION));
    }

    public static void goToClimbTower(Context context) {
        startActivity(context, new Intent(context, ClimbTowerActivity.class));
    }

    public static void viewSubTopic(Activity activity, String topicId, String topicName) {
        // The id and name go under the sub-topic keys, not KEY_TOPIC_ID and KEY_TOPIC_NAME, so
        // whatever reads this intent must look them up there.
        Intent intent = mainIntent(activity, AppConfig.FRAGMENT_SUB_TOPIC_INDEX);
        intent.putExtra(AppConfig.KEY_SUBTOPIC_ID, topicId);
        intent.putExtra(AppConfig.KEY_SUBTOPIC_NAME, topicName);
        startActivity(activity, intent);
    }

    public static void gotoPlayOptions(Context context, String topicId, String topicName) {
        startActivity(context, topicIntent(mainIntent(context, AppConfig.FRAGMENT_PLAY_OPTIONS), topicId, topicName));
    }

    public static void viewTopicRanking(Context context, String topicId, String topicName) {
        startActivity(context, topicIntent(mainIntent(context, AppConfig.FRAGMENT_RANKING_INDEX), topicId, topicName));
    }

    public static void pickFriend(Context context, String topicId, String topicName) {
        startActivity(context, topicIntent(mainIntent(context, AppConfig.FRAGMENT_PICK_FRIEND_INDEX), topicId, topicName));
    }

    public static void pickTopic(Context context, String opponentId) {
        // Only the opponent id is set here; there are no topic extras on this intent.
        Intent intent = mainIntent(context, AppConfig.FRAGMENT_PICK_TOPIC_INDEX);
        intent.putExtra(AppConfig.KEY_OPPONENT_ID, opponentId);
        startActivity(context, intent);
    }

    public static void showChat(Context context, String userId, String name, String avatarUrl) {
        // The receiver's id, name and avatar travel as three separate extras, so the chat screen
        // can draw its header without a lookup.
        Intent intent = mainIntent(context, AppConfig.FRAGMENT_CHAT_INDEX);
        intent.putExtra(AppConfig.KEY_CHAT_RECEIVER_ID, userId);
        intent.putExtra(AppConfig.KEY_CHAT_RECEIVER_NAME, name);
        intent.putExtra(AppConfig.KEY_CHAT_RECEIVER_AVATAR, avatarUrl);
        startActivity(context, intent);
    }

    public static void showUserProfile(Context context, String userId, String name, String avatarUrl) {
        Intent intent = mainIntent(context, AppConfig.FRAGMENT_USER_PROFILE);
        intent.putExtra(AppConfig.KEY_USER_ID, userId);
        intent.putExtra(AppConfig.KEY_USER_NAME, name);
        intent.putExtra(AppConfig.KEY_USER_AVATAR, avatarUrl);
        startActivity(context, intent);
    }

    /**
     * Finds a random opponent on the topic.
     */
    public static void playNow(Context context, String topicId, String topicName) {
        startActivity(context, topicIntent(new Intent(context, PlayFindingScreenActivity.class), topicId, topicName));
    }

    /**
     * There is no training screen, so training plays the topic like playNow.
     */
    public static void goToTraining(Context context, String topicId, String topicName) {
        playNow(context, topicId, topicName);
    }

    public static void challengeOpponent(Context context, String opponentId, String topicId, String topicName,
                                         boolean vsComputer) {
        // Starts the same finding screen as playNow, adding the opponent, the computer flag and a
        // fixed loading text to the topic extras.
        Intent intent = topicIntent(new Intent(context, PlayFindingScreenActivity.class), topicId, topicName);
        intent.putExtra(AppConfig.KEY_OPPONENT_ID, opponentId);
        intent.putExtra(AppConfig.KEY_VS_COMPUTER, vsComputer);
        intent.putExtra(AppConfig.KEY_CHALLENGE_LOADING_TEXT, "Đang gửi lời thách đấu...");
        startActivity(context, intent);
    }

    /**
     * Plays a received challenge as the second player. PlayFindingScreenActivity reads these keys
     * for it.
     */
    public static void acceptChallenge(Context context, String challengeId, String opponentId, String topicId,
                                       String topicName) {
        // The flag and the opponent id use literal key names, while the challenge id uses
        // AppConfig.KEY_CHALLENGE_ID. A rename must change both this method and the reader.
        Intent intent = topicIntent(new Intent(context, PlayFindingScreenActivity.class), topicId, topicName);
        intent.putExtra("ACCEPT_CHALLENGE_LATER", true);
        intent.putExtra(AppConfig.KEY_CHALLENGE_ID, challengeId);
        intent.putExtra("OPPONENT_ID", opponentId);
        startActivity(context, intent);
    }

    /**
     * Opens the page in the Facebook app when it is installed, else in the browser.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        // The default is the plain web URL, which is kept when the Facebook app is missing or
        // disabled.
        Uri uri = Uri.parse(url);
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent. An
            // installed but disabled app keeps the web URL.
            if (pm.getApplicationInfo("com.facebook.katana", 0).enabled) {
                // The whole web URL is appended after href= as it is, without encoding.
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: the browser opens the page
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * MainActivity hosts many screens, and this extra chooses which fragment it shows.
     */
    private static Intent mainIntent(Context context, int fragmentIndex) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(AppConfig.KEY_DISPLAY_FRAGMENT_INDEX, fragmentIndex);
        return intent;
    }

    /**
     * Changes and returns the same intent, so the call can be nested inside startActivity.
     */
    private static Intent topicIntent(Intent intent, String topicId, String topicName) {
        intent.putExtra(AppConfig.KEY_TOPIC_ID, topicId);
        intent.putExtra(AppConfig.KEY_TOPIC_NAME, topicName);
        return intent;
    }

    private static void startActivity(final Context context, final Intent intent) {
        // Moving to another screen of the game keeps the music playing.
        MyProfile.continueMusic = true;
        // Starting an activity from a non-Activity Context, such as the Application, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // From a background thread the start is posted, so it happens after this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }

    /**
     * On the main thread the runnable runs inline and keeps the caller's order. From any other
     * thread it is posted to the main looper and runs later.
     */
    private static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // ----- session

    public static boolean isConnectToServer(MyApplication app) {
        // Both must hold: a session object in MyApplication and the MyProfile flag. closeSession
        // clears both.
        return app.getSession() != null && MyProfile.isMainServerConnected();
    }

    /**
     * Closes the session and every screen of the game.
     */
    public static void shutdownApp(final Activity activity) {
        // The session is closed on the calling thread, before the UI work is queued.
        closeSession(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAllMusic(activity);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity.
                activity.finishAffinity();
            }
        });
    }

    /**
     * Signs out of Facebook and Google+, forgets the provider used to sign in (so the login screen
     * does not sign in again by itself), closes the session and goes back to the login screen.
     */
    public static void logout(final Activity activity, GoogleApiClient googleApiClient) {
        LoginManager.getInstance().logOut();
        // Skipped when there is no client or it is not connected, so a Facebook-only sign-in logs
        // out without touching Google+.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();
        }
        // This is the same package-named file that getPrefs reads. apply writes it in the
        // background.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .remove(LoginHelper.PREFS_SIGNUP).apply();
        closeSession(activity);

        final Intent intent = new Intent(activity, LoginActivity.class);
        // Clearing the task leaves LoginActivity alone, so Back cannot return to a signed-in
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAllMusic(activity);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Clears the session only when one exists but always resets the connected flag, so
     * isConnectToServer returns false afterwards.
     */
    private static void closeSession(Activity activity) {
        MyApplication app = (MyApplication) activity.getApplication();
        if (app.getSession() != null) {
            app.clearSession();
        }
        MyProfile.setMainServerConnected(false);
    }

    private static void stopAllMusic(Activity activity) {
        // Sound effects are always released. Background music is stopped only when the activity is
        // a BaseActivity.
        releaseSubmusic();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).stopMusic();
        }
    }

    // ----- dialogs

    /**
     * Both are shown when a match cannot go on (cancelled, declined, broken): OK goes home.
     */
    public static void showInfoDialog(Activity activity, String text) {
        // OK releases sound effects and goes home, clearing the task.
        showDialog(activity, text, homeRunnable(activity));
    }

    public static void showSomethingWrongDialog(Activity activity, String text) {
        showDialog(activity, text, homeRunnable(activity));
    }

    public static void showCannotConnectDialog(final Activity activity) {
        // OK shuts the whole app down; there is no retry.
        showDialog(activity, "Không kết nối được tới máy chủ!", new Runnable() {
            @Override
            public void run() {
                shutdownApp(activity);
            }
        });
    }

    /**
     * Shares its layout and behaviour with showNotEnoughMoney; only the text differs.
     */
    public static void showNotEnoughEnergy(Activity activity, String text) {
        showStoreDialog(activity, text);
    }

    public static void showNotEnoughMoney(Activity activity, String text) {
        showStoreDialog(activity, text);
    }

    /**
     * Shows the announcement once per SystemConfig.announcement_code.
     */
    public static void showAnnouncementDialog(Activity activity, String text) {
        // The code is saved before the dialog shows, so it counts as read even if OK is never
        // pressed. For example, after code 5 is stored, checkAnnouncementRead returns true until
        // SystemConfig.announcement_code changes.
        getPrefs(activity).edit().putInt(PREFS_ANNOUNCEMENT_CODE, SystemConfig.announcement_code).apply();
        showDialog(activity, text, null);
    }

    public static boolean checkAnnouncementRead(Context context) {
        // The default of -1 means nothing is stored yet, so a fresh install reads as unread unless
        // the current code is itself -1.
        return getPrefs(context).getInt(PREFS_ANNOUNCEMENT_CODE, -1) == SystemConfig.announcement_code;
    }

    /**
     * Asks for a friend's code and adds that player as a friend.
     */
    public static void showAddFriendByCodeDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_add_friend);
        dialog.setCancelable(true);

        TextView myCode = (TextView) dialog.findViewById(R.id.text_my_code);
        // Shows the player's own code so it can be given to others.
        myCode.setText("Mã của bạn: " + MyProfile.code);
        myCode.setVisibility(View.VISIBLE);
        final EditText input = (EditText) dialog.findViewById(R.id.input_text);

        Button okButton = (Button) dialog.findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming lets a code typed with stray spaces still match. An empty code keeps
                // the dialog open and only shows a toast.
                final String code = input.getText().toString().trim();
                if (code.isEmpty()) {
                    Toast.makeText(activity, "Bạn chưa nhập mã!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before the lookup. The result is reported only by toast.
                dialog.dismiss();
                // The lookup is a network call, so it runs on a new thread, and its result comes
                // back to the UI thread for the toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final User user = DataLoader.getUserByCode(code);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null user covers both no player having this code and a failed
                                // lookup.
                                if (user == null) {
                                    Toast.makeText(activity, "Không tìm thấy người chơi có mã này!", Toast.LENGTH_SHORT).show();
                                } else {
                                    // addFriend updates MyProfile and the list at once, then POSTs
                                    // on its own thread.
                                    addFriend(user.toFriend());
                                    Toast.makeText(activity, "Đã kết bạn với " + user.getName(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        Button cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows text in dialog_info on the UI thread. OK closes it, then runs onOk if there is one.
     */
    private static void showDialog(final Activity activity, final String text, final Runnable onOk) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may be closing by the time this runs. The dialog is skipped rather
                // than attached to a finishing window.
                if (activity.isFinishing()) return;
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_info);
                // Not cancelable, so Back and taps outside do nothing and onOk runs only through
                // the button.
                dialog.setCancelable(false);
                ((TextView) dialog.findViewById(R.id.text)).setText(text);
                dialog.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed before onOk, because onOk may leave the screen or shut the app
                        // down.
                        dialog.dismiss();
                        if (onOk != null) onOk.run();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Not enough energy, turns or gold: offers the shop. Either button closes the screen that
     * asked, unless it is MainActivity itself.
     */
    private static void showStoreDialog(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same guard as showDialog: nothing is shown on a closing activity.
                if (activity.isFinishing()) return;
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Reuses the disconnect layout and relabels its two buttons for the shop.
                dialog.setContentView(R.layout.dialog_disconnect);
                dialog.setCancelable(false);
                ((TextView) dialog.findViewById(R.id.text)).setText(text);

                Button storeButton = (Button) dialog.findViewById(R.id.button_ok);
                storeButton.setText("Vào cửa hàng");
                storeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        goToStore(activity);
                        // MainActivity stays open because goToStore shows the shop inside it. Any
                        // other screen is finished, so Back does not return to it.
                        if (!(activity instanceof MainActivity)) activity.finish();
                    }
                });

                Button closeButton = (Button) dialog.findViewById(R.id.button_cancel);
                closeButton.setText("Thôi");
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!(activity instanceof MainActivity)) activity.finish();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Sound effects are released first, so a match sound does not keep playing on the home screen.
     */
    private static Runnable homeRunnable(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
                releaseSubmusic();
                gotoHome(activity);
            }
        };
    }

    // ----- server calls

    /**
     * Adds an in-game friend, on the server and in MyProfile; the friends list shown follows.
     */
    public static void addFriend(Friend friend) {
        // The local list changes before the request, so the screen updates without waiting for the
        // server. A failed POST leaves the two out of step.
        MyProfile.addFriendToListIngame(friend);
        friendsChanged();
        postToServer(AppConfig.ADD_FRIEND_URL, "friendId", friend.getId());
    }

    public static void removeFriend(Friend friend) {
        MyProfile.removeFriend(friend);
        friendsChanged();
        postToServer(AppConfig.REMOVE_FRIEND_URL, "friendId", friend.getId());
    }

    private static void friendsChanged() {
        // The adapter is held as a general type. Only an ArrayAdapter is refreshed; any other
        // kind, or null, is left alone.
        if (MyProfile.listIngameFriendAdapter instanceof ArrayAdapter) {
            ((ArrayAdapter) MyProfile.listIngameFriendAdapter).notifyDataSetChanged();
        }
    }

    /**
     * Wears the badge as the player's title.
     */
    public static void setCurrentTitle(Achievement achievement) {
        // achievement must not be null, because its id is read for the request.
        MyProfile.setTitle(achievement);
        postToServer(AppConfig.SET_USER_TITLE_URL, "badgeId", String.valueOf(achievement.getId()));
    }

    /**
     * POSTs userId=(me) and name=value to url, off the UI thread; the reply is not read.
     */
    private static void postToServer(final String url, String name, String value) {
        // userId is read from MyProfile now, on the caller's thread, not when the request runs.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", MyProfile.getId()));
        params.add(new BasicNameValuePair(name, value));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned string is discarded.
                NetworkUtils.getJSONFromUrlWithParam(url, params);
            }
        }).start();
    }

    /**
     * Marks a player who is in the top 10 of the topic: the crown icon shows and the avatar gets a
     * gold border. The get-user-topic-rank reply is {rank:int}.
     */
    public static void showRanking(final Activity activity, final RoundedImageView avatar, final ImageView topIcon,
                                   final String userId, final String topicId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the request or the parsing fails, which counts as not being in the
                // top 10.
                int rank = -1;
                try {
                    // userId is appended right after the constant, and topicId follows as a second
                    // query parameter; neither is URL-encoded.
                    String json = NetworkUtils.getJSONFromUrl(AppConfig.GET_USER_TOPIC_RANK + userId + "&topicId=" + topicId);
                    rank = new JSONObject(json).getInt("rank");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Ranks count from 1. Rank 10 shows the crown; rank 11, 0 or -1 does not.
                final boolean top = rank >= 1 && rank <= 10;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE keeps the icon's space, so the layout around it does not
                        // shift.
                        topIcon.setVisibility(top ? View.VISIBLE : View.INVISIBLE);
                        if (top) avatar.setBorderColor(Color.parseColor("#ee9c0b"));
                    }
                });
            }
        }).start();
    }

    /**
     * Reads a get-user-status reply, {badgeId, title, iconURL} of the badge worn as title, into an
     * Achievement. A reply without a badge, or no reply, gives null.
     */
    public static Achievement strToAchievement(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // isNull is true both for a missing key and for a JSON null.
            if (obj.isNull("badgeId")) return null;
            Achievement achievement = new Achievement();
            // getString turns a numeric or a string badgeId into text. A non-numeric value makes
            // parseInt throw, which ends in null.
            achievement.setId(Integer.parseInt(obj.getString("badgeId")));
            achievement.setTitle(obj.getString("title"));
            achievement.setBadgeURL(obj.getString("iconURL"));
            // Marked as achieved because the player is wearing it.
            achievement.setAchieved(true);
            return achievement;
        } catch (Exception e) {
            return null;
        }
    }

    // ----- views

    public static void showImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void showImage(String url, ImageView imageView, int placeholderRes) {
        // The same placeholder covers loading, a null or empty URL and a failed download.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Shows the title's name and badge, or "Vô danh" and no badge when there is no title.
     */
    public static void showTitle(Achievement title, TextView titleText, ImageView titleIcon) {
        if (title == null) {
            titleText.setText("Vô danh");
            titleIcon.setVisibility(View.INVISIBLE);
        } else {
            titleText.setText(title.getTitle());
            titleIcon.setVisibility(View.VISIBLE);
            showImage(title.getBadgeURL(), titleIcon);
        }
    }

    public static void underlineText(View parent, int textViewId) {
        TextView textView = (TextView) parent.findViewById(textViewId);
        // The OR keeps the paint flags already set and adds underlining.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        DataLoader.setListViewHeightBasedOnChildren(listView);
    }

    /**
     * Frees the drawables of a view tree that is being destroyed.
     */
    public static void unbindDrawables(View view) {
        // Recursion meets null children, so those return at once.
        if (view == null) return;
        if (view.getBackground() != null) {
            // Drops the background drawable's callback, so the drawable no longer holds a
            // reference to the view.
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        // Its children are also not visited.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            // Children are freed depth-first before their parent group is emptied.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token, and the keyboard is left as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isScreenLarge(Context context) {
        // The mask keeps only the size bits. LARGE (3) and XLARGE (4) pass, while SMALL (1) and
        // NORMAL (2) do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Cuts text longer than maxLength and ends it with "...".
     */
    public static String convertToShortString(String text, int maxLength) {
        // For example, "Lich su the gioi" with maxLength 6 gives "Lich s...", so the result is
        // maxLength + 3 characters long. Null and short text come back unchanged.
        if (text != null && text.length() > maxLength) {
            return text.substring(0, maxLength) + "...";
        }
        return text;
    }

    /**
     * The word for the result shown on the badge and in the shared text: "1" a win, "-1" a loss.
     */
    public static String getResultText(String result, int myPoints, int opPoints) {
        // result must not be null. Any value other than "1" or "-1", such as "0", gives a draw.
        if (result.equals("1")) return "thắng";
        if (result.equals("-1")) return "thua";
        return "hòa";
    }

    /**
     * Saves a question's screenshot as a JPEG in the app's files, where the result gallery reads it.
     */
    public static void saveImage(Context context, Bitmap bitmap, String fileName) {
        try {
            // MODE_PRIVATE replaces any earlier file with the same name.
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // JPEG at quality 80 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ----- sound, settings, sharing, tracking

    public static void startSubMusic(Context context, int sound, boolean forceStart, boolean looping) {
        // Checks the in-memory MyProfile.isMusicOn flag, not the stored switch that
        // isMusicOn(Context) reads.
        if (MyProfile.isMusicOn) {
            SubMusicManager.start(context, sound, forceStart, looping);
        }
    }

    public static void releaseSubmusic() {
        SubMusicManager.release();
    }

    /**
     * The music and vibrate switches live in MainActivity's own preferences (SettingsFragment
     * writes them with getPreferences); both default to on.
     */
    public static boolean isMusicOn(Context context) {
        // Reads MainActivity's preferences file by its class simple name; the switch is on when it
        // was never written.
        return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .getBoolean("key_prefs_switch_music", true);
    }

    public static boolean isVibrateOn(Context context) {
        return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .getBoolean("key_prefs_switch_vibrate", true);
    }

    public static RetryPolicy getVolleyRetryPolicy() {
        // Allows 15000 ms per attempt, with Volley's default retry count and backoff multiplier.
        return new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public static void sendTrackingEvent(Tracker tracker, String category, String action) {
        // Sends a Google Analytics event hit with only a category and an action.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    /**
     * Shares a link with a title, a text and a picture on Facebook.
     */
    public static void shareResultToSocialMedia(Activity activity, String title, String text, String link,
                                                String imageUrl) {
        // ShareDialog shows the Facebook share UI for the link, its title, description and
        // picture.
        new ShareDialog(activity).show(new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(text)
                .setContentUrl(Uri.parse(link))
                .setImageUrl(Uri.parse(imageUrl))
                .build());
    }

    private static SharedPreferences getPrefs(Context context) {
        // Package-named preferences: the same file that holds LoginHelper.PREFS_SIGNUP.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
