/*
 * Shows a paged list of bookings for the booking type passed in the "Type" argument, fetched with
 * Volley POST requests and drawn by an inner RecyclerView adapter. onCreateView finds the views
 * and reads the type. onActivityCreated builds the adapter over the shared bookings list and
 * attaches the scroll listener. onResume and pull-to-refresh clear that list and request offset 0.
 * Each reply is parsed into string maps appended to bookings; scrolling to the bottom appends a
 * null entry that the adapter draws as a loader row, and the next reply removes it. Row buttons
 * open review screens or, after a reason dialog, send a status change whose success rewrites that
 * row's status in memory.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the swipe layout's refresh listener. The paging fields below are read and written
 * by the scroll listener, both loadBookings callbacks, onResume and onRefresh, all of which run on
 * the main thread because Volley delivers replies there.
 */
public class BookingDuoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Built once in onCreate; cancelBooking shows it, and its callbacks and the reason dialog's
     * close button dismiss it.
     */
    Dialog progressDialog;
    /**
     * First set from the device clock in onActivityCreated. onBindViewHolder then overwrites both
     * for every bound row with the clock in that row's zone, and may shift them back five minutes
     * when the minute is 0, so their values belong to whichever row was bound last.
     */
    int currentHour, currentMinute;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Value of the "Type" argument. It is sent as booking_type in every list request, and the
     * adapter compares it with "current" to decide whether to set button visibility at all.
     */
    String bookingType;
    /**
     * Holds HashMap<String,String> rows plus at most one trailing null used as the loader row. The
     * adapter keeps this same reference, so after onActivityCreated the list is cleared and
     * changed in place rather than replaced.
     */
    public ArrayList bookings = new ArrayList();
    BookingAdapter adapter;
    public static String TAG = BookingDuoFragment.class.getSimpleName();
    LottieAnimationView loadingView;
    RecyclerView recyclerView;
    LinearLayout emptyView;
    /**
     * Refreshed from the layout manager on every scroll callback and compared to detect that the
     * last row is visible.
     */
    private int totalItemCount, lastVisibleItem;
    /**
     * Set to true only between appending the null placeholder and the matching reply or error,
     * which use it to decide whether the last element must be removed.
     */
    private boolean loadingMore = false; // flag to check if the data is loading from server
    /**
     * Blocks further page requests. It starts true so no scroll can fire before the first reply.
     * It is set true again right after each scroll-triggered request, and a successful reply
     * clears it only when a full page came back.
     */
    private boolean endReached;
    private final int startPage = 1;
    /**
     * pageIndex counts pages requested by scrolling, and the offset sent is pageIndex * pageSize;
     * for example, the third page has pageIndex 2 and offset 30. pageSize is both the "limit"
     * parameter and the row count that counts as a full page.
     */
    private int pageIndex = 0, pageSize = 15;
    /**
     * True while a list request is in flight; onRefresh does nothing while it is set.
     */
    boolean isLoading = false;

    public BookingDuoFragment() {
        // Required empty public constructor
    }

    /**
     * Runs after onCreateView, so the view fields are already bound here. The adapter is created
     * over a new list, and the layout manager is set before addLoadMoreListener, which reads it.
     * No request is sent here; onResume sends the first one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bookings = new ArrayList();
        adapter = new BookingAdapter(getContext(), bookings);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setAdapter(adapter);
        emptyView.setVisibility(View.GONE);

        // Paging is reset with endReached true, so the scroll listener stays idle until the first
        // reply reports how many rows came back.
        pageIndex = 0;
        loadingMore = false;
        endReached = true;
        addLoadMoreListener();
        // The loader stays visible until a loadBookings reply or error hides it.
        loadingView.setVisibility(View.VISIBLE);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(this);
        // The time is formatted as HH:mm in the device zone and split; for example, "09:05" gives
        // currentHour 9 and currentMinute 5.
        Date currentDate = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        String locStr = timeFormat.format(currentDate);
        String[] timeStr = locStr.split(":");
        currentHour = Integer.parseInt(timeStr[0]);
        currentMinute = Integer.parseInt(timeStr[1]);
    }

    /**
     * Needs an attached activity, because it changes the activity window's status bar colour and
     * builds the progress dialog from that activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        progressDialog = MeetDocApplication.createMessageDialog(getActivity(), getString(R.string.please_wait));
    }

    /**
     * Inflates the list layout and binds the views used by the other lifecycle methods. The
     * fragment must be created with arguments, because getArguments() returns null otherwise.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the process-wide default handler for uncaught exceptions, and this happens each
        // time the view is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(getActivity()));
        View v = inflater.inflate(R.layout.fragment_appoinyment, container, false);
        loadingView = v.findViewById(R.id.loadingView);
        emptyView = v.findViewById(R.id.emptyView);
        recyclerView = v.findViewById(R.id.itemList);
        swipeRefresh = v.findViewById(R.id.swipeRefresh);
        bookingType = this.getArguments().getString("Type");
        swipeRefresh.setOnRefreshListener(this);

        return v;
    }

    /**
     * Each return to the foreground discards the current rows and requests offset 0 again. Without
     * a network, isNetworkAvailable shows its toast, no request is sent and the loader stays
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageIndex = 0;
        loadingMore = false;
        endReached = true;
        bookings.clear();
        loadingView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        if (isNetworkAvailable()) {
            loadBookings(pageIndex);

        }
    }


    /**
     * Draws the fragment's bookings list, which is the same instance passed in as items. A null
     * entry is drawn as a loader row, and any other entry is read as a HashMap of strings keyed as
     * in loadBookings.
     */
    public class BookingAdapter extends RecyclerView.Adapter {
        Context context;
        ArrayList items;
        /**
         * The two view types returned by getItemViewType, which picks between them only by whether
         * the entry is null.
         */
        private final int TYPE_ITEM = 1, TYPE_LOADING = 2;

        public BookingAdapter(Context context, ArrayList items) {
            this.items = items;
            this.context = context;

        }

        /**
         * Returns null for any other view type, but getItemViewType produces only these two.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_ITEM) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View view = layoutInflater.inflate(R.layout.item_booking, parent, false);
                viewHolder = new BookingViewHolder(view);
            } else if (viewType == TYPE_LOADING) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View view = layoutInflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new LoadingViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the load-more placeholder appended by the scroll listener.
            boolean isChecked = (items.get(position) == null);
            if (isChecked)
                return TYPE_LOADING;
            else
                return TYPE_ITEM;
        }

        /**
         * Re-reads the row map on every bind. It computes dateCheck, which is true when the
         * booking is today in the chosen zone and the current time is at or past the booked minute
         * within the booked hour. It computes checkTrue in the same way, five minutes earlier. It
         * then sets buttons for "current" lists and fills the shared text fields. The click
         * listeners capture the position at bind time.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof BookingViewHolder) {
                final BookingViewHolder bookingViewHolder = (BookingViewHolder) holder;
                Log.d("TYPE", bookingType);
                String dateStr = (String) ((HashMap) items.get(position)).get("booking_date");
                String timeStr = (String) ((HashMap) items.get(position)).get("time");
                // A doctor sees the clock in the row's "timezone" ID. TimeZone.getTimeZone falls
                // back to GMT for an ID it does not recognise. Every other user type uses the
                // device zone.
                Date cDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                    dateFormat.setTimeZone(TimeZone.getTimeZone((String) ((HashMap) items.get(position)).get("timezone")));
                } else {
                    dateFormat.setTimeZone(TimeZone.getDefault());
                }

                // The current time in that zone is split into hour and minute; for example,
                // "14:07" gives currentHour 14 and currentMinute 7.
                String locStr = dateFormat.format(cDate);
                Log.d(TAG, "onBindViewHolderDate: " + locStr);
                String[] dateStr1 = locStr.split(":");
                currentHour = Integer.parseInt(dateStr1[0]);
                currentMinute = Integer.parseInt(dateStr1[1]);
                // Both flags stay false when the time is empty, when the booking is on another
                // day, or when a parse inside the try fails before they are set.
                Boolean checkTrue = false;
                boolean dateCheck = false;
                if (!timeStr.equalsIgnoreCase("")) {
                    // The booked time is expected as hour and minute separated by a colon; for
                    // example, "14:30" splits into "14" and "30".
                    String[] timStr = timeStr.split(":");
                    Log.e("checktime", "-" + dateStr + " timStr " + timStr[0] + " :" + timStr[1]);
                    // "booking_date" holds epoch seconds. It is formatted in GMT as
                    // dd-MM-yyyy, so it matches the pattern parsed on the next lines. A
                    // non-numeric value throws here, outside the try below.
                    String date = formatDayMonthYear(Long.parseLong(dateStr));

                    // The GMT day string is parsed and formatted again with the same pattern, so
                    // comingDate has the same dd-MM-yyyy shape as today's string.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Date date1 = sdf.parse(date);
                        String comingDate = sdf.format(date1);
                        Calendar c = Calendar.getInstance();
                        SimpleDateFormat localDataFormat = new SimpleDateFormat("dd-MM-yyyy");
                        String currentDate1 = localDataFormat.format(c.getTime());
                        Date date2 = localDataFormat.parse(currentDate1);
                        // Today's date string is formatted in the same zone that was chosen for
                        // the clock above, so a doctor's "today" follows the row's zone.
                        if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                            localDataFormat.setTimeZone(TimeZone.getTimeZone((String) ((HashMap) bookings.get(position)).get("timezone")));
                        } else {
                            localDataFormat.setTimeZone(TimeZone.getDefault());
                        }
                        String currentDate2 = localDataFormat.format(cDate);

                        Log.e("dateCheck", "-" + date2 + " coming date " + date1);
                        // Both strings are dd-MM-yyyy, so equality means the same calendar day.
                        // Otherwise both flags end up false.
                        if (currentDate2.equalsIgnoreCase(comingDate)) {
                            // dateCheck needs the same hour and a current minute at or past the
                            // booked one. For a booking at 14:30, the time 14:45 gives true, 14:10
                            // gives false, and 15:10 gives false because the hour differs.
                            int hr = Integer.parseInt(timStr[0]);
                            int mns = Integer.parseInt(timStr[1]);
                            if (hr == currentHour) {
                                if (currentMinute == mns || currentMinute > mns)
                                    dateCheck = true;
                                else
                                    dateCheck = false;
                            } else
                                dateCheck = false;

                            // compare against five minutes before the booked time
                            if (mns == 0) {
                                // A booked minute of 0 becomes 55 of the previous hour, so 10:00
                                // becomes 9:55. Midnight (0:00) is left as is. Minutes of 5 or
                                // more drop by five, so 14:30 becomes 14:25, while minutes 1 to 4
                                // are left unchanged.
                                if (mns == 0 && hr != 0) {
                                    mns = 55;
                                    hr--;
                                }
                            } else if (mns >= 5)
                                mns -= 5;
                            // The current time gets the same shift only when its minute is exactly
                            // 0; for example, 15:00 becomes 14:55. This also changes the fragment
                            // fields until the next bind overwrites them.
                            if (currentMinute == 0 && currentHour != 0) {
                                currentMinute = 55;
                                currentHour--;
                            }
                            // checkTrue uses the shifted values. With a booking at 14:30 shifted
                            // to 14:25, the time 14:27 gives checkTrue true while dateCheck is
                            // still false.
                            if (hr == currentHour){
                                if(currentMinute == mns || currentMinute > mns)
                                    checkTrue = true;
                                else
                                    checkTrue = false;
                            }else
                            checkTrue = false;
                            Log.e("Checking", " bookhr mns " + hr + ":" + mns + "currentmns " + currentHour + ":" + currentMinute);
                        } else {
                            checkTrue = false;
                            dateCheck = false;
                        }
                    } catch (Exception e) {
                        Log.e("bookingException", "-" + e.toString());
                    }
                }
                // Only "current" lists set the action and cancel buttons here. For other types,
                // their visibility stays as the holder already had it.
                if (bookingType.equalsIgnoreCase("current")) {
                    // Patient branch. The checks run in order: dateCheck first hides cancel, then
                    // the status decides both buttons, then review_id overrides the action button.
                    if (SessionManager.getUserType().equalsIgnoreCase("user")) {

                        bookingViewHolder.cancelButton.setText(context.getString(R.string.cancel)); // the adapter's context: a late reply may bind after the fragment is detached
                        Log.e("chkeckTRue", "-checkTrue" + checkTrue + " pos " + position);
                        // Once the booked minute has been reached within the booked hour today,
                        // cancel is hidden whatever the status is.
                        if (dateCheck){
                            bookingViewHolder.cancelButton.setVisibility(View.GONE);
                        }
                        else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("accepted")) {
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                            if (dateCheck)
                                bookingViewHolder.cancelButton.setVisibility(View.GONE);
                            else
                                bookingViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        } else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("pending")) {
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                            bookingViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        } else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("cancelled") || ((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("declined") || ((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("refunded")) {
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                            bookingViewHolder.cancelButton.setVisibility(View.GONE);
                        } else if (((String) ((HashMap) items.get(position)).get("cancel_status")).equalsIgnoreCase("false")) {
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                            bookingViewHolder.cancelButton.setVisibility(View.GONE);
                        } else {
                            bookingViewHolder.actionButton.setVisibility(View.VISIBLE);
                            bookingViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        }

                        // Every branch here sets the action button's visibility, so for patients
                        // the review_id alone decides it. "0" hides the button, an empty value
                        // offers "Write Review", and any other value offers "Edit Review". The tag
                        // set here selects the click path below.
                        if (((String) ((HashMap) items.get(position)).get("review_id")).equalsIgnoreCase("0")) {
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                        } else if (((String) ((HashMap) items.get(position)).get("review_id")).equalsIgnoreCase("")) {
                            bookingViewHolder.actionButton.setText("Write Review");
                            bookingViewHolder.actionButton.setTag("Write Review");
                            bookingViewHolder.actionButton.setVisibility(View.VISIBLE);
                        } else {
                            bookingViewHolder.actionButton.setText("Edit Review");
                            bookingViewHolder.actionButton.setTag("Edit Review");
                            bookingViewHolder.actionButton.setVisibility(View.VISIBLE);
                        }
                        bookingViewHolder.avatarView.setVisibility(View.VISIBLE);
                        // An empty image URL shows the doctor placeholder. Otherwise Picasso loads
                        // the URL through ImageLoader, which is built with the session token, and
                        // falls back to the same placeholder on error.
                        if (((String) ((HashMap) items.get(position)).get("user_image")).equalsIgnoreCase("")) {
                            bookingViewHolder.avatarView.setImageResource(R.drawable.doctor_placeholder);
                        } else {
                            new ImageLoader(SessionManager.getToken(), context).getPicasso().load((String) ((HashMap) items.get(position)).get("user_image")).error(R.drawable.doctor_placeholder).placeholder(R.drawable.doctor_placeholder).fit().centerCrop().into(bookingViewHolder.avatarView);
                        }
                        // The "isVideovisit" key holds the server's "visitability" value, and only
                        // the exact string "true", ignoring case, shows the video container.
                        if (((String) ((HashMap) items.get(position)).get("isVideovisit")).equalsIgnoreCase("true")) {
                            bookingViewHolder.videoContainer.setVisibility(View.VISIBLE);
                        } else {
                            bookingViewHolder.videoContainer.setVisibility(View.GONE);
                        }
                    } else {
                        // Doctor branch. The video container is always hidden, and the action
                        // button is always tagged "Accept", so its click path sends an accepted
                        // status.
                        bookingViewHolder.videoContainer.setVisibility(View.GONE);
                        bookingViewHolder.cancelButton.setText(context.getString(R.string.cancel)); // the adapter's context: a late reply may bind after the fragment is detached
                        bookingViewHolder.actionButton.setTag("Accept");
                        // As on the patient side, a reached booking time hides both buttons before
                        // any status is checked.
                        if (dateCheck){
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                            bookingViewHolder.cancelButton.setVisibility(View.GONE);
                        }
                       else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("accepted")) {
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                            // For accepted bookings, rows whose booking mode is "request" get no
                            // cancel button.
                            if (((String) ((HashMap) items.get(position)).get(AppConstants.BOOKING_MODE_KEY)).equalsIgnoreCase("request") || dateCheck) {
                                bookingViewHolder.cancelButton.setVisibility(View.GONE);
                            } else {
                                bookingViewHolder.cancelButton.setVisibility(View.VISIBLE);
                            }

                        }
                        else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("pending")) {
                            // Pending bookings show both buttons, so the doctor can accept or
                            // decline.
                            bookingViewHolder.actionButton.setVisibility(View.VISIBLE);
                            bookingViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        }
                        else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("declined")||((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("cancelled")|| ((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("refunded")) {
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                            bookingViewHolder.cancelButton.setVisibility(View.GONE);
                        } else if (((String) ((HashMap) items.get(position)).get("cancel_status")).equalsIgnoreCase("false")) {
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                            bookingViewHolder.cancelButton.setVisibility(View.GONE);
                        } else {
                            // The remaining statuses show only the cancel button to the doctor.
                            bookingViewHolder.actionButton.setVisibility(View.GONE);
                            bookingViewHolder.cancelButton.setVisibility(View.VISIBLE);
                        }
                        bookingViewHolder.avatarView.setVisibility(View.VISIBLE);
                        if (((String) ((HashMap) items.get(position)).get("user_image")).equalsIgnoreCase("")) {
                            // The user placeholder replaces the doctor placeholder on this side,
                            // both when the URL is empty and when loading fails.
                            bookingViewHolder.avatarView.setImageResource(R.drawable.user_placeholder);
                        } else {
                            new ImageLoader(SessionManager.getToken(), context).getPicasso().load((String) ((HashMap) items.get(position)).get("user_image")).error(R.drawable.user_placeholder).placeholder(R.drawable.user_placeholder).fit().centerCrop().into(bookingViewHolder.avatarView);
                        }
                    }


                }
                // The location text is set even when it is empty; only its visibility depends on
                // being empty.
                if (((String) ((HashMap) items.get(position)).get("location")).equalsIgnoreCase("")) {
                    bookingViewHolder.locationView.setVisibility(View.GONE);
                } else {
                    bookingViewHolder.locationView.setVisibility(View.VISIBLE);
                }
                bookingViewHolder.locationView.setText((CharSequence) ((HashMap) items.get(position)).get("location"));
                Log.d(TAG, "onBindViewHolderDate: " + formatDisplayDate(Long.parseLong((String) ((HashMap) items.get(position)).get("booking_date"))) + "," + (String) ((HashMap) items.get(position)).get("time"));
                // The date is shown as dd-MMM-yyyy in GMT, followed by a comma and the raw time
                // string.
                bookingViewHolder.dateView.setText(formatDisplayDate(Long.parseLong((String) ((HashMap) items.get(position)).get("booking_date"))) + "," + (String) ((HashMap) items.get(position)).get("time"));
                if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                    // Patients see the name with a "Dr." prefix; every other user type sees the
                    // raw name.
                    bookingViewHolder.nameView.setText("Dr." + (String) ((HashMap) items.get(position)).get("user_name"));
                } else {
                    bookingViewHolder.nameView.setText((CharSequence) ((HashMap) items.get(position)).get("user_name"));
                }
                // The five known statuses are shown as localized strings, and any other value is
                // shown as received.
                if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("accepted")) {
                    bookingViewHolder.statusView.setText(context.getResources().getString(R.string.accepted));
                } else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("cancelled")) {
                    bookingViewHolder.statusView.setText(context.getResources().getString(R.string.cancelled));
                } else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("declined")) {
                    bookingViewHolder.statusView.setText(context.getResources().getString(R.string.declined));
                } else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("pending")) {
                    bookingViewHolder.statusView.setText(context.getResources().getString(R.string.pending));
                } else if (((String) ((HashMap) items.get(position)).get("status")).equalsIgnoreCase("refunded")) {
                    bookingViewHolder.statusView.setText(context.getResources().getString(R.string.refunded));
                } else {
                    bookingViewHolder.statusView.setText((CharSequence) ((HashMap) items.get(position)).get("status"));
                }
                try {
                    String bookingReason = "";
                    if (!((String) ((HashMap) items.get(position)).get("booking_reason")).equalsIgnoreCase("")) {
                        // The reason is a JSON array of objects with a "name" field, joined with
                        // ", ". For example, [{"name":"Fever"},{"name":"Cough"}] shows "Fever,
                        // Cough". On a parse error the exception is logged and the view is
                        // cleared.
                        JSONArray filterList = new JSONArray((String) ((HashMap) items.get(position)).get("booking_reason"));
                        for (int count = 0; count < filterList.length(); count++) {

                            if ((filterList.length() - 1) == count)
                                bookingReason = bookingReason + filterList.getJSONObject(count).getString("name");
                            else
                                bookingReason = bookingReason + filterList.getJSONObject(count).getString("name") + ", ";
                        }
                    }
                    bookingViewHolder.reasonView.setText(bookingReason);
                } catch (Exception e) {
                    e.printStackTrace();
                    bookingViewHolder.reasonView.setText("");
                }


                // The button's tag chooses the path, and for patients it was set from review_id.
                // "Edit Review" passes only the review id and title. "Write Review" also passes
                // the rating, comments, doctor id and booking id from the row.
                bookingViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MeetDocApplication.disableViewTemporarily(bookingViewHolder.actionButton);
                        String action = bookingViewHolder.actionButton.getTag().toString();
                        String reviewId = (String) ((HashMap) items.get(position)).get("review_id");
                        if (action.equalsIgnoreCase("Accept")) {
                            if (isNetworkAvailable()) {
                                cancelBooking("accepted", (String) ((HashMap) items.get(position)).get("booking_id"), position, "");
                            }
                        } else if (action.equalsIgnoreCase("Edit Review")) {
                            Intent editReview = new Intent(BookingDuoFragment.this.getActivity(), EditReviewActivity.class);
                            editReview.putExtra("ReviewId", reviewId);
                            editReview.putExtra("Title", "Edit Review");
                            startActivity(editReview);
                        } else if (action.equalsIgnoreCase("Write Review")) {
                            String rating = (String) ((HashMap) items.get(position)).get("rating");
                            String comments = (String) ((HashMap) items.get(position)).get("review");
                            String doctorId = (String) ((HashMap) items.get(position)).get("doctor_id");
                            String bookingId = (String) ((HashMap) items.get(position)).get("booking_id");
                            Intent editReview = new Intent(BookingDuoFragment.this.getActivity(), EditReviewActivity.class);
                            editReview.putExtra("ReviewRating", rating);
                            editReview.putExtra("ReviewId", reviewId);
                            editReview.putExtra("ReviewComments", comments);
                            editReview.putExtra("ReviewDoctorId", doctorId);
                            editReview.putExtra("ReviewBookingId", bookingId);
                            editReview.putExtra("Title", "Write Review");
                            startActivity(editReview);
                        }


                    }
                });
                // The reason dialog runs first. A confirmed reason sends "cancelled" for patients
                // or "declined" for every other user type, together with the typed reason. Closing
                // the dialog sends nothing.
                bookingViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCancelReasonDialog(new CancelReasonListener() {
                            @Override
                            public void onReasonConfirmed(String cancelReason) {
                                if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                                    if (isNetworkAvailable())
                                        cancelBooking("cancelled", (String) ((HashMap) items.get(position)).get("booking_id"), position, cancelReason);
                                } else {
                                    if (isNetworkAvailable())
                                        cancelBooking("declined", (String) ((HashMap) items.get(position)).get("booking_id"), position, cancelReason);
                                }
                            }

                            @Override
                            public void onCancelDismissed() {

                            }
                        });
                    }
                });
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        }

        /**
         * Binds the row views once per holder. The card's click listener is set here rather than
         * in onBindViewHolder, so it reads the position at click time.
         */
        public class BookingViewHolder extends RecyclerView.ViewHolder {
            TextView nameView, locationView, dateView, reasonView, statusView, actionButton, cancelButton;
            RoundedImageView avatarView;
            RelativeLayout videoContainer;
            CardView cardView;

            public BookingViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name);
                locationView = itemView.findViewById(R.id.location);
                dateView = itemView.findViewById(R.id.date);
                reasonView = itemView.findViewById(R.id.reason);
                statusView = itemView.findViewById(R.id.status);
                actionButton = itemView.findViewById(R.id.accept);
                cancelButton = itemView.findViewById(R.id.cancel);
                avatarView = itemView.findViewById(R.id.avatar);
                videoContainer = itemView.findViewById(R.id.video_container);
                cardView = (CardView) itemView.findViewById(R.id.crView);
                cardView.setOnClickListener(v -> openBookingDetails(v));
            }

            /**
             * Does nothing when the holder has no adapter position. Otherwise it passes the row
             * map as a Serializable extra, which works because HashMap is Serializable, and passes
             * "Current" as FragmentStatus for every booking type.
             */
            private void openBookingDetails(View v) {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                Intent bookingDetails = new Intent(BookingDuoFragment.this.getActivity(),BookingDetails.class);
                bookingDetails.putExtra("ValuesBookingDetails",(Serializable) items.get(getAdapterPosition()));
                Log.e("ValuesBookingDetails",items.get(getAdapterPosition()).toString());
                bookingDetails.putExtra("FragmentStatus", "Current");
                BookingDuoFragment.this.startActivity(bookingDetails);
            }
        }

        /**
         * Holder for the null placeholder row; it only binds the loader animation view.
         */
        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            LottieAnimationView progressView;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                progressView = itemView.findViewById(R.id.loaderAnim);
            }
        }
    }

    // Sends the new booking status (accepted, cancelled or declined) to the server
    final void cancelBooking(final String status, final String bid, final int position, final String cancelReason) {
        // The dialog stays up until one of the callbacks below dismisses it.
        progressDialog.show();
        Request<String> strReq = new StringRequest(Request.Method.POST,
                "https://api.clinic.example/japi/cancelbooking", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A "true" status shows a toast for the requested status, or the server message
                // when no toast matches. It then writes the new status into the row and redraws,
                // so onBindViewHolder re-evaluates the buttons. "error" and "false" show the
                // server message in an info dialog. Any other status only dismisses the progress
                // dialog.
                try {

                    progressDialog.cancel();
                    Log.e("response", "cancel book -" + response);
                    JSONObject jObj = new JSONObject(response);
                    String status1 = JsonUtils.getString(jObj, "status");
                    String message1 = JsonUtils.getString(jObj, "message");
                    if (status1.equalsIgnoreCase("true")) {
                        if (status.equalsIgnoreCase("cancelled")) {
                            MeetDocApplication.showToast(BookingDuoFragment.this.getActivity(), BookingDuoFragment.this.getResources().getString(R.string.booking_cancelled));
                        } else if (status.equalsIgnoreCase("declined")) {
                            MeetDocApplication.showToast(BookingDuoFragment.this.getActivity(), BookingDuoFragment.this.getResources().getString(R.string.booking_declined));
                        } else if (status.equalsIgnoreCase("accepted")) {
                            MeetDocApplication.showToast(BookingDuoFragment.this.getActivity(), BookingDuoFragment.this.getResources().getString(R.string.booking_accepted));
                        } else {
                            MeetDocApplication.showToast(BookingDuoFragment.this.getActivity(), message1);
                        }
                        ((HashMap) bookings.get(position)).put("status", status);
                        adapter.notifyItemChanged(position);
                        adapter.notifyDataSetChanged();
                    } else if (status1.equalsIgnoreCase("error")) {
                        MeetDocApplication.showInfoDialog(BookingDuoFragment.this.getActivity(), BookingDuoFragment.this.getResources().getString(R.string.error_title), message1);
                    } else if (status1.equalsIgnoreCase("false")) {
                        MeetDocApplication.showInfoDialog(BookingDuoFragment.this.getActivity(), BookingDuoFragment.this.getResources().getString(R.string.error_title), message1);
                    }
                    progressDialog.dismiss();

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    ToastUtil.makeText(BookingDuoFragment.this.getContext(), BookingDuoFragment.this.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText(BookingDuoFragment.this.getContext(), BookingDuoFragment.this.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                AppLog.debug("Error", "Error: " + error.getMessage());
                progressDialog.cancel();
                progressDialog.dismiss();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put(AppConstants.USER_ID_KEY, SessionManager.getUserId());
                params.put("booking_id", bid);
                params.put("type", SessionManager.getUserType());
                params.put("language", "en");
                params.put("status", status);
                params.put("cancel_reason", cancelReason);
                Log.e("parameters", " cancel api " + params.toString());
                return params;
            }

        };
        // Adding request to volley request queue
        int socketTimeout = 20000;// 20 seconds
        // A 20000 ms timeout, 0 retries and a backoff multiplier of 1 make a single attempt that
        // waits at most 20 seconds.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        strReq.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }


    /**
     * A state of CONNECTING counts as available, just like CONNECTED. On false it has already
     * shown the no-internet toast, so callers show nothing more. It needs an attached activity to
     * reach the connectivity service.
     */
    final boolean isNetworkAvailable() {
        boolean isConnected = true;
        ConnectivityManager cm34 = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo34 = cm34.getActiveNetworkInfo();
        if (netInfo34 != null && (netInfo34.getState() == NetworkInfo.State.CONNECTED || netInfo34.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
        } else {
            isConnected = false;
            MeetDocApplication.showToast(getActivity(), getString(R.string.no_internet));
        }
        return isConnected;


    }

    //showreason dialog

    public interface CancelReasonListener {
        /**
         * Called only with a reason of 5 to 15 characters, after which the dialog is dismissed.
         */
        public void onReasonConfirmed(String cancelReason);

        /**
         * Called from the close button, after both the reason dialog and the progress dialog have
         * been dismissed.
         */
        public void onCancelDismissed();
    }


    /**
     * The dialog cannot be cancelled by back or an outside tap, so only a valid reason or the
     * close button ends it. The window background is made transparent, so only the inflated
     * layout's own background shows.
     */
    public void showCancelReasonDialog(CancelReasonListener listener) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.cancel_reason, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        alertDialog.show();

        final EditText cancelReason = (EditText) dialogView.findViewById(R.id.cancel_reason);
        final TextView okButton = (TextView) dialogView.findViewById(R.id.ok);
        final ImageView closeButton = (ImageView) dialogView.findViewById(R.id.close);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reason = cancelReason.getText().toString();
                // Length counts every character, spaces included. "Busy" (4) is rejected, "Not
                // available" (13) is accepted, and an empty field shows "Required".
                if (TextUtils.isEmpty(reason)) {
                    cancelReason.setError("Required");
                } else if ((reason.length() >= 5) && (reason.length() <= 15)) {
                    listener.onReasonConfirmed(reason);
                    alertDialog.dismiss();
                } else {
                    cancelReason.setError("Reason should be between 5 - 15 characters");
                }


            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                progressDialog.dismiss();
                listener.onCancelDismissed();
            }
        });


    }

    /**
     * Timestamps are seconds and are multiplied by 1000 for Calendar. The date is formatted in
     * GMT, matching formatDisplayDate.
     */
    private String formatDayMonthYear(long timestamp) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timestamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(cal.getTime());
    }

    private String formatDisplayDate(long timestamp) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timestamp * 1000L);
        android.text.format.DateFormat.format("dd-MMM-yyyy", cal).toString();
        // Locale.US keeps the month abbreviation in English whatever the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // booking_date is the GMT midnight of the booked day (AppointmentActivity.toServerTimestamp),
        // so it is read in GMT; the device zone would show the day before west of Greenwich.
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        String convertedDate = sdf.format(cal.getTime());
        return convertedDate;
    }

    /**
     * startpoint is the row offset sent to the server, and 0 means a first page whose reply
     * replaces the list. isLoading stays set until either callback clears it.
     */
    private void loadBookings(final int startpoint) {
        isLoading = true;

        Request<String> strReq = new StringRequest(Request.Method.POST,
                "https://api.clinic.example/japi/getPrevCurrentBookings", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The first-load spinner is hidden on any reply, before the reply is parsed.
                loadingView.setVisibility(View.GONE);
                try {
                    Log.e(TAG+" ListResponse", "onResponse: "+response);
                    swipeRefresh.setRefreshing(false);
                    // These are reset before parsing, so even a malformed reply lets
                    // pull-to-refresh run again.
                    isLoading = false;
                    JSONObject jObj = new JSONObject(response);
                    // The last element is the null appended by the scroll listener. After the
                    // removal, bookings.size() equals the removed index, which is why that value
                    // is passed to notifyItemRemoved.
                    if (loadingMore && bookings.size() > 0) {
                        // remove the load-more placeholder
                        bookings.remove(bookings.size() - 1);
                        adapter.notifyItemRemoved(bookings.size());
                    }
                    loadingMore = false;
                    String status = JsonUtils.getString(jObj, "status");
                    // Rows are applied only while the fragment still has a view.
                    if (status.equalsIgnoreCase("true") && getView() != null) {
                        if (startpoint == 0) {
                            bookings.clear();
                        }
                        JSONArray jsonArray = jObj.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each result becomes a map of strings under the keys that the
                            // adapter, the click listeners and the details screen read.
                            HashMap<String, String> values = new HashMap<>();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            values.put("booking_id", JsonUtils.getString(jsonObject, "booking_id"));
                            values.put("doctor_id", JsonUtils.getString(jsonObject, "doctor_id"));
                            values.put(AppConstants.USER_ID_KEY, JsonUtils.getString(jsonObject, AppConstants.USER_ID_KEY));
                            values.put("user_name", JsonUtils.getString(jsonObject, "user_name"));
                            values.put("speciality", JsonUtils.getString(jsonObject, "speciality"));
                            values.put("location", JsonUtils.getString(jsonObject, "location"));
                            values.put(AppConstants.LOCATION_INFO_KEY, JsonUtils.getString(jsonObject, AppConstants.LOCATION_INFO_KEY));
                            values.put(AppConstants.ADDRESS_KEY, JsonUtils.getString(jsonObject, AppConstants.ADDRESS_KEY));
                            values.put("cancel_status", JsonUtils.getString(jsonObject, "cancel_status"));
                            values.put("booking_date", JsonUtils.getString(jsonObject, "booking_date"));
                            values.put("slot_type", JsonUtils.getString(jsonObject, "slot_type"));
                            values.put("timezone", JsonUtils.getString(jsonObject, "timezone"));
                            // booking_reason is stored as JSON text. An array is kept as its text,
                            // a missing, null or non-array value becomes "[]", and a JSONException
                            // stores "", which the adapter skips.
                            try {
                                if (jsonObject.has("booking_reason") && !jsonObject.isNull("booking_reason")) {
                                    values.put("booking_reason", (jsonObject.get("booking_reason") instanceof JSONArray) ? jsonObject.get("booking_reason").toString() : new JSONArray().toString());
                                } else {
                                    values.put("booking_reason", new JSONArray().toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                values.put("booking_reason", "");
                            }
                            values.put("time", JsonUtils.getString(jsonObject, "time"));
                            values.put("status", JsonUtils.getString(jsonObject, "status"));
                            values.put("user_image", JsonUtils.getString(jsonObject, "user_image"));
                            values.put("last_message", JsonUtils.getString(jsonObject, "last_message"));
                            values.put("chat_id", JsonUtils.getString(jsonObject, "chat_id"));
                            values.put("currency", JsonUtils.getString(jsonObject, "currency"));
                            values.put("policy_name", JsonUtils.getString(jsonObject, "policy_name"));
                            values.put(AppConstants.BOOKING_MODE_KEY, JsonUtils.getString(jsonObject, AppConstants.BOOKING_MODE_KEY));
                            values.put(AppConstants.POLICY_DETAIL_KEY, JsonUtils.getString(jsonObject, AppConstants.POLICY_DETAIL_KEY));
                            values.put("content", JsonUtils.getString(jsonObject, "content"));
                            values.put("review_id", JsonUtils.getString(jsonObject, "review_id"));
                            values.put("review", JsonUtils.getString(jsonObject, "review"));
                            values.put("rating", JsonUtils.getString(jsonObject, "rating"));
                            values.put("isVideovisit", JsonUtils.getString(jsonObject, "visitability"));
                            values.put("isvideo", JsonUtils.getString(jsonObject, "isvideo"));
                            bookings.add(values);

                        }

                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // A full page means more rows may follow: 15 rows clear endReached, while
                        // 7 rows or 0 rows set it.
                        if (jsonArray.length() > 0) {
                            if (pageSize > jsonArray.length()) {
                                endReached = true;
                            } else {
                                endReached = false;
                            }
                        } else {
                            endReached = true;
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        // The server message is shown only when the application's shared dialog is
                        // absent or not showing, so repeated errors do not stack dialogs.
                        if(MeetDocApplication.dialog==null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(getActivity(), JsonUtils.getString(jObj, "message"));
                        }
                    } else {
                        // Any other status stops paging and leaves the rows unchanged.
                        endReached = true;
                    }
                    // The empty view follows the final list size, after the placeholder has been
                    // removed and the new rows added.
                    if (bookings.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                    else
                        emptyView.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.makeText(BookingDuoFragment.this.getContext(), BookingDuoFragment.this.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.debug("ErrorResponse", "Error: " + error.getMessage());
                ToastUtil.makeText(BookingDuoFragment.this.getContext(), BookingDuoFragment.this.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                loadingView.setVisibility(View.GONE);
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                if (loadingMore && bookings.size() > 0) {
                    // remove the load-more placeholder
                    bookings.remove(bookings.size() - 1);
                    adapter.notifyItemRemoved(bookings.size());
                }
                loadingMore = false;
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                // Patients are identified by the session's patient id, and every other user type
                // by the session's user id. The offset and limit are sent as decimal strings.
                Map params = new HashMap();
                if (SessionManager.getUserType().equalsIgnoreCase("user"))
                    params.put(AppConstants.USER_ID_KEY, SessionManager.getPatientId());
                else
                    params.put(AppConstants.USER_ID_KEY, SessionManager.getUserId());
                params.put("type", SessionManager.getUserType());
                params.put("booking_type", bookingType);
                params.put("offset", startpoint + "");
                params.put("limit", pageSize + "");
                Log.e("parameters", " Filter api " + params.toString());
                return params;
            }

        };
        // Adding request to volley request queue
        int socketTimeout = 20000;// 20 seconds
        // The same single-attempt policy as cancelBooking: a 20-second timeout and no retries.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        strReq.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addRequestChecked(strReq);
    }


    /**
     * Needs the layout manager set first, which onActivityCreated does before calling this. A page
     * is requested when endReached is false, the last visible position is the last item, and
     * places.NetworkUtil.isConnected passes.
     */
    public void addLoadMoreListener() {

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // After a first page of 15 rows, totalItemCount is 15, and scrolling to position
                // 14 gives 15 <= 15, which triggers the request. pageIndex then becomes 1, so the
                // offset is 15.
                if (!endReached && totalItemCount <= (lastVisibleItem + 1) && places.NetworkUtil.isConnected(getActivity())) {
                    Log.e("haint", "Load More");
                    //add progress item
                    bookings.add(null);
                    adapter.notifyItemInserted(bookings.size() - 1);
                    pageIndex++;
                    int nextPageIndex = pageIndex * pageSize;
                    loadingMore = true;
                    if (isNetworkAvailable()) {
                        loadBookings(nextPageIndex);

                    }
                    // Set after sending, so further scroll events are ignored until the reply
                    // decides from the page size whether more rows exist.
                    endReached = true;
                }
            }
        });
    }

    /**
     * While a request is in flight the call does nothing, and the spinner stays on until that
     * request's callback turns it off. Otherwise the list and paging are reset and offset 0 is
     * requested.
     */
    @Override
    public void onRefresh() {
        if (!isLoading) {
            bookings.clear();
            adapter.notifyDataSetChanged();
            pageIndex = 0;
            loadingMore = false;
            endReached = true;
            if (isNetworkAvailable()) {
                loadBookings(pageIndex);

            }
        }
    }


}
