package com.app.mobichikitsa;

/**
 * Style resource ids for dialogs and the sign-in screen. Each field is the style resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class StyleRes {
    public static int auth_theme = R.style.auth_theme;
    public static int themeDialog = R.style.themeDialog;
}
