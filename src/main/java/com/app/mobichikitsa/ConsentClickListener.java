/*
 * Captures an AbhaRecordConsents screen with its label array, checked-state array, consent list
 * and a text view. On each click it passes all of them, plus the clicked view, to the static
 * AbhaRecordConsents.onConsentClick. Arrays and the list are held as references, so changes the
 * handler makes to them persist between clicks.
 */
package com.app.mobichikitsa;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public final class ConsentClickListener implements View.OnClickListener {
    public final AbhaRecordConsents activity;
    public final String[] labels;
    public final boolean[] checkedStates;
    public final List consents;
    public final TextView textView;

    public ConsentClickListener(AbhaRecordConsents activity, String[] labels, boolean[] checkedStates, List consents, TextView textView) {
        this.activity = activity;
        this.labels = labels;
        this.checkedStates = checkedStates;
        this.consents = consents;
        this.textView = textView;
    }

    @Override
    public final void onClick(View it) {
        AbhaRecordConsents.onConsentClick(this.activity, this.labels, this.checkedStates, this.consents, this.textView, it);
    }
}
