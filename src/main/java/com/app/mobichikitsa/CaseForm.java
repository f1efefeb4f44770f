/*
 * Loads a case form for a booking, shows it one question per page, and posts the answers back. The
 * first GET request returns sections whose questions are joined into one `questions` list. That
 * same list backs the ViewPager2 pages and the horizontal tab strip, so follow-up questions added
 * or removed by the choice adapters appear in both after they are notified. Answers are written
 * into the Question objects by text watchers, the date picker, choice chips, a master-data spinner
 * or a master-data dialog. The dialog and its adapter share two static lists of picks. On submit,
 * the list is walked in page order, turned into CaseFormResponse entries, serialized, and POSTed.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.mobichikitsa.model.formData.CaseFormMainResponse;
import com.app.mobichikitsa.model.formData.CaseFormResponse;
import com.app.mobichikitsa.model.formData.Choice;
import com.app.mobichikitsa.model.formData.FormData;
import com.app.mobichikitsa.model.formData.FormQueChoiceDto;
import com.app.mobichikitsa.model.formData.FormSection;
import com.app.mobichikitsa.model.formData.MasterData;
import com.app.mobichikitsa.model.formData.Question;
import com.app.mobichikitsa.model.formData.Responses;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.SessionManager;
import app.util.ToastUtil;

public class CaseForm extends AppCompatActivity {
    /**
     * Static so that the static nested TabAdapter can move the pager when a tab is clicked.
     */
    private static ViewPager2 viewPager;
    TabAdapter tabAdapter;
    RecyclerView tabRecycler;
    Button nextButton, previousButton, submitButton;
    /**
     * One shared, mutable list. QuestionAdapter, TabAdapter, the choice adapters and
     * buildResponses all read or change this same instance, so positions in the pager and the tab
     * strip always refer to the same question.
     */
    List questions = new ArrayList<>();
    private QuestionAdapter questionAdapter;
    Dialog progressDialog;
    int formId;
    /**
     * Pending master-data picks. The dialog's checkboxes add to it and remove from it, and
     * MasterDataAdapter.getSelectedMasterData returns this very list, so the multi-choice master
     * flow edits it directly.
     */
    public static List selectedMasterData = new ArrayList<>();
    /**
     * Snapshot of the applied picks. Dialog checkboxes are pre-checked from it, and the negative
     * button copies it back over selectedMasterData to drop the edits made in that dialog session.
     */
    public static List previouslySelectedMasterData = new ArrayList<>();
    /**
     * Filled by buildResponses and emptied in saveResponses once the JSON string exists, so a
     * second submit does not send the first submit's entries again.
     */
    private List caseFormResponses = new ArrayList();

    /**
     * One request object, reused for every submit; its header fields and response list are
     * overwritten each time.
     */
    CaseFormMainResponse caseFormMainResponse = new CaseFormMainResponse();
    String formTypeId;
    String bookingId;
    String doctorId;
    String patientId;
    String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler for uncaught exceptions with one built around
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activityCaseForm);

        readIntentExtras();

        progressDialog = MeetDocApplication.createMessageDialog(CaseForm.this, this.getString(StringRes.progressMessage));
        tabRecycler = findViewById(IdRes.tabRecycler);
        viewPager = findViewById(IdRes.viewPager);
        // Swiping is off, so the page changes only through the buttons and tabs. Each of those
        // also updates TabAdapter.selectedIndex, which keeps the highlighted tab equal to the
        // current page.
        viewPager.setUserInputEnabled(false);

        // Buttons
        nextButton = findViewById(IdRes.nextButton);
        previousButton = findViewById(IdRes.previousButton);
        submitButton = findViewById(IdRes.submitButton);

        // Runs asynchronously. questionAdapter and tabAdapter stay null until its response is
        // handled, which is why the next-button handler checks for null.
        fetchForm();

        // Click Listeners

        nextButton.setOnClickListener(v -> {
            int currentItem = viewPager.getCurrentItem();
            // Moves only while a later page exists. With 5 questions and the current item at 4, 4
            // < 4 is false and nothing happens.
            if (questionAdapter != null && currentItem < questionAdapter.getItemCount() - 1) {
                viewPager.setCurrentItem(currentItem + 1);
                // Keeps the tab highlight and the visible tab on the page the pager moves to.
                tabAdapter.setSelectedIndex(currentItem + 1);
                tabRecycler.scrollToPosition(currentItem + 1);
            }
        });

        previousButton.setOnClickListener(this::onPreviousClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * getStringExtra returns null for any missing key. Such nulls are passed on as they are into
     * the request URLs and the submitted body.
     */
    private void readIntentExtras() {
        bookingId = getIntent().getStringExtra("booking_id");
        doctorId = getIntent().getStringExtra("doctor_id");
        patientId = getIntent().getStringExtra("patient_id");
        userName = getIntent().getStringExtra("user_name");
        formTypeId = getIntent().getStringExtra("form_id");
    }

    /**
     * Walks the questions in their current page order, including inserted follow-ups, and adds one
     * response per TEXT, DATE, NUMBER, MULTIPLE_CHOICE or SINGLE_CHOICE question
     * (case-insensitive). Any other type is skipped by the continue below.
     */
    private void buildResponses() {
        for (Object object : questions) {
            Question question = (Question) object;

            String queType = question.getQueType();
            boolean master = Boolean.TRUE.equals(question.getMaster());

            // The header fields are written inside the loop, so with an empty question list they
            // are never set.
            caseFormMainResponse.setFormId(Integer.toString(formId));
            caseFormMainResponse.setFormTypeId(formTypeId);
            caseFormMainResponse.setBookingId(bookingId);

            CaseFormResponse caseFormResponse;

            // Free-form answers send responseValue as the answer and empty lists for both
            // choice-id fields. With serializeNulls these appear as [] rather than null.
            if ("TEXT".equalsIgnoreCase(queType)
                    || "DATE".equalsIgnoreCase(queType)
                    || "NUMBER".equalsIgnoreCase(queType)) {

                caseFormResponse = new CaseFormResponse();
                caseFormResponse.setQueType(queType);
                caseFormResponse.setInputAnswer(question.getResponseValue());
                caseFormResponse.setFormQuestionId(question.getFormQuestionId());
                caseFormResponse.setMasterId(question.getMasterId());
                caseFormResponse.setMasterStatus(master);
                caseFormResponse.setParentChoiceId(question.getParentChoiceId());
                caseFormResponse.setQuestionChoiceId(new ArrayList<>());
                caseFormResponse.setMasterChoiceIdList(new ArrayList<>());

            } else if ("MULTIPLE_CHOICE".equalsIgnoreCase(queType)
                    || "SINGLE_CHOICE".equalsIgnoreCase(queType)) {

                caseFormResponse = new CaseFormResponse();
                caseFormResponse.setQueType(queType);
                caseFormResponse.setFormQuestionId(question.getFormQuestionId());
                caseFormResponse.setMasterId(question.getMasterId());
                caseFormResponse.setMasterStatus(master);
                caseFormResponse.setParentChoiceId(question.getParentChoiceId());

                List<Integer> selectedChoiceIds = new ArrayList<>();

                // Master questions send the ids stored in masterSelectedChoices by the dialog or
                // spinner. For example, DTOs with choice ids 12 and 15 give masterChoiceIdList
                // [12, 15]. Non-master questions send the ids of the choices whose selected flag
                // is set.
                if (master) {
                    for (Object choiceObj : question.getMasterSelectedChoices()) {
                        FormQueChoiceDto choice = (FormQueChoiceDto) choiceObj;
                        selectedChoiceIds.add(choice.getChoiceId());
                    }
                    caseFormResponse.setMasterChoiceIdList(selectedChoiceIds);
                } else {
                    for (Object choiceObj : question.getChoices()) {
                        Choice choice = (Choice) choiceObj;
                        if (choice.isSelected()) {
                            selectedChoiceIds.add(choice.getChoiceId());
                        }
                    }
                    caseFormResponse.setQuestionChoiceId(selectedChoiceIds);
                }

            } else {
                continue;
            }

            // Appended to the field list. The list is cleared in saveResponses, after
            // serialization, so building twice before a save would duplicate entries.
            caseFormResponses.add(caseFormResponse);
        }
    }


    /**
     * GETs the form for the type, booking and doctor (sent as userId), showing the progress dialog
     * until the request ends. The dialog is dismissed on success, on a parse failure and on a
     * network error alike.
     */
    private void fetchForm() {
        progressDialog.show();

        Request stringRequest = new StringRequest(
                Request.Method.GET,
                "https://backend.example/japi/forms/getForm?formTypeId=" + formTypeId + "&bookingId=" + bookingId + "&userId=" + doctorId,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressDialog.dismiss();

                                Log.d("Response", "getFormResponse:- " + response);

                                Type type = new TypeToken<FormData>() {
                                }.getType();
                                // A response that does not parse, or that has a null section list,
                                // throws into the catch below and only shows a toast.
                                FormData formResponse = (FormData) new com.google.gson.Gson().fromJson(response, type);

                                formId = formResponse.getFormId();

                                List<FormSection> sections = formResponse.getFormSections();
                                // Questions are concatenated section by section in server order.
                                // The list is not cleared first, and this method is only called
                                // from onCreate.
                                for (FormSection section : sections) {
                                    List<Question> sectionQuestions = section.getQuestions();
                                    questions.addAll(sectionQuestions);
                                }
                                Log.e("Quetions", questions.toString());

                                // Both adapters get the same list instance, so page index N and
                                // tab index N always show the same question.
                                questionAdapter = new QuestionAdapter(questions);
                                viewPager.setAdapter(questionAdapter);

                                tabAdapter = new TabAdapter(questions);
                                LinearLayoutManager tabLayoutManager = new LinearLayoutManager(CaseForm.this, RecyclerView.HORIZONTAL, false);
                                tabRecycler.setLayoutManager(tabLayoutManager);
                                tabRecycler.setAdapter(tabAdapter);

                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                ToastUtil.makeText(CaseForm.this, getString(R.string.something_went_wrong_text), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Error", error.toString());
                            progressDialog.dismiss();
                            ToastUtil.makeText(CaseForm.this, getString(R.string.noserver_connection_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    // Empty; every value travels in the query string.
                    Map<String, String> params = new HashMap<>();

                    return params;

                }
            };

            // 20-second timeout with zero retries, so each request is attempted once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addRequestChecked(stringRequest);

    }

    /**
     * Receives the outcome of fetchMasterData. onSuccess gets the parsed list; onError gets a
     * message starting with "Parsing Error:" or "Request Error:". Each call ends in exactly one of
     * the two.
     */
    public interface MasterDataCallback {
        void onSuccess(List<MasterData> masterDataList);

        void onError(String errorMessage);
    }

    /**
     * GETs the selectable master entries for one master id and parses them into a list of
     * MasterData. Unlike fetchForm, it shows no progress dialog, and callers run it on every bind
     * of a master question page.
     */
    private void fetchMasterData(int selectedMasterId, MasterDataCallback callback) {

        String url = "https://backend.example/japi/forms/getSelectedMasterData?masterId=" + selectedMasterId;

        Request stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Log.d("Response", response);

                            Type type = new TypeToken<List<MasterData>>() {
                            }.getType();
                            List<MasterData> masterDataList = (List<MasterData>) new com.google.gson.Gson().fromJson(response, type);

                            callback.onSuccess(masterDataList);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Parsing Error", "Error parsing the response: " + e.getMessage());
                            callback.onError("Parsing Error: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", "Request error: " + error.toString());
                        callback.onError("Request Error: " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(stringRequest);


    }

    /**
     * The reverse of the next button; on the first page (item 0) nothing happens.
     */
    private void onPreviousClicked(View v) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1);
            tabRecycler.scrollToPosition(currentItem - 1);
            tabAdapter.setSelectedIndex(currentItem - 1);
        }
    }

    /**
     * The steps run in a fixed order: build the entries, attach them, serialize, then save. Saving
     * clears the entry list, so it must come after toJson has captured the entries as a string.
     */
    private void onSubmitClicked(View v) {

        buildResponses();

        caseFormMainResponse.setCaseFormResponseList(caseFormResponses);

        // serializeNulls keeps null fields in the JSON as explicit nulls instead of dropping them.
        String json = new com.google.gson.GsonBuilder()
                .serializeNulls()
                .create()
                .toJson(caseFormMainResponse);


        saveResponses(json);
        Log.e("Json", json);
    }

    /**
     * Clears the entry list first; the JSON argument already holds the serialized data. The string
     * is parsed back into a JSONObject because JsonObjectRequest takes an object body. When
     * parsing fails, no request is sent.
     */
    public void saveResponses(String jsonRequestBody) {
        caseFormResponses.clear();

        Log.e("Json", jsonRequestBody);

        try {

            JSONObject jsonObject = new JSONObject(jsonRequestBody);

            Request jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://backend.example/japi/forms/saveLinearFormResponse",
                    jsonObject,
                    response -> {
                        onSaveSuccess(response);
                    },
                    error -> {
                        onSaveError(error);
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    String token = SessionManager.getToken();
                    headers.put("Authorization", "Bearer " + token);
                    return headers;
                }
            };

            // Set Retry Policy
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    20 * 1000, // 20 seconds timeout
                    0, // No retries
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            // Add the request to the Volley queue
            MeetDocApplication.getInstance().addRequestChecked(jsonObjectRequest);

        } catch (JSONException e) {
            // A JSONException is logged.
            Log.e("Error", e.toString());
        }

    }

    private static void onSaveSuccess(JSONObject response) {

    }

    /**
     * Any Volley failure, including the 20-second timeout, shows the no-connection toast. The
     * answers stay in the Question objects, so the user can submit again.
     */
    private void onSaveError(VolleyError error) {
        ToastUtil.makeText(CaseForm.this, getString(R.string.noserver_connection_toast), Toast.LENGTH_SHORT).show();
    }

    /**
     * Not cancelable, so back and outside taps do nothing. The dialog closes only through its two
     * buttons, each of which dismisses it; the positive one then runs callback, and the negative
     * one puts back the picks the dialog opened with.
     */
    public void showMasterDataDialog(List<MasterData> masterDataList, Runnable callback) {

        AlertDialog.Builder builder;
        LayoutInflater inflater = LayoutInflater.from(CaseForm.this);
        View layout = inflater.inflate(LayoutRes.masterDataDialog, null);
        builder = new AlertDialog.Builder(CaseForm.this);
        builder.setCancelable(false);
        builder.setView(layout);

        AlertDialog alertDialog = builder.create();
        // Sets the window background from a colour resource so the dialog shows the custom
        // layout's own shape.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.dialogBackground)));

        alertDialog.show();

        ImageView positiveBtn = layout.findViewById(IdRes.dialogPositiveButton);
        RecyclerView recyclerView = layout.findViewById(IdRes.masterDataRecycler);
        TextView negativeBtn = layout.findViewById(IdRes.dialogNegativeButton);

        recyclerView.setLayoutManager(new LinearLayoutManager(CaseForm.this));
        // A new adapter on each open. Its checkboxes are pre-checked from
        // previouslySelectedMasterData, not from the pending list.
        MasterDataAdapter masterDataAdapter = new MasterDataAdapter(masterDataList);
        recyclerView.setAdapter(masterDataAdapter);

        positiveBtn.setOnClickListener(v -> onDialogPositiveClick(alertDialog, callback, v));
        negativeBtn.setOnClickListener(v -> onDialogNegativeClick(alertDialog, callback, v));

    }

    /**
     * Dismisses first, then runs the callback. In the master flow that callback is
     * applyMasterSelection, which reads the pending list the checkboxes just edited.
     */
    private static void onDialogPositiveClick(AlertDialog alertDialog, Runnable callback, View v) {
        alertDialog.dismiss();
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Rolls the pending list back to the snapshot. For example, with snapshot [A], checking B
     * gives pending [A, B], and pressing the negative button restores [A].
     */
    private static void onDialogNegativeClick(AlertDialog alertDialog, Runnable callback, View v) {
        alertDialog.dismiss();
        selectedMasterData.clear();
        selectedMasterData.addAll(previouslySelectedMasterData);
    }

    /**
     * Static, so it works only on the two static pick lists and the MasterData list it is given.
     */
    public static class MasterDataAdapter extends RecyclerView.Adapter<MasterDataAdapter.MasterDataViewHolder> {
        private final List<MasterData> masterData;

        /**
         * Returns the live static list, not a copy, so callers that add to it change the dialog's
         * pending picks.
         */
        public static List getSelectedMasterData() {
            return selectedMasterData;
        }

        public MasterDataAdapter(List<MasterData> masterData) {
            this.masterData = masterData;
        }

        @NonNull
        @Override
        public MasterDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.masterDataItem, parent, false);
            return new MasterDataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MasterDataViewHolder holder, int position) {
            MasterData currentItem = masterData.get(position);

            holder.checkBox.setText(currentItem.getSelectedMasterName());

            // The listener is removed before setChecked, so a recycled row does not fire the
            // previous item's listener and edit the pending list while its box is being set.
            holder.checkBox.setOnCheckedChangeListener(null);

            // contains relies on MasterData.equals, which decides whether a freshly fetched entry
            // matches a stored pick.
            currentItem.setSelected(previouslySelectedMasterData.contains(currentItem));

            holder.checkBox.setChecked(currentItem.isSelected());

            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onMasterCheckChanged(currentItem, buttonView, isChecked));

        }

        /**
         * Keeps the pending list free of duplicates. Checking adds the item only when it is
         * absent, and unchecking removes it by equals.
         */
        private static void onMasterCheckChanged(MasterData currentItem, CompoundButton buttonView, boolean isChecked) {
            currentItem.setSelected(isChecked);

            if (currentItem.isSelected()) {
                if (!selectedMasterData.contains(currentItem)) {
                    selectedMasterData.add(currentItem);
                }
            } else {
                selectedMasterData.remove(currentItem);
            }
        }

        @Override
        public int getItemCount() {
            return masterData.size();
        }

        public class MasterDataViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;

            public MasterDataViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(IdRes.masterCheckBox);
            }
        }
    }

    /**
     * Inner (non-static), because master questions need the activity's fetchMasterData and
     * showMasterDataDialog. Produces one page per entry in the shared question list.
     */
    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

        private final List questions;

        public QuestionAdapter(List questions) {
            this.questions = questions;
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.questionItem, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        @Override
        public void onBindViewHolder(QuestionViewHolder holder, int position) {
            bindQuestion(holder, position);
        }

        /**
         * Binding hides all six answer widgets and detaches the old watchers before showing the
         * one that matches the type. Without the detach, setText on a recycled page would fire a
         * watcher still tied to the previously bound question and overwrite that question's
         * answer.
         */
        public void bindQuestion(QuestionViewHolder holder, int position) {
            Question question = (Question) this.questions.get(position);
            holder.questionText.setText(question.getQuestion());

            String queType = question.getQueType();
            boolean master = Boolean.TRUE.equals(question.getMaster());
            String masterId = question.getMasterId();
            Boolean mandatory = question.getMandatory();

            holder.textAnswer.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            holder.numberAnswer.setVisibility(View.GONE);
            holder.choiceRecycler.setVisibility(View.GONE);
            holder.masterDataText.setVisibility(View.GONE);
            holder.choiceSpinner.setVisibility(View.GONE);
            holder.textAnswer.removeTextChangedListener(holder.textWatcher);
            holder.numberAnswer.removeTextChangedListener(holder.numberWatcher);

            // A null mandatory flag counts as not mandatory.
            holder.mandatoryIcon.setVisibility(mandatory != null && mandatory ? View.VISIBLE : View.GONE);

            // responseValue starts as the stored answer; an answer given since wins, as the pages
            // are bound again whenever follow-up pages are inserted.
            if (question.getResponseValue() == null || question.getResponseValue().isEmpty()) {
                question.setResponseValue(question.getTextAnswerValue());
            }
            if ("TEXT".equalsIgnoreCase(queType)) {
                holder.textAnswer.setVisibility(View.VISIBLE);
                // The watcher below keeps responseValue in step with edits.
                holder.textAnswer.setText(question.getResponseValue());

                // A new watcher on every bind, stored on the holder so the next bind can remove
                // exactly this one.
                holder.textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        question.setResponseValue(holder.textAnswer.getText().toString());
                    }
                };
                holder.textAnswer.addTextChangedListener(holder.textWatcher);

            } else if ("DATE".equalsIgnoreCase(queType)) {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(question.getResponseValue());

                // The date is written only through the picker; the field itself takes no typed
                // input here.
                holder.dateText.setOnClickListener(view -> showDatePicker(holder, question, view));

            } else if ("NUMBER".equalsIgnoreCase(queType)) {
                holder.numberAnswer.setVisibility(View.VISIBLE);
                holder.numberAnswer.setText(question.getResponseValue());
                // Stores the raw text on each edit. Nothing here parses or checks the number, so
                // an empty field saves "".
                holder.numberWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        question.setResponseValue(holder.numberAnswer.getText().toString());
                    }
                };
                holder.numberAnswer.addTextChangedListener(holder.numberWatcher);

            } else if ("MULTIPLE_CHOICE".equalsIgnoreCase(queType) || "SINGLE_CHOICE".equalsIgnoreCase(queType)) {
                try {

                    List responses = question.getResponses();
                    List choices = question.getChoices();
                    // A shallow copy: the list is new, but the Choice objects are shared.
                    // Selection flags set through the copy's adapter are therefore visible in
                    // question.getChoices when buildResponses runs.
                    List clonedQuestions = new ArrayList(choices);

                    if (choices != null && responses != null) {
                        // Marks each choice whose id equals a stored response's choiceSelectedId.
                        // For choices 3, 4 and 5 with one stored response of 4, only choice 4
                        // becomes selected.
                        for (Object choiceObject : choices) {
                            for (Object responseObject : responses) {
                                if (((Choice) choiceObject).getChoiceId() == ((Responses) responseObject).getChoiceSelectedId()) {
                                    ((Choice) choiceObject).setSelected(true);
                                }
                            }
                        }

                        // Stored responses are kept only for master questions.
                        if (!master) {
                            responses.clear();
                        }
                    }

                    // Multi-select master question: the chosen entries appear as comma-joined
                    // text, and tapping that text opens the checkbox dialog.
                    if ("MULTIPLE_CHOICE".equalsIgnoreCase(queType) && master) {
                        holder.masterDataText.setVisibility(View.VISIBLE);

                        // Fetch the master data and Select the Choices Already Selected By User, Set Master Data. Open Dialog.

                        fetchMasterData(Integer.parseInt(masterId), new CaseForm.MasterDataCallback() {
                            @Override
                            public void onSuccess(List<MasterData> masterDataList) {
                                // This is the live static pending list, not a copy, so the stored
                                // picks added below and later checkbox edits all land in one list.
                                List clonedQuestions = MasterDataAdapter.getSelectedMasterData();

                                // Empties both lists; the stored picks added below fill the
                                // pending list and then the list that pre-checks boxes.
                                previouslySelectedMasterData.clear();
                                selectedMasterData.clear();

                                List<FormQueChoiceDto> formQueChoiceDtoList = new ArrayList<>();
                                List selectedMasterList = new ArrayList();

                                // With null responses, the text and the pick lists stay empty, but
                                // the tap listener below is still attached.
                                if (responses != null) {
                                    for (Object responseObject : responses) {
                                        selectedMasterList.add(((Responses) responseObject).getChoiceSelectedId());
                                    }

                                    // For stored ids [7, 9] and fetched entries with ids 5, 7 and
                                    // 9, the entries with ids 7 and 9 are added to the pending
                                    // list and the DTO list, and the text becomes their two names
                                    // joined by ", ".
                                    for (MasterData master : masterDataList) {
                                        if (selectedMasterList.contains(master.getSelectedMasterId())) {
                                            clonedQuestions.add(master);
                                            FormQueChoiceDto choiceDto = new FormQueChoiceDto();
                                            choiceDto.setChoiceId(master.getSelectedMasterId());
                                            choiceDto.setFormQueResponseDtoList(new ArrayList<>());
                                            formQueChoiceDtoList.add(choiceDto);
                                            question.setMasterSelectedChoices(formQueChoiceDtoList);
                                        }
                                    }
                                    // The snapshot receives a copy of the stored picks, so the
                                    // dialog pre-checks them and the negative button can restore
                                    // them.
                                    previouslySelectedMasterData.addAll(clonedQuestions);

                                    StringBuilder masterNamesConcatenated = new StringBuilder();

                                    for (MasterData master : (List<MasterData>) clonedQuestions) {
                                        masterNamesConcatenated.append(master.getSelectedMasterName()).append(", ");
                                    }

                                    // Remove last comma and space
                                    if (masterNamesConcatenated.length() > 0) {
                                        // Drops the trailing ", ". For example, "A, B, " (6 chars)
                                        // becomes "A, B" (4 chars).
                                        masterNamesConcatenated.setLength(masterNamesConcatenated.length() - 2);
                                    }

                                    holder.masterDataText.setText(masterNamesConcatenated.toString());
                                }

                                // Each tap opens the dialog over the same lists, so picks applied
                                // there carry over to the next opening.
                                holder.masterDataText.setOnClickListener(v -> openMasterDialog(masterDataList, clonedQuestions, formQueChoiceDtoList, holder, question, v));
                            }

                            @Override
                            public void onError(String errorMessage) {
                                Log.e("MasterData Error", errorMessage);
                            }

                            private void openMasterDialog(List<MasterData> masterDataList, List clonedQuestions, List<FormQueChoiceDto> formQueChoiceDtoList, QuestionViewHolder holder, Question question, View v) {
                                showMasterDataDialog(masterDataList, () -> applyMasterSelection(clonedQuestions, formQueChoiceDtoList, holder, question));
                            }

                            // Rebuilds the DTO list in place from the pending list and shows the
                            // names. When nothing is picked, clearing in place also empties the
                            // question's masterSelectedChoices if it holds this same list, so an
                            // empty id list is submitted.
                            private void applyMasterSelection(List clonedQuestions, List<FormQueChoiceDto> formQueChoiceDtoList, QuestionViewHolder holder, Question question) {
                                if (clonedQuestions.size() > 0) {
                                    StringBuilder masterNamesConcatenated = new StringBuilder();
                                    formQueChoiceDtoList.clear();

                                    for (MasterData master : (List<MasterData>) clonedQuestions) {
                                        masterNamesConcatenated.append(master.getSelectedMasterName()).append(", ");

                                        // Add ChoiceId to List For API Call
                                        FormQueChoiceDto choiceDto = new FormQueChoiceDto();
                                        choiceDto.setChoiceId(master.getSelectedMasterId());
                                        choiceDto.setFormQueResponseDtoList(new ArrayList<>());
                                        formQueChoiceDtoList.add(choiceDto);
                                    }

                                    // Remove last comma and space
                                    if (masterNamesConcatenated.length() > 0) {
                                        masterNamesConcatenated.setLength(masterNamesConcatenated.length() - 2);
                                    }

                                    holder.masterDataText.setText(masterNamesConcatenated.toString());
                                    question.setMasterSelectedChoices(formQueChoiceDtoList);

                                } else {
                                    holder.masterDataText.setText(""); // Clear the text if no items selected
                                    formQueChoiceDtoList.clear();
                                }

                                // Keeps the applied picks as the pending list and as the list
                                // that pre-checks boxes when the dialog opens again.
                                previouslySelectedMasterData.clear();
                                previouslySelectedMasterData.addAll(clonedQuestions);
                            }

                        });

                    } else if ("SINGLE_CHOICE".equalsIgnoreCase(queType) && master) {
                        // Single-select master question: the fetched entries fill a spinner, whose
                        // labels come from MasterData.toString, as ArrayAdapter uses it.
                        holder.choiceSpinner.setVisibility(View.VISIBLE);

                        fetchMasterData(Integer.parseInt(masterId), new CaseForm.MasterDataCallback() {
                            @Override
                            public void onSuccess(List<MasterData> masterDataList) {
                                // Create an ArrayAdapter to display the masterDataList in the spinner
                                ArrayAdapter<MasterData> adapter = new ArrayAdapter<>(CaseForm.this, LayoutRes.spinnerItem, masterDataList);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                holder.choiceSpinner.setAdapter(adapter);

                                List selectedMasterList = new ArrayList();

                                if (responses != null) {
                                    for (Object responseObject : responses) {
                                        selectedMasterList.add(((Responses) responseObject).getChoiceSelectedId());
                                    }

                                    // Selects the spinner row of each matching stored id. With
                                    // several matches, the last one decides both the row and
                                    // masterSelectedChoices.
                                    for (int i = 0; i < masterDataList.size(); i++) {
                                        if (selectedMasterList.contains(masterDataList.get(i).getSelectedMasterId())) {
                                            holder.choiceSpinner.setSelection(i);

                                            List<FormQueChoiceDto> formQueChoiceDtoList = new ArrayList<>();
                                            FormQueChoiceDto choiceDto = new FormQueChoiceDto();
                                            choiceDto.setChoiceId(masterDataList.get(i).getSelectedMasterId());
                                            choiceDto.setFormQueResponseDtoList(new ArrayList<>());
                                            formQueChoiceDtoList.add(choiceDto);
                                            question.setMasterSelectedChoices(formQueChoiceDtoList);
                                        }
                                    }
                                }

                                // Each spinner change replaces masterSelectedChoices with a
                                // one-element list holding the chosen entry's id.
                                holder.choiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                        // Get the selected item (MasterData)
                                        MasterData selectedMaster = (MasterData) parentView.getItemAtPosition(position);

                                        List<FormQueChoiceDto> formQueChoiceDtoList = new ArrayList<>();
                                        FormQueChoiceDto choiceDto = new FormQueChoiceDto();
                                        choiceDto.setChoiceId(selectedMaster.getSelectedMasterId());
                                        choiceDto.setFormQueResponseDtoList(new ArrayList<>());
                                        formQueChoiceDtoList.add(choiceDto);
                                        question.setMasterSelectedChoices(formQueChoiceDtoList);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> arg0) {
                                    }
                                });

                            }

                            @Override
                            public void onError(String errorMessage) {
                                Log.e("MasterDataError", errorMessage);
                            }

                        });

                    } else {
                        // Non-master choice questions are shown as chips laid out left to right in
                        // rows.
                        holder.masterDataText.setVisibility(View.GONE);
                        RecyclerView.Adapter choiceAdapter;

                        if ("MULTIPLE_CHOICE".equalsIgnoreCase(queType)) {
                            choiceAdapter = new MultiChoiceAdapter(clonedQuestions);
                        } else {
                            // In this branch the type is SINGLE_CHOICE, because only the two
                            // choice types reach it.
                            choiceAdapter = new SingleChoiceAdapter(clonedQuestions); // Default to single choice
                        }

                        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(holder.itemView.getContext());
                        layoutManager.setFlexDirection(FlexDirection.ROW);
                        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
                        holder.choiceRecycler.setLayoutManager(layoutManager);

                        holder.choiceRecycler.setAdapter(choiceAdapter);
                        holder.choiceRecycler.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Any failure in choice setup is printed, and the page is left showing only
                    // its question text. One example is a non-numeric or null masterId making
                    // Integer.parseInt throw.
                    e.printStackTrace();
                }
            }
        }

        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            TextView questionText, dateText, masterDataText;
            EditText textAnswer, numberAnswer;
            RecyclerView choiceRecycler;
            Spinner choiceSpinner;
            ImageView mandatoryIcon;
            /**
             * Kept so the next bind of this holder can detach them.
             */
            TextWatcher textWatcher, numberWatcher;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                questionText = itemView.findViewById(IdRes.questionText);
                textAnswer = itemView.findViewById(IdRes.textAnswer);
                dateText = itemView.findViewById(IdRes.dateText);
                numberAnswer = itemView.findViewById(IdRes.numberAnswer);
                choiceRecycler = itemView.findViewById(IdRes.choiceRecycler);
                mandatoryIcon = itemView.findViewById(IdRes.mandatoryIcon);
                choiceSpinner = itemView.findViewById(IdRes.choiceSpinner);
                masterDataText = itemView.findViewById(IdRes.masterDataText);
            }
        }

        /**
         * Opens on today's date. The Calendar captured here is also the "now" that setDateAnswer
         * compares against.
         */
        private void showDatePicker(QuestionViewHolder holder, Question question, View v) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePicker = new DatePickerDialog(
                    holder.itemView.getContext(),
                    (datePickerView, y, m, d) -> setDateAnswer(calendar, holder, question, datePickerView, y, m, d),
                    year, month, dayOfMonth
            );
            datePicker.show();
        }

        private static void setDateAnswer(Calendar calendar, QuestionViewHolder holder, Question question, DatePicker datePickerView, int year, int month, int day) {
            Calendar selected = Calendar.getInstance();
            // Calendar months are 0-based and so is the month the picker passes, so the value is
            // handed over unchanged. The time is set to the start of the chosen day, so picking
            // today falls before "now" and is accepted.
            selected.set(year, month, day, 0, 0, 0);

            // A future day shows a toast and keeps the previous answer.
            if (selected.after(calendar)) {
                ToastUtil.makeText(
                        holder.itemView.getContext(),
                        "Selected Date cannot be in the future",
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                // Gives two-digit day and month. For example, day 5 of month index 2 gives 05/03
                // followed by the year. Locale.US keeps the digits ASCII.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                String formattedDate = sdf.format(selected.getTime());
                holder.dateText.setText(formattedDate);
                question.setResponseValue(formattedDate);
            }
        }
    }

    /** The question whose choices hold this choice, else the page showing now. */
    private Question findParentQuestion(Choice choice) {
        // Compares with List.contains, that is, by Choice.equals, against each question's own
        // choice list.
        for (Object object : questions) {
            Question question = (Question) object;
            if (question.getChoices() != null && question.getChoices().contains(choice)) {
                return question;
            }
        }
        return (Question) questions.get(viewPager.getCurrentItem());
    }

    /**
     * Multi-select chips. Each chip toggles on its own; selecting one appends its follow-up
     * questions to the end of the shared list, and deselecting removes them.
     */
    public class MultiChoiceAdapter extends RecyclerView.Adapter<MultiChoiceAdapter.MultiChoiceViewHolder> {
        private final List choices;

        public MultiChoiceAdapter(List choices) {
            this.choices = choices;
        }

        @NonNull
        @Override
        public MultiChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.choiceItem, parent, false);
            return new MultiChoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MultiChoiceViewHolder holder, int position) {
            bindChoice(holder, position);
        }

        @Override
        public int getItemCount() {
            return choices.size();
        }

        public void bindChoice(MultiChoiceViewHolder holder, int position) {
            Choice choice = (Choice) choices.get(position);

            holder.label.setText(choice.getChoiceLabel());
            holder.styleChoice(choice);

            // A choice that is already selected, such as one restored from stored responses,
            // brings its follow-ups in as soon as it is bound.
            if (choice.isSelected()) {
                addChildQuestions(choice, holder);
            }

            // Toggle selection on click
            holder.itemView.setOnClickListener(v -> onChoiceClicked(choice, holder, position, v));
        }

        private void onChoiceClicked(Choice choice, MultiChoiceViewHolder holder, int position, View view) {
            choice.setSelected(!choice.isSelected());

            Log.e("CLICKLISTER", "called");

            if (choice.isSelected()) {

                addChildQuestions(choice, holder);

            } else {
                // Uncheck: Remove only those child questions where parent_choice_id matches this choice ID
                removeChildQuestions(choice);
            }

            // Rebinds this chip so styleChoice picks up the new state.
            notifyItemChanged(position); // Update the item view
        }

        private void removeChildQuestions(Choice choice) {
            // Removes only the questions whose parentChoiceId equals this choice's id, then
            // refreshes both the pages and the tabs.
            questions.removeIf((question) -> isChildOfChoice(choice, (Question) question));
            questionAdapter.notifyDataSetChanged();
            tabAdapter.notifyDataSetChanged();

        }

        private static boolean isChildOfChoice(Choice choice, Question qObj) {
            return qObj.getParentChoiceId() == choice.getChoiceId();
        }

        private void addChildQuestions(Choice choice, MultiChoiceViewHolder holder) {

            if (choice.getQuestions() != null && !choice.getQuestions().isEmpty()) {
                // Parent ids are written before insertion so that removal can find these questions
                // again: by choice id here, and by question id in SingleChoiceAdapter. The parent
                // question is the one holding this choice.
                List childQuestions = choice.getQuestions();

                // Set Parent Choice Id And Parent Question Id

                for (Object object : childQuestions) {
                    ((Question) object).setParentChoiceId(choice.getChoiceId());
                    ((Question) object).setParentQuestionId(findParentQuestion(choice).getFormQuestionId());
                }

                // The guard keeps the follow-ups from being inserted again on later binds of a
                // selected choice.
                if (!questions.containsAll(childQuestions)) {
                    // Defer the insertion to the item view's message queue
                    holder.itemView.post(() -> insertQuestions(childQuestions));
                }
            }
        }

        /**
         * Appends at the end of the list. SingleChoiceAdapter instead inserts right after the
         * current page.
         */
        private void insertQuestions(List childQuestions) {
            questions.addAll(childQuestions);
            questionAdapter.notifyDataSetChanged();
            tabAdapter.notifyDataSetChanged();
        }

        public class MultiChoiceViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            public MultiChoiceViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(IdRes.choiceLabel);
            }

            // Styles the label by the choice's selection state
            public void styleChoice(Choice choice) {
                label.setBackground(ContextCompat.getDrawable(itemView.getContext(),
                        choice.isSelected() ? DrawableRes.selectedBackground : DrawableRes.unselectedBackground));

                label.setTextColor(ContextCompat.getColor(itemView.getContext(),
                        choice.isSelected() ? ColorRes.selectedText : ColorRes.unselectedText));
            }
        }
    }

    /**
     * Single-select chips. selectedIndex is the position of the chosen chip, or -1 when none is
     * chosen, and it decides the styling. Choosing a chip replaces the current page's follow-up
     * questions with that chip's own.
     */
    public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.SingleChoiceViewHolder> {
        private final List choices;
        private int selectedIndex = -1;

        public SingleChoiceAdapter(List choices) {
            this.choices = choices;

            // Preselect the first item that is marked as selected
            for (int i = 0; i < choices.size(); i++) {
                if (((Choice) choices.get(i)).isSelected()) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        @NonNull
        @Override
        public SingleChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.choiceItem, parent, false);
            return new SingleChoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SingleChoiceViewHolder holder, int position) {
            bindChoice(holder, position);
        }

        @Override
        public int getItemCount() {
            return choices.size();
        }

        public void bindChoice(SingleChoiceViewHolder holder, int position) {
            Choice choice = (Choice) this.choices.get(position);

            holder.styleChoice(position);

            holder.label.setText(choice.getChoiceLabel());

            // A selected choice with follow-ups inserts them when bound, unless all of them are
            // already in the list.
            if (choice.isSelected() && choice.getQuestions() != null && !choice.getQuestions().isEmpty()) {
                List childQuestions = choice.getQuestions();

                for (Object object : childQuestions) {
                    ((Question) object).setParentChoiceId(choice.getChoiceId());
                    ((Question) object).setParentQuestionId(findParentQuestion(choice).getFormQuestionId());
                }

                if (!questions.containsAll(childQuestions)) {
                    // Defer the insertion to the item view's message queue
                    holder.itemView.post(() -> insertQuestions(childQuestions));
                }

            }

            holder.itemView.setOnClickListener(v -> onChoiceClicked(holder, choice, v));
        }

        private void insertQuestions(List childQuestions) {
            // Inserts at the page after the one current when the posted task runs.
            questions.addAll(viewPager.getCurrentItem() + 1, childQuestions);
            questionAdapter.notifyDataSetChanged();
            tabAdapter.notifyDataSetChanged();
        }

        /**
         * Clears the old flag and sets the new one, so at most one choice is flagged. The clicked
         * chip is on the visible page, and that is the pager's current item because only the
         * buttons and tabs move it.
         */
        private void onChoiceClicked(SingleChoiceViewHolder holder, Choice choice, View v) {
            if (selectedIndex != -1) {
                ((Choice) this.choices.get(selectedIndex)).setSelected(false);
                notifyItemChanged(selectedIndex);
            }

            selectedIndex = holder.getAdapterPosition();
            ((Choice) this.choices.get(selectedIndex)).setSelected(true);
            notifyItemChanged(selectedIndex);

            int currentItem = viewPager.getCurrentItem();
            Question currentQuestion = (Question) questions.get(currentItem);

            // Remove the child questions of the current question
            questions.removeIf(q -> isChildOf(currentQuestion, (Question) q));
            questionAdapter.notifyDataSetChanged();
            tabAdapter.notifyDataSetChanged();

            // Add new dynamic questions if any
            if (choice.getQuestions() != null && !choice.getQuestions().isEmpty()) {
                List infoQuestions = choice.getQuestions();

                for (Object qObj : infoQuestions) {
                    Question q = (Question) qObj;
                    q.setParentQuestionId(currentQuestion.getFormQuestionId());
                    q.setParentChoiceId(choice.getChoiceId());
                }

                // Insert after the current question
                questions.addAll(currentItem + 1, infoQuestions);
                questionAdapter.notifyDataSetChanged();
                tabAdapter.notifyDataSetChanged();
            }
        }

        private static boolean isChildOf(Question currentQuestion, Question q) {
            return q.getParentQuestionId() == currentQuestion.getFormQuestionId();
        }

        public class SingleChoiceViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            public SingleChoiceViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(IdRes.choiceLabel);
            }

            public void styleChoice(int position) {
                boolean selected = (position == selectedIndex);
                label.setBackground(ContextCompat.getDrawable(
                        itemView.getContext(), selected ? DrawableRes.selectedBackground : DrawableRes.unselectedBackground));
                label.setTextColor(ContextCompat.getColor(
                        itemView.getContext(), selected ? ColorRes.selectedText : ColorRes.unselectedText));
            }
        }
    }

    /**
     * One tab per question. A tab is labelled "SQ" when its question's parentQuestionId is not -1
     * (set for follow-ups by the choice adapters), and "MQ" otherwise.
     */
    private static class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
        private final List questions;
        /**
         * Starts at 0 to match the pager's first page.
         */
        private int selectedIndex = 0;

        public TabAdapter(List questions) {
            this.questions = questions;
        }

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.tabItem, parent, false);
            return new TabViewHolder(view);
        }

        /**
         * Rebinds the old and the new tab so that only one is highlighted. The -1 check skips the
         * rebind of the old tab when no tab was selected.
         */
        public void setSelectedIndex(int index) {
            int oldIndex = selectedIndex;
            selectedIndex = index;

            if (oldIndex != -1) {
                notifyItemChanged(oldIndex);
            }
            notifyItemChanged(selectedIndex);
        }

        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            bindTab(holder, position);
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        public void bindTab(TabViewHolder holder, int position) {
            Question question = (Question) questions.get(position);

            boolean selected = position == selectedIndex;
            holder.styleTab(position, selected);

            if (question.getParentQuestionId() != -1) {
                holder.label.setText("SQ");
            } else {
                holder.label.setText("MQ");
            }

            // The position is captured at bind time. After an insert or removal,
            // notifyDataSetChanged rebinds every tab, so the positions are refreshed.
            holder.itemView.setOnClickListener(v -> onTabClicked(position, v));
        }

        private void onTabClicked(int position, View v) {
            // Smooth-scrolls the pager to the tapped question and moves the highlight to match.
            viewPager.setCurrentItem(position, true);
            setSelectedIndex(position);
        }

        public static class TabViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            public TabViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(IdRes.tabLabel);
            }

            public void styleTab(int position, boolean selected) {
                label.setBackground(ContextCompat.getDrawable(
                        itemView.getContext(), selected ? DrawableRes.selectedBackground : DrawableRes.unselectedBackground));
                label.setTextColor(ContextCompat.getColor(
                        itemView.getContext(), selected ? ColorRes.selectedText : ColorRes.unselectedText));
            }
        }
    }
}
