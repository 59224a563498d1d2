/*
 * Shows a one-to-one chat with a single receiver, whose id, name and avatar come from the fragment
 * arguments. History is loaded from a JSON endpoint, and new messages go out through the app
 * session. After the activity is created, a handler post runs obtainData, which passes the first
 * page to refreshData and then to populateListMessageView. Older pages are fetched on a background
 * thread when the list is scrolled to its top. Incoming messages arrive as ChatEvent objects
 * through EventBus, registered in onCreateView and unregistered in onDestroyView, and all rows
 * share one MessageAdapter whose observer keeps the list scrolled to its last row.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import de.greenrobot.event.EventBus;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.MessageAdapter;
import mobi.ixvolio.thachdau.model.ChatEvent;
import mobi.ixvolio.thachdau.model.ChatMessage;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.model.NetworkMessage;
import mobi.ixvolio.thachdau.model.User;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.NetworkUtils;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageFragment extends ProgressFragment {
    @SuppressWarnings("FieldCanBeLocal")
    private boolean me = true;
    private MessageAdapter messageAdapter;
    private ListView mListMessage;
    private Button mSendButton;
    private ImageView mVsImage;
    private EditText mChatText;
    private View rootView;
    private Handler mHandler;
    @Nullable
    private User receiver;
    
    /**
     * Blocks a second background page load while one is pending, and stays true once an empty page
     * has come back, which ends paging for this view.
     */
    private boolean loadingMore = false;
    /**
     * Page size: each request asks for the range start to start + 15.
     */
    private int itemPerPages = 15;
    /**
     * Offset of the latest older page: the first load-more asks for 15 to 30, the next for 30 to
     * 45, and a page that fails to parse rolls it back.
     */
    private int start = 0;
    
    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            obtainData();
        }
    };
    private View headerView;

    @NotNull
    public static ChatMessageFragment newInstance() {
        return new ChatMessageFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        rootView = inflater.inflate(R.layout.fragment_messages, container, false);

        Bundle data = getArguments();
        // getArguments() is dereferenced directly, so this fragment must be created with its
        // arguments Bundle set.
        receiver = StaticCache.getUserInfoFromCache(data.getString("key_chat_receiver_id"),
                data.getString("key_chat_receiver_name"), data.getString("key_chat_receiver_avatar"));

        mSendButton = (Button) rootView.findViewById(R.id.button_send);
        mVsImage = (ImageView) rootView.findViewById(R.id.image_challenge);
        mListMessage = (ListView) rootView.findViewById(R.id.list_message);
        
        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater2.inflate(R.layout.loadmore_header_view, null, false);
        // The header row carries the TextView that later shows the end-of-history text, and it
        // occupies position 0 of the list, ahead of the adapter's rows.
        mListMessage.addHeaderView(headerView);
        
        mListMessage.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        // Stacking from the bottom keeps a short conversation pinned to the bottom edge, as a chat
        // reads.
        mListMessage.setStackFromBottom(true);

        messageAdapter = new MessageAdapter(rootView.getContext(), R.layout.fragment_message_item);
        
        mListMessage.setAdapter(messageAdapter);
        
        mListMessage.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load older messages when the top of the list is reached
                if (firstVisibleItem == 0) {
                    if (!loadingMore) {
                        loadingMore = true;
                        // loadMoreListItems makes its request on this new thread and posts the
                        // list change back to the UI thread.
                        Thread thread = new Thread(null, loadMoreListItems);
                        thread.start();
                    }
                }
            }

        });

        mChatText = (EditText) rootView.findViewById(R.id.text_chat_text);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChatMessage();
            }
        });

        mVsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.pickTopic(getActivity(), receiver.getId());
            }
        });

        // ALWAYS_SCROLL replaces the NORMAL mode set earlier and is the mode in effect once the
        // view is built.
        mListMessage.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListMessage.setAdapter(messageAdapter);
        
        messageAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                //scroll the list to bottom when new message
                mListMessage.setSelection(messageAdapter.getCount() - 1);
            }
        });


        // The returned view is the ProgressFragment wrapper; rootView is placed into it later by
        // setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so no ChatEvent reaches this instance once
        // its view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView);
        setEmptyText(R.string.empty);
        setContentShown(false);
        mHandler = new Handler();
        // A zero delay still defers obtainData to a later main-loop turn, after the progress state
        // set above is in place.
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    /**
     * EventBus delivers every posted ChatEvent here; only those whose sender id equals the
     * receiver's id become rows, and the rest are ignored.
     */
    public void onEvent(ChatEvent event) {
        if (receiver != null && receiver.getId().equals(event.getSenderId())) {
            receiveChatMessage(event.getContent());
        }
    }

    /**
     * Returns true only when non-blank text was sent. The payload is receiver id, a semicolon,
     * then the untrimmed text: receiver "42" and text "hi" give "42;hi". The row is added locally
     * at once, without waiting for any server reply, and blank input returns false and leaves the
     * field as typed.
     */
    private boolean sendChatMessage() {
        if (receiver != null) {
            String content = mChatText.getText().toString();
            if (!content.trim().isEmpty()) {
                NetworkUtils.sendMessageToServer(app.getSession(), new NetworkMessage((byte) 80,
                        receiver.getId() + ";" + content));
                messageAdapter.add(new ChatMessage(me, mChatText.getText().toString(), MyProfile.getAvatarUrl()));
                mChatText.setText("");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    
    /**
     * Adds the content as an incoming row with the receiver's avatar; returns false and adds
     * nothing when there is no receiver.
     */
    private boolean receiveChatMessage(String content) {
        if (receiver != null) {
            messageAdapter.add(new ChatMessage(!me, content, receiver.getAvatarUrl()));
            return true;
        }
        
        return false;
    }
    
    /**
     * Asks for the newest page, start 0 to itemPerPages, for this user and receiver. Success
     * passes the array text to refreshData and failure passes null. Nothing is requested when the
     * receiver is null or the fragment is detached, so the progress state stays up.
     */
    private void obtainData() {
        if (receiver != null && getActivity() != null) {
            RequestQueue rq = app.getRequestQueue();

            JsonArrayRequest jReq = new JsonArrayRequest("http://quiz.example/quizup/v1.1/quizup-comm/get-user-message-list?os=android&userId="
                    + MyProfile.getId() + "&talkId=" + receiver.getId() + 
                    "&start=0&end=" + itemPerPages, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(@NotNull JSONArray response) {
                    refreshData(response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    refreshData(null);
                }
            });
            rq.add(jReq);
        }
    }
    
    /**
     * A null argument marks a failed request and shows the empty state. A parse error is only
     * logged, and the content is still shown as non-empty.
     */
    private void refreshData(String json) {
        if (json != null) {
            try {
                populateListMessageView(json, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }
    
    private Runnable loadMoreListItems = new Runnable() {
        @Override
        public void run() {
            // Advanced before the request, so the first call asks for 15 to 30 after the initial 0
            // to 15 page.
            start = start + itemPerPages;
            final String json = NetworkUtils.getJSONFromUrl("http://quiz.example/quizup/v1.1/quizup-comm/get-user-message-list?os=android&userId="
                    + MyProfile.getId() + "&talkId=" + receiver.getId() + 
                    "&start=" + start + "&end=" + (start + itemPerPages));
            // The list is changed on the UI thread only. An empty page is the last one, so no
            // further page is asked for; a failed page is asked for again on the next scroll.
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        populateListMessageView(json, true);
                        messageAdapter.notifyDataSetChanged();
                        loadingMore = new JSONArray(json).length() == 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        start = start - itemPerPages;
                        loadingMore = false;
                    }
                }
            });
        }
    };
    
    /**
     * Builds rows from a JSON array of objects with senderId and content, walking from the last
     * element to the first. With older set, element i goes to position length − 1 − i: for [a, b,
     * c], c lands at 0, b at 1 and a at 2. That puts the page above existing rows in the same
     * order that add gives for the first page.
     */
    private void populateListMessageView(String json, boolean older) throws Exception {
        if (receiver != null) {
            JSONArray arr = new JSONArray(json);
            // An empty array writes the end-of-history text into the header on the UI thread,
            // because this method also runs for pages fetched off it.
            if (arr.length() == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    
                    public void run() {
                        ((TextView)headerView.findViewById(android.R.id.empty)).setText("Không còn tin nhắn nào");
                    }
                });
            }
            for (int i = arr.length() - 1; i >= 0; i--) {
                JSONObject obj = (JSONObject) arr.get(i);
                String senderId = obj.getString("senderId");
                String content = obj.getString("content");

                ChatMessage msg = null;
                // A local flag, shadowing the field, chooses the side and the avatar by comparing
                // the sender with the user's own id.
                boolean me = MyProfile.getId().equals(senderId);
                if (me) {
                    msg = new ChatMessage(true, content, MyProfile.getAvatarUrl());
                } else {
                    msg = new ChatMessage(false, content, receiver.getAvatarUrl());
                }
                // An older page goes above the messages already shown, oldest first
                if (older) messageAdapter.insert(msg, arr.length() - 1 - i);
                else messageAdapter.add(msg);
            }
        }
    }

}
