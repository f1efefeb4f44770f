/*
 * Shows the prescriptions for one booking and lets a doctor with editing enabled add or edit them.
 * initViews reads the booking, doctor, patient and edit flag from intent extras. loadPrescriptions
 * posts them with the session's user data and the spinner's filter; on success it replaces the
 * prescriptions field, numbers the items and builds a fresh adapter. The adapter reads that field
 * directly instead of keeping its own list, so rows follow whatever list the field holds. Tapping
 * a row's icons opens PrescriptionPdfView for its PDF or PrescriptionAddActivity for editing.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.mobichikitsa.model.GetPrescription;
import com.app.mobichikitsa.model.GetPrescription.Prescription;

import app.parse.AppConfig;

import json.GsonParser;

import places.NetworkUtil;

import util.SessionManager;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PrescriptionListActivity extends BaseActivity {

    ImageView backButton;
    TextView addPrescriptionButton;
    AppCompatTextView titleText;

    LinearLayout emptyLayout;
    TextView emptyText;
    RecyclerView recyclerView;
    Spinner filterSpinner;

    LinearLayoutManager layoutManager;

    /**
     * Filled from intent extras in initViews, where these empty defaults are replaced by whatever
     * getStringExtra returns.
     */
    String bookingId = "";
    String doctorId = "";
    String patientId = "";
    String userName = "";
    /**
     * Empty until the spinner reports a selection, so a load started before that sends an empty
     * filter value.
     */
    String filter = "";
    /**
     * Compared with "true", ignoring case, to decide whether the add button and the per-row edit
     * icons are shown to a doctor.
     */
    String editEnabled = "false";

    public static String logTag = "PrescriptionListActivity";
    /**
     * Holds the most recently created instance of this screen; it is set in onCreate.
     */
    public static PrescriptionListActivity instance;

    /**
     * Read by the adapter through the activity. loadPrescriptions swaps in the server's list
     * object rather than refilling this one.
     */
    ArrayList<Prescription> prescriptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends uncaught exceptions from threads that have no handler of their own to the
        // application's handler for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_prescription_list);

        instance = this;
        // initViews must run first, because setupFilterSpinner uses the filterSpinner view that it
        // looks up.
        initViews();
        setupFilterSpinner();
    }

    /**
     * Reloads each time the screen comes back to the front, so a prescription added or edited in
     * PrescriptionAddActivity appears on return. With no connection nothing is requested and the
     * current rows stay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtil.isConnected(getApplicationContext())) {
            loadPrescriptions();
        }
    }

    public void initViews() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        bookingId = getIntent().getStringExtra("booking_id");
        doctorId = getIntent().getStringExtra("doctor_id");
        patientId = getIntent().getStringExtra("patient_id");
        userName = getIntent().getStringExtra("user_name");
        editEnabled = getIntent().getStringExtra("editPrescription");

        titleText = findViewById(R.id.titleToolbar);
        backButton = findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.Prescription));

        addPrescriptionButton = findViewById(R.id.addPrescriptionButton);

        emptyLayout = findViewById(R.id.emptyLayout);
        emptyText = findViewById(R.id.emptyText);

        recyclerView = findViewById(R.id.recylerView);
        filterSpinner = findViewById(R.id.filterSpinner);

        String apptLabel = getString(R.string.consultations);

        // Patients never get the add button, and doctors get it only when the caller passed
        // editPrescription "true". Any other user type keeps the visibility set in the layout.
        if (SessionManager.getUserType().equalsIgnoreCase("user")) {
            addPrescriptionButton.setVisibility(View.GONE);
        } else if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
            if (editEnabled.equalsIgnoreCase("true")){
                addPrescriptionButton.setVisibility(View.VISIBLE);
            }else {
                addPrescriptionButton.setVisibility(View.GONE);
            }
        }

        addPrescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the same booking, doctor, patient and user extras, with type "add" to
                // mark a new prescription.
                Intent intent = new Intent(getApplicationContext(), PrescriptionAddActivity.class);
                intent.putExtra("booking_id",bookingId);
                intent.putExtra("doctor_id",doctorId);
                intent.putExtra("patient_id",patientId);
                intent.putExtra("user_name",userName);
                intent.putExtra("type","add");
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        prescriptions.clear();
    }

    /**
     * Called only after a successful, non-empty load, and builds a new layout manager and adapter
     * each time. Reversing happens after numbering, so three items numbered 1, 2, 3 appear top to
     * bottom as 3, 2, 1.
     */
    public void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        Collections.reverse(prescriptions);
        PrescriptionAdapter adapter = new PrescriptionAdapter(prescriptions);
        recyclerView.setAdapter(adapter);
    }

    public void setupFilterSpinner() {
        // Position 0 is a prompt. "Filter" and "All" both send "all", and "Appointment" sends
        // "appointment".
        String[] filterOptions = {"Filter", "All", "Appointment"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_filter, filterOptions);
        filterSpinner.setAdapter(adapter);
        // Android normally reports the initial selection once the spinner is laid out, so position
        // 0 starts a load with "all" besides the one from onResume.
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String filterValue = filterOptions[position];
                if (filterValue.equals("All")||filterValue.equals("Filter")) {
                    filter = "all";
                    loadPrescriptions();
                }else if (filterValue.equals("Appointment")){
                    filter = "appointment";
                    loadPrescriptions();
                }
                ToastUtil.makeText(PrescriptionListActivity.this, filter, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Posts the query and then shows either the numbered list or the empty message. Any exception
     * while building the request is only printed, and the screen is left as it was.
     */
    private void loadPrescriptions() {
        try {
            HashMap params = new HashMap();
            // Patients are identified under the key from AppConfig, and every other user type
            // under "user_id".
            if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                params.put(AppConfig.USER_PARAM_KEY, SessionManager.getUserId());
            } else {
                params.put("user_id", SessionManager.getUserId());
            }

            params.put("user_type", SessionManager.getUserType());
            params.put("booking_id", bookingId);
            // The chosen filter ("all" / "appointment") goes with the request.
            params.put("filter", filter);

            // A POST, so the params travel as a form body through getParams.
            Request<String> request = new StringRequest(Request.Method.POST, "https://clinic-api.example/japi/getPrescription", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Going through JSONObject first makes a non-JSON body throw into the
                        // catch below, which shows the empty message.
                        JSONObject jsonObject = new JSONObject(response);
                        GetPrescription getPrescription = new GsonParser().fromJson(jsonObject.toString(), GetPrescription.class);
                        if (getPrescription != null) {
                            // Status is compared as the string "true"; any other value shows the
                            // empty state.
                            if (getPrescription.getStatus().equals("true")) {
                                prescriptions.clear();
                                // The server's list becomes the field. A null list throws at
                                // isEmpty and ends in the catch with the empty state.
                                prescriptions = getPrescription.getPrescription();
                                if (!prescriptions.isEmpty()) {

                                    // Gives each item a 1-based number before setupRecyclerView
                                    // reverses the order; that number becomes the row title.
                                    for (int i = 0; i < prescriptions.size(); i++) {
                                        Prescription prescription = prescriptions.get(i);
                                        prescription.setPosition(i + 1);
                                        prescriptions.set(i, prescription);
                                    }

                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    setupRecyclerView();
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    emptyText.setText("No Prescription Data Found");
                                }
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyText.setText("No Prescription Data Found");
                            }
                            // Skips the fallback below, which is reached only when parsing yields
                            // null.
                            return;
                        }
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("No Prescription Data Found");
                    } catch (Exception e) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("No Prescription Data Found");
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network or HTTP failure looks the same to the user as an empty result.
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("No Prescription Data Found");
                    Log.d(logTag, "onErrorResponse: ");
                }
            }) {
                @Override
                public Map getHeaders() {
                    HashMap hashMap = new HashMap();
                    hashMap.put("Authorization", "Bearer " + SessionManager.getToken());
                    return hashMap;
                }

                @Override
                protected Map getParams() {
                    HashMap hashMap = new HashMap();
                    hashMap.putAll(params);
                    return hashMap;
                }
            };
            // 20-second timeout with zero retries, so the request gets exactly one attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            MeetDocApplication.getInstance().addRequestChecked(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list passed to the constructor is ignored. Every lookup goes through the activity's
     * prescriptions field, so after loadPrescriptions replaces that field the count and rows come
     * from the new list.
     */
    public class PrescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        // Items are read from the activity's list; the passed list is not kept.
        public PrescriptionAdapter(ArrayList<Prescription> list) {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders are made only by onCreateViewHolder below, so this cast matches what it
            // creates.
            bindItem((PrescriptionAdapter.PrescriptionViewHolder) holder, position);
        }

        public void bindItem(PrescriptionViewHolder holder, int position) {
            Prescription prescription = PrescriptionListActivity.this.prescriptions.get(position);

            // Shows the number set during loading, for example the Prescription string followed by
            // " 3".
            holder.titleText.setText(PrescriptionListActivity.this.getResources().getString(R.string.Prescription)+" "+ prescription.getPosition());
            // created is an epoch value, formatted by the application's helper with the pattern
            // "MM/dd/yyyy HH:mm".
            holder.dateText.setText(MeetDocApplication.formatLocal(prescription.getCreated().longValue(), "MM/dd/yyyy HH:mm"));
            // Patients see the doctor-name label followed by the doctor's name; doctors see only
            // the patient-name label.
            if (SessionManager.getUserType().equalsIgnoreCase("user")) {
                holder.doctorLabel.setText(PrescriptionListActivity.this.getResources().getString(R.string.doctor_Name) +" "+ prescription.getDoctorName());
            } else if (SessionManager.getUserType().equalsIgnoreCase("doctor")) {
                holder.doctorLabel.setText(PrescriptionListActivity.this.getResources().getString(R.string.patient_name));
            }

            holder.bookingIdText.setText(prescription.getBookingId());
            holder.doctorNameText.setText(prescription.getDoctorName());
            String patientName = prescription.getPatient().getName();
            holder.patientNameText.setText(patientName);

            // Listeners are set again on every bind, so a recycled holder acts on the prescription
            // now bound to it.
            holder.pdfIcon.setOnClickListener(view -> openPdf(prescription, view));
            // Visibility is set in both branches because a reused holder may still carry the state
            // from its previous item.
            if (SessionManager.getUserType().equalsIgnoreCase("doctor")&&editEnabled.equalsIgnoreCase("true")){
                holder.editIcon.setVisibility(View.VISIBLE);
            }else {
                holder.editIcon.setVisibility(View.GONE);
            }
            holder.editIcon.setOnClickListener(view -> openEdit(prescription, view));
        }

        /**
         * Uses the same extras as the add button, plus type "edit" and the whole model under
         * "prescription_object".
         */
        private void openEdit(Prescription prescription, View view) {
            Intent intent = new Intent(getApplicationContext(), PrescriptionAddActivity.class);
            intent.putExtra("booking_id",bookingId);
            intent.putExtra("doctor_id",doctorId);
            intent.putExtra("patient_id",patientId);
            intent.putExtra("user_name",userName);
            intent.putExtra("type","edit");
            intent.putExtra("prescription_object",prescription);
            startActivity(intent);
        }

        /**
         * Only the prescription id is passed; the viewer downloads the PDF itself.
         */
        private void openPdf(Prescription prescription, View view) {
            Intent intent = new Intent(PrescriptionListActivity.this,PrescriptionPdfView.class);
            intent.putExtra("id",prescription.getId());
            startActivity(intent);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public PrescriptionAdapter.PrescriptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates with the parent for layout params but does not attach, since RecyclerView
            // adds the view itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.prescription_item, viewGroup, false);
            return new PrescriptionAdapter.PrescriptionViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return PrescriptionListActivity.this.prescriptions.size();
        }

        /**
         * Caches the row's views once, so bindItem does not repeat findViewById for every bind.
         */
        public class PrescriptionViewHolder extends RecyclerView.ViewHolder {
            TextView titleText, patientNameText, doctorNameText, bookingIdText;
            TextView dateText, doctorLabel;
            TextView detailText;
            LinearLayout pdfButtonLayout;
            AppCompatImageView pdfIcon;
            AppCompatImageView editIcon;

            public PrescriptionViewHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.titleText);     //Prescription

                doctorLabel = view.findViewById(R.id.doctorLabel);   //Doctor Name/ Patient Name
                dateText = view.findViewById(R.id.dateText);   // Created date
                detailText = view.findViewById(R.id.detailText);   //Details

                bookingIdText = view.findViewById(R.id.bookingid);   //Booking ID
                doctorNameText = view.findViewById(R.id.docname);   //Doctor Name
                patientNameText = view.findViewById(R.id.patientname);   //Patient Name

                pdfButtonLayout = view.findViewById(R.id.pdfButtonLayout);

                pdfIcon = view.findViewById(R.id.pdfIcon);
                editIcon = view.findViewById(R.id.editIcon);
            }
        }
    }


}
