/*
 * Signs doctors and pharmacy users in by one of two routes and then opens their dashboard. In the
 * email route, authenticate posts the credentials and, on success, keeps the returned JWT in
 * jwtToken and calls fetchPatientDetail. That call loads the profile with the token, checks the
 * account type, copies the fields into SessionManager and the "MeetDocPref" preferences, starts
 * the dashboard and registers the device. In the phone route, startPhoneSignIn launches FirebaseUI
 * phone verification, onActivityResult reads the verified number, and loginWithPhone sends it to
 * the same detail endpoint, taking its token from that response. The callbacks use the
 * preferences, editor and progress dialog created in onCreate, so onCreate must run before any
 * request is made.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorLogin extends BaseActivity {
  /**
   * Static, so every instance and other classes share one reference. It is only assigned in
   * onCreate and stays null until then.
   */
  public static SharedPreferences meetDocPrefs;
  /**
   * One editor taken from meetDocPrefs in onCreate. Both login paths put their values on it and
   * then commit them together.
   */
  public static SharedPreferences.Editor prefsEditor;
  EditText emailField;
  EditText passwordField;
  TextView loginButton, signUpButton;
  ImageView passwordToggle;
  /**
   * Mirrors the password field's input type. It starts false to match the hidden state, and only
   * togglePasswordVisibility flips it.
   */
  boolean passwordVisible = false;
  TextView forgotPasswordView;
  ImageView backButton;
  LinearLayout containerLayout;
  Dialog progressDialog;
  TextView titleView;
  RelativeLayout rootLayout;
  /**
   * The "PushNotPref" preferences. registerDeviceId reads the stored "fcmToken" from here, and
   * gets an empty string when none is stored.
   */
  public SharedPreferences pushPrefs;
  TextView phoneLoginView;
  /**
   * The full number exactly as FirebaseAuth reports it, leading '+' included. onActivityResult
   * sets it and passes it to loginWithPhone.
   */
  String phoneNumber = "";

  /**
   * Used only for the "error" status. A "false" status clears just the password so the email can
   * be corrected.
   */
  private void clearFields() {
    emailField.setText("");
    passwordField.setText("");
  }

  /**
   * Bearer token shared by the request headers. It starts as an empty string rather than null, so
   * the isEmpty check in loginWithPhone's getHeaders works before any login. authenticate sets it
   * on success, and loginWithPhone sets it from its own response.
   */
  String jwtToken = "";

  /**
   * The second step of the email login, called only from authenticate's success branch. The
   * progress dialog shown by authenticate is still open and is dismissed here on every response,
   * whether it succeeds or fails.
   */
  private void fetchPatientDetail() {
    StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://backend.example/japi/getPatientDetail", new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        progressDialog.dismiss();
        try {
          JSONObject jObj = new JSONObject(response);
          String status = JsonUtils.getString(jObj, "status");
          // Status is compared without regard to case. "true" continues, "false" clears only the
          // password, and "error" clears both fields. Any other value only leaves the dialog
          // dismissed.
          if (status.equalsIgnoreCase("true")) {
            JSONObject resultObj = jObj.getJSONObject("result");
            String userId = JsonUtils.getString(resultObj, AppConstants.KEY_ID);
            String userType = JsonUtils.getString(resultObj, "type");

            // Only "Doctor" or "pharmacy", in any letter case, may sign in here. Any other type
            // gets the alert below and nothing is written to the session or the preferences.
            if (userType.equalsIgnoreCase("Doctor") || userType.equalsIgnoreCase("pharmacy")) {
              // SessionManager is filled first and the editor then reads the values back through
              // its getters. What is saved on disk is therefore whatever SessionManager returns,
              // not the raw response.
              SessionManager.setLoggedIn(true);
              if (userType.equalsIgnoreCase("pharmacy")) {
                SessionManager.setUserType("pharmacy");
              } else {
                SessionManager.setUserType("doctor");
              }
              SessionManager.setUserId(JsonUtils.getString(resultObj, AppConstants.KEY_ID));
              SessionManager.setName(JsonUtils.getString(resultObj, AppConstants.KEY_NAME));
              SessionManager.setEmail(JsonUtils.getString(resultObj, AppConstants.KEY_EMAIL));
              SessionManager.setMobile(JsonUtils.getString(resultObj, AppConstants.KEY_MOBILE));
              SessionManager.setCategory(JsonUtils.getString(resultObj, AppConstants.KEY_CATEGORY));
              SessionManager.setUserImage(JsonUtils.getString(resultObj, "user_image"));
              SessionManager.setPhoneNumber(JsonUtils.getString(resultObj, "phone_number"));
              SessionManager.setAddress(JsonUtils.getString(resultObj, "address"));
              SessionManager.setQualifications(JsonUtils.getString(resultObj, "qualifications"));
              SessionManager.setRegNumber(JsonUtils.getString(resultObj, "reg_number"));
              SessionManager.setHealthWorker(JsonUtils.getString(resultObj, "healthWorker"));
              SessionManager.setInfo(JsonUtils.getString(resultObj, AppConstants.KEY_INFO));
              SessionManager.setJwt(jwtToken);
              prefsEditor.putBoolean("isLogged", true);
              prefsEditor.putString("user_type", SessionManager.getUserType());
              prefsEditor.putString("user_id", SessionManager.getUserId());
              prefsEditor.putString(AppConstants.KEY_NAME, SessionManager.getName());
              prefsEditor.putString(AppConstants.KEY_EMAIL, SessionManager.getEmail());
              prefsEditor.putString(AppConstants.KEY_MOBILE, SessionManager.getMobile());
              // The response does not set referUrl, so whatever value SessionManager already holds
              // is what gets saved.
              prefsEditor.putString("referUrl", SessionManager.getReferUrl());
              prefsEditor.putString("userImage", SessionManager.getUserImage());
              prefsEditor.putString("phone_number", SessionManager.getPhoneNumber());
              prefsEditor.putString("address", SessionManager.getAddress());
              prefsEditor.putString("qualifications", SessionManager.getQualifications());
              prefsEditor.putString("reg_number", SessionManager.getRegNumber());
              // Written from getToken right after setJwt(jwtToken) above, so the stored "jwt"
              // comes from the token authenticate received.
              prefsEditor.putString("jwt", SessionManager.getToken());
              prefsEditor.putString("healthWorker", SessionManager.getHealthWorker());
              prefsEditor.putString(AppConstants.KEY_INFO, SessionManager.getInfo());
              // commit writes synchronously, so every value is on disk before the dashboard
              // activity starts and reads it.
              prefsEditor.commit();
              if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                Intent loginIntent = new Intent(DoctorLogin.this, DoctorMainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on
                // the dashboard cannot return to this login screen.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                finish(); // Close Activity.
              } else {
                Intent loginIntent = new Intent(DoctorLogin.this, PharmacyDashboard.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                finish(); // Close Activity.
              }
              // finish() does not end this method. The device registration is still queued, using
              // the user id and token just placed in SessionManager.
              registerDeviceId();
            } else {
              // Shown for an account of any other type even though the credentials were accepted.
              // The session stays logged out.
              MeetDocApplication.showAlert(DoctorLogin.this, getString(StringRes.alert_title), "Email or Password Incorrect");
            }
          } else if (status.equalsIgnoreCase("false")) {
            passwordField.setText("");
            MeetDocApplication.showAlert(DoctorLogin.this, getString(StringRes.alert_title), JsonUtils.getString(jObj, "message"));
          } else if (status.equalsIgnoreCase("error")) {
            clearFields();
            MeetDocApplication.showAlert(DoctorLogin.this, getString(StringRes.alert_title), JsonUtils.getString(jObj, "message"));
          }
        } catch (Exception e) {
          e.printStackTrace();
          ToastUtil.makeText(DoctorLogin.this, "Failed to Login", Toast.LENGTH_SHORT).show();
        }
      }
    }, new Response.ErrorListener() {


      @Override
      public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        ToastUtil.makeText(DoctorLogin.this, "Failed to Login", Toast.LENGTH_SHORT).show();
        // isNetworkAvailable shows the no-internet toast itself when nothing is connected or
        // connecting, so an offline failure also explains the cause.
        boolean checkNetwork = DoctorLogin.this.isNetworkAvailable();
      }

    }) {
      @Override
      public Map getHeaders() {
        Map params = new HashMap();
        // Sent as "Bearer <token>". The token must already have been set by authenticate, which
        // calls this method only after it has stored one.
        params.put("Authorization", "Bearer" + " " + jwtToken);
        return params;
      }

      @Override
      protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        map.put("patient_mobile_no", "0");
        map.put("type", "user");
        map.put("userId", "");

        Log.e("map-->", map.toString());
        return map;
      }
    };

    // 30000 ms timeout with 0 retries, so exactly one attempt is made and the backoff multiplier
    // has no effect.
    loginRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
    MeetDocApplication.getInstance().addRequestChecked(loginRequest);
  }

  /**
   * Links the push token and the Android device ID to the logged-in user. It runs fire-and-forget:
   * the response is only parsed, errors are only logged, and nothing on screen changes.
   */
  private void registerDeviceId() {
    final String regId = pushPrefs.getString("fcmToken", "");
    // Read once, before the request is built, into a final local so that getParams can capture it.
    final String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://backend.example/japi/php/addDeviceId", new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        try {
          // The object is built only to confirm the body is JSON. Parse errors are printed and
          // otherwise ignored.
          JSONObject jObj = new JSONObject(response);
        } catch (JSONException | NullPointerException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        VolleyLog.e("DoctorLogin", "Error: " + error.getMessage());
      }
    }) {
      @Override
      public Map getHeaders() {
        Map params = new HashMap();
        // Uses SessionManager's token, not the jwtToken field. It therefore depends on setJwt
        // having run before this request is built.
        params.put("Authorization", "Bearer" + " " + SessionManager.getToken());
        return params;
      }

      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(AppConstants.KEY_ID, SessionManager.getUserId());
        params.put(AppConstants.KEY_FCM_TOKEN, regId);
        params.put(AppConstants.KEY_DEVICE_TYPE, "1");
        params.put(AppConstants.KEY_DEVICE_ID, androidId);
        params.put(AppConstants.KEY_PLATFORM, "1");
        // The "language_code" from the "LangPref" preferences, defaulting to "en" when unset, is
        // sent with the registration.
        SharedPreferences prefs = getSharedPreferences("LangPref",
                Context.MODE_PRIVATE);
        String language = prefs.getString("language_code", "en");
        params.put("language", language);
        return params;
      }
    };

    int socketTimeout = 20000;
    // 20000 ms timeout and no retries. One failed attempt only produces the log line in the error
    // listener.
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    loginRequest.setRetryPolicy(policy);
    //Adding request to request queue
    MeetDocApplication.getInstance().addRequestWithTag(loginRequest, "DoctorLogin");
  }

  /**
   * Treats CONNECTED or CONNECTING as online, so a network that is still connecting counts as
   * available even though the request may then fail. On false it shows the toast itself, so
   * callers do not need to.
   */
  private boolean isNetworkAvailable() {
    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
    if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
      Log.v("we are connected", "we are connected");
      return true;
    } else {
      MeetDocApplication.showToast(DoctorLogin.this, getString(StringRes.no_internet_message));
      return false;
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Replaces the process-wide default handler for uncaught exceptions on all threads. It is
    // installed again every time this activity is created.
    Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
    setContentView(LayoutRes.doctor_login);
    emailField = findViewById(IdRes.email_field);
    passwordField = findViewById(IdRes.password_field);
    loginButton = findViewById(IdRes.login_button);
    signUpButton = findViewById(IdRes.sign_up_button);
    passwordToggle = findViewById(IdRes.password_toggle);
    forgotPasswordView = findViewById(IdRes.forgot_password);
    backButton = findViewById(IdRes.back_button);
    containerLayout = findViewById(IdRes.container_layout);
    titleView = findViewById(IdRes.title_view);
    rootLayout = findViewById(IdRes.root_layout);
    phoneLoginView = findViewById(IdRes.phone_login);

    MeetDocApplication.attachKeyboardDismissActivity(this, findViewById(IdRes.root_layout));

    // Both preference files come from the application context. They must exist before any login
    // callback runs, because those callbacks write through prefsEditor.
    meetDocPrefs = getApplicationContext().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);
    pushPrefs = getApplicationContext().getSharedPreferences("PushNotPref", 0);
    // A single editor is shared through the static field. Its pending puts are written only when a
    // login path calls commit.
    prefsEditor = meetDocPrefs.edit();
    Log.e("PrefValueche", "-" + pushPrefs.getString("fcmToken", ""));
    progressDialog = MeetDocApplication.createMessageDialog(DoctorLogin.this, getString(StringRes.loading_message));
    backButton.setVisibility(View.VISIBLE);
    titleView.setText(getResources().getString(StringRes.login_title));
    //login button click
    loginButton.setOnClickListener(view -> {
      // Briefly disables the button to damp repeated taps that would queue duplicate login
      // requests.
      MeetDocApplication.disableViewTemporarily(loginButton);
      // Both values are trimmed, so leading or trailing spaces in the email or the password are
      // never sent.
      final String email = emailField.getText().toString().trim();
      final String password = passwordField.getText().toString().trim();

      if (email.isEmpty()) {
        MeetDocApplication.showToast(DoctorLogin.this, getString(StringRes.empty_email_message));
      } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        MeetDocApplication.showToast(DoctorLogin.this, getString(StringRes.invalid_email_message));
      } else if (password.isEmpty()) {
        MeetDocApplication.showToast(DoctorLogin.this, getString(StringRes.empty_password_message));
      } else {
        //dismiss keyboard
        MeetDocApplication.hideKeyboardForActivity(DoctorLogin.this);
        // When offline, isNetworkAvailable shows the toast and authenticate is never called. When
        // online, authenticate checks the network once more itself.
        if (isNetworkAvailable()) {
          authenticate(email, password);
        }
      }
    });

    passwordToggle.setOnClickListener(view -> togglePasswordVisibility(view));

    backButton.setOnClickListener(view -> closeScreen(view));

    forgotPasswordView.setOnClickListener(view -> openForgotPassword(view));

    signUpButton.setOnClickListener(view -> openSignUp(view));

    phoneLoginView.setOnClickListener(view -> onPhoneLoginClicked(view));

    // The same application-wide filter is applied to both fields, so unsupported characters cannot
    // be typed or pasted into either one.
    emailField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
    passwordField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
  }

  /**
   * First step of the email login. On a "true" status it stores the JWT and chains
   * fetchPatientDetail while leaving the dialog open. Every other outcome dismisses the dialog
   * here.
   */
  private void authenticate(final String username, final String password) {
    if (isNetworkAvailable()) {
      progressDialog.show();
      StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://backend.example/japi/authenticate",
              new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                  try {
                    JSONObject jObj = new JSONObject(response);
                    String status = JsonUtils.getString(jObj, "status");
                    if (status.equalsIgnoreCase("true")) {
                      // Handle the success case, e.g., store the JWT token
                      String jwtToken = JsonUtils.getString(jObj, "jwt");
                      // The local variable shadows the field, so the assignment is written through
                      // DoctorLogin.this to reach the field that fetchPatientDetail reads.
                      DoctorLogin.this.jwtToken = jwtToken;
                      fetchPatientDetail();
                    } else {
                      // Handle the failure case, e.g., show an error message
                      ToastUtil.makeText(DoctorLogin.this, JsonUtils.getString(jObj, "error"), Toast.LENGTH_SHORT).show();
                      progressDialog.dismiss();
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    ToastUtil.makeText(DoctorLogin.this, "Server Error", Toast.LENGTH_SHORT).show();
                  }

                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  progressDialog.dismiss();
                  // The cause is inspected so that a TLS handshake failure gets its own longer
                  // message. All other Volley errors show the generic "Server Error".
                  if (error.getCause() instanceof SSLHandshakeException) {
                    // Handle SSL certificate error
                    Log.e("SSL Error", "SSL Certificate error: " + error.getMessage());
                    ToastUtil.makeText(DoctorLogin.this,
                            "SSL Certificate Error. Please check your connection security.",
                            Toast.LENGTH_LONG).show();
                  } else {
                    // Handle other errors
                    Log.e("Error", error.toString());
                    ToastUtil.makeText(DoctorLogin.this, "Server Error", Toast.LENGTH_SHORT).show();
                  }
                }
              }) {

        @Override
        protected Map<String, String> getParams() {
          Map<String, String> params = new HashMap<>();
          // The email typed by the user is sent under the "username" key.
          params.put("username", username);
          params.put(AppConstants.KEY_PASSWORD, password);
          return params;
        }
      };

      // Set retry policy
      loginRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

      // Add the request to the shared request queue
      MeetDocApplication.getInstance().addRequestWithTag(loginRequest, "DoctorLogin");
    }
  }



  /**
   * Does nothing while the field is blank or holds only spaces, so neither the icon nor
   * passwordVisible changes. Changing the input type moves the cursor, which is why it is put back
   * at the end afterward.
   */
  private void togglePasswordVisibility(View view) {
    if (!passwordField.getText().toString().trim().equalsIgnoreCase("")) {
      if (!passwordVisible) {       // Password is hidden
        passwordVisible = true;
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        passwordToggle.setImageDrawable(getResources().getDrawable(DrawableRes.password_visible));
      } else {       // Password is visible
        passwordVisible = false;
        passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        passwordToggle.setImageDrawable(getResources().getDrawable(DrawableRes.password_hidden));
      }
      passwordField.setSelection(passwordField.getText().length()); // Set cursor to end
    }
  }

  /**
   * Disables the button before finishing so that a double tap cannot run finish twice.
   */
  private void closeScreen(View view) {
    MeetDocApplication.disableViewTemporarily(backButton);
    finish();
  }

  private void openForgotPassword(View view) {
    Intent intent = new Intent(DoctorLogin.this, ForgotPassword.class);
    // The "doctors" extra tells ForgotPassword which kind of account is being reset.
    intent.putExtra("type", "doctors");
    startActivity(intent);
  }

  /**
   * Clears the static selection lists kept by the signup screens, so a new signup does not start
   * with choices left over from a previous one.
   */
  private void openSignUp(View view) {
    DoctorDetailSignup.specialityResults.clear();
    AddHospital.selectedSpecialities.clear();
    LanguageListActivity.savedLanguages.clear();
    InsuranceListActivity.selectedInsurances.clear();
    Intent intent = new Intent(DoctorLogin.this, DoctorSignUpActivity.class);
    startActivity(intent);
  }

  private void onPhoneLoginClicked(View view) {
    startPhoneSignIn();
  }

  /**
   * Phone route. It posts the Firebase-verified number with type "phone" and takes the JWT from
   * this response instead of from authenticate. It saves fewer fields than fetchPatientDetail:
   * mobile, phone_number, address, qualifications, reg_number, healthWorker and info are not set
   * here.
   */
  private void loginWithPhone(final String phone) {
    progressDialog.show();
    StringRequest loginRequest = new StringRequest(Request.Method.POST, "https://backend.example/japi/getPatientDetail",
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                  JSONObject jObj = new JSONObject(response);
                  AppLog.debug("DoctorLogin", "response==" + jObj);
                  String status = JsonUtils.getString(jObj, "status");
                  if (status.equalsIgnoreCase("true")) {
                    JSONObject resultObj = jObj.getJSONObject("result");
                    String userId = JsonUtils.getString(resultObj, AppConstants.KEY_ID);
                    String userType = JsonUtils.getString(resultObj, "type");
                    // Rejects types other than doctor or pharmacy before anything is stored. The
                    // dialog is already dismissed, so returning after the alert leaves the screen
                    // usable.
                    if (!userType.equalsIgnoreCase("Doctor") && !userType.equalsIgnoreCase("pharmacy")) {
                      MeetDocApplication.showAlert(DoctorLogin.this, getString(StringRes.alert_title), "This account cannot sign in here");
                      return;
                    }
                    SessionManager.setLoggedIn(true);
                    SessionManager.setUserType(userType.equalsIgnoreCase("pharmacy") ? "pharmacy" : "doctor");
                    SessionManager.setUserId(JsonUtils.getString(resultObj, AppConstants.KEY_ID));
                    SessionManager.setName(JsonUtils.getString(resultObj, AppConstants.KEY_NAME));
                    SessionManager.setEmail(JsonUtils.getString(resultObj, AppConstants.KEY_EMAIL));
                    SessionManager.setCategory(JsonUtils.getString(resultObj, AppConstants.KEY_CATEGORY));
                    SessionManager.setUserImage(JsonUtils.getString(resultObj, "user_image"));
                    // The server issues the JWT for the phone number that FirebaseUI verified.
                    jwtToken = JsonUtils.getString(jObj, "jwt");
                    SessionManager.setJwt(jwtToken);
                    prefsEditor.putString("jwt", jwtToken);
                    prefsEditor.putBoolean("isLogged", true);
                    prefsEditor.putString("user_type", SessionManager.getUserType());
                    prefsEditor.putString("user_id", SessionManager.getUserId());
                    prefsEditor.putString(AppConstants.KEY_NAME, SessionManager.getName());
                    prefsEditor.putString(AppConstants.KEY_EMAIL, SessionManager.getEmail());
                    prefsEditor.putString("referUrl", SessionManager.getReferUrl());
                    prefsEditor.putString("userImage", SessionManager.getUserImage());
                    prefsEditor.commit();
                    Log.v("responseee", "responsee==" + jObj);
                    // The target screen is chosen from the user type just stored: "doctor" opens
                    // DoctorMainActivity and "pharmacy" opens PharmacyDashboard.
                    Intent loginIntent = new Intent(DoctorLogin.this, SessionManager.getUserType().equalsIgnoreCase("doctor") ? DoctorMainActivity.class : PharmacyDashboard.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                    finish(); // Close Activity.
                    // Runs after finish(). It depends on setJwt and setUserId above having filled
                    // SessionManager for its header and body.
                    registerDeviceId();
                  } else if (status.equalsIgnoreCase("false")) {
                    MeetDocApplication.showAlert(DoctorLogin.this, getString(StringRes.alert_title), JsonUtils.getString(jObj, "message"));
                  } else if (status.equalsIgnoreCase("error")) {
                    MeetDocApplication.showAlert(DoctorLogin.this, getString(StringRes.alert_title), JsonUtils.getString(jObj, "message"));
                  }
                } catch (JSONException | NullPointerException e) {
                  e.printStackTrace();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("Error", error.toString());
        progressDialog.dismiss();
        ToastUtil.makeText(DoctorLogin.this, "Unable to login", Toast.LENGTH_SHORT).show();
      }

    }) {
      @Override
      public Map getHeaders() {
        // No token exists before the phone login, so no empty Bearer header is sent.
        Map params = new HashMap();
        if (!jwtToken.isEmpty()) params.put("Authorization", "Bearer" + " " + jwtToken);
        return params;
      }

      @Override
      protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        // The number keeps its leading '+', as FirebaseAuth reported it, for example
        // "+15551234567".
        map.put("patient_mobile_no", phone);
        map.put("type", "phone");
        Log.e("Params", map.toString());
        return map;
      }
    };

    loginRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
    MeetDocApplication.getInstance().addRequestWithTag(loginRequest, "DoctorLogin");
  }

  /**
   * Opens the FirebaseUI sign-in screen with only the phone provider enabled. Its outcome arrives
   * in onActivityResult. When offline, the toast is shown here and no intent is started.
   */
  public void startPhoneSignIn() {
    if (isNetworkAvailable()) {
      List<AuthUI.IdpConfig> selectedProviders = Arrays.asList(
              new AuthUI.IdpConfig.PhoneBuilder().build());

      Intent intent = AuthUI.getInstance()
              .createSignInIntentBuilder()
              .setAvailableProviders(selectedProviders)
              .setTheme(StyleRes.auth_theme)
              .build();

      // The request code 9002 must match the check in onActivityResult, or the result is ignored.
      startActivityForResult(intent, 9002);
    } else {
      MeetDocApplication.showToast(DoctorLogin.this, getString(StringRes.no_internet_message));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled flow or any other request code falls through untouched: no backend call and no
    // Firebase sign-out.
    if (requestCode == 9002 && resultCode == RESULT_OK) {
      // Successfully signed in
      FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
      // With no current user or no phone number, the backend login is skipped, but the Firebase
      // sign-out below still runs.
      if (user != null && user.getPhoneNumber() != null) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Log.d("DoctorLogin", "onActivityResult: " + user.getPhoneNumber());
        try {
          // Parsing with a null region only succeeds for numbers in '+' international form. Any
          // other form raises NumberParseException, which shows the invalid-number toast.
          Phonenumber.PhoneNumber numberProto = phoneUtil.parse(user.getPhoneNumber(), null);
          // The region code is only logged. It does not affect what is sent.
          String countryCode = phoneUtil.getRegionCodeForNumber(numberProto);
          Log.e("countryCode", "-" + countryCode);
          SharedPreferences prefs = getSharedPreferences("LangPref",
                  Context.MODE_PRIVATE);
          String number = user.getPhoneNumber();
          phoneNumber = number;
          if (number.contains("+")) {
            // result is discarded; the number is sent with its leading '+'
            number.replace("+", "");
          }
          boolean code = true;
          String language = prefs.getString("language_code", "en");
          code = language.equalsIgnoreCase("ar") ? true : false;
          loginWithPhone(phoneNumber);
        } catch (NumberParseException e) {
          Log.d("DoctorLogin", "NumberParseException: " + e.getMessage());
          ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.invalid_phone_number_message), Toast.LENGTH_SHORT).show();
        }
      }
      // Ends the Firebase session after every successful result, whether or not the parse or the
      // backend login worked. A request already queued by loginWithPhone is not cancelled by this.
      AuthUI.getInstance()
              .signOut(this)
              .addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                  // user is now signed out
                }
              });
    }
  }
}
