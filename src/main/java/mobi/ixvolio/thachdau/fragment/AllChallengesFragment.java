/*
 * Lists the challenges already held in StaticCache.challengeList, with no network call of its own.
 * After the activity is created, a zero-delay runnable calls refreshData. refreshData shows the
 * list through an AllChallengeListAdapter when the cache holds at least one entry, and shows the
 * empty text otherwise.
 */
package mobi.ixvolio.thachdau.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.AllChallengeListAdapter;
import mobi.ixvolio.thachdau.util.StaticCache;
import mobi.ixvolio.thachdau.widget.ProgressFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AllChallengesFragment extends ProgressFragment {
    private View rootView;
    private Handler mHandler;
    /**
     * Saved from onCreateView only to supply a Context for the adapter. When it is null,
     * populateListView sets nothing.
     */
    @Nullable private ViewGroup _container;

    @NotNull
    public static AllChallengesFragment newInstance() {
        return new AllChallengesFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topics_hot, container, false);
        _container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(rootView);
        setEmptyText(R.string.empty);
        // The loading state stays up until refreshData runs from the posted runnable.
        setContentShown(false);
        mHandler = new Handler();
        mHandler.postDelayed(mShowContentRunnable, 0);
    }

    @NotNull
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    private void populateListView() {
        if (null != _container) {
            // The adapter is given the cached list itself, so it shows the list's contents at the
            // moment the adapter reads them.
            ListAdapter listAdapter = new AllChallengeListAdapter(_container.getContext(), R.layout.fragment_all_challenge_item, R.id.item, StaticCache.challengeList);
            ListView list = (ListView) rootView.findViewById(R.id.list_topic);

            if (listAdapter != null) {
                list.setAdapter(listAdapter);
            }
        }
    }

    private void refreshData() {
        // A null list and an empty list are both treated as the empty state.
        if (null != StaticCache.challengeList && StaticCache.challengeList.size() > 0) {
            populateListView();
            setContentEmpty(false);
            setContentShown(true);
        } else {
            setContentEmpty(true);
            setContentShown(true);
        }
    }
}
