/*
 * Runs one tower-climb quiz game, in which the server sends questions one at a time and the player
 * answers each within a timed window. When the screen first resumes it sends a type 67 message.
 * Type 40 messages carry a question, which showQuestion and showQuestionOnScreen display through a
 * chain of fade animations before the answer buttons and countdown are enabled. The player's
 * answer, or a timeout, goes out as a type 43 message. A type 44 reply reveals the right answer,
 * updates the wrong-answer count and, after two seconds, asks for the next question. A type 51
 * message ends the game by opening MainActivity on the tower result screen.
 */
package mobi.ixvolio.thachdau;

import android.app.Dialog;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.makeramen.RoundedImageView;

import de.greenrobot.event.EventBus;

import io.nadron.client.app.Session;
import io.nadron.client.event.Event;
import io.nadron.client.event.impl.AbstractSessionEventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.model.NotificationEvent;
import mobi.ixvolio.thachdau.model.Question;
import mobi.ixvolio.thachdau.model.ReturnQuestion;
import mobi.ixvolio.thachdau.util.AppConfig;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.MyAnimationListener;
import mobi.ixvolio.thachdau.util.NetworkUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Screen state is shared between the UI thread and the session handler. The handler marshals
 * display work through runOnUiThread, while plain fields such as currentAns, numOfQuestions and
 * numWrongAns are read from both sides.
 */
public class ClimbTowerActivity extends BaseActivity {
    public static final String TAG = "ClimbTowerActivity";
    /**
     * Compared against the server-supplied question index after each answer, to choose between
     * message 90 and message 94.
     */
    public static final int MAX_NUM_QUESTION = 100;

    //UI
    private View mRootLayout;
    private RoundedImageView mMyAvatar;
    private ImageView mMyTitleIcon;
    private TextView  mMyName;
    private TextView  mMyTitle;
    private TextView  mRoundTextView;
    private TextView  mQuestionTextView;
    private TextView  mRewardText;
    private Button [] mAnswerButtons;
    private ImageView [] mLeftAnsSelected;
    private ImageView [] mRightAnsSelected;
    private ProgressBar mTimerProgressBar;
    private TextView mTimerTextView;
    private View mLayoutAnswerButton;
    private ImageView mQuestionImage;
    private TextView  mNumWrongAns;
    private TextView  mNumFloor;
    private View layoutBlock5050;
    private View layoutBlockX2;
    private LinearLayout mAnsLayout1;
    private LinearLayout mAnsLayout2;

    //Timer
    private CountDownTimer timer;
    private int remainingTime;
    /**
     * Index 0–3 of the button the player pressed for the current question, or -1 when no answer
     * was given or the timer ran out.
     */
    private int currentAns = -1;
    boolean receiveRightAns = false;

    /**
     * Created in onCreate, but no code here reads or adds to it.
     */
    List<Question> listQuestions;
    /**
     * Holds the index of the last question shown, taken from Question.getIndex(), not a local
     * count. It is sent back with each answer and checked against MAX_NUM_QUESTION.
     */
    private int numOfQuestions;
    /**
     * Ensures message 67 is sent only once per activity instance, even when onResume runs again
     * after a pause.
     */
    private boolean sendGameStart;

    /**
     * Count of answers judged wrong, including timeouts. showQuestion stops displaying new
     * questions once it reaches 3.
     */
    int numWrongAns   = 0;
    /**
     * Local counter, incremented each time a question is put on screen. It is separate from
     * numOfQuestions, which comes from the server.
     */
    int numFloor      = 0;
    /**
     * Set when the player confirms quitting, so the countdown no longer starts the warning sound.
     */
    boolean backpressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_tower);
        AppHelper.releaseSubmusic();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        numOfQuestions = 0;
        listQuestions = new ArrayList<Question>();

        mRootLayout = findViewById(R.id.layout_root);
        mRootLayout.setBackgroundResource(R.drawable.leo_thap_bg);

        mLayoutAnswerButton = findViewById(R.id.layout_answer);
        mAnsLayout1 = (LinearLayout) findViewById(R.id.layout_answer_button);
        mAnsLayout2 = (LinearLayout) findViewById(R.id.layout_answer_button2);
        mQuestionImage = (ImageView) findViewById(R.id.image_question);
        mRewardText = (TextView) findViewById(R.id.text_reward);
        mRoundTextView = (TextView) findViewById(R.id.text_round);

        layoutBlock5050 = findViewById(R.id.layout_block_50_50);
        layoutBlockX2 = findViewById(R.id.layout_block_x2);
        layoutBlock5050.setVisibility(View.VISIBLE);
        layoutBlockX2.setVisibility(View.VISIBLE);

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
        mTimerTextView =    (TextView) findViewById(R.id.text_timer);
        mMyAvatar = (RoundedImageView) findViewById(R.id.image_my_avatar);
        mMyName =   (TextView) findViewById(R.id.text_my_name);
        mMyTitle =  (TextView) findViewById(R.id.text_my_title);
        mMyTitleIcon = (ImageView) findViewById(R.id.image_my_title);
        mNumWrongAns = (TextView) findViewById(R.id.text_num_wrong_ans);
        mNumFloor = (TextView) findViewById(R.id.text_num_floor);

        mRoundTextView.setText("Đợi tí");
        mRewardText.setText("Thưởng:\n+" + 1);

        AppHelper.sendTrackingEvent(getTracker(),
                "Climb Tower", "climb_tower");

        mMyName.setText(MyProfile.getName());
        AppHelper.showImage(MyProfile.getAvatarUrl(), mMyAvatar);
        AppHelper.showTitle(MyProfile.getTitle(), mMyTitle, mMyTitleIcon);
        // The shared question-id list on MyProfile is cleared so it starts empty for this climb.
        // onResume clears it again right before the type 67 message is sent.
        MyProfile.listQuestionsId.clear();
        mLayoutAnswerButton.setVisibility(View.INVISIBLE);
        mQuestionTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPlayMusic();

        // Guarding with sendGameStart means returning from another screen or app does not send
        // message 67 a second time.
        if(!sendGameStart) {
            MyProfile.listQuestionsId.clear();
            NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 67, null));
            sendGameStart = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to onStart/onStop, so NotificationEvents are delivered only while
        // the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Maps notification types to navigation badge slots: 2 goes to slot 0, 1 to slot 4 and 6 to
     * slot 6. Any other type is ignored.
     */
    public void onEvent(NotificationEvent event) {
        if(event.getType() == 2) {
            app.increaseNaviNew(0);
        } else if(event.getType() == 1) {
            app.increaseNaviNew(4);
        } else if(event.getType() == 6) {
            app.increaseNaviNew(6);
        }
    }

    /**
     * Resets per-question state, then runs an animation chain. The round label fades in, then
     * fades out, then the question text fades in. After a 500 ms offset the answer buttons fade in
     * over 300 ms. Click listeners and the countdown are attached only at the end, so taps during
     * the animations do nothing.
     */
    private void showQuestionOnScreen(final boolean hasImage) {
        numFloor++;
        mNumFloor.setText("Tầng " + numFloor);

        mNumWrongAns.setText("Sai: " + numWrongAns + "/3");

        // Cancels any countdown left from the previous question, so its onFinish cannot send a
        // stale timeout for the new one.
        if(timer!=null) {
            timer.cancel();
        }

        // currentAns goes back to -1 so that a timeout or a type 44 reply for this question treats
        // it as unanswered until a button is pressed.
        receiveRightAns = false;
        currentAns = -1;

        for(int i=0; i< 4; i++) {
            mAnswerButtons[i].setVisibility(View.VISIBLE);
            mRightAnsSelected[i].setVisibility(View.INVISIBLE);
            mLeftAnsSelected[i].setVisibility(View.INVISIBLE);
        }
        // remainingTime starts at 10 so a tap right after the buttons appear reports 10 seconds
        // before the first tick updates it.
        remainingTime = 10;
        mTimerProgressBar.setProgress(mTimerProgressBar.getMax());

        for(int i=0; i<4; i++) {
            mAnswerButtons[i].setTextColor(Color.parseColor("#000000"));
            mAnswerButtons[i].setBackgroundResource(R.drawable.list_selector_white);
        }

        mQuestionTextView.setVisibility(View.INVISIBLE);
        mLayoutAnswerButton.setVisibility(View.INVISIBLE);

        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        fadeOut.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The round label is removed from the layout before the question appears. The
                // image is shown only when showQuestion found a bitmap, and showQuestion itself
                // sets it GONE when there is none.
                mRoundTextView.setVisibility(View.GONE);

                if(hasImage) mQuestionImage.setVisibility(View.VISIBLE);

                final Animation questionFadeIn = AnimationUtils.loadAnimation(ClimbTowerActivity.this, R.anim.fade_in);
                questionFadeIn.setAnimationListener(new MyAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        mQuestionTextView.setVisibility(View.VISIBLE);
                        Animation buttonFadeIn = AnimationUtils.loadAnimation(ClimbTowerActivity.this, R.anim.fade_in);
                        buttonFadeIn.setDuration(300);
                        buttonFadeIn.setStartOffset(500);
                        buttonFadeIn.setAnimationListener(new MyAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation arg0) {

                                for (int i = 0; i < 4; i++) {
                                    final int j = i;
                                    mAnswerButtons[j].setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The seconds left are captured before the timer is
                                            // cancelled. For example, pressing button 2 on
                                            // question index 4 with 7 seconds showing sends
                                            // "2;4;7" as a type 43 message.
                                            final int rt = remainingTime;
                                            mAnswerButtons[j].setTextColor(getResources().getColor(R.color.black50PercentColor));
                                            mLeftAnsSelected[j].setVisibility(View.VISIBLE);

                                            // Every button's listener is removed on the first tap,
                                            // so only one answer per question can be sent. The
                                            // buttons stay disabled until showQuestionOnScreen
                                            // attaches new listeners for the next question.
                                            for(int k=0; k<4; k++) {
                                                mAnswerButtons[k].setOnClickListener(null);
                                                mAnswerButtons[k].setBackgroundResource(R.drawable.textview_white_rounded_pressed);
                                            }

                                            currentAns = j;
                                            AppHelper.releaseSubmusic();

                                            // The countdown is cancelled so its onFinish cannot
                                            // also send a timeout message of type 43 after this
                                            // answer.
                                            if(timer != null) {
                                                timer.cancel();
                                            }
                                            NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 43, currentAns + ";" + numOfQuestions + ";" + rt));
                                        }
                                    });
                                }

                                for (int i = 0; i < 4; i++) {
                                    mAnswerButtons[i].setVisibility(View.VISIBLE);
                                }
                                mLayoutAnswerButton.setVisibility(View.VISIBLE);

                                mTimerProgressBar.setVisibility(View.VISIBLE);
                                mTimerTextView.setVisibility(View.VISIBLE);

                                // Ticks every 100 ms over 11 seconds. Whole seconds are computed
                                // by integer division, so 10999 ms left reads as 10 and 4999 ms
                                // reads as 4. The progress bar loses one unit per tick, about 110
                                // in total, and is clamped at zero.
                                timer = new CountDownTimer(11000, 100) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        remainingTime = (int) (millisUntilFinished / 1000);

                                        // remainingTime stays at 5 for about ten ticks, so
                                        // startSubMusic is called on each of those ticks unless
                                        // the player has confirmed leaving.
                                        if (remainingTime == 5) {
                                            if (!backpressed) {
                                                AppHelper.startSubMusic(ClimbTowerActivity.this, 5, true, false);
                                            }
                                        }

                                        mTimerTextView.setText(String.valueOf(remainingTime));

                                        if (mTimerProgressBar.getProgress() > 0)
                                            mTimerProgressBar.setProgress(mTimerProgressBar.getProgress() - 1);
                                    }

                                    @Override
                                    public void onFinish() {
                                        mTimerTextView.setText("0");
                                        // With no answer given, currentAns is -1. The type 43
                                        // message then reads "-1;index;10", and its last field is
                                        // the fixed value 10 rather than the time left.
                                        currentAns = -1;
                                        for(int k=0; k<4; k++) {
                                            mAnswerButtons[k].setOnClickListener(null);
                                        }

                                        NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 43, currentAns + ";" + numOfQuestions + ";" + 10));
                                        AppHelper.releaseSubmusic();
                                    }
                                };
                                timer.start();
                            }
                        });
                        mLayoutAnswerButton.startAnimation(buttonFadeIn);
                    }
                });
                mQuestionTextView.startAnimation(questionFadeIn);
            }
        });

        fadeIn.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-out is started as soon as the fade-in ends, and the label is kept
                // visible so the fade-out plays on a shown view.
                mRoundTextView.startAnimation(fadeOut);
                mRoundTextView.setVisibility(View.VISIBLE);
            }
        });

        mRoundTextView.startAnimation(fadeIn);
    }

    @Override
    public void onBackPressed() {
        // Confirmation dialog that cannot be dismissed by tapping outside or pressing back. Only
        // its two buttons close it.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_disconnect);
        dialog.setCancelable(false);

        TextView content = (TextView) dialog.findViewById(R.id.text);
        content.setText("Bỏ cuộc ah?");

        Button okButton = (Button) dialog.findViewById(R.id.button_ok);
        okButton.setText("Đành vậy");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // backpressed is set and the timer cancelled before leaving, so no countdown sound
                // or timeout message fires after the quit message (type 36) is sent.
                backpressed = true;
                if(timer != null) {
                    timer.cancel();
                }
                dialog.dismiss();
                NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 36, null));
                AppHelper.releaseSubmusic();
                AppHelper.gotoHome(ClimbTowerActivity.this);
            }
        });

        Button tryButton = (Button) dialog.findViewById(R.id.button_cancel);
        tryButton.setText("Ko, nhầm tí");
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void addDefaultHandlerToSession(@NotNull Session session) {
        // Dispatches incoming session messages by type byte. Types 44 and 40 drive the question
        // loop, 51 ends the game, 59 and 98 show dialogs, and 34 is answered with 35. Unknown
        // types are ignored.
        AbstractSessionEventHandler sessionEventHandler = new AbstractSessionEventHandler(session) {
            @Override
            public void onDataIn(@NotNull Event event) {
                NetworkMessage networkMessage = NetworkUtils.getIncomingNetworkMessage(event);
                byte msgType = networkMessage.getType();
                String data = networkMessage.getData();

                switch (msgType) {
                    case 44:
                        receiveRightAns = true;
                        // Type 44 data is expected as "rightIndex;reward". For example, "1;3"
                        // shows a reward of +3 and marks button 1 green. Data with any other
                        // number of fields is ignored, and the question stays on screen with no
                        // next request.
                        String [] receivedData = data.split(";");
                        if(receivedData.length==2) {
                            final int rightAnswer = Integer.parseInt(receivedData[0]);
                            final int reward = Integer.parseInt(receivedData[1]);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRewardText.setText("Thưởng:\n+" + reward);

                                    // A timeout leaves currentAns at -1, which never equals a
                                    // right index of 0–3, so it counts as wrong. That increments
                                    // numWrongAns, vibrates for 400 ms if vibration is enabled,
                                    // and plays sound 9 instead of sound 7.
                                    if (currentAns == rightAnswer) {
                                        AppHelper.startSubMusic(ClimbTowerActivity.this, 7, true, false);
                                    } else {
                                        numWrongAns++;

                                        if (MyProfile.isVibrateOn) {
                                            Vibrator vibrator;
                                            vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                                            vibrator.vibrate(400);
                                        }

                                        AppHelper.startSubMusic(ClimbTowerActivity.this, 9, true, false);
                                    }
                                    // The player's pick is re-marked, since it may have been a
                                    // timeout. The check against -1 keeps the array index in
                                    // range.
                                    if (currentAns != -1) {
                                        mLeftAnsSelected[currentAns].setVisibility(View.VISIBLE);
                                    }

                                    setRightAnsButton(rightAnswer);
                                    // Each wrong button fades out over 1500 ms after a 200 ms
                                    // delay and is then made INVISIBLE. The right button stays
                                    // visible with its green highlight.
                                    for (int i = 0; i < 4; i++) {
                                        if (i != rightAnswer) {
                                            final Button btn = mAnswerButtons[i];
                                            Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
                                            fadeout.setAnimationListener(new MyAnimationListener() {
                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    btn.setVisibility(View.INVISIBLE);
                                                }
                                            });
                                            fadeout.setStartOffset(200);
                                            fadeout.setDuration(1500);
                                            btn.startAnimation(fadeout);
                                        }
                                    }

                                    // The next request waits 2000 ms so the player can see the
                                    // result. It sends 90 while the last index is below 100;
                                    // otherwise it sends 94.
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(numOfQuestions < MAX_NUM_QUESTION) {
                                                NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 90, null));
                                            } else {
                                                NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 94, null));
                                            }
                                        }
                                    }, 2000);
                                }
                            });


                        }
                        break;

                    case 51:
                        Intent i = new Intent(ClimbTowerActivity.this, MainActivity.class);
                        // Type 51 data must hold at least four ";"-separated integers: floor, best
                        // climb, reward and rank. These are passed to MainActivity as extras that
                        // select the tower result fragment.
                        String [] rData = data.split(";");

                        final int numQuestion   = Integer.parseInt(rData[0]);
                        int bestClimbTower      = Integer.parseInt(rData[1]);
                        int climbReward         = Integer.parseInt(rData[2]);
                        int climbRank           = Integer.parseInt(rData[3]);

                        getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("Climb Tower Result")
                                .setAction("floor_" + numQuestion)
                                .build());

                        Bundle extras = new Bundle();
                        extras.putInt("key_display_fragment_index", AppConfig.FRAGMENT_TOWER_RESULT_INDEX);
                        extras.putInt("key_climb_floor", numQuestion);
                        extras.putInt("key_best_climb", bestClimbTower);
                        extras.putInt("key_climb_reward", climbReward);
                        extras.putInt("key_climb_rank", climbRank);
                        i.putExtras(extras);
                        // finish() is called before startActivity, so this screen is not left on
                        // the back stack behind the result screen.
                        finish();
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                        break;

                    case 40:
                        // Both a null payload and the literal text "null" are treated as an error,
                        // not as a question.
                        if(data !=null && !data.equals("null")) {
                            // Escaped quotes are undone in two passes so Gson sees plain JSON. A
                            // \\" sequence first becomes \", and every \" then becomes a plain
                            // quote.
                            data = data.replace("\\\\\"", "\\\"");
                            data = data.replace("\\\"", "\"");
                            Gson gson = new Gson();
                            ReturnQuestion rq = gson.fromJson(data, ReturnQuestion.class);

                            if (rq != null) {
                                final Question question = new Question();
                                question.setIndex(rq.getIndex());
                                question.setId(rq.getId());
                                question.setContent(rq.getContent());
                                // Only the first four answers are copied. The payload must carry
                                // at least four, because the buttons are filled from indices 0–3.
                                String[] a= {rq.getAnswers()[0], rq.getAnswers()[1], rq.getAnswers()[2], rq.getAnswers()[3]};
                                question.setAnswers(a);

                                // The image is downloaded and decoded inside the handler before
                                // the question is displayed. On an IOException the bitmap stays
                                // null, and showQuestion then lays the question out as text-only.
                                if(rq.getImageUrl() != null) {
                                    Bitmap bmp = null;
                                    try {
                                        URL url = new URL(rq.getImageUrl());
                                        InputStream in = url.openConnection().getInputStream();
                                        try {
                                            bmp = BitmapFactory.decodeStream(in);
                                        } finally {
                                            in.close();
                                        }
                                    } catch(IOException e) {
                                        e.printStackTrace();
                                    }
                                    question.setImage(bmp);
                                }
                                showQuestion(question);
                            }
                        } else {
                            AppHelper.showSomethingWrongDialog(ClimbTowerActivity.this, "Có lỗi xảy ra!");
                        }
                        break;

                    case 59:
                        AppHelper.showNotEnoughEnergy(ClimbTowerActivity.this, "Không đủ lượt leo tháp!");
                        break;

                    case 98:
                        AppHelper.showCannotConnectDialog(ClimbTowerActivity.this);
                        break;

                    case 34:
                        // Every type 34 message is answered at once with a type 35 message
                        // carrying no data.
                        NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 35, null));
                        break;

                    default:
                        break;
                }
            }
        };
        session.addHandler(sessionEventHandler);
    }

    /**
     * rightAnswer must be 0–3. A server value outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setRightAnsButton(int rightAnswer) {
        mAnswerButtons[rightAnswer].setBackgroundResource(R.drawable.button_pressed_green);
        mAnswerButtons[rightAnswer].setTextColor(Color.parseColor("#ffffff"));
    }

    private void showQuestion(final Question q) {
        // After three wrong answers, incoming questions are dropped, so nothing more is shown or
        // asked for from this screen.
        if(numWrongAns < 3) {
            //Prepare Question
            numOfQuestions = q.getIndex();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The label shows the server index plus one, so index 0 reads as 1.
                    mRoundTextView.setText("Tầng " + (numOfQuestions+1));
                    mQuestionTextView.setText(q.getContent());
                    for (int i = 0; i < 4; i++) {
                        mAnswerButtons[i].setText(q.getAnswers()[i]);
                    }
                    mTimerProgressBar.setProgress(mTimerProgressBar.getMax());
                    mTimerTextView.setText("10");

                    boolean hasImage = false;
                    // Text height is in dp and converted to pixels with the screen density. At
                    // density 2.0, a question with an image gets 40 px, or 100 px on a large
                    // screen. Without an image it gets 120 dp, which is 240 px.
                    float d = getResources().getDisplayMetrics().density;

                    int imageHeight = 20;
                    if(AppHelper.isScreenLarge(ClimbTowerActivity.this)) {
                        imageHeight = 50;
                    }

                    // With an image, both answer rows are laid out horizontally to save vertical
                    // space. Without one, they are stacked vertically.
                    if(q.getImage() != null) {
                        mQuestionImage.setImageBitmap(q.getImage());
                        mQuestionTextView.setHeight((int) (imageHeight*d));
                        mAnsLayout1.setOrientation(LinearLayout.HORIZONTAL);
                        mAnsLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        hasImage = true;
                    } else {
                        mQuestionImage.setVisibility(View.GONE);
                        mQuestionTextView.setHeight((int) (120 * d));
                        mAnsLayout1.setOrientation(LinearLayout.VERTICAL);
                        mAnsLayout2.setOrientation(LinearLayout.VERTICAL);
                    }
                    showQuestionOnScreen(hasImage);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
