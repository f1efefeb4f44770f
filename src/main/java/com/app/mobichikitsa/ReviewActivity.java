/*
 * Shows a paginated list of reviews, either for one listing (type "list") or for one host (any
 * other type), fetched by form-encoded POST requests. onCreate reads the type and id from the
 * launching intent, wires the RecyclerView, swipe-to-refresh and an endless-scroll listener, then
 * asks loadReviews for page 0. loadReviews picks the listing or host request, and each successful
 * response appends parsed review maps to the shared reviews list that ReviewAdapter draws below a
 * header row. Refresh empties that list and starts again from page 0, while scrolling near the end
 * asks for the next page only while hasMore is set.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.CustomRatingBar;
import com.squareup.picasso.Picasso;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import chat.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own swipe-refresh listener, so a pull-down gesture lands in onRefresh.
 */
public class ReviewActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    ImageView backButton;
    RecyclerView reviewList;
    LinearLayoutManager layoutManager;
    ReviewAdapter adapter;
    /**
     * Holds one HashMap of string fields per review; the same list object is handed to
     * ReviewAdapter, so clearing or appending here changes what the adapter shows once it is
     * notified.
     */
    ArrayList reviews = new ArrayList();
    SwipeRefreshLayout swipeRefresh;
    /**
     * averageRating and totalReviews are overwritten by each successful response and read by the
     * header row when it is built.
     */
    String logTag = "ReviewActivity", listId = "", userId = "", type = "", totalReviews = "", averageRating = "";
    /**
     * hasMore is true only when the last page came back full (10 or more items); the scroll
     * listener clears it before loading so one scroll triggers at most one request.
     */
    boolean hasMore = false, autoLoad = true, loading = false;
    /**
     * Both are reset to 0 whenever a load starts from an empty list.
     */
    int startIndex = 0, pageIndex = 0;
    EndlessScrollListener scrollListener;
    LinearLayout emptyView;

    /**
     * offset is a page number, not an item count; it is multiplied by 10 in getParams.
     */
    private void loadHostReviews(final int offset) {
        String request_url = "https://reviews.example/japi/php/readhostreview";
        // A POST, so getParams is sent as the form body.
        Request readHostReviewRequest = new StringRequest(Request.Method.POST, request_url, new Response.Listener() {
            // Runs on the main thread through onResponse below, so it may touch views directly.
            public void handleResponse(String response) {
                Log.d(logTag, "host+onResponse: " + response);
                try {
                    // The spinner is stopped before parsing so it also stops when the JSON turns
                    // out to be malformed.
                    swipeRefresh.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    JSONObject object = new JSONObject(response);
                    String status = JsonUtils.getString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        swipeRefresh.setVisibility(View.VISIBLE);
                        // Host responses nest the rating, count and review array under "result",
                        // unlike the listing response.
                        JSONObject jsonObject = object.getJSONObject("result");
                        averageRating = JsonUtils.getString(jsonObject, "average_rating");
                        totalReviews = JsonUtils.getString(jsonObject, "total_review");
                        ArrayList items = new ArrayList();
                        JSONArray array = jsonObject.getJSONArray("review");
                        for (int i = 0; i < array.length(); i++) {
                            HashMap itemDetail = new HashMap();
                            JSONObject jsonObject1 = array.getJSONObject(i);
                            itemDetail.put("reviewer_name", JsonUtils.getString(jsonObject1, "reviewer_name"));
                            itemDetail.put("reviewer_id", JsonUtils.getString(jsonObject1, "reviewer_id"));
                            itemDetail.put("reviewer_image", JsonUtils.getString(jsonObject1, "reviewer_image"));
                            itemDetail.put("user_review", JsonUtils.getString(jsonObject1, "user_review"));
                            itemDetail.put("review_date", JsonUtils.getString(jsonObject1, "review_date"));
                            itemDetail.put("review_rating", JsonUtils.getString(jsonObject1, "review_rating"));
                            // Only host reviews carry the listing id and name; the id is what a
                            // tap on the listing name opens.
                            itemDetail.put("list_id", JsonUtils.getString(jsonObject1, "list_id"));
                            itemDetail.put("list_name", JsonUtils.getString(jsonObject1, "list_name"));
                            items.add(itemDetail);
                        }
                        // Appends rather than replaces, so pages accumulate; a refresh must clear
                        // the list first to avoid duplicates.
                        reviews.addAll(items);
                        // A full page of 10 suggests more may exist; for example 10 items sets
                        // hasMore, 7 items ends paging.
                        hasMore = items.size() >= 10;
                        // The list can be empty only when the very first page returned no reviews,
                        // which switches to the empty view.
                        if (reviews.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            swipeRefresh.setVisibility(View.GONE);
                        }
                    } else if (JsonUtils.getString(object, "status").equalsIgnoreCase("error")) {
                        // The shared application dialog is checked so a second error does not
                        // stack another message dialog on one still showing.
                        Dialog dialog = MeetDocApplication.dialog;
                        if (dialog == null || !dialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(ReviewActivity.this, JsonUtils.getString(object, "message"));
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.debug("Login Error", "Error: " + error.getMessage());
                // The list is made visible again because loadReviews hides it while the first page
                // loads.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setVisibility(View.VISIBLE);
                loading = false;
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map getHeaders() {
                Map params = new HashMap<String, String>();
                // The session token is read each time the request is sent, so it reflects the
                // current login.
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                // Page number to item offset: page 0 asks from 0, page 3 asks from 30.
                params.put("offset", String.valueOf((offset) * 10));
                // The server page size comes from the shared constant, while the offset math and
                // hasMore assume pages of 10.
                params.put("limit", String.valueOf(AppConstants.PaginationLimit));
                Log.d(logTag, "getParams: " + params);
                return params;
            }
        };
        // Volley retry settings: 20-second timeout, no retries, backoff multiplier 1, so a timeout
        // goes straight to the error listener.
        readHostReviewRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        // Adding request to request queue
        MeetDocApplication.getInstance().addRequestChecked(readHostReviewRequest);
    }

    /**
     * Same flow as loadHostReviews, but for one listing: different endpoint, fields read from the
     * top level, and no list id or name per item.
     */
    private void loadListReviews(final int offset) {
        String request_url = "https://reviews.example/japi/php/readreview";
        Request loginRequest = new StringRequest(Request.Method.POST, request_url, new Response.Listener() {
            public void handleResponse(String response) {
                Log.d(logTag, "list+onResponse: " + response);
                try {
                    swipeRefresh.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    JSONObject object = new JSONObject(response);
                    String status = JsonUtils.getString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // The listing response keeps the rating, count and array at the top level,
                        // not under "result".
                        averageRating = JsonUtils.getString(object, "average_rating");
                        totalReviews = JsonUtils.getString(object, "total_review");
                        ArrayList items = new ArrayList();
                        JSONArray array = object.getJSONArray("review");
                        for (int i = 0; i < array.length(); i++) {
                            HashMap itemDetail = new HashMap();
                            JSONObject jsonObject = array.getJSONObject(i);
                            itemDetail.put("reviewer_name", JsonUtils.getString(jsonObject, "reviewer_name"));
                            itemDetail.put("reviewer_id", JsonUtils.getString(jsonObject, "reviewer_id"));
                            itemDetail.put("reviewer_image", JsonUtils.getString(jsonObject, "reviewer_image"));
                            itemDetail.put("user_review", JsonUtils.getString(jsonObject, "user_review"));
                            itemDetail.put("review_date", JsonUtils.getString(jsonObject, "review_date"));
                            itemDetail.put("review_rating", JsonUtils.getString(jsonObject, "review_rating"));
                            items.add(itemDetail);
                        }
                        // Same full-page test as the host request: fewer than 10 items stops
                        // further scroll loads.
                        hasMore = items.size() >= 10;
                        reviews.addAll(items);
                        if (reviews.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            swipeRefresh.setVisibility(View.GONE);
                        }
                    } else if (JsonUtils.getString(object, "status").equalsIgnoreCase("error")) {
                        Dialog dialog = MeetDocApplication.dialog;
                        if (dialog == null || !dialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(ReviewActivity.this, JsonUtils.getString(object, "message"));
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        swipeRefresh.setVisibility(View.GONE);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((String) o);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.debug("Login Error", "Error: " + error.getMessage());
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setVisibility(View.VISIBLE);
                loading = false;
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map getHeaders() {
                Map params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The caller's own user id comes from the session; the listing is picked by listId
                // from the intent.
                params.put("user_id", SessionManager.getUserId());
                params.put("list_id", listId);
                // Offset follows the same page-times-10 rule as the host request.
                params.put("offset", String.valueOf((offset) * 10));
                params.put("limit", String.valueOf(AppConstants.PaginationLimit));
                Log.d(logTag, "getParams: " + params);
                return params;
            }
        };
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        // Adding request to request queue
        MeetDocApplication.getInstance().addRequestChecked(loginRequest);
    }


    /**
     * Dispatches on type: "list" goes to the listing endpoint, any other value to the host
     * endpoint.
     */
    private void loadReviews(String requestType, int offset) {
        try {
            // An empty list means a fresh start, so the given offset is ignored and page 0 is
            // requested while the list is hidden until the response arrives.
            if (reviews.size() == 0) {
                pageIndex = 0;
                startIndex = 0;
                swipeRefresh.setVisibility(View.GONE);
                if (requestType.equals("list")) {
                    loadListReviews(pageIndex);
                } else {
                    loadHostReviews(pageIndex);
                }
            } else if (reviews.size() > 0) {
                if (requestType.equals("list")) {
                    loadListReviews(offset);
                } else {
                    loadHostReviews(offset);
                }
            } else {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                        refreshReviews();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears held reviews and the scroll listener's counters before asking for page 0, so
     * loadReviews takes its fresh-start branch.
     */
    private void refreshReviews() {
        reviews.clear();
        scrollListener.resetState();
        loadReviews(type, 0);

    }

    @Override
    public void onRefresh() {
        reviews.clear();
        scrollListener.resetState();
        refreshReviews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the app-wide handler for uncaught exceptions on any thread, not just this
        // screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(ReviewActivity.this));
        setContentView(R.layout.activity_review);
        // The launching intent must carry extras with a "type" string; a missing bundle or type
        // throws here or at the first type.equals.
        type = getIntent().getExtras().getString("type");
        backButton = findViewById(R.id.back_button);
        reviewList = findViewById(R.id.review_list);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        emptyView = findViewById(R.id.empty_view);
        // In an Arabic locale the back arrow is turned 180 degrees so it points the right-to-left
        // way.
        if (MeetDocApplication.isArabicLocale(this)) {
            backButton.setRotation(180f);
        } else {
            backButton.setRotation(0f);
        }
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> {
            finish();
        });
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        // Only one id is read: list_id for listing reviews, user_id for host reviews; the other
        // stays empty.
        if (type.equals("list")) {
            listId = getIntent().getExtras().getString("list_id");
        } else {
            userId = getIntent().getExtras().getString("user_id");
        }

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        reviewList.setLayoutManager(layoutManager);
        // Its offset argument is only logged; the page to load is derived from the list size
        // below.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int offset) {
                // No extra page is requested during a pull-to-refresh, because that already
                // restarts from page 0.
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    hasMore = false;
                    Log.v(EndlessScrollListener.TAG, "On offset" + offset);
                    // The next page follows the full pages already held, whatever page the
                    // listener counted through scrolls that loaded nothing.
                    loadReviews(type, reviews.size() / 10);
                }
                // hasMore alone guards against a second load, so the listener stays ready.
                setLoading(false);
            }


        };
        reviewList.addOnScrollListener(scrollListener);
        // Passes the activity's own reviews list, so the adapter and activity share one data
        // source.
        adapter = new ReviewAdapter(ReviewActivity.this, reviews);
        reviewList.setAdapter(adapter);
        // The list is already empty here, which makes loadReviews request page 0 with the list
        // hidden.
        reviews.clear();
        loadReviews(type, 0);


    }

    @Override
    protected void onResume() {
        super.onResume();
        scrollListener.resetState();
    }

    /**
     * Shows a header row at position 0 and one row per review after it, reading the shared list
     * held by the activity.
     */
    public class ReviewAdapter extends RecyclerView.Adapter {
        private Context context;
        ArrayList items;

        public ReviewAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
            Log.d(logTag, "CancellationRecyclerAdapter: " + items);

        }

        @Override
        public int getItemCount() {
            // One more row than items, for the header; an empty list still shows the header alone.
            return items.size() + 1;
        }

        // Position 0 is the header; a null item shows the loading row
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (items.get(position - 1) == null) {
                return 2;
            } else {
                return 1;
            }
        }


        /**
         * Adapter positions are one ahead of list indexes because of the header, hence position -
         * 1 below.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ReviewViewHolder) {
                try {
                    ReviewViewHolder viewHolder = (ReviewViewHolder) holder;
                    HashMap hashMap = (HashMap) items.get(position - 1);
                    viewHolder.reviewerName.setText((String) hashMap.get("reviewer_name"));
                    // review_date must be a numeric string; it is parsed as a long and formatted
                    // like "05 Mar 2024".
                    viewHolder.reviewDate.setText(MeetDocApplication.formatLocal(Long.parseLong((String) hashMap.get("review_date")), "dd MMM yyyy"));
                    viewHolder.reviewText.setText((String) hashMap.get("user_review"));
                    // A rating that is not a number throws here, leaving the name, date and text
                    // already set but the image not loaded.
                    viewHolder.ratingBar.setRating(Float.parseFloat((String) hashMap.get("review_rating")));

                    // Picasso shows the default profile drawable until the image arrives, then
                    // fits and centre-crops it into the view.
                    Picasso.get().load((String) hashMap.get("reviewer_image")).placeholder(R.drawable.ic_profile_default).fit().centerCrop().into(viewHolder.reviewerImage);
                    // Only host reviews fill the listing name; for listing reviews that view is
                    // hidden when the holder is built.
                    if (type.equals("host")) {
                        viewHolder.listName.setText((String) hashMap.get("list_name"));
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view types match getItemViewType: 0 header, 1 review, 2 loading row.
            if (viewType == 0) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_list_places, parent, false);
                return new HeaderViewHolder(headerView);
            } else if (viewType == 2) {
                View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_view_downward, parent, false);
                return new LoadingViewHolder(loadingView);
            } else if (viewType == 1) {
                View reviewView = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_view, parent, false);
                return new ReviewViewHolder(reviewView);
            } else {
                return null;
            }
        }


        /**
         * Holds the progress row shown for a null entry in the list; it binds no data.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {


            public LoadingViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }


        /**
         * Built once per header view, so its rating and count show the values held when it is
         * created.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            ImageView backButton;
            TextView countText;
            CustomRatingBar ratingBar;


            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                countText = itemView.findViewById(R.id.count_text);
                backButton = itemView.findViewById(R.id.back_button);
                ratingBar = itemView.findViewById(R.id.rating_bar);
                backButton.setVisibility(View.VISIBLE);
                ratingBar.setIndicator(true);
                ratingBar.setVisibility(View.VISIBLE);
                // An empty average, as before any response, shows zero stars; a non-numeric value
                // would throw here.
                ratingBar.setRating(averageRating.isEmpty() ? 0f : Float.parseFloat(averageRating));
                backButton.setOnClickListener(view -> {
                    closeActivity(view);
                });
                // The review count is written only for listing reviews; for hosts the text keeps
                // its layout default.
                if (type.equals("list")) {
                    countText.setText(totalReviews + " " + getString(R.string.fl_word_reviews));
                }
            }

            private void closeActivity(View view) {
                finish();
            }
        }

        /**
         * Looks up each row's views once and sets click handlers that read the row's current
         * adapter position.
         */
        public class ReviewViewHolder extends RecyclerView.ViewHolder {
            ImageView reviewerImage;
            TextView reviewerName;
            TextView reviewDate;
            TextView reviewText;
            TextView listName;
            CustomRatingBar ratingBar;


            public ReviewViewHolder(@NonNull View itemView) {
                super(itemView);
                reviewerImage = itemView.findViewById(R.id.reviewer_image);
                reviewerName = itemView.findViewById(R.id.reviewer_name);
                reviewDate = itemView.findViewById(R.id.review_date);
                reviewText = itemView.findViewById(R.id.reviewer_View);
                listName = itemView.findViewById(R.id.list_name);
                ratingBar = itemView.findViewById(R.id.rating_bar);
                ratingBar.setIndicator(true);

                // The listing name is shown only for host reviews, where each review may belong to
                // a different listing.
                if (type.equals("list")) {
                    listName.setVisibility(View.GONE);
                } else {
                    listName.setVisibility(View.VISIBLE);
                }
                listName.setOnClickListener(view -> {
                    openPlaceDetail(view);
                });
                // Tapping the photo calls openReviewerName and tapping the name calls
                // openReviewerImage, each passing the other view to be disabled.
                reviewerImage.setOnClickListener(view -> {
                    openReviewerName(view);
                });
                reviewerName.setOnClickListener(view -> {
                    openReviewerImage(view);
                });

            }

            /**
             * Opens PlaceDetail for the listing of the tapped row, after disabling the listing
             * name view for a while via the application helper.
             */
            private void openPlaceDetail(View view) {
                MeetDocApplication.disableViewTemporarily(listName);
                Intent placeIntent = new Intent(ReviewActivity.this, PlaceDetail.class);
                // Reads list_id from the item at adapter position minus one, the same header
                // offset used when binding.
                placeIntent.putExtra("list_id", (String) ((HashMap) items.get(getAdapterPosition() - 1)).get("list_id"));
                startActivity(placeIntent);
            }

            /**
             * Only passes reviewerName to MeetDocApplication.disableViewTemporarily and starts no
             * screen.
             */
            private void openReviewerName(View view) {
                MeetDocApplication.disableViewTemporarily(reviewerName);
            }

            /**
             * Only passes reviewerImage to MeetDocApplication.disableViewTemporarily and starts no
             * screen.
             */
            private void openReviewerImage(View view) {
                MeetDocApplication.disableViewTemporarily(reviewerImage);
            }
        }

    }
}
