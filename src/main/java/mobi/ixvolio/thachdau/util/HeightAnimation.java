/*
 * Animates one view's layout height linearly from a start pixel value to an end pixel value,
 * setting the exact end height on the final frame.
 */
package mobi.ixvolio.thachdau.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {
	protected final int originalHeight;
	protected final View view;
	protected float perValue;
	protected final View child;

	public HeightAnimation(View v, View child, int fromHeight, int toHeight) {
		this.view = v;
		this.child = child;
		this.originalHeight = fromHeight;
		// This is a signed difference, so a toHeight below fromHeight shrinks the view; for
		// example, 200 to 80 gives -120, which is 140 at time 0.5.
		this.perValue = toHeight - fromHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime < 1.0f) {
			ViewGroup.LayoutParams p = view.getLayoutParams();
			p.height = (int) (originalHeight + perValue * interpolatedTime);
			view.requestLayout();
		} else {
			ViewGroup.LayoutParams p = view.getLayoutParams();
			p.height = (int) (originalHeight + perValue);
			view.requestLayout();
		}
	}

	/**
	 * Returning true tells the framework that this animation changes the view's bounds.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
