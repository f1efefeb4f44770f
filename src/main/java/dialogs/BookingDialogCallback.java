package dialogs;

import android.content.DialogInterface;

/** Told when a dialog of this package closes. */
public interface BookingDialogCallback {
    void onDialogResult(DialogInterface dialog);
}
