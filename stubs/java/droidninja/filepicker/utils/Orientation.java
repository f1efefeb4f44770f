// Stand-in for droidninja Android-FilePicker (not on Maven Central): only the members this app calls.
package droidninja.filepicker.utils;

/** The picker screen's orientation. */
public enum Orientation {
    PORTRAIT_ONLY, LANDSCAPE_ONLY, UNSPECIFIED
}
