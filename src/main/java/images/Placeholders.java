package images;

import com.app.mobichikitsa.R;

/**
 * Placeholder drawables shown while an image loads. Each field is the drawable resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class Placeholders {
    public static int DEFAULT = R.drawable.DEFAULT;
}
