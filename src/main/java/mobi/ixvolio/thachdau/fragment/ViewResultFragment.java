/*
 * Shows the end-of-match result screen for one match: it fetches the full match record, works out
 * which side is the current player, and fills in both players' profiles, per-question points and
 * rewards. onActivityCreated hands the inflated view to the progress container and posts
 * obtainData. Its Volley callback parses the match on a worker thread, makes two further network
 * calls there, then posts setInfo, setChartData and showData back through mHandler to the main
 * thread. The worker and those UI methods share state through fields such as opponent, myResult,
 * the running point lists and the score totals, so the UI methods must run only after the worker
 * has filled them. showData then chains animations that reveal the avatars, result and buttons.
 */
package mobi.ixvolio.thachdau.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.makeramen.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.User;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.MyAnimationListener;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ProgressFragment so the screen can show a loading state until the match data arrives,
 * then either the content or an empty state if the request fails.
 */
public class ViewResultFragment extends ProgressFragment {

    /**
     * Points shown as "+totalScore" in showData: the player's last running total of answer points
     * plus finishBonus and victoryBonus.
     */
    int totalScore;
    int finishBonus;
    /**
     * Set from myResult on the worker thread: 100 for a win, 50 for a draw, 0 for a loss; any
     * other myResult leaves its previous value, which starts at 0.
     */
    int victoryBonus;
    /**
     * Outcome from the current player's side: 1 win, 0 draw, -1 loss, made by negating the
     * server's result when the player is the second user.
     */
    int myResult;
    ViewGroup _container;
    View rootView;
    /**
     * The player's and the opponent's scores in the topic from the second request; showData passes
     * them to the result text.
     */
    int currentMyScore = 0;
    int currentOpponentScore = 0;
    public static final String TAG = "ViewResultFragment";
    int matchScore;
    User firstUser, secondUser, opponent;
    private String opponentId;
    /**
     * Running totals of points over at most the first seven answers, one list per player;
     * setChartData turns them back into per-question points.
     */
    List<Integer> listMyPoint, listOpponentPoint;
    String jsonResult;
    private String matchId;
    private String topicId;
    private String topicName;
    private Button mPlayAnotherButton;
    private Button mChallengeButton;
    private TextView mRewardText;
    private TextView mResult;
    private TextView mTotalScore;
    private ViewPager mGalleryPager;
    private TextView mMyNameScore;
    /**
     * Seven cells per player, one per question column; index i lines up with position i in
     * listMyPoint or listOpponentPoint.
     */
    private TextView[] mMyScore;
    private TextView mMyFinalScore;
    private TextView mOpNameScore;
    private TextView[] mOpScore;
    private TextView mOpFinalScore;
    private View mLayoutButton;
    private RoundedImageView mMyAvatar;
    private TextView mMyName;
    private TextView mMyTitle;
    private ImageView mMyTitleIcon;
    private View mLayoutLevel;
    private TextView mLevel;
    private ProgressBar mLevelProgress;
    private RoundedImageView mOpponentAvatar;
    private TextView mOpponentName;
    private TextView mOpponentTitle;
    private ImageView mOpponentTitleIcon;
    private View mAddFriendButton;
    private View mChatButton;
    private View mRankingButton;
    private ImageView mShareResultButton;
    /**
     * Created in onActivityCreated on the main thread, so runnables the worker thread posts to it
     * run on the main thread.
     */
    private Handler mHandler;

    @NotNull
    public static ViewResultFragment newInstance()
    {
        ViewResultFragment f = new ViewResultFragment();
        return f;
    }


    /**
     * Deferred start of the data load; it is posted with no delay so obtainData runs after
     * onActivityCreated returns.
     */
    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            obtainData();
        }
    };


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @NotNull ViewGroup container, Bundle savedInstanceState) {
        _container = container;
        // Inflated without attaching; this view is handed to the progress container later in
        // onActivityCreated instead of being returned here.
        rootView = inflater.inflate(R.layout.fragment_play_result, container, false);

        mLayoutButton = rootView.findViewById(R.id.layout_button);

        mMyAvatar = (RoundedImageView) rootView.findViewById(R.id.image_my_avatar);
        mMyName = (TextView) rootView.findViewById(R.id.text_my_name);
        mMyTitle = (TextView) rootView.findViewById(R.id.text_my_title);
        mMyTitleIcon = (ImageView) rootView.findViewById(R.id.image_my_title);
        rootView.findViewById(R.id.layout_level).setVisibility(View.GONE);

        mOpponentAvatar = (RoundedImageView) rootView.findViewById(R.id.image_opponent_avatar);
        mOpponentName = (TextView) rootView.findViewById(R.id.text_opponent_name);
        mOpponentTitle = (TextView) rootView.findViewById(R.id.text_opponent_title);
        mOpponentTitleIcon = (ImageView) rootView.findViewById(R.id.image_opponent_title);

        mLayoutLevel = rootView.findViewById(R.id.layout_level);
        mLevel = (TextView) rootView.findViewById(R.id.text_level);
        mLevelProgress = (ProgressBar) rootView.findViewById(R.id.progress_my_level);

        mRewardText = (TextView) rootView.findViewById(R.id.text_reward);
        rootView.findViewById(R.id.layout_question).setVisibility(View.GONE);

        // The match to show must come in the arguments under "key_match_id"; obtainData appends it
        // to the request query.
        matchId = getArguments().getString("key_match_id");

        mResult = (TextView) rootView.findViewById(R.id.text_vs);
        mTotalScore = (TextView) rootView.findViewById(R.id.text_exp_reward);
        mChallengeButton = (Button) rootView.findViewById(R.id.button_challenge);
        mPlayAnotherButton = (Button) rootView.findViewById(R.id.button_play_another);
        mShareResultButton = (ImageView) rootView.findViewById(R.id.button_share);
        mChatButton = rootView.findViewById(R.id.button_chat);
        mRankingButton = rootView.findViewById(R.id.button_ranking);
        mAddFriendButton = rootView.findViewById(R.id.button_add_friend);

        mMyNameScore = (TextView) rootView.findViewById(R.id.text_score_my_name);

        // Filled in column order so index i shows the points for question i + 1; setChartData caps
        // its loops at seven so indices stay in range.
        mMyScore = new TextView[7];
        mMyScore[0] = (TextView)  rootView.findViewById(R.id.text_my_score_1);
        mMyScore[1] = (TextView)  rootView.findViewById(R.id.text_my_score_2);
        mMyScore[2] = (TextView)  rootView.findViewById(R.id.text_my_score_3);
        mMyScore[3] = (TextView)  rootView.findViewById(R.id.text_my_score_4);
        mMyScore[4] = (TextView)  rootView.findViewById(R.id.text_my_score_5);
        mMyScore[5] = (TextView)  rootView.findViewById(R.id.text_my_score_6);
        mMyScore[6] = (TextView)  rootView.findViewById(R.id.text_my_score_7);

        mMyFinalScore = (TextView) rootView.findViewById(R.id.text_my_final_score);

        mOpNameScore = (TextView) rootView.findViewById(R.id.text_op_name_score);

        mOpScore = new TextView[7];
        mOpScore[0] = (TextView)  rootView.findViewById(R.id.text_op_score_1);
        mOpScore[1] = (TextView)  rootView.findViewById(R.id.text_op_score_2);
        mOpScore[2] = (TextView)  rootView.findViewById(R.id.text_op_score_3);
        mOpScore[3] = (TextView)  rootView.findViewById(R.id.text_op_score_4);
        mOpScore[4] = (TextView)  rootView.findViewById(R.id.text_op_score_5);
        mOpScore[5] = (TextView)  rootView.findViewById(R.id.text_op_score_6);
        mOpScore[6] = (TextView)  rootView.findViewById(R.id.text_op_score_7);

        mOpFinalScore = (TextView) rootView.findViewById(R.id.text_op_final_score);

        // Avatars and buttons start hidden; the animations in showData reveal them once the result
        // is known.
        mLayoutLevel.setVisibility(View.GONE);
        mLayoutButton.setVisibility(View.INVISIBLE);
        mMyAvatar.setVisibility(View.INVISIBLE);
        mOpponentAvatar.setVisibility(View.INVISIBLE);

        mGalleryPager = (ViewPager) rootView.findViewById(R.id.gallery_question);

        // The superclass view is returned so the progress container wraps the content set in
        // onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); // all view will be ready right now
        // rootView must already have been inflated in onCreateView; the content stays hidden
        // behind the progress state until the data has loaded.
        setContentView(rootView);
        setEmptyText(R.string.empty);
        setContentShown(false);
        mHandler = new Handler();
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void obtainData(){
        // Returns early if the fragment is no longer attached to an activity.
        if(getActivity() == null) return;

        RequestQueue requestQueue = app.getRequestQueue();
        // Fetches the full match. Volley delivers the response and error callbacks on the main
        // thread, so the parsing and the two follow-up requests below move to their own thread.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, "http://api.quizgame.example/quizup/v1.1/quizup-match/get-full-match?os=android&matchId=" + matchId, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(@NotNull final JSONObject response) {
                    jsonResult = response.toString();
                    // The score and the opponent's title are fetched off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Get Player Info
                                firstUser = new User();
                                // Both users are parsed before deciding which one is the current
                                // player.
                                JSONObject jObject = response.getJSONObject("firstUser");
                                firstUser.setId(jObject.getString("userId"));
                                firstUser.setName(jObject.getString("userName"));
                                firstUser.setAvatarUrl(jObject.getString("avatarURL"));

                                secondUser = new User();
                                jObject = response.getJSONObject("secondUser");
                                secondUser.setId(jObject.getString("userId"));
                                secondUser.setName(jObject.getString("userName"));
                                secondUser.setAvatarUrl(jObject.getString("avatarURL"));

                                topicId = response.getJSONObject("topic").getString("topicId");
                                topicName = response.getJSONObject("topic").getString("title");
                                JSONObject myLog, opponentLog;

                                // The player's side is found by comparing ids with MyProfile. The
                                // code treats the server's result as the first user's outcome and
                                // negates it for the second user: a result of 1 with the player as
                                // second user gives myResult -1, a loss, so victoryBonus becomes
                                // 0.
                                if(firstUser.getId().equals(MyProfile.getId())){
                                    opponent = secondUser;
                                    myLog = response.getJSONObject("firstLog");
                                    opponentLog = response.getJSONObject("secondLog");
                                    myResult = response.getJSONObject("result").getInt("result");
                                }
                                else{
                                    opponent = firstUser;
                                    myLog = response.getJSONObject("secondLog");
                                    opponentLog = response.getJSONObject("firstLog");
                                    myResult = -response.getJSONObject("result").getInt("result");
                                }

                                // Rewards
                                finishBonus = 40;
                                if (myResult == 1) {
                                    victoryBonus = 100;
                                } else if (myResult == 0) {
                                    victoryBonus = 50;
                                } else if (myResult == -1) {
                                    victoryBonus = 0;
                                }

                                // Get current score for topic
                                opponentId = opponent.getId();
                                // Second request, made on this worker thread: the two players'
                                // current scores in the topic, with the player as firstId, so
                                // firstScore belongs to the player.
                                String url = "http://api.quizgame.example/quizup/v1.1/quizup-match/get-user-topic-score?os=android&topicId=" + topicId + "&firstId=" + MyProfile.getId()+ "&secondId=" + opponentId;
                                JSONObject singleLog = new JSONObject(NetworkUtils.getJSONFromUrl(url));
                                currentMyScore = singleLog.getInt("firstScore");
                                currentOpponentScore = singleLog.getInt("secondScore");

                                listMyPoint = new ArrayList<>();
                                listOpponentPoint = new ArrayList<>();

                                final JSONArray myQuesLog = myLog.getJSONArray("quesLog");
                                final JSONArray opponentQuesLog = opponentLog.getJSONArray("quesLog");

                                // Running totals of the first 7 answers
                                int size;
                                // At most seven answers are kept because the chart has seven cells
                                // per side.
                                if(myQuesLog.length() > 7)
                                    size = 7;
                                else
                                    size = myQuesLog.length();
                                // Each entry adds this answer's point to the previous total:
                                // points 10, 20, 0 give totals 10, 30, 30.
                                for (int i = 0; i < size; i++) {
                                    JSONObject jSingleLog = (JSONObject) myQuesLog.get(i);
                                    if (i > 0)
                                        listMyPoint.add(jSingleLog.getInt("point") + listMyPoint.get(i - 1));
                                    else
                                        listMyPoint.add(jSingleLog.getInt("point"));
                                }

                                if(opponentQuesLog.length() > 7)
                                    size = 7;
                                else
                                    size = opponentQuesLog.length();
                                for (int i = 0; i < size; i++) {
                                    JSONObject jSingleLog = (JSONObject) opponentQuesLog.get(i);
                                    if (i > 0)
                                        listOpponentPoint.add(jSingleLog.getInt("point") + listOpponentPoint.get(i - 1));
                                    else
                                        listOpponentPoint.add(jSingleLog.getInt("point"));
                                }

                                // The last running total is the player's match points; an empty
                                // answer log gives 0.
                                if (listMyPoint.size() > 0)
                                    matchScore = listMyPoint.get(listMyPoint.size() - 1);
                                else
                                    matchScore = 0;

                                // Example: a last total of 120 on a win gives 120 + 40 + 100 =
                                // 260.
                                totalScore = matchScore + finishBonus + victoryBonus;

                                // Third request, also on the worker thread, fetches the opponent's
                                // status, which AppHelper turns into the title setInfo displays.
                                url = "http://api.quizgame.example/quizup/v1.1/quizup-user/get-user-status?os=android&userId=" + opponent.getId();
                                opponent.setTitle(AppHelper.strToAchievement(NetworkUtils.getJSONFromUrl(url)));

                                // All view updates go back through mHandler to the main thread;
                                // the activity check covers the fragment being detached while the
                                // requests ran.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) return;
                                        try {
                                            setInfo();
                                            setChartData();
                                            // Clears any empty state and swaps the progress
                                            // indicator for the content before the reveal
                                            // animations start.
                                            setContentEmpty(false);
                                            setContentShown(true);
                                            showData(currentMyScore, currentOpponentScore);
                                        }
                                        catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On request failure the empty text replaces the progress indicator, unless
                    // the fragment has been detached.
                    if (getActivity() == null) return;
                    setContentEmpty(true);
                    setContentShown(true);
                }
            }
        );
        jsonRequest.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
        requestQueue.add(jsonRequest);
    }

    /**
     * Fills both profile headers and wires the profile, chat, ranking and friend actions, reading
     * opponent, topicId and topicName that the worker thread set.
     */
    private void setInfo(){
        // My Info
        mMyName.setText(MyProfile.getName());
        AppHelper.showImage(MyProfile.getAvatarUrl(), mMyAvatar);
        AppHelper.showTitle(MyProfile.getTitle(), mMyTitle, mMyTitleIcon);

        // Opponent Info
        if(opponent.getName() != null){
            mOpponentName.setText(opponent.getName());

            // The score header shows at most three characters of the opponent's name: a
            // five-letter name shows only its first three.
            if(opponent.getName().length() > 3){
                mOpNameScore.setText(opponent.getName().substring(0, 3));
            }
            else {
                mOpNameScore.setText(opponent.getName());
            }
        }

        AppHelper.showImage(opponent.getAvatarUrl(), mOpponentAvatar);
        AppHelper.showTitle(opponent.getTitle(), mOpponentTitle, mOpponentTitleIcon);

        // A linear search of the player's in-game friends by id decides whether the add-friend
        // action is offered.
        boolean isFriend = false;
        for (Friend f : MyProfile.getIngameFriends()) {
            if (f.getId().equals(opponent.getId())) {
                isFriend = true;
                break;
            }
        }
        if (!isFriend) {
            // A tap adds the friend, switches the button to the same checked state an existing
            // friend gets, and removes the listener so repeat taps do nothing.
            mAddFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NotNull View v) {
                    AppHelper.addFriend(opponent.toFriend());
                    ImageView imageAddFriend = (ImageView) rootView.findViewById(R.id.image_add_friend);
                    imageAddFriend.setImageResource(R.drawable.ic_check);
                    TextView mAddFriendText = (TextView) mAddFriendButton.findViewById(R.id.text_add_friend);
                    mAddFriendText.setText("Bạn bè");
                    mAddFriendButton.setOnClickListener(null);
                    Toast.makeText(v.getContext(), "Thêm bạn thành công", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ImageView imageAddFriend = (ImageView) rootView.findViewById(R.id.image_add_friend);
            imageAddFriend.setImageResource(R.drawable.ic_check);
            TextView mAddFriendText = (TextView) mAddFriendButton.findViewById(R.id.text_add_friend);
            mAddFriendText.setText("Bạn bè");
            mAddFriendButton.setOnClickListener(null);
        }

        mChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showChat(getActivity(), opponent.getId(), opponent.getName(), opponent.getAvatarUrl());
            }
        });

        mRankingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.viewTopicRanking(getActivity(), topicId, topicName);
            }
        });

        // Hidden again so the reveal animations in showData start from a blank state.
        mLayoutButton.setVisibility(View.INVISIBLE);
        mResult.setVisibility(View.INVISIBLE);
        mMyAvatar.setVisibility(View.INVISIBLE);
        mOpponentAvatar.setVisibility(View.INVISIBLE);

        mOpponentAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NotNull View v) {
                AppHelper.showUserProfile(getActivity(), opponent.getId(), opponent.getName(), opponent.getAvatarUrl());
            }
        });
    }

    /**
     * Turns the running totals back into per-question points for the seven-cell chart and sums
     * them for the final column, so the final column equals the last running total; a zero point
     * is shown as a dash.
     */
    private void setChartData() {
        if(getActivity() == null) return;

        int sizeMyPoints = listMyPoint.size();
        if (sizeMyPoints >= 7)
            sizeMyPoints = 7;
        int totalMyPoints = 0;
        int point;
        // Example: totals 10, 30, 30 give points 10, 20 and 0, shown as 10, 20 and a dash, with a
        // final score of 30.
        for (int i = 0; i < sizeMyPoints ; i++) {
            if (i == 0)
                point = listMyPoint.get(i);
            else
                point = listMyPoint.get(i) - listMyPoint.get(i - 1);
            if(point == 0)
                mMyScore[i].setText("-");
            else
                mMyScore[i].setText(String.valueOf(point));
            totalMyPoints += point;
        }
        mMyFinalScore.setText(String.valueOf(totalMyPoints));

        int sizeOpPoints = listOpponentPoint.size();
        int totalOpPoints = 0;
        if (sizeOpPoints >= 7)
            sizeOpPoints = 7;
        // Same conversion for the opponent's running totals and final column.
        for (int i = 0; i < sizeOpPoints; i++) {
            if (i == 0)
                point = listOpponentPoint.get(i);
            else
                point = listOpponentPoint.get(i) - listOpponentPoint.get(i - 1);
            if(point == 0)
                mOpScore[i].setText("-");
            else
                mOpScore[i].setText(String.valueOf(point));
            totalOpPoints += point;
        }
        mOpFinalScore.setText(String.valueOf(totalOpPoints));
    }

    /**
     * Styles the result by myResult, sets the reward texts, wires the action buttons and starts
     * the reveal animations. The two arguments are the topic scores from the second request and
     * only feed the result text. If myResult is none of 1, 0 or -1, no branch runs and only the
     * total, buttons and animations are set.
     */
    private void showData(int totalMyPoints, int totalOpPoints) throws JSONException {
        String text = "";
        if (myResult == 1) {
            mRewardText.setText("+60");
            mResult.setBackgroundResource(R.drawable.ic_thang);
            text = AppHelper.getResultText(myResult + "", totalMyPoints, totalOpPoints);
            mResult.setText(text);
            mResult.setTextColor(Color.parseColor("#f6d325"));

            ImageView hoaTiet = (ImageView) rootView.findViewById(R.id.image_hoatiet);
            hoaTiet.setImageResource(R.drawable.bg_victory);

            mMyAvatar.setBorderColor(Color.parseColor("#ee9c0b"));
            mOpponentAvatar.setBorderColor(Color.parseColor("#000000"));

            AppHelper.startSubMusic(getActivity(), 2, true, false);

        } else if (myResult == -1) {
            mRewardText.setText("+0");
            mResult.setBackgroundResource(R.drawable.ic_thua);
            text = AppHelper.getResultText(myResult + "", totalMyPoints, totalOpPoints);
            mResult.setText(text);
            mResult.setTextColor(Color.parseColor("#3f454e"));

            mOpponentAvatar.setBorderColor(Color.parseColor("#ee9c0b"));
            mMyAvatar.setBorderColor(Color.parseColor("#000000"));

            AppHelper.startSubMusic(getActivity(), 3, true, false);

        } else if (myResult == 0) {
            // A draw leaves text empty, so the shared message below carries an empty outcome word.
            mRewardText.setText("+30");
            mResult.setBackgroundResource(R.drawable.ic_hoa);
            mResult.setText("");

            mOpponentAvatar.setBorderColor(Color.parseColor("#73bf43"));
            mMyAvatar.setBorderColor(Color.parseColor("#73bf43"));

            AppHelper.startSubMusic(getActivity(), 4, true, false);

        }
        // totalScore was computed on the worker thread before this method was posted.
        mTotalScore.setText("+" + totalScore);

        // Copied into a final local so the share listener can use the text chosen above.
        final String winText = text;

        mShareResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.shareResultToSocialMedia(getActivity(),
                        "Thách Đấu",
                        MyProfile.getName() + " đã " + winText.toUpperCase() + " " + opponent.getName() + " trong chủ đề " + topicName,
                        "http://web.quizgame.example/#/match/" + matchId,
                        "https://files.quizgame.example/logo_512_fl.png");
            }
        });

        mChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NotNull View v) {
                AppHelper.challengeOpponent(getActivity(), opponentId, topicId, topicName, false);
            }
        });

        mPlayAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.playNow(getActivity(), topicId, topicName);
            }
        });

        mChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showChat(getActivity(), opponent.getId(), opponent.getName(), opponent.getAvatarUrl());
            }
        });

        // Reveal order: both avatars slide in together; when the opponent's slide ends, the result
        // fades in, and when that ends the result and the button row become visible.
        final Animation resultFadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_with_duration);
        resultFadeInAnim.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mResult.setVisibility(View.VISIBLE);
                mLayoutButton.setVisibility(View.VISIBLE);
            }
        });
        final Animation myAvaSlideInLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_with_duration);
        myAvaSlideInLeftAnim.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mMyAvatar.setVisibility(View.VISIBLE);
            }
        });
        Animation opponentAvaSlideInRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right_with_duration);
        opponentAvaSlideInRightAnim.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mOpponentAvatar.setVisibility(View.VISIBLE);
                mResult.startAnimation(resultFadeInAnim);
            }
        });

        // Both slides start together here; the rest of the reveal follows from the listeners
        // above.
        mMyAvatar.startAnimation(myAvaSlideInLeftAnim);
        mOpponentAvatar.startAnimation(opponentAvaSlideInRightAnim);
    }
}
