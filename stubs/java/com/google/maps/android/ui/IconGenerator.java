// Stand-in for the Maps SDK utility library's IconGenerator (built on Play services maps, not usable here): only the members this app calls.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/** Draws a text label on a background into a Bitmap, for use as a marker icon. */
public class IconGenerator {

    private final TextView label;

    public IconGenerator(Context context) {
        label = new TextView(context);
        label.setPadding(12, 6, 12, 6);
        label.setLayoutParams(new android.view.ViewGroup.LayoutParams(-2, -2));
        label.setBackground(new ColorDrawable(0xFFFFFFFF));
    }

    public void setBackground(Drawable background) {
        label.setBackground(background);
    }

    /** Fills the background with one colour. */
    public void setColor(int color) {
        label.setBackground(new ColorDrawable(color));
    }

    public void setTextAppearance(int resid) {
        label.setTextAppearance(resid);
    }

    public Bitmap makeIcon(CharSequence text) {
        label.setText(text);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        label.measure(spec, spec);
        int width = Math.max(1, label.getMeasuredWidth());
        int height = Math.max(1, label.getMeasuredHeight());
        label.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        label.draw(new Canvas(bitmap));
        return bitmap;
    }
}
