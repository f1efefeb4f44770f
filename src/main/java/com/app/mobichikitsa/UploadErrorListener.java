/*
 * Shows a generic error toast on the activity, reached through runnable, when a document upload
 * fails at the network or server level. The row's buttons and icon are left as they were.
 */
package com.app.mobichikitsa;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.ToastUtil;

class UploadErrorListener implements Response.ErrorListener {
    final UploadRunnable runnable;

    UploadErrorListener(UploadRunnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtil.makeText(runnable.clickListener.adapter.activity,
                runnable.clickListener.adapter.activity.getResources().getString(
                        StringRes.genericError), Toast.LENGTH_SHORT).show();
    }
}
