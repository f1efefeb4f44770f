/*
 * Shows one of two paginated lists, chosen by the "type" intent extra: admin messages for
 * "admin_notify" or the user's notifications for "notify". Both are fetched ten items at a time by
 * POST requests that carry a bearer token. onCreate checks the stored login, sets up the list with
 * a footer, and calls loadPage(0), which installs the matching adapter and starts the first
 * request. Scroll paging and pull-to-refresh share the page, previousItemCount, canLoadMore,
 * loaded and isRefreshing fields to decide when to fetch the next page or a fresh first page.
 * Notification rows are drawn as styled, clickable text whose taps open booking, review,
 * prescription, doctor or place screens depending on the item's type.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import app.parse.ApiResponseParser;
import app.parse.AppConstants;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;
import chat.CustomTypefaceSpan;
import chat.FontUtils;
import chat.TimeAgoFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Becomes the list's scroll listener after a response that leaves the list non-empty, and becomes
 * the refresh listener in onCreate. Both callbacks act only while loaded is true.
 */
public class AdminNotification extends BaseActivity implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    ListView listView, notifyList;
    TextView emptyView;
    ImageView backArrow;
    Typeface mediumFont;
    TextView titleView;
    View loadingView;
    NotificationAdapter notificationAdapter;
    AdminAdapter adminAdapter;
    /**
     * Zero-based page index. The server offset is page * 10, so page 2 asks for items 20 to 29.
     */
    int page = 0;
    /**
     * Item count recorded at the last page advance. onScroll advances page only when
     * totalItemCount grows past it, and a refresh resets it to 0.
     */
    int previousItemCount = 0;
    /**
     * Number of rows from the bottom at which a load starts. At 0, the next page is requested only
     * once the last row, the footer, is on screen.
     */
    int loadThreshold = 0;
    String notificationType;
    private boolean loaded = false;
    /**
     * onScroll switches this between armed (true, waiting for the list to grow) and fired (false,
     * waiting for the user to reach the bottom).
     */
    private boolean canLoadMore = true;
    View footerView;
    /**
     * The same list object is handed to AdminAdapter. Pages are appended to it, and it is cleared
     * only when a refresh response arrives.
     */
    ArrayList adminMessages = new ArrayList();
    /**
     * Shared by reference with NotificationAdapter and also read by position from the click spans
     * in buildClickableText, so both always see the same contents.
     */
    ArrayList notifications = new ArrayList();
    /**
     * Set by onRefresh so that the next successful response clears the list before appending. The
     * refresh therefore replaces the list instead of extending it.
     */
    boolean isRefreshing = false;
    SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the application's handler for uncaught exceptions on every thread before any
        // other setup runs.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.notify_list);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        // Mode 0 is MODE_PRIVATE. A user who is not logged in is sent to the login screen. A
        // stored user id that differs from the session's id sends the user to the home screen for
        // their type instead.
        SharedPreferences loginPreferences = getApplicationContext().getSharedPreferences("MeetDocPref", 0);
        boolean loggedIn = loginPreferences.getBoolean("isLogged", false);
        if (!loggedIn) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            // finish() does not return from onCreate, so the view setup and the first loadPage
            // below still run for an activity that is closing.
            finish();
        } else {
            String userId = loginPreferences.getString("user_id", "");
            if (userId.equalsIgnoreCase(SessionManager.getUserId())) {
                MeetDocApplication.showLoadingDialog(this);
            } else {
                Intent intent = null;
                // Any type other than "User" (compared case-insensitively) goes to the doctor home
                // screen.
                if (SessionManager.getUserType().equalsIgnoreCase("User"))
                    intent = new Intent(getApplicationContext(), UserMainActivity.class);
                else
                    intent = new Intent(getApplicationContext(), DoctorMainActivity.class);
                startActivity(intent);
                finish();
            }
        }

        listView = (ListView) findViewById(R.id.notification_list);
        backArrow = (ImageView) findViewById(R.id.back_button);
        notifyList = (ListView) findViewById(R.id.notify_list);
        loadingView = findViewById(R.id.loading_view);
        titleView = (TextView) findViewById(R.id.title_text);
        emptyView = findViewById(R.id.empty_text);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        // Preferences are read again here to fill SessionManager. Type, id and name are copied
        // into the session whenever the stored login flag is set, before any request reads them.
        SharedPreferences loginPreferences1 = getApplicationContext().getSharedPreferences("MeetDocPref", 0);
        loggedIn = loginPreferences1.getBoolean("isLogged", false);

        if (loggedIn) {
            SessionManager.setLoggedIn(true);
            SessionManager.setUserType(loginPreferences1.getString("user_type", ""));
            SessionManager.setUserId(loginPreferences1.getString("user_id", null));
            SessionManager.setUserName(loginPreferences1.getString(AppConstants.KEY_USER_NAME, null));
        }

        // In an Arabic locale the back arrow is turned 180 degrees, so it points the other way for
        // right-to-left layout.
        if (MeetDocApplication.isArabicLocale(this)) {
            backArrow.setRotation(180);
        } else {
            backArrow.setRotation(0);
        }

        titleView.setText(getResources().getString(R.string.notifications));
        backArrow.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();
        notificationType = intent.getStringExtra("type");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added before loadPage sets an adapter. ListView wraps the adapter, so the
        // footer row is counted in the totalItemCount that onScroll receives but not in the
        // adapters' getCount.
        footerView = inflater.inflate(R.layout.list_footer, null, false);
        listView.addFooterView(footerView);
        /* FOR HIDING THE DIVIDER */
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        // Setting the color scheme and OnRefreshListener for the SwipeRefreshLayout
        swipeRefresh.setColorSchemeColors(getResources().getColor(
                R.color.colorPrimary));
        swipeRefresh.setOnRefreshListener(this);
        // Must be loaded before loadPage, because buildClickableText applies mediumFont to the
        // names in every notification row.
        mediumFont = FontUtils.loadTypeface("font_medium.ttf", this);
        // page is 0 here, so loadPage creates a fresh adapter before the first request. The "type"
        // extra must be present: a switch on a null string throws a NullPointerException.
        loadPage(page);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the application's network receiver each time the activity leaves the
        // foreground.
        MeetDocApplication.unregisterNetworkReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate as well, so on a first start the loading dialog is requested both
        // here and in onCreate.
        MeetDocApplication.showLoadingDialog(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging is ignored while a request is in flight, because loaded is false from the request
        // until its response or error handler runs.
        if (loaded) {
            // Arming step. Once the list has grown past the last recorded count, the page index is
            // advanced and the new count is recorded, so each growth advances the page only once.
            // Example: page 0 returns 10 items, and with the footer totalItemCount is 11; since 11
            // > 0, page becomes 1 and previousItemCount becomes 11.
            if (canLoadMore && (totalItemCount > previousItemCount)) {
                canLoadMore = false;
                previousItemCount = totalItemCount;
                page = page + 1;
            }

            // Firing step, which runs in the same call once the list is armed. Example: 11 rows, 6
            // visible, first visible 5 gives 11 - 6 = 5 <= 5 + 0, so page 1 is requested. If every
            // row fits on screen the test passes at once.
            if (!canLoadMore && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + loadThreshold))) {
                // Page 0 is never fetched from here; it comes only from onCreate and onRefresh.
                // After re-arming, a page that adds nothing leaves totalItemCount unchanged, so no
                // further page is requested.
                if (page != 0)
                    loadPage(page);
                canLoadMore = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Dispatches on notificationType. For page 0 a new adapter is created over the shared list
     * before the request; later pages reuse the existing adapter. Any other type value does
     * nothing.
     */
    private void loadPage(int pageNumber) {
        switch (notificationType) {
            case "admin_notify":

                if (pageNumber == 0) {
                    showAdminAdapter();
                }
                loadAdminMessages(pageNumber);
                break;
            case "notify":

                if (pageNumber == 0) {
                    showNotificationAdapter();
                }
                loadNotifications(pageNumber);
                break;
        }
    }

    private void loadNotifications(final int pageNumber) {
        String url = "https://api.example/japi/getNotifications";
        // loaded stays false until the response or error handler, which blocks both scroll paging
        // and pull-to-refresh.
        loaded = false;
        // While refreshing, the list is made visible. On a first load with no items yet, the empty
        // text is hidden until the response decides it.
        if (isRefreshing)
            listView.setVisibility(View.VISIBLE);
        else if (notifications.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        }
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ApiResponseParser apiResponseParser = new ApiResponseParser(AdminNotification.this);
                        // On refresh the old items are cleared only once new data arrives, so they
                        // stay on screen during the request and also survive a failed refresh.
                        if (isRefreshing) {
                            notifications.clear();
                            isRefreshing = false;
                        }
                        // Parsed items are appended, so page N follows page N-1 in the list.
                        notifications.addAll(apiResponseParser.parseNotifications(response));
                        // The size is that of the accumulated list. It is zero only when every
                        // page so far came back empty, and in that case the scroll listener is not
                        // attached, so paging never starts.
                        if (notifications.size() == 0) {
                            notificationAdapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            notificationAdapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.GONE);
                            canLoadMore = true;
                            // After the first non-empty result the activity becomes the scroll
                            // listener. Later pages set the same listener again.
                            listView.setOnScrollListener(AdminNotification.this);
                        }
                        swipeRefresh.setRefreshing(false);
                        // Set last, so onScroll and onRefresh accept new triggers only after the
                        // adapter and the empty view reflect the response.
                        loaded = true;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures on this list show a toast, as do those of the admin message
                // request below.
                ToastUtil.makeText(AdminNotification.this,
                        getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                AppLog.error("Login Error",
                        "Error: " + error.getMessage());
                // Clearing isRefreshing on failure keeps the old list. The next page response then
                // appends to it instead of clearing it.
                isRefreshing = false;
                swipeRefresh.setRefreshing(false);
                loaded = true;
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when the request is performed, so the token current at
                // that moment is sent.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("user_id", SessionManager.getUserId());
                // The offset counts items, not pages. For example, pageNumber 3 sends offset 30
                // with limit 10.
                param.put("offset", Integer.toString(pageNumber * 10));
                param.put("limit", "10");
                return param;
            }
        };

        // A 20-second socket timeout with 0 retries means a failed request reaches the error
        // handler once, with no resend.
        int MY_SOCKET_TIMEOUT_MS = 20000;
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MeetDocApplication.getInstance().addRequestChecked(jsonObjReq);
    }

    private void loadAdminMessages(final int pageNumber) {

        // Detaching the scroll listener means paging cannot fire while this request runs. Only a
        // response that leaves the list non-empty attaches it again; an error response does not.
        listView.setOnScrollListener(null);
        String url = "https://api.example/japi/php/getadminmessages";
        loaded = false;
        if (isRefreshing)
            listView.setVisibility(View.VISIBLE);
        else if (adminMessages.isEmpty()) {
        }
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is stopped first on this path, whereas the notifications
                        // path stops it after updating the list.
                        swipeRefresh.setRefreshing(false);
                        ApiResponseParser apiResponseParser = new ApiResponseParser(AdminNotification.this);
                        if (isRefreshing) {
                            adminMessages.clear();
                            isRefreshing = false;
                        }
                        adminMessages.addAll(apiResponseParser.parseAdminMessages(response));
                        // If the accumulated admin list is empty, the scroll listener stays
                        // detached and only pull-to-refresh can load again.
                        if (adminMessages.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // swipeRefresh is made visible only when there is something to show.
                            swipeRefresh.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            canLoadMore = true;
                            listView.setOnScrollListener(AdminNotification.this);
                        }
                        // Volley delivers responses on the main thread by default, where
                        // runOnUiThread runs the Runnable at once.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adminAdapter.notifyDataSetChanged();
                            }
                        });
                        loaded = true;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText(AdminNotification.this,
                        getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                AppLog.error("Login Error",
                        "Error: " + error.getMessage());
                isRefreshing = false;
                swipeRefresh.setRefreshing(false);
                loaded = true;
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("user_id", SessionManager.getUserId());
                param.put("offset", Integer.toString(pageNumber * 10));
                param.put("limit", "10");
                return param;
            }
        };

        int MY_SOCKET_TIMEOUT_MS = 20000;
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MeetDocApplication.getInstance().addRequestChecked(jsonObjReq);
    }

    /**
     * Binds the list to adminMessages through a new adapter. loadPage calls this only for page 0.
     */
    public void showAdminAdapter() {
        adminAdapter = new AdminAdapter(this, adminMessages);
        listView.setAdapter(adminAdapter);
    }

    /**
     * Counterpart of showAdminAdapter for the notifications list. It binds listView to a new
     * adapter over the shared notifications list.
     */
    public void showNotificationAdapter() {
        notificationAdapter = new NotificationAdapter(this, notifications);
        listView.setAdapter(notificationAdapter);

    }

    @Override
    public void onRefresh() {
        if (loaded) {
            emptyView.setVisibility(View.GONE);
            switch (notificationType) {
                case "admin_notify":

                    isRefreshing = true;
                    page = 0;
                    previousItemCount = 0;
                    loadAdminMessages(page);
                    break;
                case "notify":

                    isRefreshing = true;
                    page = 0;
                    previousItemCount = 0;
                    loadNotifications(page);
                    break;
            }
        } else
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Adapter for admin messages. Each item is a HashMap from ApiResponseParser, read through the
     * keys admin_image, message, date and time.
     */
    public class AdminAdapter extends BaseAdapter {

        /**
         * The constructor replaces this initial list with the activity's own list, so appended
         * items appear after notifyDataSetChanged.
         */
        ArrayList items = new ArrayList();
        Context context;

        public class AdminViewHolder {
            public TextView nameView;
            public TextView messageView;
            public TextView timeView;
            public ImageView avatarView;
        }

        /**
         * Kept as a field but reassigned in every getView call. It only carries the current row's
         * views from the inflate-or-reuse step to the binding step.
         */
        AdminViewHolder holder = null;

        public AdminAdapter(Context context, ArrayList items) {

            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // Counts data items only. The footer row belongs to ListView's wrapper, not to this
            // adapter.
            return items.size();

        }

        @Override
        public Object getItem(int position) {
            return items.get(position);

        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id refers to whatever item sits at that position
            // after a refresh.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // New rows are inflated and their child views are cached in the row tag. Recycled rows
            // get the cached views back from the tag instead of searching again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.admin_message_item, parent, false);
                holder = new AdminViewHolder();

                holder.nameView = (TextView) row.findViewById(R.id.name_text);
                holder.messageView = (TextView) row.findViewById(R.id.message_text);
                holder.avatarView = (ImageView) row.findViewById(R.id.avatar_image);
                holder.timeView = (TextView) row.findViewById(R.id.time_text);
                row.setTag(holder);
            } else {
                holder = (AdminViewHolder) row.getTag();
            }

            // Any failure while binding, such as a bad cast or an unparsable number, is caught and
            // printed. The row then keeps whatever values it showed before it was recycled.
            try {
                final HashMap temp = (HashMap) items.get(position);
                long date = 0, time = 0;
                String url = (String) temp.get("admin_image");
                // Picasso shows the person placeholder until the image loads. Because the load
                // targets the recycled ImageView, the image always lands on the row currently
                // bound there.
                Picasso.get()
                        .load(url)
                        .placeholder(R.mipmap.person)
                        .fit().centerCrop().into(holder.avatarView);
                holder.messageView.setText((CharSequence) temp.get("message"));
                // Date and time are parsed only when both are present. Otherwise both stay 0 and
                // are passed to TimeAgoFormatter as they are.
                if (temp.get("date") != null && temp.get("time") != null) {
                    date = Long.parseLong((String) temp.get("date"));
                    time = Long.parseLong((String) temp.get("time"));
                }
                TimeAgoFormatter timeAgoFormatter = new TimeAgoFormatter(context);
                holder.timeView.setText(timeAgoFormatter.format(date, time));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }

    /**
     * Adapter for user notifications. It sets the avatar, the time text, the tap target and the
     * styled message of each row from the item's HashMap, choosing them by the item's "type".
     */
    public class NotificationAdapter extends BaseAdapter {

        ArrayList items = new ArrayList();
        Context context;

        public class NotificationViewHolder {
            View indicatorView;
            RelativeLayout rowLayout;
            TextView messageView;
            TextView timeView;
            ImageView avatarView;
        }

        /**
         * Like the admin adapter, this holder is a field that is reassigned on each getView call.
         */
        NotificationViewHolder holder = null;

        public NotificationAdapter(Context context, ArrayList items) {

            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();

        }

        @Override
        public Object getItem(int position) {
            return items.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.notification_item, parent, false);
                holder = new NotificationViewHolder();
                holder.messageView = (TextView) row.findViewById(R.id.message_text);
                holder.avatarView = (ImageView) row.findViewById(R.id.avatar_image);
                holder.timeView = (TextView) row.findViewById(R.id.time_text);
                holder.indicatorView = row.findViewById(R.id.indicator);
                holder.rowLayout = (RelativeLayout) row.findViewById(R.id.row_layout);
                row.setTag(holder);
            } else {
                holder = (NotificationViewHolder) row.getTag();
            }

            try {
                final HashMap item = (HashMap) items.get(position);
                long date = 0, time = 0;
                // An empty user_image picks a local default avatar by the viewer's type. A missing
                // user_image key makes this comparison throw, and the whole bind falls into the
                // catch below.
                if (((String) item.get("user_image")).equalsIgnoreCase("")) {
                    if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                        holder.avatarView.setImageResource(R.drawable.default_avatar_user);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.default_avatar_other);

                    }
                } else {
                    if (((String) item.get("user_name")).equalsIgnoreCase("Admin")) {
                        Picasso.get()
                                .load((String) item.get("user_image"))
                                .placeholder(R.mipmap.person)
                                .centerCrop().fit().into(holder.avatarView);

                    } else {
                        Picasso.get()
                                .load((String) item.get("user_image"))
                                .placeholder(R.mipmap.person)
                                .centerCrop().fit().into(holder.avatarView);
                    }
                }
                // Both values must be present to be parsed. Otherwise both stay 0.
                if (item.get("date") != null && item.get("time") != null) {
                    date = Long.parseLong((String) item.get("date"));
                    time = Long.parseLong((String) item.get("time"));
                }
                /* FOR SEE THE DETAILS CLICK */
                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent analyticsIntent = null;
                        if (((String) item.get("type")).equalsIgnoreCase("accepted") || ((String) item.get("type")).equalsIgnoreCase("declined") || ((String) item.get("type")).equalsIgnoreCase("cancelled") || ((String) item.get("type")).equalsIgnoreCase("request")) {
                            analyticsIntent = new Intent(getApplicationContext(), BookingDetails.class);
                            // The whole item HashMap is passed as a Serializable extra.
                            analyticsIntent.putExtra("ValuesBookingDetails", item);
                            analyticsIntent.putExtra("FragmentStatus", "");
                        } else if (((String) item.get("type")).equalsIgnoreCase("review")) {

                            analyticsIntent = new Intent(getApplicationContext(), ReviewListActivity.class);
                        } else if (((String) item.get("type")).equalsIgnoreCase("prescription")) {
                            analyticsIntent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                            HashMap values = new HashMap();
                            // Only booking_id is passed on, wrapped in a fresh map under the
                            // "data" extra.
                            values.put("booking_id", (String) item.get("booking_id"));
                            analyticsIntent.putExtra("data", values);
                        } else {
                            return;
                        }
                        startActivity(analyticsIntent);
                    }
                });
                // Uses the parsed date and time, or zeros when either was missing.
                TimeAgoFormatter timeAgoFormatter = new TimeAgoFormatter(context);
                holder.timeView.setText(timeAgoFormatter.format(date, time));

                // The text depends on the type and, for "request", "accepted" and "prescription", on
                // whether the viewer is a doctor. Types not listed leave the message text unchanged.
                switch ((String) item.get("type")) {
                    // Each case fills the five text parts of buildClickableText: first, span2,
                    // second, span3, last. Empty parts give zero-length spans, so a row may show
                    // one, two or three styled, tappable names. Example for reservation: prefix,
                    // space, user name, space, reservation text, space, list name.
                    case "reservation":
                        buildClickableText(holder.messageView, "",  getString(R.string.notify_booking_prefix) + " ", (String) item.get("user_name"), " " + getString(R.string.notify_reservation) + " ", (String) item.get("list_name"), position, (String) item.get("block"));
                        break;
                    case "message":
                        // A message passes an empty block. When the last part is tapped this
                        // reaches the fallback branch of buildClickableText, which then does
                        // nothing because the block is neither "no" nor "yes".
                        buildClickableText(holder.messageView, (String) item.get("user_name"), " " + getString(R.string.notify_message) + " ", "", "", (String) item.get("message"), position, "");
                        break;
                    case "request":
                        if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                            // Doctors and other users differ here only in the leading fixed text.
                            buildClickableText(holder.messageView, "",  getString(R.string.notify_booking_prefix) + " ", (String) item.get("user_name"), getString(R.string.notify_request_suffix) + " ", "", position, (String) item.get("block"));
                        } else {
                            buildClickableText(holder.messageView, "",  getString(R.string.notify_request_prefix) + " ", (String) item.get("user_name"), getString(R.string.notify_request_suffix) + " ", "", position, (String) item.get("block"));
                        }
                        break;

                    case "adminmessage":
                        // Built exactly like the "message" case: the user name first, then the
                        // message text as the last part.
                        buildClickableText(holder.messageView, (String) item.get("user_name"), " " + getString(R.string.notify_message) + " ", "", "", (String) item.get("message"), position, "");
                        break;

                    case "hospital_approve":
                        // Only the list name is styled and tappable here. Its tap follows the
                        // block value in buildClickableText.
                        buildClickableText(holder.messageView, "", " " + getString(R.string.notify_hospital_approved) + " ", "", "", (String) item.get("list_name"), position, (String) item.get("block"));
                        break;

                    case "accepted":
                        if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                            // For doctors an accepted booking is worded like a request, with the
                            // user name in the middle. Other users see the user name followed by
                            // the accepted text and the list name.
                            buildClickableText(holder.messageView, "", getString(R.string.notify_booking_prefix) + " ", (String) item.get("user_name"), getString(R.string.notify_request_suffix) + " ", "", position, (String) item.get("block"));
                        } else
                            buildClickableText(holder.messageView, (String) item.get("user_name"), " " + getString(R.string.notify_accepted) + " ", "", "", (String) item.get("list_name"), position, (String) item.get("block"));
                        break;
                    case "declined":
                        buildClickableText(holder.messageView, (String) item.get("user_name"), " " + getString(R.string.notify_declined) + " ", "", "", (String) item.get("list_name"), position, (String) item.get("block"));
                        break;
                    case "cancelled":
                        buildClickableText(holder.messageView, (String) item.get("user_name"), " " + getString(R.string.notify_cancelled) + "  ", "", "", (String) item.get("list_name"), position, (String) item.get("block"));
                        break;
                    case "refunded":
                        buildClickableText(holder.messageView, (String) item.get("user_name"), " " + getString(R.string.notify_refunded) + " ", "", "", (String) item.get("list_name"), position, (String) item.get("block"));
                        break;

                    case "claim":
                        // The server's notifymessage text is placed between the user name and the
                        // fixed claim text.
                        buildClickableText(holder.messageView, (String) item.get("user_name"), " " + (String) item.get("notifymessage") + " " + getString(R.string.notify_claim) + " ", "", "", (String) item.get("list_name"), position, (String) item.get("block"));
                        break;
                    case "paid":
                        buildClickableText(holder.messageView, (String) item.get("user_name"), " " + getString(R.string.notify_paid) + " ", "", "", (String) item.get("list_name"), position, (String) item.get("block"));
                        break;
                    case "prescription":
                        if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                            // Doctors see fixed text followed by the user name. Others see the
                            // user name first and the list name last.
                            buildClickableText(holder.messageView, "", getString(R.string.notify_prescription_doctor) + " ", (String) item.get("user_name"), "", "", position, (String) item.get("block"));
                        } else {
                            buildClickableText(holder.messageView, (String) item.get("user_name"), " " + getString(R.string.notify_prescription) + "  ", "", "", (String) item.get("list_name"), position, (String) item.get("block"));
                        }
                        break;
                    case "review":
                        buildClickableText(holder.messageView, (String) item.get("user_name"), " " + getString(R.string.notify_review) + " ", "", "", (String) item.get("list_name"), position, (String) item.get("block"));
                        break;
                    case "adminlog":
                        // Only the user name is styled and tappable. The message follows as plain
                        // coloured text, and the last part is empty.
                        buildClickableText(holder.messageView, (String) item.get("user_name"), " " + (String) item.get("message"), "", "", "", position, "");
                        break;
                }
                // Hidden for every row that binds without throwing.
                holder.indicatorView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }

    /**
     * Appends five parts in order: firstSpan, span2, secondSpan, span3, lastSpan. The three name
     * parts get the medium typeface and a click handler; span2 and span3 get only the span_text
     * colour. Each span's start is the builder's length minus the part's length, so it must be set
     * straight after that part is appended.
     */
    private void buildClickableText(final TextView textView, String firstSpan, String span2, final String secondSpan, String span3, final String lastSpan, final int position, final String block) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("");

        spannableBuilder.append(firstSpan);
        // Example: appending "Dr A" to the empty builder makes its length 4, so the span covers 0
        // to 4.
        spannableBuilder.setSpan(new CustomTypefaceSpan("", mediumFont), spannableBuilder.length() - firstSpan.length(),
                spannableBuilder.length(), 0);
        // A tap reads the item at position from notifications at click time, not the values passed
        // in, so it uses the list's contents at the moment of the tap.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                textView.invalidate();
                Intent analyticsIntent = null;
                Log.e("CLick", "- span");
                // Booking-related types open booking details, review opens the review list, and
                // prescription opens the prescription screen with only booking_id. These are the
                // same routes as the row click.
                if (((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("accepted") || ((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("declined") || ((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("cancelled") || ((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("request")) {
                    analyticsIntent = new Intent(getApplicationContext(), BookingDetails.class);
                    analyticsIntent.putExtra("ValuesBookingDetails", (Serializable) notifications.get(position));
                    analyticsIntent.putExtra("FragmentStatus", "");
                } else if (((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("review")) {

                    analyticsIntent = new Intent(getApplicationContext(), ReviewListActivity.class);
                } else if (((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("prescription")) {
                    analyticsIntent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                    HashMap values = new HashMap();
                    values.put("booking_id", (String) ((HashMap) notifications.get(position)).get("booking_id"));
                    analyticsIntent.putExtra("data", values);
                } else {
                    // Fallback for other types: a first part equal to "Admin" does nothing. A
                    // viewer of type "user" opens doctor details with the item's doctor id and
                    // name. Every other viewer gets nothing.
                    if (firstSpan.equalsIgnoreCase("Admin")) {
                        return;
                    } else if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                        analyticsIntent = new Intent(AdminNotification.this, DoctorDetailsActivity.class);
                        analyticsIntent.putExtra("doctor_id", (String) ((HashMap) notifications.get(position)).get(AppConstants.KEY_DOCTOR_ID));
                        analyticsIntent.putExtra("name", (String) ((HashMap) notifications.get(position)).get("user_name"));
                    } else {
                        return;
                    }
                }

                startActivity(analyticsIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(
                        R.color.link_text));

            }
        };
        spannableBuilder.setSpan(clickableSpan, spannableBuilder.length() - firstSpan.length(),
                spannableBuilder.length(), 0);

        // Connecting text gets only a colour, so taps on it are not caught by LinkTouchListener.
        spannableBuilder.append(span2);
        spannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.span_text)), spannableBuilder.length() -
                        span2.length(),
                spannableBuilder.length(), 0);

        spannableBuilder.append(secondSpan);
        spannableBuilder.setSpan(new CustomTypefaceSpan("", mediumFont), spannableBuilder.length() - secondSpan.length(),
                spannableBuilder.length(), 0);
        // Same routing as the first name's span. In the fallback, the "Admin" check applies to
        // secondSpan instead.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                textView.invalidate();
                Log.v("onClick", "username");
                Intent analyticsIntent = null;
                if (((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("accepted") || ((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("declined") || ((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("cancelled") || ((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("request")) {
                    analyticsIntent = new Intent(getApplicationContext(), BookingDetails.class);
                    analyticsIntent.putExtra("ValuesBookingDetails", (Serializable) notifications.get(position));
                    analyticsIntent.putExtra("FragmentStatus", "");
                } else if (((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("review")) {
                    analyticsIntent = new Intent(getApplicationContext(), ReviewListActivity.class);
                } else if (((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("prescription")) {
                    analyticsIntent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                    HashMap values = new HashMap();
                    values.put("booking_id", (String) ((HashMap) notifications.get(position)).get("booking_id"));
                    analyticsIntent.putExtra("data", values);
                } else {
                    if (secondSpan.equalsIgnoreCase("Admin")) {
                        return;
                    } else if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                        analyticsIntent = new Intent(AdminNotification.this, DoctorDetailsActivity.class);
                        analyticsIntent.putExtra("doctor_id", (String) ((HashMap) notifications.get(position)).get(AppConstants.KEY_DOCTOR_ID));
                        analyticsIntent.putExtra("name", (String) ((HashMap) notifications.get(position)).get("user_name"));
                    } else {
                        return;
                    }
                }
                startActivity(analyticsIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(
                        R.color.link_text));
            }
        };
        spannableBuilder.setSpan(clickableSpan1, spannableBuilder.length() - secondSpan.length(),
                spannableBuilder.length(), 0);

        spannableBuilder.append(span3);
        spannableBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.span_text)), spannableBuilder.length() -
                        span3.length(),
                spannableBuilder.length(), 0);

        spannableBuilder.append(lastSpan);
        // Starts one character before lastSpan, so the typeface and, below, the click also cover
        // the last character already in the builder. Example: after "... " of length L, appending
        // "Clinic" gives a span from L to L + 6 that includes the space.
        spannableBuilder.setSpan(new CustomTypefaceSpan("", mediumFont), spannableBuilder.length() - lastSpan.length() - 1,
                spannableBuilder.length(), 0);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                textView.invalidate();
                Intent analyticsIntent = null;
                if (((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("accepted") || ((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("declined") || ((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("cancelled") || ((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("request")) {
                    analyticsIntent = new Intent(getApplicationContext(), BookingDetails.class);
                    analyticsIntent.putExtra("ValuesBookingDetails", (Serializable) notifications.get(position));
                    analyticsIntent.putExtra("FragmentStatus", "");
                } else if (((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("review")) {
                    analyticsIntent = new Intent(getApplicationContext(), ReviewListActivity.class);
                } else if (((String) ((HashMap) notifications.get(position)).get("type")).equalsIgnoreCase("prescription")) {
                    analyticsIntent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                    HashMap values = new HashMap();
                    values.put("booking_id", (String) ((HashMap) notifications.get(position)).get("booking_id"));
                    analyticsIntent.putExtra("data", values);
                } else {
                    // Fallback for the last part. If span2 is not that exact text and block is
                    // "no", place details open with list_id and list_name. If block is "yes", the
                    // blocked message is shown. Any other combination does nothing.
                    if (!span2.equals(" sent you a message ") && block.equalsIgnoreCase("no")) {
                        Intent analyticsIntentOne = new Intent(AdminNotification.this, PlaceDetail.class);

                        analyticsIntentOne.putExtra("list_id", (String) ((HashMap) notifications.get(position)).get("list_id"));
                        analyticsIntentOne.putExtra("list_name", (String) ((HashMap) notifications.get(position)).get("list_name"));
                        startActivity(analyticsIntentOne);
                        return;
                    } else {
                        if (block.equalsIgnoreCase("yes"))
                            MeetDocApplication.showToast(getApplicationContext(), getString(R.string.blocked_message));
                        return;
                    }
                }
                startActivity(analyticsIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(
                        R.color.link_text));
            }
        };
        spannableBuilder.setSpan(clickableSpan2, spannableBuilder.length() - lastSpan.length() - 1,
                spannableBuilder.length(), 0);

        // LinkMovementMethod lets the TextView itself route taps to its ClickableSpans when the
        // listener below lets a touch through.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableBuilder, TextView.BufferType.SPANNABLE);
        // The touch listener sees events before the TextView. When it handles a span it returns
        // true, so neither the movement method nor the row's click listener gets that touch;
        // touches outside a span fall through to normal handling.
        textView.setOnTouchListener(new LinkTouchListener());
    }

    // Dispatches touches on a TextView straight to the clickable span under the finger.
    public class LinkTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Maps the touch point to a character offset in the text and fires the first clickable
            // span found at that offset.
            TextView textView = (TextView) view;
            CharSequence text = ((TextView) view).getText();
            if (text instanceof Spanned) {
                Spanned s = (Spanned) text;

                int action = event.getAction();

                // Only DOWN and UP are examined. Consuming DOWN over a span makes the later events
                // of that gesture, including UP, come back here.
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts view coordinates to layout coordinates by removing the padding and
                    // then adding the scroll. Example: x = 50 with left padding 10 and no scroll
                    // gives layout x = 40.
                    x -= textView.getTotalPaddingLeft();
                    y -= textView.getTotalPaddingTop();

                    x += textView.getScrollX();
                    y += textView.getScrollY();

                    Layout layout = textView.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // Only the first span found at the offset is used, and it fires on UP only, so
                    // each tap triggers at most one click.
                    ClickableSpan[] link = s.getSpans(off, off, ClickableSpan.class);
                    if (link.length != 0) {

                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(textView);
                        }
                        return true;
                    }
                }
            }

            // Returned for other actions, for text without spans, or when no span lies under the
            // finger, so the TextView handles the touch normally.
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // When this activity is alone in its task, back restarts the home screen for the user's
        // type in a cleared task. A type other than user or doctor leaves back doing nothing.
        // Otherwise the default back behaviour applies.
        if (isTaskRoot()) {
            if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                finish();
                Intent analyticsIntent = new Intent(AdminNotification.this, UserMainActivity.class);
                analyticsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(analyticsIntent);
            } else if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                finish();
                Intent analyticsIntent = new Intent(AdminNotification.this, DoctorMainActivity.class);
                analyticsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(analyticsIntent);
            }
        } else
            super.onBackPressed();

    }
}
