// Stand-in for droidninja Android-FilePicker's R (not on Maven Central): only the strings this app reads.
package droidninja.filepicker;

/** The library strings the app shows; aapt makes them in the app's own R (stubs/res/values/filepicker.xml). */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int select_photo_text = com.app.mobichikitsa.R.string.select_photo_text;
        public static final int select_doc_text = com.app.mobichikitsa.R.string.select_doc_text;

        private string() {
        }
    }
}
