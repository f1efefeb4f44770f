/*
 * Scans an appointment QR code, reads the booking id from its JSON, posts it to the
 * booking-details endpoint and opens BookingDetails with the first booking returned. The scan
 * callback set up in onCreate parses the code, calls fetchBookingDetails and then pauses the
 * camera, so one code is handled until the view is tapped, the activity resumes or permission is
 * granted. The response listener rebuilds the shared results list with one string map per booking,
 * then starts BookingDetails and finishes this activity. Parse and network failures end in a toast
 * with the scanner still paused, while a status other than "true" ends with no message.
 */
package com.app.mobichikitsa;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRScanner extends androidx.appcompat.app.AppCompatActivity {

    private DecoratedBarcodeView barcodeView;

    private ImageView torchIcon;

    /**
     * Holds whether the next tap turns the light on; starting true, the first tap switches the
     * torch on and shows flashOn, and each tap flips it.
     */
    private boolean torchOn = true;

    /**
     * Raw list of HashMap<String, String>, one entry per booking in the latest successful
     * response; only its first element is passed on.
     */
    List results=new ArrayList();

    private void fetchBookingDetails(String bookingId) {
        // A POST whose form body comes from getParams; the listener parses the reply and navigates
        // when the response is delivered.
        Request bookingRequest = new StringRequest(Request.Method.POST, "https://api.healthapp.example/japi/getBookingDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseBookingDetails(response);
            }

            public void parseBookingDetails(String bookingDetailsResponse) {
                try {
                    JSONObject json = new JSONObject(bookingDetailsResponse);
                    String status = JsonUtils.getString(json, "status");
                    // Only "true", in any case, counts as success; any other status skips parsing
                    // and navigation and shows nothing.
                    if (status.equalsIgnoreCase("true")) {
                        JSONArray jsonArray = json.getJSONArray("result");
                        // Clearing first keeps bookings from an earlier response out of the list,
                        // so index 0 below comes from this response.
                        results.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every value goes in as a string via JsonUtils.getString, giving a
                            // flat String-to-String map that can be sent as a Serializable extra.
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            JSONObject apptObj = jsonArray.getJSONObject(i);
                            hashMap.put("booking_id", JsonUtils.getString(apptObj, "booking_id"));
                            hashMap.put("orderstatus", JsonUtils.getString(apptObj, "orderstatus"));
                            hashMap.put("doctor_id", JsonUtils.getString(apptObj, "doctor_id"));
                            // Each map's USER_ID, user_name and user_image always describe the
                            // other party. For a doctor that is the user; for any other user type
                            // it is the doctor. The type is compared without case, as the
                            // login screens store it ("doctor" or the server's "Doctor").
                            if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                                hashMap.put(AppConstants.USER_ID, JsonUtils.getString(apptObj, "user_id"));
                                hashMap.put("user_name", JsonUtils.getString(apptObj, "user_name"));
                                hashMap.put("user_image", JsonUtils.getString(apptObj, "user_image"));
                            } else {
                                hashMap.put(AppConstants.USER_ID, JsonUtils.getString(apptObj, "doctor_id"));
                                hashMap.put("user_name", JsonUtils.getString(apptObj, "doctor_name"));
                                hashMap.put("user_image", JsonUtils.getString(apptObj, "doctor_image"));
                            }
                            hashMap.put("speciality", JsonUtils.getString(apptObj, "speciality"));
                            hashMap.put("location", JsonUtils.getString(apptObj, "location"));
                            hashMap.put(AppConstants.PATIENT_ID, JsonUtils.getString(apptObj, AppConstants.PATIENT_ID));
                            hashMap.put(AppConstants.APPOINTMENT_ID, JsonUtils.getString(apptObj, AppConstants.APPOINTMENT_ID));
                            hashMap.put("booking_date", JsonUtils.getString(apptObj, "booking_date"));
                            hashMap.put("slot_type", JsonUtils.getString(apptObj, "slot_type"));
                            // booking_reason is stored as JSON array text: an array is kept as its
                            // string form, such as ["fever","cough"], while an absent, null or
                            // non-array value becomes "[]". The empty-string default remains only
                            // if reading the value throws.
                            String patientSymptoms = "";
                            if (apptObj.has("booking_reason")
                                    && !apptObj.isNull("booking_reason")) {
                                try {
                                    Object reason = apptObj.get("booking_reason");
                                    if (reason instanceof JSONArray) {
                                        patientSymptoms = reason.toString();
                                    } else {
                                        patientSymptoms = new JSONArray().toString();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {

                                patientSymptoms = new JSONArray().toString();
                            }
                            hashMap.put("booking_reason", patientSymptoms);
                            hashMap.put("time", JsonUtils.getString(apptObj, "time"));
                            hashMap.put("status", JsonUtils.getString(apptObj, "status"));
                            hashMap.put("last_message", JsonUtils.getString(apptObj, "last_message"));
                            hashMap.put("chat_id", JsonUtils.getString(apptObj, "chat_id"));
                            hashMap.put("currency", JsonUtils.getString(apptObj, "currency"));
                            hashMap.put("policy_name", JsonUtils.getString(apptObj, "policy_name"));
                            hashMap.put(AppConstants.ATTRIBUTE_ONE, JsonUtils.getString(apptObj, AppConstants.ATTRIBUTE_ONE));
                            hashMap.put(AppConstants.ATTRIBUTE_TWO, JsonUtils.getString(apptObj, AppConstants.ATTRIBUTE_TWO));
                            hashMap.put("content", JsonUtils.getString(apptObj, "content"));
                            hashMap.put("grand_total", JsonUtils.getString(apptObj, "grand_total"));
                            hashMap.put("doctor_fees", JsonUtils.getString(apptObj, "doctor_fees"));
                            hashMap.put("sitefees", JsonUtils.getString(apptObj, "sitefees"));
                            hashMap.put("tax", JsonUtils.getString(apptObj, "tax"));
                            hashMap.put("currencycode", JsonUtils.getString(apptObj, "currencycode"));
                            hashMap.put("convertedcurrencycode", JsonUtils.getString(apptObj, "convertedcurrencycode"));
                            hashMap.put("price", JsonUtils.getString(apptObj, "price"));
                            hashMap.put("isvideo", JsonUtils.getString(apptObj, "isvideo"));
                            results.add(hashMap);

                        }

                        // Only the first booking is forwarded, under "ValuesBookingDetails", with
                        // the fragment status fixed to "Current". If the result array is empty,
                        // get(0) throws and the catch below shows the generic error. finish()
                        // removes the scanner, so back does not return to it.
                        Intent intent=new Intent(QRScanner.this, BookingDetails.class);
                        intent.putExtra("ValuesBookingDetails", (Serializable) results.get(0));
                        intent.putExtra("FragmentStatus", "Current");
                        startActivity(intent);
                        finish();


                    }

                } catch (Exception e) {
                    // Catches JSON errors and the index error from an empty result alike, each
                    // mapped to the same generic message.
                    ToastUtil.makeText(QRScanner.this, getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and error statuses all give the generic toast; the
                // scanner stays paused until the view is tapped.
                AppLog.error("ErrorResponse", "Error: " + error.getMessage());
                ToastUtil.makeText(QRScanner.this, getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                // The session token is read when Volley builds the headers and sent as a bearer
                // credential.
                header.put("Authorization", "Bearer " + SessionManager.getToken());
                return header;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley reads these when it builds the form-encoded body. User id and type come
                // from the session; the language code comes from the "LangPref" preferences and
                // falls back to "en" when none is stored.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.USER_ID, SessionManager.getUserId());
                params.put("type", SessionManager.getUserType());
                params.put("booking_id", bookingId);
                params.put("language", getSharedPreferences("LangPref", MODE_PRIVATE).getString("language_code", "en"));
                return params;
            }
        };

        // A 20-second timeout with zero retries means one attempt; a timeout goes to the error
        // listener.
        bookingRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, // timeout in milliseconds
                0,     // no retries
                1f    // backoff multiplier
        ));
        MeetDocApplication.getInstance().addRequestChecked(bookingRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the process-wide default handler for uncaught exceptions, bound to this
        // activity, replacing any set earlier.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(QRScanner.this));

        setContentView(LayoutRes.qrScanner);

        barcodeView = findViewById(IdRes.barcodeView);
        torchIcon = findViewById(IdRes.torchIcon);

        // Limit scanner to QR codes only
        barcodeView.getBarcodeView().setDecoderFactory(
                new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));

        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String scannedData = result.getText();
                Log.e("QRScanner", "Scanned Value: " + scannedData);

                try {
                    JSONObject json = new JSONObject(scannedData);
                    // The scan must be a JSON object holding patientDetails.patientUId and
                    // appointmentDetails.bookingId; a missing key or wrong type throws and shows
                    // the invalid-code toast. Example:
                    // {"patientDetails":{"patientUId":"P1"},"appointmentDetails":{"bookingId":42}}
                    // logs both values and calls fetchBookingDetails("42").
                    JSONObject patientDetails = json.getJSONObject("patientDetails");
                    JSONObject appointmentDetails = json.getJSONObject("appointmentDetails");

                    String patientUid = patientDetails.getString("patientUId");
                    int bookingId = appointmentDetails.getInt("bookingId");

                    Log.e("QRScanner", "Patient UID: " + patientUid);
                    Log.e("QRScanner", "Booking ID: " + bookingId);

                    // The integer id is turned back into its decimal string because the form
                    // parameters are strings.
                    fetchBookingDetails(""+bookingId);

                } catch (Exception e) {
                    Log.e("QRScanner", "Error parsing JSON: " + e.getMessage());
                    ToastUtil.makeText(QRScanner.this, "Invalid QR Code", Toast.LENGTH_SHORT).show();
                }

                // Runs after both paths; the booking request is asynchronous, so pausing here does
                // not cancel it.
                barcodeView.pause();  // Stop scanner after one scan
            }
        });

        torchIcon.setOnClickListener(v -> {
            if (torchOn) {
                barcodeView.setTorchOn();
                torchIcon.setImageResource(DrawableRes.flashOn);
            } else {
                barcodeView.setTorchOff();
                torchIcon.setImageResource(DrawableRes.flashOff);
            }
            torchOn = !torchOn;
        });

        // Tapping the camera view restarts decoding after the scan callback paused it.
        barcodeView.setOnClickListener(this::resumeScanner);

        // Check camera permission
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            // Code 123 must match the check in onRequestPermissionsResult, which resumes the
            // camera only for this request.
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 123);
        }
    }

    private void resumeScanner(View v) {
        barcodeView.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        // Releases the camera before the activity leaves the foreground; onResume reopens it.
        barcodeView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, a denial or another request code all fall to the toast,
        // leaving the scanner stopped.
        if (requestCode == 123 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        } else {
            ToastUtil.makeText(this, "Camera permission is required.", Toast.LENGTH_SHORT).show();
        }
    }
}
