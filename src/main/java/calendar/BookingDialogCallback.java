package calendar;

import android.content.DialogInterface;

/**
 * Told when a calendar dialog of this package closes. The booking screen takes it as onDismiss,
 * the host calendar as onDialogDismissed; the dialogs call onDismiss, which by default hands on
 * to onDialogDismissed.
 */
public interface BookingDialogCallback {
    default void onDismiss(DialogInterface dialog) {
        onDialogDismissed(dialog);
    }

    default void onDialogDismissed(DialogInterface dialog) {
    }
}
