/*
 * When run, creates and queues the family sign-up upload, passing itself to the request and both
 * listeners so they reach the activity and the image stream through it.
 */
package com.app.mobichikitsa;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.io.InputStream;

class FamilySignUpUploadTask implements Runnable{

    final SignUpActivity activity;
    final InputStream stream;

    FamilySignUpUploadTask(SignUpActivity baseActivity, InputStream inputStream) {

        activity = baseActivity;
        stream = inputStream;
    }

    @Override
    public void run() {
        Request stringRequest1 = new FamilySignUpMultipartRequest(this, 1, "https://clinic-app.example/japi/signup",
                new FamilySignUpResponseListener(this),
                new FamilySignUpErrorListener(this));
        // Method 1 is Volley's POST; this policy gives a 20 second timeout, no retries and a
        // backoff multiplier of 1.
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest1);
    }
}
