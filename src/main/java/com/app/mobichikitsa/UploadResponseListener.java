/*
 * Handles the server's reply to one document upload and updates the row that started it. A "true"
 * status hides that row's remove and upload buttons and shows its uploaded icon. Any other status
 * restores the buttons and hides the icon, and the server's message is toasted in both cases.
 */
package com.app.mobichikitsa;

import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import app.util.ToastUtil;

import org.json.JSONObject;

class UploadResponseListener implements Response.Listener<NetworkResponse> {

    final UploadRunnable runnable;

    @Override
    public void onResponse(NetworkResponse response) {
        handleResponse(response);
    }

    UploadResponseListener(UploadRunnable runnable){
        this.runnable = runnable;
    }

    public void handleResponse(NetworkResponse response) {
        Toast toast;
        try {
            // The body is decoded with the platform default charset. A body that is not JSON goes
            // to the catch, which shows the generic error toast instead.
            JSONObject obj = new JSONObject(new String(response.data));
            String status = obj.optString("status");
            String message = obj.optString("message");

            if (status.equalsIgnoreCase("true")) {

                runnable.clickListener.holder.removeButton.setVisibility(View.GONE);
                runnable.clickListener.holder.uploadButton.setVisibility(View.GONE);

                runnable.clickListener.holder.uploadedIcon.setVisibility(View.VISIBLE);

                toast = ToastUtil.makeText(runnable.clickListener.adapter.activity, message, Toast.LENGTH_SHORT);
            } else {

                runnable.clickListener.holder.removeButton.setVisibility(View.VISIBLE);
                runnable.clickListener.holder.uploadButton.setVisibility(View.VISIBLE);

                runnable.clickListener.holder.uploadedIcon.setVisibility(View.GONE);

                toast = ToastUtil.makeText(runnable.clickListener.adapter.activity, message, Toast.LENGTH_SHORT);
            }

            toast.show();

        } catch (Exception e) {
            ToastUtil.makeText(runnable.clickListener.adapter.activity, runnable.clickListener.adapter.activity.getResources().getString(StringRes.genericError), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
}
