/*
 * Adds a bearer-token Authorization header, read from the session when Volley asks for headers, to
 * a TestImage binary request; the enclosing TestImage instance is passed in because BinaryRequest
 * is an inner class.
 */
package com.app.mobichikitsa;

import com.android.volley.Response;

import util.SessionManager;

import java.util.HashMap;
import java.util.Map;

class AuthorizedImageRequest extends TestImage.BinaryRequest {


    AuthorizedImageRequest(TestImage testImage, int requestMethod, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        testImage.super(requestMethod, url, listener, errorListener);

    }

    @Override
    public Map getHeaders() {
        Map headers = new HashMap();
        headers.put("Authorization", "Bearer " + SessionManager.getToken());
        return headers;
    }

}
