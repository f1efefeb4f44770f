/*
 * Pager that advances one page per interval on the main thread, wrapping from the last page back
 * to the first, until stopped or detached.
 */
package com.app.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** ViewPager that moves to the next page every interval milliseconds, wrapping to the first. */
public class AutoScrollViewPager extends ViewPager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000L;
    private boolean running;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // With no adapter, or only one page, nothing moves, but the loop keeps rescheduling.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // With 3 pages, page 2 goes to 0.
                int next = (getCurrentItem() + 1) % getAdapter().getCount();
                setCurrentItem(next);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next scheduled step onward.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        // Removing any pending step first keeps repeated starts from running two loops at once.
        handler.removeCallbacks(advance);
        running = true;
        handler.postDelayed(advance, interval);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(advance);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the loop when the view leaves the window so the handler stops posting to it.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
