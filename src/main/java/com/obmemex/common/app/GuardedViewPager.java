/*
 * Extends ViewPager so that touch handling is gated by a PagerConfig and by the current scroll
 * state, which a page-change listener keeps up to date. Page transforms are delegated to the
 * config's transformer, or to a default one when the config returns null. Consecutive scroll
 * positions are compared to record whether the latest scroll moved back or forward.
 */
package com.obmemex.common.app;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import com.obmemex.common.transform.PageTransformers;

/**
 * ViewPager that only handles touches while the config allows it and ignores them while settling.
 */
@SuppressLint("ViewConstructor")
final class GuardedViewPager extends ViewPager {
    /**
     * 1 means moving back and 0 moving forward; left unchanged when two consecutive positions are
     * equal.
     */
    private int scrollDirection = 0;
    private int lastPosition = 0;
    private float lastOffset = 0;

    /**
     * Written only by the listener registered in the constructor.
     */
    int scrollState = SCROLL_STATE_IDLE;

    private PagerConfig config;

    public GuardedViewPager(FragmentActivity activity, PagerConfig config) {
        super(activity);
        this.config = config;

        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });

        setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Read on every transform call, so a transformer swapped in the config applies on
                // the next frame without re-registering.
                com.obmemex.common.transform.PageTransformer transformer = GuardedViewPager.this.config.getTransformer();
                if (transformer == null) transformer = PageTransformers.DEFAULT;

                transformer.transformPage(page, position);
            }
        });
    }

    private boolean isSettling() {
        return scrollState == SCROLL_STATE_SETTLING;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipeEnabled() && !isSettling() && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While settling, the pager intercepts so children don't receive the gesture, and
        // onTouchEvent then refuses it, so touches during settling are dropped.
        return isSwipeEnabled() && (isSettling() || super.onInterceptTouchEvent(event));
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Index plus fraction gives a continuous position, e.g. page 2 at offset 0.25 is 2.25; a
        // following 2.1 is smaller, so direction becomes back.
        float lastPos = lastPosition + lastOffset;
        float newPos = position + positionOffset;
        if (lastPos > newPos) {
            // moving back
            scrollDirection = 1;
        } else if (lastPos < newPos) {
            // moving forward
            scrollDirection = 0;
        }
        lastOffset = positionOffset;
        lastPosition = position;

        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Resets the comparison baseline to the restored page so the first scroll after restore
        // isn't compared with a pre-restore position.
        lastPosition = getCurrentItem();
        lastOffset = 0;
    }

    private boolean isSwipeEnabled() {
        return config.isTouchEnabled() && config.isPagingEnabled();
    }
}
