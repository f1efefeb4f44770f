/*
 * Runs a patient sign-up screen in two modes chosen by the FamilySignUp intent extra: a self
 * sign-up that requires email and phone, and a family-member sign-up that requires a relation
 * instead. submitSignUp checks the form field by field, fills the static signUpParams map and
 * shows the shared progress dialog. It then starts SignUpUploadTask or FamilySignUpUploadTask,
 * whose multipart requests read that map and whose listeners dismiss the dialog and call
 * showSuccessDialog. A Google sign-in result goes through handleSignInResult to socialLogin, which
 * saves the session and registers the device.
 */
package com.app.mobichikitsa;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.app.external.RoundedImageView;
import com.firebase.ui.auth.AuthUI;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

    EditText firstNameEdit, middleNameEdit, lastNameEdit, ageEdit, emailEdit, phoneEdit,
            aadharEdit, securityAnswerEdit, abhaEdit;

    EditText passwordEdit, confirmPasswordEdit, addressEdit, houseNameEdit, houseNoEdit, cityEdit,
            stateEdit, pincodeEdit;

    ImageView passwordToggle, confirmPasswordToggle,securityAnswerToggle, selfOnlyIcon, selfOnlyMarker;

    Button loginButton, dobAgeToggle;

    /**
     * Records whether the password currently shows as plain text; togglePasswordVisibility flips
     * it and picks the input type and icon from it, as the other two flags do for their fields.
     */
    boolean passwordVisible = false;
    boolean confirmPasswordVisible = false;
    /**
     * Mirrors the terms checkbox through onTermsChecked; submitSignUp refuses to send while it is
     * false.
     */
    boolean termsAccepted = false;

    boolean securityAnswerVisible = false;

    RoundedImageView profileImage;

    TextView tncLink, privacyLink;
    /**
     * Set once in onCreate from the FamilySignUp intent extra. It decides which views are shown,
     * which checks submitSignUp runs and which upload task is started.
     */
    boolean isFamilySignUp = false;


    LinearLayout mainContainer, relationContainer;

    CheckBox termsCheckBox;

    TextView dobLabel;

    TextView submitText, cancelText;

    GoogleSignInClient googleSignInClient;

    /**
     * Set by onActivityResult when a gallery or camera image comes back. When it is non-null, the
     * start methods open a stream on it and the multipart requests attach the image as the file
     * part.
     */
    Uri imageUri;

    Spinner relationSpinner;

    Spinner securityQuestionSpinner;

    RelativeLayout rootLayout;
    /**
     * Static, and assigned in onCreate. socialLogin writes the login state through prefsEditor,
     * and registerDevice reads the push token from pushPrefs.
     */
    public static SharedPreferences appPrefs;
    public static SharedPreferences.Editor prefsEditor;
    public static SharedPreferences pushPrefs;
    /**
     * Progress dialog shown before the sign-up, social login and page requests. The callbacks of
     * those requests, including the separate listener classes, dismiss it.
     */
    Dialog dialog;

    TextView dobText;
     /**
      * phoneNumber is set only by the phone sign-in branch of onActivityResult. securityQuestion
      * and relation hold the text chosen in the two spinners, and relation stays empty until a
      * real relation is picked.
      */
     String phoneNumber = "",securityQuestion="",relation="";
    /**
     * Empty until onDateSet accepts a date; it then holds dd/MM/yyyy text, and submitSignUp
     * prefers it over age.
     */
    String dateOfBirth = "";
    /**
     * gender starts as male and then follows the tag of the checked radio button; age is read
     * again from its field on each submit.
     */
    String gender = "male", age = "";
    LinearLayout selfContainer;
    LinearLayout dobContainer;

    RadioGroup genderGroup;

    /**
     * Static map shared with SignUpMultipartRequest and FamilySignUpMultipartRequest. submitSignUp
     * fills it, and their getParams add src and return this same map as the request fields.
     */
    public static HashMap signUpParams = new HashMap();
    /**
     * File name sent with the image part: profile.jpg for a camera image, or the picked document's
     * display name for a gallery image.
     */
    String imageFileName  ="";

    /**
     * Treats CONNECTED and CONNECTING as available. With no active network, or any other state, it
     * shows the no-internet toast and returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && ((networkInfo.getState() == NetworkInfo.State.CONNECTED) || (networkInfo.getState() == NetworkInfo.State.CONNECTING))) {

            Log.v("we are connected", "we are connected");
            return true;

        } else {
            String alert = getString(StringIds.noInternetConnection);
            MeetDocApplication.showToast(this, alert);
            return false;
        }
    }
    /**
     * Opens the picked image as a stream only when there is one, so the task gets a null stream
     * exactly when imageUri is null. runOnUiThread runs the task at once when already on the UI
     * thread, and the task only queues the request. If opening the stream throws, the sign-up
     * stops with a toast and the progress dialog shown by submitSignUp is dismissed.
     */
    private void startFamilySignUp() {
        try {
            InputStream stream;
            if (imageUri != null) {
                stream = getContentResolver().openInputStream(imageUri);
            } else {
                stream = null;
            }
            runOnUiThread(new FamilySignUpUploadTask(this, stream));
        } catch (Exception e) {
            Log.e("catch", "error detected");
            ToastUtil.makeText(this, "Error while Signing Up", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * On a successful task, copies the Google account into the map that socialLogin reads. The
     * whole display name goes into both the first name and the user name, with an empty last name,
     * and the photo URL is added only when the account has one. A failed task shows the
     * no-internet toast when offline and dismisses the progress dialog.
     */
    private void handleSignInResult
            (Task<GoogleSignInAccount> data) {
        try {
            if (data.isSuccessful()) {

                GoogleSignInAccount acct2 = data.getResult(ApiException.class);
                Log.v("acct==", "acctinfo==" + acct2.getId());
                HashMap socialData = new HashMap();
                    String imageUrlString = "";
                    if (acct2.getPhotoUrl() != null) {
                        imageUrlString = acct2.getPhotoUrl().toString();
                        socialData.put("image", imageUrlString);
                    }
                    Log.d("SignUpActivity", "handleSignInResult: " + acct2.getId() + "\n" +
                            acct2.getDisplayName() + "\n" + acct2.getEmail() + "\n" + imageUrlString
                    );
                    socialData.put("id", acct2.getId());
                    String name = acct2.getDisplayName();
                    socialData.put(AppConstants.FIRST_NAME, name);
                    socialData.put(AppConstants.LAST_NAME, "");
                    socialData.put(AppConstants.EMAIL, acct2.getEmail());
                    socialData.put("userName", name);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v("googleMap", "googleMap==" + socialData);
                            socialLogin("google", socialData);
                        }
                    });
            } else {

                isNetworkAvailable();
                dialog.dismiss();
            }
        } catch (ApiException e) {
        }
    }

    /**
     * Rejects a date after the moment the picker was opened and keeps the last accepted value;
     * otherwise it stores the date as dd/MM/yyyy. month is zero-based as in Calendar, so year
     * 1990, month 2, day 5 becomes 05/03/1990.
     */
    private void onDateSet(Calendar today, DatePicker view, int year, int month, int dayOfMonth) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, month, dayOfMonth);
        if (selectedDate.after(today)) {
            ToastUtil.makeText(SignUpActivity.this, "Date of birth cannot be in the future", Toast.LENGTH_SHORT).show();
        } else {
            // Locale.US fixes the digits and form of the date whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String formattedDate = sdf.format(selectedDate.getTime());
           dobText.setText(formattedDate);
            dateOfBirth = formattedDate;
        }
    }

    /**
     * Opens on today's date and passes that same Calendar to onDateSet as the upper bound.
     */
    private void showDatePicker(View view) {
        final Calendar cldr = Calendar.getInstance();
        int day = cldr.get(Calendar.DAY_OF_MONTH);
        int month = cldr.get(Calendar.MONTH);
        int year = cldr.get(Calendar.YEAR);

        DatePickerDialog picker = new DatePickerDialog(
                SignUpActivity.this,
                (datePicker, y, m, d) -> {
                    onDateSet(cldr, datePicker, y, m, d);
                },
                year, month, day);
        picker.show();
    }

    private void onTermsChecked(CompoundButton buttonView, boolean isChecked) {
        termsAccepted = isChecked;
        Log.e("isChecked", String.valueOf(isChecked));
    }


private void onProfileImageClick(View v) {
    showImageSourceDialog();
}


    /**
     * Switches between the date row and the age field; the button is labelled with the mode it
     * switches to. Hiding a field keeps its value, and submitSignUp uses a picked date of birth
     * before an entered age, whichever row is visible.
     */
    private void toggleDobOrAge(View view) {
        if (dobContainer.getVisibility() == View.VISIBLE) {
            dobContainer.setVisibility(View.GONE);
            ageEdit.setVisibility(View.VISIBLE);
            dobAgeToggle.setText("DOB");
            dobLabel.setText("Age");
        } else {
            dobContainer.setVisibility(View.VISIBLE);
            ageEdit.setVisibility(View.GONE);
            dobAgeToggle.setText("Age");
            dobLabel.setText("Date Of Birth");
        }

    }

    /**
     * Switches the field between a visible-password and a masked text input type, with the
     * matching icon. Changing the input type can move the cursor, so the selection is put back at
     * the end of the text.
     */
    private void togglePasswordVisibility(View v) {
        if (!passwordVisible) {
            passwordVisible = true;
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordToggle.setImageDrawable(getResources().getDrawable(DrawableIds.passwordVisibleIcon));
        } else {
            passwordVisible = false;
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggle.setImageDrawable(getResources().getDrawable(DrawableIds.passwordHiddenIcon));
        }
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

    /**
     * The same switch as togglePasswordVisibility, for the confirm field and its own flag.
     */
    private void toggleConfirmPasswordVisibility(View v) {
        if (!confirmPasswordVisible) {
            confirmPasswordVisible = true;
            confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            confirmPasswordToggle.setImageDrawable(getResources().getDrawable(DrawableIds.passwordVisibleIcon));
        } else {
            confirmPasswordVisible = false;
            confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordToggle.setImageDrawable(getResources().getDrawable(DrawableIds.passwordHiddenIcon));
        }
        confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
    }
    /**
     * The same switch for the security answer field; the security question spinner also sets this
     * field's input type when the question changes.
     */
    private void toggleSecurityAnswerVisibility(View v) {
        if (!securityAnswerVisible) {
            securityAnswerVisible = true;
            securityAnswerEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            securityAnswerToggle.setImageDrawable(getResources().getDrawable(DrawableIds.passwordVisibleIcon));
        } else {
            securityAnswerVisible = false;
            securityAnswerEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            securityAnswerToggle.setImageDrawable(getResources().getDrawable(DrawableIds.passwordHiddenIcon));
        }
        securityAnswerEdit.setSelection(securityAnswerEdit.getText().length());
    }

    private void cancelSignUp(View v) {
        finish();
    }

    /**
     * Reads and trims every field, then runs the checks in a fixed order, so only the first
     * failing check marks its field and takes focus. The form is sent only when all checks pass,
     * and email and phone are checked only in self mode. On success it fills signUpParams, shows
     * the progress dialog and starts the family or self upload.
     */
    private void submitSignUp(View v) {
        MeetDocApplication.disableViewTemporarily(submitText);
        // capitalizeName turns aBC into Abc; the length checks below run on the capitalized text.
        String firstName = capitalizeName(firstNameEdit.getText().toString().trim());
        String middleName = capitalizeName(middleNameEdit.getText().toString().trim());
        String lastName = capitalizeName(lastNameEdit.getText().toString().trim());
        String email = emailEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        String houseName = houseNameEdit.getText().toString().trim();
        String houseNo = houseNoEdit.getText().toString().trim();
        String city = cityEdit.getText().toString().trim();
        String state = stateEdit.getText().toString().trim();
        String pincode = pincodeEdit.getText().toString().trim();
        String aadhar = aadharEdit.getText().toString().trim();
        String abha = abhaEdit.getText().toString().trim();
        String securityAnswer = securityAnswerEdit.getText().toString().trim();
        age = ageEdit.getText().toString().trim();

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(firstName)) {
            firstNameEdit.setError("Enter First Name");
            focusView = firstNameEdit;
            cancel = true;
        } else if (firstName.length() < 4) {
            firstNameEdit.setError(getString(StringIds.firstNameTooShort));
            focusView = firstNameEdit;
            cancel = true;
        } else if (TextUtils.isEmpty(lastName)) {
            lastNameEdit.setError("Enter Last Name");
            focusView = lastNameEdit;
            cancel = true;
        } else if (lastName.length() < 4) {
            lastNameEdit.setError(getString(StringIds.lastNameTooShort));
            focusView = lastNameEdit;
            cancel = true;
        } else if (dateOfBirth.isEmpty()&&age.isEmpty()) {
            MeetDocApplication.showToast(this, "Enter DOB or Age");
            return;
        } else if (TextUtils.isEmpty(address)){
            addressEdit.setError("Please Enter Address");
            focusView = addressEdit;
            cancel = true;
        }
        else if (TextUtils.isEmpty(city)){
            cityEdit.setError("Please Enter City");
            focusView = cityEdit;
            cancel = true;
        }
        else if (TextUtils.isEmpty(state)){
            stateEdit.setError("Please Enter State");
            focusView = stateEdit;
            cancel = true;
        }else if ( pincode.length() != 6){
            pincodeEdit.setError("Please Enter valid Pincode");
            focusView = pincodeEdit;
            cancel = true;
        }
        else if (!isFamilySignUp && TextUtils.isEmpty(email)) {
            emailEdit.setError("Please Enter Email");
            focusView = emailEdit;
            cancel = true;
        }
        else if (!isFamilySignUp && !email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEdit.setError("Please Enter Valid Email ID.");
            focusView = emailEdit;
            cancel = true;
        }
        else if ( !isFamilySignUp && TextUtils.isEmpty(phone)) {
            phoneEdit.setError("Please Enter Phone Number");
            focusView = phoneEdit;
            cancel = true;
        } else if (!isFamilySignUp &&  phone.length() != 10) {
            phoneEdit.setError("Please Enter valid Phone Number");
            focusView = phoneEdit;
            cancel = true;
        }

        else if (TextUtils.isEmpty(password)) {
            passwordEdit.setError("Please Enter Password.");
            focusView = passwordEdit;
            cancel = true;
        } else if (!isValidPassword(password)) {
            passwordEdit.setError("Password must be at least 8 characters long, include an uppercase letter, a number, and a special character.");
            focusView = passwordEdit;
            cancel = true;
        }
        else if (!password.equals(confirmPassword)) {
            confirmPasswordEdit.setError(getString(StringIds.passwordMismatch));
            focusView = confirmPasswordEdit;
            cancel = true;
        }

        else if (TextUtils.isEmpty(securityAnswer)){
            securityAnswerEdit.setError("Please Enter Security Answer");
            focusView = securityAnswerEdit;
            cancel = true;
        }
        else if(!termsAccepted){
            termsCheckBox.setError("Please accept Terms and Conditions");
            focusView = termsCheckBox;
            cancel = true;
        }
        // Every branch that sets cancel also sets focusView, so requestFocus always has a target.
        if (cancel) {
            focusView.requestFocus();
        } else {

            Log.e("in else", "***********");
            MeetDocApplication.hideKeyboardForActivity(SignUpActivity.this);
            // A picked date is sent as entered with is_dob_calculated set to false. Otherwise the
            // age becomes an estimated date and the flag is true; for example, age 30 gives
            // today's day and month thirty years back.
            if (!dateOfBirth.isEmpty()) {
                signUpParams.put("birthday", dateOfBirth);
                signUpParams.put("is_dob_calculated", "false");
            }else if (!age.isEmpty()) {
                signUpParams.put("birthday", calculateDobFromAge(age));
                signUpParams.put("is_dob_calculated", "true");
            }

            // Family mode also needs a relation. An empty one, which is the spinner's blank first
            // entry, stops the submit here before the dialog is shown or any request starts.
            if (isFamilySignUp) {
                signUpParams.put("relation", relation);
                if(relation.equalsIgnoreCase("")){
                    ToastUtil.makeText(getApplicationContext(), "Please Select Relation", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
                signUpParams.put(AppConstants.USER_ID, "");
                signUpParams.put(AppConstants.FIRST_NAME, firstName);
                signUpParams.put(AppConstants.MIDDLE_NAME, middleName);
                signUpParams.put(AppConstants.LAST_NAME, lastName);
                signUpParams.put(AppConstants.EMAIL, email);

                signUpParams.put("address", address);
                signUpParams.put("house_name", houseName);
                signUpParams.put("house_no", houseNo);
                signUpParams.put("city", city);
                signUpParams.put("state", state);
                signUpParams.put("pincode", pincode);
                signUpParams.put("aadhar_no", aadhar);
                signUpParams.put("security_ans", securityAnswer);
                signUpParams.put("security_que", securityQuestion);

                signUpParams.put("gender", gender);
                signUpParams.put("phone_number", phone);
                signUpParams.put(AppConstants.PASSWORD, password);
                signUpParams.put("abha", abha);
                // Sends the app language saved under language_code in LangPref, defaulting to en
                // when none was chosen.
                SharedPreferences languagePreference = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String languageCode = languagePreference.getString("language_code", "en");
                signUpParams.put("language", languageCode);
                // Keep the password and the security answer out of the log
                HashMap logParams = new HashMap(signUpParams);
                // Removing from a copy keeps both values in the map that is sent.
                logParams.remove(AppConstants.PASSWORD);
                logParams.remove("security_ans");
                Log.e("Patientsignupfirstparam","-"+logParams);
                // Shown before the upload starts; the upload listeners, showSuccessDialog or the
                // start method's catch dismiss it.
                dialog.show();
                if (isFamilySignUp) {
                    startFamilySignUp();
                } else {
                    startSignUp();
                }

        }
    }


    /**
     * Shows the progress dialog, which showWebPage's callbacks dismiss once the page text arrives
     * or the request fails.
     */
    private void showTerms(View v) {
        dialog.show();
        showWebPage("https://clinic-app.example/japi/getTnc", "Terms and Conditions");
    }

    /**
     * The same flow as showTerms, for the consent form page.
     */
    private void showPrivacyPolicy(View v) {
        dialog.show();
        showWebPage("https://clinic-app.example/japi/getConsentForm", "Privacy Policy");
    }

    /**
     * Offers only JPEG and PNG through a chooser with request code 1; the code 1 branch of
     * onActivityResult takes the image and its display name. The source dialog is closed right
     * after launching.
     */
    private void openGallery(AlertDialog imageSourceDialog, View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Choose an image"), 1);
        imageSourceDialog.dismiss();

    }

    /**
     * Camera-only capture through ImagePicker, with compress(1024) and a square crop no larger
     * than 300 by 300; the result comes back through onActivityResult.
     */
    private void openCamera(AlertDialog imageSourceDialog, View v) {
        ImagePicker.with(this)
                .cameraOnly().
                compress(1024)
                .maxResultSize(300,300)
                .cropSquare()
                .start();

        imageSourceDialog.dismiss();
    }

    /**
     * Posts the social account to the server as form fields. On status true it stores the returned
     * user in SessionManager and in appPrefs, registers the device, opens UserMainActivity and
     * closes this screen. Statuses false and error show the server's message in an alert.
     * Malformed JSON or a missing result gives a generic error toast.
     */
    private void socialLogin(final String type, final HashMap socilalData) {
        dialog.show();
        Request stringRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/japi/php/sociallogin",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        // Dismissing first means every path below, including unknown statuses and
                        // exceptions, ends with the progress dialog closed.
                        dialog.dismiss();
                        try {

                            JSONObject obj = new JSONObject(response);
                            AppLog.debug("response", "response==" + obj);
                            String status = JsonUtils.getString(obj, "status");
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject result = obj.getJSONObject("result");
                                SessionManager.setLoggedIn(true);
                                SessionManager.setUserType("user");
                                SessionManager.setUserId(JsonUtils.getString(result, AppConstants.USER_ID));
                                SessionManager.setEmail(JsonUtils.getString(result, AppConstants.EMAIL));
                                SessionManager.setFirstName(JsonUtils.getString(result, AppConstants.FIRST_NAME));
                                SessionManager.setLastName(JsonUtils.getString(result, AppConstants.LAST_NAME));
                                SessionManager.setPhoneNumber(JsonUtils.getString(result, AppConstants.PHONE_NUMBER));
                                SessionManager.setUserImage(JsonUtils.getString(result, "user_image"));
                                SessionManager.setLoggedIn(true);
                                // The same values go to appPrefs so they outlive the process;
                                // commit writes them synchronously before the next screen starts.
                                prefsEditor.putBoolean("isLogged", true);
                                prefsEditor.putString("user_id", SessionManager.getUserId());
                                prefsEditor.putString("user_type", "user");
                                prefsEditor.putString(AppConstants.EMAIL, SessionManager.getEmail());
                                prefsEditor.putString(AppConstants.FIRST_NAME, SessionManager.getFirstName());
                                prefsEditor.putString(AppConstants.LAST_NAME, SessionManager.getLastName());
                                prefsEditor.putString("referUrl", SessionManager.getReferUrl());
                                prefsEditor.putString("userImage", SessionManager.getUserImage());
                                prefsEditor.commit();
                                // Called after the session is filled, because registerDevice's
                                // getParams reads SessionManager.getUserId() when the request body
                                // is built.
                                registerDevice();
                                Log.v("responseee", "responsee==" + obj);
                                Intent intent = new Intent(SignUpActivity.this, UserMainActivity.class);
                                startActivity(intent);
                                finish();

                            } else if (status.equalsIgnoreCase("false")) {
                                dialog.dismiss();
                                MeetDocApplication.showAlert(SignUpActivity.this, getString(StringIds.alertTitle), JsonUtils.getString(obj, "message"));

                            } else if (status.equalsIgnoreCase("error")) {
                                dialog.dismiss();
                                MeetDocApplication.showAlert(SignUpActivity.this, getString(StringIds.alertTitle), JsonUtils.getString(obj, "message"));

                            }

                        } catch (JSONException | NullPointerException ex) {
                            ex.printStackTrace();
                            dialog.dismiss();
                            ToastUtil.makeText(SignUpActivity.this, getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error only closes the progress dialog; no message is shown.
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.EMAIL, (String) socilalData.get(AppConstants.EMAIL));
                params.put("first_name", (String) socilalData.get(AppConstants.FIRST_NAME));
                params.put("last_name", (String) socilalData.get(AppConstants.LAST_NAME));
                if (socilalData.get("image") != null) {

                    params.put("image_url", (String) socilalData.get("image"));
                }
                params.put("type", type);
                params.put("id", (String) socilalData.get("id"));
                AppLog.debug("parameters", "parameterssocial==" + params);
                return params;
            }
        };

        // 20 second timeout with no retries, so a failed post is not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);

    }

    /**
     * Fetches the page with a GET and shows it in a dialog only after the text arrives. The HTML
     * is loaded into the WebView, the progress dialog from showTerms or showPrivacyPolicy is
     * dismissed, and the page dialog is shown. A failed request closes the progress dialog and
     * shows the page-load error toast.
     */
    private void showWebPage(String url, String title) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.webPageDialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog webDialog = builder.create();
        webDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.dialogBackground)));
        final WebView webView = dialogView.findViewById(ViewIds.webView);
        TextView titleText=dialogView.findViewById(ViewIds.webPageTitle);
        ImageView closeImage=dialogView.findViewById(ViewIds.webPageClose);



        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        closeImage.setVisibility(View.VISIBLE);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webDialog.dismiss();
            }
        });

        Request stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        try {
                            Log.d("Response", response);

                            webView.loadDataWithBaseURL(null, response, "text/HTML", "UTF-8", null);

                            dialog.dismiss();
                            // Show the WebView dialog after loading
                            webDialog.show();
                        } catch (Exception e) {
                            ToastUtil.makeText(SignUpActivity.this, getResources().getString(StringIds.pageLoadError), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Error", volleyError.toString());
                dialog.dismiss();
                ToastUtil.makeText(SignUpActivity.this, getResources().getString(StringIds.pageLoadError), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Called by both upload response listeners with the returned first and last name joined by a
     * space, and the patient id. The copy button puts the id on the clipboard, and closing the
     * dialog leaves this screen through onBackPressed.
     */
    final void showSuccessDialog(String name, String uid) {
        dialog.dismiss(); // Dismiss any processing indicator before showing the dialog.

        // Inflate the custom layout
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.signUpSuccessDialog, null);

        // Build the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog successDialog = builder.create();
        successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.dialogBackground)));

        // Find views
        TextView nameDetails=(TextView) dialogView.findViewById(ViewIds.nameDetails);
        TextView uidDetails=(TextView) dialogView.findViewById(ViewIds.uidDetails);
        Button copyButton=(Button) dialogView.findViewById(ViewIds.copyUidButton);
        ImageView crossImage=(ImageView) dialogView.findViewById(ViewIds.successDialogClose);

        // Set data
        nameDetails.setText("Name: "+name);
        uidDetails.setText("UID: "+uid);

        copyButton.setOnClickListener(v -> {
            try {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Copied UID", uid);
                clipboard.setPrimaryClip(clip);
                ToastUtil.makeText(SignUpActivity.this, "UID copied to clipboard", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.makeText(SignUpActivity.this, "Failed to copy UID", Toast.LENGTH_SHORT).show();
            }
        });

        // Close button functionality
        crossImage.setOnClickListener(v -> {
            successDialog.dismiss();
            dialog.dismiss();
            onBackPressed();
        });

        // Show the dialog
        successDialog.show();
    }

    /**
     * The same as startFamilySignUp, but it starts SignUpUploadTask for a self sign-up.
     */
    private void startSignUp() {

        try {
            InputStream stream;
            if (imageUri != null)
                stream = getContentResolver().openInputStream(imageUri);
            else {
                stream = null;
            }

            runOnUiThread(new SignUpUploadTask(this,stream));
        } catch (Exception e) {
            ToastUtil.makeText(this, "Error while Signing Up", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            e.printStackTrace();
        }


    }

    /**
     * Posts the stored push token, the device's ANDROID_ID and the app language for the user just
     * logged in, with the session's bearer token in the header. Errors are only logged, and the
     * login that called it goes on either way.
     */
    private void registerDevice() {
        // An empty token is sent when nothing was stored under fcmToken.
        String devicefcmToken = pushPrefs.getString("fcmToken", "");
        String token = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        final String finalDeviceToken = devicefcmToken;
        // Request a string response from the provided URL.
        Request stringRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/japi/php/addDeviceId",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException | NullPointerException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.e("SignUpActivity", "Error: " + volleyError.getMessage());

            }
        }) {
            @Override
            public Map getHeaders() {

                Map<String, String> headers = new HashMap<String, String>();


                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.USER_ID, SessionManager.getUserId());
                params.put(AppConstants.DEVICE_TOKEN, finalDeviceToken);
                params.put(AppConstants.DEVICE_TYPE, "1");
                params.put(AppConstants.DEVICE_ID, token);
                params.put(AppConstants.APP_TYPE, "1");
                SharedPreferences languagePreference =getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String languageCode = languagePreference.getString("language_code", "en");
                params.put("language", languageCode);

                return params;
            }
        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        MeetDocApplication.getInstance().addRequestWithTag(stringRequest, "SignUpActivity");
    }

    /**
     * Turns an age in years, which may be fractional, into an estimated birth date: the whole
     * years are subtracted, then the fraction as days of a 365.25-day year. For example, 30.5
     * gives 30 years and round(182.625) = 183 days before today. Text that is not a number returns
     * an empty string.
     */
    public String calculateDobFromAge(String ageStr) {
        try {
            // java.time needs API 26; older devices get an empty birthday string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                double ageInYears = Double.parseDouble(ageStr);
                LocalDate today = LocalDate.now();

                long years = (long) ageInYears;
                long days = Math.round((ageInYears - years) * 365.25); // Handle partial year to days

                LocalDate dob = today.minusYears(years).minusDays(days);

                return dob.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            } else {
                return "";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Upper-cases the first character and lower-cases the rest, so aBC becomes Abc; null and empty
     * input are returned as they are.
     */
    public String capitalizeName(String name) {
        if (name == null || name.isEmpty()) return name;
        return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
    }

    /**
     * Copies the stream into memory in reads of up to 1024 bytes until read returns -1; a
     * 2500-byte image takes reads of 1024, 1024 and 452. Closing the stream is left to the caller.
     */
    public byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int nRead;
        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        return buffer.toByteArray();
    }
    /**
     * Abcdef1! passes. abcdef1! fails because it has no uppercase letter, and Abc1! fails because
     * it is under 8 characters. Empty input fails before the pattern is tried.
     */
    public boolean isValidPassword(String password) {
        // Regex explanation:
        // ^                 -> Start of string
        // (?=.*[A-Z])       -> At least one uppercase letter
        // (?=.*[!@#$%^&*()_+\-=[\]{};':"\\|,.<>\/?]) -> At least one special character from the set
        // (?=.*\d)          -> At least one digit
        // .{8,}             -> Minimum 8 characters length
        // $                 -> End of string
        String passwordPattern = "^(?=.*[A-Z])(?=.*[!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>/?])(?=.*\\d).{8,}$";
        Pattern pattern = Pattern.compile(passwordPattern);

        return !TextUtils.isEmpty(password) && pattern.matcher(password).matches();
    }
    /**
     * Shows a chooser between gallery and camera that back and outside taps cannot close. Each
     * option passes this dialog on so it is closed after launching, and the close icon dismisses
     * it. The local dialog hides the progress dialog field inside this method.
     */
    public void showImageSourceDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.imageSourceDialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorIds.dialogBackground)));

        LinearLayout galleryOption = dialogView.findViewById(ViewIds.galleryOption);
        LinearLayout cameraOption = dialogView.findViewById(ViewIds.cameraOption);
        ImageView cancelIcon = dialogView.findViewById(ViewIds.imageSourceClose);

        galleryOption.setOnClickListener(v -> {
            openGallery(dialog, v);

        });

        cameraOption.setOnClickListener(v -> {
            openCamera(dialog, v);

        });

        cancelIcon.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }
    /**
     * The blank first entry keeps relation empty, so submitSignUp asks for a choice; any other
     * position copies that label into relation.
     */
    public void setupRelationSpinner() {
        final String[] relations = {"", "Wife", "Husband", "Mother", "Father", "Son", "Daughter", "Brother", "Sister","Uncle", "Other"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutIds.spinnerItem, relations);
        relationSpinner.setAdapter(adapter);

        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                relation = relations[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Stores the chosen question without its trailing space and question mark. The answer field
     * switches to a number keyboard for the favourite-number question and back to text for the
     * others.
     */
    public void setupSecurityQuestionSpinner() {
        final String[] questions = {"What is your best friends name ?", "What is your favourite teachers name ?", "What is your favourite Number ?"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutIds.spinnerItem, questions);
        securityQuestionSpinner.setAdapter(adapter);

        securityQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String question = questions[position];

                if (question.equals("What is your best friends name ?")) {
                    securityQuestion = "What is your best friends name";
                    securityAnswerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (question.equals("What is your favourite teachers name ?")) {
                    securityQuestion = "What is your favourite teachers name";
                    securityAnswerEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (question.equals("What is your favourite Number ?")) {
                    securityQuestion = "What is your favourite Number";
                    securityAnswerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Dispatches on request code. 9001 hands the Google sign-in result to handleSignInResult, and
     * 9003 reads the signed-in Firebase user's phone number and then signs out of FirebaseUI. The
     * 2404 branches take the ImagePicker result or show its error, and 1 takes the gallery pick
     * with its display name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            auth.AuthApis.signInApi.getSignInResultFromIntent(data);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            handleSignInResult(task);

        } else if (requestCode == 9003) {
            if (resultCode == RESULT_OK) {
                // Successfully signed in
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // phoneNumber keeps the full number, plus sign included. A number libphonenumber
                // cannot parse shows the invalid-number toast and leaves phoneNumber unchanged.
                if (user != null && user.getPhoneNumber() != null) {

                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    Log.d("SignUpActivity", "onActivityResult: " + user.getPhoneNumber());
                    try {
                        String regionCode = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(user.getPhoneNumber(), null));

                        Log.e("countryCode","-"+regionCode);
                        SharedPreferences languagePreference =getSharedPreferences("LangPref", Context.MODE_PRIVATE);


                        String number = user.getPhoneNumber();
                        phoneNumber = number;
                        if (number.contains("+")) {
                            number.replace("+", "");
                        }

                        String languageCode = languagePreference.getString("language_code", "en");
                        languageCode.equalsIgnoreCase("ar");
                    } catch (NumberParseException e) {
                        Log.d("SignUpActivity", "NumberParseException: " + e.getMessage());
                        ToastUtil.makeText(getApplicationContext(), getResources().getString(StringIds.invalidPhoneNumber), Toast.LENGTH_SHORT).show();
                    }
                }
                // Signs out after every successful result, whether or not a number was read.
                AuthUI.getInstance()
                        .signOut(this)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                            }
                        });
            }
        } else if (requestCode == 2404 && resultCode == RESULT_OK && data != null) {
            // This image is named profile.jpg; gallery images below take their display name
            // instead.
            imageUri = data.getData();
            profileImage.setImageURI(imageUri);
            imageFileName = "profile.jpg";
        }else if (requestCode == 2404 && resultCode == ImagePicker.RESULT_ERROR) {
            ToastUtil.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show();

        }
        else if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            profileImage.setImageURI(imageUri);

            // Get the actual file name
            Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            if (nameIndex >= 0) imageFileName = cursor.getString(nameIndex);
            }
            if (cursor != null) cursor.close();


        }
    }

    /**
     * Binds the views, then sets the screen up for the mode read from the FamilySignUp extra:
     * family mode hides the self-only icon, marker and container and shows the relation spinner.
     * It also loads the preferences used by socialLogin and registerDevice, wires the click
     * handlers and sets the input filters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handler is process-wide, so it replaces any earlier one for every thread.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutIds.activitySignUp);

        // Initialize Views
        dialog = MeetDocApplication.createMessageDialog(SignUpActivity.this, getString(StringIds.loadingMessage));

        rootLayout = findViewById(ViewIds.rootLayout);
        mainContainer = findViewById(ViewIds.mainContainer);
        firstNameEdit = findViewById(ViewIds.firstNameInput);
        middleNameEdit = findViewById(ViewIds.middleNameInput);
        lastNameEdit = findViewById(ViewIds.lastNameInput);
       dobAgeToggle = findViewById(ViewIds.dobAgeToggle);
       ageEdit = findViewById(ViewIds.ageInput);
       dobLabel = findViewById(ViewIds.dobLabel);
        addressEdit=findViewById(ViewIds.addressInput);
        houseNameEdit=findViewById(ViewIds.houseNameInput);
        houseNoEdit=findViewById(ViewIds.houseNoInput);
        cityEdit=findViewById(ViewIds.cityInput);
        stateEdit=findViewById(ViewIds.stateInput);
        pincodeEdit=findViewById(ViewIds.pincodeInput);
        emailEdit = findViewById(ViewIds.emailInput);
        phoneEdit = findViewById(ViewIds.phoneInput);
        aadharEdit = findViewById(ViewIds.aadharInput);
        abhaEdit = findViewById(ViewIds.abhaInput);

        loginButton = findViewById(ViewIds.loginButton);

        passwordEdit = findViewById(ViewIds.passwordInput);
        confirmPasswordEdit = findViewById(ViewIds.confirmPasswordInput);
        passwordToggle = findViewById(ViewIds.passwordToggle);
        confirmPasswordToggle = findViewById(ViewIds.confirmPasswordToggle);
        securityQuestionSpinner = findViewById(ViewIds.securityQuestionSpinner);
        securityAnswerToggle=findViewById(ViewIds.securityAnswerToggle);
        securityAnswerEdit=findViewById(ViewIds.securityAnswerInput);
        selfContainer = findViewById(ViewIds.selfContainer);
        submitText = findViewById(ViewIds.submitText);
        cancelText = findViewById(ViewIds.cancelText);
        termsCheckBox = findViewById(ViewIds.termsCheckBox);
        profileImage = findViewById(ViewIds.profileImage);
        relationSpinner=findViewById(ViewIds.relationSpinner);
        relationContainer = findViewById(ViewIds.relationContainer);
        tncLink = findViewById(ViewIds.tncLink);
        privacyLink = findViewById(ViewIds.privacyLink);

        isFamilySignUp = getIntent().getBooleanExtra("FamilySignUp", false);
        selfOnlyIcon=findViewById(ViewIds.selfOnlyIcon);
        selfOnlyMarker=findViewById(ViewIds.selfOnlyMarker);

        if (isFamilySignUp) {
            selfOnlyIcon.setVisibility(View.GONE);
            selfOnlyMarker.setVisibility(View.GONE);
        }
        dobContainer = findViewById(ViewIds.dobContainer);
        dobText = findViewById(ViewIds.dobText);
        genderGroup = findViewById(ViewIds.genderGroup);
        // Mode 0 is Context.MODE_PRIVATE.
        appPrefs = getApplicationContext().getSharedPreferences("MeetDocPref", 0);
        pushPrefs = getApplicationContext().getSharedPreferences("PushNotPref", 0);

        prefsEditor = appPrefs.edit();

        MeetDocApplication.attachKeyboardDismissActivity(SignUpActivity.this, findViewById(ViewIds.rootLayout));


        setupSecurityQuestionSpinner();

        if (isFamilySignUp) {
            setupRelationSpinner();
           relationContainer.setVisibility(View.VISIBLE);
        }

            mainContainer.setVisibility(View.VISIBLE);
            if (!isFamilySignUp) selfContainer.setVisibility(View.VISIBLE);


        // Tapping the date row opens the picker; the row is hidden in age mode.
        dobContainer.setOnClickListener(this::showDatePicker);

        dobAgeToggle.setOnClickListener(this::toggleDobOrAge);

        passwordToggle.setOnClickListener(this::togglePasswordVisibility);

        confirmPasswordToggle.setOnClickListener(this::toggleConfirmPasswordVisibility);

        securityAnswerToggle.setOnClickListener(this::toggleSecurityAnswerVisibility);


        cancelText.setOnClickListener(this::cancelSignUp);

        submitText.setOnClickListener(this::submitSignUp);

        tncLink.setOnClickListener(this::showTerms);

        privacyLink.setOnClickListener(this::showPrivacyPolicy);

        RadioButton maleRadio = findViewById(ViewIds.maleRadio);
        RadioButton femaleRadio = findViewById(ViewIds.femaleRadio);
        RadioButton otherRadio = findViewById(ViewIds.otherRadio);

        // The tags are the gender values that are sent; the change listener copies the checked
        // button's tag into gender.
        maleRadio.setTag("male");
        femaleRadio.setTag("female");
        otherRadio.setTag("other");


        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRadioButton = findViewById(checkedId);
                gender = (String) selectedRadioButton.getTag();
                Log.e("Gender Selected", gender);
            }
        });

        // First and last names are capped at 30 characters.
        firstNameEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter,new InputFilter.LengthFilter(30)});
        lastNameEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter,new InputFilter.LengthFilter(30)});
        emailEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
        // Passwords are capped at 12 characters, which with isValidPassword's minimum of 8 leaves
        // 8 to 12.
        passwordEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter,new InputFilter.LengthFilter(12)});
        confirmPasswordEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter,new InputFilter.LengthFilter(12)});
        googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestEmail()
                .requestProfile()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build());

        termsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onTermsChecked(buttonView, isChecked));
        profileImage.setOnClickListener(v->onProfileImageClick(v));

    }
}
