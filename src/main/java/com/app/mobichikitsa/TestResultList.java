/*
 * Loads a list of tests by POSTing params() to url() with the session's bearer token. It parses
 * the reply into the shared tests list and shows it through a SimpleAdapter built on that same
 * list. A subclass can override title(), url() and params(), as TestReportListDashboardActivity
 * does for its report list. Both the reply handler and the error handler end in showList(), which
 * switches between the list and the empty-text view. A tapped row is routed by the extension of
 * its file name to a PDF viewer, an image viewer or a details screen.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.parse.JsonUtils;
import util.SessionManager;

/**
 * Tests conducted for one booking (extras booking_id, doctor_id, patient_id, user_name), from
 * conductedtestList {bookingId, patientId} → result[]{testId, testName, testDate, type, fileId,
 * fileName}. A row with a PDF opens TestPdfView, one with an image TestImage, any other
 * TestDetails with its values.
 */
public class TestResultList extends BaseActivity {
    protected static final String TAG = "TestResultList";

    ImageView backButton;
    TextView titleText, emptyText;
    ListView listView;
    ProgressBar progressBar;
    /**
     * The adapter was built on this very list, so it is changed only in place with clear and add;
     * replacing the list would leave the adapter showing the old one.
     */
    final ArrayList<HashMap<String, String>> tests = new ArrayList<>();
    SimpleAdapter adapter;
    String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_test_result_list);
        backButton = findViewById(R.id.test_list_back_button);
        titleText = findViewById(R.id.test_list_title);
        emptyText = findViewById(R.id.test_list_empty);
        listView = findViewById(R.id.test_list_view);
        progressBar = findViewById(R.id.test_list_progress);

        // Turns the back arrow 180 degrees under an Arabic locale so that it points the
        // right-to-left way.
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);
        backButton.setOnClickListener(v -> finish());
        titleText.setText(title());
        String name = getIntent().getStringExtra("user_name");
        userName = name == null ? "" : name;

        adapter = new SimpleAdapter(this, tests, android.R.layout.simple_list_item_2,
                new String[]{"testName", "testDate"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openTest(tests.get(position)));
        // Called after the adapter is set, because showList() in the reply calls
        // notifyDataSetChanged on it.
        loadTests();
    }

    protected int title() {
        return R.string.test_results_title;
    }

    protected String url() {
        return "https://app-backend.example/japi/conductedtestList";
    }

    /**
     * Each value goes through extra(), so a missing intent extra is sent as "" instead of the key
     * being left out.
     */
    protected Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("bookingId", extra("booking_id"));
        params.put("patientId", extra("patient_id"));
        params.put("doctorId", extra("doctor_id"));
        return params;
    }

    protected String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private void loadTests() {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, url(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                progressBar.setVisibility(View.GONE);
                // Cleared before parsing so that a reply never adds to the rows of an earlier one.
                tests.clear();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (JsonUtils.getString(obj, "status").equalsIgnoreCase("true")) {
                        JSONArray result = obj.optJSONArray("result");
                        // A missing result array yields no rows, and the empty view then keeps
                        // whatever text it already had.
                        for (int i = 0; result != null && i < result.length(); i++) {
                            JSONObject t = result.getJSONObject(i);
                            HashMap<String, String> row = new HashMap<>();
                            // Every row gets all six keys, so openTest can look each of them up.
                            for (String key : new String[]{"testId", "testName", "testDate", "type", "fileId", "fileName"}) {
                                row.put(key, JsonUtils.getString(t, key));
                            }
                            tests.add(row);
                        }
                    } else {
                        emptyText.setText(JsonUtils.getString(obj, "message"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "bad reply", e);
                    // Drops the rows parsed before the failure, so the error text is shown alone
                    // rather than beside a partial list.
                    tests.clear();
                    emptyText.setText(R.string.something_went_wrong);
                }
                showList();
            }
        }, error -> {
            // A network error leaves tests as it was. On the single load from onCreate the list is
            // still empty, so the error text shows.
            progressBar.setVisibility(View.GONE);
            emptyText.setText(R.string.something_went_wrong);
            showList();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params();
            }
        };
        // Sets a 20-second timeout with zero retries, so this POST is sent at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    private void showList() {
        adapter.notifyDataSetChanged();
        boolean empty = tests.isEmpty();
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void openTest(HashMap<String, String> test) {
        // A null file name becomes "", which matches no extension and so opens TestDetails.
        String fileName = test.get("fileName") == null ? "" : test.get("fileName");
        String lower = fileName.toLowerCase();
        Intent intent;
        if (lower.endsWith(".pdf")) {
            intent = new Intent(this, TestPdfView.class);
            intent.putExtra("type", test.get("type").isEmpty() ? "external" : test.get("type"));
            // For example, type "internal" sends testId as the id, while "external" or an empty
            // type sends fileId.
            intent.putExtra("id", "internal".equalsIgnoreCase(test.get("type")) ? test.get("testId") : test.get("fileId"));
            intent.putExtra("fileName", fileName);
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            intent = new Intent(this, TestImage.class);
            intent.putExtra("fileName", fileName);
            intent.putExtra("id", test.get("fileId"));
        } else {
            intent = new Intent(this, TestDetails.class);
            intent.putExtra("user_name", userName);
            intent.putExtra("test_id", test.get("testId"));
        }
        startActivity(intent);
    }
}
