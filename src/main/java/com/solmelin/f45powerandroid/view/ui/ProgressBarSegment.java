package com.solmelin.f45powerandroid.view.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

/**
 * One segment of the backup timer's workout bar: a horizontal bar that fills over its duration.
 */
public class ProgressBarSegment extends ProgressBar {
    private ValueAnimator animator;
    private int duration;

    public ProgressBarSegment(Context context) {
        // Horizontal style draws a bar rather than a spinner.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }

    /** Milliseconds the segment takes to fill from empty. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Fills from the current progress to the end in the rest of the duration. */
    public void startAnimation() {
        // Any running fill is cancelled first so two animators never set progress at once.
        stopAnimation();
        int from = getProgress();
        animator = ValueAnimator.ofInt(from, getMax());
        // The time left is proportional to what is left: duration 30000, max 100 and progress 40
        // give 18000 ms. A max of 0 means nothing to fill. The long cast keeps duration ×
        // remaining from overflowing int.
        animator.setDuration(getMax() == 0 ? 0 : (long) duration * (getMax() - from) / getMax());
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> setProgress((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    public void pauseAnimation() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resumeAnimation() {
        if (animator != null) {
            animator.resume();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            // cancel leaves progress where it stopped, so the next startAnimation continues from
            // there.
            animator.cancel();
            animator = null;
        }
    }
}
