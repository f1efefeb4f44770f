package com.app.mobichikitsa;

/**
 * Dimension resource ids. Each field is the dimen resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class DimenIds {
    public static int listDivider = R.dimen.listDivider;
}
