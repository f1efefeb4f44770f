// Stand-in for Caldroid (the app's modified fork; Caldroid needs the unserved support library): only the members this app calls.
package com.roomorama.caldroid;

import android.content.DialogInterface;

/** Implemented by the host (activity or parent fragment) of a CaldroidFragment dialog: hears it close. */
public interface BookingDialogCallback {
    void onDismiss(DialogInterface dialog);
}
