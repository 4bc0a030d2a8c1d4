// Stand-in for the arcanimator library (io.codetail.animation.arcanimator), not served by any registry,
// which material-sheet-fab uses to move its button.
package io.codetail.animation.arcanimator;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Stand-in for the arcanimator library (not served), which material-sheet-fab uses to move its button:
 * moves the view's centre to (destX, destY) along a quarter arc bent to the given side.
 */
public class ArcAnimator {

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public static ArcAnimator createArcAnimator(View view, float destX, float destY, float degree, Side side) {
        return new ArcAnimator(view, destX, destY, side);
    }

    private ArcAnimator(final View view, float destX, float destY, final Side side) {
        final float startTx = view.getTranslationX();
        final float startTy = view.getTranslationY();
        final float dx = destX - (view.getLeft() + startTx + view.getWidth() / 2f);
        final float dy = destY - (view.getTop() + startTy + view.getHeight() / 2f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                double angle = t * Math.PI / 2;
                float along = (float) Math.sin(angle);
                float across = (float) (1 - Math.cos(angle));
                boolean left = side == Side.LEFT;
                view.setTranslationX(startTx + dx * (left ? across : along));
                view.setTranslationY(startTy + dy * (left ? along : across));
            }
        });
    }

    public ArcAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void start() {
        animator.start();
    }
}
