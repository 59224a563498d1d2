/*
 * Shows the user's activity history as a list, fetched once as JSON. onCreateView keeps the
 * inflated layout and the container. onActivityCreated places the layout into the
 * ProgressFragment, shows progress and posts obtainData. The response text is stored in json, and
 * refreshData either builds an adapter through DataLoader or shows the empty text.
 */
package mobi.ixvolio.thachdau.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;

public class HistoryFragment extends ProgressFragment {
    /**
     * Kept only for its Context when building the adapter; if it is null, populateListView does
     * nothing.
     */
    @Nullable
    private ViewGroup _container;
    private View rootView;
    private ListView mList;
    private Handler mHandler;
    
    @NotNull
    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }
    
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container,
            @android.support.annotation.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        _container = container;
        
        mList = (ListView) rootView.findViewById(R.id.list_history);
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView);
        setEmptyText("Đi đấu ngay thì mới có lịch sử đấu được!");
        setContentShown(false);
        mHandler = new Handler();
        mHandler.postDelayed(mShowContentRunnable, 0);
    }
    
    /**
     * Holds the last successful response text; it stays null if the request fails.
     */
    @Nullable
    private String json = null;
    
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
    }
    
    /**
     * If DataLoader returns null, the list keeps whatever adapter it had.
     */
    private void populateListView(@Nullable String json) {
        if (json != null && _container != null) {
            ListAdapter listAdapter = DataLoader.getHistoryData(_container.getContext(),
                    json, R.layout.fragment_history_item,
                    R.id.item, -1);
            if (listAdapter != null) {
                mList.setAdapter(listAdapter);
            }
        }
    }
    
    /**
     * Requests a fixed range, start 0 and end 19, using the app's shared Volley retry policy.
     * Nothing is requested when the fragment is detached, so the progress state stays up.
     */
    private void obtainData() {
        if (getActivity() != null) {
            RequestQueue rq = app.getRequestQueue();

            JsonArrayRequest jReq = new JsonArrayRequest("http://quiz.example/quizup/v1.1/quizup-user/get-user-activity-list?os=android&userId="
                    + MyProfile.getId() + "&start=0&end=19", new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(@NotNull JSONArray response) {
                    json = response.toString();
                    refreshData();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    refreshData();
                }
            });
            jReq.setRetryPolicy(AppHelper.getVolleyRetryPolicy());
            rq.add(jReq);
        }

    }
    
    private void refreshData() {
        // Both a failed request, which leaves json null, and an empty array "[]" show the empty
        // text instead of the list.
        if (json != null
                && !json.equals("[]")) {
            populateListView(json);
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }
}
