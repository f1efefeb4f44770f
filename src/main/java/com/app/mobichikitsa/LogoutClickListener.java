/*
 * Handles the positive button of the logout confirmation: it first asks the settings screen to
 * send the logout request, then dismisses the dialog.
 */
package com.app.mobichikitsa;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;
    final AlertDialog dialog;

    LogoutClickListener(SettingsActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface unusedDialog, int which) {
        activity.requestLogout();
        dialog.dismiss();
    }
}
