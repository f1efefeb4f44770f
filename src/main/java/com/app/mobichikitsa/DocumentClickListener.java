/*
 * Handles a tap on a document row's upload button by posting an UploadRunnable to the activity's
 * UI thread. It keeps the adapter, the row holder and the position, and the upload classes read
 * all three back when the upload is sent and when its reply arrives.
 */
package com.app.mobichikitsa;

import android.view.View;

class DocumentClickListener implements View.OnClickListener {

    final ProfileEditRequestActivity.DocumentAdapter.DocumentViewHolder holder;

    final int position;

    final ProfileEditRequestActivity.DocumentAdapter adapter;

    DocumentClickListener(ProfileEditRequestActivity.DocumentAdapter adapter,
                          ProfileEditRequestActivity.DocumentAdapter.DocumentViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        try {

           adapter.activity.runOnUiThread(new UploadRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
