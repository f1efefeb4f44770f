/*
 * Shows a server-defined clinical form for one booking, collects the answers and posts them back.
 * onCreate reads the booking, doctor and form-type ids from the launching intent and calls
 * loadForm, whose parsed FormData feeds a SectionAdapter; each section nests a QuestionAdapter,
 * and choice rows can nest further QuestionAdapters for sub-questions. The adapters write answers
 * straight into the shared Question and Choice objects, which buildFormResponse later walks to
 * validate mandatory items and assemble the payload. After a successful post the booking is
 * updated through verifyBooking, and the form-type list is fetched and offered in a picker dialog
 * whose rows call loadForm again.
 */
package com.app.mobichikitsa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.mobichikitsa.model.formData.Choice;
import com.app.mobichikitsa.model.formData.FormData;
import com.app.mobichikitsa.model.formData.FormQueChoiceDto;
import com.app.mobichikitsa.model.formData.FormQueResponse;
import com.app.mobichikitsa.model.formData.FormResponse;
import com.app.mobichikitsa.model.formData.FormSection;
import com.app.mobichikitsa.model.formData.MasterData;
import com.app.mobichikitsa.model.formData.Question;
import com.app.mobichikitsa.model.formData.Responses;
import com.google.gson.reflect.TypeToken;

import images.Placeholders;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;
import app.parse.JsonUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Diagnosis form.
 */
public class DiagnosisForm extends AppCompatActivity {
    /**
     * Shared loading dialog: loadForm, loadFormTypes, submitFormResponse and verifyBooking show it
     * and dismiss it in their reply handlers; loadMasterData does not use it.
     */
    Dialog progressDialog;
    RecyclerView sectionList;
    /**
     * Null until the first form loads; onSubmitClicked reaches it through getSections, and an
     * exception raised there is caught and reported with the "Unable to submit" toast.
     */
    SectionAdapter sectionAdapter;
    TextView saveBtn, refreshBtn;
    /**
     * Kept as a field so FormTypeAdapter can dismiss the picker after a row is tapped; replaced by
     * a new dialog each time showFormTypeDialog runs.
     */
    private AlertDialog formTypeDialog;
    /**
     * Starts as the intent's form_type_id and is overwritten by loadForm's success handler with
     * the id of the form now shown; buildFormResponse parses it with Integer.parseInt.
     */
    String formTypeId;
    FormData formData;
    /**
     * Taken from the last parsed FormData and sent back unchanged in the response.
     */
    int formId;
    ImageView back;
    TextView tvTitle;
    /**
     * Read from the intent in readIntentExtras; bookingId and doctorId go into fetch URLs as text
     * and are parsed as ints when the response is built, so a missing extra appears in a URL as
     * the text "null".
     */
    String userName, bookingId, doctorId, patientId;
    /**
     * Rows for the form-type picker, each a HashMap with "id", "name" and "isFilled" strings;
     * cleared at the start of loadFormTypes, filled by parseFormTypes and handed by reference to
     * FormTypeAdapter.
     */
    List formTypeItems = new ArrayList<>();
    /**
     * Set by buildFormResponse: false at the start of each build, true once any top-level question
     * has a selected choice, a master selection or a non-empty value; onSubmitClicked refuses to
     * post while it stays false.
     */
    Boolean isValidResponse = false;


    /**
     * Close-button handler of the master selection dialog: dismisses first, then runs the
     * callback, which rebuilds the question row's label from the current master selections.
     */
    private static void dismissAndRunClose(
            AlertDialog dialog,
            Runnable callback,
            View view) {
        dialog.dismiss();
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Cancel-button handler; it does the same as the close handler, so boxes ticked in the dialog
     * stay selected after cancelling, because ticks are written into the question as they happen.
     */
    private static void dismissAndRunCancel(
            AlertDialog dialog,
            Runnable callback,
            View view) {
        dialog.dismiss();
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Posts the serialized FormResponse as a JSON body with the session bearer token. On success
     * it updates the booking through verifyBooking and reloads the form-type list, which ends by
     * opening the picker; on failure only a toast is shown and the filled form stays on screen. If
     * the string does not parse as a JSONObject, the exception is printed and no request is
     * queued.
     */
    private void submitFormResponse(String responseJson) {
        progressDialog.show();
        ToastUtil.makeText(DiagnosisForm.this, "Submitting Response", Toast.LENGTH_SHORT).show();
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            String api_url = "https://clinicforms.example/japi/forms/saveFormResponse1";
            Request stringRequest = new JsonObjectRequest(Request.Method.POST, api_url, jsonObject, volleyResponse -> {
                Log.d("Response", volleyResponse.toString());
                progressDialog.dismiss();
                ToastUtil.makeText(DiagnosisForm.this, "Form submitted successfully", Toast.LENGTH_SHORT).show();
                // Both follow-up requests are queued here at once, not chained; each shows the
                // shared progress dialog and dismisses it when its own reply arrives.
                verifyBooking(bookingId);
                loadFormTypes();
            }, volleyError -> {
                Log.e("Error", volleyError.toString());
                progressDialog.dismiss();
                ToastUtil.makeText(DiagnosisForm.this, "API Error Occurred", Toast.LENGTH_SHORT).show();
            }) {
                @Override
                public Map getHeaders() {
                    Map headers = new HashMap();
                    // The token is read from the session when Volley asks for headers, which
                    // happens when the request is sent, not when it is built.
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }
            };
            // DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier): 20000 ms and 0
            // retries, so one timeout goes straight to the error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
            MeetDocApplication.getInstance().addRequestChecked(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh picker dialog over formTypeItems; each row shows a filled or not-filled icon,
     * and tapping a name loads that form. The dialog is cancelable, so the back key also closes it
     * without loading anything.
     */
    private void showFormTypeDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_form_type, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(dialogView);
        formTypeDialog = builder.create();
        formTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorNonTransparent)));
        formTypeDialog.show();
        ImageView closeButton = dialogView.findViewById(R.id.close_button);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the same list object, so it shows exactly what parseFormTypes appended
        // before this call.
        FormTypeAdapter adapter = new FormTypeAdapter(formTypeItems);
        recyclerView.setAdapter(adapter);
        // Set up the close button
        closeButton.setOnClickListener(v -> formTypeDialog.dismiss());
        formTypeDialog.show();
    }

    /**
     * Checks that one mandatory question has an answer and shows a toast naming it when it does
     * not. Choice questions whose master flag is true need a non-empty masterSelectedChoices list;
     * other choice questions need at least one Choice flagged selected; every other type needs a
     * responseValue that is not blank after trim, so "  " fails. Type names are matched exactly,
     * with case. Returns false on the first problem, so callers that stop there show one toast.
     */
    private boolean validateQuestion(Question question) {
        if (question.getQueType().equals("SINGLE_CHOICE") || question.getQueType().equals("MULTIPLE_CHOICE")) {
            // For single-choice and multiple-choice questions, check if at least one choice is selected
            if (question.getMaster() != null && question.getMaster()) {
                List<FormQueChoiceDto> responses = question.getMasterSelectedChoices();
                if (responses == null || responses.isEmpty()) {
                    ToastUtil.makeText(this, "No option selected for mandatory master question: " + question.getQuestion(), Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                // Looks only at this question's own choices; sub-questions under a selected choice
                // are checked by the caller through validateQuestions.
                boolean anyChoiceSelected = false;
                for (Choice choice : question.getChoices()) {
                    if (choice.isSelected()) {
                        anyChoiceSelected = true;
                        break;
                    }
                }
                if (!anyChoiceSelected) {
                    ToastUtil.makeText(this, "No option selected for mandatory question: " + question.getQuestion(), Toast.LENGTH_SHORT).show();

                    Log.e("DiagnosisForm", "No option selected for mandatory question: " + question.getQuestion());
                    return false;
                }
            }
        } else {
            // For all other question types, check if responseValue is not null or empty
            if (question.getResponseValue() == null || question.getResponseValue().trim().isEmpty()) {
                Log.e("DiagnosisForm", "No response provided for mandatory question: " + question.getQuestion());

                ToastUtil.makeText(this, "No response provided for mandatory question: " + question.getQuestion(), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Validates a list of sub-questions in order and stops at the first mandatory failure. Each
     * question is checked by itself; the list does not walk into the questions' own choices.
     */
    private boolean validateQuestions(List<Question> questions) {
        for (Question question : questions) {
            // Non-mandatory questions are skipped entirely; a null flag counts as not mandatory.
            if (Boolean.TRUE.equals(question.getMandatory()) && !validateQuestion(question)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run before loadForm, whose URL uses bookingId and doctorId; getStringExtra gives null
     * for an absent key.
     */
    private void readIntentExtras() {
        bookingId = getIntent().getStringExtra("booking_id");
        doctorId = getIntent().getStringExtra("doctor_id");
        patientId = getIntent().getStringExtra("patient_id");
        userName = getIntent().getStringExtra("user_name");
        formTypeId = getIntent().getStringExtra("form_type_id");
    }

    /**
     * Returns the adapter's list of FormSection objects, the same Question objects the rows edit,
     * so the response is built from what the user entered.
     */
    private List<FormSection> getSections() {
        return sectionAdapter.getSections();
    }

    /**
     * Turns sub-questions into FormQueResponse entries recursively, without validating them and
     * without touching isValidResponse. Choice types get a null inputAns and one FormQueChoiceDto
     * per selected choice, each carrying its own nested responses; other types get responseValue
     * and an empty choice list. Each selected choice's question list is iterated directly, so it
     * must be non-null; recursion ends at choices whose list is empty.
     */
    private List<FormQueResponse> buildQueResponses(List<Question> questions) {
        List<FormQueResponse> queResponses = new ArrayList<>();
        for (Question question : questions) {
            FormQueResponse queResponse = new FormQueResponse();
            queResponse.setQueId(question.getFormQuestionId());
            queResponse.setQueType(question.getQueType());
            // Only the exact names SINGLE_CHOICE and MULTIPLE_CHOICE take the choice path; any
            // other type is sent as a typed value.
            if (question.getQueType().equals("SINGLE_CHOICE") || question.getQueType().equals("MULTIPLE_CHOICE")) {
                queResponse.setInputAns(null);
                List<FormQueChoiceDto> formQueChoiceDtoList = new ArrayList<>();
                // Master questions take the ids already collected in masterSelectedChoices instead
                // of scanning Choice flags; the entries are added into a new list.
                if (question.getMasterId() != null) {
                    formQueChoiceDtoList.addAll(question.getMasterSelectedChoices());
                } else
                    for (Choice choice : question.getChoices()) {
                        if (choice.isSelected()) {
                            FormQueChoiceDto formQueChoiceDto = new FormQueChoiceDto();
                            formQueChoiceDto.setChoiceId(choice.getChoiceId());
                            // The selected choice's sub-questions become a nested response list,
                            // one level per recursive call.
                            formQueChoiceDto.setFormQueResponseDtoList(buildQueResponses(choice.getQuestions()));
                            formQueChoiceDtoList.add(formQueChoiceDto);
                        }
                    }
                queResponse.setFormQueChoiceDtoList(formQueChoiceDtoList);
            } else {
                queResponse.setInputAns(question.getResponseValue());
                // An empty list rather than null, so typed answers serialize with an empty choice
                // array.
                queResponse.setFormQueChoiceDtoList(new ArrayList<>());
            }
            queResponses.add(queResponse);
        }
        return queResponses;
    }

    /**
     * Validates and assembles the whole submission in one pass over every section and question in
     * display order. Returns null as soon as a mandatory top-level question, or a mandatory
     * sub-question of a selected non-master choice, lacks an answer, so no partial FormResponse is
     * returned. Unlike buildQueResponses, top-level entries also carry the master flag and master
     * id. Integer.parseInt throws NumberFormatException for null or non-numeric ids, which
     * onSubmitClicked's catch turns into a toast.
     */
    private FormResponse buildFormResponse(List<FormSection> sections) {
        // Reset on every call so a value left from an earlier attempt cannot let an empty form
        // through.
        isValidResponse = false;
        FormResponse formResponse = new FormResponse();
        formResponse.setFormTypeId(Integer.parseInt(formTypeId));
        formResponse.setFormId(formId);
        // opdId is set only when the session holds a non-empty value; otherwise the field keeps
        // FormResponse's default.
        if (SessionManager.getOpdId() != null && !SessionManager.getOpdId().isEmpty())
            formResponse.setOpdId(Integer.parseInt(SessionManager.getOpdId()));
        formResponse.setUserId(Integer.parseInt(doctorId));
        formResponse.setBookingId(Integer.parseInt(bookingId));
        // Starts empty; one entry per top-level question is appended in section order, then
        // question order.
        formResponse.setFormQueResponseList(new ArrayList<>());
        for (FormSection section : sections) {
            for (Question question : section.getQuestions()) {
                // A null mandatory flag counts as not mandatory.
                if (Boolean.TRUE.equals(question.getMandatory()) && !validateQuestion(question)) {
                    Log.e("DiagnosisForm", "Validation failed for question: " + question.getQuestion());
                    return null;
                }
                FormQueResponse queResponse = new FormQueResponse();
                queResponse.setQueId(question.getFormQuestionId());
                queResponse.setQueType(question.getQueType());
                if (question.getQueType().equals("SINGLE_CHOICE") || question.getQueType().equals("MULTIPLE_CHOICE")) {
                    queResponse.setInputAns(null);
                    queResponse.setMaster(question.getMaster());
                    queResponse.setMasterId(question.getMasterId());
                    List<FormQueChoiceDto> formQueChoiceDtoList = new ArrayList<>();
                    // Non-master choice questions: each selected choice counts toward
                    // isValidResponse, and its sub-questions are validated before they are
                    // serialized.
                    if (question.getMasterId() == null)
                        for (Choice choice : question.getChoices()) {
                            if (choice.isSelected()) {
                                isValidResponse = true;
                                FormQueChoiceDto formQueChoiceDto = new FormQueChoiceDto();
                                formQueChoiceDto.setChoiceId(choice.getChoiceId());
                                if (!validateQuestions(choice.getQuestions())) {
                                    Log.e("DiagnosisForm", "Validation failed for sub-questions of choice: " + choice.getChoiceLabel());
                                    return null;
                                }
                                formQueChoiceDto.setFormQueResponseDtoList(buildQueResponses(choice.getQuestions()));
                                formQueChoiceDtoList.add(formQueChoiceDto);
                            }
                        }
                    else {
                        // Master questions count as answered only when masterSelectedChoices is
                        // non-empty; that list is filled by the master row's callbacks and dialog,
                        // not by Choice flags.
                        if (!question.getMasterSelectedChoices().isEmpty())
                            isValidResponse = true;
                        formQueChoiceDtoList.addAll(question.getMasterSelectedChoices());
                    }
                    queResponse.setFormQueChoiceDtoList(formQueChoiceDtoList);
                } else {
                    // Here the value is tested with isEmpty, without trim, so a value of only
                    // spaces still counts toward isValidResponse.
                    if (question.getResponseValue() != null && !question.getResponseValue().isEmpty())
                        isValidResponse = true;
                    queResponse.setInputAns(question.getResponseValue());
                    queResponse.setFormQueChoiceDtoList(new ArrayList<>());
                }
                // Entries go in the order questions were visited, matching the on-screen order
                // after sections were sorted in loadForm.
                formResponse.getFormQueResponseList().add(queResponse);
            }
        }
        return formResponse;
    }

    /**
     * Fetches the form types available for the booking and, through parseFormTypes, shows them in
     * the picker. The list is cleared before the request so repeated refreshes do not stack
     * duplicates. Sent with the bearer token, a 20-second timeout and no retries; a failure only
     * dismisses the progress dialog, with no message.
     */
    private void loadFormTypes() {
        progressDialog.show();
        formTypeItems.clear();
        String url = "";
        // The opdId parameter is left off when no OPD id is stored (null or empty), so a missing
        // one is never sent as "null".
        if (SessionManager.getOpdId() == null || SessionManager.getOpdId().isEmpty())
            url = "https://clinicforms.example/japi/forms/getFormTypeList?bookingId=" + bookingId;
        else
            url = "https://clinicforms.example/japi/forms/getFormTypeList?bookingId=" + bookingId + "&opdId=" + SessionManager.getOpdId();
        Log.e("url", url);
        // Casting null to JSONArray selects the JsonArrayRequest constructor that takes a request
        // body, here none.
        Request arrayRequest = new JsonArrayRequest(Request.Method.GET, url, (JSONArray) null, this::parseFormTypes, this::onFormTypesError) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };
        arrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(arrayRequest);
    }

    /**
     * Fetches one form definition for the given form type, booking and doctor and replaces what is
     * on screen: title, formId, formTypeId and a new SectionAdapter. The formTypeId field is
     * updated only after a successful parse, so a failed load leaves the earlier form's id paired
     * with the earlier sections. Uses a 100-second timeout and no retries; any exception while
     * parsing or binding shows "Unable to load the form" and the earlier SectionAdapter stays
     * attached.
     */
    private void loadForm(String formTypeId) {
        progressDialog.show();
        String url = "";
        if (SessionManager.getOpdId() == null || SessionManager.getOpdId().isEmpty())
            url = "https://clinicforms.example/japi/forms/getForm?formTypeId=" + formTypeId + "&bookingId=" + bookingId + "&userId=" + doctorId;
        else
            url = "https://clinicforms.example/japi/forms/getForm?formTypeId=" + formTypeId + "&bookingId=" + bookingId + "&userId=" + doctorId + "&opdId=" + SessionManager.getOpdId();
        Request stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("Response", "getFormResponse:- " + response);
                    progressDialog.dismiss();
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    Type type = new TypeToken<FormData>() {
                    }.getType();
                    // Gson fills FormData from the JSON body by field names; a body that is not
                    // valid JSON throws and lands in the catch below.
                    formData = (FormData) gson.fromJson(response, type);
                    formId = formData.getFormId();
                    // Assigns the field, which the parameter shadows, so a later submit sends the
                    // type of the form now shown.
                    DiagnosisForm.this.formTypeId = formTypeId;
                    tvTitle.setText(formData.getFormTitle());
                    List<FormSection> sections = formData.getFormSections();
                    // Sorts sections in place by formSectionOrder ascending, e.g. orders 3, 1, 2
                    // display as 1, 2, 3; Collections.sort is stable, so equal orders keep the
                    // server's order.
                    Collections.sort(sections, new Comparator() {
                        public int compareSections(FormSection fs1, FormSection fs2) {
                            return Integer.compare(fs1.getFormSectionOrder(), fs2.getFormSectionOrder());
                        }

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareSections((FormSection) o1, (FormSection) o2);
                        }
                    });
                    // A new SectionAdapter for each load; it wraps the same FormSection objects
                    // that buildFormResponse reads on submit.
                    sectionAdapter = new SectionAdapter(sections);
                    sectionList.setAdapter(sectionAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.makeText(DiagnosisForm.this, "Unable to load the form", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                progressDialog.dismiss();
                // Every failure, timeouts included, shows the same "No Previous Response Found"
                // text.
                ToastUtil.makeText(DiagnosisForm.this, "No Previous Response Found", Toast.LENGTH_SHORT).show();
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
                // Empty; all values for this GET travel in the query string built above.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Fetches the selectable master entries for a master id and passes them to the callback; the
     * progress dialog is not shown for it. A master question row calls this on every bind, so a
     * row scrolled back into view fetches again. Parse failures and network errors both go to
     * onError with a prefixed message.
     */
    private void loadMasterData(int masterId, MasterDataCallback callback) {
        String url = "https://clinicforms.example/japi/forms/getSelectedMasterData?masterId=" + masterId;
        Request stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("Response", response);
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new TypeToken<List<MasterData>>() {
                            }.getType();
                            List<MasterData> masterDataList = (List<MasterData>) gson.fromJson(response, type);
                            // Volley delivers replies on the main thread, so the callback can
                            // touch views directly.
                            callback.onLoaded(masterDataList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Parsing Error", "Error parsing the response: " + e.getMessage());
                            callback.onError("Parsing Error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", "Request error: " + error.toString());
                        callback.onError("Request Error: " + error.toString());
                    }
                }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Turns each array element into a map of "id", "name" and "isFilled" strings, read through
     * JsonUtils, appends it to formTypeItems, then opens the picker. A JSONException on any
     * element stops the loop and skips the dialog, while items already appended stay in the list.
     * The finally block dismisses the progress dialog whether parsing succeeds or not.
     */
    private void parseFormTypes(JSONArray response) {
        try {
            try {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObject = response.getJSONObject(i);
                    HashMap<String, String> item = new HashMap<>();
                    item.put("id", JsonUtils.getString(jsonObject, "id"));
                    item.put("name", JsonUtils.getString(jsonObject, "name"));
                    item.put("isFilled", JsonUtils.getString(jsonObject, "isFilled"));
                    formTypeItems.add(item);
                }
                // Show the dialog once the data is loaded
                showFormTypeDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } finally {
            progressDialog.dismiss();
        }
    }

    /**
     * Only hides the progress dialog; the error is neither logged nor shown.
     */
    private void onFormTypesError(VolleyError error) {
        progressDialog.dismiss();
    }


    /**
     * The type Section adapter.
     */
    public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {
        /**
         * The list passed in by loadForm, i.e. FormData's sorted sections, so answers typed into
         * rows reach buildFormResponse through getSections.
         */
        private final List<FormSection> sections;

        /**
         * Instantiates a new Section adapter.
         *
         * @param sections the sections
         */
        public SectionAdapter(List<FormSection> sections) {
            this.sections = sections;
        }

        @NonNull
        @Override
        public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
            return new SectionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
            // Each bind builds a fresh QuestionAdapter over a copy of the section's question list;
            // the copy holds the same Question objects, so answers still land in the shared model
            // and a rebind redraws rows from the values stored there.
            FormSection section = sections.get(position);
            holder.sectionTitle.setText(section.getSectionTitle());
            List<Question> questions = section.getQuestions();
            List<Question> validQuestions = new ArrayList<>(questions);
            QuestionAdapter questionAdapter = new QuestionAdapter(validQuestions);
            holder.questionList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            holder.questionList.setAdapter(questionAdapter);
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        /**
         * Gets sections.
         *
         * @return the sections
         */
        public List getSections() {
            return sections;
        }

        /**
         * The type Section view holder.
         */
        public class SectionViewHolder extends RecyclerView.ViewHolder {
            /**
             * The Section title.
             */
            TextView sectionTitle;
            /**
             * The Question list.
             */
            RecyclerView questionList;

            /**
             * Instantiates a new Section view holder.
             *
             * @param itemView the item view
             */
            public SectionViewHolder(@NonNull View itemView) {
                super(itemView);
                // Views are looked up once per holder and reused by every bind of this holder.
                sectionTitle = itemView.findViewById(R.id.sectionTitle);
                questionList = itemView.findViewById(R.id.questionList);
            }
        }
    }


    /**
     * The type Question adapter.
     */
    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
        /**
         * Raw list of Question objects: either a section's copied list or a choice's own
         * sub-question list; in both cases the elements are the shared model objects.
         */
        private final List questions;

        /**
         * Instantiates a new Question adapter.
         *
         * @param questions the questions
         */
        public QuestionAdapter(List questions) {
            this.questions = questions;
        }

        @NonNull
        @Override
        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Its own row layout: item_question is CaseFormQuestions' row, whose views have other ids.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diagnosis_question, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Resets a possibly recycled row, then shows only the input that matches the question
            // type and wires it to write into the Question. Type names are matched here without
            // regard to case. Text, number, date and datetime rows copy the stored textAnswerValue
            // into responseValue on every bind.
            Question question = (Question) questions.get(position);
            holder.questionText.setText(question.getQuestion());
            // The image loads through ImageLoader's authenticated Picasso with the session token;
            // a null or empty URL hides the view so a recycled row does not keep the previous
            // question's picture.
            if (question.getQuestionImage() != null && !question.getQuestionImage().isEmpty()) {
                holder.questionImage.setVisibility(View.VISIBLE);
                new ImageLoader(SessionManager.getToken(), DiagnosisForm.this)
                        .getPicasso()  // Start building with the auth token
                        .load(question.getQuestionImage())  // Load the image from the URL
                        .placeholder(Placeholders.DEFAULT)  // Set placeholder image
                        .centerCrop()  // Apply centerCrop
                        .fit()  // Fit the image properly
                        .into(holder.questionImage);  // Bind to the image view in the list item
            } else {
                holder.questionImage.setVisibility(View.GONE);
            }
            String queType = question.getQueType();
            boolean isMaster = Boolean.TRUE.equals(question.getMaster());
            String masterId = question.getMasterId();
            Boolean isMandatory = question.getMandatory();
            // Tags the row with its current Question; master-data callbacks compare against this
            // tag to tell whether the holder still shows the same question when their reply
            // arrives, since it may have been rebound meanwhile.
            holder.itemView.setTag(question);
            // Every input is hidden before the type branch so the row shows only the widget for
            // its current question.
            holder.textAnswerInput.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            holder.numberInput.setVisibility(View.GONE);
            holder.choiceList.setVisibility(View.GONE);
            holder.masterLabel.setVisibility(View.GONE);
            holder.masterSpinner.setVisibility(View.GONE);
            // Watchers from the previous bind are kept in each EditText's tag and removed here;
            // otherwise typing would also write into the question the row showed before, and
            // setText below would fire the old watcher.
            if (holder.textAnswerInput.getTag() instanceof TextWatcher)
                holder.textAnswerInput.removeTextChangedListener((TextWatcher) holder.textAnswerInput.getTag());
            if (holder.numberInput.getTag() instanceof TextWatcher)
                holder.numberInput.removeTextChangedListener((TextWatcher) holder.numberInput.getTag());

            // A null mandatory flag counts as not mandatory, as it does in validation.
            holder.mandatoryMark.setVisibility((isMandatory != null && isMandatory) ? View.VISIBLE : View.GONE);

            if ("TEXT".equalsIgnoreCase(queType)) {
                holder.textAnswerInput.setVisibility(View.VISIBLE);
                // setText runs before the new watcher is attached, so filling the field is not
                // recorded as an edit.
                holder.textAnswerInput.setText(question.getTextAnswerValue());
                // Seeds responseValue from the stored answer so an untouched prefilled field still
                // counts as answered.
                question.setResponseValue(question.getTextAnswerValue());
                TextWatcher textWatcher = new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        // Writes the whole field text on every edit, so responseValue matches the
                        // field, including an empty string after clearing.
                        question.setResponseValue(holder.textAnswerInput.getText().toString());
                    }
                };
                // Stored in the tag so the next bind of this holder can detach it.
                holder.textAnswerInput.setTag(textWatcher);
                holder.textAnswerInput.addTextChangedListener(textWatcher);
            } else if ("DATE".equalsIgnoreCase(queType)) {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(question.getTextAnswerValue());
                question.setResponseValue(question.getTextAnswerValue());
                // Opens a date picker; the chosen date is written both to the view and to
                // responseValue.
                holder.dateText.setOnClickListener(view -> showDatePicker(holder, question, view));
            } else if ("DATETIME".equalsIgnoreCase(queType)) {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(question.getTextAnswerValue());
                question.setResponseValue(question.getTextAnswerValue());
                holder.dateText.setOnClickListener(view -> showDateTimePicker(holder, question, view));
            } else if ("NUMBER".equalsIgnoreCase(queType)) {
                holder.numberInput.setVisibility(View.VISIBLE);
                holder.numberInput.setText(question.getTextAnswerValue());
                // Number answers are kept as raw text; nothing is parsed here, so the value is
                // sent exactly as typed.
                question.setResponseValue(question.getTextAnswerValue());
                TextWatcher numberWatcher = new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        question.setResponseValue(holder.numberInput.getText().toString());
                    }
                };
                holder.numberInput.setTag(numberWatcher);
                holder.numberInput.addTextChangedListener(numberWatcher);
            } else if ("MULTIPLE_CHOICE".equalsIgnoreCase(queType) || "SINGLE_CHOICE".equalsIgnoreCase(queType)) {
                // Any exception in this branch, such as Integer.parseInt on a null or non-numeric
                // masterId, is printed and the row keeps its inputs hidden.
                try {
                    List<Responses> responseList = question.getResponses();
                    List<Choice> choices = question.getChoices();
                    List<Choice> choiceList = new ArrayList<>(choices);
                    // Flags choices whose id matches a saved response so earlier answers appear
                    // preselected; this loop only sets flags and never clears one.
                    if (choices != null && responseList != null) {
                        for (Choice choice : choices) {
                            for (Responses decision : responseList) {
                                if (choice.getChoiceId() == decision.getChoiceSelectedId()) {
                                    choice.setSelected(true);
                                }
                            }
                        }
                    }
                    // Master multiple-choice: instead of an inline list, the row shows a label of
                    // selected names and opens a searchable checkbox dialog when tapped.
                    if ("MULTIPLE_CHOICE".equalsIgnoreCase(queType) && isMaster) {
                        holder.masterLabel.setVisibility(View.VISIBLE);
                        loadMasterData(Integer.parseInt(masterId), new MasterDataCallback() {
                            @Override
                            public void onLoaded(List<MasterData> masterDataList) {
                                // While saved responses exist, they seed masterSelectedChoices and
                                // the label text, and then responses is set to null so later binds
                                // keep the user's current selection instead of reseeding from the
                                // saved answers. Once responses is null, the label is restored
                                // from the stored label text.
                                List<FormQueChoiceDto> formQueChoiceDtoList = new ArrayList<>();
                                List<Integer> selectedMasterIds = new ArrayList<>();
                                StringBuilder selectedMasterLabels = new StringBuilder();
                                boolean isCurrent = holder.itemView.getTag() == question;
                                if (responseList != null) {
                                    for (Responses responses : responseList) {
                                        selectedMasterIds.add(responses.getChoiceSelectedId());
                                    }
                                    for (MasterData masterData : masterDataList) {
                                        if (selectedMasterIds.contains(masterData.getSelectedMasterId())) {
                                            FormQueChoiceDto dto = new FormQueChoiceDto();
                                            dto.setChoiceId(masterData.getSelectedMasterId());
                                            dto.setFormQueResponseDtoList(new ArrayList<>());
                                            formQueChoiceDtoList.add(dto);
                                            // The same growing list is stored on each match, so
                                            // the question ends up holding every matched id.
                                            question.setMasterSelectedChoices(formQueChoiceDtoList);
                                            selectedMasterLabels.append(masterData.getSelectedMasterName()).append(", ");
                                        }
                                    }
                                    // Strips the trailing ", ", e.g. "Fever, Cough, " becomes
                                    // "Fever, Cough".
                                    if (selectedMasterLabels.length() > 0) {
                                        selectedMasterLabels.setLength(selectedMasterLabels.length() - 2);
                                    }
                                    if (isCurrent)
                                        holder.masterLabel.setText(selectedMasterLabels.toString());
                                    question.setMasterSelectedChoicesLabels(selectedMasterLabels.toString());
                                    question.setResponses(null);
                                } else if (isCurrent)
                                    holder.masterLabel.setText(question.getMasterSelectedChoicesLabels());
                                // The tap handler is attached only while the row still shows this
                                // question, and it captures the fetched list for the dialog.
                                if (isCurrent)
                                    holder.masterLabel.setOnClickListener(view -> openMasterSelection(masterDataList, question, holder, view));
                            }

                            @Override
                            public void onError(String errorMessage) {
                                Log.e("MasterData Error", errorMessage);
                            }

                            // Shows the selection dialog and, once its close or cancel button is
                            // pressed, rebuilds the label from masterSelectedChoices in the order
                            // of the fetched list, so names appear as the server lists them rather
                            // than in tick order.
                            private void openMasterSelection(List<MasterData> masterDataList, Question question, QuestionViewHolder holder, View view) {
                                showMasterSelectionDialog(masterDataList, question, () -> {
                                    StringBuilder labels = new StringBuilder();
                                    List<FormQueChoiceDto> selectedChoices = question.getMasterSelectedChoices();
                                    for (MasterData masterData : masterDataList) {
                                        for (FormQueChoiceDto dto : selectedChoices) {
                                            if (masterData.getSelectedMasterId() == dto.getChoiceId()) {
                                                labels.append(masterData.getSelectedMasterName()).append(", ");
                                                break; // Stop the inner loop once a match is found
                                            }
                                        }
                                    }
                                    if (labels.length() > 0) {
                                        labels.setLength(labels.length() - 2);
                                    }
                                    holder.masterLabel.setText(labels.toString());
                                    question.setMasterSelectedChoicesLabels(labels.toString());
                                });
                            }
                        });
                    } else {
                        // Master single-choice: a spinner whose first entry is a placeholder with
                        // id -1, followed by the fetched entries.
                        if ("SINGLE_CHOICE".equalsIgnoreCase(queType) && isMaster) {
                            holder.masterSpinner.setVisibility(View.VISIBLE);
                            loadMasterData(Integer.parseInt(masterId), new MasterDataCallback() {
                                @Override
                                public void onLoaded(List<MasterData> masterDataList) {
                                    List<MasterData> spinnerList = new ArrayList<>();
                                    // The placeholder shifts every fetched entry down one place,
                                    // so fetched index i sits at spinner position i + 1.
                                    spinnerList.add(new MasterData(-1, "Select Choice", false));
                                    spinnerList.addAll(masterDataList);
                                    ArrayAdapter<MasterData> spinnerAdapter = new ArrayAdapter<>(DiagnosisForm.this, android.R.layout.simple_spinner_item, spinnerList);
                                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    boolean isCurrent = holder.itemView.getTag() == question;
                                    if (isCurrent)
                                        holder.masterSpinner.setAdapter(spinnerAdapter);
                                    List<Integer> selectedMasterIds = new ArrayList<>();
                                    if (responseList != null) {
                                        for (Responses responses : responseList) {
                                            selectedMasterIds.add(responses.getChoiceSelectedId());
                                        }
                                        // For each saved id found in the fetched list, the spinner
                                        // moves there and masterSelectedChoices is replaced with a
                                        // one-element list, so with several matches the last one
                                        // wins.
                                        for (int i = 0; i < masterDataList.size(); i++) {
                                            if (selectedMasterIds.contains(masterDataList.get(i).getSelectedMasterId())) {
                                                // The spinner list starts with the "Select Choice" entry
                                                if (isCurrent)
                                                    holder.masterSpinner.setSelection(i + 1);
                                                List<FormQueChoiceDto> formQueChoiceDtoList = new ArrayList<>();
                                                FormQueChoiceDto dto = new FormQueChoiceDto();
                                                dto.setChoiceId(masterDataList.get(i).getSelectedMasterId());
                                                dto.setFormQueResponseDtoList(new ArrayList<>());
                                                formQueChoiceDtoList.add(dto);
                                                question.setMasterSelectedChoices(formQueChoiceDtoList);
                                            }
                                        }
                                    }
                                    if (isCurrent) holder.masterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                            // Handle the selected item
                                            MasterData selectedItem = (MasterData) parent.getItemAtPosition(pos);
                                            // Choosing the placeholder clears the selection, so a
                                            // mandatory master single-choice then fails
                                            // validation; any other entry replaces the selection
                                            // with exactly one id.
                                            if (selectedItem.getSelectedMasterId() == -1) { // Check if 'Select Choice' is selected
                                                question.setMasterSelectedChoices(new ArrayList<>());
                                            } else {
                                                List<FormQueChoiceDto> formQueChoiceDtoList = new ArrayList<>();
                                                FormQueChoiceDto dto = new FormQueChoiceDto();
                                                dto.setChoiceId(selectedItem.getSelectedMasterId());
                                                dto.setFormQueResponseDtoList(new ArrayList<>());
                                                formQueChoiceDtoList.add(dto);
                                                question.setMasterSelectedChoices(formQueChoiceDtoList);
                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    Log.e("MasterDataError", errorMessage);
                                }
                            });
                        } else {
                            // Plain choice questions get an inline list; choiceList is a new list
                            // over the same Choice objects, so the adapters' selected flags are
                            // what buildFormResponse reads.
                            RecyclerView.Adapter adapter;
                            if ("MULTIPLE_CHOICE".equalsIgnoreCase(queType))
                                adapter = new MultipleChoiceAdapter(choiceList);
                            else
                                adapter = new SingleChoiceAdapter(choiceList);
                            holder.choiceList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                            holder.choiceList.setAdapter(adapter);
                            holder.choiceList.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        /**
         * Opens at today's date, not at the stored answer. The result is formatted as dd/MM/yyyy
         * with Locale.US so the digits do not depend on the device locale.
         */
        private void showDatePicker(QuestionViewHolder holder, Question question, View view) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    holder.itemView.getContext(),
                    (datePicker, y, m, d) -> {
                        Calendar selectedCalendar = Calendar.getInstance();
                        // DatePicker and Calendar both use month indexes from 0, and the MM
                        // pattern prints them from 1, so index 2 prints as 03.
                        selectedCalendar.set(y, m, d);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        String selectedDate = sdf.format(selectedCalendar.getTime());
                        holder.dateText.setText(selectedDate);
                        question.setResponseValue(selectedDate);
                    },
                    year, month, day);
            datePickerDialog.show();
        }

        /**
         * Chains a time picker after the date picker, in 24-hour mode; it starts at the hour and
         * minute captured when the date dialog was opened. Only hour and minute are set on
         * selCalendar, so the seconds are those of the moment the date was picked. The result is
         * dd/MM/yyyy HH:mm:ss; closing the time picker without choosing leaves the earlier answer
         * in place.
         */
        private void showDateTimePicker(QuestionViewHolder holder, Question question, View view) {
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    holder.itemView.getContext(),
                    (datePicker, y, m, d) -> {
                        final Calendar selCalendar = Calendar.getInstance();
                        selCalendar.set(y, m, d);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);
                        TimePickerDialog timePickerDialog = new TimePickerDialog(
                                holder.itemView.getContext(),
                                (timePicker, h, min) -> {
                                    selCalendar.set(Calendar.HOUR_OF_DAY, h);
                                    selCalendar.set(Calendar.MINUTE, min);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                                    String selectedDateTime = sdf.format(selCalendar.getTime());
                                    holder.dateText.setText(selectedDateTime);
                                    question.setResponseValue(selectedDateTime);
                                },
                                hour, minute, true
                        );
                        timePickerDialog.show();
                    }, year, month, day
            );
            datePickerDialog.show();
        }

        /**
         * The type Question view holder.
         */
        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            /**
             * The Question text.
             */
            TextView questionText, dateText, masterLabel;
            /**
             * The Text answer input.
             */
            EditText textAnswerInput, numberInput;
            /**
             * The Choice list.
             */
            RecyclerView choiceList;
            /**
             * The Mandatory mark.
             */
            ImageView mandatoryMark, questionImage;
            /**
             * The Master spinner.
             */
            Spinner masterSpinner;

            /**
             * Instantiates a new Question view holder.
             *
             * @param itemView the item view
             */
            public QuestionViewHolder(@NonNull View itemView) {
                super(itemView);
                // One row layout holds the widgets for every type; onBindViewHolder switches
                // visibility instead of inflating a layout per type.
                questionText = itemView.findViewById(R.id.questionText);
                dateText = itemView.findViewById(R.id.dateText);
                textAnswerInput = itemView.findViewById(R.id.textAnswerInput);
                numberInput = itemView.findViewById(R.id.numberInput);
                choiceList = itemView.findViewById(R.id.recyclerChoices);
                mandatoryMark = itemView.findViewById(R.id.img_mandatory_mark);
                masterSpinner = itemView.findViewById(R.id.masterSpinner);
                masterLabel = itemView.findViewById(R.id.masterLabel);
                questionImage = itemView.findViewById(R.id.questionImage);
            }
        }
    }

    /**
     * The interface Master data callback.
     */
    public interface MasterDataCallback {
        /**
         * On error.
         *
         * @param errorMessage the error message
         */
        void onError(String errorMessage);

        /**
         * On loaded.
         *
         * @param masterDataList the master data list
         */
        void onLoaded(List<MasterData> masterDataList);
    }

    /**
     * The type Single choice adapter.
     */
    public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.SingleChoiceViewHolder> {
        /**
         * The Choices.
         */
        private final List choices;
        /**
         * Index of the selected choice, -1 when none; the Choice.selected flags, not this index,
         * are what get submitted.
         */
        private int selectedPosition = -1;

        /**
         * Instantiates a new Single choice adapter.
         *
         * @param choices the choices
         */
        public SingleChoiceAdapter(List choices) {
            // Starts from the first choice already flagged selected, e.g. from saved responses;
            // later flagged choices keep their flags but are not tracked here.
            this.choices = choices;
            for (int i = 0; i < choices.size(); i++) {
                if (((Choice) choices.get(i)).isSelected()) {
                    selectedPosition = i;
                    break;
                }
            }
        }

        @NonNull
        @Override
        public SingleChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_choice, parent, false);
            return new SingleChoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SingleChoiceViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Choice choice = (Choice) choices.get(position);
            // Card and label colours depend only on selectedPosition, not on the Choice flag.
            holder.setSelectedState(position);
            holder.choiceLabel.setText(choice.getChoiceLabel());
            // The position captured at bind is used by the click handler to detect a second tap on
            // the selected row; selecting re-reads the holder's current position.
            int adapterPosition = holder.getBindingAdapterPosition();
            holder.itemView.setOnClickListener(v -> onChoiceClicked(adapterPosition, holder, v));
            // Handle image display
            if (choice.getOptionImage() != null && !choice.getOptionImage().isEmpty()) {
                holder.choiceImage.setVisibility(View.VISIBLE);
                new ImageLoader(SessionManager.getToken(), DiagnosisForm.this)
                        .getPicasso()  // Start building with the auth token
                        .load(choice.getOptionImage())  // Load the image from the URL
                        .placeholder(Placeholders.DEFAULT)  // Set placeholder image
                        .centerCrop()  // Apply centerCrop
                        .fit()  // Fit the image properly
                        .into(holder.choiceImage);  // Bind to the image view in the list item
            } else {
                holder.choiceImage.setVisibility(View.GONE);
            }
            // Sub-questions get their own QuestionAdapter on each bind and are shown only while
            // the choice is selected.
            if (choice.getQuestions() != null && !choice.getQuestions().isEmpty()) {
                holder.subChoiceList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                QuestionAdapter adapter = new QuestionAdapter(choice.getQuestions());
                holder.subChoiceList.setAdapter(adapter);
                holder.subChoiceList.setVisibility(choice.isSelected() ? View.VISIBLE : View.GONE);
            } else {
                holder.subChoiceList.setVisibility(View.GONE);
            }
        }

        /**
         * Tapping the selected choice clears it and resets the index to -1; tapping another clears
         * the old flag, redraws the old row and flags the new one, so taps leave at most one
         * Choice flagged. Redrawn rows take their sub-question visibility from the flag on rebind,
         * while the toggle at the end acts on the tapped holder at once.
         */
        private void onChoiceClicked(int position, SingleChoiceViewHolder holder, View v) {
            if (selectedPosition == position) {
                ((Choice) choices.get(selectedPosition)).setSelected(false);
                notifyItemChanged(selectedPosition);
                selectedPosition = -1;
            } else {
                if (selectedPosition != -1) {
                    ((Choice) choices.get(selectedPosition)).setSelected(false);
                    notifyItemChanged(selectedPosition);
                }
                // Read from the holder rather than the captured position, which may be stale after
                // other rows changed.
                selectedPosition = holder.getBindingAdapterPosition();
                ((Choice) choices.get(selectedPosition)).setSelected(true);
                notifyItemChanged(selectedPosition);
            }
            // Shows or hides the tapped row's sub-questions immediately, before the notified
            // rebind runs.
            if (holder.subChoiceList.getVisibility() == View.VISIBLE) {
                holder.subChoiceList.setVisibility(View.GONE);
            } else {
                holder.subChoiceList.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return choices.size();
        }

        /**
         * The type Single choice view holder.
         */
        public class SingleChoiceViewHolder extends RecyclerView.ViewHolder {
            /**
             * The Choice label.
             */
            TextView choiceLabel;
            /**
             * The Choice card.
             */
            CardView choiceCard;
            /**
             * The Sub choice list.
             */
            RecyclerView subChoiceList;
            /**
             * The Choice image.
             */
            ImageView choiceImage;

            /**
             * Instantiates a new Single choice view holder.
             *
             * @param itemView the item view
             */
            public SingleChoiceViewHolder(@NonNull View itemView) {
                super(itemView);
                choiceLabel = itemView.findViewById(R.id.choiceLabel);
                choiceCard = itemView.findViewById(R.id.choice_card);
                subChoiceList = itemView.findViewById(R.id.recyclerViewSubChoices);
                choiceImage = itemView.findViewById(R.id.choiceImage);
            }

            /**
             * Sets selected state.
             *
             * @param position the position
             */
            public void setSelectedState(int position) {
                // Selected rows get the blue card with white text; the rest get a white card with
                // grey text.
                boolean isSelected = (position == selectedPosition);
                choiceCard.setCardBackgroundColor(itemView.getContext().getResources().getColor(isSelected ? R.color.circle_blue : android.R.color.white));
                choiceLabel.setTextColor(isSelected ? itemView.getContext().getResources().getColor(R.color.white) : itemView.getContext().getResources().getColor(R.color.colorGrey));
            }
        }
    }

    /**
     * The type Multiple choice adapter.
     */
    public class MultipleChoiceAdapter extends RecyclerView.Adapter<MultipleChoiceAdapter.MultipleChoiceViewHolder> {
        /**
         * The Choices.
         */
        private final List choices;

        /**
         * Instantiates a new Multiple choice adapter.
         *
         * @param choices the choices
         */
        public MultipleChoiceAdapter(List choices) {
            this.choices = choices;
        }

        @NonNull
        @Override
        public MultipleChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiple_choice, parent, false);
            return new MultipleChoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MultipleChoiceViewHolder holder, int position) {
            Choice choice = (Choice) choices.get(position);
            holder.choiceCheck.setText(choice.getChoiceLabel());
            // The listener is removed before setChecked so restoring a recycled row's state does
            // not fire the previous choice's handler and change its flag.
            holder.choiceCheck.setOnCheckedChangeListener(null);
            holder.choiceCheck.setChecked(choice.isSelected());
            if (choice.getOptionImage() != null && !choice.getOptionImage().isEmpty()) {
                holder.choiceImage.setVisibility(View.VISIBLE);
                new ImageLoader(SessionManager.getToken(), DiagnosisForm.this)
                        .getPicasso()  // Start building with the auth token
                        .load(choice.getOptionImage())  // Load the image from the URL
                        .placeholder(Placeholders.DEFAULT)  // Set placeholder image
                        .centerCrop()  // Apply centerCrop
                        .fit()  // Fit the image properly
                        .into(holder.choiceImage);  // Bind to the image view in the list item
            } else {
                holder.choiceImage.setVisibility(View.GONE);
            }
            // Sub-questions of a selected choice are built on bind. For any other choice the
            // list is hidden.
            if (choice.isSelected() && choice.getQuestions() != null && !choice.getQuestions().isEmpty()) {
                holder.subQuestionList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                holder.subQuestionList.setAdapter(new QuestionAdapter(choice.getQuestions()));
                holder.subQuestionList.setVisibility(View.VISIBLE);
            } else
                holder.subQuestionList.setVisibility(View.GONE);
            // Set the listener for the checkbox
            holder.choiceCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onChoiceChecked(choice, holder, buttonView, isChecked));
        }

        /**
         * Writes the tick into Choice.selected and, when the choice is checked and has
         * sub-questions, shows a freshly built sub-question list. Unchecking hides the list; the
         * sub-questions keep their answers in the model but are not sent, since only selected
         * choices are serialized.
         */
        private void onChoiceChecked(Choice choice, MultipleChoiceViewHolder holder, CompoundButton buttonView, boolean isChecked) {
            if (isChecked && choice.getQuestions() != null && !choice.getQuestions().isEmpty()) {
                holder.subQuestionList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
                holder.subQuestionList.setAdapter(new QuestionAdapter(choice.getQuestions()));
                holder.subQuestionList.setVisibility(View.VISIBLE);
                choice.setSelected(isChecked);
                Log.e("TAG", "onCheckedChanged: " + choice.getChoiceLabel() + " " + isChecked);
            } else {
                holder.subQuestionList.setVisibility(View.GONE);
                choice.setSelected(isChecked);
                Log.e("TAG", "onCheckedChanged: " + choice.getChoiceLabel() + " " + isChecked);
            }
        }

        @Override
        public int getItemCount() {
            return choices.size();
        }

        /**
         * The type Multiple choice view holder.
         */
        public class MultipleChoiceViewHolder extends RecyclerView.ViewHolder {
            /**
             * The Choice check.
             */
            CheckBox choiceCheck;
            /**
             * The Sub question list.
             */
            RecyclerView subQuestionList;
            /**
             * The Choice image.
             */
            ImageView choiceImage;

            /**
             * Instantiates a new Multiple choice view holder.
             *
             * @param itemView the item view
             */
            public MultipleChoiceViewHolder(@NonNull View itemView) {
                super(itemView);
                choiceCheck = itemView.findViewById(R.id.choiceCheck);
                subQuestionList = itemView.findViewById(R.id.recyclerViewSubChoices);
                choiceImage = itemView.findViewById(R.id.ivChoiceImage);
            }
        }
    }

    /**
     * Builds and validates, refuses an all-empty form, then serializes with the Gson from
     * onCreate, which writes null fields, so choice answers carry an explicit "inputAns": null.
     * Any exception, such as a non-numeric id in buildFormResponse, shows "Unable to submit the
     * form".
     */
    private void onSubmitClicked(com.google.gson.Gson gsonParser, View v) {
        try {
            FormResponse formResponse = buildFormResponse(getSections());  // Build the response
            // null: a mandatory answer is missing and its toast is shown; the empty-form toast
            // must not replace it.
            if (formResponse == null) return;
            if (isValidResponse) {
                String formResponseJson = gsonParser.toJson(formResponse);  // Convert to JSON
                Log.e("DiagnosisForm", "Submitting form response: " + formResponseJson);
                if (!formResponseJson.equalsIgnoreCase("null")) {
                    submitFormResponse(formResponseJson);  // Submit the response
                }
            } else {
                ToastUtil.makeText(DiagnosisForm.this, "Cannot submit an empty form.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(DiagnosisForm.this, "Unable to submit the form", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the form-type list and opens the picker; the form currently shown is not reloaded.
     */
    private void onRefreshClicked(View v) {
        loadFormTypes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the app's handler as the process-wide default for uncaught exceptions when this
        // activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_diagnosis_form);
        saveBtn = findViewById(R.id.store_btn);
        refreshBtn = findViewById(R.id.refresh_btn);
        back = findViewById(R.id.back);
        tvTitle = findViewById(R.id.tv_header);
        back.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        String formName = getIntent().getStringExtra("form_name");
        // The intent's form name is shown until the loaded form's title replaces it.
        tvTitle.setText(formName);
        // Created before loadForm, which shows it straight away.
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.loading));
        readIntentExtras();
        // Queued before sectionList is assigned; the reply is delivered on the main thread after
        // onCreate returns, by which time the list below is set up.
        loadForm(formTypeId);
        sectionList = findViewById(R.id.sectionList);
        sectionList.setLayoutManager(new LinearLayoutManager(this));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // One serializer shared by every submit; serializeNulls keeps null fields in the JSON
        // instead of omitting them.
        com.google.gson.Gson gsonParser = new com.google.gson.GsonBuilder().serializeNulls().create();
        saveBtn.setOnClickListener(v -> onSubmitClicked(gsonParser, v));
        refreshBtn.setOnClickListener(v -> onRefreshClicked(v));
        saveBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The type Master data adapter.
     */
    public static class MasterDataAdapter extends RecyclerView.Adapter<MasterDataAdapter.MasterDataViewHolder> {
        /**
         * masterData is the full list; filteredData is what the rows show, first the same list
         * object and then a new list on every filter.
         */
        private final List masterData;
        private List filteredData;
        /**
         * The question whose masterSelectedChoices the checkboxes edit.
         */
        Question question;

        /**
         * Instantiates a new Master data adapter.
         *
         * @param masterData the master data
         * @param question   the question
         */
        public MasterDataAdapter(List masterData, Question question) {
            this.masterData = masterData;
            this.question = question;
            this.filteredData = masterData;
        }

        @NonNull
        @Override
        public MasterDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_multiple_choice_layout, parent, false);
            return new MasterDataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MasterDataViewHolder holder, @SuppressLint("RecyclerView") int position) {
            MasterData data = (MasterData) filteredData.get(position);
            holder.checkBox.setText(data.getSelectedMasterName());
            // Read on every bind, so a row reflects selections made while it was filtered out or
            // scrolled away.
            List<FormQueChoiceDto> formQueChoiceDtoList = question.getMasterSelectedChoices();
            holder.checkBox.setOnCheckedChangeListener(null);
            // The checkbox ends up checked only when a selected choice id equals this row's master
            // id; a recycled row starts unchecked, also when nothing is selected.
            holder.checkBox.setChecked(false);
            // A match also sets the MasterData flag; this loop never clears one.
            for (FormQueChoiceDto dto : formQueChoiceDtoList) {
                if (dto.getChoiceId() == data.getSelectedMasterId()) {
                    holder.checkBox.setChecked(true);
                    data.setSelected(true);
                    break;
                }
            }
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onMasterChecked(data, formQueChoiceDtoList, buttonView, isChecked));
        }

        /**
         * Checking adds an entry for this id only when none exists, so taps do not create
         * duplicates; unchecking removes every entry with the id. The edited list is then stored
         * back on the question.
         */
        private void onMasterChecked(MasterData data, List<FormQueChoiceDto> lstFormQueChoiceDto, CompoundButton buttonView, boolean isChecked) {
            data.setSelected(isChecked);
            if (isChecked) { // Add this master ID to the list
                boolean isDtoAlreadyExist = false;
                for (FormQueChoiceDto dto : lstFormQueChoiceDto)
                    if (dto.getChoiceId() == data.getSelectedMasterId()) {
                        isDtoAlreadyExist = true;
                        break;
                    }
                if (!isDtoAlreadyExist) {
                    FormQueChoiceDto formQueChoiceDto = new FormQueChoiceDto();
                    formQueChoiceDto.setChoiceId(data.getSelectedMasterId());
                    formQueChoiceDto.setFormQueResponseDtoList(new ArrayList<>());
                    lstFormQueChoiceDto.add(formQueChoiceDto);
                    question.setMasterSelectedChoices(lstFormQueChoiceDto);
                }
            } else { // Remove this master ID from the list if it exists
                lstFormQueChoiceDto.removeIf(formQueChoiceDto ->
                        formQueChoiceDto.getChoiceId() == data.getSelectedMasterId());
                question.setMasterSelectedChoices(lstFormQueChoiceDto);
            }
        }

        @Override
        public int getItemCount() {
            return filteredData.size();
        }

        /**
         * Filter master data.
         *
         * @param query the query
         */
        public void filterMasterData(String query) {
            // Case-insensitive substring match on names, e.g. "fev" keeps "Fever"; an empty query
            // restores a copy of the full list. Filtering changes only what is shown, so selected
            // entries that are hidden stay selected.
            if (query.isEmpty()) {
                filteredData = new ArrayList<>(masterData);
            } else {
                filteredData = new ArrayList<>();
                for (Object object : masterData) {
                    MasterData data = (MasterData) object;
                    if (data.getSelectedMasterName().toLowerCase().contains(query.toLowerCase())) {
                        filteredData.add(data);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * The type Master data view holder.
         */
        public static class MasterDataViewHolder extends RecyclerView.ViewHolder {
            /**
             * The Check box.
             */
            CheckBox checkBox;

            /**
             * Instantiates a new Master data view holder.
             *
             * @param itemView the item view
             */
            public MasterDataViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.masterCheckBox);
            }
        }
    }

    /**
     * Show master selection dialog.
     *
     * @param masterDataList  the master data list
     * @param question        the question
     * @param onDismissAction the on dismiss action
     */
    public void showMasterSelectionDialog(List<MasterData> masterDataList, Question question, final Runnable onDismissAction) {
        // Opens a dialog listing master entries with checkboxes and a search box; ticks are
        // written into the question as they happen, and onDismissAction runs after the close or
        // cancel button.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_master_selection, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the back key does not close it; the buttons are the way out, and both
        // run onDismissAction.
        builder.setCancelable(false);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorNonTransparent)));
        dialog.show();
        ImageView closeButton = dialogView.findViewById(R.id.close_button);
        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        TextView buttonCancel = dialogView.findViewById(R.id.button_cancel);
        SearchView searchView = dialogView.findViewById(R.id.search_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MasterDataAdapter adapter = new MasterDataAdapter(masterDataList, question);
        recyclerView.setAdapter(adapter);
        closeButton.setOnClickListener(v -> dismissAndRunClose(dialog, onDismissAction, v));
        // Submitting the search filters by the query; while typing, only clearing the box
        // refilters, back to the full list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filterMasterData(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.isEmpty())
                    adapter.filterMasterData(newText);
                return false;
            }
        });
        buttonCancel.setOnClickListener(v -> dismissAndRunCancel(dialog, onDismissAction, v));
    }

    /**
     * The type Form type adapter.
     */
    public class FormTypeAdapter extends RecyclerView.Adapter<FormTypeAdapter.FormTypeViewHolder> {
        /**
         * Holds the list given to the constructor, the activity's formTypeItems.
         */
        List formTypes = new ArrayList<>();

        /**
         * Instantiates a new Form type adapter.
         *
         * @param formTypeItems the form type items
         */
        public FormTypeAdapter(List formTypeItems) {
            this.formTypes = formTypeItems;
        }

        @NonNull
        @Override
        public FormTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dialog_form_type, parent, false);
            return new FormTypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FormTypeViewHolder holder, @SuppressLint("RecyclerView") int position) {
            HashMap<String, String> formType = (HashMap<String, String>) formTypes.get(position);
            String formName = formType.get("name");
            String formId = formType.get("id");
            String isFilled = formType.get("isFilled");
            holder.formName.setText(formName);
            // An isFilled value of "1" shows the check icon; any other value shows the not-filled
            // icon.
            if (isFilled.equals("1"))
                holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(DiagnosisForm.this, R.drawable.right_check));
            else
                holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(DiagnosisForm.this, R.drawable.not_sign));
            // Handle the click event for the form name
            holder.formName.setOnClickListener(view -> onFormTypeClicked(formId, view));
        }

        /**
         * Starts loading the chosen form and closes the picker without waiting for the reply; the
         * new form replaces the old one when loadForm's response arrives.
         */
        private void onFormTypeClicked(String formId, View view) {
            loadForm(formId);
            // Dismiss the dialog after loading the form
            if (formTypeDialog != null && formTypeDialog.isShowing()) {
                formTypeDialog.dismiss();
            }
        }

        @Override
        public int getItemCount() {
            return formTypes.size();
        }

        /**
         * The type Form type view holder.
         */
        public class FormTypeViewHolder extends RecyclerView.ViewHolder {
            /**
             * The Form name.
             */
            TextView formName;
            /**
             * The Status icon.
             */
            ImageView statusIcon;

            /**
             * Instantiates a new Form type view holder.
             *
             * @param itemView the item view
             */
            public FormTypeViewHolder(@NonNull View itemView) {
                super(itemView);
                formName = itemView.findViewById(R.id.accordion_header);
                statusIcon = itemView.findViewById(R.id.status_icon);
            }
        }
    }

    /**
     * Verify booking.
     *
     * @param bookingId the booking id
     */
    public void verifyBooking(String bookingId) {
        // Posts a form-encoded update for the booking with is_verify "false" and the session's
        // user id as doctor_id; the reply body is not read, and the progress dialog is dismissed
        // on success or error. Called after each successful submit.
        progressDialog.show();
        String Url = "https://clinicforms.example/japi/addAndGetVerifiedStatus";
        Request stringRequest = new StringRequest(Request.Method.POST, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                progressDialog.dismiss();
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
                // For this POST request Volley encodes these pairs as the form body; bookingId
                // here is the method parameter, which shadows the field.
                Map<String, String> params = new HashMap<String, String>();
                params.put("booking_id", bookingId);
                params.put("is_verify", "false");
                params.put("doctor_id", SessionManager.getUserId());
                params.put("type", "post");

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }
}
