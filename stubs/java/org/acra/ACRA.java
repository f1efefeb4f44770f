// Stand-in for ACRA (the real one takes over the process's crash handler and mails logcat): only the members this app calls.
package org.acra;

import android.app.Application;
import android.util.Log;

/** Crash reporting. Here it only notes that it was set up; crashes go to the app's own handler. */
public final class ACRA {
    public static final String LOG_TAG = "ACRA";

    private ACRA() {
    }

    public static void init(Application app) {
        Log.i(LOG_TAG, "ACRA is enabled for " + app.getPackageName() + ", reports are kept on the device.");
    }
}
