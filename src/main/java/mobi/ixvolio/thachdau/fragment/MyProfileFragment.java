/*
 * Shows a profile screen for the user held in MyProfile: avatar, name, title and friend count, a
 * favorite-topic list from StaticCache, win/draw/lose and average figures, a per-topic list with a
 * level pie chart, and an achievements gallery. onCreateView fills the cached parts at once, then
 * posts mShowContentRunnable, which calls obtainData. obtainData sends two Volley requests; their
 * responses are kept as JSON strings in json and jsonTopicStatistic and drawn by
 * populateStatisticData and populateTopicStatistic. It also starts a thread that reads
 * achievements and hands them back through mHandler. All drawing uses views found from rootView,
 * so onCreateView must have run first.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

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
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.StaticCache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused, deprecation")
public class MyProfileFragment extends Fragment {
    /**
     * Both heights are static, so the large-screen values written in onCreateView are shared by
     * every instance from then on.
     */
    public static int layoutFavoriteTopicOriginalHeight = 380;
    public static int itemOriginalHeight = 70;
    // Animation
    private static final int ANIMATION_DURATION = 330;
    private ImageView mAvatarImage;
    private TextView mNameTextView;
    private TextView mTitleTextView;
    private TextView mFromTextView;
    private View layoutTopicData;
    private ProgressBar mWinProgress;
    private ProgressBar mDrawProgress;
    private ProgressBar mLoseProgress;
    private TextView mWinText;
    private TextView mDrawText;
    private TextView mLoseText;
    private ProgressBar mAvgScoreProgress;
    private TextView mAvgScoreText;
    private ProgressBar mAvgTimeProgress;
    private TextView mAvgTimeText;
    private PieChartView mChart;
    private PieChartData mChartData;
    private TextView mNumFriendText;
    private TextView mNumAchievementText;
    private ViewPager mGalleryAchievements;
    private TextView mTextNoAchievement;
    private Button mViewAllFavoriteButton;
    /**
     * Created in onCreateView on the main thread, so anything posted to it, including from the
     * achievements thread, runs on the main thread.
     */
    private Handler mHandler;
    private ScrollView mScrollView;
    private ListView listTopicStatistic;
    /**
     * Raw body of the topic-stats response; it stays null until that request succeeds, and
     * populateTopicStatistic does nothing while it is null.
     */
    @Nullable
    private String jsonTopicStatistic;
    private View rootView;
    /**
     * Written by the background thread in obtainData and read only in the Runnable it then posts
     * to mHandler.
     */
    private List<Achievement> achievements;
    private View mLayoutCover;
    private View mLayoutFavoriteTopic;
    private View layoutViewAllFavoriteTopic;
    private View layoutFavoriteTopic;
    private ListView listFavoriteTopic;
    private int lastTopicView = -1;
    /**
     * Parent passed to onCreateView; its context builds the list adapters, so a null container
     * leaves the topic statistics undrawn.
     */
    private ViewGroup _container;
    private boolean listViewClicked = false;

    /**
     * Tạo lớp
     */
    @NotNull
    public static MyProfileFragment newInstance() {
        MyProfileFragment f = new MyProfileFragment();
        return f;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nạp dữ liệu view
        rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        _container = container;

        // On large screens both heights are raised, here to 490 and 90.
        if (AppHelper.isScreenLarge(getActivity())) {
            layoutFavoriteTopicOriginalHeight = 490;
            itemOriginalHeight = 90;
        }

        // Ánh xạ dữ liệu view
        mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        mLayoutCover = rootView.findViewById(R.id.layout_cover);
        layoutTopicData = rootView.findViewById(R.id.layout_topic_data);

        mAvatarImage = (ImageView) rootView.findViewById(R.id.image_avatar);
        mNameTextView = (TextView) rootView.findViewById(R.id.text_name);
        mTitleTextView = (TextView) rootView.findViewById(R.id.text_title);
        mChart = (PieChartView) rootView.findViewById(R.id.chart_topic_point);
        mNumFriendText = (TextView) rootView.findViewById(R.id.text_num_friend);
        mNumAchievementText = (TextView) rootView.findViewById(R.id.text_num_achievement);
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
        listFavoriteTopic = (ListView) rootView.findViewById(R.id.list_home_log);
        layoutFavoriteTopic = rootView.findViewById(R.id.layout_favorite_topic);
        mViewAllFavoriteButton = (Button) rootView.findViewById(R.id.button_view_all_favorite_topic);
        layoutViewAllFavoriteTopic = rootView.findViewById(R.id.layout_view_all_favorite_topic);
        layoutViewAllFavoriteTopic.setVisibility(View.GONE);


		/*
         * Lấy thông tin người dùng
		 */

        AppHelper.showImage(MyProfile.getAvatarUrl(), mAvatarImage);
        mNameTextView.setText(MyProfile.getName());
        // The friend count is the size of the in-game friend list cached in MyProfile, not a
        // server value.
        mNumFriendText.setText(String.valueOf(MyProfile.getIngameFriends().size()));
        mNumFriendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.gotoFriend(getActivity());
            }
        });

        // A user with no title gets the fixed placeholder text instead of an achievement title.
        if (MyProfile.getTitle() == null) {
            mTitleTextView.setText("Vô danh");
        } else {
            mTitleTextView.setText(MyProfile.getTitle().getTitle());
        }

        mNumAchievementText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.gotoAchievement(getActivity());
            }
        });

        // Tôpic yêu thích
        try {
            // Runs after _container is set, because populateListFavoriteTopic builds its adapter
            // from the container's context.
            populateListFavoriteTopic();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        mHandler = new Handler();
        // With a zero delay, obtainData still runs only on a later pass of the main loop, after
        // onCreateView has returned rootView.
        mHandler.postDelayed(mShowContentRunnable, 000);


        return rootView;
    }

    /**
     * Raw body of the play-stats response; populateStatisticData parses it again on each call.
     */
    @Nullable
    private String json = null;

    /**
     * Sends the play-stats and topic-stats requests on the app's RequestQueue, then loads
     * achievements. Volley delivers responses on the main thread, so the callbacks touch views
     * directly. Does nothing if the fragment is no longer attached.
     */
    private void obtainData() {
        Activity activity = getActivity();
        if (activity != null) {
            // Tiến trình biểu đồ
            RequestQueue rq = ((MyApplication) activity.getApplication()).getRequestQueue();
            // The user id from MyProfile is appended as a query parameter, so the stats are always
            // those of the profile shown.
            JsonObjectRequest jReq = new JsonObjectRequest(Request.Method.GET, "http://quiz-api.example/quizup/v1.1/quizup-user/get-user-play-stats?userId=" + MyProfile.getId(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(@NotNull JSONObject response) {
                            // The response is stored as a string before it is parsed; a
                            // JSONException from a missing key is only printed, and the bars keep
                            // their layout values.
                            json = response.toString();

                            try {
                                populateStatisticData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                }
            }
            );
            // Both requests use the shared retry policy from AppHelper; their error listeners are
            // empty, so a failed request leaves that section as laid out.
            jReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            rq.add(jReq);


            JsonArrayRequest topicStatsReq = new JsonArrayRequest(
                    "http://quiz-api.example/quizup/v1.1/quizup-user/get-user-topic-stats?os=android&userId=" + MyProfile.getId(),
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(@NotNull JSONArray response) {
                            // If the fragment has been detached, the response is dropped before
                            // any view is touched.
                            if (getActivity() == null) return;
                            jsonTopicStatistic = response.toString();
                            populateTopicStatistic();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                }
            }
            );
            topicStatsReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            rq.add(topicStatsReq);


            // Achievements are read on their own thread, like the two statistics requests above,
            // and shown on the UI thread unless the user has left the screen by then.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread, so the main thread is not blocked while
                    // achievements load.
                    achievements = DataLoader.getUserFinishedAchievement(MyProfile.getId());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left the screen while the thread ran, so a
                            // detached fragment skips the view update.
                            if (getActivity() == null) return;
                            mNumAchievementText.setText(String.valueOf(achievements.size()));
                            GalleryAchievementAdapter adapter = new GalleryAchievementAdapter(getActivity(), achievements, true);
                            // With no achievements, only the "no achievement" text is shown and
                            // the pager gets no adapter.
                            if (adapter.getCount() == 0) {
                                mTextNoAchievement.setVisibility(View.VISIBLE);
                            } else {
                                // Searches for the achievement whose id matches the current title;
                                // index stays -1 if there is no title or no match.
                                int index = -1;
                                if (MyProfile.getTitle() != null) {
                                    for (int i = 0; i < achievements.size(); i++) {
                                        if (achievements.get(i).getId() == MyProfile.getTitle().getId()) {
                                            index = i;
                                            break;
                                        }
                                    }
                                }
                                mGalleryAchievements.setAdapter(adapter);
                                // The pager opens one page before the title achievement, or on
                                // page 0 when it is first. Example: title at index 3 sets item 2;
                                // at index 0 sets item 0. With no match the pager keeps its
                                // default page.
                                if (index != -1) {
                                    if (index == 0) {
                                        mGalleryAchievements.setCurrentItem(index);
                                    } else {
                                        mGalleryAchievements.setCurrentItem(index - 1);
                                    }
                                }
                                // Keeps up to three pages on each side of the current one alive.
                                mGalleryAchievements.setOffscreenPageLimit(3);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void populateTopicStatistic() {
        // Needs both the response string and a container; if either is missing, the section keeps
        // its layout state until a later call.
        if (jsonTopicStatistic != null && _container != null) {
            List<UserTopic> topics = DataLoader.getTopicStatisticData(jsonTopicStatistic);
            // Exactly one topic hides the whole topic-data block. Zero or several topics fill the
            // list and the chart.
            if (topics.size() == 1) {
                layoutTopicData.setVisibility(View.GONE);
            } else {
                ListAdapter adapter = new TopicStatisticAdapter(_container.getContext(),
                        R.layout.fragment_my_profile_topic_statistic_item, R.id.item, topics);
                listTopicStatistic.setAdapter(adapter);

                // The chart is built from the same topic list as the list view.
                populateChartData(topics);
            }
        }
    }

    /**
     * Posted by onCreateView so obtainData starts only after the view is built.
     */
    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            obtainData();
        }
    };

    /*	Nạp dữ liệu cho biểu đồ
     *
     */
    private void populateStatisticData() throws JSONException {
        // Reads the keys totalScore, totalMatch, winMatch, answerTime, tieMatch and loseMatch;
        // getInt throws JSONException if any of them is missing.
        if (json != null) {
            JSONObject obj = new JSONObject(json);

            int totalScore = obj.getInt("totalScore");
            int totalMatch = obj.getInt("totalMatch");

            int winMatch = obj.getInt("winMatch");
            int answerTime = obj.getInt("answerTime");

            int drawMatch = obj.getInt("tieMatch");
            int loseMatch = obj.getInt("loseMatch");

            // No matches means no averages can be formed, so the bars and texts stay as the layout
            // set them and no division by zero occurs.
            if (totalMatch == 0) {
                return;
            }

            // Percentages use integer division, so they truncate and may not add up to 100.
            // Example: 1 win, 1 draw and 1 loss out of 3 give 33 each.
            int winPercentage = winMatch * 100 / totalMatch;
            int drawPercentage = drawMatch * 100 / totalMatch;
            int losePercentage = loseMatch * 100 / totalMatch;

            int avgScore = totalScore / totalMatch;
            DecimalFormat decim = new DecimalFormat("#.#");
            // answerTime / totalMatch is integer division, done before the result is widened to
            // double. Example: 95 over 10 gives 9, stored as 9.0.
            double avgTime = answerTime / totalMatch;

            mWinProgress.setProgress(winPercentage);
            mDrawProgress.setProgress(drawPercentage);
            mLoseProgress.setProgress(losePercentage);
            mAvgScoreProgress.setProgress(avgScore);
            // Time progress and text both divide the average by 7; from 9.0 the bar gets 1 and the
            // text reads "1.3" under the "#.#" pattern.
            mAvgTimeProgress.setProgress((int) avgTime / 7);

            mWinText.setText(String.valueOf(winMatch));
            mDrawText.setText(String.valueOf(drawMatch));
            mLoseText.setText(String.valueOf(loseMatch));
            mAvgScoreText.setText(String.valueOf(avgScore));
            mAvgTimeText.setText(decim.format(avgTime / 7));
        }
    }

    private void populateChartData(@NotNull List<UserTopic> topics) {
        List<ArcValue> values = new ArrayList<>();
        int sum = 0;
        for (int i = 0; i < topics.size(); i++) {
            // Each arc's value is the topic level, and its color is chosen by its position in the
            // list.
            ArcValue arcValue = new ArcValue(topics.get(i).getLevel(), Utils.pickColor(i));
            // A last topic with level 0 is left out of both the arcs and the sum; a level-0 topic
            // anywhere else is kept. Example: levels 3, 5, 0 give two arcs and a center of "8".
            if (i == topics.size() - 1 && topics.get(i).getLevel() == 0) {

            } else {
                sum += topics.get(i).getLevel();
                values.add(arcValue);
            }
        }

        // Every call replaces the chart data, so a repeated response redraws the chart rather than
        // adding arcs.
        mChartData = new PieChartData(values);
        mChartData.setHasLabels(true);
        mChartData.setValueLabelTextSize(18);
        mChartData.setHasLabelsOnlyForSelected(false);
        mChartData.setHasLabelsOutside(false);
        mChartData.setHasCenterCircle(true);
        mChartData.setCenterCircleColor(Color.parseColor("#1b2130"));
        mChartData.setCenterText1(String.valueOf(sum));
        // Converts 69 pixels to a font size using the screen's scaled density, so the center
        // number keeps its pixel size across densities.
        mChartData.setCenterText1FontSize(Utils.px2sp(getResources().getDisplayMetrics().scaledDensity, 69));
        mChartData.setCenterText1Color(getResources().getColor(R.color.snowColor));
        mChart.setChartRotationEnabled(false);
        // Rotation and touch are both off, so the chart only displays values.
        mChart.setInteractive(false);
        mChart.setPieChartData(mChartData);
    }

    private void populateListFavoriteTopic() throws JSONException {
        // With no cached favorite-topic JSON, the section is left as laid out: not filled and not
        // hidden.
        if (StaticCache.JSON_HOME_FAVORITE_TOPIC != null) {
            // The adapter is built for at most 4 rows, the same number the "view all" check below
            // compares against.
            final ListAdapter listFavoriteAdapter = DataLoader.getHomeTopicData(_container.getContext(), StaticCache.JSON_HOME_FAVORITE_TOPIC, R.layout.fragment_home_list_new_item, R.id.row_parent, 4);
            if (listFavoriteAdapter != null) {
                listFavoriteTopic.setAdapter(listFavoriteAdapter);
                // The cached string is parsed again only to count its entries; more than 4 shows
                // the "view all" row and sets its button to open the full list.
                if (new JSONArray(StaticCache.JSON_HOME_FAVORITE_TOPIC).length() > 4) {
                    layoutViewAllFavoriteTopic.setVisibility(View.VISIBLE);
                    mViewAllFavoriteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppHelper.viewAllFavoriteTopic(getActivity());
                        }
                    });
                }
                // Resizes the list from its rows after the adapter is set, so the favorite rows
                // are laid out inside the scroll view.
                AppHelper.setListViewHeightBasedOnChildren(listFavoriteTopic);

                listFavoriteTopic.setOnItemClickListener(new ListView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Assumes every item the adapter returns is a UserTopic; its topic id and
                        // name are passed on to the play-options screen.
                        UserTopic topic = (UserTopic) listFavoriteAdapter.getItem(position);
                        AppHelper.gotoPlayOptions(getActivity(), topic.getTopic().getId(), topic.getTopic().getName());
                    }
                });
            } else {
                // A null adapter hides the whole favorite-topic block.
                layoutFavoriteTopic.setVisibility(View.GONE);
            }
        }
    }
}
