/*
 * Lets a host mark one or more selected calendar dates of a listing as available at a chosen
 * price, or as blocked, and posts the change to the server. onCreate takes the listing map and the
 * selected date maps from the intent, fetches the base price for the current currency, builds a
 * price hint from the dates' custom prices and pre-ticks the available or blocked option from the
 * dates' statuses. The option handlers set the shared status field, which saveCalendarStatus reads
 * when Volley builds its form parameters. Saving is allowed only for an empty price or one at
 * least equal to the fetched base price. A parsed save response clears the shared lists and closes
 * the screen.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.AppConfig;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarStatusActivity extends BaseActivity {
    ImageView backButton;
    TextView listingTitleView, priceLabelView;
    EditText priceInput;
    EditText noteInput;
    /**
     * Listing fields are read as String values under list_id, price and duration_type.
     */
    HashMap listing;
    /**
     * Minimum allowed price; stays 0 until fetchBasePrice gets a "true" response.
     */
    int basePrice;
    RelativeLayout availableOption, blockedOption, saveOption, extraOption;
    CheckBox availableCheck, blockedCheck;
    LinearLayout detailsLayout;
    Dialog progressDialog;
    /**
     * Maps for the chosen dates, each with date (epoch millis as a String), price and status keys.
     */
    ArrayList selectedDates = new ArrayList();
    /**
     * Built in onCreate before blocked dates are removed, so it is sent with every selected date.
     */
    JSONArray datesJson;
    ArrayList remainingDates = new ArrayList();
    /**
     * One of available, blocked or default; this is the value sent as the status parameter.
     */
    String status = "available";
    String logTag = "CalendarStatusActivity";
    String priceHint = "";
    /**
     * Becomes true once an available date is seen in onCreate, so blocked dates found after it no
     * longer re-tick the blocked option.
     */
    Boolean priceChanged = false;
    /**
     * Custom date prices below and above the listing price, sorted numerically to build the price
     * hint.
     */
    ArrayList lowerPrices = new ArrayList();
    ArrayList higherPrices = new ArrayList();
    TextView headerView, basePriceView;

    private void saveCalendarStatus() {
        Request stringRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/php/changecalendarstatus", new Response.Listener() {
            public void handleResponse(String response) {

                Log.d(logTag, "onResponse: " + response);
                // The dialog is dismissed before parsing, so a malformed body still removes the
                // loading dialog.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Status "true" needs no message; "error" shows a dialog unless one is already
                    // on screen; any other status shows the message as a toast.
                    if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("true")) {
                    } else if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(CalendarStatusActivity.this, JsonUtils.getString(jsonObject, "message"));
                        }
                    } else {
                        MeetDocApplication.showToast(getApplicationContext(), JsonUtils.getString(jsonObject, "message"));
                    }

                    // Every parsed reply, whether it succeeded or not, clears the shared
                    // collections and closes the screen; only a JSON failure keeps the screen
                    // open.
                    lowerPrices.clear();
                    higherPrices.clear();
                    listing.clear();
                    selectedDates.clear();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    MeetDocApplication.showToast(getApplicationContext(), getString(R.string.something_went_wrong_text));
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                MeetDocApplication.showToast(getApplicationContext(), getString(R.string.noserver_connection_toast));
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
                params.put("user_id", SessionManager.getUserId());
                params.put("list_id", (String) listing.get("list_id"));
                params.put(AppConfig.KEY_DATES, String.valueOf(datesJson));
                // A typed price equal to the listing price is sent as "default", and this also
                // rewrites the status field itself. For example, with listing price "100", input
                // "100" sends status default and price 100, while input "120" keeps available or
                // blocked and sends price 120.
                if (!CalendarStatusActivity.this.priceInput.getText().toString().equals("")) {
                    if (CalendarStatusActivity.this.priceInput.getText().toString()
                            .equals(listing.get("price"))) {
                        status = "default";
                    }
                    params.put("status", status);
                    params.put("price", CalendarStatusActivity.this.priceInput.getText().toString());
                } else {
                    // With no typed price, blocked dates are sent at price "0", and everything
                    // else falls back to default at the listing price.
                    if (status.equals("blocked")) {
                        params.put("status", status);
                        params.put("price", "0");
                    } else {
                        params.put("status", "default");
                        params.put("price", (String) listing.get("price"));

                    }

                }

                // The note is added only when its field is not empty.
                if (!CalendarStatusActivity.this.noteInput.getText().toString().equals("")) {
                    params.put(AppConfig.KEY_NOTE, CalendarStatusActivity.this.noteInput.getText().toString());
                }
                Log.d(logTag, "params==" + params);
                return params;
            }
        };
        // 20-second timeout, no retries, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0F
        ));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);

    }
    private void fetchBasePrice(String from, String currency) {
        // The loading dialog opens here and closes on either response path below.
        progressDialog.show();
        Request stringRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/php/baseprice", new Response.Listener() {
            public void handleResponse(String response) {
                try {
                    Log.d(logTag, "getBasePrice: " + response);

                    progressDialog.dismiss();

                    JSONObject jsonObject = new JSONObject(response);

                    if (JsonUtils.getString(jsonObject, "status").equalsIgnoreCase("true")) {
                        // A non-numeric price throws NumberFormatException, which is caught below,
                        // leaving basePrice unchanged and the label not updated.
                        basePrice = Integer.parseInt(JsonUtils.getString(jsonObject, "price"));
                        // currency is the symbol passed by onCreate, while from is sent as
                        // currency_code.
                        basePriceView.setText(getString(R.string.base_price) + ": " + currency + " " + JsonUtils.getString(jsonObject, "price"));


                    }
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("Login Error", "Error: " + error.getMessage());
                progressDialog.dismiss();
                MeetDocApplication.showToast(getApplicationContext(), getString(R.string.noserver_connection_toast));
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

                params.put("currency_code", from);
                Log.d(logTag, "getBasePrice: " + from);

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0F
        ));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);

    }

    /**
     * Keeps the two options mutually exclusive: ticking available unticks blocked and shows the
     * price and note details.
     */
    private void selectAvailable(View view) {
        MeetDocApplication.disableViewTemporarily(availableOption);
        status = "available";
        availableCheck.setChecked(true);
        if (blockedCheck.isChecked()) {
            blockedCheck.setChecked(false);
        }
        detailsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Choosing blocked hides the details section; both its checkbox and its row are briefly
     * disabled.
     */
    private void selectBlocked(View view) {
        MeetDocApplication.disableViewTemporarily(blockedCheck);
        MeetDocApplication.disableViewTemporarily(blockedOption);
        status = "blocked";
        blockedCheck.setChecked(true);
        if (availableCheck.isChecked()) {
            availableCheck.setChecked(false);
        }
        detailsLayout.setVisibility(View.GONE);
    }

    /**
     * Only briefly disables the checkbox; status is not changed here.
     */
    private void toggleAvailableCheck(View view) {
        MeetDocApplication.disableViewTemporarily(availableCheck);
    }

    private void onSaveClicked(View view) {
        MeetDocApplication.disableViewTemporarily(saveOption);
        // Example: with base price 50, an empty input or any value of 50 and above saves, while 40
        // shows the below-base-price toast and sends nothing.
        if (priceInput.getText().toString()
                .equalsIgnoreCase("") || Integer
                .parseInt(priceInput.getText().toString()) >= basePrice) {
            progressDialog.show();
            saveCalendarStatus();
        } else {
            MeetDocApplication
                    .showToast(this, getString(R.string.price) + " " + getString(R.string.below_base_price));
        }
    }

    /**
     * Clears the shared lists and the listing map before closing, as the save path does.
     */
    private void onBackClicked(View view) {
        MeetDocApplication.disableViewTemporarily(backButton);
        lowerPrices.clear();
        higherPrices.clear();
        listing.clear();
        selectedDates.clear();
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the clearing still runs within the same call.
        super.onBackPressed();
        lowerPrices.clear();
        higherPrices.clear();
        listing.clear();
        selectedDates.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the app's handler as the process-wide default for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_calendar_status);

        // Later lines read price and duration_type from this map.
        listing = (HashMap) getIntent().getSerializableExtra("listings");

        if (getIntent().getSerializableExtra(AppConfig.CALENDAR_KEY) != null) {
            // Replaces the empty default list only when the extra exists; otherwise no dates are
            // selected.
            selectedDates = (ArrayList) getIntent().getSerializableExtra(AppConfig.CALENDAR_KEY);
        }

        datesJson = new JSONArray(selectedDates);

        backButton = findViewById(R.id.backButton);
        noteInput = findViewById(R.id.noteInput);
        listingTitleView = findViewById(R.id.listingTitleView);
        priceLabelView = findViewById(R.id.priceLabelView);
        priceInput = findViewById(R.id.priceInput);
        headerView = findViewById(R.id.headerView);
        availableOption = findViewById(R.id.availableOption);
        blockedOption = findViewById(R.id.blockedOption);
        saveOption = findViewById(R.id.saveOption);
        availableCheck = findViewById(R.id.availableCheck);
        blockedCheck = findViewById(R.id.blockedCheck);
        extraOption = findViewById(R.id.extraOption);
        detailsLayout = findViewById(R.id.detailslayout);
        basePriceView = findViewById(R.id.basePriceView);
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.loading));


        // Currency code and symbol come from static fields of HostCalendarFragment.
        headerView.setText("(" + HostCalendarFragment.currencyCode + " " + HostCalendarFragment.currencySymbol + ")");
        fetchBasePrice(HostCalendarFragment.currencyCode, HostCalendarFragment.currencySymbol);

        MeetDocApplication.hideKeyboard(this, findViewById(R.id.contentLayout));

        // One date shows its "date" millis formatted as "dd MMM"; two or more show a count; none
        // shows no title.
        listingTitleView.setText(selectedDates.size() >= 2 ? selectedDates.size() + " " + getString(R.string.dates) :
                selectedDates.isEmpty() ? "" : MeetDocApplication.formatLocal(Long.parseLong((String) ((HashMap) selectedDates.get(0)).get("date")), "dd MMM"));
        priceLabelView.setText(getString(R.string.price) + " " +
                MeetDocApplication.localizeValue(this, (String) listing.get("duration_type"), "duration_type"));

        // Dates whose price string equals the listing price are skipped; the others go to
        // lowerPrices or higherPrices by integer comparison. For example, listing price 100 with
        // dates at 80, 100 and 120 gives lower [80] and higher [120].
        if (!selectedDates.isEmpty()) {
            for (int i = 0; i < selectedDates.size(); i++) {
                if (!((String) ((HashMap) selectedDates.get(i)).get("price"))
                        .equals(listing.get("price"))) {
                    if (Integer.parseInt((String) listing.get("price")) > Integer
                            .parseInt((String) ((HashMap) selectedDates.get(i)).get("price"))) {
                        lowerPrices.add(((String) ((HashMap) selectedDates.get(i)).get("price")));
                    } else {
                        higherPrices.add(((String) ((HashMap) selectedDates.get(i)).get("price")));
                    }

                }
            }
        }

        if (!lowerPrices.isEmpty()) {
            // Prices are sorted by numeric value, so "90" sorts before "100".
            Collections.sort(lowerPrices, (a, b) -> Integer.compare(Integer.parseInt((String) a), Integer.parseInt((String) b)));
        }
        if (!higherPrices.isEmpty()) {
            Collections.sort(higherPrices, (a, b) -> Integer.compare(Integer.parseInt((String) a), Integer.parseInt((String) b)));
        }

        // Hint shows the range of custom prices relative to the listing price
        priceHint = (String) (selectedDates.size() > 1 ? !lowerPrices.isEmpty() && !higherPrices.isEmpty() ?
                lowerPrices.get(0) + " - " + higherPrices.get(higherPrices.size() - 1) :

                !lowerPrices.isEmpty() && higherPrices.isEmpty() ?
                        lowerPrices.get(0) + " - " + listing.get("price") : lowerPrices.isEmpty() && !higherPrices.isEmpty() ?
                                listing.get("price") + " - " + higherPrices.get(higherPrices.size() - 1)
                                : listing.get("price") : !lowerPrices.isEmpty() ? lowerPrices.get(0) : !higherPrices.isEmpty() ?
                higherPrices.get(0) : listing.get("price"));

        // With several dates, the hint runs from lowest to highest and uses the listing price for
        // a missing side: the example above gives "80 - 120", and only an 80 date would give "80 -
        // 100". One date shows its own custom price, and no custom prices show the listing price
        // alone.
        priceInput.setHint(priceHint);

        // Blocked dates are removed from the shared list; any available date switches the form to "available"
        if (selectedDates.size() > 0) {
            // remainingDates is the same list object, so removing from it shrinks selectedDates
            // and moves the next date into index i; that is why i is not advanced after a removal.
            remainingDates = selectedDates;
            int i = 0;
            while (i < selectedDates.size()) {

                if (((String) ((HashMap) selectedDates.get(i)).get(AppConfig.KEY_STATUS)).equals("blocked")) {

                    // Trace for statuses blocked, available, blocked: the first ticks blocked, the
                    // second ticks available and sets priceChanged, and the third leaves available
                    // ticked. Both blocked entries are removed and the details section ends
                    // hidden.
                    if (!priceChanged) {
                        blockedCheck.setChecked(true);
                        availableCheck.setChecked(false);
                    }
                    detailsLayout.setVisibility(View.GONE);
                    remainingDates.remove(i);
                    continue;
                }

                availableCheck.setChecked(true);
                blockedCheck.setChecked(false);
                priceChanged = true;
                i++;
            }
            // The status follows the ticked option.
            status = blockedCheck.isChecked() ? "blocked" : "available";
        }

        backButton.setVisibility(View.VISIBLE);


        CalendarStatusActivity activity = this;

        backButton.setOnClickListener(v -> activity.onBackClicked(v));

        availableOption.setOnClickListener(v -> {
            activity.selectAvailable(v);
        }
        );

        blockedOption.setOnClickListener(v -> {
                    activity.selectBlocked(v);
                }
        );

        availableCheck.setOnClickListener(v -> {
            activity.toggleAvailableCheck(v);

        });

        saveOption.setOnClickListener(v -> {
            activity.onSaveClicked(v);
        }

        );

    }
}
