package com.obmemex.img.ui.anim;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Moves one property of a view from start to end like a damped spring (mass 1, no start speed).
 * Tension and friction are given on the design-tool scale and converted to stiffness and damping.
 */
public class SpringyAnimator {
    private final SpringAnimationType mType;
    private final double mStiffness;
    private final double mDamping;
    private final float mStart;
    private final float mEnd;
    private int mDelay;

    public SpringyAnimator(SpringAnimationType type, double tension, double friction, float start, float end) {
        mType = type;
        mStiffness = (tension - 30.0) * 3.62 + 194.0;
        mDamping = (friction - 8.0) * 3.0 + 25.0;
        mStart = start;
        mEnd = end;
    }

    public void setDelay(int delay) {
        mDelay = delay;
    }

    /**
     * Puts the view at the start value at once, then lets it spring to the end value after the
     * delay.
     */
    public void startSpring(final View view) {
        final double w0 = Math.sqrt(mStiffness);
        final double zeta = mDamping / (2 * w0);
        final double decay = zeta * w0;
        // The run ends once the swing has shrunk below 1/1000 of its start; a spring without
        // overshoot moves as a critically damped one.
        final double seconds = 10 / Math.min(decay, w0);
        apply(view, mStart);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) (seconds * 1000));
        animator.setStartDelay(mDelay);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double t = animation.getAnimatedFraction() * seconds;
                double x;
                if (zeta < 1) {
                    double wd = w0 * Math.sqrt(1 - zeta * zeta);
                    x = Math.exp(-decay * t) * (Math.cos(wd * t) + decay / wd * Math.sin(wd * t));
                } else {
                    x = Math.exp(-w0 * t) * (1 + w0 * t);
                }
                apply(view, animation.getAnimatedFraction() == 1f ? mEnd : (float) (mEnd + (mStart - mEnd) * x));
            }
        });
        animator.start();
    }

    private void apply(View view, float value) {
        switch (mType) {
            case TRANSLATEX:
                view.setTranslationX(value);
                break;
            case TRANSLATEY:
                view.setTranslationY(value);
                break;
            case ROTATEX:
                view.setRotationX(value);
                break;
            case ROTATEY:
                view.setRotationY(value);
                break;
            case SCALEXY:
                view.setScaleX(value);
                view.setScaleY(value);
                break;
            case SCALEX:
                view.setScaleX(value);
                break;
            case SCALEY:
                view.setScaleY(value);
                break;
            case ALPHA:
                view.setAlpha(value);
                break;
            case ROTATION:
                view.setRotation(value);
                break;
        }
    }
}
