/*
 * Shows the user's trips in a paged list with a header row, a loading footer and pull-to-refresh,
 * and lets the user review trips whose status allows it. Rows live in the static trips list,
 * shared by the fragment and its adapter: loadTrips posts a page request, getParams appends a null
 * footer entry while it runs, and the response removes that footer and appends the parsed rows.
 * Scrolling near the end asks for the next page while hasMore holds. A swipe, or returning from
 * the ProceedToPay screen opened by a card tap, clears the list and starts again from page 0. The
 * review dialog sends text and rating through submitReview, which writes them back into the row on
 * success.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

import chat.EndlessScrollListener;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TripFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so rows outlive this fragment and are shared with every instance; the adapter wraps
     * this same list. Besides HashMap rows it may hold one trailing null, the loading-footer entry
     * added while a page request is in flight.
     */
    public static ArrayList trips = new ArrayList();
    public static String TAG = "TripFragment";
    RecyclerView recyclerView;
    TripsAdapter adapter;
    TextView listSpaceView;
    LinearLayout emptyView;
    SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    ImageView bannerImage;
    Display display;
    int cardWidth, cardHeight;
    Dialog reviewDialog, loadingDialog;
    EndlessScrollListener scrollListener;
    /**
     * hasMore lets onLoadMore request another page; isNavigating blocks repeat card taps until
     * onResume reloads after returning.
     */
    boolean hasMore = false, isNavigating = false;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Replaces the process-wide default handler for uncaught exceptions each time the view is
        // inflated.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View rootView = inflater.inflate(LayoutIds.tripFragment, container, false);
        Log.i("trip_main_layout", "trip_main_layout: onCreateView");
        return rootView;
    }


    /**
     * Requests one page of trips. offset is a page number, not a row index, because getParams
     * multiplies it by AppConstants.resultCount. Page 0 is the first page, and while the refresh
     * indicator is on the response replaces the list instead of appending.
     */
    private void loadTrips(final int offset) {

        Request strReq = new StringRequest(Request.Method.POST, "https://trips.example/japi/php/gettrips",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: " + response);

                            recyclerView.setVisibility(View.VISIBLE);
                            swipeRefresh.setEnabled(true);

                            // Drops the null footer entry that getParams adds when the list
                            // already holds a full page. After removal the footer's adapter
                            // position is the new size plus one for the header: with a resultCount
                            // of 10, 11 entries put the footer at index 10 and adapter position
                            // 11, and after removal size 10 plus 1 gives 11.
                            if (trips.size() >= AppConstants.resultCount && trips.get(trips.size() - 1) == null) {
                                trips.remove(trips.size() - 1);
                                adapter.notifyItemRemoved(trips.size() + 1);
                            }
                            // When the refresh indicator is on, the old rows stay visible until
                            // this point and are then replaced by the new page instead of
                            // extended.
                            if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                                trips.clear();
                                swipeRefresh.setRefreshing(false);
                            }

                            ApiResponseParser parser = new ApiResponseParser(getActivity());
                            ArrayList temp = new ArrayList();
                            temp.addAll(parser.parseBookings(response));
                            // Fewer than 10 parsed rows turns paging off, so onLoadMore stops
                            // asking; a page of 10 or more leaves paging on.
                            hasMore = true;
                            if (temp.size() < 10) {
                                hasMore = false;
                            }
                            trips.addAll(temp);

                            // Only a full page clears the listener's loading flag set in
                            // getParams; after a short page it stays set.
                            if (scrollListener != null && temp.size() >= AppConstants.resultCount)
                                scrollListener.setLoading(false);

                            // trips already includes temp, so this is true only when the list
                            // ended up empty.
                            if (trips.size() == 0 && temp.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // Any failure while parsing or binding is swallowed, and the adapter
                            // is refreshed with whatever the list holds.
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            if (trips.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Error", "Error: " + error.getMessage());
                // Removes a trailing footer entry as the success path does, though here for any
                // non-empty list.
                if (trips.size() > 0 && trips.get(trips.size() - 1) == null) {
                    trips.remove(trips.size() - 1);
                    adapter.notifyItemRemoved(trips.size() + 1);
                }
                // A failed later page turns paging back on so the next scroll asks for the same
                // page again; a failed first page leaves hasMore as it was.
                if (offset > 0)
                    hasMore = true;
                if (scrollListener != null)
                    scrollListener.setLoading(false);
                if (trips.size() == 0)
                    emptyView.setVisibility(View.VISIBLE);

                // Stops any refresh indicator and re-enables the swipe that getParams may have
                // disabled for an empty first load.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(true);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map getHeaders() {
                // Each call sends the session token from SessionManager as a bearer Authorization
                // header.
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {

                // Volley calls getParams while building the request body on its network thread, so
                // these view changes are posted to the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.GONE);

                        // A list holding at least a full page gets a null footer entry, which
                        // getItemViewType shows as the loading row. A first load with nothing
                        // shown and no refresh running disables swipe-to-refresh until a response
                        // or error re-enables it.
                        if (trips.size() >= AppConstants.resultCount) {
                            trips.add(null);
                            adapter.notifyItemInserted(trips.size() - 1);
                        } else if (trips.size() == 0 && !swipeRefresh.isRefreshing()) {
                            swipeRefresh.setEnabled(false);
                        }

                        if (scrollListener != null) {
                            scrollListener.setLoading(true);
                        }
                    }
                });

                Map params = new HashMap();

                params.put("user_id", SessionManager.getUserId());
                params.put("recent", "0");
                // Row offset is page times page size: page 2 with a resultCount of 10 sends offset
                // 20 and limit 10.
                params.put("offset", Integer.toString(offset * AppConstants.resultCount));
                params.put("limit", Integer.toString(AppConstants.resultCount));

                // Current time in whole seconds since the epoch.
                long time = System.currentTimeMillis() / 1000;

                params.put("time", String.valueOf(time));

                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };

        // A 20-second timeout and no retries, so a slow response goes straight to onErrorResponse.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }


    private void onListSpaceClick(View view) {  //here the click method of TextView is called.
        // The guest home holds this tab; its MeetDoc tab (HomeFragment) offers "List your space"
        // to a user and a doctor alike. The view is briefly disabled against double taps.
        MeetDocApplication.disableViewTemporarily(listSpaceView);
        GuestMainActivity.bottomNav.setSelectedItemId(R.id.nav_meetdoc);
    }


    /**
     * Starts the first page. From onActivityCreated the list has just been cleared, so the first
     * branch runs and the list stays hidden until the response shows it. The other branch turns on
     * the refresh indicator so that onResponse replaces the rows, posted to the layout's queue so
     * it runs after the current main-thread work.
     */
    private void loadInitialTrips() {
        try {
            AppLog.debug("LOADDATA", "TRIPFRAGMENT" + trips.size());

            if (trips.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                loadTrips(0);
            } else {
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                        loadTrips(0);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter gets the same static trips list, so any change made to trips here shows after a
     * notify call.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TripsAdapter(getActivity(), trips);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Sends a review for one booking. position is the row's index in trips, not its adapter
     * position, and is where a successful review and rating are written back, which switches the
     * row's button to edit.
     */
    private void submitReview(final String reservationId, final String rating, final String review, final String listId, final int position) {
        Request strReq = new StringRequest(Request.Method.POST, "https://trips.example/japi/writeReview",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jo = new JSONObject(response);
                            String success = JsonUtils.getString(jo, "status");
                            // A status of true in any case counts as success; error shows the
                            // server's message unless the shared message dialog is already
                            // showing; any other status does nothing.
                            if (success.equalsIgnoreCase("true")) {
                                ((HashMap) trips.get(position)).put("review", review);
                                ((HashMap) trips.get(position)).put("rating", rating);
                                adapter.notifyDataSetChanged();
                                reviewDialog.dismiss();
                            } else if (JsonUtils.getString(jo, "status").equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                    MeetDocApplication.showMessageDialog(getContext(), JsonUtils.getString(jo, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows a generic failure toast and then the Volley error message; the review
                // dialog stays open for another try.
                ToastUtil.makeText(getContext(), getResources().getString(StringIds.requestFailed), Toast.LENGTH_SHORT).show();
                MeetDocApplication.showToast(getContext(), error.getMessage());
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("list_id", listId);
                params.put("reservation_id", reservationId);
                params.put("review", review);
                params.put("rating", rating);

                return params;
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));

        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocApplication.showLoadingDialog(getContext());

        recyclerView = (RecyclerView) getView().findViewById(ViewIds.tripList);
        emptyView = (LinearLayout) getView().findViewById(ViewIds.emptyLayout);
        listSpaceView = (TextView) getView().findViewById(ViewIds.listSpaceText);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(ViewIds.swipeRefresh);
        bannerImage = (ImageView) getView().findViewById(ViewIds.bannerImage);

        // Mirror the banner for right-to-left locales
        if (MeetDocApplication.isArabicLocale(getContext()))
            bannerImage.setRotation(180);
        else bannerImage.setRotation(0);

        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorIds.refreshColor));
        swipeRefresh.setOnRefreshListener(TripFragment.this);
        display = getActivity().getWindowManager().getDefaultDisplay();
        cardWidth = display.getWidth() - MeetDocApplication.toPixels(getActivity(), 30);
        cardHeight = MeetDocApplication.toPixels(getActivity(), 120);
        loadingDialog = MeetDocApplication.createMessageDialog(getContext(), getString(StringIds.loading));

        try {
            bannerImage.setImageBitmap(MeetDocApplication.loadAssetBitmap(getContext(), "list_your_space_banner"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        listSpaceView.setOnClickListener(view -> onListSpaceClick(view));
        recyclerView.setNestedScrollingEnabled(false);

        emptyView.setVisibility(View.GONE);

        // trips is static, so rows from an earlier instance would survive; clearing makes a
        // recreated fragment start from page 0.
        if (!trips.isEmpty())
            trips.clear();

        // The adapter must exist before any request callback runs, since getParams and both
        // response paths notify it. scrollListener is created after the first request is queued,
        // which is why the callbacks check it for null.
        setupRecyclerView();
        loadInitialTrips();

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (hasMore && !swipeRefresh.isRefreshing()) {
                    // Cleared at once so repeated scroll callbacks cannot request the same page
                    // twice. The response sets it again. The page follows the rows held, so a
                    // page that failed is asked for again.
                    hasMore = false;
                    // With 20 rows and a resultCount of 10 this asks for page 2, which getParams
                    // sends as offset 20; the page argument is only logged.
                    loadTrips(trips.size() / AppConstants.resultCount);
                    Log.v(EndlessScrollListener.TAG, "On offset" + page);
                }
            }

        };
        recyclerView.addOnScrollListener(scrollListener);


    }

    @Override
    public void onRefresh() {
        // A swipe starts over: the scroll listener forgets its paging state, the list empties at
        // once, and page 0 is fetched. The indicator is still spinning, so onResponse stops it and
        // getParams leaves the swipe enabled.
        scrollListener.resetState();
        trips.clear();
        adapter.notifyDataSetChanged();
        loadTrips(0);
    }

    /**
     * Shows a header at adapter position 0 and one row per trips entry after it, so a trip's index
     * is its adapter position minus one. A null entry becomes the loading footer.
     */
    public class TripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The fragment's static list, passed in by setupRecyclerView; this field shadows the outer
         * field of the same name.
         */
        ArrayList trips;
        Context context;

        public class TripViewHolder extends RecyclerView.ViewHolder {
            public ImageView tripImage, hostImage;
            public TextView hostName, dateText, addressText, statusText, priceText, noticeLabel, cancelLabel, reviewButton;
            RelativeLayout cardLayout;


            /**
             * Opens the review dialog for this row. order_id is sent as the reservation id, and
             * the trips index, adapter position minus one, is passed so the result can be written
             * back.
             */
            private void onReviewClick(View view) {   //here the click method of textview is called.
                MeetDocApplication.disableViewTemporarily(reviewButton);
                showReviewDialog((String) ((HashMap) trips.get(getAdapterPosition() - 1)).get("order_id"),
                        (String) ((HashMap) trips.get(getAdapterPosition() - 1)).get("rating"),
                        (String) ((HashMap) trips.get(getAdapterPosition() - 1)).get("review"),
                        (String) ((HashMap) trips.get(getAdapterPosition() - 1)).get("list_id"),
                        getAdapterPosition() - 1);
            }

            private void onCardClick(View view) {
                MeetDocApplication.disableViewTemporarily(cardLayout);
                // A tap opens ProceedToPay only once; isNavigating stays true until onResume
                // clears it and reloads the list.
                if (!isNavigating) {
                    isNavigating = true;
                    Intent i = new Intent(getContext(), ProceedToPay.class);
                    i.putExtra("from", TAG);
                    i.putExtra("id", (String) ((HashMap) trips.get(getAdapterPosition() - 1)).get("id"));
                    i.putExtra("order_id", (String) ((HashMap) trips.get(getAdapterPosition() - 1)).get("order_id"));
                    i.putExtra("status", (String) ((HashMap) trips.get(getAdapterPosition() - 1)).get("status"));
                    startActivity(i);
                }
            }

            public TripViewHolder(View view) {
                super(view);
                tripImage = (ImageView) view.findViewById(ViewIds.tripImage);
                hostName = (TextView) view.findViewById(ViewIds.hostName);
                dateText = (TextView) view.findViewById(ViewIds.tripDates);
                addressText = (TextView) view.findViewById(ViewIds.address);
                statusText = (TextView) view.findViewById(ViewIds.status);
                cancelLabel = (TextView) view.findViewById(ViewIds.cancelLabel);
                noticeLabel = (TextView) view.findViewById(ViewIds.noticeLabel);
                hostImage = (ImageView) view.findViewById(ViewIds.hostImage);
                reviewButton = (TextView) view.findViewById(ViewIds.reviewButton);
                priceText = (TextView) view.findViewById(ViewIds.tripPrice);
                cardLayout = (RelativeLayout) view.findViewById(ViewIds.tripCard);

                // Trip rows start with the notice and cancel labels and the review button hidden;
                // binding can show only the review button again.
                noticeLabel.setVisibility(View.GONE);
                cancelLabel.setVisibility(View.GONE);
                reviewButton.setVisibility(View.GONE);
                priceText.setVisibility(View.VISIBLE);
                reviewButton.setOnClickListener(v -> onReviewClick(v));
                cardLayout.setOnClickListener(v -> onCardClick(v));
            }
        }


        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public HeaderViewHolder(View view) {
                super(view);

                titleView = (TextView) view.findViewById(ViewIds.headerTitle);

                // The title is set once at creation, since header rows get no binding in
                // onBindViewHolder.
                titleView.setText(getString(StringIds.tripsTitle));

            }
        }


        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
            }
        }


        public TripsAdapter(Context context, ArrayList trips) {
            this.trips = trips;
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View types come from getItemViewType: 0 header, 2 loading footer, 1 trip row. It
            // yields no other value, so the final return of null is not reached.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.tripHeader, parent, false);
                return new HeaderViewHolder(view);
            } else if (viewType == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.loadingFooter, parent, false);
                return new FooterViewHolder(view);
            } else if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.tripItem, parent, false);
                return new TripViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // Only trip rows need binding: the header sets its title when created and the footer
            // has no content.
            if (holder instanceof TripViewHolder) {

                TripViewHolder tripHolder = (TripViewHolder) holder;


                // A missing key, a non-numeric check-in or check-out time, or a non-string value
                // stops binding at that point with the exception only printed. Views not yet set
                // keep whatever this recycled holder showed before.
                try {
                    HashMap map = (HashMap) trips.get(position - 1);

                    Picasso.get()
                            .load((String) map.get("list_image"))
                            .fit().centerCrop()
                            .into(tripHolder.tripImage);
                    tripHolder.hostName.setText((String) map.get("host_name"));
                    tripHolder.addressText.setText((String) map.get("address"));
                    tripHolder.statusText.setText(MeetDocApplication.localizeValue(context,(String) map.get("status"), "status"));
                    tripHolder.priceText.setText((String) map.get("currency") + " " + (String) map.get("grand_total"));

                    Picasso.get()
                            .load((String) map.get("host_image"))
                            .centerCrop().fit()
                            .into(tripHolder.hostImage);

                    // check_in and check_out are parsed as long numbers and formatted through
                    // formatUtc. Hourly bookings show the end as time of day only; others show
                    // full start and end.
                    if (((String) map.get("duration_type")).equals("perhour")) {
                        tripHolder.dateText.setText(MeetDocApplication.formatUtc(Long.parseLong((String) map.get("check_in")), "MMM dd, yyyy hh:mm aa") + " - " + MeetDocApplication.formatUtc(Long.parseLong((String) map.get("check_out")), "hh:mm aa") + " " + getString(StringIds.dateSuffix));
                    } else {
                        tripHolder.dateText.setText(MeetDocApplication.formatUtc(Long.parseLong((String) map.get("check_in")), "MMM dd, yyyy hh:mm aa") + " - " + MeetDocApplication.formatUtc(Long.parseLong((String) map.get("check_out")), "MMM dd, yyyy hh:mm aa") + " " + getString(StringIds.dateSuffix));
                    }

                    tripHolder.noticeLabel.setVisibility(View.GONE);
                    tripHolder.cancelLabel.setVisibility(View.GONE);

                    // The review button appears only when review_status is true and the status is
                    // Accepted or Refunded, compared ignoring case. It reads write when review and
                    // rating are both empty strings, and edit otherwise.
                    if (((String) map.get("review_status")).equalsIgnoreCase("true")
                            && (((String) map.get("status")).equalsIgnoreCase("Accepted") || ((String) map.get("status")).equalsIgnoreCase("Refunded"))) {
                        tripHolder.reviewButton.setVisibility(View.VISIBLE);
                        if ((((String) map.get("review")).equals("")) && (((String) map.get("rating")).equals(""))) {
                            tripHolder.reviewButton.setText(getString(StringIds.writeReview));
                        } else {
                            tripHolder.reviewButton.setText(getString(StringIds.editReview));
                        }
                    } else {
                        tripHolder.reviewButton.setVisibility(View.GONE);
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the header; getItemCount adds one for it, so 10 trips plus a
            // footer entry make 12 items.
            if (position == 0)
                return 0;
            else if (trips.get(position - 1) == null)
                return 2;
            else
                return 1;
        }

        @Override
        public int getItemCount() {
            return trips.size() + 1;
        }



    }

    /**
     * Opens a full-screen review dialog prefilled with any existing rating and text. The dialog is
     * kept in reviewDialog so a successful submitReview can dismiss it. rating must be empty or a
     * number Float.parseFloat accepts.
     */
    public void showReviewDialog(final String reservationId, String rating, String review, final String listId, final int position) {
        reviewDialog = new Dialog(getContext(), StyleIds.dialogTheme);
        reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reviewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        reviewDialog.setContentView(LayoutIds.reviewDialog);
        reviewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        reviewDialog.setCancelable(true);

        ImageView dialogClose = (ImageView) reviewDialog.findViewById(ViewIds.dialogClose);
        final EditText reviewText = (EditText) reviewDialog.findViewById(ViewIds.reviewText);
        final TextView reviewSubmit = (TextView) reviewDialog.findViewById(ViewIds.reviewSubmit);
        final CustomRatingBar ratingBar = (CustomRatingBar) reviewDialog.findViewById(ViewIds.ratingBar);
        LinearLayout reviewNotSubmittedView = (LinearLayout) reviewDialog.findViewById(ViewIds.reviewNotSubmittedLayout);
        LinearLayout reviewSubmitView = (LinearLayout) reviewDialog.findViewById(ViewIds.reviewSubmitLayout);

        reviewNotSubmittedView.setVisibility(View.GONE);
        reviewSubmitView.setVisibility(View.VISIBLE);

        if (!rating.equals(""))
            ratingBar.setRating(Float.parseFloat(rating));

        if (!review.equals(""))
            reviewText.setText(review);

        reviewSubmit.setVisibility(View.VISIBLE);

        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewDialog.dismiss();
            }
        });

        reviewSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission needs non-empty text and a non-zero rating; the rating goes out as a
                // float string, so 4 stars sends 4.0.
                if (reviewText.getText().toString().equals(""))
                    MeetDocApplication.showToast(getContext(), getString(StringIds.enterReview));
                else if (ratingBar.getRating() == 0)
                    MeetDocApplication.showToast(getContext(), getString(StringIds.selectRating));
                else
                    submitReview(reservationId, String.valueOf(ratingBar.getRating()), reviewText.getText().toString(), listId, position);
            }

        });

        reviewDialog.show();

    }


    @Override
    public void onResume() {
        super.onResume();

        // After a card tap opened ProceedToPay, coming back resets paging and reloads from page 0;
        // any other resume leaves the list as it is.
        if (isNavigating) {
            isNavigating = false;
            scrollListener.resetState();
            trips.clear();
            adapter.notifyDataSetChanged();
            loadTrips(0);
        }
    }
}
