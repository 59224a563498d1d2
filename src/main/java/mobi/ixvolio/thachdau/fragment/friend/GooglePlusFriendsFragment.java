/*
 * Inflates the fragment_friends_ingame layout and returns it directly as the fragment's view,
 * setting no adapter, search watcher or button listeners.
 */
package mobi.ixvolio.thachdau.fragment.friend;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import mobi.ixvolio.thachdau.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GooglePlusFriendsFragment extends Fragment {
	@Nullable
	ViewGroup _container;
	ListView mList;
	View rootView;
	
	public GooglePlusFriendsFragment() {
		
	}
	
	@NotNull public static GooglePlusFriendsFragment newInstance() {
		GooglePlusFriendsFragment f = new GooglePlusFriendsFragment();
		return f;
	}

	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
		 _container = container;
		 // attachToRoot is false because the framework attaches the returned view to the container
		 // itself.
		 rootView = inflater.inflate(R.layout.fragment_friends_ingame, container, false);
	        return rootView;
	}	
}
