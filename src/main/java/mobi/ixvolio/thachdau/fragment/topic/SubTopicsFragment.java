/*
 * Lists the sub-topics of the topic whose id arrives in the arguments under "key_subtopic_id",
 * with the user's level and progress for each. After the activity is created, a posted runnable
 * always fetches the list with Volley. The response text is kept per instance in json, so each new
 * fragment loads afresh. refreshData builds the list adapter from that string and hooks up the
 * search box, which filters by parsing the same JSON again into the existing adapter. Tapping a
 * row opens play options for that sub-topic.
 */
package mobi.ixvolio.thachdau.fragment.topic;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.TopicsListAdapter;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.Topic;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.StringUtils;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubTopicsFragment extends ProgressFragment {
    public static @NotNull
    SubTopicsFragment newInstance() {
        return new SubTopicsFragment();
    }

    private View rootView;
    private EditText mSearchText;
    @Nullable
    private ViewGroup _container;
    /**
     * Built once in onCreateView from the argument id and the current user id, and reused by
     * obtainData.
     */
    private String subTopicUrl;
    /**
     * Last successful response as text; until one arrives it stays null, which refreshData shows
     * as the empty state.
     */
    @Nullable
    private String json = null;
    private Handler mHandler;
    /**
     * Set by populateListView. filterListView clears and refills it in place, so it must be the
     * TopicsListAdapter that DataLoader returns.
     */
    @Nullable
    private ListAdapter listAdapter = null;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topics_subtopic, container, false);
        // getArguments() must be set before the view is created, or this line throws.
        String subTopicID = getArguments().getString("key_subtopic_id");
        getArguments().getString("key_subtopic_name");
        subTopicUrl = "http://quiz.example/quizup/v1.1/quizup-content/get-user-sub-topic-list?os=android&topicId=" + subTopicID + "&userId=" + MyProfile.getId();
        mSearchText = (EditText) rootView.findViewById(R.id.text_search);
        this._container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView);
        setEmptyText(R.string.empty);
        setContentShown(false);
        mHandler = new Handler();
        // A zero delay still defers the fetch until after onActivityCreated returns.
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    private void addSearchTextListener() {
        if (mSearchText != null) {
            mSearchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(@NotNull CharSequence s, int start, int before,
                                          int count) {
                    try {
                        // A missing key or a non-object element throws inside the loop and is
                        // caught here. Because addAll is never reached, the adapter is left
                        // cleared.
                        filterListView(json, s.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private void filterListView(@Nullable String json, @NotNull String searchText) throws JSONException {
        // Does nothing until the first response has built an adapter.
        if (json != null && listAdapter != null) {
            ((TopicsListAdapter) listAdapter).clear();
            JSONArray jsonArray = new JSONArray(json);
            final int SIZE = jsonArray.length();
            List<UserTopic> allTopics = new ArrayList<>();
            // Only elements whose title passes StringUtils.compare2String become rows. Clearing
            // first ensures rows from the previous search do not remain.
            for (int i = 0; i < SIZE; i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                if (StringUtils.compare2String(object.getString("title"), searchText)) {
                    UserTopic data = new UserTopic();
                    Topic t = new Topic();
                    t.setId(object.getString("topicId"));
                    t.setName(object.getString("title"));
                    t.setDescription(object.getString("description"));
                    t.setIconUrl(object.getString("iconURL"));
                    data.setTopic(t);
                    data.setLevel(object.getInt("level"));
                    data.setPlayTimes(object.getInt("playTimes"));
                    // The level's XP fills the progress value, while totalXP is kept separately.
                    data.setProgress(object.getInt("levelXP"));
                    data.setTotalXp(object.getInt("totalXP"));
                    allTopics.add(data);
                }
            }
            ((TopicsListAdapter) listAdapter).addAll(allTopics);
        }
    }

    private void populateListView(String json) {
        if (json != null && _container != null) {
            // Each refresh replaces the adapter, so filterListView always edits the one currently
            // bound.
            listAdapter = DataLoader.getTopicData(_container.getContext(), json, R.layout.fragment_home_list_new_item, R.id.item, -1);
            ListView list = (ListView) rootView.findViewById(R.id.list_topic);
            list.setAdapter(listAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the adapter's current, possibly filtered, contents.
                    final UserTopic data = ((TopicsListAdapter) listAdapter).getItem(position);
                    AppHelper.gotoPlayOptions(getActivity(), data.getTopic().getId(), data.getTopic().getName());
                }
            });
        }
    }

    private void obtainData() {
        // Without an activity no request is sent, and the progress state stays visible.
        if (getActivity() != null) {
            RequestQueue rq = app.getRequestQueue();
            JsonArrayRequest jReq = new JsonArrayRequest(subTopicUrl, new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(@NotNull JSONArray response) {
                    // Stored only on this instance, unlike the static cache used for new topics.
                    json = response.toString();
                    refreshData();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure still calls refreshData; while json is null this shows the empty
                    // text instead of leaving the progress view up.
                    refreshData();
                }
            });
            jReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            rq.add(jReq);
        }
    }

    private void refreshData() {
        if (json != null) {
            populateListView(json);
            addSearchTextListener();
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }

    /**
     * As an instance field, it is initialized when the fragment is constructed, before
     * onActivityCreated posts it.
     */
    private final @NotNull
    Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            obtainData();
        }
    };
}
