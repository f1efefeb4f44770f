/*
 * Lets a user recover an account by email, phone number or patient ID (PUID) with a security
 * question. The type spinner sets lookupType, and the submit listener in onCreate uses it to pick
 * a path. Email and phone go to sendForgotPasswordRequest, which ends the screen on success. PUID
 * goes to submitPuidRequest; on success it opens the reset dialog, whose submit calls
 * resetPassword. Every path shows the one shared progressDialog before its Volley request and
 * dismisses it in each callback.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPassword extends BaseActivity implements View.OnClickListener {

    TextView titleView,submitView;
    ImageView backButton,passwordToggleIcon;
    EditText patientIdInput,answerInput;
    Spinner typeSpinner,questionSpinner;
    Dialog progressDialog;
    /**
     * Read from the "type" intent extra in onCreate. setupTypeSpinner leaves out the PUID option
     * when it equals "doctors".
     */
    String userType = "";
    /**
     * Set by the question spinner to the chosen label, trailing " ?" included, and read when the
     * PUID request builds its parameters.
     */
    String securityQuestion = "";
    /**
     * Holds "puid", "email" or "phoneno" once the type spinner reports a selection. While it is
     * still empty, the submit switch matches no case and a tap does nothing.
     */
    String lookupType="";
    RelativeLayout puidLayout;
    /**
     * Tracks whether answerInput shows its text, so each tap of the eye icon flips to the other
     * state.
     */
    Boolean passwordVisible =  false;

    /**
     * Only reports: it logs when connected and toasts the no-connection message otherwise. A
     * network still CONNECTING counts as connected. Used after a failed forgot-password request so
     * the user can tell a server error from being offline.
     */
    private void checkNetwork()
    {

        ConnectivityManager cm =
                (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                (activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                activeNetwork.getState() == NetworkInfo.State.CONNECTING);

        if (isConnected)
        {

            Log.v("we are connected","we are connected");
        }
        else
        {
            MeetDocApplication.showToast(ForgotPassword.this,getString(R.string.no_internet_connection));
        }

    }

    private void onBackClicked(View view) {
        // Disables the back button briefly before finishing, so a quick second tap has nothing to
        // act on.
        MeetDocApplication.disableViewTemporarily(backButton);
        finish();
    }
    /**
     * Switches the answer field between visible and masked text and swaps the eye icon to match
     * the new state.
     */
    private void togglePasswordVisibility(View view) {
        if (!passwordVisible) {
            passwordVisible = true;
            answerInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordToggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_open_eye));
        } else {
            passwordVisible = false;
            answerInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_hide_eye));
        }
        // Changing the input type can move the cursor, so it is put back at the end of the typed
        // answer.
        answerInput.setSelection(answerInput.getText().length());
    }




    /**
     * Posts the trimmed email or phone number with lookupType and the app language. Status "true"
     * toasts the server message and closes the screen. Status "false" shows the message in an
     * alert. Any other status only dismisses the progress dialog.
     */
    private void sendForgotPasswordRequest(final String value) {
        StringRequest jsonObjReq = new StringRequest(
                Request.Method.POST,
                "https://api.example/japi/forgotpassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject json = new JSONObject(response);
                            String status = JsonUtils.getString(json, "status");
                            String message = JsonUtils.getString(json, "message");
                            // Status is compared without case, so "TRUE" and "True" also count as
                            // success.
                            if (status.equalsIgnoreCase("true")) {
                                Log.v("Registered successfully","Successss");
                                MeetDocApplication.showToast(ForgotPassword.this, message);
                                finish();

                            } else if (status.equalsIgnoreCase("false")) {
                                MeetDocApplication.showAlert(ForgotPassword.this, getString(R.string.failed), message);
                            }
                            // Runs after both branches, including after finish() has been
                            // requested, so the dialog never outlives the request.
                            progressDialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.makeText(ForgotPassword.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.v("Volley Error", "onErrorResponse");
                        ToastUtil.makeText(ForgotPassword.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        // After a failure, also tells the user when there is no connection.
                        checkNetwork();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_LOGIN, value);
                params.put("type", lookupType);
                // The language comes from the "LangPref" preferences and falls back to "en" when
                // none was saved.
                SharedPreferences sharedPreferences = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String language = sharedPreferences.getString("language_code", "en");
                params.put("language", language);

                AppLog.debug("parameters", "parameters==" + params);
                return params;
            }
        };

        // 20 000 ms timeout, 0 retries and backoff multiplier 1, so a timed-out POST is never sent
        // a second time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1f));
        MeetDocApplication.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Checks the PUID, security question and answer with the server. On status "true" it opens the
     * new-password dialog. Any other status shows the server message as a failure alert.
     */
    private void submitPuidRequest() {
        StringRequest jsonObjReq = new StringRequest(
                Request.Method.POST,
                "https://api.example/japi/getForgetPasswordUsingPuid",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String status = JsonUtils.getString(json, "status");
                            if (status.equalsIgnoreCase("true")) {
                                AppLog.debug("Response", "response==" + json);
                                // showResetPasswordDialog dismisses the progress dialog too, so
                                // the second dismiss on the next line has nothing left to close.
                                showResetPasswordDialog();
                                progressDialog.dismiss();

                            } else {
                                String message = JsonUtils.getString(json, "message");
                                progressDialog.dismiss();
                                MeetDocApplication.showAlert(ForgotPassword.this, getString(R.string.failed), message);
                            }
                        } catch (Exception e) {
                            ToastUtil.makeText(ForgotPassword.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.makeText(ForgotPassword.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        Log.v("Volley Error", "onErrorResponse");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Reads the raw field text, not the trimmed copy validated in the submit listener,
                // so surrounding spaces are sent as typed.
                params.put("patientId", patientIdInput.getText().toString());
                params.put("securityAnswer", answerInput.getText().toString());
                // Sent without the list's " ?", as SignUpActivity stored the question.
                params.put("securityQuestion", securityQuestion.replace(" ?", ""));
                // the security answer is not written to the log
                AppLog.debug("parameters", "parameters==" + params.keySet());
                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1f));
        MeetDocApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Builds a dialog with two password fields. Only when both strings are equal does it close,
     * show progress and call resetPassword. Otherwise an error is set on the confirm field and the
     * dialog stays open for another try.
     */
    private void showResetPasswordDialog() {
        progressDialog.dismiss();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_reset_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPassword.this);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Gives the dialog window a white background. getWindow() is used after create(), when the
        // window exists.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));

        EditText newPassword = (EditText) view.findViewById(R.id.new_password);
        EditText confirmNewPassword = (EditText) view.findViewById(R.id.confirm_new_password);
        Button submit = (Button) view.findViewById(R.id.submit);
        ImageView close = (ImageView) view.findViewById(R.id.close_popup);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact string comparison: "abc1" and "abc1 " do not match.
                if (newPassword.getText().toString().equals(confirmNewPassword.getText().toString())) {
                    dialog.dismiss();
                    progressDialog.show();
                    resetPassword(newPassword.getText().toString());
                } else {
                    confirmNewPassword.setError("Password is not matched.");
                    confirmNewPassword.setFocusable(true);
                }
            }
        });

        // Closing drops both dialogs and leaves the user on the forgot-password screen with the
        // PUID and answer still filled in.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                progressDialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the new password together with the patient ID, read again from the input field at send
     * time. On status "true" it toasts and leaves the screen. Otherwise it shows the server
     * message in an alert.
     */
    public void resetPassword(final String password) {
        StringRequest jsonObjReq = new StringRequest(
                Request.Method.POST,
                "https://api.example/japi/getResetPassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            AppLog.debug("Response", "response==" + json);
                            if (JsonUtils.getString(json, "status").equalsIgnoreCase("true")) {
                                MeetDocApplication.showToast(ForgotPassword.this, "Password update Successfully!");
                                progressDialog.dismiss();
                                // Goes back through the back-press dispatcher, so leaving the
                                // screen follows the same route as a back press.
                                getOnBackPressedDispatcher().onBackPressed();
                            } else {
                                progressDialog.dismiss();
                                MeetDocApplication.showAlert(ForgotPassword.this, getString(R.string.failed), JsonUtils.getString(json, "message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.makeText(ForgotPassword.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.makeText(ForgotPassword.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        Log.v("Volley Error", "onErrorResponse");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", patientIdInput.getText().toString());
                params.put("password", password);
                // the new password is not written to the log
                AppLog.debug("parameters", "parameters==" + params.keySet());
                return params;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1f));
        MeetDocApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * All click handling goes through the lambdas set in onCreate, so this interface method is
     * left empty.
     */
    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions on every thread, not
        // just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_forgot_password);

        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        patientIdInput = (EditText) findViewById(R.id.phone_num_edit);


        // Must be assigned before setupTypeSpinner runs at the end of onCreate, because that
        // method chooses its option list from this value.
        userType = getIntent().getStringExtra("type");
        Log.e("type-->", userType);
        submitView = (TextView) findViewById(R.id.submit_text);
        submitView.setText(getResources().getString(R.string.submit).toUpperCase());
        backButton.setVisibility(View.VISIBLE);

        questionSpinner = (Spinner) findViewById(R.id.spinner_security_question);
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        passwordToggleIcon = (ImageView) findViewById(R.id.password_toggle_icon);
        answerInput = (EditText) findViewById(R.id.answer_edit);
        puidLayout = (RelativeLayout) findViewById(R.id.puid_layout);

        // A single dialog instance, shown and dismissed by all three request methods and the reset
        // dialog.
        progressDialog = MeetDocApplication.createMessageDialog(this,this.getString(R.string.loading));


        // Set Listener
        submitView.setOnClickListener(v -> {
            // The submit view is disabled briefly so a double tap does not queue two requests.
            MeetDocApplication.disableViewTemporarily(submitView);
            // Trimmed once here. The email and phone paths send this trimmed value, while the PUID
            // path only checks that it is non-empty.
            String input = patientIdInput.getText().toString().trim();
            Log.e("selectedValue ", lookupType);
            // For example, with "Phone" selected and input "98765", the phoneno case rejects it
            // for length and no request is sent.
            switch (lookupType) {
                case "puid":
                    if (input.isEmpty()) {
                        MeetDocApplication.showToast(ForgotPassword.this, "Please Enter PUID.");
                        return;
                    }
                    progressDialog.show();
                    submitPuidRequest();
                    break;

                case "email":
                    if (input.isEmpty()) {
                        MeetDocApplication.showToast(ForgotPassword.this, getString(R.string.enter_email));
                        return;
                    }
                    if (!Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                        MeetDocApplication.showToast(ForgotPassword.this, getString(R.string.enter_valid_emailid));
                        return;
                    }
                    progressDialog.show();
                    sendForgotPasswordRequest(input);
                    break;

                case "phoneno":
                    if (input.isEmpty()) {
                        MeetDocApplication.showToast(ForgotPassword.this, "Please Enter Mobile Number.");
                        return;
                    }
                    // A phone number must be exactly 10 characters after trimming. Both 9 and 11
                    // digits are refused.
                    if (input.length() != 10) {
                        MeetDocApplication.showToast(ForgotPassword.this, "Please Enter Valid Mobile Number.");
                        return;
                    }
                    progressDialog.show();
                    sendForgotPasswordRequest(input);
                    break;
            }
        });
        backButton.setOnClickListener(v -> onBackClicked(v));
        passwordToggleIcon.setOnClickListener(v -> togglePasswordVisibility(v));

        // Setup Spinners
        setupTypeSpinner();
        setupSecurityQuestionSpinner();
    }

    /**
     * Fills the question spinner from a fixed list. Each selection stores the label and sets the
     * answer keyboard: text for the two name questions, numeric for the number question.
     */
    public void setupSecurityQuestionSpinner() {
        final String[] questions = {
                "What is your best friends name ?",
                "What is your favourite teachers name ?",
                "What is your favourite Number ?"
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner_item, questions);
        questionSpinner.setAdapter(adapter);
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItem = questions[position];
                // The cases match the array strings exactly, so a changed label must be changed in
                // both places or the selection stops updating securityQuestion.
                switch (selectedItem) {
                    case "What is your best friends name ?":
                    case "What is your favourite teachers name ?":
                        securityQuestion = selectedItem;
                        answerInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case "What is your favourite Number ?":
                        securityQuestion = selectedItem;
                        answerInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setupTypeSpinner() {
        // With userType "doctors" only Email and Phone are offered; any other value adds PUID as
        // the third entry. Position 1 is therefore Phone in both lists.
        final String[] types = userType.equals("doctors") ? new String[]{"Email", "Phone"} : new String[]{"Email", "Phone", "PUID"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.custom_spinner_item, types);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same array given to the adapter, so the label and the
                // list stay in step.
                String selectedType = types[position];
                switch (selectedType) {
                    // Only the PUID path needs a security question, so the question spinner and
                    // the PUID layout are shown here and hidden in the other two cases.
                    case "PUID":
                        lookupType = "puid";
                        questionSpinner.setVisibility(View.VISIBLE);
                        puidLayout.setVisibility(View.VISIBLE);
                        // Each case clears the field, so text typed for one type is never checked
                        // against another type's rules.
                        patientIdInput.getText().clear();
                        patientIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        patientIdInput.setHint("Enter PUID number");
                        break;
                    case "Phone":
                        lookupType = "phoneno";
                        questionSpinner.setVisibility(View.GONE);
                        puidLayout.setVisibility(View.GONE);
                        patientIdInput.getText().clear();
                        patientIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        patientIdInput.setHint("Enter Phone number");
                        break;
                    case "Email":
                        lookupType = "email";
                        questionSpinner.setVisibility(View.GONE);
                        puidLayout.setVisibility(View.GONE);
                        patientIdInput.getText().clear();
                        patientIdInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        patientIdInput.setHint("Enter Email Address.");
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
