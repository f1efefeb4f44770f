package resources;

import com.app.mobichikitsa.R;

/**
 * Drawable resource ids. Each field is the drawable resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class Drawables {
    public static int placeholder = R.drawable.placeholder;
}
