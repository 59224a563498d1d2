/*
 * Expands or collapses a list item and its parent by the height of an inner view, choosing the
 * direction once from that view's visibility at construction. GONE or INVISIBLE means expand: the
 * view is shown at once and the heights grow. VISIBLE means collapse: the heights shrink and the
 * view is hidden on the last frame. Heights are captured when the object is built, so it must be
 * created after layout has sized the views. A static helper measures a view at screen width and
 * stores its natural height.
 */
package mobi.ixvolio.thachdau.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.jetbrains.annotations.NotNull;

public class ExpandCollapseAnimation extends Animation {

    private final View mParentView;
    private final View mItem;
    private final int mParentOriginalHeight;
    private final int mItemOriginalHeight;
    private final int mEndHeight;
    private final View mAnimatedView;
    private final int mStartVisibility;
    private final View mListView;
    private final int mListViewOriginalHeight;

    public ExpandCollapseAnimation(@NotNull View listView, View item, @NotNull View parentView, View animatedView, int duration) {
        setDuration(duration);
        mAnimatedView = animatedView;

        mListView = listView;
        mParentView = parentView;
        mListViewOriginalHeight = listView.getHeight();
        mItem = item;
        mItemOriginalHeight = mItem.getHeight();
        mParentOriginalHeight = parentView.getHeight();

        // Both directions add or remove this layout-params height, so it must be a concrete pixel
        // value for the sums to mean anything.
        mEndHeight = mAnimatedView.getLayoutParams().height;
        mStartVisibility = mAnimatedView.getVisibility();

        // The view is shown and the item's layout height pinned only in the expand case; a
        // collapse keeps the view visible until the final frame.
        if (mStartVisibility == View.GONE || mStartVisibility == View.INVISIBLE) {
            mAnimatedView.setVisibility(View.VISIBLE);
            mItem.getLayoutParams().height = mItemOriginalHeight;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        final float factor = Resources.getSystem().getDisplayMetrics().density;
        if (interpolatedTime < 1.0f) {

            if (mStartVisibility == View.GONE || mStartVisibility == View.INVISIBLE) {
                mParentView.getLayoutParams().height = mParentOriginalHeight
                        + (int) (mEndHeight * interpolatedTime);
                mItem.getLayoutParams().height = mItemOriginalHeight + (int) (mEndHeight * interpolatedTime);
            } else {
                // Collapse example: parent 420, item 220 and target 120 at time 0.25 give parent
                // 390 and item 190.
                mParentView.getLayoutParams().height = mParentOriginalHeight
                        - (int) (mEndHeight * interpolatedTime);
                mItem.getLayoutParams().height = mItemOriginalHeight - (int) (mEndHeight * interpolatedTime);
            }
            mItem.requestLayout();
            mParentView.requestLayout();
        } else {

            if (mStartVisibility == View.GONE || mStartVisibility == View.INVISIBLE) {
                mAnimatedView.setVisibility(View.VISIBLE);
                mParentView.getLayoutParams().height = mParentOriginalHeight
                        + mEndHeight * 1;
                mItem.getLayoutParams().height = mItemOriginalHeight + mEndHeight * 1;
                mParentView.requestLayout();

            } else {
                // Because the view ends as GONE, a later animation built on the same view takes
                // the expand branch.
                mAnimatedView.setVisibility(View.GONE);
                mParentView.getLayoutParams().height = mParentOriginalHeight
                        - mEndHeight * 1;
                mItem.getLayoutParams().height = mItemOriginalHeight - mEndHeight * 1;
                mParentView.requestLayout();
            }
        }
    }

    public static void setHeightForWrapContent(@NotNull Activity context, @NotNull View listView) {

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // UNSPECIFIED height lets the view report its full content height, while EXACTLY fixes the
        // width to the screen's pixel width. The result is written straight into the existing
        // layout params, so the view must already have them.
        int wrapContentMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth,
                View.MeasureSpec.EXACTLY);
        listView.measure(widthSpec, wrapContentMeasureSpec);

        int height = listView.getMeasuredHeight();
        listView.getLayoutParams().height = height;
    }


}
