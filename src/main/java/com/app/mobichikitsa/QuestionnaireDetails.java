/*
 * Shows a read-only view of one filled-in medical questionnaire. onCreate reads the ids, patient
 * name, date and time from the launching intent, binds the views, makes every yes/no radio button
 * unclickable and then calls fetchQuestionnaire. That method posts the ids to the
 * questionnaire-detail endpoint on a queue owned by this activity. Its listener stores the form
 * fields, fills the header lines from the intent values, checks one radio button per question and
 * hides each detail text that is empty or belongs to a no answer. onDestroy stops the queue.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.parse.AppConstants;
import app.parse.JsonUtils;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireDetails extends androidx.appcompat.app.AppCompatActivity {

    ImageView backButton;

    TextView titleView;

    TextView dateView, timeView, patientNameView, illnessView, symptomsView, symptomStartView;

    RadioButton worseYesButton, worseNoButton, historyYesButton, historyNoButton, mjYesButton, mjNoButton, allergyYesButton, allergyNoButton;

    TextView illnessHistoryView, mjIllnessView, allergyView;

    /**
     * The ids start as empty strings, but readIntentExtras overwrites them with getStringExtra
     * results, which are null for any extra the intent lacks.
     */
    String userId = "", doctorId = "", questionnaireId = "", questionnaireDate, questionnaireTime, patientName = "", attendantId = "", createdDate = "", updatedDate = "";
    /**
     * Filled from the response's form_data object; each is-flag holds "1" for a yes answer and any
     * other value reads as no.
     */
    String illness, symptoms, symptomStart, isWorse, isHistory, illnessHistoryText, isMjIllness, mjIllnessText,
            isAllergy, allergyText;

    String appointmentId = "";

    /**
     * Built by fetchQuestionnaire and kept so onDestroy can stop it; onDestroy checks for null in
     * case it was never created.
     */
    private RequestQueue requestQueue;

    private void fetchQuestionnaire() {
        // A POST whose form body comes from getParams; the listener fills the views when the
        // response is delivered.
        StringRequest detailRequest = new StringRequest(Request.Method.POST, "https://api.healthapp.example/japi/getQuestionnaireDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String detailResponse) {
                try {
                    JSONObject json = new JSONObject(detailResponse);
                    String status = JsonUtils.getString(json, "status");
                    // A status other than "true" is only logged, leaving every field and view as
                    // laid out.
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject obj = json.getJSONObject("result");
                        Log.d("Response", obj.toString());
                        attendantId = JsonUtils.getString(obj, "attendant_id");
                        createdDate = JsonUtils.getString(obj, "created_date");
                        updatedDate = JsonUtils.getString(obj, "updated_date");

                        // form_data must be a nested JSON object; if it is missing or of another
                        // type, getJSONObject throws before any view is written and the catch
                        // shows the generic error.
                        JSONObject dataObj = obj.getJSONObject("form_data");
                        Log.e("QuestionnaireDataObject", dataObj.toString());

                        illness = JsonUtils.getString(dataObj, "illness");
                        symptoms = JsonUtils.getString(dataObj, "symptoms");
                        symptomStart = JsonUtils.getString(dataObj, "symptom_start");
                        isWorse = JsonUtils.getString(dataObj, "is_worse");
                        isHistory = JsonUtils.getString(dataObj, "is_history");
                        illnessHistoryText = JsonUtils.getString(dataObj, "illness_history_txt");
                        isMjIllness = JsonUtils.getString(dataObj, "is_mj_illness");
                        mjIllnessText = JsonUtils.getString(dataObj, "mj_illness_txt");
                        isAllergy = JsonUtils.getString(dataObj, "is_allergy");
                        allergyText = JsonUtils.getString(dataObj, "allergy_txt");
                        Log.e("TEST", illness + " " + symptoms + " " + symptomStart + " " + isWorse + " " + isHistory + " " + illnessHistoryText +
                                " " + isMjIllness + " " + mjIllnessText + " " + isAllergy + " " + allergyText);

                        // The header lines use the intent values rather than the response, so a
                        // value the launching intent omitted shows as "null" through string
                        // concatenation.
                        dateView.setText("Date : " + questionnaireDate);
                        timeView.setText("Time : " + questionnaireTime);
                        patientNameView.setText("Patient Name : " + patientName);

                        illnessView.setText(illness);
                        symptomsView.setText(symptoms);
                        symptomStartView.setText(symptomStart);
                        // Exactly "1", compared without case, checks Yes; "0", an empty string or
                        // any other value checks No.
                        if (isWorse.equalsIgnoreCase("1")) {
                            worseYesButton.setChecked(true);
                        } else {
                            worseNoButton.setChecked(true);
                        }

                        // For a yes answer the detail text shows only when it is non-empty; an
                        // empty text or a no answer sets the view GONE so the layout closes the
                        // gap. The major-illness and allergy questions below follow the same
                        // pattern.
                        if (isHistory.equalsIgnoreCase("1")) {
                            historyYesButton.setChecked(true);
                            if (!illnessHistoryText.equalsIgnoreCase("")) {
                                illnessHistoryView.setText(illnessHistoryText);
                            } else {
                                illnessHistoryView.setVisibility(View.GONE);
                            }
                        } else {
                            historyNoButton.setChecked(true);
                            illnessHistoryView.setVisibility(View.GONE);
                        }

                        if (isMjIllness.equalsIgnoreCase("1")) {
                            mjYesButton.setChecked(true);
                            if (!mjIllnessText.equalsIgnoreCase("")) {
                                mjIllnessView.setText(mjIllnessText);
                            } else {
                                mjIllnessView.setVisibility(View.GONE);
                            }
                        } else {
                            mjNoButton.setChecked(true);
                            mjIllnessView.setVisibility(View.GONE);
                        }

                        if (isAllergy.equalsIgnoreCase("1")) {
                            allergyYesButton.setChecked(true);
                            if (!allergyText.equalsIgnoreCase("")) {
                                allergyView.setText(allergyText);
                            } else {
                                allergyView.setVisibility(View.GONE);
                            }
                        } else {
                            allergyNoButton.setChecked(true);
                            allergyView.setVisibility(View.GONE);
                        }

                    } else {
                        Log.e("List", detailResponse);

                    }

                } catch (JSONException e) {
                    // Only JSONException is caught, raised by a malformed body or a missing result
                    // or form_data object.
                    e.printStackTrace();
                    ToastUtil.makeText(QuestionnaireDetails.this, getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Show Error in UI
                Log.e("Error", error.toString());
                // Network failures, timeouts and error statuses all lead to the same generic
                // message; the views stay empty.
                ToastUtil.makeText(QuestionnaireDetails.this, getResources().getString(StringRes.somethingWentWrong), Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + SessionManager.getToken());
                return header;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the form body, so the fields must already hold
                // the intent values; onCreate runs readIntentExtras before fetchQuestionnaire for
                // that reason.
                Map<String, String> params = new HashMap<>();
                Log.e("TEST", userId + " " + doctorId + " " + questionnaireId);

                params.put("user_id", userId);
                params.put(AppConstants.DOCTOR_ID, doctorId);
                params.put("questionnaire_id", questionnaireId);
                params.put("appointment_id", appointmentId);
                return params;
            }

        };
        // A new queue is created on each call and kept in requestQueue; onCreate makes the only
        // call, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(detailRequest);

    }

    /**
     * Copies the launch extras into the fields that getParams and the header lines read later;
     * each missing extra becomes null.
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        doctorId = intent.getStringExtra(AppConstants.DOCTOR_ID);
        questionnaireId = intent.getStringExtra("questionnaire_id");
        patientName = intent.getStringExtra("patient_name");
        questionnaireDate = intent.getStringExtra("questionnaire_date");
        questionnaireTime = intent.getStringExtra("questionnaire_time");
        appointmentId = intent.getStringExtra("appointment_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the process-wide default handler for uncaught exceptions, bound to this
        // activity, replacing any set earlier.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(QuestionnaireDetails.this));
        setContentView(LayoutRes.questionnaireDetails);


        backButton = (ImageView) findViewById(IdRes.backButton);
        titleView = (TextView) findViewById(IdRes.titleView);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("Questionnaire");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        readIntentExtras();

        dateView = (TextView) findViewById(IdRes.dateView);
        timeView = (TextView) findViewById(IdRes.timeView);
        patientNameView = (TextView) findViewById(IdRes.patientNameView);

        illnessView = (TextView) findViewById(IdRes.illnessView);
        symptomsView = (TextView) findViewById(IdRes.symptomsView);
        symptomStartView = (TextView) findViewById(IdRes.symptomStartView);

        worseYesButton = (RadioButton) findViewById(IdRes.worseYesButton);
        worseNoButton = (RadioButton) findViewById(IdRes.worseNoButton);

        historyYesButton = (RadioButton) findViewById(IdRes.historyYesButton);
        historyNoButton = (RadioButton) findViewById(IdRes.historyNoButton);
        illnessHistoryView = (TextView) findViewById(IdRes.illnessHistoryView);

        mjYesButton = (RadioButton) findViewById(IdRes.mjYesButton);
        mjNoButton = (RadioButton) findViewById(IdRes.mjNoButton);
        mjIllnessView = (TextView) findViewById(IdRes.mjIllnessView);

        allergyYesButton = (RadioButton) findViewById(IdRes.allergyYesButton);
        allergyNoButton = (RadioButton) findViewById(IdRes.allergyNoButton);
        allergyView = (TextView) findViewById(IdRes.allergyView);

        // With clicks disabled the radio buttons only display answers; only the response parser
        // sets their checked state.
        worseYesButton.setClickable(false);
        worseNoButton.setClickable(false);
        historyYesButton.setClickable(false);
        historyNoButton.setClickable(false);
        mjYesButton.setClickable(false);
        mjNoButton.setClickable(false);
        allergyYesButton.setClickable(false);
        allergyNoButton.setClickable(false);

        // Called last so every view field is bound before the response listener writes to them.
        fetchQuestionnaire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stops the cache and network dispatcher threads that Volley.newRequestQueue started
            // for this activity.
            requestQueue.stop();
        }
    }


}
