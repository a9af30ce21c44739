package com.solmelin.f45powerandroid.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn at a scale around its centre, for the pages of a carousel.
 */
public class CarouselLinearLayout extends LinearLayout {
    private float scale = 1f;

    public CarouselLinearLayout(Context context) {
        super(context);
    }

    public CarouselLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 1 draws at full size and 0.8 at 80% around the centre. invalidate redraws with the new
     * value.
     */
    public void setScaleBoth(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pivot is the centre, so content shrinks or grows evenly on all sides. The laid-out
        // size does not change.
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
    }
}
