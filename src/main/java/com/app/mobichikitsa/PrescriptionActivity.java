/*
 * Shows the prescriptions of one booking as a list that starts with a header row, loads them from
 * the server with an authorized POST request, and lets doctors add, edit and delete entries while
 * users can print them. onCreate takes the booking map from the "data" extra, and
 * fetchPrescriptions then fills two pieces of shared state: the prescriptions list and the header
 * fields in bookingData. The adapter reads both, putting the header at position 0 and each
 * prescription one position later. Add and edit open AddPrescription with bookingData, and
 * onResume fetches again when AddPrescription.prescriptionSaved is set. Printing turns the list
 * into an HTML table, loads it into an off-screen WebView, and sends it to the PrintManager once
 * the page has loaded.
 */
package com.app.mobichikitsa;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.external.RoundedImageView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw ArrayList and HashMap state below is read through unchecked casts to String and HashMap,
 * and the suppressed warnings cover those casts.
 */
@SuppressWarnings({"unchecked", "rawtypes", "ResultOfMethodCallIgnored"})
public class PrescriptionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultUncaughtExceptionHandler is static, so this replaces the process-wide handler
        // for every thread, not only for this screen, each time the activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(PrescriptionActivity.this));
        setContentView(LayoutRes.activity_prescription);
        getWindow().setStatusBarColor(getResources().getColor(ColorRes.status_bar));


        recyclerView = findViewById(IdRes.prescription_list);
        backButton = findViewById(IdRes.back_button);
        titleView = findViewById(IdRes.title_text);
        addButton = findViewById(IdRes.add_button);
        searchField = findViewById(IdRes.search_field);
        refreshLayout = findViewById(IdRes.swipe_refresh);
        emptyLayout = findViewById(IdRes.empty_layout);
        subtitleView = findViewById(IdRes.empty_text);
        printButton = findViewById(IdRes.print_button);


        // Search is never used on this screen. The print button stays hidden until
        // fetchPrescriptions finds rows for a "user" session.
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        searchField.setVisibility(View.GONE);
        printButton.setVisibility(View.GONE);


        titleView.setText(getString(StringRes.prescription_title));
        addButton.setText(getString(StringRes.add_prescription));
        subtitleView.setText(getResources().getString(StringRes.empty_prescriptions));
        // With pull-to-refresh disabled, the list is reloaded only by onResume after a save in
        // AddPrescription.
        refreshLayout.setEnabled(false);

        printButton.setImageResource(DrawableRes.ic_print);
        printButton.setVisibility(View.GONE);

        // This replaces the field's initial empty map with the caller's map. fetchPrescriptions
        // later reads "booking_id" from it and writes the header fields into this same map, so the
        // header and the server request share one object.
        bookingData = (HashMap) getIntent().getSerializableExtra("data");

        // A 180 degree turn points the back arrow the other way for the right-to-left Arabic
        // layout.
        backButton.setRotation(MeetDocApplication.isArabicLocale(PrescriptionActivity.this) ? 180 : 0);
        Log.e("LangCheck", "-" + Locale.getDefault().getLanguage());

        progressDialog = MeetDocApplication.createMessageDialog(PrescriptionActivity.this, getString(StringRes.loading_message));
        // The adapter keeps a reference to this same list rather than a copy. Every add, remove or
        // clear on prescriptions is shown once notifyDataSetChanged is called.
        adapter = new PrescriptionAdapter(PrescriptionActivity.this, prescriptions);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // The request completes asynchronously. Volley delivers its callbacks on the main thread,
        // so the handlers below can touch views directly.
        fetchPrescriptions();

        backButton.setOnClickListener(this::onFinishClicked);
        addButton.setOnClickListener(this::openAddPrescription);
        printButton.setOnClickListener(this::onPrintClicked);
        // The user type is compared without regard to case. Only doctors get the add button, and
        // the adapter uses the same check for each row's edit/delete menu.
        if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }




    }

    // id is the server id of the row and pos is its index in prescriptions, which is the adapter
    // position minus one. The progress dialog stays up until either the response or the error
    // callback dismisses it.
    private void deletePrescription(String id, int pos) {
        progressDialog.show();
        Request request = new StringRequest(Request.Method.POST, "https://clinic.example/japi/php/deleteprescription", new Response.Listener<String>() {


            public void handleResponse(String response) {
                progressDialog.dismiss();

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The status is compared as the text "true". Any status other than "true" or
                    // "error" only dismisses the dialog and changes nothing else.
                    if (JsonUtils.getString(jsonObj, "status").equalsIgnoreCase("true")) {
                        ToastUtil.makeText(getApplicationContext(), getResources().getString(StringRes.prescription_deleted), Toast.LENGTH_SHORT).show();
                        // Because pos is an int, this calls ArrayList.remove(int) and removes by
                        // index, not by object. Tapping delete on adapter position 3 passes pos 2
                        // and drops the third prescription.
                        prescriptions.remove(pos);
                        adapter.notifyDataSetChanged();
                        // Once the last row is removed, getItemCount returns 0, so the header row
                        // disappears along with the items and only the empty layout remains.
                        if (prescriptions.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (JsonUtils.getString(jsonObj, "status").equalsIgnoreCase("error")) {
                        // The condition comes down to "no shared dialog, or it is not showing", so
                        // a second error does not stack another dialog on top of one already open.
                        if (MeetDocApplication.dialog == null || (MeetDocApplication.dialog != null && !MeetDocApplication.dialog.isShowing())) {
                            MeetDocApplication.showMessageDialog(PrescriptionActivity.this, JsonUtils.getString(jsonObj, "message"));
                        }
                    }
                } catch (JSONException e) {
                    // The body was not valid JSON, or a field access threw. The dialog was already
                    // dismissed at the top of the handler.
                    ToastUtil.makeText(PrescriptionActivity.this, getResources().getString(StringRes.request_failed), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // This runs on timeout or network failure. The dialog must be dismissed here as
                // well, or it would stay on screen.
                progressDialog.dismiss();
                ToastUtil.makeText(PrescriptionActivity.this, getResources().getString(StringRes.request_failed), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The bearer token is read from the session each time the request is built, so a
                // token refreshed in the session is picked up.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getUserId());
                params.put("id", id);
                // The language code comes from the "LangPref" preferences under "language_code"
                // and falls back to "en" when it is unset.
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                return params;
            }
        };
        // The timeout is 20 seconds with zero retries, so the delete POST is sent once. The
        // backoff multiplier of 1 has no effect when there are no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // Adding request to volley request queue
        MeetDocApplication.getInstance().addRequestChecked(request);
    }


    // This holds the print WebView while its page loads. It is cleared in onPageFinished once the
    // print adapter has been handed over.
    private WebView printWebView;

    // The print adapter is built from the already-loaded WebView and submitted with default print
    // attributes. The job name is the localized string followed by " Document". The returned
    // PrintJob is turned into a string only for logging.
    private void sendToPrinter(WebView webView) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(StringRes.print_job_name) + " Document";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        String strJobP = printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build()) + "";
        Log.e("printJob", "-" + strJobP);
    }

    // A WebView that is never attached to the layout renders the table. Printing has to wait for
    // onPageFinished, because the print adapter needs the rendered content, so this method only
    // builds the HTML and starts the load.
    private void printPrescription() {
        WebView webView = new WebView(PrescriptionActivity.this);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself instead of handing it to
                // another app.
                return false;
            }

            public void onPageFinished(WebView view, String url) {
                Log.i(tag, "page finished loading " + url);

                sendToPrinter(view);
                printWebView = null;
            }
        });
        // The header cells use localized column titles in the same order as the row cells below:
        // medicine, strength, frequency, duration, route, direction.
        StringBuilder html = new StringBuilder();
        html.append(" <table  style='font-size:20px;text-align:left'>\n" +
                "  <tr>\n" +
                "    <th style='padding:5px'>" + getResources().getString(StringRes.medicine_name) + "</th>\n" +
                "    <th style='padding:5px'>" + getResources().getString(StringRes.drug_strength) + "</th>\n" +
                "    <th style='padding:5px'>" + getResources().getString(StringRes.frequency) + "</th>\n" +
                "    <th style='padding:5px'>" + getResources().getString(StringRes.duration) + "</th>\n" +
                "    <th style='padding:5px'>" + getResources().getString(StringRes.route) + "</th>\n" +
                "    <th style='padding:5px'>" + getResources().getString(StringRes.direction) + "</th>\n" +
                "  </tr>\n");
        for (int i = 0; i < prescriptions.size(); i++) {
            // "direction" always holds JSON array text, because fetchPrescriptions stores
            // jsonarray.toString(). An absent direction is stored as "[]", which parses to zero
            // elements and leaves medicalDir empty. Each element is passed through
            // getMealTimingLabel and the labels are joined with commas and no spaces, so two
            // elements give "a,b". A parse error is swallowed, leaving the cell empty or holding
            // the labels built so far.
            String medicalDir = "";

            if (!((String) ((HashMap) prescriptions.get(i)).get("direction")).equalsIgnoreCase("")) {
                try {
                    JSONArray jsonArray = null;

                    jsonArray = new JSONArray(((String) ((HashMap) prescriptions.get(i)).get("direction")));

                    for (int j = 0; j < jsonArray.length(); j++) {
                        if (j == jsonArray.length() - 1) {
                            medicalDir = medicalDir + MeetDocApplication.getMealTimingLabel(PrescriptionActivity.this, jsonArray.get(j) + "");
                        } else {
                            medicalDir = medicalDir + MeetDocApplication.getMealTimingLabel(PrescriptionActivity.this, jsonArray.get(j) + "") + ",";
                        }
                    }
                } catch (Exception e) {
                }
            }
            // The frequency code is passed to getFrequencyLabel only when it is not empty.
            // Otherwise the cell stays empty.
            String frequency = "";
            if (!((String) ((HashMap) prescriptions.get(i)).get("frequency")).equalsIgnoreCase("")) {
                frequency = MeetDocApplication.getFrequencyLabel(PrescriptionActivity.this, (String) ((HashMap) prescriptions.get(i)).get("frequency"));

            }
            // Cell values are escaped so that data from the server cannot inject markup
            html.append("  <tr>\n" +
                    "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(((HashMap) prescriptions.get(i)).get("medicine_name"))) + "</td>\n" +
                    "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(((HashMap) prescriptions.get(i)).get("drug_strength"))) + "</td>\n" +
                    "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(frequency)) + "</td>\n" +
                    "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(((HashMap) prescriptions.get(i)).get("duration"))) + "</td>\n" +
                    "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(((HashMap) prescriptions.get(i)).get("route"))) + "</td>\n" +
                    "    <td style='padding:5px'>" + TextUtils.htmlEncode(String.valueOf(medicalDir)) + "</td>\n" +
                    "  </tr>");
        }
        html.append("</table>");
        // The base URL is null and the table is loaded as UTF-8 HTML. Loading is asynchronous, and
        // the WebViewClient above continues the work in onPageFinished.
        webView.loadDataWithBaseURL(null, html.toString(), "text/HTML", "UTF-8", null);

        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        printWebView = webView;
    }


    // Each element is a HashMap with the keys id, medicine_name, drug_strength, frequency,
    // duration, route, direction (JSON array text) and instruction. Index i here is adapter
    // position i + 1.
    ArrayList prescriptions = new ArrayList();
    // This map holds the caller's booking fields, the header fields written by fetchPrescriptions
    // and, after an edit is chosen, the fields of that row. The whole map is passed to
    // AddPrescription.
    HashMap bookingData = new HashMap();

    String tag = "PrescriptionActivity";

    /**
     * Fetches prescription list data from server
     */

    private void fetchPrescriptions() {

        // Rows from "results" are appended to prescriptions and the list is never cleared here, so
        // a caller that fetches again must clear the list first, as onResume does, or every row
        // would appear twice.
        Request request = new StringRequest(Request.Method.POST, "https://clinic.example/japi/getPrescription", new Response.Listener<String>() {


            public void handleResponse(String response) {
                try {
                    Log.d(tag, "onResponse: prescription list " + response);
                    JSONObject jsonObj = new JSONObject(response);
                    if (JsonUtils.getString(jsonObj, "status").equalsIgnoreCase("true")) {
                        // "reservation" is optional. Each header field copied from it falls back
                        // to an empty string when absent. The header binding calls
                        // equalsIgnoreCase on slot_type and user_image, so those keys need values
                        // before the header is bound.
                        if (jsonObj.has("reservation")) {
                            JSONObject obj = jsonObj.getJSONObject("reservation");
                            bookingData.put("user_name", obj.has("firstname") ? obj.getString("firstname") : "");
                            bookingData.put("user_image", obj.has("profile_image") ? obj.getString("profile_image") : "");
                            bookingData.put("address", obj.has("address") ? obj.getString("address") : "");
                            bookingData.put("slot_type", obj.has("slot_type") ? obj.getString("slot_type") : "");
                        }
                        // getJSONArray throws when "results" is missing, and that ends in the
                        // catch block's toast.
                        JSONArray jsonarray = jsonObj.getJSONArray("results");
                        for (int i = 0; i < jsonarray.length(); i++) {

                            HashMap prescriptionDetails = new HashMap();
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            prescriptionDetails.put("id", JsonUtils.getString(jsonobject, "id"));
                            prescriptionDetails.put("medicine_name", JsonUtils.getString(jsonobject, "medicine_name"));
                            prescriptionDetails.put("drug_strength", JsonUtils.getString(jsonobject, "drug_strength"));
                            prescriptionDetails.put("frequency", JsonUtils.getString(jsonobject, "frequency"));
                            prescriptionDetails.put("duration", JsonUtils.getString(jsonobject, "duration"));
                            prescriptionDetails.put("route", JsonUtils.getString(jsonobject, "route"));

                            JSONArray jsonarray_direction;
                            // A missing "direction" is stored as "[]" rather than an empty string,
                            // so the display and print code always get parseable array text.
                            jsonarray_direction = jsonobject.has("direction") ? jsonobject.getJSONArray("direction") : new JSONArray();
                            prescriptionDetails.put("direction", jsonarray_direction.toString());
                            prescriptionDetails.put("instruction", JsonUtils.getString(jsonobject, "instruction"));

                            prescriptions.add(prescriptionDetails);

                        }
                        // The adapter is notified once after the loop rather than once per added
                        // row.
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // The print button is shown only when there are rows and the session type
                        // is "user". Doctors never see it.
                        if (prescriptions.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            printButton.setVisibility(View.GONE);
                        } else {
                            if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                                printButton.setVisibility(View.VISIBLE);


                            } else {
                                printButton.setVisibility(View.GONE);
                            }
                            emptyLayout.setVisibility(View.GONE);
                        }
                    } else if (JsonUtils.getString(jsonObj, "status").equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || (MeetDocApplication.dialog != null && !MeetDocApplication.dialog.isShowing())) {
                            MeetDocApplication.showMessageDialog(PrescriptionActivity.this, JsonUtils.getString(jsonObj, "message"));
                        }
                    } else {
                        // For any other status the list is hidden and the empty layout is shown,
                        // without a message.
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    ToastUtil.makeText(PrescriptionActivity.this, getResources().getString(StringRes.request_failed), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }

            @Override
            public void onResponse(String response) {

                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.makeText(PrescriptionActivity.this, getResources().getString(StringRes.request_failed), Toast.LENGTH_SHORT).show();
                AppLog.debug("Error", "Error: " + volleyError.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionManager.getUserId());
                // booking_id comes from the map passed in the intent. getParams is called when
                // Volley builds the request body, so it reads the value at send time.
                params.put("booking_id", (String) bookingData.get("booking_id"));
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Log.e("getpres param", "-" + params);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        // Adding request to volley request queue
        MeetDocApplication.getInstance().addRequestChecked(request);
    }


    /**
     * Start the add prescription page
     */

    private void openAddPrescription(View v) {
        // The current bookingData is passed without a "wayType" extra. The edit path sets wayType
        // to "edit", and that extra is what tells the two launches apart.
        Intent i = new Intent(PrescriptionActivity.this, AddPrescription.class);
        i.putExtra("data", bookingData);
        startActivity(i);

    }

    // Only the superclass is called. Both launches of AddPrescription use startActivity, so the
    // list refresh happens in onResume instead.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * This will check the storage permissions and print the prescription
     */

    private void onPrintClicked(View view) {
        // On API 29 (Q) and later the check is for READ_EXTERNAL_STORAGE, and below that for
        // WRITE_EXTERNAL_STORAGE. When the permission is granted, printing starts at once.
        // Otherwise it continues in onRequestPermissionsResult under request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int permission = ContextCompat.checkSelfPermission(PrescriptionActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        100
                );
            } else {
                printPrescription();
            }

        } else {
            int permission = ContextCompat.checkSelfPermission(PrescriptionActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100
                );
            } else {
                printPrescription();
            }

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 100 is handled. Printing runs when the first result is granted, and
        // each denied permission is then checked to see whether the system will still prompt for
        // it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestpermission resul", "-" + requestCode + " permi" + permissions.length + " st " + (permissions.length > 0 ? permissions[0] : ""));
        if (requestCode == 100) {
            // grantResults can be empty when the permission request is interrupted, so its length
            // is checked before indexing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                printPrescription();
            }

            // declined limits the settings snackbar to one per callback, even when several
            // permissions are denied.
            boolean declined = false;
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Right after a denial, a false rationale result is taken to mean the system
                    // will no longer show the prompt, so the user is sent to the app settings
                    // instead.
                    boolean isSet = ActivityCompat.shouldShowRequestPermissionRationale(
                            this, permission);
                    Log.e("requestpermission resul", "-boolean " + isSet + " st " + permission);
                    if (!isSet) {
                        if (!declined) {
                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                            "You have previously declined this permission.\n" +
                                                    "You must approve this permission in Storage in the app settings on your device.",
                                            Snackbar.LENGTH_LONG
                                    )
                                    .setAction("Settings", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // This opens the app details settings screen for the
                                            // literal package name, which has to match the
                                            // application id to reach this app's page.
                                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + "com.app.mobichikitsa")));
                                        }
                                    });
                            // Raising the maximum lines to 5 lets the long two-sentence message
                            // wrap instead of being cut at the snackbar's default line limit.
                            TextView textView = (TextView) snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                            textView.setMaxLines(5);
                            snackbar.show();

                            declined = true;
                        }
                    } else {
                        if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        }
                    }
                }
            }

        }

    }

    // Position 0 is a header built from bookingData. Positions 1 to n show items[position - 1], so
    // every read of items below subtracts one.
    public class PrescriptionAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Context context;

        public PrescriptionAdapter(Context context, ArrayList items) {
            this.items = items;

            this.context = context;
        }

        @Override
        public int getItemCount() {

            // The extra slot is the header. With 3 prescriptions this returns 4 rows, and with
            // none it returns 0, so an empty list shows no header either.
            return items.size() == 0 ? 0 : items.size() + 1;
        }

        /**
         * Returns the type of list view
         */

        @Override
        public int getItemViewType(int position) {

            // Type 0 is the header and type 1 is a prescription row. onCreateViewHolder relies on
            // these being the only two values.
            if (position == 0) {
                return 0;
            } else
                return 1;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.medicineNameView.setText((String) ((HashMap) (items.get(position - 1))).get("medicine_name"));
                itemViewHolder.drugStrengthView.setText((String) ((HashMap) items.get(position - 1)).get("drug_strength"));
                // Unlike the print table, the frequency is passed to getFrequencyLabel even when
                // it is empty.
                String frequency = MeetDocApplication.getFrequencyLabel(PrescriptionAdapter.this.context, (String) ((HashMap) items.get(position - 1)).get("frequency"));
                itemViewHolder.frequencyView.setText(frequency);
                itemViewHolder.durationView.setText((String) ((HashMap) items.get(position - 1)).get("duration"));
                itemViewHolder.routeView.setText((String) ((HashMap) items.get(position - 1)).get("route"));
                // The direction text is turned into comma-joined meal timing labels, as in
                // printPrescription. A parse error is swallowed and leaves directionView as it
                // was.
                if (!((String) ((HashMap) items.get(position - 1)).get("direction")).equalsIgnoreCase("")) {
                    try {
                        JSONArray jsonArray = null;

                        jsonArray = new JSONArray(((String) ((HashMap) items.get(position - 1)).get("direction")));
                        String diectionLbl = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i == jsonArray.length() - 1) {
                                diectionLbl = diectionLbl + MeetDocApplication.getMealTimingLabel(PrescriptionAdapter.this.context, jsonArray.get(i) + "");
                            } else {
                                diectionLbl = diectionLbl + MeetDocApplication.getMealTimingLabel(PrescriptionAdapter.this.context, jsonArray.get(i) + "") + ",";
                            }
                        }
                        Log.e("medicalDir", "-" + diectionLbl);
                        itemViewHolder.directionView.setText(diectionLbl);
                    } catch (Exception e) {
                    }
                }
                itemViewHolder.instructionView.setText((String) ((HashMap) items.get(position - 1)).get("instruction"));
                if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                    itemViewHolder.menuButton.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.menuButton.setVisibility(View.GONE);
                }
                // A new listener is set on every bind and replaces the previous one. It captures
                // the position from this bind, which the edit and delete actions below use as
                // their index.
                itemViewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        PopupMenu popup = new PopupMenu(PrescriptionAdapter.this.context, itemViewHolder.menuButton);
                        popup.getMenuInflater().inflate(ButtonResourceIds.idOne, popup.getMenu());


                        popup.getMenu().getItem(1);

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                // The edit path copies the selected row's fields into the
                                // activity's shared bookingData, so after this the map holds both
                                // booking and row data. It then opens AddPrescription with wayType
                                // "edit".
                                if (item.getItemId() == IdRes.action_edit) {
                                    MeetDocApplication.attachKeyboardDismiss(context, view);
                                    bookingData.put("prescription_id", (String) ((HashMap) items.get(position - 1)).get("id"));
                                    bookingData.put("medicine_name", (String) ((HashMap) items.get(position - 1)).get("medicine_name"));
                                    bookingData.put("drug_strength", (String) ((HashMap) items.get(position - 1)).get("drug_strength"));
                                    bookingData.put("frequency", (String) ((HashMap) items.get(position - 1)).get("frequency"));
                                    bookingData.put("duration", (String) ((HashMap) items.get(position - 1)).get("duration"));
                                    bookingData.put("route", (String) ((HashMap) items.get(position - 1)).get("route"));
                                    bookingData.put("direction", (String) ((HashMap) items.get(position - 1)).get("direction"));
                                    bookingData.put("instruction", (String) ((HashMap) items.get(position - 1)).get("instruction"));

                                    Intent i = new Intent(context, AddPrescription.class);
                                    i.putExtra("data", bookingData);
                                    i.putExtra("wayType", "edit");
                                    startActivity(i);
                                } else if (item.getItemId() == IdRes.action_delete) {
                                    // The row's server id and its list index (position - 1) are
                                    // passed, and deletePrescription removes the same index from
                                    // the list on success.
                                    deletePrescription((String) ((HashMap) items.get(position - 1)).get("id"), position - 1);

                                }


                                // Returning true marks every menu click as handled, including
                                // items that match neither action.
                                return true;
                            }
                        });
                        popup.show();
                    }
                });

            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The name falls back to an empty string when it is absent, and the date view is
                // always hidden.
                headerViewHolder.nameView.setText(bookingData.containsKey("user_name") ? (String) bookingData.get("user_name") : "");
                headerViewHolder.dateView.setVisibility(View.GONE);
                headerViewHolder.addressView.setText((String) bookingData.get("address"));
                // The video layout is hidden for "directvisit" and shown for "videovisit". Any
                // other slot type leaves its visibility unchanged.
                if (((String) bookingData.get("slot_type")).equalsIgnoreCase("directvisit")) {
                    headerViewHolder.videoLayout.setVisibility(View.GONE);
                } else if (((String) bookingData.get("slot_type")).equalsIgnoreCase("videovisit")) {
                    headerViewHolder.videoLayout.setVisibility(View.VISIBLE);
                }
                int placeholder;
                // The drawable returned for the session's user type serves as the placeholder and
                // as the fallback when there is no image.
                placeholder = MeetDocApplication.getUserType(SessionManager.getUserType());
                if (((String) bookingData.get("user_image")).equalsIgnoreCase("")) {
                    headerViewHolder.profileImage.setImageResource(placeholder);
                } else {
                    // Picasso shows the placeholder while loading and again on error, scaling the
                    // image to fill the rounded view with a center crop.
                    Picasso.get()
                            .load((String) bookingData.get("user_image"))
                            .error(placeholder)
                            .placeholder(placeholder)
                            .fit()
                            .centerCrop()
                            .into(headerViewHolder.profileImage);
                }
            }


        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header and row layouts are inflated by type. Null is reached only for a type
            // other than 0 or 1, which getItemViewType never returns.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.item_prescription_header, parent, false);
                return new HeaderViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.item_prescription, parent, false);
                return new ItemViewHolder(view);
            }
            return null;
        }

        /**
         * Holds the header's views, looked up once when the header layout is inflated. The date
         * view is found but hidden on every bind.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView nameView, addressView, dateView;
            RoundedImageView profileImage;
            RelativeLayout videoLayout;

            public HeaderViewHolder(View v) {
                super(v);
                dateView = (TextView) v.findViewById(IdRes.date_text);
                nameView = (TextView) v.findViewById(IdRes.user_name);
                profileImage = (RoundedImageView) v.findViewById(IdRes.user_image);
                addressView = (TextView) v.findViewById(IdRes.user_address);
                videoLayout = (RelativeLayout) v.findViewById(IdRes.video_layout);
            }
        }

        /**
         * Holds each prescription row's views, looked up once when the row is inflated, including
         * the menu button that the bind code shows only to doctors.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            ImageView menuButton;
            TextView medicineNameView, drugStrengthView, routeView, directionView, instructionView, durationView, frequencyView;

            public ItemViewHolder(View v) {
                super(v);


                menuButton = (ImageView) v.findViewById(IdRes.menu_button);
                medicineNameView = v.findViewById(IdRes.medicine_name);
                drugStrengthView = v.findViewById(IdRes.drug_strength);
                routeView = v.findViewById(IdRes.route);
                frequencyView = v.findViewById(IdRes.frequency);
                directionView = v.findViewById(IdRes.direction);
                durationView = v.findViewById(IdRes.duration);
                instructionView = v.findViewById(IdRes.instruction);

            }


            @Override
            public void onClick(View v) {

            }
        }

    }


    // Views looked up in onCreate. refreshLayout stays disabled for the life of the screen.
    ImageView backButton, printButton;
    TextView titleView, addButton, subtitleView;
    EditText searchField;
    RecyclerView recyclerView;
    PrescriptionAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    Dialog progressDialog;
    LinearLayout emptyLayout;
    String defaultText = "";

    // The back button just closes this screen. Nothing is returned to the caller.
    private void onFinishClicked(View view) {
        finish();
    }

    /**
     * If the prescription is added or once it deleted dynamically change the prescription list
     */

    @Override
    protected void onResume() {
        super.onResume();
        // prescriptionSaved is a static flag on AddPrescription. The list is cleared before
        // fetching because fetchPrescriptions appends. The adapter is notified in between so the
        // old rows are not shown while the request is in flight.
        if (AddPrescription.prescriptionSaved) {
            prescriptions.clear();
            adapter.notifyDataSetChanged();
            fetchPrescriptions();
        }
        // The flag is reset on every resume, so a later resume without a new save does not trigger
        // another fetch.
        AddPrescription.prescriptionSaved = false;
    }

}
