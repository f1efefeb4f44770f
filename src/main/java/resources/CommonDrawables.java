package resources;

import com.app.mobichikitsa.R;

/**
 * Drawables shared by several screens. Each field is the drawable resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class CommonDrawables {
    public static int load_error = R.drawable.load_error;
}
