/*
 * Builds the record types from a string array and keeps the doctor's ticks in a boolean array
 * parallel to it. The ticked labels go in selectedTypes, which requestConsent posts joined by
 * commas. The consent list is fetched on creation and again after each consent request reply, then
 * parsed into rows of string maps that back a SimpleAdapter. Every load ends in showConsents, so
 * the empty text follows the list. Tapping a row opens its records only when its status is
 * granted.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.parse.JsonUtils;
import util.SessionManager;

/**
 * ABHA health-record consents of one patient (extra patient_id). The doctor picks the record
 * types to ask for and sends a consent request; the patient's consents are listed with their
 * status, and a granted one opens its records in AbhaPayloadList (extras patient_id, consentId).
 * API: getConsentList?patientId= → result[]{consentId, hiTypes, status, createdAt};
 * abha/consentRequest {patientId, hiTypes} → status, message.
 */
public class AbhaRecordConsents extends BaseActivity {
    private static final String TAG = "AbhaRecordConsents";
    private static final String HOST = "https://records.example/japi/";

    ImageView backButton;
    TextView typesText, emptyText;
    Button requestButton;
    ListView consentList;
    /**
     * Never null: a missing extra becomes an empty string, which is still sent in both requests.
     */
    String patientId = "";
    String[] typeLabels;
    /**
     * Same length as typeLabels, and index i holds the tick of label i; it keeps the ticks between
     * dialog openings.
     */
    boolean[] typeChecked;
    /**
     * Ticked labels in label order; the dialog replaces its contents on OK and requestConsent
     * reads it.
     */
    final List<String> selectedTypes = new ArrayList<>();
    /**
     * Rows with the keys consentId, hiTypes, status and statusLine. The adapter holds this same
     * list, so it is cleared and refilled in place, never replaced.
     */
    final ArrayList<HashMap<String, String>> consents = new ArrayList<>();
    SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_abha_record_consents);
        backButton = findViewById(R.id.consent_back_button);
        typesText = findViewById(R.id.consent_types_text);
        requestButton = findViewById(R.id.consent_request_button);
        consentList = findViewById(R.id.consent_list);
        emptyText = findViewById(R.id.consent_empty_text);

        String id = getIntent().getStringExtra("patient_id");
        patientId = id == null ? "" : id;
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);
        backButton.setOnClickListener(v -> finish());

        typeLabels = getResources().getStringArray(R.array.abha_hi_types);
        typeChecked = new boolean[typeLabels.length];
        // The listener is handed these exact array and list instances, so anything it writes into
        // them is what requestConsent later reads.
        typesText.setOnClickListener(new ConsentClickListener(this, typeLabels, typeChecked, selectedTypes, typesText));
        requestButton.setOnClickListener(v -> requestConsent());

        adapter = new SimpleAdapter(this, consents, android.R.layout.simple_list_item_2,
                new String[]{"hiTypes", "statusLine"}, new int[]{android.R.id.text1, android.R.id.text2});
        consentList.setAdapter(adapter);
        // The position indexes consents directly, which holds because the adapter shows that list
        // in order.
        consentList.setOnItemClickListener((parent, view, position, rowId) -> openConsent(consents.get(position)));
        loadConsents();
    }

    /**
     * Shows the record types as a multi-choice list with the current ticks; OK stores the ticked
     * labels in consents (in list order) and shows them, comma separated, in textView.
     */
    public static void onConsentClick(final AbhaRecordConsents activity, final String[] labels, final boolean[] checkedStates,
                                      final List consents, final TextView textView, View clicked) {
        // The dialog edits a copy, so Cancel leaves checkedStates and consents as they were; only
        // OK copies the ticks back.
        final boolean[] working = checkedStates.clone();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.consent_types_title)
                .setMultiChoiceItems(labels, working, (dialog, which, isChecked) -> working[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Rebuilt from scratch in label order: labels A, B, C with B and C ticked give
                    // consents [B, C] and the text "B, C". With no ticks the hint is shown again.
                    consents.clear();
                    for (int i = 0; i < labels.length; i++) {
                        checkedStates[i] = working[i];
                        if (working[i]) {
                            consents.add(labels[i]);
                        }
                    }
                    textView.setText(consents.isEmpty() ? activity.getString(R.string.consent_types_hint)
                            : TextUtils.join(", ", consents));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + SessionManager.getToken());
        return headers;
    }

    private void loadConsents() {
        // The id is URI-encoded into the query; an empty id still sends the request with an empty
        // value.
        StringRequest request = new StringRequest(Request.Method.GET, HOST + "getConsentList?patientId=" + android.net.Uri.encode(patientId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "consents: " + response);
                        // Cleared before parsing, so a reply that fails to parse leaves an empty
                        // list with the empty text shown. Rows parsed before a bad entry are kept.
                        consents.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray result = obj.optJSONArray("result");
                            // A reply without a result array yields no rows.
                            for (int i = 0; result != null && i < result.length(); i++) {
                                JSONObject c = result.getJSONObject(i);
                                HashMap<String, String> row = new HashMap<>();
                                row.put("consentId", JsonUtils.getString(c, "consentId"));
                                row.put("hiTypes", JsonUtils.getString(c, "hiTypes"));
                                row.put("status", JsonUtils.getString(c, "status"));
                                // Status and createdAt, joined by two spaces, form the second line
                                // of the row.
                                row.put("statusLine", JsonUtils.getString(c, "status") + "  " + JsonUtils.getString(c, "createdAt"));
                                consents.add(row);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "bad reply", e);
                        }
                        showConsents();
                    }
                }, error -> showConsents()) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    private void showConsents() {
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(consents.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void requestConsent() {
        // Nothing is sent without at least one type; the hint text is reused as the toast.
        if (selectedTypes.isEmpty()) {
            Toast.makeText(this, R.string.consent_types_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until either listener runs, so a second tap cannot post a duplicate
        // request in the meantime.
        requestButton.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, HOST + "abha/consentRequest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestButton.setEnabled(true);
                        try {
                            JSONObject obj = new JSONObject(response);
                            Toast.makeText(AbhaRecordConsents.this, JsonUtils.getString(obj, "message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e(TAG, "bad reply", e);
                        }
                        // Reloads after any reply, even one whose message could not be read, so a
                        // new consent shows up in the list.
                        loadConsents();
                    }
                }, error -> {
                    requestButton.setEnabled(true);
                    Toast.makeText(AbhaRecordConsents.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("patientId", patientId);
                // Joined without spaces, unlike the text view: with B and C ticked, "B,C" is sent.
                params.put("hiTypes", TextUtils.join(",", selectedTypes));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    /** Only a granted consent has records to show. */
    private void openConsent(HashMap<String, String> consent) {
        // Compared ignoring case; a null status is treated as not granted, since
        // equalsIgnoreCase(null) returns false.
        if (!"GRANTED".equalsIgnoreCase(consent.get("status"))) {
            Toast.makeText(this, R.string.consent_not_granted, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AbhaPayloadList.class);
        intent.putExtra("patient_id", patientId);
        intent.putExtra("consentId", consent.get("consentId"));
        startActivity(intent);
    }
}
