/*
 * Supplies three tab pages for topics, each with a fixed title, and creates a fresh fragment
 * whenever the pager asks for a page. Only the first page takes extra input. When a sub-topic id
 * has been set, that id and the name are passed to the page as arguments, so the setters must be
 * called before the pager creates page 0 for them to take effect.
 */
package mobi.ixvolio.thachdau.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import mobi.ixvolio.thachdau.fragment.topic.AllTopicsFragment;
import mobi.ixvolio.thachdau.fragment.topic.HotTopicsFragment;
import mobi.ixvolio.thachdau.fragment.topic.NewTopicsFragment;

import org.jetbrains.annotations.Nullable;

/**
 * Custom pager Adapter
 * <p>
 * Create a tab Page adapter with a FragmentManager
 * to display topic in the page view
 * (AllTopicFragment, NewTopicFragment, HotTopicFragment)
 */

public class TopicsTabPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Titles are indexed by page position, and their count sets the page count.
     */
    private final String[] TITLES = {"TẤT CẢ", "MỚI NHẤT", "NỔI NHẤT"};

    @Nullable
    private String subTopicId = null;
    @Nullable
    private String subTopicName = null;

    public TopicsTabPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setSubTopicId(String id) {
        subTopicId = id;
    }

    public void setSubTopicName(String subTopicName) {
        this.subTopicName = subTopicName;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    @Nullable
    public Fragment getItem(int position) {
        // Positions other than 0, 1 and 2 fall through the switch and return null.
        Fragment fragment = null;
        /*
         * A chosen sub-topic is handed to the first tab page as arguments.
         */
        switch (position) {
            case 0:
                if(subTopicId == null){
                    fragment = AllTopicsFragment.newInstance();
                } else {
                    fragment = AllTopicsFragment.newInstance();
                    Bundle data = new Bundle();
                    data.putString("key_display_sub_topic_id", subTopicId);
                    // The name is sent as set, so it is null when only the id was given.
                    data.putString("key_display_sub_topic_name", subTopicName);
                    fragment.setArguments(data);
                }
                break;
            case 1:
                fragment = NewTopicsFragment.newInstance();
                break;
            case 2:
                fragment = HotTopicsFragment.newInstance();
                break;
        }
        return fragment;

    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
