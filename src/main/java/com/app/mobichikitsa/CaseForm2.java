/*
 * Loads a form definition for one booking from the server, shows its sections in order in a
 * vertical list, and shows each section's questions as wrapping chips that the user taps to pick.
 * onCreate binds the views, clears the shared selection and reads the intent extras, which starts
 * the GET request. parseForm then builds a SectionAdapter, and each section row builds its own
 * QuestionAdapter. Picks, whether tapped or restored from saved answers, go into the static
 * selectedQuestions set. Submit needs at least one pick and passes the booking, user and form ids
 * and the title on to CaseFormQuestions.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.mobichikitsa.model.formData.FormData;
import com.app.mobichikitsa.model.formData.FormSection;
import com.app.mobichikitsa.model.formData.Question;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import images.Drawables;
import json.GsonParser;
import app.util.ImageLoader;
import util.SessionManager;
import app.util.ToastUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class CaseForm2 extends AppCompatActivity {

    /**
     * Last parsed form; formId is copied out of it so that submit can forward it.
     */
    private FormData formData;
    /**
     * Read from the launching intent and forwarded unchanged on submit; formTypeId, bookingId and
     * doctorId also build the fetch query.
     */
    String patientId, bookingId, userName ,doctorId , formTypeId;
    /**
     * Stays 0 until parseForm succeeds.
     */
    int formId;

    /**
     * Spinner shown while the form request runs and hidden on the success, parse-failure and
     * network-error paths.
     */
    LinearLayout progressLayout;
    RecyclerView sectionList;
    Button submitButton;
    TextView formNameView;

    ImageView backButton ;
    SectionAdapter sectionAdapter;
    /**
     * Holds the adapter of whichever section row was bound most recently, because onBindViewHolder
     * replaces it on every bind.
     */
    QuestionAdapter questionAdapter;
    /**
     * Static, so the picks outlive this activity and every instance shares them, which is why
     * onCreate clears the set. Iteration follows insertion order, and adding a question equal to
     * one already held keeps a single entry.
     */
    public static LinkedHashSet<Question> selectedQuestions = new LinkedHashSet<>();

    /**
     * Must run after progressLayout is bound, because it ends by starting the fetch, and the fetch
     * first shows the spinner.
     */
    private void loadIntentExtras() {
        bookingId = getIntent().getStringExtra("booking_id");
        doctorId = getIntent().getStringExtra("doctor_id");
        patientId = getIntent().getStringExtra("patient_id");
        userName = getIntent().getStringExtra("user_name");
        formTypeId = getIntent().getStringExtra("form_type_id");
        fetchForm();
    }

    private void fetchForm() {
        progressLayout.setVisibility(View.VISIBLE);
        // For example, formTypeId "3", bookingId "B7" and doctorId "D2" give the query
        // ?formTypeId=3&bookingId=B7&userId=D2, so the doctor id travels as userId.
        StringBuilder builder = new StringBuilder()
                .append("https://server.example/japi/")
                .append("forms/getForm")
                .append("?formTypeId=").append(formTypeId)
                .append("&bookingId=").append(bookingId)
                .append("&userId=").append(doctorId);
        // opdId is appended only when the session holds a non-empty value.
        if (SessionManager.getOpdId() != null && !SessionManager.getOpdId().isEmpty())
            builder.append("&opdId=").append(SessionManager.getOpdId());
        String url = builder.toString();

        // Volley calls getHeaders when it sends the request, so the bearer token is read from the
        // session at send time. A response goes to parseForm; a transport or HTTP error goes to
        // onFormError.
        StringRequest formRequest = new StringRequest(Request.Method.GET, url, this::parseForm, this::onFormError) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };

        // DefaultRetryPolicy arguments are timeout in ms, retry count and backoff multiplier: a
        // 100000 ms timeout with no retries, so a slow or failed call is reported once.
        formRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(formRequest);
    }

    private void parseForm(String json) {
        try {
            progressLayout.setVisibility(View.GONE);
            formData = new GsonParser().fromJson(json, new TypeToken<FormData>() {
            }.getType());
            formId = formData.getFormId();
            List<FormSection> sections = formData.getFormSections();
            // Sorts the received list in place, ascending by section order; sections ordered 3, 1,
            // 2 display as 1, 2, 3.
            sections.sort(Comparator.comparingInt(FormSection::getFormSectionOrder));

            sectionAdapter = new SectionAdapter(sections);
            sectionList.setLayoutManager(new LinearLayoutManager(this));
            sectionList.setAdapter(sectionAdapter);
        } catch (Exception e) {
            progressLayout.setVisibility(View.GONE);
            Log.e("Error", "Exception occurred", e);
            ToastUtil.makeText(this, "Unable to load form", Toast.LENGTH_SHORT).show();
        }
    }

    private void onFormError(VolleyError error) {
        Log.e("Error", error.toString());
        progressLayout.setVisibility(View.GONE);
        ToastUtil.makeText(this, "No Previous Response Found", Toast.LENGTH_SHORT).show();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the JVM-wide default handler for every thread, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_case_form);
        sectionList = findViewById(R.id.sectionList);
        submitButton = findViewById(R.id.submitButton);
        progressLayout = findViewById(R.id.progressLayout);
        backButton = findViewById(R.id.backButton);
        formNameView = findViewById(R.id.toolbar_title);

        backButton.setVisibility(View.VISIBLE);
        formNameView.setVisibility(View.VISIBLE);

        String formName = getIntent().getStringExtra("form_name");
        formNameView.setText(formName);
        // Runs before any question binds, so choices left from an earlier visit are dropped and
        // only this form's questions can be submitted.
        selectedQuestions.clear();
        // Must come after the findViewById calls, since the fetch it starts uses progressLayout.
        loadIntentExtras();

        // With at least one pick, logs each picked question text and opens CaseFormQuestions with
        // the same extras plus formId and the displayed title; with none, it only shows a toast.
        submitButton.setOnClickListener(view -> {
            if (!selectedQuestions.isEmpty()) {
                for (Question question : selectedQuestions) {
                    Log.e("Selected", question.getQuestion());
                }
                Intent intent = new Intent(this, CaseFormQuestions.class);
                intent.putExtra("booking_id", bookingId);
                intent.putExtra("doctor_id", doctorId);
                intent.putExtra("patient_id", patientId);
                intent.putExtra("user_name", userName);
                intent.putExtra("form_type_id", formTypeId);
                intent.putExtra("form_id", formId);
                intent.putExtra("form_name", formNameView.getText().toString());
                startActivity(intent);
            } else {
                ToastUtil.makeText(this, "Please select atleast one question", Toast.LENGTH_SHORT).show();
            }
        });

        backButton.setOnClickListener(this::onBackClicked);
    }

    public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {
        private final List<FormSection> sections;

        public SectionAdapter(List<FormSection> sections) {
            this.sections = sections;
        }

        public class SectionViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            RecyclerView questionList;

            public SectionViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.sectionTitle);
                questionList = itemView.findViewById(R.id.questionList);
            }
        }

        @NonNull
        @Override
        public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_form_section, parent, false);
            return new SectionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
            FormSection section = sections.get(position);
            holder.titleView.setText(section.getSectionTitle());
            List<Question> questions = section.getQuestions();
            questionAdapter = new QuestionAdapter(questions);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(holder.itemView.getContext());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);

            holder.questionList.setLayoutManager(layoutManager);
            holder.questionList.setAdapter(questionAdapter);
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }
    }

    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
        private final List<Question> questions;

        public QuestionAdapter(List<Question> questions) {
            this.questions = questions;
        }

        public class QuestionViewHolder extends RecyclerView.ViewHolder {
            TextView questionText;
            ImageView questionImage;

            /**
             * Swaps the background and the text colour together; it changes only the chip's look,
             * not the Question.
             */
            public void setSelectedState(boolean isSelected) {
                questionText.setBackground(ContextCompat.getDrawable(itemView.getContext(),
                        isSelected ? R.drawable.bg_question_selected : R.drawable.bg_question_default));
                questionText.setTextColor(ContextCompat.getColor(itemView.getContext(),
                        isSelected ? R.color.question_text_selected : R.color.question_text_default));
            }

            public QuestionViewHolder(@NonNull View itemView) {
                super(itemView);
                questionText = itemView.findViewById(R.id.questionText);
                questionImage = itemView.findViewById(R.id.questionImage);
            }
        }

        /**
         * Toggles on membership in selectedQuestions, not on question.isSelected(). Clearing
         * prePopulated first stops bindQuestion from adding a question back when notifyItemChanged
         * rebinds it right after the user deselects it. Selecting sets level 1 and marks the first
         * choice, if there is one; deselecting leaves the level and choice flags as they were.
         */
        private void onQuestionClicked(QuestionViewHolder holder, Question question, View view) {
            int position = holder.getBindingAdapterPosition();
            question.setPrePopulated(false);

            if (!selectedQuestions.contains(question)) {
                question.setSelected(true);
                question.setLevel(1);

                if (!question.getChoices().isEmpty()) {
                    question.getChoices().get(0).setSelected(true);
                }

                holder.setSelectedState(true);
                selectedQuestions.add(question);
            } else {
                question.setSelected(false);
                holder.setSelectedState(false);
                selectedQuestions.remove(question);
            }

            // The rebind applies the chip look again from question.isSelected().
            notifyItemChanged(position);
        }

        public void bindQuestion(@NonNull QuestionViewHolder holder, int position) {
            Question question = questions.get(position);

            holder.setSelectedState(question.isSelected());
            holder.questionText.setText(question.getQuestion());

            String questionImage = question.getQuestionImage();
            if (questionImage != null && !questionImage.isEmpty()) {
                holder.questionImage.setVisibility(View.VISIBLE);
                // The tag holds the URL last loaded into this ImageView. Rebinding the same
                // question, for example after a tap, skips the reload, while a recycled view that
                // shows a different URL loads the new one.
                if (holder.questionImage.getTag() == null || !questionImage.equals(holder.questionImage.getTag())) {
                    holder.questionImage.setTag(questionImage);
                    // A new ImageLoader is built for each load with the current session token.
                    // NO_CACHE and NO_STORE make Picasso skip both reading and writing its memory
                    // cache, so every load that happens goes to the source.
                    ImageLoader imageloader = new ImageLoader(SessionManager.getToken(), CaseForm2.this);
                    Picasso imageloader2 = imageloader.getPicasso();
                    imageloader2
                            .load(questionImage)
                            .placeholder(Drawables.placeholder)
                            .centerCrop()
                            .fit()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(holder.questionImage);
                }
            } else {
                holder.questionImage.setVisibility(View.GONE);
            }

            // Pre-select questions that already carry a saved answer
            if (question.isPrePopulated()) {
                // A choice or master question counts as answered when responses is non-empty; any
                // other question counts as answered when textAnswerValue is non-empty. An answered
                // question gets the same state a tap would give it. prePopulated stays true until
                // the user taps the question, so each rebind repeats this, and the set still keeps
                // one entry per question.
                String queType = question.getQueType();
                boolean isChoiceType = queType.equalsIgnoreCase("SINGLE_CHOICE") ||
                        queType.equalsIgnoreCase("MULTIPLE_CHOICE") ||
                        Boolean.TRUE.equals(question.getMaster()); // null counts as false

                if (isChoiceType) {
                    if (question.getResponses() != null && !question.getResponses().isEmpty()) {
                        question.setSelected(true);
                        question.setLevel(1);

                        if (!question.getChoices().isEmpty()) {
                            question.getChoices().get(0).setSelected(true);
                        }

                        holder.setSelectedState(true);
                        selectedQuestions.add(question);
                    }
                } else {
                    if (question.getTextAnswerValue() != null && !question.getTextAnswerValue().isEmpty()) {
                        question.setSelected(true);
                        question.setLevel(1);

                        if (!question.getChoices().isEmpty()) {
                            question.getChoices().get(0).setSelected(true);
                        }

                        holder.setSelectedState(true);
                        selectedQuestions.add(question);
                    }
                }
            }
            // Set again on every bind, so a recycled view always acts on the question it now
            // shows.
            holder.itemView.setOnClickListener(view -> onQuestionClicked(holder, question, view));
        }

        @NonNull
        @Override
        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_form_questions, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
            bindQuestion(holder, position);
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }
    }
}
