/*
 * Draws the image clipped to the largest circle that fits centered in the view, by clipping the
 * canvas around the normal ImageView drawing; until the view has a size it draws unclipped.
 */
package com.app.external;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView drawn inside a circle (avatars of doctors, patients and hosts). */
public class RoundedImageView extends ImageView {
    /**
     * Reused on every draw and reset first, so no path is allocated per frame.
     */
    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w > 0 && h > 0) {
            clip.reset();
            // The center is half the size and the radius is half the shorter side: a 200 by 100
            // view gets a circle at (100, 50) with radius 50.
            clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
