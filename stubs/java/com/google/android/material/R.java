// Stand-in for Material Components' R (not served on Maven Central): only the ids this app reads.
package com.google.android.material;

/** The library ids the app looks up; aapt makes them in the app's own R (stubs/res/values/material.xml). */
public final class R {
    private R() {
    }

    public static final class id {
        public static final int snackbar_text = com.app.mobichikitsa.R.id.snackbar_text;
        public static final int snackbar_action = com.app.mobichikitsa.R.id.snackbar_action;

        private id() {
        }
    }
}
