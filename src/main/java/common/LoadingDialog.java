package common;

import android.app.Dialog;
import android.content.Context;

/** A modal "Loading..." spinner dialog; the caller shows and dismisses it. */
public class LoadingDialog {

    public static Dialog create(Context context) {
        return com.app.mobichikitsa.MeetDocApplication.createProgressDialog(context, "Loading...");
    }
}
