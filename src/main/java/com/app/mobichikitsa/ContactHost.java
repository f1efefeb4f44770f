/*
 * Lets a guest send a message to a listing's host about a planned booking. onCreate reads the
 * booking data from intent extras, shows host name, photo, dates and guest count, and keeps the
 * values in fields. When Send is tapped with a non-blank message, sendContactMessage builds a POST
 * whose params are read from those fields at request time, so they must be set before sending. The
 * reply's status then decides whether to close the screen or show the server's message.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import util.SessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactHost extends BaseActivity {
    TextView hostNameView;
    ImageView backButton;
    ImageView hostImage;
    EditText messageInput;
    TextView sendButton, dateView, guestsView;

    /**
     * Booking values from the intent, sent unchanged to the server; bookingTime stays empty unless
     * the booking is hourly.
     */
    String spareText = "", spareMessage = "", guestCount = "", totalDays = "", durationType = "", bookingTime = "";

    String startDate, endDate;
    String logTag = "ContactHost";
    HashMap hostDetails = new HashMap();
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_contact_host);
        MeetDocApplication.showLoadingDialog(this);
        messageInput = findViewById(R.id.message_input);
        hostNameView = findViewById(R.id.host_name);
        dateView = findViewById(R.id.date);
        hostImage = findViewById(R.id.host_image);
        backButton = findViewById(R.id.back_button);
        sendButton = findViewById(R.id.send_btn);
        guestsView = findViewById(R.id.guests);
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);

        // The start and end dates must be MM/dd/yyyy strings, since both the display parse and the
        // server params rely on that format.
        startDate = getIntent().getExtras().getString("start_date");
        endDate = getIntent().getExtras().getString("end_date");
        guestCount = getIntent().getExtras().getString("guest_count");
        hostDetails = (HashMap) getIntent().getExtras().get(AppConstants.EXTRA_DATA);
        totalDays = String.valueOf(getIntent().getExtras().getInt("total_days"));
        durationType = getIntent().getExtras().getString("duration_type");
        // The booking time is read only when the duration type is exactly "perhour", the same test
        // getParams uses before adding it.
        if (durationType.equals("perhour"))
            bookingTime = getIntent().getExtras().getString("booking_timing");

        Log.d(logTag, "detailMap: " + hostDetails);
        MeetDocApplication.hideKeyboard(this, findViewById(R.id.ll));
        backButton.setOnClickListener(view -> finish());
        sendButton.setOnClickListener(view -> onSendClicked(view));
        messageInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});


        Date s_date = null;
        Date e_date = null;
        // A date that does not parse is logged and leaves its Date null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            s_date = dateFormat.parse(startDate);
            e_date = dateFormat.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        hostNameView.setText((String) hostDetails.get("host_name"));
        // Hourly bookings show the start date and time slot; other bookings show start and end
        // dates, each converted to day-start seconds and formatted in UTC.
        if (durationType.equalsIgnoreCase("perhour"))
            dateView.setText(MeetDocApplication.formatUtc(MeetDocApplication.getDayStartSeconds(s_date), "MM/dd/yyyy") + " - " + bookingTime);
        else
            dateView.setText(MeetDocApplication.formatUtc(MeetDocApplication.getDayStartSeconds(s_date), "MM/dd/yyyy") + " - " + MeetDocApplication.formatUtc(MeetDocApplication.getDayStartSeconds(e_date), "MM/dd/yyyy"));
        guestsView.setText(guestCount + getString(R.string.guests));

        Picasso.get()
                .load((String) hostDetails.get("image_url"))
                .placeholder(R.mipmap.ic_placeholder)
                .fit()
                .centerCrop()
                .into(hostImage);

        // The sending dialog names the host, so it is built only after hostDetails is read.
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.msg_sending) + " " + (String) hostDetails.get("host_name"));
        MeetDocApplication.setMaxLength(messageInput, 500);
    }

    /**
     * A trimmed empty message only sets a field error and sends nothing; otherwise the send button
     * stays disabled until a reply or error re-enables it, blocking duplicate posts.
     */
    private void onSendClicked(View v) {
        MeetDocApplication.disableViewTemporarily(sendButton);
        MeetDocApplication.hideKeyboardForActivity(this);
        String message = messageInput.getText().toString().trim();

        if (message.length() == 0) {
            messageInput.setError(getResources().getString(R.string.enter_message));
        } else {
            sendButton.setEnabled(false);
            progressDialog.show();
            sendContactMessage(message);
        }


    }

    /**
     * Posts the message with the booking details and a bearer token; the reply handler parses a
     * JSON body with "status" and "message" fields.
     */
    private void sendContactMessage(final String message) {
        Request jsonObjectRequest = new StringRequest(Request.Method.POST, "https://backend.example/japi/php/contacthost", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    Log.d(logTag, "onResponse: " + response);
                    JSONObject responseObject = new JSONObject(response);
                    String res = "", message = "";
                    res = JsonUtils.getString(responseObject, "status");
                    message = JsonUtils.getString(responseObject, "message");
                    // Both "true" and "false" are treated as final: the server message is toasted,
                    // the input cleared and the screen closed.
                    if (res.equalsIgnoreCase("true") || res.equalsIgnoreCase("false")) {
                        MeetDocApplication.showToast(ContactHost.this, message);
                        messageInput.setText("");
                        finish();
                    } else if (res.equalsIgnoreCase("error")) {
                        // An "error" status opens a message dialog only if no shared dialog is
                        // already showing, so repeated errors do not stack dialogs.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                            MeetDocApplication.showMessageDialog(ContactHost.this, message);
                    }
                    // Any other status only re-enables sending, with no message shown.
                    sendButton.setEnabled(true);
                } catch (JSONException e) {
                    // A reply that is not valid JSON leaves the outcome unknown, so sending is
                    // re-enabled and the user is told the send was not confirmed.
                    e.printStackTrace();
                    sendButton.setEnabled(true);
                    MeetDocApplication.showToast(ContactHost.this, "Could not confirm that the message was sent.");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    sendButton.setEnabled(true);
                    MeetDocApplication.showToast(ContactHost.this, "Could not confirm that the message was sent.");
                } catch (Exception e) {
                    e.printStackTrace();
                    sendButton.setEnabled(true);
                    MeetDocApplication.showToast(ContactHost.this, "Could not confirm that the message was sent.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures re-enable sending and close the dialog so the user can
                // try again.
                sendButton.setEnabled(true);
               progressDialog.dismiss();
                MeetDocApplication.showToast(ContactHost.this, getString(R.string.noserver_connection_toast));
            }
        }) {

            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                // Every request carries the session token as a bearer credential.
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @Override
            protected Map getParams() {
                // Field values are read when Volley builds the body, not when the request object
                // is created.
                Map params = new HashMap();
                params.put("user_id", SessionManager.getUserId());
                params.put("host_id", (String) hostDetails.get("host_id"));
                params.put("message", message);
                params.put("list_id", (String) hostDetails.get("list_id"));
                params.put("start_date", startDate);
                params.put("end_date", endDate);
                params.put("guest_count", guestCount);
                params.put("duration_type", durationType);
                // "bookingtime" is sent only for hourly bookings.
                if (durationType.equals("perhour"))
                    params.put("bookingtime", bookingTime);
                Log.d(logTag, "getParams: " + params);
                return params;
            }
        };
        // 20-second timeout and zero retries, so a slow reply does not post the same message
        // again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(jsonObjectRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the dialog shown again on resume; the receiver is unregistered while the
        // screen is paused.
        MeetDocApplication.unregisterNetworkReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.showLoadingDialog(this);
    }
}
