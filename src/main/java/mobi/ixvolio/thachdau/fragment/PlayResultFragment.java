/*
 * Shows the end-of-match screen: both players' profiles and per-round scores, taken from the
 * shared MyProfile state, plus actions for friending, chat, ranking, rematch, a new game and
 * sharing. onCreateView binds the views, reads the match arguments, wires the profile buttons and
 * hides every part that is revealed later by animation. onActivityCreated posts a runnable that
 * calls showData. showData turns cumulative points into round scores and picks the visuals for the
 * result code. It then chains the animations: the avatars slide in, the opponent's slide-in fades
 * in the result, and the start of that fade reveals the level area and runs the XP bar, in two
 * stages when a level is gained.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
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

import com.makeramen.RoundedImageView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.MainActivity;
import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.GalleryQuestionAdapter;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.GalleryQuestion;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.LevelProgressAnimation;
import mobi.ixvolio.thachdau.util.MyAnimationListener;
import mobi.ixvolio.thachdau.util.StaticCache;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public class PlayResultFragment extends Fragment {

    public static final String TAG = "PlayResultFragment";

    /**
     * Comes from the "key_topic_id" argument and is passed on to the ranking, rematch and play-now
     * actions.
     */
    private String topicId;

    private String topicName;

    private String matchId;

    private RoundedImageView mMyAvatar;

    private TextView mMyName;

    /**
     * Read from "key_vs_computer", defaulting to false, and only forwarded to
     * AppHelper.challengeOpponent for a rematch.
     */
    private boolean vsComputer;

    private ImageView mMyTitleIcon;

    private TextView mMyTitle;

    private TextView mResult;

    private RoundedImageView mOpponentAvatar;

    private ImageView mOpponentTitleIcon;

    private TextView mOpponentName;

    private TextView mOpponentTitle;

    private TextView mLevel;

    private TextView mTotalScore;

    private TextView mRewardText;

    private ProgressBar mLevelProgress;

    private Button mChallengeButton;

    private Button mPlayAnotherButton;

    private ImageView mShareResultButton;

    private View mAddFriendButton;

    private View mChatButton;

    private View mRankingButton;

    private TextView mMyNameScore;

    /**
     * Seven per-round score cells for the local player; showData fills at most this many rounds.
     */
    private TextView[] mMyScore;

    private TextView mMyFinalScore;

    private TextView mOpNameScore;

    /**
     * Opponent's seven per-round cells; filled only when the result is known, that is, not "?".
     */
    private TextView[] mOpScore;

    private TextView mOpFinalScore;

    private ViewPager mGalleryPager;

    /**
     * Created in onActivityCreated and used only to post mShowContentRunnable.
     */
    private Handler mHandler;

    /**
     * Root of the inflated layout; kept so that click handlers and onDestroy can reach child views
     * after onCreateView returns.
     */
    View rootView;

    private View mLayoutButton;

    private View mLayoutLevel;

    /**
     * Result code from the arguments: "1", "-1", "0" or "?". It must be non-null, because showData
     * and the click handlers call equals on it.
     */
    String myResult;

    /**
     * Earned XP as a decimal string; it is shown with a leading "+" and parsed with
     * Integer.parseInt for the progress bar outside solo mode.
     */
    String totalScore;

    @NotNull
    public static PlayResultFragment newInstance() {
        return new PlayResultFragment();
    }


    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @NotNull ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_play_result, container, false);

        // Sets the shared StaticCache.refreshHomeData flag each time this view is created, so any
        // code that reads the flag sees it set.
        StaticCache.refreshHomeData = true;

        mLayoutButton = rootView.findViewById(R.id.layout_button);
        mMyAvatar = (RoundedImageView) rootView.findViewById(R.id.image_my_avatar);
        mMyName = (TextView) rootView.findViewById(R.id.text_my_name);
        mMyTitle = (TextView) rootView.findViewById(R.id.text_my_title);
        mMyTitleIcon = (ImageView) rootView.findViewById(R.id.image_my_title);
        mResult = (TextView) rootView.findViewById(R.id.text_vs);
        mOpponentAvatar = (RoundedImageView) rootView.findViewById(R.id.image_opponent_avatar);
        mOpponentName = (TextView) rootView.findViewById(R.id.text_opponent_name);
        mOpponentTitle = (TextView) rootView.findViewById(R.id.text_opponent_title);
        mOpponentTitleIcon = (ImageView) rootView.findViewById(R.id.image_opponent_title);
        mLayoutLevel = rootView.findViewById(R.id.layout_level);
        mLevel = (TextView) rootView.findViewById(R.id.text_level);
        mTotalScore = (TextView) rootView.findViewById(R.id.text_exp_reward);
        mLevelProgress = (ProgressBar) rootView.findViewById(R.id.progress_my_level);
        mRewardText = (TextView) rootView.findViewById(R.id.text_reward);

        // Requires an arguments bundle; a missing key yields a null string for these fields.
        topicId = getArguments().getString("key_topic_id");
        topicName = getArguments().getString("key_topic_name");
        matchId = getArguments().getString("key_match_id");
        myResult = getArguments().getString("key_my_match_result");
        totalScore = getArguments().getString("key_total_score");
        vsComputer = getArguments().getBoolean("key_vs_computer", false);

        mChallengeButton = (Button) rootView.findViewById(R.id.button_challenge);
        mPlayAnotherButton = (Button) rootView.findViewById(R.id.button_play_another);
        mShareResultButton = (ImageView) rootView.findViewById(R.id.button_share);
        mChatButton = rootView.findViewById(R.id.button_chat);
        mRankingButton = rootView.findViewById(R.id.button_ranking);
        mAddFriendButton = rootView.findViewById(R.id.button_add_friend);

        mMyNameScore = (TextView) rootView.findViewById(R.id.text_score_my_name);
        // Each entry must be bound before showData runs, because showData writes into mMyScore[i]
        // by index.
        mMyScore = new TextView[7];
        mMyScore[0] = (TextView) rootView.findViewById(R.id.text_my_score_1);
        mMyScore[1] = (TextView) rootView.findViewById(R.id.text_my_score_2);
        mMyScore[2] = (TextView) rootView.findViewById(R.id.text_my_score_3);
        mMyScore[3] = (TextView) rootView.findViewById(R.id.text_my_score_4);
        mMyScore[4] = (TextView) rootView.findViewById(R.id.text_my_score_5);
        mMyScore[5] = (TextView) rootView.findViewById(R.id.text_my_score_6);
        mMyScore[6] = (TextView) rootView.findViewById(R.id.text_my_score_7);
        mMyFinalScore = (TextView) rootView.findViewById(R.id.text_my_final_score);

        mOpNameScore = (TextView) rootView.findViewById(R.id.text_op_name_score);
        mOpScore = new TextView[7];
        mOpScore[0] = (TextView) rootView.findViewById(R.id.text_op_score_1);
        mOpScore[1] = (TextView) rootView.findViewById(R.id.text_op_score_2);
        mOpScore[2] = (TextView) rootView.findViewById(R.id.text_op_score_3);
        mOpScore[3] = (TextView) rootView.findViewById(R.id.text_op_score_4);
        mOpScore[4] = (TextView) rootView.findViewById(R.id.text_op_score_5);
        mOpScore[5] = (TextView) rootView.findViewById(R.id.text_op_score_6);
        mOpScore[6] = (TextView) rootView.findViewById(R.id.text_op_score_7);
        mOpFinalScore = (TextView) rootView.findViewById(R.id.text_op_final_score);

        mGalleryPager = (ViewPager) rootView.findViewById(R.id.gallery_question);
        // Builds one gallery page per entry in MyProfile.listQuestionsId, named by position, so
        // index 0 becomes "ques0.jpg". An empty list leaves the pager with no pages.
        final List<GalleryQuestion> listGalleryQuestions = new ArrayList<GalleryQuestion>();
        if (MyProfile.listQuestionsId.size() > 0) {
            for (int i = 0; i < MyProfile.listQuestionsId.size(); i++) {
                String id = MyProfile.listQuestionsId.get(i).getQuestionId();
                listGalleryQuestions.add(new GalleryQuestion(id, "ques" + i + ".jpg"));
            }
        }
        GalleryQuestionAdapter questionAdapter = new GalleryQuestionAdapter(container.getContext(), listGalleryQuestions, getActivity(), matchId);
        mGalleryPager.setAdapter(questionAdapter);
        // Keeps one page on each side of the current page alive in the pager.
        mGalleryPager.setOffscreenPageLimit(1);
        CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.titles);
        indicator.setViewPager(mGalleryPager);

        mMyName.setText(MyProfile.getName());
        AppHelper.showImage(MyProfile.getAvatarUrl(), mMyAvatar);
        AppHelper.showTitle(MyProfile.getTitle(), mMyTitle, mMyTitleIcon);
        AppHelper.underlineText(mAddFriendButton, R.id.text_add_friend);
        AppHelper.underlineText(mChatButton, R.id.textview_chat);
        AppHelper.underlineText(mRankingButton, R.id.textview_ranking);

        // The opponent's name is used only when non-null. The score header takes at most its first
        // three characters, so "Alexander" shows as "Ale".
        if (MyProfile.getCurrentOpponent().getName() != null) {
            mOpponentName.setText(MyProfile.getCurrentOpponent().getName());
            if (MyProfile.getCurrentOpponent().getName().length() > 3) {
                mOpNameScore.setText(MyProfile.getCurrentOpponent().getName().substring(0, 3));
            } else {
                mOpNameScore.setText(MyProfile.getCurrentOpponent().getName());
            }
        }
        AppHelper.showImage(MyProfile.getCurrentOpponent().getAvatarUrl(), mOpponentAvatar);
        AppHelper.showTitle(MyProfile.getCurrentOpponent().getTitle(), mOpponentTitle, mOpponentTitleIcon);

        // Scans MyProfile.getIngameFriends() for an id equal to the current opponent's id; the
        // first match is enough to stop.
        boolean isFriend = false;
        for (Friend f : MyProfile.getIngameFriends()) {
            if (f.getId().equals(MyProfile.getCurrentOpponent().getId())) {
                isFriend = true;
                break;
            }
        }
        if (!isFriend) {
            // When the opponent is not yet a friend, a tap adds them, switches the icon and label
            // to the friend state, then removes this listener so a second tap does nothing.
            mAddFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NotNull View v) {
                    AppHelper.addFriend(MyProfile.getCurrentOpponent().toFriend());
                    ((ImageView) rootView.findViewById(R.id.image_add_friend)).setImageResource(R.drawable.ic_check);
                    ((TextView) mAddFriendButton.findViewById(R.id.text_add_friend)).setText("Bạn bè");
                    mAddFriendButton.setOnClickListener(null);
                    Toast.makeText(v.getContext(), "Thêm bạn thành công", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ((ImageView) rootView.findViewById(R.id.image_add_friend)).setImageResource(R.drawable.ic_check);
            ((TextView) mAddFriendButton.findViewById(R.id.text_add_friend)).setText("Bạn bè");
            // An existing friend gets the same finished look with no click action.
            mAddFriendButton.setOnClickListener(null);
        }

        mChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showChat(getActivity(), MyProfile.getCurrentOpponent().getId(),
                        MyProfile.getCurrentOpponent().getName(), MyProfile.getCurrentOpponent().getAvatarUrl());
            }
        });

        mRankingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.viewTopicRanking(getActivity(), topicId, topicName);
            }
        });

        // These views start hidden; the animation listeners in showData make them visible in
        // order.
        mLayoutLevel.setVisibility(View.INVISIBLE);
        mLayoutButton.setVisibility(View.INVISIBLE);
        mResult.setVisibility(View.INVISIBLE);
        mMyAvatar.setVisibility(View.INVISIBLE);
        mOpponentAvatar.setVisibility(View.INVISIBLE);

        // Tapping the opponent's avatar opens their profile using the current opponent's id, name
        // and avatar URL.
        mOpponentAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NotNull View v) {
                AppHelper.showUserProfile(getActivity(), MyProfile.getCurrentOpponent().getId()
                        , MyProfile.getCurrentOpponent().getName(), MyProfile.getCurrentOpponent().getAvatarUrl());
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler();
        // A zero delay still defers showData to a later turn of the main thread's message queue,
        // so it runs after onActivityCreated has returned.
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs only while attached to an activity. solo is true when the result is "?"; in that case
     * the XP bar shows no earned XP and no progress animation runs.
     */
    private void showData(final boolean solo) throws JSONException {
        if (getActivity() != null) {
            int size = MyProfile.listMyPoints.size();
            // Caps the rounds at the seven score cells.
            if (size >= 7) size = 7;
            int totalMyPoint = 0;
            // points are stored cumulatively, so each round's score is the difference to the previous one
            for (int i = 0; i < size; i++) {
                int point = 0;
                if (i == 0) point = MyProfile.listMyPoints.get(i);
                else point = MyProfile.listMyPoints.get(i) - MyProfile.listMyPoints.get(i - 1);

                if (point == 0) mMyScore[i].setText("-");
                else mMyScore[i].setText(String.valueOf(point));
                // The differences add up to the last cumulative value used. For example, [10, 25,
                // 25, 40] shows 10, 15, "-", 15 with a total of 40; a zero round shows "-".
                totalMyPoint += point;
            }
            mMyFinalScore.setText(String.valueOf(totalMyPoint));

            int totalOpPoint = 0;
            // The opponent's rounds are filled only when the outcome is known, so for "?"
            // totalOpPoint stays 0 and the opponent's cells keep their layout text.
            if (!myResult.equals("?")) {
                size = MyProfile.listOpponentPoints.size();
                if (size >= 7) size = 7;
                for (int i = 0; i < size; i++) {
                    int point = 0;
                    if (i == 0) point = MyProfile.listOpponentPoints.get(i);
                    else
                        point = MyProfile.listOpponentPoints.get(i) - MyProfile.listOpponentPoints.get(i - 1);

                    if (point == 0) mOpScore[i].setText("-");
                    else mOpScore[i].setText(String.valueOf(point));
                    totalOpPoint += point;
                }
                mOpFinalScore.setText(String.valueOf(totalOpPoint));
            }

            String htmlText = "";
            // Each result code sets its own reward label: "+60" for "1", "+0" for "-1", "+30" for
            // "0" and "+?" for "?". It also sets the badge background, the avatar border colours
            // and a sub-music code (2, 3 or 4). Only a win or a loss gets text from
            // AppHelper.getResultText.
            if (myResult.equals("1")) {
                mRewardText.setText("+60");
                mResult.setBackgroundResource(R.drawable.ic_thang);
                htmlText = AppHelper.getResultText(myResult, totalMyPoint, totalOpPoint);
                mResult.setText(htmlText);
                mResult.setTextColor(Color.parseColor("#f6d325"));

                ((ImageView) rootView.findViewById(R.id.image_hoatiet)).setImageResource(R.drawable.bg_victory);

                mMyAvatar.setBorderColor(Color.parseColor("#ee9c0b"));
                mOpponentAvatar.setBorderColor(Color.parseColor("#000000"));
                AppHelper.startSubMusic(getActivity(), 2, true, false);
            } else if (myResult.equals("-1")) {
                mRewardText.setText("+0");
                mResult.setBackgroundResource(R.drawable.ic_thua);
                htmlText = AppHelper.getResultText(myResult, totalMyPoint, totalOpPoint);
                mResult.setText(htmlText);
                mResult.setTextColor(Color.parseColor("#3f454e"));

                mOpponentAvatar.setBorderColor(Color.parseColor("#ee9c0b"));
                mMyAvatar.setBorderColor(Color.parseColor("#000000"));
                AppHelper.startSubMusic(getActivity(), 3, true, false);
            } else if (myResult.equals("0")) {
                mRewardText.setText("+30");
                mResult.setBackgroundResource(R.drawable.ic_hoa);
                mResult.setText("");
                mOpponentAvatar.setBorderColor(Color.parseColor("#73bf43"));
                mMyAvatar.setBorderColor(Color.parseColor("#73bf43"));
                AppHelper.startSubMusic(getActivity(), 4, true, false);
            } else if (myResult.equals("?")) {
                mRewardText.setText("+?");
                mResult.setBackgroundResource(R.drawable.ic_doidoithu);
                mResult.setText("");

                AppHelper.startSubMusic(getActivity(), 4, true, false);
            }
            mTotalScore.setText("+" + totalScore);

            // Captured for the share handler. For a draw or "?" it stays empty; "?" is refused
            // before it is used.
            final String winText = htmlText;
            mShareResultButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sharing is blocked with a toast while the result is "?".
                    if (myResult.equals("?")) {
                        Toast.makeText(getActivity(), "Chưa có kết quả để chia sẻ!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AppHelper.shareResultToSocialMedia(getActivity(), "Thách Đấu",
                            MyProfile.getName() + " đã " + winText.toUpperCase() + " "
                                    + MyProfile.getCurrentOpponent().getName() + " trong chủ đề " + topicName,
                            "http://play.example/#/match/" + matchId,
                            "https://assets.example/logo_512_fl.png");
                }

            });

            int level, xp, xp_max, expNextLevel;
            // The XP bar's maximum is (level + 1) * 60 + 80, so level 3 gives 320. Outside solo
            // mode a level of -1 is shown as 1, and the secondary progress marks current XP plus
            // earned XP.
            if (!solo) {
                level = MyProfile.currentTopicLevel;
                if (level == -1) level = 1;
                mLevel.setText(String.valueOf(level));
                xp_max = (level + 1) * 60 + 80;
                xp = MyProfile.currentTopicXp;
                expNextLevel = xp_max - xp;
                mLevelProgress.setMax(xp_max);
                mLevelProgress.setProgress(xp);
                mLevelProgress.setSecondaryProgress(Integer.parseInt(totalScore) + xp);
            } else {
                level = MyProfile.currentTopicLevel;
                mLevel.setText(String.valueOf(level));
                xp_max = (level + 1) * 60 + 80;
                xp = MyProfile.currentTopicXp;
                expNextLevel = xp_max - xp;
                mLevelProgress.setMax(xp_max);
                mLevelProgress.setProgress(xp);
                mLevelProgress.setSecondaryProgress(xp);
            }

            mChallengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NotNull View v) {
                    AppHelper.challengeOpponent(getActivity(), MyProfile.getCurrentOpponent().getId(),
                            topicId, topicName, vsComputer);
                    // The tracking call casts the host activity to MainActivity to get its
                    // tracker.
                    AppHelper.sendTrackingEvent(((MainActivity) getActivity()).getTracker(), "Challenge Again", "challenge_from_result");
                }
            });
            mPlayAnotherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.playNow(getActivity(), topicId, topicName);
                }
            });

            // Final copies, so the animation listeners below can read the starting XP and the XP
            // still needed for the next level.
            final int levelXp = xp;
            final int xpToNextLevel = expNextLevel;
            final Animation resultFadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_with_duration);
            resultFadeInAnim.setAnimationListener(new MyAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    // When MyProfile.isMusicOn is set, the music code for the result (2, 3 or 4)
                    // is started again as the result fades in.
                    if (MyProfile.isMusicOn) {
                        if (myResult.equals("1")) AppHelper.startSubMusic(getActivity(), 2, true, false);
                        else if (myResult.equals("-1")) AppHelper.startSubMusic(getActivity(), 3, true, false);
                        else if (myResult.equals("0")) AppHelper.startSubMusic(getActivity(), 4, true, false);
                        else if (myResult.equals("?")) AppHelper.startSubMusic(getActivity(), 4, true, false);
                    }

                    // The buttons and level area appear when the result starts fading in, not when
                    // the avatars land.
                    mLayoutButton.setVisibility(View.VISIBLE);
                    mLayoutLevel.setVisibility(View.VISIBLE);

                    if (!solo) {
                        int from = levelXp;
                        final int earnedXp = Integer.parseInt(totalScore);
                        int to = earnedXp + levelXp;
                        // If the earned XP fits within the current level, the bar animates
                        // straight from current XP to current plus earned XP.
                        if (earnedXp < xpToNextLevel)
                            increaseProgressBar(mLevelProgress, from, to, xpToNextLevel);
                        else {
                            // fill up to the next level first, then continue with the remaining xp on the new level
                            final Animation anim = new LevelProgressAnimation(mLevelProgress, levelXp, xpToNextLevel + levelXp, xpToNextLevel);
                            // The first stage fills the bar from levelXp up to the full level
                            // maximum in 800 ms, after a 100 ms offset.
                            anim.setDuration(800);
                            anim.setStartOffset(100);
                            anim.setAnimationListener(new MyAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    AppHelper.startSubMusic(getActivity(), 15, true, false);
                                    // For example, level 2 has a maximum of 260. With xp 200, the
                                    // level needs 60 more XP; earning 100 fills the bar, leaves
                                    // 40, shows level 3 and animates 0 to 40 on a maximum of (2 +
                                    // 2) * 60 + 80 = 320.
                                    int xp = earnedXp;
                                    mLevelProgress.setProgress(0);
                                    // Clearing the finished animation lets the increaseProgressBar
                                    // guard pass, so the second stage can start.
                                    mLevelProgress.setAnimation(null);
                                    xp -= xpToNextLevel;
                                    // The new level is read back from the label, so it depends on
                                    // mLevel holding a plain integer, as set above.
                                    int lv = Integer.parseInt(mLevel.getText().toString());
                                    mLevel.setText(String.valueOf(lv + 1));
                                    int nextLevelXp = (lv + 2) * 60 + 80;
                                    mLevelProgress.setMax(nextLevelXp);
                                    increaseProgressBar(mLevelProgress, 0, xp, nextLevelXp);
                                }
                            });
                            mLevelProgress.startAnimation(anim);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The result badge stays hidden until its fade-in finishes.
                    mResult.setVisibility(View.VISIBLE);
                }
            });

            Animation myAva_slide_in_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_with_duration);
            myAva_slide_in_left.setAnimationListener(new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mMyAvatar.setVisibility(View.VISIBLE);
                }
            });

            Animation opponentAva_slide_in_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right_with_duration);
            opponentAva_slide_in_right.setAnimationListener(new MyAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mOpponentAvatar.setVisibility(View.VISIBLE);
                    // The result fade starts only after the opponent's avatar has landed. Both
                    // avatars begin sliding at the same moment.
                    mResult.startAnimation(resultFadeInAnim);
                }
            });

            mMyAvatar.startAnimation(myAva_slide_in_left);
            mOpponentAvatar.startAnimation(opponentAva_slide_in_right);
        }
    }

    /**
     * Starts an 800 ms LevelProgressAnimation after a 100 ms offset from 'from' to 'to'. It runs
     * only if the bar has no animation attached or the attached one passes the hasEnded/hasStarted
     * check; otherwise the call does nothing.
     */
    private void increaseProgressBar(@NotNull  ProgressBar view, int from, int to, int expNextLevel) {
        if (view.getAnimation() == null || (view.getAnimation().hasEnded() && !view.getAnimation().hasStarted())) {
            Animation anim = new LevelProgressAnimation(view, from, to, expNextLevel);
            anim.setDuration(800);
            anim.setStartOffset(100);
            view.startAnimation(anim);
        }
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A "?" result is passed as solo. A JSONException from showData is only printed,
                // and the screen stays in its hidden state.
                showData(myResult.equals("?"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the gallery adapter, drops the pager reference and unbinds the drawables in the
        // view tree before requesting garbage collection.
        mGalleryPager.setAdapter(null);
        mGalleryPager = null;
        AppHelper.unbindDrawables(rootView);
        System.gc();
        Runtime.getRuntime().gc();
    }
}
