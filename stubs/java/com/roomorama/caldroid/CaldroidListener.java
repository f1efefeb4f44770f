// Stand-in for Caldroid (the app's modified fork; Caldroid needs the unserved support library): only the members this app calls.
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/** Hears a CaldroidFragment: a tapped date, a month change, the view being ready, the calendar resuming. */
public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);

    public void onChangeMonth(int month, int year) {
    }

    public void onCaldroidViewCreated() {
    }

    /** Called each time the calendar fragment resumes (e.g. back from the settings screen). */
    public void onCaldroidResume() {
    }
}
