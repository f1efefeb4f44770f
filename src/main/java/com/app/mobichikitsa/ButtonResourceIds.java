package com.app.mobichikitsa;

/**
 * Public and non-final, so any code can reassign these ids.
 */
public abstract class ButtonResourceIds {

    public static int idOne = 2131689478;

    public static int idTwo = 2131689480;

    /** Read by the screens by name; each is the resource of the same name. */
    public static int chat_options = R.menu.chat_options;
}
