/*
 * Shows the player's Facebook friends in a progress-style fragment, with a text box that narrows
 * the list by name. onCreateView inflates the layout and keeps the list and the search box.
 * onActivityCreated hands that layout to the parent as its content. If MyProfile holds at least
 * one Facebook friend, it also builds the shared adapter and attaches the search watcher. Each
 * change to the search text either sets an adapter over the matching friends or puts back the
 * shared adapter once the box is cleared.
 */
package mobi.ixvolio.thachdau.fragment.friend;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.FacebookFriendsListAdapter;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.StringUtils;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public class FacebookFriendsFragment extends ProgressFragment {
	@Nullable
	ViewGroup _container;
	@Nullable
	ListView mList;
	EditText mSearchText;
	View rootView;
	
	public FacebookFriendsFragment() {
		
	}
	
	@NotNull public static FacebookFriendsFragment newInstance() {
		FacebookFriendsFragment f = new FacebookFriendsFragment();
		return f;
	}
	
	@Override
    public View onCreateView(@NotNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // The container's context is used later to build adapters. If Android passes no container,
        // populateListFriendView sets no adapter.
        _container = container;
        rootView = inflater.inflate(R.layout.fragment_friends_facebook, container, false);
        mList = (ListView) rootView.findViewById(R.id.list_friend);
        mSearchText = (EditText) rootView.findViewById(R.id.text_search);        
        // The parent's progress layout is returned rather than rootView. rootView is placed into
        // it later through setContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView); //set contentview
		setEmptyText(R.string.empty);
        setContentShown(false);
        // With no Facebook friends, the list gets no adapter and the search box gets no watcher,
        // so typing has no effect.
        if (MyProfile.getFacebookFriends().size() > 0) {
        	populateListFriendView();
        	addSearchTextListener();
        }
        // Both branches end with the content marked non-empty and shown, whether or not any
        // friends were loaded.
        setContentEmpty(false);
        setContentShown(true);
    }	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void populateListFriendView() {
		if (_container != null) {
			// The adapter is kept in the static MyProfile field so filterListView can put it back
			// when the search text becomes empty. Its rows come from
			// DataLoader.getNonFriendsInFacebook.
			MyProfile.listFacebookFriendAdapter =  new FacebookFriendsListAdapter(_container.getContext(), R.layout.fragment_friends_facebook_item, R.id.item, DataLoader.getNonFriendsInFacebook(),null);
			mList.setAdapter(MyProfile.listFacebookFriendAdapter);
		}
	}
	
	private void addSearchTextListener() {
		if (mSearchText != null) {
			mSearchText.addTextChangedListener(new TextWatcher()
			{			
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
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
	 * A non-empty text scans MyProfile.getFacebookFriends and keeps each friend for which
	 * compare2String(name, text) is true. A new adapter is then built from those friends, leaving
	 * the shared one untouched. For example, typing "an" sets a filtered adapter, and deleting
	 * both letters sends "" here, which restores the shared adapter.
	 */
	private void filterListView(String text) throws JSONException {
		ListAdapter adapter = null;
		if (!text.equals("")) {
			ArrayList<Friend> filteredList= new ArrayList<Friend>();
			for (Friend curFriend : MyProfile.getFacebookFriends()) {
				if (StringUtils.compare2String(curFriend.getName(), text)) filteredList.add(curFriend);
			}
			adapter = new FacebookFriendsListAdapter(_container.getContext(), R.layout.fragment_friends_facebook_item, R.id.item, filteredList,null);
			mList.setAdapter(adapter);
		} else {
			mList.setAdapter(MyProfile.listFacebookFriendAdapter);
		}
	}
}
