/*
 * Lets the player pick an in-game friend to challenge on a topic given in the fragment's
 * arguments. onCreateView reads the topic id and name and wires the add-by-code button.
 * onActivityCreated installs the layout as hidden content. Each onResume calls refreshData: if
 * StaticCache holds friend data, it fills the list from MyProfile's in-game friends and attaches
 * the search watcher; otherwise it shows the empty state. Tapping a row calls
 * AppHelper.challengeOpponent with that friend's id and the stored topic. Adapters here are built
 * fresh each time and never stored in MyProfile.
 */
package mobi.ixvolio.thachdau.fragment.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.PickFriendsListAdapter;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.util.StringUtils;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public class PickFriendFragment extends ProgressFragment{
    private ViewGroup _container;
    private ListView listIngame;
    private EditText mSearchText;
    private Button mAddFriendButton;
    private View rootView;
    private String topicId;
    private String topicName;

    public PickFriendFragment() {
    }

    @NotNull
    public static PickFriendFragment newInstance() {
        PickFriendFragment f = new PickFriendFragment();
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _container = container;

        rootView = inflater.inflate(R.layout.activity_pick_friends, container, false);
        listIngame = (ListView) rootView.findViewById(R.id.list_friend_ingame);
        mAddFriendButton = (Button) rootView.findViewById(R.id.button_add_friend);
        mSearchText = (EditText) rootView.findViewById(R.id.text_search);
        // Arguments must be set with setArguments before the view is created, and newInstance
        // supplies none. The caller therefore has to add a Bundle, and a missing key leaves the
        // matching topic field null.
        topicId = getArguments().getString("key_topic_id");
        topicName = getArguments().getString("key_topic_name");
        mAddFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.showAddFriendByCodeDialog(getActivity());
            }
        });

        // The parent's progress layout is returned, and rootView goes into it through
        // setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView); //set contentview
        setEmptyText(R.string.empty);
        setContentShown(false);

    }

    /**
     * Called from every onResume, so returning to the screen rebuilds the list from the current
     * MyProfile friends.
     */
    private void refreshData() {
        if (StaticCache.JSON_INGAME_FRIEND != null) {
            populateListView();
            addSearchTextListener();
            setContentEmpty(false);
            setContentShown(true);
        } else{
            // No cached data shows the empty state.
            setContentEmpty(true);
            setContentShown(true);
        }
    }

    private void addSearchTextListener() {
        if (mSearchText != null) {
            mSearchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        filterListView(s.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Each non-empty text builds a new adapter and sets a new click listener bound to that same
     * adapter, so a tapped position maps into the filtered list. For example, with friends "Lan"
     * and "Minh", if compare2String accepts only "Minh" for "Mi", the list holds just Minh, and
     * tapping position 0 challenges Minh's id. An empty string rebuilds the full list through
     * populateListView.
     */
    private void filterListView(String text) throws JSONException {
        if (!text.equals("")) {
            ArrayList<Friend> filteredList = new ArrayList<Friend>();
            for (Friend curFriend : MyProfile.getIngameFriends()) {
                if (StringUtils.compare2String(curFriend.getName(), text))
                    filteredList.add(curFriend);
            }
            final ListAdapter adapter = new PickFriendsListAdapter(_container.getContext(), R.layout.fragment_friends_ingame__pick_item, R.id.item, filteredList);
            listIngame.setAdapter(adapter);

            listIngame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The adapter is final so the listener can capture it. The position indexes
                    // the adapter currently shown, not the full friend list.
                    Friend friend = (Friend) adapter.getItem(position);
                    AppHelper.challengeOpponent(getActivity(), friend.getId(), topicId, topicName, false);
                }
            });
        } else {
            populateListView();
        }
    }

    private void populateListView() {
        // A new adapter over MyProfile.getIngameFriends is built on every call, so the list
        // reflects friends added since the last refresh.
        ListAdapter adapter = new PickFriendsListAdapter(_container.getContext(), R.layout.fragment_friends_ingame__pick_item, R.id.item, MyProfile.getIngameFriends());
        listIngame.setAdapter(adapter);

        listIngame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Friend friend = (Friend) adapter.getItem(position);
                AppHelper.challengeOpponent(getActivity(), friend.getId(), topicId, topicName, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

}
