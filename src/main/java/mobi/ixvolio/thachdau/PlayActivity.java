/*
 * Runs one head-to-head quiz match on screen, driven by messages arriving on the game server
 * session. The server first sends the question list as JSON (type 40), and a background thread
 * builds Question objects and downloads any images before replying with 111. Message 112 then
 * shows the first question. Each question is revealed through a chain of fade animations that ends
 * by arming the answer buttons and starting an 11-second countdown, and a tap or a timeout sends
 * message 43. The replies 44, 74 and 45 update scores and mark answers, and two seconds after 45
 * the next question appears, until index 6 is passed and the end-of-game request is sent. Round
 * state lives in fields reset by showQuestionOnScreen, while the x2 and 50:50 items stay used for
 * the rest of the match.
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
import android.view.View.OnClickListener;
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
import mobi.ixvolio.thachdau.widget.AutoResizeTextView;

import org.jetbrains.annotations.NotNull;
import org.msgpack.type.ArrayValue;

/**
 * Full-screen match view driven by the session handler installed in addDefaultHandlerToSession; UI
 * changes from that handler are posted with runOnUiThread.
 */
public class PlayActivity extends BaseActivity{
	
	private TextView mOpponentName;
	private TextView mOpponentScore, mOpponentTitle;
	private RoundedImageView mOpponentAvatar;
	private ProgressBar mOpponentProgressScore, mMyProgressScore;

	private TextView mMyName, mMyTitle;
	private RoundedImageView mMyAvatar;
	private TextView mMyScore;
	private ImageView mOpponentTitleIcon,mMyTitleIcon;

	private TextView mTopicNameTextView;
	private View layoutBlock5050, layoutBlockX2;
	private View mLayoutAnswerButton;
	private TextView mTimerTextView, mRoundTextView;
	private ProgressBar mTimerProgressBar;
	/**
	 * Indexed 0 to 3, in the same order as the question's answers and as the answer numbers sent
	 * to and received from the server.
	 */
	private Button[] mAnswerButtons;
	/**
	 * Per-answer markers: the left array shows this player's pick, the right array the opponent's
	 * pick revealed by the round result.
	 */
	private ImageView[] mLeftAnsSelected, mRightAnsSelected;
	private ImageView mQuestionImage;
	private AutoResizeTextView mQuestionTextView;
	private LinearLayout mAnsLayout1, mAnsLayout2;
	private ImageView mX2, m5050;
	
	/**
	 * Scales a raw score to the score bars' progress as score*100/180; for example 45 points gives
	 * 4500/180 = 25, and 100 points gives 55 after integer division.
	 */
	public static final int MAX_POINT_PER_MATCH = 180;
	public static final String TAG = "PlayActivity";
	/**
	 * Index of the question on screen, copied from Question.getIndex. It is sent with answers and
	 * item use, used to pick the next question, and used to name the saved screenshot.
	 */
	private int numOfQuestions;
	private CountDownTimer timer;
	/**
	 * Whole seconds left, refreshed by the countdown; captured when an answer is tapped and sent
	 * as the answer time.
	 */
	private int remainingTime;
	private View mRootLayout;
	private String playingTopicName;
	private String playingTopicId;
	private ProgressDialog loadingDialog;
	List<Question> listQuestions;

	/**
	 * Answer index picked this round, or -1 before any pick; compared with the server's right
	 * answer to choose the feedback sound.
	 */
	int currentAns = -1;
	int sendNext = 0;
	/**
	 * Set once the right/wrong feedback has played for the round, so whichever of messages 44 and
	 * 45 arrives first plays it and the other skips it.
	 */
	boolean checkQues = false;
	/**
	 * alreadyAns stops the timeout from sending a second answer, music5Left limits the five-second
	 * sound to one start, and showQues guards the delayed advance after a result. hasUseX2 and
	 * hasUse5050 are only ever set to true, so each item can be used once per match.
	 */
	private boolean alreadyAns = false,music5Left = false, showQues = false,hasUseX2 = false, hasUse5050 = false;
	
	/**
	 * USE X2: 0: Not use, 1: Use
	 */
	private int useX2 = 0;

	/**
	 * Makes the game-start message go out on the first onResume only, not on each return to the
	 * foreground.
	 */
	private boolean sendGameStart = false;
	
	/**
	 * Set once the player confirms quitting; it keeps a still-running countdown from starting the
	 * five-second warning sound.
	 */
	boolean backpressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		AppHelper.releaseSubmusic();
		numOfQuestions = 0;
		listQuestions = new ArrayList<Question>();
		mRootLayout = findViewById(R.id.layout_root);
		mTopicNameTextView = (TextView) findViewById(R.id.text_topic_name);
		mLayoutAnswerButton = findViewById(R.id.layout_answer);
		mAnsLayout1 = (LinearLayout) findViewById(R.id.layout_answer_button);
		mAnsLayout2 = (LinearLayout) findViewById(R.id.layout_answer_button2);
		mQuestionImage = (ImageView) findViewById(R.id.image_question);
		mRoundTextView = (TextView) findViewById(R.id.text_round);
		layoutBlock5050 = findViewById(R.id.layout_block_50_50);
		layoutBlockX2 = findViewById(R.id.layout_block_x2);
		// Both item overlays start visible, which blocks the x2 and 50:50 items until a question's
		// reveal animation hides them.
		layoutBlock5050.setVisibility(View.VISIBLE);
		layoutBlockX2.setVisibility(View.VISIBLE);
		mX2 = (ImageView) findViewById(R.id.image_x2);
		m5050 = (ImageView) findViewById(R.id.image_50_50);
		mQuestionTextView = (AutoResizeTextView) findViewById(R.id.text_question_content);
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
		
		mMyScore.setText("0");
		mOpponentScore.setText("0");
		mMyProgressScore.setProgress(0);
		mOpponentProgressScore.setProgress(0);
		
		playingTopicId = getIntent().getStringExtra("key_topic_id");
		playingTopicName = getIntent().getStringExtra("key_topic_name");
		mTopicNameTextView.setText(playingTopicName);
		AppHelper.sendTrackingEvent(getTracker(), "Play Room", "play_" + playingTopicName);
		
		//Show my info
		mMyName.setText(MyProfile.getName());
		AppHelper.showImage(MyProfile.getAvatarUrl(), mMyAvatar);
		AppHelper.showTitle(MyProfile.getTitle(), mMyTitle, mMyTitleIcon);
		MyProfile.clearPlayData();
		
		//Show opponent info
		mOpponentName.setText(MyProfile.getCurrentOpponent().getName());
		AppHelper.showImage(MyProfile.getCurrentOpponent().getAvatarUrl(), mOpponentAvatar);
		AppHelper.showTitle(MyProfile.getCurrentOpponent().getTitle(), mOpponentTitle, mOpponentTitleIcon);
		
		// Question text and answers stay hidden until the server's questions arrive and the first
		// one is shown.
		mLayoutAnswerButton.setVisibility(View.INVISIBLE);
		mQuestionTextView.setVisibility(View.INVISIBLE);
		mQuestionTextView.setMinTextSize(24f);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so NotificationEvent posts reach onEvent
		// only while the activity is started.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	//Notification events
	public void onEvent(NotificationEvent event) {
		// Types 2, 1 and 6 each call app.increaseNaviNew with a different argument; any other type
		// is ignored.
		if (event.getType() == 2) {
			app.increaseNaviNew(0);
		} else if (event.getType() == 1) {
			app.increaseNaviNew(4);
		} else if(event.getType() == 6) {
			app.increaseNaviNew(6);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startPlayMusic();
		// Dismisses a progress dialog left over from a confirmed quit when the activity comes
		// back.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (!sendGameStart) {
			// game start
			NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 69, null));
			// The per-match lists are emptied here so that message 45 can append one entry per
			// round.
			MyProfile.listQuestionsId.clear();
			MyProfile.listMyPoints.clear();
			MyProfile.listOpponentPoints.clear();
			sendGameStart = true;
		}
	}
	
	/**
	 * Resets the round state and runs the reveal chain. The round label fades in after 500 ms and
	 * then fades out, the image and question text fade in, unused items are offered, and the
	 * answer row fades in (300 ms after a 500 ms offset). Only then are the buttons armed and the
	 * countdown started. It must run on the UI thread, and showQuestion calls it from
	 * runOnUiThread.
	 */
	private void showQuestionOnScreen(final boolean hasImage) {
		// Index 6 is the final round, where both items count as used and their overlays stay in
		// place.
		if (numOfQuestions==6) {
			hasUse5050 = true;
			hasUseX2 = true;
		}
		// Cancels the previous round's timer and drops the old answer listeners before new ones
		// are attached.
		resetAll();
		useX2 = 0;
		currentAns = -1;
		checkQues = false;
		music5Left = false;
		alreadyAns = false;
		sendNext = 0;
		for(int i=0; i<4; i++) {
			mAnswerButtons[i].setVisibility(View.VISIBLE);
			mRightAnsSelected[i].setVisibility(View.INVISIBLE);
			mLeftAnsSelected[i].setVisibility(View.INVISIBLE);
		}
		// The timer runs 11 s, so the first tick, at about 10900 ms left, gives 10900/1000 = 10,
		// matching this starting value.
		remainingTime = 10;
		mTimerProgressBar.setProgress(mTimerProgressBar.getMax());
		for(int i=0; i<4; i++) {
			mAnswerButtons[i].setTextColor(Color.parseColor("#000000"));
			mAnswerButtons[i].setBackgroundResource(R.drawable.list_selector_white);
		}
		mQuestionTextView.setVisibility(View.INVISIBLE);
		mLayoutAnswerButton.setVisibility(View.INVISIBLE);
		if (hasImage) {
			// The image is kept hidden until the round label has faded out.
			mQuestionImage.setVisibility(View.INVISIBLE);
		}
		
		final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeOut.setAnimationListener(new MyAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				mRoundTextView.setVisibility(View.GONE);
				if (hasImage) {
					mQuestionImage.setVisibility(View.VISIBLE);
				}
				Animation qFadeIn = AnimationUtils.loadAnimation(PlayActivity.this,R.anim.fade_in);
				qFadeIn.setAnimationListener(new MyAnimationListener() {
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						mQuestionTextView.setVisibility(View.VISIBLE);
						// An unused item's overlay is removed so its icon can be tapped; a used
						// item gets no listener.
						if (!hasUseX2) {
							layoutBlockX2.setVisibility(View.GONE);
							mX2.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View view) {
									// Doubles only this round: useX2 returns to 0 in the next
									// showQuestionOnScreen, while hasUseX2 keeps the item from
									// being offered again.
									useX2 = 1;
									layoutBlockX2.setVisibility(View.VISIBLE);
									hasUseX2 = true;
									AppHelper.sendTrackingEvent(getTracker(), "Use Item", "x2");
								}
							});
						} else {
							mX2.setOnClickListener(null);
						}
						if (!hasUse5050) {
							layoutBlock5050.setVisibility(View.GONE);
							m5050.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View view) {
									// The server answers with message 64, naming two answers to
									// hide.
									hasUse5050 = true;
									// use 50:50
									NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 63,
											String.valueOf(numOfQuestions)));
									layoutBlock5050.setVisibility(View.VISIBLE);
									AppHelper.sendTrackingEvent(getTracker(), "Use Item", "50_50");
								}
							});
						} else {
							m5050.setOnClickListener(null);
						}
						Animation lFadeIn = AnimationUtils.loadAnimation(PlayActivity.this,R.anim.fade_in);
						lFadeIn.setDuration(300);
						lFadeIn.setStartOffset(500);
						lFadeIn.setAnimationListener(new MyAnimationListener() {
							
							@Override
							public void onAnimationEnd(Animation arg0) {
								// Listeners are attached only after the answer row has faded in,
								// so taps during the reveal do nothing.
								for (int i=0; i<4; i++) {
									final int j = i;
									mAnswerButtons[i].setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Time left is read first so that the value sent is
											// the one at the moment of the tap.
											int rt = remainingTime;
											mAnswerButtons[j].setTextColor(getResources().getColor(
													R.color.black50PercentColor));
											mLeftAnsSelected[j].setVisibility(View.VISIBLE);
											// All four listeners are removed, so only one answer
											// can be sent per round.
											for(int k=0; k<4; k++) {
												mAnswerButtons[k].setOnClickListener(null);
												mAnswerButtons[k].setBackgroundResource(R.drawable.textview_white_rounded_pressed);
											}
											
											AppHelper.releaseSubmusic();
											alreadyAns = true;
											currentAns = j;
											showQues = false;
											
											//43|ansnum;quesNum;rt;useX2
											NetworkUtils.sendMessageToServer(app.getSession(),
													new NetworkMessage((byte) 43, currentAns
													+ ";" + numOfQuestions + ";" + rt + ";" + useX2));
											// Both item overlays come back, blocking item use once
											// an answer is in.
											layoutBlock5050.setVisibility(View.VISIBLE);
											layoutBlockX2.setVisibility(View.VISIBLE);
										}
									});
								}
								for(int i=0; i<4; i++) {
									mAnswerButtons[i].setVisibility(View.VISIBLE);
								}
								mLayoutAnswerButton.setVisibility(View.VISIBLE);
								mTimerProgressBar.setVisibility(View.VISIBLE);
								mTimerTextView.setVisibility(View.VISIBLE);
								NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage(
										(byte) 90, String.valueOf(numOfQuestions)));
								// Ticks every 100 ms for 11 s, and remainingTime is the
								// whole-second part: 5400 ms left gives 5. That value starts the
								// warning sound once, only if no answer was given and the player
								// has not quit.
								timer = new CountDownTimer(11*1000, 100) {
									
									public void onTick(long millisUntilFinished) {
										remainingTime = (int) (millisUntilFinished/1000);
										if (remainingTime == 5 && !alreadyAns && !music5Left && !backpressed) {
											AppHelper.startSubMusic(PlayActivity.this, 5, true, false);
											music5Left = true;
										}
										
										mTimerTextView.setText(String.valueOf(remainingTime));
										// The timer bar drops one unit per tick, about 110 over
										// the run, and stops at 0.
										if (mTimerProgressBar.getProgress() > 0) {
											mTimerProgressBar.setProgress(mTimerProgressBar.getProgress() - 1);
										}
									}
									public void onFinish() {
										AppHelper.releaseSubmusic();
										for(int i=0; i<4; i++) {
											mAnswerButtons[i].setOnClickListener(null);
										}
										mTimerTextView.setText("0");
										
										// With no answer, a timeout answer of -1 with time 10 is
										// sent; for example, question 3 without x2 gives
										// "-1;3;10;0".
										if (!alreadyAns) {
											//43|ansnum;quesNum;rt;useX2
											NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage(
													(byte) 43, -1 + ";"
													+ numOfQuestions + ";" + 10 + ";" + useX2));
											layoutBlock5050.setVisibility(View.VISIBLE);
											layoutBlockX2.setVisibility(View.VISIBLE);
											showQues = false;
										}
									}
								}.start();
							}
						});
						mLayoutAnswerButton.startAnimation(lFadeIn);
					}
				});
				mQuestionTextView.startAnimation(qFadeIn);
			}
		});
		fadeIn.setAnimationListener(new MyAnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The round label is made visible as its fade-out starts, and the fade-out's end
				// listener continues the chain.
				mRoundTextView.startAnimation(fadeOut);
				mRoundTextView.setVisibility(View.VISIBLE);				
			}
		});
		fadeIn.setStartOffset(500);
		mRoundTextView.startAnimation(fadeIn);
	}

	/**
	 * Replaces the default back action with a confirm dialog. Confirming forfeits the match: the
	 * timer stops, message 36 is sent and a progress dialog appears. After 3 s the app goes home,
	 * unless the activity is already finishing by then.
	 */
	@Override
	public void onBackPressed() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_disconnect);
		dialog.setCancelable(false);

		TextView txt = (TextView) dialog.findViewById(R.id.text);
		txt.setText("Muốn chịu thua hả!");

		Button okButton = (Button) dialog.findViewById(R.id.button_ok);
		okButton.setText("Chuẩn rồi");
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backpressed = true;
				resetAll();
				AppHelper.sendTrackingEvent(getTracker(), "Play Game", "quit_game_" + playingTopicName);
				// quit game as loser
				NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 36, 
						null));
				AppHelper.releaseSubmusic();
				dialog.dismiss();
				loadingDialog = ProgressDialog.show(PlayActivity.this, "Thoát game", "Đợi tí...");
				loadingDialog.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!isFinishing()) {
							AppHelper.gotoHome(PlayActivity.this);
						}
					}
				}, 3000);
			}
		});

		Button tryButton = (Button) dialog.findViewById(R.id.button_cancel);
		tryButton.setText("Ko, nhầm tí");
		tryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Installs the session handler, which turns each incoming msgpack array into a NetworkMessage
	 * and dispatches on its type byte. Type 40 parses its data and downloads images on a new
	 * thread.
	 */
	@Override
	public void addDefaultHandlerToSession(@NotNull Session session) {
		AbstractSessionEventHandler handler = new AbstractSessionEventHandler(session) {
			
			@Override
			public void onDataIn(@NotNull Event event) {
				// Only ArrayValue sources are handled as game messages; other events, and messages
				// that parse to null, are ignored.
				if (event.getSource() instanceof ArrayValue) {
					NetworkMessage message = NetworkUtils.getIncomingNetworkMessage(event);
					if (message != null) {
						byte type = message.getType();
						String data = message.getData();
						switch (type) {
						case 110: // back to main menu
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
							AppHelper.releaseSubmusic();
							MyProfile.continueMusic = true;
							AppHelper.gotoHome(PlayActivity.this);
							break;
						case 112: // questions ready, show the first one
							// An empty list at this point means there is nothing to show, so an
							// error dialog appears instead of a question.
							if (listQuestions.size() == 0) {
								AppHelper.showSomethingWrongDialog(PlayActivity.this, "Có lỗi xảy ra!");
								break;
							}
							Question q = listQuestions.get(0);
							showQuestion(q);
							break;
						case 44: {
							//get my correct answer (response after user select his answer: 44|rightAns;myScore)
							final String[] receivedData = data.split(";");
							if (receivedData.length == 2) {
								final int rightAnswer = Integer.parseInt(receivedData[0]);
								final int playerScore = Integer.parseInt(receivedData[1]);
								//show animation for answer
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (!checkQues) {
											if (currentAns==rightAnswer) {
												AppHelper.startSubMusic(PlayActivity.this, 7, true, false);
											} else {
												if (MyProfile.isVibrateOn) {
													Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
													v.vibrate(400);
												}
												AppHelper.startSubMusic(PlayActivity.this, 9, true, false);
											}
											checkQues = true;
										}
										setRightAnsButton(rightAnswer);
										setScore(mMyScore, playerScore);
										int from = mMyProgressScore.getProgress();
										int to = playerScore*100/MAX_POINT_PER_MATCH;
										increaseProgressBar(mMyProgressScore, from, to);
									}
								});
							}
							break;
						}
						case 74:
							//answer from opponent (74|score)
							final int opponentCurrentScore = Integer.parseInt(message.getData());
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									int from = mOpponentProgressScore.getProgress();
									int to = opponentCurrentScore*100/MAX_POINT_PER_MATCH;
									increaseProgressBar(mOpponentProgressScore, from, to);
									setScore(mOpponentScore, opponentCurrentScore);
								}
							});
							break;
						case 45:
							//get result from server: 45|rightAns;myAns;myScore;oppAns;oppScore
							String[] resultData = data.split(";");
							if (resultData.length == 5) {
								// Stops the countdown and disarms the buttons for the round being
								// closed.
								resetAll();
								final int rightAnswer = Integer.parseInt(resultData[0]);
								final int myAnswer = Integer.parseInt(resultData[1]);
								final int myScore = Integer.parseInt(resultData[2]);								
								final int opponentAnswer = Integer.parseInt(resultData[3]);								
								final int opponentScore = Integer.parseInt(resultData[4]);
								
								// One entry per round is appended, in the order the results
								// arrive.
								MyProfile.listMyPoints.add(myScore);
								MyProfile.listOpponentPoints.add(opponentScore);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										//show animation for answer
										if (!checkQues) {
											if (currentAns==rightAnswer) {
												AppHelper.startSubMusic(PlayActivity.this, 7, true, false);
											} else {
												if (MyProfile.isVibrateOn) {
													Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
													// Vibrate for 400 milliseconds
													v.vibrate(400);
												}
												AppHelper.startSubMusic(PlayActivity.this, 9, true, false);
											}
											checkQues = true;
										}
										if (myAnswer!=-1) {
											setScore(mMyScore, myScore);
											int from = mMyProgressScore.getProgress();
											int to = myScore*100/MAX_POINT_PER_MATCH;
											increaseProgressBar(mMyProgressScore, from, to);
											// The player's pick is first coloured as wrong.
											// setRightAnsButton runs afterwards and turns the text
											// white if that pick was the right one.
											mAnswerButtons[myAnswer].
											setTextColor(getResources().getColor(R.color.wrong_answer));
											mLeftAnsSelected[myAnswer].setVisibility(View.VISIBLE);
										}
										if (opponentAnswer!=-1) {
											setScore(mOpponentScore, opponentScore);
											int from = mOpponentProgressScore.getProgress();
											int to = opponentScore*100/MAX_POINT_PER_MATCH;
											increaseProgressBar(mOpponentProgressScore, from, to);
											mAnswerButtons[opponentAnswer].
											setTextColor(getResources().getColor(R.color.opponent_answer));
											mRightAnsSelected[opponentAnswer].setVisibility(View.VISIBLE);
										}
										setRightAnsButton(rightAnswer);
										// The whole screen, with both picks and the right answer
										// marked, is captured and saved as "ques<index>.jpg", and
										// the question's id is recorded alongside it.
										mRootLayout.setDrawingCacheEnabled(true);
										mRootLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
										Bitmap bm = mRootLayout.getDrawingCache();
										MyProfile.listQuestionsId.add(new GalleryQuestion(listQuestions.get(numOfQuestions).getId(),null));
										AppHelper.saveImage(PlayActivity.this, bm, "ques" + numOfQuestions + ".jpg");
										// Every wrong button still visible fades out over 1.5 s
										// after a 200 ms delay; buttons already hidden by 50:50
										// are skipped.
										for (int i=0; i<4; i++) {
											if (i!=rightAnswer) {
												final Button btn = mAnswerButtons[i];
												AlphaAnimation fadeout = new AlphaAnimation(1, 0);
												fadeout.setAnimationListener(new MyAnimationListener() {
													
													@Override
													public void onAnimationEnd(Animation animation) {
														btn.setVisibility(View.INVISIBLE);
													}
												});
												fadeout.setStartOffset(200);
												fadeout.setDuration(1500);
												if (btn.getVisibility()==View.VISIBLE){
													btn.startAnimation(fadeout);
												}
											}
										}
										// After 2 s, the question at position index+1 is shown,
										// which relies on listQuestions being in index order;
										// after index 6, the end-of-game request is sent instead.
										// showQues keeps a repeated result from advancing twice.
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {
											
											@Override
											public void run() {
												if (!showQues) {
													if(numOfQuestions < 6) {
														showQuestion(listQuestions.get(numOfQuestions+1));
													}else {
														// end game
														NetworkUtils.sendMessageToServer(app.getSession(), 
																new NetworkMessage((byte) 94, null));
													}
													showQues = true;
												}
											}
										}, 2000);
									}
								});
							}
							break;
						case 40: // list of questions for the match
							if (data==null) {
								AppHelper.showSomethingWrongDialog(PlayActivity.this, "Có lỗi xảy ra!");
								break;
							}
							// Escaped quotes are collapsed in two steps, doubly escaped to singly
							// escaped and then singly escaped to plain, so the payload parses as a
							// JSON array of ReturnQuestion.
							data = data.replace("\\\\\"", "\\\"").replace("\\\"", "\"");
							Type listType = new TypeToken<ArrayList<ReturnQuestion>>() {}.getType();
							Gson gson = new Gson();
							final List<ReturnQuestion> returnQuestionsFinal = gson.fromJson(data, listType);
							// maxImage first holds the question count and is then recounted on the
							// worker thread as the number of questions with an image URL, which is
							// the total shown in the progress label.
							maxImage = returnQuestionsFinal.size();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									maxImage = 0;
									numImagesLoaded = 0;
									for (int i=0; i<returnQuestionsFinal.size(); i++) {
										ReturnQuestion ques = returnQuestionsFinal.get(i);
										if (ques.getImageUrl()!=null) {
											maxImage++;
										}
									}
									for (int i=0; i<returnQuestionsFinal.size(); i++) {
										ReturnQuestion ques = returnQuestionsFinal.get(i);
										Question q = new Question();
										q.setIndex(ques.getIndex());
										q.setId(ques.getId());
										q.setContent(ques.getContent());
										// Only the first four answers are copied, one for each
										// answer button.
										String[] ans = {ques.getAnswers()[0],ques.getAnswers()[1],
												ques.getAnswers()[2],ques.getAnswers()[3]};
										q.setAnswers(ans);
											
										// Images download one after another on this thread. A
										// failed download is logged, and the question is still
										// added without an image, so showQuestion lays it out as
										// text-only.
										if (ques.getImageUrl()!=null) {
											try {
												URL url = new URL(ques.getImageUrl());
												InputStream in = url.openConnection().getInputStream();
												try {
													Bitmap bmp = BitmapFactory.decodeStream(in);
													q.setImage(bmp);
												} finally {
													in.close();
												}
												// The round label shows download progress such as
												// 2/3.
												numImagesLoaded++;
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														mRoundTextView.setText("Tải ảnh "+numImagesLoaded+"/"+maxImage);
													}
												});
											} catch (MalformedURLException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										// Questions are added in the order received, and message
										// 111 is sent only after the whole list is built.
										listQuestions.add(q);
									}
									// all questions received
									NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage
											((byte) 111, null));
								}
							}).start();
							break;
						case 64: // hide two wrong answers (50:50)
							// Two answer indices separated by a semicolon. Hiding their buttons
							// also keeps them out of the fade-out in message 45.
							final String[] wrongAns = data.split(";");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mAnswerButtons[Integer.parseInt(wrongAns[0])].setVisibility(View.INVISIBLE);
									mAnswerButtons[Integer.parseInt(wrongAns[1])].setVisibility(View.INVISIBLE);
								}
							});
							break;
						case 73: // opponent disconnected
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// The countdown and answer buttons are stopped before the
									// dialog appears.
									resetAll();
									showOpponentDisconnectDialog();
								}
							});
							break;
						case 51: { // end of match
							Intent i = new Intent(PlayActivity.this, MainActivity.class);
							// The fields are
							// matchId;result;matchScore;finishBonus;victoryBonus;totalScore, and a
							// seventh field sets key_vs_computer. They go to MainActivity as
							// strings with the result fragment index, and this activity finishes.
							String[] receivedData = data.split(";");
							Bundle myData = new Bundle();
							String matchId = receivedData[0];
							String myResult = receivedData[1];
							String matchScore = receivedData[2];
							String finishBonus = receivedData[3];
							String victoryBonus = receivedData[4];
							String totalScore = receivedData[5];
							if (receivedData.length==7) {
								String opponentScore = receivedData[6];
								myData.putBoolean("key_vs_computer", true);
							}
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
							finish();
							break;
						}
						case 60: // not enough gold
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(PlayActivity.this, "Không đủ tiền!",
											Toast.LENGTH_SHORT).show();
								}
							});
							break;
						case 98: // server offline
							AppHelper.showCannotConnectDialog(PlayActivity.this);
							break;
						case 99: // match cancelled
							AppHelper.showInfoDialog(PlayActivity.this, "Trận đấu đã bị hủy!");
							break;
						case 34: // ping, answer with 35
							NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 35, null));
							break;
						default:
							break;
						}
					}
				}
			}
			
			// Shown for message 73. Its only button closes the dialog, stops the sub music and
			// sends message 93.
			private void showOpponentDisconnectDialog() {
				final Dialog dialog = new Dialog(PlayActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.dialog_info);
				dialog.setCancelable(false);

				TextView txt = (TextView) dialog.findViewById(R.id.text);
				txt.setText("Đối thủ của bạn đã thoát!");

				Button okButton = (Button) dialog.findViewById(R.id.button_ok);
				okButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AppHelper.releaseSubmusic();
						// back to menu
						NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 93, null));
					}
				});

				dialog.show();
			}
		};
		session.addHandler(handler);
	}
	
	private void setScore(TextView scoreView, final int score) {
		scoreView.setText(String.valueOf(score));
	}
	
	/**
	 * Fills the player's bar to its max, then after 50 ms sets it to myScore as given, without the
	 * 100/180 scaling used elsewhere.
	 */
	private void wrongAnsAnimation(final int myScore) {
		mMyProgressScore.setProgress(mMyProgressScore.getMax());
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mMyProgressScore.setProgress(myScore);
			}
		}, 50);
	}
	
	/**
	 * Marks the right answer with a green background and white text; rightAnswer must be 0 to 3.
	 */
	private void setRightAnsButton(int rightAnswer) {
		mAnswerButtons[rightAnswer].setBackgroundResource(R.drawable.button_pressed_green);
		mAnswerButtons[rightAnswer].setTextColor(Color.parseColor("#ffffff"));
	}
	
	/**
	 * Sets the round index and clears alreadyAns on the calling thread, then lays out the question
	 * on the UI thread. With an image, the text height is 20 dp (50 dp on large screens) and the
	 * answers sit side by side; without one, it is 120 dp and the answers stack. At density 2, 20
	 * dp becomes 40 px.
	 */
	private void showQuestion(final Question q) {
		alreadyAns = false;
		numOfQuestions = q.getIndex();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Labels are 1-based: index 0 shows round 1, and index 6 shows round 7 with the
				// double-points note.
				if (numOfQuestions<6) {
					mRoundTextView.setText("Lượt " + (numOfQuestions+1));
				} else {
					mRoundTextView.setText("Lượt 7\nx2 điểm");
				}
				mQuestionTextView.setText(q.getContent());
				float density = getResources().getDisplayMetrics().density;
				int height = 20;
				if (AppHelper.isScreenLarge(PlayActivity.this)) {
					height = 50;
				}
				boolean hasImage;
				if (q.getImage()!=null) {
					mQuestionImage.setImageBitmap(q.getImage());
					mQuestionTextView.setHeight((int) (height*density));
					mAnsLayout1.setOrientation(LinearLayout.HORIZONTAL);
					mAnsLayout2.setOrientation(LinearLayout.HORIZONTAL);
					hasImage = true;
				} else {
					mQuestionImage.setVisibility(View.GONE);
					mQuestionTextView.setHeight((int) (120*density));
					mAnsLayout1.setOrientation(LinearLayout.VERTICAL);
					mAnsLayout2.setOrientation(LinearLayout.VERTICAL);
					hasImage = false;
				}
				
				for (int i=0; i<4; i++) {
					mAnswerButtons[i].setText(q.getAnswers()[i]);
				}
				mTimerProgressBar.setProgress(mTimerProgressBar.getMax());
				mTimerTextView.setText("10");
				showQuestionOnScreen(hasImage);
			}
		});
	}
	
	/**
	 * Animates a score bar from from to to over 600 ms and sets it to to at the end. A new
	 * animation starts only when the bar has none attached, or when the attached one reports ended
	 * but not started; otherwise the call changes nothing.
	 */
	private void increaseProgressBar(@NotNull final ProgressBar view, final int from, final int to) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (view.getAnimation()==null || 
						(view.getAnimation().hasEnded() && !view.getAnimation().hasStarted())) {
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
	
	/**
	 * Written by the question-loading thread and read by the runnable that updates the round
	 * label.
	 */
	int numImagesLoaded;
	int maxImage;
	
	/**
	 * Cancels the countdown and disarms the four answer buttons; used by round results, quitting
	 * and opponent disconnect.
	 */
	private void resetAll() {
		if (timer!=null) {
			timer.cancel();
		}
		for(int i=0; i<4; i++) {
			mAnswerButtons[i].setOnClickListener(null);
		}
	}
	
	/**
	 * Releases the drawables under the root layout once the activity is destroyed, then requests
	 * garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppHelper.unbindDrawables(findViewById(R.id.layout_root));
		System.gc();
		Runtime.getRuntime().gc();
	}
}
