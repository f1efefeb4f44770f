/*
 * Builds and queues the upload request for one document row. It passes itself to the request and
 * to both listeners, so they can reach the click listener's holder, position and adapter.
 */
package com.app.mobichikitsa;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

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

        // Sets a 90 s timeout with no retries for the file upload.
        updateProfileReq.setRetryPolicy(new DefaultRetryPolicy(90000, 0, 1.0f));
        // Each upload goes on the application's request queue.
        MeetDocApplication.getInstance().getRequestQueue().add(updateProfileReq);
    }
}
