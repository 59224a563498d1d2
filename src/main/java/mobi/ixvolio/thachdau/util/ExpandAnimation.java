/*
 * Grows a list item and its parent container by the height of a revealed view over the animation's
 * duration. The constructor records the current pixel heights and shows the revealed view at once.
 * Each frame then sets both heights to their recorded value plus a time-scaled share of the target
 * height, and the last frame adds the full amount.
 */
package mobi.ixvolio.thachdau.util;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public class ExpandAnimation extends Animation {

    private final View mParentView;
    private final View mItem;
    private final int mParentOriginalHeight;
    private final int mItemOriginalHeight;
    private final int mEndHeight;
    private final View mAnimatedView;
    private final int mStartVisibility;
    private final View mListView;
    private final int mListViewOriginalHeight;

    public ExpandAnimation(@NotNull View listView, View item, @NotNull View parentView, View animatedView, int duration) {

        setDuration(duration);
        mAnimatedView = animatedView;

        mListView = listView;
        mParentView = parentView;
        mListViewOriginalHeight = listView.getHeight();
        mItem = item;
        mItemOriginalHeight = mItem.getHeight();
        mParentOriginalHeight = parentView.getHeight();

        // The growth amount is read from the revealed view's layout params, not its measured
        // height, so the view must hold a concrete pixel height before construction.
        mEndHeight = mAnimatedView.getLayoutParams().height;
        mStartVisibility = mAnimatedView.getVisibility();

        mAnimatedView.setVisibility(View.VISIBLE);
        // Pins the item's layout height to its current measured height so the per-frame additions
        // start from a fixed pixel value.
        mItem.getLayoutParams().height = mItemOriginalHeight;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        final float factor = Resources.getSystem().getDisplayMetrics().density;
        if (interpolatedTime < 1.0f) {

            // Example: parent 300, item 100 and target 120 at time 0.5 give parent 360 and item
            // 160; the int cast truncates, so in-between frames can fall short by under a pixel
            // until the final branch sets exact sums.
            mParentView.getLayoutParams().height = mParentOriginalHeight
                    + (int) (mEndHeight * interpolatedTime);
            mItem.getLayoutParams().height = mItemOriginalHeight + (int) (mEndHeight * interpolatedTime);
            mItem.requestLayout();
            mParentView.requestLayout();
        } else {
            mAnimatedView.setVisibility(View.VISIBLE);
            mParentView.getLayoutParams().height = mParentOriginalHeight
                    + mEndHeight * 1;
            mItem.getLayoutParams().height = mItemOriginalHeight + mEndHeight * 1;
            mParentView.requestLayout();
        }
    }
}
