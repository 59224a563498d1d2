/*
 * Supplies the two pages of a ranking pager, all players and friends, each a fragment created with
 * the current topic id in its arguments under "key_topic_id". getItem reads topicId only when it
 * builds a fragment, so setTopicId has to run before the pager asks for pages. A later change does
 * not reach fragments that were already built. Tab labels and the page count both come from the
 * TITLES array.
 */
package mobi.ixvolio.thachdau.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import mobi.ixvolio.thachdau.fragment.ranking.AllRankingFragment;
import mobi.ixvolio.thachdau.fragment.ranking.FriendRankingFragment;

import org.jetbrains.annotations.Nullable;

public class TopicRankingTabPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Its length fixes the page count at 2, and each index gives that tab's label.
     */
    private final String[] TITLES = { "TẤT CẢ", "BẠN BÈ" };
    /**
     * Null until setTopicId is called; a null value goes into the arguments bundle as is.
     */
    @Nullable
    private String topicId = null;

    public TopicRankingTabPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Nullable
    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        // Any index other than 0 or 1 returns null; getCount keeps the pager within that range.
        switch (index) {
            case 0:
                fragment = AllRankingFragment.newInstance();
                Bundle b = new Bundle();
                b.putString("key_topic_id", topicId);
                fragment.setArguments(b);
                break;
            case 1:
                fragment = FriendRankingFragment.newInstance();
                Bundle b1 = new Bundle();
                b1.putString("key_topic_id", topicId);
                fragment.setArguments(b1);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
