/*
 * Shows ranking tabs for a single topic. It reads the topic id from the fragment arguments, hands
 * it to a TopicRankingTabPageAdapter that drives a ViewPager, and binds a tab strip to that pager.
 * Arguments must be set before the view is created, because getArguments() is dereferenced
 * directly.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.TopicRankingTabPageAdapter;
import mobi.ixvolio.thachdau.widget.PagerSlidingTabStrip;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TopicRankingFragment extends Fragment {

    private View rootView;

    @Nullable
    private TopicRankingTabPageAdapter adapter = null;

    @NotNull
    public static TopicRankingFragment newInstance() {
        return new TopicRankingFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topics, container, false);

        String topicId = getArguments().getString("key_topic_id");
        getArguments().getString("key_topic_name");

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        adapter = new TopicRankingTabPageAdapter(getFragmentManager());
        // The topic id is set before the adapter is attached to the pager. It may be null if the
        // argument was never supplied.
        adapter.setTopicId(topicId);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // An offscreen limit of 2 keeps two pages on each side alive, so up to five pages can
        // exist at once.
        pager.setOffscreenPageLimit(2);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setTextColor(getResources().getColor(R.color.snowColor));

        // The tab strip is bound last, once the pager already has its adapter.
        tabs.setViewPager(pager);

        return rootView;
    }
}
