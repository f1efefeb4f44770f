package resources;

import com.app.mobichikitsa.R;

/**
 * String resource ids shared by several screens. Each field is the string resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class AppStrings {
    public static int title = R.string.title;
}
