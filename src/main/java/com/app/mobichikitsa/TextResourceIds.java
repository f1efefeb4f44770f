package com.app.mobichikitsa;

/**
 * Non-final statics, so these ids can be reassigned while running.
 */
public abstract class TextResourceIds {

    public static int idOne = 2131755008;

    public static int idTwo = 2131755009;

}
