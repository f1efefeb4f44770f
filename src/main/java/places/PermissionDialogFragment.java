package places;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.app.mobichikitsa.R;

/**
 * Explains why the app needs to show pop-up windows over other apps (incoming calls) and asks
 * the user to allow it. "Allow" reports true and "Not now" false to the result listener, which
 * opens the settings and dismisses the dialog.
 */
public class PermissionDialogFragment extends DialogFragment {
    private Context context;
    private PermissionResultListener resultListener;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setResultListener(PermissionResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context ctx = context != null ? context : getActivity();
        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.permission_popup_title)
                .setMessage(R.string.permission_popup_message)
                .setPositiveButton(R.string.permission_popup_allow, (d, which) -> report(true))
                .setNegativeButton(R.string.permission_popup_not_now, (d, which) -> report(false))
                .create();
    }

    private void report(boolean agreed) {
        if (resultListener != null) {
            resultListener.onResult(agreed);
        } else {
            dismissAllowingStateLoss();
        }
    }
}
