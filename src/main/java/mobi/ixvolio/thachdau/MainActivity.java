/*
 * Hosts the game's main screens inside one activity. A right-side drawer and a custom action bar,
 * showing energy, tower and coin counters, sit above a container whose fragment displayView swaps
 * by position index. Navigation either replaces that fragment in place or starts a fresh
 * MainActivity whose intent extras carry the target index and any screen arguments. Server traffic
 * arrives through the handler installed by addDefaultHandlerToSession; it writes decoded messages
 * into shared MyProfile state and views, and starts a retry loop when the link drops. EventBus
 * notifications, delivered between onStart and onStop, raise dialogs or a sliding chat banner,
 * while the refill clocks count down every second and send message 56 again when the sooner
 * non-zero one runs out.
 */
package mobi.ixvolio.thachdau;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.RoundedImageView;

import de.greenrobot.event.EventBus;

import io.nadron.client.app.Session;
import io.nadron.client.event.Event;
import io.nadron.client.event.impl.AbstractSessionEventHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import mobi.ixvolio.thachdau.adapter.NavDrawerListAdapter;
import mobi.ixvolio.thachdau.fragment.AchievementsFragment;
import mobi.ixvolio.thachdau.fragment.AllChallengesFragment;
import mobi.ixvolio.thachdau.fragment.AllFavoriteTopicsFragment;
import mobi.ixvolio.thachdau.fragment.AllMessagesFragment;
import mobi.ixvolio.thachdau.fragment.ChatMessageFragment;
import mobi.ixvolio.thachdau.fragment.DailyRewardFragment;
import mobi.ixvolio.thachdau.fragment.HomeFragment;
import mobi.ixvolio.thachdau.fragment.InviteFriendFragment;
import mobi.ixvolio.thachdau.fragment.MyProfileFragment;
import mobi.ixvolio.thachdau.fragment.PlayInstructionsFragment;
import mobi.ixvolio.thachdau.fragment.PlayOptionsFragment;
import mobi.ixvolio.thachdau.fragment.PlayResultFragment;
import mobi.ixvolio.thachdau.fragment.SettingsFragment;
import mobi.ixvolio.thachdau.fragment.ShopFragment;
import mobi.ixvolio.thachdau.fragment.TopicRankingFragment;
import mobi.ixvolio.thachdau.fragment.TopicsFragment;
import mobi.ixvolio.thachdau.fragment.TowerRankingFragment;
import mobi.ixvolio.thachdau.fragment.TowerResultFragment;
import mobi.ixvolio.thachdau.fragment.UserProfileFragment;
import mobi.ixvolio.thachdau.fragment.ViewResultFragment;
import mobi.ixvolio.thachdau.fragment.friend.FacebookFriendsFragment;
import mobi.ixvolio.thachdau.fragment.friend.InGameFriendsFragment;
import mobi.ixvolio.thachdau.fragment.friend.PickFriendFragment;
import mobi.ixvolio.thachdau.fragment.topic.PickTopicsFragment;
import mobi.ixvolio.thachdau.fragment.topic.SubTopicsFragment;
import mobi.ixvolio.thachdau.model.Achievement;
import mobi.ixvolio.thachdau.model.ChatEvent;
import mobi.ixvolio.thachdau.model.DailyTask;
import mobi.ixvolio.thachdau.model.Item;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NavDrawerItem;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.model.NotificationEvent;
import mobi.ixvolio.thachdau.model.SystemConfig;
import mobi.ixvolio.thachdau.model.User;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AchievementsStore;
import mobi.ixvolio.thachdau.util.AppConfig;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.ItemConstants;
import mobi.ixvolio.thachdau.util.MyAnimationListener;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.util.ServerConnect;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.util.SubMusicManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    public static final String TAG = "MainActivity";

    /**
     * Position index of the screen displayView shows in place. onDrawerClosed compares the drawer
     * choice against it to avoid reopening the current screen, and onResume uses it to re-check
     * the matching drawer row.
     */
    public int CURRENT_FRAGMENT_POSITION = 0;

    private CharSequence mTitle;

    protected DrawerLayout mDrawerLayout;

    private ArrayList<NavDrawerItem> navDrawerItems;
    private NavDrawerListAdapter adapter;

    private ListView mDrawerList;

    @Nullable
    private ActionBarDrawerToggle mDrawerToggle;

    @Nullable
    Fragment fragment;

    /**
     * Drawer target being navigated to. A row click sets it, displayView sets it, and
     * onDrawerClosed swaps it between 0 and 1. It starts at 0 because it copies
     * CURRENT_FRAGMENT_POSITION during construction.
     */
    int mPosition = CURRENT_FRAGMENT_POSITION;

    private TextView mTitleTextView;

    private ImageView mTitleIcon;

    private TextView mNumEnergyText;
    private TextView mCoinText;

    private View layoutEnergy;

    private TextView mNumTowerText;

    private TextView mTimeEnergyText;
    private TextView mTimeTowerText;

    private ProgressDialog reconnectDialog;

    /**
     * Counts connection attempts in reconnect. The loop there stops when this reaches 20, and only
     * a successful reconnect sets it back to 0.
     */
    int reconnectCount = 0;

    private View mLayoutChatNotification;

    private TextView mBack;
    private ImageView mImageBack;

    private ImageView mImageNaviNew;

    /**
     * Handler of the current session, replaced each time addDefaultHandlerToSession runs. Because
     * the field is static, it holds whichever handler any MainActivity instance installed last.
     */
    @Nullable
    public static AbstractSessionEventHandler MAIN_SERVER_HANDLER;

    /**
     * Only a drawer row click sets this. The close that follows it clears it, so closing the drawer
     * by other means never navigates.
     */
    boolean naviClicked = false;

    /**
     * getEnergyTask sends message type 56 and getNumUnreceiveTask sends type 115, both with no
     * payload. onResume calls their run methods directly, and setTimeLeftTimer replaces
     * getEnergyTask with a fresh TimerTask each time it schedules one.
     */
    TimerTask getEnergyTask;
    Runnable getNumUnreceiveTask;

    Timer timerGetEnergy = null;
    /**
     * Seconds left on the two refill clocks. updateEnergy takes them from the server,
     * countDownTask lowers them and formatTimeLeft shows them as m:ss. A value of 0 means nothing
     * is pending.
     */
    private long timeEnergy;
    private long timeTower;

    /**
     * Created during construction, so it is bound to the main thread's looper and countDownTask
     * runs where it may touch views.
     */
    private Handler countDownHandler = new Handler();

    /**
     * Shared by all MainActivity instances. onCreate builds and loads one only while it is null,
     * and displayInterstitial sets it back to null after showing it, so the next onCreate loads a
     * new one.
     */
    static InterstitialAd ad = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both tasks are built before anything else so that onResume, the server handler and
        // reconnect can run them at any later point.
        getEnergyTask = new TimerTask() {
            @Override
            public void run() {
                NetworkUtils.sendMessageToServer(app.getSession(),
                        new NetworkMessage((byte) 56, null));
            }
        };

        getNumUnreceiveTask = new Runnable() {
            @Override
            public void run() {
                NetworkUtils.sendMessageToServer(app.getSession(),
                        new NetworkMessage((byte) 115, null));
            }
        };

        // Only when MyProfile.fromLogin is set are the music and vibrate preferences copied into
        // MyProfile and message type 118 sent, one second later through a Handler posted on this
        // thread.
        if (MyProfile.fromLogin) {
            // Set is music on and var
            MyProfile.isMusicOn = AppHelper.isMusicOn(this);
            MyProfile.isVibrateOn = AppHelper.isVibrateOn(this);

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.sendMessageToServer(app.getSession(),
                            new NetworkMessage((byte) 118, null));
                }
            }, 1000);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The drawer opens from the right edge. When a chat screen is showing, the soft keyboard
        // is hidden first.
        mDrawerLayout.findViewById(R.id.image_icon_open_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StaticCache.IN_CHAT_FRAGMENT_ID != null) {
                    AppHelper.hideSoftKeyboard(MainActivity.this);
                }
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        mLayoutChatNotification = findViewById(R.id.layout_chat_notification);
        mLayoutChatNotification.setVisibility(View.INVISIBLE);

        mImageBack = (ImageView) findViewById(R.id.image_back);
        mImageNaviNew = (ImageView) findViewById(R.id.image_navi_new);
        mBack = (TextView) findViewById(R.id.text_back);

        // My action bar
        layoutEnergy = findViewById(R.id.layout_energy);
        // Tapping the energy block opens the store. The shop case in displayView removes this
        // listener.
        layoutEnergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.goToStore(v.getContext());
            }
        });

        mNumEnergyText = (TextView) findViewById(R.id.text_energy);
        mNumTowerText = (TextView) findViewById(R.id.text_tower);

        mCoinText = (TextView) findViewById(R.id.text_coin);

        mTimeEnergyText = (TextView) findViewById(R.id.text_time_energy);
        mTimeTowerText = (TextView) findViewById(R.id.text_time_tower);
        // Fills the counters from whatever MyProfile already holds, before any server reply
        // arrives; updateEnergy refreshes them later.
        updateEnergyText();

        mTitleIcon = (ImageView) findViewById(R.id.image_action_bar);
        mTitleTextView = (TextView) mDrawerLayout.findViewById(R.id.text_action_bar);

        // Set Account
        navDrawerItems = new ArrayList<NavDrawerItem>();
        // Row order fixes the indexes used elsewhere: row 0 is the profile header, row 1 home, and
        // the rest follow in this order. updateNaviNew uses the application's counter keys as
        // indexes into this list, and onDrawerClosed maps rows to screen positions.
        NavDrawerItem profileItem = new NavDrawerItem();
        profileItem.setTitle("Hồ sơ");
        profileItem.setProfileInfo(true);
        navDrawerItems.add(profileItem);

        navDrawerItems.add(new NavDrawerItem("Trang chủ", R.drawable.ic_home));
        navDrawerItems.add(new NavDrawerItem("Chủ đề", R.drawable.ic_topic));
        navDrawerItems.add(new NavDrawerItem("Bạn bè", R.drawable.ic_friends));
        navDrawerItems.add(new NavDrawerItem("Tin nhắn", R.drawable.ic_message));
        navDrawerItems.add(new NavDrawerItem("Thưởng hàng ngày", R.drawable.ic_gift));
        navDrawerItems.add(new NavDrawerItem("Thành tựu", R.drawable.ic_achievements));
        navDrawerItems.add(new NavDrawerItem("Cửa hàng", R.drawable.ic_shop));
        navDrawerItems.add(new NavDrawerItem("Cấu hình", R.drawable.ic_setting));

        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // The toggle doubles as the drawer listener. Its callbacks do the actual navigation after
        // the drawer finishes closing, driven by the row click that set naviClicked.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.app_name,
                R.string.app_name) {

            // The home item opens or closes the right drawer. This override always returns false,
            // so the activity's onOptionsItemSelected also goes on to super.
            @Override
            public boolean onOptionsItemSelected(@Nullable MenuItem item) {
                if (item != null) {
                    int i = item.getItemId();
                    if (i == android.R.id.home) {

                        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        } else {
                            mDrawerLayout.openDrawer(Gravity.RIGHT);
                        }
                    }
                }
                return false;
            }

            // Runs on every close, whatever caused it.
            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
                // Drawer rows 0 and 1 are the reverse of screen positions 0 and 1, so they are
                // swapped here; other rows equal their position. Example: tapping row 1 (home)
                // leaves mPosition at 0 after the swap, and row 0 (profile) leaves it at 1.
                if (mPosition == 0) {
                    mPosition = 1;
                } else if (mPosition == 1) {
                    mPosition = 0;
                }

                if (naviClicked) {
                    naviClicked = false;
                    // Choosing home from another screen goes through AppHelper.gotoHome. Choosing
                    // home while already home, or any row equal to the current position, does
                    // nothing.
                    if (mPosition == 0 && CURRENT_FRAGMENT_POSITION != 0) {
                        AppHelper.gotoHome(MainActivity.this);
                    } else if (mPosition != CURRENT_FRAGMENT_POSITION) {
                        // displayView copies this intent's extras into the new activity. The chat
                        // receiver, badge and match extras are dropped so its onCreate does not
                        // route to their screens (15, 6, 17) in place of the chosen position.
                        Intent intent = getIntent();
                        if (intent != null) {
                            if (intent.hasExtra("key_chat_receiver_id")) {
                                intent.removeExtra("key_chat_receiver_id");
                            }

                            if (intent.hasExtra("key_new_badge_id")) {
                                intent.removeExtra("key_new_badge_id");
                            }

                            if (intent.hasExtra("key_view_match_id")) {
                                intent.removeExtra("key_view_match_id");
                            }
                        }

                        displayView(mPosition, true);
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }

        };
        // Registers the toggle so that onDrawerClosed and onDrawerOpened fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        // Picks the first screen from the launch extras in priority order: badge, chat, match
        // view, then an explicit index. With no extras at all, the home screen is shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("key_new_badge_id") != null) {
                displayView(AppConfig.FRAGMENT_ACHIEVEMENT_INDEX, false);
                onReceiveBadge(extras.getString("key_new_badge_id"));
            } else if (extras.getString("key_chat_receiver_id") != null) {
                displayView(AppConfig.FRAGMENT_CHAT_INDEX, false);
            } else if (extras.getString("key_view_match_id") != null) {
                // The view-result screen gets its arguments from this activity's intent, so the
                // match id is copied into key_match_id before displayView builds them.
                getIntent().putExtra("key_match_id", extras.getString("key_view_match_id"));
                displayView(AppConfig.FRAGMENT_VIEW_RESULT_INDEX, false);
            } else {
                // Bundle.getInt returns 0 for a missing key. An extras bundle without
                // key_display_fragment_index therefore shows position 0, and only a stored -1
                // shows nothing.
                if (extras.getInt("key_display_fragment_index") != -1) {
                    displayView(extras.getInt("key_display_fragment_index"), false);
                }
            }
        } else {
            displayView(AppConfig.FRAGMENT_HOME_INDEX, false);
        }

        // Loaded once per process while no ad is pending.
        if (ad == null) {
            ad = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
            ad.loadAd();
        }
    }

    /**
     * Resets the play counter whether or not an ad is ready. A loaded ad is shown and released;
     * one that is not yet loaded is kept for a later call.
     */
    public void displayInterstitial() {
        MyProfile.playCount = 0;
        if (ad != null && ad.isAdLoaded()){
            ad.show();
            ad = null;
        }
    }

    /**
     * Destroys the ad that loadInterstitialAd keeps on the application and stops the countdown
     * chain, which would otherwise keep reposting itself after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (app.interstitialAd != null) {
            app.interstitialAd.destroy();
        }
        countDownHandler.removeCallbacks(countDownTask);
        super.onDestroy();
    }

    /**
     * A null sender marks a system message: the banner is labelled "Hệ thống" and no new click
     * handler is set. A known sender gets an avatar, a name and a click that opens a chat with
     * them.
     */
    private void showChatNotification(final User sender, String content) {
        if (sender != null) {
            AppHelper.showImage(sender.getAvatarUrl(), (ImageView) mLayoutChatNotification.findViewById(R.id.image_avatar));
            ((TextView) mLayoutChatNotification.findViewById(R.id.text_name)).setText(sender.getName());
            mLayoutChatNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.showChat(v.getContext(), sender.getId(), sender.getName(), sender.getAvatarUrl());
                }
            });
        } else {
            ((TextView) mLayoutChatNotification.findViewById(R.id.text_name)).setText("Hệ thống");
        }

        ((TextView) mLayoutChatNotification.findViewById(R.id.text_content)).setText(content);
        // Raises the banner above the fragment container before it animates.
        mLayoutChatNotification.bringToFront();

        // One animation slides the banner in and back out, and the banner is made invisible when
        // it ends. The close button starts a separate slide-out animation instead.
        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_then_out);
        slideIn.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutChatNotification.setVisibility(View.INVISIBLE);
            }
        });

        mLayoutChatNotification.findViewById(R.id.text_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slideOut = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_out_to_top);
                mLayoutChatNotification.startAnimation(slideOut);
            }
        });

        mLayoutChatNotification.startAnimation(slideIn);
    }

    /**
     * Registering here and unregistering in onStop limits onEvent delivery to the time the
     * activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    /**
     * Runs when this activity is brought back with a new intent. setIntent makes later getIntent
     * calls, which displayView uses for fragment arguments, see the new extras. Each key is
     * checked on its own, so one intent can trigger several of the branches in turn.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getString("key_notify_challenge") != null) {
                displayView(AppConfig.FRAGMENT_HOME_INDEX, false);
                onReceiveChallenge(extras.getString("key_notify_challenge"));
            }

            // Unlike onCreate, this shows the badge dialog over the current screen without
            // switching to achievements.
            if (extras.getString("key_new_badge_id") != null) {
                onReceiveBadge(extras.getString("key_new_badge_id"));
            }

            if (extras.getString("key_chat_receiver_id") != null) {
                setIntent(intent);
                displayView(AppConfig.FRAGMENT_CHAT_INDEX, false);
            }

            // Makes the same copy of key_view_match_id into key_match_id as onCreate, for the
            // view-result screen's arguments.
            if (extras.getString("key_view_match_id") != null) {
                intent.putExtra("key_match_id", extras.getString("key_view_match_id"));
                setIntent(intent);
                displayView(AppConfig.FRAGMENT_VIEW_RESULT_INDEX, false);
            }
        }
    }

    /**
     * Main music restarts before super.onResume. While connected, both requests go out at once
     * through the tasks' run methods rather than waiting for a timer, and the drawer counters are
     * redrawn.
     */
    @Override
    protected void onResume() {
        AppHelper.releaseSubmusic();
        startMainMusic();
        super.onResume();

        if (AppHelper.isConnectToServer(app)) {
            getEnergyTask.run();
            getNumUnreceiveTask.run();
            updateNaviNew();
        }

        // Only positions up to 9 match a drawer row. Position 0 (home) checks row 1, the same
        // mapping displayView uses.
        if (CURRENT_FRAGMENT_POSITION <= 9 && mDrawerList != null) {
            if (CURRENT_FRAGMENT_POSITION == 0) {
                mDrawerList.setItemChecked(1, true);
            } else {
                mDrawerList.setItemChecked(CURRENT_FRAGMENT_POSITION, true);
            }
        }
    }

    /**
     * Dismisses the reconnect dialog when the activity pauses; reconnect builds a new one each
     * time it runs.
     */
    @Override
    protected void onPause() {
        if (reconnectDialog != null) reconnectDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * greenrobot EventBus calls this method by its name, onEvent, for each posted
     * NotificationEvent while the activity is registered. Challenge, badge, result, rejection and
     * chat types each go to their own display; other types are ignored.
     */
    public void onEvent(NotificationEvent event) {
        String data = event.getData();
        if (event.getType() == NotificationEvent.TYPE_CHALLENGE_REQUEST) {
            onReceiveChallenge(data);
        } else if (event.getType() == NotificationEvent.TYPE_NEW_BADGE){
            // Raises drawer counter 6 before the dialog is shown.
            app.increaseNaviNew(6);
            onReceiveBadge(data);
        } else if (event.getType() == NotificationEvent.TYPE_PLAY_RESULT_WIN
                || event.getType() == NotificationEvent.TYPE_PLAY_RESULT_DRAW
                || event.getType() == NotificationEvent.TYPE_PLAY_RESULT_LOSE) {
            onReceiveMatchResult(event.getType(), event.getData());
        } else if (event.getType() == NotificationEvent.TYPE_REJECT_CHALLENGE) {
            // The rejection payload is comma-separated, and only its first field goes into the
            // system banner.
            showChatNotification(null, event.getData().split(",")[0] + " đã từ chối thách đấu với bạn");
        } else if (event.getType() == NotificationEvent.TYPE_CHAT_MESSAGE) {
            // Chat payloads are JSON with id, name, avatarUrl and message fields. A missing field
            // throws JSONException, which is printed, and the message is dropped.
            try {
                JSONObject jsonObject = new JSONObject(data);
                final String senderId = jsonObject.getString("id");
                // If the open chat is with this sender, the message is reposted as a ChatEvent for
                // that screen to show. Otherwise drawer counter 4 is raised and a banner appears,
                // but only if the cache returns a user.
                if (StaticCache.IN_CHAT_FRAGMENT_ID != null &&
                        StaticCache.IN_CHAT_FRAGMENT_ID.equals(senderId)) {
                    ChatEvent chatEvent = new ChatEvent();
                    chatEvent.setSenderId(senderId);
                    chatEvent.setContent(jsonObject.getString("message"));
                    EventBus.getDefault().post(chatEvent);
                } else {
                    app.increaseNaviNew(4);
                    User user = StaticCache.getUserInfoFromCache(senderId,
                            jsonObject.getString("name"), jsonObject.getString("avatarUrl"));
                    if (user != null) {
                        showChatNotification(user, jsonObject.getString("message"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The payload is comma-separated. Field 0 goes into key_match_id, field 1 goes into the
     * message, and field 2 goes both into the message and into key_topic_name. Example: "m7,p2,t3"
     * with a win names p2 and t3 in the text, and its button opens match m7. A payload with fewer
     * than three fields throws while the text is built.
     */
    private void onReceiveMatchResult(int type, String msgData) {
        String[] data = msgData.split(",");

        String content = "";
        if (type == NotificationEvent.TYPE_PLAY_RESULT_WIN) {
            content = "Bạn đã thắng " + data[1] + " trong " + data[2] + ". Thưởng " + ItemConstants.REWARD_PER_WIN + " vàng.";
        } else if (type == NotificationEvent.TYPE_PLAY_RESULT_DRAW) {
            content = "Bạn đã hòa " + data[1] + " trong " + data[2] + ". Thưởng " + ItemConstants.REWARD_PER_DRAW + " vàng.";
        } else if (type == NotificationEvent.TYPE_PLAY_RESULT_LOSE) {
            content = "Bạn đã thua " + data[1] + " trong " + data[2] + ". Thưởng " + 0 + " vàng.";
        }

        // Reuses the disconnect dialog layout with darker text and relabelled buttons. It cannot
        // be cancelled, so it closes only through a button.
        final Dialog dialogInfo = new Dialog(this);
        dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogInfo.setContentView(R.layout.dialog_disconnect);
        dialogInfo.setCancelable(false);

        TextView textView = (TextView) dialogInfo.findViewById(R.id.text);
        textView.setText(content);
        textView.setTextColor(Color.parseColor("#181818"));

        Button okButton = (Button) dialogInfo.findViewById(R.id.button_ok);
        okButton.setText("Xem kết quả");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInfo.dismiss();
                // The match id and topic name go into this intent because displayView(FRAGMENT_VIEW_RESULT_INDEX, true)
                // copies its extras to the new activity.
                Intent intent = getIntent();
                intent.putExtra("key_match_id", data[0]);
                intent.putExtra("key_topic_name", data[2]);
                displayView(AppConfig.FRAGMENT_VIEW_RESULT_INDEX, true);
            }
        });

        Button cancelButton = (Button) dialogInfo.findViewById(R.id.button_cancel);
        cancelButton.setText("Ờ");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInfo.dismiss();
            }
        });

        dialogInfo.show();
    }

    /**
     * Installs a new anonymous handler on the session and keeps it in MAIN_SERVER_HANDLER.
     * reconnect calls this again after clearing the new session's dispatcher.
     */
    @Override
    public void addDefaultHandlerToSession(Session session){
        MAIN_SERVER_HANDLER = new AbstractSessionEventHandler(session) {

            // A failed connect, a close and a disconnect all enter reconnect on the thread that
            // delivers the event. Any exception it throws is printed and not rethrown.
            @Override
            public void onConnectFailed(Event event) {
                try {
                    reconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClose(Event event) {
                try {
                    reconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDisconnect(Event event) {
                try {
                    reconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Decodes the incoming event into a NetworkMessage and switches on its type code; a
            // null message or an unlisted type is ignored. View changes below are posted with
            // runOnUiThread.
            @Override
            public void onDataIn(@NotNull Event event) {
                final NetworkMessage message = NetworkUtils.getIncomingNetworkMessage(event);
                if (message != null) {
                    switch (message.getType()) {
                        // Type 55 carries the ';'-separated counters and clocks that updateEnergy
                        // parses.
                        case 55:
                            updateEnergy(message.getData());
                            break;

                        case 57:
                            AppHelper.showNotEnoughEnergy(MainActivity.this, "Không đủ năng lượng!");
                            break;

                        case 58:
                            AppHelper.showNotEnoughEnergy(MainActivity.this, "Không đủ lượt thách đấu!");
                            break;

                        case 59:
                            AppHelper.showNotEnoughEnergy(MainActivity.this, "Không đủ lượt leo tháp!");
                            break;

                        // Purchase result, as result;itemIndex;price. A result of 1 means success;
                        // any other value shows the failure toast. Example: "1;0;200" with 1500
                        // shown as coins leaves 1300 and refills item 0. A non-numeric field
                        // throws NumberFormatException before anything is shown.
                        case 62:
                            String[] d = message.getData().split(";");
                            int result = Integer.parseInt(d[0]);
                            final int itemIndex = Integer.parseInt(d[1]);
                            final int price = Integer.parseInt(d[2]);

                            if (result == 1) {
                                // Buy Success
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the balance back from the coin text rather than
                                        // from MyProfile.coin, so that text must hold a plain
                                        // number.
                                        mCoinText.setText(String.valueOf(Long.parseLong(mCoinText.getText().toString()) - price));
                                        Toast.makeText(MainActivity.this, "Giao dịch thành công!", Toast.LENGTH_SHORT).show();

                                        // The item is refilled only when the index lies within the
                                        // list that updateEnergy built. Removing it and adding it
                                        // back at the same index keeps its place. The adapter
                                        // stored in MyProfile is notified afterwards, so it must
                                        // already exist when a purchase reply arrives.
                                        if (MyProfile.listItems.size() > itemIndex) {
                                            Item boughtItem = MyProfile.listItems.get(itemIndex);
                                            boughtItem.fillQuantity();
                                            MyProfile.listItems.remove(itemIndex);
                                            MyProfile.listItems.add(itemIndex, boughtItem);
                                        }
                                        getEnergyTask.run();
                                        MyProfile.itemsAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this, "Không đủ tiền hoặc vượt quá giới hạn cho phép!", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            break;

                        // Type 70 marks the main server as connected. This is the flag the
                        // reconnect loop waits on.
                        case 70:
                            MyProfile.setMainServerConnected(true);
                            break;

                        // The payload arrives with escaped quotes. Double-escaped quotes are
                        // reduced first, then single-escaped ones become plain, so both forms end
                        // as a plain quote. The other order would leave a backslash before each
                        // double-escaped quote. Example: {\"id\":1} becomes {"id":1}.
                        case 102:
                            String data = message.getData()
                                    .replace("\\\\\"", "\\\"")
                                    .replace("\\\"", "\"");
                            Type listType = new TypeToken<ArrayList<DailyTask>>(){}.getType();
                            MyProfile.dailyTasks = new Gson().fromJson(data, listType);
                            // When canDoSurvey is set, a local survey task with id -1 is put at
                            // index 0. This happens only if the list is non-empty and does not
                            // already start with that task. When the survey is not allowed, a
                            // leading -1 task is removed. An empty list never gets the survey
                            // task.
                            if (MyProfile.canDoSurvey) {
                                if (MyProfile.dailyTasks.size() > 0 && MyProfile.dailyTasks.get(0).getId() != -1) {
                                    DailyTask surveyTask = new DailyTask();
                                    surveyTask.setId(-1);
                                    surveyTask.setReward(500);
                                    surveyTask.setDescription("Hoàn thành survey");
                                    surveyTask.setProgress(1);
                                    surveyTask.setMax(1);
                                    MyProfile.dailyTasks.add(0, surveyTask);
                                    Log.i("dev", "add done");
                                }
                            } else {
                                if (MyProfile.dailyTasks.size() > 0 && MyProfile.dailyTasks.get(0).getId() == -1) {
                                    MyProfile.dailyTasks.remove(0);
                                }
                            }

                            // The adapter stored in MyProfile is rebuilt from the parsed list on
                            // the UI thread, so it must exist by the time type 102 arrives.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyProfile.dailyRewardAdapter.clear();
                                    MyProfile.dailyRewardAdapter.addAll(MyProfile.dailyTasks);
                                    MyProfile.dailyRewardAdapter.notifyDataSetChanged();
                                }
                            });
                            break;

                        // Adds the payload to the coin text. Example: text 1300 and payload 50
                        // show 1350. MyProfile.coin is left unchanged.
                        case 104:
                            final int reward = Integer.parseInt(message.getData());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCoinText.setText(String.valueOf(Long.parseLong(mCoinText.getText().toString()) + reward));
                                }
                            });
                            break;

                        case 116:
                            final int count = Integer.parseInt(message.getData());
                            // A positive count sets counter 5 and refreshes the drawer. Zero or
                            // less removes counter 5. Both happen on the UI thread, which reads
                            // the counters and the drawer rows.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (count > 0) {
                                        app.setNaviNew(5, count);
                                        updateNaviNew();
                                    } else {
                                        app.removeNaviNew(5);
                                    }
                                }
                            });
                            break;

                        // Only the exact payload "0" enables the survey; any other value disables
                        // it. This changes how the next type 102 list is built.
                        case 119:
                            Log.i("dev", "do " + message.getData());
                            if (message.getData().equals("0")) {
                                MyProfile.canDoSurvey = true;
                            } else {
                                MyProfile.canDoSurvey = false;
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        };

        session.addHandler(MAIN_SERVER_HANDLER);
    }

    /**
     * Marks the server as disconnected and shows a progress dialog that cannot be cancelled, whose
     * button shuts the app down. It then retries on the calling thread until MyProfile reports a
     * connection or 20 attempts have been made. Each attempt runs a ServerConnect and then sleeps
     * 1000 ms, so a full failure takes about 20 seconds plus connect time.
     */
    private void reconnect() throws Exception {
        MyProfile.setMainServerConnected(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity cannot show a dialog, so none is created.
                if (isFinishing()) {
                    return;
                }

                reconnectDialog = new ProgressDialog(MainActivity.this);
                reconnectDialog.setMessage("Đang kết nối lại...");
                reconnectDialog.setTitle("Mất kết nối");
                reconnectDialog.setCancelable(false);
                reconnectDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Thôi thoát", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppHelper.shutdownApp(MainActivity.this);
                    }
                });

                reconnectDialog.show();
            }
        });

        while (
                !MyProfile.isMainServerConnected() &&
                        !(MyProfile.isMainServerConnected()) && reconnectCount != 20) {
            new ServerConnect((MyApplication) getApplication()).run();
            reconnectCount++;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Once the loop ends, whichever way, the dialog is dismissed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (reconnectDialog != null && reconnectDialog.isShowing()) {
                    reconnectDialog.dismiss();
                }
            }
        });

        // With no connection after the loop, a cannot-connect dialog follows. On success, all
        // handlers on the session's dispatcher are cleared, this handler is installed again, the
        // attempt count is reset and a type 56 message is sent.
        if (!MyProfile.isMainServerConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (reconnectDialog != null && reconnectDialog.isShowing()) {
                        reconnectDialog.dismiss();
                    }
                }
            });

            AppHelper.showCannotConnectDialog(this);
        } else {
            app.getSession().getEventDispatcher().clear();
            addDefaultHandlerToSession(app.getSession());
            reconnectCount = 0;
            getEnergyTask.run();
        }
    }

    /**
     * Takes the first comma-separated field as the badge id. A non-numeric field throws
     * NumberFormatException here, before any dialog is built.
     */
    private void onReceiveBadge(String data) {
        String id = data.split(",")[0];
        int badgeId = Integer.parseInt(id);
        showNewBadgeDialog(badgeId);
    }

    /**
     * First refreshes the home screen's challenge data if that screen is showing, then builds a
     * dialog from the payload opponentId,challengeId,topicId,name,avatarUrl. Example:
     * "u5,c9,t2,N,a.png" looks up user u5 and subtopic t2. Fewer than five fields throws. The
     * dialog appears only if both cache lookups return non-null.
     */
    private void onReceiveChallenge(String data) {
        if (fragment != null && fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).obtainChallengeData();
        }

        String[] receivedData = data.split(",");
        final String opponentId = receivedData[0];
        String opponentName = receivedData[3];
        String opponentAvatarUrl = receivedData[4];
        final User opponent = StaticCache.getUserInfoFromCache(opponentId, opponentName, opponentAvatarUrl);

        final String challengeId = receivedData[1];
        final String topicId = receivedData[2];
        final UserTopic topic = StaticCache.getSubtopicById(topicId);

        if (opponent != null && topic != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_challenge);
                    dialog.setCancelable(false);

                    ImageView close = (ImageView) dialog.findViewById(R.id.image_close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    TextView textView = (TextView) dialog.findViewById(R.id.text);
                    textView.setText(opponent.getName() + "\nthách đấu bạn");

                    TextView topicName = (TextView) dialog.findViewById(R.id.text_topic_name);
                    topicName.setText(topic.getTopic().getName());

                    ImageView topicIcon = (ImageView) dialog.findViewById(R.id.image);
                    RoundedImageView avatar = (RoundedImageView) dialog.findViewById(R.id.image_avatar);

                    AppHelper.showImage(topic.getTopic().getIconUrl(), topicIcon);
                    AppHelper.showImage(opponent.getAvatarUrl(), avatar, R.drawable.default_avatar);

                    // Accepting passes the challenge id, the opponent id, the topic id and the
                    // topic name to AppHelper.acceptChallenge.
                    Button okButton = (Button) dialog.findViewById(R.id.button_ok);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AppHelper.acceptChallenge(MainActivity.this, challengeId, opponentId, topicId, topic.getTopic().getName());
                        }
                    });

                    // Declining sends type 86 with the challenge id and then refreshes the home
                    // screen's challenge data again.
                    Button tryButton = (Button) dialog.findViewById(R.id.button_cancel);
                    tryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            NetworkUtils.sendMessageToServer(app.getSession(),
                                    new NetworkMessage((byte) 86, challengeId));

                            if (fragment != null && fragment instanceof HomeFragment) {
                                ((HomeFragment) fragment).obtainChallengeData();
                            }
                        }
                    });

                    dialog.show();
                }
            });
        }
    }

    /**
     * Shows a screen position, either by starting a new MainActivity or in place. The new activity
     * gets every extra of the current intent plus key_display_fragment_index, which its onCreate
     * reads. Example: displayView(4, true) starts an activity whose onCreate calls displayView(4,
     * false), unless a badge, chat or match key is also present.
     */
    public void displayView(int position, boolean needStartNewActivity) {
        if (needStartNewActivity) {
            MyProfile.continueMusic = true;
            naviClicked = false;
            Intent i = new Intent(this, MainActivity.class);
            i.putExtras(getIntent());
            i.putExtra("key_display_fragment_index", position);
            startActivity(i);

        } else {
            // Position 0 hides the back arrow and removes the back handler. Any other position
            // shows the arrow and routes taps on the back text to handleBackPressed.
            if (position == 0) {
                if (mImageBack != null && mBack != null) {
                    mImageBack.setVisibility(View.INVISIBLE);
                    mBack.setOnClickListener(null);
                }
            } else {
                if (mImageBack != null && mBack != null) {
                    mImageBack.setVisibility(View.VISIBLE);
                    mBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleBackPressed();
                        }
                    });
                }
            }

            // This is cleared on every in-place navigation. Only the FRAGMENT_CHAT_INDEX case sets it again, so chat
            // messages are forwarded only while that screen shows.
            StaticCache.IN_CHAT_FRAGMENT_ID = null;

            // Both positions are set before the switch, so a position that matches no case still
            // updates them even though no fragment is shown.
            CURRENT_FRAGMENT_POSITION = position;
            mPosition = position;
            // update the main content by replacing fragments
            fragment = null;
            switch (position) {
                // The home screen clears its own drawer counter. It also shows the announcement
                // dialog when the system config has one and AppHelper reports it unread.
                case AppConfig.FRAGMENT_HOME_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "home");
                    app.removeNaviNew(position);

                    if (SystemConfig.announcement) {
                        if (!AppHelper.checkAnnouncementRead(MainActivity.this)) {
                            AppHelper.showAnnouncementDialog(MainActivity.this, SystemConfig.announcement_text);
                        }
                    }

                    setTitle("Trang chủ");
                    setTitleIcon(R.drawable.ic_home);

                    fragment = HomeFragment.newInstance();

                    break;

                case AppConfig.FRAGMENT_PROFILE_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "profile");
                    setTitle("Hồ sơ");
                    setTitleIcon(R.drawable.ic_friends);

                    fragment = MyProfileFragment.newInstance();
                    break;

                case AppConfig.FRAGMENT_TOPIC_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "topic");
                    setTitle("Chủ đề");
                    setTitleIcon(R.drawable.ic_topic);

                    fragment = TopicsFragment.newInstance();
                    fragment.setArguments(getIntent().getExtras());
                    break;

                case AppConfig.FRAGMENT_FRIEND_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "friend");
                    setTitle("Bạn bè");
                    setTitleIcon(R.drawable.ic_friends);

                    fragment = InGameFriendsFragment.newInstance();
                    fragment.setArguments(getIntent().getExtras());

                    break;

                case AppConfig.FRAGMENT_MESSAGE_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "message");

                    app.removeNaviNew(position);

                    setTitle("Tin nhắn");
                    setTitleIcon(R.drawable.ic_message);

                    fragment = AllMessagesFragment.newInstance();

                    break;

                case AppConfig.FRAGMENT_DAILY_REWARD_INDEX:
                    setTitle("Thưởng hàng ngày");

                    app.removeNaviNew(position);

                    setTitleIcon(R.drawable.ic_gift);

                    fragment = DailyRewardFragment.newInstance();

                    break;

                case AppConfig.FRAGMENT_ACHIEVEMENT_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "achivement");
                    app.removeNaviNew(position);

                    setTitle("Thành tựu");
                    setTitleIcon(R.drawable.ic_achievements);

                    fragment = AchievementsFragment.newInstance();

                    break;

                // Inside the shop, the energy block's click listener is removed, so tapping the
                // block there does nothing.
                case AppConfig.FRAGMENT_SHOP_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "shop");
                    layoutEnergy.setOnClickListener(null);

                    setTitle("Cửa hàng");
                    setTitleIcon(R.drawable.ic_shop);

                    fragment = ShopFragment.newInstance();

                    break;

                case AppConfig.FRAGMENT_SETTING_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "setting");
                    setTitle("Cấu hình");
                    setTitleIcon(R.drawable.ic_setting);

                    fragment = SettingsFragment.newInstance();

                    break;

                // The picker, play-option and instruction screens hide the energy block with
                // View.GONE. Nothing in this class makes it visible again.
                case AppConfig.FRAGMENT_PICK_TOPIC_INDEX:
                    hideLayoutEnergy();

                    setTitle("Chọn chủ đề");
                    setTitleIcon(R.drawable.ic_topic);

                    fragment = PickTopicsFragment.newInstance();
                    fragment.setArguments(getIntent().getExtras());
                    break;

                case AppConfig.FRAGMENT_PICK_FRIEND_INDEX:
                    hideLayoutEnergy();
                    hideMenuToggle();
                    setTitle("Chọn bạn bè");

                    setTitleIcon(R.drawable.ic_friends);

                    fragment = PickFriendFragment.newInstance();
                    fragment.setArguments(getIntent().getExtras());

                    break;

                // The ranking, subtopic, chat, view-result and play-result screens take their
                // title from a string extra of the current intent.
                case AppConfig.FRAGMENT_RANKING_INDEX:
                    setTitle(getIntent().getStringExtra("key_topic_name"));
                    setTitleIcon(R.drawable.ic_ranking2);

                    fragment = TopicRankingFragment.newInstance();
                    fragment.setArguments(getIntent().getExtras());

                    break;

                case AppConfig.FRAGMENT_SUB_TOPIC_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "subtopic");
                    setTitle(getIntent().getStringExtra("key_subtopic_name"));
                    setTitleIcon(R.drawable.ic_topic);

                    fragment = SubTopicsFragment.newInstance();
                    fragment.setArguments(getIntent().getExtras());

                    break;

                // Storing the receiver id here makes onEvent pass that sender's messages to this
                // screen. The drawer icon click also hides the keyboard while the id is set.
                case AppConfig.FRAGMENT_CHAT_INDEX:
                    fragment = ChatMessageFragment.newInstance();

                    setTitleIcon(R.drawable.ic_message);
                    setTitle(getIntent().getStringExtra("key_chat_receiver_name"));

                    fragment.setArguments(getIntent().getExtras());
                    StaticCache.IN_CHAT_FRAGMENT_ID = getIntent().getStringExtra("key_chat_receiver_id");

                    break;

                case AppConfig.FRAGMENT_USER_PROFILE:
                    setTitle("Hồ sơ");
                    setTitleIcon(R.drawable.ic_friends);

                    fragment = UserProfileFragment.newInstance();

                    fragment.setArguments(getIntent().getExtras());

                    break;

                case AppConfig.FRAGMENT_VIEW_RESULT_INDEX:
                    setTitle(getIntent().getStringExtra("key_topic_name"));

                    setTitleIcon(R.drawable.ic_topic);

                    fragment = ViewResultFragment.newInstance();

                    fragment.setArguments(getIntent().getExtras());

                    break;

                case AppConfig.FRAGMENT_ALL_FAVORITE_TOPIC_INDEX:
                    setTitle("Chủ đề yêu thích");

                    setTitleIcon(R.drawable.ic_topic);
                    fragment = AllFavoriteTopicsFragment.newInstance();

                    break;

                case AppConfig.FRAGMENT_SUGGEST_FRIEND_INDEX:
                    AppHelper.sendTrackingEvent(getTracker(), "Navigation Drawer", "suggest_friend");
                    setTitle("Gợi ý kết bạn");

                    setTitleIcon(R.drawable.ic_friends);
                    fragment = FacebookFriendsFragment.newInstance();

                    fragment.setArguments(getIntent().getExtras());

                    break;

                // Each play or tower result counts toward the interstitial threshold before its
                // screen is built. A play result also flags the hot and new topic lists for
                // refresh.
                case AppConfig.FRAGMENT_PLAY_RESULT_INDEX:
                    increasePlayCountAndDisplayAd();

                    setTitle(getIntent().getStringExtra("key_topic_name"));

                    setTitleIcon(R.drawable.ic_topic);

                    fragment = PlayResultFragment.newInstance();

                    fragment.setArguments(getIntent().getExtras());

                    MyProfile.needRefreshHotTopic = true;
                    MyProfile.needRefreshNewTopic = true;

                    break;

                case AppConfig.FRAGMENT_TOWER_RESULT_INDEX:
                    increasePlayCountAndDisplayAd();

                    setTitle("Leo tháp");

                    setTitleIcon(R.drawable.ic_tower_flt);

                    fragment = TowerResultFragment.newInstance();

                    fragment.setArguments(getIntent().getExtras());

                    break;

                case AppConfig.FRAGMENT_TOWER_RANKING_INDEX:
                    setTitle("Xếp hạng leo tháp");

                    setTitleIcon(R.drawable.ic_ranking2);

                    fragment = TowerRankingFragment.newInstance();

                    break;

                case AppConfig.FRAGMENT_INVITE_FRIEND_INDEX:
                    setTitle("Mời bạn bè");

                    setTitleIcon(R.drawable.ic_friends);

                    fragment = InviteFriendFragment.newInstance();

                    break;

                case AppConfig.FRAGMENT_ALL_CHALLENGE_INDEX:
                    setTitle("Tất cả thách đấu");

                    setTitleIcon(R.drawable.ic_friends);

                    fragment = AllChallengesFragment.newInstance();

                    break;

                case AppConfig.FRAGMENT_PLAY_OPTIONS:
                    hideLayoutEnergy();
                    hideMenuToggle();
                    setTitle("Chọn chế độ chơi");

                    setTitleIcon(R.drawable.ic_topic);

                    fragment = PlayOptionsFragment.newInstance();

                    fragment.setArguments(getIntent().getExtras());

                    break;

                case AppConfig.FRAGMENT_PLAY_INSTRUCTION:
                    hideLayoutEnergy();
                    hideMenuToggle();

                    setTitle("Leo tháp trí tuệ");

                    setTitleIcon(R.drawable.ic_tower_flt);

                    fragment = PlayInstructionsFragment.newInstance();

                    fragment.setArguments(getIntent().getExtras());

                    break;

                default:
                    break;
            }

            // The fragment is replaced without addToBackStack, so back does not return to the
            // previous fragment (see handleBackPressed). Clearing naviClicked here stops a pending
            // drawer close from navigating a second time. A position with no case logs an error
            // and replaces nothing.
            if (fragment != null) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_container, fragment);
                transaction.commit();
                naviClicked = false;
            } else {
                // error in creating fragment
                Log.e(TAG, "Error in creating fragment");
            }

            // Uses the same row-check mapping as onResume.
            if (position <= 9 && mDrawerList != null) {
                if (position == 0) {
                    mDrawerList.setItemChecked(1, true);
                } else {
                    mDrawerList.setItemChecked(position, true);
                }
            }
        }
    }

    /**
     * Example with a threshold of 3: the first two results only count up. The third calls
     * displayInterstitial, which resets the count to 0, and then a new ad is loaded into
     * app.interstitialAd.
     */
    private void increasePlayCountAndDisplayAd() {
        MyProfile.playCount++;
        if (MyProfile.playCount >= SystemConfig.num_play_display_ad) {
            displayInterstitial();
            loadInterstitialAd();
        }
    }

    /**
     * Does nothing if the action bar icon view was not found.
     */
    private void setTitleIcon(int iconId) {
        if (mTitleIcon != null) {
            mTitleIcon.setImageResource(iconId);
        }
    }

    /**
     * Slide menu item click listener
     */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {

        /**
         * Records the chosen row, sets naviClicked and then only closes the drawer. onDrawerClosed
         * does the navigation once the close finishes.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mPosition = position;
            naviClicked = true;
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /**
     * The toggle's own override always returns false, so super.onOptionsItemSelected decides the
     * return value for every item.
     */
    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // Activate the navigation drawer toggle
        return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the title in mTitle and shows it in the custom action bar text. super.setTitle is not
     * called.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(mTitle);
        }
    }

    /**
     * Syncs the toggle with the drawer's state once the activity's state has been restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * Plays the back sound first. On the home screen, back is handed to that fragment along with
     * the tracker; play and tower results go home. Any other screen sets continueMusic and falls
     * to the default, which finishes this activity because displayView adds nothing to the back
     * stack.
     */
    private void handleBackPressed() {
        AppHelper.startSubMusic(this, SubMusicManager.MUSIC_BACK_PRESSED, true, false);

        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).onBackPressed(getTracker());
        } else if (fragment instanceof PlayResultFragment
                || fragment instanceof TowerResultFragment) {
            AppHelper.gotoHome(MainActivity.this);
        } else {
            MyProfile.continueMusic = true;
            super.onBackPressed();
        }
    }

    /**
     * Payload fields are separated by ';': 0 energy, 1 energy seconds left, 2 tower count, 3 tower
     * seconds left, 4 challenge count, 6 coins; field 5 is not read. Example:
     * "20;120;3;0;5;9;1000" sets energy 20, tower 3 and coins 1000, and starts a 2:00 energy
     * countdown.
     */
    private void updateEnergy(String data) {
        final String[] r = data.split(";");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing happens inside the posted runnable, so a malformed field throws there,
                // on the UI thread.
                timeEnergy = Long.parseLong(r[1]);
                timeTower = Long.parseLong(r[3]);

                MyProfile.energy = Integer.parseInt(r[0]);
                MyProfile.tower = Integer.parseInt(r[2]);
                MyProfile.challenge = Integer.parseInt(r[4]);
                MyProfile.coin = Long.parseLong(r[6]);

                updateEnergyText();

                // The shop list is rebuilt with energy at index 0 and tower at index 1, the
                // indexes a type 62 reply's itemIndex is used against.
                MyProfile.listItems.clear();
                MyProfile.listItems.add(new Item(R.drawable.ic_energy, "NĂNG LƯỢNG", MyProfile.energy, ItemConstants.MAX_ENERGY));
                MyProfile.listItems.add(new Item(R.drawable.ic_tower_flt, "LEO THÁP", MyProfile.tower, ItemConstants.MAX_NUM_TOWER));

                // With both clocks at 0, the countdown stops and both show 0:00. Otherwise the
                // refresh timer and the per-second countdown are restarted.
                if (timeEnergy != 0 || timeTower != 0) {
                    setTimeLeftTimer();
                    setTimeLeftCountDown();
                } else {
                    // Full energy
                    updateTimeLeftTextView();
                    countDownHandler.removeCallbacks(countDownTask);
                }
            }
        });
    }

    /**
     * Formats each count as value/max, taking values from MyProfile and maxima from ItemConstants.
     */
    private void updateEnergyText() {
        mNumEnergyText.setText(MyProfile.energy + "/" + ItemConstants.MAX_ENERGY);
        mNumTowerText.setText(MyProfile.tower + "/" + ItemConstants.MAX_NUM_TOWER);
        mCoinText.setText(String.valueOf(MyProfile.coin));
    }

    /**
     * Lowers each non-zero clock by one, redraws both and reposts itself one second later, so it
     * runs until removeCallbacks stops it. A clock stays at 0 once it gets there.
     */
    private Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            if (timeEnergy > 0) timeEnergy--;
            if (timeTower > 0) timeTower--;

            updateTimeLeftTextView();
            countDownHandler.postDelayed(countDownTask, 1000);
        }
    };


    /**
     * Removing first keeps a single countdown chain. Without that, each updateEnergy would add
     * another chain and the clocks would fall faster than one per second.
     */
    public void setTimeLeftCountDown() {
        countDownHandler.removeCallbacks(countDownTask);
        countDownHandler.postDelayed(countDownTask, 0);
    }

    public void updateTimeLeftTextView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTimeEnergyText.setText(formatTimeLeft(timeEnergy));
                mTimeTowerText.setText(formatTimeLeft(timeTower));
            }
        });

    }

    /**
     * Schedules the next type 56 message for when the sooner non-zero clock runs out, treating 0
     * as not pending. Example: energy at 120 s and tower at 0 give a delay of 120000 ms. A fresh
     * TimerTask and Timer are built because a cancelled Timer accepts no new tasks and a TimerTask
     * cannot be scheduled twice.
     */
    public void setTimeLeftTimer() {
        long en;
        if (timeEnergy == 0) {
            en = Long.MAX_VALUE;
        } else {
            en = timeEnergy;
        }

        long tower;
        if (timeTower == 0) {
            tower = Long.MAX_VALUE;
        } else {
            tower = timeTower;
        }

        // If both clocks are 0, min stays at Long.MAX_VALUE and nothing is scheduled.
        long min = en > tower ? tower : en;

        if (min != Long.MAX_VALUE) {
            getEnergyTask.cancel();
            getEnergyTask = new TimerTask() {
                @Override
                public void run() {
                    NetworkUtils.sendMessageToServer(app.getSession(),
                            new NetworkMessage((byte) 56, null));
                }
            };

            if (timerGetEnergy != null) {
                timerGetEnergy.cancel();
                timerGetEnergy.purge();
            }

            timerGetEnergy = new Timer();
            timerGetEnergy.schedule(getEnergyTask, min * 1000);
        }
    }

    /**
     * Splits seconds into minutes and seconds and zero-pads the seconds: 125 gives 2:05 and 600
     * gives 10:00.
     */
    private String formatTimeLeft(long time) {
        long minute = time / 60;
        long second = time % 60;

        return second < 10 ? minute + ":0" + second : minute + ":" + second;
    }

    /**
     * An id with no matching achievement shows nothing. Otherwise a cancellable dialog offers
     * close, set-title and share actions.
     */
    private void showNewBadgeDialog(final int badgeId) {
        final Achievement achievement = AchievementsStore.findBadgeById(badgeId);

        if (achievement != null) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_new_badge);
            dialog.setCancelable(true);

            dialog.findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            TextView name = (TextView) dialog.findViewById(R.id.text_name);
            name.setText(achievement.getTitle());

            TextView description = (TextView) dialog.findViewById(R.id.text_description);
            description.setText(achievement.getDescription());

            TextView reward = (TextView) dialog.findViewById(R.id.text_reward);
            reward.setText("+" + achievement.getReward());

            ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
            AppHelper.showImage(achievement.getBadgeURL(), icon);

            // Button OK
            Button okButton = (Button) dialog.findViewById(R.id.button_ok);
            okButton.setText("Cập nhật");
            // Makes this achievement the current title through AppHelper and confirms with a
            // toast.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.setCurrentTitle(achievement);
                    Toast.makeText(MainActivity.this, "Cập nhật danh hiệu thành công", Toast.LENGTH_SHORT).show();

                    dialog.dismiss();
                }
            });

            // Button Share
            Button shareButton = (Button) dialog.findViewById(R.id.button_share);
            shareButton.setText("Chia sẻ");
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.shareResultToSocialMedia(
                            MainActivity.this,
                            "Thách Đấu",
                            "Chúc mừng " + MyProfile.getName() + " đã đạt được danh hiệu " + achievement.getTitle(),
                            "http://quizgame.example/#/",
                            achievement.getBadgeURL()
                    );
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Opens the finding screen with key_request_quick_play set to true.
     */
    public void requestQuickPlay() {
        Intent intent = new Intent(this, PlayFindingScreenActivity.class);
        intent.putExtra("key_request_quick_play", true);
        startActivity(intent);
    }

    /**
     * Set once hideMenuToggle runs. updateNaviNew reads it so the new-item mark stays hidden on
     * screens without the drawer icon.
     */
    boolean hideMenuToggle = false;

    private void hideLayoutEnergy() {
        layoutEnergy.setVisibility(View.GONE);
    }

    /**
     * Hides both the drawer icon and its new-item mark, and records that in the flag above.
     */
    private void hideMenuToggle() {
        if (mDrawerLayout != null) {
            mDrawerLayout.findViewById(R.id.image_icon_open_drawer).setVisibility(View.GONE);
        }

        mImageNaviNew.setVisibility(View.GONE);
        hideMenuToggle = true;
    }

    /**
     * Counters come from the application as a map from drawer row index to count. An empty map
     * hides the mark. Otherwise the mark is shown unless hideMenuToggle is set, and each listed
     * row's counter is updated.
     */
    public void updateNaviNew() {
        final HashMap<Integer, Integer> naviNew = app.getNavigationDrawerNew();

        if (naviNew.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mImageNaviNew.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!hideMenuToggle) {
                        mImageNaviNew.setVisibility(View.VISIBLE);
                    }
                }
            });

            for (Map.Entry<Integer, Integer> entry : naviNew.entrySet()) {
                int naviId = entry.getKey();
                int count = entry.getValue();

                // A positive count is written onto the row, which is removed and put back at the
                // same index; zero or less hides that row's counter. A key outside the nine drawer
                // rows throws IndexOutOfBoundsException.
                if (count > 0) {
                    NavDrawerItem item = navDrawerItems.remove(naviId);
                    item.setCounterVisibility(true);
                    item.setCount(String.valueOf(count));
                    navDrawerItems.add(naviId, item);
                } else {
                    navDrawerItems.get(naviId).setCounterVisibility(false);
                }

                // The adapter is notified on the UI thread once per map entry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Builds and loads a new ad and keeps it on the application object; onDestroy destroys it.
     */
    private void loadInterstitialAd() {
        app.interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        app.interstitialAd.loadAd();
    }
}
