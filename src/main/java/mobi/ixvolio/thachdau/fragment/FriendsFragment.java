/*
 * Hosts a tab strip over a ViewPager whose pages come from FriendsTabPageAdapter. The pager opens
 * at the tab index given by the optional VIEW_INDEX argument.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.FriendsTabPageAdapter;
import mobi.ixvolio.thachdau.widget.PagerSlidingTabStrip;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FriendsFragment extends Fragment {
    @Nullable
    private FriendsTabPageAdapter mAdapter = null;

    @NotNull
    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    public FriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The pages are managed by the activity's fragment manager, not a child manager of this
        // fragment.
        mAdapter = new FriendsTabPageAdapter(getFragmentManager());
        pager.setAdapter(mAdapter);

        int showIndex = 0;
        if (getArguments() != null) {
            // With a Bundle lacking the key, getInt returns 0, so both this case and a missing
            // Bundle open the first tab.
            showIndex = getArguments().getInt("VIEW_INDEX");
        }
        pager.setCurrentItem(showIndex);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setTextColor(getResources().getColor(R.color.snowColor));
        // Bound after the pager has its adapter and current item, so the strip is built from those
        // pages.
        tabs.setViewPager(pager);

        return rootView;
    }
}
