/*
 * Draws a light grey rule below every row of a RecyclerView and reserves the same height under
 * each row, so the rule sits in its own gap instead of over the next row.
 */
package chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A thin line under each row of a vertical list; its thickness is a dimension resource. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public DividerItemDecoration(Context context, int dimenRes) {
        int size;
        // A missing dimension resource falls back to 1px, and a zero or negative size is raised to
        // 1 so the divider stays visible.
        try {
            size = context.getResources().getDimensionPixelSize(dimenRes);
        } catch (Resources.NotFoundException e) {
            size = 1;
        }
        height = Math.max(1, size);
        paint.setColor(Color.rgb(224, 224, 224));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only bottom space is reserved, matching the rectangle onDraw paints from each child's
        // bottom edge.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The rule spans the list's inner width and stops at its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
