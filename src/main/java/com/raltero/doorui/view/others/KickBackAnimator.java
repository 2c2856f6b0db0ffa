package com.raltero.doorui.view.others;

import android.animation.TypeEvaluator;

/**
 * Evaluator that overshoots the end value a little and settles back ("ease out back"). The
 * duration set here is the time scale of the easing curve, in milliseconds.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

    /** Amount of overshoot; 1.70158 gives about 10 percent. */
    private static final float OVERSHOOT = 1.70158f;

    private float duration = 0f;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = duration * fraction;
        float b = startValue;
        float c = endValue - startValue;
        float d = duration;
        if (d <= 0f) {
            return endValue;
        }
        t = t / d - 1;
        return c * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + b;
    }
}
