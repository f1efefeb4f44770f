/*
 * Shows a host's listings as a horizontal strip of month grids with booked days marked, and below
 * it a paged list of reservations that can be claimed or opened for payment. Setup in
 * onActivityCreated wires both lists and calls loadCalendars, which calls loadReservations(0) only
 * after the listings arrive; later pages follow from the scroll listener in steps of 10. Tapping a
 * listing card runs openCalendar, which parses that listing's booked and availability JSON into
 * shared date lists and opens a month dialog for picking days. On submit it hands each picked
 * day's status and price to CalendarStatusActivity. The reservations list and its adapter are
 * static fields, and returningFromStatus makes onResume reload everything when a launched screen
 * returns.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import chat.CalendarGridAdapter;
import chat.EndlessScrollListener;

import calendar.BookingDialogCallback;
import calendar.CalendarDialogFragment;
import calendar.CalendarListener;

import res.CalendarDrawableRes;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-to-refresh listener and as the dialog-dismiss callback; its onClick body
 * is empty.
 */
public class HostCalendarFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BookingDialogCallback {

    /**
     * Localized full name of the current month, set once in onActivityCreated and shown as the
     * title.
     */
    public static String monthName;
    /**
     * Set from the calendar response on each successful load, together with currencySymbol below.
     */
    public static String currencyCode;
    public static String currencySymbol;
    /**
     * Both are static, so every instance of this fragment shares them. The adapter holds a
     * reference to this same list, so adding to or clearing it here changes what the adapter shows
     * once it is notified.
     */
    public static ReservationAdapter reservationAdapter;
    public static ArrayList reservations = new ArrayList();
    public static String TAG = "HostCalendar";

    static boolean isLoggingIn = false;

    SwipeRefreshLayout swipeRefresh;
    RecyclerView reservationsRecycler;
    CalendarListAdapter calendarAdapter;

    RecyclerView calendarsRecycler;

    TextView monthTitle;
    LinearLayout emptyCalendarLayout;
    TextView emptyReservationsText, reservationsHeader;
    EndlessScrollListener scrollListener;
    Dialog progressDialog;
    /**
     * Taken from today in onActivityCreated; currentMonth starts 0-based there, but onMonthChanged
     * later stores the dialog's 1-based month into it.
     */
    int currentDay, firstWeekday, maxDaysInMonth, currentYear, currentMonth;
    /**
     * Each entry is a HashMap of string fields from one element of the calendar response; both
     * adapters are given this same list.
     */
    ArrayList listings = new ArrayList();
    Date pendingStart = null;
    Date pendingEnd = null;
    /**
     * Day-precision format used to turn second timestamps into strings for
     * MeetDocApplication.getDatesBetween; like any SimpleDateFormat built this way, it uses the
     * device time zone.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Starts at now, but onActivityCreated moves it one year ahead while computing maxDate, so
     * after setup it holds that later moment.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Bounds handed to every calendar dialog: from setup time to one year after it.
     */
    Date minDate, maxDate;

//calendar
    ArrayList bookedDates = new ArrayList();
    /**
     * Days the open listing marks as not blocked, built with toDate from UTC day-start seconds;
     * used to color date text in the dialog.
     */
    ArrayList availableDates = new ArrayList();
    /**
     * Days the open listing marks as blocked, in the same form as availableDates. Lookups use
     * Date.equals, which compares milliseconds, so callers normalize a date the same way before
     * calling contains.
     */
    ArrayList blockedDates = new ArrayList();
    /**
     * UTC day-start seconds of the picked days, filled only when submit is pressed and cleared
     * afterwards.
     */
    ArrayList selectedTimestamps = new ArrayList();
    ArrayList selectedDates = new ArrayList();
    /**
     * One map per available day, holding "date" as seconds in text and that day's "price", used by
     * submit to override the listing's base price.
     */
    ArrayList availableDatePrices = new ArrayList();
    /**
     * One map per picked day with its date, status and price, copied into the intent for
     * CalendarStatusActivity.
     */
    ArrayList selectedDateStatuses = new ArrayList();
    Date rangeStart, rangeEnd;
    ImageView prevArrow, nextArrow, closeButton;
    TextView topLabel, clearLabel, hintLabel;
    LinearLayout weekHeaderLayout;
    TextView submitButton, clearButton;
    CalendarDialogFragment calendarDialog;

    /**
     * Gate for the next page: set true only when a full page comes back, and set false as soon as
     * another page is requested.
     */
    boolean canLoadMore = false;
    boolean initialLoad = true;
    /**
     * Set just before starting ProceedToPay or CalendarStatusActivity, so onResume knows to reload
     * when that screen returns.
     */
    boolean returningFromStatus = false;
    /**
     * Zone for the dialog's starting calendar, so its month and year are taken in GMT rather than
     * device time.
     */
    TimeZone gmtZone = TimeZone.getTimeZone("GMT");


    int pageCount = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        chat.LocaleHelper.applyLocale(getContext());

        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
        emptyCalendarLayout = (LinearLayout) getView().findViewById(R.id.empty_calendar_layout);
        reservationsRecycler = (RecyclerView) getView().findViewById(R.id.reservations_recycler);
        calendarsRecycler = (RecyclerView) getView().findViewById(R.id.calendars_recycler);
        monthTitle = (TextView) getView().findViewById(R.id.month_title);
        emptyReservationsText = (TextView) getView().findViewById(R.id.empty_reservations_text);
        reservationsHeader = (TextView) getView().findViewById(R.id.reservations_header);

        emptyReservationsText.setText(getString(R.string.not_reserved));

        // Hidden until the first reservations response arrives, which makes it visible and
        // enabled.
        swipeRefresh.setVisibility(View.GONE);
        // Built once and shown only while a claim request runs; changeReservationStatus dismisses
        // it.
        progressDialog = MeetDocApplication.createProgressDialog(getContext(), getString(R.string.please_wait));

        // Minimum date
        calendar.add(Calendar.DATE, 0);
        // Adding 0 days leaves the field at now, so minDate is the moment of setup.
        minDate = calendar.getTime();

        // Maximum date
        calendar.add(Calendar.YEAR, 1);
        // The same field is moved forward a year, so maxDate is exactly one year after minDate.
        maxDate = calendar.getTime();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MM");
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM");

        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);

        currentDay = c.get(Calendar.DAY_OF_MONTH);

        // The list is static, so entries left by an earlier instance are dropped before the
        // adapter is attached.
        reservations.clear();

        try {

            // currentMonth is 0-based, so 1 is added. Parsing with "MM" and formatting with "MMMM"
            // gives the full month name: for example, 0 becomes "1" and then the first month's
            // name in the default locale.
            Date month = month_date.parse(String.valueOf(currentMonth + 1));
            monthName = sdf.format(month);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        monthTitle.setText(monthName);
        // Number of days in this month, from 28 to 31, which every listing's grid is given.
        maxDaysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Day of week of the 1st of this month, "1" for Sunday through "7" for Saturday, which
        // every grid uses as its starting offset.
        firstWeekday = Integer.parseInt(getFirstDayOfWeek(currentDay, currentMonth, currentYear));

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.blue));

        RecyclerView.LayoutManager calendarLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        calendarsRecycler.setLayoutManager(calendarLayoutManager);
        // Adapter holds listings by reference, so loadCalendars only has to refill the list and
        // notify.
        calendarAdapter = new CalendarListAdapter(listings);
        calendarsRecycler.setAdapter(calendarAdapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        reservationsRecycler.setLayoutManager(layoutManager);
        reservationAdapter = new ReservationAdapter(getActivity(), reservations, listings);
        reservationsRecycler.setAdapter(reservationAdapter);
        reservationsRecycler.setNestedScrollingEnabled(false);

        swipeRefresh.setOnRefreshListener(this);

        scrollListener = new EndlessScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void onLoadMore(int offset) {
                // Pages are not requested while a pull-to-refresh is running, since that response
                // clears and replaces the list.
                if (canLoadMore && !swipeRefresh.isRefreshing()) {
                    // Cleared before the request so that further scroll callbacks during it do not
                    // start duplicate pages; the response sets it again only for a full page.
                    canLoadMore = false;
                    loadReservations(offset);

                    Log.v(EndlessScrollListener.TAG, "On offset" + offset);
                }
            }
        };

        reservationsRecycler.addOnScrollListener(scrollListener);

        // Reservations are not loaded here; loadCalendars starts them once listings have arrived.
        loadCalendars();

    }

    /**
     * One card per listing, each with the listing name and a grid of the current month with its
     * booked days marked.
     */
    public class CalendarListAdapter extends RecyclerView.Adapter<CalendarListAdapter.CalendarItemViewHolder> {

        ArrayList items;

        public class CalendarItemViewHolder extends RecyclerView.ViewHolder {

            GridView monthGrid;
            TextView listingName;
            RelativeLayout cardLayout;
            ImageView previewImage;

            public CalendarItemViewHolder(View v) {
                super(v);

                monthGrid = (GridView) v.findViewById(R.id.month_grid);
                cardLayout = (RelativeLayout) v.findViewById(R.id.card_layout);
                listingName = (TextView) v.findViewById(R.id.primary_text);
                previewImage = (ImageView) v.findViewById(R.id.preview_image);

                cardLayout.setOnClickListener(view -> onCardClicked(view));
                previewImage.setOnClickListener(view -> onPreviewClicked(view));

                // Render the card into a bitmap for the preview image
                cardLayout.setDrawingCacheEnabled(true);
                // Measuring with UNSPECIFIED in both directions lets the card take its own wanted
                // size, and layout places it at the origin so the drawing cache has a size to draw
                // into. This runs when the holder is created, before onBindViewHolder sets the
                // name or grid.
                cardLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                cardLayout.layout(0, 0, cardLayout.getMeasuredWidth(), cardLayout.getMeasuredHeight());
                cardLayout.buildDrawingCache(true);
                Bitmap bitmap = Bitmap.createBitmap(cardLayout.getDrawingCache());
                previewImage.setImageBitmap(bitmap);

            }

            private void onCardClicked(View view) {

                MeetDocApplication.disableViewTemporarily(cardLayout);
                // NO_POSITION means the holder is not bound to an item right now, for example
                // while the list is changing, so no listing can be looked up.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                HashMap listing = (HashMap) items.get(getAdapterPosition());
                openCalendar(listing);

            }

            /**
             * Only blocks repeated taps for a moment; the preview opens nothing.
             */
            private void onPreviewClicked(View view) {
                MeetDocApplication.disableViewTemporarily(previewImage);
            }
        }

        public CalendarListAdapter(ArrayList items) {
            this.items = items;
        }

        @Override
        public CalendarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.each_listing_card, parent, false);

            return new CalendarItemViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(CalendarItemViewHolder holder, int position) {

            HashMap item = (HashMap) items.get(position);

            holder.listingName.setText((String) item.get("list_name"));
            ArrayList datesBetween = new ArrayList();

            // A missing or empty booked_dates leaves the grid with no marked days.
            // parseBookedDates also appends to the fragment's bookedDates as a side effect on
            // every bind.
            if (item.get("booked_dates") != null && !((String) item.get("booked_dates")).equalsIgnoreCase("")) {
                datesBetween = parseBookedDates((String) item.get("booked_dates"));
            }

            // All grid values come from today's month held by the fragment, so every card shows
            // the same month and only the marked days differ.
            CalendarGridAdapter calendarGridAdapter = new CalendarGridAdapter(HostCalendarFragment.this.getActivity().getApplicationContext(), 42, firstWeekday, currentDay, maxDaysInMonth, datesBetween);
            holder.monthGrid.setAdapter(calendarGridAdapter);


        }

    }

    /**
     * Fetches one page of up to 10 reservations; offset is the page index from the scroll
     * listener, or 0 for the first page.
     */
    private void loadReservations(int offset) {

        Request smh = new StringRequest(Request.Method.POST, "https://backend.example/japi/php/getreservation",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        AppLog.debug(TAG, "res=" + response);

                        swipeRefresh.setVisibility(View.VISIBLE);
                        swipeRefresh.setEnabled(true);

                        // A null entry at the end is a row drawn with the empty layout (view type
                        // 2). It is dropped before new items are appended, so it does not end up
                        // in the middle of the list.
                        if (reservations.size() >= AppConstants.PAGE_SIZE) {
                            if (reservations.get(reservations.size() - 1) == null) {
                                reservations.remove(reservations.size() - 1);
                                reservationAdapter.notifyItemRemoved(reservations.size());
                            }
                        }

                        // A pull-to-refresh in progress means this response replaces the list
                        // instead of extending it.
                        if ((swipeRefresh != null) && swipeRefresh.isRefreshing()) {
                            reservations.clear();
                            swipeRefresh.setRefreshing(false);
                        }

                        ApiResponseParser rp = new ApiResponseParser(getActivity());
                        ArrayList<HashMap<String, String>> items = new ArrayList<>();
                        items.addAll(rp.parseBookings(response));

                        reservations.addAll(items);

                        // Page 0 starts a fresh list, so the scroll listener's counters are reset
                        // to match.
                        if (offset == 0) {
                            scrollListener.resetState();
                        }

                        // A page shorter than the requested 10 is the last one: with 7 items
                        // canLoadMore stays false and scrolling fetches nothing more, while with
                        // 10 another page may be requested.
                        canLoadMore = items.size() < 10 ? false : true;

                        // With nothing to show, both the list and its header are hidden in favor
                        // of the not-reserved text.
                        if (reservations.isEmpty()) {
                            emptyReservationsText.setVisibility(View.VISIBLE);
                            reservationsRecycler.setVisibility(View.GONE);
                            reservationsHeader.setVisibility(View.GONE);
                        } else {
                            emptyReservationsText.setVisibility(View.GONE);
                            reservationsRecycler.setVisibility(View.VISIBLE);
                            reservationsHeader.setVisibility(View.VISIBLE);
                            reservationAdapter.notifyDataSetChanged();

                        }
                        // The listener's loading flag is released only for a full page, in step
                        // with canLoadMore above.
                        if (scrollListener != null && items.size() >= AppConstants.PAGE_SIZE)
                            scrollListener.setLoading(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page leaves the list as it was and stops the refresh spinner.
                AppLog.error("Login Error", "Error: " + error.getMessage());
                isLoggingIn = false;
                swipeRefresh.setRefreshing(false);

            }
        }) {

            @Override
            public Map getHeaders() {

                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("user_id", SessionManager.getUserId());
                params.put("recent", "0");
                // Pages are 10 long, so page index 2 becomes offset 20 and asks for items 20 to
                // 29.
                params.put("offset", Integer.toString(offset * 10));
                params.put("limit", "10");
                // Current time in whole epoch seconds.
                params.put("time", String.valueOf(System.currentTimeMillis() / 1000));

                Log.d(TAG, "getParams: " + params);

                return params;
            }
        };

        // A 20-second timeout, 0 retries and backoff multiplier 1: a slow server fails once and is
        // not asked again.
        smh.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, 1));
        // Requests go through the application-wide queue.
        MeetDocApplication.getInstance().addRequestChecked(smh);// Adding request to request queue

    }

    /**
     * Fetches the host's listings with their booking and availability data, rebuilds listings,
     * then starts the first reservations page.
     */
    private void loadCalendars() {

        Request smh = new StringRequest(Request.Method.POST, "https://backend.example/japi/php/calendar",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject result;
                        String str_status;

                        try {

                            result = new JSONObject(response);
                            Log.d(TAG, "onResponse: " + response);

                            str_status = JsonUtils.getString(result, "status");
                            // Only "true" and "error" statuses are handled; any other status
                            // changes nothing on screen.
                            if (str_status.equalsIgnoreCase("true")) {

                                if (listings.size() > 0) {
                                    listings.clear();
                                }

                                // Currency values are refreshed on every successful load.
                                currencySymbol = JsonUtils.getString(result, "currency");
                                currencyCode = JsonUtils.getString(result, "currency_code");

                                // A missing result array throws JSONException, which the catch
                                // below only logs.
                                JSONArray listings_arr = result.getJSONArray("result");

                                for (int i = 0; i < listings_arr.length(); i++) {
                                    // Every value is stored as a string; booked_dates,
                                    // availability and the calendar key hold JSON arrays kept as
                                    // text and parsed only when a card is bound or opened.
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    JSONObject each = listings_arr.getJSONObject(i);
                                    item.put("list_id", JsonUtils.getString(each, "list_id"));
                                    item.put("list_name", JsonUtils.getString(each, "list_name"));
                                    item.put("list_image", JsonUtils.getString(each, "list_image"));
                                    item.put("price", JsonUtils.getString(each, "price"));
                                    item.put(AppConstants.LISTING_DETAIL_KEY, JsonUtils.getString(each, AppConstants.LISTING_DETAIL_KEY));
                                    item.put("duration_type", JsonUtils.getString(each, "duration_type"));
                                    item.put("availability", JsonUtils.getString(each, "availability"));
                                    item.put("booked_dates", JsonUtils.getString(each, "booked_dates"));
                                    item.put(AppConstants.CALENDAR_KEY, JsonUtils.getString(each, AppConstants.CALENDAR_KEY));

                                    listings.add(item);

                                }

                                // No listings means no reservation request is made at all, and the
                                // empty calendar layout is shown instead.
                                if (listings.isEmpty()) {
                                    reservationsRecycler.setVisibility(View.GONE);
                                    emptyCalendarLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyCalendarLayout.setVisibility(View.GONE);
                                    calendarAdapter.notifyDataSetChanged();
                                    // The scroll state is reset before page 0 is requested, so
                                    // paging restarts from the beginning for the new listings.
                                    scrollListener.resetState();
                                    loadReservations(0);
                                    reservationsRecycler.setVisibility(View.VISIBLE);
                                }

                            } else if (JsonUtils.getString(result, "status").equalsIgnoreCase("error")) {

                                // Only one message dialog at a time: if the shared dialog is
                                // already showing, this error message is not shown.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.showMessageDialog(getContext(), JsonUtils.getString(result, "message"));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load only stops the refresh spinner; listings keep their previous
                // contents.
                swipeRefresh.setRefreshing(false);
            }
        }) {

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("user_id", SessionManager.getUserId());


                return params;
            }
        };

        smh.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, 1));
        MeetDocApplication.getInstance().addRequestChecked(smh);// Adding request to request queue

    }

    /**
     * Maps each blocked day to the blocked drawable in the caller's map, passes the growing map to
     * the dialog, then redraws once at the end.
     */
    private void markBlockedDates(Map blocked) {

        for (int i = 0; i < blockedDates.size(); i++) {

            blocked.put((Date) blockedDates.get(i), getResources().getDrawable(CalendarDrawableRes.blocked_background));
            calendarDialog.setBlockedBackgroundForDates(blocked);
        }

        calendarDialog.refreshView();
    }

    /**
     * Expands a JSON array of {start_date, end_date} second timestamps into every day of each
     * range and returns those days; as a side effect it also appends days to the bookedDates
     * field.
     */
    private ArrayList parseBookedDates(String bookedDatesTimestamp) {

        ArrayList datesBetween = new ArrayList();

        try {
            JSONArray jsonArray = new JSONArray(bookedDatesTimestamp);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String checkIn, checkOut;
                checkIn = (JsonUtils.getString(jsonObject, "start_date"));
                checkOut = (JsonUtils.getString(jsonObject, "end_date"));

                // Both ends go through toDate and dateFormat, so each range is reduced to day
                // strings before MeetDocApplication.getDatesBetween expands it into Dates.
                datesBetween.addAll(MeetDocApplication.getDatesBetween(dateFormat.format(toDate(Long.parseLong(checkIn))), dateFormat.format(toDate(Long.parseLong(checkOut)))));

                // Each Date is cut to whole seconds and rebuilt with toDate, so the stored values
                // carry 0 milliseconds; the loop walks the whole list gathered so far.
                for (int j = 0; j < datesBetween.size(); j++) {
                    long seconds = ((Date) datesBetween.get(j)).getTime() / 1000;
                    bookedDates.add(toDate(seconds));
                }

            }

        } catch (JSONException | NullPointerException exception) {
            exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return datesBetween;
    }

    /**
     * Fills blockedDates, availableDates and availableDatePrices from a JSON array of ranges, each
     * with start_date, end_date, a status and a price.
     */
    private void parseAvailability(String availability) {

        try {
            JSONArray jsonArray = new JSONArray(availability);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String checkIn, checkOut;
                checkIn = (JsonUtils.getString(jsonObject, "start_date"));
                checkOut = (JsonUtils.getString(jsonObject, "end_date"));

                List datesBetween = new ArrayList();
                // Each range is expanded to single days the same way as in parseBookedDates.
                datesBetween.addAll(MeetDocApplication.getDatesBetween(dateFormat.format(toDate(Long.parseLong(checkIn))), dateFormat.format(toDate(Long.parseLong(checkOut)))));


                for (int j = 0; j < datesBetween.size(); j++) {

                    // Each day is normalized to the start of its UTC day, the same form
                    // onDateSelected and the submit handler use, so Date.equals and the seconds
                    // comparison there can match.
                    long seconds = MeetDocApplication.getUtcDayStartSeconds((Date) datesBetween.get(j));

                    // The status is compared without case, so "blocked" also blocks; any other
                    // value, including empty, counts as available.
                    if (JsonUtils.getString(jsonObject, AppConstants.AVAILABILITY_STATUS_KEY).equalsIgnoreCase("Blocked")) {
                        blockedDates.add(toDate(seconds));
                    } else {
                        availableDates.add(toDate(seconds));

                        HashMap<String, String> item = new HashMap<String, String>();
                        // Seconds are stored as text, and submit parses them back to a long for
                        // matching.
                        item.put("date", String.valueOf(seconds));
                        item.put("price", JsonUtils.getString(jsonObject, "price"));

                        availableDatePrices.add(item);

                    }
                }

            }
        } catch (JSONException | NullPointerException exception) {
            exception.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows reservations with two view types: 1 for a reservation row and 2 for a null entry drawn
     * with the empty layout.
     */
    public class ReservationAdapter extends RecyclerView.Adapter {

        private Context context;
        ArrayList reservations, calendarListings;

        public class ReservationViewHolder extends RecyclerView.ViewHolder {

            ImageView listingImage, guestImage;
            TextView guestName, stayDates, address, statusText, claimButton;
            RelativeLayout claimLayout, proceedLayout;

            public ReservationViewHolder(View itemView) {
                super(itemView);

                listingImage = (ImageView) itemView.findViewById(R.id.listing_image);
                guestName = (TextView) itemView.findViewById(R.id.guest_name);
                stayDates = (TextView) itemView.findViewById(R.id.stay_dates);
                address = (TextView) itemView.findViewById(R.id.address);
                statusText = (TextView) itemView.findViewById(R.id.primary_text);
                claimButton = (TextView) itemView.findViewById(R.id.claim_button);
                guestImage = (ImageView) itemView.findViewById(R.id.guest_image);
                claimLayout = (RelativeLayout) itemView.findViewById(R.id.claim_layout);
                proceedLayout = (RelativeLayout) itemView.findViewById(R.id.proceed_layout);

                claimButton.setOnClickListener(view -> onClaimClicked(view));
                proceedLayout.setOnClickListener(view -> onProceedClicked(view));

            }

            /**
             * Shows the shared progress dialog, which changeReservationStatus dismisses on success
             * or error, and asks the server to mark this row claimed.
             */
            private void onClaimClicked(View view) {

                MeetDocApplication.disableViewTemporarily(claimButton);
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                progressDialog.show();
                // The row's order_id is sent as the request's id, and the position is passed so
                // the response can update this row.
                changeReservationStatus("claim", getAdapterPosition(), (String) ((HashMap) reservations.get(getAdapterPosition())).get("order_id"), "claimed");

            }

            private void onProceedClicked(View view) {

                MeetDocApplication.disableViewTemporarily(proceedLayout);
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                // Only rows whose block field is "no" can proceed; others get a toast. The size
                // check covers a list that has been emptied.
                if (reservations.size() > 0 && ((String) ((HashMap) reservations.get(getAdapterPosition())).get("block")).equalsIgnoreCase("no")) {

                    // Set before launching, so onResume reloads listings and reservations when the
                    // payment screen returns.
                    returningFromStatus = true;


                    Intent intent = new Intent(getContext(), ProceedToPay.class);
                    intent.putExtra("from", TAG);
                    intent.putExtra("id", ((String) ((HashMap) reservations.get(getAdapterPosition())).get("id")));
                    intent.putExtra("order_id", ((String) ((HashMap) reservations.get(getAdapterPosition())).get("order_id")));
                    intent.putExtra("status", (String) ((HashMap) reservations.get(getAdapterPosition())).get("status"));
                    startActivity(intent);

                } else {
                    MeetDocApplication.showToast(getContext(), getString(R.string.review_details_wrong));
                }

            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {


            public EmptyViewHolder(View itemView) {
                super(itemView);


            }

        }

        public ReservationAdapter(Context context, ArrayList reservations, ArrayList listings) {

            this.context = context;
            this.reservations = reservations;
            this.calendarListings = listings;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry gets type 2 and any other entry type 1; onCreateViewHolder handles only
            // these two.
            return reservations.get(position) == null ? 2 : 1;
        }

        @Override

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            if (viewType == 2) {

                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.each_empty_recycler, parent, false);
                holder = new EmptyViewHolder(itemView);

            } else if (viewType == 1) {

                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.each_reservation, parent, false);
                holder = new ReservationViewHolder(itemView);

            }

            // null would be returned only for a type other than 1 or 2, which getItemViewType does
            // not produce.
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {

            if (h instanceof ReservationViewHolder) {

                ReservationViewHolder holder = (ReservationViewHolder) h;

                try {

                    HashMap item = (HashMap) reservations.get(position);
                    // fit() with centerCrop() resizes the image to the view's measured size and
                    // crops the overflow.
                    Picasso.get().load((String) item.get("list_image")).fit().centerCrop().into(holder.listingImage);
                    holder.guestName.setText((String) item.get("guest_name"));
                    holder.address.setText((String) item.get("address"));
                    holder.statusText.setText(MeetDocApplication.localizeValue(context, (String) item.get("status"), "status"));
                    Picasso.get().load((String) item.get("guest_image")).into(holder.guestImage);

                    // check_in and check_out are second timestamps formatted in UTC; "perhour"
                    // rows show only the check-out time, other rows its full date.
                    if (((String) item.get("duration_type")).equals("perhour")) {

                        holder.stayDates.setText(MeetDocApplication.formatUtc(Long.parseLong((String) item.get("check_in")), "MMM dd, yyyy hh:mm aa") +
                                " - " + MeetDocApplication.formatUtc(Long.parseLong((String) item.get("check_out")), "hh:mm aa") + " " + getString(R.string.hours));
                    } else {

                        holder.stayDates.setText(MeetDocApplication.formatUtc(Long.parseLong((String) item.get("check_in")), "MMM dd, yyyy hh:mm aa") +
                                " - " + MeetDocApplication.formatUtc(Long.parseLong((String) item.get("check_out")), "MMM dd, yyyy hh:mm aa") +
                                " " + getString(R.string.hours));
                    }

                    // The claim layout appears only when enable_claim is "true" and the status is
                    // not claimed in any case. After a successful claim the row holds status
                    // "claimed" and enable_claim "false", so the rebind hides it.
                    if ((((String) item.get("enable_claim")).equalsIgnoreCase("true")) && !((String) item.get("status")).equalsIgnoreCase("Claimed")) {

                        holder.claimLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.claimLayout.setVisibility(View.GONE);    // a claimed stay takes its claim button away
                    }

                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }


        @Override
        public int getItemCount() {
            return reservations.size();
        }


    }

    /**
     * Posts a status change for one reservation: order is the action sent as "status", and status
     * is the local value written into the row on success.
     */
    private void changeReservationStatus(String order, final int reservationPosition, final String reservationId, String status) {

        final String orderString = order;
        final String statusString = status;

        Request updateStatus = new StringRequest(Request.Method.POST, "https://backend.example/japi/php/changereservestatus",
                response -> {

                    try {
                        // Dismissed first, so the dialog closes even if the response cannot be
                        // parsed.
                        progressDialog.dismiss();

                        JSONObject result = new JSONObject(response);
                        AppLog.debug("Response", "response==" + result);

                        String str_status = JsonUtils.getString(result, "status");
                        String message = JsonUtils.getString(result, "message");


                        // On "true" the row at the captured position gets the new status and
                        // enable_claim "false", which onBindViewHolder reads to hide the claim
                        // layout; "false" only shows the server's message.
                        if (str_status.equalsIgnoreCase("true")) {
                            ((HashMap) reservations.get(reservationPosition)).put("status", statusString);
                            ((HashMap) reservations.get(reservationPosition)).remove("enable_claim");
                            ((HashMap) reservations.get(reservationPosition)).put("enable_claim", "false");
                            reservationAdapter.notifyItemChanged(reservationPosition);

                            reservationAdapter.notifyDataSetChanged();

                            MeetDocApplication.showToast(getContext(), JsonUtils.getString(result, "message"));

                        } else if (str_status.equalsIgnoreCase("false")) {
                            MeetDocApplication.showToast(getContext(), JsonUtils.getString(result, "message"));

                        } else if (str_status.equalsIgnoreCase("error")) {

                            // The error dialog is shown only if the shared message dialog is not
                            // already up.
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                MeetDocApplication.showMessageDialog(getContext(), JsonUtils.getString(result, "message"));
                            }

                        }
                    } catch (JSONException | NullPointerException exception) {
                        exception.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> progressDialog.dismiss()) {

            @Override
            public Map getHeaders() {

                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("user_id", SessionManager.getUserId());
                params.put("status", orderString);
                params.put("id", reservationId);

                Log.d(TAG, "claim: " + params);

                return params;
            }
        };

        // Same 20-second, no-retry policy as the other requests, so a failed claim is not
        // repeated.
        updateStatus.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, 1));
        MeetDocApplication.getInstance().addRequestChecked(updateStatus);// Adding request to request queue

    }


    /**
     * Turns epoch seconds into a Date by multiplying by 1000; for example, 86400 gives one day
     * after the epoch. The result is a java.sql.Date, whose equals comes from java.util.Date and
     * compares milliseconds, so it matches any Date for the same instant.
     */
    public static Date toDate(long timestamp) {
        try {

            java.sql.Date ts = new java.sql.Date(timestamp * 1000);

            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");


            return ts;
        } catch (Exception e) {
        }
        // Reached only if building the date throws; callers would then store or compare null.
        return null;
    }

    /**
     * Resets paging, empties the shared reservations list at once, and refetches listings;
     * reservations return only through loadCalendars calling loadReservations(0).
     */
    public void reloadData() {

        scrollListener.resetState();

        reservations.clear();
        reservationAdapter.notifyDataSetChanged();
        loadCalendars();
    }

    @Override
    public void onDialogDismissed(DialogInterface dialog) {

        // Remove dialog from fragment list
        getFragmentManager().beginTransaction()
                .remove(calendarDialog)
                .commitAllowingStateLoss();
    }

    @Override
    public void onRefresh() {

        reloadData();
    }

    /**
     * Builds and shows the day-picking dialog for one listing: it reloads booked, blocked and
     * available days from the listing's JSON, sets bounds and colors, and installs a listener that
     * tracks picks in selectedDates and on submit sends each day's status and price to
     * CalendarStatusActivity.
     */
    public void openCalendar(HashMap listing) {
        Log.d(TAG, "HashMap: " + listing);

        if (listing.get("booked_dates") != null && !((String) listing.get("booked_dates")).equals("")) {
            // The returned list replaces the bookedDates field; the earlier list also received
            // these days as a side effect of the parse.
            bookedDates = parseBookedDates((String) listing.get("booked_dates"));
        } else {
            bookedDates.clear();
        }


        // The three availability lists are cleared in both branches, so days from the previously
        // opened listing do not carry over.
        if (listing.get(AppConstants.CALENDAR_KEY) != null && !((String) listing.get(AppConstants.CALENDAR_KEY)).equals("")) {

            blockedDates.clear();
            availableDates.clear();
            availableDatePrices.clear();
            parseAvailability((String) listing.get(AppConstants.CALENDAR_KEY));
        } else {

            blockedDates.clear();
            availableDates.clear();
            availableDatePrices.clear();
        }

        // A separate GMT calendar for today: the dialog starts on its month (1-based, hence the
        // +1), and the listener below compares against this same local object.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(gmtZone);
        calendarDialog = CalendarDialogFragment.newInstance("Select a date", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));

        pendingStart = null;
        pendingEnd = null;

        // Set min and max date
        calendarDialog.setMinDate(minDate);
        calendarDialog.setMaxDate(maxDate);

        AppLog.debug("bookedDates", "bookedDates==" + bookedDates);
        // Disable booked dates
        calendarDialog.setDisabledDates(bookedDates);

        final Map disabled = new HashMap();
        final Map blocked = new HashMap();

        // Color available dates
        if (!availableDates.isEmpty()) {
            // Available days get a distinct text color only; they stay selectable like any other
            // day.
            for (int i = 0; i < availableDates.size(); i++) {
                calendarDialog.setTextColorForDate(getResources().getColor(R.color.available_date), (Date) availableDates.get(i));
            }
        }

        // Picks start empty each time the dialog opens.
        selectedDates.clear();

        if (rangeStart != null && rangeEnd != null) {
            pendingStart = rangeStart;
            pendingEnd = rangeEnd;

            selectedDates.add(rangeStart);
            selectedDates.add(rangeEnd);

            for (int i = 0; i < selectedDates.size(); i++) {

                disabled.put((Date) selectedDates.get(i), getResources().getDrawable(R.drawable.selected_date));
            }

            calendarDialog.setSelectedDates(rangeStart, rangeEnd);
            calendarDialog.setBackgroundForDates(disabled);
        } else if (rangeStart != null) {
            pendingStart = rangeStart;
            selectedDates.add(rangeStart);
        }

        Log.d(TAG, "blockedDates: " + blockedDates);
        // Blocked days get the blocked background before the dialog is shown.
        if (blockedDates.size() != 0) {
            markBlockedDates(blocked);
        }

        calendarDialog.refreshView();

        // Setup listener
        calendarDialog.setCalendarListener(new CalendarListener() {

            // Runs once the dialog's views exist, so only here can its arrows and buttons be
            // fetched and wired. Swipe is turned off so months change only through the arrows,
            // whose visibility onMonthChanged controls.
            @Override
            public void onCalendarReady() {
                super.onCalendarReady();

                calendarDialog.setSwipeEnabled(false);

                prevArrow = calendarDialog.getPrevArrow();
                nextArrow = calendarDialog.getNextArrow();
                closeButton = calendarDialog.getCloseButton();
                clearButton = calendarDialog.getClearButton();
                topLabel = calendarDialog.getTitleView();
                clearLabel = calendarDialog.getClearLabel();
                hintLabel = calendarDialog.getHintLabel();
                weekHeaderLayout = calendarDialog.getWeekHeaderLayout();
                submitButton = calendarDialog.getSubmitButton();

                // In an Arabic locale the arrows are turned 180 degrees to point the other way.
                if (MeetDocApplication.isArabicLocale(getContext())) {
                    prevArrow.setRotation(180);
                    nextArrow.setRotation(180);

                } else {

                    prevArrow.setRotation(0);
                    nextArrow.setRotation(0);
                }

                topLabel.setVisibility(View.GONE);
                weekHeaderLayout.setVisibility(View.GONE);

                // Submit may be absent from the dialog's layout, so it is wired only when present.
                if (submitButton != null)
                    submitButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Each picked Date becomes its UTC day-start seconds, the same form as
                            // parseAvailability's entries, so the matches below compare like
                            // values.
                            for (int i = 0; i < selectedDates.size(); i++) {
                                selectedTimestamps.add(MeetDocApplication.getUtcDayStartSeconds((Date) selectedDates.get(i)));
                            }

                            for (int i = 0; i < selectedTimestamps.size(); i++) {
                                // Each day starts as "default" at the listing's base price unless
                                // a rule below matches.
                                String status = "default";

                                String price = (String) listing.get("price");
                                HashMap selectedDateStatus = new HashMap();
                                selectedDateStatus.put("date", String.valueOf(selectedTimestamps.get(i)));

                                // Without calendar data on the listing, every picked day keeps the
                                // default status and base price.
                                if (listing.get(AppConstants.CALENDAR_KEY) != null && !((String) listing.get(AppConstants.CALENDAR_KEY)).equals("")) {
                                    if (!blockedDates.isEmpty()) {

                                        for (int k = 0; k < blockedDates.size(); k++) {

                                            // The first blocked day that matches decides, and the
                                            // search stops there.
                                            if ((Long) selectedTimestamps.get(i) == MeetDocApplication.getUtcDayStartSeconds((Date) blockedDates.get(k))) {
                                                status = "blocked";

                                                break;
                                            }
                                        }
                                    }

                                    // Blocked days skip the price lookup, so a day found in both
                                    // lists stays blocked at the base price.
                                    if (!availableDatePrices.isEmpty() && !status.equals("blocked")) {

                                        for (int k = 0; k < availableDatePrices.size(); k++) {

                                            // Long.parseLong gives a primitive long, so ==
                                            // compares numbers rather than Long objects. A match
                                            // replaces the price: a listing priced "100" with an
                                            // entry of "80" for that day gives status available
                                            // and price 80.
                                            if ((Long) selectedTimestamps.get(i) == Long.parseLong((String) ((HashMap) availableDatePrices.get(k)).get("date"))) {
                                                price = (String) ((HashMap) availableDatePrices.get(k)).get("price");
                                                status = "available";

                                                break;
                                            }
                                        }
                                    }

                                }

                                selectedDateStatus.put(AppConstants.DATE_STATUS_KEY, status);
                                selectedDateStatus.put("price", price);
                                selectedDateStatuses.add(selectedDateStatus);
                            }

                            // Set before launching so that onResume reloads data when
                            // CalendarStatusActivity returns.
                            returningFromStatus = true;

                            Intent calendarStatusIntent = new Intent(getContext(), CalendarStatusActivity.class);
                            calendarStatusIntent.putExtra("listings", listing);
                            calendarStatusIntent.putExtra(AppConstants.CALENDAR_KEY, new ArrayList(selectedDateStatuses));   // a copy: the list is cleared right after

                            // Picking state is cleared before the dialog closes, so the next
                            // openCalendar starts empty.
                            pendingStart = null;
                            pendingEnd = null;

                            blockedDates.clear();
                            availableDates.clear();
                            selectedDates.clear();
                            selectedTimestamps.clear();

                            calendarDialog.dismiss();

                            startActivity(calendarStatusIntent);
                            // Safe to clear only because the intent holds its own copy of the
                            // list.
                            selectedDateStatuses.clear();

                        }
                    });

                // The dialog opens on the current month, so there is nothing earlier to go back
                // to.
                prevArrow.setVisibility(View.INVISIBLE);

                if (closeButton != null) {
                    // Closing discards all picks and launches nothing.
                    closeButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            pendingStart = null;
                            pendingEnd = null;
                            blockedDates.clear();
                            availableDates.clear();
                            selectedDates.clear();
                            selectedTimestamps.clear();
                            selectedDateStatuses.clear();
                            calendarDialog.dismiss();
                        }
                    });
                }

                if (clearButton != null) {
                    clearButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The dialog's own selection and the picks tracked here are both
                            // cleared, and the labels return to asking for a start date.
                            calendarDialog.clearDates(selectedDates);
                            calendarDialog.clearSelection();

                            selectedDates.clear();
                            pendingStart = null;
                            pendingEnd = null;
                            calendarDialog.refreshView();

                            clearLabel.setText(getString(R.string.clear));
                            hintLabel.setText(getString(R.string.select_start_date));

                        }
                    });
                }
            }

            @Override
            public void onMonthChanged(int month, int year) {
                super.onMonthChanged(month, year);
                // currentMonth now holds the dialog's 1-based month, not the 0-based value set in
                // onActivityCreated.
                currentMonth = month;

                if (prevArrow != null) {
                    if (month == calendar.get(Calendar.MONTH) + 1 && year == calendar.get(Calendar.YEAR)) {
                        prevArrow.setVisibility(View.INVISIBLE);
                    } else {
                        prevArrow.setVisibility(View.VISIBLE);
                    }
                }


                if (nextArrow != null) {
                    if (month == calendar.get(Calendar.MONTH) + 1 && year == calendar.get(Calendar.YEAR) + 1) {
                        nextArrow.setVisibility(View.INVISIBLE);
                    } else {
                        nextArrow.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onDateSelected(Date date, View view) {
                // dtSec is the tapped day in the form stored in blockedDates, so contains can find
                // it; the raw date is what the dialog and selectedDates use.
                long seconds = MeetDocApplication.getUtcDayStartSeconds(date);
                Date dtSec = toDate(seconds);

                // First pick: any leftover dialog selection is cleared and submit appears.
                if ((selectedDates.isEmpty())) {
                    calendarDialog.clearSelection();
                    submitButton.setVisibility(View.VISIBLE);
                    calendarDialog.selectDate(date);
                    selectedDates.add(date);

                    if (blockedDates.contains(dtSec)) {
                        calendarDialog.clearBlockedBackground(date);
                    }

                    calendarDialog.setBackgroundForDate(getResources().getDrawable(R.drawable.selected_date), date);
                } else {

                    // Tapping a picked day again unpicks it and puts the blocked background back
                    // if the day is blocked; submit hides once nothing is left.
                    if (selectedDates.contains(date)) {
                        selectedDates.remove(date);
                        calendarDialog.deselectDate(date);
                        calendarDialog.clearBackgroundForDate(date);

                        if (blockedDates.contains(dtSec)) {
                            calendarDialog.setBlockedBackgroundForDate(getResources().getDrawable(CalendarDrawableRes.blocked_background), date);

                        }

                        if (selectedDates.isEmpty()) {
                            submitButton.setVisibility(View.GONE);
                        }
                    } else {

                        // Any further day is added, with no limit on how many days can be picked.
                        selectedDates.add(date);

                        if (blockedDates.contains(dtSec)) {
                            calendarDialog.clearBlockedBackground(date);

                        }

                        calendarDialog.selectDate(date);
                        calendarDialog.setBackgroundForDate(getResources().getDrawable(R.drawable.selected_date), date);

                    }

                }

                // One redraw after every tap shows the changed backgrounds.
                calendarDialog.refreshView();
            }
        });
        // Shown under a fixed tag; onDialogDismissed later removes the fragment held in
        // calendarDialog.
        calendarDialog.show(getFragmentManager(), "CALDROID_DIALOG_FRAGMENT");

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the day of week of the 1st of the given month as text, "1" for Sunday to "7" for
     * Saturday. The day argument is overwritten by 1 before reading, so its value does not matter,
     * and since DAY_OF_WEEK is always 1 to 7 the default branch is not reached.
     */
    public String getFirstDayOfWeek(int day, int month, int year) {
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "4";
            case 5:
                return "5";
            case 6:
                return "6";
            case 7:
                return "7";
            default:
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Thread.setDefaultUncaughtExceptionHandler is process-wide, so this replaces the handler
        // for every thread each time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this.getActivity()));

        View rootView = inflater.inflate(R.layout.fragment_host_calendar, container, false);

        Log.i("trip_main_layout", "trip_main_layout: onCreateView");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only after a screen launched from here returns, and clears the flag first so
        // later resumes do not reload again.
        if (returningFromStatus) {
            AppLog.debug("onresume", "onresume");

            returningFromStatus = false;

            reloadData();
        }

    }
}
