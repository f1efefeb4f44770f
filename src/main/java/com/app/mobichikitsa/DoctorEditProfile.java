/*
 * Runs the screen where a signed-in doctor edits their profile. On creation it binds views,
 * empties the selection lists shared with other screens, wires click handlers and queues a profile
 * request; the response fills profileData, and populateFields copies that into the views and into
 * the shared lists. Pickers for languages, specialities, hospital and uploads are started with
 * request codes 1 to 4, and onActivityResult reads their results back, partly through static lists
 * owned by other activities. Save checks the fields in a fixed order, builds editParams, posts it
 * as JSON and finishes the screen on success. A new profile photo is uploaded, its stored name is
 * sent to changeUserImage, and the whole profile is then reloaded.
 */
package com.app.mobichikitsa;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import chat.ImagePicker2;
import chat.UrlClickSpan;

import html.HtmlTextParser;

import json.GsonParser;

import imageutil.BitmapUtil;

import app.parse.AppConstants;
import app.parse.JsonUtils;

import places.ImageStorage;
import places.MultipartRequest;

import app.util.AppLog;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorEditProfile extends BaseActivity {
    /**
     * Assigned in onCreate from the private "MeetDocPref" preferences; the editor caches the first
     * name and user image after a profile load and after a photo upload.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    /**
     * Each entry holds a "name" and an "image" for one portfolio image. populateFields appends
     * entries from the loaded profile, and onResume shows the list size as the count. Any change
     * made while another screen is on top therefore shows up when this screen returns.
     */
    public static ArrayList<HashMap<String, String>> portfolioImageList = new ArrayList<>();
    /**
     * Holds certification entries in the same "name"/"image" shape as portfolioImageList. It is
     * filled by populateFields, counted in onResume, and must be non-empty for Save to pass
     * validation.
     */
    public static ArrayList<HashMap<String, String>> certificationList = new ArrayList<>();
    /**
     * Filled anew on each valid Save, then serialised to JSON for the edit request. The success
     * handler of editProfile reads the first name back from it, so it must not be cleared while
     * that request is in flight.
     */
    public static HashMap<String, String> editParams = new HashMap<>();

    ImageView backButton, profileImage, phoneVerifyImage;
    TextView titleText, emailText, phoneNumberText, locationText, phoneVerifyText, languageText, certificationUploadText,
            portfolioUploadText, specialityText, hospitalNameText, certificationCountText, portfolioCountText, saveButton, dobText;
    EditText firstNameEdit, lastNameEdit, fullNameEdit, qualificationEdit, registerNumberEdit, skillsEdit, bioEdit;
    RadioButton maleRadio, femaleRadio;
    RelativeLayout phoneVerifyLayout, languageLayout, specialityLayout, hospitalLayout, locationLayout, updatePhoneLayout;
    LinearLayout mainLayout, dobLayout;

    /**
     * Holds each loaded language name wrapped by quote. Its toString gives JSON-like text: names
     * English and Hindi give ["English", "Hindi"]. Save sends that text as doctor_language only
     * when getSyncLanguageArray returns empty. It is cleared in changeUserImage and onDestroy.
     */
    ArrayList<String> languageNames = new ArrayList<>();
    String TAG = "DoctorEditProfile";
    Dialog loadingDialog;
    /**
     * Matches whichever gender radio button is shown as checked. The two click handlers set it,
     * and so does populateFields; Save sends it unchanged.
     */
    String gender = "male";
    /**
     * hospitalId and locationId come from the hospital picker result, and hospitalId is also set
     * from the loaded profile. profilePhoneNumber keeps the number from the last load so the field
     * can be restored when the server rejects a phone number. verifiedPhoneNumber records the
     * number returned by phone verification.
     */
    String locationId = "", hospitalId = "", profilePhoneNumber = "", verifiedPhoneNumber = "";

    /**
     * Raw map of profile strings keyed by backend field name. loadProfile writes it and
     * populateFields reads it with String casts, so every value read there must be a String.
     */
    HashMap profileData = new HashMap();
    /**
     * JSON array of the chosen speciality ids, rebuilt from DoctorDetailSignup.specialityResults
     * after a profile load or a speciality pick. Save sends its text as speciality_id.
     */
    JSONArray specialityIds = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread without
        // its own handler go to a handler built with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_doctor_edit_profile);
        backButton = findViewById(R.id.iv_back_page);
        titleText = findViewById(R.id.iv_back);
        firstNameEdit = findViewById(R.id.first_name_edt);
        lastNameEdit = findViewById(R.id.last_name_edt);
        fullNameEdit = findViewById(R.id.username_edt);
        profileImage = findViewById(R.id.profile_image);
        maleRadio = findViewById(R.id.male_rbtn);
        femaleRadio = findViewById(R.id.female_rbtn);
        dobLayout = findViewById(R.id.dob);
        dobText = findViewById(R.id.dob_txt);
        phoneVerifyImage = findViewById(R.id.phone_verify_img);
        phoneVerifyText = findViewById(R.id.phone_verify_txt);
        emailText = findViewById(R.id.email_edt);
        phoneNumberText = findViewById(R.id.phone_number_edt);
        qualificationEdit = findViewById(R.id.qualification_edt);
        languageText = findViewById(R.id.language_known_edt);
        registerNumberEdit = findViewById(R.id.register_number_edt);
        certificationUploadText = findViewById(R.id.certification_upload_edt);
        portfolioUploadText = findViewById(R.id.portfolio_image_upload_edt);
        certificationCountText = findViewById(R.id.certification_number_edt);
        portfolioCountText = findViewById(R.id.portfolio_image_number_edt);
        specialityText = findViewById(R.id.speciality_edt);
        skillsEdit = findViewById(R.id.skill_area_edt);
        bioEdit = findViewById(R.id.bio_description);
        hospitalNameText = findViewById(R.id.hospital_name_edt);
        locationText = findViewById(R.id.location_edt);
        updatePhoneLayout = findViewById(R.id.Up_phone);
        mainLayout = findViewById(R.id.main_lay);
        phoneVerifyLayout = findViewById(R.id.phoneVerifyLayout);
        languageLayout = findViewById(R.id.languageLayout);
        specialityLayout = findViewById(R.id.specialityLayout);
        hospitalLayout = findViewById(R.id.hospitalLayout);
        locationLayout = findViewById(R.id.locationLayout);
        saveButton = findViewById(R.id.save);
        // The form stays hidden until loadProfile gets an answer; both its success and error
        // callbacks make it visible again.
        mainLayout.setVisibility(View.GONE);
        preferences = getApplicationContext().getSharedPreferences("MeetDocPref", 0); // 0 - for private mode
        editor = preferences.edit();

        // populateFields appends to these static lists rather than replacing them. Clearing them
        // here keeps entries from an earlier visit to any of the sharing screens from being shown
        // or saved twice.
        LanguageListActivity.savedLanguages.clear();
        LanguageListActivity.savedLanguageIds.clear();
        certificationList.clear();
        portfolioImageList.clear();
        DoctorDetailSignup.specialityResults.clear();

        loadingDialog = MeetDocApplication.createProgressDialog(this, getString(R.string.loading));

        // In an Arabic layout the back arrow is turned 180 degrees so it points toward the start
        // edge.
        if (MeetDocApplication.isArabicLocale(this)) {
            Log.e("lgcheck", "-ar " + Locale.getDefault().getLanguage());
            backButton.setRotation(180);
        } else {
            Log.e("lgcheck", "-notar " + Locale.getDefault().getLanguage());
            backButton.setRotation(0);
        }
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.edit_profile));

        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");
        maleRadio.setTypeface(tf);
        femaleRadio.setTypeface(tf);

        // disableViewTemporarily is called before each navigation or request in this screen, so a
        // quick double tap does not launch the action twice.
        phoneVerifyLayout.setOnClickListener(view -> {
            MeetDocApplication.disableViewTemporarily(phoneVerifyLayout);
            startPhoneVerification();
        });

        // Each click sets both buttons and the gender field together, so exactly one button stays
        // checked and the value sent on Save matches what the user sees.
        maleRadio.setOnClickListener(view -> {
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
            gender = "male";
        });

        femaleRadio.setOnClickListener(view -> {
            maleRadio.setChecked(false);
            femaleRadio.setChecked(true);
            gender = "female";
        });

        dobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date. setMaxDate uses the same instant, so no future
                // birth date can be chosen.
                final Calendar calendar = Calendar.getInstance();
                final int year = calendar.get(Calendar.YEAR);
                final int month = calendar.get(Calendar.MONTH);
                final int day = calendar.get(Calendar.DATE);
                DatePickerDialog datePickerDialog = new DatePickerDialog(DoctorEditProfile.this, (datePicker, year1, month1, dayOfMonth) -> showSelectedDate(datePicker, year1, month1, dayOfMonth), year, month, day);
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                datePickerDialog.show();
            }

            // Calendar months count from zero, so a pick of year 1990, month 2, day 5 is formatted
            // as "05/03/1990". Locale.US keeps Western digits and a fixed pattern whatever the
            // device locale is.
            private void showSelectedDate(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar selectedCal = Calendar.getInstance();
                selectedCal.set(year, month, dayOfMonth);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                String date = simpleDateFormat.format(selectedCal.getTime());
                dobText.setText(date);
            }
        });
        // The portfolio and certification uploads share request code 4. The wayType extra tells
        // UploadActivity which list to work on, and the "type" extra in its result tells
        // onActivityResult which count label to update.
        portfolioUploadText.setOnClickListener(view -> {
            MeetDocApplication.disableViewTemporarily(portfolioUploadText);
            Intent intent = new Intent(DoctorEditProfile.this, UploadActivity.class);
            intent.putExtra("wayType", "portfolio");
            startActivityForResult(intent, 4);
        });

        certificationUploadText.setOnClickListener(view -> {
            MeetDocApplication.disableViewTemporarily(certificationUploadText);
            Intent intent = new Intent(DoctorEditProfile.this, UploadActivity.class);
            intent.putExtra("wayType", "cerity");
            startActivityForResult(intent, 4);
        });

        // The language, speciality and hospital pickers use request codes 1, 2 and 3. The language
        // and speciality choices come back through static lists, and the hospital choice comes
        // back through result extras.
        languageLayout.setOnClickListener(v -> {
            MeetDocApplication.disableViewTemporarily(languageLayout);
            Intent i = new Intent(DoctorEditProfile.this, LanguageListActivity.class);
            i.putExtra("wayType", "signup");
            startActivityForResult(i, 1);
        });

        specialityLayout.setOnClickListener(v -> {
            MeetDocApplication.disableViewTemporarily(specialityLayout);
            Intent i = new Intent(DoctorEditProfile.this, SpecialityActivity.class);
            i.putExtra("wayType", "signup");
            startActivityForResult(i, 2);
        });

        hospitalLayout.setOnClickListener(v -> {
            MeetDocApplication.disableViewTemporarily(hospitalLayout);
            Intent i = new Intent(DoctorEditProfile.this, HospitalListActivity.class);
            i.putExtra("wayType", "signup");
            // Passes the hospital id currently held by this screen, which is empty until a profile
            // load or an earlier pick sets it.
            i.putExtra("hospital_id", hospitalId);
            startActivityForResult(i, 3);
        });

        // Reads the form, builds the upload name arrays, and checks required fields in order; the
        // first failing check supplies the toast message. Only when every check passes does it
        // fill editParams and call editProfile.
        saveButton.setOnClickListener(v -> {
            MeetDocApplication.disableViewTemporarily(saveButton);
            String strFirstName = firstNameEdit.getText().toString().trim();
            String strLastName = lastNameEdit.getText().toString().trim();
            String strEmail = emailText.getText().toString().trim();
            String strDob = dobText.getText().toString().trim();
            String strQualification = qualificationEdit.getText().toString().trim();
            String strPhoneNumber = phoneNumberText.getText().toString().trim();
            // Language, register number, speciality and skills are not trimmed, so text made only
            // of spaces passes their emptiness checks.
            String strLanguage = languageText.getText().toString();
            String strRegisterNumber = registerNumberEdit.getText().toString();
            String strSpeciality = specialityText.getText().toString();
            String strSkillArea = skillsEdit.getText().toString();
            String strBio = bioEdit.getText().toString().trim();
            String message = "";
            int stringId = 0;
            JSONArray certificateUploadList, specialityArray;
            // Collects the certification file names into a JSON array. Two entries named a.jpg and
            // b.jpg become ["a.jpg","b.jpg"], and this text is sent as certification_upload.
            ArrayList list = new ArrayList();
            for (int i = 0; i < certificationList.size(); i++) {
                list.add(certificationList.get(i).get("name"));
            }
            certificateUploadList = new JSONArray(list);

            // specialityArray receives the portfolio image names, not specialities, and is sent as
            // portfolio_images; speciality ids go out separately through specialityIds.
            ArrayList portfolioImageUploadList = new ArrayList();
            for (int i = 0; i < portfolioImageList.size(); i++) {
                portfolioImageUploadList.add(portfolioImageList.get(i).get("name"));
            }
            specialityArray = new JSONArray(portfolioImageUploadList);

            // Only the first failing check is reported. An empty first name together with an empty
            // birth date gives just "Please enter first name". The first three messages are fixed
            // English text; the rest come from string resources.
            if (strFirstName.isEmpty()) {
                message = "Please enter first name";
            } else if (strLastName.isEmpty()) {
                message = "Please enter last name";
            } else if (strQualification.isEmpty()) {
                message = "Please enter your qualification";
            } else if (strDob.isEmpty()) {
                stringId = R.string.empty_dob;
                message = getString(stringId);
            } else if (strPhoneNumber.isEmpty()) {
                stringId = R.string.empty_phone;
                message = getString(stringId);
            } else if (strLanguage.isEmpty()) {
                stringId = R.string.empty_lang_selection;
                message = getString(stringId);
            } else if (strRegisterNumber.isEmpty()) {
                stringId = R.string.empty_register_number;
                message = getString(stringId);
            } else if (certificationList.size() == 0) {
                stringId = R.string.empty_certification;
                message = getString(stringId);
            } else if (portfolioImageList.size() == 0) {
                stringId = R.string.empty_portfolio_image;
                message = getString(stringId);
            } else if (strSpeciality.isEmpty()) {
                stringId = R.string.empty_speciality;
                message = getString(stringId);
            } else if (strSkillArea.isEmpty() || strBio.isEmpty()) {
                stringId = R.string.empty_register_number;
                message = getString(stringId);
            } else {
                editParams.put(AppConstants.FIRST_NAME, strFirstName);
                editParams.put("last_name", strLastName);
                editParams.put(AppConstants.EMAIL, strEmail);
                editParams.put("gender", gender);
                editParams.put("birthday", strDob);
                editParams.put("qualification", strQualification);
                editParams.put("phone_number", strPhoneNumber);
                Log.d(TAG, "EditProfileLanguage: "+getSyncLanguageArray());
                Log.d(TAG, "EditProfileLanguage: "+languageNames.toString());
                // Prefers the JSON id array built from LanguageListActivity.savedLanguageIds. When
                // that is empty, the quoted names from the last profile load are sent instead, so
                // the server can get either ids or names in the same field.
                if(!getSyncLanguageArray().equalsIgnoreCase(""))
                    editParams.put("doctor_language", getSyncLanguageArray());
                else
                    editParams.put("doctor_language", languageNames.toString());

                editParams.put("register_number", strRegisterNumber);
                editParams.put("certification_upload", certificateUploadList.toString());
                editParams.put("portfolio_images", specialityArray.toString());
                editParams.put("speciality_id", specialityIds.toString());
                editParams.put("skills", strSkillArea);
                editParams.put("bio_description", strBio);
                // The hospital and location chosen through the hospital row.
                editParams.put("hospital_id", hospitalId);
                editParams.put("location_id", locationId);
                // The app language code, defaulting to "en", goes with the edit so server messages
                // can match the user's language.
                SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                editParams.put("language", prefs.getString("language_code", "en"));
                Log.e("EditProfileparam", "-" + editParams);
                // editParams is turned into JSON text here, and editProfile parses that text back
                // into a JSONObject for the request body.
                editProfile(new GsonParser().toJson(editParams));
                return;
            }
            // Reached only when a check failed, because the success branch returns after calling
            // editProfile.
            MeetDocApplication.showToast(DoctorEditProfile.this, message);
        });

        // Opens a system chooser limited to JPEG and PNG images; the picked content comes back
        // under request code 27.
        profileImage.setOnClickListener(view -> {
            MeetDocApplication.disableViewTemporarily(profileImage);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            String[] mimeTypes = {"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "Choose an image"), 27);
        });

        // This row only disables itself briefly when tapped; no other action is attached.
        updatePhoneLayout.setOnClickListener(view -> {

            MeetDocApplication.disableViewTemporarily(updatePhoneLayout);
        });

        backButton.setOnClickListener(view -> {

            finish();
        });

        // loadProfile only queues a request, so its response is handled after the input filters
        // below are set. Text placed in these fields by populateFields therefore passes through
        // the same filters as typed text.
        loadProfile();
        // First and last names are limited to 30 characters and the bio to 500. Every field here
        // also goes through the shared filter for unsupported characters.
        firstNameEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});
        lastNameEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(30)});
        qualificationEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
        registerNumberEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
        skillsEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter});
        bioEdit.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(500)});
        MeetDocApplication.attachKeyboardDismissActivity(this, findViewById(R.id.rootView));
    }

    /**
     * Returns LanguageListActivity.savedLanguageIds as JSON array text, so ids "3" and "7" give
     * ["3","7"]. It returns an empty string when there are no ids or when building the array
     * throws.
     */
    private String getSyncLanguageArray() {
        String mSelectedLanguage = "";
        try {
            ArrayList names = new ArrayList();
            for (int i = 0; i < LanguageListActivity.savedLanguages.size(); i++) {
                names.add(LanguageListActivity.savedLanguages.get(i).get("name"));
            }
            JSONArray languageVal = new JSONArray(LanguageListActivity.savedLanguageIds);
            AppLog.debug("LANGUAGE ARRY",  "  ..------->" + languageVal);
            mSelectedLanguage = languageVal.length() == 0 ? "" : languageVal.toString();
            AppLog.debug("LANGUAGE ARRY",  "  ..------->" + mSelectedLanguage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSelectedLanguage;
    }

    /**
     * Wraps a value in double quotes without escaping anything: Hindi becomes "Hindi" with the
     * quotes included. Used to build languageNames for the fallback language text.
     */
    public static String quote(String a) {
        return "\"".concat(a).concat("\"");
    }

    /**
     * Copies profileData into the views and appends the languages, certifications, portfolio
     * images and specialities to the shared static lists, so callers must clear those lists first.
     * Only the profile image URL is read from the passed JSON object. The equalsIgnoreCase checks
     * expect every looked-up value to be non-null.
     */
    public void populateFields(JSONObject jsonObject) {
        firstNameEdit.setText((String) profileData.get(AppConstants.FIRST_NAME));
        lastNameEdit.setText((String) profileData.get(AppConstants.LAST_NAME));
        fullNameEdit.setText((String) profileData.get("full_name"));
        emailText.setText((String) profileData.get(AppConstants.EMAIL));
        dobText.setText((String) profileData.get("dob"));

        // The phone field is left as it is when the loaded number is empty.
        if (!((String) profileData.get("phone_number")).equalsIgnoreCase("")) {
            getSharedPreferences("LangPref", MODE_PRIVATE);
            phoneNumberText.setText((String) profileData.get("phone_number"));
        }

        // This write is repeated without the emptiness check further down, where the location is
        // set again even when it is empty.
        if (!((String) profileData.get("location")).equalsIgnoreCase(""))
            locationText.setText((String) profileData.get("location"));

        // Only the value "true" switches the row to its verified text and tick; any other value
        // leaves the row as the layout defines it.
        if (((String) profileData.get(AppConstants.IS_VERIFIED)).equalsIgnoreCase("true")) {
            phoneVerifyText.setText(getString(R.string.txt_verified));
            phoneVerifyImage.setImageResource(R.drawable.ic_green_tick);
        }

        // Any value other than "male", including an empty string, selects female.
        if (((String) profileData.get("gender")).equalsIgnoreCase("male")) {
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
            gender = "male";
        } else {
            femaleRadio.setChecked(true);
            maleRadio.setChecked(false);
            gender = "female";
        }

        qualificationEdit.setText((String) profileData.get("qualification"));
        // "languages" is JSON array text of objects with "name", "lname" and "id". Names go to
        // languageNames and savedLanguages, ids to savedLanguageIds, and lnames are joined for display. A parse error stops
        // the loop and keeps the entries added so far.
        if (!((String) profileData.get("languages")).equalsIgnoreCase("")) {
            try {
                String languageV = "";
                JSONArray jsonArray = new JSONArray((String) profileData.get("languages"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("name", jsonArray.getJSONObject(i).getString("name"));
                    Log.d(TAG, "setData: "+quote(jsonArray.getJSONObject(i).getString("name")));
                    languageNames.add(quote(jsonArray.getJSONObject(i).getString("name")));
                    hashMap.put("lname", jsonArray.getJSONObject(i).getString("lname"));
                    LanguageListActivity.savedLanguages.add(hashMap);
                    LanguageListActivity.savedLanguageIds.add(jsonArray.getJSONObject(i).getString("id"));
                    // Display names are joined with a comma and a space and no trailing separator:
                    // lnames English and Hindi show as "English, Hindi".
                    if (i == jsonArray.length() - 1) {
                        languageV = languageV + jsonArray.getJSONObject(i).getString("lname");
                    } else {
                        languageV = languageV + jsonArray.getJSONObject(i).getString("lname") + ", ";
                    }
                }
                languageText.setText(languageV);

            } catch (Exception e) {
            }
        }

        // The count label changes only for a non-empty array, and onResume later overwrites it
        // from the list size anyway. On a parse error the exception is logged and the entries
        // already added stay in certificationList.
        if (!((String) profileData.get("certification_upload")).equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray((String) profileData.get("certification_upload"));
                if (jsonArray.length() != 0) {
                    certificationCountText.setText("" + jsonArray.length());
                }


                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("name", jsonArray.getJSONObject(i).getString("name"));
                    hashMap.put("image", jsonArray.getJSONObject(i).getString("image"));
                    certificationList.add(hashMap);
                }

            } catch (Exception e) {
                Log.e("jsonEx", "-" + e.toString());
            }
        }

        // Works like the certification block but fills portfolioImageList and its count label. It
        // needs "name" and "image" in each array element.
        if (!((String) profileData.get("portfolio_images")).equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray((String) profileData.get("portfolio_images"));
                if (jsonArray.length() != 0) {
                    portfolioCountText.setText("" + jsonArray.length());
                }


                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("name", jsonArray.getJSONObject(i).getString("name"));
                    hashMap.put("image", jsonArray.getJSONObject(i).getString("image"));
                    portfolioImageList.add(hashMap);
                }

            } catch (Exception e) {
                Log.e("jsonEx", "-" + e.toString());
            }
        }

        // Specialities are appended to DoctorDetailSignup.specialityResults, and then the label
        // and specialityIds are rebuilt from the whole list. With Cardiology (id 4) and Neurology
        // (id 9) this gives "Cardiology, Neurology" and ["4","9"]. A parse error leaves the label
        // and ids as they were.
        if (!((String) profileData.get("speciality")).equalsIgnoreCase("")) {
            try {
                String spName = "";
                JSONArray jsonArray = new JSONArray((String) profileData.get("speciality"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("name", jsonArray.getJSONObject(i).getString("name"));
                    hashMap.put("id", jsonArray.getJSONObject(i).getString("id"));
                    DoctorDetailSignup.specialityResults.add(hashMap);
                }

                if (DoctorDetailSignup.specialityResults.size() > 0) {
                    ArrayList list = new ArrayList();
                    for (int i = 0; i < DoctorDetailSignup.specialityResults.size(); i++) {
                        if (i == DoctorDetailSignup.specialityResults.size() - 1) {
                            spName = spName + DoctorDetailSignup.specialityResults.get(i).get("name");
                        } else {
                            spName = spName + DoctorDetailSignup.specialityResults.get(i).get("name") + ", ";
                        }
                        list.add(DoctorDetailSignup.specialityResults.get(i).get("id"));
                    }
                    specialityText.setText(spName);
                    specialityIds = new JSONArray(list);

                    Log.e("specialityGet", "-" + spName);
                } else {
                    specialityText.setText("");
                }

            } catch (Exception e) {
            }
        }

        registerNumberEdit.setText((String) profileData.get("register_number"));
        skillsEdit.setText((String) profileData.get("skills"));
        // The loaded hospital id replaces whatever the field held, including an id picked earlier
        // in this visit.
        hospitalId = (String) profileData.get("hospital_id");
        String h = (String) profileData.get("hospital_name");
        hospitalNameText.setText(h);

        // Unlike the guarded write above, this sets the location even when it is empty, so an
        // empty loaded location clears the field.
        String l = (String) profileData.get("location");
        locationText.setText(l);

        // An empty image URL shows the upload icon. Otherwise the image is loaded through the app
        // loader built with the session token and centre-cropped to the view, with the upload icon
        // as a placeholder.
        if (JsonUtils.getString(jsonObject, "user_image").isEmpty()) {
            profileImage.setImageResource(R.drawable.ic_upload);
        } else {
            new ImageLoader(SessionManager.getToken(), this).getPicasso()
                    .load(JsonUtils.getString(jsonObject, "user_image"))
                    .placeholder(R.drawable.ic_upload)
                    .centerCrop()
                    .fit()
                    .into(profileImage);
        }

        // The bio is stored as HTML and parsed into styled text. LinkMovementMethod lets its links
        // react to taps, and replaceUrlSpans swaps their click handling.
        bioEdit.setText(new HtmlTextParser().parse(((String) profileData.get("bio_description"))));
        bioEdit.setMovementMethod(LinkMovementMethod.getInstance());
        replaceUrlSpans(bioEdit);
    }

    /**
     * Each URLSpan in the text is removed and replaced, over the same start and end, by a
     * UrlClickSpan carrying the same URL. The cast needs text that is Spannable, which an
     * EditText's editable text is.
     */
    private void replaceUrlSpans(TextView textView) {
        Spannable spanText = (Spannable) textView.getText();
        URLSpan[] spans = spanText.getSpans(0, spanText.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spanText.getSpanStart(span);
            int end = spanText.getSpanEnd(span);
            spanText.removeSpan(span);
            UrlClickSpan urlSpan = new UrlClickSpan(span.getURL());
            spanText.setSpan(urlSpan, start, end, 0);
        }
        textView.setText(spanText);
    }

    /**
     * Starts the phone sign-in flow with phone as the only provider, under request code 9002. When
     * isNetworkAvailable is false, the no-network toast is shown instead of starting the flow.
     */
    public void startPhoneVerification() {
        if (isNetworkAvailable()) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.PhoneBuilder().build());
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTheme(R.style.themeNoTitle)
                            .build(),
                    9002);
        } else {
            MeetDocApplication.showToast(this, getString(R.string.no_network));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches are chosen by request code. Several branches read data without a null check
        // and rely on the picker returning an Intent with RESULT_OK.
        super.onActivityResult(requestCode, resultCode, data);

        // Saves the returned bitmap as a JPEG named after the current time in seconds, then
        // uploads that file on a background task. An empty saved path shows an error toast
        // instead.
        if (resultCode == RESULT_OK && requestCode == 234) {
            Bitmap imgBitmap = ImagePicker2.getImageFromResult(this, requestCode, resultCode, data);
            ImageStorage iStorage = new ImageStorage(DoctorEditProfile.this);
            String selectedImageFile = iStorage.saveBitmap(imgBitmap, "profile", (System.currentTimeMillis() / 1000) + ".jpg");
            if (!selectedImageFile.equals("")) {
                loadingDialog.show();
                Log.e("Compressed file", "-" + selectedImageFile);
                new ProfileImageUploader("doctors").execute(selectedImageFile);
                Log.i(TAG, "selectedImageFile: " + selectedImageFile);
            } else {
                ToastUtil.makeText(DoctorEditProfile.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 9002) {
            if (resultCode == RESULT_OK) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null && user.getPhoneNumber() != null) {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    Log.d(TAG, "onActivityResult: " + user.getPhoneNumber());
                    try {
                        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(user.getPhoneNumber(), null);
                        String regionCode = phoneUtil.getRegionCodeForNumber(numberProto);
                        Log.e("countryCode", "-" + numberProto.getCountryCode() + " regionCode " + regionCode);
                        // The plus sign is moved to the end for the Arabic language code and kept
                        // at the front otherwise, so "+123456" shows as "123456+" in Arabic. A
                        // number that cannot be parsed gives an error toast, and the field stays
                        // as it was.
                        String q1 = user.getPhoneNumber();
                        verifiedPhoneNumber = q1;
                        if (q1.contains("+")) {
                            q1 = q1.replace("+", "");
                        }
                        SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                        StringBuilder phoneNo = new StringBuilder();
                        if (prefs.getString("language_code", "en").equalsIgnoreCase("ar"))
                            phoneNo.append(q1).append("+");
                        else
                            phoneNo.append("+").append(q1);
                        phoneNumberText.setText(phoneNo.toString());
                    } catch (NumberParseException e) {
                        Log.d(TAG, "NumberParseException: " + e.getMessage());
                        ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
                // After any successful return the auth session is signed out again, so the sign-in
                // is used only to confirm the number. The completion listener does nothing.
                AuthUI.getInstance()
                        .signOut(this)
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {

                            }
                        });

            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            String languageValue = "";
            for (int i = 0; i < LanguageListActivity.savedLanguages.size(); i++) {
                if (i == LanguageListActivity.savedLanguages.size() - 1) {
                    languageValue = languageValue + LanguageListActivity.savedLanguages.get(i).get("lname");
                } else {
                    languageValue = languageValue + LanguageListActivity.savedLanguages.get(i).get("lname") + ", ";
                }
            }
            languageText.setText(languageValue);
            Log.e("languageParam", "-" + languageValue + " langugeId ");
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            String speciality = "";
            if (DoctorDetailSignup.specialityResults.size() > 0) {
                ArrayList list = new ArrayList();
                for (int i = 0; i < DoctorDetailSignup.specialityResults.size(); i++) {
                    if (i == DoctorDetailSignup.specialityResults.size() - 1) {
                        speciality = speciality + DoctorDetailSignup.specialityResults.get(i).get("name");
                    } else {
                        speciality = speciality + DoctorDetailSignup.specialityResults.get(i).get("name") + ", ";
                    }
                    list.add(DoctorDetailSignup.specialityResults.get(i).get("id"));
                }

                specialityText.setText(speciality);
                specialityIds = new JSONArray(list);

                Log.e("specialityGet", "-" + speciality);

            } else {
                specialityText.setText("");
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            String location = "", hospital = "", name = "";
            if (data.hasExtra("type")) {
                hospital = data.getStringExtra("hospital");
                hospitalId = data.getStringExtra("hospital_id");
                locationId = data.getStringExtra("location_id");
                location = data.getStringExtra("location");
                hospitalNameText.setText(hospital);
                locationText.setText(location);
                Log.e("hospitalGet", "-" + hospital + " location " + name);
            } else {
                hospital = data.getStringExtra("hospital");
                hospitalId = data.getStringExtra("hospital_id");
                locationId = data.getStringExtra("location_id");
                name = data.getStringExtra("name");
                hospitalNameText.setText(hospital);
                locationText.setText(name);
                Log.e("hospitalGet", "-" + hospital + " location " + name);
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {

            // A "type" of "portfolio" updates the portfolio count and any other value updates the
            // certification count. A count of "0" blanks the label instead of showing zero.
            if (data.getStringExtra("type").equalsIgnoreCase("portfolio")) {
                String count = data.getStringExtra("count");
                if (count.equalsIgnoreCase("0")) {
                    portfolioCountText.setText("");
                } else
                    portfolioCountText.setText("" + count);


                Log.e("portfolioget", "-" + count);

            } else {
                String count = data.getStringExtra("count");

                if (count.equalsIgnoreCase("0")) {
                    certificationCountText.setText("");
                } else
                    certificationCountText.setText("" + count);

                Log.e("certifyget", "-" + count);
            }
        }else if (requestCode == REQUEST_CODE_GET_AND_UPLOAD_IMAGE) {
            // This branch does not check the result code; it returns early only when no Intent
            // came back.
            if (data == null) {
                return;
            }
            String mimeType = getContentResolver().getType(data.getData());
            if (mimeType != null && mimeType.startsWith("image")) {
                Log.d(TAG, "onActivityResult: " + data.getData());
                Bitmap imgBitmap = BitmapUtil.fromUri(DoctorEditProfile.this, data.getData());
                loadingDialog.show();
                uploadProfileImage(imgBitmap);
            }
        } else if (requestCode == 27 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String mimeType = getContentResolver().getType(data.getData());
            if (mimeType != null && mimeType.startsWith("image")) {
                Log.d(TAG, "onActivityResult: " + data.getData());
                Bitmap imgBitmap = BitmapUtil.fromUri(DoctorEditProfile.this, data.getData());
                loadingDialog.show();
                uploadProfileImage(imgBitmap);
            }
        }
    }

    private static final int REQUEST_CODE_GET_AND_UPLOAD_IMAGE = 155;

    /**
     * Posts the bitmap as a PNG file part named after the current millisecond time, with the form
     * field type=doctor and a bearer token. On status "true" the first result entry supplies the
     * stored name and URL; the image is shown without memory or disk caching so a new photo
     * replaces the old one, and the name is passed to changeUserImage.
     */
    private void uploadProfileImage(Bitmap imgBitmap) {
        String url = "https://app-backend.example/japi/uploadFileType";
        MultipartRequest jsonObjReq = new MultipartRequest(Request.Method.POST, url, response -> {
            loadingDialog.dismiss();
            try {
                JSONObject object = new JSONObject(new String(response.data));
                String status = JsonUtils.getString(object, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONArray data = object.optJSONArray("result");
                    JSONObject obj = data.getJSONObject(0);
                    String imageName = obj.getString("name");
                    String imageurl = obj.getString("pathUrl");
                    Picasso.get()
                            .load(imageurl)
                            .fit()
                            .centerCrop()
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(profileImage);
                    changeUserImage(imageName);
                } else if (status.equalsIgnoreCase("error")) {
                    // A message dialog is shown only when no shared dialog is already showing, so
                    // repeated errors do not stack dialogs.
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                        MeetDocApplication.showMessageDialog(DoctorEditProfile.this, JsonUtils.getString(object, "message"));
                } else {
                    ToastUtil.makeText(DoctorEditProfile.this, JsonUtils.getString(object, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(e.getClass().getName(), e.getMessage());
                ToastUtil.makeText(DoctorEditProfile.this, getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                // The loading dialog is dismissed here a second time, which has no further effect
                // once it is already gone.
                loadingDialog.dismiss();
            }
        }, error -> {
            ToastUtil.makeText(DoctorEditProfile.this, getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "doctor");
                return params;
            }

            @Override
            protected Map<String, DataPart> getFileParams() {
                Map<String, DataPart> dataPartMap = new HashMap<>();
                long imageName = System.currentTimeMillis();
                dataPartMap.put("file", new DataPart(imageName + ".png", AddHospital.toPngBytes(imgBitmap)));
                return dataPartMap;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };
        // Each request in this screen waits 20 seconds, is never retried, and its backoff
        // multiplier of 1.0 has no effect with zero retries.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(jsonObjReq);
    }

    /**
     * Sends the user id and the stored image name. Any successful response, whatever its body,
     * clears every shared list and languageNames and then reloads the profile; the clearing is
     * needed because populateFields appends. A failure only shows a toast and logs the error.
     */
    private void changeUserImage(String imagename) {
        String url = "https://app-backend.example/japi/changeUserImage";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url, response -> {
            AppLog.debug("SENDPROFILE DATA", "============" + response);
            LanguageListActivity.savedLanguages.clear();
            LanguageListActivity.savedLanguageIds.clear();
            certificationList.clear();
            portfolioImageList.clear();
            DoctorDetailSignup.specialityResults.clear();
            languageNames.clear();
            loadProfile();
        }, error -> {
            ToastUtil.makeText(DoctorEditProfile.this, getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            AppLog.error("Login Error", "Error: " + error.getMessage());
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", SessionManager.getUserId());
                params.put("user_image", imagename);
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(jsonObjReq);
    }

    /**
     * Posts the user id and language code and expects a "status" field. On "true" it saves key
     * fields to SessionManager, copies every field into profileData, caches the first name and
     * image in preferences, and calls populateFields. "false" and "error" show the server message
     * in a cancelable or a non-cancelable alert.
     */
    private void loadProfile() {
        String url = "https://app-backend.example/japi/doctorprofile";
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url, response -> {

            // The form is shown before parsing, so it also appears when the status is not "true"
            // or when parsing throws.
            mainLayout.setVisibility(View.VISIBLE);
            Log.e("res==>", response);
            try {
                JSONObject object = new JSONObject(response);
                String status = JsonUtils.getString(object, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject result = object.getJSONObject("result");
                    // Kept so editProfile can put the stored number back into the field after the
                    // server rejects a new one.
                    profilePhoneNumber = JsonUtils.getString(result, "phone_number");
                    SessionManager.setFirstName(JsonUtils.getString(result, AppConstants.FIRST_NAME));
                    SessionManager.setUserImage(JsonUtils.getString(result, "user_image"));
                    SessionManager.setEmail(JsonUtils.getString(result, AppConstants.EMAIL));
                    SessionManager.setPhoneNumber(JsonUtils.getString(result, "phone_number"));
                    SessionManager.setGender(JsonUtils.getString(result, "gender"));

                    String firstName = JsonUtils.getString(result, AppConstants.FIRST_NAME);
                    String lastName = JsonUtils.getString(result, "last_name");
                    String fullName = JsonUtils.getString(result, "full_name");
                    String user_image = JsonUtils.getString(result, "user_image");
                    String email = JsonUtils.getString(result, AppConstants.EMAIL);
                    String phoneNumber = JsonUtils.getString(result, "phone_number");
                    String gender = JsonUtils.getString(result, "gender");
                    String verified = JsonUtils.getString(result, AppConstants.IS_VERIFIED);
                    String qualification = JsonUtils.getString(result, "qualification");
                    String languages = JsonUtils.getString(result, "languages");
                    String certificationUpload = JsonUtils.getString(result, "certification_upload");
                    String portfolioImages = JsonUtils.getString(result, "portfolio_images");
                    String registerNumber = JsonUtils.getString(result, "register_number");
                    String speciality = JsonUtils.getString(result, "speciality");
                    String skills = JsonUtils.getString(result, "skills");
                    String bioDescription = JsonUtils.getString(result, "bio_description");
                    // This local value shadows the field of the same name; the field is updated
                    // only when populateFields reads profileData.
                    String hospitalId = JsonUtils.getString(result, "hospital_id");
                    String hospitalName = JsonUtils.getString(result, "hospital_name");
                    String location = JsonUtils.getString(result, "location");
                    String latitude = JsonUtils.getString(result, "latitude");
                    String longitude = JsonUtils.getString(result, "longitude");

                    profileData.put(AppConstants.FIRST_NAME, firstName);
                    profileData.put("last_name", lastName);
                    profileData.put("full_name", fullName);
                    profileData.put("user_image", user_image);
                    profileData.put(AppConstants.EMAIL, email);
                    profileData.put("phone_number", phoneNumber);
                    profileData.put("gender", gender);
                    profileData.put(AppConstants.IS_VERIFIED, verified);
                    profileData.put("qualification", qualification);
                    profileData.put("languages", languages);
                    profileData.put("certification_upload", certificationUpload);
                    profileData.put("portfolio_images", portfolioImages);
                    profileData.put("register_number", registerNumber);
                    profileData.put("speciality", speciality);
                    profileData.put("skills", skills);
                    profileData.put("bio_description", bioDescription);
                    profileData.put("hospital_id", hospitalId);
                    profileData.put("hospital_name", hospitalName);
                    profileData.put("location", location);
                    profileData.put("latitude", latitude);
                    profileData.put("longitude", longitude);
                    // The birth date is stored under "dob", while Save sends it under "birthday".
                    profileData.put("dob", JsonUtils.getString(result, "dob"));

                    // commit writes synchronously on the main thread. A null session image is
                    // stored as an empty string.
                    editor.putString(AppConstants.FIRST_NAME, SessionManager.getFirstName());
                    editor.putString("userImage", SessionManager.getUserImage() == null ? "" : SessionManager.getUserImage());
                    editor.commit();

                    populateFields(result);
                } else if (status.equalsIgnoreCase("false")) {
                    MeetDocApplication.showAlert(DoctorEditProfile.this, getString(R.string.signup), JsonUtils.getString(object, "message"));
                } else if (status.equalsIgnoreCase("error")) {
                    MeetDocApplication.showAlertNonCancelable(DoctorEditProfile.this, getString(R.string.signup), JsonUtils.getString(object, "message"));
                }
            } catch (Exception e) {
                ToastUtil.makeText(DoctorEditProfile.this, getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


        }, error -> {
            mainLayout.setVisibility(View.VISIBLE);
            ToastUtil.makeText(DoctorEditProfile.this, getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            isNetworkAvailable();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.USER_ID, SessionManager.getUserId());
                SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                params.put("language", prefs.getString("language_code", "en"));
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(jsonObjReq);
    }

    /**
     * Treats both CONNECTED and CONNECTING as available. When it returns false it also shows the
     * no-network toast, which is why the error callbacks call it even though they ignore the
     * result.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        }
        MeetDocApplication.showToast(DoctorEditProfile.this, getString(R.string.no_network));
        return false;
    }

    /**
     * Shows the loading dialog, parses the JSON text, and posts it with a bearer token. Status
     * "true" updates the session first name, shows the server message and closes the screen.
     * "false" and "error" show alerts, and "false" can also restore the phone field.
     */
    private void editProfile(String editParams) {

        loadingDialog.show();

        String url = "https://app-backend.example/japi/editDoctorProfile";
        try {
            JSONObject json = new JSONObject(editParams);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, json, response ->

            {

                loadingDialog.dismiss();
                try {
                    String status = JsonUtils.getString(response, "status");
                    if (status.equalsIgnoreCase("true")) {

                        SessionManager.setFirstName(DoctorEditProfile.editParams.get(AppConstants.FIRST_NAME));

                        if (JsonUtils.getString(response, "status").equalsIgnoreCase("true")) {
                            ToastUtil.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        loadingDialog.dismiss();
                        SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                        StringBuilder phoneNo = new StringBuilder();
                        // The server message is compared with two local strings, so the phone
                        // field is restored only when the text matches one of them in the current
                        // language.
                        if (JsonUtils.getString(response, "message").equalsIgnoreCase(getResources().getString(R.string.phone_number_invalid)) ||
                                JsonUtils.getString(response, "message").equalsIgnoreCase(getResources().getString(R.string.invalid_phone_no))) {
                            // An empty stored number clears the field, and a number already
                            // starting with "+" is shown as is. Otherwise the plus sign is added
                            // at the end for Arabic and at the front for other languages: "123456"
                            // becomes "123456+" or "+123456".
                            if (profilePhoneNumber.isEmpty()) {
                                phoneNumberText.setText("");
                            } else if (profilePhoneNumber.startsWith("+")){
                                phoneNumberText.setText(profilePhoneNumber);
                            }
                            else {
                                if (prefs.getString("language_code", "en").equalsIgnoreCase("ar"))
                                    phoneNo.append(profilePhoneNumber).append("+");
                                else
                                    phoneNo.append("+").append(profilePhoneNumber);
                                phoneNumberText.setText(phoneNo.toString());
                            }
                        }

                        MeetDocApplication.showAlert(DoctorEditProfile.this, getString(R.string.signup), JsonUtils.getString(response, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showAlertNonCancelable(DoctorEditProfile.this, getString(R.string.signup), JsonUtils.getString(response, "message"));
                    }

                } catch (Exception e) {
                    ToastUtil.makeText(DoctorEditProfile.this, getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }, error -> {

                ToastUtil.makeText(DoctorEditProfile.this, getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
                isNetworkAvailable();
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }
            };
            // Uses the same 20-second, no-retry policy as the other requests in this screen.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            MeetDocApplication.getInstance().addRequestChecked(jsonObjReq);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the per-instance language names are cleared here; the static lists keep their
        // entries until the next onCreate or changeUserImage.
        languageNames.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counts are refreshed from the shared list sizes on every return to this screen. Three
        // certifications show "3", and an empty list shows nothing.
        if (portfolioImageList.size() > 0) {
            portfolioCountText.setText("" + portfolioImageList.size());
        } else {
            portfolioCountText.setText("");
        }

        if (certificationList.size() > 0) {
            certificationCountText.setText("" + certificationList.size());
        } else {
            certificationCountText.setText("");
        }

    }

    /**
     * Uploads a saved image file on a background thread and handles the reply on the main thread.
     * doInBackground always returns null, so handleUploadResponse works from the responseText
     * field that uploadFile fills, not from its argument.
     */
    class ProfileImageUploader extends AsyncTask {
        String responseText = "";
        JSONObject response = null;
        String uploadType;

        ProfileImageUploader(String uploadType) {
            this.uploadType = uploadType;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUploadResponse((String) result);
        }

        /**
         * Writes a multipart body by hand with the fixed boundary "*****". The text fields
         * user_id, type and sitename come first, then an "images" file part whose filename is the
         * full local path, then the closing boundary. The response lines are joined into
         * responseText, which stays empty when any step throws.
         */
        protected String uploadFile(String... params) {
            StringBuilder result = new StringBuilder();
            HttpURLConnection connection = null;
            FileInputStream fileInputStream = null;
            try {
                String exsistingFileName = params[0];
                AppLog.debug(" exsistingFileName", "file" + exsistingFileName);
                DataOutputStream os;
                fileInputStream = new FileInputStream(new File(exsistingFileName));

                String lineEnd = "\r\n";
                String twoHyphens = "--";
                String boundary = "*****";

                String urlServer;

                // ------------------ CLIENT REQUEST

                urlServer = "https://app-backend.example/imageuploadapi.php";
                URL url = new URL(urlServer);

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");

                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                os = new DataOutputStream(connection.getOutputStream());
                os.writeBytes(twoHyphens + boundary + lineEnd);
                os.writeBytes("Content-Disposition: form-data; name=\"" + "user_id" + "\"" + lineEnd);
                os.writeBytes(lineEnd);
                os.writeBytes(SessionManager.getUserId());
                os.writeBytes(lineEnd);

                os.writeBytes(twoHyphens + boundary + lineEnd);
                os.writeBytes("Content-Disposition: form-data; name=\"" + "type" + "\"" + lineEnd);
                os.writeBytes(lineEnd);
                os.writeBytes(uploadType);
                os.writeBytes(lineEnd);

                os.writeBytes(twoHyphens + boundary + lineEnd);
                os.writeBytes("Content-Disposition: form-data; name=\"" + "sitename" + "\"" + lineEnd);
                os.writeBytes(lineEnd);
                os.writeBytes("https://app-backend.example/");
                os.writeBytes(lineEnd);

                os.writeBytes(twoHyphens + boundary + lineEnd);
                String connstr = "Content-Disposition: form-data; name=\"images\";filename=\"" + exsistingFileName + "\"" + lineEnd;
                os.writeBytes(connstr);
                os.writeBytes(lineEnd);

                Log.e(TAG, "doInBackground: " + os);

                // create a buffer of maximum size
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 1024 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    os.write(buffer, 0, bytesRead);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // send multipart form data necesssary after file data...
                os.writeBytes(lineEnd);
                os.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                BufferedReader reader;
                AppLog.debug("in", "in11");
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                AppLog.debug("in", "in15");
                AppLog.debug("in", "in" + reader);

                String line = null;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                AppLog.error("MediaPlayer", "File is written");

                fileInputStream.close();
                responseText = result.toString();
                os.flush();
                os.close();
            } catch (MalformedURLException e) {
                AppLog.debug("MediaPlayer", "MalformedURL: " + e.getMessage());
            } catch (IOException ioe) {
                AppLog.debug("MediaPlayer", "IOException: " + ioe.getMessage());
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // ------------------ read the SERVER RESPONSE
            try {
                // A second pass over the response stream only logs lines. When opening the
                // connection failed, connection is null and the NullPointerException catch handles
                // that.
                DataInputStream inStream = new DataInputStream(connection.getInputStream());
                String str;

                while ((str = inStream.readLine()) != null) {
                    AppLog.error("MediaPlayer", "Server Response" + str);
                }
                inStream.close();

            } catch (IOException ioex) {
                AppLog.error("MediaPlayer", "error: " + ioex.getMessage());
                ioex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // The caller ignores this value; the result travels through responseText.
            return null;
        }

        /**
         * Dismisses the loading dialog and parses responseText, where an empty text makes the JSON
         * parse throw and the exception is only logged. On "true" the result's "name" and "image"
         * are used to show the photo, record it with changeUserImage, and cache the URL in
         * SessionManager and preferences.
         */
        protected void handleUploadResponse(String result) {

            try {

                loadingDialog.dismiss();
                response = new JSONObject(responseText);
                AppLog.debug("json", "json=" + response);
                String status = JsonUtils.getString(response, "status");
                if (status.equalsIgnoreCase("true")) {
                    JSONObject data = response.optJSONObject("result");
                    String imagename = JsonUtils.getString(data, "name");
                    String imageurl = JsonUtils.getString(data, "image");
                    Picasso.get().load(imageurl).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(profileImage);
                    changeUserImage(imagename);
                    SessionManager.setUserImage(imageurl);
                    editor.putString("userImage", SessionManager.getUserImage());
                    editor.commit();
                } else if (status.equalsIgnoreCase("error")) {
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                        MeetDocApplication.showMessageDialog(DoctorEditProfile.this, JsonUtils.getString(response, "message"));
                } else {
                    ToastUtil.makeText(DoctorEditProfile.this, JsonUtils.getString(response, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error(e.getClass().getName(), e.getMessage());
            }
        }
    }
}
