/*
 * A ViewPager that posts a single runnable to its own queue; each run moves one page forward and
 * posts itself again. Attaching to a window starts the cycle and detaching stops it, so a removed
 * view leaves no callbacks queued.
 */
package com.minevo.arepay.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Picture carousel: moves to the next page every few seconds while shown, wrapping from the last
 * page to the first.
 */
public class BannerView extends ViewPager {
    /**
     * Milliseconds between page changes.
     */
    private static final long INTERVAL = 3000;
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With zero or one page nothing moves, but the runnable keeps rescheduling, so pages
            // added later start turning.
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps with the modulo: with 4 pages, page 3 goes to (3 + 1) % 4 = 0, with
                // animation.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetCurrentPosition(int position) {
        setCurrentItem(position, false);
    }

    public void startAutoScroll() {
        // Removing first keeps a repeated call from queuing a second runnable, which would turn
        // pages twice as often.
        removeCallbacks(mNext);
        postDelayed(mNext, INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(mNext);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
