package com.app.mobichikitsa;

/**
 * Non-final statics, so these ids can be reassigned while running.
 */
public abstract class TextResourceIds {

    public static int idOne = 2131755008;

    public static int idTwo = 2131755009;

    /** Read by the screens by name; each is the resource of the same name. */
    public static int no_image = R.drawable.no_image;
    public static int profilePlaceholder = R.drawable.profilePlaceholder;
}
