/*
 * Two-thumb slider that keeps the selection as doubles and converts back to the generic number
 * type only when values are read. On press the nearer thumb is chosen; each move then maps the
 * finger's x to a value and clamps that thumb between its range end and the other thumb, so
 * selectedMin never exceeds selectedMax. Drawing uses the same linear mapping in reverse, with a
 * thumbRadius margin at each end so the thumbs stay inside the view.
 */
package chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs for choosing a range between min and max (e.g. a price range). The
 * listener hears the chosen values when a thumb is released, and while dragging when
 * setNotifyWhileDragging(true).
 */
public class RangeSlider<T extends Number> extends View {

    public interface RangeChangeListener<T> {
        void onRangeChanged(RangeSlider<?> rangeSlider, T minValue, T maxValue);
    }

    /**
     * Kept for their runtime type, which toT uses to choose the boxed type it returns.
     */
    private final T absoluteMin;
    private final T absoluteMax;
    private final double minValue;
    private final double maxValue;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12dp in pixels; it also sets the track margin, the line width and the wanted height.
     */
    private final float thumbRadius;
    private double selectedMin;
    private double selectedMax;
    private boolean notifyWhileDragging;
    private boolean dragging;
    private boolean draggingMinThumb;
    private RangeChangeListener<T> listener;

    public RangeSlider(T min, T max, Context context) {
        super(context);
        absoluteMin = min;
        absoluteMax = max;
        minValue = min.doubleValue();
        maxValue = max.doubleValue();
        selectedMin = minValue;
        selectedMax = maxValue;
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
        setFocusable(true);
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(RangeChangeListener<T> listener) {
        this.listener = listener;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setSelectedMinValue(T value) {
        // Clamped against the current max, so a min above the max stops at the max; when moving
        // both values upward, set the max first.
        selectedMin = clamp(value.doubleValue(), minValue, selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = clamp(value.doubleValue(), selectedMin, maxValue);
        invalidate();
    }

    public T getSelectedMinValue() {
        return toT(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toT(selectedMax);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint 200px is used; otherwise the given size is taken in either of
        // the other modes.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        // Asks for three thumb radii of height but accepts less when the parent limits it.
        int height = (int) (thumbRadius * 3);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        canvas.drawCircle(toX(selectedMin), y, thumbRadius, paint);
        canvas.drawCircle(toX(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // When both thumbs sit on one spot, a press on or left of it moves the min thumb
                // and a press to the right moves the max, so the range can open either way;
                // otherwise the nearer thumb wins, with ties going to min.
                draggingMinThumb = selectedMin == selectedMax
                        ? event.getX() <= toX(selectedMin)
                        : Math.abs(event.getX() - toX(selectedMin))
                        <= Math.abs(event.getX() - toX(selectedMax));
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the press point at once.
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(event.getX());
                if (notifyWhileDragging) {
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before the listener is told, so release and cancel
                // always report, even with notifyWhileDragging off.
                moveThumb(event.getX());
                dragging = false;
                notifyListener();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        double value = toValue(x);
        if (draggingMinThumb) {
            selectedMin = clamp(value, minValue, selectedMax);
        } else {
            selectedMax = clamp(value, selectedMin, maxValue);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float toX(double value) {
        double span = maxValue - minValue;
        // A zero span (min equal to max) puts both thumbs at the left margin instead of dividing
        // by zero.
        double fraction = span == 0 ? 0 : (value - minValue) / span;
        // Example: min 0, max 100, width 224px, radius 12px; value 50 gives 12 + 0.5 * 200 = 112.
        return (float) (thumbRadius + fraction * (getWidth() - 2 * thumbRadius));
    }

    private double toValue(float x) {
        float usable = getWidth() - 2 * thumbRadius;
        // An x outside the track is clamped to its ends; a view narrower than two radii maps every
        // x to minValue.
        double fraction = usable <= 0 ? 0 : clamp((x - thumbRadius) / usable, 0, 1);
        return minValue + fraction * (maxValue - minValue);
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    @SuppressWarnings("unchecked")
    private T toT(double value) {
        // Whole-number types are rounded, not truncated: 49.6 on an Integer slider reads back as
        // 50. Any Number type not listed here comes back as a Double.
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        } else if (absoluteMin instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        } else if (absoluteMin instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(value));
        }
        return (T) Double.valueOf(value);
    }
}
