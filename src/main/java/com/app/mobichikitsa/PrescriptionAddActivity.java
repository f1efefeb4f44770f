/*
 * Builds a list of medicine rows for one booking, renders them into a one-page PDF and uploads
 * that PDF together with the rows as a multipart POST. initViews reads the intent extras and seeds
 * `items`: in edit mode from the passed prescription, and in both modes with one trailing
 * placeholder row. It then starts loading the medicine catalogue into medicineData and
 * medicineOptions. Rows are filled through showMedicineDialog for placeholders or showEditDialog
 * for filled rows, and the medicine name comes back from a picker screen through onActivityResult
 * into selectedMedicine. Submitting asks for confirmation; generatePdf then writes the file and,
 * when online, calls submitPrescription, and a reply whose status is true closes the screen.
 */
package com.app.mobichikitsa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.mobichikitsa.model.AddPrescriptionModel;
import com.app.mobichikitsa.model.GetPrescription;
import com.app.mobichikitsa.model.MedicineList;

import common.LoadingDialog;

import util.SessionManager;
import app.util.ToastUtil;

import places.MultipartRequest;
import places.NetworkUtil;

import json.GsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that owns the editable prescription rows, the two row dialogs, the RecyclerView adapter
 * and the PDF and upload steps; every part reads and writes the same `items` list.
 */
@SuppressLint("NewApi")
public class PrescriptionAddActivity extends AppCompatActivity {

    /**
     * Tag used when fetchMedicines logs a failed catalogue request.
     */
    public static String logTag = "PrescriptionAddActivity";

    /**
     * Assigned in onCreate to the screen being created and returned by getInstance.
     */
    public static PrescriptionAddActivity instance;

    AppCompatTextView titleText;
    AppCompatImageView backButton;
    AppCompatTextView submitButton;
    RecyclerView medicineRecycler;
    LinearLayoutManager layoutManager;
    PrescriptionAdapter adapter;
    EditText instructionInput;
    TextView notesButton;
    /**
     * Rows shown in the list, printed into the PDF and sent on submit. Rows whose isEmptyView flag
     * is true are placeholders: the PDF builder skips them through their empty fields, and both
     * JSON builders skip them by the flag. initViews always appends exactly one placeholder after
     * any loaded rows.
     */
    ArrayList<AddPrescriptionModel> items = new ArrayList<AddPrescriptionModel>();
    String doctorId = "";
    String patientId = "";
    String emptyText = "";
    String patientName = "";
    /**
     * Set only when the intent's type extra equals "edit", ignoring case; it selects seeding from
     * `prescription` and adds prescription_id to the upload.
     */
    boolean isEditMode = false;
    /**
     * Non-null only in edit mode, where it is read from the intent's serialized extra.
     */
    GetPrescription.Prescription prescription;

    /**
     * Opened in initViews; buildPrescriptionView falls back to it for address, qualifications and
     * registration number when the session has no address.
     */
    public static SharedPreferences prefs;

    /**
     * The row dialog created most recently. Each dialog method overwrites this field, and the save
     * and close handlers dismiss whatever it refers to at the moment of the click.
     */
    AlertDialog dialog;
    /**
     * Medicine selector of the latest dialog; onActivityResult writes the picked name into it, so
     * a dialog must have set it before the picker returns.
     */
    AppCompatTextView medicineNameView;

    /**
     * Name chosen in the picker (capitalized), or found by medicine code in showEditDialog. On
     * save it is compared with medicineOptions, ignoring case, to find the medicine code and
     * vending flag.
     */
    String selectedMedicine = "";


    /**
     * Set to true when the picker is opened from the add dialog and to false when it is opened
     * from the edit dialog.
     */
    boolean isPickingForNew = true;

    private int selectedPosition = 0;

    public static String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Booking id from the intent; printed after "0000" in the PDF reference line and sent as
     * booking_id.
     */
    String bookingId = "";

    /**
     * Absolute path of the PDF written by generatePdf; it changes only after a write succeeds, and
     * while it is empty it names no existing file, so submitPrescription then only logs.
     */
    private String pdfPath = "";

    /**
     * Created lazily by getRequestQueue and stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;


    JSONArray medicineJson = new JSONArray();


    /**
     * Catalogue entries from the server, in the same order as the leading entries of
     * medicineOptions, so index i names the same medicine in both lists. The trailing "Other's"
     * option has no entry here, which is why the lookups check i < medicineData.size().
     */
    ArrayList<MedicineList.Data> medicineData = new ArrayList<>();

    /**
     * One map per catalogue medicine holding its name, stock and vending flag as strings, followed
     * by a final "Other's" map that holds only a name.
     */
    ArrayList<Map<String, String>> medicineOptions = new ArrayList<>();


    /**
     * Confirmation step before submit: Yes dismisses the dialog and runs generatePdf, which also
     * triggers the upload; No, back or a tap outside only closes it.
     */
    private void showSubmitConfirmDialog() {

        new AlertDialog.Builder(this)
                .setTitle(getString(StringRes.confirmSubmitTitle))
                .setMessage(getString(StringRes.confirmSubmitMessage))
                .setCancelable(true)

                .setPositiveButton(
                        getString(StringRes.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Building the PDF and uploading both start from here, so
                                // declining sends nothing.
                                generatePdf();

                            }
                        })
                .setNegativeButton(getString(StringRes.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Turns the current rows into a PDF file and then hands off to submitPrescription. The view is
     * measured with UNSPECIFIED specs so it takes its natural size, and a single page of exactly
     * that size is created, so a longer list gives a taller page rather than more pages. The file
     * goes to the app-specific Documents directory under a fixed name, so each submit overwrites
     * the previous file. Any exception is printed and stops the remaining steps, including the
     * upload.
     */
    private void generatePdf() {
        try {
            // Inflate and populate the layout
            View contentView = buildPrescriptionView();

            // Create PDF document
            PdfDocument document = new PdfDocument();

            // Measure and layout the view
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // UNSPECIFIED in both directions keeps the content from being clamped to a screen or
            // paper size; buildPrescriptionView has already laid the view out, and this pass reads
            // the size again.
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            contentView.measure(widthMeasureSpec, heightMeasureSpec);

            int contentWidth = contentView.getMeasuredWidth();
            int contentHeight = contentView.getMeasuredHeight();
            Log.d("TAG", "Measured Width: " + contentWidth + ", Measured Height: " + contentHeight);


            // Create a PDF page with the measured dimensions
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(contentWidth, contentHeight, 1).create();
            // Page number 1; this document only ever receives this one page.
            PdfDocument.Page page = document.startPage(pageInfo);

            // Draw the view on the PDF page
            contentView.draw(page.getCanvas());

            // The page must be finished before writeTo, which refuses to write while a page is
            // still open.
            document.finishPage(page);

            // Save the document to a file
            File directory = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

            // Create the file path for the PDF
            File file = new File(directory, "Test-PDF.pdf");

            // try-with-resources closes the stream even when the write fails; pdfPath is updated
            // only after writeTo returns.
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
                Log.d("TAG :", "PDF saved to: " + file.getAbsolutePath());
                pdfPath = file.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("TAG :", "Error saving PDF: " + e.getMessage());
            }

            // Releases the document's native resources; the file on disk is already complete at
            // this point.
            document.close();


            // Collects the non-placeholder rows into medicineJson, with each timing flag written
            // as 1 or 0; for example, a row with only after-lunch checked gives after_lunch 1 and
            // the other five 0.
            for (int i = 0; i < items.size(); i++) {
                AddPrescriptionModel dashboardModel = items.get(i);


                JSONObject object = new JSONObject();

                if (!dashboardModel.isEmptyView()) {
                    object.put("item_code", dashboardModel.getNoofdays());

                    object.put("quantity", dashboardModel.getQty());

                    object.put("before_breakfast", dashboardModel.isBeforeBreakfast() ? 1 : 0);
                    object.put("after_breakfast", dashboardModel.isAfterBreakfast() ? 1 : 0);
                    object.put("before_lunch", dashboardModel.isBeforeLunch() ? 1 : 0);
                    object.put("after_lunch", dashboardModel.isAfterLunch() ? 1 : 0);
                    object.put("before_dinner", dashboardModel.isBeforeDinner() ? 1 : 0);
                    object.put("after_dinner", dashboardModel.isAfterDinner() ? 1 : 0);

                    medicineJson.put(object);
                }
            }


            // When offline the PDF stays on disk and nothing is uploaded or shown;
            // submitPrescription checks connectivity again before queuing its request.
            if (NetworkUtil.isConnected(getApplicationContext())) {

                submitPrescription();

            }


        } catch (Exception e) {
            // JSON and inflation errors land here and are only printed.
            e.printStackTrace();
        }
    }

    // Helper method to build the view for the PDF


    private View buildPrescriptionView() {

        // Inflate the PDF layout
        LayoutInflater inflater = LayoutInflater.from(this);
        // Builds the PDF content: doctor and patient header, date, time, reference, instruction,
        // and one inflated row per printable item. The layout is inflated with no parent, so the
        // view is measured and laid out here before it is returned; without a layout pass, draw
        // would render nothing.
        View view = inflater.inflate(LayoutRes.prescriptionPdf, null);


        TextView name, mobile, clinic_name, address, patient_name, patient_id, clinic_puk_id;
        name = view.findViewById(Id.doctorName);
        mobile = view.findViewById(Id.doctorMobile);
        clinic_name = view.findViewById(Id.clinicName);
        address = view.findViewById(Id.clinicAddress);
        patient_name = view.findViewById(Id.patientName);
        patient_id = view.findViewById(Id.patientId);
        clinic_puk_id = view.findViewById(Id.clinicPukId);

        TextView prescription_date = view.findViewById(Id.prescriptionDate);
        TextView prescription_time = view.findViewById(Id.prescriptionTime);
        TextView reference = view.findViewById(Id.reference);
        TextView instruction = view.findViewById(Id.instruction);
        // The instruction is copied from the input at build time, so the PDF and the upload's
        // instruction param carry the same text.
        instruction.setText(instructionInput.getText().toString());

        // Date as day-month-year joined by dashes and time on a 12-hour clock with an AM/PM
        // marker, both in the device's default locale and time zone at the moment the PDF is
        // built.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        String datePrescription = sdf.format(new Date());
        String timePrescription = sdf1.format(new Date());

        prescription_date.setText("Date : " + datePrescription);
        prescription_time.setText("Time : " + timePrescription);
        // For example, bookingId "57" prints "Ref/Case Id No : 000057"; a missing booking_id extra
        // leaves bookingId null, which prints as "null".
        reference.setText("Ref/Case Id No : 0000" + bookingId);

        String doctorAddress = "";
        String doctorQualification = "";
        String doctorRegistration = "";

        // Falls back to the stored preferences when the session has no address
        if (SessionManager.getAddress() != null && !SessionManager.getAddress().isEmpty()) {
            // Session values are used only when the session address is non-empty, and then
            // qualifications and registration number come from the session too, even if they are
            // empty there.
            doctorAddress = SessionManager.getAddress();
            doctorQualification = SessionManager.getQualifications();
            doctorRegistration = SessionManager.getRegNumber();
        } else {
            // getString returns null for a missing key, which string concatenation later prints as
            // "null"; prefs is set in initViews, which runs before any PDF is built.
            doctorAddress = prefs.getString("address", null);
            doctorQualification = prefs.getString("qualifications", null);
            doctorRegistration = prefs.getString("reg_number", null);
        }


        // Container that receives one inflated row per printable item, in list order.
        LinearLayout mainLayout = view.findViewById(Id.medicineRows);

        String doctorName = SessionManager.getName();
        String doctorMobile = SessionManager.getMobile();


        // For example, name "X" and qualification "Q" print as "Doc. Name: X( Q)".
        name.setText("Doc. Name: " + doctorName + "( " + doctorQualification + ")");
        mobile.setText("Phone: " + doctorMobile);
        clinic_name.setText("Address : " + doctorAddress);
        address.setText("Reg. No : " + doctorRegistration);
        // INVISIBLE, not GONE, so the hidden field still takes up its space in the layout.
        clinic_puk_id.setVisibility(View.INVISIBLE);

        patient_name.setText("Patient Name : " + patientName);
        patient_id.setText("Patient ID : " + patientId);


        // Rows with empty days or quantity are skipped; this includes the trailing placeholder,
        // whose fields are all "".
        for (int i = 0; i < items.size(); i++) {
            AddPrescriptionModel dashboardModel = items.get(i);

            String noOfDays = dashboardModel.getNoofdays();
            String medName = dashboardModel.getMedicineName();
            String quantity = dashboardModel.getQty();
            String frequency = dashboardModel.getNoofdays();


            if (TextUtils.isEmpty(noOfDays) || TextUtils.isEmpty(quantity)) {
                continue;
            }

            // The timing flags are read from the model's fields directly rather than through its
            // getters.
            boolean beforeBreakfast = dashboardModel.isBeforeBreakfast;
            boolean afterBreakfast = dashboardModel.isAfterBreakfast;
            boolean beforeLunch = dashboardModel.isBeforeLunch;
            boolean afterLunch = dashboardModel.isAfterLunch;
            boolean beforeDinner = dashboardModel.isBeforeDinner;
            boolean afterDinner = dashboardModel.isAfterDinner;

            // Each row is inflated without a parent and then added to mainLayout, which supplies
            // its layout params.
            View item = getLayoutInflater().inflate(LayoutRes.prescriptionPdfItem, null);
            bindRowView(i, item, medName, quantity, frequency, beforeBreakfast, afterBreakfast, beforeLunch, afterLunch, beforeDinner, afterDinner);
            mainLayout.addView(item);
        }

        // The root is measured and laid out here so that all children get positions before
        // generatePdf draws it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        return view; // Return the populated view
    }


    /**
     * Fills one PDF row. The checked timings are collected in a fixed order from breakfast to
     * dinner and joined through the list's toString.
     */
    private void bindRowView(int position, View itemView, String mName, String qty, String noOfDays, boolean beforeBreakfast, boolean afterBreakfast, boolean beforeLunch, boolean afterLunch, boolean beforeDinner, boolean afterDinner) {
        TextView medName, duration, timings, quantity;
        medName = itemView.findViewById(Id.rowMedicineName);
        duration = itemView.findViewById(Id.rowDays);
        timings = itemView.findViewById(Id.rowTimings);
        quantity = itemView.findViewById(Id.rowQuantity);
        medName.setText(mName);
        duration.setText(noOfDays);
        quantity.setText(qty);
        ArrayList<String> timing = new ArrayList<>();
        if (beforeBreakfast)
            timing.add(getString(StringRes.beforeBreakfast));
        if (afterBreakfast)
            timing.add(getString(StringRes.afterBreakfast));
        if (beforeLunch)
            timing.add(getString(StringRes.beforeLunch));
        if (afterLunch)
            timing.add(getString(StringRes.afterLunch));
        if (beforeDinner)
            timing.add(getString(StringRes.beforeDinner));
        if (afterDinner)
            timing.add(getString(StringRes.afterDinner));
        // ArrayList.toString gives "[a, b]", and stripping the brackets leaves "a, b"; with no
        // timing checked the text becomes "".
        timings.setText(timing.toString().replace("[", "").replace("]", ""));
    }

    /**
     * Returns the screen stored in onCreate, or null before any screen has been created.
     */
    public static PrescriptionAddActivity getInstance() {
        return instance;
    }


    /**
     * Loads the medicine catalogue with a form POST (type=medicine) and a bearer token. A reply
     * whose status is the string "true" replaces medicineData and appends one option per entry
     * plus "Other's". Failures are only logged, which leaves medicineOptions empty, so every save
     * in showEditDialog is rejected. Volley delivers the listener on the main thread.
     */
    private void fetchMedicines() {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/japi/getmedicine", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // Reset before parsing, so a reply that fails to parse leaves an empty
                        // catalogue rather than stale entries.
                        medicineData = new ArrayList<>();

                        JSONObject object = new JSONObject(response);

                        MedicineList medicineList = new GsonParser().fromJson(object.toString(), MedicineList.class);

                        if (medicineList != null) {
                            // The status is compared as text; a missing status throws, and the
                            // catch below swallows it.
                            if (medicineList.getStatus().equals("true")) {
                                medicineData = medicineList.getData();

                                for (int i = 0; i < medicineData.size(); i++) {
                                    Map<String, String> item = new HashMap<>();
                                    item.put("medicine", medicineData.get(i).getMedicine());
                                    // Stock is stored as a decimal string, for example 12 becomes
                                    // "12".
                                    item.put("stock", Long.toString(medicineData.get(i).getStock()));
                                    item.put("vendingMedicine", Boolean.toString(medicineData.get(i).isVendingMedicine()));
                                    medicineOptions.add(item);
                                }

                                // "Other's" is appended after the catalogue entries, so catalogue
                                // index i stays equal to medicineData index i.
                                Map<String, String> item = new HashMap<>();
                                item.put("medicine", "Other's");

                                medicineOptions.add(item);

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {



                    Log.e(logTag, "onErrorResponse: " + error);

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The token is read when Volley builds the request, not when the request
                    // object is created.
                    params.put("Authorization", "Bearer " + SessionManager.getToken());
                    return params;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "medicine");
                    return params;
                }
            };


            // A 20-second timeout with 0 retries means a single attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Uses the screen's shared request queue, which is stopped in onDestroy.
            RequestQueue queue = getRequestQueue();
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the launch extras, wires the views and seeds the rows; it must run after
     * setContentView. The intent must carry a type extra: getStringExtra returns null when the
     * extra is absent, and equalsIgnoreCase on null throws.
     */
    public void initViews() {
        prefs = getApplicationContext().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);
        bookingId = getIntent().getStringExtra("booking_id");
        doctorId = getIntent().getStringExtra("doctor_id");
        patientId = getIntent().getStringExtra("patient_id");
        patientName = getIntent().getStringExtra("user_name");
        if (getIntent().getStringExtra("type").equalsIgnoreCase("edit")) {
            isEditMode = true;
            // Edit mode also needs the serialized prescription_object extra, because its medicine
            // list is iterated below.
            prescription = (GetPrescription.Prescription) getIntent().getSerializableExtra("prescription_object");
            Log.e("prescription", new GsonParser().toJson(prescription));
        }

        titleText = (AppCompatTextView) findViewById(Id.titleText);
        backButton = (AppCompatImageView) findViewById(Id.backButton);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        submitButton = (AppCompatTextView) findViewById(Id.submitButton);
        medicineRecycler = (RecyclerView) findViewById(Id.medicineRecycler);
        instructionInput = (EditText) findViewById(Id.instructionInput);
        notesButton = findViewById(Id.notesButton);

        // Vertical, not reversed, so rows appear in the order of `items`.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        medicineRecycler.setLayoutManager(layoutManager);


        if (isEditMode) {
            // Timing flags are rebuilt by substring search, for example "Before Breakfast,After
            // Dinner" sets exactly those two flags; this matches the labels submitPrescription
            // writes.
            for (GetPrescription.MedicineArr medicine : prescription.getMedicineArr()) {

                Log.e("medicineArr", new GsonParser().toJson(medicine));
                AddPrescriptionModel itemEdit = new AddPrescriptionModel(medicine.getDrugNo(), medicine.getNoOfDays(),
                        medicine.getFrequency(), medicine.getQuantity(), medicine.getMed_no(), medicine.getTiming().contains("Before Breakfast"),
                        medicine.getTiming().contains("After Breakfast"), medicine.getTiming().contains("Before Lunch"), medicine.getTiming().contains("After Lunch"),
                        medicine.getTiming().contains("Before Dinner"), medicine.getTiming().contains("After Dinner"), false, medicine.isVendingMedicine());

                items.add(itemEdit);


            }

            // One placeholder goes after the loaded rows. isNotify is false because the adapter is
            // created only below, and notifying through it here would dereference null.
            addEmptyItem(items.size(), false);
            titleText.setText(StringRes.editPrescription);

        } else {
            // In add mode the list starts with just the placeholder.
            addEmptyItem(0, false);
            titleText.setText(getString(StringRes.addPrescription));
        }


        // The adapter reads the activity's `items` field directly in getItemCount and bindItem.
        adapter = new PrescriptionAdapter(items);

        medicineRecycler.setAdapter(adapter);

        // Only the first row is checked: if it is a placeholder, a toast stops the submit.
        // Otherwise every row adds one to blankCount, so, for example, [filled, placeholder] gives
        // 2 and opens the confirmation. An empty list does nothing.
        submitButton.setOnClickListener(view -> {


            int blankCount = 0;

            if (items.size() > 0) {

                for (int i = 0; i < items.size(); i++) {
                    AddPrescriptionModel obj = items.get(i);
                    if (i == 0) {
                        if (obj.isEmptyView()) {

                            Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter Medicine Details", Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        } else {

                            blankCount = blankCount + 1;
                        }


                    } else {
                        blankCount = blankCount + 1;
                    }

                }


                if (blankCount > 0) {

                    showSubmitConfirmDialog();

                }

            }

        });

        // Same path as the system back button, which finishes the screen.
        backButton.setOnClickListener(view -> onBackPressed());

        // The catalogue is requested once per screen creation; the dialogs rely on it for medicine
        // codes.
        fetchMedicines();

    }

    /**
     * Add dialog for a placeholder row. It first dismisses any open dialog. Type 0 shows a hint in
     * the selector, while other values show selectedMedicine. The row's model is used by
     * reference, so timing taps change the entry in `items` at once, even if the dialog is later
     * closed without saving.
     */
    public void showMedicineDialog(int type, int position) {

        selectedPosition = position;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }


        LayoutInflater inflater;
        inflater = LayoutInflater.from(this);
        // Inflated with no parent because the dialog window becomes the view's parent.
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(LayoutRes.dialogAddMedicine, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // Not cancelable by back, and with touch-outside cancel off below, so only the close icon
        // or a valid save dismisses it.
        builder.setCancelable(false);
        builder.setView(dialogView);
        ImageView close = (ImageView) dialogView.findViewById(Id.close);
        TextView dialogPrescription = (TextView) dialogView.findViewById(Id.dialogTitle);
        medicineNameView = dialogView.findViewById(Id.medicineSelector);
        EditText noOfPills = (EditText) dialogView.findViewById(Id.medicineName);
        EditText noOfDays = (EditText) dialogView.findViewById(Id.noOfDays);
        EditText perDayPills = (EditText) dialogView.findViewById(Id.frequency);
        EditText totalPills = (EditText) dialogView.findViewById(Id.quantity);
        TextView dialogSavePrescription = (TextView) dialogView.findViewById(Id.savePrescription);


        AppCompatImageView beforeBreakFast, afterBreakFast, beforeLunch, afterLunch, beforeDinner, afterDinner;

        beforeBreakFast = dialogView.findViewById(Id.beforeBreakfastIcon);
        afterBreakFast = dialogView.findViewById(Id.afterBreakfastIcon);
        beforeLunch = dialogView.findViewById(Id.beforeLunchIcon);
        afterLunch = dialogView.findViewById(Id.afterLunchIcon);
        beforeDinner = dialogView.findViewById(Id.beforeDinnerIcon);
        afterDinner = dialogView.findViewById(Id.afterDinnerIcon);

        LinearLayout beforeBreakfastRow, afterBreakfastRow, beforeLunchRow, afterLunchRow, beforeDinnerRow, afterDinnerRow;

        beforeBreakfastRow = dialogView.findViewById(Id.beforeBreakfastRow);
        afterBreakfastRow = dialogView.findViewById(Id.afterBreakfastRow);
        beforeLunchRow = dialogView.findViewById(Id.beforeLunchRow);
        afterLunchRow = dialogView.findViewById(Id.afterLunchRow);
        beforeDinnerRow = dialogView.findViewById(Id.beforeDinnerRow);
        afterDinnerRow = dialogView.findViewById(Id.afterDinnerRow);


        dialogPrescription.setText(getString(StringRes.addMedicine));
        dialogSavePrescription.setText(getString(StringRes.addMedicine));


        AddPrescriptionModel model = items.get(position);
        // The field with id medicineName is prefilled with the row's name, but the save handler
        // takes the name from medicineNameView.
        noOfPills.setText(model.getMedicineName());
        noOfDays.setText(model.getNoofdays());
        perDayPills.setText(model.getFrequency());
        totalPills.setText(model.getQty());


        // The icons are disabled so that only the surrounding row containers react to taps.
        setDisableView(beforeBreakFast);
        setDisableView(afterBreakFast);
        setDisableView(beforeLunch);
        setDisableView(afterLunch);
        setDisableView(beforeDinner);
        setDisableView(afterDinner);

        // Type 0 is the only value passed from the adapter.
        if (type == 0) {
            medicineNameView.setHint(getResources().getString(StringRes.selectMedicine));
        } else {

            medicineNameView.setText(selectedMedicine);
        }


        // Request code 1122 routes the picker's result to onActivityResult.
        medicineNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPickingForNew = true;

                Intent i = new Intent(PrescriptionAddActivity.this, MedicineListActivity.class);

                startActivityForResult(i, 1122);
            }
        });


        // Each icon shows the row's current flag: checked drawable when true, unchecked when
        // false.
        if (model.isBeforeBreakfast()) {
            beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }

        if (model.isAfterBreakfast()) {
            afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }

        if (model.isBeforeLunch()) {
            beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }


        if (model.isAfterLunch()) {
            afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }

        if (model.isBeforeDinner()) {
            beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }

        if (model.isAfterDinner()) {
            afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }


        // Each timing row flips its flag and redraws its icon. The same object is stored back into
        // `items`, so the list keeps the change.
        beforeBreakfastRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isBeforeBreakfast()) {

                    model.setBeforeBreakfast(false);

                    beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setBeforeBreakfast(true);
                    beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }
                items.set(position, model);

            }
        });


        afterBreakfastRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isAfterBreakfast()) {

                    model.setAfterBreakfast(false);

                    afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setAfterBreakfast(true);
                    afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }
                items.set(position, model);

            }
        });


        beforeLunchRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isBeforeLunch()) {

                    model.setBeforeLunch(false);

                    beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setBeforeLunch(true);
                    beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }
                items.set(position, model);

            }
        });


        afterLunchRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isAfterLunch()) {

                    model.setAfterLunch(false);

                    afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setAfterLunch(true);
                    afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }

                items.set(position, model);

            }
        });


        beforeDinnerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isBeforeDinner()) {

                    model.setBeforeDinner(false);

                    beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setBeforeDinner(true);
                    beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }

                items.set(position, model);

            }
        });


        afterDinnerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isAfterDinner()) {

                    model.setAfterDinner(false);

                    afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setAfterDinner(true);
                    afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }

                items.set(position, model);

            }
        });


        // Validation order is name, days, frequency, quantity, then at least one timing; the first
        // failure shows a toast and keeps the dialog open.
        dialogSavePrescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                if (medicineNameView.getText().toString().trim().isEmpty()) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter Medicine Name", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if (noOfDays.getText().toString().trim().isEmpty()) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter No of Days", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if (perDayPills.getText().toString().trim().isEmpty()) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter Frequency", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if (totalPills.getText().toString().trim().isEmpty()) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter Quantity", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if ((!model.isBeforeBreakfast()) && (!model.isAfterBreakfast())
                        && (!model.isBeforeLunch()) && (!model.isAfterLunch())
                        && (!model.isBeforeDinner()) && (!model.isAfterDinner())) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Select Timing.", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else {

                    // The row's text fields are written from the dialog only after every check
                    // passes.
                    model.setMedicineName(medicineNameView.getText().toString());
                    model.setNoofdays(noOfDays.getText().toString());
                    model.setFrequency(perDayPills.getText().toString());
                    model.setQty(totalPills.getText().toString());


                    String medNo = "";
                    boolean isvendingMedicine = false;

                    // Finds the medicine code and vending flag for selectedMedicine. The bound on
                    // medicineData skips the "Other's" index, and if several names match, the last
                    // one wins. For example, with options [A, B, Other's] and data [A, B],
                    // selecting "b" matches i = 1; "Other's" or an unknown name leaves medNo ""
                    // and vending false.
                    for (int i = 0; i < medicineOptions.size(); i++) {
                        if (i < medicineData.size() && medicineOptions.get(i).get("medicine").equalsIgnoreCase(selectedMedicine)) {
                            medNo = (medicineData.get(i).getMedCode());

                            isvendingMedicine = medicineData.get(i).isVendingMedicine();
                        }
                    }


                    model.setMedNo(medNo);
                    model.setVendingMedicine(isvendingMedicine);

                    // Marking the row as not empty makes later taps open showEditDialog instead of
                    // this dialog.
                    model.setEmptyView(false);
                    items.set(position, model);
                    // A new placeholder is appended and the whole list is rebound.
                    addEmptyItem(position + 1, true);

                    dialog.dismiss();


                }

            }
        });


        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Creating the dialog here lets the save and close handlers above dismiss it through the
        // `dialog` field.
        dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

    }

    /**
     * Appends a fresh placeholder to the end of `items`. Pass isNotify false while `adapter` is
     * still null; when it is true the whole list is rebound.
     */
    public void addEmptyItem(int position, boolean isNotify) {
        selectedPosition = 0;
        // Placeholder: empty strings, all six timings false, the empty-view flag true and vending
        // false.
        AddPrescriptionModel itemEmpty = new AddPrescriptionModel("", "", "", "", "", false, false, false, false, false, false, true, false);

        items.add(itemEmpty);
        if (isNotify) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Upper-cases the first character and lower-cases the rest using the default locale, for
     * example "PARACETAMOL" becomes "Paracetamol" and "a" becomes "A"; null and "" are returned
     * unchanged.
     */
    public String capitalize(String str) {
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }


    /**
     * Edit dialog for a filled row. Unlike the add dialog, it does not dismiss an open dialog
     * first, and it fills the selector by matching the row's medicine code against the catalogue.
     * On save it requires the name to be one of medicineOptions, then rebinds only this row
     * without adding a placeholder.
     */
    public void showEditDialog(int position) {

        selectedPosition = position;

        LayoutInflater inflater;
        inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(LayoutRes.dialogAddMedicine, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setCancelable(false);
        builder.setView(dialogView);
        ImageView close = dialogView.findViewById(Id.close);
        medicineNameView = dialogView.findViewById(Id.medicineSelector);
        EditText noOfPills = dialogView.findViewById(Id.medicineName);
        EditText noOfDays = dialogView.findViewById(Id.noOfDays);
        EditText perDayPills = dialogView.findViewById(Id.frequency);
        EditText totalPills = dialogView.findViewById(Id.quantity);
        TextView dialogSavePrescription = dialogView.findViewById(Id.savePrescription);


        AppCompatImageView beforeBreakFast, afterBreakFast, beforeLunch, afterLunch, beforeDinner, afterDinner;

        beforeBreakFast = dialogView.findViewById(Id.beforeBreakfastIcon);
        afterBreakFast = dialogView.findViewById(Id.afterBreakfastIcon);
        beforeLunch = dialogView.findViewById(Id.beforeLunchIcon);
        afterLunch = dialogView.findViewById(Id.afterLunchIcon);
        beforeDinner = dialogView.findViewById(Id.beforeDinnerIcon);
        afterDinner = dialogView.findViewById(Id.afterDinnerIcon);


        LinearLayout beforeBreakfastRow, afterBreakfastRow, beforeLunchRow, afterLunchRow, beforeDinnerRow, afterDinnerRow;

        beforeBreakfastRow = dialogView.findViewById(Id.beforeBreakfastRow);
        afterBreakfastRow = dialogView.findViewById(Id.afterBreakfastRow);
        beforeLunchRow = dialogView.findViewById(Id.beforeLunchRow);
        afterLunchRow = dialogView.findViewById(Id.afterLunchRow);
        beforeDinnerRow = dialogView.findViewById(Id.beforeDinnerRow);
        afterDinnerRow = dialogView.findViewById(Id.afterDinnerRow);

        AddPrescriptionModel model = items.get(position);
        noOfPills.setText(model.getMedicineName());
        noOfDays.setText(model.getNoofdays());
        perDayPills.setText(model.getFrequency());
        totalPills.setText(model.getQty());


        setDisableView(beforeBreakFast);
        setDisableView(afterBreakFast);
        setDisableView(beforeLunch);
        setDisableView(afterLunch);
        setDisableView(beforeDinner);
        setDisableView(afterDinner);

        medicineNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPickingForNew = false;

                Intent i = new Intent(PrescriptionAddActivity.this, MedicineListActivity.class);

                startActivityForResult(i, 1122);
            }
        });

        // A match also sets selectedMedicine, which the save check needs. If no catalogue entry
        // has the row's code, for example an "Other's" row or a catalogue that has not loaded, the
        // selector stays blank and selectedMedicine keeps its previous value.
        for (int i = 0; i < medicineData.size(); i++) {
            if (model.getMedNo().equals(medicineData.get(i).getMedCode())) {

                selectedMedicine = medicineData.get(i).getMedicine();
                medicineNameView.setText(medicineData.get(i).getMedicine());
            }
        }

        if (model.isBeforeBreakfast()) {
            beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }

        if (model.isAfterBreakfast()) {
            afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }

        if (model.isBeforeLunch()) {
            beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }


        if (model.isAfterLunch()) {
            afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }

        if (model.isBeforeDinner()) {
            beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }

        if (model.isAfterDinner()) {
            afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
        } else {
            afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
        }


        beforeBreakfastRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isBeforeBreakfast()) {

                    model.setBeforeBreakfast(false);

                    beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setBeforeBreakfast(true);
                    beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }
                items.set(position, model);

            }
        });


        afterBreakfastRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isAfterBreakfast()) {

                    model.setAfterBreakfast(false);

                    afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setAfterBreakfast(true);
                    afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }
                items.set(position, model);

            }
        });


        beforeLunchRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isBeforeLunch()) {

                    model.setBeforeLunch(false);

                    beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setBeforeLunch(true);
                    beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }
                items.set(position, model);

            }
        });


        afterLunchRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isAfterLunch()) {

                    model.setAfterLunch(false);

                    afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setAfterLunch(true);
                    afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }
                items.set(position, model);

            }
        });


        beforeDinnerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isBeforeDinner()) {

                    model.setBeforeDinner(false);

                    beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setBeforeDinner(true);
                    beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }
                items.set(position, model);

            }
        });


        afterDinnerRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (model.isAfterDinner()) {

                    model.setAfterDinner(false);

                    afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));

                } else {
                    model.setAfterDinner(true);
                    afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
                }
                items.set(position, model);

            }
        });


        // Saving needs a non-blank selector, a name present in medicineOptions, then days,
        // frequency, quantity and at least one timing, checked in that order.
        dialogSavePrescription.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                if (medicineNameView.getText().toString().trim().isEmpty()) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter Medicine Name", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                // The selected medicine must be one of the loaded options
                boolean error = true;

                // Case-insensitive membership test; "Other's" passes because it is in the options,
                // while an empty catalogue fails every name.
                for (int i = 0; i < medicineOptions.size(); i++) {
                    if (medicineOptions.get(i).get("medicine").equalsIgnoreCase(selectedMedicine)) {
                        error = false;
                    }
                }

                if (error) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Select Medicine Name", Toast.LENGTH_SHORT);
                    toast.show();
                    return;

                } else if (noOfDays.getText().toString().trim().isEmpty()) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter No of Days", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if (perDayPills.getText().toString().trim().isEmpty()) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter Frequency", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if (totalPills.getText().toString().trim().isEmpty()) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter Quantity", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else if ((!model.isBeforeBreakfast()) && (!model.isAfterBreakfast())
                        && (!model.isBeforeLunch()) && (!model.isAfterLunch())
                        && (!model.isBeforeDinner()) && (!model.isAfterDinner())) {
                    Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Select Timing.", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                } else {

                    String medNo = "";
                    boolean isvendingMedicine = false;

                    // Same lookup as in the add dialog: the last matching catalogue index supplies
                    // the code and vending flag, and "Other's" or an unknown name gives "" and
                    // false.
                    for (int i = 0; i < medicineOptions.size(); i++) {
                        if (i < medicineData.size() && medicineOptions.get(i).get("medicine").equalsIgnoreCase(selectedMedicine)) {
                            medNo = (medicineData.get(i).getMedCode());

                            isvendingMedicine = medicineData.get(i).isVendingMedicine();
                        }
                    }

                    model.setMedicineName(medicineNameView.getText().toString());
                    model.setNoofdays(noOfDays.getText().toString());
                    model.setFrequency(perDayPills.getText().toString());
                    model.setMedNo(medNo);
                    model.setQty(totalPills.getText().toString());
                    model.setVendingMedicine(isvendingMedicine);
                    model.setEmptyView(false);
                    items.set(position, model);

                    // Only this row is rebound; the list length is unchanged.
                    adapter.notifyItemChanged(position);

                    dialog.dismiss();

                }

            }
        });


        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

    }

    /**
     * Binds `items` into list rows. In the list, every timing icon and timing row is disabled, and
     * taps on the row or its text open the add or edit dialog.
     */
    public class PrescriptionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }

        /**
         * Caches the row views; the timing views are found here but only displayed, never toggled,
         * in the list.
         */
        public class PrescriptionViewHolder extends RecyclerView.ViewHolder {

            AppCompatImageView edit, save, delete;

            AppCompatTextView medicineName, noofdays, frequency, quantity;

            AppCompatImageView beforeBreakFast, afterBreakFast, beforeLunch, afterLunch, beforeDinner, afterDinner;

            LinearLayout beforeBreakfastRow, afterBreakfastRow, beforeLunchRow, afterLunchRow, beforeDinnerRow, afterDinnerRow;


            LinearLayout editRow;


            public PrescriptionViewHolder(@NonNull View itemView) {
                super(itemView);


                delete = itemView.findViewById(Id.delete);
                editRow = itemView.findViewById(Id.editRow);
                save = itemView.findViewById(Id.save);
                edit = itemView.findViewById(Id.edit);
                medicineName = itemView.findViewById(Id.medicineName);
                noofdays = itemView.findViewById(Id.noOfDays);
                frequency = itemView.findViewById(Id.frequency);
                quantity = itemView.findViewById(Id.quantity);

                beforeBreakFast = itemView.findViewById(Id.beforeBreakfastIcon);
                afterBreakFast = itemView.findViewById(Id.afterBreakfastIcon);
                beforeLunch = itemView.findViewById(Id.beforeLunchIcon);
                afterLunch = itemView.findViewById(Id.afterLunchIcon);
                beforeDinner = itemView.findViewById(Id.beforeDinnerIcon);
                afterDinner = itemView.findViewById(Id.afterDinnerIcon);


                beforeBreakfastRow = itemView.findViewById(Id.beforeBreakfastRow);
                afterBreakfastRow = itemView.findViewById(Id.afterBreakfastRow);
                beforeLunchRow = itemView.findViewById(Id.beforeLunchRow);
                afterLunchRow = itemView.findViewById(Id.afterLunchRow);
                beforeDinnerRow = itemView.findViewById(Id.beforeDinnerRow);
                afterDinnerRow = itemView.findViewById(Id.afterDinnerRow);


            }
        }

        /**
         * Rows come from the activity's `items` field, which getItemCount and bindItem read
         * directly.
         */
        public PrescriptionAdapter(ArrayList<AddPrescriptionModel> myDataset) {
        }

        @Override
        public PrescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.itemPrescription, parent, false);

            // Inflated with the parent but not attached, so the RecyclerView supplies the layout
            // params.
            return new PrescriptionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Only one view type exists, so the cast always finds a PrescriptionViewHolder.
            bindItem((PrescriptionViewHolder) holder, position);
        }


        /**
         * Fills one row from items.get(position). Save is shown for rows with no name and edit for
         * named rows, and each tap chooses a dialog by the row's empty-view flag:
         * showMedicineDialog for placeholders, showEditDialog otherwise.
         */
        public void bindItem(PrescriptionViewHolder holder,
                             final int position) {
            final AddPrescriptionModel model = items.get(position);

            holder.medicineName.setText(model.getMedicineName());
            holder.noofdays.setText(model.getNoofdays());
            holder.frequency.setText(model.getFrequency());
            holder.quantity.setText(model.getQty());

            // Both the icons and their containers are disabled, so timings cannot be toggled from
            // the list.
            setDisableView(holder.beforeBreakFast);
            setDisableView(holder.afterBreakFast);
            setDisableView(holder.beforeLunch);
            setDisableView(holder.afterLunch);
            setDisableView(holder.beforeDinner);
            setDisableView(holder.afterDinner);
            setDisableView(holder.beforeBreakfastRow);
            setDisableView(holder.afterBreakfastRow);
            setDisableView(holder.beforeLunchRow);
            setDisableView(holder.afterLunchRow);
            setDisableView(holder.beforeDinnerRow);
            setDisableView(holder.afterDinnerRow);

            if (model.isBeforeBreakfast()) {
                holder.beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
            } else {
                holder.beforeBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
            }

            if (model.isAfterBreakfast()) {
                holder.afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
            } else {
                holder.afterBreakFast.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
            }

            if (model.isBeforeLunch()) {
                holder.beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
            } else {
                holder.beforeLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
            }


            if (model.isAfterLunch()) {
                holder.afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
            } else {
                holder.afterLunch.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
            }

            if (model.isBeforeDinner()) {
                holder.beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
            } else {
                holder.beforeDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
            }

            if (model.isAfterDinner()) {
                holder.afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.checked));
            } else {
                holder.afterDinner.setImageDrawable(getResources().getDrawable(DrawableRes.unchecked));
            }


            holder.save.setVisibility(View.VISIBLE);

            // The name must be non-null; placeholders hold "", which shows the save icon.
            if (!model.getMedicineName().isEmpty()) {
                holder.save.setVisibility(View.GONE);
                holder.edit.setVisibility(View.VISIBLE);
            } else {
                holder.save.setVisibility(View.VISIBLE);
                holder.edit.setVisibility(View.GONE);
            }


            // The row and its four text views share the same dispatch, so a tap anywhere on the
            // row opens the matching dialog.
            holder.editRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model.isEmptyView()) {
                        showMedicineDialog(0, position);
                    } else {
                        showEditDialog(position);
                    }
                }
            });
            holder.quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model.isEmptyView()) {
                        showMedicineDialog(0, position);
                    } else {
                        showEditDialog(position);
                    }
                }
            });
            holder.medicineName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model.isEmptyView()) {
                        showMedicineDialog(0, position);
                    } else {
                        showEditDialog(position);
                    }
                }
            });
            holder.noofdays.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model.isEmptyView()) {
                        showMedicineDialog(0, position);
                    } else {
                        showEditDialog(position);
                    }
                }
            });
            holder.frequency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (model.isEmptyView()) {
                        showMedicineDialog(0, position);
                    } else {
                        showEditDialog(position);
                    }
                }
            });

            // Inline save from the list: it checks the shown name, days and quantity (not
            // frequency) and at least one timing, then marks the row filled and appends a new
            // placeholder.
            holder.save.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {


                    if (holder.medicineName.getText().toString().trim().isEmpty()) {
                        Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter Medicine Name", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    } else if (holder.noofdays.getText().toString().trim().isEmpty()) {
                        Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter No of Days", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    } else if (holder.quantity.getText().toString().trim().isEmpty()) {
                        Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Enter Quantity", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    } else if ((!model.isBeforeBreakfast()) && (!model.isAfterBreakfast())
                            && (!model.isBeforeLunch()) && (!model.isAfterLunch())
                            && (!model.isBeforeDinner()) && (!model.isAfterDinner())) {
                        Toast toast = ToastUtil.makeText(getApplicationContext(), "Please Select Timing.", Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    } else {


                        model.setMedicineName(holder.medicineName.getText().toString());
                        model.setNoofdays(holder.noofdays.getText().toString());
                        model.setQty(holder.quantity.getText().toString());
                        holder.save.setVisibility(View.GONE);
                        model.setEmptyView(false);
                        items.set(position, model);
                        addEmptyItem(position + 1, true);


                    }

                }
            });


            // The edit icon opens the edit dialog directly, whatever the row's empty-view flag.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // show Edit Dialog when user click edit button
                    showEditDialog(position);
                }
            });


            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is removed, then notifyDataSetChanged rebinds every row so the
                    // positions captured in the click handlers match the new indexes. If removing
                    // the first row empties the list, a placeholder is added back.
                    boolean isFirstItem = position == 0;
                    items.remove(position);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    // Removing the only row adds a placeholder, so the list never becomes
                    // empty.
                    if (isFirstItem && items.isEmpty()) {
                        addEmptyItem(0, true);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // Counts placeholders too, so a new list shows one row.
            return items.size();
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, for example a 2500-byte file arrives as
     * 1024, 1024 and 452 bytes. The stream is left open, so the caller must close it.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Uploads the prescription. It builds a JSON array of the filled rows and the form params,
     * reads the PDF at pdfPath through the FileProvider, and posts both as multipart with a bearer
     * header. A reply whose status is true closes the screen; a false status only removes the
     * loading dialog.
     */
    public void submitPrescription() {


        try {


            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < items.size(); i++) {
                AddPrescriptionModel dashboardModel = items.get(i);


                JSONObject object = new JSONObject();
                if (!dashboardModel.isEmptyView()) {

                    // The shown medicine name is sent as drug_no, and the catalogue code as
                    // med_no; the code is "" for names outside the catalogue.
                    object.put("drug_no", dashboardModel.getMedicineName());
                    object.put("no_of_days", dashboardModel.getNoofdays());
                    object.put("quantity", dashboardModel.getQty());
                    object.put("med_no", dashboardModel.getMedNo());
                    object.put("frequency", dashboardModel.getFrequency());
                    object.put("vendingMachine", dashboardModel.isVendingMedicine());


                    // Timing labels are joined by commas without spaces in a fixed order, for
                    // example before breakfast plus after dinner gives "Before Breakfast,After
                    // Dinner"; initViews parses these same labels when editing.
                    String timing = "";

                    if (dashboardModel.isBeforeBreakfast()) {
                        timing = "Before Breakfast";
                    }
                    if (dashboardModel.isAfterBreakfast()) {
                        if (timing.isEmpty()) {
                            timing = "After Breakfast";
                        } else {
                            timing = timing + ",After Breakfast";
                        }
                    }
                    if (dashboardModel.isBeforeLunch()) {
                        if (timing.isEmpty()) {
                            timing = "Before Lunch";
                        } else {
                            timing = timing + ",Before Lunch";
                        }
                    }
                    if (dashboardModel.isAfterLunch()) {
                        if (timing.isEmpty()) {
                            timing = "After Lunch";
                        } else {
                            timing = timing + ",After Lunch";
                        }
                    }
                    if (dashboardModel.isBeforeDinner()) {
                        if (timing.isEmpty()) {
                            timing = "Before Dinner";
                        } else {
                            timing = timing + ",Before Dinner";
                        }
                    }
                    if (dashboardModel.isAfterDinner()) {
                        if (timing.isEmpty()) {
                            timing = "After Dinner";
                        } else {
                            timing = timing + ",After Dinner";
                        }
                    }


                    object.put("timing", timing);


                    jsonArray.put(object);

                }
            }

            // The whole medicine array travels as one JSON string in the "medicine" form field.
            String medArr = jsonArray.toString();

            HashMap<String, String> params = new HashMap<String, String>();
            // Only edit mode sends prescription_id, taken from the prescription passed in the
            // intent.
            if (isEditMode) {
                params.put("prescription_id", prescription.getId());
            }
            params.put("booking_id", bookingId);
            // The doctor id comes from the session, not from the doctor_id extra.
            params.put("doctor_id", SessionManager.getUserId());
            params.put("patient_id", patientId);
            params.put("instruction", instructionInput.getText().toString());
            params.put("medicine", medArr);


            // A one-element array lets the listeners defined later reach the dialog that is
            // assigned inside the Runnable.
            final Dialog[] progressDialog = {null};
            File file = new File(pdfPath);
            if (file.exists()) {
                // The authority string must match a FileProvider declared by the app, otherwise
                // getUriForFile throws and the outer catch only prints the error.
                Uri uri = FileProvider.getUriForFile(this, "com.app.mobichikitsa.provider", file);
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    // The whole PDF is read into memory before the request is built, and
                    // try-with-resources closes the stream afterwards.
                    final byte[] imageData = readBytes(in);
                    // Called from the UI thread, runOnUiThread runs the block immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading dialog is shown before the request is queued, and both
                            // listeners below dismiss it.
                            progressDialog[0] = LoadingDialog.create(PrescriptionAddActivity.this);
                            progressDialog[0].show();
                            if (NetworkUtil.isConnected(getApplicationContext())) {

                                MultipartRequest req = new MultipartRequest(Request.Method.POST, "https://api.example/japi/addPrescription", new Response.Listener<NetworkResponse>() {

                                    @Override
                                    public void onResponse(NetworkResponse response) {


                                        try {
                                            // The body is decoded as UTF-8 and parsed; a body that
                                            // is not JSON or has no status shows the failure
                                            // toast.
                                            String result = new String(response.data, StandardCharsets.UTF_8);
                                            JSONObject object = new JSONObject(result);
                                            if (object.getBoolean("status")) {
                                                // Success closes the screen through onBackPressed,
                                                // which also finishes it.
                                                onBackPressed();
                                            }


                                        } catch (Exception e) {

                                            ToastUtil.makeText(PrescriptionAddActivity.this, "API Request Failed. Please try again later.", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                        Log.d("SDs", "Ss");
                                        // Reached after both success and failure parsing, so the
                                        // loading dialog is removed in every case.
                                        if (progressDialog[0].isShowing()) {
                                            progressDialog[0].dismiss();
                                        }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {


                                        Log.e("URL", "URL");

                                        // Network and HTTP errors show the same failure toast and
                                        // leave the user on the screen to retry.
                                        ToastUtil.makeText(PrescriptionAddActivity.this, "API Request Failed. Please try again later.", Toast.LENGTH_SHORT).show();
                                        if (progressDialog[0].isShowing()) {
                                            progressDialog[0].dismiss();
                                        }

                                    }
                                }) {
                                    @Override
                                    protected Map<String, MultipartRequest.ImagePart> getByteData() {
                                        Map<String, MultipartRequest.ImagePart> params = new HashMap<>();
                                        // The part's file name is the path after its last slash,
                                        // for example ".../Documents/Test-PDF.pdf" gives
                                        // "Test-PDF.pdf"; it is sent in the "attachment" part.
                                        String fileName = pdfPath.substring(pdfPath.lastIndexOf("/") + 1);
                                        System.currentTimeMillis();
                                        params.put("attachment", new MultipartRequest.ImagePart(fileName, imageData));


                                        return params;
                                    }

                                    @Override
                                    public Map<String, String> getHeaders() {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("Authorization", "Bearer " + SessionManager.getToken());
                                        return params;
                                    }


                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params1 = new HashMap<>();
                                        // the POST parameters:


                                        params1.putAll(params);
                                        return params1;

                                    }
                                };
                                // No retries, so Volley sends this POST only once; the single
                                // attempt waits up to 50 seconds.
                                req.setRetryPolicy(new DefaultRetryPolicy(
                                        50000,
                                        0,
                                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                // Shares the screen's single queue with the catalogue request.
                                RequestQueue queue = getRequestQueue();
                                queue.add(req);

                            }


                        }
                    });


                } catch (FileNotFoundException e) {
                    // File errors are logged and the upload is skipped; no loading dialog has been
                    // shown yet at this point.
                    e.printStackTrace();
                    Log.e("File Error", "File not found: " + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // Reached when generatePdf did not write the file, for example when pdfPath is
                // still "".
                Log.e("File Error", "File does not exist: " + pdfPath);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the medicine picker (request code 1122). On RESULT_OK the "result" extra is
     * capitalized into selectedMedicine and shown in the latest dialog's selector; a cancelled
     * pick changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1122) {


            if (resultCode == RESULT_OK) {


                // RESULT_OK is assumed to come with a non-null Intent carrying the extra.
                selectedMedicine = capitalize(data.getStringExtra("result"));

                medicineNameView.setText(selectedMedicine);


            }
        }
    }


    /**
     * Builds the queue once, on first use, with the application context, so the queue does not
     * hold the activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping halts the queue's dispatchers, and clearing the field makes any later
        // getRequestQueue call build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling so the screen closes in either case.
        super.onBackPressed();


        finish();
    }

    /**
     * Setup order matters: setContentView before initViews, which finds the views, and initViews
     * before the notes listener, because notesButton is assigned there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions each time this screen
        // is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        // Stored before initViews so getInstance can return this screen during setup.
        instance = this;
        setContentView(LayoutRes.activityPrescriptionAdd);


        initViews();

        notesButton.setOnClickListener(v -> startActivity(new Intent(this, NotesActivity.class)));


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // check whether storage permission granted or not.
                if (grantResults.length > 0) {
                    boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
        }
    }


    /**
     * Turns off enabled, clickable and focusable so the view ignores taps and focus. A later
     * setOnClickListener call would make the view clickable again, which is why the dialogs attach
     * listeners only to the containers.
     */
    public void setDisableView(View view) {
        view.setEnabled(false);
        view.setClickable(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
    }

}
