package common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/** A modal "Loading..." spinner dialog; the caller shows and dismisses it. */
public class LoadingDialog {

    public static Dialog create(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        return dialog;
    }
}
