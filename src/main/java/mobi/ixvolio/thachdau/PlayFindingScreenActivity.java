/*
 * Runs the matchmaking screen that pairs the player with an opponent in one topic, then opens
 * PlayActivity or SoloPlayActivity. onCreate fills in the player's side, and when its fade-in ends
 * it sends one of several request messages, chosen by the launching intent's extras. Server
 * replies reach the session handler installed by addDefaultHandlerToSession. It parses
 * semicolon-separated payloads into shared fields (topic, challenge, match and opponent ids, and
 * the opponent's level numbers) and into MyProfile's static state. Once opponent data is in,
 * loadingOpponentInfoAndStartGame fades in the opponent panel and then leaves for a game. Work
 * from network threads reaches the views through runOnUiThread, and an EventBus subscription held
 * between onStart and onStop lets a rejected challenge close the screen.
 */
package mobi.ixvolio.thachdau;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.RoundedImageView;

import de.greenrobot.event.EventBus;

import io.nadron.client.app.Session;
import io.nadron.client.event.Event;
import io.nadron.client.event.impl.AbstractSessionEventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.model.NotificationEvent;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.MyAnimationListener;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.util.StaticCache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.type.ArrayValue;

/**
 * Extends BaseActivity; the unqualified app, getTracker() and the overridden
 * addDefaultHandlerToSession hook come from its supertypes.
 */
public class PlayFindingScreenActivity extends BaseActivity
{
    public static final String TAG = "PlayFindingScreenActivity";
    ImageView mFindingImage;
    AnimationDrawable imageFindingAnimation; //animation của ImageView tìm kiếm
    private Button mCancelButton; // hủy tìm kiếm
    private Button mStartFirstButton;
    private RelativeLayout mMyLayout; // layout chứa thông tin của mình
    private TextView mMyName; // tên của mình
    private TextView mMyTitle; // danh hiệu của mình
    private ImageView mMyTitleIcon; //image_my_title
    private ImageView mMyAvatar; // avatar của mình
    private TextView mMyTopic; // chủ để đang chơi
    private ImageView mMyTopicIcon; // icon chủ đề đang chơi
    private TextView mMyLevel; // level của mình
    private ProgressBar mMyLevelProgress; // thanh level của mình
    private LinearLayout mOpponentLayout; // layout chứa thông tin của đối thủ
    private TextView mOpponentName; // tên của đối thủ
    private TextView mOpponentTitle; // danh hiệu của đối thủ
    private ImageView mOpponentTitleIcon; // icon danh hiệu của đối thủ
    private ImageView mOpponentAvatar; // avatar của đối thủ
    private TextView mOpponentTopic; // chủ đề của đối thủ
    private ImageView mOpponentTopicIcon; // icon chủ để của đối thủ
    private TextView mOpponentLevel; // level của đối thủ
    private ProgressBar mOpponentLevelProgress; // thanh level của đối thủ
    private TextView mLoadingText; // text trạng thái xử lý
    private ImageView mVsIcon;

    String playingTopicId;
    String playingTopicName;
    /**
     * Set by server message 95. Once true, the challenge branch that runs after the opponent
     * fade-in no longer starts SoloPlayActivity.
     */
    private boolean challengeRemoved = false;
    /**
     * Set just before this screen moves on to a game. The two dialog helpers check it so that no
     * dialog opens on a leaving screen. This is a field, distinct from Activity.isFinishing().
     */
    boolean isFinishing;
    /**
     * Set to true by each cancel handler right before finish().
     */
    boolean done = false;
    boolean sendReady = false;
    /**
     * Filled from the intent when an earlier challenge is accepted, or from message 82. onEvent
     * compares against it, it is sent with messages 81 and 83, and it is passed on to
     * SoloPlayActivity.
     */
    @Nullable
    String currentChallengeGameId = null;
    /**
     * Filled only by message 82 and sent back as the third field of message 83.
     */
    @Nullable
    String currentMatchId = null;
    /**
     * Filled from the intent under two different keys depending on the branch, and by message 35.
     * It is used in message 10, in message 83 and in the opponent-level request built in
     * setOpponentInfo.
     */
    @Nullable
    String currentOpponentId = null;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_finding);

        AppHelper.releaseSubmusic();
        // Keeps the display on while this window is shown, so the screen does not sleep during the
        // wait.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mFindingImage = (ImageView) findViewById(R.id.image_loading);
        mFindingImage.setBackgroundResource(R.drawable.image_finding_opponent);
        // The background set from the resource is cast to AnimationDrawable, so that resource must
        // be an animation list or this cast throws ClassCastException. The animation runs until
        // the opponent panel is shown.
        imageFindingAnimation = (AnimationDrawable) mFindingImage.getBackground();
        imageFindingAnimation.start();
        //Start animation
        mLoadingText = (TextView) findViewById(R.id.text_loading_status);
        mVsIcon = (ImageView) findViewById(R.id.image_vs_icon);
        // The VS icon, both buttons and both player panels start hidden. The fade-in below reveals
        // the player's panel, and loadingOpponentInfoAndStartGame reveals the rest.
        mVsIcon.setVisibility(View.INVISIBLE);
        mCancelButton = (Button)findViewById(R.id.button_cancel_finding);
        mStartFirstButton = (Button)findViewById(R.id.button_start_first);
        mCancelButton.setVisibility(View.GONE);
        mStartFirstButton.setVisibility(View.GONE);
        mMyLayout = (RelativeLayout)findViewById(R.id.layout_my);
        mMyLayout.setVisibility(View.INVISIBLE);
        mMyName = (TextView)findViewById(R.id.text_my_name);
        mMyTitle = (TextView) findViewById(R.id.text_my_title);
        mMyTitleIcon = (ImageView) findViewById(R.id.image_my_title);
        mMyAvatar = (ImageView)findViewById(R.id.image_my_avatar);
        mMyTopicIcon = (ImageView) findViewById(R.id.image_my_topic_icon);
        mMyTopic = (TextView) findViewById(R.id.text_topic);
        mMyLevel = (TextView)findViewById(R.id.text_my_level);
        mMyLevelProgress = (ProgressBar) findViewById(R.id.progress_my_level);
        mOpponentLayout = (LinearLayout) findViewById(R.id.layout_opponent);
        mOpponentLayout.setVisibility(View.INVISIBLE);
        mOpponentName = (TextView) findViewById(R.id.text_opponent_name);
        mOpponentTitle = (TextView) findViewById(R.id.text_opponent_title);
        mOpponentTitleIcon = (ImageView) findViewById(R.id.image_opponent_title);
        mOpponentAvatar = (ImageView) findViewById(R.id.image_opponent_avatar);
        mOpponentTopic = (TextView) findViewById(R.id.text_op_topic);
        mOpponentTopicIcon = (ImageView) findViewById(R.id.image_op_topic_icon);
        mOpponentLevel = (TextView) findViewById(R.id.text_opponent_level);
        mOpponentLevelProgress = (ProgressBar)findViewById(R.id.progress_opponent_level);

        AppHelper.showImage(MyProfile.getAvatarUrl(), mMyAvatar);
        mMyName.setText(MyProfile.getName());
        AppHelper.showTitle(MyProfile.getTitle(), mMyTitle, mMyTitleIcon);

        //Tạm set Level cho nó
        mMyLevel.setText(String.valueOf(3));
        // These values last only until they are overwritten below: by "?" and 0 when no topic id
        // arrives, or by MyProfile's topic numbers when all three are known.
        mMyLevelProgress.setProgress(30);

        //Lay doi thong tin của mình
        final Intent intent = getIntent();

        // Either extra may be null. Both may later be replaced by the topic the server reports in
        // message 66 or 109.
        playingTopicId = intent.getStringExtra("key_topic_id");
        playingTopicName = intent.getStringExtra("key_topic_name");
        AppHelper.showRanking(this, (RoundedImageView) mMyAvatar, (ImageView) findViewById(R.id.image_top), MyProfile.getId(),  playingTopicId);
        // A missing name shows "???" only on the player's side. The opponent's topic label keeps
        // its layout default.
        if (playingTopicName != null)
        {
            mMyTopic.setText(playingTopicName);
            mOpponentTopic.setText(playingTopicName);
        }
        else
        {
            mMyTopic.setText("???");
        }
        // The topic icons are shown only when the subtopic is in StaticCache. Otherwise both icon
        // views stay as laid out.
        final UserTopic topic = StaticCache.getSubtopicById(playingTopicId);
        if (topic != null)
        {
            AppHelper.showImage(topic.getTopic().getIconUrl(), mMyTopicIcon);
            AppHelper.showImage(topic.getTopic().getIconUrl(), mOpponentTopicIcon);
        }
        if(playingTopicId != null)
        {
            try
            {
                // Called before the check below reads MyProfile.currentTopicLevel, currentTopicXp
                // and currentTopicBaseXP.
                NetworkUtils.getAndSaveCurrentTopicLevel(playingTopicId);
            }
            catch (Exception e)
            {
                // On any exception the activity relaunches itself with the same extras and
                // finishes. finish() does not return from onCreate, so the rest of the setup below
                // still runs on this instance.
                final Intent restartIntent = new Intent(this, PlayFindingScreenActivity.class);
                restartIntent.putExtras(getIntent().getExtras());
                startActivity(restartIntent);
                finish();
            }
        }
        else
        {
            mMyLevel.setText("?");
            mMyLevelProgress.setProgress(0);
        }

        // A value of -1 in any of the three MyProfile fields means unknown, and the bar is updated
        // only when all three are set. For example, level 4, xp 120 and base 380 show "4" with the
        // bar at 120 of 380.
        if (!(MyProfile.currentTopicLevel == -1 || MyProfile.currentTopicXp == -1 || MyProfile.currentTopicBaseXP == -1))
        {
            mMyLevel.setText(String.valueOf(MyProfile.currentTopicLevel));
            mMyLevelProgress.setMax(MyProfile.currentTopicBaseXP);
            mMyLevelProgress.setProgress(MyProfile.currentTopicXp);
        }

        //Show thông tin của mình lên
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        // The request to the server is sent only when this 500 ms fade-in finishes, from the
        // listener below.
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setAnimationListener(new MyAnimationListener()
        {
            // Picks the request by intent extras, checked in this order: the quick-play flag, then
            // the absence of a challenge loading text (a normal search, or accepting an earlier
            // challenge), and otherwise a direct challenge.
            @Override public void onAnimationEnd(Animation animation)
            {
                //Bat dau gui cai finding qua cho server xu ly
                //NEU LA THACH DAU, DEO PHAI GHEP CAI GI
                AppHelper.startSubMusic(PlayFindingScreenActivity.this, 10, true, true);
                // Quick play sends type 65 with no data. Its cancel sends 108 and finishes,
                // without releasing music or returning to play options.
                if (intent.getBooleanExtra("key_request_quick_play", false))
                {
                    NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 65, null));
                    mCancelButton.setVisibility(View.VISIBLE);
                    mCancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 108, null));
                            finish();
                        }
                    });
                }
                else if (intent.getStringExtra("key_challenge_loading_text") == null)
                {
                    // Cancelling a normal search stops the sub music, sends 72 with the topic id,
                    // then returns to play options. finish() only schedules the close, so the
                    // tracking call and navigation after it still run.
                    mCancelButton.setVisibility(View.VISIBLE);
                    mCancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            AppHelper.releaseSubmusic();
                            NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 72, playingTopicId));
                            done = true;
                            finish();
                            AppHelper.sendTrackingEvent(getTracker(), "Cancel Finding", "cancel_" + playingTopicName);
                            AppHelper.gotoPlayOptions(PlayFindingScreenActivity.this, playingTopicId, playingTopicName);
                        }
                    });
                    // Both the challenge id and the opponent id must be present. Otherwise no
                    // request is sent, and the cancel button set up above stays visible.
                    if (intent.getBooleanExtra("ACCEPT_CHALLENGE_LATER", false))
                    {
                        String challengeId = intent.getStringExtra("key_challenge_id");
                        currentOpponentId = intent.getStringExtra("OPPONENT_ID");
                        // Stored even when null, which leaves onEvent unable to match any
                        // rejection.
                        currentChallengeGameId = challengeId;
                        if (challengeId != null && currentOpponentId != null)
                        {
                            mCancelButton.setVisibility(View.GONE);
                            mLoadingText.setText("Đang tải thông tin trận đấu...");
                            mLoadingText.setVisibility(View.VISIBLE);
                            // Sends type 85 with the challenge id. The cancel button is hidden, so
                            // this wait ends through a server reply.
                            NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 85, challengeId));
                        }
                    }
                    else
                    {
                        // String.valueOf turns a null topic id into the text "null" instead of
                        // throwing.
                        NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 71, String.valueOf(playingTopicId)));
                        AppHelper.sendTrackingEvent(getTracker(), "Finding Game", "finding_" + playingTopicName);
                    }
                }
                else
                {
                    mLoadingText.setText(intent.getStringExtra("key_challenge_loading_text"));
                    // This branch reads the opponent id from "key_opponent_id", while the
                    // accept-later branch uses "OPPONENT_ID".
                    currentOpponentId = intent.getStringExtra("key_opponent_id");
                    boolean vsComputer = intent.getBooleanExtra("key_vs_computer", false);
                    // The payload is "opponentId;topicId", and ";1" is appended when
                    // key_vs_computer is true, for example "u7;t3;1".
                    if (!vsComputer)
                    {
                        //Xem co cho phep choi truoc khong
                        NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 10, currentOpponentId + ";" + playingTopicId));
                    }
                    else
                    {
                        NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 10, currentOpponentId + ";" + playingTopicId + ";1"));
                    }
                    AppHelper.sendTrackingEvent(getTracker(), "Challenge Game", "challenge_" + playingTopicName);
                }
            }
        });
        mMyLayout.startAnimation(fadeInAnimation);
        mMyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Overridden without calling super, so the back key does nothing. The screen closes only
     * through the finish() calls elsewhere in this class.
     */
    @Override public void onBackPressed()
    {
        //Không cho quay lại
    }

    @Override protected void onResume()
    {
        super.onResume();
        // Restarts the sub music with the same arguments used when the fade-in ends.
        AppHelper.startSubMusic(this, 10, true, true);
    }

    public void onEvent(NotificationEvent event)
    {
        // For a rejection the data must be "name,gameId". Without a comma, the [1] index throws
        // ArrayIndexOutOfBoundsException.
        String data = event.getData();
        if (event.getType() == NotificationEvent.TYPE_REJECT_CHALLENGE)
        {
            String challengerName = data.split(",")[0];
            String challengerGameId = data.split(",")[1];
            // Only a rejection of the challenge this screen is waiting on closes it. Rejections of
            // other challenges are ignored.
            if (currentChallengeGameId != null && currentChallengeGameId.equals(challengerGameId))
            {
                Toast.makeText(this, challengerName + " đã từ chối thách đấu của bạn!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override protected void onPause()
    {
        super.onPause();
    }

    @Override protected void onStart()
    {
        super.onStart();
        // Registering here and unregistering in onStop limits onEvent delivery to the time the
        // activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Called from the message handler off the UI thread. It posts the view work, switches the
     * music, then blocks its caller for 2000 ms. opponentLevel, opponentTopicXp,
     * opponentTopicBaseXP and MyProfile's current opponent must already be filled in. isSoloRoom
     * picks SoloPlayActivity over PlayActivity, and firstPlay is forwarded as FIRST_PLAY. Messages
     * 84 and 87 call it on a new thread; message 35 calls it on the handler's own thread, which
     * then waits out the sleep.
     */
    private void loadingOpponentInfoAndStartGame(final boolean isSoloRoom, final boolean firstPlay)
    {
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                mLoadingText.setText("Đang tải thông tin đối thủ...");
            }
        });
        AppHelper.startSubMusic(this, 8, true, false);
        try
        {
            runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    AppHelper.showRanking(PlayFindingScreenActivity.this, (RoundedImageView) mOpponentAvatar, (ImageView) findViewById(R.id.image_op_top), MyProfile.getCurrentOpponent().getId(), playingTopicId);
                    // These numbers come from message 66 or 109, or from setOpponentInfo. For
                    // example, level 3 with base 320 and xp 120 shows "3" and a bar at 120 of 320.
                    mOpponentLevel.setText(String.valueOf(opponentLevel));
                    mOpponentLevelProgress.setMax(opponentTopicBaseXP);
                    mOpponentLevelProgress.setProgress(opponentTopicXp);
                    mLoadingText.setVisibility(View.GONE);
                    // The search animation stops and its image is hidden, since the opponent panel
                    // takes that space.
                    imageFindingAnimation.stop();
                    mFindingImage.setVisibility(View.GONE);
                    mStartFirstButton.setVisibility(View.GONE);
                    mCancelButton.setVisibility(View.GONE);
                    mStartFirstButton.setVisibility(View.GONE);
                    mOpponentName.setText(MyProfile.getCurrentOpponent().getName());
                    try
                    {
                        if (MyProfile.getCurrentOpponent().getAvatarUrl() != null)
                        {
                            AppHelper.showImage(MyProfile.getCurrentOpponent().getAvatarUrl(), mOpponentAvatar);
                        }
                        if (MyProfile.getCurrentOpponent().getTitle() != null)
                        {
                            // new URL throws MalformedURLException, an IOException, for a bad
                            // badge address. The catch below then prints it and leaves the title
                            // text unset.
                            final URL url = new URL(MyProfile.getCurrentOpponent().getTitle().getBadgeURL());
                            // The badge is downloaded on its own thread and the decoded bitmap is
                            // posted back to the UI thread. The stream is closed in finally even
                            // if decoding fails, and decodeStream returns null for data it cannot
                            // read.
                            new Thread(new Runnable()
                            {
                                @Override public void run()
                                {
                                    try
                                    {
                                        InputStream in = url.openConnection().getInputStream();
                                        try
                                        {
                                            final Bitmap bmp = BitmapFactory.decodeStream(in);
                                            runOnUiThread(new Runnable()
                                            {
                                                @Override public void run()
                                                {
                                                    mOpponentTitleIcon.setImageBitmap(bmp);
                                                }
                                            });
                                        }
                                        finally
                                        {
                                            in.close();
                                        }
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            mOpponentTitle.setText(MyProfile.getCurrentOpponent().getTitle().getTitle());
                        }
                        else
                        {
                            // Shown when the opponent has no title object.
                            mOpponentTitle.setText("Vô danh");
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    fadeInAnimation.setDuration(500);
                    fadeInAnimation.setAnimationListener(new MyAnimationListener()
                    {
                        // Runs on the UI thread, so the half-second sleep below holds the UI
                        // before leaving.
                        @Override public void onAnimationEnd(Animation animation)
                        {
                            mVsIcon.setVisibility(View.VISIBLE);
                            try
                            {
                                Thread.sleep(500);
                                // Chờ cho ảnh của đối thủ xuất hiện và chờ tí cho người ta xem đối thủ nó là ai
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            // Set before navigating, so a removal or connection dialog that
                            // arrives later returns early instead of opening.
                            isFinishing = true;
                            if (!isSoloRoom)
                                //Nếu là vào thẳng, không phải là thách đấu
                                goToPlayActivity();
                                //Nếu là thách đấu
                            else
                            {
                                // When message 95 has already set challengeRemoved, this branch
                                // starts nothing.
                                if (!challengeRemoved)
                                {
                                    MyProfile.continueMusic = true;
                                    AppHelper.sendTrackingEvent(getTracker(), "Challenge Game", "start_first_" + playingTopicName);
                                    Intent i = new Intent(PlayFindingScreenActivity.this, SoloPlayActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP clears any activities stacked above
                                    // an existing SoloPlayActivity instance in the task.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // True when reached from message 84 and false from message 87.
                                    i.putExtra("FIRST_PLAY", firstPlay);
                                    i.putExtra("key_challenge_id", currentChallengeGameId);
                                    i.putExtra("key_topic_id", playingTopicId);
                                    i.putExtra("key_topic_name", playingTopicName);

                                    startActivity(i);
                                    finish();

                                }
                            }
                        }
                    });
                    Drawable background = getResources().getDrawable(R.drawable.cover);
                    // An alpha of 128 makes the cover about half transparent, out of the full 255.
                    background.setAlpha(128);
                    mOpponentLayout.setBackgroundDrawable(background);
                    mOpponentLayout.startAnimation(fadeInAnimation);
                    mOpponentLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            Thread.sleep(2000); // Chờ trong khi loading info
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets MyProfile.continueMusic as the solo path does, then opens PlayActivity with the topic.
     * That topic may have been replaced by the server's choice in message 66 or 109.
     */
    private void goToPlayActivity()
    {
        MyProfile.continueMusic = true;
        AppHelper.sendTrackingEvent(getTracker(), "General Game", "matching_ok_" + playingTopicName);
        Intent i = new Intent(this, PlayActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("key_topic_id", playingTopicId);
        i.putExtra("key_topic_name", playingTopicName);
        startActivity(i);
        finish();
    }

    @Override public void addDefaultHandlerToSession(@NotNull Session session)
    {
        AbstractSessionEventHandler handler = new AbstractSessionEventHandler(session)
        {
            @Override public void onDataIn(@NotNull Event event)
            {
                // Only events whose source is an msgpack ArrayValue are decoded. Other events, and
                // messages that decode to null, are ignored.
                if (event.getSource() instanceof ArrayValue)
                {
                    final NetworkMessage message = NetworkUtils.getIncomingNetworkMessage(event);
                    if (message != null)
                    {
                        // Read once here for message 82, which checks whether the screen was
                        // opened as a direct challenge.
                        final Intent intent = getIntent();
                        switch (message.getType())
                        {
                            case 34:
                                // Replies with type 31 and records that the game room is
                                // connected.
                                NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 31, null));
                                MyProfile.setGameRoomConnected(true);
                                break;
                            case 60:
                                AppHelper.showNotEnoughMoney(PlayFindingScreenActivity.this, "Không đủ tiền!");
                                break;
                            case 66:
                                // The payload is "topicId;opponentId;level;xp;baseXp", for example
                                // "t5;u9;3;120;320". Fields 2 to 4 must be integers, or parseInt
                                // throws NumberFormatException out of onDataIn.
                                String[] d = message.getData().split(";");
                                String topicFound = d[0];
                                String opponentFound = d[1];
                                opponentLevel = Integer.parseInt(d[2]);
                                opponentTopicXp = Integer.parseInt(d[3]);
                                opponentTopicBaseXP = Integer.parseInt(d[4]);
                                final UserTopic pt = StaticCache.getSubtopicById(topicFound);
                                // The found topic must be in StaticCache. If it is, its numbers
                                // and name replace the player's current topic; if not, the screen
                                // simply closes.
                                if (pt != null)
                                {
                                    MyProfile.currentTopicLevel = pt.getLevel();
                                    MyProfile.currentTopicXp = pt.getProgress();
                                    MyProfile.currentTopicBaseXP = pt.getTotalXp();
                                    playingTopicId = pt.getTopic().getId();
                                    playingTopicName = pt.getTopic().getName();
                                    AppHelper.showImage(pt.getTopic().getIconUrl(), mMyTopicIcon);
                                    AppHelper.showImage(pt.getTopic().getIconUrl(), mOpponentTopicIcon);
                                    runOnUiThread(new Runnable()
                                                  {
                                                      @Override public void run()
                                                      {
                                                          mCancelButton.setVisibility(View.GONE);
                                                          mMyTopic.setText(playingTopicName);
                                                          mOpponentTopic.setText(playingTopicName);
                                                          if (!(MyProfile.currentTopicLevel == -1 || MyProfile.currentTopicXp == -1 || MyProfile.currentTopicBaseXP == -1))
                                                          {
                                                              mMyLevel.setText(String.valueOf(MyProfile.currentTopicLevel));
                                                              mMyLevelProgress.setMax(MyProfile.currentTopicBaseXP);
                                                              mMyLevelProgress.setProgress(MyProfile.currentTopicXp);
                                                          }
                                                      }
                                                  }
                                    );
                                    // Confirms the match with type 107, payload
                                    // "topicId;opponentId".
                                    NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 107, playingTopicId + ";" + opponentFound));
                                    // From here on, cancel only closes the screen and sends no
                                    // message.
                                    mCancelButton.setOnClickListener(new OnClickListener()
                                    {
                                        @Override public void onClick(View view)
                                        {
                                            done = true;
                                            finish();
                                        }
                                    });
                                }
                                else
                                {
                                    finish();
                                }
                                break;
                            case 35:
                                // The first field is taken as the opponent id. The whole string
                                // goes to setOpponentInfo, which acts only when it has exactly
                                // three fields. The game then starts as a non-solo room, which
                                // leads to PlayActivity.
                                String data = message.getData();
                                currentOpponentId = data.split(";")[0];
                                runOnUiThread(new Runnable()
                                {
                                    @Override public void run()
                                    {
                                        mStartFirstButton.setVisibility(View.GONE);
                                        mCancelButton.setVisibility(View.GONE);
                                    }
                                });
                                try
                                {
                                    // Do trường hợp này là vào gameroom tìm trận để chơi
                                    setOpponentInfo(data);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                loadingOpponentInfoAndStartGame(false, false);
                                break;
                            case 57:
                                AppHelper.showNotEnoughEnergy(PlayFindingScreenActivity.this, "Không đủ năng lượng!");
                                break;
                            case 58:
                                AppHelper.showNotEnoughEnergy(PlayFindingScreenActivity.this, "Không đủ lượt thách đấu!");
                                break;
                            case 82:
                                // The payload is "challengeGameId;matchId;flag", where a flag of 1
                                // means available. For example, "c1;m2;0" shows the offline text.
                                String[] receivedData = message.getData().split(";");
                                currentChallengeGameId = receivedData[0];
                                currentMatchId = receivedData[1];
                                boolean available = (Integer.parseInt(receivedData[2]) == 1);
                                if (!available)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override public void run()
                                        {
                                            mLoadingText.setText("Không online, cứ chơi trước đi cũng được");
                                        }
                                    });
                                }
                                else
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override public void run()
                                        {
                                            mLoadingText.setText("Có online, đợi tí hoặc chơi trước tùy");
                                        }
                                    });
                                }
                                // The start-first and cancel buttons are offered only when the
                                // screen was opened with a challenge loading text.
                                if (intent.getStringExtra("key_challenge_loading_text") != null)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override public void run()
                                        {
                                            mStartFirstButton.setVisibility(View.VISIBLE);
                                            mCancelButton.setVisibility(View.VISIBLE);
                                            mStartFirstButton.setOnClickListener(new OnClickListener()
                                            {
                                                @Override public void onClick(View v)
                                                {
                                                    // Sends type 83 with
                                                    // "challengeGameId;topicId;matchId;opponentId". The
                                                    // listener then clears itself, so a second tap sends
                                                    // nothing more.
                                                    NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 83, currentChallengeGameId + ";" + playingTopicId + ";" + currentMatchId + ";" + currentOpponentId));
                                                    mStartFirstButton.setOnClickListener(null);
                                                    mLoadingText.setText("Đang tải trận đấu...");
                                                    mStartFirstButton.setVisibility(View.GONE);
                                                    mCancelButton.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    });
                                    // Cancelling here sends 81 with the challenge game id before
                                    // closing.
                                    mCancelButton.setOnClickListener(new OnClickListener()
                                    {
                                        @Override public void onClick(View arg0)
                                        {
                                            NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 81, currentChallengeGameId));
                                            done = true;
                                            finish();
                                        }
                                    });
                                }
                                break;
                            case 84:
                                try
                                {
                                    // 84 and 87 handle data the same way and differ only in the
                                    // firstPlay flag: true here, false for 87. The follow-up runs
                                    // on a new thread so this handler is not held by the 2000 ms
                                    // sleep.
                                    setOpponentInfo(message.getData());
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        loadingOpponentInfoAndStartGame(true, true);
                                    }
                                }).start();
                                break;
                            case 87:
                                try
                                {
                                    setOpponentInfo(message.getData());
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        loadingOpponentInfoAndStartGame(true, false);
                                    }
                                }).start();
                                break;
                            case 95:
                                // Set before the dialog, so a later opponent fade-in in solo mode
                                // starts nothing.
                                challengeRemoved = true;
                                final String challengeId = message.getData();
                                showCannotFindChallengeDialog(challengeId);
                                break;
                            case 109:
                                // The payload is "quickId;topicId;opponentId;level;xp;baseXp", for
                                // example "q1;t5;u9;3;120;320". Fields 3 to 5 must be integers.
                                String[] dataInfo = message.getData().split(";");
                                String quickId = dataInfo[0];
                                String topicId = dataInfo[1];
                                String opponentId = dataInfo[2];
                                opponentLevel = Integer.parseInt(dataInfo[3]);
                                opponentTopicXp = Integer.parseInt(dataInfo[4]);
                                opponentTopicBaseXP = Integer.parseInt(dataInfo[5]);
                                final UserTopic ut = StaticCache.getSubtopicById(topicId);
                                if (ut != null)
                                {
                                    playingTopicId = ut.getTopic().getId();
                                    playingTopicName = ut.getTopic().getName();
                                    MyProfile.currentTopicLevel = ut.getLevel();
                                    MyProfile.currentTopicXp = ut.getProgress();
                                    MyProfile.currentTopicBaseXP = ut.getTotalXp();
                                    runOnUiThread(new Runnable()
                                                  {
                                                      @Override public void run()
                                                      {
                                                          mCancelButton.setVisibility(View.GONE);
                                                          mMyTopic.setText(playingTopicName);
                                                          mOpponentTopic.setText(playingTopicName);
                                                          AppHelper.showImage(ut.getTopic().getIconUrl(), mMyTopicIcon);
                                                          AppHelper.showImage(ut.getTopic().getIconUrl(), mOpponentTopicIcon);
                                                          if (!(MyProfile.currentTopicLevel == -1 || MyProfile.currentTopicXp == -1 || MyProfile.currentTopicBaseXP == -1))
                                                          {
                                                              mMyLevel.setText(String.valueOf(MyProfile.currentTopicLevel));
                                                              mMyLevelProgress.setMax(MyProfile.currentTopicBaseXP);
                                                              mMyLevelProgress.setProgress(MyProfile.currentTopicXp);
                                                          }
                                                      }
                                                  }
                                    );
                                    // Type 107 here carries "quickId;opponentId;topicId", an order
                                    // different from message 66. If the topic is not in
                                    // StaticCache, this message does nothing.
                                    NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 107, quickId + ";" + opponentId + ";" + playingTopicId));
                                    mCancelButton.setOnClickListener(new OnClickListener()
                                    {
                                        @Override public void onClick(View view)
                                        {
                                            done = true;
                                            finish();
                                        }
                                    });
                                }
                        }
                    }
                }
            }
        };
        session.addHandler(handler);
    }

    /**
     * Marks the game room as disconnected at once, then builds the dialog on the UI thread.
     */
    private void showCannotFindChallengeDialog(final String challengeId)
    {
        MyProfile.setGameRoomConnected(false);
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                // Returns early when the isFinishing field was set because the screen is already
                // heading to a game.
                if (PlayFindingScreenActivity.this == null || isFinishing)
                    return;
                final Dialog dialog = new Dialog(PlayFindingScreenActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                //setting custom layout to dialog
                dialog.setContentView(R.layout.dialog_info);
                // The dialog cannot be cancelled, so the OK button is the way out of it.
                dialog.setCancelable(false);
                TextView textView = (TextView) dialog.findViewById(R.id.text);
                textView.setText("Thách đấu đã bị hủy bỏ!");
                Button button = (Button) dialog.findViewById(R.id.button_ok);
                //if ok button is clicked, remove the challenge and close the custom dialog
                button.setOnClickListener(new OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        // Requests the remove-challenge endpoint with the challenge id as a query
                        // parameter on its own thread and ignores the result. Dismissing the
                        // dialog and closing the screen do not wait for it.
                        new Thread(new Runnable()
                        {
                            @Override public void run()
                            {
                                NetworkUtils.getJSONFromUrl("http://game-server.example/quizup/v1.1/quizup-comm/remove-challenge?os=android&challengeId=" + challengeId);
                            }
                        }).start();
                        // Close dialog
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Marks the game room as disconnected and, unless the isFinishing field is set, shows the
     * shared connection dialog on the UI thread.
     */
    private void showCannotConnectDialog()
    {
        MyProfile.setGameRoomConnected(false);
        runOnUiThread(new Runnable()
        {
            @Override public void run()
            {
                if (PlayFindingScreenActivity.this == null || isFinishing)
                    return;
                AppHelper.showCannotConnectDialog(PlayFindingScreenActivity.this);
            }
        });
    }

    /**
     * Written by messages 66 and 109 or by setOpponentInfo, and read in
     * loadingOpponentInfoAndStartGame. In a new instance they default to 0.
     */
    int opponentLevel;
    int opponentTopicXp;
    int opponentTopicBaseXP;

    private void setOpponentInfo(String data) throws JSONException
    {
        // Acts only on exactly three fields, "id;name;avatarUrl". Any other count leaves the
        // opponent and the level fields as they were. It makes two getJSONFromUrl calls
        // synchronously on the calling thread.
        String[] info = data.split(";");
        //Nhận về dấu chấm phẩy

        if (info.length == 3)
        {
            MyProfile.getCurrentOpponent().setId(info[0]);
            MyProfile.getCurrentOpponent().setName(info[1]);
            MyProfile.getCurrentOpponent().setAvatarUrl(info[2]);
            // The title is built by strToAchievement from the status response for info[0].
            MyProfile.getCurrentOpponent().setTitle(AppHelper.strToAchievement(NetworkUtils.getJSONFromUrl("http://game-server.example/quizup/v1.1/quizup-user/get-user-status?os=android&userId=" + info[0])));
            // The level request uses currentOpponentId, not info[0], so currentOpponentId must
            // already name the opponent before this runs.
            String levelUrl = "http://game-server.example/quizup/v1.1/quizup-user/get-user-topic?userId=" + currentOpponentId + "&topicId=" + playingTopicId;

            String responseJsonLv = NetworkUtils.getJSONFromUrl(levelUrl);
            // A malformed response throws JSONException to the caller. The caller prints it and
            // carries on with the earlier level values.
            JSONObject obj = new JSONObject(responseJsonLv);
            opponentLevel = obj.getInt("level");
            // The base XP is derived from the level as (level + 1) * 60 + 80, so level 3 gives 4 *
            // 60 + 80 = 320.
            opponentTopicBaseXP = (obj.getInt("level") + 1) * 60 + 80;
            opponentTopicXp = obj.getInt("levelXP");
        }
    }
}
