// Stand-in for AndroidX RecyclerView (not served on Maven Central): only the members this app calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list view that builds one holder per adapter item (reusing holders of the same view type when
 * the data changes), adds its itemView as a child and lays the children out in rows or columns as
 * its LayoutManager says. It scrolls along the layout's orientation. As in the real widget, a new
 * adapter or a data change binds the rows at the next layout (or the next turn of the main
 * looper, whichever comes first), not at the call; a list that is GONE waits until it shows.
 */
public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final Map<Integer, ArrayDeque<ViewHolder>> mPool = new HashMap<>();
    private final List<ItemDecoration> mDecorations = new ArrayList<>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private OnScrollListener mScrollListener;
    private final List<OnItemTouchListener> mTouchListeners = new ArrayList<>();
    private OnItemTouchListener mActiveTouchListener;
    private final State mState = new State();
    private final Observer mObserver = new Observer();
    private boolean mBuilding, mDirty, mBuildPosted, mHasFixedSize;
    // Child rectangles in content coordinates (before the scroll offset), one per holder.
    private final List<Rect> mRects = new ArrayList<>();
    private int mContentSize;
    private int mScrollOffset;
    private int mPendingScrollPosition = NO_POSITION;
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mLastTouch, mDownTouch;
    private final int mTouchSlop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            readLayoutManagerAttrs(context, attrs);
        }
    }

    /** Reads app:layoutManager, app:spanCount, app:reverseLayout and android:orientation, as the real widget does. */
    private void readLayoutManagerAttrs(Context context, AttributeSet attrs) {
        int[] ids = {android.R.attr.orientation, appAttr(context, "layoutManager"), appAttr(context, "spanCount"),
                appAttr(context, "reverseLayout")};
        if (ids[1] == 0 || ids[2] == 0 || ids[3] == 0) {
            return;
        }
        int[] sorted = ids.clone();
        java.util.Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        String name = a.getString(java.util.Arrays.binarySearch(sorted, ids[1]));
        int orientation = a.getInt(java.util.Arrays.binarySearch(sorted, ids[0]), VERTICAL);
        int span = a.getInt(java.util.Arrays.binarySearch(sorted, ids[2]), 1);
        boolean reverse = a.getBoolean(java.util.Arrays.binarySearch(sorted, ids[3]), false);
        a.recycle();
        if (name == null || name.isEmpty()) {
            return;
        }
        if (name.startsWith(".")) {
            name = context.getPackageName() + name;
        } else if (!name.contains(".")) {
            name = RecyclerView.class.getPackage().getName() + "." + name;
        }
        if (name.endsWith("GridLayoutManager")) {
            setLayoutManager(new GridLayoutManager(context, Math.max(1, span), orientation, reverse));
        } else if (name.endsWith("LinearLayoutManager")) {
            setLayoutManager(new LinearLayoutManager(context, orientation, reverse));
        } else {
            try {
                // The real widget looks for a constructor taking a Context, an AttributeSet and
                // two style ints, then falls back to a no-argument one. This stub tries only a
                // Context constructor and throws if the class lacks it.
                setLayoutManager((LayoutManager) Class.forName(name).getConstructor(Context.class).newInstance(context));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create layout manager " + name, e);
            }
        }
    }

    private static int appAttr(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    // ---------------------------------------------------------------- adapter and layout manager

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        clearHolders(true);
        mAdapter = adapter;
        mScrollOffset = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
        }
        markDirty();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.mRecyclerView = this;
        }
        mScrollOffset = 0;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
    }

    public boolean hasFixedSize() {
        return mHasFixedSize;
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    public void setItemViewCacheSize(int size) {
        // Every item keeps its holder here; there is no separate cache to size.
    }

    public void addItemDecoration(ItemDecoration decor) {
        addItemDecoration(decor, -1);
    }

    public void addItemDecoration(ItemDecoration decor, int index) {
        if (index < 0) {
            mDecorations.add(decor);
        } else {
            mDecorations.add(index, decor);
        }
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        mDecorations.remove(decor);
        requestLayout();
        invalidate();
    }

    public int getItemDecorationCount() {
        return mDecorations.size();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        mScrollListeners.remove(listener);
    }

    public void clearOnScrollListeners() {
        mScrollListeners.clear();
    }

    @Deprecated
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        mTouchListeners.remove(listener);
        if (mActiveTouchListener == listener) {
            mActiveTouchListener = null;
        }
    }

    // ---------------------------------------------------------------- building the children

    private void clearHolders(boolean recycle) {
        for (ViewHolder holder : mHolders) {
            holder.mPosition = NO_POSITION;
            holder.mOwner = null;
            if (recycle && mAdapter != null) {
                mAdapter.onViewRecycled(holder);
            }
        }
        mHolders.clear();
        mPool.clear();
        removeAllViews();
    }

    private final Runnable mPostedBuild = () -> {
        mBuildPosted = false;
        // As in the real widget, a list that is GONE (itself or a parent) is not laid out, so it
        // builds its rows only once it shows (onVisibilityChanged).
        if (mDirty && !isGone()) {
            rebuild(false);
        }
    };

    private boolean isGone() {
        for (View v = this; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() == GONE) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mDirty && visibility != GONE && !mBuildPosted) {
            mBuildPosted = true;
            post(mPostedBuild);
        }
    }

    /** The items are out of date: they are built at the next measure or on the next looper turn. */
    private void markDirty() {
        mDirty = true;
        if (!mBuilding) {
            requestLayout();
            invalidate();
        }
        if (!mBuildPosted) {
            mBuildPosted = true;
            post(mPostedBuild);
        }
    }

    /** Builds (or rebinds) one holder per adapter item, in adapter order. */
    @SuppressWarnings("unchecked")
    private void rebuild(boolean inLayout) {
        if (mBuilding) {
            return;
        }
        mBuilding = true;
        mDirty = false;
        try {
            // The old holders go into a pool by view type and are rebound where the type matches.
            mPool.clear();
            for (ViewHolder holder : mHolders) {
                holder.mPosition = NO_POSITION;
                ArrayDeque<ViewHolder> queue = mPool.get(holder.mItemViewType);
                if (queue == null) {
                    queue = new ArrayDeque<>();
                    mPool.put(holder.mItemViewType, queue);
                }
                queue.add(holder);
            }
            mHolders.clear();
            removeAllViewsInLayout();
            int count = mAdapter == null ? 0 : mAdapter.getItemCount();
            for (int position = 0; position < count; position++) {
                int type = mAdapter.getItemViewType(position);
                ArrayDeque<ViewHolder> queue = mPool.get(type);
                ViewHolder holder = queue == null ? null : queue.poll();
                if (holder == null) {
                    holder = mAdapter.createViewHolder(this, type);
                }
                holder.mOwner = this;
                holder.mPosition = position;
                mHolders.add(holder);
                ViewGroup oldParent = (ViewGroup) holder.itemView.getParent();
                if (oldParent != null) {
                    oldParent.removeView(holder.itemView);
                }
                mAdapter.bindViewHolder(holder, position);
                addViewInLayout(holder.itemView, -1, layoutParamsFor(holder.itemView), true);
            }
            for (ArrayDeque<ViewHolder> queue : mPool.values()) {
                for (ViewHolder holder : queue) {
                    holder.mOwner = null;
                    mAdapter.onViewRecycled(holder);
                }
            }
            mPool.clear();
            clampScroll();
        } finally {
            mBuilding = false;
        }
        mRects.clear();
        if (!inLayout) {
            requestLayout();
            invalidate();
        }
    }

    private LayoutParams layoutParamsFor(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LayoutParams) {
            return (LayoutParams) lp;
        }
        if (lp == null) {
            return generateDefaultLayoutParams();
        }
        return generateLayoutParams(lp);
    }

    // ---------------------------------------------------------------- holders and positions

    public ViewHolder getChildViewHolder(View child) {
        // When the view is not one of this list's item views, this stub gives null. The real
        // widget throws IllegalArgumentException when the view has a different parent.
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getAdapterPosition();
    }

    public int getChildLayoutPosition(View child) {
        return getChildAdapterPosition(child);
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // In this stub every adapter item keeps a holder, so any position in range gives one. The
        // real widget gives null for items that are not laid out.
        return position >= 0 && position < mHolders.size() ? mHolders.get(position) : null;
    }

    public ViewHolder findViewHolderForLayoutPosition(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE
                    && x >= child.getLeft() + child.getTranslationX() && x <= child.getRight() + child.getTranslationX()
                    && y >= child.getTop() + child.getTranslationY() && y <= child.getBottom() + child.getTranslationY()) {
                return child;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- measuring and layout

    private boolean vertical() {
        return mLayout == null || mLayout.orientation() == VERTICAL;
    }

    private int childSpec(int available, int size, boolean scrollDirection) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        if (size == LayoutParams.MATCH_PARENT && available > 0) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        }
        if (scrollDirection || available <= 0) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
    }

    /**
     * Measures every child and works out its place in content coordinates. {@code cross} is the
     * size across the scrolling direction; {@code along} the viewport size along it (0 if open).
     * Returns the content size along the scrolling direction.
     */
    private int layoutContent(int cross, int along) {
        boolean vertical = vertical();
        int spanCount = mLayout == null ? 1 : Math.max(1, mLayout.spanCount());
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int alongPadding = vertical ? getPaddingTop() : getPaddingLeft();
        int alongPaddingEnd = vertical ? getPaddingBottom() : getPaddingRight();
        int innerCross = Math.max(0, cross - crossPadding);
        int innerAlong = Math.max(0, along - alongPadding - alongPaddingEnd);
        mState.mItemCount = mHolders.size();
        mRects.clear();
        int pos = alongPadding;
        int spanInRow = 0;
        int rowSize = 0;
        Rect insets = new Rect();
        for (int i = 0; i < mHolders.size(); i++) {
            View child = mHolders.get(i).itemView;
            int span = mLayout == null ? 1 : Math.min(spanCount, Math.max(1, mLayout.spanSize(i)));
            if (spanInRow + span > spanCount) {
                pos += rowSize;
                spanInRow = 0;
                rowSize = 0;
            }
            insets.setEmpty();
            Rect tmp = new Rect();
            for (ItemDecoration decoration : mDecorations) {
                tmp.setEmpty();
                decoration.getItemOffsets(tmp, child, this, mState);
                insets.left += tmp.left;
                insets.top += tmp.top;
                insets.right += tmp.right;
                insets.bottom += tmp.bottom;
            }
            LayoutParams lp = layoutParamsFor(child);
            lp.mDecorInsets.set(insets);
            int cellCross = innerCross > 0 ? innerCross * span / spanCount : 0;
            int cellStart = innerCross > 0 ? innerCross * spanInRow / spanCount : 0;
            int child1;
            int child2;
            if (vertical) {
                int usedX = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
                int usedY = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
                child.measure(childSpec(cellCross - usedX, lp.width, false), childSpec(innerAlong - usedY, lp.height, true));
                int left = (vertical ? getPaddingLeft() : 0) + cellStart + insets.left + lp.leftMargin;
                int top = pos + insets.top + lp.topMargin;
                mRects.add(new Rect(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight()));
                child1 = child.getMeasuredHeight() + usedY;
                child2 = child.getMeasuredWidth() + usedX;
            } else {
                int usedX = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
                int usedY = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
                child.measure(childSpec(innerAlong - usedX, lp.width, true), childSpec(cellCross - usedY, lp.height, false));
                int left = pos + insets.left + lp.leftMargin;
                int top = getPaddingTop() + cellStart + insets.top + lp.topMargin;
                mRects.add(new Rect(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight()));
                child1 = child.getMeasuredWidth() + usedX;
                child2 = child.getMeasuredHeight() + usedY;
            }
            mMaxCross = Math.max(mMaxCross, child2 * spanCount / span + crossPadding);
            rowSize = Math.max(rowSize, child1);
            spanInRow += span;
        }
        pos += rowSize;
        if (mLayout != null && mLayout.reverse()) {
            int total = pos + alongPaddingEnd;
            int extent = Math.max(total, along);
            for (Rect r : mRects) {
                if (vertical) {
                    r.offsetTo(r.left, extent - r.bottom);
                } else {
                    r.offsetTo(extent - r.right, r.top);
                }
            }
        }
        return pos + alongPaddingEnd;
    }

    private int mMaxCross;

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mDirty) {
            rebuild(true);
        }
        boolean vertical = vertical();
        int crossSpec = vertical ? widthSpec : heightSpec;
        int alongSpec = vertical ? heightSpec : widthSpec;
        int along = MeasureSpec.getMode(alongSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(alongSpec);
        int cross = MeasureSpec.getMode(crossSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(crossSpec);
        mMaxCross = 0;
        int content = layoutContent(cross, MeasureSpec.getMode(alongSpec) == MeasureSpec.EXACTLY ? along : 0);
        mContentSize = content;
        int crossSize = cross > 0 && MeasureSpec.getMode(crossSpec) == MeasureSpec.EXACTLY ? cross
                : (cross > 0 ? Math.min(cross, mMaxCross) : mMaxCross);
        int alongSize;
        switch (MeasureSpec.getMode(alongSpec)) {
            case MeasureSpec.EXACTLY:
                alongSize = along;
                break;
            case MeasureSpec.AT_MOST:
                alongSize = Math.min(along, content);
                break;
            default:
                alongSize = content;
        }
        crossSize = Math.max(crossSize, vertical ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());
        alongSize = Math.max(alongSize, vertical ? getSuggestedMinimumHeight() : getSuggestedMinimumWidth());
        if (vertical) {
            setMeasuredDimension(crossSize, alongSize);
        } else {
            setMeasuredDimension(alongSize, crossSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDirty) {
            rebuild(true);
        }
        boolean vertical = vertical();
        int width = r - l;
        int height = b - t;
        int cross = vertical ? width : height;
        int along = vertical ? height : width;
        if (mRects.size() != mHolders.size() || changed) {
            mMaxCross = 0;
            mContentSize = layoutContent(cross, along);
        }
        if (mPendingScrollPosition != NO_POSITION) {
            int target = mPendingScrollPosition;
            mPendingScrollPosition = NO_POSITION;
            if (target < mRects.size()) {
                Rect rect = mRects.get(target);
                mScrollOffset = (vertical ? rect.top - getPaddingTop() : rect.left - getPaddingLeft());
            }
        }
        clampScroll();
        placeChildren();
        // As the real widget, a layout that changes the range of visible items reports a scroll of 0.
        int first = findVisible(true, false);
        int last = findVisible(false, false);
        if (first != mLastFirstVisible || last != mLastLastVisible) {
            mLastFirstVisible = first;
            mLastLastVisible = last;
            dispatchOnScrolled(0, 0);
        }
    }

    private int mLastFirstVisible = NO_POSITION;
    private int mLastLastVisible = NO_POSITION;

    private void placeChildren() {
        boolean vertical = vertical();
        for (int i = 0; i < mHolders.size() && i < mRects.size(); i++) {
            Rect rect = mRects.get(i);
            int dx = vertical ? 0 : -mScrollOffset;
            int dy = vertical ? -mScrollOffset : 0;
            mHolders.get(i).itemView.layout(rect.left + dx, rect.top + dy, rect.right + dx, rect.bottom + dy);
        }
    }

    private int viewport() {
        return vertical() ? getHeight() : getWidth();
    }

    private int maxScroll() {
        return Math.max(0, mContentSize - viewport());
    }

    private void clampScroll() {
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, maxScroll()));
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : mDecorations) {
            decoration.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decoration : mDecorations) {
            decoration.onDrawOver(c, this, mState);
        }
    }

    // ---------------------------------------------------------------- scrolling

    @Override
    public void scrollBy(int x, int y) {
        int delta = vertical() ? y : x;
        int old = mScrollOffset;
        mScrollOffset += delta;
        clampScroll();
        int moved = mScrollOffset - old;
        if (moved != 0) {
            placeChildren();
            invalidate();
        }
        // This stub reports onScrolled even when the offset did not move, for example past either
        // end. The real widget dispatches only when some distance was consumed.
        dispatchOnScrolled(vertical() ? 0 : moved, vertical() ? moved : 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The real widget does not support absolute scrolling either.
    }

    /** As the real widget: scrolls along its orientation so that the rectangle of the child shows. */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        boolean vertical = vertical();
        int start = (vertical ? child.getTop() + rect.top : child.getLeft() + rect.left);
        int end = start + (vertical ? rect.height() : rect.width());
        int first = vertical ? getPaddingTop() : getPaddingLeft();
        int last = viewport() - (vertical ? getPaddingBottom() : getPaddingRight());
        int delta = start < first ? start - first : end > last ? Math.min(end - last, start - first) : 0;
        if (delta != 0) {
            scrollBy(vertical ? 0 : delta, vertical ? delta : 0);
        }
        return delta != 0;
    }

    public void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        if (position < mRects.size() && getHeight() > 0) {
            Rect rect = mRects.get(position);
            int target = vertical() ? rect.top - getPaddingTop() : rect.left - getPaddingLeft();
            scrollBy(vertical() ? 0 : target - mScrollOffset, vertical() ? target - mScrollOffset : 0);
        } else {
            mPendingScrollPosition = position;
            requestLayout();
        }
    }

    /**
     * This stub jumps at once and reports SETTLING then IDLE within the call. The real widget
     * animates through the LayoutManager's smooth scroller and reaches IDLE later.
     */
    public void smoothScrollToPosition(int position) {
        setScrollState(SCROLL_STATE_SETTLING);
        scrollToPosition(position);
        setScrollState(SCROLL_STATE_IDLE);
    }

    public void smoothScrollBy(int dx, int dy) {
        // This stub moves at once, without the real widget's animation and SETTLING state.
        scrollBy(dx, dy);
    }

    public void stopScroll() {
        // This stub only sets the state. The real widget also halts any fling or smooth scroll in
        // progress.
        setScrollState(SCROLL_STATE_IDLE);
    }

    public int getScrollState() {
        return mScrollState;
    }

    private void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(this, state);
        }
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    private void dispatchOnScrolled(int dx, int dy) {
        if (mScrollListener != null) {
            mScrollListener.onScrolled(this, dx, dy);
        }
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return vertical() ? mScrollOffset : 0;
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Along the axis that does not scroll, this stub returns the view's size. The real widget
        // returns 0 whenever its LayoutManager cannot scroll that way, or when there is no
        // LayoutManager.
        return vertical() ? mContentSize : getHeight();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        // This stub always returns the height. The real widget returns 0 when vertical scrolling
        // is not possible.
        return getHeight();
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return vertical() ? 0 : mScrollOffset;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Along the axis that does not scroll, this stub returns the width. The real widget
        // returns 0 when its LayoutManager cannot scroll horizontally.
        return vertical() ? getWidth() : mContentSize;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mActiveTouchListener = null;
        }
        if (mActiveTouchListener == null) {
            for (OnItemTouchListener listener : new ArrayList<>(mTouchListeners)) {
                if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                    mActiveTouchListener = listener;
                    return true;
                }
            }
        }
        float pos = vertical() ? e.getY() : e.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownTouch = mLastTouch = pos;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(pos - mDownTouch) > mTouchSlop && maxScroll() > 0) {
                    mLastTouch = pos;
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mActiveTouchListener != null) {
            mActiveTouchListener.onTouchEvent(this, e);
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mActiveTouchListener = null;
            }
            return true;
        }
        float pos = vertical() ? e.getY() : e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownTouch = mLastTouch = pos;
                return true;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (mLastTouch - pos);
                if (mScrollState != SCROLL_STATE_DRAGGING && Math.abs(pos - mDownTouch) > mTouchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (mScrollState == SCROLL_STATE_DRAGGING && delta != 0) {
                    mLastTouch = pos;
                    scrollBy(vertical() ? 0 : delta, vertical() ? delta : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger stops the list where it is. The real widget measures velocity
                // here and may start a fling in the SETTLING state.
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        for (OnItemTouchListener listener : mTouchListeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallow);
        }
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    /** Positions of the first and last children that show in the viewport, or NO_POSITION. */
    int findVisible(boolean first, boolean completely) {
        int n = Math.min(mHolders.size(), mRects.size());
        int viewport = viewport();
        if (n == 0 || viewport <= 0) {
            // Nothing is laid out yet, so (as in the real widget) no item shows.
            return NO_POSITION;
        }
        boolean vertical = vertical();
        for (int k = 0; k < n; k++) {
            int i = first ? k : n - 1 - k;
            Rect rect = mRects.get(i);
            int start = (vertical ? rect.top : rect.left) - mScrollOffset;
            int end = (vertical ? rect.bottom : rect.right) - mScrollOffset;
            boolean visible = completely ? start >= 0 && end <= viewport : end > 0 && start < viewport;
            if (visible) {
                return i;
            }
        }
        return NO_POSITION;
    }

    // ---------------------------------------------------------------- layout params

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // This stub picks params from its own orientation, even with no LayoutManager set. The
        // real widget asks the LayoutManager and throws IllegalStateException when there is none.
        return vertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends MarginLayoutParams {
        final Rect mDecorInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    // ---------------------------------------------------------------- nested types

    private class Observer extends AdapterDataObserver {
        @Override
        public void onChanged() {
            markDirty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            markDirty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            markDirty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            markDirty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            markDirty();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        long mItemId = NO_ID;
        RecyclerView mOwner;
        private boolean mRecyclable = true;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mOwner == null ? NO_POSITION : mPosition;
        }

        public final int getBindingAdapterPosition() {
            return getAdapterPosition();
        }

        public final int getAbsoluteAdapterPosition() {
            return getAdapterPosition();
        }

        public final int getLayoutPosition() {
            return getAdapterPosition();
        }

        public final int getPosition() {
            return getAdapterPosition();
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        public final long getItemId() {
            return mItemId;
        }

        /**
         * This stub only stores the flag and still pools and reuses such holders in a rebuild. The
         * real widget keeps holders marked not recyclable out of its pool.
         */
        public final void setIsRecyclable(boolean recyclable) {
            mRecyclable = recyclable;
        }

        public final boolean isRecyclable() {
            return mRecyclable;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{position=" + mPosition + " type=" + mItemViewType + "}";
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> mObservers = new ArrayList<>();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        /**
         * The real widget throws IllegalStateException when this is called while observers are
         * registered. This stub changes the flag at any time.
         */
        public void setHasStableIds(boolean hasStableIds) {
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created."
                        + " Ensure that you are not passing 'true' to the attachToRoot parameter of LayoutInflater.inflate(..., boolean attachToRoot)");
            }
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            if (mHasStableIds) {
                holder.mItemId = getItemId(position);
            }
            // Payloads passed to notifyItemChanged never reach onBindViewHolder in this stub,
            // which always sends an empty list. The real widget can deliver them when the same
            // holder is rebound.
            onBindViewHolder(holder, position, new ArrayList<>());
        }

        public void onViewRecycled(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // A second registration of the same observer is silently ignored here. The real widget
            // throws IllegalStateException.
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            // Removing an observer that was never registered does nothing here. The real widget
            // throws IllegalStateException.
            mObservers.remove(observer);
        }

        public final boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver observer : new ArrayList<>(mObservers)) {
                observer.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (AdapterDataObserver observer : new ArrayList<>(mObservers)) {
                observer.onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (AdapterDataObserver observer : new ArrayList<>(mObservers)) {
                observer.onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver observer : new ArrayList<>(mObservers)) {
                observer.onItemRangeRemoved(positionStart, itemCount);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver observer : new ArrayList<>(mObservers)) {
                observer.onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    /**
     * Arranges the children. This base lays them out in one vertical column; LinearLayoutManager
     * and GridLayoutManager set the orientation and the number of spans.
     */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        int orientation() {
            return VERTICAL;
        }

        int spanCount() {
            return 1;
        }

        int spanSize(int position) {
            return 1;
        }

        boolean reverse() {
            return false;
        }

        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
            // In the real widget this method is abstract, so every LayoutManager must supply its
            // own.
            return new RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        public boolean canScrollVertically() {
            // The real base LayoutManager returns false from both scroll checks unless a subclass
            // overrides them. This stub derives both from orientation(), so a custom manager
            // reports vertical scrolling by default.
            return orientation() == VERTICAL;
        }

        public boolean canScrollHorizontally() {
            return orientation() == HORIZONTAL;
        }

        /** The number of items laid out in view (the real widget attaches only those). */
        public int getChildCount() {
            if (mRecyclerView == null) {
                return 0;
            }
            int first = mRecyclerView.findVisible(true, false);
            return first == NO_POSITION ? 0 : mRecyclerView.findVisible(false, false) - first + 1;
        }

        /** The index-th of the items in view. */
        public View getChildAt(int index) {
            if (mRecyclerView == null || index < 0 || index >= getChildCount()) {
                return null;
            }
            return mRecyclerView.getChildAt(mRecyclerView.findVisible(true, false) + index);
        }

        public int getItemCount() {
            Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public View findViewByPosition(int position) {
            ViewHolder holder = mRecyclerView == null ? null : mRecyclerView.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }

        public int getPosition(View view) {
            return mRecyclerView == null ? NO_POSITION : mRecyclerView.getChildAdapterPosition(view);
        }

        public void scrollToPosition(int position) {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(position);
            }
        }

        public void requestLayout() {
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }

        public int getWidth() {
            return mRecyclerView == null ? 0 : mRecyclerView.getWidth();
        }

        public int getHeight() {
            return mRecyclerView == null ? 0 : mRecyclerView.getHeight();
        }
    }

    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    /** Item animations; this list changes its children at once, so nothing is animated. */
    public abstract static class ItemAnimator {
        private long mAddDuration = 120;
        private long mRemoveDuration = 120;
        private long mMoveDuration = 250;
        private long mChangeDuration = 250;

        public long getAddDuration() {
            return mAddDuration;
        }

        public void setAddDuration(long duration) {
            mAddDuration = duration;
        }

        public long getRemoveDuration() {
            return mRemoveDuration;
        }

        public void setRemoveDuration(long duration) {
            mRemoveDuration = duration;
        }

        public long getMoveDuration() {
            return mMoveDuration;
        }

        public void setMoveDuration(long duration) {
            mMoveDuration = duration;
        }

        public long getChangeDuration() {
            return mChangeDuration;
        }

        public void setChangeDuration(long duration) {
            mChangeDuration = duration;
        }

        public boolean isRunning() {
            return false;
        }
    }
}
