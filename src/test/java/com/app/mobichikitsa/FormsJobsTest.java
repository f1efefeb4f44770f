/*
 * Drives the app's form screens under Robolectric against a local stub HTTP server, then reads
 * back what the server stored to check each save. Static helpers talk to the server directly: call
 * sends raw requests, jwt and its doctor shorthand fetch bearer tokens, book creates a new
 * booking, and answers with collect flattens a stored form into a question-to-answer map. UI
 * helpers open the doctor's past booking 9003, find shown dialogs, list rows and pager pages, and
 * drive the date and time pickers. Tests that open screens store the doctor session (id 201)
 * before starting the app, and the server-side reads use a token for the same doctor.
 */
package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Forms: questionnaires, case forms, the diagnosis form and the case paper, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FormsJobsTest {

    /**
     * Prepares the device before each test, so every test opens its own screens from the same
     * starting state.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
    }

    // ---- helpers ----

    static String call(String method, String path, String jwt, String body) throws Exception {
        // The URL is built from the stub server's current port on the loopback address; path
        // already carries any query string, and callers encode its values themselves.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + path).openConnection();
        c.setRequestMethod(method);
        // A null jwt sends no Authorization header, which the login request itself relies on.
        if (jwt != null) c.setRequestProperty("Authorization", "Bearer " + jwt);
        if (body != null) {
            // setDoOutput must be set before getOutputStream, or HttpURLConnection refuses to open
            // the stream; a null body sends no request body at all.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // Codes of 400 and above are read from the error stream because getInputStream throws for
        // them, so server error messages still come back as text the tests can assert on.
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), "UTF-8");
    }

    static String jwt(String login, String password) throws Exception {
        // Credentials are form-encoded with URLEncoder so characters such as '@' survive; a reply
        // without a jwt field makes getString throw and fails the test.
        return new JSONObject(call("POST", "/japi/authenticate", null, "username=" + URLEncoder.encode(login, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"))).getString("jwt");
    }

    static String ravi() throws Exception {
        // Token for doctor 201, the same account the stored UI sessions use, so server reads see
        // the data those screens wrote.
        return jwt("ravi.kumar@clinic.example", "Doctor@123");
    }

    /** The patient books Dr. Ravi Kumar through the real booking endpoint; returns the booking id. */
    static String book() throws Exception {
        Calendar c = Calendar.getInstance();
        // Twelve days ahead keeps the booking in the future whenever the test runs.
        c.add(Calendar.DAY_OF_MONTH, 12);
        // The date goes out as Unix seconds, hence the division of getTimeInMillis by 1000;
        // illness_id is a JSON array string, URL-encoded so its brackets and quotes reach the
        // server intact.
        String body = "doctor_id=201&date=" + c.getTimeInMillis() / 1000 + "&time=11:40&booking_type=directvisit"
                + "&illness_id=" + URLEncoder.encode("[\"1\"]", "UTF-8") + "&paytoken=";
        // The booking is made with the patient's token rather than the doctor's, and the new
        // booking id is read from the reply.
        return new JSONObject(call("POST", "/japi/bookAppointment", jwt("9876543210", "Patient@123"), body)).getString("booking_id");
    }

    /** Dr. Ravi Kumar's details of his past booking 9003 with Asha Verma, from the bookings tab. */
    static Activity pastBooking() throws Exception {
        // The session must be stored before startApp so the home screen opens as this doctor.
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_booking);
        // Lets the bookings tab load after the navigation change before its Past tab is tapped.
        AppDriver.idle();
        AppDriver.tap(home, "Past");
        // The booking's row shows its date (a week ago) and time.
        AppDriver.waitFor(home, ",17:00\n");
        // The row's date is relative to the day of the run, so it is found by splitting the screen
        // text into lines and taking the first line that ends with the time.
        AppDriver.tap(home, java.util.Arrays.stream(AppDriver.text(home).split("\n")).filter(l -> l.endsWith(",17:00")).findFirst().get());
        // peek reads the started intent without removing it from the shadow's queue.
        Intent open = shadowOf(home).peekNextStartedActivity();
        // The extra is a serialized HashMap of booking fields; matching booking_id proves the
        // tapped row was booking 9003 before the test goes on.
        assertEquals("9003", ((java.util.HashMap<?, ?>) open.getSerializableExtra("ValuesBookingDetails")).get("booking_id"));
        Activity details = AppDriver.next(home);
        // Both conditions are awaited so callers can tap the questionnaire button straight after
        // this returns.
        AppDriver.waitUntil(() -> AppDriver.text(details).contains("Asha Verma")
                && details.findViewById(R.id.questionnaire_button).getVisibility() == View.VISIBLE);
        return details;
    }

    /** The showing dialog that holds a view with this id. */
    static Dialog dialogWith(int id) {
        // A one-element array lets the lambda store its result, since locals captured by a lambda
        // must be effectively final.
        Dialog[] found = {null};
        AppDriver.waitUntil(() -> {
            // Every dialog shown so far is scanned; dismissed ones are skipped by isShowing, and
            // when several match, the last one in the list wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    static void waitToast(String text) {
        // String.valueOf turns an absent toast into the text "null", so equals never throws; only
        // the latest toast counts, so a matching toast followed by another one does not end the
        // wait.
        AppDriver.waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }


    static JSONObject answers(String bookingId, String formTypeId) throws Exception {
        // userId is fixed at 201 to match the doctor whose token makes the request.
        String form = call("GET", "/japi/forms/getForm?formTypeId=" + formTypeId + "&bookingId=" + bookingId + "&userId=201", ravi(), null);
        JSONObject out = new JSONObject();
        // The result is keyed by question text, so two questions with the same text leave only the
        // answer written last.
        collect(new JSONObject(form).getJSONArray("formSections"), out, "questions");
        return out;
    }

    /** question text -> its stored answer (text, or the chosen labels joined by ", "). */
    static void collect(org.json.JSONArray list, JSONObject out, String key) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            // An entry with a sectionTitle is a section: its questions are flattened and the
            // answer handling below is skipped for it.
            if (o.has("sectionTitle")) {
                collect(o.getJSONArray("questions"), out, key);
                continue;
            }
            // If an entry has both a text answer and responses, the responses value is put
            // afterwards and replaces it.
            if (o.has("textAnswerValue")) out.put(o.getString("question"), o.getString("textAnswerValue"));
            if (o.has("responses")) {
                // Labels are joined in response order, e.g. two responses labelled Dust then
                // Pollen give "Dust, Pollen"; an empty responses array stores an empty string.
                StringBuilder b = new StringBuilder();
                for (int j = 0; j < o.getJSONArray("responses").length(); j++) {
                    b.append(j == 0 ? "" : ", ").append(o.getJSONArray("responses").getJSONObject(j).getString("choiceLable"));
                }
                out.put(o.getString("question"), b.toString());
            }
            // Every question entry must carry a choices array or getJSONArray throws; follow-up
            // questions under each choice land in the same flat map as top-level ones.
            for (int j = 0; j < o.getJSONArray("choices").length(); j++) {
                collect(o.getJSONArray("choices").getJSONObject(j).getJSONArray("questions"), out, key);
            }
        }
    }

    /** The row (a list's direct child) that shows the text. */
    static View rowOf(View root, String text) {
        // The first find only waits for the text to render; the climb then stops at the nearest
        // view whose parent is a RecyclerView, so inside a nested list it returns the inner row,
        // as rowOf(fever, ...) relies on. The text must sit inside some RecyclerView row.
        AppDriver.waitUntil(() -> AppDriver.find(root, text) != null);
        View v = AppDriver.find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Picks a date (and then a time, when a time picker follows) in the shown pickers. */
    static void pick(int year, int month, int day, int hour, int minute) {
        // The latest dialog must be the date picker opened by the caller's tap; month is
        // zero-based as in Calendar, so 0 is shown as 01 and 5 as 06.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        // button1 is the positive button; confirming the date may open a time picker, which then
        // becomes the latest dialog.
        AppDriver.tap(date.getWindow().getDecorView(), android.R.id.button1);
        // When no time picker follows, hour and minute are not used.
        if (ShadowDialog.getLatestDialog() instanceof TimePickerDialog) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, minute);
            AppDriver.tap(time.getWindow().getDecorView(), android.R.id.button1);
        }
    }

    // ---- job 1: questionnaires ----

    @Test
    public void doctorReadsThePatientsAnsweredQuestionnaires() throws Exception {
        Activity details = pastBooking();
        AppDriver.tap(details, R.id.questionnaire_button);
        QuestionnaireList list = (QuestionnaireList) AppDriver.next(details);
        RecyclerView rows = list.findViewById(ViewIds.questionnaireRecycler);
        // The null check keeps the wait from throwing if the list view is not yet found; the list
        // starts with two questionnaires before filtering.
        AppDriver.waitUntil(() -> rows != null && rows.getChildCount() == 2);
        String shown = AppDriver.text(list);
        assertTrue(shown, shown.contains("14-01-2025\n10:05:10") && shown.contains("03-11-2024\n00:15:30"));

        // The appointment filter keeps the one answered for this booking.
        ((Spinner) AppDriver.shown(list.typeSpinner)).setSelection(1);
        // The filter works on the list's data, so the wait reads the questionnaires collection
        // rather than the row count.
        AppDriver.waitUntil(() -> list.questionnaires.size() == 1);
        AppDriver.tap(rows, "14-01-2025");
        QuestionnaireDetails q = (QuestionnaireDetails) AppDriver.next(list);
        AppDriver.waitUntil(() -> AppDriver.text(q).contains("Dry cough, mild fever"));
        shown = AppDriver.text(q);
        assertTrue(shown, shown.contains("Date : 14-01-2025") && shown.contains("Patient Name : Asha Verma")
                && shown.contains("Bronchitis in 2022") && shown.contains("Dust"));
        // The stored answers also show as checked radio buttons, and the mj no answer leaves the
        // related illness view gone.
        assertTrue(((RadioButton) q.findViewById(IdRes.worseYesButton)).isChecked());
        assertTrue(((RadioButton) q.findViewById(IdRes.mjNoButton)).isChecked());
        assertEquals(View.GONE, q.findViewById(IdRes.mjIllnessView).getVisibility());
    }

    // ---- job 2: dynamic case forms ----

    @Test
    public void doctorFillsTheDiagnosisFormsOfABooking() throws Exception {
        Activity details = pastBooking();
        AppDriver.tap(details, R.id.edit_button);
        // The edit button offers form types in a dialog; the Examination answers are read back
        // below under form type 2.
        AppDriver.tap(dialogWith(R.id.form_type_recycler).findViewById(R.id.form_type_recycler), "Examination");
        DiagnosisForm form = (DiagnosisForm) AppDriver.next(details);
        RecyclerView sections = form.findViewById(R.id.sectionList);
        AppDriver.tap(rowOf(sections, "Examined at"), R.id.dateText);
        // Month 0 is the first month, which the field shows as 01, followed by the picked 09:15;
        // the seconds are not fixed, so only the prefix is checked.
        pick(2025, 0, 20, 9, 15);
        assertTrue(AppDriver.text(form), AppDriver.text(form).contains("20/01/2025 09:15:"));
        AppDriver.type(rowOf(sections, "Pulse (bpm)").findViewById(R.id.numberInput), "88");
        AppDriver.type(rowOf(sections, "Findings").findViewById(R.id.textAnswerInput), "Chest clear");
        AppDriver.tap(form, R.id.store_btn);
        // The toast is the only sign of a save on screen; the server copy is checked right after.
        waitToast("Form submitted successfully");
        JSONObject saved = answers("9003", "2");
        assertEquals("88", saved.getString("Pulse (bpm)"));
        assertTrue(saved.getString("Examined at").startsWith("20/01/2025 09:15:"));

        // The form types open again after a save; the case history comes with its stored answers.
        AppDriver.tap(dialogWith(R.id.accordion_header).findViewById(R.id.recyclerView), "Case History");
        // The case history is ready only when both the stored complaint text and the stored
        // allergy are bound.
        AppDriver.waitUntil(() -> AppDriver.find(sections, "Chief complaint") != null && AppDriver.find(sections, "Dust") != null);
        View complaint = rowOf(sections, "Chief complaint");
        assertEquals("Dry cough for a week", ((TextView) complaint.findViewById(R.id.textAnswerInput)).getText().toString());
        View fever = rowOf(sections, "Fever");
        // Answering Yes reveals the fever follow-ups, which are then found by searching inside the
        // fever row.
        AppDriver.tap(fever, "Yes");
        AppDriver.tap(rowOf(fever, "Fever pattern"), "With chills");
        AppDriver.tap(rowOf(sections, "Other symptoms"), "Headache");
        // Tapping the stored allergy opens a searchable master list; picking Pollen adds it after
        // the existing Dust, giving "Dust, Pollen".
        AppDriver.tap(sections, "Dust");
        RecyclerView masters = dialogWith(R.id.search_view).findViewById(R.id.recycler_view);
        AppDriver.tap(masters, "Pollen");
        AppDriver.tap(dialogWith(R.id.search_view).getWindow().getDecorView(), R.id.close_button);
        assertTrue(AppDriver.text(form), AppDriver.text(form).contains("Dust, Pollen"));
        ((Spinner) AppDriver.shown(rowOf(sections, "Blood group").findViewById(R.id.masterSpinner))).setSelection(3);
        // Index 3 of this spinner is saved as O+ below; idling lets the selection be handled
        // before the save.
        AppDriver.idle();

        // The temperature is required once the patient has fever.
        AppDriver.tap(form, R.id.store_btn);
        // Once fever is Yes its temperature follow-up is mandatory, so the first save stops with
        // this toast and nothing is stored until the value is typed.
        assertEquals("No response provided for mandatory question: Highest temperature (F)", ShadowToast.getTextOfLatestToast());
        AppDriver.type(rowOf(fever, "Highest temperature (F)").findViewById(R.id.numberInput), "101");
        AppDriver.tap(form, R.id.store_btn);
        waitToast("Form submitted successfully");
        saved = answers("9003", "1");
        assertEquals("Yes", saved.getString("Fever"));
        assertEquals("101", saved.getString("Highest temperature (F)"));
        assertEquals("With chills", saved.getString("Fever pattern"));
        // Cough comes from the stored case history, so both labels are saved in response order,
        // and Cough type keeps its stored value.
        assertEquals("Cough, Headache", saved.getString("Other symptoms"));
        assertEquals("Dry", saved.getString("Cough type"));
        assertEquals("Dust, Pollen", saved.getString("Known allergies"));
        assertEquals("O+", saved.getString("Blood group"));
        assertEquals("Dry cough for a week", saved.getString("Chief complaint"));
    }

    /** The extras a booking's form list gives a form screen (CaseForm and CaseForm2, exported, are started with them). */
    static java.util.Map<String, String> formOf(String bookingId) {
        // Copied into a HashMap so callers get a map they can change; Map.of alone would reject
        // changes.
        return new java.util.HashMap<>(java.util.Map.of("booking_id", bookingId, "doctor_id", "201", "patient_id", "101",
                "user_name", "Asha Verma", "form_type_id", "1", "form_id", "1", "form_name", "Case History"));
    }

    static View page(CaseFormQuestions screen, int position) {
        // The view holder only exists once the page is laid out, so the wait on the current item
        // must come first; ViewPager2 keeps its pages in the RecyclerView that is its first child.
        ViewPager2 pager = screen.findViewById(IdRes.question_pager);
        AppDriver.waitUntil(() -> pager.getCurrentItem() == position);
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView
                .findViewById(IdRes.page_child_recycler);
    }

    @Test
    public void doctorPicksCaseQuestionsAndAnswersThemPageByPage() throws Exception {
        String booking = book();
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        // The question picker is opened directly with the new booking's extras, after the home
        // screen has started under the doctor's session.
        CaseForm2 pick = (CaseForm2) AppDriver.openExported("CaseForm2", formOf(booking));
        RecyclerView sections = pick.findViewById(R.id.sectionList);
        AppDriver.waitUntil(() -> AppDriver.find(sections, "History") != null);
        String shown = AppDriver.textOf(sections);
        // Sections are listed in order, Complaint before History.
        assertTrue(shown, shown.indexOf("Complaint") < shown.indexOf("History"));
        AppDriver.tap(pick, R.id.submitButton);
        // Submitting with nothing selected stays on the screen and only shows this toast.
        assertEquals("Please select atleast one question", ShadowToast.getTextOfLatestToast());
        // The five questions picked here become pages 0 to 4 of the pager, answered in that order
        // below.
        for (String q : new String[] {"Chief complaint", "Fever", "Other symptoms", "Known allergies", "Blood group"}) AppDriver.tap(sections, q);
        AppDriver.tap(pick, R.id.submitButton);
        CaseFormQuestions form = (CaseFormQuestions) AppDriver.next(pick);

        AppDriver.type(rowOf(page(form, 0), "Chief complaint").findViewById(IdRes.text_input), "Fever with chills");
        AppDriver.tap(form, IdRes.next_button);
        View fever = page(form, 1);
        AppDriver.type(rowOf(fever, "Highest temperature (F)").findViewById(IdRes.number_input), "102");
        // Fever pattern allows several choices: both taps stay selected and are saved as "With
        // chills, Evening rise".
        AppDriver.tap(rowOf(fever, "Fever pattern"), "With chills");
        AppDriver.tap(rowOf(fever, "Fever pattern"), "Evening rise");
        AppDriver.tap(form, IdRes.next_button);
        AppDriver.tap(rowOf(page(form, 2), "Cough -> Cough type"), "Wet");
        AppDriver.tap(form, IdRes.next_button);
        // The label takes taps once the allergy masters have arrived.
        View allergies = rowOf(page(form, 3), "Known allergies");
        // Passing the method reference means the wait polls the label's click listeners until the
        // masters have loaded.
        AppDriver.waitUntil(allergies.findViewById(IdRes.master_label)::hasOnClickListeners);
        AppDriver.tap(allergies, IdRes.master_label);
        Dialog masters = dialogWith(IdRes.dialog_recycler);
        AppDriver.tap(masters.findViewById(IdRes.dialog_recycler), "Dust");
        AppDriver.tap(masters.findViewById(IdRes.dialog_recycler), "Pollen");
        AppDriver.tap(masters.getWindow().getDecorView(), IdRes.dialog_submit);
        AppDriver.tap(form, IdRes.next_button);
        Spinner group = rowOf(page(form, 4), "Blood group").findViewById(IdRes.master_spinner);
        // The spinner holds four entries once its masters arrive; here index 2 is the one saved as
        // O+, unlike index 3 on the diagnosis form.
        AppDriver.waitUntil(() -> group.getCount() == 4);
        ((Spinner) AppDriver.shown(group)).setSelection(2);
        AppDriver.idle();
        AppDriver.tap(form, IdRes.submit_button);
        // A successful save shows this toast and finishes the screen.
        waitToast("Saved form");
        assertTrue(form.isFinishing());

        JSONObject saved = answers(booking, "1");
        assertEquals("Fever with chills", saved.getString("Chief complaint"));
        assertEquals("Yes", saved.getString("Fever"));
        assertEquals("102", saved.getString("Highest temperature (F)"));
        assertEquals("With chills, Evening rise", saved.getString("Fever pattern"));
        assertEquals("Cough", saved.getString("Other symptoms"));
        assertEquals("Wet", saved.getString("Cough type"));
        assertEquals("Dust, Pollen", saved.getString("Known allergies"));
        assertEquals("O+", saved.getString("Blood group"));

        // Opened again, the answered questions come preselected.
        AppDriver.openExported("CaseForm2", formOf(booking));
        // selectedQuestions is read through the class, not the new screen, and five matches the
        // five questions answered above.
        AppDriver.waitUntil(() -> CaseForm2.selectedQuestions.size() == 5);
    }

    // ---- job 3: case paper ----

    @Test
    public void doctorVerifiesThenSavesAndPrintsTheCasePaper() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The downloads directory is created first so the downloaded PDF has somewhere to be
        // written.
        downloads.mkdirs();
        Activity details = pastBooking();
        AppDriver.waitUntil(() -> details.findViewById(R.id.case_paper_button).getVisibility() == View.VISIBLE);
        AppDriver.tap(details, R.id.case_paper_button);
        CasePaperView paper = (CasePaperView) AppDriver.next(details);
        // The paper is ready when its bytes exist and the progress view is gone; the bytes are
        // decoded as ISO-8859-1 so each byte becomes one character and plain text inside the PDF
        // can be searched.
        AppDriver.waitUntil(() -> paper.pdfBytes != null && paper.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        assertTrue(new String(paper.pdfBytes, "ISO-8859-1").contains("Chief complaint: "));
        // Before verification the download button is gone.
        assertEquals(View.GONE, paper.downloadButton.getVisibility());

        AppDriver.tap(paper, R.id.verifyButton);
        waitToast("Saved Verification Status");
        // Verifying turns the button into a disabled Verified label, and the PDF bytes are then
        // replaced by a copy carrying the verifier's line.
        assertEquals("Verified", paper.verifyButton.getText().toString());
        assertFalse(paper.verifyButton.isEnabled());
        AppDriver.waitUntil(() -> new String(paper.pdfBytes).contains("Verified by Dr. Ravi Kumar"));
        AppDriver.tap(paper, R.id.downloadButton);
        assertEquals("File saved to Download Folder.", ShadowToast.getTextOfLatestToast());
        // The saved file is named from the booking id, here CasePaper9003.pdf, and must be a PDF
        // that carries the verification line.
        String saved = new String(Files.readAllBytes(new File(downloads, "CasePaper9003.pdf").toPath()), "ISO-8859-1");
        assertTrue(saved, saved.startsWith("%PDF") && saved.contains("Verified by Dr. Ravi Kumar"));
        // type=get only reads the status; the result field holds a JSON string, so it is parsed a
        // second time.
        JSONObject status = new JSONObject(call("POST", "/japi/addAndGetVerifiedStatus", ravi(), "booking_id=9003&type=get"));
        assertEquals("true", new JSONObject(status.getString("result")).getString("verify"));
    }

    static View casePage(CaseForm form, int position) {
        // Same lookup as page, but a case form page is its whole item view rather than a child
        // list.
        ViewPager2 pager = form.findViewById(IdRes.viewPager);
        AppDriver.waitUntil(() -> pager.getCurrentItem() == position);
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void doctorWalksTheCaseFormOneQuestionAPage() throws Exception {
        String booking = book();
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        CaseForm form = (CaseForm) AppDriver.openExported("CaseForm", formOf(booking));
        RecyclerView tabs = form.findViewById(IdRes.tabRecycler);
        // Seven tabs, one per page, before any follow-up pages are inserted.
        AppDriver.waitUntil(() -> tabs.getChildCount() == 7);
        // The master list answers the page's own request; until then the field takes no tap.
        AppDriver.waitUntil(() -> casePage(form, 0).findViewById(IdRes.masterDataText).hasOnClickListeners());

        AppDriver.tap(casePage(form, 0), IdRes.masterDataText);
        Dialog masters = dialogWith(IdRes.masterDataRecycler);
        AppDriver.tap(masters.findViewById(IdRes.masterDataRecycler), "Peanuts");
        AppDriver.tap(masters.getWindow().getDecorView(), IdRes.dialogPositiveButton);
        assertEquals("Peanuts", ((TextView) casePage(form, 0).findViewById(IdRes.masterDataText)).getText().toString());
        AppDriver.tap(form, IdRes.nextButton);
        // Page 1 is passed over here and answered later through its tab.
        AppDriver.tap(form, IdRes.nextButton);
        AppDriver.type(casePage(form, 2).findViewById(IdRes.textAnswer), "Headache since morning");
        AppDriver.tap(form, IdRes.nextButton);
        AppDriver.type(casePage(form, 3).findViewById(IdRes.numberAnswer), "1");
        AppDriver.tap(form, IdRes.nextButton);
        TextView onset = casePage(form, 4).findViewById(IdRes.dateText);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        AppDriver.tap(onset, IdRes.dateText);
        // Tomorrow is rejected with a toast, so the field is opened and picked again.
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0);
        assertEquals("Selected Date cannot be in the future", ShadowToast.getTextOfLatestToast());
        AppDriver.tap(onset, IdRes.dateText);
        pick(2025, 5, 3, 0, 0);
        // Month 5 is the sixth month, so the field shows 06 in its day/month/year text.
        assertEquals("03/06/2025", onset.getText().toString());
        AppDriver.tap(form, IdRes.nextButton);
        // A choice with follow-ups inserts them as sub-question pages right after its own.
        int listsLoaded = org.robolectric.shadows.ShadowLog.getLogsForTag("Response").size();
        AppDriver.tap(casePage(form, 5).findViewById(IdRes.choiceRecycler), "Yes");
        // The two master-data pages are bound again and load their lists again (each logged as a
        // "Response"); a pick made before that arrives would be reset.
        AppDriver.waitUntil(() -> tabs.getChildCount() == 9 && AppDriver.find(tabs, "SQ") != null
                && org.robolectric.shadows.ShadowLog.getLogsForTag("Response").size() >= listsLoaded + 2);
        AppDriver.tap(form, IdRes.nextButton);
        // Page 6 is the inserted temperature follow-up.
        AppDriver.type(casePage(form, 6).findViewById(IdRes.numberAnswer), "100");
        // The tabs jump back (the inserted pages re-bound the spinner to its first entry).
        AppDriver.tap(tabs.getChildAt(1), "MQ");
        Spinner group = casePage(form, 1).findViewById(IdRes.choiceSpinner);
        AppDriver.waitUntil(() -> group.getCount() == 4);
        ((Spinner) AppDriver.shown(group)).setSelection(1);
        // A spinner reports a new selection at its next layout pass: let a few frames run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The value is checked on the spinner itself once the frames have run.
        assertEquals("B+", group.getSelectedItem().toString());
        AppDriver.tap(form, IdRes.submitButton);

        // The test polls the server until the follow-up answer is stored; checked exceptions are
        // rethrown as AssertionError because the lambda cannot throw them.
        AppDriver.waitUntil(() -> {
            try {
                return answers(booking, "1").has("Highest temperature (F)");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject saved = answers(booking, "1");
        assertEquals("Peanuts", saved.getString("Known allergies"));
        assertEquals("B+", saved.getString("Blood group"));
        assertEquals("Headache since morning", saved.getString("Chief complaint"));
        assertEquals("03/06/2025", saved.getString("Onset date"));
        assertEquals("Yes", saved.getString("Fever"));
        assertEquals("100", saved.getString("Highest temperature (F)"));
        // A save that can't reach the server says so.
        stubs.server.StubServer.stop();
        // With the server stopped, the same submit fails and the screen shows its no-connection
        // message.
        AppDriver.tap(form, IdRes.submitButton);
        waitToast(form.getString(R.string.noserver_connection_toast));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void requiredAnswersAndThePayloadsTheFormsSend() throws Exception {
        String booking = book();
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        // Extras are copied from formOf, and the later putExtra calls replace form_type_id and
        // form_name, turning this into form type 3, the diagnosis form.
        Intent open = new Intent(home, DiagnosisForm.class);
        formOf(booking).forEach(open::putExtra);
        DiagnosisForm form = Robolectric.buildActivity(DiagnosisForm.class, open
                .putExtra("form_type_id", "3").putExtra("form_name", "Diagnosis")).setup().get();
        RecyclerView sections = form.findViewById(R.id.sectionList);
        View advice = rowOf(sections, "Advice");
        AppDriver.type(advice.findViewById(R.id.textAnswerInput), "Rest for three days");
        AppDriver.tap(form, R.id.store_btn);
        // Advice is filled but the Diagnosis master question is not, so the save stops at the
        // master check.
        assertEquals("No option selected for mandatory master question: Diagnosis", ShadowToast.getTextOfLatestToast());

        // Linear forms send their answers under "formQueResponseList"; the stand-in needs that key.
        com.app.mobichikitsa.model.formData.CaseFormMainResponse linear = new com.app.mobichikitsa.model.formData.CaseFormMainResponse();
        // An empty response object must still write its list as an empty array rather than leave
        // the key out.
        String json = new json.GsonParser().toJson(linear);
        assertTrue(json, json.contains("\"formQueResponseList\":[]"));
        // This body uses the other list key and omits formQueResponseList, so the server answers
        // with the missing-key message.
        String body = "{\"formId\":\"11\",\"formTypeId\":\"1\",\"bookingId\":\"" + booking + "\",\"caseFormResponseList\":[]}";
        assertEquals("formQueResponseList is required", new JSONObject(call("POST", "/japi/forms/saveLinearFormResponse", ravi(), body)).getString("message"));
        // A nested answer must name a choice of its question.
        body = "{\"formId\":11,\"formTypeId\":1,\"userId\":201,\"bookingId\":" + booking + ",\"formQueResponseList\":[{\"queId\":114,"
                + "\"queType\":\"SINGLE_CHOICE\",\"formQueChoiceDtoList\":[{\"choiceId\":1171,\"formQueResponseDtoList\":[]}]}]}";
        // Choice 1171 is sent under question 114, which the server rejects with this message.
        assertEquals("Choice 1171 is not one of question 114",
                new JSONObject(call("POST", "/japi/forms/saveFormResponse1", ravi(), body)).getString("message"));
        // A questionnaire is read by a doctor of the patient, named in the request.
        assertEquals("doctor_id is required", new JSONObject(call("POST", "/japi/getQuestionnaireDetail", ravi(),
                "user_id=101&questionnaire_id=7001&appointment_id=9003")).getString("message"));
    }
}
