/*
 * Animates a ProgressBar's secondary progress linearly from one value to another while the
 * animation runs.
 */
package mobi.ixvolio.thachdau.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressAnimation extends Animation {

    protected final ProgressBar view;
    protected final int originalProgress;
    protected float perValue;

    public ProgressAnimation(final ProgressBar view, final int fromProgress, final int toProgress) {
        this.view = view;
        originalProgress = fromProgress;
        perValue = toProgress - fromProgress;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime,
                                       final Transformation transformation) {
        // Progress is the start plus the distance times the interpolated time: 20 to 80 at 0.5
        // gives 20 + 60 * 0.5 = 50, truncated to int.
        view.setSecondaryProgress((int) (originalProgress + (perValue * interpolatedTime)));
        view.invalidate();
    }

}
