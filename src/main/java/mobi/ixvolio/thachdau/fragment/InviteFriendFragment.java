/*
 * Shows the user's invitable friends in a grid, or an empty-state text when the profile's list is
 * null or empty. Collections.shuffle reorders MyProfile.invitableFriends in place each time the
 * view is created, so the shared list's order changes for every other reader too.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.Collections;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.InviteFriendAdapter;
import mobi.ixvolio.thachdau.model.MyProfile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InviteFriendFragment extends Fragment {

    private InviteFriendAdapter adapter;
    private GridView grid;

    /**
     * Stays null until onCreateView inflates the layout.
     */
    @Nullable
    private View rootView;

    @NotNull
    public static InviteFriendFragment newInstance() {
        InviteFriendFragment f = new InviteFriendFragment();
        return f;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_friends, container, false);

        grid = (GridView) rootView.findViewById(R.id.grid);

        // A null or zero-length list leaves the grid without an adapter and shows only the empty
        // text.
        if (MyProfile.invitableFriends == null || MyProfile.invitableFriends.size() == 0) {
            rootView.findViewById(R.id.text_empty).setVisibility(View.VISIBLE);
        } else {

            rootView.findViewById(R.id.text_empty).setVisibility(View.GONE);
            /**
             * Shuffle array
             */
            Collections.shuffle(MyProfile.invitableFriends);

            adapter = new InviteFriendAdapter(getActivity(),
                    R.layout.fragment_invite_friends_grid_item, R.id.item,
                    MyProfile.invitableFriends);

            adapter.setNotifyOnChange(true);
            grid.setAdapter(adapter);
        }
        return rootView;
    }
}
