/*
 * Serves as a pharmacy home screen with a QR-scan entry that opens QRPharmacy and a logout action.
 * On start it runs a threat check; if the check returns true, it shows a non-cancelable alert
 * whose OK button ends the process. Logout takes two steps. First a GET goes to the logout
 * endpoint; on any successful reply, logout() queues a push sign-out for this device, wipes the
 * session, the shared preferences and three fragments' static lists, then starts LoginActivity in
 * a new task. A failed logout request only shows a toast and leaves the user signed in.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.mobichikitsa.ssl.SecurityUtil;

import app.parse.AppConstants;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PharmacyDashboard extends AppCompatActivity {

    /**
     * These are public and static: they are assigned in each onCreate and emptied by logout.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;

    LinearLayout menuLayout;

    /**
     * The reply body is not inspected, so any successful response counts as logged out.
     */
    private void handleLogoutResponse(String response) {
        logout();
    }

    private void onLogoutError(VolleyError error) {
        ToastUtil.makeText(PharmacyDashboard.this, "Failed To Logout.", Toast.LENGTH_LONG).show();
    }

    private void onLogoutClicked(View view) {
        requestLogout();
    }

    private void requestLogout() {
        StringRequest logoutRequest = new StringRequest(
                Request.Method.GET, "https://api.example/japi/logout",
                response -> handleLogoutResponse(response),
                error -> onLogoutError(error)) {
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                String token = "Bearer " + SessionManager.getToken();
                params.put("Authorization", token);
                return params;
            }
        };

        logoutRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(logoutRequest);
    }

    /**
     * The device id and bearer token are read here, while the request is built. The header
     * therefore still carries the token after logout() clears the session on the next line.
     */
    private void requestPushSignout() {
        String deviceId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        String authToken = "Bearer " + SessionManager.getToken();
        StringRequest signoutRequest = new StringRequest(
                Request.Method.POST, "https://api.example/japi/php/pushsignout",
                (Response.Listener<String>) response -> Log.e("Response", "signout -" + response),
                (Response.ErrorListener) error -> AppLog.error("SignoutError", "Error: " + error.getMessage())) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", authToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.DEVICE_ID, deviceId);
                params.put("type", "logout");
                params.put("language", "en");
                Log.e("signoutparam", "-" + params);
                return params;
            }
        };
        signoutRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(signoutRequest);
    }

    public void logout() {
        requestPushSignout();
        // The session is cleared only after requestPushSignout has captured the token, which is
        // why the sign-out request is built first.
        SessionManager.clearSession();
        // This removes every key in the MeetDocPref file, not only session keys; commit writes the
        // change synchronously.
        preferencesEditor.clear();
        preferencesEditor.commit();
        // These lists are static and survive the task being cleared, so they are emptied here
        // before the next login.
        MyListingsFragment.listings.clear();
        MessageFragment3.messages.clear();
        TripFragment.trips.clear();
        Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
        // CLEAR_TASK finishes this dashboard along with the rest of the task, so the method does
        // not call finish().
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void showAlertAndExit(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        // Being non-cancelable, the alert can't be dismissed by Back or by an outside tap; OK is
        // the only way out.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        // finish() alone would leave the process running; System.exit(0) ends it.
                        System.exit(0);
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.pharmacy_dashboard);

        boolean status = SecurityUtil.detectThreats();
        // The alert doesn't block, so onCreate carries on and wires up the screen underneath while
        // it is shown.
        if (status) {
            showAlertAndExit("Hooking Modules Detected. Exiting App");
        }

        preferences = this.getApplicationContext().getSharedPreferences("MeetDocPref", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        this.menuLayout = (LinearLayout) findViewById(R.id.layoutScanQRCode);
        TextView logoutImageView = (TextView) findViewById(R.id.imageViewLogout);
        logoutImageView.setVisibility(View.VISIBLE);
        menuLayout.setOnClickListener(v -> startActivity(new Intent(this, QRPharmacy.class)));
        logoutImageView.setOnClickListener(v -> onLogoutClicked(v));
    }
}
