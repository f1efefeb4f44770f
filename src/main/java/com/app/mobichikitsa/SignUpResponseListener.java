/*
 * Reads the self sign-up reply as JSON. Status true shows the success toast and opens the success
 * dialog with the returned name and patientId, false shows the server's message in an alert, and
 * any other status only closes the progress dialog. Any exception, such as an unparsable body or a
 * missing result object, shows a retry toast and closes the dialog.
 */
package com.app.mobichikitsa;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import app.parse.JsonUtils;

import app.util.ToastUtil;

import org.json.JSONObject;

class SignUpResponseListener implements Response.Listener {
    final SignUpUploadTask uploadTask;

    SignUpResponseListener(SignUpUploadTask signUpUploadTask) {
        uploadTask = signUpUploadTask;
    }

    @Override
    public void onResponse(Object o) {
        handleResponse((NetworkResponse) o);
    }

    public void handleResponse(NetworkResponse response) {
        try {
            // Decodes the body bytes with the platform default charset.
            String jsonString = new String(response.data);
            JSONObject obj = new JSONObject(jsonString);
            String status = JsonUtils.getString(obj, "status");
            uploadTask.activity.dialog.dismiss();
            if (status.equalsIgnoreCase("true")) {
                // result is read before the toast, so a missing result object skips the success
                // toast and falls to the catch.
                JSONObject result = obj.getJSONObject("result");
                ToastUtil.makeText(uploadTask.activity.getApplicationContext(), uploadTask.activity.getResources().getString(StringIds.signUpSuccess), Toast.LENGTH_SHORT).show();
                String firstName = JsonUtils.getString(result, "firstName");
                String lastName = JsonUtils.getString(result, "lastName");
                String patientId = JsonUtils.getString(result, "patientId");
                uploadTask.activity.showSuccessDialog(firstName + " " + lastName, patientId);

            } else if (status.equalsIgnoreCase("false")) {
                uploadTask.activity.dialog.dismiss();
                MeetDocApplication.showAlert(uploadTask.activity, uploadTask.activity.getString(StringIds.alertTitle), JsonUtils.getString(obj, "message"));

            }

        } catch (Exception e) {
            ToastUtil.makeText(uploadTask.activity, "Please check the input details and try again.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            uploadTask.activity.dialog.dismiss();
        }
    }
}
