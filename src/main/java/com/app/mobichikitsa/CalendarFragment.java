/*
 * Shows a doctor's availability calendar and lets the user pick days to mark as off.
 * onActivityCreated posts an admin-data request, and its response stores account flags in
 * SessionManager and chooses between the active and inactive panes. When both the hospital and
 * calendar flags are "true", setUpCalendar builds a Caldroid calendar, then fetchCalendarSettings
 * fills and paints booked, off and holiday dates. Taps toggle entries in selectedDates, and the
 * select button sends the chosen and off days as epoch-second strings to CalendarSetting. When
 * CalendarSetting.settingsSaved is set, onResume or the calendar's resume callback clears the date
 * lists and reloads them.
 */
package com.app.mobichikitsa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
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
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The date lists are fields shared by the network callbacks, the calendar listener and the
 * lifecycle methods, so every reload must clear them before fetchCalendarSettings appends to them
 * again.
 */
public class CalendarFragment extends Fragment {


    /**
     * Created afresh by each setUpCalendar call, so setUpCalendar must run before
     * fetchCalendarSettings or any listener touches it.
     */
    CaldroidFragment calendarView;

    LinearLayout activeLayout;
    RelativeLayout inactiveLayout, selectButton;
    TextView calendarButton, statusText, messageText;
    ImageView settingsButton, loadingIcon;

    LinearLayout calendarContainer;

    /**
     * The zone used by setUpCalendar to pick the starting month and by formatTimestamp to render
     * server timestamps.
     */
    TimeZone gmtZone = TimeZone.getTimeZone("GMT");
    Date pendingStart = null;
    Date pendingEnd = null;
    /**
     * When non-empty, setUpCalendar passes it to setDisableDates so these days cannot be tapped.
     */
    ArrayList bookedDates = new ArrayList();
    /**
     * Days the user has toggled on in onSelectDate; it holds no duplicates, because a tapped day
     * is removed if an equal time is already present and added only otherwise.
     */
    public ArrayList selectedDates = new ArrayList();
    /**
     * Booked days from the server's booked_dates, kept only from today on and painted with the
     * addeddate drawable.
     */
    public ArrayList addedDates = new ArrayList();

    /**
     * Off days from the server's offdate list, kept only from today on; the select button sends
     * them along with the new selection.
     */
    public ArrayList offDates = new ArrayList();
    /**
     * Every occurrence of each holiday weekday over about twelve months, normalised to local
     * midnight so it matches Caldroid's dates by equality.
     */
    public ArrayList holidayDates = new ArrayList();
    ArrayList pendingDates = new ArrayList();
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    boolean loaded = false;
    String tag = "ActivateCalendar";

    /**
     * Local midnight of the current day, set in setUpCalendar; fetchCalendarSettings compares
     * parsed dates against it to drop past days.
     */
    Date today;


    /**
     * Only inflates the layout; the views are looked up in onActivityCreated, once getView() is
     * available.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));


        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        return view;

    }

    /**
     * Binds the views, shows the loading text and starts the admin-data request, whose response
     * decides which pane ends up visible.
     */
    @Override
    public void onActivityCreated(@Nullable   Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        inactiveLayout = getView().findViewById(R.id.inactiveLayout);
        calendarButton = getView().findViewById(R.id.calendarButton);

        activeLayout = getView().findViewById(R.id.activeLayout);
        calendarButton = getView().findViewById(R.id.calendarButton);
        statusText = getView().findViewById(R.id.statusText);
        messageText = getView().findViewById(R.id.messageText);

        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(R.string.loadingCalendar));

        // Both panes stay hidden until the cached flags below or the admin-data response choose
        // one.
        inactiveLayout.setVisibility(View.GONE);
        activeLayout.setVisibility(View.GONE);

        calendarButton.setOnClickListener(v -> {

            openCalendarScreen(v);

        });

        // Fragment fields outlive the view, so the selection, off, booked and holiday dates from an
        // earlier view are cleared before new data arrives.
        selectedDates.clear();
        offDates.clear();
        addedDates.clear();
        holidayDates.clear();
        // The request is asynchronous, so the check below still sees the flags stored by an
        // earlier response.
        fetchAdminData();


        // Cached flags from a previous run can show the active pane at once; the fresh response
        // may still switch it to the inactive pane.
        if (SessionManager.getHospitalStatus().equalsIgnoreCase("true") && SessionManager.getCalendarStatus().equalsIgnoreCase("true")) {
            activeLayout.setVisibility(View.VISIBLE);
            inactiveLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);

        }

        SessionManager.setCalendarLoaded(true);

    }

    /**
     * Posts the user id with the session's bearer token. On status "true" it copies each result
     * field into session storage, using "" for a missing key, and then picks the pane from the
     * stored flags.
     */
    private void fetchAdminData() {

        String url = "https://clinic.example/japi/admindata";

        StringRequest request = new StringRequest(Request.Method.POST, url,

                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);

                        String status = JsonUtils.getString(obj, "status");

                        if (status.equalsIgnoreCase("true")) {

                            JSONObject result = obj.getJSONObject("result");

                            // A missing key leaves an empty string rather than a stale value, so
                            // later string comparisons see "" instead of the previous account's
                            // data.
                            AppConstants.adminValue = result.has(AppConstants.KEY_ADMIN_VALUE) ?
                                    result.getString(AppConstants.KEY_ADMIN_VALUE) : "";
                            SessionManager.setHospitalStatus(result.has("hospital_status") ?
                                    result.getString("hospital_status") : "");
                            SessionManager.setCalendarStatus(result.has("isCalendar") ?
                                    result.getString("isCalendar") : "");
                            SessionManager.setPayoutStatus(result.has("ispayout") ?
                                    result.getString("ispayout") : "");
                            SessionManager.setMessageCount(result.has("message_count") ?
                                    result.getString("message_count") : "");
                            SessionManager.setReviewCount(result.has("review_count") ?
                                    result.getString("review_count") : "");
                            SessionManager.setBookingCount(result.has("booking_count") ?
                                    result.getString("booking_count") : "");
                            SessionManager.setNotificationCount(result.has("notification_count") ?
                                    result.getString("notification_count") : "");

                            // Three outcomes: both flags "true" shows the calendar; hospital
                            // "true" with isCalendar exactly "false" shows the disabled message;
                            // anything else shows not-approved. For example, hospital "true" with
                            // isCalendar "" fails both tests and gets the not-approved message.
                            if (SessionManager.getHospitalStatus().equalsIgnoreCase("true") && SessionManager.getCalendarStatus().equalsIgnoreCase("true")) {
                                activeLayout.setVisibility(View.VISIBLE);
                                inactiveLayout.setVisibility(View.GONE);

                                // The response can arrive after the fragment's view is gone; the
                                // calendar is then not built, though the pane visibility above has
                                // already changed.
                                if (getView() != null) {
                                    // Must come first: it creates calendarView and sets today, and
                                    // the settings response uses both.
                                    setUpCalendar();
                                    // When offline, isNetworkAvailable shows a toast and the
                                    // settings are not requested.
                                    if(isNetworkAvailable()){
                                        fetchCalendarSettings();
                                    }
                                }

                            } else if (SessionManager.getCalendarStatus().equalsIgnoreCase("false") && SessionManager.getHospitalStatus().equalsIgnoreCase("true")) {
                                activeLayout.setVisibility(View.GONE);
                                inactiveLayout.setVisibility(View.VISIBLE);
                                messageText.setText(R.string.calendarDisabled);
                            } else {
                                activeLayout.setVisibility(View.GONE);
                                inactiveLayout.setVisibility(View.VISIBLE);
                                messageText.setText(R.string.notApprovedMessage);
                            }


                        } else if (status.equalsIgnoreCase("error")) {

                            if (getActivity() != null && (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())) {
                                MeetDocApplication.showMessageDialog(getActivity(), JsonUtils.getString(obj, "message"));
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    AppLog.error("Admin Error", "Error: " + error.getMessage());
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            // The user id is sent as a form parameter of the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getUserId());

                return params;
            }
        };

        // Set retry policy
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));

        // Add request to the Volley queue
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    /**
     * Reads offdate and booked_dates as strings that hold JSON arrays of epoch seconds, and
     * holiday as an array of weekday names. Results are appended to offDates, addedDates and
     * holidayDates, so callers clear those lists first, as onResume and onCaldroidResume do.
     */
    private void fetchCalendarSettings() {

        String url = "https://clinic.example/japi/getcalendarsetting";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result;
                    JSONObject jsonObject = new JSONObject(response);

                    AppLog.debug(tag, "response==calendar" + jsonObject);
                    String status = JsonUtils.getString(jsonObject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // With no result object, every list stays empty, but the calendar is still
                        // cleared and refreshed below.
                        if (jsonObject.has("result")) {
                            result = jsonObject.getJSONObject("result");
                        } else {
                            result = new JSONObject();
                        }
                        String bookedDatestr = "";
                        String id = "";
                        if (result.has(AppConstants.KEY_RESULT_ID)) {
                            id = result.getString(AppConstants.KEY_RESULT_ID);
                        }

                        String offdateStr = "";
                        if (result.has("offdate")) {
                            offdateStr = result.getString("offdate");
                        }

                        if (result.has("booked_dates")) {
                            bookedDatestr = result.getString("booked_dates");
                        }

                        // Drops Caldroid's selection from any earlier paint before the server's
                        // dates are applied.
                        calendarView.clearSelectedDates();



                        // This must be the same pattern formatTimestamp writes. Parsing here uses
                        // the device zone, so each entry becomes local midnight, the same basis as
                        // today.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");

                        // An empty string means there are no off days; otherwise the string itself
                        // is parsed as a JSON array.
                        if (!offdateStr.equalsIgnoreCase("")) {
                            JSONArray offdatesarray = new JSONArray(offdateStr);
                            for (int i = 0; i < offdatesarray.length(); i++) {
                                // The entry is converted through its text, so numbers and numeric
                                // strings both work. A non-numeric entry throws outside the inner
                                // try, and the outer catch then ends the whole handler.
                                String date = formatTimestamp(Long.parseLong(offdatesarray.get(i) + ""));
                                try {
                                    Date dateique = sdf.parse(date);
                                    Log.e("offChkd", "-" + dateique.getTime());
                                    // keep only dates from today on
                                    if (today.getTime() <= dateique.getTime()) {
                                        offDates.add(dateique);
                                    }
                                } catch (Exception ee) {

                                }
                            }

                        }
                        // Booked days go through the same conversion and today filter as the off
                        // days above.
                        if (!bookedDatestr.equalsIgnoreCase("")) {
                            JSONArray bookdatlist = new JSONArray(bookedDatestr);

                            for (int i = 0; i < bookdatlist.length(); i++) {
                                String date = formatTimestamp(Long.parseLong(bookdatlist.get(i) + ""));
                                try {
                                    Date dateique = sdf.parse(date);


                                    if (today.getTime() <= dateique.getTime()) {
                                        addedDates.add(dateique);
                                    }

                                } catch (Exception ee) {

                                }

                            }

                            Log.d("SelectedDates", addedDates.toString());

                            for (int i = 0; i < addedDates.size(); i++) {
                                calendarView.setSelectedDate((Date) addedDates.get(i));
                            }
                            // Paints booked days with the addeddate drawable and the selected text
                            // colour.
                            for (int i = 0; i < addedDates.size(); i++) {
                                calendarView.setSelectedDate((Date) addedDates.get(i));

                                // mark the booked dates
                                calendarView.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.addeddate),
                                        (Date) addedDates.get(i));
                                calendarView.setTextColorForDate(getActivity().getColor(R.color.colorSelected), (Date) addedDates.get(i));

                            }


                        }

                        Log.d("SelectedDates", offDates.toString());

                        // Off days are painted after booked days, so a day present in both ends up
                        // with the off-day look.
                        for (int i = 0; i < offDates.size(); i++) {
                            calendarView.setSelectedDate((Date) offDates.get(i));
                        }
                        for (int i = 0; i < offDates.size(); i++) {
                            calendarView.setSelectedDate((Date) offDates.get(i));

                            // mark the off dates
                            calendarView.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.offdate), (Date) offDates.get(i));
                            calendarView.setTextColorForDate(getActivity().getColor(R.color.colorOffDate), (Date) offDates.get(i));

                        }
                        JSONArray hospitalHolidays;
                        if (result.has("holiday")) {
                            hospitalHolidays = result.getJSONArray("holiday");
                        } else {
                            hospitalHolidays = new JSONArray();
                        }

                        for (int i = 0; i < hospitalHolidays.length(); i++) {

                            // Each entry is a weekday name; addHolidayDates adds every matching
                            // day over about twelve months.
                            String selectedHoliday = hospitalHolidays.get(i).toString();

                            addHolidayDates(selectedHoliday);
                        }
                        // Holidays are handled last: their backgrounds and selection are removed
                        // and they are disabled, which overrides any booked or off styling on the
                        // same day.
                        if (!holidayDates.isEmpty()) {
                            calendarView.clearBackgroundDrawableForDates(holidayDates);
                            for (int i = 0; i < holidayDates.size(); i++) {

                                calendarView.clearSelectedDate((Date) holidayDates.get(i));
                                calendarView.setTextColorForDate(getResources().getColor(R.color.colorHoliday), (Date) holidayDates.get(i));
                            }
                            calendarView.setDisableDates(holidayDates);
                        } else {
                            calendarView.setDisableDates(holidayDates);
                        }

                        // None of the changes above appear until the view is refreshed.
                        calendarView.refreshView();

                    } else if (status.equalsIgnoreCase("false")) {
                        // The "false" and "error" statuses show the same alert with the server's
                        // message.
                        MeetDocApplication.showAlert(getActivity(), getString(R.string.errorTitle), JsonUtils.getString(jsonObject, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showAlert(getActivity(), getString(R.string.errorTitle), JsonUtils.getString(jsonObject, "message"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "severerror" + error.toString());

                // Called for its toast only, while the fragment still has its activity; the result is ignored.
                if (getActivity() != null) isNetworkAvailable();
            }
        }) {
            // Sends the user id under AppConstants.KEY_USER_ID, with the bearer token added in
            // getHeaders below.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put(AppConstants.KEY_USER_ID, SessionManager.getUserId());


                Log.d(tag, "getParams: " + params);
                return params;
            }

            @Override
            public Map getHeaders() {
                Map headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());

                return headers;
            }

        };

        // 20 second timeout with zero retries, so the POST is attempted only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    private void openCalendarScreen(View v) {
        Log.e("calemdar", "- working calendar");
        // If the hospital is approved and the calendar is enabled, nothing happens. If the
        // calendar is disabled, the settings screen opens. If the hospital is not approved,
        // the unapproved-hospital pane of SettingsActivity opens.
        if (SessionManager.getHospitalStatus().equalsIgnoreCase("true")) {
            if (SessionManager.getCalendarStatus().equalsIgnoreCase("false")) {
                // The empty "type" extra marks this launch apart from the select button's "dayoff"
                // launch, which also carries date lists.
                Intent calendarIntent = new Intent(getActivity(), CalendarSetting.class);
                calendarIntent.putExtra("type", "");
                startActivity(calendarIntent);
            }
        } else {
            Intent od = new Intent(getActivity(), SettingsActivity.class);
            od.putExtra("wayType", "unapprovehospital");
            startActivity(od);

        }
    }

    /**
     * Counts a connected or connecting network as available; otherwise it shows a toast and
     * returns false. It needs the fragment to be attached, because it uses getActivity().
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        }

        MeetDocApplication.showToast(getActivity(), getString(R.string.noInternetMessage));
        return false;
    }




    /**
     * Builds a new Caldroid calendar for the current month, limits it to today through one year
     * ahead, repaints the dates already held, attaches the listener and asks the host activity to
     * show it. Called from the admin-data response and from onResume, each time before
     * fetchCalendarSettings.
     */
    private void setUpCalendar() {
        final Calendar calendar = Calendar.getInstance();
        // The month and year are read in GMT, so near midnight they can differ from the device's
        // local month.
        calendar.setTimeZone(gmtZone);

        // Initialize calendarView and assign to the global variable
        calendarView = CaldroidFragment.newInstance("Select a date", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));

        calendarView.setTag("activate");


        // Both values are reset to null on every setup.
        pendingStart = null;
        pendingEnd = null;
        HashMap<Object, Integer> colorMap = new HashMap<>();
        ArrayList<Date> list = new ArrayList<>();


        AppLog.debug("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty()) {
            calendarView.setDisableDates(bookedDates);

        }

        // The minimum is the current moment and the maximum is exactly one year later, both in the
        // device zone.
        Calendar cal = Calendar.getInstance();
        calendarView.setMinDate(cal.getTime());
        cal.add(Calendar.YEAR, 1);
        calendarView.setMaxDate(cal.getTime());

        try {
            Calendar cal1 = Calendar.getInstance();

            DateFormat format = new SimpleDateFormat("dd-MM-yyyy");

            // Formatting and then parsing "dd-MM-yyyy" drops the time of day, so a clock time of
            // 15:30 becomes 00:00 of the same local day. On failure, today keeps its previous
            // value.
            today = format.parse(format.format(cal1.getTime()));

            Log.e("TodayDate", "-" + today.getTime());

        } catch (Exception ex) {

        }
        // Booked, off and then selected days are painted, so the user's own picks show over the
        // server's styling when days overlap.
        for (int i = 0; i < addedDates.size(); i++) {
            calendarView.setSelectedDate((Date) addedDates.get(i));
            calendarView.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.addeddate),
                    (Date) addedDates.get(i));
            calendarView.setTextColorForDate(getActivity().getColor(R.color.colorSelected), (Date) addedDates.get(i));
        }

        for (int i = 0; i < offDates.size(); i++) {
            calendarView.setSelectedDate((Date) offDates.get(i));
            calendarView.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.offdate), (Date) offDates.get(i));
            calendarView.setTextColorForDate(getActivity().getColor(R.color.colorOffDate), (Date) offDates.get(i));
        }

        for (int i = 0; i < selectedDates.size(); i++) {
            calendarView.setSelectedDate((Date) selectedDates.get(i));
            calendarView.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.selecteddate), (Date) selectedDates.get(i));
            calendarView.setTextColorForDate(getActivity().getColor(R.color.colorSelected), (Date) selectedDates.get(i));
        }
        Log.e("checkDate", "-" + selectedDates);
        calendarView.refreshView();


        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @SuppressLint({"ResourceAsColor", "SuspiciousIndentation"})
            @Override
            public void onSelectDate(Date date, View view) {


                // Clears Caldroid's selection set; the loops below put back the days that should
                // stay selected.
                calendarView.clearSelectedDates();

                int present = -1;
                for (int i = 0; i < selectedDates.size(); i++) {
                    // Matching is by exact milliseconds, which works because the tapped dates and
                    // the stored ones are all local midnights.
                    if (((Date) selectedDates.get(i)).getTime() == date.getTime()) {
                        present = i;

                        calendarView.clearSelectedDate((Date) selectedDates.get(i));
                        calendarView.setTextColorForDate(getActivity().getColor(R.color.colorSelected), (Date) selectedDates.get(i));
                        for (int a = 0; a < addedDates.size(); a++) {
                            calendarView.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.addeddate),
                                    (Date) addedDates.get(a));
                            calendarView.setSelectedDate((Date) addedDates.get(a));
                            calendarView.setTextColorForDate(getActivity().getColor(R.color.colorSelected), (Date) addedDates.get(a));

                        }
                        for (int r = 0; r < offDates.size(); r++) {
                            calendarView.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.offdate), (Date) offDates.get(r));
                            calendarView.setSelectedDate((Date) offDates.get(r));
                            calendarView.setTextColorForDate(getActivity().getColor(R.color.colorOffDate), (Date) offDates.get(r));
                        }

                    }
                }

                // The index is removed after the loop so the loop never walks a list that is
                // shrinking.
                if (present != -1) {
                    selectedDates.remove(present);

                } else {
                    selectedDates.add(date);
                }


                for (int j = 0; j < selectedDates.size(); j++) {

                    calendarView.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.selecteddate), (Date) selectedDates.get(j));
                    calendarView.setSelectedDate((Date) selectedDates.get(j));
                    // Selected days use the selecteddate drawable but the off-day text colour.
                    calendarView.setTextColorForDate(getActivity().getColor(R.color.colorOffDate), (Date) selectedDates.get(j));
                }

                // Holidays are cleared last, so a holiday never keeps a selection or background
                // even when it is in selectedDates.
                calendarView.clearBackgroundDrawableForDates(holidayDates);
                for (int i = 0; i < holidayDates.size(); i++) {
                    calendarView.clearSelectedDate((Date) holidayDates.get(i));
                    calendarView.setTextColorForDate(getResources().getColor(R.color.colorHoliday), (Date) holidayDates.get(i));
                }
                // selectButton is bound in onCaldroidViewCreated, which runs before any date can
                // be tapped.
                selectButton.setVisibility(View.VISIBLE);
                calendarView.refreshView();

                Log.e("vsss", "-" + date.getTime());
            }


            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                AppLog.debug("onChangeMonth", "month==" + month + " year==" + year);


            }

            // When CalendarSetting reports a save and the device is online, clears all styling and
            // lists and reloads from the server. The flag is reset either way, so a save seen
            // while offline is not retried here. The fragment's onResume reads and resets the same
            // flag.
            @Override
            public void onCaldroidResume() {
                super.onCaldroidResume();

                Log.e("onRes", "-" + CalendarSetting.settingsSaved);

                if (CalendarSetting.settingsSaved) {

                    if(isNetworkAvailable()){
                        calendarView.clearBackgroundDrawableForDates(offDates);
                        for (int i = 0; i < offDates.size(); i++) {
                            calendarView.clearSelectedDate((Date) offDates.get(i));
                        }
                        offDates.clear();

                        // Cleared because fetchCalendarSettings appends to these lists rather than
                        // replacing them.
                        addedDates.clear();
                        holidayDates.clear();
                        calendarView.clearBackgroundDrawableForDates(selectedDates);
                        for (int i = 0; i < selectedDates.size(); i++) {
                            calendarView.clearSelectedDate((Date) selectedDates.get(i));
                        }
                        calendarView.clearSelectedDates();
                        selectedDates.clear();

                        calendarView.refreshView();

                        Log.e("onRes", "-cccc getsetting");
                        fetchCalendarSettings();
                    }



                }
                CalendarSetting.settingsSaved = false;

            }


            // Binds the fragment fields to views inside the Caldroid layout, so these fields are
            // usable only after this callback has run.
            @SuppressLint("SuspiciousIndentation")
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                calendarView.setShowNavigationArrows(false);


                selectButton = calendarView.getSelectButton();
                calendarContainer = calendarView.getCalendarContainer();
                settingsButton = calendarView.getSettingsButton();
                loadingIcon = calendarView.getCloseButton();
                // From here on, statusText points at the calendar's title view, so later calls
                // such as the one in onResume act on that title and not on the fragment's own
                // text.
                statusText = calendarView.getTitleTextView();


                calendarView.getWeekdayLayout();

                selectButton.setVisibility(View.VISIBLE);
                calendarContainer.setVisibility(View.VISIBLE);


                statusText.setText(getResources().getString(R.string.loadingCalendar));
                // The view returned by getCloseButton is stored as loadingIcon and hidden.
                loadingIcon.setVisibility(View.GONE);
                AppLog.debug("calendarText.getMonth()", "==" + calendarView.getMonthTitle());
                AppLog.debug("Calendar.MONTH", "==" + calendar.get(Calendar.MONTH));


                SessionManager.setCalendarLoaded(true);


                // Converts each selected day and each off day to a string of epoch seconds at GMT
                // midnight. It requires at least one selection and the calendar flag "true", then
                // opens CalendarSetting with type "dayoff" and both lists.
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ArrayList<String> selectedDate = new ArrayList<>();
                        ArrayList<String> offdates = new ArrayList<>();

                        for (int i = 0; i < selectedDates.size(); i++) {
                            selectedDate.add(dateToTimestamp((Date) selectedDates.get(i)));
                        }
                        for (int i = 0; i < offDates.size(); i++) {

                            offdates.add(dateToTimestamp((Date) offDates.get(i)));
                        }

                        Log.e("dateparam", "-" + selectedDate.toString() + " offdada" + offdates);

                        if (selectedDate.size() > 0) {

                            if (SessionManager.getCalendarStatus().equalsIgnoreCase("true")) {
                                Intent intent = new Intent(getActivity(), CalendarSetting.class);
                                intent.putExtra("type", "dayoff");
                                intent.putStringArrayListExtra("selectedDates", selectedDate);
                                intent.putStringArrayListExtra("offdates", offdates);

                                startActivity(intent);


                            } else {
                                ToastUtil.makeText(getActivity(), getResources().getString(R.string.enableCalendarFirst), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            ToastUtil.makeText(getActivity(), getResources().getString(R.string.selectDateFirst), Toast.LENGTH_LONG).show();
                        }


                    }
                });

                // Opens CalendarSetting with an empty type and no dates.
                settingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), CalendarSetting.class);
                        intent.putExtra("type", "");
                        startActivity(intent);


                    }
                });
            }
        };

        calendarView.setCaldroidListener(listener);


        // The host must be a DoctorMainActivity, since the activity is cast before switchFragment
        // is called; with no view, the new calendar is never shown.
        if (getView() != null) {
            ((DoctorMainActivity) getActivity()).switchFragment(calendarView);
        }

    }


    /**
     * Converts epoch seconds from the server into a month-first "MM-dd-yyyy" string, the pattern
     * the caller parses with. The input is multiplied by 1000, so 86400 becomes 86,400,000 ms. The
     * value is a GMT midnight, so it is formatted in GMT (whose offset added below is zero). On any
     * exception this returns "", which the caller's parse rejects, so that entry is skipped.
     */
    private String formatTimestamp(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = gmtZone;
            calendar.setTimeInMillis(timestamp * 1000);
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            sdf.setTimeZone(tz);
            Date currenTimeZone = calendar.getTime();
            return sdf.format(currenTimeZone);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Maps English weekday names, in any letter case, to Calendar.DAY_OF_WEEK values, from Sunday
     * = 1 to Saturday = 7. Any other string returns 0, which matches no day, so addHolidayDates
     * then adds nothing.
     */
    public int dayOfWeekNumber(String day) {
        int dayNumber = 0;
        if (day.equalsIgnoreCase("sunday"))
            dayNumber = 1;
        else if (day.equalsIgnoreCase("monday"))
            dayNumber = 2;
        else if (day.equalsIgnoreCase("tuesday"))
            dayNumber = 3;
        else if (day.equalsIgnoreCase("wednesday"))
            dayNumber = 4;
        else if (day.equalsIgnoreCase("thursday"))
            dayNumber = 5;
        else if (day.equalsIgnoreCase("friday"))
            dayNumber = 6;
        else if (day.equalsIgnoreCase("saturday"))
            dayNumber = 7;
        return dayNumber;
    }

    /**
     * Appends every day in the current month and the next eleven whose weekday matches the name,
     * days already past in this month included. For example, "monday" maps to 2 and adds four or
     * five days per month, about 52 in all. On an exception, the days added so far remain.
     */
    public void addHolidayDates(String weekName) {

        ArrayList<Date> list = new ArrayList<>();
        try {
            Calendar year = Calendar.getInstance();
            // Starting on day 1 covers the whole current month. The inner loop steps one day at a
            // time until the month number changes, so each of the 12 passes covers exactly one
            // month.
            year.set(Calendar.DAY_OF_MONTH, 1);
            Log.e("holiday array", "-" + weekName);

            // collect every matching weekday over the next twelve months
            for (int i = 1; i < 13; i++) {
                int monthNumber = year.get(Calendar.MONTH);
                do {
                    if (year.get(Calendar.DAY_OF_WEEK) == dayOfWeekNumber(weekName))
                        list.add(year.getTime());

                    year.add(Calendar.DAY_OF_MONTH, 1);
                } while (year.get(Calendar.MONTH) == monthNumber);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

            for (Date date : list) {
                System.out.println(sdf.format(date));

                // The walking calendar kept the current clock time, so format-then-parse brings
                // each day back to local midnight to match Caldroid's dates.
                Date todayDate = sdf.parse(sdf.format(date.getTime()));

                Log.e("Chkoftime", "-" + todayDate.getTime());
                holidayDates.add(todayDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the date's local calendar day, reads that day as GMT midnight and returns it in
     * seconds, so the result is always a multiple of 86400. Returns "0" if parsing fails.
     */
    public String dateToTimestamp(@NonNull Date date) {

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(date.getTime());
        long timestamp1 = 0;

        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat inputt = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdfAmerica = new SimpleDateFormat("dd-MM-yyyy");
            sdfAmerica.setTimeZone(TimeZone.getTimeZone("GMT"));

            // Formatted in the device zone, so the day sent is the day the user saw on the
            // calendar.
            String dddd = inputt.format(date);

            cal.setTime(sdfAmerica.parse(dddd));
            String th = sdfAmerica.format(cal.getTime());
            timestamp1 = sdfAmerica.parse(th).getTime();

            // Integer division is exact here, because a GMT midnight is a whole number of seconds.
            timestamp1 = timestamp1 / 1000;
            Log.e("timest", "- " + timestamp1);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return String.valueOf(timestamp1);
    }

    /**
     * After a save in CalendarSetting, and only while both flags are "true", rebuilds the calendar
     * and reloads its dates. The flag is reset on every resume, so the reload happens once per
     * save.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e("onRes", "activateFragm");

        // Called when Activity resumes from background
        if (CalendarSetting.settingsSaved && SessionManager.getHospitalStatus().equalsIgnoreCase("true") && SessionManager.getCalendarStatus().equalsIgnoreCase("true")) {

            activeLayout.setVisibility(View.VISIBLE);
            inactiveLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.GONE);
            // fetchCalendarSettings appends, so the dates from before the save are dropped first.
            offDates.clear();
            addedDates.clear();
            holidayDates.clear();
            selectedDates.clear();
            // Runs before the fetch so calendarView and today are fresh when the response is
            // applied.
            setUpCalendar();
            fetchCalendarSettings();

        }
        CalendarSetting.settingsSaved = false;

    }

    /**
     * Only logs; the fragment takes no action on configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(tag, "onConfigurationChangedVVVV: ");
    }

    /**
     * Only logs the multi-window state.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d(tag, "onMultiWindowModeChanged: " + isInMultiWindowMode);
    }
}
