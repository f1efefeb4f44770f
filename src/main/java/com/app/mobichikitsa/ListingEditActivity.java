/*
 * Lets the user change one group of listing details, picked by the type extra, and save it to the
 * server. onCreate resolves which listing map to edit from the status extra, then showFields
 * reveals and fills only the inputs for that type. Save runs validateAndSave, which gathers the
 * visible values into a parameter map and rejects empty ones. saveListing then posts them with the
 * listing id. Only after the server accepts does updateListing copy the values back into the
 * listing map and tick the wizard checklist, and the screen closes.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one detail of a listing from the ListSpaceStepTwo checklist, chosen by the "type" extra:
 * "title" or "summary" (one text), "currency" (a currency from "data" and the price) or "address"
 * (a country from "data" and the address lines). "status" and "position" pick the listing as the
 * other wizard steps do. Saves through createlisting, then ticks the checklist row and closes.
 */
public class ListingEditActivity extends BaseActivity {

    TextView headerText, saveButton;
    EditText textInput, priceInput, hourPriceInput, streetInput, aptInput, cityInput, stateInput, zipcodeInput;
    Spinner choiceSpinner;
    /**
     * type and status come straight from the intent extras and steer every branch below.
     */
    String type = "", status = "";
    /**
     * Index into MyListingsFragment.listings; defaults to 0 when the extra is absent.
     */
    int position;
    /** The currency or country options, each a map with id and code or name. */
    ArrayList options = new ArrayList();
    /**
     * Holds the map being edited; after onCreate it can be the very object stored in
     * MyListingsFragment.listings or ListSpaceStepTwo.addListingMap, so changes here show on those
     * screens.
     */
    HashMap listing = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_listing_edit);

        headerText = findViewById(R.id.edit_header_text);
        textInput = findViewById(R.id.edit_text_input);
        choiceSpinner = findViewById(R.id.edit_choice_spinner);
        priceInput = findViewById(R.id.edit_price_input);
        hourPriceInput = findViewById(R.id.edit_hour_price_input);
        streetInput = findViewById(R.id.edit_street_input);
        aptInput = findViewById(R.id.edit_apt_input);
        cityInput = findViewById(R.id.edit_city_input);
        stateInput = findViewById(R.id.edit_state_input);
        zipcodeInput = findViewById(R.id.edit_zipcode_input);
        saveButton = findViewById(R.id.edit_save_button);

        type = getIntent().getStringExtra("type");
        status = getIntent().getStringExtra("status");
        position = getIntent().getIntExtra("position", 0);
        // Without a data extra the options list stays empty, leaving the spinner with no entries.
        if (getIntent().getSerializableExtra("data") != null) {
            options = (ArrayList) getIntent().getSerializableExtra("data");
        }
        // Existing listings, incomplete or completed, are taken from the loaded list at position;
        // a new one uses the wizard's map. Any other status keeps the empty map, so every field
        // starts blank.
        if (MyListingsFragment.listings.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
            listing = MyListingsFragment.listings.get(position);
        } else if (status.equalsIgnoreCase("add")) {
            listing = ListSpaceStepTwo.addListingMap;
        }

        showFields();
        saveButton.setOnClickListener(view -> validateAndSave());
    }

    private String value(String key) {
        // Missing keys read as an empty string, so the inputs and the id comparison in showOptions
        // never get null from here.
        return listing.get(key) == null ? "" : (String) listing.get(key);
    }

    /** Shows only the fields of this type, filled from the listing. */
    private void showFields() {
        if (type.equals("title") || type.equals("summary")) {
            // title and summary share one input but read different keys: list_name and
            // description.
            headerText.setText(type.equals("title") ? R.string.listing_edit_title : R.string.listing_edit_summary);
            textInput.setVisibility(View.VISIBLE);
            textInput.setText(value(type.equals("title") ? "list_name" : "description"));
        } else if (type.equals("currency")) {
            headerText.setText(R.string.listing_edit_currency);
            showOptions("code", "currency_id");
            String duration = value("duration_type");
            // A nightly or daily listing needs the price, an hourly or daily one the hour price.
            priceInput.setVisibility(duration.equals("perhour") ? View.GONE : View.VISIBLE);
            hourPriceInput.setVisibility(duration.equals("perhour") || duration.equals("perday") ? View.VISIBLE : View.GONE);
            priceInput.setText(value("price"));
            hourPriceInput.setText(value("hour_price"));
        } else if (type.equals("address")) {
            headerText.setText(R.string.listing_edit_address);
            showOptions("name", "country_id");
            // All five address lines show, but only the apartment line may be left empty when
            // saving.
            for (EditText field : new EditText[] {streetInput, aptInput, cityInput, stateInput, zipcodeInput}) {
                field.setVisibility(View.VISIBLE);
            }
            streetInput.setText(value("street_address"));
            aptInput.setText(value("apt_address"));
            cityInput.setText(value("city"));
            stateInput.setText(value("state"));
            zipcodeInput.setText(value("zipcode"));
        }
    }

    /** Fills the spinner with each option's label, selecting the listing's current choice. */
    private void showOptions(String labelKey, String idKey) {
        ArrayList<String> labels = new ArrayList<>();
        int selected = 0;
        // The loop keeps the last option whose id matches; with no match, index 0 is selected.
        // Example: options with ids 3, 7 and 9 and a currency_id of 7 select position 1.
        for (int i = 0; i < options.size(); i++) {
            HashMap option = (HashMap) options.get(i);
            labels.add((String) option.get(labelKey));
            if (option.get("id").equals(value(idKey))) {
                selected = i;
            }
        }
        choiceSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
        choiceSpinner.setSelection(selected);
        choiceSpinner.setVisibility(View.VISIBLE);
    }

    private HashMap chosenOption() {
        int i = choiceSpinner.getSelectedItemPosition();
        // A spinner with nothing selected returns a negative position, which yields an empty map,
        // so the id sent is null and validation rejects it.
        return i >= 0 && i < options.size() ? (HashMap) options.get(i) : new HashMap();
    }

    private static String text(EditText field) {
        // Hidden fields count as empty, so a value left in a hidden input is never read.
        return field.getVisibility() == View.VISIBLE ? field.getText().toString().trim() : "";
    }

    private void validateAndSave() {
        // Briefly disables Save against repeated taps during validation.
        MeetDocApplication.disableViewTemporarily(saveButton);
        HashMap params = new HashMap();
        if (type.equals("title") || type.equals("summary")) {
            // The summary is sent as list_des, though the listing stores it as description;
            // updateListing copies it across.
            params.put(type.equals("title") ? "list_name" : "list_des", text(textInput));
        } else if (type.equals("currency")) {
            params.put("currency_id", chosenOption().get("id"));
            // Only the prices the duration type showed are sent, so an hourly listing never sends
            // price.
            if (priceInput.getVisibility() == View.VISIBLE) {
                params.put("price", text(priceInput));
            }
            if (hourPriceInput.getVisibility() == View.VISIBLE) {
                params.put("hour_price", text(hourPriceInput));
            }
        } else if (type.equals("address")) {
            params.put("country_id", chosenOption().get("id"));
            params.put("street_address", text(streetInput));
            params.put("apt_address", text(aptInput));
            params.put("city", text(cityInput));
            params.put("state", text(stateInput));
            params.put("zipcode", text(zipcodeInput));
        }
        // Every shown field but the apartment line is required.
        for (Object key : params.keySet()) {
            if (!key.equals("apt_address") && (params.get(key) == null || ((String) params.get(key)).isEmpty())) {
                MeetDocApplication.showToast(this, getString(type.equals("currency") ? R.string.please_enter_price : R.string.please_fill_all_details));
                return;
            }
        }
        saveListing(params);
    }

    private void saveListing(final HashMap fields) {
        // Disabled for the whole request; each listener enables it again.
        saveButton.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, "https://listings.example/japi/php/createlisting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppLog.debug("createlisting", "res=" + response);
                saveButton.setEnabled(true);
                try {
                    JSONObject json = new JSONObject(response);
                    // A false status shows the server's message and keeps the screen open, so no
                    // local change is made.
                    if (!JsonUtils.getString(json, "status").equalsIgnoreCase("true")) {
                        MeetDocApplication.showToast(ListingEditActivity.this, JsonUtils.getString(json, "message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MeetDocApplication.showToast(ListingEditActivity.this, getString(R.string.something_went_wrong_text));
                    return;
                }
                // The local map and checklist change only after the server accepts the save,
                // keeping them in step with what was stored.
                updateListing(fields);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.error("createlisting", "Error: " + error.getMessage());
                saveButton.setEnabled(true);
                MeetDocApplication.showToast(ListingEditActivity.this, getString(R.string.noserver_connection_toast));
            }
        }) {
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", SessionManager.getUserId());
                params.put("list_id", value("list_id"));
                // The edited fields are added after user_id and list_id; none of their keys
                // collide with these two.
                params.putAll(fields);
                return params;
            }
        };
        // 20 second timeout with no retries, so a slow save is not posted twice.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    /** Copies the saved values into the listing under its own keys and ticks the checklist row. */
    private void updateListing(HashMap fields) {
        // Saved keys are copied as sent, so list_name, price, city and the like replace the
        // listing's values directly.
        listing.putAll(fields);
        if (fields.containsKey("list_des")) {
            listing.put("description", fields.get("list_des"));
        }
        if (type.equals("currency")) {
            // The spinner still holds the saved choice, so its code and symbol are stored
            // alongside the sent currency_id.
            listing.put("currency_code", chosenOption().get("code"));
            listing.put("currency_symbol", chosenOption().get("symbol"));
        } else if (type.equals("address")) {
            listing.put("country_name", chosenOption().get("name"));
        }
        // As in the other steps, an already completed listing keeps its ticks as they are.
        if (status.equalsIgnoreCase("completed")) {
            return;
        }
        if (type.equals("title")) {
            ListSpaceStepTwo.nameCheck.setChecked(true);
        } else if (type.equals("summary")) {
            ListSpaceStepTwo.descriptionCheck.setChecked(true);
        } else if (type.equals("currency")) {
            ListSpaceStepTwo.priceCheck.setChecked(true);
        } else {
            ListSpaceStepTwo.addressCheck.setChecked(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters this activity's network receiver whenever it leaves the foreground.
        MeetDocApplication.unregisterNetworkReceiver(this);
    }
}
