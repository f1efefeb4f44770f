/*
 * RatingBar fixed to five stars in half steps. init runs after super in every constructor, so it
 * overrides star count or step size given as layout attributes.
 */
package com.app.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** Five-star rating bar, half steps; setIndicator(true) makes it display-only. */
public class CustomRatingBar extends RatingBar {

    public CustomRatingBar(Context context) {
        super(context);
        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setNumStars(5);
        setStepSize(0.5f);
    }

    /**
     * True blocks user changes and leaves the bar display-only.
     */
    public void setIndicator(boolean indicator) {
        setIsIndicator(indicator);
    }
}
