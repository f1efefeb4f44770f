/*
 * Shows a swipe-to-refresh list of reviews fetched from the server with one POST request. onCreate
 * binds the views, copies the saved login fields from shared preferences into SessionManager, and
 * attaches an adapter over an empty list. onResume and onRefresh reset the paging fields and call
 * loadReviews. Its success listener parses the "review" array into string maps and installs a new
 * ReviewAdapter over them. The loading flag is set before each request and cleared by both
 * listeners, which keeps onRefresh from starting a second request; the adapter reads wayType and
 * the session user type to choose placeholders and whether the edit button opens
 * EditReviewActivity.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.RoundedImageView;
import com.squareup.picasso.Picasso;

import app.parse.AppConfig;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by every instance; onCreate assigns it from the "MeetDocPref" file
     * in mode 0 (MODE_PRIVATE) and then reads the login fields from it.
     */
    public static SharedPreferences prefs;
    TextView titleView;
    ImageView backButton;
    RecyclerView reviewList;
    TextView headerText;
    LinearLayout footerLayout;
    LinearLayout emptyLayout;
    SwipeRefreshLayout refreshLayout;
    EditText searchField;
    RelativeLayout progressLayout;
    ReviewAdapter adapter;
    /**
     * Raw list whose elements are HashMap<String, String> rows. Each successful response replaces
     * it with a new list, so the adapter built in onCreate and the one built in the listener hold
     * different list objects.
     */
    ArrayList reviews = new ArrayList();
    /**
     * True from the moment loadReviews queues a request until its success or error listener runs;
     * onRefresh ignores swipes while it is true.
     */
    boolean loading = false;
    String listName = "LikedList";
    String reviewId;
    private boolean noMoreReviews;
    private boolean firstPage = false;
    private final int initialPage = 1;
    /**
     * Set to 0 by onResume and onRefresh and passed to loadReviews as pageId.
     */
    private int page = 0;
    private final int pageSize = 30;
    /**
     * Stays "" unless the launching intent has a "wayType" extra. The value "doctordetails" makes
     * the request ask for doctorId's reviews and hides the edit button for users.
     */
    String wayType = "";
    /**
     * Overwritten in onCreate straight from the "doctor_id" extra, so it is null when that extra
     * is missing; it is read only in the doctordetails branch of getParams.
     */
    String doctorId = "";

    /**
     * Counts both CONNECTED and CONNECTING as available. When it returns false it also shows the
     * no-internet toast, so callers do not show their own message.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED || activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING)) {

            Log.v("we are connected","we are connected");

            return true;

        } else {
            MeetDocApplication.showToast(ReviewListActivity.this,getString(StringRes.noInternet));
            return false;
        }
    }

    /**
     * The server sends review dates in seconds, so the value is scaled to milliseconds before
     * formatting. For example, 86400 becomes 86400000 ms, which gives "02-01-1970" when the device
     * time zone is UTC, because Calendar.getInstance uses the default zone.
     */
    private String formatDate(long milliSeconds) {
        // Create a Calendar object from the timestamp, which is given in seconds
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(milliSeconds*1000);
        // Format the date using DateFormat
        String formattedDate = DateFormat.format("dd-MM-yyyy", calendar).toString();

        // Return the formatted date
        return formattedDate;
    }

    /**
     * Builds and queues the review-list POST request; the result is handled asynchronously by the
     * listeners below, which rebuild the RecyclerView on success.
     */
    private void loadReviews(int pageId){

        // Set before queueing so a swipe during the request is ignored until a listener clears it.
        loading = true;
        Request<String> jsonObjReq = new StringRequest(Request.Method.POST,
                "https://api.example/japi/reviewlist", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.d("ResponseList", "onResponse: "+response);


                    // The spinner and flag are reset before parsing, so a JSONException in the
                    // lines below still leaves the screen able to refresh again.
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    JSONObject obj = new JSONObject(response);
                    // A new list is created on every response, so rows from an earlier load are
                    // never kept; the pageId check below then clears a list that is already empty.
                    reviews = new ArrayList();

                    // Any status other than "true", in any letter case, skips parsing; the list
                    // stays empty and the empty layout is shown below.
                    if (JsonUtils.getString(obj, "status").equalsIgnoreCase("true")){

                        if (pageId==0){
                            reviews.clear();
                        }

                        // getJSONArray throws JSONException when "review" is missing, which sends
                        // control to the catch block and its error toast.
                        JSONArray reviewArr = obj.getJSONArray("review");

                        for (int y = 0; y < reviewArr.length(); y++) {

                            // Every row is stored under the same eight keys that bindReview and
                            // the edit click handler read back.
                            HashMap<String, String> reviewObj = new HashMap<>();
                            JSONObject jObj = reviewArr.getJSONObject(y);
                            reviewObj.put("reviewer_name", JsonUtils.getString(jObj,"reviewer_name"));
                            reviewObj.put("reviewer_id", JsonUtils.getString(jObj,"reviewer_id"));
                            reviewObj.put("reviewer_image", JsonUtils.getString(jObj,"reviewer_image"));
                            reviewObj.put("user_review", JsonUtils.getString(jObj,"user_review"));
                            reviewObj.put("review_date", JsonUtils.getString(jObj,"review_date"));
                            reviewObj.put("review_rating", JsonUtils.getString(jObj,"review_rating"));
                            reviewObj.put("review_id", JsonUtils.getString(jObj,"review_id"));
                            reviewObj.put("booking_id",JsonUtils.getString(jObj,"booking_id"));

                            reviews.add(reviewObj);

                        }
                        reviewList.setVisibility(View.VISIBLE);
                        // A fresh layout manager and adapter are attached on each success, so the
                        // RecyclerView is rebuilt around the new list instead of being notified of
                        // changes.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ReviewListActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        reviewList.setLayoutManager(linearLayoutManager);

                        adapter = new ReviewAdapter(ReviewListActivity.this,reviews);
                        reviewList.setAdapter(adapter);

                        // noMoreReviews becomes true only when the server returned an empty array.
                        if (reviewArr.length()>0){
                            noMoreReviews = false;
                        }else{
                            noMoreReviews = true;
                        }

                    }
                    // Runs for both the true and non-true status paths, so an empty or rejected
                    // response shows the empty layout.
                    if (reviews.size() == 0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else{
                        emptyLayout.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    ToastUtil.makeText(ReviewListActivity.this, getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText(ReviewListActivity.this, getResources().getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                AppLog.debug("Error", "Error: " + error.getMessage());
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        }) {
            @Override
            public Map getHeaders() {
                Map params = new HashMap();

                params.put("Authorization", "Bearer "+ SessionManager.getToken());

                return params;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                String type = "";
                if (wayType.equalsIgnoreCase("doctordetails")){
                    params.put(AppConfig.KEY_ID, doctorId);
                    type = "doctor";
                }else{
                    params.put(AppConfig.KEY_ID, SessionManager.getUserId());
                    type = SessionManager.getUserType();
                }
                params.put("type", type);

                Log.e("parameters"," Filter api " + params.toString());

                return params;
            }

        };


        // 20000 ms timeout with 0 retries, so a slow server reaches the error listener after one
        // attempt.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().addRequestChecked(jsonObjReq);

    }

    @Override
    public void onRefresh() {

        // Skipped while a request is in flight. loading is reset by the success and error
        // listeners.
        if (!loading){
            page = 0;
            firstPage = false;
            noMoreReviews = true;
            reviews.clear();
            adapter.notifyDataSetChanged();

            if (isNetworkAvailable()){
                loadReviews(page);
            }else{
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Keeps a reference to the list passed in rather than a copy, so clearing the activity's list
     * through that reference empties the adapter too.
     */
    public class ReviewAdapter extends RecyclerView.Adapter {
        ArrayList reviews;
        Context context;

        public ReviewAdapter(Context mContext, ArrayList myDataset) {
            reviews = myDataset;
            context = mContext;
        }

        public class ReviewViewHolder extends RecyclerView.ViewHolder {

            TextView reviewerName;
            TextView reviewedDate;
            TextView reviewComments;

            RoundedImageView reviewImage;

            CardView cardview;

            RatingBar reviewRating;

            ImageView edit_btn;


            public ReviewViewHolder(View itemView) {

                super(itemView);

                reviewerName = (TextView) itemView.findViewById(IdRes.reviewerName);
                reviewedDate = (TextView) itemView.findViewById(IdRes.reviewDate);
                reviewComments = (TextView) itemView.findViewById(IdRes.reviewComments);
                reviewImage = (RoundedImageView) itemView.findViewById(IdRes.reviewerImage);
                reviewRating = (RatingBar) itemView.findViewById(IdRes.reviewRating);
                edit_btn = (ImageView) itemView.findViewById(IdRes.editButton);
                cardview = (CardView) itemView.findViewById(IdRes.cardView);

            }
        }

        /**
         * Fills one row from the map at position. The user type decides the text filters, the
         * placeholder image and whether the edit button is shown and wired.
         */
        public void bindReview(ReviewViewHolder holder, int position) {

            // Filters are set before setText because TextView applies its input filters to text
            // passed to setText. Non-doctor viewers therefore see comments cut to 100 characters,
            // with the unsupported-character filter applied.
            if (!SessionManager.getUserType().equalsIgnoreCase("doctor")){
                holder.reviewComments.setFilters(new InputFilter[] {MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(100)});
            }

            holder.reviewerName.setText((String) ((HashMap) reviews.get(position)).get("reviewer_name"));
            holder.reviewComments.setText((String) ((HashMap) reviews.get(position)).get("user_review"));
            // review_date must be a decimal string of seconds and review_rating a float string;
            // Long.parseLong and Float.parseFloat throw otherwise.
            holder.reviewedDate.setText(formatDate( Long.parseLong((String) ((HashMap) reviews.get(position)).get("review_date"))));
            holder.reviewRating.setRating(Float.parseFloat((String) ((HashMap) reviews.get(position)).get("review_rating")));

            // Only "user" accounts can edit, and only from their own list; from doctor details the
            // button is hidden.
            if(SessionManager.getUserType().equalsIgnoreCase("user")){

                if (wayType.equalsIgnoreCase("doctordetails")){
                    holder.edit_btn.setVisibility(View.GONE);
                }else{
                    holder.edit_btn.setVisibility(View.VISIBLE);
                }

                // An empty image URL uses the user placeholder directly. Otherwise Picasso shows
                // the same placeholder while loading and on error.
                if (((String) ((HashMap) reviews.get(position)).get("reviewer_image")).equalsIgnoreCase("")){
                    holder.reviewImage.setImageResource(DrawableRes.userPlaceholder);
                }else{
                    Picasso.get().load((String) ((HashMap) reviews.get(position)).get("reviewer_image")).error(
                            DrawableRes.userPlaceholder).placeholder(
                            DrawableRes.userPlaceholder).fit().centerCrop().into(holder.reviewImage);
                }

                // The listener captures the bound position, so it reads whichever row sits at that
                // index in the list when clicked.
                holder.edit_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored on the activity's reviewId field as well as sent in the intent.
                        reviewId = (String) ((HashMap) reviews.get(position)).get("review_id");
                        String reviewcomments = (String) ((HashMap) reviews.get(position)).get("user_review");
                        String reviewstars = (String) ((HashMap) reviews.get(position)).get("review_rating");
                        String reviewDoctorId = (String) ((HashMap) reviews.get(position)).get("reviewer_id");
                        String reviewBookingid = (String) ((HashMap) reviews.get(position)).get("booking_id");

                        // EditReviewActivity receives the row's id, text, rating, reviewer id and
                        // booking id as string extras, together with the edit title.
                        Intent reviewIntent = new Intent(context,EditReviewActivity.class);
                        reviewIntent.putExtra("ReviewId", reviewId);
                        reviewIntent.putExtra("Title", getResources().getString(StringRes.editReview));
                        reviewIntent.putExtra("ReviewComments", reviewcomments);
                        reviewIntent.putExtra("ReviewRating", reviewstars);
                        reviewIntent.putExtra("ReviewDoctorId", reviewDoctorId);
                        reviewIntent.putExtra("ReviewBookingId", reviewBookingid);
                        Log.d("ReviewId", reviewId);
                        context.startActivity(reviewIntent);
                    }
                });

            }else{
                // Any non-user type, doctors included, gets a hidden edit button and the doctor
                // placeholder image.
                holder.edit_btn.setVisibility(View.GONE);

                if (((String) ((HashMap) reviews.get(position)).get("reviewer_image")).equalsIgnoreCase("")){
                    holder.reviewImage.setImageResource(DrawableRes.doctorPlaceholder);
                }else{
                    Picasso.get().load((String) ((HashMap) reviews.get(position)).get("reviewer_image")).error(
                            DrawableRes.doctorPlaceholder).placeholder(
                            DrawableRes.doctorPlaceholder).fit().centerCrop().into(holder.reviewImage);
                }
            }

        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.itemReview, parent, false);
            ReviewViewHolder vh = new ReviewViewHolder(v);

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindReview((ReviewViewHolder) holder, position);
        }
    }

    /**
     * When this screen is the only one in its task, back opens the main screen for the user type
     * and clears the task. A type that is neither "user" nor "doctor" leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            if (SessionManager.getUserType().equalsIgnoreCase("user")){
                finish();
                Intent i = new Intent(ReviewListActivity.this,UserMainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }else if (SessionManager.getUserType().equalsIgnoreCase("doctor")){
                finish();
                Intent i = new Intent(ReviewListActivity.this, DoctorMainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Sets the process-wide default handler for uncaught exceptions each time this activity is
        // created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(LayoutRes.activityReviewList);

        Window window = ReviewListActivity.this.getWindow();
        window.setStatusBarColor(getResources().getColor(ColorRes.statusBar));

        refreshLayout = (SwipeRefreshLayout) findViewById(IdRes.swipeRefresh);
        refreshLayout.setVisibility(View.VISIBLE);
        headerText = (TextView) findViewById(IdRes.headerText);
        searchField = (EditText) findViewById(IdRes.searchField);
        searchField.setVisibility(View.GONE);
        reviewList = (RecyclerView) findViewById(IdRes.reviewList);
        emptyLayout = (LinearLayout)findViewById(IdRes.emptyLayout);
        progressLayout = (RelativeLayout)findViewById(IdRes.progressLayout);
        progressLayout.setVisibility(View.GONE);
        footerLayout = (LinearLayout)findViewById(IdRes.footerLayout);

        titleView = (TextView) findViewById(IdRes.titleText);
        backButton = (ImageView) findViewById(IdRes.backButton);
        backButton.setVisibility(View.VISIBLE);

        headerText.setVisibility(View.VISIBLE);
        // The toolbar back arrow goes through the same task-root logic as the system back key.
        backButton.setOnClickListener(v -> onBackPressed());
        headerText.setText(getString(StringRes.reviews));

        // wayType keeps its "" default when the extra is absent; doctorId below has no such check.
        if (getIntent().hasExtra("wayType")){
            wayType = getIntent().getStringExtra("wayType");
        }

        doctorId = getIntent().getStringExtra("doctor_id");

        prefs = getApplicationContext().getSharedPreferences("MeetDocPref", 0);

        // The back arrow is turned 180 degrees under the Arabic locale so it points the other way
        // in right-to-left layouts.
        if (MeetDocApplication.isArabicLocale(ReviewListActivity.this)){
            backButton.setRotation(180);
        }else{
            backButton.setRotation(0);
        }

        // Restores the login fields into SessionManager before any request or binding reads the
        // user type or id.
        if (prefs.getBoolean("isLogged", false)) {
            SessionManager.setLoggedIn(true);
            SessionManager.setUserType(prefs.getString("user_type", ""));
            SessionManager.setUserId(prefs.getString("user_id", null));
            SessionManager.setSession(prefs.getString(AppConfig.PREF_SESSION, null));
        }

        refreshLayout.setOnRefreshListener(this);

        // An adapter over the empty list is attached before the first response, and onRefresh
        // calls notifyDataSetChanged on it if the user swipes before any load finishes.
        adapter = new ReviewAdapter(ReviewListActivity.this,reviews);
        reviewList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        page = 0;
        firstPage = false;
        noMoreReviews = true;

        if (isNetworkAvailable()){
            loadReviews(page);
        }

    }

}
