package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.mobichikitsa.model.opd.PmsService;
import com.app.mobichikitsa.model.opd.ServiceResponse;

import app.util.ImageLoader;
import util.SessionManager;
import app.util.SoapTokenClient;
import app.util.ToastUtil;
import app.util.AppLog;
import app.util.CryptoUtil;
import app.parse.AppConfig;
import app.parse.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the swipe-refresh listener itself, so onRefresh below is what the pull gesture runs.
 */
public class PatientListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Built in onCreate on the same bookingList object, so every change made to bookingList here
     * shows up after the matching notify call.
     */
    BookingAdapter adapter;
    //Declare the Recycler View
    RecyclerView recyclerView;

    //Declare the swipeRefreshLayout
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Each entry is either a HashMap of string fields built in fetchBookings or null while a next
     * page is loading; populateHolder draws a null entry as a loading row.
     */
    public ArrayList bookingList = new ArrayList();

    LinearLayout emptyLayout;

    Dialog progressDialog;

    /**
     * Page counter for infinite scrolling; the next page's row offset is pageOffset times
     * pageSize. Every restart of the list resets it to 0, and a failed next-page request steps it
     * back by one.
     */
    private int pageOffset = 0;

    private int lastVisiblePosition, totalItemCount;

    /**
     * When true the scroll listener asks for no more pages. It is set from the size of each
     * returned page, and also set at once when a next-page request starts so one scroll burst
     * triggers only one request.
     */
    private boolean reachedEnd;

    /**
     * Rows asked for per request, sent as limit; a returned page shorter than this marks the end
     * of the list.
     */
    private int pageSize = 15;

    /**
     * Id of the chosen service; -1 means none chosen or the "All" entry, in which case no
     * serviceId parameter is sent and the token buttons refuse to act.
     */
    private int selectedServiceId = -1;

    private final int initialPage = 1;

    /**
     * True from the start of fetchBookings until its response or error arrives; onRefresh does
     * nothing while it holds.
     */
    boolean isLoading = false;
    TextView titleText;
    ImageView backButton, clearSearchIcon;
    Spinner serviceSpinner, filterSpinner;
    Button loadButton;
    List serviceNames = new ArrayList();
    EditText searchEditText;
    /**
     * True while the last row is the null placeholder for a next page, so the response and error
     * handlers know to remove it.
     */
    private boolean isLoadingMore = false;

    String bookingType = "";

    List pmsServices = new ArrayList<>();

    /**
     * Latest text from the debounced search box, sent as filterText with each booking request.
     */
    String filterText = "";

    /**
     * Static, so it is shared by every instance and can be written by the static setPmsUrl
     * callback.
     */
    public static String pmsUrl = "";



    /**
     * Sets up views and listeners and starts the URL and service requests; the first booking load
     * comes from the service spinner's selection once the services arrive, not from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide default handler for uncaught exceptions, so it covers every
        // thread, not only this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_patient_list);

        // Must exist before fetchPmsUrl and fetchPmsServices run, since both show it straight
        // away.
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.please_wait));
        fetchPmsUrl();

        backButton = (ImageView) findViewById(2131296865);
        titleText = (TextView) findViewById(2131297274);

        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("OPD Patient List");

        serviceSpinner = findViewById(2131296995);
        filterSpinner = findViewById(2131297012);
        recyclerView = findViewById(2131297320);
        emptyLayout = findViewById(2131296818);
        swipeRefreshLayout = findViewById(2131296959);

        loadButton = findViewById(2131296880);
        searchEditText = findViewById(2131297171);

        // The answer reaches handlePmsServices, which fills the service spinner.
        fetchPmsServices();

        // Only logs the chosen value; this spinner's choice is not sent with any request.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedService = String.valueOf(parent.getItemAtPosition(position));
                Log.e("selectedService", selectedService);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientListActivity.this.onBackPressed();
            }
        });

        //Initialize the Booking Adapter and the Layout Manager
        adapter = new BookingAdapter(bookingList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Must be set before setupScrollListener, which casts getLayoutManager() to
        // LinearLayoutManager.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(2131100039));
        swipeRefreshLayout.setOnRefreshListener(this);

        setupScrollListener();

        // Asks the queue for the next token of the chosen service.
        loadButton.setOnClickListener(this::onLoadClick);

        // Fires after 500 ms without further typing; each query restarts paging at offset 0, and
        // fetchBookings drops the old rows when that first page arrives.
        searchEditText.addTextChangedListener(new DebouncedTextWatcher(500L) {
            @Override
            public void onDebouncedText(String query) {
                // Handle the debounced text change (query)
                filterText = query;
                Log.e("query", query);
                pageOffset = 0;
                fetchBookings(pageOffset);
            }
        });

        clearSearchIcon = findViewById(2131296484);
        clearSearchIcon.setOnClickListener(this::onClearSearchClick);
    }

    /**
     * Counts a connecting network as available; with no network it shows a toast itself, so
     * callers only need to skip their request.
     */
    private boolean isNetworkAvailable() {


        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {

            Log.v("we are connected", "we are connected");

            return true;

        } else {

            MeetDocApplication.showToast(this, getString(R.string.no_internet_connection));
            return false;

        }

    }

    /**
     * A load already in flight wins: the gesture is then ignored and the in-flight response stops
     * the refresh indicator. reachedEnd stays true until the new first page arrives, so scrolling
     * cannot ask for page two in the meantime.
     */
    @Override
    public void onRefresh() {
        if (!isLoading) {
            //Clear the booking list
            bookingList.clear();
            adapter.notifyDataSetChanged();
            pageOffset = 0;
            isLoadingMore = false;
            reachedEnd = true;
            if (isNetworkAvailable()) {
                fetchBookings(pageOffset);
            } else {
                // With no request sent nothing else would stop the indicator, so it is stopped
                // here.
                swipeRefreshLayout.setRefreshing(false);
            }

        }
    }

    /**
     * Posts one page request, where offset is the row offset sent to the server. A response for
     * offset 0 replaces the rows and any other offset appends them, after removing a next-page
     * placeholder if one was added. Example: the scroll listener's second page has pageOffset 1
     * and offset 15, so up to 15 rows are appended after the existing ones.
     */
    private void fetchBookings(int offset) {

        isLoading = true;
        // Shown for each request and dismissed in both the response and the error listener.
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://clinic-api.example/japi/getPrevCurrentBookings", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Dismissed before parsing, so a malformed reply still closes the dialog.
                progressDialog.dismiss();
                try {

                    Log.e("ListResponse", "onResponse: " + response);

                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;

                    JSONObject jObj = new JSONObject(response);

                    // The placeholder is the last row because the scroll listener appended it;
                    // removing it before new rows are added keeps them in order.
                    if (isLoadingMore) {
                        if (bookingList.size() > 0) {

                            bookingList.remove(bookingList.size() - 1);

                            // After the removal size() equals the index the placeholder had.
                            adapter.notifyItemRemoved(bookingList.size());

                        }
                    }
                    isLoadingMore = false;

                    // status is compared as text: "true" loads rows, "error" shows the server's
                    // message, and any other value only marks the end.
                    if (JsonUtils
                            .getString(
                                    jObj,
                                    "status")
                            .equalsIgnoreCase(
                                    "true")) {

                        // Search and the token reloads leave the old rows on screen until this
                        // point, where a first page replaces them.
                        if (offset == 0) {

                            bookingList.clear();

                        }

                        JSONArray mainJArray = jObj
                                .getJSONArray("result");

                        for (int i = 0; i < mainJArray.length(); i++) {

                            // Each row becomes a flat map of strings; its keys are what
                            // populateHolder reads and what openBookingDetails passes on.
                            HashMap<String, String> values = new HashMap<String, String>();
                            JSONObject cJSONObject = mainJArray
                                    .getJSONObject(i);

                            values.put("booking_id",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "booking_id"));

                            values.put("doctor_id",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "doctor_id"));

                            values.put(AppConfig.USER_ID,
                                    JsonUtils.getString(
                                            cJSONObject,
                                            AppConfig.USER_ID));

                            values.put("user_name",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "user_name"));

                            values.put("speciality",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "speciality"));

                            values.put("location",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "location"));

                            values.put(AppConfig.BOOKING_INFO,
                                    JsonUtils.getString(
                                            cJSONObject,
                                            AppConfig.BOOKING_INFO));

                            values.put(AppConfig.BOOKING_DETAIL,
                                    JsonUtils.getString(
                                            cJSONObject,
                                            AppConfig.BOOKING_DETAIL));

                            values.put("cancel_status",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "cancel_status"));

                            values.put("booking_date",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "booking_date"));


                            values.put("slot_type",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "slot_type"));

                            values.put("timezone",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "timezone"));

                            values.put("token_status",
                                    JsonUtils.getString(cJSONObject,
                                            "token_status"));

                            String booking_reason = "";

                            // booking_reason is kept as JSON text: an array is stored as its own
                            // string form, and any other value or a missing or null field as "[]".
                            // On a read failure it keeps the value it was given above.
                            if (cJSONObject.has("booking_reason") && !cJSONObject.isNull("booking_reason")) {
                                try {
                                    Object reasonObj = cJSONObject.get("booking_reason");
                                    if (reasonObj instanceof JSONArray) {
                                        booking_reason = ((JSONArray) reasonObj).toString();
                                    } else {
                                        booking_reason = new JSONArray().toString();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                booking_reason = new JSONArray().toString();
                            }

                            values.put("booking_reason",
                                    booking_reason);

                            values.put("time",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "time"));

                            values.put("status",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "status"));

                            values.put("user_image",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "user_image"));

                            values.put("last_message",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "last_message"));

                            values.put("chat_id",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "chat_id"));

                            values.put("currency",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "currency"));

                            values.put("policy_name",
                                    JsonUtils.getString(
                                            cJSONObject,
                                            "policy_name"));

                            values.put(
                                    AppConfig.POLICY_INFO,
                                    JsonUtils
                                            .getString(cJSONObject,
                                                    AppConfig.POLICY_INFO));

                            values.put(
                                    AppConfig.POLICY_DETAIL,
                                    JsonUtils
                                            .getString(cJSONObject,
                                                    AppConfig.POLICY_DETAIL));

                            values.put(
                                    "content",
                                    JsonUtils
                                            .getString(cJSONObject,
                                                    "content"));

                            values.put(
                                    "review_id",
                                    JsonUtils
                                            .getString(cJSONObject,
                                                    "review_id"));

                            values.put(
                                    "review",
                                    JsonUtils
                                            .getString(cJSONObject,
                                                    "review"));

                            values.put(
                                    "rating",
                                    JsonUtils
                                            .getString(cJSONObject,
                                                    "rating"));
                            // The key isVideovisit is filled from the response field visitability.
                            values.put(
                                    "isVideovisit",
                                    JsonUtils.getString(cJSONObject, "visitability"));


                            values.put("isvideo", JsonUtils.getString(cJSONObject, "isvideo"));


                            values.put("opd_serial_no", JsonUtils.getString(cJSONObject, "opd_serial_no"));
                            values.put("opd_token_no",JsonUtils.getString(cJSONObject, "opd_token_no"));
                            values.put("service_id", JsonUtils.getString(cJSONObject, "service_id"));
                            values.put("doctor_name", JsonUtils.getString(cJSONObject, "doctor_name"));


                            // Rows are appended in server order after any rows already present.
                            bookingList
                                    .add(values);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // Example with pageSize 15: a page of 15 rows leaves reachedEnd false so
                        // scrolling fetches more, while a page of 7 rows or an empty page sets it
                        // true.
                        if(mainJArray.length()>0){

                            reachedEnd = pageSize > mainJArray.length();

                        }else{

                            reachedEnd = true;
                        }

                    } else if (JsonUtils
                            .getString(jObj,
                                    "status")
                            .equalsIgnoreCase(
                                    "error")) {

                        // The message is shown only when no shared message dialog is already open,
                        // so repeated errors do not stack dialogs.
                        String errorDesc = JsonUtils
                                .getString(jObj,
                                        "message");

                        if (MeetDocApplication.dialog == null
                                || !MeetDocApplication.dialog
                                .isShowing()) {
                            MeetDocApplication.showMessageDialog(PatientListActivity.this, errorDesc);

                        }

                    }else {
                        // Any other status stops paging until a restart.
                        reachedEnd = true;
                    }

                    // Runs for every parsed status, so the empty view follows the list after
                    // errors too.
                    if(bookingList.size() == 0){

                        emptyLayout.setVisibility(View.VISIBLE);

                    }else{

                        emptyLayout.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {


                    // A body that is not the expected JSON lands here; isLoading and the refresh
                    // indicator were already reset before parsing.
                    ToastUtil.makeText(PatientListActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            // Network or server failure: undoes what a next-page request set up by removing its
            // placeholder and stepping pageOffset back, so the same page is asked for again on the
            // next scroll to the end. Example: a failure at pageOffset 2 returns it to 1 and sets
            // reachedEnd false.
            @Override
            public void onErrorResponse(VolleyError error) {

                ToastUtil.makeText(PatientListActivity.this, getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                AppLog.error("ErrorResponse", "Error: " + error.getMessage());
                progressDialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                if (isLoadingMore) {
                    if (bookingList.size() > 0) {
                        bookingList.remove(bookingList.size() - 1);
                        adapter.notifyItemRemoved(bookingList.size());
                    }
                    pageOffset--;
                    reachedEnd = false;
                }
                isLoadingMore = false;
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // Each Volley request in this class sends the session token as a bearer header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            // Form fields for the POST; offset and limit travel as decimal strings, for example
            // offset "15" and limit "15" for the second page.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConfig.USER_ID, SessionManager.getUserId());
                params.put("type", SessionManager.getUserType());
                params.put("booking_type", "opdService");
                // The "All" entry and no choice both carry -1, so the server gets no service
                // filter for either.
                if(selectedServiceId!=-1) {
                    params.put("serviceId", selectedServiceId + "");
                }
                params.put("offset",offset+"");
                params.put("limit",pageSize+"");
                params.put("filterText",filterText);

                Log.e("parameters", " Filter api " + params.toString());

                return params;
            }

        };

        // A 20-second timeout and zero retries: a lost response is reported once through the error
        // listener rather than sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Draws bookingList rows and turns row buttons into queue actions for the chosen service; the
     * action handlers sit here so they can read a row's token number from bookings by index.
     */
    public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingViewHolder> {

        ArrayList bookings;

        /**
         * Keeps the list it is given, so the activity's changes to bookingList are what it shows.
         */
        public BookingAdapter(ArrayList bookings) {


            this.bookings = bookings;

        }

        /**
         * Holds the views of one inflated item_patient_booking row, looked up once per row.
         */
        public class BookingViewHolder extends RecyclerView.ViewHolder {

            TextView tokenNoText, doctorNameText, opdNoText, nameText, statusText;

            ImageView userImageView;

            CardView cardView;

            Button callButton, completeButton, skipButton;

            public BookingViewHolder(View view) {

                super(view);

                cardView = view.findViewById(2131296443);

                nameText = (TextView) view.findViewById(2131296878);
                opdNoText = view.findViewById(2131297084);
                tokenNoText = view.findViewById(2131297243);
                doctorNameText = view.findViewById(2131296967);
                userImageView = view.findViewById(2131296877);
                callButton = view.findViewById(2131296505);
                completeButton = view.findViewById(2131297051);
                skipButton = view.findViewById(2131296908);
                statusText = view.findViewById(2131297228);
            }
        }



        @Override
        public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_patient_booking, parent, false);

            return new BookingViewHolder(itemView);
        }

        @Override
        public int getItemCount() {

            return bookings.size();
        }

        @Override
        public void onBindViewHolder(BookingViewHolder holder,
                                     int position) {

            populateHolder(holder, position);

        }

        /**
         * Each view that one branch hides must be set again by the other, because RecyclerView
         * reuses holders: a row that was a placeholder can come back with its buttons hidden.
         */
        public void populateHolder(BookingViewHolder holder,
                                   int position) {

            // A null entry is the next-page placeholder.
            if (bookings.get(position) == null) {

                holder.nameText.setText("Loading...");
                holder.doctorNameText.setVisibility(View.GONE);
                holder.tokenNoText.setVisibility(View.GONE);
                holder.opdNoText.setVisibility(View.GONE);
                holder.userImageView.setVisibility(View.GONE);
                holder.callButton.setVisibility(View.GONE);
                holder.completeButton.setVisibility(View.GONE);
                holder.skipButton.setVisibility(View.GONE);
                // Returns before the row listeners below are set, so the placeholder card has no
                // click action.
                holder.cardView.setOnClickListener(null);
                return;

            } else {

                // Values come from the map built in fetchBookings; a null value would print as
                // "null" in the labels below.
                String booker_name = (String) ((HashMap) bookings.get(position)).get(
                        "user_name");

                String docName = (String) ((HashMap) bookings.get(position)).get("doctor_name");

                String tokenNo = (String) ((HashMap) bookings.get(position)).get("opd_token_no");

                String opdNo = (String) ((HashMap) bookings.get(position)).get("opd_serial_no");

                String tokenStatus = (String) ((HashMap) bookings.get(position)).get("token_status");



                holder.nameText.setText(booker_name);

                holder.doctorNameText.setText("Doctor Name : "+docName);

                holder.tokenNoText.setText("Token No : "+tokenNo);

                holder.opdNoText.setText("OPD No : "+opdNo);

                holder.statusText.setText(tokenStatus);


                holder.doctorNameText.setVisibility(View.VISIBLE);
                holder.tokenNoText.setVisibility(View.VISIBLE);
                holder.opdNoText.setVisibility(View.VISIBLE);
                holder.userImageView.setVisibility(View.VISIBLE);

                // Skip and complete show only for a non-empty token whose status is "called". A
                // missing or empty token hides both.
                if(tokenNo!= null && !tokenNo.isEmpty() && tokenStatus.equalsIgnoreCase("called")){

                    holder.skipButton.setVisibility(View.VISIBLE);
                    holder.completeButton.setVisibility(View.VISIBLE);

                }else {

                    holder.skipButton.setVisibility(View.GONE);
                    holder.completeButton.setVisibility(View.GONE);

                }

                // A skipped token can be called again.
                if(tokenNo!= null && !tokenNo.isEmpty() && tokenStatus.equalsIgnoreCase("skip")){

                    holder.callButton.setVisibility(View.VISIBLE);

                }else {

                    holder.callButton.setVisibility(View.GONE);
                }

                String photoUrl = (String) ((HashMap) bookings.get(position)).get(
                        "user_image");

                // An empty image address uses the default drawable; otherwise Picasso loads the
                // image, with the same drawable as placeholder and on error.
                if (photoUrl.equalsIgnoreCase("")) {


                    holder.userImageView.setImageResource(2131230874);

                } else {

                    // A new loader is built with the session token for each bound row.
                    ImageLoader loader = new ImageLoader(SessionManager.getToken(), PatientListActivity.this);
                    loader.getPicasso()
                            .load((String) ((HashMap) bookings.get(position)).get(
                                    "user_image"))
                            .error(2131230874)
                            .placeholder(2131230874)
                            .fit().centerCrop()
                            .into(holder.userImageView);

                }
            }

            // Listeners capture the position at bind time, so they act on whatever row sat at that
            // index when the holder was last bound.
            holder.cardView.setOnClickListener(view -> openBookingDetails(position, view));

            holder.callButton.setOnClickListener(view -> onRequestTokenClick(position, view));

            holder.completeButton.setOnClickListener(view -> onCompleteClick(position, view));

            holder.skipButton.setOnClickListener(view -> onSkipClick(position, view));
        }

        /**
         * Opens BookingDetails with the row's whole map as a Serializable extra and FragmentStatus
         * set to Current.
         */
        private void openBookingDetails(int position, View view) {

            Intent bookingDetails = new Intent(PatientListActivity.this, BookingDetails.class);
            bookingDetails.putExtra("ValuesBookingDetails", (Serializable) bookings.get(position));
            Log.e("ValuesBookingDetails", ((HashMap) bookings.get(position)).toString());
            bookingDetails.putExtra("FragmentStatus", "Current");
            startActivity(bookingDetails);
        }

        /**
         * Asks SoapTokenClient to call this row's token in the chosen service; the answer comes
         * back through postCallResult.
         */
        private void onRequestTokenClick(int index, View v) {

            if (selectedServiceId == -1) {
                ToastUtil.makeText(PatientListActivity.this, "Please Select Service", Toast.LENGTH_SHORT).show();
                return;
            }

            String tokenNo = (String) ((HashMap) bookings.get(index)).get("opd_token_no");

            SoapTokenClient.callSpecificToken(selectedServiceId, tokenNo, result -> postCallResult(index, result));
        }

        /**
         * The SOAP callback may run off the main thread, so the result is handed to the UI thread
         * before any view or list is touched.
         */
        private void postCallResult(int index, String result) {

            runOnUiThread(() -> handleCallResult(result, index));
        }

        /**
         * A result starting with "Error" is only shown. Any other result counts as success: the
         * token is recorded as called on the booking server, then a second SOAP call sets its
         * queue status, and that answer goes to handleCalledResult.
         */
        private void handleCallResult(String result, int index) {

            Log.e("SOAPRESPONSE", result);
            progressDialog.dismiss();
            if (!result.startsWith("Error")) {
                ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();


                // Reads the token from bookings by the bound index, so the row at that index must
                // still be the same booking when the answer arrives.
                updateBookingToken((String) ((HashMap) bookings.get(index)).get("opd_token_no"),"called");

                SoapTokenClient.updateTokenStatus(selectedServiceId, "called", (String) ((HashMap) bookings.get(index)).get("opd_token_no"), s -> postCalledResult(index, s));

            } else {
                ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();
            }
        }

        private void postCalledResult(int index, String result) {

            runOnUiThread(() -> handleCalledResult(result, index));
        }

        /**
         * Final step of calling a row's token: on success it records the status on the booking
         * server and reloads from offset 0, so the row shows its new status and buttons.
         */
        private void handleCalledResult(String result, int index) {

            Log.e("SOAPRESPONSE", result);
            progressDialog.dismiss();
            if (!result.startsWith("Error")) {
                ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();

                updateBookingToken((String) ((HashMap) bookings.get(index)).get("opd_token_no"),"called");
                pageOffset = 0;
                fetchBookings(pageOffset);
            } else {
                ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Marks this row's token complete in the chosen service; nothing changes locally until the
         * answer arrives.
         */
        private void onCompleteClick(int position, View view) {

            if (selectedServiceId == -1) {
                ToastUtil.makeText(PatientListActivity.this, "Please Select Service", Toast.LENGTH_SHORT).show();
                return;
            }
            SoapTokenClient.updateTokenStatus(selectedServiceId, "complete", (String) ((HashMap) bookings.get(position)).get("opd_token_no"), s -> postCompleteResult(position, s));
        }

        private void postCompleteResult(int index, String result) {

            runOnUiThread(() -> handleCompleteResult(result, index));
        }

        /**
         * On success records complete on the booking server and reloads the first page; the row's
         * buttons then follow the new token_status.
         */
        private void handleCompleteResult(String result, int index) {

            Log.e("SOAPRESPONSE", result);
            progressDialog.dismiss();
            if (!result.startsWith("Error")) {
                ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();


                updateBookingToken((String) ((HashMap) bookings.get(index)).get("opd_token_no"),"complete");
                pageOffset = 0;
                fetchBookings(pageOffset);
            } else {
                ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Marks this row's token skipped; after a successful reload the row shows the call button
         * instead of skip and complete.
         */
        private void onSkipClick(int index, View view) {

            if(selectedServiceId!=-1) {
                progressDialog.show();
                SoapTokenClient.updateTokenStatus(selectedServiceId, "skip",
                        (String) ((HashMap) bookings.get(index)).get("opd_token_no"),
                        s -> postSkipResult(index, s));
            }else {

                ToastUtil.makeText(PatientListActivity.this, "Please Select Service", Toast.LENGTH_SHORT).show();

            }
        }

        private void postSkipResult(int index, String result) {

            runOnUiThread(() -> handleSkipResult(result, index));
        }

        /**
         * On success records skip on the booking server and reloads from offset 0; an "Error"
         * result is only shown.
         */
        private void handleSkipResult(String result, int index) {

            Log.e("SOAPRESPONSE", result);
            progressDialog.dismiss();
            if (!result.startsWith("Error")) {
                ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();
                updateBookingToken((String) ((HashMap) bookings.get(index)).get("opd_token_no"),"skip");
                pageOffset = 0;
                fetchBookings(pageOffset);
            } else {
                ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();
            }
        }


    }



    /**
     * POSTs a token's new status to the booking server without waiting for it: the reply is
     * ignored and a failure is only logged.
     */
    private void updateBookingToken(String tokenNo, String tokenStatus) {

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://clinic-api.example/japi/updateBookingToken",
                PatientListActivity::ignoreResponse, PatientListActivity::logVolleyError) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("tokenNo",tokenNo);
                params.put("tokenStatus",tokenStatus);
                return params;
            }
        };

        // The same single 20-second attempt as the list request.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(jsonObjReq);

    }

    private static void ignoreResponse(String response) {
        // No-op
    }

    private static void logVolleyError(VolleyError error) {
        Log.e("VolleyError", error.toString());
    }

    /**
     * GETs a value and stores its decrypted form in pmsUrl through setPmsUrl; on success the
     * progress dialog is left for the service-list handlers to dismiss.
     */
    public void fetchPmsUrl() {
        progressDialog.show();
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                "https://clinic-api.example/japi/getPMSUrl",
                PatientListActivity::setPmsUrl,
                this::showPmsUrlError) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * If decryption throws, pmsUrl keeps its previous value; a null or empty response is stored as
     * it is.
     */
    private static void setPmsUrl(String response) {
        if(response!=null && !response.isEmpty()) {
            try {
                pmsUrl = CryptoUtil.decrypt(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            pmsUrl = response;
        }
    }

    /**
     * Error path: shows Volley's message and closes the dialog.
     */
    private void showPmsUrlError(VolleyError error) {
        ToastUtil.makeText(getApplicationContext(), "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    /**
     * GETs the service list as JSON with no request body; the answer goes to handlePmsServices,
     * which fills the spinner.
     */
    public void fetchPmsServices() {

        // Show progress dialog
        progressDialog.show();

        // Create JSON Request
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET,
                "https://clinic-api.example/japi/pms/getPmsServices",
                (JSONObject) null,
                response -> {
                    handlePmsServices(response);
                },
                this::showServicesError) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };

        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, // timeout in ms
                0,   // retry count
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Parses the reply with Gson into ServiceResponse. When the list is absent the earlier
     * pmsServices stays, and the spinner is still built so it holds at least "All".
     */
    private void handlePmsServices(JSONObject response) {
        ServiceResponse serviceResponse = new com.google.gson.Gson().fromJson(response.toString(), ServiceResponse.class);
        if(serviceResponse.getPmsServicesList()!=null) {
            pmsServices = serviceResponse.getPmsServicesList();
        }

        Log.e("Services", serviceResponse.toString());
        progressDialog.dismiss();
        // Must run after pmsServices is set, since the spinner adapter wraps that list.
        populateServiceSpinner();
    }

    private void showServicesError(VolleyError error) {
        ToastUtil.makeText(this, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
    }

    /**
     * Binds pmsServices to the service spinner, which shows each PmsService through its
     * toString(), and makes every selection restart the booking list for that service.
     */
    public void populateServiceSpinner() {

        PmsService allService = new PmsService();

        allService.setServiceName("All");

        allService.setId(-1);

        // "All" is appended to the end of the list with id -1, the same value as "no service",
        // once: a later load keeps the entry already there.
        if (pmsServices.isEmpty() || ((PmsService) pmsServices.get(pmsServices.size() - 1)).getId() != -1) {
            pmsServices.add(allService);
        }

        ArrayAdapter<PmsService> spinnerAdapter = new ArrayAdapter<PmsService>(this, R.layout.spinner_item, pmsServices);

        serviceSpinner.setAdapter(spinnerAdapter);

        // The spinner reports its first selection once laid out, so this listener also sends the
        // first booking request.
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                PmsService selectedService = (PmsService) parentView.getItemAtPosition(position);
                // Cleared at once so rows of the previous service never show under the new one.
                bookingList.clear();
                adapter.notifyDataSetChanged();
                pageOffset = 0;
                bookingType = "opdService";
                selectedServiceId = selectedService.getId();
                // AppConfig.persistServiceId decides whether the choice is also saved in the
                // session.
                if(AppConfig.persistServiceId) {
                    SessionManager.setServiceId(String.valueOf(selectedService.getId()));
                }
                // Starts from offset 0, since the list was already cleared above.
                fetchBookings(pageOffset);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Adds infinite scrolling: when the last row becomes visible and more pages may exist, it
     * appends a placeholder and asks for the next page.
     */
    public void setupScrollListener(){
        LinearLayoutManager llm = (LinearLayoutManager)recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Read on every scroll event, so the check below runs many times during one
                // gesture.
                totalItemCount = llm.getItemCount();
                lastVisiblePosition = llm.findLastVisibleItemPosition();

                // Fires only when reachedEnd is false, the last adapter item is visible and the
                // device is online. Example: 15 rows with position 14 last visible gives 15 <= 15.
                if(!reachedEnd && (totalItemCount <= (lastVisiblePosition+1)) && places.NetworkUtil.isConnected(PatientListActivity.this))
                {
                    // The null row shows as "Loading..." and is removed by the response or error
                    // handler while isLoadingMore is set.
                    bookingList.add(null);
                    adapter.notifyItemInserted(bookingList.size() - 1);
                    pageOffset++;
                    // Row offset sent to the server: pageOffset 1 asks from row 15, and pageOffset
                    // 2 from row 30.
                    int offset = pageOffset * pageSize;

                    isLoadingMore = true;
                    if (isNetworkAvailable()) {
                        fetchBookings(offset);
                    }


                    // Blocks further triggers until the response sets reachedEnd from the page
                    // size or the error handler clears it.
                    reachedEnd = true;

                }

            }
        });
    }

    /**
     * Needs a chosen service; the progress dialog stays up until one of the result handlers
     * dismisses it.
     */
    private void onLoadClick(View view) {

        if(selectedServiceId!=-1) {
            progressDialog.show();
            SoapTokenClient.callNextToken(selectedServiceId, this::onCallTokenResult);
        }else {
            ToastUtil.makeText(PatientListActivity.this, "Please Select Service", Toast.LENGTH_SHORT).show();
        }
    }

    private void onCallTokenResult(String result) {

        // Update UI on main thread; the handler records the called token once the result is no
        // "Error".
        runOnUiThread(() -> handleCallResponse(result));
    }

    /**
     * Uses the same success test as the row handlers: any result not starting with "Error" counts
     * as success.
     */
    private void handleCallResponse(String result) {

        Log.e("SOAPRESPONSE", result);
        progressDialog.dismiss();
        if (!result.startsWith("Error")) {
            ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();
            // The result is the called token's number.
            updateBookingToken(result,"called");
            // A second SOAP call sets status "called" for that token. On success,
            // handleSoapResult reloads the list from offset 0.
            SoapTokenClient.updateTokenStatus(selectedServiceId, "called", result, s -> postSoapResult(s));
        } else {
            ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();
        }

    }

    private void postSoapResult(String result) {

        runOnUiThread(() -> handleSoapResult(result));
    }

    /**
     * Last step of the load-button path; the reload from offset 0 brings in the newly called
     * token's row with its skip and complete buttons.
     */
    private void handleSoapResult(String result) {

        Log.e("SOAPRESPONSE", result);
        progressDialog.dismiss();
        if (!result.startsWith("Error")) {
            ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();
            pageOffset = 0;
            fetchBookings(pageOffset);
        } else {
            ToastUtil.makeText(PatientListActivity.this, "Response: " + result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empties the search box and reloads from offset 0 straight away, without waiting for the
     * debounce.
     */
    private void onClearSearchClick(View view){

        searchEditText.setText("");
        filterText = "";
        pageOffset = 0;
        fetchBookings(pageOffset);
    }

}
