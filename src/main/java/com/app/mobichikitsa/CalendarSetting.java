/*
 * Lets the user set up consultation availability, or, when opened with type "dayoff", add or
 * remove specific off dates. Availability covers weekly time slots (each a direct or video visit),
 * weekdays marked as holidays, booking type, slot duration, a fee checked against a per-currency
 * minimum, and a cancellation policy. onCreate wires the views and queues two POST requests: one
 * loads the currency list, and the other loads the saved settings into loadedSettings, which
 * applySavedSettings then pushes into the views. Edits land in shared fields: timeSlots (drawn by
 * the inner SlotAdapter and changed through showSlotTimePicker), weekDays, bookingType,
 * slotDuration and policyId. saveSettings and submitOffDays both fill the single requestParams map
 * and pass it to postCalendarSetting, which closes the screen when the server answers with status
 * "true".
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import resources.AppStrings;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

/**
 * Serves as the listener for the duration NumberPicker that showDurationPicker opens. It also has
 * its own onTimeSet, which accepts a minute count as a duration. Clicks on the day rows, radios
 * and buttons are routed to private handlers through the lambdas set in onCreate.
 */
public class CalendarSetting extends BaseActivity implements TimePickerDialog.OnTimeSetListener, NumberPicker.OnValueChangeListener {
    ImageView backButton;
    TextView timeTitleText;
    TextView slotsHintText;
    TextView durationText;
    RadioButton instantRadio;
    RadioButton requestRadio;
    TextView policyText;
    TextView addSlotButton;
    TextView saveButton;
    TextView sundayText;
    TextView mondayText;
    TextView tuesdayText;
    TextView wednesdayText;
    TextView thursdayText;
    TextView fridayText;
    TextView saturdayText;
    EditText amountEdit;

    RelativeLayout sundayRow;
    RelativeLayout mondayRow;
    RelativeLayout tuesdayRow;
    RelativeLayout thursdayRow;
    RelativeLayout fridayRow;
    RelativeLayout saturdayRow;
    RelativeLayout wednesdayRow;
    TextView currencyText;

    /**
     * Minimum fee threshold, recomputed on each saveSettings call: it takes
     * AppConstants.minimumAmount when that is set, otherwise "10".
     */
    String defaultAmount = "";
    TextView currencyRateText;
    /**
     * Paired by index with currencyCodes: entry i holds the minimum amount for code i.
     * loadCurrencyList and onResume copy the matching entry into AppConstants.minimumAmount.
     */
    private ArrayList currencyRates = new ArrayList<>();
    private ArrayList currencyCodes = new ArrayList<>();
    RecyclerView slotsList;
    com.app.mobichikitsa.CalendarSetting.SlotAdapter slotAdapter;
    LinearLayout slotsContainer;
    RelativeLayout offDayYesRow;
    RelativeLayout offDayNoRow;
    ImageView offYesIcon;
    ImageView offNoIcon;
    View slotDividerTop;
    View slotDividerBottom;
    /**
     * Each entry is a HashMap with "from_time", "end_time" and "type" strings, where "" means
     * unset. onCreate swaps in a fresh list before the adapter is built. The adapter reads this
     * field directly, so later changes must be made in place and followed by notifyDataSetChanged.
     */
    private ArrayList timeSlots = new ArrayList<>();
    /**
     * Holds the seven maps from MeetDocApplication.getWeekDays, each with "day" and an "isSelect"
     * of "true" or "false". The toggles and selectDay assume index 0 is Monday through index 6
     * Sunday. Selected days are sent as the holidays list.
     */
    private final ArrayList weekDays = new ArrayList();
    /**
     * Static, so other screens can read it. It is set to true only after a successful save and is
     * not cleared anywhere in this class.
     */
    public static boolean settingsSaved;
    /**
     * Body of the setcalendarsetting POST. saveSettings and submitOffDays each write the same
     * eleven keys, so nothing from an earlier attempt survives into the next request. getParams
     * then overwrites "language".
     */
    HashMap requestParams = new HashMap();
    /**
     * Holds the getcalendarsetting result as strings, with "" for absent keys. It stays empty
     * until that reply arrives; applySavedSettings and hasBookedConflict read it.
     */
    HashMap loadedSettings = new HashMap();
    HashMap pendingParams = new HashMap();
    /**
     * The full off-date list, from the intent's "offdates" extra. selectedOffDates, from
     * "selectedDates", holds the dates being added or removed; addOffDates and removeOffDates
     * merge them into this list.
     */
    ArrayList offDates = new ArrayList<>();
    ArrayList selectedOffDates = new ArrayList<>();
    /**
     * Created in onCreate before the first request. Each settings request shows it, and both the
     * success and the error listener dismiss it.
     */
    Dialog progressDialog;
    String timezoneName = "";
    /**
     * The intent's "type" extra. The value "dayoff" switches the screen to off-date mode.
     */
    String settingType = "";
    String tempValue = "";
    /**
     * Set before each submitOffDays call: "true" makes it add the selected dates, anything else
     * makes it remove them.
     */
    String isOffDayMode = "";
    String logTag = "CalendarSetting";
    /**
     * Holds "instant", "request" or "". An empty value blocks saveSettings.
     */
    String bookingType = "";
    /**
     * Comes from the saved settings or from the PolicyList result. An empty value blocks
     * saveSettings.
     */
    String policyId = "";
    String unusedText = "";
    /**
     * The value sent as the duration. It is set from the saved settings, the duration picker or
     * onTimeSet, while saveSettings checks the label text instead.
     */
    String slotDuration = "";
    String policyName;

    /**
     * Called from both settings request error listeners. When there is no active network, or its
     * state is neither CONNECTED nor CONNECTING, it shows a no-internet toast; otherwise it only
     * logs.
     */
    private void checkConnection() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || (networkInfo.getState() != NetworkInfo.State.CONNECTED && networkInfo.getState() != NetworkInfo.State.CONNECTING)) {
            MeetDocApplication.showToast(this, getString(StringRes.noInternet));
        } else {
            Log.v("we are connected", "we are connected");
        }
    }

    /**
     * Parses both values as "HH:mm" on the same day and returns start <= end, so ("9:00","9:00")
     * gives true and ("10:00","9:30") gives false. When either value can't be parsed, as with an
     * unset slot time, it returns true, which lets unset times pass the overlap test in
     * showSlotTimePicker.
     */
    private boolean isNotAfter( String start,  String end) {
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            Date startTime = timeFormat.parse(start);
            Date endTime = timeFormat.parse(end);
            return startTime.before(endTime) || startTime.equals(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Mirror of isNotAfter: returns start >= end, so ("12:00","12:00") gives true. It also returns
     * true when either value fails to parse.
     */
    private boolean isNotBefore( String start,  String end) {
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            Date startTime = timeFormat.parse(start);
            Date endTime = timeFormat.parse(end);
            return startTime.after(endTime) || startTime.equals(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Strict comparison: ("9:00","9:00") gives false. It returns true on a parse failure, so a
     * start picked while the end is still unset counts as earlier.
     */
    private boolean isBefore( String start,  String end) {
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        try {
            Date startTime = timeFormat.parse(start);
            Date endTime = timeFormat.parse(end);
            return startTime.before(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Fetches the currency list and takes the server's default currency into AppConstants. The
     * displayed minimum then comes from the local table built in onCreate.
     */
    private void loadCurrencyList() {
        Request currencyRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/getCurrencyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(logTag, "onResponse: " + response);
                    JSONObject responseObj = new JSONObject(response);
                    if (JsonUtils.getString(responseObj, "status").equalsIgnoreCase("true")) {
                        // The default id goes through int and back to a string for comparison with
                        // each currency_id, so a default of 3 matches the id "3".
                        int defaultCurrencyId = Integer.parseInt(JsonUtils.getString(responseObj, "default_currency"));
                        JSONArray currencyList = responseObj.getJSONArray("currencylist");
                        for (int i = 0; i < currencyList.length(); i++) {
                            HashMap currencyEntry = new HashMap<>();
                            JSONObject currencyJson = currencyList.getJSONObject(i);
                            currencyEntry.put("currency_id", JsonUtils.getString(currencyJson, "currency_id"));
                            currencyEntry.put("currency_name", JsonUtils.getString(currencyJson, "currency_name"));
                            currencyEntry.put("currency_symbol", JsonUtils.getString(currencyJson, "currency_symbol"));
                            currencyEntry.put("currency_code", JsonUtils.getString(currencyJson, "currency_code"));
                            currencyEntry.put("country_name", JsonUtils.getString(currencyJson, "country_name"));
                            currencyEntry.put("country_code", JsonUtils.getString(currencyJson, "country_code"));
                            currencyEntry.put("minimum_amount", JsonUtils.getString(currencyJson, "minimum_amount"));
                            // For the default entry, copies the code and symbol into AppConstants
                            // and sets the minimum to "10". The loop below replaces that value
                            // when the code is in the local table.
                            if (((String) currencyEntry.get("currency_id")).equalsIgnoreCase(String.valueOf(defaultCurrencyId))) {
                                AppConstants.currencyCode = JsonUtils.getString(currencyJson, "currency_code");
                                AppConstants.currencySymbol = JsonUtils.getString(currencyJson, "currency_symbol");
                                AppConstants.minimumAmount = "10";
                            }
                        }
                        // Shows the slot list once a "true" response arrives.
                        slotsList.setVisibility(View.VISIBLE);
                        if (!AppConstants.currencyCode.equalsIgnoreCase("")) {
                            currencyText.setText(AppConstants.currencyCode);
                        }
                        // Looks the code up in the parallel lists. For example, "USD" sits at
                        // index 0 and pairs with "0.50". A code missing from the table keeps the
                        // minimum it already had.
                        if (!AppConstants.minimumAmount.equalsIgnoreCase("")) {
                            for (int i = 0; i < currencyCodes.size(); i++) {
                                if (AppConstants.currencyCode.equalsIgnoreCase((String) currencyCodes.get(i))) {
                                    AppConstants.minimumAmount = (String) currencyRates.get(i);
                                }
                            }
                        }
                        currencyRateText.setText(getResources().getString(StringRes.minimumAmountLabel) + " " + AppConstants.minimumAmount);
                    } else if (JsonUtils.getString(responseObj, "status").equalsIgnoreCase("error")) {
                        Dialog shownDialog = MeetDocApplication.dialog;
                        if (shownDialog == null || !shownDialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(CalendarSetting.this, JsonUtils.getString(responseObj, "message"));
                        }
                    } else {
                        // Any other status, such as "false", shows the message as a toast.
                        MeetDocApplication.showToast(getApplicationContext(), JsonUtils.getString(responseObj, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure here is only logged; the screen keeps its current currency
                // label.
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map getHeaders() {
                // Every request in this class sends the session token as a bearer Authorization
                // header.
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("user_id", SessionManager.getUserId());
                return params;
            }
        };

        // Uses Volley's standard retry policy with a 20-second timeout, zero retries and a backoff
        // multiplier of 1.
        currencyRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(currencyRequest);
    }

    /**
     * Stores the short, non-daylight display name of the device's default time zone in
     * timezoneName.
     */
    private void loadTimeZone() {
        TimeZone.getAvailableIDs();
        String currentZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        timezoneName = currentZoneName;
        Log.e("timezoneget", "-" + timezoneName);
    }

    /**
     * Loads the saved settings for the session user. On success it either fills loadedSettings and
     * applies it, or seeds one empty slot.
     */
    private void loadCalendarSettings() {
        // Needs progressDialog to exist already, which is why onCreate creates it before calling
        // this method.
        progressDialog.show();
        Request settingsRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/getcalendarsetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    AppLog.debug(logTag, "response==" + responseObj);
                    String status = JsonUtils.getString(responseObj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // Every key is copied with a "" fallback, so later equalsIgnoreCase calls
                        // on loadedSettings values find a string.
                        if (responseObj.has("result")) {
                            JSONObject resultObj = responseObj.has("result") ? responseObj.getJSONObject("result") : new JSONObject();
                            loadedSettings.put(AppConstants.offdateFlagKey, resultObj.has(AppConstants.offdateFlagKey) ? resultObj.getString(AppConstants.offdateFlagKey) : "");
                            loadedSettings.put(AppConstants.bookingTypeKey, resultObj.has(AppConstants.bookingTypeKey) ? resultObj.getString(AppConstants.bookingTypeKey) : "");
                            loadedSettings.put(AppConstants.slotsKey, resultObj.has(AppConstants.slotsKey) ? resultObj.getString(AppConstants.slotsKey) : "");
                            loadedSettings.put("offdate", resultObj.has("offdate") ? resultObj.getString("offdate") : "");
                            loadedSettings.put(AppConstants.durationKey, resultObj.has(AppConstants.durationKey) ? resultObj.getString(AppConstants.durationKey) : "");
                            loadedSettings.put(AppConstants.feeKey, resultObj.has(AppConstants.feeKey) ? resultObj.getString(AppConstants.feeKey) : "");
                            loadedSettings.put(AppConstants.holidaysKey, resultObj.has(AppConstants.holidaysKey) ? resultObj.getString(AppConstants.holidaysKey) : "");
                            loadedSettings.put("policy_id", resultObj.has("policy_id") ? resultObj.getString("policy_id") : "");
                            loadedSettings.put("policy_name", resultObj.has("policy_name") ? resultObj.getString("policy_name") : "");
                            loadedSettings.put("booked_dates", resultObj.has("booked_dates") ? resultObj.getString("booked_dates") : "");
                            // Publishes the saved fee globally before the views are filled.
                            AppConstants.consultationFee = (String) loadedSettings.get(AppConstants.feeKey);
                            // Volley delivers this callback on the main thread after onCreate has
                            // returned, so weekDays and slotAdapter are already set up when
                            // applySavedSettings uses them.
                            applySavedSettings();
                        } else if (timeSlots.size() == 0) {
                            HashMap newSlot = new HashMap();
                            newSlot.put("from_time", "");
                            newSlot.put("end_time", "");
                            newSlot.put("type", "");
                            timeSlots.add(newSlot);
                            slotAdapter.notifyDataSetChanged();
                        }
                    } else if (status.equalsIgnoreCase("false")) {
                        // Both "false" and "error" show the server message in an alert. Any other
                        // status does nothing.
                        MeetDocApplication.showAlert(CalendarSetting.this, getString(StringRes.alertTitle), JsonUtils.getString(responseObj, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showAlert(CalendarSetting.this, getString(StringRes.alertTitle), JsonUtils.getString(responseObj, "message"));
                    }
                } catch (JSONException e) {
                    // Parse or apply failures are only printed. The progress dialog has already
                    // been dismissed at the top of the listener.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "severerror" + error.toString());
                // The dialog is dismissed before checkConnection, so the toast isn't hidden behind
                // it.
                progressDialog.dismiss();
                checkConnection();
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                HashMap params = new HashMap();
                // The only body field is the session user id, under AppConstants.userIdKey.
                params.put(AppConstants.userIdKey, SessionManager.getUserId());
                Log.d(logTag, "getParams: " + params);
                return params;
            }
        };

        settingsRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(settingsRequest);
    }

    /**
     * Click handler for the duration label; it opens the NumberPicker dialog.
     */
    private void onDurationClick(View view) {
        showDurationPicker();
    }

    /**
     * Flips weekDays index 2 (Wednesday) between "true" and "false" and restyles its row. A
     * selected row ends up in the holidays list on save.
     */
    private void toggleWednesday(View view) {
        TextView wedText;
        if (((String) ((HashMap) weekDays.get(2)).get("isSelect")).equalsIgnoreCase("true")) {
            ((HashMap) weekDays.get(2)).put("isSelect", "false");
            wednesdayRow.setBackgroundResource(DrawableRes.unselectedDayBackground);
            wedText = wednesdayText;
            wedText.setTextColor(getResources().getColor(ColorRes.unselectedDayText));
        } else {
            ((HashMap) weekDays.get(2)).put("isSelect", "true");
            wednesdayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
            wedText = wednesdayText;
            wedText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
        }
    }

    /**
     * Same flip for index 3, Thursday.
     */
    private void toggleThursday(View view) {
        TextView thuText;
        if (((String) ((HashMap) weekDays.get(3)).get("isSelect")).equalsIgnoreCase("true")) {
            ((HashMap) weekDays.get(3)).put("isSelect", "false");
            thursdayRow.setBackgroundResource(DrawableRes.unselectedDayBackground);
            thuText = thursdayText;
            thuText.setTextColor(getResources().getColor(ColorRes.unselectedDayText));
        } else {
            ((HashMap) weekDays.get(3)).put("isSelect", "true");
            thursdayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
            thuText = thursdayText;
            thuText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
        }
    }

    /**
     * Same flip for index 4, Friday.
     */
    private void toggleFriday(View view) {
        TextView friText;
        if (((String) ((HashMap) weekDays.get(4)).get("isSelect")).equalsIgnoreCase("true")) {
            ((HashMap) weekDays.get(4)).put("isSelect", "false");
            fridayRow.setBackgroundResource(DrawableRes.unselectedDayBackground);
            friText = fridayText;
            friText.setTextColor(getResources().getColor(ColorRes.unselectedDayText));
        } else {
            ((HashMap) weekDays.get(4)).put("isSelect", "true");
            fridayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
            friText = fridayText;
            friText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
        }
    }

    /**
     * Same flip for index 5, Saturday.
     */
    private void toggleSaturday(View view) {
        TextView satText;
        if (((String) ((HashMap) weekDays.get(5)).get("isSelect")).equalsIgnoreCase("true")) {
            ((HashMap) weekDays.get(5)).put("isSelect", "false");
            saturdayRow.setBackgroundResource(DrawableRes.unselectedDayBackground);
            satText = saturdayText;
            satText.setTextColor(getResources().getColor(ColorRes.unselectedDayText));
        } else {
            ((HashMap) weekDays.get(5)).put("isSelect", "true");
            saturdayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
            satText = saturdayText;
            satText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
        }
    }

    /**
     * Marks Yes first. If any selected date is already booked, it asks for confirmation; otherwise
     * it submits the dates to be added at once.
     */
    private void selectOffDayYes(View view) {
        offYesIcon.setImageResource(DrawableRes.optionSelected);
        offNoIcon.setImageResource(DrawableRes.optionUnselected);
        if (hasBookedConflict()) {
            showConflictDialog();
        } else {
            isOffDayMode = "true";
            submitOffDays();
        }
    }

    /**
     * Removing off dates skips the booked-date check and submits straight away.
     */
    private void selectOffDayNo(View view) {
        offNoIcon.setImageResource(DrawableRes.optionSelected);
        offYesIcon.setImageResource(DrawableRes.optionUnselected);
        isOffDayMode = "false";
        submitOffDays();
    }

    /**
     * The two booking radios are handled separately, so each click unchecks the other radio by
     * hand.
     */
    private void selectInstant(View view) {
        bookingType = "instant";
        requestRadio.setChecked(false);
    }

    private void selectRequest(View view) {
        bookingType = "request";
        instantRadio.setChecked(false);
    }

    /**
     * Passes the current policy id to PolicyList. Request code 1 is what onActivityResult matches.
     */
    private void openPolicyList(View view) {
        Intent policyIntent = new Intent(this, PolicyList.class);
        policyIntent.putExtra("id", policyId);
        startActivityForResult(policyIntent, 1);
    }

    /**
     * Runs the checks in a fixed order; the first one that fails shows its toast and stops. Only
     * when every check passes is requestParams filled and posted.
     */
    private void saveSettings(View view) {
        // Built first because the empty-slots check compares this string with "[]".
        String slotsJsonData = buildSlotsJson();
        String amountValue = amountEdit.getText().toString().trim();
        String durationValue = durationText.getText().toString().trim();
        if (!AppConstants.minimumAmount.equalsIgnoreCase("")) {
            defaultAmount = AppConstants.minimumAmount;
        }
        // When neither the currency table nor the server supplied a minimum, "10" is used.
        if (defaultAmount.equalsIgnoreCase("")) {
            defaultAmount = "10";
        }
        Log.d("DEFAULTCU", "onClick: " + defaultAmount);
        Log.d("DEFAULTCU", "onClick: " + amountValue);
        if (bookingType.equalsIgnoreCase("")) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.selectBookingType), Toast.LENGTH_SHORT).show();
        } else if (slotsJsonData.equalsIgnoreCase("[]")) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.addTimeSlot), Toast.LENGTH_SHORT).show();
        } else if (!allSlotsHaveType()) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.selectSlotType), Toast.LENGTH_SHORT).show();
        } else if (currencyText.getText().equals("Choose Currency")) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.chooseCurrency), Toast.LENGTH_SHORT).show();
        } else if (amountValue.equalsIgnoreCase("")) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.enterAmount), Toast.LENGTH_SHORT).show();
        } else if (Float.parseFloat(defaultAmount) > Float.parseFloat(amountValue)) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.amountBelowMinimum), Toast.LENGTH_SHORT).show();
        } else if (durationValue.equalsIgnoreCase("")) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.selectDuration), Toast.LENGTH_SHORT).show();
        } else if (!hasUnselectedDay()) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.allDaysOff), Toast.LENGTH_SHORT).show();
        } else if (!policyId.equalsIgnoreCase("")) {
            requestParams.put(AppConstants.userIdKey, SessionManager.getUserId());
            // Sends the flag as "false" with an empty offdate, while submitOffDays sends "true"
            // and blanks these settings fields.
            requestParams.put(AppConstants.offdateFlagKey, "false");
            requestParams.put(AppConstants.bookingTypeKey, bookingType);
            requestParams.put(AppConstants.slotsKey, slotsJsonData);
            requestParams.put(AppConstants.durationKey, slotDuration);
            requestParams.put(AppConstants.feeKey, amountValue);
            requestParams.put(AppConstants.holidaysKey, selectedDaysJson());
            requestParams.put("policy_id", policyId);
            // The zone name is read again at save time rather than reusing the value from
            // onCreate.
            requestParams.put("timezone", currentTimezone());
            requestParams.put("offdate", "");
            // getParams replaces this with the saved language code when the request body is built.
            requestParams.put("language", "en");
            Log.e("inputparam", "-" + requestParams);
            postCalendarSetting("");
        } else {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.selectPolicy), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caps the list at five slots. Sizes 0 to 4 get a new blank entry, and at size 5 a toast is
     * shown instead.
     */
    private void addSlot(View view) {
        if (timeSlots.size() < 5) {
            HashMap emptySlot = new HashMap();
            emptySlot.put("from_time", "");
            emptySlot.put("end_time", "");
            emptySlot.put("type", "");
            timeSlots.add(emptySlot);
            slotAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.makeText(getApplicationContext(), "Maximum slots added", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flip for index 6, Sunday.
     */
    private void toggleSunday(View view) {
        TextView sunText;
        if (((String) ((HashMap) weekDays.get(6)).get("isSelect")).equalsIgnoreCase("true")) {
            ((HashMap) weekDays.get(6)).put("isSelect", "false");
            sundayRow.setBackgroundResource(DrawableRes.unselectedDayBackground);
            sunText = sundayText;
            sunText.setTextColor(getResources().getColor(ColorRes.unselectedDayText));
        } else {
            ((HashMap) weekDays.get(6)).put("isSelect", "true");
            sundayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
            sunText = sundayText;
            sunText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
        }
    }

    /**
     * Same flip for index 0, Monday.
     */
    private void toggleMonday(View view) {
        TextView monText;
        if (((String) ((HashMap) weekDays.get(0)).get("isSelect")).equalsIgnoreCase("true")) {
            ((HashMap) weekDays.get(0)).put("isSelect", "false");
            mondayRow.setBackgroundResource(DrawableRes.unselectedDayBackground);
            monText = mondayText;
            monText.setTextColor(getResources().getColor(ColorRes.unselectedDayText));
        } else {
            ((HashMap) weekDays.get(0)).put("isSelect", "true");
            mondayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
            monText = mondayText;
            monText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
        }
    }

    /**
     * Same flip for index 1, Tuesday.
     */
    private void toggleTuesday(View view) {
        TextView tueText;
        if (((String) ((HashMap) weekDays.get(1)).get("isSelect")).equalsIgnoreCase("true")) {
            ((HashMap) weekDays.get(1)).put("isSelect", "false");
            tuesdayRow.setBackgroundResource(DrawableRes.unselectedDayBackground);
            tueText = tuesdayText;
            tueText.setTextColor(getResources().getColor(ColorRes.unselectedDayText));
        } else {
            ((HashMap) weekDays.get(1)).put("isSelect", "true");
            tuesdayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
            tueText = tuesdayText;
            tueText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
        }
    }

    /**
     * Posts the current requestParams for both a full settings save and an off-date update, then
     * closes the screen when the status is "true".
     */
    private void postCalendarSetting(String mode) {
        progressDialog.show();
        Request saveRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/setcalendarsetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    AppLog.debug(logTag, "response==" + responseObj);
                    String status = JsonUtils.getString(responseObj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // On success it records the calendar status in the session, publishes the
                        // fee that was sent, and sets the static settingsSaved before finishing.
                        SessionManager.setCalendarStatus("true");
                        AppConstants.consultationFee = (String) requestParams.get(AppConstants.feeKey);
                        settingsSaved = true;
                        if (responseObj.has("message")) {
                            responseObj.getString("message");
                        }
                        // Closes this screen and returns to the one that opened it.
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        MeetDocApplication.showAlert(CalendarSetting.this, getString(StringRes.alertTitle), JsonUtils.getString(responseObj, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showAlert(CalendarSetting.this, getString(StringRes.alertTitle), JsonUtils.getString(responseObj, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "severerror" + error.toString());
                progressDialog.dismiss();
                checkConnection();
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                // Volley calls getParams when it builds the body, so the language read at send
                // time replaces the "en" that the callers stored. The map returned is the shared
                // requestParams itself.
                SharedPreferences langPref = getSharedPreferences("LangPref", MODE_PRIVATE);
                requestParams.put("language", langPref.getString("language_code", "en"));
                Log.d(logTag, "getParams: " + requestParams);
                return requestParams;
            }
        };

        saveRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(saveRequest);
    }

    /**
     * The positive button (Android's BUTTON_POSITIVE, -1) adds the dates despite the bookings. The
     * negative button (-2) only closes the dialog, and the Yes icon stays marked.
     */
    private void showConflictDialog() {
        AlertDialog confirmDialog = new AlertDialog.Builder(this).create();
        confirmDialog.setMessage(getResources().getString(StringRes.bookedDatesConflict));
        confirmDialog.setButton(-1, getResources().getString(StringRes.conflictPositive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmDialog.dismiss();
                isOffDayMode = "true";
                submitOffDays();
            }
        });
        confirmDialog.setButton(-2, getResources().getString(StringRes.conflictNegative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Values below 10 get a leading zero. Every other value prints in its plain decimal form, so 0
     * gives "00", 5 gives "05" and 30 gives "30".
     */
    public String formatMinutes( int minutes) {
        if (minutes == 0) {
            return "00";
        } else if (minutes < 10) {
            return "0" + minutes;
        } else {
            return String.valueOf(minutes);
        }
    }

    /**
     * Appends each selected date not already in offDates, comparing without regard to case. For
     * example, offDates [a, b] with selected [b, c] becomes [a, b, c]. An empty offDates takes
     * every selected date.
     */
    public void addOffDates() {
        ArrayList diffDates = new ArrayList<>();
        for (int i = 0; i < selectedOffDates.size(); i++) {
            int diffCount = 0;
            for (int j = 0; j < offDates.size(); j++) {
                // Counts how many existing dates differ from this selected date. A count equal to
                // the list size means none of them matched.
                if (!((String) offDates.get(j)).equalsIgnoreCase((String) selectedOffDates.get(i))) {
                    diffCount++;
                }
            }
            if (diffCount == offDates.size()) {
                diffDates.add((String) selectedOffDates.get(i));
            }
        }
        // Dates are appended only after the loop, so a date repeated inside selectedOffDates is
        // added once per repeat.
        offDates.addAll(diffDates);
        Log.e("checkList", "-" + offDates);
    }

    /**
     * Keeps only the off dates that match no selected date, ignoring case. For example, [a, b, c]
     * with selected [b] becomes [a, c].
     */
    public void removeOffDates() {
        ArrayList finalDates = new ArrayList<>();
        for (int i = 0; i < offDates.size(); i++) {
            int diffCount = 0;
            for (int j = 0; j < selectedOffDates.size(); j++) {
                if (!((String) offDates.get(i)).equalsIgnoreCase((String) selectedOffDates.get(j))) {
                    diffCount++;
                }
            }
            if (diffCount == selectedOffDates.size()) {
                finalDates.add((String) offDates.get(i));
            }
        }
        // Clearing and refilling keeps the same list object, which other code may still hold.
        offDates.clear();
        offDates.addAll(finalDates);
        Log.e("checkList", "-" + offDates);
    }

    /**
     * Keeps only slots whose start, end and type are all set, renaming the keys to slot_fromtime
     * and slot_totime. For example, one complete slot gives
     * [{"slot_fromtime":"9:00","slot_totime":"10:00","type":"directvisit"}], with key order
     * following the HashMap.
     */
    public String buildSlotsJson() {
        ArrayList filteredSlots = new ArrayList<>();
        for (int i = 0; i < timeSlots.size(); i++) {
            if (!((String) ((HashMap) timeSlots.get(i)).get("from_time")).isEmpty()) {
                if (!((String) ((HashMap) timeSlots.get(i)).get("end_time")).isEmpty()) {
                    if (!((String) ((HashMap) timeSlots.get(i)).get("type")).isEmpty()) {
                        HashMap slotMap = new HashMap();
                        slotMap.put("slot_fromtime", (String) ((HashMap) timeSlots.get(i)).get("from_time"));
                        slotMap.put("slot_totime", (String) ((HashMap) timeSlots.get(i)).get("end_time"));
                        slotMap.put("type", (String) ((HashMap) timeSlots.get(i)).get("type"));
                        filteredSlots.add(slotMap);
                    }
                }
            }
        }
        // JSONArray wraps each map as a JSON object; an empty list gives "[]".
        return new JSONArray(filteredSlots).toString();
    }

    /**
     * Refreshes the cached timezoneName and returns the current short zone name.
     */
    public String currentTimezone() {
        timezoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        return timezoneName;
    }

    /**
     * Returns the whole hours between two "HH:mm" times as a string. For example, 9:00 to 10:15 is
     * 75 minutes and gives "1", while 9:00 to 9:30 gives "0". Any parse failure gives "empty".
     */
    public String slotDurationHours( String startSlot,  String endSlot) {
        try {
            DateFormat timeFmt = new SimpleDateFormat("HH:mm");
            Date d1 = timeFmt.parse(startSlot);
            Date d2 = timeFmt.parse(endSlot);
            long diffMs = d2.getTime() - d1.getTime();
            // An end earlier than the start is taken as crossing midnight. The lenient parser
            // rolls "24:00" over to the next day, so 22:00 to 1:00 adds 2 hours and 1 hour, giving
            // "3".
            if (diffMs < 0) {
                Date midnight = timeFmt.parse("24:00");
                Date startMidnight = timeFmt.parse("00:00");
                diffMs = (midnight.getTime() - d1.getTime()) + (d2.getTime() - startMidnight.getTime());
            }
            // The inputs span less than a day, so daysVal comes out 0.
            int daysVal = (int) (diffMs / (24 * 60 * 60 * 1000));
            diffMs -= daysVal * 86400000;
            int hrsVal = (int) (diffMs / (60 * 60 * 1000));
            diffMs -= hrsVal * 3600000;
            // Minutes are computed only for the log; the result is the truncated hour count.
            int minVal = (int) (diffMs / (60 * 1000));
            Log.e("log_tag", "Hours: " + hrsVal + ", Mins: " + minVal);
            return String.valueOf(hrsVal);
        } catch (Exception e) {
            return "empty";
        }
    }

    /**
     * Passes the "day" value of each selected weekday through MeetDocApplication.getFullDayName
     * and returns the results as a JSON array string; with no selection it returns "[]".
     */
    public String selectedDaysJson() {
        ArrayList selectedDaysList = new ArrayList<>();
        for (int i = 0; i < weekDays.size(); i++) {
            if (((String) ((HashMap) weekDays.get(i)).get("isSelect")).equalsIgnoreCase("true")) {
                selectedDaysList.add(MeetDocApplication.getFullDayName((String) ((HashMap) weekDays.get(i)).get("day")));
            }
        }
        return new JSONArray(selectedDaysList).toString();
    }

    /**
     * Returns true when any entry of the booked_dates JSON array equals a selected off date,
     * ignoring case. If loadedSettings has no booked_dates yet, or the text isn't a JSON array,
     * the exception is swallowed and the result is false.
     */
    public boolean hasBookedConflict() {
        String bookedStr = (String) loadedSettings.get("booked_dates");
        boolean hasConflict = false;
        try {
            if (!bookedStr.equalsIgnoreCase("")) {
                JSONArray bookedArray = new JSONArray(bookedStr);
                for (int i = 0; i < bookedArray.length(); i++) {
                    for (int j = 0; j < selectedOffDates.size(); j++) {
                        if (bookedArray.get(i).toString().equalsIgnoreCase((String) selectedOffDates.get(j))) {
                            hasConflict = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return hasConflict;
    }

    /**
     * Returns true when at least one weekday's isSelect is "false". An empty weekDays gives false.
     */
    public boolean hasUnselectedDay() {
        boolean hasUnselected = false;
        for (int i = 0; i < weekDays.size(); i++) {
            if (((String) ((HashMap) weekDays.get(i)).get("isSelect")).equalsIgnoreCase("false")) {
                hasUnselected = true;
            }
        }
        return hasUnselected;
    }

    /**
     * Opens a 24-hour picker that starts at 1:00 and edits slot position: "slot1" sets its start,
     * "slot2" its end. A picked time is kept only when it clears every other slot and leaves this
     * slot at least one whole hour long; otherwise a toast explains why.
     */
    public void showSlotTimePicker( final com.app.mobichikitsa.CalendarSetting.SlotAdapter.SlotViewHolder holder,  final String slotType,  final int position) {
        // Sets the process default locale to US before building the picker. applyLanguage restores
        // the saved language only on the branches that accept the time.
        Locale loc = Locale.US;
        Locale.setDefault(loc);
        TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMin) {
                Log.e("checkTime", "- hour " + selectedHour + " mns" + selectedMin);
                if (slotType.equalsIgnoreCase("slot1")) {
                    // The hour is not padded, so hour 9 and minute 5 give "9:05".
                    String candidateTime = selectedHour + ":" + formatMinutes(selectedMin);
                    String endTime = (String) ((HashMap) timeSlots.get(position)).get("end_time");
                    boolean noOverlap = true;
                    for (int i = 0; i < timeSlots.size(); i++) {
                        String proposedTime = selectedHour + ":" + formatMinutes(selectedMin);
                        String currentFrom = (String) ((HashMap) timeSlots.get(i)).get("from_time");
                        String currentTo = (String) ((HashMap) timeSlots.get(i)).get("end_time");
                        // The slot being edited is never compared with itself.
                        if (i != position) {
                            boolean cond1 = isNotAfter(proposedTime, currentFrom);
                            boolean cond2 = isNotAfter((String) ((HashMap) timeSlots.get(position)).get("end_time"), currentFrom);
                            boolean cond3 = isNotBefore((String) ((HashMap) timeSlots.get(position)).get("end_time"), currentTo);
                            Log.e("checkTime", "-" + cond1 + " ti" + currentFrom + " End " + cond2 + " ti" + currentTo + " TOCHeck " + cond3 + " end " + isNotBefore((String) ((HashMap) timeSlots.get(position)).get("end_time"), currentTo));
                            // The new start and this slot's current end must both be at or before
                            // the other slot's start, or both at or after its end. For example,
                            // against 10:00-12:00, a start of 9:00 with an end of 10:00 passes,
                            // while 11:00 with 13:00 fails. Unset times fail to parse and so pass.
                            if ((isNotAfter(proposedTime, currentFrom) && isNotAfter((String) ((HashMap) timeSlots.get(position)).get("end_time"), currentFrom)) || (isNotBefore(proposedTime, currentTo) && isNotBefore((String) ((HashMap) timeSlots.get(position)).get("end_time"), currentTo))) {
                                continue;
                            } else {
                                noOverlap = false;
                            }
                        }
                    }
                    if (candidateTime.isEmpty() && endTime.isEmpty()) {
                        applyLanguage();
                        holder.fromTimeText.setText(selectedHour + ":" + formatMinutes(selectedMin));
                        ((HashMap) timeSlots.get(position)).put("from_time", selectedHour + ":" + formatMinutes(selectedMin));
                    } else if (!noOverlap) {
                        ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.slotOverlap), Toast.LENGTH_SHORT).show();
                    } else if (isBefore(candidateTime, endTime)) {
                        // A slot shorter than one whole hour, such as 9:00 to 9:30, gives "0" and
                        // is rejected.
                        if (slotDurationHours(candidateTime, endTime).equalsIgnoreCase("0")) {
                            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.invalidTime), Toast.LENGTH_SHORT).show();
                        } else {
                            applyLanguage();
                            holder.fromTimeText.setText(selectedHour + ":" + formatMinutes(selectedMin));
                            ((HashMap) timeSlots.get(position)).put("from_time", selectedHour + ":" + formatMinutes(selectedMin));
                        }
                    } else {
                        ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.invalidTime), Toast.LENGTH_SHORT).show();
                    }
                } else if (slotType.equalsIgnoreCase("slot2")) {
                    // For an end pick, the overlap test pairs the new end with this slot's current
                    // start instead.
                    String finalStart = (String) ((HashMap) timeSlots.get(position)).get("from_time");
                    String finalEnd = selectedHour + ":" + formatMinutes(selectedMin);
                    boolean noOverlap = true;
                    for (int i = 0; i < timeSlots.size(); i++) {
                        String proposedTime = selectedHour + ":" + formatMinutes(selectedMin);
                        String currentFrom = (String) ((HashMap) timeSlots.get(i)).get("from_time");
                        String currentTo = (String) ((HashMap) timeSlots.get(i)).get("end_time");
                        if (i != position) {
                            boolean cond1 = isNotAfter(proposedTime, currentFrom);
                            boolean cond2 = isNotAfter((String) ((HashMap) timeSlots.get(position)).get("end_time"), currentFrom);
                            boolean cond3 = isNotBefore((String) ((HashMap) timeSlots.get(position)).get("end_time"), currentTo);
                            Log.e("checkTime", "-" + cond1 + " ti" + currentFrom + " End " + cond2 + " ti" + currentTo + " TOCHeck " + cond3 + " end " + isNotBefore((String) ((HashMap) timeSlots.get(position)).get("end_time"), currentTo));
                            // Passes when the new end and the current start are both at or before
                            // the other slot's start, or both at or after its end. For example,
                            // against 10:00-12:00, a start of 12:00 with an end of 14:00 passes.
                            if ((isNotAfter(proposedTime, currentFrom) && isNotAfter((String) ((HashMap) timeSlots.get(position)).get("from_time"), currentFrom)) || (isNotBefore(proposedTime, currentTo) && isNotBefore((String) ((HashMap) timeSlots.get(position)).get("from_time"), currentTo))) {
                                continue;
                            } else {
                                noOverlap = false;
                            }
                        }
                    }
                    if (finalStart.isEmpty() && finalEnd.isEmpty()) {
                        applyLanguage();
                        holder.endTimeText.setText(selectedHour + ":" + formatMinutes(selectedMin));
                        ((HashMap) timeSlots.get(position)).put("end_time", selectedHour + ":" + formatMinutes(selectedMin));
                    } else if (!noOverlap) {
                        ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.slotOverlap), Toast.LENGTH_SHORT).show();
                    } else if (isBefore(finalStart, finalEnd)) {
                        // An end less than one hour after the start, such as 9:00 to 9:45, is
                        // rejected.
                        if (slotDurationHours(finalStart, finalEnd).equalsIgnoreCase("0")) {
                            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.invalidTime), Toast.LENGTH_SHORT).show();
                        } else {
                            applyLanguage();
                            holder.endTimeText.setText(selectedHour + ":" + formatMinutes(selectedMin));
                            ((HashMap) timeSlots.get(position)).put("end_time", selectedHour + ":" + formatMinutes(selectedMin));
                        }
                    } else {
                        ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.invalidTime), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 1, 0, true);
        // Sets the picker's resource configuration to the same US locale.
        timePicker.getContext().getResources().getConfiguration().setLocale(loc);
        timePicker.show();
    }

    /**
     * Copies loadedSettings into the fields and views. Only "instant" and "request" change
     * bookingType, and slots are appended to whatever timeSlots already holds.
     */
    public void applySavedSettings() {
        CompoundButton radioButton;
        if (((String) loadedSettings.get(AppConstants.bookingTypeKey)).equalsIgnoreCase("instant")) {
            bookingType = "instant";
            radioButton = instantRadio;
            radioButton.setChecked(true);
        } else if (((String) loadedSettings.get(AppConstants.bookingTypeKey)).equalsIgnoreCase("request")) {
            bookingType = "request";
            radioButton = requestRadio;
            radioButton.setChecked(true);
        }
        if (!((String) loadedSettings.get(AppConstants.slotsKey)).equalsIgnoreCase("")) {
            ApiResponseParser apiParser = new ApiResponseParser(getApplicationContext());
            // ApiResponseParser turns the stored slots string into entries added to timeSlots; the
            // adapter is refreshed right after.
            timeSlots.addAll(apiParser.parseTimeSlots((String) loadedSettings.get(AppConstants.slotsKey)));
        }
        slotAdapter.notifyDataSetChanged();
        // A missing fee shows as an empty field, because loadedSettings holds "" for absent keys.
        amountEdit.setText("" + (String) loadedSettings.get(AppConstants.feeKey));
        if (!((String) loadedSettings.get(AppConstants.durationKey)).equalsIgnoreCase("")) {
            durationText.setText((String) loadedSettings.get(AppConstants.durationKey) + " " + getResources().getString(StringRes.durationUnit));
        }
        // Set even when the stored duration is "", in which case saveSettings stops at the
        // duration check until a value is picked.
        slotDuration = (String) loadedSettings.get(AppConstants.durationKey);
        if (!((String) loadedSettings.get("policy_name")).equalsIgnoreCase("")) {
            policyText.setText((CharSequence) loadedSettings.get("policy_name"));
        }
        // An empty stored policy id leaves saveSettings asking for a policy.
        policyId = (String) loadedSettings.get("policy_id");
        if (!((String) loadedSettings.get(AppConstants.holidaysKey)).equalsIgnoreCase("")) {
            Log.e("holidaydata", "-" + (String) loadedSettings.get(AppConstants.holidaysKey));
            try {
                // The holidays string is read as a JSON array and each entry is passed to
                // selectDay. A parse failure is ignored and the days keep their current state.
                JSONArray daysArray = new JSONArray((String) loadedSettings.get(AppConstants.holidaysKey));
                for (int i = 0; i < daysArray.length(); i++) {
                    selectDay("" + daysArray.get(i));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Marks one day as selected and styles its row. Only exact lowercase names match, so "Monday"
     * does nothing. The method never clears a selection.
     */
    public void selectDay( String dayName) {
        TextView dayText;
        switch (dayName) {
            case "sunday":
                ((HashMap) weekDays.get(6)).put("isSelect", "true");
                sundayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
                dayText = sundayText;
                dayText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
                break;
            case "monday":
                ((HashMap) weekDays.get(0)).put("isSelect", "true");
                mondayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
                dayText = mondayText;
                dayText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
                break;
            case "tuesday":
                ((HashMap) weekDays.get(1)).put("isSelect", "true");
                tuesdayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
                dayText = tuesdayText;
                dayText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
                break;
            case "wednesday":
                ((HashMap) weekDays.get(2)).put("isSelect", "true");
                wednesdayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
                dayText = wednesdayText;
                dayText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
                break;
            case "thursday":
                ((HashMap) weekDays.get(3)).put("isSelect", "true");
                thursdayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
                dayText = thursdayText;
                dayText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
                break;
            case "friday":
                ((HashMap) weekDays.get(4)).put("isSelect", "true");
                fridayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
                dayText = fridayText;
                dayText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
                break;
            case "saturday":
                ((HashMap) weekDays.get(5)).put("isSelect", "true");
                saturdayRow.setBackgroundResource(DrawableRes.selectedDayBackground);
                dayText = saturdayText;
                dayText.setTextColor(getResources().getColor(ColorRes.selectedDayText));
                break;
        }
    }

    /**
     * Reads "language_code" from the "LangPref" preferences, defaulting to "en", and applies it as
     * both the JVM default locale and the resources configuration locale.
     */
    public void applyLanguage() {
        SharedPreferences langPref = getSharedPreferences("LangPref", MODE_PRIVATE);
        String langCode = langPref.getString("language_code", "en");
        Locale targetLocale = new Locale(langCode);
        Locale.setDefault(targetLocale);
        getResources().getConfiguration().setLocale(new Locale(langCode));
    }

    /**
     * Shows a NumberPicker over the durationValues string array. The chosen entry becomes
     * slotDuration and the label only when OK is pressed.
     */
    public void showDurationPicker() {
        final String[] durationItems = getResources().getStringArray(ArrayIds.durationValues);
        Dialog durationDialog = new Dialog(this);
        durationDialog.setTitle("NumberPicker");
        durationDialog.setContentView(LayoutRes.dialogDurationPicker);
        View okButton = (Button) durationDialog.findViewById(IdRes.pickerOkButton);
        final NumberPicker picker = (NumberPicker) durationDialog.findViewById(IdRes.numberPicker);
        // The range is set before the displayed values because NumberPicker rejects a
        // displayed-values array shorter than the range.
        picker.setMaxValue(durationItems.length - 1);
        picker.setDisplayedValues(durationItems);
        picker.setMinValue(0);
        picker.setWrapSelectorWheel(false);
        // The activity's onValueChange does nothing; the value is read from the picker on OK.
        picker.setOnValueChangedListener(this);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedIndex = picker.getValue();
                // The picked entry text itself is sent, not its index.
                slotDuration = "" + durationItems[selectedIndex];
                durationText.setText(durationItems[selectedIndex] + getResources().getString(StringRes.durationUnit));
                durationDialog.dismiss();
            }
        });
        durationDialog.show();
    }

    /**
     * Updates offDates from the selected dates and posts it with the settings fields blanked and
     * the off-date flag set to "true".
     */
    public void submitOffDays() {
        progressDialog.show();
        if (isOffDayMode.equalsIgnoreCase("true")) {
            addOffDates();
            // ArrayList.toString gives "[a, b]" with the elements unquoted, which is the form sent
            // as offdate.
            requestParams.put("offdate", offDates.toString());
        } else {
            removeOffDates();
            requestParams.put("offdate", offDates.size() > 0 ? offDates.toString() : "[]");
        }
        requestParams.put(AppConstants.userIdKey, SessionManager.getUserId());
        // The "true" flag and the empty settings fields set this request apart from saveSettings,
        // which sends "false" and an empty offdate.
        requestParams.put(AppConstants.offdateFlagKey, "true");
        requestParams.put(AppConstants.bookingTypeKey, "");
        requestParams.put(AppConstants.slotsKey, "");
        requestParams.put(AppConstants.durationKey, "");
        requestParams.put(AppConstants.feeKey, "");
        requestParams.put(AppConstants.holidaysKey, "");
        requestParams.put("policy_id", "");
        requestParams.put("timezone", "");
        // getParams replaces this "en" with the saved language when the request is sent.
        requestParams.put("language", "en");
        Log.e("inputparam", "-" + requestParams.toString());
        postCalendarSetting("offdates");
    }

    /**
     * Returns false when any slot, complete or not, has an empty type. An empty list gives true.
     */
    public boolean allSlotsHaveType() {
        ArrayList validSlots = new ArrayList<>();
        boolean allHaveType = true;
        for (int i = 0; i < timeSlots.size(); i++) {
            if (((String) ((HashMap) timeSlots.get(i)).get("type")).isEmpty()) {
                allHaveType = false;
            }
        }
        return allHaveType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            policyId = data.getStringExtra("id");
            policyName = data.getStringExtra("policy_name");
            if (!policyId.equalsIgnoreCase("")) {
                policyText.setText(policyName);
            } else {
                policyText.setText(getResources().getString(StringRes.choosePolicy));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyLanguage();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the application's handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activityCalendarSetting);
        // The codes and the minimum amounts below are two lists of equal length, 23 each, matched
        // by position.
        currencyCodes.add("USD");
        currencyCodes.add("AED");
        currencyCodes.add("AUD");
        currencyCodes.add("BGN");
        currencyCodes.add("BRL");
        currencyCodes.add("CAD");
        currencyCodes.add("CHF");
        currencyCodes.add("CZK");
        currencyCodes.add("DKK");
        currencyCodes.add("EUR");
        currencyCodes.add("GBP");
        currencyCodes.add("HKD");
        currencyCodes.add("HUF");
        currencyCodes.add("INR");
        currencyCodes.add("JPY");
        currencyCodes.add("MXN");
        currencyCodes.add("MYR");
        currencyCodes.add("NOK");
        currencyCodes.add("NZD");
        currencyCodes.add("PLN");
        currencyCodes.add("RON");
        currencyCodes.add("SEK");
        currencyCodes.add("SGD");
        currencyRates.add("0.50");
        currencyRates.add("2.00");
        currencyRates.add("0.50");
        currencyRates.add("1.00");
        currencyRates.add("0.50");
        currencyRates.add("0.50");
        currencyRates.add("0.50");
        currencyRates.add("15.00");
        currencyRates.add("2.50");
        currencyRates.add("0.50");
        currencyRates.add("0.30");
        currencyRates.add("4.00");
        currencyRates.add("175.00");
        currencyRates.add("0.50");
        currencyRates.add("50");
        currencyRates.add("10");
        currencyRates.add("2");
        currencyRates.add("3.00");
        currencyRates.add("0.50");
        currencyRates.add("2.00");
        currencyRates.add("2.00");
        currencyRates.add("3.00");
        currencyRates.add("0.50");

        backButton = (ImageView) findViewById(IdRes.backButton);
        offYesIcon = (ImageView) findViewById(IdRes.offYesIcon);
        offNoIcon = (ImageView) findViewById(IdRes.offNoIcon);
        timeTitleText = (TextView) findViewById(IdRes.titleText);
        slotsHintText = (TextView) findViewById(IdRes.headerText);
        durationText = (TextView) findViewById(IdRes.durationText);
        instantRadio = (RadioButton) findViewById(IdRes.instantRadio);
        requestRadio = (RadioButton) findViewById(IdRes.requestRadio);
        policyText = (TextView) findViewById(IdRes.policyText);
        amountEdit = (EditText) findViewById(IdRes.amountEdit);
        saveButton = (TextView) findViewById(IdRes.saveButton);
        addSlotButton = (TextView) findViewById(IdRes.addSlotButton);
        currencyRateText = (TextView) findViewById(IdRes.minimumAmountText);
        slotsList = (RecyclerView) findViewById(IdRes.slotsList);
        slotsContainer = (LinearLayout) findViewById(IdRes.slotsContainer);
        offDayYesRow = (RelativeLayout) findViewById(IdRes.offDayYesRow);
        offDayNoRow = (RelativeLayout) findViewById(IdRes.offDayNoRow);
        sundayRow = (RelativeLayout) findViewById(IdRes.sundayRow);
        mondayRow = (RelativeLayout) findViewById(IdRes.mondayRow);
        tuesdayRow = (RelativeLayout) findViewById(IdRes.tuesdayRow);
        wednesdayRow = (RelativeLayout) findViewById(IdRes.wednesdayRow);
        thursdayRow = (RelativeLayout) findViewById(IdRes.thursdayRow);
        fridayRow = (RelativeLayout) findViewById(IdRes.fridayRow);
        saturdayRow = (RelativeLayout) findViewById(IdRes.saturdayRow);
        sundayText = (TextView) findViewById(IdRes.sundayText);
        mondayText = (TextView) findViewById(IdRes.mondayText);
        tuesdayText = (TextView) findViewById(IdRes.tuesdayText);
        wednesdayText = (TextView) findViewById(IdRes.wednesdayText);
        thursdayText = (TextView) findViewById(IdRes.thursdayText);
        fridayText = (TextView) findViewById(IdRes.fridayText);
        saturdayText = (TextView) findViewById(IdRes.saturdayText);
        currencyText = (TextView) findViewById(IdRes.currencyText);
        slotDividerTop = findViewById(IdRes.slotDividerTop);
        slotDividerBottom = findViewById(IdRes.slotDividerBottom);
        // Loads the Poppins font from assets for the two booking radios; slot rows load it again
        // in their holder.
        Typeface radioFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");
        instantRadio.setTypeface(radioFont);
        requestRadio.setTypeface(radioFont);
        // Replaces the initial list before the adapter is given it.
        timeSlots = new ArrayList();
        settingType = getIntent().getStringExtra("type");
        // The off-date lists are replaced only when the caller passed "offdates"; otherwise both
        // stay empty.
        if (getIntent().hasExtra("offdates")) {
            offDates = getIntent().getStringArrayListExtra("offdates");
            selectedOffDates = getIntent().getStringArrayListExtra("selectedDates");
        }
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(StringRes.loading));
        loadCurrencyList();
        loadCalendarSettings();
        // In "dayoff" mode only the Yes/No rows are shown; the slot editor and the save button are
        // hidden.
        if (settingType.equalsIgnoreCase("dayoff")) {
            offDayYesRow.setVisibility(View.VISIBLE);
            offDayNoRow.setVisibility(View.VISIBLE);
            slotsContainer.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            offDayYesRow.setVisibility(View.GONE);
            offDayNoRow.setVisibility(View.GONE);
            slotDividerTop.setVisibility(View.GONE);
            slotDividerBottom.setVisibility(View.GONE);
            slotsContainer.setVisibility(View.VISIBLE);
        }
        // Turns the back arrow to face the other way for Arabic.
        if (MeetDocApplication.isArabicLocale(this)) {
            backButton.setRotation(180.0f);
        } else {
            backButton.setRotation(0.0f);
        }
        // The raw offset is only logged. A +5:30 zone gives 19800000 ms, which truncates to 5
        // hours.
        GregorianCalendar cal = new GregorianCalendar();
        TimeZone tz = cal.getTimeZone();
        int offsetMilliseconds = tz.getRawOffset();
        long timezoneHours = TimeUnit.HOURS.convert((long) offsetMilliseconds, TimeUnit.MILLISECONDS);
        Log.e("GMT timeset", "-" + timezoneHours);
        // Filled here, after the requests were queued but before any reply can be handled on this
        // thread.
        weekDays.addAll(MeetDocApplication.getWeekDays());
        loadTimeZone();
        final CalendarSetting self = this;
        backButton.setVisibility(View.VISIBLE);
        timeTitleText.setVisibility(View.GONE);
        timeTitleText.setText(getResources().getString(AppStrings.title));
        slotsHintText.setVisibility(View.VISIBLE);
        slotsHintText.setText(getString(StringRes.screenTitle));
        backButton.setOnClickListener(v -> self.finish());
        durationText.setOnClickListener(v -> self.onDurationClick(v));
        instantRadio.setOnClickListener(v -> self.selectInstant(v));
        requestRadio.setOnClickListener(v -> self.selectRequest(v));
        policyText.setOnClickListener(v -> self.openPolicyList(v));
        saveButton.setOnClickListener(v -> self.saveSettings(v));
        addSlotButton.setOnClickListener(v -> self.addSlot(v));
        sundayRow.setOnClickListener(v -> self.toggleSunday(v));
        mondayRow.setOnClickListener(v -> self.toggleMonday(v));
        tuesdayRow.setOnClickListener(v -> self.toggleTuesday(v));
        wednesdayRow.setOnClickListener(v -> self.toggleWednesday(v));
        thursdayRow.setOnClickListener(v -> self.toggleThursday(v));
        fridayRow.setOnClickListener(v -> self.toggleFriday(v));
        saturdayRow.setOnClickListener(v -> self.toggleSaturday(v));
        offDayYesRow.setOnClickListener(v -> self.selectOffDayYes(v));
        offDayNoRow.setOnClickListener(v -> self.selectOffDayNo(v));
        // The adapter gets this activity as its context and reads timeSlots directly for its rows.
        slotAdapter = new com.app.mobichikitsa.CalendarSetting.SlotAdapter( this, timeSlots);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        slotsList.setLayoutManager(layoutMgr);
        slotsList.setAdapter(slotAdapter);
        // Applies the app's character filter and caps the fee at six characters, so "999.99" fits.
        InputFilter[] amountFilters = new InputFilter[2];
        amountFilters[0] = MeetDocApplication.unsupportedCharFilter;
        amountFilters[1] = new InputFilter.LengthFilter(6);
        amountEdit.setFilters(amountFilters);
        // Opens the currency screen; onResume then shows whatever AppConstants.currencyCode holds.
        currencyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent currencyIntent = new Intent(CalendarSetting.this, CurrencyActivity.class);
                startActivity(currencyIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppConstants.currencyCode.equalsIgnoreCase("")) {
            currencyText.setText(AppConstants.currencyCode);
            for (int i = 0; i < currencyCodes.size(); i++) {
                if (AppConstants.currencyCode.equalsIgnoreCase((String) currencyCodes.get(i))) {
                    AppConstants.minimumAmount = (String) currencyRates.get(i);
                }
            }
            currencyRateText.setText(getResources().getString(StringRes.minimumAmountLabel) + " " + AppConstants.minimumAmount);
        }
    }

    @Override
    public void onTimeSet( TimePicker timePicker,  int hours,  int minutes) {
        if (minutes == 0) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.zeroDuration), Toast.LENGTH_SHORT).show();
        } else if (minutes % 5 == 0 && minutes % 2 == 0) {
            slotDuration = "" + minutes;
            durationText.setText(minutes + " " + getResources().getString(StringRes.durationUnit));
        } else {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.invalidTime), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onValueChange( NumberPicker numberPicker,  int oldValue,  int newValue) {
    }

    /**
     * Draws one row per timeSlots entry, with start and end labels, direct/video radios and a
     * remove button, and writes each row's changes back into timeSlots.
     */
    public class SlotAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList slots;

        public SlotAdapter( Context mContext,  ArrayList slots) {
            this.slots = slots;
            context = mContext;
        }

        public class SlotViewHolder extends RecyclerView.ViewHolder {
            TextView fromTimeText;
            TextView endTimeText;
            ImageView removeButton;
            RadioButton directRadio;
            RadioButton videoRadio;
            TextView slotLabelText;

            /**
             * Default remove action set when a holder is created; onBindViewHolder replaces it on
             * every bind.
             */
            private static void logDelete( View view) {
                Log.e("delete", "delete");
            }

            public SlotViewHolder( View itemView) {
                super(itemView);
                removeButton = (ImageView) itemView.findViewById(IdRes.removeSlotButton);
                fromTimeText = (TextView) itemView.findViewById(IdRes.fromTimeText);
                endTimeText = (TextView) itemView.findViewById(IdRes.endTimeText);
                directRadio = (RadioButton) itemView.findViewById(IdRes.directRadio);
                videoRadio = (RadioButton) itemView.findViewById(IdRes.videoRadio);
                slotLabelText = (TextView) itemView.findViewById(IdRes.slotLabelText);
                removeButton.setOnClickListener(itemView1 -> SlotViewHolder.logDelete(itemView1));
                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");
                directRadio.setTypeface(typeface);
                videoRadio.setTypeface(typeface);
            }
        }

        @Override
        public int getItemCount() {
            int slotListSize = timeSlots.size();
            return slotListSize;
        }

        @Override
        public int getItemViewType( int type) {
            return 1;
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof com.app.mobichikitsa.CalendarSetting.SlotAdapter.SlotViewHolder) {
                final com.app.mobichikitsa.CalendarSetting.SlotAdapter.SlotViewHolder slotHolder = (com.app.mobichikitsa.CalendarSetting.SlotAdapter.SlotViewHolder) holder;
                slotHolder.fromTimeText.setText((String) ((HashMap) timeSlots.get(position)).get("from_time"));
                slotHolder.endTimeText.setText((String) ((HashMap) timeSlots.get(position)).get("end_time"));
                // The label is one-based, so position 0 shows "Slot:1".
                slotHolder.slotLabelText.setText("Slot:" + (position + 1));
                // Unknown or empty types clear both radios, since a recycled view may still show
                // another row's choice.
                if (((String) ((HashMap) timeSlots.get(position)).get("type")).equalsIgnoreCase("videovisit")) {
                    slotHolder.videoRadio.setChecked(true);
                } else if (((String) ((HashMap) timeSlots.get(position)).get("type")).equalsIgnoreCase("directvisit")) {
                    slotHolder.directRadio.setChecked(true);
                } else {
                    slotHolder.directRadio.setChecked(false);
                    slotHolder.videoRadio.setChecked(false);
                }
                // The first row has no remove button, so at least one slot row always stays.
                if (position == 0) {
                    slotHolder.removeButton.setVisibility(View.GONE);
                } else {
                    slotHolder.removeButton.setVisibility(View.VISIBLE);
                }
                slotHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        androidx.appcompat.app.AlertDialog confirmRemove = new androidx.appcompat.app.AlertDialog.Builder(context).create();
                        confirmRemove.setMessage(getResources().getString(StringRes.deleteSlotMessage));
                        confirmRemove.setButton(-1, getResources().getString(StringRes.deletePositive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface iface,  int btn) {
                                ((HashMap) timeSlots.get(position)).put("type", "");
                                // After the removal, notifyDataSetChanged rebinds every row, so
                                // the later slots get their new positions and labels.
                                timeSlots.remove(position);
                                notifyDataSetChanged();
                                confirmRemove.dismiss();
                            }
                        });
                        confirmRemove.setButton(-2, getResources().getString(StringRes.deleteNegative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface iface,  int btn) {
                                confirmRemove.dismiss();
                            }
                        });
                        confirmRemove.show();
                    }
                });
                // Tapping the start label edits from_time ("slot1"), and tapping the end label
                // edits end_time ("slot2").
                slotHolder.fromTimeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSlotTimePicker(slotHolder, "slot1", position);
                    }
                });
                slotHolder.endTimeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSlotTimePicker(slotHolder, "slot2", position);
                    }
                });
                // Each visit radio unchecks its partner by hand and stores "directvisit" or
                // "videovisit" as the slot type, which buildSlotsJson and allSlotsHaveType need.
                slotHolder.directRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        slotHolder.videoRadio.setChecked(false);
                        ((HashMap) timeSlots.get(position)).put("type", "directvisit");
                    }
                });
                slotHolder.videoRadio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        slotHolder.directRadio.setChecked(false);
                        ((HashMap) timeSlots.get(position)).put("type", "videovisit");
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parentView,  int type) {
            if (type == 1) {
                return new com.app.mobichikitsa.CalendarSetting.SlotAdapter.SlotViewHolder( 
                        LayoutInflater.from(parentView.getContext()).inflate(LayoutRes.itemTimeSlot, parentView, false));
            }
            return null;
        }
    }
}
