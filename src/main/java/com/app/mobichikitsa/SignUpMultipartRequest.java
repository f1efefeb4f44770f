/*
 * Builds the multipart self sign-up request from SignUpActivity's static signUpParams with src set
 * to newPt, plus the picked image as the file part. Unlike the family request, it adds no
 * authorization header.
 */
package com.app.mobichikitsa;

import android.util.Log;

import com.android.volley.Response;

import app.parse.AppConstants;

import places.MultipartRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class SignUpMultipartRequest extends MultipartRequest {

    final SignUpUploadTask uploadTask;
    SignUpMultipartRequest(SignUpUploadTask signUpUploadTask, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        uploadTask=signUpUploadTask;
    }

    @Override
    protected Map getMultipartData() throws IOException {
        Map<String, ImagePart> params = new HashMap<>();
        // Adds the file only when an image was picked, in which case the task's stream was opened
        // from that same imageUri.
        if (uploadTask.activity.imageUri != null) {
            params.put("file", new ImagePart(uploadTask.activity.imageFileName,uploadTask.activity.readAllBytes(uploadTask.stream)));
        }
        return params;
    }

    @Override
    protected Map getParams() {
        // Returns the shared map itself, so src stays set in signUpParams afterwards.
        Map map=SignUpActivity.signUpParams;
        map.put("src","newPt");
        // Keep the password and the security answer out of the log
        Map logParams = new HashMap(map);
        logParams.remove(AppConstants.PASSWORD);
        logParams.remove("security_ans");
        Log.e("inputParam",logParams.toString());
        return map;
    }
}
