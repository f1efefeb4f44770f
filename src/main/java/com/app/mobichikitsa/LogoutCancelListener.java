/*
 * Negative-button handler for the logout dialog: it dismisses the AlertDialog given at
 * construction and does nothing else, so the user stays signed in.
 */
package com.app.mobichikitsa;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class LogoutCancelListener implements DialogInterface.OnClickListener {

    final HomeFragment3 fragment;
    final AlertDialog dialog;

    LogoutCancelListener(HomeFragment3 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }
}
