/*
 * Fetches the user's recent conversation list once with Volley and shows each entry as a Message
 * with its sender. Tapping an entry opens a chat with that sender. The zero-delay runnable calls
 * obtainData, which queues a JsonArrayRequest only while json is still null and the fragment has
 * an activity. Both the success and the error callbacks end in refreshData. The response is kept
 * as text in json, so a later obtainData call reuses it instead of asking the server again.
 * refreshData parses that text through populateListMessageView and switches between the list and
 * the empty-state text.
 */
package mobi.ixvolio.thachdau.fragment;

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

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.AllMessageListAdapter;
import mobi.ixvolio.thachdau.model.Message;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.User;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllMessagesFragment extends ProgressFragment {
    private static final String TAG = "AllMessagesFragment";
    private static final String KEY_MESSAGE_ID = "key_message_id";
    private View rootView;
    private Handler mHandler;
    private ViewGroup _container;
    private ListView mList;
    /**
     * Raw response text. Null means no response has arrived yet or the request failed.
     */
    String json;
    @Nullable private ListAdapter listAdapter = null;

    @NotNull
    public static AllMessagesFragment newInstance() {
        return new AllMessagesFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is kept for its Context, which the adapter in populateListMessageView
        // needs.
        _container = container;
        rootView = inflater.inflate(R.layout.fragment_all_message, container, false);
        mList = (ListView) rootView.findViewById(R.id.list_message);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView);
        setEmptyText("Bạn chưa có tin nhắn nào! Bạn có thể nhắn tin cho bạn bè thông qua mục Bạn bè, hoặc vào xem hồ sơ của người đó.");
        setContentShown(false);
        mHandler = new Handler();
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            obtainData();
        }
    };

    private void obtainData() {
        // With no activity attached, this goes straight to refreshData, and with json still null
        // that shows the empty state.
        if (json == null && getActivity() != null) {
            RequestQueue rq = app.getRequestQueue();
            // The paging values in the query are fixed, so only that first range of conversations
            // is requested.
            JsonArrayRequest jReq = new JsonArrayRequest("http://api.quizgame.example/quizup/v1.1/quizup-comm/get-detail-talk-list?os=android&userId=" + MyProfile.getId() + "&start=0&end=10&",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(@NotNull JSONArray response) {
                            // Volley delivers callbacks on the main thread by default, so
                            // refreshData can update the views here.
                            json = response.toString();
                            refreshData();
                        }
                    }, new Response.ErrorListener() {
                        // An error leaves json null, so the empty state is shown.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            refreshData();
                        }
                    });
            rq.add(jReq);
        } else refreshData();

    }

    private void refreshData() {
        // "[]" is exactly what JSONArray.toString gives for an empty array, so an empty response
        // shows the empty text rather than an empty list.
        if (json == null || json.equals("[]")) {
            setContentEmpty(true);
            setContentShown(true);
        } else {
            // A parse failure is only logged. The content is marked non-empty either way.
            try {
                populateListMessageView();
            } catch (Exception e) { e.printStackTrace(); }
            setContentEmpty(false);
            setContentShown(true);
        }
    }

    private void populateListMessageView() throws Exception {
        List<Message> msg = new ArrayList<Message>();
        // Each element must be an object with message, userId, avatarURL and userName. A missing
        // key throws out of this method before any adapter is set.
        JSONArray arr = new JSONArray(json);

        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = (JSONObject) arr.get(i);

            Message m = new Message();
            // Every message gets the same id. The click handler reads only the sender fields.
            m.setId("0");
            m.setContent(obj.getString("message"));
            User sender = new User();
            sender.setId(obj.getString("userId"));
            sender.setAvatarUrl(obj.getString("avatarURL"));
            sender.setName(obj.getString("userName"));
            m.setSender(sender);

            msg.add(m);
        }

        listAdapter = new AllMessageListAdapter(_container.getContext(), R.layout.fragment_all_message_item, R.id.item, msg);
        mList.setAdapter(listAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NotNull AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's Message, whose sender holds the id, name
                // and avatar URL for the chat.
                Message item = (Message) parent.getItemAtPosition(position);
                AppHelper.showChat(view.getContext(), item.getSender().getId(), item.getSender().getName(), item.getSender().getAvatarUrl());
            }
        });
    }
}
