/*
 * Container that passes one finger through to the drawing page, its first child, and uses two
 * fingers to zoom and pan the page by changing its scale and translation, never its layout size.
 * fitZoom only sets a flag: the next layout pass with a non-zero width computes the fit, so the
 * call works even before this layout has been measured.
 */
package com.rensalia.sdmarktool.Mark.Core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 承载画板：单指交给画板，双指缩放和拖动
 */
public class MyZoomLayout extends FrameLayout {
    private boolean mFit;
    /**
     * Finger distance and midpoint at the previous two-finger event; an mLastDist of 0 means no
     * baseline yet.
     */
    private float mLastDist, mLastX, mLastY;

    public MyZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 画板等比缩放到最大并居中，布局后生效
    public void fitZoom() {
        mFit = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View page = getChildAt(0);
        // A top-left pivot makes page point p land at p × scale + translation on screen, which
        // both the fit and the pinch formulas rely on.
        page.setPivotX(0);
        page.setPivotY(0);
        if (mFit && getWidth() > 0) {
            mFit = false;
            // Largest scale that fits both sides, centred along the other: a 1000 × 800 container
            // with a 200 × 200 page gives min(5, 4) = 4, an 800 px wide page and a translationX of
            // (1000 − 800) / 2 = 100.
            float scale = Math.min((float) getWidth() / page.getWidth(), (float) getHeight() / page.getHeight());
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setTranslationX((getWidth() - page.getWidth() * scale) / 2);
            page.setTranslationY((getHeight() - page.getHeight() * scale) / 2);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes over the gesture once a second finger is down; the page then receives a cancel and
        // drops its half-drawn mark.
        return ev.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() < 2) {
            // Resetting here makes the next pinch start from a fresh baseline instead of jumping.
            mLastDist = 0;
            return true;
        }
        float dist = (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
        float x = (ev.getX(0) + ev.getX(1)) / 2, y = (ev.getY(0) + ev.getY(1)) / 2;
        View page = getChildAt(0);
        if (mLastDist > 0) {
            // 两指中点下的画板位置不动
            float scale = dist / mLastDist;
            page.setScaleX(page.getScaleX() * scale);
            page.setScaleY(page.getScaleY() * scale);
            // Keeps the page point under the old midpoint under the new one. Fingers going from
            // 100 px to 200 px apart around a fixed midpoint of 150 double the scale and set
            // translation to 150 − (150 − t) × 2, and moving the midpoint pans the page.
            page.setTranslationX(x - (mLastX - page.getTranslationX()) * scale);
            page.setTranslationY(y - (mLastY - page.getTranslationY()) * scale);
        }
        mLastDist = dist;
        mLastX = x;
        mLastY = y;
        return true;
    }
}
