package com.raltero.doorui.view.others;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * Makes one character of a TextView jump once: after position * interval ms it rises by
 * amplitude times the text ascent and falls back within loopDuration ms. When the span of the
 * last character (lastIndex) has landed, the listener is told, so the caller can start the next
 * wave.
 */
public class JumpingSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {

    public interface jumpAnimEndListener {
        void animEnd();
    }

    private final TextView textView;
    private final ValueAnimator animator;
    private final float amplitude;
    private float shift = 0f;

    public JumpingSpan(TextView textView, int loopDuration, int position, int interval, float amplitude,
                       int lastIndex, final jumpAnimEndListener listener) {
        this.textView = textView;
        this.amplitude = amplitude;
        animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(loopDuration);
        animator.setStartDelay((long) position * interval);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this);
        if (position == lastIndex && listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.animEnd();
                }
            });
        }
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        shift = (Float) animation.getAnimatedValue();
        textView.invalidate();
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.baselineShift += (int) (tp.ascent() * amplitude * shift);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.baselineShift += (int) (tp.ascent() * amplitude * shift);
    }
}
