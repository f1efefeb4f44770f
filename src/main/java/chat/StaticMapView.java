/*
 * Full-size overlay view that draws a map pin over its centre: a red circle with a white dot and a
 * downward stem, sized from an 8dp radius.
 */
package chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/** The pin drawn over the centre of a static map picture. */
public class StaticMapView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public StaticMapView(Context context) {
        super(context);
        radius = 8 * context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // The head is raised by one radius and the stem runs two radii down from the head's
        // centre, so the stem's tip lands one radius below the view's centre.
        float cy = getHeight() / 2f - radius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(219, 68, 55));
        canvas.drawCircle(cx, cy, radius, paint);
        // The stroke width only matters for the stem line; the circles use the fill style set
        // above.
        paint.setStrokeWidth(radius / 3);
        canvas.drawLine(cx, cy, cx, cy + 2 * radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius / 3, paint);
    }
}
