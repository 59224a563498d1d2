/*
 * Shrinks a parent view and a list item together by the layout height of a third view over the
 * animation's duration, then hides that third view. Starting heights are read once in the
 * constructor, so the animation should be built after layout has given these views their real
 * sizes.
 */
package mobi.ixvolio.thachdau.util;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public class CollapseAnimation extends Animation {
    private View mAnimatedView;
    private int mEndHeight;
    private int mStartVisibility;
    private View mListView;
    private int mListViewOriginalHeight;
    private View mParentView;
    private int mParentOriginalHeight;
    private int mItemOriginalHeight;
    private View mItem;

    /**
     * Records the current heights of the list, item and parent. The animated view's layout-param
     * height is the total amount both containers lose.
     */
    public CollapseAnimation(@NotNull View listView, View item, @NotNull View parentView, View view, int duration) {
        setDuration(duration);
        mAnimatedView = view;
        mListView = listView;
        mParentView = parentView;
        mListViewOriginalHeight = listView.getHeight();
        mItem = item;
        mItemOriginalHeight = mItem.getHeight();
        mParentOriginalHeight = parentView.getHeight();
        mEndHeight = mAnimatedView.getLayoutParams().height;
        mStartVisibility = mAnimatedView.getVisibility();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Before the last frame, heights drop in proportion to progress: a 300 px parent with an
        // end height of 100 is 260 px at time 0.4. The last frame removes the full amount and sets
        // the view GONE.
        if (interpolatedTime < 1.0f) {
            mParentView.getLayoutParams().height = mParentOriginalHeight - (int) (mEndHeight * interpolatedTime);
            mItem.getLayoutParams().height = mItemOriginalHeight - (int)(mEndHeight * interpolatedTime);

            mItem.requestLayout();

            mParentView.requestLayout();

        } else {
            mAnimatedView.setVisibility(View.GONE);
            mParentView.getLayoutParams().height = mParentOriginalHeight - (1 * mEndHeight);
            mItem.getLayoutParams().height = mItemOriginalHeight - (1 * mEndHeight);
            mParentView.requestLayout();
        }
    }
}
