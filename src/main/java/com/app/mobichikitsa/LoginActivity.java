/*
 * Signs a patient in by mobile number, email, patient UID or ABHA number, or through Google
 * sign-in, and on success stores the session and opens UserMainActivity. The spinner sets
 * loginMode and reshapes the input fields. The login button checks the input for that mode and
 * calls authenticate, except in ABHA mode, where sendOtp gets a txnId and showOtpDialog passes the
 * entered OTP to authenticate in place of the password. authenticate keeps the returned jwt in a
 * field and chains to fetchPatientDetails, which sends it as a Bearer header, copies the profile
 * into SessionManager and the static prefs editor, and registers the device with registerDeviceId.
 * A Google result arrives in onActivityResult and goes through handleSignInResult to socialLogin,
 * which stores the session the same way; onCreate must run first, since it creates the
 * progressDialog, prefs and editor these callbacks use.
 */
package com.app.mobichikitsa;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.mobichikitsa.ssl.SecurityUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.scottyab.rootbeer.RootBeer;

import auth.AuthApis;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen; Volley delivers every response and error on the main thread, so the callbacks
 * below update views and dialogs directly.
 */
public class LoginActivity extends BaseActivity {
    EditText usernameField, passwordField,abhaField;
    TextView loginButton;
    TextView signUpLink;
    TextView forgotPasswordLink;
    TextView doctorLoginLink;
    Spinner modeSpinner;
    ImageView passwordToggle;
    /**
     * loginMode is set only by the spinner listener, to mobile, email, pid or abha, and is sent to
     * the server as type; while it is still empty the login button's switch matches no case, so a
     * tap does nothing.
     */
    String username,password,loginMode = "";
     /**
      * One progress dialog shared by every request; it is created in onCreate, so no request may
      * start before that.
      */
     Dialog progressDialog;
    RelativeLayout optionsLayout;
    /**
     * Set only from a sendOtp response; authenticate sends it as txId in every mode, so it is
     * empty until an OTP has been requested.
     */
    String txnId ="";

    String entryPoint = "main", createProfile = "";

    RootBeer rootBeer = new RootBeer(this);
    /**
     * Token returned by authenticate; fetchPatientDetails sends it as a Bearer header and copies
     * it into SessionManager, so authenticate must succeed first.
     */
    String jwt ="";
    /**
     * prefs and editor are static and assigned in onCreate from MeetDocPref; both login paths
     * write the session through editor and then commit, which writes synchronously.
     */
    public static SharedPreferences prefs;
    /**
     * Read by registerDeviceId for the saved fcmToken.
     */
    public SharedPreferences pushPrefs;
    public static SharedPreferences.Editor editor;
    /**
     * viewPasswordStatus records whether the password is currently shown and decides the next
     * state in togglePasswordVisibility.
     */
    boolean viewPasswordStatus=false,isBackPressed=false;

    /**
     * Opens SignUpActivity above this screen, which stays on the back stack.
     */
    private void openSignUp(View v)
    {

        Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
        startActivity(intent);
    }

    /**
     * Opens ForgotPassword with the extra type set to users for that screen to read; this activity
     * is not finished.
     */
    private void openForgotPassword(View v)
    {
        Intent intent = new Intent(LoginActivity.this, ForgotPassword.class);
        intent.putExtra("type", "users");
        startActivity(intent);

    }

    /**
     * Switches to DoctorLogin without finishing this screen, so back returns here.
     */
    private void openDoctorLogin(View v)
    {

            Intent intent = new Intent(LoginActivity.this, DoctorLogin.class);
            startActivity(intent);

    }



    /**
     * Swaps the password field between hidden and visible text with the matching icon; on an empty
     * field it does nothing, so the flag and icon change only when there is text.
     */
    private void togglePasswordVisibility(View v)
    {

        if (!passwordField.getText().toString().isEmpty())
        {
            if (!viewPasswordStatus) {
                viewPasswordStatus = true;
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_visible));

            } else {
                viewPasswordStatus = false;
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_password_hidden));

            }
            // Setting the input type moves the cursor, so it is placed back after the last
            // character.
            passwordField.setSelection(passwordField.getText().length());
        }
    }

    /**
     * Clears username and password but leaves abhaField as it is.
     */
    private void clearFields() {
        usernameField.setText("");
        passwordField.setText("");
    }

    /**
     * Second step of the password login: posts to getPatientDetail with the jwt from authenticate.
     * When status is true and the result type is user, it fills SessionManager and the prefs,
     * opens UserMainActivity and registers the device. When offline it returns without sending
     * anything.
     */
    private void fetchPatientDetails() {

        if(isNetworkAvailable())
        {
            // Already showing when called from authenticate, whose success path leaves it open so
            // one dialog covers both requests.
            progressDialog.show();
            String url = "https://telemed.example/japi/getPatientDetail";
            Request request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        String status = JsonUtils.getString(jsonObject, "status");


                        // Status is compared case-insensitively; a status other than true, false
                        // or error only leaves the dialog dismissed.
                        if (status.equalsIgnoreCase("true")) {
                            JSONObject result = jsonObject.getJSONObject("result");

                            // A true status with any type other than user is still refused, with
                            // the incorrect-credentials alert.
                            if(JsonUtils.getString(result, "type").equalsIgnoreCase("user"))
                            {
                                SessionManager.setLoggedIn(true);
                                SessionManager.setUserType("user");
                                SessionManager.setParentId(JsonUtils.getString(result, "parentId"));
                                SessionManager.setUserId(JsonUtils.getString(result, AppConstants.USER_ID));
                                SessionManager.setEmail(JsonUtils.getString(result, AppConstants.EMAIL));
                                SessionManager.setFirstName(JsonUtils.getString(result, AppConstants.FIRST_NAME));
                                SessionManager.setLastName(JsonUtils.getString(result, AppConstants.LAST_NAME));
                                SessionManager.setMobile(JsonUtils.getString(result, AppConstants.MOBILE));
                                SessionManager.setUserImage(JsonUtils.getString(result, "user_image"));
                                // The jwt field goes into the session here, and the prefs entry
                                // below is read back through SessionManager.getToken rather than
                                // from the field.
                                SessionManager.setJwt(jwt);

                                editor.putBoolean("isLogged", true);
                                editor.putString("parentId", SessionManager.getParentId());
                                editor.putString("user_type", SessionManager.getUserType());
                                editor.putString("user_id", SessionManager.getUserId());
                                editor.putString(AppConstants.EMAIL, SessionManager.getEmail());
                                editor.putString(AppConstants.FIRST_NAME, SessionManager.getFirstName());
                                editor.putString(AppConstants.LAST_NAME, SessionManager.getLastName());
                                editor.putString("referUrl", SessionManager.getReferUrl());
                                editor.putString("userImage", SessionManager.getUserImage());
                                editor.putString("jwt", SessionManager.getToken());
                                // commit writes synchronously, so the session is on disk before
                                // the next activity starts.
                                editor.commit();


                                Intent intent = new Intent(LoginActivity.this, UserMainActivity.class);
                                // NEW_TASK with CLEAR_TASK removes this screen and anything below
                                // it, so back from UserMainActivity cannot return to login.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                                // finish only schedules the close, so this still runs;
                                // registration reads the user id and token just stored in
                                // SessionManager.
                                registerDeviceId();

                            }
                            else
                            {
                                MeetDocApplication.showAlert(LoginActivity.this, getString(R.string.app_name), "Email or Password Incorrect");
                            }

                        } else if (status.equalsIgnoreCase("false")) {

                            // A false status empties only the password so the same identifier can
                            // be retried, and shows the server message.
                            passwordField.setText("");
                            MeetDocApplication.showAlert(LoginActivity.this, getString(R.string.app_name), JsonUtils.getString(jsonObject, "message"));

                        } else if (status.equalsIgnoreCase("error")) {
                            // An error status empties both username and password before showing
                            // the server message.
                            clearFields();
                            MeetDocApplication.showAlert(LoginActivity.this, getString(R.string.app_name), JsonUtils.getString(jsonObject, "message"));


                        }

                    } catch (Exception e) {
                        // Reached on unparsable JSON, a missing result object or any exception in
                        // the success branch, and reported as a connection error.
                        ToastUtil.makeText(LoginActivity.this, getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "severerror" + error.toString());
                    ToastUtil.makeText(LoginActivity.this, getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    // Called for its side effect: when offline it adds the poor-connection toast
                    // after the generic one.
                    isNetworkAvailable();

                }
            }
            ) {
                @Override
                public Map getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    // jwt must already be set by authenticate; an empty field sends just the
                    // Bearer prefix.
                    headers.put("Authorization", "Bearer " +jwt);

                    return headers;
                }

                @Override
                protected Map getParams() throws AuthFailureError {

                    Map map = new HashMap();
                    // These three values are fixed; the only per-user data in this request is the
                    // jwt in the header.
                    map.put("patient_mobile_no", "0");
                    map.put("type", "user");
                    map.put("userId", "");

                    Log.e("map-->",map.toString());
                    return map;
                }
            };

            // 30 second timeout with zero retries, so a single attempt; a slower server reaches
            // the error listener after 30 s.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addRequestChecked(request);
        }

    }

    /**
     * Signs in with an external account: keyValues is the map built by handleSignInResult and
     * keyType names the provider. On status true it fills SessionManager and prefs, registers the
     * device, opens UserMainActivity and finishes. Unlike fetchPatientDetails it stores no
     * parentId or jwt and sets no task-clearing flags.
     */
    private void socialLogin(final String keyType, final HashMap keyValues)
    {
        progressDialog.show();


        String url = "https://telemed.example/japi/php/sociallogin";
        Request request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a parse failure, caught below and only printed,
                // leaves no dialog and no message.
                progressDialog.dismiss();

                try {

                    JSONObject object = new JSONObject(response);

                    AppLog.debug("response", "response==" + object);

                    String status = JsonUtils.getString(object, "status");

                    if (status.equalsIgnoreCase("true"))
                    {
                        JSONObject result = object.getJSONObject("result");
                        SessionManager.setLoggedIn(true);
                        SessionManager.setUserType("user");

                        SessionManager.setUserId(JsonUtils.getString(result, AppConstants.USER_ID));
                        SessionManager.setEmail(JsonUtils.getString(result, AppConstants.EMAIL));
                        SessionManager.setFirstName(JsonUtils.getString(result, AppConstants.FIRST_NAME));
                        SessionManager.setLastName(JsonUtils.getString(result, AppConstants.LAST_NAME));
                        SessionManager.setMobile(JsonUtils.getString(result, AppConstants.MOBILE));
                        SessionManager.setUserImage(JsonUtils.getString(result, "user_image"));

                        editor.putBoolean("isLogged", true);
                        editor.putString("user_id", SessionManager.getUserId());
                        editor.putString("user_type", "user");
                        editor.putString(AppConstants.EMAIL, SessionManager.getEmail());
                        editor.putString(AppConstants.FIRST_NAME, SessionManager.getFirstName());
                        editor.putString(AppConstants.LAST_NAME, SessionManager.getLastName());
                        editor.putString("referUrl", SessionManager.getReferUrl());
                        editor.putString("userImage", SessionManager.getUserImage());
                        editor.commit();
                        // Device registration reads the user id just stored in SessionManager when
                        // Volley builds its request.
                        registerDeviceId();
                        Log.v("responseee", "responsee==" + object);
                        Intent intent = new Intent(LoginActivity.this, UserMainActivity.class);

                        // No clear-task flags here; the finish call below is what takes this
                        // screen off the back stack.
                        startActivity(intent);

                        finish();





                    } else if (status.equalsIgnoreCase("false")) {
                        progressDialog.dismiss();
                        MeetDocApplication.showAlert(LoginActivity.this, getString(R.string.app_name), JsonUtils.getString(object, "message"));


                    } else if (status.equalsIgnoreCase("error")) {
                        progressDialog.dismiss();
                        MeetDocApplication.showAlert(LoginActivity.this, getString(R.string.app_name), JsonUtils.getString(object, "message"));


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog; no message is shown.
                progressDialog.dismiss();
            }
        }
        ) {
            @Override
            protected Map getParams() throws AuthFailureError {

                Map map = new HashMap();
                // getParams runs when Volley builds the body, so keyValues is read at that point,
                // copied key by key from the map handleSignInResult built.
                map.put(AppConstants.EMAIL, (String) keyValues.get(AppConstants.EMAIL));
                map.put("first_name", (String) keyValues.get(AppConstants.FIRST_NAME));
                map.put("last_name", (String) keyValues.get(AppConstants.LAST_NAME));
                // image_url is sent only when a photo URL was found for the account.
                if (keyValues.get("image") != null) {
                    map.put("image_url", (String) keyValues.get("image"));
                }
                map.put("type", keyType);
                map.put("id", (String) keyValues.get("id"));

                AppLog.debug("parameters", "parameterssocial==" + map);

                return map;
            }


        };

        // 20 second timeout, no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }




//Hash key


    public static void printHashKey2(Context context) {
        // Logs, for each signing certificate of this package, its SHA digest in Base64; any
        // failure is caught and logged.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // SHA resolves to SHA-1 in the standard providers, so each digest is 20 bytes and
                // its Base64 form is 28 characters.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, which ends the output with a line break, so the logged
                // key carries a trailing newline.
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.e("keyhash","-"+hashKey);
                Log.i("LoginActivity", "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e("LoginActivity", "printHashKey()", e);
        } catch (Exception e) {
            Log.e("LoginActivity", "printHashKey()", e);
        }
    }

    /**
     * Fills the spinner with four sign-in modes and, on each selection, sets loginMode, shows the
     * matching input field with its filters and keyboard, and clears the inputs.
     */
    private void setupModeSpinner() {
        // Set up an array of choices
        String[] modes = {"Sign In by Mobile", "Sign In by Email", "Sign In by Patient UID","Sign In by ABHA Number"};

        // Create an ArrayAdapter to populate the spinner list
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, modes);
        modeSpinner.setAdapter(adapter);

        // The spinner reports its initial selection, position 0, after layout, so mobile mode is
        // set without any user action.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected mode
                String selectedMode = modes[position];
                // Switches on the label text, so a label edited in modes must still match its case
                // string or that mode sets nothing.
                switch (selectedMode) {
                    case "Sign In by ABHA Number":
                        usernameField.setVisibility(View.GONE);
                        abhaField.setVisibility(View.VISIBLE);
                        // 17 characters fits the 14 digits and 3 dashes of 12-3456-7890-1234, the
                        // form the login button checks.
                        abhaField.setFilters(new InputFilter[]{MeetDocApplication.digitsDashFilter,new InputFilter.LengthFilter(17)});
                        loginMode = "abha";

                        // Each branch clears the inputs so text typed for one mode is never
                        // submitted under another.
                        abhaField.setText("");
                        usernameField.setText("");
                        passwordField.setText("");
                        // ABHA sign-in uses an OTP, so the options area and the forgot-password
                        // link are hidden; the other modes show them again.
                        optionsLayout.setVisibility(View.GONE);
                        forgotPasswordLink.setVisibility(View.GONE);
                        break;
                    case "Sign In by Mobile":
                        usernameField.setVisibility(View.VISIBLE);
                        abhaField.setVisibility(View.GONE);
                        // setFilters replaces the whole filter list rather than adding to it.
                        usernameField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
                        loginMode = "mobile";
                        usernameField.setHint("Enter Mobile Number");
                        // Input type changes only the keyboard; the digit and length checks are
                        // made by the login button.
                        usernameField.setInputType(InputType.TYPE_CLASS_PHONE);
                        usernameField.setText("");
                        passwordField.setText("");
                        optionsLayout.setVisibility(View.VISIBLE);
                        forgotPasswordLink.setVisibility(View.VISIBLE);
                        break;
                    case "Sign In by Email":
                        usernameField.setVisibility(View.VISIBLE);
                        abhaField.setVisibility(View.GONE);
                        usernameField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
                        loginMode = "email";
                        usernameField.setHint("Enter Your Email");
                        usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        usernameField.setText("");
                        passwordField.setText("");
                        optionsLayout.setVisibility(View.VISIBLE);
                        forgotPasswordLink.setVisibility(View.VISIBLE);
                        break;
                    case "Sign In by Patient UID":
                        usernameField.setVisibility(View.VISIBLE);
                        abhaField.setVisibility(View.GONE);
                        usernameField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
                        loginMode = "pid";
                        usernameField.setHint("Enter Patient UID");
                        usernameField.setInputType(InputType.TYPE_CLASS_NUMBER);
                        usernameField.setText("");
                        passwordField.setText("");
                        optionsLayout.setVisibility(View.VISIBLE);
                        forgotPasswordLink.setVisibility(View.VISIBLE);
                        break;



                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows the OTP dialog after sendOtp has stored a txnId; a six-character OTP is passed to
     * authenticate as the password, with the ABHA number as the username.
     */
    private void showOtpDialog() {

        View v = LayoutInflater.from(this).inflate(R.layout.dialog_otp, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v);
        // Not cancelable, so it closes only through submit or the close button.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        // Set the background color
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialog_background)));

        final EditText otpEditText = v.findViewById(R.id.otp_field);
        Button submitButton = v.findViewById(R.id.submit_button);
        ImageView closeButton = v.findViewById(R.id.close_button);
        TextView tittleTxt = v.findViewById(R.id.title_text);
        // dialog_otp also holds EnrolAbhaActivity's OTP field, Verify and close: hidden here, this dialog's own shown.
        for (int id : new int[] {R.id.otpInput, R.id.verifyButton, R.id.closeButton}) v.findViewById(id).setVisibility(View.GONE);
        for (View own : new View[] {otpEditText, submitButton, closeButton}) own.setVisibility(View.VISIBLE);
        // Set a listener for the submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Get the OTP entered by the user
                    if (otpEditText.getText().toString().isEmpty()) {
                        otpEditText.setError("Please Enter OTP");
                    } else {

                        // Only length is checked: 123456 passes, while 12345 gets an error and the
                        // dialog stays open.
                        if(otpEditText.getText().toString().length() != 6)
                        {

                            otpEditText.setError("Please Enter 6-digit Valid OTP");
                        }
                        else {
                            Log.e("abha", abhaField.getText().toString());
                            // The ABHA number is read from the field now, not when the OTP was
                            // sent; authenticate adds loginMode abha and the stored txnId.
                            authenticate(abhaField.getText().toString(), String.valueOf(otpEditText.getText()));
                            dialog.dismiss();
                        }

                    }
                } catch (Exception e) {

                }

            }
        });

        // Set a listener for the close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close the dialog
                dialog.dismiss();
                // Closing also drops the progress dialog, leaving the user on the login form with
                // no request pending.
                progressDialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Registers this install for push after a login: posts the saved FCM token, the ANDROID_ID and
     * the chosen language with the user id and token from SessionManager. Failures are only
     * logged.
     */
    private void registerDeviceId() {
        // Empty when no token has been saved under fcmToken; the empty value is still sent.
        final String fcmToken = pushPrefs.getString("fcmToken", "");
        // Read once here and captured for getParams.
        final String deviceId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);


        String REGISTER_DEVICE_TOKEN = "https://telemed.example/japi/php/addDeviceId";
        Request request = new StringRequest(Request.Method.POST, REGISTER_DEVICE_TOKEN, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("LoginActivity", "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Read when Volley builds the request, so it reflects SessionManager at send time.
                headers.put("Authorization", "Bearer " +SessionManager.getToken());

                return headers;
            }

            @Override
            protected Map getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put(AppConstants.USER_ID, SessionManager.getUserId());
                params.put(AppConstants.FCM_TOKEN, fcmToken);
                params.put(AppConstants.DEVICE_TYPE, "1");
                params.put(AppConstants.DEVICE_ID, deviceId);
                params.put(AppConstants.PLATFORM, "1");
                // language_code from LangPref, defaulting to en when none is saved.
                SharedPreferences sharedPreferences = getSharedPreferences("LangPref", MODE_PRIVATE);
                final String language = sharedPreferences.getString("language_code","en");
                params.put("language", language);

                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged LoginActivity, unlike the other requests in this screen, which go through
        // addRequestChecked.
        MeetDocApplication.getInstance().addRequestWithTag(request, "LoginActivity");

    }

    /**
     * Counts a network as available when its state is CONNECTED or CONNECTING; otherwise it also
     * shows the poor-connection toast, which is why some callers invoke it just for that toast.
     */
    private boolean isNetworkAvailable()
    {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // CONNECTING counts as available, so a request may start before the link is up and end in
        // its error listener.
        if (activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED || activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;

        } else {

            MeetDocApplication.showToast(this, getString(R.string.poor_connection));

            return false;
        }


    }


    /**
     * Asks only when not already granted; onCreate calls this on API 33 and above, where
     * POST_NOTIFICATIONS is a runtime permission.
     */
    private void requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
        }
    }

    /**
     * First step of every non-social login: posts the identifier, the password or OTP, loginMode,
     * the patient host type and txnId. On status true it stores jwt and calls fetchPatientDetails
     * with the dialog still showing. When offline nothing is sent.
     */
    private void authenticate( String username,String password) {
        Log.e("get jwt fuction", "called");
        if (isNetworkAvailable()) {
            progressDialog.show();
            String url = "https://telemed.example/japi/authenticate";

            Request request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = JsonUtils.getString(jsonObject, "status");
                        if (status.equalsIgnoreCase("true")) {
                            // Must be set before fetchPatientDetails runs, since its header reads
                            // this field.
                            jwt = JsonUtils.getString(jsonObject, "jwt");
                            fetchPatientDetails();
                        } else {
                            // Any status other than true shows the server's error field and closes
                            // the dialog.
                            ToastUtil.makeText(LoginActivity.this, JsonUtils.getString(jsonObject, "error"), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();

                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        ToastUtil.makeText(LoginActivity.this, getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();

                    // Volley wraps the transport failure, so the cause is checked to tell a TLS
                    // handshake failure from other errors.
                    if (error.getCause() instanceof SSLHandshakeException) {
                        // Handle SSL specific error
                        Log.e("SSL Error", "SSL Certificate error: " + error.getMessage());
                        ToastUtil.makeText(LoginActivity.this, "SSL Certificate Error. Please check your connection security.", Toast.LENGTH_LONG).show();
                    } else {
                        // Handle other errors
                        Log.e("Error", error.toString());
                        ToastUtil.makeText(LoginActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            ) {

                @Override
                public Map getHeaders() throws AuthFailureError {

                    // Empty headers: no token exists before this call succeeds.
                    Map<String, String> headerMap = new HashMap<String, String>();

                    return headerMap;
                }


                @Override
                protected Map getParams() throws AuthFailureError {

                    Map map = new HashMap();
                    // username and password are this method's parameters, captured at call time,
                    // while loginMode and txnId are fields read when Volley builds the body.
                    map.put("username", username);
                    map.put(AppConstants.PASSWORD, password);
                    map.put("type", loginMode);
                    map.put("hostType", "patient");
                    map.put("txId", txnId);

                    return map;
                }
            };

            // 20 second timeout, single attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addRequestChecked(request);
        }

    }

    /**
     * Asks the server to send an OTP for the number in abhaField; the login button shows the
     * progress dialog before calling this. A non-empty txnId in the reply counts as success, so it
     * is stored and the OTP dialog opens.
     */
    private void sendOtp() {
        String url = "https://telemed.example/japi/sendOtp";
        Request request = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Log.e("response--->", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // An empty txnId is treated as failure even when the reply is valid JSON.
                    if (!JsonUtils.getString(jsonObject, "txnId").equalsIgnoreCase("")) {
                        txnId = JsonUtils.getString(jsonObject, "txnId");

                        showOtpDialog();
                        ToastUtil.makeText(LoginActivity.this, JsonUtils.getString(jsonObject, "message"), Toast.LENGTH_SHORT).show();


                    } else {
                        ToastUtil.makeText(LoginActivity.this, "Please check the input details and try again.", Toast.LENGTH_SHORT).show();
                        Log.e("List", response);
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON is reported as an invalid ABHA number.
                    ToastUtil.makeText(LoginActivity.this, "Abha number is not valid or exist", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                progressDialog.dismiss();
                ToastUtil.makeText(LoginActivity.this, "Please check the input details and try again.", Toast.LENGTH_SHORT).show();
            }
        }
        ) {

            @Override
            protected Map getParams() throws AuthFailureError {

                Map map = new HashMap();
                // Sent as typed in the field, dashes included, for example 12-3456-7890-1234.
                map.put("abhaNo", abhaField.getText().toString());
                map.put("type", "abhaNo");
                map.put("otpSystem", "aadhaar");

                Log.e("sendOtp params", map.toString());
                return map;
            }


        };

        // 50 second timeout with no retries, the longest in this screen.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    /**
     * Only request code 9001 is handled here, as the Google sign-in result; other codes go only to
     * the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Google sign-in result
        if (requestCode == 9001) {
            AuthApis.signInApi.getSignInResultFromIntent(data);

            // The account task is read from the returned intent; a cancelled or failed sign-in
            // comes back as an unsuccessful task.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);

        }

    }

    /**
     * Turns a Google account into the map socialLogin expects: id, display name, empty last name,
     * email, and image only when a photo URL exists. An unsuccessful task dismisses the dialog
     * and, when offline, shows the poor-connection toast.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            if (completedTask.isSuccessful()) {
                GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
                Log.v("acct==", "acctinfo==" + acct.getId());

                HashMap<String, String> user = new HashMap();

                String image = "";
                if (acct.getPhotoUrl() != null) {
                    image = acct.getPhotoUrl().toString();

                    user.put("image", image);
                }


                Log.d("LoginActivity", "handleSignInResult: " + acct.getId() + "\n" + acct.getDisplayName() + "\n" + acct.getEmail() + "\n" + image);

                user.put("id", acct.getId());
                String firstName = acct.getDisplayName();
                user.put(AppConstants.FIRST_NAME, firstName);
                // The whole display name goes into first name and userName; last name is always
                // sent empty.
                user.put(AppConstants.LAST_NAME, "");
                user.put(AppConstants.EMAIL, acct.getEmail());
                user.put("userName", firstName);
                final HashMap<String, String> userInfo = user;

                // socialLogin runs on the UI thread because it shows the progress dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("googleMap", "googleMap==" + String.valueOf(userInfo));
                        socialLogin("google", userInfo);

                    }
                });
            } else {
                isNetworkAvailable();
                progressDialog.dismiss();
            }


        } catch (ApiException e) {

        }
    }

    /**
     * True when the device has a PIN, pattern or password lock, as KeyguardManager reports.
     */
    private boolean isScreenLockSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * Non-cancelable alert whose only button finishes the activity and ends the process with
     * System.exit.
     */
    public void showExitAlert(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });
        alertDialog.show();
    }

    /**
     * Sets up the screen in order: crash handler, layout, hooking check, views, prefs and dialog,
     * notification permission, listeners, input filters and spinner, then the screen-lock check.
     * Views, prefs, editor and progressDialog must be assigned before any listener or request
     * callback can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before anything else so that crashes during setup reach the handler.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_login);

        // Check for hooking modules
        if (SecurityUtil.detectThreats()) {
            // The alert does not block, so onCreate carries on; the app exits only when OK is
            // tapped.
            showExitAlert("Hooking Modules Detected. Exiting App");
        }
        usernameField = findViewById(R.id.username_field);
        abhaField = findViewById(R.id.abha_field);
        passwordField = findViewById(R.id.password_field);
        loginButton = findViewById(R.id.login_button);
        signUpLink = findViewById(R.id.sign_up_link);
        forgotPasswordLink = findViewById(R.id.forgot_password_link);
        doctorLoginLink = findViewById(R.id.doctor_login_link);
        modeSpinner = findViewById(R.id.mode_spinner);
        optionsLayout = findViewById(R.id.options_layout);
        passwordToggle = findViewById(R.id.password_toggle);

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;


        prefs = this.getApplicationContext().getSharedPreferences("MeetDocPref", MODE_PRIVATE);
        pushPrefs = this.getApplicationContext().getSharedPreferences("PushNotPref", MODE_PRIVATE);
        // One editor reused by both login paths; it exists only after this line runs.
        editor = prefs.edit();
        // Created once here and reused by every request.
        progressDialog = MeetDocApplication.createMessageDialog(LoginActivity.this, getString(R.string.signing_in));
        // API 33 and above is where the runtime notification permission exists.
        if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU) {
            // TIRAMISU is equivalent to API level 33 (Android 13)
            requestNotificationPermission();
        }

        MeetDocApplication.attachKeyboardDismissActivity(this, findViewById(R.id.root_layout));


        // Reads and trims the fields, checks them for the current loginMode and starts
        // authenticate, or sendOtp for ABHA; when a check fails a toast names the problem and no
        // request is made.
        loginButton.setOnClickListener(v -> {
            MeetDocApplication.disableViewTemporarily(loginButton);
            username = usernameField.getText().toString().trim();
            String abha = abhaField.getText().toString().trim();
            // The password is trimmed too, so leading or trailing spaces are never sent.
            password = passwordField.getText().toString().trim();

            // Handle login based on mode
            switch (loginMode) {
                case "mobile":
                    if (username.isEmpty()) {
                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_mobile_number));
                    }else if (username.length() < 10) {
                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_valid_mobile_number));
                    } else if (password.isEmpty()) {
                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_password));
                    } else {
                        // Proceed with login
                        authenticate(username, password);
                    }
                    break;

                case "email":
                    if (username.isEmpty()) {
                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_email_address));
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                        MeetDocApplication.showToast(LoginActivity.this, "Please Enter Valid Email ID.");
                    } else if (password.isEmpty()) {
                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_password));
                    } else {
                        // Proceed with login
                        authenticate(username, password);
                    }
                    break;

                // The UID must be all digits, because matches tests the whole string: 00123
                // passes, 12a fails.
                case "pid":
                    if (username.isEmpty()) {
                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_Patient_UID));
                    }else if (!username.matches("\\d+")) {

                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_valid_Patient_UID));

                    } else if (password.isEmpty()) {
                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_password));
                    } else {
                        // Proceed with login
                        authenticate(username, password);
                    }
                    break;

                // The trimmed number must be two digits and then three groups of four, joined by
                // dashes, as in 12-3456-7890-1234; the password field is ignored in this mode.
                case "abha":
                    if (abha.isEmpty()) {
                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_abha_number));
                    } else if (!abha.matches("\\d{2}-\\d{4}-\\d{4}-\\d{4}")) {
                        MeetDocApplication.showToast(LoginActivity.this, getString(R.string.enter_valid_abha_number));
                    } else {
                        // Proceed with login
                        progressDialog.show();
                        // The dialog is shown just before this call because sendOtp does not show
                        // it itself; sendOtp's callbacks dismiss it.
                        sendOtp();
                    }
                    break;
            }
        });




        signUpLink.setOnClickListener(v -> openSignUp(v));



        forgotPasswordLink.setOnClickListener(v -> openForgotPassword(v));

        doctorLoginLink.setOnClickListener(v -> openDoctorLogin(v));
        passwordToggle.setOnClickListener(v ->togglePasswordVisibility(v));

        printHashKey2(getApplicationContext());
        // Both fields start with this filter; setupModeSpinner later replaces the username field's
        // list for each mode.
        usernameField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
        passwordField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
        // Runs after the views and filters are assigned, since the selection listener writes to
        // them.
        setupModeSpinner();

        // Check if the device has a screen lock
        if (!isScreenLockSecure()) {
            // Without a PIN, pattern or password, the user is sent to the security settings and
            // this screen closes, after its listeners have already been set.
            ToastUtil.makeText(this, "Please enable a screen lock to use this app.", Toast.LENGTH_LONG).show();

            // Send the user to the security settings
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
