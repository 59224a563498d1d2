/*
 * Lists the user's hot topics, kept as JSON text in the static StaticCache.JSON_HOT_TOPIC field,
 * which every instance shares. A runnable posted from onActivityCreated decides what to do. It
 * fetches again when MyProfile.needRefreshHotTopic is set or nothing is cached; otherwise it
 * renders the cache at once. A successful response replaces the cache and renders it. A failure
 * sets the flag again and shows the empty text, so the next visit asks once more. Tapping a topic
 * opens its play options.
 */
package mobi.ixvolio.thachdau.fragment.topic;

import android.os.Bundle;
import android.os.Handler;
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

public class HotTopicsFragment extends ProgressFragment {

    private Handler mHandler;
    @Nullable
    private ViewGroup _container;
    private View rootView;

    @NotNull
    public static HotTopicsFragment newInstance() {
        return new HotTopicsFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topics_hot, container, false);
        _container = container;
        // Returns the superclass's progress container. rootView is only placed into it by
        // setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(rootView);
        setEmptyText(R.string.empty);
        setContentShown(false);

        mHandler = new Handler();
        // A zero delay runs the load decision after onActivityCreated has returned and the
        // progress state is showing.
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            // Either condition leads to a fetch. For example, a set flag forces a new request even
            // when cached JSON exists.
            if (MyProfile.needRefreshHotTopic || StaticCache.JSON_HOT_TOPIC == null) {
                // The flag is cleared before the request, and set again if that request fails.
                MyProfile.needRefreshHotTopic = false;
                obtainData();
            } else refreshData();
        }
    };

    @Override
    public void onResume() {
        // Only calls the superclass, so coming back to this fragment does not reload or redraw the
        // list.
        super.onResume();
    }

    /**
     * Looks up the list view on each call. If DataLoader returns null, the list keeps whatever
     * adapter it had before.
     */
    private void populateListView(@Nullable String json){
        if(json != null && _container !=null) {
            ListAdapter listAdapter = DataLoader.getTopicData(_container.getContext(), json, R.layout.fragment_home_list_new_item, R.id.item, -1);
            ListView list = (ListView) rootView.findViewById(R.id.list_topic);
            if(listAdapter != null){
                list.setAdapter(listAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Assumes DataLoader.getTopicData returns a TopicsListAdapter, so that the
                        // tapped row can be read as a UserTopic.
                        UserTopic item = ((TopicsListAdapter) listAdapter).getItem(position);
                        AppHelper.gotoPlayOptions(getActivity(), item.getTopic().getId(),item.getTopic().getName());
                    }
                });
            }
        }
    }

    private void obtainData() {
        if(getActivity() != null) {
            //Obtain Data from server
            RequestQueue rq = app.getRequestQueue();
            // The request carries the current profile id as userId, so the cached list belongs to
            // whichever user was signed in when it was fetched.
            JsonArrayRequest jReq = new JsonArrayRequest("http://quiz-api.example/quizup/v1.1/quizup-content/get-user-hot-topic-list?os=android&start=0&size=-1&userId="+MyProfile.getId(),
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(@NotNull JSONArray response) {
                    // The cache is replaced only on success, so after a failure any older JSON is
                    // kept for the next render.
                    StaticCache.JSON_HOT_TOPIC = response.toString();
                    refreshData();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // unable load data from server; the next visit asks again
                    MyProfile.needRefreshHotTopic = true;
                    setContentEmpty(true);
                    setContentShown(true);
                }
            });
            jReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            rq.add(jReq);
        }
    }

    /**
     * Renders the static cache when it holds data and shows the empty text otherwise. Either way
     * the progress state is replaced.
     */
    private void refreshData(){
        if(StaticCache.JSON_HOT_TOPIC != null){
            populateListView(StaticCache.JSON_HOT_TOPIC);
            // The list should now be shown.
            setContentEmpty(false);
            setContentShown(true);
        }else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }
}
