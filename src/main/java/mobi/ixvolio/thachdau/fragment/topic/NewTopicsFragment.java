/*
 * Shows the user's new-topic list behind a progress view, filling it from the JSON string kept in
 * StaticCache.JSON_NEW_TOPIC. After the activity is created, a posted runnable either reuses that
 * cached string or fetches a fresh one with a Volley request when MyProfile.needRefreshNewTopic is
 * set or nothing is cached. A successful response stores the string in the cache and refreshData
 * builds the list from it. A failed one sets the refresh flag again and shows the empty state.
 * Tapping a row opens play options for its topic.
 */
package mobi.ixvolio.thachdau.fragment.topic;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.TopicsListAdapter;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.UserTopic;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

public class NewTopicsFragment extends ProgressFragment {
    /**
     * Inflated in onCreateView but installed only in onActivityCreated through setContentView;
     * populateListView looks up the list inside it.
     */
    private View rootView;
    public static NewTopicsFragment newInstance() {
        return new NewTopicsFragment();
    }

    /**
     * Parent passed to onCreateView, kept only for its Context; when it is null, populateListView
     * builds nothing.
     */
    @Nullable
    private ViewGroup _container;
    private Handler mHandler;
    /**
     * The flag is cleared before fetching, so a later show reuses the cache unless this request
     * fails and sets it again. Example: on the first show the cache is null, so obtainData runs;
     * on a second show with the flag still false, refreshData runs with no network call.
     */
    private final @NotNull
    Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            // Use the cached list unless a reload was requested
            if (!MyProfile.needRefreshNewTopic && StaticCache.JSON_NEW_TOPIC != null) {
                refreshData();
            } else {
                MyProfile.needRefreshNewTopic = false;
                obtainData();
            }
        }
    };

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the base class places the view itself when setContentView
        // is called.
        rootView = inflater.inflate(R.layout.fragment_topics_new, container, false);
        this._container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView);
        setEmptyText(R.string.empty);
        // Keeps the progress state visible until refreshData or the error listener shows content.
        setContentShown(false);
        mHandler = new Handler();
        // A zero delay on a handler created on the main thread still defers the load to a later
        // pass of the loop, after onActivityCreated and the base setup have returned.
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void populateListView(String json) {
        if (json != null && _container != null) {
            // If DataLoader returns null, the list keeps its previous adapter and gets no new
            // click listener.
            final ListAdapter listAdapter = DataLoader.getTopicData(_container.getContext(), json, R.layout.fragment_home_list_new_item, R.id.item, -1);
            ListView list = (ListView) rootView.findViewById(R.id.list_topic);
            if (listAdapter != null) {
                list.setAdapter(listAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click handler relies on DataLoader having returned a
                        // TopicsListAdapter, whose items are UserTopic objects.
                        final UserTopic data = ((TopicsListAdapter) listAdapter).getItem(position);
                        AppHelper.gotoPlayOptions(getActivity(), data.getTopic().getId(), data.getTopic().getName());
                    }
                });
            }
        }
    }

    private void obtainData() {
        // Without an activity no request is sent, and the view stays in its progress state.
        if (getActivity() != null) {
            RequestQueue rq = app.getRequestQueue();
            JsonArrayRequest jReq = new JsonArrayRequest(
                    "http://quiz.example/quizup/v1.1/quizup-content/get-user-new-topic-list?os=android&start=0&size=-1&userId=" + MyProfile.getId(),
                    new Response.Listener<JSONArray>() {

                        @Override
                        public void onResponse(@NotNull JSONArray response) {
                            // The cache is static, so later instances of this fragment reuse this
                            // response without a request.
                            StaticCache.JSON_NEW_TOPIC = response.toString();
                            Log.i("NewTopics", StaticCache.JSON_NEW_TOPIC);
                            refreshData();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure leaves any older cached string in place but forces the next show
                    // to fetch again.
                    MyProfile.needRefreshNewTopic = true;
                    setContentEmpty(true);
                    setContentShown(true);
                }
            });
            jReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            rq.add(jReq);
        }
    }

    private void refreshData() {
        // A null cache here can only come from the cached path being skipped, and it shows the
        // empty text.
        if (StaticCache.JSON_NEW_TOPIC != null) {
            populateListView(StaticCache.JSON_NEW_TOPIC);
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }
}
