/*
 * Moves a progress bar linearly from one progress value to another and sets the exact target on
 * the final frame.
 */
package mobi.ixvolio.thachdau.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class LevelProgressAnimation extends Animation {
    protected final int originalProgress;
    protected final ProgressBar view;
    protected int perValue;
    protected final int expToLevel;

    public LevelProgressAnimation(ProgressBar v, int fromProgress, int toProgress, int expToLevel) {
        this.view = v;
        this.expToLevel = expToLevel;
        this.originalProgress = fromProgress;
        this.perValue = toProgress - fromProgress;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1.0f) {
            // The int difference times the float time gives a float, which is truncated after
            // adding; for example, 40 to 90 at time 0.5 gives 65, and a negative difference makes
            // the bar run backwards.
            view.setProgress((int) (originalProgress + perValue * interpolatedTime));
            view.invalidate();
        } else {
            view.setProgress((originalProgress + perValue));
        }
    }
}
