package com.app.mobichikitsa;

/** Style resource ids. */
public abstract class StyleIds {
    /**
     * Plain ints, not final, so any code can reassign them.
     */
    public static int themeBase = 2132017164, themeAccent = 2132017529, themeDialog = 2132017533, themeNoTitle = 2132017558, themeSplash = 2132017575, themeOverlay = 2132018408, themeTransparent = 2132018409;

    /** Read by the screens by name; each is the resource of the same name. */
    public static int dialogTheme = R.style.dialogTheme;
}
