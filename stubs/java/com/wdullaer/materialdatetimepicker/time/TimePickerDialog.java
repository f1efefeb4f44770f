// Stand-in for wdullaer MaterialDateTimePicker (its AAR needs unserved AndroidX): only the members this app calls.
package com.wdullaer.materialdatetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/** A time picker dialog fragment, shown with the platform's TimePickerDialog. */
public class TimePickerDialog extends DialogFragment {

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;
    private String title;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    /** No vibration motor is used here. */
    public void vibrate(boolean vibrate) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Shows the platform's android.app.TimePickerDialog, unlike the library, which draws its
        // own material clock face; the listener always gets 0 for the second.
        android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(getActivity(),
                (view, h, m) -> {
                    if (callback != null) {
                        callback.onTimeSet(this, h, m, 0);
                    }
                }, hourOfDay, minute, is24HourMode);
        if (title != null) {
            dialog.setTitle(title);
        }
        return dialog;
    }

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second);
    }
}
