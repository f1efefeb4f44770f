package com.app.mobichikitsa;

/**
 * String array resource ids. Each field is the array resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class ArrayIds {
    public static int durationValues = R.array.durationValues;
}
