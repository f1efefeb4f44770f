/*
 * Lets the user write or edit a review with a rating and up to 250 characters of text. onCreate
 * fills the fields from intent extras and wires submit, which first checks the network.
 * submitReview then checks that the rating is nonzero and the text is non-empty, and POSTs both
 * together with the stored language code. Doctor and booking ids are sent only when the review id
 * is empty. A true status closes the screen; other statuses and errors leave it open with a dialog
 * or toast.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditReviewActivity extends BaseActivity {
    Intent intent;
    TextView submitButton;
    /**
     * Updated only by the rating listener for the label; the request reads the bar directly, so
     * this field never affects what is sent.
     */
    Float rating;
    TextView ratingLabel;
    TextView titleView;
    RatingBar ratingBar;
    Dialog progressDialog;
    EditText reviewInput;
    ImageView backButton;
    /**
     * reviewId must be non-null because getParams calls equalsIgnoreCase on it; an empty string
     * selects the branch that sends the doctor and booking ids.
     */
    String ratingValue, title, reviewId, reviewComments, doctorId, bookingId;

    /**
     * A connecting network counts as online too; when offline, a toast is shown here, so callers
     * only need to check the result.
     */
    private boolean isNetworkConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED ||
                networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.showToast(EditReviewActivity.this, getString(StringRes.noInternet));
            return false;
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        getWindow().setStatusBarColor(getResources().getColor(ColorRes.statusBar));
        setContentView(LayoutRes.activityEditReview);

        intent = getIntent();
        submitButton = findViewById(IdRes.submitButton);
        titleView = findViewById(IdRes.titleText);
        reviewInput = findViewById(IdRes.reviewInput);
        backButton = findViewById(IdRes.backButton);
        ratingLabel = findViewById(IdRes.ratingLabel);

        backButton.setVisibility(View.VISIBLE);
        ratingBar = findViewById(IdRes.ratingBar);
        submitButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(v -> {
            if (isNetworkConnected())
                submitReview();
        });
        submitButton.setText(getString(StringRes.submit).toUpperCase());
        submitButton.setTextColor(getColor(ColorRes.submitText));
        // Mirror the back arrow for right-to-left layouts
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);

        backButton.setOnClickListener(v -> onBackClick(v));

        if (intent != null) {
            title = intent.getStringExtra("Title");
            reviewId = intent.getStringExtra("ReviewId");
            reviewComments = intent.getStringExtra("ReviewComments");
            ratingValue = intent.getStringExtra("ReviewRating");
            doctorId = intent.getStringExtra("ReviewDoctorId");
            bookingId = intent.getStringExtra("ReviewBookingId");

            reviewInput.setText(reviewComments);
            // ReviewRating must be numeric text when present, or parseFloat throws during
            // onCreate; a null or empty value leaves the bar at its layout default.
            if (ratingValue != null && !ratingValue.equalsIgnoreCase("")) {
                ratingBar.setRating(Float.parseFloat(ratingValue));
                // For example, a rating of 4.5 shows as 4.5 followed by the localized out-of text
                // and 5.
                ratingLabel.setText(ratingValue + " " + getResources().getString(StringRes.outOf) + " 5");
            }
        }
        titleView.setText(title);

        // The label and the rating field are refreshed only by this rating-change listener. The value sent
        // is read from the bar itself.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
                rating = ratingBar.getRating();
                ratingLabel.setText(rating + " " + getResources().getString(StringRes.outOf) + " 5");
            }
        });

        // One dialog is created here and reused by every submit, which shows it and closes it in
        // both listeners.
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(StringRes.loading));
        // Text is capped at 250 characters, and the app-wide filter also applies to pasted text.
        reviewInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter,
                new InputFilter.LengthFilter(250)});

    }

    private void submitReview() {
        // String.valueOf(0f) is 0.0, so only an unset bar is rejected; any nonzero value such as
        // 0.5 passes.
        if (String.valueOf(ratingBar.getRating()).equalsIgnoreCase("0.0"))
            MeetDocApplication.showToast(EditReviewActivity.this, getString(StringRes.ratingRequired));
        else if (reviewInput.getText().toString().equalsIgnoreCase(""))
            MeetDocApplication.showToast(EditReviewActivity.this, getString(StringRes.reviewRequired));
        else {
            progressDialog.show();
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/japi/writeReview", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = JsonUtils.getString(jsonObject, "status");
                        String message = JsonUtils.getString(jsonObject, "message");
                        if (status.equalsIgnoreCase("true")) {
                            MeetDocApplication.showToast(EditReviewActivity.this, getResources().getString(StringRes.reviewSaved));
                            finish();
                        } else if (status.equalsIgnoreCase("error")) {
                            // The error branch reads message with getString, which throws when the
                            // key is absent, and the catch then shows the generic error toast; the
                            // false branch uses the JsonUtils value instead.
                            MeetDocApplication.showInfoDialog(EditReviewActivity.this, getResources().getString(StringRes.alertTitle), jsonObject.getString("message"));
                        } else if (status.equalsIgnoreCase("false")) {
                            MeetDocApplication.showInfoDialog(EditReviewActivity.this, getResources().getString(StringRes.alertTitle), message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures keep the screen open with a generic toast so the user can
                        // retry.
                        ToastUtil.makeText(EditReviewActivity.this, getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.error("Error", "Error: " + error.getMessage());
                    progressDialog.cancel();
                    progressDialog.dismiss();
                    ToastUtil.makeText(EditReviewActivity.this, getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("review_id", reviewId);
                    params.put("review", reviewInput.getText().toString());
                    // Sent as float text, for example 4.0 for four stars.
                    params.put("rating", String.valueOf(ratingBar.getRating()));

                    SharedPreferences langPrefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                    // Falls back to en when no language was stored in LangPref.
                    String langCode = langPrefs.getString("language_code", "en");
                    params.put("language", langCode);

                    // A non-empty review id sends blank doctor and reservation ids, so the server
                    // gets only the review id together with the new text and rating.
                    if (reviewId.equalsIgnoreCase("")) {
                        params.put("doctor_id", doctorId);
                        params.put("reservation_id", bookingId);
                    } else {
                        params.put("doctor_id", "");
                        params.put("reservation_id", "");
                    }
                    Log.e("parameters", " editreview api " + params.toString());

                    return params;
                }
            };
            // 20 second timeout and no retries, so a slow submit is not posted twice.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            MeetDocApplication.getInstance().addRequestChecked(request);
        }
    }
}
