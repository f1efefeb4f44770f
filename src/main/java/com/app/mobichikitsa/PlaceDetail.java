/*
 * Shows one listing's details and runs its booking flow. onCreate binds views, wires click
 * handlers and sends two authenticated POSTs: one for the user's verification data, and one for
 * the listing named by the list_id extra. The listing response fills the string map listDetails.
 * populateViews renders that map and parses amenities, safety features, booked days and special
 * days into lists the calendar reads later. Booking taps open a BookingCalendar dialog that
 * selects either a night range, which leads to a summary sheet, or a single day, which leads to an
 * hourly-slot sheet. Both paths end by starting ProceedToPay, or ContactHost when
 * contactHostRequested is set.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.AutoScrollViewPager;
import com.app.external.CustomRatingBar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import transition.SharedElementPair;

import chat.LocaleHelper;
import chat.StaticMapView;

import places.ImageTransformHelper;

import calendar.BookingCalendar;
import calendar.BookingCalendarListener;
import calendar.BookingDialogCallback;
import calendar.HourSlotAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BookingDialogCallback for the calendar's onDismiss and
 * HourSlotAdapter.OnSlotSelectedListener for onTimeSlotSelected. Nearly all state lives in the
 * instance fields below. The request callbacks, populateViews and the calendar listener share it,
 * all on the main thread through Volley and view callbacks.
 */
public class PlaceDetail extends AppCompatActivity
        implements BookingDialogCallback, HourSlotAdapter.OnSlotSelectedListener {

    /**
     * These fields are static, so they hold whatever the most recently created PlaceDetail
     * assigned. activityContext is set in onCreate, and the Read more and Read less spans use it
     * to resolve their link colour.
     */
    static ImageView wishlistButton; static ImageView reviewerImage; static Context activityContext;
    static SimilarListingsAdapter similarAdapter;
    /**
     * similarListings is replaced with a fresh list in onCreate and refilled from each listing
     * response. hourlySlots is the list handed to HourSlotAdapter; loadHourlySlots clears and
     * rebuilds it for every tapped day, and it is cleared again when a per-hour calendar opens.
     */
    static ArrayList similarListings = new ArrayList<>(); static ArrayList hourlySlots = new ArrayList<>();
    TextView nightsText, reportText, reviewTotalText, reviewerNameText, reviewDateText, reviewText, durationTypeText, totalReviewsText;
    TextView bathroomsText, amenitiesCountText, maxStayText; Dialog loadingDialog;
    ImageView backButton, shareButton, hostImage, mapImage, checkAvailabilityButton, decreaseButton, guestPlusButton;
    ImageView prevMonthIcon, nextMonthIcon, clearSelectionIcon, playVideoButton; Date availabilityStart, availabilityEnd;
    /**
     * Pixel sizes are computed once in onCreate from the display width. coverHeight sizes the
     * similar-listing images, and amenityItemWidth sizes each of the five amenity grid cells.
     * currentMonth is the last month the calendar reported through onChangeMonth.
     */
    int thumbnailWidth, screenWidth, horizontalMargin, pageMargin, currentMonth, amenityItemWidth, coverHeight;
    RecyclerView amenitiesRecycler; AutoScrollViewPager imageSlider; ViewPager similarPager; NestedScrollView scrollView;
    LinearLayout similarSection, contentLayout, detailsLayout, mapContainer, availableTimeLayout, reviewsLayout, calendarNightsLayout;
    TextView listNameText, priceText, guestsText, bedroomsText, bedsText, roomTypeText, hostNameText, minStayText, cancellationText;
    TextView bookNowButton, reserveButton, descriptionText, addressText, safetyLink, contactHostButton, guestCountText, nameText, rulesLink;
    TextView checkInTimeText, checkOutTimeText, clearSelectionText, checkInText, checkOutText;
    ImagePagerAdapter imagePagerAdapter; BookingCalendar calendarDialog; Display display; Spinner timeSpinner;
    RelativeLayout bookingLayout, timeSlotLayout, rulesLayout, videoLayout, contactLayout, wishlistLayout, timeRangeLayout, checkOutLayout, writeReviewLayout;
    AmenitiesAdapter amenitiesAdapter; HourSlotAdapter hoursAdapter; AppBarLayout appBarLayout; CollapsingToolbarLayout collapsingToolbar;
    GridLayoutManager gridLayoutManager; CustomRatingBar hostRatingBar, reviewRatingBar; WebView videoWebView; BottomSheetDialog bottomSheet; View bottomSheetView;
    /**
     * listDetails stays empty until the listing response arrives. Most readers call
     * get(key).equals(...) directly, so they rely on the parser putting in every key they touch.
     * After loadUserInfo's response, paymentSetupState ends as false, both, paypal or
     * AppConstants.EMAIL_STATE.
     */
    HashMap<String, String> listDetails = new HashMap<>(); String listId = ""; String paymentSetupState = "false";
    /**
     * bookedDates lists the days the calendar disables: booked nights from addBookedDates, Blocked
     * special days from addSpecialBlockedDates, and the booking window's end day added by
     * showCalendarDialog and clearSelection. Every add first checks contains, and Date equality
     * compares milliseconds, so the entries are distinct instants.
     */
    ArrayList amenities = new ArrayList(); ArrayList safetyFeatures = new ArrayList(); ArrayList<Date> bookedDates = new ArrayList<>();
    /**
     * selectedDates holds day-start seconds. For a night booking it holds the whole check-in to
     * check-out run, where size minus one is the night count; for an hourly booking it holds the
     * single tapped day. selectedCalendarDates holds the taps themselves: empty, the check-in
     * alone, or check-in and check-out.
     */
    ArrayList<Long> selectedDates = new ArrayList<>(); ArrayList<Date> selectedCalendarDates = new ArrayList<>(), availableDates = new ArrayList<>();
    /**
     * bookedDetails keeps every special-date record parsed from the listing. photoList collects
     * date-and-price maps for non-Blocked special days. hourlyAvailability holds per-day hour
     * strings for hourly listings, keyed by the text of a toDate result so that loadHourlySlots
     * can match them.
     */
    ArrayList bookedDetails = new ArrayList(), photoList = new ArrayList(); ArrayList hourlyAvailability = new ArrayList();
    /**
     * dateFormat is reused for every dd-MM-yyyy conversion, and the date parsers set its time zone
     * to GMT. dayNameFormat is pinned to English so showBookingSummary can compare its output with
     * the literals Fri and Sat whatever the device locale.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy"); DateFormat dayNameFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
    TimeZone gmtZone = TimeZone.getTimeZone("GMT");
    /**
     * perNightSelected and perHourSelected mirror duration_type and gate onBookClick.
     * contactHostRequested sends the last booking step to ContactHost; it is cleared when consumed
     * or when the calendar dismisses. hasBookingDates is true when the listing carries a
     * start_date, which switches the calendar to the listing's own window.
     */
    boolean perNightSelected = false, perHourSelected = false, contactHostRequested = false, hasBookingDates = false; int guestCount = 1;
    Date checkInDate = null, checkOutDate = null, bookingStartDate = null, bookingEndDate = null;
    HashMap<String, String> userPaymentInfo = new HashMap<>(); ArrayList<String> timesWithDuration = new ArrayList<>();
    /**
     * guestCountSelected is the guest count chosen in a bottom sheet, separate from guestCount on
     * the page. weekendCount accumulates in showBookingSummary. Both go out as extras and are
     * reset to 1 and 0 only after a booking activity is started.
     */
    String durationType = ""; int weekendCount = 0; int guestCountSelected = 1; Date selectedDate = null;

    private static void onEmptyClick(View view) {}

    /**
     * Opened from the reserve button. It shows the same calendar as the other booking buttons,
     * without the booking-basis check that onBookClick makes.
     */
    private void openBookingCalendar(View view) {
        MeetDocApplication.disableViewTemporarily(reserveButton);
        showCalendarDialog();
    }

    /**
     * CancellationPolicy serves four screens here, told apart by the from extra: rules, safety,
     * amenities and cancellation. This one passes the home_rules text as the rules extra.
     */
    private void openRulesPage(View view) {
        MeetDocApplication.disableViewTemporarily(rulesLink);
        Intent cancellation = new Intent(PlaceDetail.this, CancellationPolicy.class);
        cancellation.putExtra("from", "rules");
        cancellation.putExtra("rules", listDetails.get("home_rules"));
        startActivity(cancellation);
    }

    /**
     * Passes the safetyFeatures list built in populateViews. Before the listing loads, this is the
     * empty list created at field initialisation.
     */
    private void openSafetyPolicy(View view) {
        MeetDocApplication.disableViewTemporarily(safetyLink);
        Intent cancellation = new Intent(PlaceDetail.this, CancellationPolicy.class);
        cancellation.putExtra("from", "safety");
        cancellation.putExtra(AppConstants.EXTRA_DATA, safetyFeatures);
        startActivity(cancellation);
    }

    /**
     * The label decides the action. populateViews shows report_listing when report_id is empty and
     * undo_report otherwise. A tap therefore either opens ReportActivity to file a report or calls
     * reportListing to withdraw the existing one.
     */
    private void onReportClick(View view) {
        MeetDocApplication.disableViewTemporarily(reportText);
        if (reportText.getText().equals(getString(R.string.report_listing))) {
            Intent reportHost = new Intent(PlaceDetail.this, ReportActivity.class);
            reportHost.putExtra("type", "list");
            reportHost.putExtra("list_id", listId);
            startActivity(reportHost);
        } else {
            reportListing();
        }
    }

    private void openReviews(View view) {
        MeetDocApplication.disableViewTemporarily(writeReviewLayout);
        Intent openReviews = new Intent(PlaceDetail.this, ReviewActivity.class);
        openReviews.putExtra("type", "list");
        openReviews.putExtra("list_id", listId);
        startActivity(openReviews);
    }

    /**
     * Hides the play button and loads a small HTML page into the WebView. The page embeds the
     * YouTube player for the id extracted from video_url, with autoplay on and player controls and
     * related videos turned off.
     */
    private void playVideo(View view) {
        playVideoButton.setVisibility(View.GONE);
        PlaceDetailChromeClient webChromeClient = new PlaceDetailChromeClient(PlaceDetail.this);
        // The iframe fills the page at 100 percent width and height, and the body has no margin or
        // padding, so the player fills the WebView edge to edge.
        String videoBuilder = "<html><body style=\"margin:0 0 0 0; padding:0 0 0 0;\">" + "<iframe class=\"youtube-player\" width=\"100%\" height=\"100%\""
                + " src=\"" + "https://www." + "youtube.com/" + "embed/"
                + MeetDocApplication.extractYoutubeId(listDetails.get("video_url")) + "?autoplay=1&loop=0" + "&autohide=2&controls=0&showinfo=0&theme=dark&modestbranding=1&fs=0&rel=0"
                + "\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
        videoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        videoWebView.setWebChromeClient(webChromeClient);
        videoWebView.setWebViewClient(new PlaceDetailWebViewClient(PlaceDetail.this));
        // JavaScript must be on for the embedded player's script to run inside the iframe.
        videoWebView.getSettings().setJavaScriptEnabled(true);
        videoWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Initial scale 1 with overview mode and a wide viewport lays the full-width iframe out at
        // the view's width rather than at a zoomed default.
        videoWebView.setInitialScale(1);
        videoWebView.getSettings().setLoadWithOverviewMode(true);
        videoWebView.getSettings().setUseWideViewPort(true);
        // Without this, WebView would wait for a gesture inside the page before playing, and the
        // autoplay parameter would have no effect.
        videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        videoWebView.loadData(videoBuilder, "text/html", "UTF-8");
    }

    private void openHostImage(View view) {
        MeetDocApplication.disableViewTemporarily(hostImage);
    }

    private void openAmenities(View view) {
        MeetDocApplication.disableViewTemporarily(amenitiesCountText);
        Intent amenitiesPage = new Intent(PlaceDetail.this, CancellationPolicy.class);
        amenitiesPage.putExtra("from", "amenities");
        amenitiesPage.putExtra(AppConstants.EXTRA_DATA, amenities);
        startActivity(amenitiesPage);
    }

    private static void openReviewerImage(View view) {
        MeetDocApplication.disableViewTemporarily(reviewerImage);
    }

    private void openReviewerProfile(View view) {
        MeetDocApplication.disableViewTemporarily(reviewerNameText);
    }

    /**
     * Converts Unix seconds to a Date by multiplying by 1000; for example, 86400 becomes
     * 86,400,000 ms, one day after the epoch. The result is a java.sql.Date, whose toString prints
     * yyyy-mm-dd in the device zone. addBookedDates, addSpecialBlockedDates and loadHourlySlots
     * rely on that text as a map key.
     */
    public static Date toDate(long timestamp) {
        try {
            java.sql.Date date = new java.sql.Date(timestamp * 1000);
            SimpleDateFormat ymd = new SimpleDateFormat("dd-MM-yyyy");
            ymd.setTimeZone(TimeZone.getTimeZone("GMT"));
            return date;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns the list_photos JSON string into maps holding image_url, height and width. An empty
     * string gives an empty list. Malformed JSON is caught, so the slider gets whatever entries
     * were parsed before the failure, possibly none.
     */
    private ArrayList buildPhotoList() {
        ArrayList imageAry = new ArrayList();
        try {
            // Throws a NullPointerException, caught below, when list_photos is absent from the
            // map.
            if (!listDetails.get("list_photos").equals("")) {
                JSONArray photos = new JSONArray(listDetails.get("list_photos"));
                for (int i = 0; i < photos.length(); i++) {
                    JSONObject c = photos.getJSONObject(i);
                    HashMap<String, String> photoMap = new HashMap<>();
                    photoMap.put("image_url", JsonUtils.getString(c, "image_url"));
                    photoMap.put("height", JsonUtils.getString(c, "height"));
                    photoMap.put("width", JsonUtils.getString(c, "width"));
                    imageAry.add(photoMap);
                }
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.debug("imageAry", "imageAry=" + imageAry);
        return imageAry;
    }

    /**
     * Fetches the user's verification data using the bearer token and user_id, and derives
     * paymentSetupState from it. Failures are only logged, which leaves paymentSetupState at its
     * initial false. The request is queued through addRequestChecked, and any exception while
     * building it is caught.
     */
    private void loadUserInfo() {
        try {
            Request jsObjRequest = new StringRequest(Request.Method.POST, "https://app.example/japi/php/dashboard", new Response.Listener() {
                public void handleResponse(String responseString) {
                    AppLog.debug("res", "res=" + responseString);
                    ApiResponseParser.VerificationParser verification = new ApiResponseParser(PlaceDetail.this).new VerificationParser();
                    userPaymentInfo.putAll(verification.parseVerification(responseString));
                    // The checks run in order, so the case where both fail wins. email_verified
                    // false with an empty paypal_id gives both; email alone gives
                    // AppConstants.EMAIL_STATE; paypal_id alone gives paypal; otherwise the result
                    // is false. Both keys must be present in the parsed map.
                    if (userPaymentInfo.get("email_verified").equalsIgnoreCase("false")
                            && userPaymentInfo.get("paypal_id").equals("")) {
                        paymentSetupState = "both";
                    } else if (userPaymentInfo.get("email_verified").equalsIgnoreCase("false")) {
                        paymentSetupState = AppConstants.EMAIL_STATE;
                    } else if (userPaymentInfo.get("paypal_id").equals("")) {
                        paymentSetupState = "paypal";
                    } else {
                        paymentSetupState = "false";
                    }
                }

                // The listener uses the raw Response.Listener type, so the StringRequest's String
                // body arrives as Object and is cast back before parsing.
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.error("Login Error", "Error: " + error.getMessage());
                }
            }) {
                @Override
                public Map getHeaders() {
                    Map params = new HashMap();
                    params.put("Authorization", "Bearer " + SessionManager.getToken());
                    return params;
                }

                @Override
                protected Map getParams() {
                    Map params = new HashMap();
                    params.put("user_id", SessionManager.getUserId());
                    return params;
                }
            };
            // A 20 second socket timeout and zero retries, so a slow or failed call reaches the
            // error listener once rather than being resent.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addRequestChecked(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires populateViews to have set one of the duration flags. A tap before the listing
     * loads, or on a listing with another duration type, only shows a toast. Both booking buttons
     * stay disabled until onDismiss re-enables them when the calendar closes.
     */
    private void onBookClick(View view) {
        if (perNightSelected || perHourSelected) {
            checkAvailabilityButton.setEnabled(false);
            bookNowButton.setEnabled(false);
            showCalendarDialog();
        } else {
            MeetDocApplication.showToast(PlaceDetail.this, "Please choose booking basis");
        }
    }

    /**
     * Opens the same calendar without the duration check, and disables both buttons until
     * onDismiss re-enables them.
     */
    private void onBookNowClick(View view) {
        MeetDocApplication.disableViewTemporarily(bookNowButton);
        checkAvailabilityButton.setEnabled(false);
        bookNowButton.setEnabled(false);
        showCalendarDialog();
    }

    /**
     * Sets contactHostRequested before opening the calendar, so the slot or summary step starts
     * ContactHost instead of ProceedToPay. onDismiss clears the flag if the calendar closes
     * without a booking.
     */
    private void onContactHostClick(View view) {
        MeetDocApplication.disableViewTemporarily(contactHostButton); contactHostRequested = true; showCalendarDialog();
    }

    /**
     * Builds the before text, a space, then linkText, and puts the click handler on linkText only.
     * For a nine-character before, start is 10, and a four-character linkText gets the span over
     * indices 10 to 14. LinkMovementMethod routes taps to the ClickableSpan; without it the text
     * would not react.
     */
    private void setHostLink(Context context, TextView mTextView, String before, String linkText) {
        SpannableStringBuilder linkBuilder = new SpannableStringBuilder(before + " ");
        int start = linkBuilder.length();
        linkBuilder.append(linkText);
        ClickableSpan clickableSpan = new PlaceDetailCopyListener(PlaceDetail.this, context, mTextView);
        linkBuilder.setSpan(clickableSpan, start, linkBuilder.length(), 0);
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setText(linkBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Wraps the base context through LocaleHelper before the activity uses it. Strings, layouts
     * and the Arabic checks below then resolve against the app's chosen locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
        Log.d("PlaceDetail", "attachBaseContext");
    }

    /**
     * Builds the screen and starts both requests. Everything that depends on listing data waits
     * for loadListDetails's response, so the detail area stays hidden until then. Reading list_id
     * assumes the starting intent carries extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide default handler for uncaught exceptions, replacing any handler
        // set before this activity was created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(PlaceDetail.this));
        setContentView(R.layout.activity_place_detail);
        MeetDocApplication.showLoadingDialog(this);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        backButton = (ImageView) findViewById(R.id.back_button);
        similarSection = (LinearLayout) findViewById(R.id.similar_section);
        checkAvailabilityButton = (ImageView) findViewById(R.id.check_availability);
        hostImage = (ImageView) findViewById(R.id.host_image);
        decreaseButton = (ImageView) findViewById(R.id.decrease_guests);
        guestPlusButton = (ImageView) findViewById(R.id.increase_guests);
        priceText = (TextView) findViewById(R.id.price);
        listNameText = (TextView) findViewById(R.id.list_name);
        guestsText = (TextView) findViewById(R.id.guests);
        bedroomsText = (TextView) findViewById(R.id.bedrooms);
        bedsText = (TextView) findViewById(R.id.beds);
        roomTypeText = (TextView) findViewById(R.id.room_type);
        hostNameText = (TextView) findViewById(R.id.host_name);
        minStayText = (TextView) findViewById(R.id.minimum_stay);
        cancellationText = (TextView) findViewById(R.id.cancellation);
        bookNowButton = (TextView) findViewById(R.id.book_now);
        mapImage = (ImageView) findViewById(R.id.map_image);
        descriptionText = (TextView) findViewById(R.id.description);
        addressText = (TextView) findViewById(R.id.address);
        safetyLink = (TextView) findViewById(R.id.safety);
        contactHostButton = (TextView) findViewById(R.id.contact_host);
        amenitiesRecycler = (RecyclerView) findViewById(R.id.amenities_recycler);
        guestCountText = (TextView) findViewById(R.id.guest_count);
        wishlistButton = (ImageView) findViewById(R.id.wishlist);
        shareButton = (ImageView) findViewById(R.id.share);
        reserveButton = (TextView) findViewById(R.id.reserve);
        similarPager = (ViewPager) findViewById(R.id.similar_pager);
        rulesLink = (TextView) findViewById(R.id.rules);
        nameText = (TextView) findViewById(R.id.name);
        timeSlotLayout = (RelativeLayout) findViewById(R.id.time_slot_layout);
        timeSpinner = (Spinner) findViewById(R.id.time_spinner);
        availableTimeLayout = (LinearLayout) findViewById(R.id.available_time_layout);
        checkInTimeText = (TextView) findViewById(R.id.check_in_time);
        checkOutTimeText = (TextView) findViewById(R.id.check_out_time);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        detailsLayout = (LinearLayout) findViewById(R.id.details_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mapContainer = (LinearLayout) findViewById(R.id.map_container);
        rulesLayout = (RelativeLayout) findViewById(R.id.rules_layout);
        reportText = (TextView) findViewById(R.id.report);
        reviewTotalText = (TextView) findViewById(R.id.review_total);
        reviewerNameText = (TextView) findViewById(R.id.reviewer_name);
        hostRatingBar = (CustomRatingBar) findViewById(R.id.host_rating);
        reviewText = (TextView) findViewById(R.id.review_text);
        reviewDateText = (TextView) findViewById(R.id.review_date);
        reviewsLayout = (LinearLayout) findViewById(R.id.reviews_layout);
        reviewerImage = (ImageView) findViewById(R.id.reviewer_image);
        durationTypeText = (TextView) findViewById(R.id.duration_type);
        reviewRatingBar = (CustomRatingBar) findViewById(R.id.review_rating);
        totalReviewsText = (TextView) findViewById(R.id.total_reviews);
        bookingLayout = (RelativeLayout) findViewById(R.id.booking_layout);
        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        videoWebView = (WebView) findViewById(R.id.video_web_view);
        playVideoButton = (ImageView) findViewById(R.id.play_video);
        contactLayout = (RelativeLayout) findViewById(R.id.contact_layout);
        wishlistLayout = (RelativeLayout) findViewById(R.id.wishlist_layout);
        bathroomsText = (TextView) findViewById(R.id.bathrooms);
        timeRangeLayout = (RelativeLayout) findViewById(R.id.time_range_layout);
        amenitiesCountText = (TextView) findViewById(R.id.amenities_count);
        maxStayText = (TextView) findViewById(R.id.maximum_stay);
        checkOutLayout = (RelativeLayout) findViewById(R.id.check_out_layout);
        writeReviewLayout = (RelativeLayout) findViewById(R.id.write_review_layout);
        imageSlider = (AutoScrollViewPager) findViewById(R.id.image_slider);
        // Keeps two photo pages on each side alive, so swiping to nearby images does not
        // re-inflate and reload them.
        imageSlider.setOffscreenPageLimit(2);
        videoWebView.getSettings();
        videoWebView.setBackgroundColor(Color.BLACK);
        listId = getIntent().getExtras().getString("list_id");
        // Assigned before any span is drawn; showCollapsedText and showExpandedText read this
        // static to colour their links.
        activityContext = this;
        similarListings = new ArrayList<>();
        hostRatingBar.setIndicator(true);
        reviewRatingBar.setIndicator(true);
        // Mirrors the back arrow for Arabic so it points the right way in a right-to-left layout.
        // The calendar arrows get the same treatment in onViewCreated.
        backButton.setRotation(MeetDocApplication.isArabicLocale(PlaceDetail.this) ? 180 : 0);
        backButton.setOnClickListener(view -> {
            MeetDocApplication.disableViewTemporarily(backButton);
            finish();
        });
        safetyLink.setOnClickListener(view -> openSafetyPolicy(view));
        guestPlusButton.setOnClickListener(view -> increaseGuests(view));
        wishlistButton.setOnClickListener(view -> openWishList(view));
        shareButton.setOnClickListener(view -> shareListing(view));
        decreaseButton.setOnClickListener(view -> decreaseGuests(view));
        cancellationText.setOnClickListener(view -> openCancellation(view));
        checkAvailabilityButton.setOnClickListener(view -> onBookClick(view));
        bookNowButton.setOnClickListener(view -> onBookNowClick(view));
        contactHostButton.setOnClickListener(view -> {
            onContactHostClick(view);
        });
        guestPlusButton.setOnClickListener(view -> increaseGuests(view));
        reserveButton.setOnClickListener(view -> {
            openBookingCalendar(view);
        });
        rulesLink.setOnClickListener(view -> openRulesPage(view));
        reportText.setOnClickListener(view -> onReportClick(view));
        writeReviewLayout.setOnClickListener(view -> openReviews(view));
        playVideoButton.setOnClickListener(view -> playVideo(view));
        hostImage.setOnClickListener(view -> openHostImage(view));
        amenitiesCountText.setOnClickListener(view -> openAmenities(view));
        reviewerImage.setOnClickListener(view -> openReviewerImage(view));
        reviewerNameText.setOnClickListener(view -> openReviewerProfile(view));
        ViewCompat.setNestedScrollingEnabled(imageSlider, true);
        amenitiesRecycler.setNestedScrollingEnabled(false);
        // Hidden until populateViews has listing data. reserveButton also starts hidden, and
        // populateViews shows it only to guests, not to the host.
        detailsLayout.setVisibility(View.GONE);
        reserveButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);
        loadingDialog = MeetDocApplication.createMessageDialog(
                PlaceDetail.this, getString(R.string.please_wait));
        display = getWindowManager().getDefaultDisplay();
        // coverHeight is half the width. amenityItemWidth splits the width minus 50 dp into five
        // cells: on a 1080 px display at 3x density, 50 dp is 150 px, so each cell is (1080 - 150)
        // / 5 = 186 px.
        screenWidth = display.getWidth();
        coverHeight = screenWidth * 50 / 100;
        amenityItemWidth = (screenWidth - MeetDocApplication.toPixels(
                PlaceDetail.this, 50)) / 5;
        thumbnailWidth = MeetDocApplication.toPixels(PlaceDetail.this, 240);
        horizontalMargin = MeetDocApplication.toPixels(PlaceDetail.this, 15);
        pageMargin = MeetDocApplication.toPixels(PlaceDetail.this, 15);
        // The two requests run independently, and Volley gives no order between their responses.
        // loadListDetails's response is the one that drives the screen.
        loadUserInfo();
        loadListDetails();
        // Tints the toolbar icons once the visible toolbar height drops below twice its minimum
        // height. With height 600, minimum 112 and offset -400, 200 < 224, so the collapsed colour
        // applies. At offset -300 the visible height is 300, so the expanded colour applies.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout appBarLayout, int verticalOffset) -> {
            if (collapsingToolbar.getHeight() + verticalOffset < 2 * (ViewCompat.getMinimumHeight(collapsingToolbar))) {
                backButton.setColorFilter(getResources().getColor(R.color.toolbar_icon_collapsed),
                        PorterDuff.Mode.SRC_ATOP);
                wishlistButton.setColorFilter(getResources().getColor(R.color.toolbar_icon_collapsed),
                        PorterDuff.Mode.SRC_ATOP);
                shareButton.setColorFilter(getResources().getColor(R.color.toolbar_icon_collapsed),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                backButton.setColorFilter(getResources().getColor(R.color.toolbar_icon_expanded),
                        PorterDuff.Mode.SRC_ATOP);
                wishlistButton.setColorFilter(getResources().getColor(R.color.toolbar_icon_expanded),
                        PorterDuff.Mode.SRC_ATOP);
                shareButton.setColorFilter(getResources().getColor(R.color.toolbar_icon_expanded),
                        PorterDuff.Mode.SRC_ATOP);
            }
        });
    }

    /**
     * The share button is disabled here and re-enabled in onResume when the user comes back from
     * the chooser. The shared text is the listing's product_url, which is null before the listing
     * loads.
     */
    private void shareListing(View view1) {
        MeetDocApplication.disableViewTemporarily(shareButton);
        shareButton.setEnabled(false);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listDetails.get("product_url"));
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Opens AddWishList for this listing with position 0 and from=detail. REORDER_TO_FRONT brings
     * an existing AddWishList instance forward instead of stacking a new one.
     */
    private void openWishList(View view1) {
        MeetDocApplication.disableViewTemporarily(wishlistButton);
        Intent wishlist = new Intent(PlaceDetail.this, AddWishList.class);
        wishlist.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        wishlist.putExtra("from", "detail");
        wishlist.putExtra("position", 0);
        wishlist.putExtra("list_id", listDetails.get("list_id"));
        startActivity(wishlist);
    }

    /**
     * Caps the page's guest count at the listing's accommodates value. With 4 allowed, the count
     * goes from 1 to 4, and a fifth tap only shows the limit toast. Before the listing loads,
     * listDetails is empty and the toast shows accommodates as null. A non-numeric accommodates
     * value throws NumberFormatException here.
     */
    private void increaseGuests(View view1) {
        MeetDocApplication.disableViewTemporarily(guestPlusButton);
        if (listDetails.size() > 0) {
            int mGuestsCount = guestCount;
            int listedGuestsCount = Integer.parseInt(listDetails.get("accommodates"));
            if (mGuestsCount < listedGuestsCount) {
                guestCount = mGuestsCount + 1;
                guestCountText.setText(guestCount + " " + getString(R.string.guest_label));
            } else {
                MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.max_guests_message) + " " + listDetails.get("accommodates") + " " + getString(R.string.guests));
            }
        } else {
            MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.max_guests_message) + " " + listDetails.get("accommodates") + " " + getString(R.string.guests));
        }
    }

    /**
     * Never lets the count drop below one; taps at one do nothing.
     */
    private void decreaseGuests(View view) {
        int mGuestsCount = guestCount;
        if (1 < mGuestsCount) {
            guestCount = mGuestsCount - 1;
            guestCountText.setText(guestCount + " " + getString(R.string.guest_label));
        }
    }

    private void openCancellation(View view1) {
        MeetDocApplication.disableViewTemporarily(cancellationText);
        Intent cancellation = new Intent(PlaceDetail.this, CancellationPolicy.class);
        cancellation.putExtra("from", "cancellation");
        cancellation.putExtra("rules", listDetails.get("cancellation_policy"));
        startActivity(cancellation);
    }

    /**
     * Requests the listing with user_id and list_id. A response clears listDetails and amenities
     * before refilling them, so a second response replaces rather than merges. A network error
     * only shows a toast, and the details stay hidden.
     */
    private void loadListDetails() {
        Request jsObjRequest = new StringRequest(Request.Method.POST, "https://app.example/japi/php/listdetail",
                new Response.Listener() {
                    public void handleResponse(String responseString) {
                        Log.d("PlaceDetail", "Response: " + responseString);
                        listDetails.clear(); amenities.clear();
                        ApiResponseParser listDetailsParser = new ApiResponseParser(PlaceDetail.this);
                        listDetails.putAll(listDetailsParser.parseListDetails(responseString));
                        // A blocked listing is never shown: the map is cleared and the activity
                        // finishes right after the toast.
                        if (listDetails.get("block") != null && listDetails.get("block").equalsIgnoreCase("yes")) {
                            MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.listing_blocked));
                            listDetails.clear();
                            finish();
                        } else {
                            // similarListings is refilled only when the response has similar
                            // listings. An empty similar_listing leaves the previous contents,
                            // which onCreate starts as empty.
                            if (!listDetails.get("similar_listing").equals("")) {
                                similarListings.clear();
                                similarListings.addAll(listDetailsParser.parseListings(responseString, "similar"));
                            }
                            // populateViews runs before the similar pager is set up, and
                            // setupSimilarListings creates a new adapter for each response.
                            populateViews();
                            if (similarListings.size() == 0) {
                                similarSection.setVisibility(View.GONE);
                            } else {
                                setupSimilarListings();
                                similarSection.setVisibility(View.VISIBLE);
                            }
                            // For a single similar listing the pager is told to refresh. Because
                            // getItemPosition returns POSITION_NONE, this re-creates its page.
                            if (similarListings.size() == 1) {
                                similarPager.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText(PlaceDetail.this, PlaceDetail.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("user_id", SessionManager.getUserId());
                params.put("list_id", listId);
                AppLog.debug("map", "map=" + params);
                return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(jsObjRequest);
    }

    /**
     * Five columns to match amenityItemWidth. The adapter reports at most five items; the full
     * list is reached through amenitiesCountText.
     */
    private void setupAmenities() {
        amenitiesRecycler.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(PlaceDetail.this, 5);
        amenitiesRecycler.setLayoutManager(gridLayoutManager);
        amenitiesAdapter = new AmenitiesAdapter(PlaceDetail.this, amenities);
        amenitiesRecycler.setAdapter(amenitiesAdapter);
    }

    /**
     * Renders everything from listDetails in one pass and parses the JSON-valued keys into the
     * lists the calendar and sub-screens use. It assumes most keys are present, since many calls
     * invoke equals on get results. An empty map only hides the detail layout.
     */
    private void populateViews() {
        if (!listDetails.isEmpty()) {
            durationType = listDetails.get("duration_type");Picasso.get().load(listDetails.get("host_image")).placeholder(R.mipmap.image_placeholder).fit().centerCrop()
                    .into(hostImage);listNameText.setText(listDetails.get("list_name"));guestsText.setText(listDetails.get("accommodates") + " " + getString(R.string.guests));
            bedroomsText.setText(listDetails.get("bedrooms") + " " + getString(R.string.bedrooms));bedsText.setText(listDetails.get("beds") + " " + getString(R.string.beds));
            bathroomsText.setText(listDetails.get("bathrooms") + " " + getString(R.string.bathrooms));roomTypeText.setText(listDetails.get("room_type") + " " + getString(R.string.room_type_separator) + " "
                                    + listDetails.get("property_type"));guestCountText.setText(guestCount + " " + getString(R.string.guest_label));priceText.setText(listDetails.get("currency") + " " + listDetails.get("price"));
            durationTypeText.setText(MeetDocApplication.localizeValue(PlaceDetail.this, listDetails.get("duration_type"), "duration_type"));
            // Only these two duration_type values enable booking through onBookClick. The
            // comparisons here are case-insensitive, but the minimum-stay block below compares
            // case-sensitively.
            perNightSelected = durationType.equalsIgnoreCase("pernight"); perHourSelected = durationType.equalsIgnoreCase("perhour");
            descriptionText.setText(listDetails.get("description")); cancellationText.setText(listDetails.get("cancellation_type"));
            // night_availabletime is split on '-' into check-in and check-out times, so 2 PM-11 AM
            // shows 2 PM and 11 AM. A value without '-' would throw ArrayIndexOutOfBoundsException
            // at split[1].
            if (durationType.equalsIgnoreCase("pernight") && listDetails.get("night_availabletime") != null && !listDetails.get("night_availabletime").equalsIgnoreCase("")) {
                availableTimeLayout.setVisibility(View.VISIBLE);String arrivalTime = listDetails.get("night_availabletime");
                String[] split = arrivalTime.split("-");checkInTimeText.setText(split[0]);checkOutTimeText.setText(split[1]);
                timeRangeLayout.setVisibility(View.VISIBLE);checkOutLayout.setVisibility(View.VISIBLE);
            }
            // Posted so it runs after the text is set and the view is attached. Text longer than
            // 120 characters is cut by showCollapsedText, which needs at least 120 characters to
            // take its substring.
            descriptionText.post(new Runnable() {
                @Override
                public void run() {
                    if (descriptionText != null) {
                        if (descriptionText.length() > 120) {
                            showCollapsedText(descriptionText.getText().toString(), descriptionText);
                        }
                    }
                }
            });
            setHostLink(PlaceDetail.this, hostNameText, getString(R.string.hosted_by), listDetails.get("host_name"));
            // Shows the details, then builds the photo slider from list_photos.
            detailsLayout.setVisibility(View.VISIBLE);loadHostImages();
            // Stay limits show only for per-night listings, and a value of 1 or less gets the
            // singular night label. An empty maximum_stay skips the parse and shows just the
            // nights label. A non-numeric value throws NumberFormatException out of populateViews.
            if (durationType.equals("pernight") && !listDetails.get("minimum_stay").equals("") && !listDetails.get("minimum_stay").equals(null)) {
                if (listDetails.get("minimum_stay") != null && !listDetails.get("minimum_stay").equals("") && Integer.parseInt(listDetails.get("minimum_stay")) <= 1) {
                    minStayText.setText(listDetails.get("minimum_stay") + " " + getString(R.string.night));
                } else {
                    minStayText.setText(listDetails.get("minimum_stay") + " " + getString(R.string.nights));
                }
                if (listDetails.get("maximum_stay") != null && !listDetails.get("maximum_stay").equals("") && Integer.parseInt(listDetails.get("maximum_stay")) <= 1) {
                    maxStayText.setText(listDetails.get("maximum_stay") + " " + getString(R.string.night));
                } else {
                    maxStayText.setText(listDetails.get("maximum_stay") + " " + getString(R.string.nights));
                }
            }
            // An empty home_rules hides the rules row. Nothing shows it again, but populateViews
            // runs once per response.
            if (listDetails.get("home_rules").equalsIgnoreCase("")) {
                rulesLayout.setVisibility(View.GONE);
            }
            if (!listDetails.get("video_url").equalsIgnoreCase("")) {
                videoLayout.setVisibility(View.VISIBLE);
            } else {
                videoLayout.setVisibility(View.GONE);
            }
            // The signed-in host sees no booking, contact or wishlist controls on their own
            // listing. The loop finds this listing in MyListingsFragment.listings by list_id. It
            // then makes the room type and duration labels open EditPropertyType with the
            // listing's status, its index and a from extra.
            if (SessionManager.getUserId().equals(listDetails.get("host_id"))) {
                reserveButton.setVisibility(View.GONE);
                contactLayout.setVisibility(View.GONE);
                wishlistLayout.setVisibility(View.GONE);
                bookingLayout.setVisibility(View.GONE);
                // The host changes the room type or the duration type of an own listing of the Listings tab (EditPropertyType),
                // the room types loaded first as the wizard loads them.
                for (int i = 0; i < MyListingsFragment.listings.size(); i++) {
                    if (listId.equals(MyListingsFragment.listings.get(i).get("list_id"))) {
                        Intent edit = new Intent(PlaceDetail.this, EditPropertyType.class).putExtra("status", MyListingsFragment.listings.get(i).get("status")).putExtra("position", i);
                        // The room-type path waits for SelectRoomTypeFragment.loadRoomTypes to
                        // call back before starting the editor. Each tap copies the shared intent,
                        // so the from extra does not carry over between taps.
                        roomTypeText.setOnClickListener(v -> SelectRoomTypeFragment.loadRoomTypes(PlaceDetail.this, () -> startActivity(new Intent(edit).putExtra("from", "room"))));
                        durationTypeText.setOnClickListener(v -> startActivity(new Intent(edit).putExtra("from", "duration")));
                    }
                }
            } else {
                reserveButton.setVisibility(View.VISIBLE);
                wishlistButton.setVisibility(View.VISIBLE);
                bookingLayout.setVisibility(View.VISIBLE);
                // Only the exact string true selects the instant-book label.
                if (listDetails.get("instant_book").equals("true")) {
                    reserveButton.setText(getResources().getString(R.string.instant_book));
                } else {
                    reserveButton.setText(getResources().getString(R.string.request_to_book));
                }
            }
            // A non-empty start_date switches showCalendarDialog to the listing's own window, from
            // start_date to end_date.
            if (listDetails.get("start_date") != null && !listDetails.get("start_date").equals("")) {
                hasBookingDates = true;
            }
            // A review count of exactly 0 hides the review block. Otherwise average_rating must
            // parse as a float, and review_date is read as epoch seconds and formatted as dd MMM
            // yyyy.
            if (listDetails.get("total_review").equalsIgnoreCase("0")) {
                reviewsLayout.setVisibility(View.GONE);totalReviewsText.setVisibility(View.GONE);reviewRatingBar.setVisibility(View.GONE);
            } else {reviewsLayout.setVisibility(View.VISIBLE); reviewRatingBar.setVisibility(View.VISIBLE);
                totalReviewsText.setVisibility(View.VISIBLE);totalReviewsText.setText(listDetails.get("total_review"));
                reviewRatingBar.setRating(Float.parseFloat(listDetails.get("average_rating")));reviewerNameText.setText(listDetails.get("reviewer_name"));
                    String publishedOn = MeetDocApplication.formatLocal(Long.parseLong(listDetails.get("review_date")), "dd MMM yyyy");
                    reviewDateText.setText(publishedOn);reviewText.setText(listDetails.get("user_review"));
                hostRatingBar.setRating(Float.parseFloat(listDetails.get("average_rating")));
                Picasso.get().load(listDetails.get("reviewer_image")).placeholder(R.mipmap.image_placeholder).error(R.drawable.user_placeholder)
                        .centerCrop().fit().into(reviewerImage);reviewTotalText.setText(getString(R.string.read_all) + " " + listDetails.get("total_review") + " " + getString(R.string.reviews));
            }
            // onReportClick reads this label to choose between filing and undoing a report.
            if (listDetails.get("report_id") != null && !listDetails.get("report_id").equalsIgnoreCase("")) {
                reportText.setText(getString(R.string.undo_report));
            } else {
                reportText.setText(getString(R.string.report_listing));
            }
            // Builds a Google Static Maps image centred on lat,lon at zoom 16 and 200x200 px,
            // using the key from SessionManager. Picasso then fits it into mapImage.
            String url = "https://maps.googleapis.com/maps/api/staticmap?center=" + listDetails.get("lat") + "," + listDetails.get("lon")
                    + "&zoom=16&size=200x200&maptype=roadmap&key=" + SessionManager.getApiKey();
            Picasso.get().load(url).fit().centerCrop().into(mapImage);
            addressText.setText(listDetails.get("address"));
            // Adds a new StaticMapView to mapContainer each time populateViews runs.
            StaticMapView mStaticMapView = new StaticMapView(PlaceDetail.this);
            mapContainer.addView(mStaticMapView);
            try {
                // The literal string null is treated like empty. amenities gets a new list here,
                // and setupAmenities runs afterwards, so both the adapter and openAmenities see
                // this new list.
                if (!listDetails.get("amenities").equals("") && !listDetails.get("amenities").equals("null")) {
                    JSONArray amenitiesAry = null;
                    amenities = new ArrayList();amenitiesAry = new JSONArray(listDetails.get("amenities"));
                    for (int i = 0; i < amenitiesAry.length(); i++) {
                        HashMap<String, String> amenitiesMap = new HashMap<String, String>();
                        JSONObject c = amenitiesAry.getJSONObject(i);String typeId = JsonUtils.getString(c, "type_id");
                        String typeName = JsonUtils.getString(c, "type_name");String image = JsonUtils.getString(c, "amenities_image");
                        amenitiesMap.put("type_id", typeId);amenitiesMap.put("type_name", typeName);amenitiesMap.put("amenities_image", image);
                        amenities.add(amenitiesMap); }
                }
                // With more than five amenities the label shows the overflow as +N, so 8 gives +3.
                // Otherwise it shows the count, so 4 gives 4.
                amenitiesCountText.setText(amenities.size() > 5 ? "+" + (amenities.size() - 5) : "" + amenities.size());
                setupAmenities();
                if (!listDetails.get("safety_features").equals("") && !listDetails.get("safety_features").equals("null")) {
                    JSONArray safetyAry = null;
                    safetyFeatures = new ArrayList();safetyAry = new JSONArray(listDetails.get("safety_features")); for (int i = 0; i < safetyAry.length(); i++) {
                        HashMap<String, String> safetyMap = new HashMap<String, String>();JSONObject c = safetyAry.getJSONObject(i);
                        String typeId = JsonUtils.getString(c, "type_id");String typeName = JsonUtils.getString(c, "type_name");
                        safetyMap.put("type_id", typeId);safetyMap.put("type_name", typeName);safetyFeatures.add(safetyMap);
                    }
                }
                // Booked dates are added before special dates. Both only append to bookedDates and
                // related lists, so repeated responses keep adding unless contains finds the day.
                if (!listDetails.get("booked_dates").equals("")) {
                    addBookedDates(listDetails.get("booked_dates"));
                }
                if (!listDetails.get(AppConstants.SPECIAL_DATES_KEY).equals("")) {
                    addSpecialBlockedDates(listDetails.get(AppConstants.SPECIAL_DATES_KEY));
                }
                // Each availability entry overwrites availabilityStart and availabilityEnd, so
                // only the last entry's bounds remain.
                if (!listDetails.get("availability").equals("")) {
                    JSONArray availabilityAry = new JSONArray(listDetails.get("availability"));
                    for (int i = 0; i < availabilityAry.length(); i++) {
                        JSONObject c = availabilityAry.getJSONObject(i);String startTime = JsonUtils.getString(c, "startdate");
                        String endTime = JsonUtils.getString(c, "enddate");
                        availabilityStart = toDate(Long.parseLong(startTime));
                        availabilityEnd = toDate(Long.parseLong(endTime));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For a liked listing, a second offset listener is added after the one from onCreate,
            // and both run on every offset change. In the collapsed state, this one sets the
            // wishlist icon to the liked colour.
            if (listDetails.get("liked").equalsIgnoreCase("yes")) {
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        if (collapsingToolbar.getHeight() + verticalOffset < 2 * (ViewCompat.getMinimumHeight(collapsingToolbar))) {
                            backButton.setColorFilter(getResources().getColor(
                                    R.color.toolbar_icon_collapsed),
                                    PorterDuff.Mode.SRC_ATOP);
                            wishlistButton.setColorFilter(getResources().getColor(
                                    R.color.wishlist_liked),
                                    PorterDuff.Mode.SRC_ATOP);
                            shareButton.setColorFilter(getResources().getColor(
                                    R.color.toolbar_icon_collapsed),
                                    PorterDuff.Mode.SRC_ATOP);
                        } else {
                            backButton.setColorFilter(getResources().getColor(
                                    R.color.toolbar_icon_expanded),
                                    PorterDuff.Mode.SRC_ATOP);
                            wishlistButton.setColorFilter(getResources().getColor(
                                    R.color.toolbar_icon_expanded),
                                    PorterDuff.Mode.SRC_ATOP);
                            shareButton.setColorFilter(getResources().getColor(
                                    R.color.toolbar_icon_expanded),
                                    PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                });
                wishlistButton.setImageResource(R.drawable.ic_wishlist_liked);
            } else {
                wishlistButton.setImageResource(R.drawable.ic_wishlist);
            }
        } else {detailsLayout.setVisibility(View.GONE); }
    }

    /**
     * Each entry has startdate and enddate in epoch seconds. They are formatted as GMT dd-MM-yyyy
     * strings and passed to getDatesBetween, and the returned days become day-start instants
     * through getDayStartSeconds and toDate. Per-night listings disable each night; hourly
     * listings either record per-day hours or disable the day.
     */
    private void addBookedDates(String list) {
        try {
            JSONArray bookedAry = null; bookedAry = new JSONArray(list);
            for (int i = 0; i < bookedAry.length(); i++) {
                JSONObject obj = bookedAry.getJSONObject(i);String startTime = JsonUtils.getString(obj, "startdate");
                String endTime = JsonUtils.getString(obj, "enddate");List<Date> bookedwk = new ArrayList<Date>();
                // GMT formatting keeps each timestamp's calendar day the same as in UTC, whatever
                // the device zone, before the days between are listed.
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT")); bookedwk.addAll(MeetDocApplication.getDatesBetween(dateFormat.format(toDate(Long.
                        parseLong(startTime))),
                        dateFormat.format(toDate(Long.parseLong(endTime)))));
                Log.d("PlaceDetail", "addBookedDates: " + bookedwk);
                // For nights, the last day is dropped so that the check-out day of one booking
                // stays open as a check-in. If the list runs 10, 11, 12, 13, days 10 to 12 are
                // disabled. A single-day list keeps its day. An empty list would throw, and the
                // exception is caught below.
                if (durationType.equalsIgnoreCase("pernight")) {
                    if (bookedwk.size() != 1) bookedwk.remove(bookedwk.size() - 1);
                    for (int j = 0; j < bookedwk.size(); j++) {
                        if (!bookedDates.contains(toDate(MeetDocApplication.getDayStartSeconds(bookedwk.get(j))))) {
                            bookedDates.add(toDate(MeetDocApplication.getDayStartSeconds(bookedwk.get(j))));
                        }
                    }
                } else {
                    for (int j = 0; j < bookedwk.size(); j++) {
                        // An entry with hours_availabletime leaves its days open. For each day it
                        // stores the hours string under a date key made from the UTC day start,
                        // which loadHourlySlots later compares. An entry without hours disables
                        // the whole day.
                        if (JsonUtils.getString(obj, "hours_availabletime") != null && !JsonUtils.getString(obj, "hours_availabletime").equals("")) {
                            HashMap<String, Object> hourlyMap = new HashMap<>();
                            hourlyMap.put("date", String.valueOf(toDate(MeetDocApplication.getUtcDayStartSeconds(bookedwk.get(j)))));
                            hourlyMap.put("hours_availabletime", JsonUtils.getString(obj, "hours_availabletime"));
                            hourlyAvailability.add(hourlyMap);
                        } else {
                            if (!bookedDates.contains(toDate(MeetDocApplication.getDayStartSeconds(bookedwk.get(j))))) {
                                bookedDates.add(toDate(MeetDocApplication.getDayStartSeconds(bookedwk.get(j))));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {e.printStackTrace();
        } catch (NullPointerException e) { e.printStackTrace();
        } catch (Exception e) { e.printStackTrace();
        }
    }

    /**
     * Each special record is kept whole in bookedDetails. Its start_date to end_date run is then
     * expanded like booked dates, but without dropping the last day. Days of type Blocked
     * (case-insensitive) join bookedDates; any other type adds the day to availableDates and a
     * date-and-price map to photoList.
     */
    private void addSpecialBlockedDates(String list) {
        try {JSONArray dateAry = null; dateAry = new JSONArray(list);
            for (int i = 0; i < dateAry.length(); i++) { JSONObject c = dateAry.getJSONObject(i); HashMap<String, String> specialDateMap = new HashMap<>();
                specialDateMap.put("start_date", JsonUtils.getString(c, "start_date")); specialDateMap.put("end_date", JsonUtils.getString(c, "end_date"));
                specialDateMap.put(AppConstants.SPECIAL_TYPE_KEY, JsonUtils.getString(c, AppConstants.SPECIAL_TYPE_KEY));
                specialDateMap.put("duration_type", JsonUtils.getString(c, "duration_type"));
                specialDateMap.put("price", JsonUtils.getString(c, "price"));
                specialDateMap.put(AppConstants.SPECIAL_EXTRA_KEY, JsonUtils.getString(c, AppConstants.SPECIAL_EXTRA_KEY));
                bookedDetails.add(specialDateMap);
                String startDate = JsonUtils.getString(c, "start_date"); String endDate = JsonUtils.getString(c, "end_date");
                List<Date> bookedwk = new ArrayList<Date>();
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                bookedwk.addAll(MeetDocApplication.getDatesBetween(dateFormat.format(toDate(Long.parseLong(startDate))), dateFormat.format(toDate(Long.parseLong(endDate)))));
                for (int b = 0; b < bookedwk.size(); b++) {
                    long dateInSec = MeetDocApplication.getDayStartSeconds(bookedwk.get(b));
                    if (JsonUtils.getString(c, AppConstants.SPECIAL_TYPE_KEY).equalsIgnoreCase("Blocked")) {
                        if (!bookedDates.contains(toDate(dateInSec))) {
                            bookedDates.add(toDate(dateInSec));
                        }
                    } else {
                        Map specialStatus = new HashMap<>();specialStatus.put("date", String.valueOf(toDate(dateInSec)));
                        specialStatus.put("price", JsonUtils.getString(c, "price"));photoList.add(specialStatus);availableDates.add(toDate(dateInSec));
                    }
                }
                Log.d("PlaceDetail", "addSpecialBlockedDates: " + bookedDates);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first 120 characters followed by ... Read more. The last ten characters, a space
     * plus Read more, become a link that expands the text. The caller only uses this for text over
     * 120 characters; shorter text would throw at substring.
     */
    private void showCollapsedText(final String longText, final TextView textView) {
        int ellipsisCount = 10;SpannableString spanString = new SpannableString(longText.substring(0, 120) + "... Read more");
        ClickableSpan colorLink = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showExpandedText(longText, textView);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Drops the default underline and paints the link in colorPrimary, resolved
                // through the static activityContext.
                super.updateDrawState(textPaint);textPaint.setUnderlineText(false);
                textPaint.setColor(activityContext.getResources().getColor(
                        R.color.colorPrimary));
            }
        }; spanString.setSpan(colorLink, spanString.length() - ellipsisCount, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Appends Read less to the full text. Its last ten characters, a space plus Read less, form
     * the link that collapses the text again, so the two methods toggle each other through their
     * spans.
     */
    private void showExpandedText(final String longText, final TextView textView) {
        int ellipsisCount = 10; SpannableString spanString = new SpannableString(longText + " Read less");
        ClickableSpan colorLink = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                showCollapsedText(longText, textView);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);textPaint.setUnderlineText(false);
                textPaint.setColor(activityContext.getResources().getColor(
                        R.color.colorPrimary));
            }
        }; spanString.setSpan(colorLink, spanString.length() - ellipsisCount, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Grid adapter for the amenity maps. Each bound cell loads amenities_image, with a placeholder
     * while loading and on error. getItemCount caps the grid at five cells.
     */
    public class AmenitiesAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList amenities;

        public class AmenityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView iconView;TextView titleView;LinearLayout itemContainer;
            public AmenityViewHolder(View view) {
                super(view);
                iconView = (ImageView) view.findViewById(R.id.image);
                titleView = (TextView) view.findViewById(R.id.amenity_title);
                itemContainer = (LinearLayout) view.findViewById(R.id.details_layout);
                // Fixes each cell's width to amenityItemWidth so that five cells fill the row
                // computed in onCreate.
                itemContainer.getLayoutParams().width = amenityItemWidth;
                titleView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                v.getId();
            }
        }

        public AmenitiesAdapter(Context context, ArrayList amenities) {
            this.amenities = amenities;this.context = context;
        }

        @Override
        public AmenityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amenity, parent, false);
            AmenityViewHolder rcv = new AmenityViewHolder(itemView);
            return rcv;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder mHolder, final int i) {
            AmenityViewHolder mainHolder = (AmenityViewHolder) mHolder; bindAmenity(mainHolder, i);
        }

        public void bindAmenity(AmenityViewHolder mainHolder, final int i) {
            HashMap<String, String> amenitiesMap = (HashMap<String, String>) amenities.get(i);
            Log.v("TAG_AMENITIES_IMAGE", "TAG_AMENITIES_IMAGE=" + amenitiesMap.get("amenities_image"));
            Picasso.get().load(amenitiesMap.get("amenities_image")).fit().centerCrop()
                    .placeholder(R.drawable.amenity_placeholder).error(R.drawable.amenity_placeholder).centerCrop().fit().into(mainHolder.iconView);
        }

        @Override
        public int getItemCount() {
            // Returns min(size, 5): 8 amenities still show 5 cells, and amenitiesCountText shows
            // the overflow.
            int count = amenities.size()>5?5:amenities.size();return count;}}

    /**
     * Creates a new adapter on each call, so the pager always reflects the current
     * similarListings; pageMargin separates the pages.
     */
    private void setupSimilarListings() {
        similarAdapter = new SimilarListingsAdapter(PlaceDetail.this, similarListings);
        similarPager.setAdapter(similarAdapter); similarPager.setPageMargin(pageMargin);}

    /**
     * Photos come from buildPhotoList, and the slider advances every 5000 ms.
     */
    private void loadHostImages() {
        imagePagerAdapter = new ImagePagerAdapter(PlaceDetail.this, buildPhotoList());
        imageSlider.setAdapter(imagePagerAdapter);
        imageSlider.setInterval(5000L);
        imageSlider.startAutoScroll();
    }

    /**
     * Pager of similar listings built from maps with keys such as image_url, price, host_id and
     * liked. Each card shows price, name, type and rating, and links either to the wishlist or to
     * another PlaceDetail.
     */
    public class SimilarListingsAdapter extends PagerAdapter {
        private Context context; ArrayList listings;

        public SimilarListingsAdapter(Context context, ArrayList listings) {
            this.context = context;this.listings = listings;}

        @Override
        public int getCount() { return listings.size();}

        @Override
        public boolean isViewFromObject(View view, Object object) { return view == object;}

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so refreshed
         * data always reaches the cards.
         */
        @Override
        public int getItemPosition(Object object) { return POSITION_NONE;}

        /**
         * Each page takes 80 percent of the pager width, leaving part of the next card visible.
         */
        @Override
        public float getPageWidth(int position) {return (float) 0.8;}

        /**
         * Inflates a card, binds it from the map at position and adds it at index 0 of the
         * container. The returned view is the page key that isViewFromObject compares.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_similar_listing, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.listing_image);
            ImageView wishlistButton = (ImageView) view.findViewById(R.id.wishlist);
            TextView priceText = (TextView) view.findViewById(R.id.listing_price);
            TextView nameText = (TextView) view.findViewById(R.id.listing_name);
            TextView typeText = (TextView) view.findViewById(R.id.listing_type);
            LinearLayout container2 = (LinearLayout) view.findViewById(R.id.details_layout);
            TextView reviewCount = (TextView) view.findViewById(R.id.review_count);
            LinearLayout ratingLayout = (LinearLayout) view.findViewById(R.id.reviews_layout);
            CustomRatingBar ratingBar = (CustomRatingBar) view.findViewById(R.id.rating_bar);
            // Card images use coverHeight, half the screen width.
            image.getLayoutParams().height = coverHeight;ratingBar.setIndicator(false);
            HashMap<String, String> map = (HashMap<String, String>) listings.get(position);
            // The host's own listings get no wishlist icon. For other listings, the icon reflects
            // whether liked is yes.
            if (map.get("host_id").equalsIgnoreCase(SessionManager.getUserId())) {
                wishlistButton.setVisibility(View.GONE);
            } else {wishlistButton.setImageResource(map.get("liked").equalsIgnoreCase("yes") ?
                    R.drawable.ic_wishlist_liked_small : R.drawable.ic_wishlist_small);
            }
            Picasso.get().load(map.get("image_url")).placeholder(R.mipmap.image_placeholder).fit().centerCrop().into(image);
            priceText.setText(map.get("currency") + " " + map.get("price") + " " + map.get("duration_type"));nameText.setText(map.get("list_name"));
            // A review count of exactly 0 hides the rating row; otherwise average_rating must
            // parse as a float.
            typeText.setText(map.get("room_type") + " " + getString(R.string.room_type_separator) + " " + map.get("beds") + " " + getString(R.string.beds));if (map.get("total_review").equalsIgnoreCase("0")) {
                ratingLayout.setVisibility(View.GONE);
            } else {
                ratingLayout.setVisibility(View.VISIBLE);
                ratingBar.setRating(Float.parseFloat(map.get("average_rating")));reviewCount.setText(map.get("total_review"));}
            // Opens AddWishList with from=similarlist, this card's position and its list_id.
            wishlistButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { MeetDocApplication.disableViewTemporarily(wishlistButton); Intent wishlist = new Intent(PlaceDetail.this,AddWishList.class);
                        wishlist.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        wishlist.putExtra("from", "similarlist");
                        wishlist.putExtra("position", position);
                        wishlist.putExtra("list_id", (String) ((HashMap) listings.get(position)).get("list_id"));
                        startActivity(wishlist);}});
            // Opens a new PlaceDetail for the tapped listing and finishes this one, so Back skips
            // over it.
            container2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listings.size() > 0) { MeetDocApplication.disableViewTemporarily(container2);
                        Intent details = new Intent(PlaceDetail.this, PlaceDetail.class);
                        details.putExtra("list_id", (String) ((HashMap) listings.get(position)).get("list_id"));
                        details.putExtra("list_name", (String) ((HashMap) listings.get(position)).get("list_name"));
                        startActivity(details);finish();}}});container.addView(view, 0);
            return view; }
        @Override
        public void destroyItem(View container, int position, Object object) { ((ViewPager) container).removeView((View) object);}
        @Override
        public Parcelable saveState() { return null;}}

    /**
     * Photo slider adapter over the buildPhotoList maps. Each page is tagged pos plus its index. A
     * tap opens ImageFullView with the whole list and the tapped position, using a shared-element
     * transition named image.
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context context; LayoutInflater inflater;ArrayList images;
        public ImagePagerAdapter(Context context, ArrayList images) {
            this.images = images;this.context = context;}
        @Override
        public int getCount() { return images.size();}
        @Override
        public boolean isViewFromObject(View view, Object object) { return view == object;}
        @Override
        public int getItemPosition(Object object) { return POSITION_NONE;}
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_image_slider, container, false);view.setTag("pos" + position);
            final ImageView imageView = (ImageView) view.findViewById(R.id.image);
            try { HashMap<String, String> map = (HashMap<String, String>) images.get(position);
                if (!map.get("image_url").equals("")) {
                    // Pages with an empty image_url keep the layout's default image but still get
                    // the tap handler. ImageTransformHelper.load receives both a transformed and a
                    // plain request for the same URL.
                    ImageTransformHelper.load(Picasso.get().load(map.get("image_url"))
                                    .transform(ImageTransformHelper.create(context)),
                            Picasso.get().load(map.get("image_url")), imageView);}
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { MeetDocApplication.disableViewTemporarily(imageView); Intent image = new Intent(PlaceDetail.this, ImageFullView.class);
                        image.putExtra("images", images);
                        image.putExtra("position", position);
                        SharedElementPair p1 = SharedElementPair.create(view, "image");
                        // The scene transition pairs the tapped view with the name image.
                        // ImageFullView must use that same name for the animation to connect.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(PlaceDetail.this, p1);
                        ContextCompat.startActivity(PlaceDetail.this, image, options.toBundle());}
                });
            } catch (Exception e) { e.printStackTrace();
            }container.addView(view, 0);
            return view;}
        @Override
        public void destroyItem(View container, int position, Object object) { ((ViewPager) container).removeView((View) object);}
        @Override
        public Parcelable saveState() { return null;}}

    @Override
    protected void onPause() {
        MeetDocApplication.unregisterNetworkReceiver(PlaceDetail.this);
        super.onPause();}

    /**
     * Re-enables the share button that shareListing disables. The loading dialog is shown on every
     * resume, including the first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("OnResume","OnResumeee");
        shareButton.setEnabled(true);
        MeetDocApplication.showLoadingDialog(PlaceDetail.this);
    }

    /**
     * Base clickable span with no underline and colorPrimary text; subclasses supply onClick.
     */
    abstract class ColoredLinkSpan extends ClickableSpan {
        Context context;

        public ColoredLinkSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
    }

    /**
     * Withdraws the existing report identified by report_id. The loading dialog stays up until a
     * response or error arrives. Status true clears report_id and resets the label so the next tap
     * files a new report, then falls through to a toast with the message. Status error shows a
     * message dialog unless one is already showing; any other status only shows the toast.
     */
    private void reportListing() {
        loadingDialog.show();
        Request jsObjRequest = new StringRequest(Request.Method.POST, "https://app.example/japi/reportDoctor",
                new Response.Listener() {
                    // Dismisses the loading dialog first, whatever the outcome.
                    public void handleResponse(String responseString) {
                        loadingDialog.dismiss(); AppLog.debug("response", "response==" + responseString);JSONObject jsonData = null;
                        try { jsonData = new JSONObject(responseString);
                        } catch (JSONException e) {e.printStackTrace();}
                        // The true branch has no return, so it also ends with the message toast
                        // below.
                        if (JsonUtils.getString(jsonData, "status").equalsIgnoreCase("true")) {
                            listDetails.put("report_id", "");
                            reportText.setText(getString(R.string.report_listing));
                        } else if (JsonUtils.getString(jsonData, "status")
                                .equalsIgnoreCase("error")) {
                            if (MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing()) {
                                return;
                            }
                            MeetDocApplication.showMessageDialog(PlaceDetail.this, JsonUtils.getString(jsonData, "message"));
                            return;
                        }
                        MeetDocApplication.showToast(PlaceDetail.this, JsonUtils.getString(jsonData, "message"));
                    }@Override
                    public void onResponse(Object response) { handleResponse((String) response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.makeText(PlaceDetail.this,
                        PlaceDetail.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                AppLog.error("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            protected Map getParams() { Map params = new HashMap(); params.put("user_id", SessionManager.getUserId());
                // report_id is read when Volley builds the request body, so the request uses the
                // value held at send time.
                params.put("list_id", listId);params.put("report_id", listDetails.get("report_id"));
                Log.d("PlaceDetail", "undoreport: " + params);return params;
            }
        };
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(jsObjRequest);
    }

    /**
     * Creates a fresh calendar each time, opening on the current GMT month. It clears any earlier
     * selection and applies the disabled days and date bounds. It then attaches the listener that
     * drives both booking modes.
     */
    private void showCalendarDialog() {
        final Calendar mCalendarobj = Calendar.getInstance();mCalendarobj.setTimeZone(gmtZone);
        // Calendar.MONTH is zero-based while the calendar takes 1-based months, hence the +1;
        // onChangeMonth compares with the same +1.
        String dialog = "Select a date";calendarDialog = BookingCalendar.newInstance(dialog, mCalendarobj.get(Calendar.MONTH) + 1, mCalendarobj.get(Calendar.YEAR));
        checkInDate = null;checkOutDate = null; selectedCalendarDates.clear();
        final Map<Date, Drawable> colorMap = new HashMap<>();final ArrayList<Date> mFastDates = new ArrayList<Date>();
        AppLog.debug("bookedDates", "bookedDates==" + bookedDates);if (!bookedDates.isEmpty()) {
            calendarDialog.setDisabledDates(bookedDates);}
        if (hasBookingDates) {
            DateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            try {
                // Start and end are formatted to dd-MMM-yyyy in local time and parsed back, which
                // gives local midnight of each day. The maximum is the window's end. The minimum
                // is the window's start if it is still ahead, and now otherwise.
                bookingStartDate = dateFormatter.parse(MeetDocApplication.formatLocal(Long
                        .parseLong(listDetails.get("start_date")), "dd-MMM-yyyy"));bookingEndDate = dateFormatter.parse(MeetDocApplication.formatLocal(Long.
                        parseLong(listDetails.get("end_date")), "dd-MMM-yyyy"));calendarDialog.setMaxDate(bookingEndDate);
                if (mCalendarobj.getTime().before(bookingStartDate)) {
                    calendarDialog.setMinDate(bookingStartDate);
                } else {calendarDialog.setMinDate(mCalendarobj.getTime());
                }
                // The window's last day is added to bookedDates, so it is disabled. The contains
                // check stops repeated openings from adding it again.
                if (!bookedDates.contains(bookingEndDate)) {
                    bookedDates.add(bookingEndDate);
                }
            } catch (ParseException e) {e.printStackTrace();
            }
        } else {
            // Without a listing window, the calendar spans from now to one year ahead.
            Calendar mCalendarobj1 = Calendar.getInstance();calendarDialog.setMinDate(mCalendarobj1.getTime());
            mCalendarobj1.add(Calendar.YEAR, 1);calendarDialog.setMaxDate(mCalendarobj1.getTime());}
        calendarDialog.refreshView();
        final BookingCalendarListener listener = new BookingCalendarListener() {
            // a check-in date is selectable when no booked date falls within the minimum stay after it
            private boolean isDateSelectable(Date date) {
                boolean isAvailable = true;
                int minLimit;
                // An absent or non-numeric minimum_stay falls back to 1 night; Integer.parseInt
                // throws NumberFormatException for null as well.
                try { minLimit = Integer.parseInt(listDetails.get("minimum_stay")); } catch (NumberFormatException e1) { e1.printStackTrace(); minLimit = 1; }
                Calendar maxDate = Calendar.getInstance(); maxDate.setTimeZone(gmtZone);
                // maxDate is the check-in plus the minimum stay, re-parsed as GMT midnight of that
                // day. With minimum 3 and check-in on day 10, the check covers booked days after
                // day 10 up to day 13. A booked day 12 is 2 days away, under 3, so day 10 is
                // refused; a first booked day of 13 is 3 days away and passes.
                maxDate.setTime(date); maxDate.add(Calendar.DATE, minLimit);
                DateFormat server = new SimpleDateFormat("dd-MM-yyyy");DateFormat viewFormat = new SimpleDateFormat("dd-MM-yyyy");
                server.setTimeZone(gmtZone);
                try {AppLog.debug("maxDate", "maxDate==" + server.parse(viewFormat.format(maxDate.getTime())));
                    maxDate.setTime(server.parse(viewFormat.format(maxDate.getTime())));
                } catch (ParseException e) {e.printStackTrace();}
                // A TreeSet copy sorts bookedDates, so subSet can take the booked days strictly
                // after the check-in up to maxDate inclusive.
                TreeSet<Date> intervalDates = new TreeSet<Date>();intervalDates.addAll(bookedDates);
                NavigableSet<Date> datesBlock = intervalDates.subSet(date, false, maxDate.getTime(), true);
                if (datesBlock.size() > 0) {
                    Date tempToForCheck = datesBlock.first(); AppLog.debug("nearestBookedDate", "nearestBookedDate==" + tempToForCheck);
                    // TimeUnit.toDays truncates, so a gap of 2 days and 23 hours counts as 2.
                    long mDiff = tempToForCheck.getTime() - date.getTime();long daysDiff = TimeUnit.MILLISECONDS.toDays(mDiff);
                    AppLog.debug("daysDiff", "daysDiff==" + daysDiff);
                    if (daysDiff >= minLimit) {
                        AppLog.debug("possible", "possible");} else {
                        isAvailable = false;}
                } return isAvailable;
            }

            // Starts a new range with this day as check-in: it clears earlier marks, highlights
            // the day and resets the header texts. maximum_stay is enforced by the done button in
            // showBookingSummary.
            private void selectCheckInDate(Date tempFrom) {
                calendarDialog.clearSelectedDates();
                AppLog.debug("tempFrom", "tempFrom==" + tempFrom);
                checkInDate = tempFrom;checkOutDate = null;
                selectedCalendarDates.add(tempFrom);
                calendarDialog.setSelectedDate(checkInDate);
                calendarDialog.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selected_day), checkInDate);
                DateFormat mdf = new SimpleDateFormat("EEE dd MMM");
                checkInText.setText(mdf.format(checkInDate)); checkOutText.setText(getString(R.string.check_out));
                try { Integer.parseInt(listDetails.get("minimum_stay")); } catch (NumberFormatException e1) {e1.printStackTrace();}
                int maxLimit;
                try { maxLimit = Integer.parseInt(listDetails.get("maximum_stay")); } catch (NumberFormatException e1) {e1.printStackTrace(); maxLimit = 1;}
                Calendar maxDate = Calendar.getInstance();
                maxDate.setTimeZone(gmtZone);maxDate.setTime(tempFrom);maxDate.add(Calendar.DATE, maxLimit);
                DateFormat server = new SimpleDateFormat("dd-MM-yyyy");DateFormat viewFormat = new SimpleDateFormat("dd-MM-yyyy");
                server.setTimeZone(gmtZone);
                try {
                    AppLog.debug("maxDate", "maxDate==" + server.parse(viewFormat.format(maxDate.getTime())));
                    maxDate.setTime(server.parse(viewFormat.format(maxDate.getTime())));
                } catch (ParseException e) {e.printStackTrace();}
                TreeSet<Date> intervalDates = new TreeSet<Date>(); intervalDates.addAll(bookedDates);
                Log.v("datesBlock", "datesBlock=" + intervalDates.subSet(tempFrom, false, maxDate.getTime(), true));
            }

            // Called once the calendar's views exist. Range mode is turned off, so ranges are
            // drawn here by hand. The arrows are mirrored for Arabic, and hourly listings lose the
            // nights UI and clear hourlySlots. The clear icon clears and closes the dialog; the
            // done text only clears.
            @Override
            public void onViewCreated() {
                super.onViewCreated();calendarDialog.setRangeEnabled(false);
                prevMonthIcon = calendarDialog.getPrevMonthArrow();
                nextMonthIcon = calendarDialog.getNextMonthArrow();
                clearSelectionIcon = calendarDialog.getClearButton();
                nightsText = calendarDialog.getDoneButton();
                clearSelectionText = calendarDialog.getClearSelectionText();
                checkInText = calendarDialog.getCheckInText();
                checkOutText = calendarDialog.getCheckOutText();
                prevMonthIcon.setRotation(MeetDocApplication.isArabicLocale(PlaceDetail.this) ? 180 : 0);
                nextMonthIcon.setRotation(MeetDocApplication.isArabicLocale(PlaceDetail.this) ? 180 : 0);
                calendarNightsLayout = calendarDialog.getNightsLayout();
                clearSelectionText.setVisibility(View.GONE);
                // Hourly listings hide the nights label and layout, since a single day is chosen
                // and its slots appear in a separate sheet.
                if (listDetails.get("duration_type").equalsIgnoreCase("perhour")){
                    nightsText.setVisibility(View.GONE);calendarNightsLayout.setVisibility(View.GONE);hourlySlots.clear();
                } else {
                    nightsText.setVisibility(View.VISIBLE);calendarNightsLayout.setVisibility(View.VISIBLE);
                } AppLog.debug("calendarText.getMonth()", "==" +
                        calendarDialog.getCurrentMonth());
                AppLog.debug("Calendar.MONTH", "==" + mCalendarobj.get(Calendar.MONTH));prevMonthIcon.setVisibility(View.INVISIBLE);
                if (clearSelectionIcon != null) {clearSelectionIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { clearSelection();calendarDialog.dismiss();
                        }});
                }
                if (nightsText != null) { nightsText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { clearSelection();
                        }});
                }
            }

            // Hides an arrow at the allowed edge. With a listing window, previous is hidden on the
            // start month and next on the end month. Otherwise previous is hidden on the current
            // month and next on the same month a year later, so month 3 of year Y hides next at
            // month 3 of Y+1. Null arrows are skipped.
            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);AppLog.debug("onChangeMonth", "month==" + month + " year==" + year);
                currentMonth = month;
                // If either window date is still null, the current-month rules below apply
                // instead.
                if (hasBookingDates && bookingStartDate != null && bookingEndDate != null) {
                    if (prevMonthIcon != null) {
                        Calendar bookingStartCal = Calendar.getInstance();
                        bookingStartCal.setTime(bookingStartDate);
                        if (month == bookingStartCal.get(Calendar.MONTH) + 1 && year == bookingStartCal.get(Calendar.YEAR)) {
                            prevMonthIcon.setVisibility(View.INVISIBLE);
                        } else {
                            prevMonthIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    if (nextMonthIcon == null) return;
                    Calendar bookingEndCal = Calendar.getInstance();
                    bookingEndCal.setTime(bookingEndDate);
                    if (month == bookingEndCal.get(Calendar.MONTH) + 1 && year == bookingEndCal.get(Calendar.YEAR)) {
                        nextMonthIcon.setVisibility(View.INVISIBLE);
                    } else {
                        nextMonthIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (prevMonthIcon != null) {
                        if (month == mCalendarobj.get(Calendar.MONTH) + 1 && year == mCalendarobj.get(Calendar.YEAR)) {
                            prevMonthIcon.setVisibility(View.INVISIBLE);
                        } else {
                            prevMonthIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    if (nextMonthIcon == null) return;
                    if (month == mCalendarobj.get(Calendar.MONTH) + 1 && year == mCalendarobj.get(Calendar.YEAR) + 1) {
                        nextMonthIcon.setVisibility(View.INVISIBLE);
                    } else {
                        nextMonthIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Branches on duration_type on each tap. Per-night taps build a check-in and check-out
            // range; any other type treats each tap as a single day for hourly slots.
            @Override
            public void onSelectDate(Date date, View view) {
                if (listDetails.get("duration_type").equalsIgnoreCase("pernight")) {
                    // In per-night mode, a second tap that is not before the check-in and leaves no
                    // booked night in between becomes the check-out. Any other tap (first tap, a tap
                    // after a finished range, an earlier date, or one past a booked night) resets
                    // and tries the date as a new check-in.
                    if (!selectedCalendarDates.isEmpty() && selectedCalendarDates.size() <=1
                            && !date.before(checkInDate)
                            && new TreeSet<Date>(bookedDates).subSet(checkInDate, false, date, false).isEmpty()) {
                        // A second tap on the check-in day changes nothing.
                        if (MeetDocApplication.getUtcDayStartSeconds(checkInDate) == MeetDocApplication.getUtcDayStartSeconds(date)) {
                            calendarDialog.refreshView();
                            return;
                        }
                        if (!mFastDates.contains(date)) {
                            AppLog.debug("Book", "Book" + date);
                            checkOutDate = date;
                            selectedCalendarDates.add(date);
                            DateFormat mdf = new SimpleDateFormat("EEE dd MMM");
                            checkInText.setText(mdf.format(checkInDate));checkOutText.setText(mdf.format(checkOutDate));
                            // selectedDates gets every day the date lister returns from check-in
                            // to check-out. If that includes both ends, a check-in on 10 and
                            // check-out on 13 give 4 entries, and showBookingSummary counts 4 - 1
                            // = 3 nights.
                            selectedDates.clear();List<Date> bookedwk = new ArrayList<Date>();
                            bookedwk.addAll(MeetDocApplication.getDatesBetween(dateFormat.format(checkInDate),
                                    dateFormat.format(checkOutDate)));
                            for (int j = 0; j < bookedwk.size(); j++) {
                                long currentDay_dat = MeetDocApplication.getDayStartSeconds(bookedwk.get(j));
                                selectedDates.add(currentDay_dat);
                            }if (MeetDocApplication.isArabicLocale(PlaceDetail.this)) {
                                for (int i = 0; i < selectedCalendarDates.size(); i++) {
                                    if (i == 0) {
                                        colorMap.put(selectedCalendarDates.get(i), getResources().getDrawable(R.drawable.calendar_range_end));
                                    } else if (i == selectedCalendarDates.size() - 1) {
                                        colorMap.put(selectedCalendarDates.get(i), getResources().getDrawable(R.drawable.calendar_range_start));
                                    } else {
                                        colorMap.put(selectedCalendarDates.get(i), new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                                    }
                                }
                            } else {
                                for (int i = 0; i < selectedCalendarDates.size(); i++) {
                                    if (i == 0) {
                                        colorMap.put(selectedCalendarDates.get(i), getResources().getDrawable(R.drawable.calendar_range_start));
                                    } else if (i == selectedCalendarDates.size() - 1) {
                                        colorMap.put(selectedCalendarDates.get(i), getResources().getDrawable(R.drawable.calendar_range_end));
                                    } else {
                                        colorMap.put(selectedCalendarDates.get(i), new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
                                    }
                                }
                            } calendarDialog.refreshView();
                            calendarDialog.setSelectedDateRange(checkInDate, checkOutDate);
                            calendarDialog.setBackgroundDrawableMap(colorMap);
                            // Bounds are reapplied after the range is drawn. With a listing
                            // window, the minimum becomes the window's start, rather than the
                            // later of start and now used when the dialog opened.
                            colorMap.clear(); if (hasBookingDates) { calendarDialog.setMinDate(bookingStartDate);
                                calendarDialog.setMaxDate(bookingEndDate);
                            } else { Calendar mCalendarobj1 = Calendar.getInstance();
                                calendarDialog.setMinDate(mCalendarobj1.getTime());mCalendarobj1.add(Calendar.YEAR, 1);
                                calendarDialog.setMaxDate(mCalendarobj1.getTime());
                            }guestCountSelected = 1;showBookingSummary(checkInDate, checkOutDate);
                            calendarDialog.refreshView();return; }
                        AppLog.debug("minStayDate", "minStayDate" + date);
                    } else { AppLog.debug("onSelectDate", "else if1==" + date); clearSelection();
                        if (isDateSelectable(date)) {
                            selectCheckInDate(date);
                            calendarDialog.refreshView();
                            return; }
                    }
                    // Reached when a tapped day cannot start a stay of minimum_stay nights.
                    MeetDocApplication.showToast(PlaceDetail.this, getResources().getString(R.string.minimum_stay_is) + " "
                            + listDetails.get("minimum_stay") + " nights");
                } else { if (!selectedCalendarDates.isEmpty()
                        && !selectedCalendarDates.get(selectedCalendarDates.size() - 1).before(date)
                        && !selectedCalendarDates.get(selectedCalendarDates.size() - 1).after(date)) {
                    // In hourly mode, tapping the selected day again (neither before nor after it)
                    // clears the selection and shows no sheet.
                    calendarDialog.unselectDate(checkInDate);calendarDialog.clearSelectedDates();
                    calendarDialog.clearDateBackgroundFor(checkInDate);selectedCalendarDates.clear();
                } else {
                    // A different day replaces the earlier one, and loadHourlySlots opens the slot
                    // sheet for it. loadHourlySlots also resets selectedDates to just this day.
                    if (selectedCalendarDates.isEmpty()) {calendarDialog.clearSelectedDates();} else { calendarDialog.unselectDate(checkInDate);
                        calendarDialog.clearSelectedDates();calendarDialog.clearDateBackgroundFor(checkInDate);selectedCalendarDates.clear();}
                    checkInDate = date;selectedDates.add(MeetDocApplication.getUtcDayStartSeconds(date));
                    selectedCalendarDates.add(checkInDate);calendarDialog.setSelectedDate(checkInDate);
                    calendarDialog.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selected_day), checkInDate);
                    guestCountSelected = 1;loadHourlySlots(checkInDate);
                }
                }calendarDialog.refreshView();
            }

            // Resets the selection state and reapplies the disabled days and window bounds the way
            // showCalendarDialog does on opening, reusing the bookingStartDate computed then.
            public void clearSelection() {
                calendarDialog.clearBackgroundForDates(selectedCalendarDates);
                calendarDialog.clearSelectedDates();
                calendarDialog.removeDisabledDates(mFastDates);
                selectedCalendarDates.clear();
                mFastDates.clear();
                checkInDate = null;checkOutDate = null;
                checkInText.setText(getString(R.string.check_in));
                checkOutText.setText(getString(R.string.check_out));
                if (!bookedDates.isEmpty()) {
                    calendarDialog.setDisabledDates(bookedDates);
                }
                if (hasBookingDates) {
                    DateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    try {
                        Date endDate = dateFormatter.parse(MeetDocApplication.formatLocal(Long.parseLong(listDetails.get("end_date")),
                                "dd-MMM-yyyy"));
                        calendarDialog.setMaxDate(endDate);
                        if (mCalendarobj.getTime().before(bookingStartDate)) {
                            calendarDialog.setMinDate(bookingStartDate);
                        } else {
                            calendarDialog.setMinDate(mCalendarobj.getTime());
                        }
                        if (!bookedDates.contains(endDate)) {
                            bookedDates.add(endDate);
                        }
                    } catch (ParseException e) {e.printStackTrace();
                    }
                }
                calendarDialog.refreshView();
            }
        };

        calendarDialog.setCalendarListener(listener);
        // Shown as a dialog fragment under this tag; onDismiss removes it from the fragment
        // manager.
        calendarDialog.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Builds the hour slots for one day and shows them in a bottom sheet. Slots come from the
     * listing's hours_availabletime JSON array, unless hourlyAvailability has an entry for the
     * same day, whose hours replace them. On today's date, slots that have already started are
     * removed. An empty result shows a toast instead of the sheet.
     */
    public void loadHourlySlots(Date selectedDate) {
        this.selectedDate = selectedDate;
        selectedDates.clear();
        selectedDates.add(MeetDocApplication.getUtcDayStartSeconds(selectedDate));
        DateFormat checkInFormat = new SimpleDateFormat("EEE dd MMM", Locale.getDefault());
        hourlySlots.clear();
        // Uses the same key form that addBookedDates stored, the text of toDate for the UTC day
        // start, so matching compares strings rather than instants.
        String convertedString = String.valueOf(toDate(MeetDocApplication.getUtcDayStartSeconds(selectedDate)));
        Log.d("PlaceDetail", "BookedHourDate " + hourlyAvailability);
        try {
            JSONArray hourlyPriceArray = new JSONArray(listDetails.get("hours_availabletime"));
            for (int i = 0; i < hourlyPriceArray.length(); i++) {
                HashMap<String, String> hourlyPriceMap = new HashMap<>();
                JSONObject jsonObject = hourlyPriceArray.getJSONObject(i);String time = JsonUtils.getString(jsonObject, "time");
                hourlyPriceMap.put("time", time);hourlyPriceMap.put("currency", listDetails.get("currency"));hourlyPriceMap.put("duration_type", listDetails.get("duration_type"));
                hourlySlots.add(hourlyPriceMap);}
        } catch (JSONException e) {e.printStackTrace();}
        if (!hourlyAvailability.isEmpty()) {
            for (int i = 0; i < hourlyAvailability.size(); i++) {
                // Each matching entry clears and refills the list, so if a day appears more than
                // once, the last entry wins.
                if (convertedString.equals(((HashMap<String, Object>) hourlyAvailability.get(i)).get("date"))){
                    try {
                        hourlySlots.clear();
                        JSONArray hourlyPriceArray = new JSONArray(((String) ((HashMap<String, Object>) hourlyAvailability.get(i)).get("hours_availabletime")));
                       for (int k = 0; k < hourlyPriceArray.length(); k++) {HashMap<String, String> hourlyPriceMap = new HashMap<>();
                        JSONObject jsonObject = hourlyPriceArray.getJSONObject(k);String time = JsonUtils.getString(jsonObject, "time");
                   hourlyPriceMap.put("time", time);hourlyPriceMap.put("currency", listDetails.get("currency"));hourlyPriceMap.put("duration_type", listDetails.get("duration_type"));
                  hourlySlots.add(hourlyPriceMap); }
                  } catch (JSONException e) { e.printStackTrace();}
                    }
                }
        } Log.d("PlaceDetail", "hourlyPriceArray " + hourlySlots);
        // today is now formatted as dd-MMM-yyyy and parsed back in the device zone, giving local
        // midnight. The slot filter applies only when selectedDate equals that instant exactly.
        DateFormat mdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        mdf.format(selectedDate);String formattedDate = MeetDocApplication.formatLocal(System.currentTimeMillis() / 1000, "dd-MMM-yyyy");
        Date today = null;
        try {today = mdf.parse(formattedDate);} catch (ParseException e) {e.printStackTrace();}
        // on today's date, drop the slots whose start time has already passed
        if (today != null && today.equals(selectedDate)) {for (int j = 0; j < hourlySlots.size(); j++) {
                // A slot's start is the text before '-', so 09:00 AM-10:00 AM gives 09:00 AM. Both
                // times parse with hh:mm aa onto the same epoch day, so only the time of day is
                // compared. The j-- keeps the loop on the element that shifted into the removed
                // slot.
                String str = (String) ((HashMap) hourlySlots.get(j)).get("time"); String result = str.split("-")[0];
                Log.d("PlaceDetail", "today Time " + result);try {SimpleDateFormat currenttime = new SimpleDateFormat("hh:mm aa");
                    Date currentTime = currenttime.parse(MeetDocApplication.formatLocal(System.currentTimeMillis() / 1000, "hh:mm aa"));
                    Date slotTime = currenttime.parse(result);
                    if (currentTime.after(slotTime)) {hourlySlots.remove(j);j--;}
                } catch (ParseException e) {e.printStackTrace();}}
        }
        // The sheet is built fresh on each selection, with the chosen day shown as EEE dd MMM.
        if (!hourlySlots.isEmpty()) {
            bottomSheetView = getLayoutInflater().inflate(R.layout.booking_bottom_sheet, null);
            RecyclerView recyclerView = bottomSheetView.findViewById(R.id.hours_recycler);
            TextView checkInText = bottomSheetView.findViewById(R.id.selected_date);
            TextView guestCountText = bottomSheetView.findViewById(R.id.guest_count);
            ImageView guestPlusButton = bottomSheetView.findViewById(R.id.guest_plus);
            ImageView decreaseButton = bottomSheetView.findViewById(R.id.guest_minus);
            checkInText.setText(checkInFormat.format(selectedDate));
            bottomSheet = new BottomSheetDialog(PlaceDetail.this); bottomSheet.setContentView(bottomSheetView);
            recyclerView.setLayoutManager(new LinearLayoutManager(PlaceDetail.this));
            // The adapter reports the chosen slot back through onTimeSlotSelected on this
            // activity.
            hoursAdapter = new HourSlotAdapter(getApplicationContext(), hourlySlots, PlaceDetail.this);
            recyclerView.setAdapter(hoursAdapter);if (!bottomSheet.isShowing()) {bottomSheet.show();}
            // The sheet's stepper changes guestCountSelected, capped at accommodates, and leaves
            // the page's guestCount alone.
            guestPlusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {if (listDetails.size() > 0) {
                        int mGuestsCount = guestCountSelected;int listedGuestsCount = Integer.parseInt(listDetails.get("accommodates"));
                        if (mGuestsCount < listedGuestsCount) {
                            guestCountSelected = mGuestsCount + 1;
                            guestCountText.setText(String.valueOf((guestCountSelected)));
                        } else { MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.max_guests_message) + " " + listDetails.get("accommodates"
                               ) + " " + getString(R.string.guests));
                        }
                    } else { MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.max_guests_message) + " " + listDetails.get("accommodates"
                           ) + " " + getString(R.string.guests));
                    }
                }
            });
            decreaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int mGuestsCount = guestCountSelected;
                    if (1 < mGuestsCount) {
                        listDetails.get("accommodates");
                        guestCountSelected = mGuestsCount - 1;
                        guestCountText.setText(String.valueOf((guestCountSelected)));
                    }
                }
            });
        } else {MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.no_slots_available));
        }
    }

    /**
     * Finishes an hourly booking, but only when AppConstants.BOOKING_ENABLED is true. It starts
     * ContactHost if contactHostRequested is set, consuming the flag, and ProceedToPay otherwise.
     * Start and end are both the selected day in MM/dd/yyyy, total_days is 0 and booking_timing is
     * the slot text. Both dialogs then close and the counters reset.
     */
    @Override
    public void onTimeSlotSelected(String times) {
        SimpleDateFormat server = new SimpleDateFormat("MM/dd/yyyy");
        DateFormat user = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        if (AppConstants.BOOKING_ENABLED.equals("true")) {
            Intent bookSlot;
            if (contactHostRequested) {
                contactHostRequested = false;bookSlot = new Intent(PlaceDetail.this, ContactHost.class);
            } else { bookSlot = new Intent(PlaceDetail.this, ProceedToPay.class);}
            bookSlot.putExtra("from", "PlaceDetail"); bookSlot.putExtra(AppConstants.EXTRA_DATA, listDetails);
            bookSlot.putExtra("start_date", user.format(selectedDate));
            bookSlot.putExtra("end_date", user.format(selectedDate));
            bookSlot.putExtra("guest_count", Integer.toString(guestCountSelected));
            bookSlot.putExtra("booking_timing", times);bookSlot.putExtra("total_days", 0);
            bookSlot.putExtra("weekend_count", weekendCount); bookSlot.putExtra("duration_type", durationType);
            startActivity(bookSlot);calendarDialog.dismiss();bottomSheet.dismiss();weekendCount = 0;guestCountSelected = 1;
        } else { MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.booking_unavailable));
        }
    }

    /**
     * Runs when the calendar closes. It removes the calendar's fragment with
     * commitAllowingStateLoss, which does not throw if state is already saved. It also re-enables
     * the booking buttons disabled on open and clears contactHostRequested.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        getSupportFragmentManager().beginTransaction().remove(calendarDialog).commitAllowingStateLoss();
        AppLog.debug("onDismissDialog","onDismissDialog");
        bookNowButton.setEnabled(true);
        checkAvailabilityButton.setEnabled(true);
        contactHostRequested = false;
    }

    /**
     * Shows the night-range summary sheet and wires its done button to check the stay limits and
     * start the booking. The night count is selectedDates.size() - 1. weekendCount adds one for
     * each Friday or Saturday among all days except the last.
     */
    public void showBookingSummary(Date start, Date end) {
        DateFormat mdf = new SimpleDateFormat("MM/dd/yyyy");
        DateFormat server = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        // Inflates a fresh sheet view each time. Its more-options block is hidden and its info
        // block shown, unlike the hourly use of the same layout.
        bottomSheetView = getLayoutInflater().inflate(R.layout.booking_bottom_sheet, null);
        RelativeLayout infoLayout = bottomSheetView.findViewById(R.id.info_layout);
        TextView priceText = bottomSheetView.findViewById(R.id.nights);
        TextView checkInText = bottomSheetView.findViewById(R.id.host_name);
        TextView doneText = bottomSheetView.findViewById(R.id.done);
        LinearLayout moreOptLayout2 = bottomSheetView.findViewById(R.id.more_options_layout);
        TextView guestCountText2 = bottomSheetView.findViewById(R.id.guest_count);
        ImageView guestPlusButton = bottomSheetView.findViewById(R.id.guest_plus);
        ImageView decreaseButton = bottomSheetView.findViewById(R.id.guest_minus);
        moreOptLayout2.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        // Check-out is excluded, so a Thursday to Sunday stay checks Thursday, Friday and Saturday
        // and adds 2. weekendCount is added to here, not reset; it returns to 0 only after a
        // booking activity starts.
        for (int i = 0; i < selectedDates.size() - 1; i++) {
            Log.d("PlaceDetail", "day: " + dayNameFormat.format(toDate(selectedDates.get(i))));
            // dayNameFormat has no zone set, so each day's name follows the device zone.
            if (dayNameFormat.format(toDate(selectedDates.get(i))).equals("Fri") || dayNameFormat.format(toDate(selectedDates.get(i))).equals("Sat")) {
                weekendCount = weekendCount + 1;
            }Log.d("PlaceDetail", "weekendCount " + weekendCount);
        }
        checkInText.setText(mdf.format(start) + " - " + mdf.format(end));
        priceText.setText((selectedDates.size() - 1) + " nights");bottomSheet = new BottomSheetDialog(PlaceDetail.this);
        bottomSheet.setContentView(bottomSheetView);bottomSheet.show();
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                MeetDocApplication.disableViewTemporarily(doneText);
                AppLog.debug("OnClickedd","Doneee");
                // Stay limits are checked on confirm, not while selecting. With minimum_stay 2,
                // one night shows the minimum toast and returns; with maximum_stay 5, six nights
                // shows the maximum toast. Empty limits skip the check.
                if (!listDetails.get("minimum_stay").equals("")) {
                    if (selectedDates.size() - 1 < Integer.parseInt(listDetails.get("minimum_stay"))) {
                        MeetDocApplication.showToast(PlaceDetail.this, getResources().getString(R.string.minimum_stay_is) + " " + listDetails.get("minimum_stay") + " nights");
                        return;
                    }
                } if (!listDetails.get("maximum_stay").equals("")) {
                    if (selectedDates.size() - 1 > Integer.parseInt(listDetails.get("maximum_stay"))) {
                        MeetDocApplication.showToast(PlaceDetail.this, getResources().getString(R.string.maximum_stay_is) + " " + listDetails.get("maximum_stay") + " nights");
                        return;
                    }
                }
                // The buttons are re-enabled before the booking screen opens; onDismiss does the
                // same when the calendar closes.
                bookNowButton.setEnabled(true);checkAvailabilityButton.setEnabled(true);
                if (timeSlotLayout.getVisibility() == View.VISIBLE) {
                    String times = timesWithDuration.get(timeSpinner.getSelectedItemPosition());
                    String[] split = times.split(" - ");Integer.parseInt(split[1].replace(":00", ""));Integer.parseInt(split[0].replace(":00", ""));
                }
                if (AppConstants.BOOKING_ENABLED.equals("true")) {
                    Intent bookNow;
                    if (contactHostRequested) { contactHostRequested = false;bookNow = new Intent(PlaceDetail.this, ContactHost.class);
                    } else {bookNow = new Intent(PlaceDetail.this, ProceedToPay.class); }
                    // The whole listDetails map is sent as the EXTRA_DATA extra, so the next
                    // screen reads the same keys. Dates go out as English MM/dd/yyyy.
                    bookNow.putExtra("from", "PlaceDetail");bookNow.putExtra(AppConstants.EXTRA_DATA, listDetails);
                    bookNow.putExtra("start_date", server.format(start));bookNow.putExtra("end_date", server.format(end));
                    bookNow.putExtra("guest_count", Integer.toString(guestCountSelected));
                    bookNow.putExtra("booking_timing", "");
                    // total_days is the night count, e.g. 3 for a check-in on 10 and a check-out
                    // on 13.
                    bookNow.putExtra("total_days", selectedDates.size() - 1);
                    bookNow.putExtra("weekend_count", weekendCount);
                    bookNow.putExtra("duration_type", durationType);
                    // Both dialogs close and the counters reset, so the next selection starts from
                    // zero weekends and one guest.
                    startActivity(bookNow);calendarDialog.dismiss();bottomSheet.dismiss();
                    weekendCount = 0;guestCountSelected = 1;
                } else {
                    MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.booking_unavailable));
                }
            }
        });
        // Works like the hourly sheet's stepper: it raises guestCountSelected up to accommodates
        // and updates this sheet's count text.
        guestPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listDetails.size() > 0) {
                    int mGuestsCount = guestCountSelected;
                    int listedGuestsCount = Integer.parseInt(listDetails.get("accommodates"));
                    if (mGuestsCount < listedGuestsCount) {
                        guestCountSelected = mGuestsCount + 1;
                        guestCountText2.setText(String.valueOf((guestCountSelected)));
                    } else {
                        MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.max_guests_message) + " " + listDetails.get("accommodates") + " " + getString(R.string.guests));
                    }
                } else {
                    MeetDocApplication.showToast(PlaceDetail.this, getString(R.string.max_guests_message) + " " + listDetails.get("accommodates") + " " + getString(R.string.guests));
                }
            }
        });
        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mGuestsCount = guestCountSelected;
                if (1 < mGuestsCount) {
                    listDetails.get("accommodates");
                    guestCountSelected = mGuestsCount - 1;
                    guestCountText2.setText(String.valueOf((guestCountSelected)));
                }
            }
        });
    }
}
