/*
 * Lists the player's in-game friends with a name search, plus buttons to add a friend by code and
 * to open Facebook friend suggestions. onCreateView wires the two buttons, and onActivityCreated
 * installs the layout as hidden content. It then posts mShowContentRunnable, which calls
 * refreshData. refreshData builds the static adapter from StaticCache.JSON_INGAME_FRIEND, or
 * reuses it, then attaches the search watcher and reveals the content. Typing swaps in a filtered
 * adapter, and clearing the text restores the shared one.
 */
package mobi.ixvolio.thachdau.fragment.friend;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.FriendsListAdapter;
import mobi.ixvolio.thachdau.model.Friend;
import mobi.ixvolio.thachdau.model.MyProfile;
import mobi.ixvolio.thachdau.util.AppHelper;
import mobi.ixvolio.thachdau.util.DataLoader;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.util.StringUtils;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public class InGameFriendsFragment extends ProgressFragment {
	@Nullable
	ViewGroup _container;
	ListView mList;
	EditText mSearchText;
	View rootView;
	private Button mSuggestFriendButton;
	private Button mAddFriendButton;
	private Handler mHandler;
	/**
	 * Posted from onActivityCreated, so refreshData runs on a later pass of the main message queue
	 * rather than inside the lifecycle callback itself.
	 */
	@NotNull private Runnable mShowContentRunnable = new Runnable() {
		@Override
		public void run() {
			// user data
			refreshData();
		}
	};
	
	private void refreshData() {
		// A null cache skips filling the list and adding the watcher. Otherwise the buttons above
		// stay, and the hint shows in the list's place while the list is empty, following friends
		// added and removed.
		if (StaticCache.JSON_INGAME_FRIEND != null) {
			populateListView(StaticCache.JSON_INGAME_FRIEND);
			addSearchTextListener();
			setContentEmpty(false);
			mList.setEmptyView(getEmptyView());
			setContentShown(true);
		}
		// This runs on both paths, so a null cache still reveals the layout, just without a list
		// adapter.
		setContentShown(true);
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	public InGameFriendsFragment() {
		
	}
	
	@NotNull public static InGameFriendsFragment newInstance() {
		InGameFriendsFragment f = new InGameFriendsFragment();
		return f;
	}

	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
		 _container = container;
	     rootView = inflater.inflate(R.layout.fragment_friends_ingame, container, false);
	     mList = (ListView) rootView.findViewById(R.id.list_friend);
	     mSearchText = (EditText) rootView.findViewById(R.id.text_search);
	     mSuggestFriendButton = (Button) rootView.findViewById(R.id.button_suggest_friend);
	     mAddFriendButton = (Button) rootView.findViewById(R.id.button_add_friend);
	     mAddFriendButton.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View view) {
 				AppHelper.showAddFriendByCodeDialog(getActivity());
 			}
 		});
	     mSuggestFriendButton.setOnClickListener(new View.OnClickListener(){
	 			@Override
	 			public void onClick(View view) {
	 				AppHelper.viewFacebookFriend(getActivity());
	 			}
	 		});
	     // As in the Facebook list, the parent's progress layout is returned, and rootView is
	     // handed over in onActivityCreated.
	     return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(rootView); //set contentview
		setEmptyText("Bạn có thể tìm bạn bè thông qua Facebook hoặc kết bạn qua mã code ở trên.");
		setContentShown(false);
		// The Handler is created in onActivityCreated on the main thread, so it posts to the main
		// looper. A delay of 0 still queues the runnable behind the current message.
		mHandler = new Handler();
        mHandler.postDelayed(mShowContentRunnable, 0);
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
	 * Filters MyProfile.getIngameFriends by compare2String(name, text) into a fresh adapter, so
	 * the shared adapter keeps the full list. An empty string restores
	 * MyProfile.listIngameFriendAdapter.
	 */
	private void filterListView(String text) throws JSONException {
		ListAdapter adapter = null;
		if (!text.equals("")) {
			ArrayList<Friend> filteredList= new ArrayList<Friend>();
			for (Friend curFriend : MyProfile.getIngameFriends()) {
				if (StringUtils.compare2String(curFriend.getName(), text)) filteredList.add(curFriend);
			}
			adapter = new FriendsListAdapter(_container.getContext(), R.layout.fragment_friends_ingame_item, R.id.item, filteredList);
			mList.setAdapter(adapter);
		} else {
			mList.setAdapter(MyProfile.listIngameFriendAdapter);
		}
	}
	
	
	
	private void populateListView(String json) {
        // The adapter is built once and kept in MyProfile. Later calls, such as from a recreated
        // fragment, reuse it and ignore the json argument. If DataLoader returns null, the list
        // gets no adapter.
        if (MyProfile.listIngameFriendAdapter==null) MyProfile.listIngameFriendAdapter = DataLoader.getIngameFriendData(_container.getContext(), json, R.layout.fragment_friends_ingame_item, R.id.item);
        if (MyProfile.listIngameFriendAdapter != null) mList.setAdapter(MyProfile.listIngameFriendAdapter);
    }
	
	
}
