/*
 * TextView that applies one font loaded from the assets and cached in a static field, so every
 * instance shares a single Typeface.
 */
package com.app.external;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView in the app's font (asset poppins_regular.otf); the default font if the asset is missing. */
public class CustomTextView extends TextView {
    private static Typeface font;

    public CustomTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // Skipped in the layout editor preview.
        if (isInEditMode()) {
            return;
        }
        try {
            if (font == null) {
                // Loaded only on first use; a failed load leaves font null, so the next view tries
                // again.
                font = Typeface.createFromAsset(context.getAssets(), "poppins_regular.otf");
            }
            // Keeps the style, such as bold, that super already applied from layout attributes.
            setTypeface(font, getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL);
        } catch (RuntimeException e) {
            // keep the default font
        }
    }
}
