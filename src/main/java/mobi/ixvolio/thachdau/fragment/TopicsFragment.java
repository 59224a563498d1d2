/*
 * Shows a tabbed topic pager whose setup depends on the fragment arguments. When
 * key_topic_show_all is false, the adapter is given a sub-topic id and name from the arguments;
 * when it is true, neither is set. Apart from that, both branches build the pager, keep two
 * offscreen pages and bind the tab strip in the same way. Arguments must be present, since they
 * are dereferenced directly, and onResume only forwards to the base class.
 */
package mobi.ixvolio.thachdau.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixvolio.thachdau.R;
import mobi.ixvolio.thachdau.adapter.TopicsTabPageAdapter;
import mobi.ixvolio.thachdau.widget.PagerSlidingTabStrip;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TopicsFragment extends Fragment {

    private View rootView;

    @Nullable
    private TopicsTabPageAdapter adapter = null;

    @NotNull
    public static TopicsFragment newInstance() {
        return new TopicsFragment();
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topics, container, false);

        // getBoolean returns false for a missing key, so arguments without this flag take the
        // filtered branch. The id and name may be null if absent and are passed on as they are.
        final boolean showAll = getArguments().getBoolean("key_topic_show_all");
        final String subTopicId = getArguments().getString("key_display_sub_topic_id");
        final String subTopicName = getArguments().getString("key_display_sub_topic_name");

        /**
         * Show only topics with the same sub topic
         */
        if (!showAll) {

            ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
            adapter = new TopicsTabPageAdapter(getFragmentManager());
            // Id and name are set before setAdapter so the adapter has them when the pager first
            // asks for pages.
            adapter.setSubTopicId(subTopicId);
            adapter.setSubTopicName(subTopicName);
            pager.setAdapter(adapter);
            pager.setCurrentItem(0);
            pager.setOffscreenPageLimit(2);

            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
            tabs.setTextColor(getResources().getColor(R.color.snowColor));

            tabs.setViewPager(pager);

        } else {

            ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
            // In the show-all branch the adapter gets no sub-topic id or name.
            adapter = new TopicsTabPageAdapter(getFragmentManager());
            pager.setAdapter(adapter);
            pager.setCurrentItem(0);
            pager.setOffscreenPageLimit(2);

            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
            tabs.setTextColor(getResources().getColor(R.color.snowColor));

            tabs.setViewPager(pager);
        }

        return rootView;
    }

    /**
     * Adds no behavior; it only calls the base implementation.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
