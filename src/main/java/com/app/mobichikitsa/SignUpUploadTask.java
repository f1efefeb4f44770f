/*
 * When run, creates the self sign-up multipart request with its response and error listeners,
 * which all reach the activity and image stream through this task, and queues it.
 */
package com.app.mobichikitsa;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import java.io.InputStream;

class SignUpUploadTask implements Runnable{

    final SignUpActivity activity;
    final InputStream stream;

    SignUpUploadTask(SignUpActivity baseActivity,InputStream inputStream) {

        activity = baseActivity;
        stream = inputStream;
    }

    @Override
    public void run() {
        Request stringRequest1 = new  SignUpMultipartRequest(this, 1, "https://clinic-app.example/japi/signup",
                new SignUpResponseListener(this),
                new SignUpErrorListener(this));


        // 20 second timeout with no retries; method 1 above is Volley's POST.
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest1);
    }
}
