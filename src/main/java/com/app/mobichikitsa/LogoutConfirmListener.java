/*
 * Positive-button handler for the logout dialog: it calls the fragment's logout() to send the
 * server request, then dismisses the dialog. The local sign-out waits for the server's success
 * response.
 */
package com.app.mobichikitsa;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class LogoutConfirmListener implements DialogInterface.OnClickListener {

    final HomeFragment3 fragment;
    final AlertDialog dialog;

    LogoutConfirmListener(HomeFragment3 fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.logout();
        this.dialog.dismiss();
    }
}
