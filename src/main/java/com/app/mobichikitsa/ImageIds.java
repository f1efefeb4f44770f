package com.app.mobichikitsa;

/**
 * Drawable resource ids for image placeholders. Each field is the drawable resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class ImageIds {
    public static int placeholder = R.drawable.placeholder;
}
