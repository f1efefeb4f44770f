/*
 * Shows one conducted test's report: header lines for patient, test, date and time, then a list of
 * key/value result rows. onCreate reads user_name and test_id from the intent, then POSTs testId
 * to the conducted-test detail endpoint with a bearer token. On a response whose status is "true",
 * it fills the headers from result, copies result.testData into the testData map, turns each entry
 * into a one-entry map in rows, and only then builds the adapter through setupList. Network and
 * JSON errors show a toast; a status other than "true" is only logged.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import app.parse.JsonUtils;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TestDetails extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView titleView, testNameView, dateView, timeView, patientNameView;
    ImageView backButton;
    String userName, testName, testDate, testTime;

    /**
     * Key to string value from the response's testData object; being a HashMap, its iteration
     * order, and so the row order, follows hashing rather than the server's key order.
     */
    Map testData = new HashMap();
    /**
     * One single-entry map per testData key, filled after the response; the adapter shares this
     * list.
     */
    ArrayList rows = new ArrayList();
    ReportRowAdapter adapter;
    String testId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.test_details_layout);
        patientNameView = (TextView) findViewById(R.id.patientNameView);
        testNameView = (TextView) findViewById(R.id.testNameView);
        dateView = (TextView) findViewById(R.id.dateView);
        timeView = (TextView) findViewById(R.id.timeView);
        // Runs before the request so testId is set when Volley calls getParams, and userName is
        // ready for the patient line.
        loadIntentExtras();
        backButton = (ImageView) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.titleView);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        // The title is a fixed English string, not a resource.
        titleView.setText("Test Report");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        requestTestDetails();

    }

    private void loadIntentExtras() {
        userName = getIntent().getStringExtra("user_name");
        testId = getIntent().getStringExtra("test_id");
    }

    private void requestTestDetails() {
        // Form POST to the conducted-test detail endpoint; headers and body come from the
        // overrides below.
        Request putRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/japi/conductedtestDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject juser = new JSONObject(response);
                    String status = JsonUtils.getString(juser, "status");
                    // Status is compared as a string, case-insensitively, so "true" and "TRUE"
                    // both pass; anything else only logs the raw response.
                    if (status.equalsIgnoreCase("true")) {

                        // A missing or non-object "result" or "testData" throws JSONException,
                        // which lands in the catch and shows the error toast.
                        JSONObject jresult = juser.getJSONObject("result");

                        testName = JsonUtils.getString(jresult, "testName");
                        testDate = JsonUtils.getString(jresult, "testDate");
                        testTime = JsonUtils.getString(jresult, "testTime");

                        patientNameView.setText("Patient Name : " + userName);
                        testNameView.setText("Test : " + testName);
                        dateView.setText("Date : " + testDate);
                        timeView.setText("Time : " + testTime);

                        // Every key of testData is copied across, one map entry each; JSON object
                        // keys are unique, so no entry is overwritten.
                        JSONObject jTestData = jresult.getJSONObject("testData");
                        Iterator<String> iter = jTestData.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            String value = JsonUtils.getString(jTestData, key);

                            testData.put(key, value);

                        }


                        // Splits the map into rows: testData {"Hb":"13","WBC":"7000"} gives rows
                        // [{Hb=13}, {WBC=7000}], in whatever order the HashMap yields.
                        Set set = testData.entrySet();

                        Iterator iterator = set.iterator();

                        while(iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry)iterator.next();
                            Map mapProperty = new HashMap();
                            mapProperty.put(entry.getKey(), entry.getValue());
                            rows.add(mapProperty);
                        }

                        // Debug logging of each row only.
                        for (Map i : (ArrayList<Map>) rows) {
                            Log.e("TESTDATA", i.toString());
                        }

                        // The adapter is built only here, after rows are filled, so a failed or
                        // non-true response leaves the list without an adapter.
                        setupList();


                    } else {
                        Log.e("List", response);
                    }
                } catch (JSONException e) {
                    // JSON errors are printed and the error message is shown. The header fields and
                    // list stay as they were.
                    e.printStackTrace();
                    ToastUtil.makeText(TestDetails.this, getResources().getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText(TestDetails.this, getResources().getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
                Log.e("Error", error.toString());
            }
        }) {

            // The token is read from SessionManager when Volley asks for headers, not when the
            // request object is built.
            @Override
            public Map getHeaders() {
                Map params = new HashMap();

                params.put("Authorization", "Bearer " + SessionManager.getToken());
                return params;
            }

            // The form body holds only testId, taken from the intent extra read in onCreate.
            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("testId", testId);
                return params;
            }

        };
        // A 20-second timeout with zero retries: one attempt, and a timeout reaches the
        // ErrorListener as a failure.
        putRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued through the application singleton's helper rather than its raw queue.
        MeetDocApplication.getInstance().addRequestChecked(putRequest);

    }

    /**
     * The RecyclerView is looked up here rather than in onCreate, since this is the only place
     * that uses it.
     */
    private void setupList() {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ReportRowAdapter(rows);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    public class ReportRowAdapter extends RecyclerView.Adapter<ReportRowAdapter.ReportRowHolder> {
        /**
         * Shared with the activity's rows list; each element is a one-entry Map.
         */
        private List rows;

        public class ReportRowHolder extends RecyclerView.ViewHolder {
            TextView keyView, valueView;

            public ReportRowHolder(View itemView) {
                super(itemView);
                keyView = itemView.findViewById(R.id.keyView);
                valueView = itemView.findViewById(R.id.valueView);
            }

        }

        public ReportRowAdapter(List rowList) {
            this.rows = rowList;
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public ReportRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_row_layout, parent, false);
            return new ReportRowHolder(itemView);

        }

        /**
         * Walks the row's entries and sets key and value text; rows hold one entry, so the loop
         * runs once, and with more entries the last would win. Keys and values are cast to
         * CharSequence, which holds since both were stored as Strings.
         */
        public void bindRow(ReportRowHolder reportRowHolder, int position) {
            Map row = ((Map) rows.get(position));

            Set set = row.entrySet();

            Iterator iterator = set.iterator();

            ReportRowHolder holder = reportRowHolder;

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                holder.keyView.setText((CharSequence) entry.getKey());
                holder.valueView.setText((CharSequence) entry.getValue());
            }


        }

        @Override
        public void onBindViewHolder(ReportRowHolder holder, int position) {
            bindRow(holder, position);
        }

    }

}
