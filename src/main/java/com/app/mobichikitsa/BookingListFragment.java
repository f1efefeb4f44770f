/*
 * Shows one category of the account's bookings as a paged, pull-to-refresh list loaded from the
 * server. The "Type" argument picks the category. fetchBookings posts an offset and limit, turns
 * each result object into a String-to-String map and adds the maps to the shared bookings list,
 * then tells the adapter. The adapter draws each map as a card and sends taps to the details
 * screen, to review editing or to updateBookingStatus. A scroll listener asks for the next page by
 * adding a null footer entry, and the flags isLoading, isRequesting and hasLoadingFooter keep that
 * footer and the pending request in step. onResume and onRefresh both clear the list and start
 * again from offset zero.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.RoundedImageView;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import app.util.AppLog;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a swipe-down on swipeRefresh lands in onRefresh, which restarts
 * paging from the first page.
 */
public class BookingListFragment extends Fragment implements  SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    LinearLayout emptyView;
    BookingListAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Comes from the "Type" argument in onCreateView. It is sent as booking_type on each fetch and
     * compared with "previous" when rows are bound.
     */
    String bookingType;
    /**
     * Built once in onCreate. The status-change response handlers dismiss it on every path.
     */
    Dialog progressDialog;
    /**
     * Holds one HashMap of strings per booking, plus a trailing null while a further page is
     * loading. The adapter keeps a reference to this same list, so onActivityCreated must assign
     * it before it builds the adapter.
     */
    public ArrayList bookings = new ArrayList();
    private final int initialPage;
    /**
     * These two are written by the scroll listener on each scroll event and compared there to
     * decide whether the end of the list is on screen.
     */
    private int totalItemCount;
    private int lastVisiblePosition;
    /**
     * While true, the scroll listener asks for no further page. It is set during each request and
     * after a short or empty page. Only a full page or a failed page request set it back to false.
     */
    private boolean isLoading;
    /**
     * True while the last entry of bookings is the null footer added by the scroll listener. The
     * response handlers remove that entry before touching the data.
     */
    private boolean hasLoadingFooter = false;
    /**
     * pageNumber counts the pages requested after the first, and the next offset is pageNumber *
     * pageSize. After two scroll loads, for example, the offset is 2 * 15 = 30.
     */
    private int pageNumber = 0;
    /**
     * Also sent as the limit, so any page holding fewer than this many results marks the end of
     * the data.
     */
    private int pageSize = 15;
    /**
     * True from the moment fetchBookings is called until either of its handlers runs. onRefresh
     * ignores swipes while it is set.
     */
    boolean isRequesting = false;
    public BookingListFragment() {
        initialPage = 1;
    }
    /**
     * Draws two kinds of row from the shared list: a booking card for each map, and a loading row
     * for a null entry.
     */
    public class BookingListAdapter extends RecyclerView.Adapter {
        private final int viewTypeItem = 1;
        private final int viewTypeLoading = 2;
        ArrayList items;
        /**
         * Used for resource strings and for building the ImageLoader of each avatar.
         */
        Context context;

        public BookingListAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;
        }


        /**
         * The footer null counts as a row, so the loading row appears through the normal layout
         * pass.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry stands for the "load more" footer
            return (items.get(position) == null) ? viewTypeLoading : viewTypeItem;
        }

        /**
         * Looks up the card's child views once per inflated row, so binding does no repeated
         * findViewById calls.
         */
        public class BookingViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, statusView, locationView, dateTimeView, reasonView, reviewButton,cancelButton;
            RoundedImageView avatarImage;
            RelativeLayout videoBadge;
            CardView card;

            public BookingViewHolder(View v) {
                super(v);

                nameView = v.findViewById(IdRes.nameView);
                locationView = v.findViewById(IdRes.locationView);
                dateTimeView = v.findViewById(IdRes.dateTimeView);
                reasonView = v.findViewById(IdRes.reasonView);
                statusView = v.findViewById(IdRes.statusView);
                reviewButton = v.findViewById(IdRes.reviewButton);
                cancelButton = v.findViewById(IdRes.cancelButton);
                avatarImage = v.findViewById(IdRes.avatarImage);
                videoBadge = v.findViewById(IdRes.videoBadge);
                card = v.findViewById(IdRes.card);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates bookingItemLayout for data rows and headerItemLayout for the null footer,
            // following getItemViewType.
            if (viewType == viewTypeItem) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.bookingItemLayout, parent, false);
                return new BookingViewHolder(itemView);
            } else if (viewType == viewTypeLoading) {
                View Fview = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.headerItemLayout, parent, false);
                return new LoadingViewHolder(Fview);
            }
            return null;
        }

        /**
         * Binds no data; the inflated layout alone forms the footer.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public LoadingViewHolder(View itemView) {
                super(itemView);
            }
        }


        /**
         * Only BookingViewHolder rows are bound. Every value read here is cast to String from the
         * map, and fetchBookings puts each key this method reads.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof BookingViewHolder) {
                final BookingViewHolder b = (BookingViewHolder) holder;
                b.card.setClickable(true);
                Log.d("TYPE", bookingType);
                Log.d("TYPE", Integer.toString(items.size()));
                // Only the "previous" category runs this block. Both buttons start hidden, and for
                // a "user" account the review button may be shown again below. For other
                // categories this method never changes the visibility of the avatar, badge or
                // buttons.
                if (bookingType.equalsIgnoreCase("previous")) {
                    b.reviewButton.setVisibility(View.GONE);
                    b.cancelButton.setVisibility(View.GONE);
                    // A "user" account gets doctorPlaceholder, the video badge and a review
                    // button. Any other account type gets patientPlaceholder and no badge.
                    if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                        b.avatarImage.setVisibility(View.VISIBLE);
                        // An empty user_image sets the placeholder directly and starts no image
                        // load.
                        if (((String) ((HashMap) items.get(position)).get("user_image")).equalsIgnoreCase("")) {
                            b.avatarImage.setImageResource(DrawableRes.doctorPlaceholder);
                        } else {
                            // A new ImageLoader is built on each bind with the session token.
                            // Picasso shows the placeholder while loading and on error, and fit
                            // with centerCrop scales the image to the view's measured size.
                            ImageLoader imageLoader = new ImageLoader(SessionManager.getToken(), context);
                            imageLoader.getPicasso().load((String) ((HashMap) items.get(position)).get("user_image")).

                                    error(DrawableRes.doctorPlaceholder)
                                    .placeholder(DrawableRes.doctorPlaceholder)
                                    .fit()
                                    .centerCrop()
                                    .into(b.avatarImage);
                        }
                        // isVideovisit is compared as text, so only "true", in any letter case,
                        // shows the badge.
                        if (((String) ((HashMap) items.get(position)).get("isVideovisit")).equalsIgnoreCase("true")) {
                            b.videoBadge.setVisibility(View.VISIBLE);
                        } else {
                            b.videoBadge.setVisibility(View.GONE);
                        }
                        // An expired booking never offers a review button.
                        if(((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("expired")){
                            b.reviewButton.setVisibility(View.GONE);
                        } else{
                            // review_id picks the button: "0" hides it, an empty value offers
                            // Write Review, and any other value offers Edit Review. The tag
                            // carries this choice to the click handler below, which compares it
                            // ignoring case.
                            if (((String) ((HashMap) items.get(position)).get("review_id")).equalsIgnoreCase("0")) {
                                b.reviewButton.setVisibility(View.GONE);
                            } else if (((String) ((HashMap) items.get(position)).get("review_id")).equalsIgnoreCase("")) {
                                b.reviewButton.setText(getResources().getString(StringRes.writeReview));
                                b.reviewButton.setTag("Write Review");
                                b.reviewButton.setVisibility(View.VISIBLE);
                            } else {
                                b.reviewButton.setText(getResources().getString(StringRes.editReview));
                                b.reviewButton.setTag("Edit Review");
                                b.reviewButton.setVisibility(View.VISIBLE);
                            }
                        }



                    } else {
                        b.videoBadge.setVisibility(View.GONE);
                        b.avatarImage.setVisibility(View.VISIBLE);
                        if (((String) ((HashMap) items.get(position)).get("user_image")).equalsIgnoreCase("")) {
                            b.avatarImage.setImageResource(DrawableRes.patientPlaceholder);
                        } else {
                            ImageLoader imageLoader = new ImageLoader(SessionManager.getToken(), context);
                            imageLoader.getPicasso().load((String) ((HashMap) items.get(position)).get("user_image")).

                                    error(DrawableRes.patientPlaceholder)
                                    .placeholder(DrawableRes.patientPlaceholder)
                                    .fit()
                                    .centerCrop()
                                    .into(b.avatarImage);
                        }
                    }
                }

                // Opens BookingDetails with the whole booking map, which is a HashMap and so
                // Serializable. FragmentStatus is "Previous" whatever bookingType holds.
                b.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), BookingDetails.class);
                        intent.putExtra("ValuesBookingDetails", (Serializable) items.get(position));
                        intent.putExtra("FragmentStatus", "Previous");
                        startActivity(intent);
                    }
                });
                b.locationView.setText((String) ((HashMap) items.get(position)).get("location"));
                // booking_date is epoch seconds held as text. An empty or non-numeric value makes
                // Long.parseLong throw NumberFormatException out of this method. The shown text is
                // the formatted day, then a comma with no space, then the time field as received.
                b.dateTimeView.setText(formatBookingDate(Long.parseLong((String) ((HashMap) items.get(position)).get("booking_date"))) + "," + (String) ((HashMap) items.get(position)).get("time"));
                // Only "user" accounts get the "Dr." prefix, written with no space after the dot.
                if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                    b.nameView.setText("Dr." + (String) ((HashMap) items.get(position)).get("user_name"));
                } else {
                    b.nameView.setText((String) ((HashMap) items.get(position)).get("user_name"));
                }
                // Known status codes map to localised strings, compared ignoring case. Any other
                // status is shown as the raw server text.
                if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("completed")) {
                    b.statusView.setText(context.getResources().getString(StringRes.completed));
                } else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("expired")) {
                    b.statusView.setText(context.getResources().getString(StringRes.expired));
                } else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("cancelled")) {
                    b.statusView.setText(context.getResources().getString(StringRes.cancelled));
                } else if( ((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("declined")){
                    b.statusView.setText(context.getResources().getString(StringRes.declined));
                } else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("refunded")) {
                    b.statusView.setText(context.getResources().getString(StringRes.refunded));
                } else {
                    b.statusView.setText((String) ((HashMap) items.get(position)).get("status"));
                }

                // booking_reason holds a JSON array string, which fetchBookings normalises to "[]"
                // when the field is missing or not an array. If parsing fails, the error is logged
                // and the view is cleared.
                try {
                    String reasonsArrayName = "";
                    if (!((String) ((HashMap) items.get(position)).get("booking_reason")).equalsIgnoreCase("")) {
                        JSONArray jsonArray1 = new JSONArray((String) ((HashMap) items.get(position)).get("booking_reason"));
                        // Joins each element's name with ", " and adds no trailing separator, so
                        // [{name:A},{name:B}] gives "A, B" and "[]" gives an empty text. An
                        // element without a name makes getString throw into the catch below.
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            if (jsonArray1.length() - 1 == i) {
                                reasonsArrayName = reasonsArrayName + jsonArray1.getJSONObject(i).getString("name") ;
                            } else {
                                reasonsArrayName = reasonsArrayName + jsonArray1.getJSONObject(i).getString("name") + ", ";
                            }

                        }
                    }
                    b.reasonView.setText(reasonsArrayName );
                } catch (Exception e) {
                    e.printStackTrace();
                    b.reasonView.setText("");
                }

                // The tag set while binding picks the action. An "Accept" tag sends an "accepted"
                // status for this booking_id instead of opening the review editor.
                b.reviewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MeetDocApplication.disableViewTemporarily(b.reviewButton);
                        String reviewRating;
                        String reviewRef = b.reviewButton.getTag().toString();
                        final String reviewId = (String) ((HashMap) items.get(position)).get("review_id");
                        if (reviewRef.equalsIgnoreCase("Accept")) {
                            updateBookingStatus("accepted", (String) ((HashMap) items.get(position)).get("booking_id"));
                        } else {
                            Intent intent;
                            // Both review branches put the same extras into EditReviewActivity and
                            // differ only in the Title string.
                            if (reviewRef.equalsIgnoreCase("Edit Review")) {
                                reviewRating = (String) ((HashMap) items.get(position)).get("rating");
                                String reviewComments = (String) ((HashMap) items.get(position)).get("review");
                                String ReviewDoctorId = (String) ((HashMap) items.get(position)).get("doctor_id");
                                String ReviewBookingId = (String) ((HashMap) items.get(position)).get("booking_id");
                                intent = new Intent(getActivity(), EditReviewActivity.class);
                                intent.putExtra("ReviewRating", reviewRating);
                                intent.putExtra("ReviewId", reviewId);
                                intent.putExtra("ReviewComments", reviewComments);
                                intent.putExtra("ReviewDoctorId", ReviewDoctorId);
                                intent.putExtra("ReviewBookingId", ReviewBookingId);
                                intent.putExtra("Title", getResources().getString(StringRes.editReview));
                                startActivity(intent);
                            } else if (reviewRef.equalsIgnoreCase("Write Review")) {
                                reviewRating = (String) ((HashMap) items.get(position)).get("rating");
                                String reviewComments = (String) ((HashMap) items.get(position)).get("review");
                                String ReviewDoctorId = (String) ((HashMap) items.get(position)).get("doctor_id");
                                String ReviewBookingId = (String) ((HashMap) items.get(position)).get("booking_id");
                                intent = new Intent(getActivity(), EditReviewActivity.class);
                                intent.putExtra("ReviewRating", reviewRating);
                                intent.putExtra("ReviewId", reviewId);
                                intent.putExtra("ReviewComments", reviewComments);
                                intent.putExtra("ReviewDoctorId", ReviewDoctorId);
                                intent.putExtra("ReviewBookingId", ReviewBookingId);
                                intent.putExtra("Title", getResources().getString(StringRes.writeReview));
                                startActivity(intent);
                            }
                        }
                    }
                });
                // Both account types send the same "cancelled" status for this booking_id. The
                // button is disabled after updateBookingStatus returns.
                b.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                            updateBookingStatus("cancelled", (String) ((HashMap) items.get(position)).get("booking_id"));
                        } else {
                            updateBookingStatus("cancelled", (String) ((HashMap) items.get(position)).get("booking_id"));
                        }
                        MeetDocApplication.disableViewTemporarily(b.cancelButton);
                    }
                });
            }
        }
    }

    /**
     * Posts a new status for one booking, along with the session's user id and account type, and
     * reports the server's message. When offline it returns after the toast from
     * isNetworkConnected. On success it only calls notifyDataSetChanged and leaves bookings
     * unchanged, so the row shows its old status until the next fetch.
     */
    private void updateBookingStatus(final String status, final String bookingId) {
        if (isNetworkConnected()) {

            StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/japi/cancelbooking", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // status is read as a string. "true" shows the message as a toast; "error"
                        // and "false" show it in a dialog under errorTitle; any other value shows
                        // nothing.
                        String status = JsonUtils.getString(jsonObject, "status");
                        String message = JsonUtils.getString(jsonObject, "message");
                        if (status.equalsIgnoreCase("true")) {
                            MeetDocApplication.showToast(getActivity(), message);
                            adapter.notifyDataSetChanged();
                        } else if (status.equalsIgnoreCase("error")) {
                            MeetDocApplication.showInfoDialog(getActivity(), getResources().getString(StringRes.errorTitle), jsonObject.getString("message"));
                        } else if (status.equalsIgnoreCase("false")) {
                            MeetDocApplication.showInfoDialog(getActivity(), getResources().getString(StringRes.errorTitle), message);
                        }
                        // Dismissing after the branches covers every parsed status. A body that
                        // does not parse is handled by the catch below, which dismisses the dialog
                        // there.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        ToastUtil.makeText(getContext(),getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    AppLog.error("Error", "Error: " + error.getMessage());
                    ToastUtil.makeText(getContext(),getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
                }
            }) {

                // Sends the current session token as a Bearer Authorization header each time
                // Volley asks for headers.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> header = new HashMap<>();
                    String authorization = "Bearer " + SessionManager.getToken();
                    header.put("Authorization", authorization);
                    return header;
                }

                // Volley form-encodes this map as the POST body. The language is fixed to "en".
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.USER_ID, SessionManager.getUserId());
                    params.put("booking_id", bookingId);
                    params.put("type", SessionManager.getUserType());
                    params.put("language", "en");
                    params.put("status", status);
                    Log.e("parameters", " Filter api " + params.toString());
                    return params;
                }
            };

            // A 20000 ms timeout, zero retries and a backoff multiplier of 1.0 mean the status
            // change is attempted once. If it gets no answer within 20 seconds, it goes to the
            // error listener.
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    1.0F));
            MeetDocApplication.getInstance().addRequestChecked(strReq);
        }
    }

    /**
     * Counts the CONNECTED and CONNECTING states as online. With no active network, or any other
     * state, it shows the noInternet toast and returns false, so callers need no message of their
     * own. getActivity() is dereferenced, so the fragment must be attached.
     */
    private boolean isNetworkConnected() {
        boolean isAvailable = false;
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo conMan = connMgr.getActiveNetworkInfo();
        if (conMan != null && (conMan.getState() == NetworkInfo.State.CONNECTED || conMan.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            isAvailable = true;
        } else {
            MeetDocApplication.showToast(getActivity(), getString(StringRes.noInternet));
        }
        return isAvailable;
    }

    /**
     * date is in seconds and is scaled to milliseconds. Locale.US keeps month abbreviations in
     * English on any device. GMT applies, as booking_date is the GMT midnight of the booked day.
     */
    private String formatBookingDate(long date) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(date * 1000L);
        DateFormat.format("dd-MMM-yyyy", cal).toString();
        // The pattern dd-MMM-yyyy gives a two-digit day, a three-letter month and a four-digit
        // year, joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(cal.getTime());
    }

    /**
     * Asks for one page of the bookingType category, starting at offset, and merges it into
     * bookings. Offset 0 replaces the list and any other offset appends to it. Both handlers touch
     * adapter, swipeRefresh and the list views, so onCreateView and onActivityCreated must already
     * have run.
     */
    private void fetchBookings(final int offset) {
        isRequesting = true;
        StringRequest str = new StringRequest(Request.Method.POST, "https://api.example/japi/getPrevCurrentBookings", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("ListResponse", "onResponse: " + bookingType + " " + response);
                    // The spinner and the request flag are reset before parsing, so they are
                    // cleared even when the body is not JSON.
                    swipeRefresh.setRefreshing(false);
                    isRequesting = false;
                    JSONObject jsonObject = new JSONObject(response);
                    // The footer is removed before rows are added, so new rows follow the real
                    // data. notifyItemRemoved gets the old last index, which equals the size after
                    // removal: 16 entries with a footer remove index 15 and leave 15.
                    if (hasLoadingFooter) {
                        if (bookings.size() > 0) {
                            bookings.remove(bookings.size() - 1);
                            adapter.notifyItemRemoved(bookings.size());
                        }
                    }
                    hasLoadingFooter = false;
                    // Results are used only if status is "true" and the fragment still has a view.
                    // Otherwise isLoading is set to true, and scrolling asks for no more pages.
                    if ((JsonUtils.getString(jsonObject, "status")).equalsIgnoreCase("true") && getView() != null) {
                        // Offset 0 replaces whatever the list holds; every later offset appends.
                        if (offset == 0) {
                            bookings.clear();
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        Log.e("ListResponse", "-" + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each booking becomes a flat map of strings, which the adapter reads
                            // by these keys.
                            HashMap<String, String> values = new HashMap<String, String>();
                            JSONObject object = jsonArray.getJSONObject(i);
                            values.put("booking_id", JsonUtils.getString(object, "booking_id"));
                            values.put("doctor_id", JsonUtils.getString(object, "doctor_id"));
                            values.put(AppConstants.USER_ID, JsonUtils.getString(object, AppConstants.USER_ID));
                            values.put("user_name", JsonUtils.getString(object, "user_name"));
                            values.put("speciality", JsonUtils.getString(object, "speciality"));
                            values.put("location", JsonUtils.getString(object, "location"));
                            values.put(AppConstants.DOCTOR_IMAGE, JsonUtils.getString(object, AppConstants.DOCTOR_IMAGE));
                            values.put(AppConstants.DOCTOR_NAME, JsonUtils.getString(object, AppConstants.DOCTOR_NAME));
                            values.put("booking_date", JsonUtils.getString(object, "booking_date"));
                            values.put("slot_type", JsonUtils.getString(object, "slot_type"));
                            // booking_reason is kept as JSON text because the map holds only
                            // strings; the adapter parses it again when a row is bound.
                            String bookingReasonJson = "";
                            try {
                                if (object.has("booking_reason") && !object.isNull("booking_reason")) {
                                    Object val = object.get("booking_reason");
                                    if (val instanceof JSONArray) {
                                        bookingReasonJson = ((JSONArray) val).toString();
                                    } else {
                                        // If it's some other type, fallback to empty array
                                        bookingReasonJson = new JSONArray().toString();
                                    }
                                } else {
                                    // If missing or null, store empty JSON array
                                    bookingReasonJson = new JSONArray().toString();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            values.put("booking_reason", bookingReasonJson);
                            values.put("time", JsonUtils.getString(object, "time"));
                            values.put("status", JsonUtils.getString(object, "status"));
                            values.put("user_image", JsonUtils.getString(object, "user_image"));
                            values.put("last_message", JsonUtils.getString(object, "last_message"));
                            values.put("chat_id",JsonUtils.getString(object, "chat_id"));
                            values.put("currency", JsonUtils.getString(object, "currency"));
                            values.put("policy_name", JsonUtils.getString(object, "policy_name"));
                            values.put(AppConstants.SERVICE_ID, JsonUtils.getString(object, AppConstants.SERVICE_ID));
                            values.put(AppConstants.SERVICE_NAME, JsonUtils.getString(object, AppConstants.SERVICE_NAME));
                            values.put("content", JsonUtils.getString(object, "content"));
                            values.put("review_id", JsonUtils.getString(object, "review_id"));
                            values.put("review", JsonUtils.getString(object, "review"));
                            values.put("rating", JsonUtils.getString(object, "rating"));
                            values.put("isVideovisit", JsonUtils.getString(object, "isVideovisit"));
                            values.put("isvideo", JsonUtils.getString(object, "isvideo"));
                            bookings.add(values);
                        }
                        // A single full refresh after the loop covers both the replaced and the
                        // appended cases.
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // A page shorter than pageSize, or an empty one, means there is no more
                        // data. With pageSize 15, a page of 15 rows leaves isLoading false, so the
                        // next scroll to the end loads offset 15. A page of 9 rows sets it true
                        // and stops paging until the list is reloaded.
                        if (jsonArray.length() > 0) {
                            if (pageSize > jsonArray.length()) {
                                isLoading = true;
                            } else {
                                isLoading = false;
                            }
                        } else {
                            isLoading = true;
                        }
                    } else {
                        isLoading = true;
                    }
                    // The empty view follows the final list size. A first page with a non-"true"
                    // status therefore shows it, while rows from earlier pages keep it hidden.
                    if (bookings.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.makeText(getContext(),getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure, the footer is removed and pageNumber steps back, so the
                // next scroll to the end asks for the same offset again; isLoading false allows
                // that scroll. A failed first load has no footer, so it leaves isLoading at true.
                isRequesting = false;
                swipeRefresh.setRefreshing(false);
                if (hasLoadingFooter && bookings.size() > 0) {
                    bookings.remove(bookings.size() - 1);
                    adapter.notifyItemRemoved(bookings.size());
                    hasLoadingFooter = false;
                    pageNumber--;
                    isLoading = false;
                }
                AppLog.error("ErrorResponse", "Error: " + error.getMessage());
                ToastUtil.makeText(getContext(),getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                String authorization = "Bearer " + SessionManager.getToken();
                header.put("Authorization", authorization);
                return header;
            }

            // Both account types send the session user id under AppConstants.USER_ID. offset and
            // limit are sent as decimal strings.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                    params.put(AppConstants.USER_ID, SessionManager.getUserId());
                } else {
                    params.put(AppConstants.USER_ID, SessionManager.getUserId());
                }
                params.put("type", SessionManager.getUserType());
                params.put("booking_type", bookingType);
                params.put("offset", String.valueOf(offset));
                params.put("limit", String.valueOf(pageSize));

                Log.e("parameters", " Filter api " + params.toString());
                return params;

            }
        };

        // One attempt with a 20-second timeout; a timeout goes to the error listener above.
        str.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0F));
        MeetDocApplication.getInstance().addRequestChecked(str);
    }

    /**
     * Runs after onCreateView, so recyclerView, emptyView and swipeRefresh already exist.
     * isLoading starts true, so no scroll loads a page before the first fetch from onResume has
     * answered.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bookings = new ArrayList();
        adapter = new BookingListAdapter(getContext(), bookings);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);
        pageNumber = 0;
        hasLoadingFooter = false;
        isLoading = true;
        setupScrollListener();
        swipeRefresh.setColorSchemeColors(getResources().getColor(ColorRes.colorPrimary));
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Loads the next page once the last laid-out row is the last adapter entry. With 15 rows, a
     * last visible position of 14 gives 15 <= 15 and asks for offset 1 * 15 = 15. This must run
     * after the layout manager is set, because the manager is cast once here and kept.
     */
    public void setupScrollListener() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                // The null entry is added before the request, so the loading row appears at once.
                // The response handlers expect it at the end of the list whenever hasLoadingFooter
                // is true.
                if (!isLoading && totalItemCount <= (lastVisiblePosition + 1) && places.NetworkUtil.isConnected(getActivity())) {
                    Log.e("haint", "Load More");
                    bookings.add(null);
                    adapter.notifyItemInserted(bookings.size() - 1);
                    pageNumber++;
                    int offset = pageNumber * pageSize;
                    hasLoadingFooter = true;
                    if (isNetworkConnected()) {
                        fetchBookings(offset);
                    }
                    // Set once the request is sent, so further scroll events add no
                    // second footer.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * Colours the host activity's status bar and builds the progress dialog that the status-change
     * handlers dismiss. The fragment is attached here, so getActivity() is non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setStatusBarColor(getResources().getColor(ColorRes.colorPrimary));
        progressDialog = MeetDocApplication.createMessageDialog(getActivity(), getString(StringRes.loading));
    }

    /**
     * Sets the process-wide default uncaught-exception handler each time the view is created. The
     * arguments must hold a "Type" string, because getArguments() is dereferenced here and that
     * value drives both the request and the binding.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View v = inflater.inflate(LayoutRes.bookingListLayout, container, false);
        emptyView = v.findViewById(IdRes.emptyView);
        recyclerView = v.findViewById(IdRes.recyclerView);
        swipeRefresh = v.findViewById(IdRes.swipeRefresh);
        bookingType = getArguments().getString("Type");
        swipeRefresh.setOnRefreshListener(this);
        return v;
    }

    /**
     * Ignored while a fetch is pending, so a swipe never starts a second request. The spinner from
     * that swipe is stopped by the pending request's handler.
     */
    @Override
    public void onRefresh() {
        if (!isRequesting) {
            bookings.clear();
            adapter.notifyDataSetChanged();
            pageNumber = 0;
            hasLoadingFooter = false;
            fetchBookings(0);
        }
    }

    /**
     * Each return to the fragment reloads from offset 0, so edits made on other screens show up.
     * The list stays hidden until a "true" response makes it visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        recyclerView.setVisibility(View.GONE);
        bookings.clear();
        adapter.notifyDataSetChanged();
        pageNumber = 0;
        hasLoadingFooter = false;
        isLoading = true;
        fetchBookings(0);
    }

}
