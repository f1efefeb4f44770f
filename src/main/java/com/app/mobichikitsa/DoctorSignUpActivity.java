/*
 * Collects a doctor's first sign-up step: first and last name, date of birth or age, gender,
 * email, password, qualification and phone, plus a client picked from a spinner. On creation it
 * starts two GET requests through the application's request queue. One fills the static
 * languageList and two session keys. The other refills clientMap and rebuilds the spinner adapter
 * when it answers. Submitting checks the fields in a fixed order, writes the accepted values into
 * the static signUpParams map and opens DoctorDetailSignup. Picking a client stores its id in
 * SessionManager at once, not at submit.
 */
package com.app.mobichikitsa;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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
import com.google.i18n.phonenumbers.Phonenumber;

import app.parse.AppConfig;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSignUpActivity extends BaseActivity {

    EditText firstNameField, lastNameField, emailField, passwordField, confirmPasswordField, qualificationField, phoneField;
    TextView submitButton;
    Dialog progressDialog;
    RadioButton maleButton, femaleButton;
    /**
     * Track which state each eye icon shows; they flip only when their field is non-empty.
     */
    boolean passwordVisible = false;
    boolean confirmPasswordVisible = false;

    ImageView backButton, passwordEyeIcon, confirmPasswordEyeIcon;
    /**
     * Defaults to male; selectMale and selectFemale keep it in step with the two radio buttons,
     * and submit sends it as is.
     */
    String gender = "male";
    TextView phoneDisplay;
    /**
     * Set to the latest created activity in onCreate and not cleared here.
     */
    public static DoctorSignUpActivity instance;
    private static final int RC_SIGN_IN = 9002;
    /**
     * Filled only by onActivityResult from a verified phone number: the ISO region code and the
     * number with its leading plus.
     */
    String countryCode = "", fullPhoneNumber = "";
    /**
     * Static and shared; fetchLanguageList clears it and adds one map per language with the keys
     * id, name and lname.
     */
    public static ArrayList languageList = new ArrayList();
    EditText ageField;
    Button dobToggleButton;
    LinearLayout dobLayout;
    TextView dobLabel, dobDisplay;
    Spinner clientSpinner;
    /**
     * Insertion-ordered so that the n-th value in clientNames and the n-th entry here describe the
     * same spinner row; keys are client ids as strings, with null for the placeholder.
     */
    Map<String, String> clientMap = new LinkedHashMap<>();
    List<String> clientNames = new ArrayList<>();
    /**
     * dateOfBirth is set only by the date picker, as dd/MM/yyyy; age is read again from its field
     * at each submit.
     */
    String dateOfBirth = "", age = "";
    /**
     * Static and not cleared here, so each successful submit overwrites the same keys in one
     * shared map.
     */
    public static HashMap signUpParams = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before anything else, so an uncaught exception on any thread from here on goes
        // to the application's handler.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activityDoctorSignUp);
        // Started before the views are bound; its callbacks touch no view, so this order does no
        // harm.
        fetchLanguageList();

        backButton = findViewById(IdRes.backButton);
        firstNameField = findViewById(IdRes.firstNameField);
        lastNameField = findViewById(IdRes.lastNameField);
        emailField = findViewById(IdRes.emailField);
        passwordField = findViewById(IdRes.passwordField);
        confirmPasswordField = findViewById(IdRes.confirmPasswordField);
        passwordEyeIcon = findViewById(IdRes.passwordEyeIcon);
        confirmPasswordEyeIcon = findViewById(IdRes.confirmPasswordEyeIcon);
        submitButton = findViewById(IdRes.submitButton);
        qualificationField = findViewById(IdRes.qualificationField);
        phoneDisplay = findViewById(IdRes.phoneDisplay);
        maleButton = findViewById(IdRes.maleButton);
        femaleButton = findViewById(IdRes.femaleButton);
        phoneField = findViewById(IdRes.phoneField);
        dobToggleButton = findViewById(IdRes.dobToggleButton);
        ageField = findViewById(IdRes.ageField);
        dobLabel = findViewById(IdRes.dobLabel);
        dobLayout = findViewById(IdRes.dobLayout);
        dobDisplay = findViewById(IdRes.dobDisplay);
        clientSpinner = findViewById(IdRes.clientSpinner);

        // Placeholder so the spinner has one entry before the client list arrives. Its id is null,
        // so selecting it stores nothing.
        clientMap.put(null, "No Data Available");
        // clientNames is a separate copy of the map values, so it must be rebuilt and given a new
        // adapter whenever clientMap changes.
        clientNames = new ArrayList<>(clientMap.values());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutRes.spinnerItemLayout, clientNames);
        clientSpinner.setAdapter(adapter);
        // Empties clientMap straight away; the spinner still shows the placeholder because
        // clientNames is a separate list.
        fetchClientList();

        clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The client id is taken at the selected position, since clientNames holds the map
                // values in insertion order. The placeholder has a null id and stores nothing.
                String selectedValue = clientNames.get(position);

                // LinkedHashMap has no index access, so the entries are walked and counted until
                // the selected position is reached; a null key leaves any client id stored earlier
                // unchanged.
                int index = 0;
                for (Map.Entry<String, String> entry : clientMap.entrySet()) {
                    if (index++ == position) {
                        if (entry.getKey() != null) {
                            SessionManager.setClientId(entry.getKey());
                            Log.e("getClientId :", entry.getKey());
                        }

                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The back button is hidden, so goBack runs only if something else makes it visible again.
        backButton.setVisibility(View.GONE);

        instance = this;
        MeetDocApplication.attachKeyboardDismissActivity(this, findViewById(IdRes.rootLayout));
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(StringRes.progressMessage));

        passwordEyeIcon.setOnClickListener(v -> {
            // Nothing happens on an empty field, so the icon and the input type stay as they were.
            if (!passwordField.getText().toString().trim().equalsIgnoreCase("")) {
                if (!passwordVisible) {
                    passwordVisible = true;
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEyeIcon.setImageDrawable(getResources().getDrawable(DrawableRes.passwordShownIcon));
                } else {
                    passwordVisible = false;
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEyeIcon.setImageDrawable(getResources().getDrawable(DrawableRes.passwordHiddenIcon));
                }
                // Changing the input type moves the cursor, so it is put back at the end of the
                // text.
                passwordField.setSelection(passwordField.getText().length());
            }
        });

        confirmPasswordEyeIcon.setOnClickListener(v -> toggleConfirmPasswordVisibility(v));
        maleButton.setOnClickListener(v -> selectMale(v));
        femaleButton.setOnClickListener(v -> selectFemale(v));
        backButton.setOnClickListener(v -> goBack(v));

        Typeface poppinsRegularFont = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "poppins_regular.otf");
        maleButton.setTypeface(poppinsRegularFont);
        femaleButton.setTypeface(poppinsRegularFont);
        // Tapping the date row opens the picker, whose result becomes dateOfBirth.
        dobLayout.setOnClickListener(v -> showDatePicker(v));
        dobToggleButton.setOnClickListener(v -> toggleDobAge(v));
        submitButton.setOnClickListener(v -> submitSignUp(v));



        // Names and qualification are capped at 30 characters and passwords at 12, so with
        // isValidPassword's minimum of 8 an accepted password has 8 to 12 characters; the email
        // field has no length cap.
        firstNameField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});
        lastNameField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});
        emailField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
        passwordField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(12)});
        confirmPasswordField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(12)});
        qualificationField.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});
    }

    /**
     * Only swaps which input is visible and the labels; neither value is cleared, so a date picked
     * earlier still wins at submit even while the age field is shown.
     */
    private void toggleDobAge(View v) {
        if (dobLayout.getVisibility()== View.VISIBLE){
            dobLayout.setVisibility(View.GONE);
            ageField.setVisibility(View.VISIBLE);
            dobToggleButton.setText("DOB");
            dobLabel.setText("Age");
        }
        else {
            dobLayout.setVisibility(View.VISIBLE);
            ageField.setVisibility(View.GONE);
            dobToggleButton.setText("Age");
            dobLabel.setText("Date Of Birth");
        }
    }

    private void goBack(View v) {
        MeetDocApplication.disableViewTemporarily(backButton);
        finish();
    }

    /**
     * Checks one button and unchecks the other by hand, keeping gender in step with them.
     */
    private void selectMale(View v) {
        maleButton.setChecked(true);
        femaleButton.setChecked(false);
        gender = "male";
    }

    private void selectFemale(View v) {
        maleButton.setChecked(false);
        femaleButton.setChecked(true);
        gender = "female";
    }

    private void submitSignUp(View v) {
        MeetDocApplication.disableViewTemporarily(submitButton);
        View focusView = null;
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();
        String qualification = qualificationField.getText().toString().trim();
        String phoneNumber = phoneField.getText().toString().trim();
        // age is a field, not a local, so it holds the text from the latest submit.
        age = ageField.getText().toString().trim();


        // Checks run in this order and stop at the first failure; field errors set focusView and
        // fall through to requestFocus at the end, while the DOB/age and gender checks show a
        // toast and return, since no field would hold focus.
        if (firstName.isEmpty()) {
            firstNameField.setError("Enter First Name");
            focusView = firstNameField;
        } else if (lastName.isEmpty()) {
            lastNameField.setError("Enter Last Name");
            focusView = lastNameField;
        } else if (dateOfBirth.isEmpty() && age.isEmpty()) {
            MeetDocApplication.showToast(this, "Enter DOB or Age");
            return;
        } else if (!maleButton.isChecked() && !femaleButton.isChecked()) {
            MeetDocApplication.showToast(this, getResources().getString(StringRes.selectGenderMessage));
            return;
        } else if (email.isEmpty()) {
            emailField.setError("Please Enter Email ID.");
            focusView = emailField;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError("Please Enter Valid Email ID.");
            focusView = emailField;
        } else if (password.isEmpty()) {
            passwordField.setError("Please Enter Password.");
            focusView = passwordField;
        } else if (!isValidPassword(password)) {
            passwordField.setError("Password must be at least 8 characters long, include an uppercase letter, a number, and a special character.");
            focusView = passwordField;
        } else if (!password.equals(confirmPassword)) {
            confirmPasswordField.setError(getString(StringRes.passwordMismatchMessage));
            focusView = confirmPasswordField;
        } else if (qualification.isEmpty()) {
            qualificationField.setError("Enter qualification.");
            focusView = qualificationField;
        } else if (qualification.length() < 2) {
            qualificationField.setError("Qualification should be minimum 2 characters.");
            focusView = qualificationField;
        } else if (phoneNumber.isEmpty()) {
            phoneField.setError("Enter Phone Number.");
            focusView = phoneField;
        } else if (phoneNumber.length() != 10) {
            phoneField.setError("Enter Valid Phone Number.");
            focusView = phoneField;
        } else {

            // A picked date wins over a typed age; is_dob_calculated tells the receiver which of
            // the two the birthday came from.
            if (!dateOfBirth.isEmpty()) {
                signUpParams.put("birthday", dateOfBirth);
                signUpParams.put("is_dob_calculated", "false");
            } else if (!age.isEmpty()) {
                // calculateDobFromAge returns an empty string for text that is not a number or
                // below API 26, and that empty string is what is stored as birthday.
                signUpParams.put("birthday", calculateDobFromAge(age));
                signUpParams.put("is_dob_calculated", "true");
            }

            // The session key is read at submit time, so it is whatever SessionManager holds at
            // that moment.
            signUpParams.put(AppConfig.KEY_SESSION, SessionManager.getSessionKey());
            signUpParams.put(AppConfig.KEY_FIRST_NAME, firstName);
            signUpParams.put("last_name", lastName);
            signUpParams.put(AppConfig.KEY_EMAIL, email);
            signUpParams.put(AppConfig.KEY_PASSWORD, password);
            signUpParams.put("gender", gender);
            signUpParams.put("qualification", qualification);
            signUpParams.put("phone_number", phoneNumber);

            MeetDocApplication.hideKeyboardForActivity(DoctorSignUpActivity.this);
            // The password is left out of the logged copy
            HashMap loggedParams = new HashMap(signUpParams);
            loggedParams.remove(AppConfig.KEY_PASSWORD);
            Log.e("Signupfirstparam","-" + loggedParams);
            // The Intent carries no extras; the values go through the static signUpParams.
            startActivity(new Intent(DoctorSignUpActivity.this, DoctorDetailSignup.class));
            return;
        }
        // Reached only after a field check failed, so focusView is set here.
        focusView.requestFocus();
    }

    /**
     * Plain GET with no body, run once per onCreate.
     */
    private void fetchLanguageList() {
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://clinic-api.example/japi/getAdminLagaugeList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing, so a failure part way leaves only the languages read up
                // to that point.
                languageList.clear();
                try {
                    JSONObject jObjLang = new JSONObject(response);


                    // Status is read as a string and compared without case, so a missing status,
                    // or anything but true, skips both the list and the two keys.
                    String count = (jObjLang.has("status") ? jObjLang.getString("status") : "");

                    if (count.equalsIgnoreCase("true")) {
                        JSONArray mLangListArray = jObjLang.getJSONArray("langauge_list");

                        for (int k = 0; k < mLangListArray.length(); k++) {
                            String id = mLangListArray.getJSONObject(k).getString("id");
                            String name = mLangListArray.getJSONObject(k).getString("name");
                            String lname = mLangListArray.getJSONObject(k).getString("lname");

                            HashMap item = new HashMap();
                            item.put("id", id);
                            item.put("name", name);
                            item.put("lname", lname);

                            languageList.add(item);
                        }
                        // Both keys come from the same response and are stored only when status is
                        // true.
                        SessionManager.setGoogleMapKey(JsonUtils.getString(jObjLang, "googleMapKey"));

                        SessionManager.setGoogleTranslateKey(JsonUtils.getString(jObjLang, "googleTranslateKey"));
                    }

                } catch (Exception e) {
                    // Any parse error, such as a missing langauge_list or a missing id, name or
                    // lname, is only logged.
                    Log.e("DoctorSignUpActivity", "Language list parse failed", e);
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and languageList keeps whatever it held before.
                AppLog.debug("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };

// Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set above allows a single attempt with a 20 second timeout and no
        // retries.
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

    /**
     * Same toggle as the password eye, kept separately through confirmPasswordVisible.
     */
    private void toggleConfirmPasswordVisibility(View v) {
        if (!confirmPasswordField.getText().toString().trim().equalsIgnoreCase("")) {
            if (!confirmPasswordVisible) {
                confirmPasswordVisible = true;
                confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                confirmPasswordEyeIcon.setImageDrawable(getResources().getDrawable(DrawableRes.passwordShownIcon));
            } else {
                confirmPasswordVisible = false;
                confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                confirmPasswordEyeIcon.setImageDrawable(getResources().getDrawable(DrawableRes.passwordHiddenIcon));
            }
            confirmPasswordField.setSelection(confirmPasswordField.getText().length());
        }
    }

    /**
     * c is the moment the picker was opened; a picked date after it is refused with a toast, and
     * dateOfBirth keeps its old value.
     */
    private void onDateSet(Calendar c, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar selectedDate = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays the current one.
        selectedDate.set(year, monthOfYear, dayOfMonth);

        if (selectedDate.after(c)) {
            ToastUtil.makeText(this, "Date of birth cannot be in the future", Toast.LENGTH_SHORT).show();
        } else {
            // Locale.US keeps ASCII digits whatever the device locale; the pattern is the same
            // dd/MM/yyyy used by calculateDobFromAge.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            dateOfBirth = sdf.format(selectedDate.getTime());
            dobDisplay.setText(dateOfBirth);
        }
}

    private void showDatePicker(View v) {
        // The picker opens on today's date, and the same Calendar is passed on as the upper limit.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(DoctorSignUpActivity.this, (view1, year1, monthOfYear, dayOfMonth) -> onDateSet(c,view1, year1, monthOfYear, dayOfMonth), year, month, day).show();
    }

    /**
     * Turns an age in years, possibly fractional, into a dd/MM/yyyy birth date counted back from
     * today. Example: 30.5 gives 30 whole years and 0.5 × 365.25 = 182.625, rounded to 183 days,
     * so the result is today minus 30 years minus 183 days.
     */
    public String calculateDobFromAge(String ageString) {
        try {
            // java.time needs API 26, so older devices always get an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                double ageInYears = Double.parseDouble(ageString); // Convert the string to a double
                LocalDate today = LocalDate.now(); // Get the current date

                // Split the age into whole years and a fractional part
                long wholeYears = (long) ageInYears; // Extract the whole years part
                double fractionalYears = ageInYears - wholeYears; // Extract the fractional part

                long daysFromFraction = Math.round(fractionalYears * 365.25); // Approximate number of days

                // Calculate the date of birth
                LocalDate dob = today.minusYears(wholeYears).minusDays(daysFromFraction);

                // Format the date
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                return dob.format(formatter); // Return the formatted date
            } else {
                // Not supported below API 26
                return "";
            }
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught; a negative age parses, and minusYears then
            // moves the date forward.
            e.printStackTrace(); // Handle invalid input
            return ""; // Return an empty string in case of an error
        }
    }


    /**
     * Public, so it can be called again; each call empties clientMap at once and refills it only
     * when the response or error arrives.
     */
    public void fetchClientList(){
        clientMap.clear();

        StringRequest strReq = new StringRequest(Request.Method.GET, "https://clinic-api.example/japi/getClientDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response==>", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing data array throws JSONException and ends in the catch below.
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    // Check if the array is empty
                    if (dataArray.length() == 0) {
                        // An empty list shows only the placeholder, whose null id stores nothing
                        // when selected.
                        clientMap.put(null, "No Data Available");
                    } else {
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject clientObjectList = dataArray.getJSONObject(i);

                            // clientId must be a JSON number and is kept as its decimal string; a
                            // repeated id overwrites the earlier name but keeps the first
                            // position.
                            String clientId = String.valueOf(clientObjectList.getInt("clientId"));
                            String clientName = clientObjectList.getString("clientName");

                            clientMap.put(clientId, clientName);
                        }
                    }
                    Log.e("clientListResponse=>", clientMap.toString());
                } catch (JSONException e) {
                    // A malformed answer leaves the placeholder in the spinner instead of crashing.
                    clientMap.put(null, "No Data Available");
                    e.printStackTrace();
                }

                // Volley delivers responses on the main thread, so the list and adapter can be
                // rebuilt here to show the new rows.
                clientNames = new ArrayList<>(clientMap.values());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DoctorSignUpActivity.this, LayoutRes.spinnerItemLayout, clientNames);
                clientSpinner.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The placeholder is added to clientMap, which the clear at the start of
                // fetchClientList left empty.
                clientMap.put(null, "No Data Available");

                clientNames = new ArrayList<>(clientMap.values());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(DoctorSignUpActivity.this, LayoutRes.spinnerItemLayout, clientNames);
                clientSpinner.setAdapter(adapter);

                Log.e("Error", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

// Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

    public boolean isValidPassword(String password) {
        // Needs at least one uppercase letter, one of the listed symbols and one digit, plus 8 or
        // more characters of any kind; lowercase letters are not required, and spaces count toward
        // the length.
        String regex = "^(?=.*[A-Z])(?=.*[!@#$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>/?])(?=.*\\d).{8,}$";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regex);
        return !TextUtils.isEmpty(password) && pattern.matcher(password).matches();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than RC_SIGN_IN falls to the else and shows the verification
        // error whatever the result code; a sign-in that did not return RESULT_OK shows nothing.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    if (user.getPhoneNumber() != null) {

                        PhoneNumberUtil phoneNumberProto = PhoneNumberUtil.getInstance();
                        Log.d("DoctorSignUpActivity", "onActivityResult: " + user.getPhoneNumber());

                        try {
                            // With a null default region the number must be in international form
                            // with a leading plus, or NumberParseException is thrown.
                            Phonenumber.PhoneNumber phoneNumber = phoneNumberProto.parse(user.getPhoneNumber(), null);

                            countryCode = phoneNumberProto.getRegionCodeForNumber(phoneNumber);//ISO Code of the country

                            Log.e("countryCode", "-" + countryCode);

                            SharedPreferences mSharedPref;
                            mSharedPref = getSharedPreferences("LangPref", MODE_PRIVATE);

                            String number = user.getPhoneNumber();
                            fullPhoneNumber = number;// full phone number with country code



                            // The plus is stripped so it can be put back on the side that suits
                            // the saved language. Example: +1234567 shows as +1234567, or as
                            // 1234567+ when language_code is ar.
                            if (number.contains("+")) {
                                number = number.replace("+", "");
                            }

                            StringBuilder buffer = new StringBuilder();
                            // Reads the app's saved language, defaulting to en.
                            String langCode = mSharedPref.getString("language_code", "en");
                            if (langCode.equalsIgnoreCase("ar")) {
                                buffer.append(number);
                                buffer.append("+");
                            } else {
                                buffer.append("+");
                                buffer.append(number);
                            }

                            phoneDisplay.setText(buffer.toString());


                        } catch (NumberParseException e) {
                            Log.d("DoctorSignUpActivity", "NumberParseException: " + e.getMessage());
                            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.verificationErrorMessage), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                // Signs out of the sign-in provider after every RESULT_OK, whether or not a phone
                // number was read.
                AuthUI.getInstance().signOut(DoctorSignUpActivity.this).addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {

                    }
                });
            }
        } else {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.verificationErrorMessage), Toast.LENGTH_SHORT).show();
        }
    }
}
