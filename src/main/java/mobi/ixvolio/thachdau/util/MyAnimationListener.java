package mobi.ixvolio.thachdau.util;

import android.view.animation.Animation;

/**
 * An AnimationListener whose methods do nothing, so callers override only the ones they need.
 */
public class MyAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
