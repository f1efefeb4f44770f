package com.app.mobichikitsa;

/**
 * Animation resource ids for screen and control transitions. Each field is the anim resource of the same name. The fields are
 * static and not final, like the other id holders, so callers read them at run time.
 */
public abstract class AnimIds {
    public static int activity_exit = R.anim.activity_exit;
    public static int fade_in = R.anim.fade_in;
    public static int fade_out = R.anim.fade_out;
    public static int slide = R.anim.slide;
    public static int slideOut = R.anim.slideOut;
}
