/*
 * Shows a paged list of listings from either a filtered search or a fixed-type search (traverse,
 * featured, recent), with chips that open the search screen, the filter screen, a date-range
 * picker and a map. onActivityCreated wires the views, picks the request kind from the arguments
 * and fetches page 0. Later pages come from the scroll listener, and pull-to-refresh or onResume
 * reload page 0; both go through requestSearch and requestTypeSearch. Their Volley request classes
 * post a UI task that may append a null loading row before the call, and each response drops that
 * row, appends the parsed rows to the static results list and sets hasMore so the next page is
 * asked for only after a full page. The static fields (results, adapter, searchParams, searchType,
 * resultCount) are read directly by the request classes and outlive a single fragment instance.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.CustomRatingBar;
import com.squareup.picasso.Picasso;

import app.parse.ApiResponseParser;
import app.parse.AppConfig;
import app.util.AppLog;
import util.SessionManager;
import chat.DividerItemDecoration;
import chat.EndlessScrollListener;

import com.roomorama.caldroid.BookingDialogCallback;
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

public class SearchFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BookingDialogCallback, FragmentManager.OnBackStackChangedListener {

    public static String LOG_TAG = "SearchFragment";
    TextView titleText, dateText, filterText;
    ImageView arrowIcon, mapIcon;
    CardView searchCard;

    /**
     * Last month number reported by the calendar's onChangeMonth.
     */
    int displayedMonth;
    /**
     * Static so the request classes and the adapter can read them: title fills the header bar,
     * resultCount comes from the page-0 response and feeds the list header, and searchType selects
     * the fixed-type search, empty for a filtered search.
     */
    public static String title = "", resultCount = "", searchType = "";
    public static boolean pendingReload;
    Display display;
    /**
     * Photo height for every listing row: the value 220 passed through MeetDocApplication.toPixels
     * once in onActivityCreated.
     */
    private int imageHeight;
    /**
     * Static because SearchRequestTask and TypeSearchRequestTask notify it directly; each instance
     * reassigns it in setupRecyclerView.
     */
    public static SearchAdapter adapter;

    /**
     * Filters merged into every general search body by SearchRequest and forwarded to the search
     * and filter screens; check_in and check_out hold epoch seconds as strings.
     */
    public static HashMap searchParams = new HashMap();
    /**
     * Shared backing list of the adapter: parsed listing maps plus, while a page loads, a trailing
     * null that renders as the loading row.
     */
    public static ArrayList results = new ArrayList();
    /**
     * Set when a listing is opened, so onResume reloads page 0 on return.
     */
    public static boolean resumeRefresh = false;

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    EndlessScrollListener scrollListener;
    LinearLayoutManager layoutManager;

    Bundle arguments;

    /**
     * Parameters handed to the map screen: the request tasks store the endpoint, search kind and
     * filters on the first page, and the general search response adds result_count.
     */
    HashMap requestParams = new HashMap();
    CaldroidFragment calendarDialog;
    TextView clearLabel;
    /**
     * Picker bounds, today through one year later, set in openDatePicker.
     */
    Date maxDate, minDate;
    TextView checkInText, checkOutText;
    /**
     * Dates picked in the calendar: empty, one check-in, or check-in then check-out once a range
     * is complete.
     */
    ArrayList selectedDates = new ArrayList();
    /**
     * True only after a response returned a full page; onLoadMore clears it before asking, so one
     * page is requested at a time.
     */
    boolean hasMore = false;
    Date checkIn = null;
    Date checkOut = null;
    /**
     * Scratch map from date to range background, filled and emptied inside highlightDateRange.
     */
    Map dateDrawables = new HashMap();
    ImageView prevMonthButton, nextMonthButton, closeButton;
    TextView resetButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(ResourceIds2.swipeRefresh);
        searchCard = (CardView) getView().findViewById(ResourceIds2.searchCard);
        filterText = (TextView) getView().findViewById(ResourceIds2.filterButton);
        dateText = (TextView) getView().findViewById(ResourceIds2.dateButton);
        titleText = (TextView) getView().findViewById(ResourceIds2.titleText);
        arrowIcon = (ImageView) getView().findViewById(ResourceIds2.arrowIcon);
        recyclerView = (RecyclerView) getView().findViewById(ResourceIds2.resultList);
        mapIcon = (ImageView) getView().findViewById(ResourceIds2.mapIcon);
        // Turns the arrow half a turn for the Arabic locale so it points the right-to-left way.
        arrowIcon.setRotation(MeetDocApplication.isArabicLocale(getContext()) ? 180 : 0);

        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorIds.refreshIndicator));
        swipeRefresh.setOnRefreshListener(this);

        display = getActivity().getWindowManager().getDefaultDisplay();
        // Computed once here so each ResultHolder can size its photo without repeating the
        // conversion.
        imageHeight = MeetDocApplication.toPixels(getActivity(), 220);

        searchCard.setOnClickListener(v -> onSearchCardClick(v));
        filterText.setOnClickListener(v -> onFilterClick(v));
        dateText.setOnClickListener(v -> onDateClick(v));
        arrowIcon.setOnClickListener(v -> onArrowClick(v));
        mapIcon.setOnClickListener(v -> onMapClick(v));
        // Must run before the EndlessScrollListener is built, because that listener takes the
        // layoutManager created here.
        setupRecyclerView();
        // results is static, so rows left by an earlier instance are dropped before the first
        // request.
        results.clear();

        arguments = getArguments();
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(final int page) {
                // Skipped during pull-to-refresh and until the last response proved another page
                // may exist; clearing hasMore first stops repeat calls while this page is in
                // flight.
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    hasMore = false;
                    // General search unless a type is set that differs from
                    // MoreFilter.lastSearchQuery, the same rule onRefresh and onResume use; page
                    // becomes an offset of page × 10 in the request classes.
                    if (searchType.equalsIgnoreCase("") || MoreFilter.lastSearchQuery.equals(searchType)) {
                        requestSearch(page);
                    } else requestTypeSearch(page);

                    Log.v("offset:", "On offset" + page);

                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Paging restarts from page 0 for the new list.
        scrollListener.resetState();

        // A non-empty "type" argument selects the fixed-type search; searchType is also written to
        // MoreFilter.lastSearchQuery, which the general search sends as searchtype.
        if (arguments.get("type") != null && !arguments.getString("type").equalsIgnoreCase("")) {
            MoreFilter.lastSearchQuery = searchType = arguments.getString("type");
            requestTypeSearch(0);

            // Known types map to localized titles; any other value is shown as given.
            title = searchType.equalsIgnoreCase("traverse") ? getString(ResourceIds4.traverseTitle) :
                    searchType.equalsIgnoreCase("featured") ? getString(ResourceIds4.featuredTitle) :
                            searchType.equalsIgnoreCase("recent") ? getString(ResourceIds4.recentTitle) :
                                    searchType;
        } else {
            // With no type in play, the general search is labelled "search" in the searchtype
            // field of its body.
            if (searchType.equalsIgnoreCase(""))
                MoreFilter.lastSearchQuery = "search";

            // The arguments must carry the filter map under SEARCH_PARAMS_KEY here, since
            // containsKey is called on it right away.
            searchParams = (HashMap) getArguments().getSerializable(AppConfig.SEARCH_PARAMS_KEY);
            // A non-empty keyword becomes the title; otherwise the title falls back to the type
            // name or to the generic search title.
            if (searchParams.containsKey("search_key") && !((String) searchParams.get("search_key")).equalsIgnoreCase("")) {
                title = (String) searchParams.get("search_key");
            } else {
                title = !searchType.equalsIgnoreCase("") ? searchType.equalsIgnoreCase("traverse") ? getString(ResourceIds4.traverseTitle) :
                        searchType.equalsIgnoreCase("featured") ? getString(ResourceIds4.featuredTitle) :
                                searchType.equalsIgnoreCase("recent") ? getString(ResourceIds4.recentTitle) :
                                        searchType : getString(ResourceIds4.searchTitle);
            }
            // Chips reflect the incoming filters before page 0 is fetched.
            updateFilterLabels(searchParams);
            requestSearch(0);
        }

        titleText.setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Installs the app's handler as the default for uncaught exceptions on every thread, each
        // time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View rootView = inflater.inflate(ResourceIds3.searchMainLayout, container, false);
        AppLog.debug("search_main_layout", "search_main_layout: onCreateView");
        return rootView;
    }


    /**
     * Builds and shows the range calendar, pre-marking dates already in searchParams; the listener
     * created here drives selection, reset and apply, and apply writes check_in and check_out back
     * into searchParams and reloads page 0.
     */
    private void openDatePicker() {
        AppLog.info("openChooseDates", "openChooseDates");
        final Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based while the picker takes 1 to 12, hence the + 1.
        calendarDialog = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1, cal.get(cal.YEAR));
        cal.add(Calendar.DATE, 0);
        minDate = cal.getTime();
        // cal stays one year ahead after this, which onChangeMonth relies on when it compares
        // months.
        cal.add(Calendar.YEAR, 1);
        maxDate = cal.getTime();
        calendarDialog.setMinDate(minDate);
        calendarDialog.setMaxDate(maxDate);

        // Stored ends are epoch seconds; formatting to dd-MM-yyyy and parsing back gives local
        // midnight of each day, dropping the time of day.
        if (searchParams.containsKey("check_in") && !((String) searchParams.get("check_in")).equals("")) {
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            try {
                checkIn = formatter.parse(formatTimestamp("dd-MM-yyyy", (String) searchParams.get("check_in")));
                checkOut = formatter.parse(formatTimestamp("dd-MM-yyyy", (String) searchParams.get("check_out")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            selectedDates.add(checkIn);
            selectedDates.add(checkOut);
            highlightDateRange(checkIn, checkOut);
        }

        // The list is emptied after highlighting, so the first tap in the picker takes the empty
        // branch of onSelectDate and starts a fresh range, while checkIn and checkOut still hold
        // the old ends for clearing.
        if (!selectedDates.isEmpty()) {
            selectedDates.clear();
        }

        calendarDialog.refreshView();

        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                // Built-in arrows are turned off; the arrow buttons fetched next are shown or
                // hidden by onChangeMonth.
                calendarDialog.setShowNavigationArrows(false);

                prevMonthButton = calendarDialog.getLeftArrowButton();
                nextMonthButton = calendarDialog.getRightArrowButton();
                closeButton = calendarDialog.getCloseButton();
                resetButton = calendarDialog.getResetButton();
                // The apply button stays hidden until a range is completed or the dates are reset.
                clearLabel = calendarDialog.getApplyButton();
                checkInText = calendarDialog.getCheckInTextView();
                checkOutText = calendarDialog.getCheckOutTextView();
                clearLabel.setText(getString(ResourceIds4.calendarApply));
                clearLabel.setVisibility(View.GONE);

                if (clearLabel != null) {
                    clearLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Applies when dates were already stored or a full range is chosen;
                            // otherwise the chip returns to its default label and colours.
                            if (searchParams.containsKey("check_in") || (checkIn != null && checkOut != null)) {
                                searchParams.remove("check_in");
                                searchParams.remove("check_out");

                                // Both ends are stored as UTC day-start seconds, replacing
                                // whatever was stored before.
                                long fromMillis = MeetDocApplication.getUtcDayStartSeconds(checkIn);
                                long toMillis = MeetDocApplication.getUtcDayStartSeconds(checkOut);

                                searchParams.put("check_in", String.valueOf(fromMillis));
                                searchParams.put("check_out", String.valueOf(toMillis));

                                dateText.setBackgroundResource(DrawableIds.chipSelectedBackground);
                                dateText.setTextColor(getResources().getColor(ColorIds.chipSelectedText));

                                // Ends in the same month show one month name in the "MMM dd - dd"
                                // form; ends in different months use "MMM dd - MMM dd".
                                if (MeetDocApplication.formatLocal(Long.parseLong((String) searchParams.get("check_in")), "MMM").equalsIgnoreCase(MeetDocApplication.formatLocal(Long.parseLong((String) searchParams.get("check_out")), "MMM"))) {
                                    dateText.setText(formatTimestamp("MMM dd", (String) searchParams.get("check_in")) + " - " + formatTimestamp("dd", ((String) searchParams.get("check_out"))));
                                } else {
                                    dateText.setText(formatTimestamp("MMM dd", (String) searchParams.get("check_in")) + " - " + formatTimestamp("MMM dd", ((String) searchParams.get("check_out"))));
                                }

                            } else {
                                dateText.setText(getString(ResourceIds4.datesLabel));
                                dateText.setBackgroundResource(DrawableIds.chipBackground);

                                dateText.setTextColor(getResources().getColor(ColorIds.primary));
                            }

                            // Dismissing, clearing the list and fetching page 0 reruns the search
                            // with the new dates.
                            calendarDialog.dismiss();
                            results.clear();
                            adapter.notifyDataSetChanged();
                            requestSearch(0);

                        }
                    });
                }

                // The picker opens on the current month, the earliest allowed, so the back arrow
                // starts hidden.
                prevMonthButton.setVisibility(View.INVISIBLE);

                if (closeButton != null) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            calendarDialog.dismiss();
                        }
                    });
                }

                if (resetButton != null) {
                    resetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset empties the range, restores the placeholder labels and drops
                            // the stored dates; showing apply lets the user confirm the cleared
                            // state, which then takes the else branch of apply and resets the
                            // chip.
                            clearLabel.setVisibility(View.VISIBLE);
                            if (checkIn != null) {
                                calendarDialog.clearBackgroundDrawableForDate(checkIn);
                                calendarDialog.clearSelectedDate(checkIn);
                            }
                            if (checkOut != null) {
                                calendarDialog.clearBackgroundDrawableForDate(checkOut);
                                calendarDialog.clearSelectedDate(checkOut);
                            }
                            checkIn = null;
                            checkOut = null;
                            calendarDialog.clearTextColorForDates(selectedDates);
                            calendarDialog.clearSelectedDates();
                            selectedDates.clear();
                            calendarDialog.refreshView();
                            checkInText.setText(getString(ResourceIds4.checkInLabel));
                            checkOutText.setText(getString(ResourceIds4.checkOutLabel));
                            searchParams.remove("check_out");
                            searchParams.remove("check_in");
                        }
                    });
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                displayedMonth = month;
                if (prevMonthButton != null) {
                    // Months here are 1-based and cal sits one year ahead: opened in month m of
                    // year y, cal holds month m of y+1, so the back arrow hides at (m, y) and the
                    // forward arrow at (m, y+1), the picker's two limits.
                    if (month == cal.get(Calendar.MONTH) + 1 && year == cal.get(Calendar.YEAR) - 1) {
                        prevMonthButton.setVisibility(View.INVISIBLE);
                    } else {
                        prevMonthButton.setVisibility(View.VISIBLE);
                    }
                }

                if (nextMonthButton != null) {
                    if (month == cal.get(Calendar.MONTH) + 1 && year == cal.get(Calendar.YEAR)) {
                        nextMonthButton.setVisibility(View.INVISIBLE);
                    } else {
                        nextMonthButton.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onSelectDate(Date date, View view) {
                // Any new tap hides apply until a range is complete again.
                if (clearLabel.getVisibility() == View.VISIBLE) {
                    clearLabel.setVisibility(View.GONE);
                }

                DateFormat formatter;

                // First tap: clears leftover selection, including the ends pre-marked on opening,
                // and makes the tapped day the check-in.
                if (selectedDates.isEmpty()) {
                    calendarDialog.clearSelectedDates();

                    if (checkIn != null && checkOut != null) {
                        calendarDialog.clearSelectedDate(checkIn);
                        calendarDialog.clearSelectedDate(checkOut);
                    }

                    checkIn = date;
                    checkOut = null;

                    selectedDates.add(date);
                    calendarDialog.setSelectedDate(checkIn);
                    calendarDialog.setBackgroundDrawableForDate(getResources().getDrawable(DrawableIds.selectedDayBackground), checkIn);
                    formatter = new SimpleDateFormat("EEE dd MMM");
                } else if (selectedDates.size() > 1 && !selectedDates.contains(date)) {
                    // A complete range exists: start a new one from the tapped date
                    calendarDialog.clearSelectedDate(checkIn);
                    calendarDialog.clearSelectedDate(checkOut);

                    calendarDialog.clearSelectedDates();
                    calendarDialog.clearBackgroundDrawableForDate(checkIn);
                    calendarDialog.clearBackgroundDrawableForDate(checkOut);
                    selectedDates.clear();

                    checkIn = date;
                    checkOut = null;

                    selectedDates.add(date);
                    calendarDialog.setSelectedDate(checkIn);
                    calendarDialog.setBackgroundDrawableForDate(getResources().getDrawable(DrawableIds.selectedDayBackground), checkIn);
                    formatter = new SimpleDateFormat("EEE dd MMM");
                } else if (selectedDates.contains(date)) {
                    selectedDates.clear();

                    if (checkIn != null) {
                        calendarDialog.clearBackgroundDrawableForDate(checkIn);
                        calendarDialog.clearSelectedDate(checkIn);
                    }

                    if (checkOut != null) {
                        calendarDialog.clearBackgroundDrawableForDate(checkOut);
                        calendarDialog.clearSelectedDate(checkOut);
                    }

                    calendarDialog.clearSelectedDates();
                    clearLabel.setVisibility(View.GONE);
                    checkIn = date;
                    checkOut = null;
                    selectedDates.add(date);
                    calendarDialog.setSelectedDate(checkIn);
                    calendarDialog.setBackgroundDrawableForDate(getResources().getDrawable(DrawableIds.selectedDayBackground), checkIn);
                    formatter = new SimpleDateFormat("EEE dd MMM");
                } else {
                    // Second tap completes the range; an earlier date becomes the check-in
                    clearLabel.setVisibility(View.VISIBLE);
                    dateDrawables.clear();

                    // Example: first tap the 20th, then the 15th; the 20th is removed from the
                    // list, the 15th becomes check-in and the 20th is re-added as check-out,
                    // leaving [15th, 20th].
                    if (date.before(checkIn)) {
                        Date tmp = checkIn;
                        checkIn = date;
                        selectedDates.remove(0);
                        selectedDates.add(checkIn);
                        date = tmp;
                    }
                    checkOut = date;
                    selectedDates.add(date);

                    formatter = new SimpleDateFormat("EEE dd MMM");
                    checkInText.setText(formatter.format(checkIn));
                    checkOutText.setText(formatter.format(checkOut));

                    highlightDateRange(checkIn, checkOut);
                    calendarDialog.refreshView();
                    // Returns early so the single-day labels below do not overwrite both ends.
                    return;
                }

                // For a single chosen day only the check-in label is filled; check-out shows its
                // placeholder.
                checkInText.setText(formatter.format(checkIn));
                checkOutText.setText(getString(ResourceIds4.checkOutLabel));
                calendarDialog.refreshView();
            }
        };

        calendarDialog.setCaldroidListener(listener);
        calendarDialog.show(getChildFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Formats epoch seconds held in a string with the given SimpleDateFormat pattern in the
     * default zone; a null or non-numeric string, or a bad pattern, returns null. Example: "90"
     * becomes 90000 ms before formatting.
     */
    public static String formatTimestamp(String format, String timestamp) {
        try {
            long number = Long.parseLong(timestamp) * 1000; // Timestamp to milliseconds
            java.sql.Date date = new java.sql.Date(number);
            DateFormat formatter = new SimpleDateFormat(format);

            return formatter.format(date);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onBackStackChanged() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Removes the calendar from the fragment manager when it is dismissed;
        // commitAllowingStateLoss lets the removal go through even after the state has been saved.
        getFragmentManager().beginTransaction().remove(calendarDialog).commitAllowingStateLoss();
    }

    /**
     * Posts a general search for the given page; SearchRequest adds the auth header, offset and
     * filters, and posts SearchRequestTask, which may append a null loading row before the
     * response arrives.
     */
    private void requestSearch(final int mOffset) {
        StringRequest postRequest = new SearchRequest(SearchFragment.this,
                Request.Method.POST, "https://api.example/japi/php/search",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(LOG_TAG, "search+onResponse: " + response);
                        recyclerView.setVisibility(View.VISIBLE);
                        swipeRefresh.setEnabled(true);

                        // Drops the loading row that SearchRequestTask appends, which it does only
                        // when a full page is already listed.
                        if (results.size() >= AppConfig.PAGE_SIZE && results.get(results.size() - 1) == null) {
                            results.remove(results.size() - 1);
                            adapter.notifyItemRemoved(results.size() + 1);
                        }

                        // A pull-to-refresh replaces the list rather than appending to it.
                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            results.clear();

                            swipeRefresh.setRefreshing(false);
                        }

                        ApiResponseParser parser = new ApiResponseParser(getActivity());
                        ArrayList result = new ArrayList();
                        result.addAll(parser.parseListings(response, "search"));
                        results.addAll(result);
                        adapter.notifyDataSetChanged();

                        // Only the first page's total is used; it is also stored for the map
                        // screen.
                        if (mOffset == 0) {
                            resultCount = parser.getResultCount();
                            scrollListener.resetState();
                            requestParams.put("result_count", resultCount);
                            // The header was bound before the count arrived.
                            adapter.notifyItemChanged(0);
                        }

                        // A full page of 10 may have a next one; an empty or short page is the last.
                        hasMore = result.size() == 10;

                        // Loading is cleared only after a full page; after a short page hasMore is
                        // false as well, so onLoadMore requests nothing more.
                        if (scrollListener != null && result.size() >= AppConfig.PAGE_SIZE)
                            scrollListener.setLoading(false);

                        // The map button is shown only while the list has rows.
                        if (results.size() == 0)
                            mapIcon.setVisibility(View.GONE);
                        else mapIcon.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.error("Login Error", "Error: " + error.getMessage());

                        // Stops the spinner and re-enables pull-to-refresh, which the request task
                        // disables on an empty-list load.
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                    }

                }, mOffset);

        // Volley's DefaultRetryPolicy with a 20000 ms timeout and 0 retries, so a slow search
        // fails once instead of being sent again.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addRequestChecked(postRequest);

    }

    @Override
    public void onRefresh() {
        // Same choice of request as onLoadMore; the response clears the list because the spinner
        // is showing.
        scrollListener.resetState();
        if (!searchType.equalsIgnoreCase("") && !MoreFilter.lastSearchQuery.equals(searchType))
            requestTypeSearch(0);
        else requestSearch(0);
    }

    /**
     * Fetches a page of the fixed type in searchType through TypeSearchRequest; handling mirrors
     * requestSearch, except that rows are parsed only for the three known types and the count is
     * not copied into requestParams.
     */
    private void requestTypeSearch(final int mOffset) {
        StringRequest postRequest = new TypeSearchRequest(SearchFragment.this,
                Request.Method.POST, "https://api.example/japi/php/typesearch",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(LOG_TAG, "type+onResponse: " + response);
                        recyclerView.setVisibility(View.VISIBLE);
                        swipeRefresh.setEnabled(true);

                        if (results.size() >= AppConfig.PAGE_SIZE && results.get(results.size() - 1) == null) {
                            results.remove(results.size() - 1);
                            adapter.notifyItemRemoved(results.size() + 1);
                        }

                        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                            results.clear();
                            swipeRefresh.setRefreshing(false);
                        }

                        ApiResponseParser parser = new ApiResponseParser(getActivity());
                        ArrayList result = new ArrayList();
                        // Any other type leaves result empty, so the page adds nothing and hasMore
                        // becomes false.
                        if (searchType.equalsIgnoreCase("traverse"))
                            result.addAll(parser.parseListings(response, "traverse"));
                        else if (searchType.equalsIgnoreCase("featured"))
                            result.addAll(parser.parseListings(response, "featured"));
                        else if (searchType.equalsIgnoreCase("recent"))
                            result.addAll(parser.parseListings(response, "recent"));

                        if (mOffset == 0) {
                            resultCount = parser.getResultCount();
                            scrollListener.resetState();
                        }
                        results.addAll(result);
                        adapter.notifyDataSetChanged();

                        // Same page rule as requestSearch: fewer than 10 rows marks the last page.
                        hasMore = result.size() < 10 ? false : true;

                        if (scrollListener != null && result.size() >= AppConfig.PAGE_SIZE)
                            scrollListener.setLoading(false);

                        if (results.size() == 0)
                            mapIcon.setVisibility(View.GONE);
                        else mapIcon.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(true);
                    }
                }, mOffset);

        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addRequestChecked(postRequest);

    }

    private void onSearchCardClick(View v) {
        MeetDocApplication.disableViewTemporarily(searchCard);
        Intent intent = new Intent(getActivity(), SearchView.class);
        // Passes the current filters so the search screen starts from them.
        intent.putExtra(AppConfig.SEARCH_PARAMS_KEY, searchParams);

        startActivity(intent);
    }

    private void onFilterClick(View v) {
        MeetDocApplication.disableViewTemporarily(filterText);
        Intent intent = new Intent(getActivity(), MoreFilter.class);
        intent.putExtra("query", "");
        intent.putExtra(AppConfig.SEARCH_PARAMS_KEY, searchParams);

        startActivity(intent);
    }

    private void onDateClick(View v) {
        MeetDocApplication.disableViewTemporarily(dateText);
        openDatePicker();
    }

    private void onArrowClick(View v) {
        MeetDocApplication.disableViewTemporarily(arrowIcon);
    }

    private void onMapClick(View v) {
        MeetDocApplication.disableViewTemporarily(mapIcon);
        Intent intent = new Intent(getActivity(), SearchMap.class);
        intent.putExtra("query", "");
        // The map gets requestParams, not searchParams, so it sees the endpoint, search kind and
        // count recorded for this list.
        intent.putExtra(AppConfig.SEARCH_PARAMS_KEY, requestParams);

        startActivity(intent);
    }

    /**
     * Gives the first selected date a start cap, the last an end cap and any between a solid fill,
     * then marks the range from startDate to endDate in the calendar; the lists built in this
     * fragment hold two dates, so only the two caps are assigned.
     */
    private void highlightDateRange(Date startDate, Date endDate) {
        // The rounded range ends swap sides in right-to-left layouts
        boolean rightToLeft = MeetDocApplication.isArabicLocale(getContext());
        for (int index = 0; index < selectedDates.size(); index++) {
            Drawable drawable;
            if (index == 0) {
                drawable = getResources().getDrawable(rightToLeft ? DrawableIds.rangeRightCap : DrawableIds.rangeLeftCap);
            } else if (index != selectedDates.size() - 1) {
                drawable = new ColorDrawable(getResources().getColor(ColorIds.primary));
            } else {
                drawable = getResources().getDrawable(rightToLeft ? DrawableIds.rangeLeftCap : DrawableIds.rangeRightCap);
            }
            dateDrawables.put(selectedDates.get(index), drawable);
        }

        calendarDialog.refreshView();
        calendarDialog.setSelectedDates(startDate, endDate);
        calendarDialog.setBackgroundDrawableForDates(dateDrawables);
        dateDrawables.clear();
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DimenIds.listDivider);
        recyclerView.addItemDecoration(divider);
        // The adapter wraps the static results list itself, so changes to results show up after
        // the notify calls.
        adapter = new SearchAdapter(getActivity(), results);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Marks the date chip when check_in is non-empty and the filter chip when KEY_FILTER_COUNT is
     * non-zero; a count of "3" gives the filters label followed by " 3", and a missing count is
     * taken as 0, leaving that chip unchanged. The count must be a numeric string.
     */
    private void updateFilterLabels(HashMap params) {
        int totalCount = params.containsKey(AppConfig.KEY_FILTER_COUNT) ?
                Integer.parseInt((String) params.get(AppConfig.KEY_FILTER_COUNT)) : 0;

        if (params.containsKey("check_in") && !((String) params.get("check_in")).equals("")) {
            dateText.setBackgroundResource(DrawableIds.chipSelectedBackground);
            dateText.setTextColor(getResources().getColor(ColorIds.chipSelectedText));

            if (MeetDocApplication.formatLocal(Long.parseLong((String) params.get("check_in")), "MMM").equalsIgnoreCase(MeetDocApplication.formatLocal(Long.parseLong((String) params.get("check_out")), "MMM"))) {
                dateText.setText(formatTimestamp("MMM dd", (String) params.get("check_in")) + " - " + formatTimestamp("dd", ((String) params.get("check_out"))));
            } else {
                dateText.setText(formatTimestamp("MMM dd", (String) params.get("check_in")) + " - " + formatTimestamp("MMM dd", ((String) params.get("check_out"))));
            }
        }

        if (totalCount != 0) {
            filterText.setBackgroundResource(DrawableIds.chipSelectedBackground);
            filterText.setTextColor(getResources().getColor(ColorIds.chipSelectedText));
            filterText.setText(getString(ResourceIds4.filtersLabel) + " " + totalCount);
        }

        ApiResponseParser parser = new ApiResponseParser(getContext());
        ArrayList result = new ArrayList();
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollListener.resetState();

        // resumeRefresh is set when a listing is opened, so coming back reloads page 0 with the
        // same request choice as onRefresh.
        if (resumeRefresh) {
            resumeRefresh = false;
            results.clear();
            adapter.notifyDataSetChanged();
            if (!searchType.equalsIgnoreCase("") && !MoreFilter.lastSearchQuery.equals(searchType))
                requestTypeSearch(0);
            else requestSearch(0);
        }
    }

    /**
     * Position 0 is a header; position p > 0 shows items[p - 1], drawn as a loading row when that
     * entry is null.
     */
    public class SearchAdapter extends RecyclerView.Adapter {
        ArrayList items;
        Context context;

        public SearchAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }

        public class TitleHolder extends RecyclerView.ViewHolder {
            TextView titleView, countView;

            public TitleHolder(View itemView) {
                super(itemView);

                titleView = (TextView) itemView.findViewById(ResourceIds2.headerTitle);
                countView = (TextView) itemView.findViewById(ResourceIds2.headerCount);

                // The header shows only the count line.
                countView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
            }

        }

        public class ResultHolder extends RecyclerView.ViewHolder {
            ImageView photoView, favoriteIcon;
            TextView nameView, typeView, priceView, reviewCountView;
            LinearLayout ratingLayout, cardLayout;
            CustomRatingBar ratingBar;

            public ResultHolder(View itemView) {
                super(itemView);
                photoView = itemView.findViewById(ResourceIds2.listingImage);
                favoriteIcon = itemView.findViewById(ResourceIds2.wishlistIcon);
                priceView = itemView.findViewById(ResourceIds2.listingPrice);
                nameView = itemView.findViewById(ResourceIds2.listingName);
                typeView = itemView.findViewById(ResourceIds2.listingType);
                reviewCountView = itemView.findViewById(ResourceIds2.reviewCount);

                cardLayout = itemView.findViewById(ResourceIds2.listingCard);
                ratingLayout = itemView.findViewById(ResourceIds2.ratingLayout);

                ratingBar = itemView.findViewById(ResourceIds2.ratingBar);
                ratingBar.setIndicator(true);

                // Every photo gets the fixed height computed in onActivityCreated.
                photoView.getLayoutParams().height = imageHeight;
                // Listeners read the row at click time through getAdapterPosition, so a recycled
                // holder opens its current listing.
                cardLayout.setOnClickListener(v -> openPlaceDetail(v));
                favoriteIcon.setOnClickListener(v -> openAddWishList(v));

            }

            private void openPlaceDetail(View v) {
                // The - 1 below skips the header at position 0.
                if (items.size() > 0) {
                    MeetDocApplication.disableViewTemporarily(cardLayout);
                    // Flags onResume to reload the list on return.
                    resumeRefresh = true;
                    Intent intent = new Intent(getActivity(), PlaceDetail.class);
                    intent.putExtra("list_id", (String) ((HashMap) items.get(getAdapterPosition() - 1)).get("list_id"));
                    intent.putExtra("list_name", (String) ((HashMap) items.get(getAdapterPosition() - 1)).get("list_name"));

                    startActivity(intent);
                }
            }

            private void openAddWishList(View v) {
                MeetDocApplication.disableViewTemporarily(favoriteIcon);
                Intent intent = new Intent(getActivity(), AddWishList.class);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing wish-list screen forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", "search");
                // position is the index into results, not the adapter position.
                intent.putExtra("position", getAdapterPosition() - 1);
                intent.putExtra("list_id", (String) ((HashMap) items.get(getAdapterPosition() - 1)).get("list_id"));

                startActivity(intent);
            }

        }

        public class LoadingHolder extends RecyclerView.ViewHolder {
            public LoadingHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds3.searchHeaderItem, parent, false);
                return new TitleHolder(view);
            }

            else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds3.loadingItem, parent, false);
                return new LoadingHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds3.listingItem, parent, false);
                return new ResultHolder(view);
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ResultHolder) {
                ResultHolder viewHolder = (ResultHolder) holder;
                HashMap item = (HashMap)items.get(position - 1);

                // Own listings get no favourite icon; for others the icon shows liked when liked
                // is "yes".
                if (((String) item.get("host_id")).equalsIgnoreCase(SessionManager.getUserId())) {
                    viewHolder.favoriteIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
                    viewHolder.favoriteIcon.setImageResource(((String) item.get("liked")).equalsIgnoreCase("yes") ? DrawableIds.likedIcon : DrawableIds.likeIcon);
                }

                Picasso.get().load((String) item.get("image_url")).centerCrop().fit().into(viewHolder.photoView);
                viewHolder.nameView.setText((CharSequence) item.get("list_name"));
                viewHolder.typeView.setText(((String) item.get("room_type")) + " " + getString(ResourceIds4.roomTypeSeparator) + " " +((String) item.get("beds")) + " " + getString(ResourceIds4.bedsLabel));
                viewHolder.priceView.setText(((String) item.get("currency")) +" "+((String) item.get("price")) + " " + MeetDocApplication.localizeValue(getContext(), (String) item.get("duration_type"), "duration_type"));

                // A review count of "0" hides the rating row; otherwise average_rating must parse
                // as a float.
                if (((String) item.get("total_review")).equalsIgnoreCase("0"))
                    viewHolder.ratingLayout.setVisibility(View.GONE);
                else  {
                    viewHolder.ratingLayout.setVisibility(View.VISIBLE);
                    viewHolder.reviewCountView.setText((CharSequence) item.get("total_review"));
                    viewHolder.ratingBar.setRating(Float.parseFloat((String) item.get("average_rating")));
                }

            } else if (holder instanceof TitleHolder) {
                TitleHolder viewHolder = (TitleHolder) holder;
                // While resultCount is empty the generic header text is shown; otherwise the count
                // plus the suffix, e.g. "24" followed by the suffix string.
                boolean hasCount = resultCount.equals("");

                viewHolder.countView.setText(hasCount ? getString(ResourceIds4.resultsHeader) : resultCount + " " + getString(ResourceIds4.resultsSuffix));
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header: 10 listings plus a loading null give 12 rows.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 0;
            // Example: items [A, B, null] give types 0, 1, 1, 2 for positions 0 to 3.
            return items.get(position - 1) == null ? 2 : 1;
        }
    }
}
