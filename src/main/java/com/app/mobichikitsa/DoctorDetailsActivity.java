/*
 * Shows one doctor's profile and lets the user like, share, report or book the doctor. Each
 * onResume posts the doctor id, patient id and language to the details service. The reply is
 * copied into detailsMap and into per-section row lists. bindDoctorData then pushes those into
 * views and into fresh adapters. detailsMap is the state every click handler reads: toggleLike
 * flips its "isliked" value and posts it to sendLike, and that change is undone when the request
 * fails; the visit buttons pass the whole map to AppointmentActivity; share, map and hospital read
 * single fields from it. The bio is cut to three lines with a read more/read less toggle, and the
 * inner adapters cap reviews at three and portfolio cells at four.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import app.util.ImageLoader;
import util.SessionManager;

import chat.UrlClickSpan;

import html.HtmlTextParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are looked up in onCreate. The data arrives later, asynchronously, through
 * fetchDoctorDetails, and the screen is rebuilt from it on every onResume.
 */
public class DoctorDetailsActivity extends BaseActivity {

    ReviewAdapter  reviewAdapter;
    /**
     * Each of these lists holds one HashMap per row. fetchDoctorDetails clears and refills them,
     * and bindDoctorData gives these same list objects to new adapters.
     */
    ArrayList      reviewList  = new ArrayList();
    PortfolioAdapter  portfolioAdapter;
    ArrayList         portfolioList  = new ArrayList();
    TagListAdapter    languageAdapter;
    ArrayList         languageList  = new ArrayList();
    TagListAdapter    specialityAdapter;
    ArrayList insuranceList    = new ArrayList();
    TagListAdapter    insuranceAdapter;
    ArrayList         specialityList    = new ArrayList();
    /**
     * Holds string values keyed mostly by the response's field names, plus doctor_id from the
     * intent and currency_symbol. It is empty until a successful fetch. HashMap is Serializable,
     * so the whole map can travel as an intent extra.
     */
    HashMap           detailsMap = new HashMap();
    /**
     * This is the screen width in pixels minus toPixels(100). For example, a width of 1080 with
     * toPixels returning 300 gives 780. PortfolioAdapter divides this by four.
     */
    int         imageWidth;
    String logTag = "DoctorDetailsActivity";
    /**
     * Both flags are public and static, so they outlive this activity instance and can be read
     * from other classes. toggleLike sets both, and revertLike sets likedState.
     */
    public static boolean likeToggled;
    public static boolean likedState;
    /**
     * onVideoVisitClick() opens the AppointmentActivity for a video visit,
     * or the login screen when no user is signed in.
     */
    private void onVideoVisitClick(View target) {
        // A null user id means no one is signed in. CLEAR_TASK with NEW_TASK makes login the root
        // of a fresh task, and finish() also closes this screen.
        if (SessionManager.getUserId() == null) {
            Intent it = new Intent(this, LoginActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            finish();
        } else {
            Intent intent = new Intent(this, AppointmentActivity.class);
            intent.putExtra("wayType", "videovisit");
            // specialityJson stays "" until bindDoctorData has run.
            intent.putExtra("specialityparam", specialityJson);
            intent.putExtra(AppConstants.DOCTOR_DATA_KEY,detailsMap);
            startActivity(intent);
        }
    }

    /**
     * sendLikeRequest() calls the sendLike web service api,
     * posting the patient id and the doctor id.
     */
    private void sendLikeRequest(final String isLiked,final String doctorId) {

        // A POST through Volley. The listener receives the raw response body as a String, which is
        // parsed as JSON below.
        StringRequest request = new StringRequest(Request.Method.POST, "https://clinic.example/japi/sendLike", new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject response = new JSONObject((String) object);
                    AppLog.debug(logTag, "response=like" + response);
                    final String status = JsonUtils.getString(response, "status");
                    // On "true" the icon and map value that toggleLike already flipped are kept as
                    // they are.
                    if (status.equalsIgnoreCase("true")) {
                        // nothing to do on success
                    } else if (status.equalsIgnoreCase("false")) {
                        // On "false" the flip made in toggleLike is undone, and then the server's
                        // message is shown.
                        revertLike(isLiked);
                        String message = JsonUtils.getString(response, "message");
                        MeetDocApplication.showAlert(getApplicationContext(), getString(StringRes.error_title), message);
                    } else if (status.equalsIgnoreCase("error")) {
                        // On "error" a non-cancelable alert is shown, and the flipped like state
                        // is kept.
                        String message = JsonUtils.getString(response, "message");
                        MeetDocApplication.showAlertNonCancelable(getApplicationContext(),getString(StringRes.error_title), message);
                    }

                } catch (JSONException err) {
                    err.printStackTrace();
                } catch (NullPointerException err) {
                    err.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure undoes the flip and makes the button enabled again.
                revertLike(isLiked);
                likeButton.setEnabled(true);
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                // The session token is sent as a Bearer Authorization header, read at the moment
                // the request is sent.
                headers.put("Authorization", "Bearer "+SessionManager.getToken());
                return headers;
            }
            @Override
            protected Map getParams() {
                Map param = new HashMap();
                // The ABHA id is tried first. The user id is used only when that call throws; a
                // null return is sent as it is.
                try{
                    param.put(AppConstants.PATIENT_ID_KEY, SessionManager.getAbhaId());
                }catch (Exception e){
                    param.put(AppConstants.PATIENT_ID_KEY, SessionManager.getUserId());
                }
                param.put("doctor_id", doctorId);

                Log.d(logTag, "getParams: "+param.toString());

                return param;
            }
        };
        // Sets a 20 second timeout with zero retries, so each like is sent exactly once; the
        // backoff multiplier has no effect with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // The request is handed to the application's shared queue, so the reply arrives later on
        // the Volley callback.
        MeetDocApplication.getInstance().addRequestChecked(request);

    }

    private void revertLike(String isLiked) {
        // isLiked is the value that was sent, so negating it restores the value from before the
        // tap. For example, if "true" was sent, liked becomes false, the map holds "false" and the
        // icon becomes the outline heart. Any text other than "true", in any letter case, restores
        // to liked.
        boolean liked = !isLiked.equalsIgnoreCase("true");
        detailsMap.put("isliked", liked ? "true" : "false");
        likedState = liked;
        likeButton.setImageResource(liked ? DrawableRes.ic_heart_filled : DrawableRes.ic_heart_outline);
    }

    Dialog progressDialog;
    /**
     * Each of these view fields is assigned once in onCreate, and the adapters and callbacks below
     * reach them through the activity instance.
     */
    NestedScrollView   contentScrollView;
    ImageView          backButton;
    ImageView doctorImage;
    ImageView likeButton;
    ImageView shareButton;
    ImageView mapImage;
    LinearLayout          loginContainer;
    LinearLayout          contentLayout;
    LinearLayout guestHiddenLayout;
    TextView       reportButton;
    TextView      titleText;
    TextView      nameText;
    TextView        skillsText;
    TextView subtitleText;
    TextView locationText;
    TextView   qualificationText;
    TextView    feesText;
    TextView directVisitButton;
    TextView        hospitalNameText;
    TextView    ratingLabelText;
    TextView reviewCountText;
    TextView noReviewsText;
    TextView  genderText;
    TextView    hospitalLocationText;
    TextView registerNumberText;
    TextView   viewAllReviewsText;
    TextView      addressText;
    TextView bioText;
    RelativeLayout videoVisitLayout;
    RecyclerView           insuranceRecycler;
    RecyclerView           specialityRecycler;
    RecyclerView           reviewRecycler;
    RecyclerView           portfolioRecycler;
    RecyclerView           languageRecycler;
    RatingBar              ratingBar;
    TextView videoVisitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler for uncaught exceptions every time this
        // activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(LayoutRes.activity_doctor_details);

        backButton = (ImageView) findViewById(IdRes.back_button);
        titleText = (TextView) findViewById(IdRes.title_text);
        doctorImage = (ImageView) findViewById(IdRes.doctor_image);
        insuranceRecycler = (RecyclerView) findViewById(IdRes.insurance_recycler);
        specialityRecycler = (RecyclerView) findViewById(IdRes.speciality_recycler);
        feesText = (TextView) findViewById(IdRes.fees_text);
        guestHiddenLayout = (LinearLayout) findViewById(IdRes.guest_hidden_layout);
        languageRecycler = (RecyclerView) findViewById(IdRes.language_recycler);
        portfolioRecycler = (RecyclerView) findViewById(IdRes.portfolio_recycler);
        loginContainer = (LinearLayout) findViewById(IdRes.login_container);
        // The lambda reads reportButton's tag and doctorId when it is clicked, so it uses the
        // values present at that moment.
        reportButton = (TextView) findViewById(IdRes.report_button);
        // As a listing's report in PlaceDetail: "Report" opens the report screen for this doctor.
        reportButton.setOnClickListener(v -> {
            // The tag is null until bindDoctorData sets it to "Report" or "Undo". So taps before
            // the data loads, and taps in the "Undo" state, do nothing here.
            if ("Report".equals(reportButton.getTag())) {
                startActivity(new Intent(this, ReportActivity.class).putExtra("type", "list").putExtra("list_id", doctorId));
            }
        });
        nameText = (TextView) findViewById(IdRes.name_text);
        skillsText = (TextView) findViewById(IdRes.skills_text);
        subtitleText = (TextView) findViewById(IdRes.subtitle_text);
        locationText = (TextView) findViewById(IdRes.location_text);
        ratingBar = (RatingBar) findViewById(IdRes.rating_bar);
        bioText = (TextView) findViewById(IdRes.bio_text);
        noReviewsText = (TextView) findViewById(IdRes.no_reviews_text);
        reviewCountText = (TextView) findViewById(IdRes.review_count_text);
        genderText = (TextView) findViewById(IdRes.gender_text);
        qualificationText = (TextView) findViewById(IdRes.qualification_text);
        registerNumberText = (TextView) findViewById(IdRes.register_number_text);
        ratingLabelText = (TextView) findViewById(IdRes.rating_label_text);
        viewAllReviewsText = (TextView) findViewById(IdRes.view_all_reviews_text);
        hospitalNameText = (TextView) findViewById(IdRes.hospital_name_text);
        hospitalLocationText = (TextView) findViewById(IdRes.hospital_location_text);
        mapImage = (ImageView) findViewById(IdRes.map_image);
        likeButton = (ImageView) findViewById(IdRes.like_button);
        shareButton = (ImageView) findViewById(IdRes.share_button);
        directVisitButton = (TextView) findViewById(IdRes.direct_visit_button);
        contentScrollView = (NestedScrollView) findViewById(IdRes.content_scroll_view);
        addressText = (TextView) findViewById(IdRes.address_text);
        videoVisitButton = (TextView) findViewById(IdRes.video_visit_button);
        contentLayout = (LinearLayout) findViewById(IdRes.content_layout);
        videoVisitLayout = (RelativeLayout) findViewById(IdRes.video_visit_layout);
        reviewRecycler = (RecyclerView) findViewById(IdRes.review_recycler);
        // The content stays hidden until a successful details response makes it visible.
        contentLayout.setVisibility(View.GONE);

        // Guests do not see the section held in guestHiddenLayout.
        if (!SessionManager.isLoggedIn())
        {
            guestHiddenLayout.setVisibility(View.GONE);
        }
        likeButton.setEnabled(true);

        // The like button is set to visible again further down this method, so this GONE does not
        // last past onCreate.
        likeButton.setVisibility(View.GONE);

        if(MeetDocApplication.isArabicLocale(this)){
            Log.e("lgcheck","-ar");
            // In an Arabic locale the back arrow is turned 180 degrees to point the right-to-left
            // way.
            backButton.setRotation(180);
        }else{
            Log.e("lgcheck","-notar");
            backButton.setRotation(0);
        }
        imageWidth= getResources().getDisplayMetrics().widthPixels-MeetDocApplication.toPixels(getApplicationContext(),100);
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(StringRes.loading_message));

        // getStringExtra returns null when the extra is absent, so doctorId becomes null and is
        // then sent as null in the requests.
        doctorId = this.getIntent().getStringExtra("doctor_id");
        doctorName = this.getIntent().getStringExtra("name");

        backButton.setVisibility(View.VISIBLE);
        likeButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        // The scroll view is hidden here and is shown again only when a response reports status
        // "true".
        contentScrollView.setVisibility(View.GONE);
        shareButton.setImageResource(DrawableRes.ic_share);

        // Each click handler below is wired to a method of this activity. Those methods read
        // detailsMap when they are clicked, not when they are wired.
        backButton.setOnClickListener(v -> finish());

        shareButton.setOnClickListener(v -> shareDoctor(v));

        mapImage.setOnClickListener(v -> openMap(v));

        loginContainer.setOnClickListener(v -> openLogin(v));

        likeButton.setOnClickListener(v -> toggleLike(v));

        hospitalNameText.setOnClickListener(v -> openHospital(v));

        directVisitButton.setOnClickListener(v -> onDirectVisitClick(v));

        videoVisitButton.setOnClickListener(v -> onVideoVisitClick(v));
    }

    /**
     * openLogin() opens the LoginActivity and closes this screen.
     */

    private void openLogin(View target) {
        // CLEAR_TASK with NEW_TASK makes login the only activity in a new task, and finish()
        // closes this screen as well.
        Intent it = new Intent(this, LoginActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(it);
        finish();
    }
    /**
     * toggleLike(): opens the login screen when no user is signed in. Otherwise it flips the
     * "isliked" value, swaps the heart icon accordingly and calls sendLikeRequest().
     */
    private void toggleLike(View target) {
        // This is the same sign-in check as the visit buttons use: guests are sent to login, and
        // the like is not changed.
        if (SessionManager.getUserId() == null) {
            Intent it = new Intent(this, LoginActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            finish();
        } else {
            if (detailsMap.get("isliked") == null) {
                return;
            }
            // likeToggled is set to true and is not reset by any method in this class.
            likeToggled = true;
            // isliked is present only after a successful details fetch; before that the tap is
            // ignored. The icon and the stored value flip before
            // the request is sent.
            if (((String) detailsMap.get("isliked")).equalsIgnoreCase("false")) {
                likeButton.setImageResource(DrawableRes.ic_heart_filled);
                likedState = true;
                detailsMap.put("isliked", "true");
            } else {
                likeButton.setImageResource(DrawableRes.ic_heart_outline);
                likedState = false;
                detailsMap.put("isliked", "false");
            }
            // The new value is passed along so that the request's failure paths know which state
            // to undo. The button is not disabled, so each tap sends its own request.
            sendLikeRequest((String) detailsMap.get("isliked"), doctorId);
        }
    }

    /**
     * onDirectVisitClick() opens the AppointmentActivity for a direct visit,
     * or the login screen when no user is signed in.
     */
    private void onDirectVisitClick(View target) {
        if (SessionManager.getUserId() == null) {
            Intent it = new Intent(this, LoginActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
            finish();
        } else {
            // Differs from onVideoVisitClick only in the wayType extra. It carries the same
            // speciality ids and the same detailsMap.
            Intent intent = new Intent(this, AppointmentActivity.class);
            intent.putExtra("wayType", "directvisit");
            intent.putExtra("specialityparam", specialityJson);
            intent.putExtra(AppConstants.DOCTOR_DATA_KEY, detailsMap);
            startActivity(intent);
        }
    }

    /**
     * openHospital() opens the HospitalDetailActivity for the doctor's hospital.
     */
    private void openHospital(View target) {
        Intent intent = new Intent(this, HospitalDetailActivity.class);
        // Both values come from the last successful fetch. Before that fetch the map has no such
        // keys, so the extras are null.
        intent.putExtra("hospital_id",(String) detailsMap.get("hospital_id"));
        intent.putExtra("hospital_name",(String) detailsMap.get("hospital_name"));
        startActivity(intent);
    }

    /**
     * isNetworkConnected() returns whether the device is connected or connecting to a network;
     * when it is not, a toast is shown.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case falls
        // through to the toast.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            // A CONNECTING state counts as connected, so the method returns true before the link
            // is actually up.
            if ((networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
                Log.v("we are connected", "we are connected");
                return true;
            }

        }
        // The toast is shown for every false result, so callers do not need to show their own
        // message.
        MeetDocApplication.showToast(this, getString(StringRes.no_internet));
        return false;
    }
    /**
     * fetchDoctorDetails() function calls the doctordetails web service api request which is in turn used to get all doctor details.
     *
     */

    String doctorId     = "";
    String doctorName   = "";
    private void fetchDoctorDetails() {
        // The request carries the doctor id, a patient id (the signed-in user id, or "1" for
        // guests) and the saved language code, as built in getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, "https://clinic.example/japi/doctordetails", new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                // The like button is shown for any response, including error statuses and replies
                // that fail to parse.
                likeButton.setVisibility(View.VISIBLE);
                try {
                    JSONObject response = new JSONObject((String) object);
                    final String status         = JsonUtils.getString(response,"status");

                    // The maps and lists are filled only when status is "true". Other statuses
                    // just show the server message.
                    if (status.equalsIgnoreCase("true")) {
                        contentScrollView.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        JSONObject doctor   = response.getJSONObject("result");

                        // This local doctorName hides the field of the same name, so the name from
                        // the server goes into the map and the field is left as it was.
                        String doctorName   = JsonUtils.getString(doctor, "doctor_name");
                        String doctorImage  = JsonUtils.getString(doctor, "doctor_image");
                        String about        = JsonUtils.getString(doctor, "bio_description");
                        String gender       = JsonUtils.getString(doctor, "gender");
                        String qualification= JsonUtils.getString(doctor,"qualification");
                        String rating       = JsonUtils.getString(doctor, "average_rating");
                        String total_review = JsonUtils.getString(doctor, "total_review");
                        String register_number  = JsonUtils.getString(doctor, "register_number");
                        String skills       = JsonUtils.getString(doctor, "skills");
                        String location     = JsonUtils.getString(doctor, "location");
                        String share_url    = JsonUtils.getString(doctor, "share_url");
                        // Once a successful parse stores a non-null "isliked", toggleLike stops
                        // ignoring taps.
                        String isliked      = JsonUtils.getString(doctor,"isliked");
                        String report_id    = JsonUtils.getString(doctor, "report_id");
                        String consult_type = JsonUtils.getString(doctor, AppConstants.CONSULT_TYPE_KEY);
                        String visitTypeType= JsonUtils.getString(doctor, AppConstants.VISIT_TYPE_KEY);
                        String isVideoVisit = JsonUtils.getString(doctor, "isVideovisit");
                        String consultFees  = JsonUtils.getString(doctor, "consult_fees");
                        String currencySymbol = JsonUtils.getString(doctor,"currency_value");
                        JSONArray offdate;
                        // offdate is optional. An empty or missing array is stored as "", and a
                        // non-empty one as its JSON text.
                        if(doctor.has("offdate"))
                            offdate = doctor.getJSONArray("offdate");
                        else
                            offdate = new JSONArray();

                        String hospital_id  = JsonUtils.getString(doctor, "hospital_id");
                        String hospital_name= JsonUtils.getString(doctor, "hospital_name");
                        String latitude     = JsonUtils.getString(doctor, "latitude");
                        String longitude    = JsonUtils.getString(doctor, "longitude");
                        // The map keeps the doctor id from the intent, not any id in the response.
                        detailsMap.put("doctor_id",doctorId);
                        detailsMap.put("doctor_name",doctorName);
                        detailsMap.put("doctor_image",doctorImage);
                        detailsMap.put("gender",gender);
                        detailsMap.put("average_rating",rating);
                        detailsMap.put("total_review",total_review);
                        detailsMap.put("qualification",qualification);
                        detailsMap.put("register_number",register_number);
                        detailsMap.put("skills",skills);
                        detailsMap.put("bio_description",about);
                        detailsMap.put("hospital_id",hospital_id);
                        detailsMap.put("hospital_name",hospital_name);
                        detailsMap.put("location",location);
                        detailsMap.put("latitude",latitude);
                        detailsMap.put("longitude",longitude);
                        detailsMap.put("offdate",offdate.length() > 0 ? offdate.toString() : "");
                        detailsMap.put("share_url",share_url);
                        detailsMap.put("isliked",isliked);
                        detailsMap.put("report_id",report_id);
                        detailsMap.put(AppConstants.CONSULT_TYPE_KEY,consult_type);
                        detailsMap.put(AppConstants.VISIT_TYPE_KEY,visitTypeType);
                        detailsMap.put("isVideovisit",isVideoVisit);
                        detailsMap.put("currency_symbol",currencySymbol);
                        detailsMap.put("consult_fees",consultFees);
                        JSONArray insurancelistArray;
                        // Each list is cleared before it is refilled, so repeated fetches from
                        // onResume do not pile up duplicate rows.
                        insuranceList.clear();
                        if(doctor.has("insurancelist"))
                            insurancelistArray = doctor.getJSONArray("insurancelist");
                        else
                            insurancelistArray = new JSONArray();

                        for (int j=0;j<insurancelistArray.length();j++){
                            HashMap ins  = new HashMap();
                            JSONObject row  = insurancelistArray.getJSONObject(j);
                            // getString throws JSONException when a row lacks the key. That stops
                            // the parse, so bindDoctorData is skipped even though the content was
                            // already made visible.
                            String name     = row.getString("name");
                            String id       = row.getString("id");
                            ins.put("name",name);
                            ins.put("id",id);
                            insuranceList.add(ins);
                        }

                        JSONArray languagesArray;
                        languageList.clear();
                        if(doctor.has("languages"))
                            languagesArray = doctor.getJSONArray("languages");
                        else
                            languagesArray = new JSONArray();

                        for (int j=0;j<languagesArray.length();j++){
                            HashMap lang    = new HashMap();
                            // Language entries are plain values, and concatenating them with ""
                            // turns numbers or other JSON values into text.
                            String  row     = ""+languagesArray.get(j);
                            lang.put("name",row);
                            languageList.add(lang);
                        }

                        reviewList.clear();
                        JSONArray reviewsArray;
                        if(doctor.has("reviews"))
                            reviewsArray = doctor.getJSONArray("reviews");
                        else
                            reviewsArray = new JSONArray();

                        for (int j=0;j<reviewsArray.length();j++){
                            HashMap review      = new HashMap();
                            JSONObject row      = reviewsArray.getJSONObject(j);
                            String reviewId     = row.getString("review_id");
                            String rate         =  row.getString("rating");
                            String reviewText   = row.getString("review");
                            String userid       = row.getString("user_id");
                            String username     = row.getString("username");
                            String date         =  row.getString("date");
                            String profile_image= row.getString("profile_image");
                            review.put("review_id",reviewId);
                            review.put("rating",rate);
                            review.put("review",reviewText);
                            review.put("user_id",userid);
                            review.put("username",username);
                            review.put("date",date);
                            review.put("profile_image",profile_image);
                            reviewList.add(review);
                        }

                        // With no reviews, a "no reviews" text takes the place of the list.
                        if (reviewsArray.length()==0) {
                            reviewRecycler.setVisibility(View.GONE);
                            noReviewsText.setVisibility(View.VISIBLE);
                        } else {
                            reviewRecycler.setVisibility(View.VISIBLE);
                            noReviewsText.setVisibility(View.GONE);
                        }
                        portfolioList.clear();
                        JSONArray portfolioArray;
                        if(doctor.has("portfolio_images"))
                            portfolioArray = doctor.getJSONArray("portfolio_images");
                        else
                            portfolioArray = new JSONArray();
                        for (int j=0;j<portfolioArray.length();j++){
                            HashMap port    = new HashMap();
                            JSONObject row  = portfolioArray.getJSONObject(j);
                            String name     = row.getString("name");
                            String image    = row.getString("image");

                            port.put("name",name);
                            port.put("image",image);
                            portfolioList.add(port);
                        }

                        JSONArray specialityArray;
                        specialityList.clear();
                        if(doctor.has("speciality"))
                            specialityArray = doctor.getJSONArray("speciality");
                        else
                            specialityArray = new JSONArray();
                        // The full speciality array, names included, is stored as JSON text.
                        // specialityJson in bindDoctorData keeps only the ids.
                        detailsMap.put("speciality",specialityArray.toString());
                        for (int j=0;j<specialityArray.length();j++){
                            HashMap spec    = new HashMap();
                            JSONObject row  =  specialityArray.getJSONObject(j);
                            String name     = row.getString("name");
                            String id       = row.getString("id");
                            spec.put("name",name);
                            spec.put("id",id);
                            specialityList.add(spec);
                        }
                        // The views are bound only after every list has been rebuilt, because
                        // bindDoctorData reads all of them.
                        bindDoctorData();

                    } else if (status.equalsIgnoreCase("false")) {
                        String message = JsonUtils.getString(response, "message");
                        MeetDocApplication.showAlert(DoctorDetailsActivity.this, getString(StringRes.error_title), message);

                    } else if (status.equalsIgnoreCase("error")) {
                        String message = JsonUtils.getString(response, "message");
                        MeetDocApplication.showAlert(DoctorDetailsActivity.this, getString(StringRes.error_title), message);
                    }

                }catch (JSONException err) {
                    err.printStackTrace();
                } catch (NullPointerException err) {
                    err.printStackTrace();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the like button is still shown.
                likeButton.setVisibility(View.VISIBLE);
                Log.e("Error", "-" + error.toString());
                // Called for its toast when offline. Its return value is not used.
                DoctorDetailsActivity.this.isNetworkConnected();
            }
        }){

            @Override
            public Map getHeaders() {
                Map headers = new HashMap();

                headers.put("Authorization", "Bearer "+SessionManager.getToken());
                return headers;
            }
            @Override
            protected Map getParams() {
                Map param = new HashMap();
                String patientId;
                // Guests are sent with patient id "1".
                if(SessionManager.getUserId()==null){
                    patientId = "1";
                }else {
                    patientId = SessionManager.getUserId();
                }
                param.put(AppConstants.PATIENT_ID_KEY,patientId);

                param.put("doctor_id",doctorId);
                // The language comes from the "LangPref" preferences under "language_code" and
                // defaults to "en".
                SharedPreferences preferences = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                String currentLang = preferences.getString("language_code","en");
                param.put("language",currentLang);
                return param;
            }
        };
        // Sets a 20 second timeout with no retries. Each onResume sends a new request whether or
        // not an earlier one has finished.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    /**
     * shareDoctor(): shares the doctor's share URL as plain text.
     */

    private void shareDoctor(View target) {
        // MeetDocApplication.disableViewTemporarily is called on the share button before the
        // chooser is launched.
        MeetDocApplication.disableViewTemporarily(shareButton);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Before a successful fetch, share_url is not in the map, so the shared text extra is
        // null.
        sendIntent.putExtra(Intent.EXTRA_TEXT, (String) detailsMap.get("share_url"));
        Log.d("ShareURL", "onClick: "+(String) detailsMap.get("share_url"));
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    /**
     * openMap(): opens the doctor's location in Google Maps when the app is installed.
     */

    private void openMap(View target) {
        Map hashmap = new HashMap();

        String latitude     = (String) detailsMap.get("latitude");
        String longitude    = (String) detailsMap.get("longitude");
        // Builds a geo URI such as "geo:12.97,77.59" from the stored coordinates. Before a fetch
        // they are null, and the URI reads "geo:null,null".
        Uri gmmIntentUri= Uri.parse("geo:"+latitude+","+longitude);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // setPackage limits the intent to that maps package. resolveActivity returns null when the
        // package is not installed, and then the tap does nothing.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null){
            startActivity(mapIntent);
        }
    }

    /**
     * replaceUrlSpans(): replaces the URL spans of the text with UrlClickSpan,
     * then sets the trimmed text, with its spans, on the view.
     */
    private void replaceUrlSpans(TextView target) {
        int start, end;
        // The cast needs the view's text to be Spannable. bindDoctorData sets a LinkMovementMethod
        // first, and that makes a TextView keep its text as a Spannable.
        Spannable text = (Spannable) target.getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            start = text.getSpanStart(span);
            end = text.getSpanEnd(span);
            text.removeSpan(span);
            // Each URL span is swapped for a UrlClickSpan over the same start and end, so clicks
            // go through that class instead of the default URL handling.
            text.setSpan(new UrlClickSpan(span.getURL()), start, end, 0);
        }
        String plain = text.toString();
        // indexOf(trim()) finds where the trimmed content starts, and subSequence keeps the spans
        // inside that range. For example, "  Hi there \n" gives from = 2 and the range 2 to 10.
        // Text made only of whitespace trims to "", which is found at 0 and leaves an empty
        // result.
        int from = plain.indexOf(plain.trim());
        target.setText(text.subSequence(from, from + plain.trim().length()));
    }

    /**
     * addReadMoreSpan(): makes the read more / read less label clickable so that it toggles
     * between the trimmed and the full text.
     */
    private SpannableStringBuilder addReadMoreSpan(final Spanned inputText, final TextView textView, final int length, final String readMoreStr, final boolean expanded)
    {
        String text = inputText.toString();

        SpannableStringBuilder ssb = new SpannableStringBuilder(inputText);
        // Only the first place readMoreStr appears gets the clickable span. If it does not appear,
        // a plain copy of the text is returned.
        if (text.contains(readMoreStr)) {

            ssb.setSpan(new ToggleSpan(false) {
                            @Override
                            public void onClick(View widget) {
                                // expanded tells which label is being clicked. "Read more" (true)
                                // restores the full text from the tag and trims again with -1,
                                // which adds a read-less label. "Read less" (false) restores the
                                // text and cuts it back to three lines.
                                if (expanded) {
                                    textView.setLayoutParams(textView.getLayoutParams());
                                    textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                                    textView.invalidate();
                                    setTrimmedText(textView, -1, getResources().getString(StringRes.read_less), false);
                                } else {
                                    textView.setLayoutParams(textView.getLayoutParams());
                                    textView.setText(textView.getTag().toString(), TextView.BufferType.SPANNABLE);
                                    textView.invalidate();
                                    setTrimmedText(textView, 3, getResources().getString(StringRes.read_more), true);
                                }
                            }
                        },
                    text.indexOf(readMoreStr),
                    text.indexOf(readMoreStr) + readMoreStr.length(), 0);
        }
        return ssb;
    }


    /**
     * setTrimmedText(): Sets the truncated text value dynamically for reading the text
     */
    public void setTrimmedText(final TextView textView, final int maxLine, final String readMoreStr, final boolean expanded)
    {

        // The tag holds the full original text. It is saved only on the first call, so later calls
        // that trim or expand restore from the untrimmed version.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }

        // The line metrics exist only after layout, so the trimming waits for the next global
        // layout pass.
        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // The listener removes itself so that it runs once for each setTrimmedText call.
                // Otherwise every setText below would start another layout pass and trim again.
                obs.removeGlobalOnLayoutListener(this);

                int lineEndIndex;
                // A maxLine of 0 cuts the text at the end of the first line.
                if (maxLine == 0) {
                    lineEndIndex = textView.getLayout().getLineEnd(0);
                    // Cuts the text back by the label's length and then appends " " plus the
                    // label, so the label fits on the last kept line. For example, if the line
                    // ends at 180 and the label has 9 characters, the code keeps 0 to 172 and adds
                    // " Read more".
                    String text = textView.getText().subSequence(0, lineEndIndex - readMoreStr.length() + 1) + " " + readMoreStr;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The plain string is parsed as HTML again. Any spans set before this point
                    // are lost here, and addReadMoreSpan adds the toggle span on the result.
                    Spanned s = Html.fromHtml(textView.getText().toString());
                    SpannableStringBuilder ssb = addReadMoreSpan(s, textView, maxLine, readMoreStr, expanded);
                    textView.setText(ssb, TextView.BufferType.SPANNABLE);
                } else if (maxLine > 0 && textView.getLineCount() >= maxLine) {
                    lineEndIndex = textView.getLayout().getLineEnd(maxLine - 1);
                    String text = textView.getText().subSequence(0, lineEndIndex - readMoreStr.length() + 1) + " " + readMoreStr;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    Spanned s = Html.fromHtml(textView.getText().toString());
                    SpannableStringBuilder ssb = addReadMoreSpan(s, textView, maxLine, readMoreStr, expanded);
                    textView.setText(ssb, TextView.BufferType.SPANNABLE);
                } else {
                    // This branch handles -1 (the expanded state) and text shorter than maxLine.
                    // It keeps the whole text and adds the label after it.
                    lineEndIndex = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                    String text = textView.getText().subSequence(0, lineEndIndex) + " " + readMoreStr;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    Spanned s = Html.fromHtml(textView.getText().toString());
                    SpannableStringBuilder ssb = addReadMoreSpan(s, textView, lineEndIndex, readMoreStr, expanded);
                    textView.setText(ssb, TextView.BufferType.SPANNABLE);
                }
            }
        });
    }


    /**
     * bindDoctorData() binds the doctor data obtained from the web service to the views.
     */
    String specialityJson    = "";
    public void bindDoctorData(){
        ArrayList ids    = new ArrayList();
        for (int j=0;j<specialityList.size();j++){
            HashMap row = (HashMap) specialityList.get(j);
            ids.add((String) row.get("id"));
        }
        specialityJson  = new JSONArray(ids).toString();
        // New adapters and layout managers are made on every bind, and they replace the ones from
        // the previous fetch.
        insuranceAdapter    = new TagListAdapter(this, insuranceList);
        LinearLayoutManager insuranceLayout = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        insuranceRecycler.setLayoutManager(insuranceLayout);
        insuranceRecycler.setAdapter(insuranceAdapter);

        reviewAdapter= new ReviewAdapter(this, reviewList);
        LinearLayoutManager reviewLayout = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        reviewRecycler.setLayoutManager(reviewLayout);
        reviewRecycler.setAdapter(reviewAdapter);

        specialityAdapter   = new TagListAdapter(this, specialityList);
        GridLayoutManager   specialityLayout = new GridLayoutManager(this, 2);
        specialityRecycler.setLayoutManager(specialityLayout);
        specialityRecycler.setAdapter(specialityAdapter);

        languageAdapter     = new TagListAdapter(this, languageList);
        GridLayoutManager languageLayout    = new GridLayoutManager(this, 2);
        languageRecycler.setLayoutManager(languageLayout);
        languageRecycler.setAdapter(languageAdapter);

        portfolioAdapter    = new PortfolioAdapter(this, portfolioList);
        // Four columns, matching the four-cell cap in PortfolioAdapter.
        GridLayoutManager portfolioLayout   = new GridLayoutManager(this, 4);
        portfolioRecycler.setLayoutManager(portfolioLayout);
        portfolioRecycler.setAdapter(portfolioAdapter);

        // An empty image URL shows the placeholder. Otherwise the image loads through an
        // ImageLoader built with the session token.
        if (((String) detailsMap.get("doctor_image")).equalsIgnoreCase("")) {
            // use default icon
            doctorImage.setImageResource(DrawableRes.doctor_placeholder);
        } else {
            new ImageLoader(SessionManager.getToken(), this).getPicasso()
                    .load((String) detailsMap.get("doctor_image"))
                    .placeholder(DrawableRes.doctor_placeholder)
                    .centerCrop()
                    .fit()
                    .into(doctorImage);
        }
        // The container for the video option depends on isVideovisit, while each button's own
        // visibility depends on the visit type further down.
        if (((String)detailsMap.get("isVideovisit")).equalsIgnoreCase("true")) {
            videoVisitLayout.setVisibility(View.VISIBLE);
        } else {
            videoVisitLayout.setVisibility(View.GONE);
        }
        nameText.setText((String) detailsMap.get("doctor_name"));
        // The first speciality's name is used as the subtitle. With no specialities, the subtitle
        // keeps its layout text.
        if (specialityList.size() > 0) {
            HashMap speciality = (HashMap) specialityList.get(0);
            String subtitle = (String) speciality.get("name");
            subtitleText.setText(subtitle);
        }
        // The symbol and the amount are joined with no space. For example, "$" and "500" give
        // "$500".
        feesText.setText((String) detailsMap.get("currency_symbol")+(String) detailsMap.get("consult_fees"));
        // This replaces the name set above, so the shown name always carries the "Dr." prefix.
        nameText.setText("Dr." + (String) detailsMap.get("doctor_name"));
        skillsText.setText((String) detailsMap.get("skills"));
        // Every gender value other than "male", in any letter case, shows the female label.
        genderText.setText(((String) detailsMap.get("gender")).equalsIgnoreCase("male") ? getResources().getString(StringRes.male) : getResources().getString(StringRes.female));
        qualificationText.setText((String) detailsMap.get("qualification"));
        registerNumberText.setText((String) detailsMap.get("register_number"));
        locationText.setText((String) detailsMap.get("location"));
        reviewCountText.setText((String) detailsMap.get("total_review"));


        hospitalNameText.setText((String) detailsMap.get("hospital_name"));
        hospitalLocationText.setText((String) detailsMap.get("location"));
        bioText.setText(new HtmlTextParser().parse((String) detailsMap.get("bio_description")));
        // parseFloat throws on an empty or non-numeric rating; a null value becomes the text
        // "null" and also throws. Because bind runs inside fetch's try block, the error is caught
        // there and the rest of the binding is skipped.
        ratingBar.setRating(Float.parseFloat((String) detailsMap.get("average_rating")+""));

        // Trimming starts only when the raw description is longer than 100 characters. The
        // trimming itself happens later, after layout.
        if (((String) detailsMap.get("bio_description")).length() > 100) {
            setTrimmedText(bioText, 3,getResources().getString(StringRes.read_more),  true);
        }
        // The movement method has to be set before replaceUrlSpans, because it makes the view's
        // text Spannable so that the cast there works.
        bioText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        replaceUrlSpans(bioText);
        // A non-empty report_id means this doctor is already reported, so the button shows "Undo"
        // and its click handler ignores taps.
        if ((detailsMap.get("report_id")!=null && !((String) detailsMap.get("report_id")).equalsIgnoreCase(""))) {
            reportButton.setText(getString(StringRes.undo_report));
            reportButton.setTag("Undo");
        } else {
            reportButton.setText(getString(StringRes.report));
            reportButton.setTag("Report");
        }

        // The icon follows the server's like state. The next toggleLike flips from this value.
        if (((String) detailsMap.get("isliked")).equalsIgnoreCase("true")) {
            likeButton.setImageResource(DrawableRes.ic_heart_filled);
        } else {
            likeButton.setImageResource(DrawableRes.ic_heart_outline);
        }
        // A single available visit type shows only its button. The layout gives that button full
        // width, weight 1 and margins of 20 and 10 through toPixels.
        if (((String) detailsMap.get(AppConstants.VISIT_TYPE_KEY)).equalsIgnoreCase("videovisit")) {
            videoVisitButton.setVisibility(View.VISIBLE);
            directVisitButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(MeetDocApplication.toPixels(getApplicationContext(),20),MeetDocApplication.toPixels(getApplicationContext(),10),MeetDocApplication.toPixels(getApplicationContext(),20),MeetDocApplication.toPixels(getApplicationContext(),10));
            videoVisitButton.setLayoutParams(params);
        } else if (((String) detailsMap.get(AppConstants.VISIT_TYPE_KEY)).equalsIgnoreCase("directvisit")) {
            videoVisitButton.setVisibility(View.GONE);
            directVisitButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(MeetDocApplication.toPixels(getApplicationContext(),20),MeetDocApplication.toPixels(getApplicationContext(),10),MeetDocApplication.toPixels(getApplicationContext(),20),MeetDocApplication.toPixels(getApplicationContext(),10));
            directVisitButton.setLayoutParams(params);
        } else if (((String) detailsMap.get(AppConstants.VISIT_TYPE_KEY)).equalsIgnoreCase("both")) {
            // With "both", the two buttons are shown and keep their layout parameters.
            directVisitButton.setVisibility(View.VISIBLE);
            videoVisitButton.setVisibility(View.VISIBLE);
        } else {
            // Any other visit type hides the video button and widens the direct button, without
            // changing the direct button's visibility.
            videoVisitButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            params.setMargins(MeetDocApplication.toPixels(getApplicationContext(),20),MeetDocApplication.toPixels(getApplicationContext(),10),MeetDocApplication.toPixels(getApplicationContext(),20),MeetDocApplication.toPixels(getApplicationContext(),10));
            directVisitButton.setLayoutParams(params);
        }
        // A 200x200 road map at zoom 16, centred on the stored coordinates, is loaded into the map
        // thumbnail.
        String mapURI = "https://maps.googleapis.com/maps/api/staticmap?center="+(String)detailsMap.get("latitude")+","+(String)detailsMap.get("longitude")+"&zoom=16&size=200x200&maptype=roadmap&key="+AppConstants.GOOGLE_MAPS_API_KEY;
        Picasso.get()
                .load(mapURI)
                .fit()
                .centerCrop()
                .into(mapImage);


        // The "view all" link appears only when there are more than three reviews, which is the
        // number ReviewAdapter shows. For example, with five reviews three are shown and the link
        // opens the full list.
        if (reviewList.size() > 3 ) {
            viewAllReviewsText.setVisibility(View.VISIBLE);

            viewAllReviewsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(DoctorDetailsActivity.this, ReviewListActivity.class);
                    it.putExtra("wayType","doctordetails");
                    it.putExtra("doctor_id",(String)detailsMap.get("doctor_id"));
                    startActivity(it);
                }
            });
        } else {
            viewAllReviewsText.setVisibility(View.GONE);
        }
    }

    /**
     * onResume(): the doctor details are fetched again every time the screen is resumed.
     */
    @Override
    protected void onResume() {
        // Fetching on each resume refreshes the screen after returning from other screens. The
        // fetch clears the old rows first.
        super.onResume();
        fetchDoctorDetails();
    }


    /** ReviewAdapter : shows at most three reviews of the doctor.
     */

    public class ReviewAdapter extends RecyclerView.Adapter{

        /**
         * items is the activity's reviewList itself, so refilling that list changes what this
         * adapter shows.
         */
        ArrayList       items;
        Context context;
        public ReviewAdapter(Context context, ArrayList items) {
            this.items      = items;
            this.context    = context;
        }

        public class ReviewViewHolder extends RecyclerView.ViewHolder {
            TextView       usernameText;
            TextView       dateText;
            TextView       reviewText;
            RoundedImageView avatarImage;
            RatingBar      ratingBar;

            public ReviewViewHolder(View v) {
                super(v);
                usernameText    = (TextView) v.findViewById(IdRes.username_text);
                dateText= (TextView) v.findViewById(IdRes.date_text);
                reviewText      = (TextView) v.findViewById(IdRes.review_text);
                avatarImage     = (RoundedImageView) v.findViewById(IdRes.avatar_image);
                ratingBar    = (RatingBar) v.findViewById(IdRes.rating_bar);
            }
        }

        @Override
        public int getItemCount() {
            // Caps the list at three rows. For example, 7 reviews give 3 rows and 2 reviews give 2
            // rows.
            return Math.min(items.size(), 3);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindReview((ReviewViewHolder) holder, position);
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v  = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.review_list_row, parent, false);
            ReviewViewHolder vh = new ReviewViewHolder(v);
            return vh;
        }

        public void bindReview(ReviewViewHolder holder, int position) {
            // An empty review shows blank text.
            if (((String) ((HashMap) items.get(position)).get("review")).equals("")
                    || ((String) ((HashMap) items.get(position)).get("review")).equals(null))
                holder.reviewText.setText("");
            else
                holder.reviewText.setText((String) ((HashMap) items.get(position)).get("review"));

            // An empty rating shows zero stars. Any other value has to parse as a float, or the
            // bind throws.
            if (((String) ((HashMap) items.get(position)).get("rating")).equals("")
                    || ((String) ((HashMap) items.get(position)).get("rating")).equals(null))
                holder.ratingBar.setRating(0);
            else
                holder.ratingBar.setRating(Float.parseFloat((String) ((HashMap) items.get(position)).get("rating")));
            if (((String) ((HashMap) items.get(position)).get("username")).equals("")
                    || ((String) ((HashMap) items.get(position)).get("username")).equals(null))
                holder.usernameText.setText("");
            else
                holder.usernameText.setText((String) ((HashMap) items.get(position)).get("username"));
            // The date is stored as numeric text, parsed as a long and formatted by formatLocal as
            // "dd MMM yyyy". Non-numeric text makes parseLong throw.
            holder.dateText.setText(MeetDocApplication.formatLocal(Long.parseLong((String) ((HashMap) items.get(position)).get("date")), "dd MMM yyyy"));

            // The username is set a second time here, directly from the row.
            holder.usernameText.setText((String) ((HashMap) items.get(position)).get("username"));
            // With no profile image URL, the placeholder is shown. A failed download also falls
            // back to the placeholder.
            if (((String) ((HashMap) items.get(position)).get("profile_image")).equalsIgnoreCase("")) {
                // use default icon
                holder.avatarImage.setImageResource(DrawableRes.profile_placeholder);
            } else {
                Picasso.get()
                        .load((String) ((HashMap) items.get(position)).get("profile_image"))
                        .error(DrawableRes.profile_placeholder)
                        .placeholder(DrawableRes.profile_placeholder)
                        .fit()
                        .centerCrop()
                        .into(holder.avatarImage);
            }
        }
    }


    /**
     * PortfolioAdapter : shows up to four portfolio images; when there are more than four,
     * the fourth cell shows how many images remain.
     */
    public class PortfolioAdapter extends RecyclerView.Adapter{

        /**
         * items is the activity's portfolioList. Both click handlers below open every image in it,
         * not just the ones shown.
         */
        ArrayList items;
        Context   context;
        public PortfolioAdapter(Context context, ArrayList items) {
            this.items      = items;
            this.context    = context;
        }


        public class PortfolioViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout overlayLayout;
            ImageView      imageView;
            TextView       moreCountText;

            /**
             * Gathers every portfolio image URL and opens ImageListActivity with them as a
             * serializable list extra.
             */
            private void openPortfolioImage(View target) {
                ArrayList urls=new ArrayList();
                for (int j=0;j<items.size();j++){
                    HashMap row = (HashMap) items.get(j);
                    String link = (String) row.get("image");
                    urls.add(link);
                }
                Intent it = new Intent(getApplicationContext(), ImageListActivity.class);
                it.putExtra("portfolio",urls);
                startActivity(it);
            }
            /**
             * Does the same as openPortfolioImage. The image and the overlay lead to the same
             * screen.
             */
            private void openPortfolioList(View target) {
                ArrayList urls=new ArrayList();
                for (int j=0;j<items.size();j++){
                    HashMap row = (HashMap) items.get(j);
                    String link = (String) row.get("image");
                    urls.add(link);
                }
                Intent it = new Intent(getApplicationContext(), ImageListActivity.class);
                it.putExtra("portfolio",urls);
                startActivity(it);
            }

            public PortfolioViewHolder(View v) {
                super(v);
                imageView       = (ImageView) v.findViewById(IdRes.portfolio_image);
                overlayLayout   = (RelativeLayout) v.findViewById(IdRes.more_overlay_layout);
                moreCountText   = (TextView) v.findViewById(IdRes.more_count_text);

                overlayLayout.setOnClickListener(v1 -> {
                    openPortfolioImage(v1);
                });
                imageView.setOnClickListener(v12 -> {
                    openPortfolioList(v12);
                });
            }
        }

        @Override
        public int getItemCount() {
            // More than three images give exactly four cells. For example, 7 images give 4 cells
            // and 2 images give 2 cells.
            return items.size() > 3 ? 4 :items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single view type, which matches the only case onCreateViewHolder
            // inflates.
            return 1;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PortfolioViewHolder) {
                PortfolioViewHolder             porHolder = (PortfolioViewHolder) holder;
                HashMap                         portfolio   = (HashMap) items.get(position);
                int                             height      = Math.round(imageWidth/4);
                // The image is loaded for every cell, including the fourth cell, even when that
                // cell shows the overlay instead.
                Picasso.get()
                        .load((String) portfolio.get("image"))
                        .centerCrop()
                        .fit()
                        .into(porHolder.imageView);

                // The overlay appears only when the fourth cell has images left after it. It then
                // replaces that image, so the remaining count includes it. For example, 7 images
                // give "4+". With exactly 4 images, the fourth image is shown as normal.
                if (position == 3 && items.size() > 4) {
                    porHolder.imageView.setVisibility(View.GONE);
                    porHolder.overlayLayout.setVisibility(View.VISIBLE);
                    int count=items.size()-3;
                    porHolder.moreCountText.setText(count+"+ "+getString(StringRes.more_label));
                } else {
                    // Visibility is reset here because recycled holders may still show the overlay
                    // from an earlier bind.
                    porHolder.imageView.setVisibility(View.VISIBLE);
                    porHolder.overlayLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;

            // Only view type 1 is inflated. Since getItemViewType returns 1 for every position, a
            // holder is created for each cell.
            if (viewType == 1) {
                View v  = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.portfolio_item, parent, false);
                vh = new PortfolioViewHolder(v);
            }

            return vh;
        }
    }
}
