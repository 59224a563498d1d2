/*
 * Lists the root topics and adds a search box that filters sub-topics into a second list. The
 * topic JSON lives in the static StaticCache.JSON_ALL_TOPIC, so it is shared by every instance and
 * is fetched only while that field is null. After onActivityCreated, a posted runnable calls
 * obtainData, which requests the data or goes straight to refreshData. refreshData builds the main
 * list through DataLoader and attaches the search listener. Typing swaps the main list for the
 * filter list, and clearing the text swaps it back. onResume renders again from the cache whenever
 * the cache already holds data.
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
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.util.StringUtils;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

public class AllTopicsFragment extends ProgressFragment {

    private Handler mHandler;
    @Nullable
    private ViewGroup _container;
    private View rootView;

    private ListView mList;
    private ListView mFilterList;
    private EditText mSearchText;

    @Nullable
    private ListAdapter listAdapter = null;

    @NotNull
    public static AllTopicsFragment newInstance() {
        return new AllTopicsFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _container = container;
        rootView = inflater.inflate(R.layout.fragment_topics_all, container, false);

        mList =(ListView) rootView.findViewById(R.id.list_all_topic);
        mFilterList =(ListView) rootView.findViewById(R.id.list_filter_topic);
        mSearchText =(EditText) rootView.findViewById(R.id.text_search);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(rootView);
        setEmptyText(R.string.empty);
        // Shows the progress state until refreshData runs from the cache or from the request's
        // callbacks.
        setContentShown(false);

        mHandler = new Handler();
        // Defers the first load until onActivityCreated has returned.
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            obtainData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the cache may still be null while the request is pending, so no
        // rendering happens here. The response callback then renders the list instead.
        if(StaticCache.JSON_ALL_TOPIC != null) refreshData();
    }

    private void addSearchTextListener(){
        if(mSearchText != null){
            mSearchText.addTextChangedListener(new TextWatcher() {

                // Filters again on every change to the text, including deletions, so a field
                // emptied by backspace restores the main list.
                public void onTextChanged(@NotNull CharSequence s, int start, int before, int count) {
                    filterListView(s.toString());
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Empty text shows the main list and hides the filter list. Any other text scans
     * StaticCache.allSubTopics, keeps the topics whose names pass StringUtils.compare2String
     * against the text, and builds a new adapter for them on each call.
     */
    private void filterListView(@NotNull String filterText){
         if(!filterText.equals("")){
             mList.setVisibility(View.GONE);
             mFilterList.setVisibility(View.VISIBLE);
             List<UserTopic>list = new ArrayList<>();
             for(UserTopic topic : StaticCache.allSubTopics) {
                 if(StringUtils.compare2String(topic.getTopic().getName(),filterText)) list.add(topic);
             }
             if (_container != null) {
                 @SuppressWarnings("unchecked")
                 final ListAdapter listAdapter = new TopicsListAdapter(_container.getContext(), R.layout.fragment_home_list_new_item, R.id.item, list);
                 mFilterList.setAdapter(listAdapter);
                 mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     @SuppressWarnings("unchecked")
                     @Override
                     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                         // listAdapter is the final local built for this filter text, so the
                         // position is resolved against the current matches. A filtered item opens
                         // the play options.
                         UserTopic item = ((TopicsListAdapter) listAdapter).getItem(position);
                         AppHelper.gotoPlayOptions(getActivity(), item.getTopic().getId(),item.getTopic().getName());
                     }
                 });
             }
         }
        else{
             mList.setVisibility(View.VISIBLE);
             mFilterList.setVisibility(View.GONE);
         }
    }

    private void populateListView(String json){
        if (_container != null) {
            // DataLoader builds the adapter from the raw JSON text, and the main list uses the
            // all-topics item layout.
            listAdapter = DataLoader.getAllTopicData(_container.getContext(),json,R.layout.fragment_topics_all_item,R.id.item,-1);
            mList.setAdapter(listAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(@NotNull AdapterView<?> adapter, View view, int position, long id) {
                    // Items in the main list open the sub-topic view, while items in the filter
                    // list open the play options directly.
                    UserTopic item = (UserTopic) adapter.getItemAtPosition(position);
                    AppHelper.viewSubTopic(getActivity(),item.getTopic().getId(),item.getTopic().getName());
                }
            });
        }
    }

    private void obtainData() {
        // A cache that is not null skips the network completely, even for a new fragment instance,
        // because the field is static.
        if (StaticCache.JSON_ALL_TOPIC == null){
            if(getActivity() != null) {
                //Obtain Data from server
                RequestQueue rq = app.getRequestQueue();
                JsonArrayRequest jReq = new JsonArrayRequest("http://quiz-api.example/quizup/v1.1/quizup-content/get-root-topic-list",
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(@NotNull JSONArray response) {
                                // The response text is stored before rendering, so later instances
                                // and onResume reuse it.
                                StaticCache.JSON_ALL_TOPIC = response.toString();
                                refreshData();
                            }
                        }, new Response.ErrorListener() {
                    // A failure leaves the cache null, so refreshData shows the empty text and the
                    // next obtainData call tries again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // unable load data from server
                        refreshData();
                    }
                });
                jReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
                rq.add(jReq);
            }
        } else refreshData();
    }

    /**
     * Renders from the static cache only. The same method serves the first load, the cached path
     * and onResume.
     */
    private void refreshData() {
        if (StaticCache.JSON_ALL_TOPIC!= null) {
            populateListView(StaticCache.JSON_ALL_TOPIC);
            addSearchTextListener();
            // The list should now be shown.
            setContentEmpty(false);
            setContentShown(true);
        }else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }
}
