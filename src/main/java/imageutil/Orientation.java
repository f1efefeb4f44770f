package imageutil;

/** The screen orientation the image picker runs in. */
public enum Orientation {
    UNSPECIFIED,
    PORTRAIT,
    LANDSCAPE
}
