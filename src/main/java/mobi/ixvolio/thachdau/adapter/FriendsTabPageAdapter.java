/*
 * Gives the friends pager three pages at positions 0 to 2. Their titles come from TITLES, and each
 * page's fragment is created with its own newInstance whenever the pager asks for it.
 */
package mobi.ixvolio.thachdau.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import mobi.ixvolio.thachdau.fragment.friend.FacebookFriendsFragment;
import mobi.ixvolio.thachdau.fragment.friend.GooglePlusFriendsFragment;
import mobi.ixvolio.thachdau.fragment.friend.InGameFriendsFragment;

import org.jetbrains.annotations.Nullable;

/**
 * Friend tabs: in-game friends, Facebook friends and Google+ friends.
 */
public class FriendsTabPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Its length is getCount, and its order must match the cases in getItem.
     */
    private final String[] TITLES = {"TRONG GAME", "FACEBOOK", "GOOGLE+"};

    public FriendsTabPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Nullable
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A position outside 0..2 matches no case and returns null.
        switch (position) {
            case 0:
                fragment = InGameFriendsFragment.newInstance();
                break;
            case 1:
                fragment = FacebookFriendsFragment.newInstance();
                break;
            case 2:
                fragment = GooglePlusFriendsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
