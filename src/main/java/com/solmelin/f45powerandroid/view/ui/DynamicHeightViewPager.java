/*
 * Sizes the pager to the height of the page view last handed to measureCurrentView. Until a view
 * is given, it measures like a normal ViewPager.
 */
package com.solmelin.f45powerandroid.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager as tall as its current page.
 */
public class DynamicHeightViewPager extends ViewPager {
    private View currentView;

    public DynamicHeightViewPager(Context context) {
        super(context);
    }

    public DynamicHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentView != null) {
            // An UNSPECIFIED height lets the page report its natural height, which then becomes an
            // EXACTLY height for the pager.
            currentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = Math.max(0, currentView.getMeasuredHeight());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Must be called again whenever the shown page changes; requestLayout makes onMeasure run with
     * the new view.
     */
    public void measureCurrentView(View currentView) {
        this.currentView = currentView;
        requestLayout();
    }
}
