/*
 * Handles the negative button of the logout confirmation: pressing it dismisses the AlertDialog
 * passed to the constructor, and the user stays logged in.
 */
package com.app.mobichikitsa;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;
    final AlertDialog dialog;

    CancelClickListener(SettingsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface unusedDialog, int which) {
        dialog.dismiss();
    }
}
