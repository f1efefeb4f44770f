/*
 * Fetches one patient's reservation bookings from the clinic API and shows them in a scrolling
 * list, or an empty-state layout when there are none or the call fails. onCreate reads the patient
 * id from the intent, binds the views and then starts loadBookings. The Volley callbacks of
 * loadBookings turn each JSON entry into a map of strings kept in the static bookings list. A new
 * BookingAdapter is built over that list on every successful load, and its rows read three keys
 * from each map.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingList extends AppCompatActivity {
    /**
     * Read from the "patient_id" intent extra in onCreate and appended to the request URL as the
     * patientId query value.
     */
    String patientId;
    TextView titleView;
    RecyclerView recyclerView;
    BookingList.BookingAdapter adapter;
    /**
     * Shared static list of HashMap rows, each holding String values under bookingId, doctorName,
     * bookingDate, userId and doctorId; every response replaces it with a new list before parsing.
     */
    public static ArrayList bookings = new ArrayList();
    LinearLayout emptyLayout;

    public void loadBookings() {

        // The request carries a bearer token header, is sent with a 20-second timeout and no
        // retries, and delivers its outcome to one of the two listeners below.
        Request request = new StringRequest(Request.Method.GET, "https://clinic-api.example/japi/getReservationBookingList?patientId="+patientId,
                new Response.Listener() {
                    public void handleResponse(String response) {
                        try {
                            // Reset first, so an empty or failed response leaves an empty list
                            // rather than rows from an earlier load.
                            bookings = new ArrayList();
                            JSONObject jsonObject = new JSONObject(response);
                            String _status = jsonObject.getString("status");
                            // Case-insensitive match on "true"; any other status shows the
                            // server's message together with the empty state.
                            if (_status.equalsIgnoreCase("true")) {

                                JSONArray array = jsonObject.getJSONArray("result");
                                if(array.length()!= 0) {
                                    for (int i = 0; i < array.length(); ++i) {
                                        HashMap map = new HashMap();
                                        JSONObject object = array.getJSONObject(i);
                                        int bookingId = object.getInt("bookingId");
                                        String DrName = object.getString("doctorName");
                                        String bookingDate = object.getString("bookingDate");
                                        String userid = object.getString("userId");
                                        String hostId = object.getString("hostId");
                                        String time = object.getString("time");

                                        // The id is stored as a String because bindHolder casts
                                        // each map value to CharSequence for setText.
                                        map.put("bookingId", String.valueOf(bookingId));
                                        map.put("doctorName", DrName);
                                        // Date and time are joined with two spaces, so bookingDate
                                        // "D" and time "T" become "D  T".
                                        map.put("bookingDate", bookingDate+"  "+time);
                                        map.put("userId", userid);
                                        // The API's hostId is kept under the key doctorId.
                                        map.put("doctorId", hostId);


                                        bookings.add(map);
                                    }
                                    // A fresh adapter wraps the just-filled list; this branch
                                    // leaves the visibility of emptyLayout and recyclerView as it
                                    // already is.
                                    adapter = new BookingList.BookingAdapter(bookings);
                                    recyclerView.setAdapter(adapter);
                                }
                                else {
                                    // If the response has no "message" field, getString throws and
                                    // the catch block below shows the generic failure toast and
                                    // the empty state instead.
                                    ToastUtil.makeText(BookingList.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);

                                }
                            }

                                else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);

                                ToastUtil.makeText(BookingList.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            // Reached for malformed JSON or any missing or mistyped field; entries
                            // parsed before the failure stay in bookings, but no adapter is set.
                            emptyLayout.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            ToastUtil.makeText(BookingList.this, "API Request Failed. Please try again later.", Toast.LENGTH_SHORT).show();
                            // After the empty state and toast, the parse error is logged.
                            Log.e("Error", e.toString());

                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        // StringRequest delivers the body as a String, so the raw Object is cast
                        // and passed to handleResponse.
                        handleResponse((String) response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and HTTP error statuses end here and show the same
                // empty state as a failed parse.
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                ToastUtil.makeText(BookingList.this, "API Request Failed. Please try again later.", Toast.LENGTH_SHORT).show();
                Log.e("Error", error.toString());
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                // The token is read from SessionManager each time Volley asks for headers.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                HashMap params = new HashMap();

                return params;
            }
        };
        // 20000 ms timeout, 0 retries, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        MeetDocApplication.getInstance().addRequestChecked(request);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookinglist);
        patientId = getIntent().getStringExtra("patient_id");
        titleView = findViewById(R.id.titleView);
        titleView.setText("Booking List");
        titleView.setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.recylerView);
        // The layout manager is set once here; loadBookings later only swaps the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyLayout = findViewById(R.id.emptylayout);
        // Runs last, after every view is bound, because the response callbacks write to
        // recyclerView and emptyLayout.
        loadBookings();
    }

    public class BookingAdapter extends RecyclerView.Adapter {
        /**
         * The list passed in at construction; the adapter reads it directly rather than copying
         * it.
         */
        private final ArrayList bookings;

        public class BookingViewHolder extends RecyclerView.ViewHolder {
            TextView idView;
            TextView dateView;
            TextView doctorView;

            public BookingViewHolder(View itemView) {
                super(itemView);

                idView = itemView.findViewById(R.id.id);
                dateView = itemView.findViewById(R.id.date);
                doctorView = itemView.findViewById(R.id.doctor);
            }
        }


        public BookingAdapter(ArrayList bookings) {
            this.bookings = bookings;
        }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
           bindHolder((BookingList.BookingAdapter.BookingViewHolder) holder, position);
    }
        public  void bindHolder(BookingList.BookingAdapter.BookingViewHolder holder, int position){

            // Each row shows three of the map's values; position indexes straight into the list,
            // so it stays within getItemCount.
            holder.idView.setText((CharSequence) ((HashMap) bookings.get(position)).get("bookingId"));
            holder.dateView.setText((CharSequence) ((HashMap) bookings.get(position)).get("bookingDate"));
            holder.doctorView.setText((CharSequence) ((HashMap) bookings.get(position)).get("doctorName"));
        }
        @Override
        public int getItemCount() {
            return bookings.size();
        }

        @Override
        public BookingList.BookingAdapter.BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows come from R.layout.bookingrow and are inflated without attaching, so the
            // RecyclerView can add them itself.
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookingrow, parent, false);
            return new BookingList.BookingAdapter.BookingViewHolder(itemLayoutView);
        }
    }
}
