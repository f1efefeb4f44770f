/*
 * Handles a failed self sign-up request: it shows a hint to check the input and closes the
 * activity's progress dialog, without looking at the error itself.
 */
package com.app.mobichikitsa;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.ToastUtil;

class SignUpErrorListener implements Response.ErrorListener {
    final SignUpUploadTask uploadTask;

    SignUpErrorListener(SignUpUploadTask signUpUploadTask) {
        uploadTask = signUpUploadTask;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtil.makeText(uploadTask.activity, "Please check the input details and try again.", Toast.LENGTH_SHORT).show();
        uploadTask.activity.dialog.dismiss();
    }
}
