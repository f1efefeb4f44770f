// Stand-in for AndroidX AppCompat (not served on Maven Central): only the members this app calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that also takes its image from app:srcCompat. */
public class AppCompatImageView extends ImageView {

    public AppCompatImageView(Context context) {
        this(context, null);
    }

    public AppCompatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int srcCompat = context.getResources().getIdentifier("srcCompat", "attr", context.getPackageName());
        if (attrs != null && srcCompat != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{srcCompat}, defStyleAttr, 0);
            int src = a.getResourceId(0, 0);
            a.recycle();
            if (src != 0) {
                setImageResource(src);
            }
        }
    }
}
