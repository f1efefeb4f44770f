// Stand-in for AndroidX CardView (not served on Maven Central): only the members this app calls.
package androidx.cardview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Arrays;

/** A FrameLayout drawn as a card: rounded background of the card colour, with elevation. */
public class CardView extends FrameLayout {

    private final GradientDrawable mBackground = new GradientDrawable();
    /**
     * Without cardBackgroundColor the card stays white here. CardView instead picks a light or
     * dark default from the theme's background colour.
     */
    private ColorStateList mBackgroundColor = ColorStateList.valueOf(Color.WHITE);

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radius defaults to 0 here, whereas CardView's default is 2dp.
        float radius = 0;
        float elevation = 2 * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            String[] names = {"cardBackgroundColor", "cardCornerRadius", "cardElevation"};
            int[] ids = new int[names.length];
            for (int i = 0; i < names.length; i++) {
                ids[i] = context.getResources().getIdentifier(names[i], "attr", context.getPackageName());
            }
            int[] sorted = ids.clone();
            Arrays.sort(sorted);
            if (sorted[0] != 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, sorted, defStyleAttr, 0);
                int color = Arrays.binarySearch(sorted, ids[0]);
                if (a.hasValue(color)) {
                    mBackgroundColor = a.getColorStateList(color);
                }
                radius = a.getDimension(Arrays.binarySearch(sorted, ids[1]), radius);
                elevation = a.getDimension(Arrays.binarySearch(sorted, ids[2]), elevation);
                a.recycle();
            }
        }
        mBackground.setColor(mBackgroundColor);
        mBackground.setCornerRadius(radius);
        setBackground(mBackground);
        setElevation(elevation);
        setClipToOutline(true);
    }

    public void setCardBackgroundColor(int color) {
        setCardBackgroundColor(ColorStateList.valueOf(color));
    }

    public void setCardBackgroundColor(ColorStateList color) {
        mBackgroundColor = color == null ? ColorStateList.valueOf(Color.TRANSPARENT) : color;
        mBackground.setColor(mBackgroundColor);
        setBackground(mBackground);
    }

    public ColorStateList getCardBackgroundColor() {
        return mBackgroundColor;
    }

    public void setRadius(float radius) {
        mBackground.setCornerRadius(radius);
        invalidate();
    }

    public float getRadius() {
        return mBackground.getCornerRadius();
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    public float getCardElevation() {
        return getElevation();
    }
}
