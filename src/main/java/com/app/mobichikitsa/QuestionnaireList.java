/*
 * Lists a patient's questionnaires from the server and opens one in QuestionnaireDetails when a
 * row is tapped. onCreate reads the intent extras and sets up a two-option spinner. Each selection
 * sets filterType and calls fetchQuestionnaires, whose response refills the shared questionnaires
 * list and builds a fresh adapter over it. Rows show updated_date as converted by convertDateTime,
 * which writes its result into the questionnaireDate and questionnaireTime fields, so every caller
 * reads those fields right after calling it. The request queue is created on the first fetch and
 * is cancelled and stopped in onDestroy.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.parse.AppConfig;
import app.parse.JsonUtils;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireList extends AppCompatActivity {

    RecyclerView recyclerView;
    QuestionnaireAdapter adapter;
    ImageView backButton;
    TextView titleText, emptyText;
    /**
     * Output of convertDateTime. Each call overwrites both, so they hold the values of the most
     * recently converted row, not of any particular row.
     */
    String questionnaireDate, questionnaireTime;

    /**
     * Set from intent extras in readIntentExtras. getStringExtra returns null for a missing extra,
     * so these can become null despite the empty defaults. filterType changes only in the spinner
     * listener and stays empty until a selection is made.
     */
    String bookingId = "", doctorId = "", patientId = "", userName = "",extraId="", filterType="";
    /**
     * Each entry is a HashMap of strings keyed by the server field names. The response listener
     * clears and refills this same list object, and every QuestionnaireAdapter is built over it.
     */
    ArrayList questionnaires = new ArrayList();
    Spinner typeSpinner;
    RequestQueue requestQueue;


    /**
     * Posts the current filterType to getQuestionnaireList and rebuilds the rows from the "result"
     * array. Each call reuses one request queue and cancels the previous pending fetch.
     */
    private void fetchQuestionnaires() {

        Request<String> getRequest = new StringRequest(Request.Method.POST, "https://clinic.example/japi/getQuestionnaireList",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("Response", response);
                    JSONObject respo = new JSONObject(response);
                    // Only a status of true, in any letter case, touches the list. Any other
                    // status is logged, and the rows on screen stay as they were.
                    if (JsonUtils.getString(respo, "status").equalsIgnoreCase("true")) {

                        // Cleared only after a successful status, so a failed fetch keeps the rows
                        // of the previous filter.
                        questionnaires.clear();

                        JSONArray result = respo.getJSONArray("result");
                        if (result.length() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        else {
                            emptyText.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < result.length(); i++) {
                            // Every field is copied as a string. updated_date must later match the
                            // format convertDateTime expects, or binding this row throws.
                            HashMap questionnaire = new HashMap();
                            JSONObject jsonObject = result.getJSONObject(i);

                            questionnaire.put("user_id", JsonUtils.getString(jsonObject, "user_id"));
                            questionnaire.put(AppConfig.KEY_USER_TYPE, JsonUtils.getString(jsonObject, AppConfig.KEY_USER_TYPE));
                            questionnaire.put("attendant_id", JsonUtils.getString(jsonObject, "attendant_id"));
                            questionnaire.put("created_date", JsonUtils.getString(jsonObject, "created_date"));
                            questionnaire.put("updated_date", JsonUtils.getString(jsonObject, "updated_date"));
                            questionnaire.put("id", JsonUtils.getString(jsonObject, "id"));
                            questionnaire.put("appointment_id", JsonUtils.getString(jsonObject, "appointment_id"));

                            questionnaires.add(questionnaire);

                        }

                        // Builds a new adapter over the refilled list rather than notifying the
                        // old one, so the first successful response is also what attaches the
                        // layout manager.
                        setupRecyclerView();

                    }else {
                        Log.e("List", response);
                    }

                } catch (JSONException e) {
                    // A malformed body only prints the stack trace. Nothing is shown to the user
                    // and emptyText is not updated.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.makeText(QuestionnaireList.this, getResources().
                        getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show();
                Log.e("Error", error.toString());
                // On a network failure the empty message is shown, and any rows from an earlier
                // fetch stay in the list.
                emptyText.setVisibility(View.VISIBLE);
            }
        })
        {

            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {

                Map params = new HashMap();

                params.put("user_id", patientId);
                // The user type sent is always the fixed string "4", whatever type the session
                // holds.
                params.put(AppConfig.KEY_USER_TYPE, "4");

                // Only the two spinner values add a type. For an empty or any other filterType,
                // the request carries just user_id and the user type. For "appointment", bookingId
                // from the intent goes as appointmentId.
                if (filterType.equals("all")) {
                    params.put("type", filterType);
                }
                else if (filterType.equals("appointment")) {
                    params.put("type", filterType);
                    params.put("appointmentId", bookingId);
                }
                Log.e("QUESTIONNAIRE", params.toString());
                return params;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Cancelling before adding means a slow earlier response, for example for "all", cannot
        // arrive later and replace the list for a newer "appointment" selection. cancelAll matches
        // requests by the tag set just below.
        requestQueue.cancelAll(this);
        getRequest.setTag(this);
        requestQueue.add(getRequest);
    }


    private void setupRecyclerView() {
        // Looks up the view and sets a new LinearLayoutManager on every call. The list object is
        // shared between calls; the adapter is not.
        recyclerView = findViewById(ViewIds.questionnaireRecycler);
        adapter = new QuestionnaireAdapter(questionnaires);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    public class QuestionnaireAdapter extends RecyclerView.Adapter {
        private List items;

        public QuestionnaireAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public QuestionnaireViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    LayoutIds.itemQuestionnaire, parent, false);
            return new QuestionnaireViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from onCreateViewHolder, so this cast always succeeds.
            bindItem((QuestionnaireViewHolder) holder, position);
        }

        public class QuestionnaireViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView dateText, timeText;
            ImageView leftIcon, rightIcon;

            public QuestionnaireViewHolder(@NonNull View itemView) {
                super(itemView);

                dateText = itemView.findViewById(ViewIds.dateText);
                timeText = itemView.findViewById(ViewIds.timeText);
                leftIcon = itemView.findViewById(ViewIds.leftIcon);
                rightIcon = itemView.findViewById(ViewIds.rightIcon);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION while the data is changing, and such
                // clicks are ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {

                    Map item = (Map) items.get(position);

                    // Recomputed for the tapped row, because the fields still hold the values of
                    // whichever row was bound last.
                    convertDateTime((String) item.get("updated_date"));

                    String appId = (String) item.get("appointment_id");

                    Intent i = new Intent(QuestionnaireList.this, QuestionnaireDetails.class);
                    i.putExtra("user_id", (String) item.get("user_id"));
                    i.putExtra(AppConfig.KEY_USER_TYPE, (String) item.get(AppConfig.KEY_USER_TYPE));
                    i.putExtra("questionnaire_id", (String) item.get("id"));
                    // QuestionnaireDetails sends this doctor id with its request.
                    i.putExtra(app.parse.AppConstants.DOCTOR_ID, doctorId);
                    i.putExtra("patient_name", userName);
                    i.putExtra("questionnaire_date", questionnaireDate);
                    i.putExtra("questionnaire_time", questionnaireTime);
                    i.putExtra("appointment_id", appId);
                    startActivity(i);

                }
            }
        }

        public void bindItem(QuestionnaireViewHolder vHolder, int position) {
            Map item = (Map) items.get(position);
            String dateInput = (String) item.get("updated_date");

            // Writes the shared fields, which are read straight below before any other row can
            // overwrite them.
            convertDateTime(dateInput);

            // Get converted values
            String date = questionnaireDate;
            String time = questionnaireTime;

            vHolder.dateText.setText(date);
            vHolder.timeText.setText(time);
        }
    }


    // Parses "yyyy-MM-ddTHH:mm:ss", shifts it by +05:30 and stores the resulting date and time strings
    private void convertDateTime(String dateInput) {
        // The input needs a "T" between date and time, a three-part dash date and a three-part
        // colon time. Anything else throws ArrayIndexOutOfBoundsException or
        // NumberFormatException, and a null input throws NullPointerException. Fractional seconds
        // after a dot are dropped.
        String[] dateAndTime = dateInput.split("T");
        String dateStr = dateAndTime[0];
        String timeStr = dateAndTime[1].split("\\.")[0];

        String[] dateParts = dateStr.split("-");
        int year = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]);
        int day = Integer.parseInt(dateParts[2]);

        String[] timeParts = timeStr.split(":");
        int hour = Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);
        int second = Integer.parseInt(timeParts[2]);

        // Example: 20:45:10 gives minute 75 and hour 25. The minute carry makes these 15 and 26,
        // and the hour carry below gives 02:15:10 with the day one higher.
        int newMinute = minute + 30;
        int newHour = hour + 5;

        if (newMinute >= 60) {
            newMinute -= 60;
            newHour += 1;
        }
        // At most one day is carried: hour is below 24 and the shift adds at most 6, so newHour is
        // at most 29 here.
        if (newHour >= 24) {
            newHour -= 24;
            day += 1;
        }

        // February gets 29 days in years divisible by 4 but not by 100, and in years divisible by
        // 400.
        int[] daysInMonth = {31,
                (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0) ? 29 : 28,
                31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        // Only a one-day overflow is handled. For example, day 32 in month 12 becomes day 1 of
        // month 1, and year goes up by one.
        if (day > daysInMonth[month - 1]) { // Use month-1 for zero-based array
            day = 1;
            month++;
            if (month > 12) {
                month = 1;
                year++;
            }
        }

        // Date is written day first as dd-MM-yyyy and time as HH:mm:ss, each field zero-padded.
        questionnaireDate = String.format("%02d-%02d-%04d", day, month, year);
        questionnaireTime = String.format("%02d:%02d:%02d", newHour, newMinute, second);
    }


    /**
     * Must run before setupSpinner, because a spinner selection starts a fetch that reads
     * patientId and bookingId.
     */
    public void readIntentExtras() {
        bookingId = getIntent().getStringExtra("booking_id");
        doctorId = getIntent().getStringExtra("doctor_id");
        patientId = getIntent().getStringExtra("patient_id");
        userName = getIntent().getStringExtra("user_name");
    }


    public void setupSpinner(){

        // The listener maps these labels to the lowercase filter values. Its else branch returns
        // without fetching for any other label.
        final String[] options = {"All", "Appointment"};

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                LayoutIds.spinnerItem, options);
        typeSpinner.setAdapter(adapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = options[position];
                if (selected.equals("All")) {
                    filterType = "all";
                }
                else if (selected.equals("Appointment")) {
                    filterType = "appointment";
                }
                else {
                    return;
                }
                // This listener is the only caller of fetchQuestionnaires, so no list loads until
                // the spinner reports a selection.
                fetchQuestionnaires();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing selected
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions with one built around
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        this.setContentView(LayoutIds.activityQuestionnaireList);

        backButton = findViewById(ViewIds.backButton);
        titleText = findViewById(ViewIds.toolbarTitle);
        emptyText = findViewById(ViewIds.noQuestionnaireText);

        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Questionnaire List");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        typeSpinner = findViewById(ViewIds.typeSpinner);

        // Extras are read before the spinner gets its listener, so the first fetch already has the
        // ids.
        readIntentExtras();
        setupSpinner();

        Log.e("usetype", SessionManager.getUserType());
    }

    @Override
    protected void onDestroy() {
        // Cancelling the tagged requests keeps their listeners from touching views of the
        // destroyed activity. stop then halts the queue. The null check covers a screen closed
        // before any fetch.
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
