/*
 * A Volley request that returns the response body as raw bytes through the activity's
 * BaseByteRequest, adding only a bearer Authorization header built from the session token.
 */
package com.app.mobichikitsa;

import com.android.volley.Response;

import util.SessionManager;

import java.util.HashMap;
import java.util.Map;

class PdfFileRequest extends PrescriptionPdfView.BaseByteRequest {

    final PrescriptionPdfView activity;

    PdfFileRequest(PrescriptionPdfView prescriptionPdfView, int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        // BaseByteRequest is an inner class, so its constructor needs an enclosing activity,
        // supplied here as the qualifier of super.
        prescriptionPdfView.super(method, url, listener, errorListener);
        this.activity = prescriptionPdfView;
    }

    @Override
    public Map getHeaders() {
        HashMap hashMap = new HashMap();
        hashMap.put("Authorization", "Bearer " + SessionManager.getToken());
        return hashMap;
    }
}
