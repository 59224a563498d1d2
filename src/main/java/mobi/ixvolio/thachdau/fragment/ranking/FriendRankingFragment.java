/*
 * Shows a friends-only ranking for one topic under three tabs: this week, this month and all time.
 * A click on a tab updates the countdown label and the tab highlight, then calls obtainData with
 * that tab's base URL and type code. obtainData clears the list and either reuses the JSON already
 * cached for that type or sends one Volley request, whose answer is cached before refreshData
 * renders it. refreshData hands the cached string to populateListView, which parses it into
 * TopicRanking rows. The topic id is read from the arguments in onCreateView, so it is set before
 * any request is built. The weekly tab loads first, from a handler post made in onActivityCreated.
 */
package mobi.ixvolio.thachdau.fragment.ranking;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRankingFragment extends ProgressFragment {
    /**
     * Type codes choose three things: which cache field obtainData fills, which one refreshData
     * reads, and which JSON shape populateListView expects.
     */
    private static final byte TYPE_THIS_WEEK = 1;
    private static final byte TYPE_THIS_MONTH = 2;
    private static final byte TYPE_ALL_TIME = 3;

    private Handler mHandler;
    /**
     * Holds the container passed to onCreateView. populateListView does nothing while it is null
     * and takes the adapter context from it.
     */
    @Nullable
    private ViewGroup _container;
    private View rootView;
    private String topicId;
    /**
     * Raw response text for each tab, kept for the life of this fragment instance. Null means the
     * tab has not loaded yet, or its request failed.
     */
    private String jsonThisWeek;
    private String jsonThisMonth;
    private String jsonAllTime;

    private ListView mList;
    @Nullable
    private ListAdapter listAdapter = null;

    private TextView mThisWeekText;
    private TextView mThisMonthText;
    private TextView mAllTimeText;
    private TextView mTextRanking;

    @NotNull
    public static FriendRankingFragment newInstance() {
        return new FriendRankingFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _container = container;
        rootView = inflater.inflate(R.layout.fragment_topic_ranking_all, container, false);

        mList =((ListView) rootView.findViewById(R.id.list_topic_ranking));
        mThisWeekText = ((TextView) rootView.findViewById(R.id.text_this_week));
        mThisMonthText = ((TextView) rootView.findViewById(R.id.text_this_month));
        mAllTimeText = ((TextView) rootView.findViewById(R.id.text_all_time));
        mTextRanking = ((TextView) rootView.findViewById(R.id.text_ranking_title));

        rootView.findViewById(R.id.layout_event).setVisibility(View.GONE);
        rootView.findViewById(R.id.layout_my_rank).setVisibility(View.GONE);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so on a Wednesday (4) the label shows
        // 7 - 4 = 3 days, and on a Saturday it shows 0.
        int currentDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        int countDay = 7 - currentDay;
        mTextRanking.setText("Thời gian làm mới: "+countDay+" ngày");
        // The fragment must be created with arguments that hold key_topic_id. That id is appended
        // to every request URL.
        Bundle bundle = getArguments();
        topicId = bundle.getString("key_topic_id");

        // Returns the superclass's progress container rather than rootView. rootView is put into
        // that container later by setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(rootView);
        setEmptyText(R.string.empty);
        // Starts in the progress state. Only refreshData or a request error listener switches to
        // content or empty text.
        setContentShown(false);

        mHandler = new Handler();
        // A zero delay still defers the first weekly load to a later pass of the main thread,
        // after onActivityCreated has finished wiring the tab listeners.
        mHandler.postDelayed(mShowContentRunnable, 0);
        mThisWeekText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
                int countDay = 7 - currentDay;
                mTextRanking.setText("Thời gian làm mới: "+countDay+" ngày");
                // The base URL ends with topicId=, and obtainData appends the topic id and the
                // user id to it.
                obtainData("http://quiz-api.example/quizup/v1.1/quizup-user/get-topic-user-friend-score-week?os=android&start=0&end=98&topicId=", TYPE_THIS_WEEK);
                highLightTextView(mThisWeekText);
                unhighLightTextView(mThisMonthText);
                unhighLightTextView(mAllTimeText);
            }
        });

        mThisMonthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Days left in the month: for example, on the 12th of a 30-day month, 30 - 12 =
                // 18. On the last day of the month it is 0.
                Calendar c = Calendar.getInstance();
                int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                int currentDay = c.get(Calendar.DAY_OF_MONTH);
                int countDay = maxDay - currentDay;
                mTextRanking.setText("Thời gian làm mới: "+countDay+" ngày");
                obtainData("http://quiz-api.example/quizup/v1.1/quizup-user/get-topic-user-friend-score-month?os=android&start=0&end=98&topicId=", TYPE_THIS_MONTH);
                highLightTextView(mThisMonthText);
                unhighLightTextView(mThisWeekText);
                unhighLightTextView(mAllTimeText);
            }
        });

        mAllTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The all-time tab shows a fixed label instead of a countdown.
                mTextRanking.setText("Xếp theo điểm kinh nghiệm");
                obtainData("http://quiz-api.example/quizup/v1.1/quizup-user/get-topic-user-friend-list?os=android&start=0&end=98&topicId=", TYPE_ALL_TIME);
                highLightTextView(mAllTimeText);
                unhighLightTextView(mThisMonthText);
                unhighLightTextView(mThisWeekText);
            }
        });
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            obtainData("http://quiz-api.example/quizup/v1.1/quizup-user/get-topic-user-friend-score-week?os=android&start=0&end=98&topicId=", TYPE_THIS_WEEK);
        }
    };

    /**
     * Reverts a tab to white at the smaller size: 22 on large screens and 14 otherwise, against 28
     * and 18 when highlighted. setTextSize(float) takes scaled-pixel units.
     */
    private void unhighLightTextView(@NotNull TextView textView) {
        textView.setTextColor(Color.parseColor("#ffffff"));
        if (AppHelper.isScreenLarge(getActivity())) {
            textView.setTextSize(22);
        } else textView.setTextSize(14);
    }

    private void highLightTextView(@NotNull TextView textView) {
        textView.setTextColor(Color.parseColor("#ffcc00"));
        if (AppHelper.isScreenLarge(getActivity())) {
            textView.setTextSize(28);
        } else textView.setTextSize(18);
    }

    /**
     * Handles two row shapes. All-time rows carry a user object plus level, totalXP and rank. Week
     * and month rows carry a user plus score and rank. Rows whose user is null are skipped. A
     * JSONException stops parsing, but the rows read before it are still shown, so a bad row at
     * index 5 leaves rows 0 to 4 in the list.
     */
    private void populateListView(@NotNull String json, byte type) {
        if (_container != null) {
            if (type == TYPE_ALL_TIME) {
                List<TopicRanking> list = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(json);
                    for (int i = 0; i < arr.length(); i++) {
                        TopicRanking tr = new TopicRanking();
                        JSONObject obj = arr.getJSONObject(i);
                        // isNull is true both when the key is missing and when it holds JSON null,
                        // so such rows are dropped rather than throwing.
                        if (obj.isNull("user")) continue;
                        JSONObject objUser = obj.getJSONObject("user");
                        User user = new User();
                        user.setId(objUser.getString("userId"));
                        user.setName(objUser.getString("userName"));
                        user.setAvatarUrl(objUser.getString("avatarURL"));

                        tr.setUser(user);
                        tr.setLevel(obj.getInt("level"));
                        tr.setTotalXp(obj.getInt("totalXP"));
                        tr.setRank(obj.getInt("rank"));

                        list.add(tr);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // All-time rows use the my_item layout, while the week and month branch uses the
                // by_item layout.
                ListAdapter listAdapter = new RankingListAdapter(_container.getContext(), R.layout.fragment_topic_ranking_my_item, R.id.item, list);
                mList.setAdapter(listAdapter);
            } else {
                List<TopicRanking> list = new ArrayList<>();
                try {
                    JSONArray arr = new JSONArray(json);

                    for (int i = 0; i < arr.length(); i++) {
                        TopicRanking tr = new TopicRanking();
                        JSONObject obj = arr.getJSONObject(i);
                        // The user value is read as text and parsed again. A JSON null comes back
                        // as the text "null", and that row is skipped.
                        String strUser = obj.getString("user");
                        if (!strUser.equals("null")) {
                            JSONObject objUser = new JSONObject(strUser);
                            if (objUser != null) {
                                User user = new User();

                                user.setId(objUser.getString("userId"));
                                user.setName(objUser.getString("userName"));
                                user.setAvatarUrl(objUser.getString("avatarURL"));

                                tr.setUser(user);
                                // The period score is kept in the totalXp field, because week and
                                // month rows have no XP value of their own.
                                tr.setTotalXp(obj.getInt("score"));
                                tr.setRank(obj.getInt("rank"));

                                list.add(tr);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ListAdapter listAdapter = new RankingListAdapter(_container.getContext(), R.layout.fragment_topic_ranking_by_item, R.id.item, list);
                mList.setAdapter(listAdapter);
            }
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity. Otherwise it clears the list
     * first, so an old tab's rows never appear under the new tab. It does not switch back to the
     * progress state, so during a fresh request the cleared list stays visible until the answer or
     * the error arrives.
     */
    private void obtainData(String url, final byte type) {
        if (getActivity() != null) {
            //Obtain Data from server
            mList.setAdapter(null);
            // The process's one request queue. A request of an earlier tab still in flight is
            // cancelled, so its late answer cannot fill this tab's list.
            RequestQueue rq = app.getRequestQueue();
            rq.cancelAll(this);
            // Stays null on a cache hit, which is how the code after the switch knows whether a
            // request must be queued.
            JsonArrayRequest jReq = null;
            switch (type) {
                case TYPE_THIS_WEEK:
                    if (jsonThisWeek == null) {
                        // The full URL is the base URL, then the topic id, then &userId= and the
                        // current profile id.
                        jReq = new JsonArrayRequest(url + topicId + "&userId=" + MyProfile.getId(),
                                new Response.Listener<JSONArray>() {
                                    @Override
                                    public void onResponse(@NotNull JSONArray response) {
                                        // Volley delivers this callback on the main thread, so
                                        // writing the cache and touching the views here happen on
                                        // the UI thread.
                                        jsonThisWeek = response.toString();
                                        refreshData(type);
                                    }
                                }, new Response.ErrorListener() {
                            // A failed request leaves the cache null, so the next click on this
                            // tab retries. Meanwhile the list stays cleared and shows the empty text.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // unable load data from server
                                setContentEmpty(true);
                                setContentShown(true);
                            }
                        });
                    } else {
                        // On a cache hit the list is rendered at once, with no network traffic.
                        refreshData(type);
                    }
                    break;
                case TYPE_THIS_MONTH:
                    if (jsonThisMonth == null) {
                        jReq = new JsonArrayRequest(url + topicId + "&userId=" + MyProfile.getId(),
                                new Response.Listener<JSONArray>() {
                                    @Override
                                    public void onResponse(@NotNull JSONArray response) {
                                        jsonThisMonth = response.toString();
                                        refreshData(type);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // unable load data from server
                                setContentEmpty(true);
                                setContentShown(true);
                            }
                        });
                    } else {
                        refreshData(type);
                    }
                    break;
                case TYPE_ALL_TIME:
                    if (jsonAllTime == null) {
                        jReq = new JsonArrayRequest(url + topicId + "&userId=" + MyProfile.getId(),
                                new Response.Listener<JSONArray>() {
                                    @Override
                                    public void onResponse(@NotNull JSONArray response) {
                                        jsonAllTime = response.toString();
                                        refreshData(type);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // unable load data from server
                                setContentEmpty(true);
                                setContentShown(true);
                            }
                        });
                    } else {
                        refreshData(type);
                    }
                    break;
            }

            if (jReq != null) {
                // The shared retry policy applies to every tab. The tag set next lets the
                // cancelAll(this) at the start of the next obtainData call find this request.
                jReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
                jReq.setTag(this);
                rq.add(jReq);
            }
        }
    }

    /**
     * Chooses the cached string for the type code. In the calls shown, that string has always just
     * been set or checked, so the list is normally rendered.
     */
    private void refreshData(byte type) {
        String json = null;
        if (type == TYPE_THIS_WEEK) json = jsonThisWeek;
        else if (type == TYPE_THIS_MONTH) json = jsonThisMonth;
        else if (type == TYPE_ALL_TIME) json = jsonAllTime;

        if (json != null) {
            populateListView(json, type);
            // The list should now be shown.
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }
}
