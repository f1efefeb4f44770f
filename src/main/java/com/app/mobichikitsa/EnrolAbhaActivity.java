/*
 * Runs an ABHA screen with two paths, each made of POST requests queued through the application
 * instance and covered by one shared progress dialog. On the input layout, a consented
 * 12-character AADHAAR number is sent for enrolment. The returned transaction id leads to a
 * phone-and-OTP dialog, whose verification either returns an ABHA number with address suggestions
 * or switches the screen to the verify layout. On the verify layout, an identifier of the type
 * chosen in the spinner is validated and sent for an OTP, and the OTP dialog's value is posted
 * with the stored transaction id; a success result leaves the screen. The fields transactionId,
 * otp, resendCount and verified are shared by all these callbacks, so each request reads whatever
 * the latest response or dialog wrote.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.JsonUtils;
import util.SessionManager;
import app.util.ToastUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State passes between steps through fields rather than arguments: the dialogs write otp and
 * mobileNumber, responses write transactionId, and the request builders read them when Volley asks
 * for parameters.
 */
public class EnrolAbhaActivity extends AppCompatActivity {

    TextView submitView, resetView, editView;
    /**
     * Both icons are toggled together with the two layouts, so exactly one icon is visible.
     */
    ImageView submitIcon, verifiedIcon;
    CheckBox consentCheckBox;
    EditText aadhaarInput;
    EditText abhaInput;
    /**
     * showSubmitState and showVerifiedState each make one of these two layouts visible and hide
     * the other.
     */
    LinearLayout inputLayout, verifyLayout;
    Spinner typeSpinner;
    /**
     * True while the verify layout is shown; handleSubmitClick uses it to choose between the
     * identifier-OTP path and the AADHAAR enrolment path. It is a boxed Boolean, unboxed in that
     * if.
     */
    Boolean verified = false;
    /**
     * A single dialog reused by every request here: the caller shows it before queuing, and each
     * response or error listener dismisses it.
     */
    Dialog progressDialog;
    /**
     * transactionId holds the txnId from the latest sendOtp or enrollAadhaar response and is sent
     * back by verifyOtp and verifyAbhaEnrollment; otpSystem stays null until a radio button is
     * checked.
     */
    String aadhaarNumber,abhaNumber,mobileNumber,identifierType,otp,transactionId,otpSystem;
    /**
     * Resends made in the open OTP dialog. At 0, the next successful response opens a dialog;
     * above 0, a response only refreshes transactionId. The resend handlers cap it at 2.
     */
    int resendCount =0;
    /**
     * Created while the activity is constructed on the main thread, so the delayed runnables that
     * reveal the resend link run on the UI thread.
     */
    private Handler handler = new Handler();
    private RadioGroup radioGroup ;
    private RadioButton selectedRadio;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs a process-wide handler for uncaught exceptions; it is set again each time this
        // activity is created, replacing the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.activity_enrol_abha);
        aadhaarInput = findViewById(R.id.aadhaarInput);
        abhaInput = findViewById(R.id.abhaInput);
        consentCheckBox = findViewById(R.id.consentCheckBox);
        submitIcon = findViewById(R.id.submitIcon);
        verifiedIcon = findViewById(R.id.verifiedIcon);
        editView = findViewById(R.id.editView);
        resetView = findViewById(R.id.resetView);
        submitView = findViewById(R.id.submitView);
        resendCount =0;
        identifierType = abhaNumber;
        inputLayout = findViewById(R.id.inputLayout);
        verifyLayout = findViewById(R.id.verifyLayout);
        typeSpinner = findViewById(R.id.typeSpinner);
        radioGroup = findViewById(R.id.radioGroup);
        // Insertion order is kept, so spinner positions follow the put order: 0 ABHA Number, 1
        // ABHA Address, 2 AADHAAR, 3 Mobile. Keys are the type codes sent to the server; values
        // are the labels shown.
        Map<String, String> valueMap = new LinkedHashMap<String, String>();
        valueMap.put("abhaNo", "ABHA Number");
        valueMap.put("abhaAddress", "ABHA Address");
        valueMap.put("aadhaar", "AADHAAR");
        valueMap.put("mobile", "Mobile");

        // The labels are copied in map order, so labels.get(position) matches the row the adapter
        // shows at that position.
        List<String> labels = new ArrayList<String>(valueMap.values());

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item_layout, labels);
        typeSpinner.setAdapter(spinnerAdapter);
        // Built once here and shared by all requests in this screen.
        progressDialog = MeetDocApplication.createMessageDialog(EnrolAbhaActivity.this, getString(R.string.progress_message));

        // Maps the chosen label back to its key and reconfigures the single identifier field. ABHA
        // number and address get a text keyboard; AADHAAR and mobile get a numeric one. Any typed
        // value is cleared, so input entered for one type is not validated as another.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedLabel = labels.get(position);

                // Reverse lookup by label. The labels are distinct, so the first match is the only
                // one. Example: position 3 gives "Mobile", which maps to "mobile".
                for (Map.Entry<String, String> entry : valueMap.entrySet()) {
                    if (entry.getValue().equals(selectedLabel)) {
                        identifierType = entry.getKey();
                        break;
                    }
                }
                Log.e("type",identifierType);
                // The same key later selects the length rule that handleSubmitClick applies.
                switch (identifierType) {
                    case "abhaNo":
                        abhaInput.getText().clear();
                        abhaInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        abhaInput.setHint("Enter ABHA number");
                        break;
                    case "abhaAddress":
                        abhaInput.getText().clear();
                        abhaInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        abhaInput.setHint("Enter ABHA address"); break;
                    case "aadhaar":
                        abhaInput.getText().clear();
                        abhaInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        abhaInput.setHint("Enter AADHAAR number"); break;
                    case "mobile":
                        abhaInput.getText().clear();
                        abhaInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        abhaInput.setHint("Enter MOBILE number"); break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The checked radio's tag becomes otpSystem, sent by sendOtp and verifyOtp. If no radio is
        // ever checked, both requests leave that parameter out.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            selectedRadio = findViewById(checkedId);
            otpSystem = selectedRadio.getTag().toString();
            Log.e("radioButton.getTag() :",otpSystem);

        });

        // Click actions
        submitView.setOnClickListener(this::handleSubmitClick);
        // Reset returns to the input layout for AADHAAR enrolment; edit switches to the verify
        // layout for an existing identifier.
        resetView.setOnClickListener(this::showSubmitState);
        editView.setOnClickListener(this::showVerifiedState);
        // Submit is enabled only while the consent box is checked.
        consentCheckBox.setOnClickListener(v -> updateSubmitButton(v));

    }

    /**
     * Routes the one submit button by the verified flag. When not verified, it requires consent
     * and exactly 12 characters before starting AADHAAR enrolment. When verified, it checks the
     * identifier against the rule for its spinner type and, if that passes, requests an OTP.
     * Invalid input puts an error on the field and sends nothing.
     */
    private void handleSubmitClick(View v) {
        if (!verified) {
            if(consentCheckBox.isChecked()) {
                // Needs exactly 12 characters; 11 or 13 shows the field error and no request is
                // made.
                if(aadhaarInput.getText().toString().length()==12) {
                    aadhaarNumber = aadhaarInput.getText().toString().trim();
                    progressDialog.show();
                    enrollAadhaar();
                } else{
                    aadhaarInput.setError("Enter Valid AADHAAR Number");
                    aadhaarInput.requestFocus();
                }
            }
            else {
                consentCheckBox.setError("Please check the consent box");
                consentCheckBox.requestFocus();
            }
        } else {
            // Starts true; each failing case sets an error on abhaInput, focuses it and clears the
            // flag. A type with no case of its own goes through the default branch with no check.
            Boolean validate = true;
            switch (identifierType) {
                case "abhaAddress":{
                    if(abhaInput.getText().toString().isEmpty()){
                        abhaInput.setError("Enter ABHA Address");
                        abhaInput.requestFocus();
                        validate = false;
                    }
                    break;
                }
                case "abhaNo":{
                    // The ABHA number must be 8 to 18 characters inclusive: 7 fails, 8 and 18
                    // pass, 19 fails. The message lists further format rules, but only the length
                    // is tested here.
                    if (abhaInput.getText().toString().length() < 8 || abhaInput.getText().toString().length() > 18) {
                        abhaInput.setError("1. Minimum length - 8 characters\n2. Maximum length - 18 characters\n3. Special characters allowed - 1 dot (.) and/or 1 underscore (_)\n4. Special character dot and underscore should be in between. 5. Special characters cannot be in the beginning or at the end\n6. Alphanumeric - only numbers, only letters or any combination of numbers and letters is allowed.");
                        abhaInput.requestFocus();
                        validate = false;
                    }
                    else if(abhaInput.getText().toString().isEmpty()){
                        abhaInput.setError("Enter ABHA Number");
                        abhaInput.requestFocus();
                        validate = false;
                    }
                    break;
                }
                case "aadhaar":{
                    // AADHAAR needs exactly 12 characters, the same rule as on the enrolment path.
                    if(abhaInput.getText().toString().length()!=12) {
                        abhaInput.setError("Please Enter Valid AADHAAR Number");
                        abhaInput.requestFocus();
                        validate = false;
                    }
                    break;
                }
                case "mobile":{
                    // A mobile number needs exactly 10 characters, so 9 or 11 is rejected.
                    if(abhaInput.getText().toString().length()!=10){
                        abhaInput.setError("Please Enter Valid Phone Number");
                        abhaInput.requestFocus();
                        validate = false;
                    }
                    break;
                }
                default :
                    break;
            }
            if(validate) {
                // Stored trimmed. sendOtp reads it together with identifierType and otpSystem when
                // Volley builds the request body.
                abhaNumber = abhaInput.getText().toString().trim();
                progressDialog.show();
                sendOtp();
            }

        }
    }

    /**
     * Keeps the submit button's look and enabled state in step with the consent box.
     */
    private void updateSubmitButton(View v) {
        if(consentCheckBox.isChecked()){
            submitView.setBackground(getResources().getDrawable(R.drawable.enabled_button_background));
            submitView.setTextColor(getResources().getColor(R.color.enabled_text_color));
            submitView.setEnabled(true);
        } else {
            submitView.setBackground(getResources().getDrawable(R.drawable.disabled_button_background));
            submitView.setTextColor(getResources().getColor(R.color.disabled_text_color));
            submitView.setEnabled(false);
        }
    }

    /**
     * Returns to the input layout for AADHAAR entry. It unchecks consent, labels the button
     * "Submit", clears verified and resets the resend count, so the next submit takes the
     * enrolment path.
     */
    private void showSubmitState(View v) {
        submitIcon.setVisibility(View.VISIBLE);
        verifiedIcon.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        verifyLayout.setVisibility(View.GONE);
        submitView.setBackground(getResources().getDrawable(R.drawable.disabled_button_background));
        submitView.setTextColor(getResources().getColor(R.color.disabled_text_color));
        consentCheckBox.setChecked(false);
        submitView.setEnabled(true);
        submitView.setText("Submit");
        verified = false;
        resendCount =0;
    }

    /**
     * Shows the verify layout and sets verified, so the next submit validates the identifier and
     * requests an OTP; the resend count starts again at 0. The same steps appear inline where
     * enrolment verification ends without an ABHA number and where the address dialog is closed.
     */
    private void showVerifiedState(View v) {
        submitIcon.setVisibility(View.GONE);
        verifiedIcon.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.VISIBLE);
        submitView.setBackground(getResources().getDrawable(R.drawable.enabled_button_background));
        submitView.setTextColor(getResources().getColor(R.color.enabled_text_color));
        submitView.setEnabled(true);
        submitView.setText("Verify");
        verified = true;
        resendCount =0;
    }

    /**
     * Posts the identifier, its type and the optional OTP system. A non-empty txnId in the reply
     * is stored. With resendCount at 0 the OTP dialog opens; otherwise the dialog is already open
     * and the resend only needed the fresh transaction id.
     */
    private void sendOtp() {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/japi/sendOtp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // Parse the response
                            JSONObject jsonResponse = new JSONObject(response);
                            // An empty txnId counts as failure, and the raw response is then
                            // logged.
                            if(!(JsonUtils.getString(jsonResponse, "txnId").equalsIgnoreCase(""))){
                                transactionId = JsonUtils.getString(jsonResponse, "txnId");
                                ToastUtil.makeText(EnrolAbhaActivity.this, JsonUtils.getString(jsonResponse, "message"), Toast.LENGTH_SHORT).show();
                                // A resend calls this same method and raises resendCount right
                                // after queuing, within the same click on the main thread. A
                                // resend's response handled afterwards therefore sees a count of 1
                                // or 2 and does not open a second dialog.
                                if(resendCount ==0) {
                                    showAadhaarOtpDialog();
                                }
                            }else {
                                ToastUtil.makeText(EnrolAbhaActivity.this,"Please check the input details and try again.", Toast.LENGTH_SHORT).show();
                                Log.e("List", response);
                                progressDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(EnrolAbhaActivity.this,"Please check the input details and try again.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            // Timeouts, connection failures and HTTP error statuses all arrive here and get the
            // same generic message.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                progressDialog.dismiss();
                ToastUtil.makeText(EnrolAbhaActivity.this,"Please check the input details and try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Called when Volley builds the form body after the request is queued, so the
                // values come from the fields at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("abhaNo", abhaNumber);
                params.put("type", identifierType);
                if (otpSystem != null) {
                    params.put("otpSystem",otpSystem);
                }
                return params;
            }
        };
        // A 50-second timeout with zero retries: a POST that times out is reported through the
        // error listener rather than sent again. The 1.0 multiplier keeps the timeout unchanged.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * OTP dialog for the verify-layout path. Because it is not cancellable, back presses and
     * outside touches do not close it; only verify or the close icon do.
     */
    private void showAadhaarOtpDialog() {
        // Inflate the dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_otp, null);

        // Create the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_background_color)));
        dialog.setCancelable(false);
        // Find UI elements
        EditText otpInput = dialogView.findViewById(R.id.otpInput);
        Button verifyButton = dialogView.findViewById(R.id.verifyButton);
        ImageView closeButton = dialogView.findViewById(R.id.closeButton);
        TextView resendButton = dialogView.findViewById(R.id.resendButton);

        // The resend link stays hidden for the first 60000 ms (60 seconds), then this runnable
        // shows it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resendButton.setVisibility(View.VISIBLE);
            }
        }, 60000);

        resendButton.setOnClickListener(v -> {
            // Allows two resends: counts 0 and 1 pass and become 1 and 2, and at 2 the link is
            // hidden and the limit message shown. The link is also hidden while each resend waits
            // out its next 60 seconds.
            if(resendCount < 2) {
                resendButton.setVisibility(View.GONE);
                progressDialog.show();
                sendOtp();
                resendCount++;

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resendButton.setVisibility(View.VISIBLE);
                        }
                    }, 60000);

            }
            else{
                resendButton.setVisibility(View.GONE);
                ToastUtil.makeText(EnrolAbhaActivity.this,"Maximum resends reached",Toast.LENGTH_SHORT).show();
            }
        });
        // Set button click listeners
        verifyButton.setOnClickListener(v -> {
            // Order matters: empty input gets its own message before the length rule. Exactly 6
            // characters are accepted, so 5 or 7 get the 6-digit error.
            try {
            // Handle OTP verification
            if(otpInput.getText().toString().isEmpty()){
                    otpInput.setError("Please Enter OTP");
            }else if (otpInput.getText().toString().length() == 6) {
                    // The value goes into the otp field for verifyOtp's parameters. The dialog
                    // closes at once, and verifyOtp's listeners report the result.
                    otp = String.valueOf(otpInput.getText());
                    verifyOtp();
                    dialog.dismiss();
                    resendCount =0;
            } else {
                otpInput.setError("Please Enter 6-digit Valid OTP");
            }
            } catch (Exception e){

            }
        });

        // Closing abandons this OTP. The count is reset so the next successful sendOtp response
        // opens a fresh dialog.
        closeButton.setOnClickListener(v -> {
            dialog.dismiss();
            progressDialog.dismiss();
            resendCount =0;
        });

        // Show the dialog
        dialog.show();
    }

    /**
     * Dialog for the enrolment path, using the same layout as the OTP-only dialog but with its
     * phone field shown. Resend here repeats enrollAadhaar with the stored AADHAAR number instead
     * of sendOtp, under the same 60-second delay and two-resend limit.
     */
    private void showPhoneOtpDialog() {
        // Inflate the dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_otp, null);

        // Create the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_background_color)));
        dialog.setCancelable(false);

        EditText phoneInput = dialogView.findViewById(R.id.phoneInput);
        phoneInput.setVisibility(View.VISIBLE);
        // Find UI elements
        EditText otpInput = dialogView.findViewById(R.id.otpInput);
        Button verifyButton = dialogView.findViewById(R.id.verifyButton);
        ImageView closeButton = dialogView.findViewById(R.id.closeButton);
        TextView resendButton = dialogView.findViewById(R.id.resendButton);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resendButton.setVisibility(View.VISIBLE);
            }
        }, 60000);

        resendButton.setOnClickListener(v -> {
            if(resendCount < 2) {
                resendButton.setVisibility(View.GONE);
                progressDialog.show();
                // Handle resend action
                enrollAadhaar();

                // Raised after queuing, so the enrolment response for this resend finds a nonzero
                // count and does not open another phone dialog.
                resendCount++;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resendButton.setVisibility(View.VISIBLE);
                    }
                }, 60000);

            }
            else{
                resendButton.setVisibility(View.GONE);
                ToastUtil.makeText(EnrolAbhaActivity.this,"Maximum resends reached",Toast.LENGTH_SHORT).show();
            }
        });

        // Set button click listeners
        verifyButton.setOnClickListener(v -> {
            // Checks run in order: a phone number of exactly 10 characters, then a non-empty OTP,
            // then an OTP of exactly 6. Example: a 10-character phone with a 4-character OTP
            // reaches the last branch and shows the 6-digit error.
            try {
                // Handle OTP verification
                if (phoneInput.getText().toString().length() != 10) {
                    phoneInput.setError("Please Enter Valid Phone Number");
                }
                else if (otpInput.getText().toString().isEmpty()) {
                    otpInput.setError("Please Enter OTP");
                }
                else if (otpInput.getText().toString().length() == 6) {
                    // Both values go into fields read by verifyAbhaEnrollment. That method does
                    // not show the progress dialog itself, unlike verifyOtp, so it is shown here.
                    otp = String.valueOf(otpInput.getText());
                    mobileNumber = String.valueOf(phoneInput.getText());
                    progressDialog.show();
                    verifyAbhaEnrollment();
                    dialog.dismiss();
                    resendCount =0;
                } else {
                    otpInput.setError("Please Enter 6-digit Valid OTP");
                }
            } catch (Exception e){

            }
        });

        // Closing resets the count so a later successful enrolment response can open this dialog
        // again.
        closeButton.setOnClickListener(v -> {
            dialog.dismiss();
            progressDialog.dismiss();
            resendCount =0;
        });

        // Show the dialog
        dialog.show();
    }

    /**
     * Starts enrolment from an AADHAAR number, sending the session's bearer token. A non-empty
     * txnId is stored and, on the first attempt, opens the phone-and-OTP dialog; a resend's
     * response only refreshes the transaction id.
     */
    private void enrollAadhaar() {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/japi/abha/enroll",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // Parse the response
                            JSONObject jsonResponse = new JSONObject(response);
                            if (!(JsonUtils.getString(jsonResponse, "txnId").equalsIgnoreCase(""))) {
                                transactionId = JsonUtils.getString(jsonResponse, "txnId");
                                ToastUtil.makeText(EnrolAbhaActivity.this, JsonUtils.getString(jsonResponse, "message"), Toast.LENGTH_SHORT).show();
                                // Same guard as in sendOtp: resends from the phone dialog raise
                                // resendCount after queuing.
                                if(resendCount ==0) {
                                    showPhoneOtpDialog();
                                }
                            } else {
                                ToastUtil.makeText(EnrolAbhaActivity.this,"Please check the input details and try again.", Toast.LENGTH_SHORT).show();
                                Log.e("List", response);
                            }
                        } catch (JSONException e) {
                            // A JSON parse failure here shows a message; the progress dialog has
                            // already been dismissed.
                            ToastUtil.makeText(EnrolAbhaActivity.this,"Please check the input details and try again.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                progressDialog.dismiss();
                ToastUtil.makeText(EnrolAbhaActivity.this,"Please check the input details and try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            // The token is read each time Volley builds the headers, so the current session value
            // is sent.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+ SessionManager.getToken());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // aadhaarNumber is the trimmed value stored by handleSubmitClick; the type is
                // fixed for this endpoint.
                params.put("value", aadhaarNumber);
                params.put("type", "aadhaar");
                // Only the keys are logged; the values hold the AADHAAR number
                Log.e("params==>", params.keySet().toString());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Posts the OTP with the stored transaction id, the identifier type and the optional OTP
     * system. It shows the progress dialog itself, because the OTP dialog that calls it does not.
     */
    private void verifyOtp() {

        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/japi/verifyOtp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // Parse the response
                            JSONObject jsonResponse = new JSONObject(response);

                            (JsonUtils.getString(jsonResponse, "authResult").equalsIgnoreCase("success")? ToastUtil.makeText(EnrolAbhaActivity.this,JsonUtils.getString(jsonResponse,"message"), Toast.LENGTH_SHORT):ToastUtil.makeText(EnrolAbhaActivity.this,JsonUtils.getString(jsonResponse,"message"), Toast.LENGTH_SHORT)).show();
                            // The screen closes only when authResult is "success". Both branches
                            // show the server's message. Any other result keeps the user here.
                            if (JsonUtils.getString(jsonResponse, "authResult").equalsIgnoreCase("success")) {
                                // Leaves through the back dispatcher, which finishes this activity
                                // unless a registered callback handles back first.
                                getOnBackPressedDispatcher().onBackPressed();
                            }
                        } catch (JSONException e) {
                            ToastUtil.makeText(EnrolAbhaActivity.this, "Verification failed. Please check your details and try again.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("Error", error.toString());
                ToastUtil.makeText(EnrolAbhaActivity.this,"Verification failed. Please check your details and try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+ SessionManager.getToken());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This is the txnId that sendOtp stored most recently, so after a resend the
                // newest one is sent.
                params.put("txnId",transactionId);
                params.put("otp",otp);
                params.put("type", identifierType);
                if (otpSystem != null) {
                    params.put("otpSystem",otpSystem);
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Completes enrolment with the OTP, mobile number and transaction id. A reply with an ABHA
     * number fills the identifier field and offers address choices. A reply without one shows the
     * server's message and switches to the verify layout.
     */
    private void verifyAbhaEnrollment() {

        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/japi/abha/enrollment/verify",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            // Parse the response
                            JSONObject jsonResponse = new JSONObject(response);

                            // An empty abhaNo counts as no enrolment result and takes the else
                            // branch.
                            if (!(JsonUtils.getString(jsonResponse, "abhaNo").equalsIgnoreCase(""))) {
                                progressDialog.dismiss();
                                abhaInput.setText(JsonUtils.getString(jsonResponse, "abhaNo"));
                                ToastUtil.makeText(EnrolAbhaActivity.this, JsonUtils.getString(jsonResponse, "message"), Toast.LENGTH_SHORT).show();

                                // getJSONArray and getString throw JSONException when a key is
                                // absent, which lands in the catch below; the ABHA number set
                                // above stays in the field.
                                JSONArray jsonArray = jsonResponse.getJSONArray("abhaAddressList");
                                String[] abhaAddressList = new String[jsonArray.length()];
                                Log.e("txnId : ", jsonResponse.getString("txnId"));
                                Log.e("abhaAddressList : ", jsonResponse.getString("abhaAddressList"));
                                // Copied into an array for the ArrayAdapter; an empty list gives a
                                // dropdown with no suggestions.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    abhaAddressList[i] = jsonArray.getString(i);
                                }
                                // Passes the txnId from this response, not the stored
                                // transactionId field, to the address request.
                                showAbhaAddressDialog(jsonResponse.getString("txnId"), abhaAddressList);
                            }
                            else {
                                progressDialog.dismiss();
                                ToastUtil.makeText(EnrolAbhaActivity.this, JsonUtils.getString(jsonResponse, "message"),  Toast.LENGTH_SHORT).show();


                                submitIcon.setVisibility(View.GONE);
                                verifiedIcon.setVisibility(View.VISIBLE);
                                inputLayout.setVisibility(View.GONE);
                                verifyLayout.setVisibility(View.VISIBLE);
                                submitView.setBackground(getResources().getDrawable(R.drawable.enabled_button_background));
                                submitView.setTextColor(getResources().getColor(R.color.enabled_text_color));
                                submitView.setEnabled(true);
                                submitView.setText("Verify");
                                verified = true;
                                resendCount =0;
                            }

                        } catch (JSONException e) {
                            ToastUtil.makeText(EnrolAbhaActivity.this, "Verification failed. Please check your details and try again.",  Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Log.e("Error", error.toString());
                ToastUtil.makeText(EnrolAbhaActivity.this, "Verification failed. Please check your details and try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+ SessionManager.getToken());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Each of these three values was written by the phone dialog or the enrolment
                // response just before this request was queued.
                params.put("txnId",transactionId);
                params.put("otp",otp);
                params.put("mobile",mobileNumber);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Lets the user type an ABHA address or pick one from the suggestions, then posts it with the
     * given transaction id, marked as preferred.
     */
    private void showAbhaAddressDialog(String transactionId, String[] abhaAddressList) {
        // Inflate the dialog layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_abha_address_list, null);

        // Create the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // Not cancellable, so the address step ends only through submit or the close icon.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_background_color)));
        // Find the AutoCompleteTextView, Verify Button, and Close Button
        AutoCompleteTextView abhaAddressInput = dialogView.findViewById(R.id.abhaAddressInput);
        Button submitButton = dialogView.findViewById(R.id.verifyButton);
        ImageView closeButton = dialogView.findViewById(R.id.closeButton);

        // Set the adapter for the AutoCompleteTextView
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, abhaAddressList);
        abhaAddressInput.setThreshold(0);
        abhaAddressInput.setAdapter(adapter);

        // Set up the Verify button to handle selected address
        submitButton.setOnClickListener(v -> {
            // The try is needed for URLEncoder.encode, which declares
            // UnsupportedEncodingException.
            try {
                if (abhaAddressInput.getText().toString().isEmpty()) {
                    abhaAddressInput.setError("Please Enter ABHA address");
                    abhaAddressInput.requestFocus();
                } else {
                    progressDialog.show();
                    // All values travel in the query string. Only the typed address is
                    // URL-encoded, so an '@' in it becomes %40; the transaction id is appended as
                    // received.
                    Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/japi/addAbhaAddress?txnId=" + transactionId + "&abhaAddress=" + URLEncoder.encode(abhaAddressInput.getText().toString(), "UTF-8") + "&preferred=" + "1",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Any successful HTTP response is reported as success; the
                                    // body is not parsed.
                                    progressDialog.dismiss();
                                    ToastUtil.makeText(EnrolAbhaActivity.this, "Abha address has been added successfully.", Toast.LENGTH_SHORT).show();


                                }

                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            Log.e("Error", error.toString());
                            ToastUtil.makeText(EnrolAbhaActivity.this, "Failed, ABHA address not added", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Authorization", "Bearer " + SessionManager.getToken());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            // Empty, so the POST body carries no form fields.
                            Map<String, String> params = new HashMap<>();
                            return params;
                        }
                    };
                    // Same single-attempt, 50-second policy as the other requests.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0,
                            1.0f));
                    MeetDocApplication.getInstance().addRequestChecked(stringRequest);

                    // Dismissed straight after queuing, so the outcome is shown only by the
                    // listeners' toasts.
                    dialog.dismiss();
                }
            } catch (Exception e){

            }
        });

        // Set up the Close button to dismiss the dialog
        closeButton.setOnClickListener(v -> {
            // Skipping the address choice still moves the screen to the verify layout, with
            // verified set and the resend count cleared, the same steps as showVerifiedState.
            dialog.dismiss();

            submitIcon.setVisibility(View.GONE);
            verifiedIcon.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            verifyLayout.setVisibility(View.VISIBLE);
            submitView.setBackground(getResources().getDrawable(R.drawable.enabled_button_background));
            submitView.setTextColor(getResources().getColor(R.color.enabled_text_color));
            submitView.setEnabled(true);
            submitView.setText("Verify");
            verified = true;
            resendCount =0;
        });

        // Show the dialog
        dialog.show();
    }

}
