/*
 * Runs a case-form questionnaire one page at a time in a ViewPager2 and then posts the answers.
 * The page list questions starts as a copy of CaseForm2.selectedQuestions. Each page lists either
 * its own question or the sub-questions of its selected choices. Choice chips insert the question
 * they belong to as a new page at currentPage + 1, or remove it, so the shared list grows and
 * shrinks while the user moves through it. Answers go straight into the Question objects through
 * text watchers, the date picker, chips, a master-data spinner and a master-data checkbox dialog;
 * master lists are fetched over the network for each row. Submit walks the pages, builds one
 * CaseFormResponse per reached question, serializes the form and POSTs it with the session bearer
 * token, closing the screen on success.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.app.mobichikitsa.model.formData.FormQueChoiceDto;
import com.app.mobichikitsa.model.formData.MasterData;
import com.app.mobichikitsa.model.formData.Question;
import com.app.mobichikitsa.model.formData.Responses;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;

import json.GsonParser;
import resources.Drawables;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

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

public class CaseFormQuestions extends AppCompatActivity {
    ViewPager2 questionPager;
    QuestionPagerAdapter pagerAdapter;
    /**
     * The pager's page list: each element is a Question shown as one page. The nested choice
     * adapters insert and remove entries in this same list object, so indices shift while the user
     * stays on a page, and every read casts elements back to Question.
     */
    ArrayList questions;
    /**
     * Written only by the page-change callback. The choice adapters insert drill-down pages at
     * currentPage + 1, so this value must match the visible page when a chip is tapped.
     */
    private int currentPage = 0; // Keep track of the current page
    ImageView nextButton, prevButton,backButton;
    Button  nextLevelButton,submitButton;
    LinearLayout progressLayout;
    /**
     * One instance for the whole activity. Each submit overwrites its header fields in
     * buildResponses, and submitForm attaches responseList before serializing it.
     */
    CaseFormMainResponse formResponse = new CaseFormMainResponse();
    String bookingId,doctorId,patientId,userName;
    /**
     * Filled by buildResponses during submit and cleared at the start of saveFormResponse, once
     * the JSON text already exists, so each submit carries only its own answers.
     */
    private List responseList = new ArrayList<>();
    String formTypeId;
    /**
     * Read from the form_id extra, defaulting to 0 when that extra is absent, and sent to the
     * server as a string.
     */
    int formId;
    TextView titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This replaces the process-wide default handler for uncaught exceptions on every thread,
        // not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activity_case_form_questions);
        backButton=findViewById(IdRes.back_button);
        titleView=findViewById(IdRes.title_text);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getIntent().getStringExtra("form_name"));
        // A new ArrayList, so pages inserted or removed here never change
        // CaseForm2.selectedQuestions. The Question objects themselves are shared references, so
        // answers recorded on them are also visible through that list.
        questions = new ArrayList(CaseForm2.selectedQuestions);
        questionPager = findViewById(IdRes.question_pager);
        // Swiping is off, so page changes happen only through setCurrentItem calls from the
        // buttons and the jump and up actions.
        questionPager.setUserInputEnabled(false);
        nextButton = findViewById(IdRes.next_button);
        prevButton = findViewById(IdRes.prev_button);
        nextLevelButton=findViewById(IdRes.next_level_button);
        submitButton=findViewById(IdRes.submit_button);
        progressLayout=findViewById(IdRes.progress_layout);
        // Set the adapter for the ViewPager
        pagerAdapter = new QuestionPagerAdapter(questions);
        questionPager.setAdapter(pagerAdapter);

        // Register a callback to update the current page when it changes
        questionPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position; // Update current page tracker
                // Gives the next button its last-page look on the final page. Example: with 4
                // pages, position 3 satisfies 3 >= 3; positions 0 to 2 get the normal background.
                if(position >= pagerAdapter.getItemCount() - 1) {
                    nextButton.setBackground(ContextCompat.getDrawable(CaseFormQuestions.this, DrawableRes.bg_last_page));

                }else{
                    nextButton.setBackground(ContextCompat.getDrawable(CaseFormQuestions.this, DrawableRes.bg_selected));

                }
            }
        });
        // The identifiers read here are used only when the request body is built on submit, so
        // reading them after the adapter is set is enough.
        readIntentExtras();
        // Set click listeners for the buttons
        nextButton.setOnClickListener(v -> {
            Log.e("CurrentPage",questions.toString());
            // Rebinding first makes getItemCount below count pages that chip taps inserted or
            // removed since the last refresh.
            pagerAdapter.notifyDataSetChanged();
            int currentItem = questionPager.getCurrentItem();
            // Example: with 5 pages, items 0 to 3 advance by one; item 4 shows the last-question
            // toast and stays.
            if (currentItem < pagerAdapter.getItemCount() - 1) {
                questionPager.setCurrentItem(currentItem+1);
            }else{
                ToastUtil.makeText(this,"Last Question",Toast.LENGTH_SHORT).show();
            }
        });
        nextLevelButton.setOnClickListener(this::moveToNextTopLevelQuestion);
        prevButton.setOnClickListener(this::goToPreviousQuestion);
        submitButton.setOnClickListener(this::submitForm);
        backButton.setOnClickListener(this::exitForm);
    }

    /**
     * Collects the questions to answer: every page question plus the direct sub-questions of each
     * selected choice on those pages, then passes them to buildResponses. Deeper levels are
     * covered because a drilled-down question is itself inserted as a page and so is visited by
     * the outer loop.
     */
    private void collectReadyQuestions() {
        // Keyed by formQuestionId, so a question that is both a choice's sub-question and its own
        // drill-down page yields one response. When two entries share an id, the later put
        // replaces the earlier one.
        Map<Integer, Question> resultMap = new HashMap<>();

        for (Question topQuestion : (ArrayList<Question>) questions) {
            resultMap.put(topQuestion.getFormQuestionId(), topQuestion);

            // Skip if no choices
            if (topQuestion.getChoices().isEmpty()) continue;

            // Only choices flagged selected contribute their sub-questions. A choice whose
            // question list is null is passed over.
            for (Choice choice : topQuestion.getChoices()) {
                if (choice.isSelected() && choice.getQuestions() != null) {
                    for (Question child : choice.getQuestions()) {
                        // Stamps the choice through which the child was reached. If the same child
                        // hangs under two selected choices, the later choice in the list wins.
                        child.setParentChoiceId(choice.getChoiceId());
                        Question p=child;
                        resultMap.put(p.getFormQuestionId(), p);
                    }
                }
            }
        }

        // HashMap order, so responses are sent in hash order of question ids rather than page
        // order.
        List<Question> finalQuestions = new ArrayList<>(resultMap.values());

        Log.d("ReadyQuestions", "Extracted Questions: " + finalQuestions);
        buildResponses(finalQuestions);
    }

    /**
     * Missing string extras come back as null; only form_id has a default, 0.
     */
    private void readIntentExtras() {
        bookingId = getIntent().getStringExtra("booking_id");
        doctorId = getIntent().getStringExtra("doctor_id");
        patientId = getIntent().getStringExtra("patient_id");
        userName = getIntent().getStringExtra("user_name");
        formTypeId = getIntent().getStringExtra("form_type_id");
        formId=getIntent().getIntExtra("form_id",0);
    }

    /**
     * Turns each collected question into one CaseFormResponse appended to responseList, after
     * setting the form-level ids on formResponse. The response kind is picked from queType,
     * compared ignoring case.
     */
    private void buildResponses(List questions) {
        formResponse.setFormId(Integer.toString(formId));
        formResponse.setFormTypeId(formTypeId);
        formResponse.setBookingId(bookingId);
        // The OPD id comes from the session rather than from the intent extras.
        formResponse.setOpdId(SessionManager.getOpdId());
        for (Object qObj : questions) {
            Question q = (Question) qObj;
            String qType = q.getQueType();
            boolean isMaster = Boolean.TRUE.equals(q.getMaster()); // null-safe
            CaseFormResponse response;
            // Text-like answers send responseValue as entered, set by the text watchers, the date
            // picker or the prefill in QuestionListAdapter. Both choice-id lists are sent empty.
            if ("TEXT".equalsIgnoreCase(qType) || "DATE".equalsIgnoreCase(qType) || "NUMBER".equalsIgnoreCase(qType)) {
                response = new CaseFormResponse();
                response.setQueType(qType);
                // Stays null when the user never answered and no saved answer was prefilled.
                response.setInputAnswer(q.getResponseValue());
                response.setFormQuestionId(q.getFormQuestionId());
                response.setMasterId(q.getMasterId());
                response.setMasterStatus(isMaster);
                response.setParentChoiceId(q.getParentChoiceId());
                response.setQuestionChoiceId(new ArrayList<>());
                response.setMasterChoiceIdList(new ArrayList<>());
            } else if ("MULTIPLE_CHOICE".equalsIgnoreCase(qType)||"SINGLE_CHOICE".equalsIgnoreCase(qType)) {
                response = new CaseFormResponse();
                response.setQueType(qType);
                response.setFormQuestionId(q.getFormQuestionId());
                response.setMasterId(q.getMasterId());
                response.setMasterStatus(isMaster);
                response.setParentChoiceId(q.getParentChoiceId());

                // Only one of the two id lists is set on a choice response: masterChoiceIdList for
                // master questions, questionChoiceId otherwise.
                List<Integer> selectedChoiceIds = new ArrayList<>();

                // Master selections come from masterSelectedChoices, which the dialog, spinner or
                // saved responses fill. Normal selections come from the Choice flags the chips
                // toggle. Example: choices 5, 6 and 7 with 6 and 7 selected give questionChoiceId
                // [6, 7].
                if (isMaster) {
                    // For master questions, collect from masterSelectedChoices
                    List<FormQueChoiceDto> masterSelected = q.getMasterSelectedChoices();
                    for (FormQueChoiceDto dto : masterSelected) {
                        selectedChoiceIds.add(dto.getChoiceId());
                    }
                    response.setMasterChoiceIdList(selectedChoiceIds);
                } else {
                    // For normal questions, collect from choices where selected
                    List<Choice> choices = q.getChoices();
                    for (Choice choice : choices) {
                        if (choice.isSelected()) {
                            selectedChoiceIds.add(choice.getChoiceId());
                        }
                    }
                    response.setQuestionChoiceId(selectedChoiceIds);
                }
            } else {
                // Any other question type produces no response entry at all.
                continue;
            }

            responseList.add(response);
        }
    }

    /**
     * Fetches the master list for masterId with a GET carrying the session bearer token, parses it
     * into MasterData items and hands them to callback.onSuccess. Parse and network failures reach
     * callback.onError with a prefixed message. It is called on every bind of a master row, so
     * each bind makes a new request.
     */
    private void fetchMasterData(int masterId, MasterDataCallback callback) {
        String url = "https://forms.example/japi/forms/getSelectedMasterData?masterId=" + masterId;

        // Create a StringRequest to get the response as a String
        StringRequest jsonArrayRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // callback.onSuccess runs inside this try, so an exception thrown by the
                        // callback is also caught here and reported through onError as a parsing
                        // error.
                        try {
                            Log.d("Response", response);  // Raw response from the API
                            // Parse the response into a list of master data
                            GsonParser gsonParser = new GsonParser();
                            // An anonymous TypeToken subclass keeps the generic type
                            // List<MasterData> available at runtime, which erasure would otherwise
                            // lose, so the parser knows the element type.
                            Type listType = new TypeToken<List<MasterData>>() {}.getType();
                            List<MasterData> masterDataList = gsonParser.fromJson(response, listType);

                            // On success, pass the data to the callback
                            callback.onSuccess(masterDataList);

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
                        // Handle Volley error
                        Log.e("Error", "Request error: " + error.toString());
                        callback.onError("Request Error: " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Include the authorization token in the headers
                Map<String, String> params = new HashMap<>();
                // The token is read each time Volley asks for headers, so the request uses the
                // session token current at send time.
                params.put("Authorization", "Bearer " + SessionManager.getToken());  // Authorization header
                return params;
            }
        };

        // 20 s timeout, no retries
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        // Add the request to the queue
        MeetDocApplication.getInstance().addRequestChecked(jsonArrayRequest);
    }

    /**
     * Jumps forward to the next page whose question is at level 1. Example: page levels [1, 2, 2,
     * 1] with current item 1 moves to page 3. If no later level-1 page exists, it stays put
     * without a message; on the last page it shows the toast instead.
     */
    private void moveToNextTopLevelQuestion(View v) {
        int currentItem = questionPager.getCurrentItem();
        if (currentItem < pagerAdapter.getItemCount() - 1) {
            for (int i = currentItem + 1; i < pagerAdapter.getItemCount(); i++) {
                // Find the next top-level (level 1) question
                if (((Question) questions.get(i)).getLevel() == 1) {
                    questionPager.setCurrentItem(i);
                    break; // Exit the loop after finding the next top-level question
                }
            }
        }
        else{
            ToastUtil.makeText(this,"Last Question",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On the first page this closes the screen without submitting anything.
     */
    private void goToPreviousQuestion(View v) {
        int currentItem = questionPager.getCurrentItem();
        if (currentItem > 0) {
            questionPager.setCurrentItem(currentItem - 1);
        } else {
            finish();
        }
    }
    /**
     * Runs after the server accepts the POST: it hides the progress overlay and closes the form.
     */
    private void onSaveSuccess(JSONObject response) {
        progressLayout.setVisibility(View.GONE);
        Log.e("Response", "Response received: " + response.toString());
        ToastUtil.makeText(CaseFormQuestions.this, "Saved form", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Leaves the form open on failure. Answers still live in the Question objects and responseList
     * was cleared, so a second submit rebuilds the whole body.
     */
    private void onSaveError(VolleyError error) {
        progressLayout.setVisibility(View.GONE);
        ToastUtil.makeText(CaseFormQuestions.this, "Error saving form", Toast.LENGTH_SHORT).show();
        Log.e("Error", "Error occurred: " + error.toString());
    }

    /**
     * Result hook for fetchMasterData. onSuccess receives a raw List whose elements are
     * MasterData.
     */
    public interface MasterDataCallback {
        void onSuccess(List masterDataList);
        void onError(String error);
    }

    /**
     * The order matters: collectReadyQuestions fills responseList, the list is attached to
     * formResponse, the object is serialized, and only then does saveFormResponse clear the list.
     * The progress overlay stays until success, error or a JSON parse failure hides it.
     */
    private void submitForm(View v)
    {
        progressLayout.setVisibility(View.VISIBLE);
        collectReadyQuestions();
        formResponse.setCaseFormResponseList(responseList);
        // The JSON text captures responseList now, so clearing the list inside saveFormResponse
        // does not change what is posted.
        String json = new GsonParser().toJson(formResponse);
        saveFormResponse(json);
        Log.e("Response_to_send",json);
    }

    private void exitForm(View v) {
        finish();
    }

    /**
     * Clears responseList first, so a later submit does not resend these entries next to new ones;
     * the body already exists as text. It then parses the text into the JSONObject that
     * JsonObjectRequest takes, and POSTs it with the bearer token, 20 s timeout and no retries.
     * The result goes to onSaveSuccess or onSaveError.
     */
    public void saveFormResponse(String jsonText) {
        // 1. Convert string to JSONObject

        responseList.clear();

        JSONObject jsonBody ;
        try {
            // If the text is not valid JSON, the overlay is hidden and no request is sent.
            jsonBody = new JSONObject(jsonText);
        } catch (JSONException e) {
            progressLayout.setVisibility(View.GONE);
            // Hide the progress layout, then log the parse error and send nothing.
            Log.e("Error", e.toString());
            return;
        }

        // 2. Create a JsonObjectRequest
        Request jsonArrayRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://forms.example/japi/forms/saveLinearFormResponse",
                jsonBody,
                response -> onSaveSuccess(response),
                error -> onSaveError(error)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());  // Authorization header
                return headers;
            }
        };
        jsonArrayRequest.setRetryPolicy(
                new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(jsonArrayRequest);
    }

    /**
     * Shows one page per element of the list it is given. onCreate passes the activity's questions
     * list itself, so pages the chip adapters insert or remove appear after the next
     * notifyDataSetChanged.
     */
    private class QuestionPagerAdapter extends RecyclerView.Adapter<QuestionPagerAdapter.QuestionPageViewHolder> {

        public class QuestionPageViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, levelView;
            RecyclerView childRecycler;
            Button upButton,jumpToParentButton;
            RelativeLayout levelRow;
            ImageView questionImage;
            public QuestionPageViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(IdRes.page_question_title);
                childRecycler = itemView.findViewById(IdRes.page_child_recycler);
                levelRow=itemView.findViewById(IdRes.level_row);
                upButton=itemView.findViewById(IdRes.up_button);
                jumpToParentButton=itemView.findViewById(IdRes.jump_to_parent_button);
                levelView=itemView.findViewById(IdRes.level_text);
                questionImage=itemView.findViewById(IdRes.page_question_image);
            }
        }

        private final List questions;

        public QuestionPagerAdapter(List questions) {
            this.questions = questions;
        }

        @NonNull
        @Override
        public QuestionPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_question_page, parent, false);
            return new QuestionPageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionPageViewHolder holder, int position) {
            Question topQuestion = (Question) this.questions.get(position);
            StringBuilder levelLabel = new StringBuilder();
            // Builds the breadcrumb from the ancestor titles. Example: titles ["Pain", "Site"]
            // give "LEVEL : Pain -> Site -> ", with a trailing arrow after the last title.
            for (String label : topQuestion.getParentQuestionTitleList()) {
                levelLabel.append(label).append(" -> ");
            }
            holder.titleView.setText(topQuestion.getQuestion());
            holder.levelView.setText("LEVEL : "+levelLabel);
            if (topQuestion.getQuestionImage() != null && !topQuestion.getQuestionImage().isEmpty()) {
                holder.questionImage.setVisibility(View.VISIBLE);

                // The tag remembers which URL this recycled ImageView last loaded, so rebinding
                // the same page skips a reload. Picasso's memory cache is neither read (NO_CACHE)
                // nor written (NO_STORE), so every load that does run fetches the image again.
                if (holder.questionImage.getTag() == null ||
                        !topQuestion.getQuestionImage().equals(holder.questionImage.getTag())) {

                    holder.questionImage.setTag(topQuestion.getQuestionImage());

                    ImageLoader imageLoader = new ImageLoader(SessionManager.getToken(), CaseFormQuestions.this);
                    imageLoader.getPicasso()
                            .load(topQuestion.getQuestionImage())
                            .placeholder(Drawables.placeholder)
                            .centerCrop()
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(holder.questionImage);
                }
            } else {
                holder.questionImage.setVisibility(View.GONE);
            }
            // Top-level pages hide the breadcrumb row; deeper pages show it.
            if(topQuestion.getLevel()==1){
                holder.levelRow.setVisibility(View.GONE);
                holder.levelView.setVisibility(View.GONE);
            }else{
                holder.levelRow.setVisibility(View.VISIBLE);
                holder.levelView.setVisibility(View.VISIBLE);
            }

            List choicesQuestions = new ArrayList();
            // A page shows the question itself when it has no choices or is a master question.
            // Otherwise it shows the sub-questions of its selected choices instead of the
            // question. A null master flag counts as not a master question.
            if (topQuestion.getChoices().isEmpty()||Boolean.TRUE.equals(topQuestion.getMaster())) {
                Log.e("caseform","called 2");

                choicesQuestions.add(topQuestion);
            } else {
                // Each bind derives the sub-questions' metadata from this page's question, so a
                // child's level, parent id and ancestry lists follow the page it is shown on.
                // Example: a page question with id 10, level 1 and empty ancestry gives each child
                // level 2, parentQuestionId 10, parentQuestionIdList [10] and a title list holding
                // the page question's text.
                for (Choice choice : topQuestion.getChoices()) {
                    if (choice.isSelected()) {
                        if (choice.getQuestions() != null && !choice.getQuestions().isEmpty()) {
                            for (Question question : choice.getQuestions()) {
                                // Under a multiple-choice parent, several selected choices can
                                // each add children, so the choice label is stored on the child
                                // and its row title reads "label -> question".
                                if(topQuestion.getQueType().equalsIgnoreCase("MULTIPLE_CHOICE")){
                                    Log.e("caseform7869","in multiple choice");
                                    question.setMultipleChoiceChoiceLabel(choice.getChoiceLabel());
                                }
                                question.setParentTitle(topQuestion.getQuestion());
                                question.setLevel(topQuestion.getLevel() + 1); // Increment level for subquestions
                                question.setParentQuestionId(topQuestion.getFormQuestionId());
                                // removeChildQuestions finds descendants through
                                // parentQuestionIdList, so this list must hold every ancestor id.
                                // Copying and then appending gives the child the full chain
                                // without touching the parent's own list.
                                List<Integer> updatedParentIds = new ArrayList<>(topQuestion.getParentQuestionIdList());
                                updatedParentIds.add(topQuestion.getFormQuestionId()); // topQuestion is the parent here
                                question.setParentQuestionIdList(updatedParentIds);
                                // Append parent title to a new list instead of modifying original
                                List<String> updatedTitles = new ArrayList<>(topQuestion.getParentQuestionTitleList());
                                updatedTitles.add(topQuestion.getQuestion());
                                question.setParentQuestionTitleList(updatedTitles);
                                choicesQuestions.add(question); // Add the subquestion to the list
                            }
                        }
                    }
                }
            }

            // The up action uses this page's question level, while the search starts from the
            // pager's current item.
            holder.upButton.setOnClickListener(v->{
                moveToParentLevelQuestion(topQuestion,v);
            });
            holder.jumpToParentButton.setOnClickListener(v->jumpToParentQuestion(topQuestion,v));
            // Set up the child RecyclerView
            holder.childRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            // A new child adapter is made on every bind, so child rows are rebuilt whenever the
            // pager rebinds, for example after the next button's notifyDataSetChanged.
            holder.childRecycler.setAdapter(new QuestionListAdapter(choicesQuestions));
        }

        /**
         * Finds the first page whose formQuestionId equals this question's parentQuestionId by
         * linear search and moves there. Example: a parent with id 20 on page 1 gives position 1.
         */
        private void jumpToParentQuestion(Question topQuestion, View v) {
            int position;

            Log.e("here",questions.toString()+" "+topQuestion);
            // If no parent is found, position ends past the last page
            for (position = 0; position < questions.size(); position++) {
                if(((Question)questions.get(position)).getFormQuestionId()==topQuestion.getParentQuestionId()) {
                    Log.e("here","here");

                    break;
                }
                Log.e("here","here2");

            }
            questionPager.setCurrentItem(position);

        }


        /**
         * Searches forward only, from the page after the current one, for the first page one level
         * above this question. Example: current page 4 at level 3 with page 5 at level 2 moves to
         * page 5. If nothing matches, the pager stays put; on the last page it shows the toast. A
         * level-1 question makes it search for level 0.
         */
        private void moveToParentLevelQuestion(Question topQuestion, View v) {
            int currentItem = questionPager.getCurrentItem();
            int currentLevel = topQuestion.getLevel();

            if (currentItem < pagerAdapter.getItemCount() - 1) {
                for (int i = currentItem + 1; i < pagerAdapter.getItemCount(); i++) {
                    // Find the next question at a higher level
                    if (((Question) questions.get(i)).getLevel() == currentLevel - 1) {
                        // Scroll to the next higher level question
                        questionPager.setCurrentItem(i);
                        break; // Exit the loop after finding the next higher level question
                    }
                }
            } else {
                ToastUtil.makeText(CaseFormQuestions.this, "Last Question", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }
    }
    /**
     * Lists the question rows of one page. Each row's input is picked from queType, and answers
     * are written straight into the bound Question, where buildResponses reads them at submit.
     */
    public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.QuestionListViewHolder> {

        public class QuestionListViewHolder extends RecyclerView.ViewHolder {
            TextView titleView,dateView;
            EditText textInput,numberInput;
            Spinner dropdown;
            RecyclerView choicesRecycler;
            TextView masterLabel;
            ImageView requiredMarker;
            ImageView questionImage;
            public QuestionListViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(IdRes.question_title);
                textInput=itemView.findViewById(IdRes.text_input);
                dateView=itemView.findViewById(IdRes.date_text);
                numberInput=itemView.findViewById(IdRes.number_input);
                choicesRecycler=itemView.findViewById(IdRes.choices_recycler);
                dropdown=itemView.findViewById(IdRes.master_spinner);
                requiredMarker=itemView.findViewById(IdRes.required_marker);
                masterLabel=itemView.findViewById(IdRes.master_label);
                questionImage=itemView.findViewById(IdRes.question_image);
            }
        }

        private final List questions;

        public QuestionListAdapter(List questions) {
            this.questions = questions;
        }

        @NonNull
        @Override
        public QuestionListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_question, parent, false);
            return new QuestionListViewHolder(v);
        }

        /**
         * Each input keeps its current watcher in its tag. Removing it lets a recycled row stop
         * writing into the question it showed before; inputs whose tag holds anything else are
         * left alone.
         */
        private void detachTextWatcher(EditText input) {
            Object watcher = input.getTag();
            if (watcher instanceof android.text.TextWatcher) {
                input.removeTextChangedListener((android.text.TextWatcher) watcher);
                input.setTag(null);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionListViewHolder holder, int position) {
            Question topQuestion = (Question) questions.get(position);

            // A choice label is set on a question only by the pager adapter, when its parent is a
            // multiple-choice question; otherwise the plain question text is shown.
            if(!topQuestion.getMultipleChoiceChoiceLabel().isEmpty())
                holder.titleView.setText(topQuestion.getMultipleChoiceChoiceLabel() + " -> " + topQuestion.getQuestion());
            else
                holder.titleView.setText(topQuestion.getQuestion());

            String queType = topQuestion.getQueType();
            boolean isMaster = Boolean.TRUE.equals(topQuestion.getMaster()); // null-safe
            String masterId = topQuestion.getMasterId();
            Boolean isMandatory = topQuestion.getMandatory();

            // Holders are reused across question types, so every input view is hidden first and
            // only the branch for this type shows its own view again.
            holder.textInput.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            holder.numberInput.setVisibility(View.GONE);
            holder.choicesRecycler.setVisibility(View.GONE);
            holder.dropdown.setVisibility(View.GONE);
            holder.masterLabel.setVisibility(View.GONE);
            // This must run before the setText calls below; otherwise the previous question's
            // watcher would receive this row's prefill and overwrite that question's answer.
            detachTextWatcher(holder.textInput);
            detachTextWatcher(holder.numberInput);

            // A null mandatory flag counts as not mandatory, so the marker is hidden.
            holder.requiredMarker.setVisibility(isMandatory != null && isMandatory ? View.VISIBLE : View.GONE);

            // Load image if exists
            if (topQuestion.getQuestionImage() != null && !topQuestion.getQuestionImage().isEmpty()) {
                holder.questionImage.setVisibility(View.VISIBLE);

                if (holder.questionImage.getTag() == null ||
                        !topQuestion.getQuestionImage().equals(holder.questionImage.getTag())) {

                    holder.questionImage.setTag(topQuestion.getQuestionImage());

                    ImageLoader imageLoader = new ImageLoader(SessionManager.getToken(), CaseFormQuestions.this);
                    imageLoader.getPicasso()
                            .load(topQuestion.getQuestionImage())
                            .placeholder(Drawables.placeholder)
                            .centerCrop()
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(holder.questionImage);
                }
            } else {
                holder.questionImage.setVisibility(View.GONE);
            }

            if ("TEXT".equalsIgnoreCase(queType)) {
                holder.textInput.setVisibility(View.VISIBLE);

                // Precedence is the answer already entered on this screen, then the saved answer
                // textAnswerValue, then blank. Writing the chosen value back means a prefilled
                // answer is sent even if never edited. Example: responseValue null and
                // textAnswerValue "abc" show "abc" and set responseValue to "abc".
                String fromQueDto = topQuestion.getTextAnswerValue();
                String localResponse = topQuestion.getResponseValue();

                if (localResponse != null && !localResponse.isEmpty()) {
                    holder.textInput.setText(localResponse);
                    topQuestion.setResponseValue(localResponse);
                } else if (fromQueDto != null && !fromQueDto.isEmpty()) {
                    holder.textInput.setText(fromQueDto);
                    topQuestion.setResponseValue(fromQueDto);
                } else {
                    holder.textInput.setText("");
                }

                // Added after setText, so the prefill does not trigger it. It closes over this
                // row's question, and the tag lets detachTextWatcher remove it before the holder
                // is rebound.
                android.text.TextWatcher textWatcher = new android.text.TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        topQuestion.setResponseValue(holder.textInput.getText().toString());
                    }
                };
                holder.textInput.addTextChangedListener(textWatcher);
                holder.textInput.setTag(textWatcher);

            } else if ("DATE".equalsIgnoreCase(queType)) {
                holder.dateView.setVisibility(View.VISIBLE);
                String fromQueDto = topQuestion.getTextAnswerValue();
                String localResponse = topQuestion.getResponseValue();

                if (localResponse != null && !localResponse.isEmpty()) {
                    holder.dateView.setText(localResponse);
                    topQuestion.setResponseValue(localResponse);
                } else if (fromQueDto != null && !fromQueDto.isEmpty()) {
                    holder.dateView.setText(fromQueDto);
                    topQuestion.setResponseValue(fromQueDto);
                } else {
                    holder.dateView.setText("");
                }

                // setOnClickListener replaces the listener from the holder's previous bind, so the
                // picker always writes into the question bound now.
                holder.dateView.setOnClickListener(v -> {
                    // The picker opens on the device's current date, not on a date already stored.
                    final Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(holder.itemView.getContext(),
                            (view1, selectedYear, selectedMonth, selectedDay) -> {
                                Calendar selectedDate = Calendar.getInstance();
                                selectedDate.set(selectedYear, selectedMonth, selectedDay);
                                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                                String dateStr = sdf.format(selectedDate.getTime());
                                holder.dateView.setText(dateStr);
                                topQuestion.setResponseValue(dateStr);
                            }, year, month, day);
                    datePickerDialog.show();
                });

            } else if ("NUMBER".equalsIgnoreCase(queType)) {
                // Same flow as TEXT, with its own watcher. The number is kept as a string and
                // never parsed here.
                holder.numberInput.setVisibility(View.VISIBLE);

                String fromQueDto = topQuestion.getTextAnswerValue();
                String localResponse = topQuestion.getResponseValue();

                if (localResponse != null && !localResponse.isEmpty()) {
                    holder.numberInput.setText(localResponse);
                    topQuestion.setResponseValue(localResponse);
                } else if (fromQueDto != null && !fromQueDto.isEmpty()) {
                    holder.numberInput.setText(fromQueDto);
                    topQuestion.setResponseValue(fromQueDto);
                } else {
                    holder.numberInput.setText("");
                }

                android.text.TextWatcher numberWatcher = new android.text.TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        topQuestion.setResponseValue(holder.numberInput.getText().toString());
                    }
                };
                holder.numberInput.addTextChangedListener(numberWatcher);
                holder.numberInput.setTag(numberWatcher);

            } else if ("MULTIPLE_CHOICE".equalsIgnoreCase(queType)||"SINGLE_CHOICE".equalsIgnoreCase(queType)) {
                try {
                    List responses = topQuestion.getResponses();
                    List choices = topQuestion.getChoices();

                    // Points every sub-question of every choice at this question's id, whether or
                    // not the choice is selected.
                    for (Object obj : choices) {
                        Choice choice = (Choice) obj;
                        for (Question childq : choice.getQuestions()) {
                            childq.setParentQuestionId(topQuestion.getFormQuestionId());
                        }
                    }
                    // A shallow copy of the choices: the Choice objects are shared, so chip taps
                    // change this question's own choice flags.
                    List choicesQuestions = new ArrayList(choices);
                    // Saved answers mark the matching choices selected by comparing each choice id
                    // with each response's choiceSelectedId.
                    if (responses != null) {
                        // Mark matching choices as selected
                        for (Choice choice : (List<Choice>) choices) {
                            for (Responses response : (List<Responses>) responses) {
                                if (choice.getChoiceId() == response.getChoiceSelectedId()) {
                                    choice.setSelected(true);

                                }
                            }
                        }
                        // For non-master questions the saved answers are applied once: clearing
                        // the list means later binds keep the user's chip changes instead of
                        // reselecting saved choices. Master questions keep their responses for the
                        // fetch callbacks below.
                        if(!isMaster)
                            responses.clear();
                    }

                    // A master multiple-choice question shows a tappable label of picked master
                    // items instead of chips, and the master list is fetched on every bind.
                    if ("MULTIPLE_CHOICE".equalsIgnoreCase(queType) && isMaster) {
                        holder.masterLabel.setVisibility(View.VISIBLE);

                        // A masterId that is not a whole number throws here; the catch below then
                        // ends this branch with the label shown and no fetch made.
                        fetchMasterData(Integer.parseInt(masterId), new MasterDataCallback() {

                            // Opens the checkbox dialog on the fetched list and rebuilds the label
                            // once the dialog closes.
                            private void openMasterDialog(List masterList, Question question, QuestionListViewHolder holder, View v) {
                                showMasterSelectionDialog(masterList, question, () -> buildLabels(question, masterList, holder));
                            }

                            // Label order follows the master list, not selection order, and the
                            // inner break stops a repeated id from being named twice. Example:
                            // items A(1), B(2), C(3) with selected ids [3, 1] give "A, C".
                            private void buildLabels(Question question, List masterList, QuestionListViewHolder holder) {
                                StringBuilder labelBuilder = new StringBuilder();
                                List<FormQueChoiceDto> selectedLabels = question.getMasterSelectedChoices();

                                for (Object obj : masterList) {
                                    MasterData m = (MasterData) obj;
                                    for (FormQueChoiceDto dto : selectedLabels) {
                                        if (m.getSelectedMasterId() == dto.getChoiceId()) {
                                            labelBuilder.append(m.getSelectedMasterName()).append(", ");
                                            break;
                                        }
                                    }
                                }

                                // Drops the trailing ", " left by the last append.
                                if (labelBuilder.length() > 0) labelBuilder.setLength(labelBuilder.length() - 2);
                                holder.masterLabel.setText(labelBuilder.toString());
                                question.setMasterSelectedChoicesLabels(labelBuilder.toString());
                            }

                            @Override
                            public void onSuccess(List list) {
                                // While saved responses are present, the selection is built from
                                // them. setResponses(null) afterwards sends later binds to the
                                // else branch, which reuses the stored label so the saved ids do
                                // not override edits made in the dialog.
                                List<FormQueChoiceDto> allSelectedChoices = new ArrayList<>();
                                List<Integer> selectedIds = new ArrayList<>();
                                StringBuilder label = new StringBuilder();

                                if (responses != null) {
                                    for (Object res : responses) {
                                        Responses response = (Responses) res;
                                        selectedIds.add(response.getChoiceSelectedId());
                                    }

                                    for (Object obj : list) {
                                        MasterData masterData = (MasterData) obj;
                                        if (selectedIds.contains(masterData.getSelectedMasterId())) {
                                            FormQueChoiceDto formQueChoiceDto = new FormQueChoiceDto();
                                            formQueChoiceDto.setChoiceId(masterData.getSelectedMasterId());
                                            formQueChoiceDto.setFormQueResponseDtoList(new ArrayList<>());
                                            allSelectedChoices.add(formQueChoiceDto);
                                            // Stores the same growing list on each match. If no
                                            // master item matches, masterSelectedChoices keeps its
                                            // earlier value while the label is set to an empty
                                            // string.
                                            topQuestion.setMasterSelectedChoices(allSelectedChoices);
                                            label.append(masterData.getSelectedMasterName()).append(", ");
                                        }
                                    }
                                    if (label.length() > 0) label.setLength(label.length() - 2);
                                    holder.masterLabel.setText(label.toString());
                                    topQuestion.setMasterSelectedChoicesLabels(label.toString());
                                    topQuestion.setResponses(null);
                                } else {
                                    holder.masterLabel.setText(topQuestion.getMasterSelectedChoicesLabels());
                                }

                                // The listener is set only once data arrives, so tapping the label
                                // before then does nothing; the fetched list is reused for the
                                // dialog.
                                holder.masterLabel.setOnClickListener(v -> {
                                    openMasterDialog(list, topQuestion, holder, v);
                                });
                            }

                            @Override
                            public void onError(String error) {
                                Log.e("MasterData Error", error);
                            }
                        });
                    } else if ("SINGLE_CHOICE".equalsIgnoreCase(queType)&&isMaster){
                        // A master single-choice question uses a spinner filled from the fetched
                        // master list.
                        holder.dropdown.setVisibility(View.VISIBLE);

                        fetchMasterData(Integer.parseInt(masterId), new MasterDataCallback() {
                            @Override
                            public void onSuccess(List list) {
                                // Populate Spinner with master data
                                ArrayAdapter<MasterData> adapter = new ArrayAdapter<>(CaseFormQuestions.this, LayoutRes.item_spinner_text, list);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                // ArrayAdapter renders each MasterData item through its toString.
                                holder.dropdown.setAdapter(adapter);

                                List<FormQueChoiceDto> allSelectedChoices = new ArrayList<>();
                                List<Integer> selectedIds = new ArrayList<>();
                                // Preselect the current choice, or else the previously saved one
                                List<FormQueChoiceDto> currentChoices = topQuestion.getMasterSelectedChoices();
                                // The selection already held in memory wins over saved responses.
                                // Unlike the multiple-choice branch, responses are never cleared
                                // here, so they are used whenever nothing is held in memory.
                                if (currentChoices != null && !currentChoices.isEmpty()) {
                                    for (FormQueChoiceDto dto : currentChoices) {
                                        selectedIds.add(dto.getChoiceId());
                                    }
                                } else if (responses != null) {
                                    for (Object res : responses) {
                                        Responses response = (Responses) res;
                                        selectedIds.add(response.getChoiceSelectedId());
                                    }
                                }
                                // If several items match, the last match wins both the spinner
                                // position and masterSelectedChoices, which holds at most one
                                // entry after this loop.
                                for (int i = 0; i <list.size() ; i++) {

                                    if (selectedIds.contains(((MasterData)(list.get(i))).getSelectedMasterId())) {
                                        holder.dropdown.setSelection(i);
                                        List<FormQueChoiceDto> list1 = new ArrayList<>();
                                        FormQueChoiceDto formQueChoiceDto = new FormQueChoiceDto();
                                        formQueChoiceDto.setChoiceId(((MasterData)(list.get(i))).getSelectedMasterId());
                                        formQueChoiceDto.setFormQueResponseDtoList(new ArrayList<>());
                                        list1.add(formQueChoiceDto);
                                        topQuestion.setMasterSelectedChoices(list1);
                                    }
                                }

                                // Each pick replaces masterSelectedChoices with a one-element list
                                // for the chosen item.
                                holder.dropdown.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                                        MasterData selectedMasterData = (MasterData) parent.getItemAtPosition(position);
                                        List<FormQueChoiceDto> list1 = new ArrayList<>();
                                        FormQueChoiceDto formQueChoiceDto = new FormQueChoiceDto();
                                        formQueChoiceDto.setChoiceId(selectedMasterData.getSelectedMasterId());
                                        formQueChoiceDto.setFormQueResponseDtoList(new ArrayList<>());
                                        list1.add(formQueChoiceDto);
                                        topQuestion.setMasterSelectedChoices(list1);

                                    }

                                    @Override
                                    public void onNothingSelected(android.widget.AdapterView<?> parent) {
                                        // Nothing to do when nothing is selected
                                    }
                                });

                            }

                            @Override
                            public void onError(String error) {
                                Log.e("MasterDataError", error);
                            }
                        });
                    } else {
                        // Plain choice questions render their choices as chips.
                        holder.masterLabel.setVisibility(View.GONE);

                        // Each adapter gets the copied choices and the question itself; selecting
                        // a choice that has sub-questions inserts that question as its own page.
                        RecyclerView.Adapter choiceAdapter = "MULTIPLE_CHOICE".equalsIgnoreCase(queType) ?
                                new MultiChoiceAdapter(choicesQuestions, topQuestion) :
                                new SingleChoiceAdapter(choicesQuestions, topQuestion);

                        // Chips are laid out in a row starting from the left.
                        FlexboxLayoutManager flexManager = new FlexboxLayoutManager(holder.itemView.getContext());
                        flexManager.setFlexDirection(FlexDirection.ROW);
                        flexManager.setJustifyContent(JustifyContent.FLEX_START);
                        holder.choicesRecycler.setLayoutManager(flexManager);
                        holder.choicesRecycler.setAdapter(choiceAdapter);
                        holder.choicesRecycler.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Any exception in the choice branch is only printed, and the row keeps
                    // whatever views were made visible before it.
                    e.printStackTrace();
                }
            }
        }


        @Override
        public int getItemCount() {
            return questions.size();
        }
    }

    /**
     * The dialog cannot be cancelled, so only the close or submit view dismisses it, and both run
     * onDismiss. MasterDataAdapter edits question.masterSelectedChoices as boxes are ticked, so
     * closing keeps those edits rather than undoing them.
     */
    public void showMasterSelectionDialog(List masterList, Question question, Runnable onDismiss) {
        View dialogView = LayoutInflater.from(this).inflate(LayoutRes.dialog_master_data, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // The window exists once create() has returned, so its background can be set before
        // show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.dialog_background)));
        dialog.show();

        ImageView closeButton = dialogView.findViewById(IdRes.dialog_close);
        RecyclerView recyclerView = dialogView.findViewById(IdRes.dialog_recycler);
        TextView submitButton = dialogView.findViewById(IdRes.dialog_submit);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MasterDataAdapter adapter = new MasterDataAdapter(masterList, question);

        recyclerView.setAdapter(adapter);

        closeButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (onDismiss != null) onDismiss.run();
        });

        submitButton.setOnClickListener(view -> {
            dialog.dismiss();
            if (onDismiss != null) onDismiss.run();
        });
    }

    /**
     * A static adapter: it works only on the master list and question passed in and never touches
     * the activity's page list.
     */
    public static class MasterDataAdapter extends RecyclerView.Adapter<MasterDataAdapter.MasterDataViewHolder> {

        private final List masterItems;
Question question;
        public MasterDataAdapter(List masterItems, Question question) {
            this.masterItems = masterItems;
            this.question=question;
        }

        @NonNull
        @Override
        public MasterDataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_master_data, parent, false);
            return new MasterDataViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MasterDataViewHolder holder, int position) {
            MasterData masterData = (MasterData) masterItems.get(position);
            holder.checkBox.setText(masterData.getSelectedMasterName());
            // The question's own list is edited in place by the listener below, then set back on
            // the question.
            List<FormQueChoiceDto> selectedMasterChoices = question.getMasterSelectedChoices();
            // Clearing the listener before setChecked stops the programmatic check of a recycled
            // box from firing the listener left by the row it last showed.
            holder.checkBox.setOnCheckedChangeListener(null);
            // Reset the recycled checkbox; checked again below if selected
            holder.checkBox.setChecked(false);
            // A box is ticked when its master id is already in the question's selection; the item
            // is then flagged selected too.
            for (FormQueChoiceDto masterChoice : selectedMasterChoices) {
                if(masterChoice.getChoiceId()==masterData.getSelectedMasterId()){
                    holder.checkBox.setChecked(true);
                    masterData.setSelected(true);
                    break;
                }
            }
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                 masterData.setSelected(isChecked);
                if (isChecked) {

                    // The duplicate check keeps each master id in the selection at most once, even
                    // if the box reports checked more than once.
                    boolean alreadyExists = false;
                    for (FormQueChoiceDto dto : selectedMasterChoices) {
                        if (dto.getChoiceId() == masterData.getSelectedMasterId()) {
                            alreadyExists = true;
                            break;
                        }
                    }

                    if (!alreadyExists) {
                        FormQueChoiceDto newDto = new FormQueChoiceDto();
                        newDto.setChoiceId(masterData.getSelectedMasterId());
                        newDto.setFormQueResponseDtoList(new ArrayList<>());
                        selectedMasterChoices.add(newDto);
                        question.setMasterSelectedChoices(selectedMasterChoices);
                    }
                } else {
                    // Unticking removes every entry with this master id.
                    selectedMasterChoices.removeIf(dto -> dto.getChoiceId() == masterData.getSelectedMasterId());
                    question.setMasterSelectedChoices(selectedMasterChoices);
                }

            });

        }
        @Override
        public int getItemCount() {
            return masterItems.size();
        }

        public class MasterDataViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;

            public MasterDataViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(IdRes.master_checkbox);
            }
        }
    }

    /**
     * Chips for one multiple-choice question. Each choice toggles on its own, and the selection
     * lives in each Choice's selected flag.
     */
    public class MultiChoiceAdapter extends RecyclerView.Adapter<MultiChoiceAdapter.MultiChoiceViewHolder> {

        public class MultiChoiceViewHolder extends RecyclerView.ViewHolder {
            TextView labelView;

            ImageView optionImage;

            public MultiChoiceViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView = itemView.findViewById(IdRes.choice_label);
                optionImage = itemView.findViewById(IdRes.choice_image);

            }
            /**
             * Picks background and text color from the choice's own selected flag.
             */
            public void updateSelectionStyle(Choice choice) {
                boolean isSelected = choice.isSelected();
                labelView.setBackground(ContextCompat.getDrawable(itemView.getContext(), isSelected ? DrawableRes.bg_selected : DrawableRes.bg_default));
                labelView.setTextColor(ContextCompat.getColor(itemView.getContext(), isSelected ? ColorRes.selected_text : ColorRes.default_text));
            }
        }

        private final List choices;
        private final Question question;
        public MultiChoiceAdapter(List choices, Question question) {
            this.question=question;
            this.choices = choices;
        }

        @NonNull
        @Override
        public MultiChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.item_choice, parent, false);
            return new MultiChoiceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull MultiChoiceViewHolder holder, int position) {
            Choice choice = (Choice)(this.choices.get(position));

            holder.labelView.setText(choice.getChoiceLabel());
            holder.updateSelectionStyle(choice);
            // A choice already selected, for instance from saved answers, and having sub-questions
            // makes sure this question has a page right after the current one, without notifying
            // the pager here.
            if (choice.isSelected() && !choice.getQuestions().isEmpty()) {
                if(!CaseFormQuestions.this.questions.contains(question)) {
                    question.setParentChoiceId(choice.getChoiceId());
                    // Example: with currentPage 2 and 5 pages, the question becomes page 3 and the
                    // old pages 3 and 4 shift to 4 and 5.
                    CaseFormQuestions.this.questions.add(currentPage + 1, question);
                }
            }

            if (choice.getOptionImage() != null && !choice.getOptionImage().isEmpty()) {
                holder.optionImage.setVisibility(View.VISIBLE);

                // Check if the image tag is different before loading
                if (holder.optionImage.getTag() == null ||
                        !choice.getOptionImage().equals(holder.optionImage.getTag())) {

                    holder.optionImage.setTag(choice.getOptionImage());

                    ImageLoader imageLoader = new ImageLoader(SessionManager.getToken(), CaseFormQuestions.this);
                    imageLoader.getPicasso()
                            .load(choice.getOptionImage())
                            .placeholder(Drawables.placeholder)
                            .centerCrop()
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(holder.optionImage);
                }
            } else {
                holder.optionImage.setVisibility(View.GONE);
            }

            // A tap flips this choice, then checks whether any selected choice still has
            // sub-questions. If one does, the question's page is inserted if absent; if none does,
            // only this question's own page is removed.
            holder.itemView.setOnClickListener(v -> {
                choice.setSelected(!choice.isSelected());
                Log.e("CLICKLISTER","called");
                // The flag is set only by a selected choice that has sub-questions; selected
                // choices without them do not keep the page.
                boolean isAnySelected = false;
                for (Object obj : choices) {
                    Choice c = (Choice) obj;
                    if (c.isSelected() && !c.getQuestions().isEmpty()) {
                        isAnySelected = true;
                        break;
                    }
                }
                if (isAnySelected) {
                    if (!CaseFormQuestions.this.questions.contains(question)) {
                        CaseFormQuestions.this.questions.add(currentPage + 1, question);
                    }
                }else{
                    CaseFormQuestions.this.questions.remove(question);
                }
                // The pager rebinds so the inserted or removed page appears, and this chip alone
                // is restyled.
                pagerAdapter.notifyDataSetChanged();


                notifyItemChanged(position);
            });
        }

        @Override
        public int getItemCount() {
            return choices.size();
        }
    }

    /**
     * Chips for one single-choice question. selectedPosition decides which chip is styled
     * selected, so at most one is.
     */
    public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.SingleChoiceViewHolder> {

        public class SingleChoiceViewHolder extends RecyclerView.ViewHolder {
            TextView labelView;

            ImageView optionImage;

            public SingleChoiceViewHolder(@NonNull View itemView) {
                super(itemView);
                labelView = itemView.findViewById(IdRes.choice_label);
                optionImage = itemView.findViewById(IdRes.choice_image);

            }
            /**
             * Style comes from selectedPosition, not from the choice's own flag.
             */
            public void updateSelectionStyle(int position) {
                boolean isSelected = position == selectedPosition;
                labelView.setBackground(ContextCompat.getDrawable(itemView.getContext(), isSelected ? DrawableRes.bg_selected : DrawableRes.bg_default));
                labelView.setTextColor(ContextCompat.getColor(itemView.getContext(), isSelected ? ColorRes.selected_text : ColorRes.default_text));
            }
        }

        /**
         * NO_POSITION means no chip is selected.
         */
        private int selectedPosition = RecyclerView.NO_POSITION;
        private final List choices;
        private final Question question;

        public SingleChoiceAdapter(List choices, Question question) {
            this.choices = choices;
            this.question = question;

            // Only the first choice flagged selected becomes selectedPosition; any later flagged
            // choice is drawn unselected.
            for (int i = 0; i < choices.size(); i++) {
                Choice choice = (Choice) choices.get(i);
                if (choice.isSelected()) {
                    selectedPosition = i;
                    break;
                }
            }
        }

        @NonNull
        @Override
        public SingleChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_choice, parent, false);
            return new SingleChoiceViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull SingleChoiceViewHolder holder, int position) {
            Choice choice = (Choice) choices.get(position);

            holder.updateSelectionStyle(position);
            // The position at bind time is kept for the click handler's check of whether the
            // tapped chip is the selected one.
            final int adapterPosition = holder.getBindingAdapterPosition();
            // As in the multiple-choice adapter, a saved selection with sub-questions makes sure
            // this question's page follows the current page.
            if (choice.isSelected() && !choice.getQuestions().isEmpty()) {
                if (!CaseFormQuestions.this.questions.contains(question)) {
                    question.setParentChoiceId(choice.getChoiceId());
                    CaseFormQuestions.this.questions.add(currentPage + 1, question);
                }
            }
            holder.labelView.setText(choice.getChoiceLabel());
            if (choice.getOptionImage() != null && !choice.getOptionImage().isEmpty()) {
                holder.optionImage.setVisibility(View.VISIBLE);

                // Check if the image tag is different before loading
                if (holder.optionImage.getTag() == null ||
                        !choice.getOptionImage().equals(holder.optionImage.getTag())) {

                    holder.optionImage.setTag(choice.getOptionImage());

                    ImageLoader imageLoader = new ImageLoader(SessionManager.getToken(), CaseFormQuestions.this);
                    imageLoader.getPicasso()
                            .load(choice.getOptionImage())
                            .placeholder(Drawables.placeholder)
                            .centerCrop()
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(holder.optionImage);
                }
            } else {
                holder.optionImage.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(v -> {
                // The snapshot of the pages is compared with the list after the tap to decide
                // whether the pager must rebind. Tapping the selected chip again clears it, and
                // the pages removed just below stay removed.
                ArrayList pagesBefore = new ArrayList(CaseFormQuestions.this.questions);
                // This question's page and every page below it are dropped before the toggle, so a
                // changed answer never leaves pages from the old choice. Example: pages A(10),
                // B(20), C(30, ancestors [20]) with this question B leave [A].
                removeChildQuestions(question);
                // Toggle logic
                if (selectedPosition == adapterPosition) {
                    // Deselect
                    ((Choice) choices.get(selectedPosition)).setSelected(false);
                    notifyItemChanged(selectedPosition);
                    selectedPosition = RecyclerView.NO_POSITION;
                } else {
                    // New selection
                    if (selectedPosition != RecyclerView.NO_POSITION) {
                        ((Choice) choices.get(selectedPosition)).setSelected(false);
                        notifyItemChanged(selectedPosition);
                    }
                    // The new selection re-inserts this question's page at currentPage + 1 only
                    // when the chosen choice has sub-questions.
                    selectedPosition = holder.getBindingAdapterPosition();
                    ((Choice) choices.get(selectedPosition)).setSelected(true);
                    notifyItemChanged(selectedPosition);
                    Choice selectedChoice = (Choice) choices.get(selectedPosition);
                    if (selectedChoice.isSelected() && !selectedChoice.getQuestions().isEmpty()) {
                        if (!CaseFormQuestions.this.questions.contains(question)) {
                            question.setParentChoiceId(selectedChoice.getChoiceId());
                            CaseFormQuestions.this.questions.add(currentPage + 1, question);
                        }
                    }
                }
                // List equality compares elements in order, so the pager rebinds only when the
                // pages really changed. Example: switching between two choices without
                // sub-questions leaves the list as it was and skips the rebind.
                if (!pagesBefore.equals(CaseFormQuestions.this.questions)) {
                    pagerAdapter.notifyDataSetChanged();
                }



            });
        }
        /**
         * Removes the parent's page and every page whose ancestry list contains the parent's id.
         * Collecting first and removing afterwards avoids changing the list while iterating it,
         * which would throw ConcurrentModificationException.
         */
        private void removeChildQuestions(Question parent) {
            List<Question> toRemove = new ArrayList<>();

            // Add the parent to the list so it gets removed too
            toRemove.add(parent);

            // Find all questions that are children (directly or indirectly)
            for (Question q : (ArrayList<Question>) CaseFormQuestions.this.questions) {
                if (q.getParentQuestionIdList() != null &&
                        q.getParentQuestionIdList().contains(parent.getFormQuestionId())) {
                    // Ancestry lists built by the pager adapter hold every ancestor id, so
                    // grandchildren and deeper pages match here too.
                    toRemove.add(q);
                }
            }

            // Remove from the global question list
            CaseFormQuestions.this.questions.removeAll(toRemove);
        }

        @Override
        public int getItemCount() {
            return choices.size();
        }
    }




}
