/*
 * Builds a Volley byte-array request for the PDF viewer that sends the session token as a Bearer
 * Authorization header on each request.
 */
package com.app.mobichikitsa;

import com.android.volley.Response;

import util.SessionManager;

import java.util.HashMap;
import java.util.Map;

class AuthPdfRequest extends TestPdfView.BytePdfRequest {
    final TestPdfView owner;

    AuthPdfRequest(TestPdfView owner, int method, String url, Response.Listener<byte[]> listener,
                   Response.ErrorListener errorListener) {
        // BytePdfRequest is an inner class of TestPdfView, so its constructor needs an enclosing
        // instance, which owner.super supplies.
        owner.super(method, url, listener, errorListener);
        this.owner = owner;
    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Authorization", "Bearer " + SessionManager.getToken());
        return headers;
    }
}
