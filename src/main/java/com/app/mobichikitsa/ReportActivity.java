/*
 * Shows report options from the server and submits the chosen one against a doctor listing or a
 * user. onCreate takes the target id and title from the "type" extra, shows the progress overlay,
 * queues fetchReports and attaches a ReportAdapter over the shared reports list, which the
 * response then fills. Tapping a row stores its report_id in the activity's reportId field. The
 * submit button refuses to send until that field is set, then shows a progress dialog and calls
 * submitReport. Both requests go through the application's addRequestChecked with a 20 second
 * timeout and no retries.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {

    RecyclerView reportList;
    LinearLayoutManager layoutManager;
    /**
     * Shared with ReportAdapter. onCreate passes this same list object in, so rows added by
     * fetchReports appear once notifyDataSetChanged runs.
     */
    ArrayList reports = new ArrayList();
    ReportAdapter reportAdapter;
    /**
     * Read from the intent. Only "list" is checked: it selects doctorId, and any other value
     * selects userId.
     */
    String type = "";
    String tag = "ReportActivity";
    ImageView backButton;
    RelativeLayout emptyLayout, submitLayout;
    TextView titleText, emptyText;
    Dialog progressDialog;
    String doctorId = "";
    String userId = "";
    /**
     * Empty until a row is tapped. The submit button checks it, and submitReport sends it.
     */
    String reportId = "";
    NestedScrollView scrollView;
    FrameLayout progressLayout;


    /**
     * Requests the report options and appends each result entry to reports as a map of report_id,
     * report_name and type. It never clears the list, so its caller clears it first. The request
     * body carries only the stored language code.
     */
    private void fetchReports(String type) {
        Request<String> getRequest = new StringRequest(Request.Method.POST, "https://clinic.example/japi/getReportList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject respo;
                        Log.d(tag, "onResponse: " + response);

                        try {
                            respo = new JSONObject(response);
                            // Any status other than true skips the list. The overlay still hides
                            // below, which leaves the scroll view visible with no rows.
                            if (JsonUtils.getString(respo, "status").equalsIgnoreCase("true")) {

                                JSONArray arr;
                                JSONObject obj;

                                try {
                                    arr = respo.getJSONArray("result");
                                    HashMap<String, String> hashMap;
                                    String reportId, reportName,type;

                                    for (int i = 0; i < arr.length(); i++) {
                                        obj = arr.getJSONObject(i);
                                        hashMap = new HashMap();

                                        reportId = JsonUtils.getString(obj, "report_id");
                                        reportName = JsonUtils.getString(obj, "report_name");
                                        type = JsonUtils.getString(obj, "type");

                                        hashMap.put("report_id", reportId);
                                        hashMap.put("report_name", reportName);
                                        hashMap.put("type", type);

                                        reports.add(hashMap);
                                    }

                                    // An empty result swaps the scroll view for the empty layout.
                                    // Otherwise the adapter attached in onCreate is told to
                                    // rebind.
                                    if(reports.isEmpty()){
                                        scrollView.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        reportAdapter.notifyDataSetChanged();
                                    }

                                } catch (JSONException e) {
                                    // A missing or malformed result array is handled like an empty
                                    // one, with an error toast added.
                                    scrollView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    ToastUtil.makeText(ReportActivity.this, getResources().
                                            getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                            // The progress overlay is hidden whatever the status is. A body that
                            // is not JSON skips this line, so the catch below hides it and shows
                            // the error toast.
                            progressLayout.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtil.makeText(ReportActivity.this, getResources().
                                    getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText(ReportActivity.this, getResources().
                        getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                AppLog.error("Login Error", "Error: " + error.getMessage());
                // On a network failure only the overlay is hidden. The list stays empty, and the
                // empty layout is not shown.
                progressLayout.setVisibility(View.GONE);
            }
        }) {

            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();

                // The language code comes from the LangPref preferences and is "en" when none has
                // been stored.
                SharedPreferences pref = getSharedPreferences("LangPref",MODE_PRIVATE);
                String languageCode = pref.getString("language_code", "en");

                params.put("language",languageCode);

                return params;
            }
        };
        // Timeout of 20000 ms, zero retries and a backoff multiplier of 1.0, so a timeout goes
        // straight to the error listener.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(getRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(LayoutIds.activityReport);

        // The type extra must be present. If it is missing, getExtras or type.equals below throws.
        type = getIntent().getExtras().getString("type");

        reportList = findViewById(ViewIds.reportRecycler);
        titleText = findViewById(ViewIds.reportTitle);
        submitLayout = findViewById(ViewIds.submitLayout);
        backButton=findViewById(ViewIds.backButton);
        progressLayout = findViewById(ViewIds.progressLayout);
        scrollView = findViewById(ViewIds.mainLayout);
        emptyLayout = findViewById(ViewIds.emptyLayout);
        emptyText = findViewById(ViewIds.noReportText);

        // Mirrors the back arrow when the locale is Arabic, which reads right to left.
        if (MeetDocApplication.isArabicLocale(this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }

        if(type.equals("list")){
            // The caller (PlaceDetail) sends the reported listing as "list_id".
            doctorId=getIntent().getExtras().getString("list_id");
            titleText.setText(getString(StringRes.reportDoctorTitle));
        }else{
            // For any other type the target is the user_id extra. submitReport sends it in the
            // doctor_id field.
            userId=getIntent().getExtras().getString("user_id");
            titleText.setText(getString(StringRes.reportUserTitle));
        }

        progressLayout.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.VISIBLE);

        submitLayout.setOnClickListener(v -> {
            MeetDocApplication.disableViewTemporarily(submitLayout);
            // reportId is set only by tapping a row. An empty id means nothing was chosen, and no
            // request is made.
            if(reportId.equals("")) {
                MeetDocApplication.showToast(ReportActivity.this,getString(StringRes.selectReportMessage));
            }
            else {
                // Kept in a field because both submitReport listeners dismiss it.
                progressDialog = MeetDocApplication.createMessageDialog(ReportActivity.this, getString(StringRes.loadingMessage));
                progressDialog.show();
                submitReport();
            }
        });

        backButton.setOnClickListener(v -> onBackClick(v));

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        reportList.setLayoutManager(layoutManager);
        // Cleared before the fetch because fetchReports only appends.
        reports.clear();
        fetchReports(type);
        // Attached right after the request is queued. The response listener calls
        // notifyDataSetChanged on reportAdapter, so the adapter must exist before a response is
        // handled.
        reportAdapter = new ReportAdapter(this, reports);
        reportList.setAdapter(reportAdapter);
    }

    public class ReportAdapter extends RecyclerView.Adapter {
        ArrayList reports;
        private Context context;
        /**
         * -1 means no row is chosen. Only the row at this position shows the selected icon.
         */
        int selectedPosition = -1;

        public ReportAdapter(Context context, ArrayList reports) {
            this.context = context;
            this.reports = reports;
        }

        @Override
        public int getItemCount() {
            return reports.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ReportViewHolder) {
                ReportViewHolder vHolder = (ReportViewHolder) holder;
                HashMap<String, String> hashMap;
                try {
                    hashMap = (HashMap) reports.get(position);
                    vHolder.reportName.setText(hashMap.get("report_name"));
                    // Each bind sets the icon explicitly, so a recycled holder never keeps the
                    // icon of the row it showed before.
                    vHolder.radioIcon.setImageResource(position == selectedPosition ? DrawableIds.selectedIcon : DrawableIds.unselectedIcon);
                } catch (NullPointerException | NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.itemReport, parent, false);
            return new ReportViewHolder(view);
        }

        public class ReportViewHolder extends RecyclerView.ViewHolder {
            TextView reportName;
            ImageView radioIcon;

            RelativeLayout itemLayout;

            public ReportViewHolder(View itemView) {
                super(itemView);

                reportName = itemView.findViewById(ViewIds.reportName);
                radioIcon = itemView.findViewById(ViewIds.reportRadio);
                itemLayout = itemView.findViewById(ViewIds.mainLayout);

                radioIcon.setVisibility(View.VISIBLE);

               itemLayout.setOnClickListener(v -> onItemClick(v));
               radioIcon.setOnClickListener(v -> onIconClick(v));
            }

            private void onIconClick(View v) {
                // Tapping the radio icon only disables it briefly. It does not change the
                // selection; only a click on the row layout does.
                MeetDocApplication.disableViewTemporarily(radioIcon);
            }

            private void onItemClick(View v) {
                MeetDocApplication.disableViewTemporarily(itemLayout);
                // Ignores taps while the adapter has no position for this holder, as during a data
                // change.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // Tapping the already selected row does nothing. A new selection writes the
                // activity's reportId and rebinds all rows, so the previously chosen row's icon
                // goes back to unselected.
                if (getAdapterPosition() != selectedPosition) {
                    selectedPosition = getAdapterPosition();
                    reportId =((HashMap<String, String>) reports.get(getAdapterPosition())).get("report_id");
                    notifyDataSetChanged();
                }
            }
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Sends the chosen report_id for doctorId. The screen closes after any server response,
     * unless an error message dialog is shown on it. On a network error it stays open, so the
     * user can submit again.
     */
    private void submitReport() {
        Request<String> getRequest = new StringRequest(Request.Method.POST, "https://clinic.example/japi/reportDoctor",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before parsing, so the dialog closes whatever the body holds.
                        progressDialog.dismiss();

                        JSONObject jsonObject = null;
                        AppLog.debug("response", "response==" + response);
                        try {
                            // A body that is not JSON leaves jsonObject null, and it is still
                            // passed to JsonUtils.getString below.
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("true")) {
                            MeetDocApplication.showToast(getApplicationContext(), JsonUtils.getString(jsonObject, "message"));
                        } else if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("error")) {
                            // If a message dialog is already showing, no new one is made. Control
                            // then falls through to finish, and the screen closes.
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                MeetDocApplication.showMessageDialog(ReportActivity.this,
                                        JsonUtils.getString(jsonObject, "message"));
                                return;
                            }
                        } else {
                            MeetDocApplication.showToast(getApplicationContext(), JsonUtils.getString(jsonObject, "message"));
                        }

                        // Reached for a true status, for any status other than error, and for an
                        // error status while a dialog is already showing.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Login Error", "Error: " + error.getMessage());
                // The screen stays open after a network error, and reportId keeps its value, so
                // submit can be tapped again.
                progressDialog.dismiss();
                ToastUtil.makeText(ReportActivity.this, getResources().
                        getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();

                SharedPreferences pref = getSharedPreferences("LangPref",MODE_PRIVATE);
                String languageCode = pref.getString("language_code", "en");

                // user_id comes from the session. doctor_id is the reported doctor for type
                // "list", else the reported user.
                params.put("user_id", SessionManager.getUserId());
                params.put("report_id", reportId);
                params.put("doctor_id", type.equals("list") ? doctorId : userId);
                params.put("language",languageCode);

                Log.d(tag, "getParams: " + params);

                return params;
            }
        };
        // With zero retries a timed-out submission is not resent automatically. The user resubmits
        // through the button.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(getRequest);
    }
}
