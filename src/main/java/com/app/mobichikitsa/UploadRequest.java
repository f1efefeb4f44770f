/*
 * Builds a multipart POST that uploads one picked document for the current edit request. Every
 * value is read through runnable at send time: the edit request id from the activity, and the file
 * name and Uri at the click listener's position in the adapter and activity lists.
 */
package com.app.mobichikitsa;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import util.SessionManager;

import places.MultipartRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class UploadRequest extends MultipartRequest {

    final UploadRunnable runnable;

    UploadRequest(UploadRunnable runnable, int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.runnable = runnable;
    }

    @Override
    protected Map getParams() {
        HashMap params = new HashMap();
        params.put("userEditRequestId", runnable.clickListener.adapter.activity.userEditRequestId);
        return params;
    }

    @Override
    public Map getHeaders() {
        HashMap headers = new HashMap();

        String auth = "Bearer " + SessionManager.getToken();
        headers.put("Authorization", auth);

        return headers;
    }

    @Override
    protected Map getMultipartData() {
        HashMap params = new HashMap();
        try {
            String documentType = runnable.clickListener.adapter.documents.get(runnable.clickListener.position);
            Uri fileUri = runnable.clickListener.adapter.activity.documentUris.get(runnable.clickListener.position);

            InputStream iStream = runnable.clickListener.adapter.activity.getContentResolver().openInputStream(fileUri);

            byte[] inputData = runnable.clickListener.adapter.activity.readBytes(iStream);

            params.put("file", new MultipartRequest.ImagePart(documentType, inputData));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
