package com.app.mobichikitsa;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

/**
 * Builds and queues the multipart upload for one document.
 */
class UploadRunnable implements Runnable {
    final DocumentClickListener clickListener;

    UploadRunnable(DocumentClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        Request updateProfileReq =
                new UploadRequest(this, Request.Method.POST, "https://clinic.example/japi/sendUserEditRequestDocument",
                        new UploadResponseListener(this),
                        new UploadErrorListener(this));

        // 90 s timeout for the file body, with no retries, so it is sent once.
        updateProfileReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
        // Volley.newRequestQueue creates and starts a new queue for each upload.
        Volley.newRequestQueue(clickListener.adapter.activity).add(updateProfileReq);
    }
}
