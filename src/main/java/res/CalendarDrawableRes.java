package res;

import com.app.mobichikitsa.R;

/**
 * Drawable resource ids of the calendar. Each field is the drawable resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class CalendarDrawableRes {
    public static int blocked_background = R.drawable.blocked_background;
}
