/*
 * Collects doctor-search filter choices and hands them to the calling screen through static
 * fields. Each filter is chosen in one of three ways: a picker activity started with request codes
 * 2 to 6, a local toggle or radio button, or a date chosen in a calendar dialog. All choices are
 * held in this instance's string fields until Apply copies them into the shared maps filterParams
 * and filterNames and sets filterApplied before finishing. onCreate reads those maps back through
 * restoreFilters whenever a filter is in effect, so the screen reopens with the last applied
 * choices. At start it also requests listing properties, which refill the shared language list and
 * store two keys in the session.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.ApiResponseParser;
import app.parse.JsonUtils;
import app.util.AppLog;
import app.util.CryptoUtil;
import util.SessionManager;
import app.util.ToastUtil;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every filter is held as a string field in which an empty string means "not set". The public
 * statics outlive this activity, so the next instance and the listing screen both read what Apply
 * or Reset left there.
 */
public class FilterActivity extends BaseActivity {
    ImageView backButton;
    RelativeLayout specialityRow;
    RelativeLayout locationRow;
    RelativeLayout insuranceRow;
    RelativeLayout availabilityRow;
    RelativeLayout plainRow;
    RelativeLayout illnessRow;
    RelativeLayout languageRow;
    RelativeLayout videoVisitRow;
    RelativeLayout nearbyRow;
    TextView specialityText;
    TextView locationText;
    TextView insuranceText;
    TextView availabilityText;
    TextView illnessText;
    TextView languageText;
    TextView applyButton;
    TextView resetButton;

    // State
    String gender = "";
    /**
     * Seeded from the launching intent in onCreate, replaced by the speciality picker's result,
     * and possibly overwritten again by restoreFilters.
     */
    String specialityId = "";
    /**
     * Holds the last speciality id, so that onActivityResult can tell whether a newly picked
     * speciality differs and the illness choice must be dropped.
     */
    String previousSpecialityId = "";
    /**
     * Stays empty until a location is picked, and toggleNearby refuses to switch on while it is
     * empty.
     */
    String latitude = "";
    String longitude = "";
    String insuranceId = "";
    String illnessId = "";
    /**
     * nearbyFlag switches between "false" and "true", while videoVisitFlag switches between "" and
     * "true". Both are sent exactly as they stand.
     */
    String nearbyFlag = "false";
    String videoVisitFlag = "";
    String specialityName = "";
    String locationName = "";
    String insuranceName = "";
    String illnessName = "";
    String languageNames = "";

    /**
     * Request parameters keyed by their server names. applyFilters writes them, resetFilters
     * replaces the map, and restoreFilters reads them back.
     */
    public static HashMap filterParams = new HashMap();
    /**
     * Display labels for the rows, except "availability", which holds the same epoch-seconds
     * string as filterParams so that restoreFilters can rebuild the date.
     */
    public static HashMap filterNames = new HashMap();
    /**
     * Tells the caller which button closed the screen: Apply sets this true and filterReset false,
     * and Reset does the opposite.
     */
    public static boolean filterApplied = false;
    public static boolean filterReset = false;
    ImageView videoVisitToggle;
    ImageView nearbyToggle;
    RadioButton maleRadio, anyGenderRadio, femaleRadio;
    CaldroidFragment datePicker;

    TextView titleView;
    ImageView pickerHeaderIcon, pickerCloseButton;
    /**
     * Language ids from the language picker. applyFilters serialises them to a JSON string and
     * sends an empty string for an empty array.
     */
    JSONArray languageIds = new JSONArray();
    boolean isRevert = false, isRevertPending = false;

    /**
     * Used for the month shown when the calendar opens and by formatEpochDate.
     */
    TimeZone gmt = TimeZone.getTimeZone("GMT");
    /**
     * Last value computed by dateToTimestamp, as whole seconds in string form.
     */
    String availabilityTimestamp;
    /**
     * startDate and endDate are cleared every time the calendar opens. selectedDate is the chosen
     * day, or null when no availability filter is set.
     */
    Date startDate = null, endDate = null, selectedDate;
    /**
     * Passed to the calendar as disabled days only when it is not empty.
     */
    ArrayList bookedDates = new ArrayList();

    public ArrayList<String> itemList = new ArrayList<>();
    public ArrayList<String> valueList = new ArrayList<>();
    public ArrayList<String> entryList = new ArrayList<>();

    /**
     * Flips videoVisitFlag between "" and "true" and swaps the toggle icon to match.
     */
    private void toggleVideoVisit(View v) {
        if (videoVisitFlag.equalsIgnoreCase("")) {
            videoVisitFlag = "true";
            videoVisitToggle.setImageResource(R.drawable.ic_bidirectional_on);
        } else {
            videoVisitFlag = "";
            videoVisitToggle.setImageResource(R.drawable.ic_bidirectional_off);
        }
    }

    /**
     * Nearby makes sense only with a location, so the flag flips between "false" and "true" only
     * once latitude is set; otherwise a toast asks for a location first.
     */
    private void toggleNearby(View v) {
        if (!latitude.equalsIgnoreCase("")) {
            if (nearbyFlag.equalsIgnoreCase("false")) {
                nearbyFlag = "true";
                nearbyToggle.setImageResource(R.drawable.ic_bidirectional_on);
            } else {
                nearbyFlag = "false";
                nearbyToggle.setImageResource(R.drawable.ic_bidirectional_off);
            }
        } else {
            ToastUtil.makeText(getApplicationContext(), getString(R.string.choose_location_first), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes into the existing static maps with put, so each key is overwritten rather than
     * duplicated. Nothing chosen on this screen reaches the caller until this runs.
     */
    private void applyFilters(View v) {
        filterParams.put("speciality_id", specialityId);
        filterParams.put("latitude", latitude);
        filterParams.put("longitude", longitude);
        filterParams.put("insurance_id", insuranceId);
        filterParams.put("illness_id", illnessId);
        // An empty array gives "" rather than "[]", so the language parameter is blank when no
        // language was picked.
        String languageParam = languageIds.length() == 0 ? "" : languageIds.toString();
        filterParams.put("doctor_language", languageParam);
        filterParams.put("gender", gender);
        filterParams.put("isNearby", nearbyFlag);
        filterParams.put("isVideovisit", videoVisitFlag);
        // The chosen day is turned into the epoch seconds of GMT midnight on that calendar day, as
        // computed by dateToTimestamp.
        if (selectedDate != null) {
            filterParams.put("availability", dateToTimestamp(selectedDate));
        } else {
            filterParams.put("availability", "");
        }

        filterNames.put("speciality_name", specialityName);
        filterNames.put("location", locationName);
        filterNames.put("insurance_name", insuranceName);
        filterNames.put("illness_name", illnessName);
        filterNames.put("doctor_language", languageNames);
        // The same seconds string is kept among the names, because restoreFilters rebuilds the
        // date from filterNames and not from filterParams.
        if (selectedDate != null) {
            filterNames.put("availability", dateToTimestamp(selectedDate));
        } else {
            filterNames.put("availability", "");
        }

        // Both flags are set before finish, so the caller sees Apply as the last action when it
        // resumes.
        filterApplied = true;
        filterReset = false;
        finish();
        Log.e("FilterParam", "-" + filterParams.toString());
    }

    /**
     * Assigns new empty maps instead of editing the old ones. On the next open filterNames is
     * empty, so onCreate restores nothing and every field keeps its default.
     */
    private void resetFilters(View v) {
        filterReset = true;
        filterApplied = false;
        filterParams = new HashMap();
        filterNames = new HashMap();
        finish();
    }

    /**
     * All three radios are set by hand so that exactly one stays checked. The radios are driven by
     * these click handlers rather than by a group.
     */
    private void selectFemale(View v) {
        maleRadio.setChecked(false);
        femaleRadio.setChecked(true);
        anyGenderRadio.setChecked(false);
        gender = "female";
    }

    /**
     * "Any" is stored as an empty gender, which means no gender filter is sent.
     */
    private void selectAnyGender(View v) {
        anyGenderRadio.setChecked(true);
        maleRadio.setChecked(false);
        femaleRadio.setChecked(false);
        gender = "";
    }

    /**
     * Closes an open calendar first, then passes the current speciality and illness ids to the
     * picker. The result returns as request code 2.
     */
    private void openSpecialityPicker(View v) {
        if (datePicker != null) {
            datePicker.dismiss();
        }
        Intent i = new Intent(FilterActivity.this, SpecialityActivity.class);
        i.putExtra("wayType", "filter");
        i.putExtra("speciality_id", specialityId);
        i.putExtra("illness_id", illnessId);
        startActivityForResult(i, 2);
    }

    /**
     * The result returns as request code 3, with extras "name", "lat" and "lon".
     */
    private void openLocationPicker(View v) {
        if (datePicker != null) {
            datePicker.dismiss();
        }
        Intent i = new Intent(FilterActivity.this, ChooseLocation.class);
        i.putExtra("wayType", "filter");
        startActivityForResult(i, 3);
    }

    /**
     * Passes the current insurance id. The result returns as request code 4.
     */
    private void openInsurancePicker(View v) {
        if (datePicker != null) {
            datePicker.dismiss();
        }
        Intent i = new Intent(FilterActivity.this, InsuranceListActivity.class);
        i.putExtra("insurance_id", insuranceId);
        i.putExtra("wayType", "filter");
        startActivityForResult(i, 4);
    }

    private void onAvailabilityRowClick(View v) {
        showDatePicker();
    }

    /**
     * Passes both the current speciality and illness ids. The result returns as request code 5.
     */
    private void openIllnessPicker(View v) {
        if (datePicker != null) {
            datePicker.dismiss();
        }
        Intent i = new Intent(FilterActivity.this, IllnessList.class);
        i.putExtra("speciality_id", specialityId);
        i.putExtra("illness_id", illnessId);
        i.putExtra("wayType", "filter");
        startActivityForResult(i, 5);
    }

    /**
     * The result returns as request code 6. The chosen languages are read from statics on
     * LanguageListActivity, not from the result intent.
     */
    private void openLanguagePicker(View v) {
        if (datePicker != null) {
            datePicker.dismiss();
        }
        Intent i = new Intent(FilterActivity.this, LanguageListActivity.class);
        i.putExtra("wayType", "filter");
        startActivityForResult(i, 6);
    }

    /**
     * Builds a new calendar dialog on every call and replaces datePicker with it. The +1 turns
     * Calendar's zero-based month into a 1 to 12 value, so the dialog opens on the current GMT
     * month.
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmt);

        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        datePicker = CaldroidFragment.newInstance("Select a date", month, year);
        datePicker.setTag("activate");
        startDate = null;
        endDate = null;

        HashMap<String, Object> extraData = new HashMap<>();

        ArrayList<Object> dateList = new ArrayList<>();
        AppLog.debug("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty()) {
            datePicker.setDisableDates(bookedDates);
        }

        // date bounds: now and one year ahead
        Calendar cal3 = Calendar.getInstance();
        // Days before now and days more than one year from now fall outside the selectable range.
        datePicker.setMinDate(cal3.getTime());
        cal3.add(Calendar.YEAR, 1);
        datePicker.setMaxDate(cal3.getTime());

        // mark the previously chosen date
        if (selectedDate != null) {
            // When a date was chosen earlier or restored, it is shown selected and highlighted on
            // open.
            datePicker.setSelectedDate(selectedDate);
            datePicker.setBackgroundDrawableForDate(getDrawable(R.drawable.pick_selected), selectedDate);
        }
        datePicker.refreshView();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                datePicker.setShowNavigationArrows(false);
                titleView = datePicker.getTitleTextView();
                titleView.setText(getResources().getString(R.string.select_a_date));

                pickerHeaderIcon = datePicker.getSettingsButton();
                pickerHeaderIcon.setVisibility(View.GONE);

                pickerCloseButton = datePicker.getCloseButton();

                if (MeetDocApplication.isArabicLocale(FilterActivity.this)) {
                    pickerCloseButton.setRotation(180);
                } else {
                    pickerCloseButton.setRotation(0);
                }
                pickerCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePicker.dismiss();
                    }
                });
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                String text = "month==" + month + " year==" + year;
                AppLog.debug("onChangeMonth", text);
            }

            @Override
            public void onSelectDate(Date date, View view) {
                datePicker.clearSelectedDates();
                datePicker.setSelectedDate(date);
                datePicker.setBackgroundDrawableForDate(getApplicationContext().getDrawable(R.drawable.pick_selected), date);
                datePicker.refreshView();

                selectedDate = date;
                Log.e("vsss", "-" + selectedDate);
                datePicker.dismiss();

                SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
                String dateString = formatter.format(date);

                availabilityText.setText(dateString);
            }
        };
        datePicker.setCaldroidListener(listener);
        datePicker.show(getSupportFragmentManager(), "");
    }

    /**
     * Sends a GET request carrying the session token as a bearer header. When the response's
     * status is "true", it refills the shared language list in DoctorSignUpActivity with one map
     * of id, name and lname for each entry. The request runs asynchronously, so the list fills
     * some time after onCreate returns.
     */
    private void fetchListingProperties() {
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://clinic-portal.example/japi/getAdminListingProperties",
                new com.android.volley.Response.Listener<String>() {
                    @Override

                    public void onResponse(String response) {
                        // The list is cleared before parsing so that repeated responses do not
                        // pile up duplicate entries. If parsing throws, the exception is caught
                        // with no action, and the list keeps only the entries added before the
                        // failure.
                        DoctorSignUpActivity.languageList.clear();
                        ApiResponseParser.EmptyParser holder = new ApiResponseParser(FilterActivity.this).new EmptyParser();

                        try {
                            JSONObject jObject = new JSONObject(response);
                            String status = jObject.has("status") ? jObject.getString("status") : "";


                            if (status.equalsIgnoreCase("true")) {
                                JSONArray typesDetails = jObject.getJSONArray("languages");
                                for (int k = 0; k < typesDetails.length(); k++) {
                                    String id = typesDetails.getJSONObject(k).getString("id");
                                    String name = typesDetails.getJSONObject(k).getString("name");
                                    String lname = typesDetails.getJSONObject(k).getString("lname");
                                    HashMap map = new HashMap<>();
                                    map.put("id", id);
                                    map.put("name", name);
                                    map.put("lname", lname);
                                    DoctorSignUpActivity.languageList.add(map);
                                }
                            }

                            // Both keys are read, passed through CryptoUtil.decrypt and stored in
                            // SessionManager whatever the status value was.
                            String googleMapKey = CryptoUtil.decrypt(JsonUtils.getString(jObject, "googleMapKey") );
                            SessionManager.setGoogleMapKey(googleMapKey);
                            SessionManager.setGoogleTranslateKey(CryptoUtil.decrypt(JsonUtils.getString(jObject, "googleTranslateKey") ));

                        } catch (Exception ex) {

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Login Error", "Error: " + error.getMessage());

            }
        }
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {

                // The language code comes from the "LangPref" preferences and defaults to "en"
                // when none is stored.
                SharedPreferences langPrefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                String mlanguage = langPrefs.getString("language_code", "en");

                Map<String, String> params = new HashMap<String, String>();
                params.put("language", mlanguage);
                return params;
            }
        };
        // Sets a 20000 ms timeout and 0 retries, so a failed request is tried once and ends up in
        // onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    /**
     * Turns epoch seconds into an MM-dd-yyyy string. The seconds are multiplied by 1000 into
     * milliseconds, then shifted by the GMT offset, which is zero, then formatted in GMT. For
     * example, 172800 seconds formats as the date two days after the epoch start. Any exception
     * returns "".
     */
    private String formatEpochDate(long epochSeconds) {
        try {

            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = gmt;


            calendar.setTimeInMillis(1000L * epochSeconds);

            int offset = timeZone.getOffset(calendar.getTimeInMillis());
            calendar.add(Calendar.MILLISECOND, offset);

            Date date = calendar.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            sdf.setTimeZone(timeZone);

            return sdf.format(date);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Checks only the male radio and stores "male".
     */
    private void selectMale(View v) {
        maleRadio.setChecked(true);
        femaleRadio.setChecked(false);
        anyGenderRadio.setChecked(false);
        gender = "male";
    }

    /**
     * Rebuilds every field and row label from the two static maps, so it must run after the views
     * are bound. Labels replace the row hints only when they are non-empty. Gender, nearby and
     * video-visit restore only the values the maps can hold, and the language ids are parsed back
     * from their JSON string.
     */
    public void restoreFilters() {
        specialityId = (String) filterParams.get("speciality_id");
        latitude = (String) filterParams.get("latitude");
        longitude = (String) filterParams.get("longitude");
        insuranceId = (String) filterParams.get("insurance_id");
        illnessId = (String) filterParams.get("illness_id");
        String filterParamlang = (String) filterParams.get("doctor_language");

        String genderStr = (String) filterParams.get("gender");
        String nearby = (String) filterParams.get("isNearby");
        String videoVisit = (String) filterParams.get("isVideovisit");
        specialityName = (String) filterNames.get("speciality_name");
        locationName = (String) filterNames.get("location");
        insuranceName = (String) filterNames.get("insurance_name");
        illnessName = (String) filterNames.get("illness_name");
        languageNames = (String) filterNames.get("doctor_language");

        // The saved seconds are formatted as MM-dd-yyyy in GMT, then parsed back in the default
        // time zone. selectedDate therefore becomes local midnight of the same calendar day, which
        // dateToTimestamp maps back to the same seconds on the next Apply.
        if (filterNames.get("availability") != null && !((String) filterNames.get("availability")).equalsIgnoreCase("")) {
            String selectedDateStr = formatEpochDate(Long.parseLong((String) filterNames.get("availability")));
            availabilityText.setText(selectedDateStr);
            try {
                selectedDate = new SimpleDateFormat("MM-dd-yyyy").parse(selectedDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!specialityName.equalsIgnoreCase("")) {
            specialityText.setText(specialityName);
        }
        if (!locationName.equalsIgnoreCase("")) {
            locationText.setText(locationName);
        }
        if (!insuranceName.equalsIgnoreCase("")) {
            insuranceText.setText(insuranceName);
        }
        if (!illnessName.equalsIgnoreCase("")) {
            illnessText.setText(illnessName);
        }
        if (!languageNames.equalsIgnoreCase("")) {
            languageText.setText(languageNames);
        }
        // Only "male", "female" and "" are handled. Any other stored value leaves the radios and
        // gender as they were.
        if (genderStr.equalsIgnoreCase("male")) {
            maleRadio.setChecked(true);
            femaleRadio.setChecked(false);
            anyGenderRadio.setChecked(false);
            gender = "male";
        } else if (genderStr.equalsIgnoreCase("female")) {
            femaleRadio.setChecked(true);
            maleRadio.setChecked(false);
            anyGenderRadio.setChecked(false);
            gender = "female";
        } else if (genderStr.equalsIgnoreCase("")) {
            femaleRadio.setChecked(false);
            maleRadio.setChecked(false);
            anyGenderRadio.setChecked(true);
            gender = "";
        }
        // Only "true" is copied into the flag. For any other value, nearbyFlag keeps its default
        // "false" and only the icon is reset; video-visit below works the same way.
        if (nearby.equalsIgnoreCase("true")) {
            nearbyFlag = "true";
            nearbyToggle.setImageResource(R.drawable.ic_bidirectional_on);
        } else {
            nearbyToggle.setImageResource(R.drawable.ic_bidirectional_off);
        }
        if (videoVisit.equalsIgnoreCase("true")) {
            videoVisitFlag = "true";
            videoVisitToggle.setImageResource(R.drawable.ic_bidirectional_on);
        } else {
            videoVisitToggle.setImageResource(R.drawable.ic_bidirectional_off);
        }

        Log.e("filterParamlang", "-" + filterParamlang);
        // An empty string fails to parse as JSON, and the exception is ignored, so languageIds
        // stays an empty array.
        try {
            languageIds = new JSONArray(filterParamlang);
        } catch (Exception ss) {

        }
    }

    /**
     * Formats the date as dd-MM-yyyy in the default zone, then parses that text as GMT to get GMT
     * midnight of the same calendar day. The second format and parse give back the same instant.
     * Dividing by 1000 gives seconds, so every hour of a given day maps to one value, for example
     * "172800" for the day two days after the epoch start. On a ParseException it returns the
     * previous availabilityTimestamp, or "null" if none was ever set.
     */
    public String dateToTimestamp(Date selectedDate1) {
        try {
            Calendar cal = Calendar.getInstance();

            DateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat simpleFormatterUTC = new SimpleDateFormat("dd-MM-yyyy");
            simpleFormatterUTC.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.setTime(simpleFormatterUTC.parse(simpleDateFormat.format(selectedDate1)));

            String dateReq = simpleFormatterUTC.format(cal.getTime());
            long datetime = simpleFormatterUTC.parse(dateReq).getTime();
            long timestampS = (datetime / 1000);
            availabilityTimestamp = timestampS + "";
            Log.e("timest", "- " + timestampS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(availabilityTimestamp);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("getFilter from", "-" + requestCode + " data " + data);
        String language;
        if (requestCode == 2 && resultCode == RESULT_OK) {
            specialityId = data.getStringExtra("id");
            specialityName = data.getStringExtra("name");
            specialityText.setText(specialityName);

            // The illness picker is given the current speciality, so an illness chosen under a
            // different speciality is dropped and its row shows the hint again.
            // previousSpecialityId is then updated to the new id.
            if (!specialityId.equalsIgnoreCase(previousSpecialityId)) {
                illnessId = "";
                illnessName = "";
                illnessText.setText(getResources().getString(R.string.select_illness_hint));
                previousSpecialityId = specialityId;
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            Log.e("getlocation", data.getStringExtra("name") + " lat " + data.getStringExtra("lat"));
            locationName = data.getStringExtra("name");
            latitude = data.getStringExtra("lat");
            longitude = data.getStringExtra("lon");
            locationText.setText(locationName);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            insuranceId = data.getStringExtra("id");
            insuranceName = data.getStringExtra("name");
            data.getStringExtra("sub_id"); // Not used
            insuranceText.setText(insuranceName);
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            illnessId = data.getStringExtra("id");
            illnessName = data.getStringExtra("name");
            illnessText.setText(illnessName);
        } else if (requestCode == 6 && resultCode == RESULT_OK) {

            // Joins each saved language's "lname" with ", " and leaves no trailing separator after
            // the last one, so three entries A, B and C give "A, B, C". The ids come from
            // LanguageListActivity.savedLanguageIds.
            language = "";
            ArrayList<String> languageArray = new ArrayList();
            for (int p = 0; p < LanguageListActivity.savedLanguages.size(); p++) {
                if (p == LanguageListActivity.savedLanguages.size() - 1)
                    language = language + LanguageListActivity.savedLanguages.get(p).get("lname");
                else
                    language = language + LanguageListActivity.savedLanguages.get(p).get("lname") + ", ";
                languageArray.add(LanguageListActivity.savedLanguages.get(p).get("name"));
            }
            languageIds = new JSONArray(LanguageListActivity.savedLanguageIds);
            languageNames = language;
            languageText.setText(language);
            Log.e("languageIdarr", "--" + LanguageListActivity.savedLanguageIds + " LNAMGEA" + languageNames);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("OnBackPress", "-value");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(FilterActivity.this));

        setContentView(R.layout.activity_filter);
        titleView = findViewById(R.id.titleView);
        backButton = findViewById(R.id.backButton);
        specialityRow = findViewById(R.id.specialityRow);
        locationRow = findViewById(R.id.locationRow);
        insuranceRow = findViewById(R.id.insuranceRow);
        availabilityRow = findViewById(R.id.availabilityRow);
        plainRow = findViewById(R.id.plainRow);
        illnessRow = findViewById(R.id.illnessRow);
        languageRow = findViewById(R.id.languageRow);
        videoVisitRow = findViewById(R.id.videoVisitRow);
        nearbyRow = findViewById(R.id.nearbyRow);
        maleRadio = findViewById(R.id.maleRadio);
        femaleRadio = findViewById(R.id.femaleRadio);
        anyGenderRadio = findViewById(R.id.anyGenderRadio);
        specialityText = findViewById(R.id.specialityText);
        locationText = findViewById(R.id.locationText);
        insuranceText = findViewById(R.id.insuranceText);
        availabilityText = findViewById(R.id.availabilityText);
        illnessText = findViewById(R.id.illnessText);
        languageText = findViewById(R.id.languageText);
        videoVisitToggle = findViewById(R.id.videoVisitToggle);
        nearbyToggle = findViewById(R.id.nearbyToggle);
        applyButton = findViewById(R.id.applyButton);
        resetButton = findViewById(R.id.resetButton);

        specialityId = getIntent().getStringExtra("speciality_id");
        specialityName = getIntent().getStringExtra("speciality_name");
        specialityText.setText(specialityName);
        // Keeping the intent's speciality as the baseline means the first speciality pick is
        // compared against it when deciding whether to clear the illness.
        previousSpecialityId = specialityId;

        // The back arrow is rotated 180 degrees in Arabic locales, as the calendar's close button
        // is.
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);

        // Loads the font from the app's assets and applies it only to the three gender radios.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");

        maleRadio.setTypeface(font);
        femaleRadio.setTypeface(font);
        anyGenderRadio.setTypeface(font);

        fetchListingProperties();

        Log.e("isFilter", "activityfile" + filterApplied + " ");
        // This runs after the intent values are set, so a previously applied filter overrides the
        // speciality passed in the intent. The list clears filterApplied once it has searched, so
        // the filter names that only Apply writes tell that a filter is in effect.
        if (filterApplied || !filterNames.isEmpty()) {
            restoreFilters();
        }


        titleView.setText(getString(R.string.filter_title));
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.VISIBLE);

        // Back closes the screen without changing filterApplied or filterReset, so the caller
        // keeps whatever state those flags already had.
        backButton.setOnClickListener(v -> finish());
        maleRadio.setOnClickListener(v -> selectMale(v));
        femaleRadio.setOnClickListener(v -> selectFemale(v));
        anyGenderRadio.setOnClickListener(v -> selectAnyGender(v));
        specialityRow.setOnClickListener(v -> openSpecialityPicker(v));
        locationRow.setOnClickListener(v -> openLocationPicker(v));
        insuranceRow.setOnClickListener(v -> openInsurancePicker(v));
        availabilityRow.setOnClickListener(v -> onAvailabilityRowClick(v));
        illnessRow.setOnClickListener(v -> openIllnessPicker(v));
        languageRow.setOnClickListener(v -> openLanguagePicker(v));
        videoVisitRow.setOnClickListener(v -> toggleVideoVisit(v));
        nearbyRow.setOnClickListener(v -> toggleNearby(v));
        applyButton.setOnClickListener(v -> applyFilters(v));
        resetButton.setOnClickListener(v -> resetFilters(v));
    }
}
