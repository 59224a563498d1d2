/*
 * Runs one quiz challenge match against an opponent, driven by messages on the server session. On
 * resume it sends a start message once; the server answers with a JSON question list (type 40),
 * which a background thread turns into Question objects, downloading their images, before sending
 * type 111, and type 112 then shows the first question. Each question plays a round banner, then
 * the question, then the answers, and then a countdown; a tap or a timeout sends type 43 with the
 * answer. A result message (88 or 89) reveals the right answer, updates scores, saves a screenshot
 * and, 2 seconds later, shows the next question or sends type 94 after index 6. Type 51 carries
 * the final result and opens MainActivity; numOfQuestions, currentAns, remainingTime, useX2 and
 * the static MyProfile lists are shared by the UI callbacks and the session handler.
 */
package mobi.ixvolio.thachdau;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.RoundedImageView;

import de.greenrobot.event.EventBus;

import io.nadron.client.app.Session;
import io.nadron.client.event.Event;
import io.nadron.client.event.impl.AbstractSessionEventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.model.GalleryQuestion;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.model.NotificationEvent;
import mobi.ixvolio.thachdau.model.Question;
import mobi.ixvolio.thachdau.model.ReturnQuestion;
import mobi.ixvolio.thachdau.util.AppConfig;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.MyAnimationListener;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.util.ProgressAnimation;
import mobi.ixvolio.thachdau.util.SubMusicManager;

import org.jetbrains.annotations.NotNull;
import org.msgpack.type.ArrayValue;

public class SoloPlayActivity extends BaseActivity {
    public static final String TAG = "SoloPlayActivity";

    /**
     * Divisor that turns a score into a percentage for the score bars, e.g. a score of 90 gives 90
     * * 100 / 180 = 50.
     */
    public static final int MAX_POINT_PER_MATCH = 180;
    private String playingTopicId;
    private String playingTopicName;
    /**
     * Whole seconds left on the current question. It is set to 10 per question and then rewritten
     * on each tick as millis / 1000, and the value read at the moment of a tap is sent to the
     * server.
     */
    private int remainingTime;
    /**
     * Countdown for the current question. It is cancelled by resetAll and by an answer tap, so
     * that no timeout message follows an answer.
     */
    private CountDownTimer timer;
    private ProgressDialog reconnectDialog;

    /**
     * Filled in server order by the loader thread for type 40, then read by position with
     * numOfQuestions. The position of each entry must therefore equal the index the server gives
     * that question.
     */
    List<Question> listQuestions;

    private View mRootLayout;
    private View mLayoutAnswerButton;
    private LinearLayout mAnsLayout1;
    private LinearLayout mAnsLayout2;
    private ImageView mQuestionImage;
    private TextView mRoundTextView;
    private TextView mQuestionTextView;
    /**
     * The three arrays hold four views each, and the array position is the answer index used in
     * the messages sent and received: 0 to 3.
     */
    private Button[] mAnswerButtons;
    private ImageView[] mLeftAnsSelected;
    private ImageView[] mRightAnsSelected;

    private ProgressBar mTimerProgressBar;
    private TextView mTimerTextView;

    private ProgressBar mMyProgressScore;
    private TextView mMyName;
    private TextView mMyScore;
    private TextView mMyTitle;
    private ImageView mMyTitleIcon;
    private RoundedImageView mMyAvatar;

    private RoundedImageView mOpponentAvatar;
    private TextView mOpponentName;
    private TextView mOpponentTitle;
    private ImageView mOpponentTitleIcon;
    private ProgressBar mOpponentProgressScore;
    private TextView mOpponentScore;

    /**
     * While one of these overlays is VISIBLE, its item cannot be used; setting it to GONE exposes
     * the item image underneath for tapping.
     */
    private View layoutBlock5050;
    private View layoutBlockX2;
    private ImageView mX2;
    private ImageView m5050;

    /**
     * Holds the index of the current question, taken from Question.getIndex(), not a running
     * count. Index 6 is the last round.
     */
    private int numOfQuestions;
    /**
     * The answer the player tapped for this question, 0 to 3, or -1 while nothing has been chosen
     * or after a timeout.
     */
    private int currentAns = -1;
    private int reconnectCount = 0;
    private boolean timeout = false;
    /**
     * These two flags become true once an item is used, so it is not offered again in this match.
     * showQuestionOnScreen also forces both to true on index 6.
     */
    private boolean hasUseX2 = false;
    private boolean hasUse5050 = false;
    private int useX2 = 0; // 0:k dung ; 1: su dung
    /**
     * Set when the player confirms leaving. It stops the five-second warning sound and keeps the
     * cancelled-challenge dialog from appearing.
     */
    private boolean backpressed = false;
    private boolean firstPlay = false;

    /**
     * Counters for the image download. maxImage counts the questions that have an image URL,
     * numImagesLoaded counts the successful downloads, and both are shown on the round text.
     */
    int maxImage;
    int numImagesLoaded;

    /**
     * Keeps the cancelled-challenge dialog for type 95 from being shown more than once.
     */
    private boolean cannotFoundChallenge = false;
    /**
     * Read from the intent. It is compared with the data of messages 86 and 95 and of notification
     * events of type 7.
     */
    private String challengeId;
    /**
     * Makes onResume send the start message only once per activity instance, even when the screen
     * is resumed again after a pause.
     */
    private boolean sendGameStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, fills both player panels and hides the question area. Nothing is asked
        // of the server here; that happens in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // Stops any sub music left over from the previous screen before the match.
        AppHelper.releaseSubmusic();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The question list starts empty; the type 40 handler fills it.
        numOfQuestions = 0;
        listQuestions = new ArrayList<Question>();

        mRootLayout = findViewById(R.id.layout_root);
        mLayoutAnswerButton = findViewById(R.id.layout_answer);
        mAnsLayout1 = (LinearLayout) findViewById(R.id.layout_answer_button);
        mAnsLayout2 = (LinearLayout) findViewById(R.id.layout_answer_button2);
        mQuestionImage = (ImageView) findViewById(R.id.image_question);
        mRoundTextView = (TextView) findViewById(R.id.text_round);
        layoutBlock5050 = findViewById(R.id.layout_block_50_50);
        layoutBlockX2 = findViewById(R.id.layout_block_x2);
        // Both item overlays start visible, so neither item can be used before the first question
        // has finished fading in.
        layoutBlock5050.setVisibility(View.VISIBLE);
        layoutBlockX2.setVisibility(View.VISIBLE);
        mX2 = (ImageView) findViewById(R.id.image_x2);
        m5050 = (ImageView) findViewById(R.id.image_50_50);
        mQuestionTextView = (TextView) findViewById(R.id.text_question_content);
        mAnswerButtons = new Button[4];
        mAnswerButtons[0] = (Button) findViewById(R.id.button_answer_1);
        mAnswerButtons[1] = (Button) findViewById(R.id.button_answer_2);
        mAnswerButtons[2] = (Button) findViewById(R.id.button_answer_3);
        mAnswerButtons[3] = (Button) findViewById(R.id.button_answer_4);
        mLeftAnsSelected = new ImageView[4];
        mLeftAnsSelected[0] = (ImageView) findViewById(R.id.button_1_selected_left);
        mLeftAnsSelected[1] = (ImageView) findViewById(R.id.button_2_selected_left);
        mLeftAnsSelected[2] = (ImageView) findViewById(R.id.button_3_selected_left);
        mLeftAnsSelected[3] = (ImageView) findViewById(R.id.button_4_selected_left);
        mRightAnsSelected = new ImageView[4];
        mRightAnsSelected[0] = (ImageView) findViewById(R.id.button_1_selected_right);
        mRightAnsSelected[1] = (ImageView) findViewById(R.id.button_2_selected_right);
        mRightAnsSelected[2] = (ImageView) findViewById(R.id.button_3_selected_right);
        mRightAnsSelected[3] = (ImageView) findViewById(R.id.button_4_selected_right);

        mTimerProgressBar = (ProgressBar) findViewById(R.id.progress_timer);
        mTimerTextView = (TextView) findViewById(R.id.text_timer);

        mMyAvatar = (RoundedImageView) findViewById(R.id.image_my_avatar);
        mMyName = (TextView) findViewById(R.id.text_my_name);
        mMyTitle = (TextView) findViewById(R.id.text_my_title);
        mMyTitleIcon = (ImageView) findViewById(R.id.image_my_title);
        mMyScore = (TextView) findViewById(R.id.text_my_score);
        mMyProgressScore = (ProgressBar) findViewById(R.id.progress_my_score);

        mOpponentAvatar = (RoundedImageView) findViewById(R.id.image_opponent_avatar);
        mOpponentName = (TextView) findViewById(R.id.text_opponent_name);
        mOpponentTitle = (TextView) findViewById(R.id.text_opponent_title);
        mOpponentTitleIcon = (ImageView) findViewById(R.id.image_opponent_title);
        mOpponentScore = (TextView) findViewById(R.id.text_opponent_score);
        mOpponentProgressScore = (ProgressBar) findViewById(R.id.progress_opponent_score);

        // Score Animation init
        mMyScore.setText("0");
        // Both scores and bars start at zero. increaseProgressBar later animates from the bar's
        // current progress, so these values are the starting point of the first animation.
        mOpponentScore.setText("0");
        mMyProgressScore.setProgress(0);
        mOpponentProgressScore.setProgress(0);

        mRoundTextView.setText("");

        // Topic id, topic name and challenge id come from the launching intent. The topic name is
        // also used in the tracking events and in the result bundle.
        playingTopicId = getIntent().getStringExtra("key_topic_id");
        playingTopicName = getIntent().getStringExtra("key_topic_name");
        challengeId = getIntent().getStringExtra("key_challenge_id");
        ((TextView) findViewById(R.id.text_topic_name)).setText(playingTopicName);
        AppHelper.sendTrackingEvent(getTracker(), "Challenge Game", "play_" + playingTopicName);
        mMyName.setText(MyProfile.getName());
        AppHelper.showImage(MyProfile.getAvatarUrl(), mMyAvatar);
        AppHelper.showTitle(MyProfile.getTitle(), mMyTitle, mMyTitleIcon);

        // Init Opponent Info
        MyProfile.listQuestionsId.clear();
        // MyProfile.getCurrentOpponent() is dereferenced, so the opponent must be set before this
        // screen is launched.
        mOpponentName.setText(MyProfile.getCurrentOpponent().getName());
        AppHelper.showImage(MyProfile.getCurrentOpponent().getAvatarUrl(), mOpponentAvatar);
        AppHelper.showTitle(MyProfile.getCurrentOpponent().getTitle(), mOpponentTitle, mOpponentTitleIcon);

        // The answers and the question stay hidden until showQuestionOnScreen fades them in.
        mLayoutAnswerButton.setVisibility(View.INVISIBLE);
        mQuestionTextView.setVisibility(View.INVISIBLE);
        firstPlay = getIntent().getBooleanExtra("FIRST_PLAY", false);
    }

    @Override
    protected void onResume() {
        // Music starts on every resume, but the match start is guarded by sendGameStart.
        super.onResume();
        startPlayMusic();
        if(!sendGameStart){
            // Sends message type 35 with no data and clears the static lists for question ids and
            // points of both players, so the result lists start empty for this match.
            NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 35, null));
            MyProfile.listQuestionsId.clear();
            MyProfile.listMyPoints.clear();
            MyProfile.listOpponentPoints.clear();
            sendGameStart = true;
        }
    }

    /**
     * Prepares the screen for one question and chains four animations: the round text fades in,
     * then fades out, the question fades in and the items are set up, and finally the answer
     * layout fades in and the countdown starts. Answer listeners are attached only at the end of
     * that chain, so a tap cannot come before the timer exists.
     */
    private void showQuestionOnScreen(boolean hasImage) {
        // Cancels any earlier timer and clears the answer listeners, so a countdown from the
        // previous question cannot fire now.
        resetAll();
        // On index 6 neither item is offered, whatever was used before.
        if (numOfQuestions == 6) {
            hasUse5050 = true;
            hasUseX2 = true;
        }
        timeout = false;
        // Per-question state: no answer yet, and x2 is not applied unless it is tapped during this
        // question.
        currentAns = -1;
        useX2 = 0;
        for (int i = 0; i < 4; i++) {
            mAnswerButtons[i].setVisibility(View.VISIBLE);
            mRightAnsSelected[i].setVisibility(View.INVISIBLE);
            mLeftAnsSelected[i].setVisibility(View.INVISIBLE);
        }
        // remainingTime stays 10 until the first tick, so a value is set even before the countdown
        // updates it.
        remainingTime = 10;

        // The bar restarts full and loses one unit per 100 ms tick, never going below 0.
        mTimerProgressBar.setProgress(mTimerProgressBar.getMax());
        for (int i = 0; i < 4; i++) {
            mAnswerButtons[i].setTextColor(Color.parseColor("#000000"));
            mAnswerButtons[i].setBackgroundResource(R.drawable.list_selector_white);
        }
        mQuestionTextView.setVisibility(View.INVISIBLE);
        mLayoutAnswerButton.setVisibility(View.INVISIBLE);
        // A question image is hidden until the round text fades out and is shown in that listener.
        if (hasImage) {
            mQuestionImage.setVisibility(View.INVISIBLE);
        }

        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Runs when the round text has faded out. It removes the round text from the layout and
        // starts the fade-in of the question.
        fadeOut.setAnimationListener(new MyAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                mRoundTextView.setVisibility(View.GONE);
                if (hasImage) {
                    mQuestionImage.setVisibility(View.VISIBLE);
                }
                final Animation qFadeIn = AnimationUtils.loadAnimation(SoloPlayActivity.this, R.anim.fade_in);
                qFadeIn.setAnimationListener(new MyAnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        mQuestionTextView.setVisibility(View.VISIBLE);
                        // use x2 item
                        if (!hasUseX2) {
                            layoutBlockX2.setVisibility(View.GONE);
                            mX2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    useX2 = 1;
                                    layoutBlockX2.setVisibility(View.VISIBLE);
                                    hasUseX2 = true;
                                    AppHelper.sendTrackingEvent(getTracker(), "Use Item", "x2");
                                }
                            });
                        } else {
                            // A cleared listener keeps a used x2 item from firing again.
                            mX2.setOnClickListener(null);
                        }

                        // use 50-50 item
                        if (!hasUse5050) {
                            layoutBlock5050.setVisibility(View.GONE);
                            m5050.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    hasUse5050 = true;
                                    NetworkUtils.sendMessageToServer(app.getSession(),
                                            new NetworkMessage((byte) 63, String
                                                    .valueOf(numOfQuestions)));
                                    layoutBlock5050.setVisibility(View.VISIBLE);
                                    AppHelper.sendTrackingEvent(getTracker(), "Use Item", "50_50");
                                }
                            });
                        } else {
                            // A cleared listener keeps a used 50-50 item from firing again.
                            m5050.setOnClickListener(null);
                        }

                        // Answer buttons show, then the countdown starts
                        final Animation lFadeIn = AnimationUtils.loadAnimation(SoloPlayActivity.this, R.anim.fade_in);
                        // The answers appear 500 ms after the question and fade in over 300 ms;
                        // the end of this animation starts the countdown.
                        lFadeIn.setDuration(300);
                        lFadeIn.setStartOffset(500);
                        lFadeIn.setAnimationListener(new MyAnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                for (int i = 0; i < 4; i++) {
                                    final int j = i;
                                    // Answer tap: it disables all four buttons and records
                                    // currentAns, cancels the timer and sends type 43 as
                                    // answer;index;seconds;x2. For example, answer 2 on index 3
                                    // with 7 seconds left and x2 used gives "2;3;7;1".
                                    mAnswerButtons[i].setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The seconds are read before the timer is cancelled,
                                            // so they match the moment of the tap.
                                            final int rt = remainingTime;
                                            mAnswerButtons[j].setTextColor(getResources().getColor(
                                                    R.color.black50PercentColor));
                                            mLeftAnsSelected[j].setVisibility(View.VISIBLE);
                                            // All listeners are cleared on the first tap, so only
                                            // one answer is sent per question; every button takes
                                            // the pressed background.
                                            for (int i = 0; i < 4; i++) {
                                                mAnswerButtons[i].setOnClickListener(null);
                                                mAnswerButtons[i]
                                                        .setBackgroundResource(R.drawable.textview_white_rounded_pressed);
                                            }
                                            currentAns = j;
                                            AppHelper.releaseSubmusic();
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            NetworkUtils.sendMessageToServer(app.getSession(),
                                                    new NetworkMessage((byte) 43
                                                            ,currentAns + ";" + numOfQuestions + ";" + rt + ";" + useX2));
                                            // Showing both overlays again keeps the items from
                                            // being used after answering.
                                            layoutBlock5050.setVisibility(View.VISIBLE);
                                            layoutBlockX2.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                for (int i = 0; i < 4; i++) {
                                    mAnswerButtons[i].setVisibility(View.VISIBLE);
                                }
                                mLayoutAnswerButton.setVisibility(View.VISIBLE);
                                mTimerProgressBar.setVisibility(View.VISIBLE);
                                mTimerTextView.setVisibility(View.VISIBLE);
                                // 11000 ms with 100 ms ticks, and seconds are taken with integer
                                // division. The first tick, near 10999 ms, shows 10; the last
                                // second shows 0 until onFinish.
                                timer = new CountDownTimer(11000, 100) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        remainingTime = (int) (millisUntilFinished / 1000);
                                        // startSubMusic is called on each tick while the value is
                                        // 5, unless the player is leaving.
                                        if (remainingTime == 5 && !backpressed) {
                                            AppHelper.startSubMusic(SoloPlayActivity.this, 5, true, false);
                                        }
                                        mTimerTextView.setText(String.valueOf(remainingTime));
                                        if (mTimerProgressBar.getProgress() > 0) {
                                            mTimerProgressBar.setProgress(mTimerProgressBar.getProgress() - 1);
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        // On timeout the answer is -1 and the seconds sent are the
                                        // constant 10, e.g. "-1;4;10;0" on index 4 without x2.
                                        timeout = true;
                                        mTimerTextView.setText("0");
                                        // Listeners are cleared so that a late tap cannot send a
                                        // second answer.
                                        for (int i = 0; i < 4; i++) {
                                            mAnswerButtons[i].setOnClickListener(null);
                                        }
                                        currentAns = -1;
                                        NetworkUtils.sendMessageToServer(app.getSession(),
                                                new NetworkMessage((byte) 43, currentAns + ";"
                                                        + numOfQuestions + ";10" + ";" + useX2));
                                        layoutBlock5050.setVisibility(View.VISIBLE);
                                        layoutBlockX2.setVisibility(View.VISIBLE);
                                        AppHelper.releaseSubmusic();
                                    }
                                }.start();
                            }
                        });
                        // Starting this animation runs the rest of the chain: the answers become
                        // visible, listeners are attached and the timer starts.
                        mLayoutAnswerButton.startAnimation(lFadeIn);

                    }
                });
                // The question fades in; its end listener sets up the items and the answers.
                mQuestionTextView.startAnimation(qFadeIn);
            }
        });
        fadeIn.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the round text has faded in, it fades out at once; that end listener
                // continues the chain.
                mRoundTextView.startAnimation(fadeOut);
                mRoundTextView.setVisibility(View.VISIBLE);
            }
        });
        // The chain starts with the round text fading in.
        mRoundTextView.startAnimation(fadeIn);
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving. The dialog cannot be cancelled, so one of its two
        // buttons must be pressed; the back key alone does not finish the activity.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_disconnect);
        dialog.setCancelable(false);
        TextView info = (TextView) dialog.findViewById(R.id.text);
        info.setText("Muốn hủy thách đấu hả?");

        Button okButton = (Button) dialog.findViewById(R.id.button_ok);
        okButton.setText("Chuẩn rồi");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm: it marks the player as leaving, stops the timer and listeners, sends
                // type 36 and releases the sub music. It sets MyProfile.continueMusic and then
                // goes home.
                backpressed = true;
                resetAll();
                AppHelper.sendTrackingEvent(getTracker(), "Challenge Game", "cancel_" + playingTopicName + "_when_play");
                NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 36
                        , null));
                AppHelper.releaseSubmusic();
                MyProfile.continueMusic = true;
                dialog.dismiss();
                AppHelper.gotoHome(SoloPlayActivity.this);
            }
        });

        Button tryButton = (Button) dialog.findViewById(R.id.button_cancel);
        tryButton.setText("Ko, nhầm tí");
        tryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The second button only closes the dialog, so the match continues.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void addDefaultHandlerToSession(@NotNull Session session) {
        AbstractSessionEventHandler h = new AbstractSessionEventHandler(session) {

            @Override
            public void onDataIn(@NotNull Event event) {

                // Only sources of type ArrayValue are decoded, and a message that cannot be
                // decoded is ignored.
                if (event.getSource() instanceof ArrayValue) {
                    NetworkMessage incomingNetworkMessage = NetworkUtils.getIncomingNetworkMessage(event);
                    if (incomingNetworkMessage == null) {
                        return;
                    }
                    byte type = incomingNetworkMessage.getType();
                    String data = incomingNetworkMessage.getData();
                    switch (type) {
                        // Result with only the player's part: "rightAnswer;score". Data with any
                        // other number of fields is ignored, and a field that is not a number
                        // makes parseInt throw.
                        case 88: {
                            String[] receivedData = data.split(";");
                            if (receivedData.length == 2) {
                                final int rightAnswer = Integer.parseInt(receivedData[0]);
                                final int playerScore = Integer.parseInt(receivedData[1]);
                                // The score is added to the static list before the UI update.
                                MyProfile.listMyPoints.add(playerScore);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Compares the local currentAns with the right answer. On
                                        // a match it plays sound 7 and moves the bar, e.g. a score
                                        // of 120 gives 120 * 100 / 180 = 66; otherwise it vibrates
                                        // for 400 ms if vibration is on and plays sound 9.
                                        if (currentAns == rightAnswer) {
                                            AppHelper.startSubMusic(SoloPlayActivity.this, 7, true, false);
                                            mMyScore.setText(String.valueOf(playerScore));
                                            int from = mMyProgressScore.getProgress();
                                            int to = playerScore * 100 / MAX_POINT_PER_MATCH;
                                            increaseProgressBar(mMyProgressScore, from, to);
                                        } else {
                                            if (MyProfile.isVibrateOn) {
                                                Vibrator v = (Vibrator) getApplicationContext().getSystemService(
                                                        Context.VIBRATOR_SERVICE);
                                                v.vibrate(400);
                                            }
                                            AppHelper.startSubMusic(SoloPlayActivity.this, 9, true, false);
                                        }
                                        // The choice is marked only when the player answered,
                                        // since -1 is not an array index.
                                        if (currentAns != -1) {
                                            mLeftAnsSelected[currentAns].setVisibility(View.VISIBLE);
                                        }
                                        setRightAnsButton(rightAnswer);

                                        // cat anh
                                        mRootLayout.setDrawingCacheEnabled(true);
                                        mRootLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                                        Bitmap bm = mRootLayout.getDrawingCache();
                                        MyProfile.listQuestionsId.add(new GalleryQuestion(listQuestions.get(
                                                numOfQuestions).getId(), null));
                                        AppHelper.saveImage(SoloPlayActivity.this, bm,
                                                "ques" + numOfQuestions + ".jpg");

                                        // Every wrong answer still visible fades out over 1500 ms
                                        // after a 200 ms delay and is then hidden. Buttons already
                                        // hidden, for example by 50-50, are skipped.
                                        for (int i = 0; i < 4; i++) {
                                            if (i != rightAnswer) {
                                                final Button btn = mAnswerButtons[i];
                                                Animation fadeout = new AlphaAnimation(1, 0);
                                                fadeout.setAnimationListener(new MyAnimationListener() {
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        btn.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                                fadeout.setStartOffset(200);
                                                fadeout.setDuration(1500);
                                                if (btn.getVisibility() == View.VISIBLE) {
                                                    btn.startAnimation(fadeout);
                                                }
                                            }
                                        }
                                        // After 2 seconds, indices 0 to 5 move to the entry at
                                        // index + 1; index 6 sends type 94 instead of showing
                                        // another question.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (numOfQuestions < 6) {
                                                    showQuestion(listQuestions.get(numOfQuestions + 1));
                                                } else {
                                                    NetworkUtils.sendMessageToServer(app.getSession(),
                                                            new NetworkMessage(
                                                                    (byte) 94, null));
                                                }
                                            }
                                        }, 2000);
                                    }
                                });

                            }
                            break;
                        }
                        // Reply to 50-50: "a;b", the two answer indices to hide.
                        case 64: {
                            final String[] wrongAns = data.split(";");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAnswerButtons[Integer.parseInt(wrongAns[0])].setVisibility(View.INVISIBLE);
                                    mAnswerButtons[Integer.parseInt(wrongAns[1])].setVisibility(View.INVISIBLE);
                                }
                            });
                            break;
                        }
                        // Result with both players:
                        // "right;mine;myScore;opponentAnswer;opponentScore". It needs exactly five
                        // fields and appends both scores to the static lists.
                        case 89: {
                            String[] receivedData = data.split(";");
                            if (receivedData.length == 5) {
                                final int rightAnswer = Integer.parseInt(receivedData[0]);
                                final int myAnswer = Integer.parseInt(receivedData[1]);
                                final int playerScore = Integer.parseInt(receivedData[2]);
                                final int opponentAnswer = Integer.parseInt(receivedData[3]);
                                final int opponentScore = Integer.parseInt(receivedData[4]);
                                MyProfile.listMyPoints.add(playerScore);
                                MyProfile.listOpponentPoints.add(opponentScore);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the answer reported by the server, not currentAns.
                                        // A right answer plays sound 7 and moves the bar; a wrong
                                        // answer only marks the choice. No answer (-1) vibrates
                                        // and plays sound 9.
                                        if (myAnswer != -1) {
                                            if (myAnswer == rightAnswer) {
                                                AppHelper.startSubMusic(SoloPlayActivity.this, 7, true, false);
                                                mMyScore.setText(String.valueOf(playerScore));
                                                int from = mMyProgressScore.getProgress();
                                                int to = playerScore * 100 / MAX_POINT_PER_MATCH;
                                                increaseProgressBar(mMyProgressScore, from, to);
                                            }
                                            mLeftAnsSelected[myAnswer].setVisibility(View.VISIBLE);
                                        } else {
                                            if (MyProfile.isVibrateOn) {
                                                Vibrator v = (Vibrator) getApplicationContext().getSystemService(
                                                        Context.VIBRATOR_SERVICE);
                                                v.vibrate(400);
                                            }
                                            AppHelper.startSubMusic(SoloPlayActivity.this, 9, true, false);
                                        }
                                        // The opponent's choice is coloured and marked, and the
                                        // opponent's score and bar are updated, only when the
                                        // opponent answered.
                                        if (opponentAnswer != -1) {
                                            mAnswerButtons[opponentAnswer].setTextColor(getResources().getColor(
                                                    R.color.opponent_answer));
                                            mRightAnsSelected[opponentAnswer].setVisibility(View.VISIBLE);
                                            mOpponentScore.setText(String.valueOf(opponentScore));
                                            int op_from = mOpponentProgressScore.getProgress();
                                            int op_to = opponentScore * 100 / MAX_POINT_PER_MATCH;
                                            increaseProgressBar(mOpponentProgressScore, op_from, op_to);
                                        }
                                        setRightAnsButton(rightAnswer);

                                        // cat anh
                                        mRootLayout.setDrawingCacheEnabled(true);
                                        mRootLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                                        Bitmap bm = mRootLayout.getDrawingCache();
                                        MyProfile.listQuestionsId.add(new GalleryQuestion(listQuestions.get(
                                                numOfQuestions).getId(), null));
                                        AppHelper.saveImage(SoloPlayActivity.this, bm,
                                                "ques" + numOfQuestions + ".jpg");

                                        // Same fade-out of the wrong answers as in case 88.
                                        for (int i = 0; i < 4; i++) {
                                            if (i != rightAnswer) {
                                                final Button btn = mAnswerButtons[i];
                                                Animation fadeout = new AlphaAnimation(1, 0);
                                                fadeout.setAnimationListener(new MyAnimationListener() {
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        btn.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                                fadeout.setStartOffset(200);
                                                fadeout.setDuration(1500);
                                                if (btn.getVisibility() == View.VISIBLE) {
                                                    btn.startAnimation(fadeout);
                                                }
                                            }
                                        }
                                        // Same hand-over as in case 88: after 2 seconds the next
                                        // question, or type 94 after index 6.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (numOfQuestions < 6) {
                                                    showQuestion(listQuestions.get(numOfQuestions + 1));
                                                } else {
                                                    NetworkUtils.sendMessageToServer(app.getSession(),
                                                            new NetworkMessage(
                                                                    (byte) 94, null));
                                                }
                                            }
                                        }, 2000);
                                    }
                                });
                            }
                            break;
                        }
                        // Shown when this message type arrives, e.g. after an item request; the
                        // toast is posted to the UI thread.
                        case 60:
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SoloPlayActivity.this, "Không đủ tiền!", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                            break;
                        case 40: {
                            // A question list without data shows an error dialog and stops here.
                            if (data == null) {
                                AppHelper.showSomethingWrongDialog(SoloPlayActivity.this, "Có lỗi xảy ra!");
                                return;
                            }
                            // Strips the extra escaping before parsing. The text \\" first becomes
                            // \" and then becomes ", so doubly escaped quotes end up as plain JSON
                            // quotes.
                            data = data.replace("\\\\\"", "\\\"");
                            data = data.replace("\\\"", "\"");
                            Type listType = new TypeToken<ArrayList<ReturnQuestion>>() {
                            }.getType();
                            Gson gson = new Gson();

                            final List<ReturnQuestion> returnQuestionsFinal = gson.fromJson(data, listType);
                            // Set to the list size first; the thread below recounts it as the
                            // number of questions with an image URL.
                            maxImage = returnQuestionsFinal.size();
                            // Question images are downloaded off the UI thread before the match starts
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The counters are reset inside the thread before it counts,
                                    // so the banner shows successful downloads over questions with
                                    // images.
                                    maxImage = 0;
                                    numImagesLoaded = 0;
                                    for (int i = 0; i < returnQuestionsFinal.size(); i++) {
                                        ReturnQuestion ques = returnQuestionsFinal.get(i);
                                        if (ques.getImageUrl() != null) {
                                            maxImage++;
                                        }
                                    }

                                    // Builds one Question per entry, in server order, copying the
                                    // first four answers, so each entry needs at least four. An
                                    // image is downloaded in this thread and decoded with
                                    // BitmapFactory.
                                    for (int i = 0; i < returnQuestionsFinal.size(); i++) {
                                        ReturnQuestion ques = returnQuestionsFinal.get(i);
                                        Question q = new Question();
                                        q.setIndex(ques.getIndex());
                                        q.setId(ques.getId());
                                        q.setContent(ques.getContent());
                                        String[] ans = {ques.getAnswers()[0], ques.getAnswers()[1],
                                                ques.getAnswers()[2], ques.getAnswers()[3]};
                                        q.setAnswers(ans);
                                        if (ques.getImageUrl() != null) {
                                            try {
                                                URL aURL = new URL(ques.getImageUrl());
                                                URLConnection conn = aURL.openConnection();
                                                // The stream is closed in the finally block, even
                                                // when decoding throws.
                                                InputStream is = conn.getInputStream();
                                                try {
                                                    Bitmap bmp = BitmapFactory.decodeStream(is);
                                                    q.setImage(bmp);
                                                } finally {
                                                    is.close();
                                                }
                                                // Only successful downloads are counted, so the
                                                // banner can stay below the total, e.g. "Tải ảnh
                                                // 2/3" when one of three images fails.
                                                numImagesLoaded++;
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        mRoundTextView.setText("Tải ảnh " + numImagesLoaded + "/"
                                                                + maxImage);
                                                    }
                                                });
                                            } catch (MalformedURLException e1) {
                                                e1.printStackTrace();
                                            } catch (IOException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        listQuestions.add(q);
                                    }
                                    // Sends type 111 once every question is in the list; the
                                    // server's reply, type 112, starts the match.
                                    NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage(
                                            (byte) 111, null));
                                }
                            }).start();
                            break;
                        }

                        // Final result with six fields: match id, result, match score, finish
                        // bonus, victory bonus and total. These go in a bundle that opens
                        // MainActivity on the result fragment, and this activity then finishes.
                        // With any other number of fields the screen stays open.
                        case 51: {
                            Intent i = new Intent(SoloPlayActivity.this, MainActivity.class);
                            String[] receivedData = data.split(";");
                            Bundle myData = new Bundle();
                            if (receivedData.length == 6) {
                                String matchId = receivedData[0];
                                String myResult = receivedData[1];
                                String matchScore = receivedData[2];
                                String finishBonus = receivedData[3];
                                String victoryBonus = receivedData[4];
                                String totalScore = receivedData[5];
                                myData.putInt("key_display_fragment_index", AppConfig.FRAGMENT_PLAY_RESULT_INDEX);
                                myData.putString("key_topic_name", playingTopicName);
                                myData.putString("key_topic_id", playingTopicId);
                                myData.putString("key_match_id", matchId);
                                myData.putString("key_my_match_result", myResult);
                                myData.putString("key_match_score", matchScore);
                                myData.putString("key_finish_bonus", finishBonus);
                                myData.putString("key_victory_bonus", victoryBonus);
                                myData.putString("key_total_score", totalScore);
                                i.putExtras(myData);
                                startActivity(i);
                                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                                finish();
                            }
                            break;
                        }
                        // Shows the message that another device is logged in to this account.
                        case 100:
                            AppHelper.showSomethingWrongDialog(SoloPlayActivity.this, "Có máy khác đăng nhập tài khoản này!");
                            break;
                        case 86:
                            // When the data equals this challenge id, it shows the info dialog and
                            // stops the timer and the answer buttons.
                            if (challengeId.equals(incomingNetworkMessage.getData())) {
                                AppHelper.showInfoDialog(SoloPlayActivity.this, "Thách đấu đã bị từ chối!");
                                resetAll();
                            }
                            break;
                        case 95:
                            // Only for this challenge, and not after the player chose to leave.
                            // The flag limits the dialog to one showing.
                            if (challengeId.equals(incomingNetworkMessage.getData()) && !backpressed
                                    && !cannotFoundChallenge) {
                                showCannotFindChallengeDialog(challengeId);
                                cannotFoundChallenge = true;
                            }
                            break;
                        case 98:
                            AppHelper.showCannotConnectDialog(SoloPlayActivity.this);
                            break;
                        // Starts the match with the first question; an empty list shows an error
                        // dialog instead.
                        case 112: {
                            if (listQuestions.size() == 0) {
                                AppHelper.showSomethingWrongDialog(SoloPlayActivity.this, "Có lỗi xảy ra!");
                                break;
                            }
                            Question q = listQuestions.get(0);
                            showQuestion(q);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
        // The handler is added to the session passed in.
        session.addHandler(h);
    }

    /**
     * Gives the right answer a green background and white text; rightAnswer must be 0 to 3.
     */
    private void setRightAnsButton(final int rightAnswer) {
        mAnswerButtons[rightAnswer].setBackgroundResource(R.drawable.button_pressed_green);
        mAnswerButtons[rightAnswer].setTextColor(Color.parseColor("#ffffff"));
    }

    @SuppressWarnings("unused")
    private void wrongAnsAnimation(final int myScore) {
        mMyProgressScore.setProgress(mMyProgressScore.getMax());
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mMyProgressScore.setProgress(myScore);
            }
        }, 50);
    }

    /**
     * Sets numOfQuestions at once, on the calling thread, and then fills the views on the UI
     * thread. Index 0 to 5 shows "Lượt 1" to "Lượt 6", and index 6 shows "Lượt 7" with the x2
     * text.
     */
    private void showQuestion(Question q) {
        numOfQuestions = q.getIndex();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (numOfQuestions < 6) {
                    mRoundTextView.setText("Lượt " + (numOfQuestions + 1));
                } else {
                    mRoundTextView.setText("Lượt 7\nx2 điểm");
                }
                mQuestionTextView.setText(q.getContent());
                // Heights are given in dp and converted with the screen density; with density 2 an
                // image question gets 20 * 2 = 40 px (50 dp on a large screen) and a text-only
                // question 120 * 2 = 240 px.
                float density = getResources().getDisplayMetrics().density;
                int height = 20;
                if (AppHelper.isScreenLarge(SoloPlayActivity.this)) {
                    height = 50;
                }

                boolean hasImage = false;
                // With an image, the question text is short and the answer rows are horizontal;
                // without one, the image is GONE, the text area is tall and the rows are vertical.
                if (q.getImage() != null) {
                    mQuestionImage.setImageBitmap(q.getImage());
                    mQuestionTextView.setHeight((int) (height * density));
                    mAnsLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    mAnsLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    hasImage = true;
                } else {
                    mQuestionImage.setVisibility(View.GONE);
                    mQuestionTextView.setHeight((int) (120 * density));
                    mAnsLayout1.setOrientation(LinearLayout.VERTICAL);
                    mAnsLayout2.setOrientation(LinearLayout.VERTICAL);
                }

                for (int i = 0; i < 4; i++) {
                    mAnswerButtons[i].setText(q.getAnswers()[i]);
                }

                // The timer display is reset here as well, so the previous question's last value
                // is not seen during the banner.
                mTimerProgressBar.setProgress(mTimerProgressBar.getMax());
                mTimerTextView.setText("10");
                showQuestionOnScreen(hasImage);
            }
        });
    }

    /**
     * Animates a bar from one value to another over 600 ms with ProgressAnimation, then sets the
     * final value when the animation ends. It starts only when the bar has no animation, or its
     * animation reports ended and not started; in any other case the bar keeps its value.
     */
    private void increaseProgressBar(@NotNull final ProgressBar view, final int from, final int to) {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (view.getAnimation() == null || (view.getAnimation().hasEnded() && !view.getAnimation().hasStarted())) {
                    Animation anim = new ProgressAnimation(view, from, to);
                    anim.setDuration(600);
                    anim.setAnimationListener(new MyAnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setProgress(to);
                        }
                    });
                    view.startAnimation(anim);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        // The reconnect dialog is closed before the activity pauses, if one exists.
        if (reconnectDialog != null) {
            reconnectDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Called by EventBus while registered between onStart and onStop. The data is split on commas;
     * type 7 compares the second field with the challenge id and needs at least two fields. Types
     * 2, 1 and 6 raise the counters at indexes 0, 4 and 6.
     */
    public void onEvent(NotificationEvent event) {
        String[] data = event.getData().split(",");
        if (event.getType() == 7) {
            String challengestring = data[1];
            if (challengeId.equals(challengestring)) {
                AppHelper.showInfoDialog(SoloPlayActivity.this, "Thách đấu đã bị từ chối!");
                resetAll();
            }
        } else if (event.getType() == 2) {
            app.increaseNaviNew(0);
        } else if (event.getType() == 1) {
            app.increaseNaviNew(4);
        } else if (event.getType() == 6) {
            app.increaseNaviNew(6);
        }
    }

    /**
     * Stops the countdown and clears the four answer listeners; the buttons stay visible but no
     * longer send anything.
     */
    private void resetAll() {
        if (timer != null) {
            timer.cancel();
        }
        for (int i = 0; i < 4; i++) {
            mAnswerButtons[i].setOnClickListener(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so events arrive only while
        // the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void showCannotFindChallengeDialog(String challengeId) {
        // Marks the game room as disconnected before the dialog is posted to the UI thread.
        MyProfile.setGameRoomConnected(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SoloPlayActivity.this == null) {
                    return;
                }
                // A dialog that cannot be cancelled; its only button releases the sub music and
                // returns home.
                final Dialog dialog = new Dialog(SoloPlayActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_info);
                dialog.setCancelable(false);
                TextView info = (TextView) dialog.findViewById(R.id.text);
                info.setText("Thách đấu đã bị hủy bỏ!");

                Button okButton = (Button) dialog.findViewById(R.id.button_ok);
                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SubMusicManager.release();
                        dialog.dismiss();
                        AppHelper.gotoHome(SoloPlayActivity.this);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the drawables under the root layout and then asks the runtime twice for a
        // garbage collection.
        AppHelper.unbindDrawables(findViewById(R.id.layout_root));
        System.gc();
        Runtime.getRuntime().gc();
    }

}
