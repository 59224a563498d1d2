/*
 * Lets the user pick a topic to challenge the opponent whose id arrives in the arguments under
 * "key_opponent_id". The main list comes from cached JSON, preferring favorite topics, then hot
 * topics, and otherwise is built from StaticCache.allSubTopics. A second list, shown only while
 * the search box has text, holds the sub-topics whose names match. A tap in either list starts the
 * challenge through AppHelper.challengeOpponent. All data is read from StaticCache with no request
 * of its own, and it is rebuilt whenever onActivityCreated or onResume runs.
 */
package mobi.ixvolio.thachdau.fragment.topic;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.PickTopicsListAdapter;
import mobi.ixvolio.thachdau.model.Topic;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.util.StringUtils;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;

public class PickTopicsFragment extends ProgressFragment {
    public static @NotNull
    PickTopicsFragment newInstance() {
        return new PickTopicsFragment();
    }

    @Nullable
    private ViewGroup _container;
    /**
     * Only one of mList and mFilterList is visible at a time; filterListView swaps them depending
     * on whether the search text is empty.
     */
    private ListView mList;
    private ListView mFilterList;
    private EditText mSearchText;
    private View rootView;

    /**
     * Adapter of the main list, read by its click listener at tap time.
     */
    @Nullable
    private ListAdapter listAdapter = null;
    private String opponentId;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this._container = container;
        rootView = inflater.inflate(R.layout.fragment_pick_topics, container, false);
        mList = (ListView) rootView.findViewById(R.id.list_my_topic);
        mFilterList = (ListView) rootView.findViewById(R.id.list_filter_topic);
        mSearchText = (EditText) rootView.findViewById(R.id.text_search);
        // getArguments() must be set before the view is created, or this line throws; a missing
        // key leaves opponentId null.
        opponentId = (getArguments().getString("key_opponent_id"));

        mSearchText.clearFocus();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView);
        setEmptyText(R.string.empty);
        setContentShown(false);
        // Loading is synchronous from the cache, so the content is shown right after the progress
        // state is set.
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume picks up cache changes made while the fragment was in the
        // background.
        refreshData();
    }

    private void addSearchTextListener() {
        if (mSearchText != null) {
            mSearchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(@NotNull CharSequence s, int start, int before,
                                          int count) {
                    // Every keystroke rebuilds the filtered list from scratch.
                    filterListView(s.toString());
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

    private void filterListView(@NotNull String filterText) {
        // Clearing the box returns to the main list without touching its adapter.
        if (!filterText.equals("")) {
            mList.setVisibility(View.GONE);
            mFilterList.setVisibility(View.VISIBLE);

            List<Topic> topics = new ArrayList<>();
            // Each sub-topic name is tested with StringUtils.compare2String. A fresh adapter is
            // made for each search, so results from an earlier search never remain.
            for (UserTopic t : StaticCache.allSubTopics) {
                if (StringUtils.compare2String(t.getTopic().getName(),
                        filterText)) {
                    topics.add(t.getTopic());
                }
            }

            // With no container, the filter list becomes visible but keeps its previous adapter.
            if (_container != null) {
                final ListAdapter adapter = new PickTopicsListAdapter(_container.getContext(),
                        R.layout.fragment_pick_topics_item, R.id.item, topics, opponentId);
                mFilterList.setAdapter(adapter);
                mFilterList
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Items in this adapter are Topic objects, unwrapped from the
                                // UserTopic entries in the cache.
                                Topic selected = (Topic) adapter
                                        .getItem(position);

                                AppHelper.challengeOpponent(view.getContext(), opponentId,
                                        selected.getId(),
                                        selected.getName(), false);
                            }
                        });
            }
        } else {
            mList.setVisibility(View.VISIBLE);
            mFilterList.setVisibility(View.GONE);
        }
    }

    private void populateListView(String json) {
        // The String overload turns cached JSON into an adapter and passes it to the ListAdapter
        // overload. That way the JSON cases and the all-topics case share one wiring path.
        if (json != null && _container != null) {
            populateListView(DataLoader.getPickTopicData(_container.getContext(), json,
                    R.layout.fragment_pick_topics_item, R.id.item,
                    opponentId, 8));
        }
    }

    private void populateListView(ListAdapter adapter) {
        // Assigned before the null check, so a null result also replaces the field.
        listAdapter = adapter;
        if (listAdapter != null) {
            mList.setAdapter(listAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The adapter is read through the field when the tap happens, so the most
                    // recently bound adapter supplies the item.
                    Topic selected = (Topic) listAdapter
                            .getItem(position);

                    AppHelper.challengeOpponent(view.getContext(), opponentId,
                            selected.getId(),
                            selected.getName(), false);
                }
            });
        }
    }

    private void refreshData() {
        // Each cached string is parsed only to check that it has at least one element. Example:
        // with favorites "[]" and hot topics holding 3 entries, the hot-topic list is shown.
        try {
            // Prefer favorite topics, then hot topics, then all topics
            if (StaticCache.JSON_HOME_FAVORITE_TOPIC != null
                    && new JSONArray(StaticCache.JSON_HOME_FAVORITE_TOPIC).length() > 0) {
                populateListView(StaticCache.JSON_HOME_FAVORITE_TOPIC);
            } else if (StaticCache.JSON_HOT_TOPIC != null
                    && new JSONArray(StaticCache.JSON_HOT_TOPIC).length() > 0) {
                populateListView(StaticCache.JSON_HOT_TOPIC);
            } else if (_container != null) {
                // All topics are the sub-topics, as the search lists them: root topics are groups
                // that no play mode takes.
                List<Topic> topics = new ArrayList<>();
                // One row per cached sub-topic, the same source the search filters.
                for (UserTopic t : StaticCache.allSubTopics) topics.add(t.getTopic());
                populateListView(new PickTopicsListAdapter(_container.getContext(),
                        R.layout.fragment_pick_topics_item, R.id.item, topics, opponentId));
            }
            // Runs on every refresh, after the main list is bound.
            addSearchTextListener();
            setContentEmpty(false);
            setContentShown(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
