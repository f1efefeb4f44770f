/*
 * Lets the user view and edit a patient profile, either their own or, when the launching intent
 * sets editFamilyMemberDetails, a family member's profile identified by familyMemberUserId.
 * onCreate wires the views and queues loadPatientDetails, whose response fills the form through
 * populateFields and, for the user's own profile, refreshes SessionManager and the shared
 * preferences. Submitting validates the inputs, gathers them into requestParams and posts them
 * through signUp. Side flows come back through onActivityResult, keyed by request code: a picked
 * image is uploaded and then linked by updateUserImage, which reloads the details; ChooseLocation
 * fills the location and coordinates; a Firebase phone sign-in puts the national part of the
 * signed-in number into the phone field. Email and phone verification start only when the entered
 * value equals the one loaded from the server.
 */
package com.app.mobichikitsa;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import app.util.AppLog;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

import app.parse.AppConstants;
import app.parse.JsonUtils;

import chat.ImagePicker2;

import imageutil.BitmapUtil;

import places.ImageStorage;
import places.MultipartRequest;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds both the form state and the network flows. Volley listeners and the activity callbacks run
 * on the main thread; only ImageUploadTask's upload runs on a background thread.
 */
public class EditProfile extends BaseActivity {
    /**
     * onSubmitClick reads these inputs trimmed and populateFields fills them from the server
     * response; only the names and the address get length filters in onCreate.
     */
    EditText firstNameInput, middleNameInput, lastNameInput, addressInput, houseNameInput,
            houseNoInput, pincodeInput, cityInput, stateInput, emailInput, abhaInput, phoneInput;

    /**
     * aadharText, birthdayText and locationText are not typed into here: they are set from the
     * response, the date picker or ChooseLocation, and their text is still sent on submit.
     */
    TextView titleText, submitButton, aadharText, locationText, birthdayText,
            patientIdText, kycStatusText, mobileStatusText;

    ImageView backButton, profileImage, kycIcon, mobileVerifyIcon;
    private RadioGroup genderGroup;
    private RadioButton selectedGenderButton;
    /**
     * gender holds whatever the radio listener or populateFields wrote last. latitude, longitude
     * and countryCode stay empty until ChooseLocation returns, so a submit made without picking a
     * location sends empty strings for them.
     */
    String gender = "", latitude = "", longitude = "", abhaNumber = "", countryCode = "";
    /**
     * email and savedPhone hold the values as loaded from the server, not the current input, and
     * the verify handlers compare the input against them. dateOfBirth and isDobCalculated also
     * come from the load, and onDateSet may change isDobCalculated. firebasePhone keeps the full
     * "+<country code>" number from the phone sign-in.
     */
    String dateOfBirth, email = "", savedPhone = "", isDobCalculated, mobileVerified = "", firebasePhone = "", familyMemberId;

    LottieAnimationView loader;
    LinearLayout contentLayout, emailVerifyRow, phoneVerifyRow, dobRow;
    RelativeLayout locationRow;

    /**
     * Created in onCreate right after loadPatientDetails is queued, and shown around the submit,
     * upload and email-verification requests.
     */
    Dialog progressDialog;
    /**
     * One map for the activity's whole life: each submit overwrites the same keys, and signUp's
     * request hands it back from getParams as it is, with the string values onSubmitClick put in.
     */
    HashMap requestParams = new HashMap();
    /**
     * Static, so every instance of this activity shares the editor most recently set in onCreate;
     * it is committed after profile loads, sign-up and image updates.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    String logTag = "EditProfile";
    /**
     * True when the launching intent set editFamilyMemberDetails. It switches which user id is
     * sent, and it stops the session and preference writes in loadPatientDetails,
     * uploadProfileImage and signUp.
     */
    Boolean isFamilyMemberEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler each time this activity is created, before any
        // of the setup below can throw.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.edit_profile);

        backButton = findViewById(R.id.backButton);
        titleText = findViewById(R.id.titleText);
        submitButton = findViewById(R.id.submitButton);
        profileImage = findViewById(R.id.profileImage);
        contentLayout = findViewById(R.id.contentLayout);
        firstNameInput = findViewById(R.id.firstNameInput);
        middleNameInput = findViewById(R.id.middleNameInput);
        lastNameInput = findViewById(R.id.lastNameInput);
        genderGroup = findViewById(R.id.genderGroup);
        addressInput = findViewById(R.id.addressInput);
        houseNameInput = findViewById(R.id.houseNameInput);
        houseNoInput = findViewById(R.id.houseNoInput);
        pincodeInput = findViewById(R.id.pincodeInput);
        cityInput = findViewById(R.id.cityInput);
        stateInput = findViewById(R.id.stateInput);
        aadharText = findViewById(R.id.aadharText);
        emailInput = findViewById(R.id.emailInput);
        phoneInput = findViewById(R.id.phoneInput);
        loader = findViewById(R.id.loader);
        locationText = findViewById(R.id.locationText);
        patientIdText = findViewById(R.id.patientIdText);
        kycIcon = findViewById(R.id.kycIcon);
        kycStatusText = findViewById(R.id.kycStatusText);
        mobileVerifyIcon = findViewById(R.id.mobileVerifyIcon);
        mobileStatusText = findViewById(R.id.mobileStatusText);
        emailVerifyRow = findViewById(R.id.emailVerifyRow);
        phoneVerifyRow = findViewById(R.id.phoneVerifyRow);
        locationRow = findViewById(R.id.locationRow);
        dobRow = findViewById(R.id.dobRow);
        birthdayText = findViewById(R.id.birthdayText);
        abhaInput = findViewById(R.id.abhaInput);
        // The picker's callback goes through onDateSet, which rejects future dates and tracks
        // whether the birthday changed.
        dobRow.setOnClickListener(this::showDatePicker);


        // Read before loadPatientDetails is queued, because its params, its response handling and
        // every later request branch on these two values.
        isFamilyMemberEdit = getIntent().getBooleanExtra("editFamilyMemberDetails", false);
        familyMemberId = getIntent().getStringExtra("familyMemberUserId");

        // The back arrow is mirrored for the right-to-left layout used with Arabic.
        if (MeetDocApplication.isArabicLocale(this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }

        // The session flag can hide the email row up front, but populateFields later sets the
        // row's visibility again from the loaded email, overriding this choice.
        if (SessionManager.getEmailRowHidden().equalsIgnoreCase("true")) {
            emailVerifyRow.setVisibility(View.GONE);
        } else {
            emailVerifyRow.setVisibility(View.VISIBLE);
        }

        // The form stays hidden behind the loader until the response or error listener of
        // loadPatientDetails reveals it.
        contentLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        loader.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.edit_profile));
        
        backButton.setOnClickListener(this::onBackClick);
        emailVerifyRow.setOnClickListener(this::onEmailVerifyClick);
        phoneVerifyRow.setOnClickListener(this::onPhoneVerifyClick);
        locationRow.setOnClickListener(this::onLocationClick);
        submitButton.setOnClickListener(this::onSubmitClick);
        profileImage.setOnClickListener(this::onPickImageClick);

        // Each change of the checked button, including populateFields' own genderGroup.check
        // calls, replaces gender with the label text of that button, not the lowercase value
        // populateFields assigned just before.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedGenderButton = findViewById(checkedId);
                gender = selectedGenderButton.getText().toString();
            }
        });

        // Volley delivers responses on the main thread, so these listeners cannot run before
        // onCreate returns; that is why progressDialog and prefsEditor, created below, are already
        // set when the callbacks use them.
        loadPatientDetails();
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.please_wait));
        prefs = getApplicationContext().getSharedPreferences("MeetDocPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The names are capped at 30 characters and the address at 50, on top of the shared
        // character filter; the other inputs get no filter here.
        firstNameInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});
        lastNameInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});
        middleNameInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});
        addressInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(50)});

        MeetDocApplication.attachKeyboardDismissActivity(this, findViewById(R.id.rootLayout));
    }

    private void onBackClick(View view) {
        MeetDocApplication.disableViewTemporarily(backButton);
        finish();
    }

    /**
     * A link is sent only when the entered email is non-empty, equals the saved email ignoring
     * case, and the session's email-verify flag reads "false"; any other case shows a message or
     * does nothing.
     */
    private void onEmailVerifyClick(View view) {
        MeetDocApplication.disableViewTemporarily(emailVerifyRow);
        String email1 = emailInput.getText().toString().trim();

        if (email1.isEmpty()) {
            MeetDocApplication.showMessageDialog(EditProfile.this, "Enter the email id first to send activation link.");
            return;
        }

        // The saved email must match the entered one before it can be verified
        if (email.isEmpty() || !email.equalsIgnoreCase(email1)) {
            MeetDocApplication.showMessageDialog(EditProfile.this, "Please update your profile before verifying your email.");
            return;
        }

        // With the flag set to anything but "false", for example "true", the tap does nothing.
        if (SessionManager.getEmailVerify().equalsIgnoreCase("false")) {
            sendEmailVerification();
        }
    }

    /**
     * Mirrors onEmailVerifyClick, but the verified state comes from mobileVerified as loaded by
     * populateFields, and passing the checks starts the Firebase phone sign-in instead of a server
     * request.
     */
    private void onPhoneVerifyClick(View view) {
        MeetDocApplication.disableViewTemporarily(phoneVerifyRow);
        String phone1 = phoneInput.getText().toString().trim();

        if (phone1.isEmpty()) {
            MeetDocApplication.showMessageDialog(EditProfile.this, "Enter the phone number first to send activation link.");
            return;
        }

        // The saved number must match the entered one before it can be verified
        if (savedPhone.isEmpty() || !savedPhone.equalsIgnoreCase(phone1)) {
            MeetDocApplication.showMessageDialog(EditProfile.this, "Please update your profile before verifying your phone number.");
            return;
        }

        // An empty mobileVerified, as when the response has no mobileVerify value, fails this
        // test, so nothing starts.
        if (mobileVerified.equalsIgnoreCase("false")) {
            startPhoneVerification();
        }
    }

    /**
     * The result comes back as request code 3 in onActivityResult, with name, lat, lon and country
     * extras.
     */
    private void onLocationClick(View view) {
        Intent intent = new Intent(EditProfile.this, ChooseLocation.class);
        intent.putExtra("wayType", "Editprofile");
        startActivityForResult(intent, 3);
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: required names, name
     * lengths, gender, email format, phone length, then ABHA format. Only when every check passes
     * does it fill requestParams and call signUp.
     */
    private void onSubmitClick(View view) {
        MeetDocApplication.disableViewTemporarily(submitButton);

        String name = firstNameInput.getText().toString().trim();
        String middleName = middleNameInput.getText().toString().trim();
        String lastName = lastNameInput.getText().toString().trim();
        String abhaNo = abhaInput.getText().toString().trim();
        // This local email shadows the field of the same name, so submitting leaves the saved
        // email that onEmailVerifyClick checks unchanged; only populateFields updates that field.
        String email = emailInput.getText().toString().trim();
        String mobile = phoneInput.getText().toString().trim();

        String updatedPhone = "";
        String updatedLocation = "";

        // The raw phone text is sent unless it equals the "enter mobile" string; unlike mobile
        // above, this value is not trimmed.
        if (!phoneInput.getText().toString().equalsIgnoreCase(getString(R.string.enter_mobile))) {
            updatedPhone = phoneInput.getText().toString();
        }

        // Location text equal to the "add location" prompt is sent as an empty string.
        if (!locationText.getText().toString().equalsIgnoreCase(getString(R.string.add_location))) {
            updatedLocation = locationText.getText().toString();
        }

        if (name.isEmpty() || lastName.isEmpty()) {
            ToastUtil.makeText(getApplicationContext(), getString(R.string.enter_all_inputs), Toast.LENGTH_SHORT).show();
            return;
        }

        // Both length checks count trimmed characters: "Ann" (3) is rejected, "Anna" (4) passes.
        if (name.length() < 4) {
            ToastUtil.makeText(getApplicationContext(), getString(R.string.first_name_too_short), Toast.LENGTH_SHORT).show();
            return;
        }

        if (lastName.length() < 4) {
            ToastUtil.makeText(getApplicationContext(), getString(R.string.last_name_too_short), Toast.LENGTH_SHORT).show();
            return;
        }

        // gender stays empty only if neither populateFields nor the radio listener has set it.
        if (gender.isEmpty()) {
            ToastUtil.makeText(getApplicationContext(), getString(R.string.select_gender), Toast.LENGTH_SHORT).show();
            return;
        }

        // Email and phone are optional; each one is validated only when it is non-empty.
        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ToastUtil.makeText(getApplicationContext(), "Please Enter Valid Email ID.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the length is checked, so any 10 characters pass, while "12345" (5) is rejected.
        if (!mobile.isEmpty() && mobile.length() != 10) {
            ToastUtil.makeText(getApplicationContext(), "Please Enter Valid Phone Number.", Toast.LENGTH_SHORT).show();
            return;
        }

        // ABHA must be two, four, four and four digits joined by hyphens: "12-3456-7890-1234"
        // matches, while "12345678901234" without hyphens does not.
        if (!abhaNo.isEmpty() && !abhaNo.matches("\\d{2}-\\d{4}-\\d{4}-\\d{4}")) {
            ToastUtil.makeText(getApplicationContext(), getString(R.string.abha_warning), Toast.LENGTH_SHORT).show();
            return;
        }

        // Family edits send the member's id from the intent; otherwise the session user's id is
        // sent.
        requestParams.put("user_id", isFamilyMemberEdit ? getIntent().getStringExtra("familyMemberUserId") : SessionManager.getUserId());
        requestParams.put(AppConstants.FIRST_NAME, name);
        requestParams.put(AppConstants.MIDDLE_NAME, middleName);
        requestParams.put("last_name", lastName);
        requestParams.put(AppConstants.EMAIL, emailInput.getText().toString().trim());
        requestParams.put("address", addressInput.getText().toString().trim());
        requestParams.put("house_name", houseNameInput.getText().toString().trim());
        requestParams.put("house_no", houseNoInput.getText().toString().trim());
        requestParams.put("abha", abhaInput.getText().toString().trim());
        requestParams.put("pincode", pincodeInput.getText().toString().trim());
        requestParams.put("city", cityInput.getText().toString().trim());
        requestParams.put("state", stateInput.getText().toString().trim());
        requestParams.put("aadhar_no", aadharText.getText().toString().trim());
        requestParams.put("gender", gender);
        // Phone and location go out as the filtered values computed above, not the raw inputs.
        requestParams.put("phone_number", updatedPhone);
        requestParams.put("birthday", birthdayText.getText().toString().trim());
        // This is the loaded value, or "false" once a different date has been picked in onDateSet.
        requestParams.put("is_dob_calculated", isDobCalculated);
        requestParams.put("location", updatedLocation);
        requestParams.put("latitude", latitude);
        requestParams.put("longitude", longitude);
        requestParams.put("language", "en");
        requestParams.put("country_code", countryCode);
        requestParams.put("src", "");

        Log.e("inputparam", "-" + requestParams);
        signUp();
    }

    /**
     * Opens a chooser limited to JPEG or PNG; the pick comes back as request code 1 and is
     * uploaded through uploadProfileImage.
     */
    private void onPickImageClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(Intent.createChooser(intent, "Choose an image"), 1);
    }

    /**
     * Copies the result object into the views and into the fields that the verify handlers and
     * onDateSet compare against. It runs on the first load and again after each image link, so
     * each call resets the form to the server's values.
     */
    public void populateFields(JSONObject responseObj) {
        firstNameInput.setText(JsonUtils.getString(responseObj, AppConstants.FIRST_NAME));
        middleNameInput.setText(JsonUtils.getString(responseObj, AppConstants.MIDDLE_NAME));
        lastNameInput.setText(JsonUtils.getString(responseObj, AppConstants.LAST_NAME));

        // Any gender other than male or female, including an empty one, selects the "other"
        // button.
        if (JsonUtils.getString(responseObj, "gender").equalsIgnoreCase("male")) {
            gender = "male";
            genderGroup.check(R.id.mrbCm1);
        } else if (JsonUtils.getString(responseObj, "gender").equalsIgnoreCase("female")) {
            gender = "female";
            genderGroup.check(R.id.FM2);
        } else {
            gender = "other";
            genderGroup.check(R.id.OTH2);
        }

        abhaNumber = JsonUtils.getString(responseObj, "abha");

        // dateOfBirth keeps the loaded string, so onDateSet can tell whether a newly picked date
        // is the same one.
        dateOfBirth = JsonUtils.getString(responseObj, "dob");
        isDobCalculated = JsonUtils.getString(responseObj, "is_dob_calculated");

        patientIdText.setText(JsonUtils.getString(responseObj, "patientId"));
        birthdayText.setText(JsonUtils.getString(responseObj, "dob"));
        addressInput.setText(JsonUtils.getString(responseObj, "address"));
        pincodeInput.setText(JsonUtils.getString(responseObj, "pincode"));
        stateInput.setText(JsonUtils.getString(responseObj, "state"));
        cityInput.setText(JsonUtils.getString(responseObj, "city"));
        houseNameInput.setText(JsonUtils.getString(responseObj, "house_name"));
        houseNoInput.setText(JsonUtils.getString(responseObj, "house_no"));
        abhaInput.setText(JsonUtils.getString(responseObj, "abha"));

        // The row's visibility, the input and the email field all follow the response. The email
        // field is the saved value that onEmailVerifyClick compares
        // against.
        if (JsonUtils.getString(responseObj, AppConstants.EMAIL).isEmpty()) {
            emailVerifyRow.setVisibility(View.GONE);
        } else {
            emailInput.setText(JsonUtils.getString(responseObj, AppConstants.EMAIL));
            email = JsonUtils.getString(responseObj, AppConstants.EMAIL);
            emailVerifyRow.setVisibility(View.VISIBLE);
        }

        aadharText.setText(JsonUtils.getString(responseObj, "aadhar_no"));

        // Same pattern as the email: an empty number hides the verify row and leaves savedPhone as
        // it was, so verification is refused until a number has been saved and reloaded.
        if (JsonUtils.getString(responseObj, "phone_number").isEmpty()) {
            phoneVerifyRow.setVisibility(View.GONE);
        } else {
            phoneInput.setText(JsonUtils.getString(responseObj, "phone_number"));
            savedPhone = JsonUtils.getString(responseObj, "phone_number");
            phoneVerifyRow.setVisibility(View.VISIBLE);
        }

        // The location text shows the address only when one exists; otherwise it keeps its current
        // text.
        if (!JsonUtils.getString(responseObj, "address").equalsIgnoreCase("")) {
            locationText.setText(JsonUtils.getString(responseObj, "address"));
        }

        // The status pair named kyc reflects the email-verify flag of the response.
        if (JsonUtils.getString(responseObj, AppConstants.EMAIL_VERIFY).equalsIgnoreCase("true")) {
            kycStatusText.setText(getString(R.string.verified));
            kycIcon.setImageResource(R.drawable.ic_verified);
        } else {
            kycStatusText.setText(getString(R.string.unverified));
            kycIcon.setImageResource(R.drawable.ic_unverified);
        }

        // Kept for onPhoneVerifyClick, which starts verification only when this reads "false".
        mobileVerified = JsonUtils.getString(responseObj, "mobileVerify");

        if (JsonUtils.getString(responseObj, "mobileVerify").equalsIgnoreCase("true")) {
            mobileStatusText.setText(getString(R.string.verified));
            mobileVerifyIcon.setImageResource(R.drawable.ic_verified);
        } else {
            mobileStatusText.setText(getString(R.string.unverified));
            mobileVerifyIcon.setImageResource(R.drawable.ic_unverified);
        }

        // An empty image path shows the placeholder; otherwise the image is fetched through
        // ImageLoader with the session token and cropped to fill the view.
        if (JsonUtils.getString(responseObj, "user_image").isEmpty()) {
            profileImage.setImageResource(R.drawable.ic_user_placeholder);
        } else {
            ImageLoader loader = new ImageLoader(SessionManager.getToken(), EditProfile.this);
            loader.getPicasso()
                    .load(JsonUtils.getString(responseObj, "user_image"))
                    .placeholder(R.drawable.ic_user_placeholder)
                    .centerCrop()
                    .fit()
                    .into(profileImage);
        }
    }

    /**
     * Starts FirebaseUI with the phone provider as the only choice; the outcome arrives as request
     * code 9002 in onActivityResult.
     */
    public void startPhoneVerification() {
        Log.e("fdiehdfiewr", "sjhnrejgnvkjfehn");

        if (isNetworkAvailable()) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.PhoneBuilder().build()
            );

            Intent intent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(providers)
                    .setTheme(R.style.themeDialog)
                    .build();

            startActivityForResult(intent, 9002);
        } else {
            MeetDocApplication.showToast(EditProfile.this, getString(R.string.no_internet_connection));
        }
    }

    private void loadPatientDetails() {
        loader.setVisibility(View.VISIBLE);
        // Posts the user or family-member id and fills the form from "result" when the status is
        // "true". It runs at start and again after each successful image link in updateUserImage.
        StringRequest request = new StringRequest(Request.Method.POST, "https://health-portal.example/japi/getPatientDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loader and form switch before parsing, so the form is shown even
                        // when the body cannot be parsed, alongside the invalid-response toast.
                        loader.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = JsonUtils.getString(obj, "status");

                            if (status.equalsIgnoreCase("true")) {
                                JSONObject result = obj.getJSONObject("result");
                                // Only the user's own profile refreshes the session and the
                                // preference copy; a family member's data never replaces the
                                // logged-in user's.
                                if (!isFamilyMemberEdit) {
                                    SessionManager.setUserId(JsonUtils.getString(result, "user_id"));
                                    SessionManager.setUserImage(JsonUtils.getString(result, "user_image"));
                                    SessionManager.setFirstName(JsonUtils.getString(result, AppConstants.FIRST_NAME));
                                    SessionManager.setMiddleName(JsonUtils.getString(result, AppConstants.MIDDLE_NAME));
                                    SessionManager.setLastName(JsonUtils.getString(result, AppConstants.LAST_NAME));

                                    SessionManager.setGender(JsonUtils.getString(result, "gender"));
                                    // The same "dob" value the form shows.
                                    SessionManager.setDateOfBirth(JsonUtils.getString(result, "dob"));
                                    SessionManager.setEmail(JsonUtils.getString(result, AppConstants.EMAIL));
                                    SessionManager.setPhoneNumber(JsonUtils.getString(result, "phone_number"));
                                    SessionManager.setAddress(JsonUtils.getString(result, "address"));
                                    SessionManager.setEmailVerify(JsonUtils.getString(result, AppConstants.EMAIL_VERIFY));

                                    // Preferences are copied from SessionManager after its setters
                                    // run, so both hold the same values; referUrl is re-saved from
                                    // the session, not from this response.
                                    prefsEditor.putString(AppConstants.FIRST_NAME, SessionManager.getFirstName());
                                    prefsEditor.putString(AppConstants.MIDDLE_NAME, SessionManager.getMiddleName());
                                    prefsEditor.putString(AppConstants.LAST_NAME, SessionManager.getLastName());
                                    prefsEditor.putString("gender", SessionManager.getGender());
                                    prefsEditor.putString("date_of_birth", SessionManager.getDateOfBirth());
                                    prefsEditor.putString(AppConstants.EMAIL, SessionManager.getEmail());
                                    prefsEditor.putString("phone_number", SessionManager.getPhoneNumber());
                                    prefsEditor.putString("referUrl", SessionManager.getReferUrl());
                                    prefsEditor.putString("userImage", SessionManager.getUserImage());
                                    prefsEditor.putString("emailverify", SessionManager.getEmailVerify());

                                    // commit() writes synchronously on the main thread, and its
                                    // boolean result is ignored.
                                    prefsEditor.commit();
                                }
                                populateFields(result);
                            } else if (status.equalsIgnoreCase("false")) {
                                // "false" and "error" both show the server's message; any other
                                // status shows nothing.
                                MeetDocApplication.showAlert(EditProfile.this, getString(R.string.error), JsonUtils.getString(obj, "message"));
                            } else if (status.equalsIgnoreCase("error")) {
                                MeetDocApplication.showAlert(EditProfile.this, getString(R.string.error), JsonUtils.getString(obj, "message"));
                            }
                        } catch (Exception e) {
                            ToastUtil.makeText(EditProfile.this, getResources().getString(R.string.invalid_response), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // progressDialog exists by now because error callbacks arrive only after
                        // onCreate has returned.
                        progressDialog.dismiss();
                        ToastUtil.makeText(EditProfile.this, getResources().getString(R.string.invalid_response), Toast.LENGTH_SHORT).show();
                        // Called for its offline toast; the boolean result is discarded.
                        isNetworkAvailable();
                        loader.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            // Every request in this activity carries the session token as a bearer Authorization
            // header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // patient_mobile_no is always sent as "0" in this request; type and userId choose
                // whose details come back.
                params.put("patient_mobile_no", "0");
                String userId;
                if (isFamilyMemberEdit) {
                    params.put("type", "family");
                    userId = familyMemberId;
                } else {
                    params.put("type", "user");
                    userId = SessionManager.getUserId();
                }
                params.put("userId", userId);

                return params;
            }
        };

        // 30-second timeout, zero retries, backoff multiplier 1: a timeout goes straight to the
        // error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches on request code: 234 saves an ImagePicker2 result to a file for
        // ImageUploadTask, 9002 handles the Firebase phone sign-in, 3 takes the ChooseLocation
        // result, and 155 or 1 decode a content URI for uploadProfileImage.
        if (resultCode == RESULT_OK && requestCode == 234) {
            Bitmap bitmap = ImagePicker2.getImageFromResult(this, requestCode, resultCode, intent);
            ImageStorage storage = new ImageStorage(this);
            // The name is the current time in whole seconds since the epoch, plus ".jpg".
            String fileName = String.valueOf(System.currentTimeMillis() / 1000) + ".jpg";
            String selectedFile = storage.saveImage(bitmap, "profile", fileName);

            // saveImage returning an empty string counts as a failed save and only shows a toast.
            if (!selectedFile.equals("")) {
                Log.i(logTag, "selectedImageFile: " + selectedFile);
                progressDialog.show();
                Log.e("Compressed file", "-" + selectedFile);

                // The upload runs off the main thread, and its reply is handled in onPostExecute.
                new ImageUploadTask("users").execute(selectedFile);
            } else {
                ToastUtil.makeText(this, getString(R.string.image_compress_failed), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (requestCode == 9002) {
                if (resultCode == RESULT_OK) {
                    // User successfully signed in
                    FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

                    // Without a current user or phone number the field is left alone, but the
                    // sign-out below still runs.
                    if (firebaseUser != null && firebaseUser.getPhoneNumber() != null) {
                        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                        Log.d(logTag, "onActivityResult: " + firebaseUser.getPhoneNumber());
                        try {
                            // parse with a null region needs the leading "+" form that Firebase
                            // returns; an unparseable number throws and lands in the catch, which
                            // shows a toast and leaves the field unchanged.
                            phoneNumberUtil.getRegionCodeForNumber(phoneNumberUtil.parse(firebaseUser.getPhoneNumber(), null));
                            String phoneNumber = firebaseUser.getPhoneNumber();
                            firebasePhone = phoneNumber;
                            if (phoneNumber.contains("+")) {
                                phoneNumber = phoneNumber.replace("+", "");
                            }
                            StringBuilder phone = new StringBuilder();
                            if (getSharedPreferences("LangPref", Context.MODE_PRIVATE)
                                    .getString("language_code", "en")
                                    .equalsIgnoreCase("ar")) {
                                phone.append(phoneNumber).append("+");
                            } else {
                                phone.append("+").append(phoneNumber);
                            }

                            // The field holds the 10-digit national number, which submit checks;
                            // the "+<country code>" form stays in firebasePhone.
                            phoneInput.setText(String.valueOf(phoneNumberUtil.parse(firebasePhone, null).getNationalNumber()));
                            phoneVerifyRow.setVisibility(View.VISIBLE);
                        } catch (NumberParseException e) {
                            Log.d(logTag, "NumberParseException: " + e.getMessage());
                            ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.image_compress_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Signs out of FirebaseUI right away, so the phone sign-in only yields the
                    // number and leaves no Firebase session behind; the completion is ignored.
                    AuthUI.getInstance().signOut(this).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(Task task) {
                        }
                    });
                }
            } else if (requestCode == 3 && resultCode == RESULT_OK) {
                // Coordinates and country arrive as strings and are sent on the next submit
                // together with the chosen name.
                Log.e("locationStr", "-" + intent.getStringExtra("name"));
                String locationStr = intent.getStringExtra("name");
                latitude = intent.getStringExtra("lat");
                longitude = intent.getStringExtra("lon");
                countryCode = intent.getStringExtra("country");

                locationText.setText(locationStr);
            } else {
                if (requestCode == 155) {
                    // Unlike code 1, resultCode is not checked here; a null intent returns early.
                    if (intent == null) {
                        return;
                    }
                    String mimeType = getContentResolver().getType(intent.getData());

                    // Only image MIME types are decoded and uploaded; anything else is dropped
                    // without any message.
                    if (mimeType != null && mimeType.startsWith("image")) {
                        Log.d(logTag, "onActivityResult: " + intent.getData());
                        Bitmap bitmap = BitmapUtil.fromUri(this, intent.getData());
                        progressDialog.show();
                        uploadProfileImage(bitmap, "users");
                    }
                } else if (requestCode == 1) {
                    // Cancelling the chooser or returning no URI skips the upload.
                    if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {

                        // Make sure user picked an image
                        String mimeType = getContentResolver().getType(intent.getData());
                        if (mimeType != null && mimeType.startsWith("image")) {
                            Log.d(logTag, "onActivityResult: " + intent.getData());
                            Bitmap bitmap = BitmapUtil.fromUri(this, intent.getData());
                            progressDialog.show();
                            uploadProfileImage(bitmap, "users");
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the bitmap as a PNG multipart part named "file", with type "users". On success it
     * shows the returned pathUrl, links the returned name with updateUserImage and, for the user's
     * own profile, stores the URL in the session and preferences.
     */
    private void uploadProfileImage(Bitmap bitmap, String type) {
        MultipartRequest multipartRequest = new MultipartRequest(
                Request.Method.POST,
                "https://health-portal.example/japi/uploadFileType",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            JSONObject jsonObject = new JSONObject(new String(response.data));
                            String status = JsonUtils.getString(jsonObject, "status");
                            // Dismissed before branching, so every parsed status leaves no dialog
                            // open; the catch dismisses it too.
                            progressDialog.dismiss();
                            if (status.equalsIgnoreCase("true")) {
                                // optJSONArray yields null when "result" is missing; the
                                // getJSONObject call then throws and the catch shows the
                                // invalid-response toast.
                                JSONArray resultArray = jsonObject.optJSONArray("result");
                                String name = "", image = "";
                                JSONObject json = resultArray.getJSONObject(0);
                                name = json.getString("name");
                                image = json.getString("pathUrl");
                                // Both Picasso caches are bypassed, so the view does not show an
                                // image cached from an earlier URL.
                                Picasso.get().load(image).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(profileImage);
                                updateUserImage(name);
                                if (!isFamilyMemberEdit) {
                                    SessionManager.setUserImage(image);
                                    prefsEditor.putString("userImage", SessionManager.getUserImage());
                                    prefsEditor.commit();
                                }
                            } else if (status.equalsIgnoreCase("error")) {
                                // The server's error message is shown only when no shared dialog
                                // is already showing, so dialogs don't stack.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.showMessageDialog(EditProfile.this, JsonUtils.getString(jsonObject, "message"));
                                }
                            } else {
                                ToastUtil.makeText(EditProfile.this, JsonUtils.getString(jsonObject, "message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.error(e.getClass().getName(), e.getMessage());
                            ToastUtil.makeText(EditProfile.this, getResources().getString(R.string.invalid_response), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.makeText(EditProfile.this, getResources().getString(R.string.invalid_response), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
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
                Map<String, String> params = new HashMap<>();
                params.put("type", "users");
                return params;
            }

            @Override
            protected Map<String, MultipartRequest.ImagePart> getByteData() {
                Map<String, MultipartRequest.ImagePart> params = new HashMap<>();
                long fileName = System.currentTimeMillis();
                // The part is named from the current time in milliseconds plus ".png", computed
                // when Volley builds the body.
                params.put("file", new MultipartRequest.ImagePart(fileName + ".png", AddHospital.toPngBytes(bitmap)));
                return params;
            }
        };
        // A single attempt with a 20-second timeout; a timeout goes to the error listener, which
        // dismisses the dialog.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));

        MeetDocApplication.getInstance().addRequestChecked(multipartRequest);
    }

    /**
     * Tells the server which uploaded file name is now the profile image of the user or family
     * member, then reloads the details so the form and session show it. The reload runs on any
     * successful HTTP response, whatever its body says.
     */
    private void updateUserImage(final String userImage) {
        StringRequest profile = new StringRequest(Request.Method.POST, "https://health-portal.example/japi/changeUserImage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadPatientDetails();
                        AppLog.debug("SENDPROFILE DATA", "============" + response);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.makeText(EditProfile.this, getResources().getString(R.string.invalid_response), Toast.LENGTH_SHORT).show();
                        AppLog.error("Login Error", "Error: " + error.getMessage());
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
                Map<String, String> paramsArray = new HashMap<>();
                String userID = "";
                if (isFamilyMemberEdit) {
                    userID = familyMemberId;
                } else {
                    userID = SessionManager.getUserId();
                }
                paramsArray.put("user_id", userID);
                paramsArray.put("user_image", userImage);
                return paramsArray;
            }
        };
        profile.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        // Adding request to request queue
        MeetDocApplication.getInstance().addRequestChecked(profile);
    }

    /**
     * Uploads a saved image file as multipart form data with HttpURLConnection on a background
     * thread, keeps the raw reply in responseBody and parses it back on the main thread.
     */
    class ImageUploadTask extends AsyncTask<String, Void, String> {

        /**
         * Written by uploadFile on the background thread and read by handleUploadResult on the
         * main thread; AsyncTask runs onPostExecute after doInBackground, so the write comes
         * before the read.
         */
        String responseBody = "";
        JSONObject responseJson = null;
        String imageType;

        ImageUploadTask(String type) {
            imageType = type;
        }


        @Override
        protected void onPreExecute() {
        }


        /**
         * Writes three text parts (user_id from the session, type, sitename), then a file part
         * named "images", each opened by "--" plus the boundary and ended by CRLF, and finally the
         * closing "--*****--" line. The reply text is collected into responseBody.
         */
        protected String uploadFile(String... ar) {
            HttpURLConnection connection = null;
            FileInputStream fileInputStream = null;
            DataOutputStream outputStream;
            DataInputStream inputStream;
            String pathToOurFile = "";
            String urlServer = "https://health-portal.example/imageuploadapi.php";
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            int bytesRead, bytesAvailable, bufferSize;
            byte[] buffer;
            // Chunk cap of 1 MiB: if available() reports 3,000,000 bytes, each read asks for at
            // most 1,048,576.
            int maxBufferSize = 1 * 1024 * 1024;

            try {
                pathToOurFile = ar[0];
                String exsistingFileName = pathToOurFile;
                AppLog.debug(" exsistingFileName", "file" + exsistingFileName);
                fileInputStream = new FileInputStream(new File(pathToOurFile));
                URL url = new URL(urlServer);
                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"user_id\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(SessionManager.getUserId());
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"type\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(imageType);
                outputStream.writeBytes(lineEnd);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"sitename\"" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes("https://health-portal.example/");
                outputStream.writeBytes(lineEnd);

                // Upload POST Data
                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                // The filename attribute carries the full local path passed to execute.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"images\";filename=\"" + pathToOurFile + "\"" + lineEnd);
                outputStream.writeBytes(lineEnd);

                Log.e(logTag, "doInBackground: " + pathToOurFile);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                // Loops until read returns 0 or -1; because each read is sized from available(),
                // an available() of 0 also gives a zero-length read that ends the loop.
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                AppLog.debug("in", "in11");

                // Getting the input stream sends the request and waits for the reply; an HTTP
                // status of 400 or above throws IOException here, leaving responseBody empty.
                BufferedReader bufferedLinesObject = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                AppLog.debug("in", "in15");
                AppLog.debug("in", "in" + bufferedLinesObject);


                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = bufferedLinesObject.readLine()) != null) {
                    responseBuilder.append(line);
                }
                AppLog.error("MediaPlayer", "File is written");
                fileInputStream.close();
                responseBody = responseBuilder.toString();
                outputStream.flush();
                outputStream.close();

            } catch (MalformedURLException e) {
                AppLog.debug("MediaPlayer", "MalformedURL: " + e.getMessage());
            } catch (IOException e) {
                AppLog.debug("MediaPlayer", "IOException: " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads the reply stream again only to log it. If the first block failed before the
            // connection was opened, connection is null and the NullPointerException is caught.
            // The finally block closes the file and disconnects in every case.
            try {
                inputStream = new DataInputStream(connection.getInputStream());
                String temp;

                while ((temp = inputStream.readLine()) != null) {
                    AppLog.error("MediaPlayer", "Server Response" + temp);
                }
                inputStream.close();
                return null;

            } catch (IOException ioex) {
                AppLog.error("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected String doInBackground(String... strings) {
            return uploadFile(strings);
        }

        /**
         * Ignores its argument and parses responseBody instead. After a failed upload the body is
         * empty, so the JSONObject constructor throws, which is only logged, and the user sees
         * just the dialog close.
         */
        protected void handleUploadResult(String result) {
            progressDialog.dismiss();

            try {
                responseJson = new JSONObject(responseBody);
                AppLog.debug("json", "json=" + responseJson);

                String status = JsonUtils.getString(responseJson, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONArray resultArray = responseJson.optJSONArray("result");

                    String name = "", image = "";
                    JSONObject json = resultArray.getJSONObject((0));
                    name = json.getString("name");
                    image = json.getString("pathUrl");
                    Log.e("name", name);
                    Log.e("image", image);
                    Picasso.get().load(image).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(profileImage);
                    updateUserImage(name);
                    SessionManager.setUserImage(image);
                    prefsEditor.putString("userImage", SessionManager.getUserImage());
                    prefsEditor.commit();
                } else if (status.equalsIgnoreCase("error")) {
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                        MeetDocApplication.showMessageDialog(EditProfile.this, JsonUtils.getString(responseJson, "message"));
                    }
                } else {
                    ToastUtil.makeText(EditProfile.this, JsonUtils.getString(responseJson, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(e.getClass().getName(), e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(String result) {
            handleUploadResult(result);
        }
    }


    /**
     * Treats CONNECTED and CONNECTING as online; otherwise it shows the no-internet toast before
     * returning false, so callers get that message as a side effect.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        }
        MeetDocApplication.showToast(EditProfile.this, getString(R.string.no_internet_connection));
        return false;
    }

    /**
     * Posts requestParams as a multipart request with no file parts. On status "true" it shows the
     * server's message and, for the user's own profile, marks the session as logged in and stores
     * the returned identity fields in the session and preferences.
     */
    private void signUp() {
        progressDialog.show();

        try {
            // signUp is called from a click handler on the main thread, so runOnUiThread runs this
            // block right away.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MultipartRequest imageUploadReq = new MultipartRequest(Request.Method.POST, "https://health-portal.example/japi/signup",
                            new Response.Listener<NetworkResponse>() {
                                @Override
                                public void onResponse(NetworkResponse response) {
                                    try {
                                        JSONObject obj = new JSONObject(new String(response.data));
                                        String status = JsonUtils.getString(obj, "status");
                                        // Dismissed for every parsed status; a status other than
                                        // "true" or "false" ends here with no message.
                                        progressDialog.dismiss();

                                        if (status.equalsIgnoreCase("true")) {
                                            JSONObject result = obj.getJSONObject("result");
                                            String message = JsonUtils.getString(obj, "message");
                                            ToastUtil.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                                            if (!isFamilyMemberEdit) {
                                                SessionManager.setLoggedIn(true);
                                                // The user type is set to "user" here and replaced
                                                // two lines below by the response's user type.
                                                SessionManager.setUserType("user");
                                                SessionManager.setUserId(JsonUtils.getString(result, AppConstants.USER_ID));
                                                SessionManager.setEmail(JsonUtils.getString(result, AppConstants.EMAIL));
                                                SessionManager.setFirstName(JsonUtils.getString(result, "firstName"));
                                                SessionManager.setLastName(JsonUtils.getString(result, "lastName"));
                                                SessionManager.setUserType(JsonUtils.getString(result, AppConstants.USER_TYPE));
                                                SessionManager.setUserImage(JsonUtils.getString(result, "user_image"));

                                                prefsEditor.putBoolean("isLogged", true);
                                                prefsEditor.putString("user_type", SessionManager.getUserType());
                                                prefsEditor.putString("user_id", SessionManager.getUserId());
                                                prefsEditor.putString(AppConstants.EMAIL, SessionManager.getEmail());
                                                // USER_NAME is taken from the session, not from this
                                                // response.
                                                prefsEditor.putString(AppConstants.USER_NAME, SessionManager.getUserName());
                                                prefsEditor.putString(AppConstants.FIRST_NAME, SessionManager.getFirstName());
                                                prefsEditor.putString(AppConstants.LAST_NAME, SessionManager.getLastName());
                                                prefsEditor.putString("referUrl", SessionManager.getReferUrl());
                                                prefsEditor.putString("userImage", SessionManager.getUserImage());

                                                prefsEditor.commit();
                                            }

                                        } else if (status.equalsIgnoreCase("false")) {

                                            progressDialog.dismiss();

                                            MeetDocApplication.showAlert(EditProfile.this, getString(R.string.error), JsonUtils.getString(obj, "message"));
                                        }

                                    } catch (Exception e) {
                                        // A body that is not JSON, or a "true" status without a
                                        // result object, lands here.
                                        ToastUtil.makeText(EditProfile.this, "Please check the input details and try again.", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                        progressDialog.dismiss();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    ToastUtil.makeText(EditProfile.this, "Please check the input details and try again.", Toast.LENGTH_SHORT).show();
                                    Log.e("Error ", "Error delected");
                                    progressDialog.dismiss();
                                }
                            }) {

                        @Override
                        protected Map<String, MultipartRequest.ImagePart> getByteData() {
                            // No file parts: only the text parameters from requestParams go out.
                            Map<String, MultipartRequest.ImagePart> params = new HashMap<>();

                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Authorization", "Bearer " + SessionManager.getToken());
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            return requestParams;
                        }
                    };

                    // A single attempt with a 20-second timeout, like the other requests here.
                    imageUploadReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
                    MeetDocApplication.getInstance().addRequestChecked(imageUploadReq);

                }
            });

        } catch (Exception exception) {
            Log.e("catch", "error detected");
            exception.printStackTrace();
        }
    }

    /**
     * month is zero-based, as DatePicker reports it, and SimpleDateFormat prints it one-based, so
     * month index 0 becomes "01" in the "dd/MM/yyyy" text.
     */
    private void onDateSet(Calendar calendar, DatePicker view, int year, int month, int day) {
        // calendar.set changes only year, month and day, so the time of day from when the picker
        // opened stays; picking today therefore compares an earlier moment with now and passes the
        // future check, while any later day is rejected and the text cleared, with isDobCalculated
        // left as it was.
        calendar.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String selectedDate = sdf.format(calendar.getTime());

        // In-case user selects a future date.
        if (calendar.after(Calendar.getInstance())) {
            ToastUtil.makeText(this, "Birthdate cannot be in the future", Toast.LENGTH_SHORT).show();
            selectedDate = "";
        } else if (selectedDate.equals(dateOfBirth)) {
            return;
        } else {
            // Any other past date marks the birthday as entered by hand before it is shown.
            isDobCalculated = "false";
        }

        birthdayText.setText(selectedDate);

    }

    /**
     * Opens on today's date each time, not on the current birthday.
     */
    private void showDatePicker(View view) {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view1, year, month, dayOfMonth) -> onDateSet(calendar, view1, year, month, dayOfMonth),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.show();
    }

    @Override protected void onResume() {
        super.onResume();

    }

    /**
     * Asks the server to send the verification mail for the user or family member, in the language
     * stored in LangPref (default "en"). Status "error" shows the message unless a shared dialog
     * is open, "true" shows a success dialog, and any other status toasts the message.
     */
    private void sendEmailVerification() {
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://health-portal.example/japi/emailVerification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            progressDialog.dismiss();

                            if (JsonUtils.getString(object, "status").equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.showMessageDialog(EditProfile.this, JsonUtils.getString(object, "message"));
                                }
                            } else if (JsonUtils.getString(object, "status").equalsIgnoreCase("true")) {
                                MeetDocApplication.showInfoDialog(EditProfile.this, "Success!", getResources().getString(R.string.password_reset_mail_has_been_sent));
                            } else {
                                ToastUtil.makeText(EditProfile.this, JsonUtils.getString(object, "message"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            ToastUtil.makeText(EditProfile.this, getResources().getString(R.string.invalid_response), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.makeText(EditProfile.this, getResources().getString(R.string.invalid_response), Toast.LENGTH_SHORT).show();
                        Log.d(logTag, "onErrorResponse: " + error.getMessage());
                        progressDialog.dismiss();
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
                Map<String, String> params = new HashMap<>();
                String userID = "";
                if (isFamilyMemberEdit) {
                    userID = familyMemberId;
                } else {
                    userID = SessionManager.getUserId();
                }
                params.put("user_id", userID);
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));

                Log.d(logTag, "getParams: " + params);

                return params;
            }
        };
        // Same single-attempt policy as the other requests, with a 20-second timeout; a failure
        // dismisses the dialog in the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));

        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }
}
