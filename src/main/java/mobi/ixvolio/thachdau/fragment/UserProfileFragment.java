/*
 * Shows another player's profile. The user id, name and avatar come from the fragment arguments,
 * and once the activity exists a posted runnable fills the header from a cache. It then sends
 * three Volley requests (play statistics, per-topic statistics and the head-to-head score) and
 * starts one background thread for achievements, friend count and title. Each response is handed
 * to its own render method, which fills its own group of views, so the results can arrive in any
 * order. Nothing loads unless a user id argument is present. The friend button swaps between an
 * add listener and a remove listener on each click.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.ArcValue;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.util.Utils;
import lecho.lib.hellocharts.view.PieChartView;

import mobi.ixvolio.thachdau.MyApplication;
import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.GalleryAchievementAdapter;
import mobi.ixvolio.thachdau.adapter.TopicStatisticAdapter;
import mobi.ixvolio.thachdau.model.Achievement;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.User;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.util.StaticCache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment {

    /**
     * The returned fragment has no arguments bundle, so a caller must set one holding key_user_id
     * before the fragment is attached; otherwise onActivityCreated never starts loading.
     */
    @NotNull
    public static UserProfileFragment newInstance() {
        UserProfileFragment fragment = new UserProfileFragment();
        return fragment;
    }

    private View layoutTopicData;
    private ImageView mAvatarImage;
    private TextView mNameTextView;
    private TextView mTitleText;
    private PieChartView mChart;
    private PieChartData mChartData;
    private TextView mNumFriendText;
    private TextView mNumAchievementText;
    private TextView mTextVsName;
    private TextView mTextVsScore;
    private ViewPager mGalleryAchievements;
    private TextView mTextNoAchievement;
    private ProgressBar mWinProgress;
    private ProgressBar mDrawProgress;
    private ProgressBar mLoseProgress;
    private ProgressBar mAvgScoreProgress;
    private ProgressBar mAvgTimeProgress;

    private TextView mWinText;
    private TextView mDrawText;
    private TextView mLoseText;
    private TextView mAvgScoreText;
    private TextView mAvgTimeText;

    private ListView listTopicStatistic;
    private View mLayoutFavoriteTopic;
    private View mChatButton;
    private View mFriendButton;
    private Button mChallengeButton;
    private ScrollView mScrollView;

    private View rootView;

    /**
     * Written by the background thread in obtainData and then read by the runnable that the thread
     * posts back through mHandler.
     */
    private List<Achievement> achievements;
    /**
     * Kept only to supply a Context for the topic adapter; populateTopicStatistic does nothing
     * while this is null.
     */
    private ViewGroup _container;
    private int lastTopicView = -1;
    private boolean listViewClicked = false;
    /**
     * Raw play-statistics response, stored as text so that populateStatisticData can parse it
     * again.
     */
    @Nullable
    private String json = null;
    /**
     * Raw topic-statistics array, stored as text for populateTopicStatistic.
     */
    @Nullable
    private String jsonTopicStatistic = null;
    /**
     * Looked up from StaticCache in obtainData; while it is null the buttons get no listeners and
     * the versus name line stays empty.
     */
    private User user;
    /**
     * All three values come from the arguments bundle and stay null when there is none; name and
     * avatar are only passed to the cache lookup.
     */
    private String userId;
    private String userName;
    private String avatar;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        _container = container;

        if (getArguments() != null) {
            userId = getArguments().getString("key_user_id", null);
            userName = getArguments().getString("key_user_name", null);
            avatar = getArguments().getString("key_user_avatar", null);
        }

        mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        layoutTopicData = rootView.findViewById(R.id.layout_topic_data);
        mAvatarImage = (ImageView) rootView.findViewById(R.id.image_avatar);
        mNameTextView = (TextView) rootView.findViewById(R.id.text_name);
        mTitleText = (TextView) rootView.findViewById(R.id.text_title);
        mChart = (PieChartView) rootView.findViewById(R.id.chart_topic_point);
        mNumFriendText = (TextView) rootView.findViewById(R.id.text_num_friend);
        mNumAchievementText = (TextView) rootView.findViewById(R.id.text_num_achievement);

        mTextVsName = (TextView) rootView.findViewById(R.id.text_vs_name);
        mTextVsScore = (TextView) rootView.findViewById(R.id.text_vs_score);
        mGalleryAchievements = (ViewPager) rootView.findViewById(R.id.gallery_achievements);
        mTextNoAchievement = (TextView) rootView.findViewById(R.id.text_no_achievement);
        mWinProgress = (ProgressBar) rootView.findViewById(R.id.progress_win);
        mDrawProgress = (ProgressBar) rootView.findViewById(R.id.progress_draw);
        mLoseProgress = (ProgressBar) rootView.findViewById(R.id.progress_lose);
        mAvgScoreProgress = (ProgressBar) rootView.findViewById(R.id.progress_avg_score);
        mAvgTimeProgress = (ProgressBar) rootView.findViewById(R.id.progress_avg_time);

        mWinText = (TextView) rootView.findViewById(R.id.text_win_number);
        mDrawText = (TextView) rootView.findViewById(R.id.text_draw_number);
        mLoseText = (TextView) rootView.findViewById(R.id.text_lose_number);
        mAvgScoreText = (TextView) rootView.findViewById(R.id.text_avg_score);
        mAvgTimeText = (TextView) rootView.findViewById(R.id.text_avg_time);

        listTopicStatistic = (ListView) rootView.findViewById(R.id.list_topic_statistic);
        mLayoutFavoriteTopic = rootView.findViewById(R.id.layout_favorite_topic);

        mChatButton = rootView.findViewById(R.id.button_chat);
        mFriendButton = rootView.findViewById(R.id.button_add_friend);
        mChallengeButton = (Button) rootView.findViewById(R.id.button_challenge);

        AppHelper.underlineText(mFriendButton, R.id.text_add_friend);
        AppHelper.underlineText(mChatButton, R.id.textview_chat);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts only with a user id. The Handler is created here, so it is bound to the
        // thread running onActivityCreated. The background thread later posts its UI updates
        // through it, so it must exist before obtainData runs. A zero delay still defers
        // obtainData to a later message on that thread.
        if(userId != null) {
            mHandler = new Handler();
            mHandler.postDelayed(mShowContentRunnable, 0);
        }
    }

    //>>> private method
    private Handler mHandler;
    /**
     * Created with the fragment and only forwards to obtainData when mHandler runs it.
     */
    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            obtainData();
        }
    };

    /**
     * obtain data for user from cache and server */
    private void obtainData() {
        // The fragment may be detached by the time the posted runnable runs, and the request queue
        // is reached through the activity's application, so nothing happens without an activity.
        if(getActivity() != null) {

            if(userId != null) {
                user = StaticCache.getUserInfoFromCache(userId, userName, avatar);
            }
            // Header and button listeners depend on the cached user; if the cache returns null,
            // the requests below are still sent.
            if(user != null) {
                setButtonListener();
                AppHelper.showImage(user.getAvatarUrl(), mAvatarImage);
                mNameTextView.setText(user.getName());
            }
            //the app's one volley queue
            RequestQueue requestQueue = ((MyApplication) getActivity().getApplication()).getRequestQueue();
            // ----- play statistic data
            JsonObjectRequest userStatsRequest = new JsonObjectRequest(Request.Method.GET, "http://quiz-api.example/quizup/v1.1/quizup-user/get-user-play-stats?userId=" + userId, null, new Response.Listener<JSONObject>() {
                // The body is kept in json before parsing. A missing key throws JSONException
                // before any view is touched, so all statistics views keep their layout defaults.
                @Override
                public void onResponse(@NotNull JSONObject response) {

                    json = response.toString();

                    try {
                        populateStatisticData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                // Failed requests are ignored here and in the two other error listeners, so the
                // matching section keeps its layout defaults.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            // Each of the three requests gets its retry policy from AppHelper.getVolleyRetryPolicy
            // before it is queued.
            userStatsRequest.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            //adding the requests to the request queue
            requestQueue.add(userStatsRequest);

            // ----- topic statistic data
            JsonArrayRequest topicStatsRequest = new JsonArrayRequest("http://quiz-api.example/quizup/v1.1/quizup-user/get-user-topic-stats?os=android&userId=" + userId, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(@NotNull JSONArray response) {
                    // Stops rendering into views of a fragment that has been detached since the
                    // request was sent.
                    if(getActivity() == null) return;
                    jsonTopicStatistic = response.toString();
                    populateTopicStatistic();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            topicStatsRequest.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            //adding the requests to the request queue
            requestQueue.add(topicStatsRequest);

            // ----- get score for two players:
            JsonObjectRequest scoreRequest = new JsonObjectRequest(Request.Method.GET, "http://quiz-api.example/quizup/v1.1/quizup-match/get-user-score?os=android&firstId=" + MyProfile.getId() + "&secondId=" + userId, null, new Response.Listener<JSONObject>() {
                // The server is asked with firstId set to the signed-in profile and secondId set
                // to the viewed user, and showScoreBetween2Player reads the scores in that order.
                @Override
                public void onResponse(@NotNull JSONObject response) {

                    try {
                        showScoreBetween2Player(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            scoreRequest.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            //adding the requests to the request queue
            requestQueue.add(scoreRequest);

            // ----- achievements, friends and title are read off the UI thread, then shown on it
            new Thread(new Runnable() {
                // The three loads below block, so they run here, and all view changes are posted
                // back through mHandler.
                @Override
                public void run() {
                    // ----- show num achievement:
                    achievements = DataLoader.getUserFinishedAchievement(userId);
                    // ----- show friends:
                    final String friendsJson = userId != null ? NetworkUtils.getJSONFromUrl("http://quiz-api.example/quizup/v1.1/quizup-user/get-user-full-friend-service?os=android&userId=" + userId) : null;
                    // ----- get title
                    String titleJson = NetworkUtils.getJSONFromUrl("http://quiz-api.example/quizup/v1.1/quizup-user/get-user-status?os=android" + "&userId=" + userId);
                    // strToAchievement may return null, for example when the title request yields
                    // nothing; the posted runnable checks for that.
                    final Achievement userTitle = AppHelper.strToAchievement(titleJson);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The thread may finish after the fragment is detached, so the UI
                            // update is dropped in that case.
                            if(getActivity() == null) return;
                            mNumAchievementText.setText(String.valueOf(achievements.size()));

                            // Starts at "0", so a missing friends response or one that cannot be
                            // parsed as an array still shows zero.
                            mNumFriendText.setText("0");
                            if(friendsJson != null) {
                                try {
                                    JSONArray friends = new JSONArray(friendsJson);
                                    mNumFriendText.setText(String.valueOf(friends.length()));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(userTitle != null) {
                                mTitleText.setText(userTitle.getTitle());
                            }
                            // ----- show achievements:
                            GalleryAchievementAdapter adapter = new GalleryAchievementAdapter(getActivity(), achievements, false);
                            // With no achievements only the placeholder text is shown and the
                            // pager is left without an adapter.
                            if(adapter.getCount() == 0) {
                                mTextNoAchievement.setVisibility(View.VISIBLE);

                            } else {
                                // find the achievement matching the user's title
                                int index = -1;
                                // Index stays -1 when there is no title or no achievement has the
                                // title's id; the pager then keeps its default first page.
                                if(userTitle != null) {
                                    for(int i = 0; i < achievements.size(); i++) {
                                        if(achievements.get(i).getId() == userTitle.getId()) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }

                                mGalleryAchievements.setAdapter(adapter);
                                if(index != -1) {
                                    // A match at index 0 selects page 0, and any other match
                                    // selects the page before it, so a match at 4 selects page 3.
                                    if(index == 0) {
                                        mGalleryAchievements.setCurrentItem(index);

                                    } else {
                                        mGalleryAchievements.setCurrentItem(index - 1);
                                    }
                                }

                                // Keeps three pages on each side of the current one alive in the
                                // pager.
                                mGalleryAchievements.setOffscreenPageLimit(3);
                            }
                        }
                    });
                }
            }).start();
        }


    }

    /**
     * show score between player. */
    private void showScoreBetween2Player(JSONObject response) throws JSONException {
        // getInt throws JSONException for a missing key, which the response listener catches, so
        // neither text is set.
        int myScore = response.getInt("firstScore");
        int userScore = response.getInt("secondScore");

        // The name line needs the cached user, but the score line is set even without it.
        if(user != null) {
            mTextVsName.setText(MyProfile.getShortName() + " vs. " + user.getShortName());
        }
        mTextVsScore.setText(myScore + " - " + userScore);

    }

    // render topic statistic on ListView
    private void populateTopicStatistic() {
        // Parses again from the stored string, so the method can run whenever both the response
        // and the container are present.
        if(jsonTopicStatistic != null && _container != null) {
            List<UserTopic> topics = DataLoader.getTopicStatisticData(jsonTopicStatistic);

            // Exactly one topic hides the whole topic section. Zero topics takes the else branch
            // and yields an empty list and an empty chart.
            if(topics.size() == 1) {
                layoutTopicData.setVisibility(View.GONE);
            } else {
                ListAdapter adapter = new TopicStatisticAdapter(_container.getContext(), R.layout.fragment_my_profile_topic_statistic_item, R.id.item, topics);
                listTopicStatistic.setAdapter(adapter);
                // ----- topic chart:
                populateChartData(topics);
            }

        }
    }

    // render statistic on view
    private void populateStatisticData() throws JSONException {
        // Only getInt calls come before the first view update, so a missing key leaves all views
        // unchanged.
        if(json != null) {
            JSONObject obj = new JSONObject(json);

            int totalScore = obj.getInt("totalScore");
            int totalMatch = obj.getInt("totalMatch");
            int winMatch = obj.getInt("winMatch");
            int answerTime = obj.getInt("answerTime");
            int drawMatch = obj.getInt("tieMatch");
            int loseMatch = obj.getInt("loseMatch");
            obj.getInt("totalQues");

            // With zero matches every view keeps its default, which also avoids dividing by zero.
            if(totalMatch != 0) {
                // Integer division truncates each share, so 7 wins of 9 matches gives 77, and the
                // three percentages can add up to less than 100.
                int winPercentage = winMatch * 100 / totalMatch;
                int drawPercentage = drawMatch * 100 / totalMatch;
                int losePercentage = loseMatch * 100 / totalMatch;

                // Also an integer division: totalScore 250 over 3 matches gives 83, which is used
                // directly as the progress value.
                int avgScore = totalScore / totalMatch;
                DecimalFormat decim = new DecimalFormat("#.#");
                double avgTime = (double) answerTime / totalMatch;


                mWinProgress.setProgress(winPercentage);
                mDrawProgress.setProgress(drawPercentage);
                mLoseProgress.setProgress(losePercentage);
                mAvgScoreProgress.setProgress(avgScore);
                // The cast applies before the division. With answerTime 500 over 3 matches,
                // avgTime is 166.67, so the bar gets 166 / 7 = 23. The text below shows 166.67 / 7
                // formatted by "#.#" as 23.8.
                mAvgTimeProgress.setProgress((int) avgTime / 7);

                mWinText.setText(String.valueOf(winMatch));
                mDrawText.setText(String.valueOf(drawMatch));
                mLoseText.setText(String.valueOf(loseMatch));
                mAvgScoreText.setText(String.valueOf(avgScore));
                mAvgTimeText.setText(decim.format(avgTime / 7));
            }

        }

    }

    // set button listener
    private void setButtonListener() {
        // Both listeners capture the user field and read it at click time.
        if(user != null) {
            // add button chat with this user
            mChatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a chat with the viewed user, passing that user's id, name and avatar
                    // URL.
                    AppHelper.showChat(v.getContext(), user.getId(), user.getName(), user.getAvatarUrl());
                }
            });

            // challenge with this user
            mChallengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the challenge flow by letting the player pick a topic against this
                    // user.
                    AppHelper.pickTopic(view.getContext(), user.getId());
                }
            });

            // check friend in list for set friend button
            if(DataLoader.isFriendInListIngame(user.getId())) {
                // this person is friend , change text in friend button
                ((ImageView) rootView.findViewById(R.id.image_add_friend)).setImageResource(R.drawable.ic_remove_friend);
                ((TextView) mFriendButton.findViewById(R.id.text_add_friend)).setText(Html.fromHtml("<u>BỎ KẾT BẠN</u>"));
                removeFriendListenerToButton();

            } else {
                // this is not a friend
                ((ImageView) rootView.findViewById(R.id.image_add_friend)).setImageResource(R.drawable.ic_add_friend);
                ((TextView) mFriendButton.findViewById(R.id.text_add_friend)).setText(Html.fromHtml("<u>KẾT BẠN</u>"));
                addFriendListenerToButton();

            }
        }
    }

    /**
     * Installs a listener that calls AppHelper.addFriend, shows a toast, switches the icon and
     * label to the remove state and replaces itself with the remove listener. Because
     * setOnClickListener replaces the previous listener, only one state is active at a time.
     */
    private void addFriendListenerToButton() {
        // add friend button
        View.OnClickListener addFriendListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.addFriend(user.toFriend());

                Toast.makeText(view.getContext(), "Thêm bạn thành công", Toast.LENGTH_SHORT).show();
                // change button
                ((ImageView) rootView.findViewById(R.id.image_add_friend)).setImageResource(R.drawable.ic_remove_friend);
                ((TextView) mFriendButton.findViewById(R.id.text_add_friend)).setText("BỎ KẾT BẠN");
                // switch to remove friend listener
                removeFriendListenerToButton();
            }
        };

        mFriendButton.setOnClickListener(addFriendListener);

    }

    /**
     * Mirror of addFriendListenerToButton: it removes the friend, restores the add icon and
     * underlined label, and then installs the add listener again.
     */
    private void removeFriendListenerToButton() {
        // remove friend button
        View.OnClickListener removeFriendListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.removeFriend(user.toFriend());

                Toast.makeText(view.getContext(), "Bỏ kết bạn thành công", Toast.LENGTH_SHORT).show();
                // change button
                ((ImageView) rootView.findViewById(R.id.image_add_friend)).setImageResource(R.drawable.ic_add_friend);
                ((TextView) mFriendButton.findViewById(R.id.text_add_friend)).setText(Html.fromHtml("<u>KẾT BẠN</u>"));
                // add listener again
                addFriendListenerToButton();

            }
        };
        mFriendButton.setOnClickListener(removeFriendListener);
    }


    /**
     * Builds one arc per topic level, colored by its position through Utils.pickColor. Only the
     * last topic is dropped, and only when its level is 0. The center shows the sum of the levels
     * kept: levels 3, 5, 0 give two arcs and "8", while 0, 5, 2 keep all three arcs and show "7".
     */
    private void populateChartData(List<UserTopic> topics) {
        // create data for topic chart
        List<ArcValue> values = new ArrayList<>();
        int sum = 0;
        for(int i = 0; i < topics.size(); i++) {
            ArcValue arcValue = new ArcValue(topics.get(i).getLevel(), Utils.pickColor(i));
            if(i != topics.size() - 1 || topics.get(i).getLevel() != 0) {
                sum += topics.get(i).getLevel();
                values.add(arcValue);

            }
        }

        // The chart data is kept in mChartData and built again from scratch on each call.
        mChartData = new PieChartData(values);
        mChartData.setHasLabels(true);
        mChartData.setHasLabelsOnlyForSelected(false);
        mChartData.setHasLabelsOutside(false);

        // The center circle holds the level sum set just below, in the snow color from resources.
        mChartData.setHasCenterCircle(true);
        mChartData.setCenterCircleColor(Color.parseColor("#1b2130"));
        mChartData.setCenterText1(String.valueOf(sum));
        mChartData.setCenterText1FontSize(Utils.px2sp(getResources()
                .getDisplayMetrics().scaledDensity, 69));
        mChartData.setCenterText1Color(getResources().getColor(R.color.snowColor));

        // refresh view
        mChart.setChartRotationEnabled(false);
        // Rotation and touch are switched off, so the chart only displays the values.
        mChart.setInteractive(false);
        mChart.setPieChartData(mChartData);
    }

}
