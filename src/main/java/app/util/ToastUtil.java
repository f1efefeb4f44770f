package app.util;

import android.content.Context;
import android.widget.Toast;

/** Builds the app's toasts; the caller shows them. */
public class ToastUtil {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
