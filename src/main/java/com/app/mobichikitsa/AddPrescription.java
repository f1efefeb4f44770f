/*
 * Collects one medicine entry for a booking and posts it to the server. The entry is either new or
 * prefilled from a map passed in the intent when wayType is edit. Directions live in the static
 * list MedicineDirectionList.savedDirections. onCreate clears that list, fillFormForEdit appends
 * to it, onActivityResult reads it back after the direction screen returns, and
 * getDirectionIdsJson reads it when saving. validateAndSave checks every field, builds the request
 * map and hands it to savePrescription. That method sends the map with a bearer token and user id,
 * and closes the screen when the server answers status true.
 */
package com.app.mobichikitsa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.util.AppLog;
import util.SessionManager;
import app.util.ToastUtil;
import app.parse.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPrescription extends BaseActivity {
    TextView directionView, saveButton, frequencyView, durationView, titleView, routeView;
    EditText medicineNameInput, drugStrengthInput, instructionInput;
    ImageView backButton;
    Dialog progressDialog;

    ArrayList directionList = new ArrayList<>();
    ArrayList selectedItems = new ArrayList();
    /**
     * Record passed in as the data extra. It supplies booking_id for every save and, in edit mode,
     * the stored field values and prescription_id.
     */
    HashMap prescriptionData = new HashMap<>();

    /**
     * Both start empty. An empty frequencyId blocks saving, and an empty wayType means a new
     * entry, since only "edit" in any case triggers prefilling.
     */
    String frequencyId = "", wayType = "";
    String LOG_TAG = "AddPrescription";

    /**
     * Static flag set to true after a successful save. This class never sets it back to false.
     */
    public static boolean prescriptionSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.activity_add_prescription);
        directionView = (TextView) findViewById(R.id.direction);
        frequencyView = (TextView) findViewById(R.id.frequency);
        medicineNameInput = (EditText) findViewById(R.id.medicineName);
        durationView = (TextView) findViewById(R.id.duration);
        drugStrengthInput = (EditText) findViewById(R.id.drugStrength);
        routeView = (TextView) findViewById(R.id.route);
        instructionInput = (EditText) findViewById(R.id.instruction);

        titleView = (TextView) findViewById(R.id.title);
        saveButton = (TextView) findViewById(R.id.save);
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        titleView.setText(getResources().getString(R.string.addmedicine));

        // The direction list is static and outlives this screen, so it is emptied before
        // fillFormForEdit appends to it. Without this, directions from an earlier form would be
        // saved with this one.
        MedicineDirectionList.savedDirections.clear();

        Log.e("LangCheck","-"+ Locale.getDefault().getLanguage());

// Check language and set arrow direction
        if (MeetDocApplication.isArabicLocale(this)) {
            backButton.setRotation(180);
        } else {
            backButton.setRotation(0);
        }

        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.updating));
        // validateAndSave reads booking_id from this map even for a new entry, so the extra is
        // needed in both modes.
        prescriptionData = (HashMap) getIntent().getSerializableExtra("data");

        if (getIntent().hasExtra("wayType")) {
            wayType = getIntent().getStringExtra("wayType");
        }

        if (wayType.equalsIgnoreCase("edit")) {
            fillFormForEdit();
        }

        frequencyView.setOnClickListener(v -> {
            Intent intent = new Intent(AddPrescription.this, FrequencyList.class);
            intent.putExtra("frequency_id", frequencyId);
            // Request code 2 is matched in onActivityResult to take the chosen frequency.
            startActivityForResult(intent, 2);
        });

        directionView.setOnClickListener(v -> openDirectionList(v));

        saveButton.setOnClickListener(v -> {
            validateAndSave(v);
        });

        backButton.setOnClickListener(v -> onBackClicked(v));

        // Each text field passes through the shared unsupported-character filter and is capped at
        // 250 characters. The instruction field is capped at 500.
        medicineNameInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(250)});
        drugStrengthInput.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(250)});
        durationView.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(250)});
        routeView.setFilters(new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(250)});
        instructionInput.setFilters((new InputFilter[]{MeetDocApplication.unsupportedCharFilter, new InputFilter.LengthFilter(500)}));

    }

    private void savePrescription(HashMap params) {

        // Dismissed in both the success and the error listener, so every finished request leaves
        // the dialog closed.
        progressDialog.show();
        Request request = new StringRequest(Request.Method.POST, "https://api.example/japi/php/saveprescription", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();

                try {

                    JSONObject jobj = new JSONObject(s);

                    // A status other than "true" or "error" leaves the screen open and shows no
                    // message.
                    if (JsonUtils.getString(jobj, "status").equalsIgnoreCase("true")) {
                        prescriptionSaved = true;
                        ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.prescription_svd_successfully), Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (JsonUtils.getString(jobj, "status").equalsIgnoreCase("error")) {
                        // A message dialog is shown only when the shared dialog is absent or not
                        // showing, so replies do not stack dialogs.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.showMessageDialog(AddPrescription.this, JsonUtils.getString(jobj, "message"));
                        }
                    }


                } catch (JSONException e) {
                    // A reply that is not JSON is only printed, and the form stays as it was.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AppLog.debug("Login Error", "Error: " + error.getMessage());
                // Network failures and timeouts land here and show a generic no-server toast.
                MeetDocApplication.showToast(AddPrescription.this, getString(R.string.noserver_connection_toast));
            }
        }) {

            @Override
            public Map getHeaders() {
                Map headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                // user_id is added to the same map that validateAndSave built. put replaces the
                // key, so calling getParams more than once still sends a single user_id.
                params.put("user_id", SessionManager.getUserId());
                return params;
            }
        };
        // 20000 ms timeout with 0 retries, so a slow or failed request is sent once and not
        // resent.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    private void openDirectionList(View v) {
        Intent intent = new Intent(AddPrescription.this, MedicineDirectionList.class);
        // Request code 3. onActivityResult does not read data from this result; it reads the
        // selection from the static list instead.
        startActivityForResult(intent, 3);

    }

    private void validateAndSave(View v) {
        String medicineName = medicineNameInput.getText().toString().trim();
        String drugStrength = drugStrengthInput.getText().toString().trim();
        String duration = durationView.getText().toString().trim();
        String route = routeView.getText().toString().trim();
        String instructionText = instructionInput.getText().toString().trim();

        // All seven values must be present, including a chosen frequency and at least one
        // direction. Text is trimmed first, so spaces alone fail.
        if (medicineName.isEmpty() || drugStrength.isEmpty() || frequencyId.isEmpty() || duration.isEmpty() || route.isEmpty() || MedicineDirectionList.savedDirections.size() == 0 || instructionText.isEmpty()) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.fill_all_fields), Toast.LENGTH_LONG).show();
            return;
        }


        else if (instructionText.length() < 5) {
            ToastUtil.makeText(getApplicationContext(), getResources().getString(R.string.min_5_characters), Toast.LENGTH_LONG).show();
            return;
        }


        HashMap params = new HashMap<>();
        params.put("booking_id", (String) prescriptionData.get("booking_id"));
        params.put("medicine_name", medicineName);
        params.put("drug_strength", drugStrength);
        params.put("frequency", frequencyId);
        params.put("duration", duration);
        params.put("route", route);
        // Directions are sent as a JSON array string of ids, not as their labels.
        params.put("direction", getDirectionIdsJson());

        params.put("instruction", instructionText);
        // prescription_id is sent only when the passed map holds it.
        if (prescriptionData.containsKey("prescription_id")) {
            params.put("prescription_id", (String) prescriptionData.get("prescription_id"));
        }

        Log.e("Addprescrip para","-"+params);

        savePrescription(params);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }


    /**
     * Collects the id of each saved direction in list order. Ids 2 and 5 give ["2","5"], and an
     * empty list gives [].
     */
    public String getDirectionIdsJson() {
        ArrayList idList = new ArrayList<>();

        for (int i = 0; i < MedicineDirectionList.savedDirections.size(); i++) {
            HashMap item = (HashMap) MedicineDirectionList.savedDirections.get(i);
            idList.add((String) item.get("id"));
        }

        return new JSONArray(idList).toString(); // returns JSON array string
    }

    public void fillFormForEdit() {
        // The casts require these map values to be strings. A missing key gives null, which
        // setText shows as empty text.
        medicineNameInput.setText((CharSequence) prescriptionData.get("medicine_name"));
        drugStrengthInput.setText((CharSequence) prescriptionData.get("drug_strength"));
       frequencyView.setText(MeetDocApplication.getFrequencyLabel(AddPrescription.this,(String) prescriptionData.get("frequency")));
        durationView.setText((CharSequence) prescriptionData.get("duration"));
        routeView.setText((CharSequence) prescriptionData.get("route"));
        // The raw stored direction is shown first. It is replaced by labels below only when it
        // parses as a JSON array.
        directionView.setText((CharSequence) prescriptionData.get("direction"));
        instructionInput.setText((CharSequence) prescriptionData.get("instruction"));
        frequencyId = (String) prescriptionData.get("frequency");


        Log.e("detailDirection", "-" + (String) prescriptionData.get("direction"));

        // An empty stored direction skips parsing and leaves the list empty, so the user must pick
        // directions before saving.
        if (!((String) prescriptionData.get("direction")).equalsIgnoreCase("")) {
            try {
                // If the string is not a valid array, the catch ignores the error. The raw text
                // stays on screen, and savedDirections keeps any entries added before the failure.
                JSONArray detailDirectionLists = new JSONArray((String) prescriptionData.get("direction"));

                String directionList = "";

                for (int dD = 0; dD < detailDirectionLists.length(); dD++) {
                    HashMap map = new HashMap<>();
                    // Each array element becomes an id string, and its label is looked up from
                    // that id. For ids 1 and 3 the list gets two maps, and the view shows the
                    // label for 1, a comma and a space, then the label for 3.
                    map.put("id", "" + detailDirectionLists.get(dD));
                    map.put("name", MeetDocApplication.getMealTimingLabel(AddPrescription.this,"" + detailDirectionLists.get(dD)));
                    MedicineDirectionList.savedDirections.add(map);

                    directionList += dD == detailDirectionLists.length() - 1 ? MeetDocApplication.getMealTimingLabel(AddPrescription.this,"" + detailDirectionLists.get(dD)) : MeetDocApplication.getMealTimingLabel(AddPrescription.this,"" + detailDirectionLists.get(dD)) + ", ";

                }

                directionView.setText(directionList);
            } catch (Exception e) {

            }


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unknown results match neither branch and leave the current values.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            String directionList = "";

            // Names are rebuilt from the static list the direction screen left. They are joined
            // with a comma and a space, and the last one gets no separator.
            for (int dL = 0; dL < MedicineDirectionList.savedDirections.size(); dL++) {

                directionList += dL == MedicineDirectionList.savedDirections.size() - 1 ?
                        (String) ((HashMap) MedicineDirectionList.savedDirections.get(dL)).get("name") :
                        (String) ((HashMap) MedicineDirectionList.savedDirections.get(dL)).get("name") + ", ";
            }

            directionView.setText(directionList);
            Log.e("directionParam", "-" + directionList);

        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            // The frequency screen returns its choice as id and name extras. The id is what gets
            // sent, and the name only labels the view.
            frequencyId = data.getStringExtra("id");
            String frequencyName = data.getStringExtra("name");
            frequencyView.setText(frequencyName);

            Log.e("freqParam", "-" + frequencyId);


        }
    }


}
