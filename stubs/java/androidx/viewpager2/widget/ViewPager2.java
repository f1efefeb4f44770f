// Stand-in for AndroidX ViewPager2 (not served on Maven Central): only the members this app calls.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a RecyclerView.Adapter, one full-size page at a time. The pages are the holders
 * of an inner RecyclerView; setCurrentItem scrolls it and tells the callbacks.
 */
public final class ViewPager2 extends ViewGroup {

    public static final int ORIENTATION_HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = RecyclerView.VERTICAL;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private final PagerRecyclerView mRecyclerView;
    private final LinearLayoutManager mLayoutManager;
    private final List<OnPageChangeCallback> mCallbacks = new ArrayList<>();
    private int mCurrentItem;
    private boolean mUserInputEnabled = true;
    private boolean mPendingInitialSelect;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging;
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            clampCurrent();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            clampCurrent();
        }
    };

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        mRecyclerView = new PagerRecyclerView(context);
        int orientation = attrs == null ? ORIENTATION_HORIZONTAL
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", ORIENTATION_HORIZONTAL);
        mLayoutManager = new LinearLayoutManager(context, orientation, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRecyclerView);
    }

    /** The inner list; its pages are match_parent, so each fills the pager. It scrolls only by page. */
    private static final class PagerRecyclerView extends RecyclerView {
        PagerRecyclerView(Context context) {
            super(context);
        }

        /**
         * The inner list takes no touches, so pages never follow the finger, unlike ViewPager2,
         * whose list is dragged by the finger and snaps to a page on release.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            return false;
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = mRecyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(mObserver);
        }
        mCurrentItem = 0;
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            mPendingInitialSelect = true;
            requestLayout();
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void setOrientation(int orientation) {
        mLayoutManager.setOrientation(orientation);
    }

    public int getOrientation() {
        return mLayoutManager.getOrientation();
    }

    public void setUserInputEnabled(boolean enabled) {
        mUserInputEnabled = enabled;
    }

    public boolean isUserInputEnabled() {
        return mUserInputEnabled;
    }

    /**
     * The limit is ignored and never checked, unlike ViewPager2, which rejects a limit below 1
     * other than its default constant and keeps that many pages laid out beside the current one.
     */
    public void setOffscreenPageLimit(int limit) {
        // Every page is kept; nothing to limit.
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored and the list jumps straight to the page, unlike ViewPager2, which
     * animates the move when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (item == mCurrentItem && !mPendingInitialSelect) {
            return;
        }
        mCurrentItem = item;
        mPendingInitialSelect = false;
        mRecyclerView.scrollToPosition(item);
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageSelected(item);
        }
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            // Callbacks hear a single scroll report at offset 0 after the selection, unlike
            // ViewPager2, which reports changing offsets while the page moves.
            callback.onPageScrolled(item, 0f, 0);
        }
    }

    private void clampCurrent() {
        RecyclerView.Adapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count > 0 && mCurrentItem >= count) {
            setCurrentItem(count - 1, false);
        } else {
            mRecyclerView.scrollToPosition(mCurrentItem);
        }
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mRecyclerView, widthMeasureSpec, heightMeasureSpec);
        int width = Math.max(mRecyclerView.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(mRecyclerView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        mRecyclerView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mRecyclerView.layout(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + mRecyclerView.getMeasuredWidth(), getPaddingTop() + mRecyclerView.getMeasuredHeight());
        mRecyclerView.scrollToPosition(mCurrentItem);
        RecyclerView.Adapter adapter = getAdapter();
        if (mPendingInitialSelect && adapter != null && adapter.getItemCount() > 0) {
            final int item = mCurrentItem;
            post(() -> {
                if (mPendingInitialSelect) {
                    setCurrentItem(item, false);
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mUserInputEnabled) {
            return false;
        }
        boolean horizontal = getOrientation() == ORIENTATION_HORIZONTAL;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float along = horizontal ? ev.getX() - mDownX : ev.getY() - mDownY;
                float across = horizontal ? ev.getY() - mDownY : ev.getX() - mDownX;
                if (Math.abs(along) > mTouchSlop && Math.abs(along) > Math.abs(across)) {
                    mDragging = true;
                    return true;
                }
                return false;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mUserInputEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float along = getOrientation() == ORIENTATION_HORIZONTAL ? mDownX - ev.getX() : mDownY - ev.getY();
                if (Math.abs(along) > mTouchSlop) {
                    setCurrentItem(mCurrentItem + (along > 0 ? 1 : -1), true);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        /**
         * This stub never calls onPageScrollStateChanged, unlike ViewPager2, which reports
         * dragging, settling and idle as a scroll goes.
         */
        public void onPageScrollStateChanged(int state) {
        }
    }
}
