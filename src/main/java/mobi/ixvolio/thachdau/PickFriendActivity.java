/*
 * Lists the player's in-game friends so one can be picked as the opponent for the topic whose id
 * and name came with the launching intent. Each resume rebuilds the full list and attaches a
 * search watcher. Typing filters the list by name, and clearing the field falls back to the
 * adapter kept in MyProfile. Tapping a row challenges that friend through AppHelper, while the
 * add-friend button opens the add-by-code dialog.
 */
package mobi.ixvolio.thachdau;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.thachdau.adapter.PickFriendsListAdapter;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.StringUtils;

import org.json.JSONException;

public class PickFriendActivity extends BaseActivity {

    private String topicId;
    private String topicName;
    private EditText mSearchText;
    private ListView listIngame;
    private Button mAddFriendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_friends);

        listIngame = (ListView) findViewById(R.id.list_friend_ingame);
        mAddFriendButton = (Button) findViewById(R.id.button_add_friend);
        mSearchText = (EditText) findViewById(R.id.text_search);

        // Either can be null if the caller left it out; both are passed unchanged to every
        // challenge.
        topicId = getIntent().getStringExtra("key_topic_id");
        topicName = getIntent().getStringExtra("key_topic_name");

        mAddFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.showAddFriendByCodeDialog(PickFriendActivity.this);
            }
        });
    }

    /**
     * Called from onResume, so the list shows the current in-game friends each time the screen
     * comes back.
     */
    private void refreshData() {
        populateListView();
        addSearchTextListener();
    }

    private void addSearchTextListener() {
        if (mSearchText != null) {
            mSearchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // A JSONException thrown while filtering is only printed; the list keeps
                        // its previous adapter, because setAdapter runs only after the filtering.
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

    private void filterListView(String filterText) throws JSONException {
        // Non-empty text builds a fresh adapter holding only the friends whose name compare2String
        // accepts. The click listener captures that adapter, so a row's position maps to the
        // filtered list and not to the full one.
        if (!filterText.equals("")) {
            List<Friend> friends = new ArrayList<>();

            for (Friend f : MyProfile.getIngameFriends()) {
                if (StringUtils.compare2String(f.getName(), filterText)) friends.add(f);
            }

            final PickFriendsListAdapter adapter = new PickFriendsListAdapter(this, R.layout.fragment_friends_ingame__pick_item, R.id.item, friends);
            listIngame.setAdapter(adapter);
            listIngame.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Friend item = (Friend) adapter.getItem(position);
                    AppHelper.challengeOpponent(PickFriendActivity.this, item.getId(), topicId, topicName, false);
                }
            });
        } else {
            // Empty text restores the full list through MyProfile.listIngameFriendAdapter rather
            // than through the adapter built in populateListView.
            listIngame.setAdapter(MyProfile.listIngameFriendAdapter);
            listIngame.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Each branch attaches its own listener, since the previous one refers to the
                    // adapter that was just replaced.
                    Friend item = (Friend) MyProfile.listIngameFriendAdapter.getItem(position);
                    AppHelper.challengeOpponent(PickFriendActivity.this, item.getId(), topicId, topicName, false);
                }
            });
        }
    }

    private void populateListView() {
        // The listener reads the friend from this same adapter, so the tapped position and the
        // friend stay in step.
        final PickFriendsListAdapter adapter = new PickFriendsListAdapter(this, R.layout.fragment_friends_ingame__pick_item, R.id.item, MyProfile.getIngameFriends());
        listIngame.setAdapter(adapter);

        listIngame.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Friend item = (Friend) adapter.getItem(position);
                AppHelper.challengeOpponent(PickFriendActivity.this, item.getId(), topicId, topicName, false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }
}
