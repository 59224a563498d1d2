/*
 * Shows a topic's player ranking in three switchable tabs (this week, this month, all time), plus
 * an extra list opened by tapping the user's own rank. Each tab tap calls obtainData, which either
 * downloads a JSON array through the Volley queue or reuses the string cached for that tab.
 * refreshData then hands the string to populateListView, which parses it into TopicRanking rows
 * for a RankingListAdapter. The user's own weekly rank is fetched once on a plain background
 * thread and posted back to the UI thread. onCreateView must run before onActivityCreated, because
 * the latter installs rootView as content and attaches the click handlers to views found in the
 * former.
 */
package mobi.ixvolio.thachdau.fragment.ranking;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.RankingListAdapter;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.TopicRanking;
import mobi.ixvolio.thachdau.model.User;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllRankingFragment extends ProgressFragment {

    /**
     * Tab codes select both the cache field read in refreshData and the parse branch in
     * populateListView; only TYPE_ALL_TIME uses the all-time branch, the other three share the
     * score-based one.
     */
    private static final byte TYPE_THIS_WEEK = 1;
    private static final byte TYPE_THIS_MONTH = 2;
    private static final byte TYPE_ALL_TIME = 3;
    private static final byte TYPE_EVENT = 4;

    @Nullable
    private ListAdapter listAdapter = null;

    @Nullable
    private ViewGroup _container;

    private Handler mHandler;

    private View rootView;

    private TextView mThisWeekText, mThisMonthText, mAllTimeText;
    private TextView mTimeEventText,mTextRanking;
    private View mLayoutEvent;
    private ListView mList;

    private ImageView mMyAvatar;

    private TextView mMyRankingText;

    private String topicId;

    private boolean isTopicEvent = false;

    /**
     * Raw response strings, one per tab, kept for the life of this fragment instance; once set,
     * switching back to that tab redraws from the string without a new request, while null means
     * fetch on the next tap.
     */
    private String jsonThisWeek, jsonThisMonth, jsonAllTime, jsonEvent;

    @NotNull
    public static AllRankingFragment newInstance(){
        AllRankingFragment fragment = new AllRankingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container,
                             @android.support.annotation.Nullable Bundle savedInstanceState) {
        // The container is kept because populateListView takes the adapter's Context from it and
        // draws nothing while it is null.
        _container = container;

        rootView = inflater.inflate(R.layout.fragment_topic_ranking_all, container, false);

        mList = (ListView) rootView.findViewById(R.id.list_topic_ranking);

        // textview header
        mThisWeekText = (TextView) rootView.findViewById(R.id.text_this_week);
        mThisMonthText = (TextView) rootView.findViewById(R.id.text_this_month);
        mAllTimeText = (TextView) rootView.findViewById(R.id.text_all_time);
        mTextRanking = (TextView)rootView.findViewById(R.id.text_ranking_title);
        mLayoutEvent = rootView.findViewById(R.id.layout_event);
        mTimeEventText = (TextView) rootView.findViewById(R.id.text_time);
        // my_ranking_header
        mMyAvatar = (ImageView) rootView.findViewById(R.id.image_my_avatar);
        mMyRankingText = (TextView) rootView.findViewById(R.id.text_rank);
        // Countdown figures are derived from the current time; for example on a Wednesday
        // (DAY_OF_WEEK 4) at 14:20, day = 7 - 4 = 3, hour = 24 - 14 - 1 = 9, minute = 60 - 20 =
        // 40.
        Calendar c = Calendar.getInstance();
        int day = 7 - c.get(Calendar.DAY_OF_WEEK);
        int hour = 24 - c.get(Calendar.HOUR_OF_DAY) - 1;
        int minute = 60 - c.get(Calendar.MINUTE);
        mTextRanking.setText("Thời gian làm mới: "+day + " ngày");
        mTimeEventText.setText(day + " ngày");
        String strAvatar = MyProfile.getAvatarUrl();
        AppHelper.showImage(strAvatar, mMyAvatar);
        // get param
        topicId = getArguments().getString("key_topic_id");
        // getMyRanking makes mLayoutEvent visible, so it must run before the block below that
        // hides the layout for non-event topics; swapping them would leave the event row showing.
        getMyRanking();

        // The topic counts as the event topic only when a cached event topic exists and its id
        // equals this fragment's topic id.
        if (StaticCache.eventTopic != null && StaticCache.eventTopic.getTopic().getId().equals(topicId))
            isTopicEvent = true;
        else
            isTopicEvent = false;

        if (isTopicEvent) {
            // Looks up the same view already held in mTimeEventText and overwrites the day-only
            // text with days, hours and minutes.
            TextView textTime = (TextView) rootView.findViewById(R.id.text_time);
            textTime.setText(day+ " ngày " + hour + " giờ " + minute + " phút");
        } else {
            mLayoutEvent.setVisibility(View.GONE);
        }
        // The inflated layout is not returned here; the superclass view is returned instead, and
        // rootView is installed later through setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView becomes the content shown once setContentShown(true) is called; until then the
        // progress indicator is visible.
        setContentView(rootView);
        setEmptyText(R.string.empty);
        // show the progress bar until the data is loaded
        setContentShown(false);
        mHandler = new Handler();
        // A zero delay still defers the first weekly load to a later pass of the main looper,
        // after the click listeners below have been attached.
        mHandler.postDelayed(mShowContentRunnable,0);
        // handle click listener
        mThisWeekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update header text
                Calendar c = Calendar.getInstance();
                // Days left in the week, the same formula as in onCreateView; on a Saturday (7) it
                // gives 0.
                int day = 7 - c.get(Calendar.DAY_OF_WEEK);
                mTextRanking.setText("Thời gian làm mới: "+ day + " ngày");
                setContentShown(false);
                // update list
                String urlThisWeek = "http://game-api.example/quizup/v1.1/quizup-user/get-topic-user-score-week?os=android" +
                        "&start=0&end=98&topicId=";
                obtainData(urlThisWeek, TYPE_THIS_WEEK);
                // change text color
                highLightTextView(mThisWeekText);
                unhighLightTextView(mThisMonthText);
                unhighLightTextView(mAllTimeText);

                // Only the week tab shows the event row again; the month and all-time tabs make it
                // INVISIBLE, which hides it but keeps its space in the layout.
                if (isTopicEvent) {
                    mLayoutEvent.setVisibility(View.VISIBLE);
                }
            }
        });

        mThisMonthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // Days left in the month; for example a 30-day month on the 12th gives 30 - 12 =
                // 18.
                int day = c.getActualMaximum(Calendar.DAY_OF_MONTH) - c.get(Calendar.DAY_OF_MONTH);
                mTextRanking.setText("Thời gian làm mới: "+day + " ngày");
                setContentShown(false);
                // update list
                String urlThisMonth = "http://game-api.example/quizup/v1.1/quizup-user/get-topic-user-score-month?os=android" +
                        "&start=0&end=98&topicId=";
                obtainData(urlThisMonth, TYPE_THIS_MONTH);
                // change text color
                highLightTextView(mThisMonthText);
                unhighLightTextView(mThisWeekText);
                unhighLightTextView(mAllTimeText);

                if (isTopicEvent)
                    mLayoutEvent.setVisibility(View.INVISIBLE);
            }
        });

        mAllTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextRanking.setText("Xếp theo điểm kinh nghiệm");
                setContentShown(false);
                // update list
                String urlAllTime = "http://game-api.example/quizup/v1.1/quizup-user/get-topic-user-list?os=android" +
                        "&start=0&end=98&topicId=";
                obtainData(urlAllTime, TYPE_ALL_TIME);
                // change text color
                highLightTextView(mAllTimeText);
                unhighLightTextView(mThisMonthText);
                unhighLightTextView(mThisWeekText);

                if (isTopicEvent)
                    mLayoutEvent.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Inactive tab style: white text, 22 on large screens and 14 otherwise, in the scaled-pixel
     * unit that TextView.setTextSize(float) uses.
     */
    private void unhighLightTextView(TextView textView) {
        textView.setTextColor(Color.parseColor("#ffffff"));
        if(AppHelper.isScreenLarge(getActivity()))
            textView.setTextSize(22);
        else textView.setTextSize(14);
    }

    /**
     * Active tab style: yellow text, 28 on large screens and 18 otherwise, so the selected tab is
     * both coloured and larger.
     */
    private void highLightTextView(TextView textView) {
        textView.setTextColor(Color.parseColor("#ffcc00"));
        if(AppHelper.isScreenLarge(getActivity()))
            textView.setTextSize(28);
        else textView.setTextSize(18);
    }

    /**
     * Nothing is drawn when the view was created without a container. A JSONException ends parsing
     * early, but the rows added before it are still shown.
     */
    private void populateListView(String response, byte type) {
        if(_container != null){
            if (type == TYPE_ALL_TIME) {
                List<TopicRanking> topicRankings = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TopicRanking tr = new TopicRanking();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // In this branch "user" is read as a string and parsed a second time, so a
                        // JSON null, whose string form is "null", has to be skipped before
                        // parsing.
                        String strUser = obj.getString("user");
                        if (strUser.equals("null")) continue;
                        JSONObject objUser = new JSONObject(strUser);
                        if (objUser != null) {
                            User user = new User();
                            String id = objUser.getString("userId");
                            user.setId(id);
                            user.setName(objUser.getString("userName"));
                            user.setAvatarUrl(objUser.getString("avatarURL"));
                            tr.setUser(user);
                            // Only the all-time rows carry a level, and totalXP fills the XP
                            // field; this branch uses a different item layout from the score
                            // branch.
                            tr.setLevel(obj.getInt("level"));
                            tr.setTotalXp(obj.getInt("totalXP"));
                            tr.setRank(obj.getInt("rank"));
                            topicRankings.add(tr);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ListAdapter listAdapter = new RankingListAdapter(
                        _container.getContext(),
                        R.layout.fragment_topic_ranking_my_item,
                        R.id.item,
                        topicRankings);

                mList.setAdapter(listAdapter);
            } else {
                List<TopicRanking> topicRankings = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TopicRanking tr = new TopicRanking();
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // Weekly, monthly and event rows hold "user" as a nested object, so a null
                        // value is detected directly with isNull.
                        if (obj.isNull("user")) continue;
                        JSONObject objUser = obj.getJSONObject("user");
                        User user = new User();
                        user.setId(objUser.getString("userId"));
                        user.setName(objUser.getString("userName"));
                        user.setAvatarUrl(objUser.getString("avatarURL"));
                        tr.setUser(user);
                        // The period "score" is stored in the totalXp field, so the same adapter
                        // can render both kinds of rows.
                        tr.setTotalXp(obj.getInt("score"));
                        tr.setRank(obj.getInt("rank"));
                        topicRankings.add(tr);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ListAdapter listAdapter = new RankingListAdapter(
                        _container.getContext(),
                        R.layout.fragment_topic_ranking_by_item,
                        R.id.item,
                        topicRankings);

                mList.setAdapter(listAdapter);
            }
        }
    }

    private void obtainData(String url, final byte type) {
        // Returns without doing anything once the fragment is detached, which can happen when a
        // delayed runnable or the rank click fires late.
        if (getActivity() == null) return;
        // Clearing the adapter first keeps the previous tab's rows from showing while this tab
        // loads.
        mList.setAdapter(null);
        RequestQueue requestQueue = app.getRequestQueue();
        // a request of an earlier tab still in flight must not fill this tab's list
        requestQueue.cancelAll(this);
        // Stays null whenever the cache already holds this tab's data; in that case refreshData
        // runs synchronously and nothing is queued.
        JsonArrayRequest jsonArrayRequest = null;

        switch (type) {
            case TYPE_THIS_WEEK:
                if (jsonThisWeek == null) {
                    jsonArrayRequest = new JsonArrayRequest(url + topicId, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(@NotNull JSONArray response) {
                            // Caching the string before refreshData means refreshData sees
                            // non-null data and shows the list instead of the empty state.
                            jsonThisWeek = response.toString();
                            Log.i("rankdbg", jsonThisWeek);
                            refreshData(type);

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setContentEmpty(true);
                            setContentShown(true);
                        }
                    });
                } else {
                    refreshData(type);
                }

                break;
            case TYPE_THIS_MONTH:
                if (jsonThisMonth == null) {
                    jsonArrayRequest = new JsonArrayRequest(url + topicId, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(@NotNull JSONArray response) {
                            jsonThisMonth = response.toString();
                            refreshData(type);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setContentEmpty(true);
                            setContentShown(true);
                        }
                    });
                } else refreshData(type);

                break;
            case TYPE_ALL_TIME:
                if (jsonAllTime == null) {
                    jsonArrayRequest = new JsonArrayRequest(url + topicId, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(@NotNull JSONArray response) {
                            jsonAllTime = response.toString();
                            refreshData(type);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setContentEmpty(true);
                            setContentShown(true);
                        }
                    });
                } else refreshData(type);

                break;
            case TYPE_EVENT:
                if (jsonEvent == null) {
                    // The event URL is used as passed, because the rank click handler has already
                    // appended the topic and user ids.
                    jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(@NotNull JSONArray response) {
                            jsonEvent = response.toString();
                            Log.i("rankdbg", jsonEvent);
                            refreshData(type);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setContentEmpty(true);
                            setContentShown(true);
                        }
                    });
                } else refreshData(type);
                break;
        }

        if (jsonArrayRequest != null) {
            jsonArrayRequest.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            // Tagging with this fragment is what lets cancelAll(this) at the top of the next call
            // drop this request if it is still pending.
            jsonArrayRequest.setTag(this);
            requestQueue.add(jsonArrayRequest);
        }
    }

    private void getMyRanking() {
        mLayoutEvent.setVisibility(View.VISIBLE);
        // The Activity is captured on the UI thread, because getActivity() from the worker thread
        // could already return null.
        final Activity activity = getActivity();
        final String url = "http://game-api.example/quizup/v1.1/quizup-user/get-user-topic-week-rank?os=android&userId="
                + MyProfile.getId() + "&topicId=" + topicId;
        // The blocking download runs on its own thread, separate from the Volley queue, so it is
        // not tagged and cancelAll never cancels it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -1 marks "no rank". It stays -1 when the download returns null, the JSON has no
                // "rank" key, or parsing fails.
                int myRank = -1;
                String jsonString = NetworkUtils.getJSONFromUrl(url);
                if (jsonString != null) {
                    Log.i("rankdbg", jsonString);
                    try {
                        JSONObject obj = new JSONObject(jsonString);
                        if (obj != null && obj.has("rank"))
                            myRank = obj.getInt("rank");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                final int rank = myRank;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the fragment has been detached by the time the rank
                        // arrives, since the views may no longer be on screen.
                        if (getActivity() == null) return;
                        // Without a rank the text is set and no click listener is attached, so
                        // only a real rank opens the event list.
                        if (rank == -1) mMyRankingText.setText("Chưa có");
                        else {
                            mMyRankingText.setText("" + rank);
                            mMyRankingText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The request is built around the current user, with
                                    // previous=5 and next=93 in the query. Because jsonEvent is
                                    // cached, later taps redisplay the first response.
                                    String url = "http://game-api.example/quizup/v1.1/quizup-user/get-topic-current-score-week?previous=5&next=93&topicId="
                                            + topicId + "&userId=" + MyProfile.getId();
                                    // Loading this list does not change the tab highlighting, so
                                    // the previously highlighted tab stays highlighted.
                                    obtainData(url, TYPE_EVENT);

                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            String url = "http://game-api.example/quizup/v1.1/quizup-user/get-topic-user-score-week?os=android" +
                    "&start=0&end=98&topicId=";
            obtainData(url, TYPE_THIS_WEEK);
        }
    };

    /**
     * Maps the tab code to its cached string. A null string, including from an unknown code, shows
     * the empty state instead of calling populateListView.
     */
    private void refreshData(byte type){
        String strJson = null;
        if(type ==TYPE_THIS_WEEK){
            strJson = jsonThisWeek;
        }
        else if(type == TYPE_THIS_MONTH){
            strJson = jsonThisMonth;
        }
        else if(type ==TYPE_ALL_TIME){
            strJson = jsonAllTime;
        }
        else if(type ==TYPE_EVENT){
            strJson = jsonEvent;
        }
        if(strJson !=null){
            populateListView(strJson, type);
            // Clearing the empty flag before showing content matters after an earlier error, which
            // left the empty text switched on.
            setContentEmpty(false);
            setContentShown(true);
        }else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }
}
