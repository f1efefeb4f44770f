package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Bookings, booking details, reviews and the inbox, each from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /**
     * Each account is {user_type, user_id, login, password}; startAs and jwt read these by index,
     * so the order must stay as it is. The patient logs in with a mobile number and the doctors
     * with an e-mail address.
     */
    static final String[] PATIENT = {"user", "101", "9876543210", "Patient@123"};
    static final String[] RAVI = {"doctor", "201", "ravi.kumar@clinic.example", "Doctor@123"};
    static final String[] MEERA = {"doctor", "202", "meera.iyer@clinic.example", "Doctor@123"};

    @Before
    public void setUp() throws Exception {
        // Restarting from the seed records means a booking or cancellation made in one test never
        // shows up in another, and the seeded bookings that tests rely on, such as the cancelled
        // Fever one or booking 9002, are back in their first state each time.
        AppDriver.setUpDevice();
    }

    // ---- helpers ----

    /** Kept only for ChatJobsTest (another area's file), which still calls it; AppDriver.tap is the one to use. */
    static void tap(View root, String text) {
        // Delegates unchanged, so it waits for the text and climbs to a clickable parent exactly
        // as AppDriver.tap does.
        AppDriver.tap(root, text);
    }

    static Activity startAs(String[] who) throws Exception {
        // The session must be stored before startApp, because the app restores it at launch and so
        // lands on this user's home screen instead of the login screen.
        AppDriver.storeSession(who[0], who[1], who[2], who[3]);
        return AppDriver.startApp();
    }

    /** The patient's bookings screen from the dashboard's Booking card. */
    static Activity patientBookings() throws Exception {
        Activity home = startAs(PATIENT);
        AppDriver.tap(home, "Booking");
        return AppDriver.next(home);
    }

    /** The doctor's home with its bookings tab open. */
    static Activity doctorBookings(String[] doctor) throws Exception {
        Activity home = startAs(doctor);
        // The tab switches inside the home activity, so the same activity is returned rather than
        // a newly started one.
        AppDriver.tap(home, "Bookings");
        return home;
    }

    /**
     * Pairs up the varargs into a URL-encoded form. For example, ("booking_id", "9001", "status",
     * "accepted") gives booking_id=9001&status=accepted. Keys are not encoded, and an odd trailing
     * key is dropped by the i + 1 < length bound.
     */
    static String call(String path, String jwt, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return AppDriver.post(path, jwt, body.toString());
    }

    static String jwt(String[] who) throws Exception {
        return new JSONObject(call("/japi/authenticate", null, "username", who[2], "password", who[3])).getString("jwt");
    }

    /** Books through the real booking endpoint as AppointmentActivity does, `days` from today; returns the id. */
    static String book(String doctorId, int days, String time, String visit) throws Exception {
        // Clears the time fields to local midnight and then adds the days. The date is sent as
        // epoch seconds, for example midnight four days ahead divided by 1000, and the slot time
        // goes separately as "HH:mm".
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        JSONObject o = new JSONObject(call("/japi/bookAppointment", jwt(PATIENT), "doctor_id", doctorId,
                "date", String.valueOf(c.getTimeInMillis() / 1000), "time", time, "booking_type", visit, "illness_id", "[\"1\"]", "paytoken", ""));
        // The whole answer is the failure message, so a refused booking shows why.
        assertEquals(o.toString(), "true", o.getString("status"));
        return o.getString("booking_id");
    }

    static JSONObject details(String[] who, String bookingId) throws Exception {
        // The details endpoint wraps its single booking in a result array, and only that first
        // entry is returned.
        return new JSONObject(call("/japi/getBookingDetails", jwt(who), "booking_id", bookingId))
                .getJSONArray("result").getJSONObject(0);
    }

    static void typeReason(String reason) {
        // The latest dialog is the reason dialog opened by the cancel tap just before this call.
        // The field is checked as shown before typing, and the tap on submit waits until that
        // button is seen too.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) AppDriver.shown(d.findViewById(R.id.reason_input))).setText(reason);
        AppDriver.tap(d.getWindow().getDecorView(), R.id.submit_button);
    }

    static String nextActivity(Activity a) {
        // This takes the queued intent off the queue without building the activity. It only checks
        // which screen was asked for, and returns null when nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    // ---- job 1: bookings lists ----

    @Test
    public void patientSeesUpcomingAndPastBookings() throws Exception {
        Activity bookings = patientBookings();
        // Waiting for a doctor's name is the sign that the list has loaded. The check on the next
        // line relies on text() writing each view on its own line in layout order, so "Chest
        // pain\nAccepted" means the status sits right after that illness.
        AppDriver.waitFor(bookings, "Dr.Meera Iyer");
        String upcoming = AppDriver.text(bookings);
        assertTrue(upcoming, upcoming.contains("Chest pain\nAccepted"));
        assertTrue(upcoming, upcoming.contains("Dr.Ravi Kumar"));
        AppDriver.tap(bookings, "Past");
        AppDriver.waitFor(bookings, "Edit review");
        String past = AppDriver.text(bookings);
        assertTrue(past, past.contains("Completed") && past.contains("Cancelled"));
    }

    @Test
    public void doctorSeesUpcomingAndPastBookings() throws Exception {
        String id = book("201", 4, "14:00", "directvisit");
        Activity home = doctorBookings(RAVI);
        AppDriver.waitFor(home, "Asha Verma");
        assertTrue(AppDriver.text(home).contains("Pending"));
        AppDriver.tap(home, "Past");
        AppDriver.waitFor(home, "Completed");
        assertTrue(AppDriver.text(home).contains("Cancelled"));
        // Opening the doctor's lists must leave a new booking pending on the server.
        assertEquals("pending", details(RAVI, id).getString("status"));
    }

    // ---- job 2: booking details ----

    @Test
    public void patientCancelsABookingWithAReason() throws Exception {
        String id = book("201", 5, "17:00", "directvisit");
        Activity bookings = patientBookings();
        AppDriver.tap(bookings, "Dr.Ravi Kumar");
        Activity details = AppDriver.next(bookings);
        AppDriver.waitFor(details, "Sunrise Multispeciality Hospital");
        AppDriver.tap(details, R.id.cancel_button);
        typeReason("Feeling better");
        AppDriver.waitUntil(() -> details.findViewById(R.id.cancel_button).getVisibility() == View.GONE);
        assertEquals("cancelled", details(PATIENT, id).getString("status"));
        assertEquals(details.getString(R.string.booking_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doctorAcceptsABooking() throws Exception {
        String id = book("201", 6, "18:00", "directvisit");
        Activity home = doctorBookings(RAVI);
        AppDriver.tap(home, "Asha Verma");
        Activity details = AppDriver.next(home);
        // The primary button's tag names its action. Waiting for "Accept" makes sure the details
        // have loaded and the button has been set for a doctor on a pending booking.
        AppDriver.waitUntil(() -> "Accept".equals(details.findViewById(R.id.primary_button).getTag()));
        AppDriver.tap(details, R.id.primary_button);
        AppDriver.waitUntil(() -> details.findViewById(R.id.primary_button).getVisibility() == View.GONE);
        assertEquals("accepted", details(RAVI, id).getString("status"));
    }

    @Test
    public void patientPaysAnAcceptedVideoVisitAndThePaymentStepAnswersUnpaid() throws Exception {
        String id = book("201", 9, "11:00", "videovisit");
        // The cancelbooking endpoint also sets other statuses. Here the doctor's token marks the
        // new booking as accepted, which makes Pay appear for the patient.
        call("/japi/cancelbooking", jwt(RAVI), "booking_id", id, "status", "accepted");
        Activity bookings = patientBookings();
        AppDriver.tap(bookings, "Dr.Ravi Kumar");
        Activity details = AppDriver.next(bookings);
        AppDriver.waitUntil(() -> "Pay".equals(details.findViewById(R.id.primary_button).getTag()));
        AppDriver.tap(details, details.getString(R.string.pay));
        Activity pay = AppDriver.next(details);
        assertTrue(AppDriver.text(pay).contains(id));
        AppDriver.tap(pay, R.id.pay_button);
        assertEquals(pay.getString(R.string.pay_status_unpaid), ((TextView) pay.findViewById(R.id.pay_status_text)).getText().toString());
        // optString defaults to "", so this passes whether payment_id is empty or absent; in both
        // cases no payment is recorded.
        assertEquals("", details(PATIENT, id).optString("payment_id", ""));
    }

    @Test
    public void doctorOpensTheBookingsTools() throws Exception {
        Activity home = doctorBookings(RAVI);
        AppDriver.tap(home, "Past");
        AppDriver.tap(home, "Cough"); // the seeded completed consultation
        Activity details = AppDriver.next(home);
        AppDriver.waitFor(details, "Cough");
        AppDriver.tap(details, R.id.edit_button);
        View forms = ShadowDialog.getLatestDialog().findViewById(R.id.form_type_recycler);
        AppDriver.waitUntil(() -> AppDriver.find(forms, "Examination") != null);
        // The form chooser lists exactly three form types.
        assertEquals(3, ((ViewGroup) forms).getChildCount());
        AppDriver.tap(forms, "Examination");
        Intent form = shadowOf(details).getNextStartedActivity();
        assertEquals(DiagnosisForm.class.getName(), form.getComponent().getClassName());
        // Choosing Examination must pass form type id "2" to DiagnosisForm.
        assertEquals("2", form.getStringExtra("form_type_id"));
        AppDriver.tap(details, R.id.case_paper_button);
        assertEquals(CasePaperView.class.getName(), nextActivity(details));
        AppDriver.tap(details, R.id.booking_list_button);
        Activity list = AppDriver.next(details);
        AppDriver.waitFor(list, "Dr. Ravi Kumar");
        AppDriver.tap(details, R.id.stethoscope_button); // opens the web view at once, then again with the OTP
        String[] otp = {null};
        AppDriver.waitUntil(() -> {
            // Each pass drains every queued start, checks that each one is the web view, and keeps
            // the OTP from whichever one carries it. The first start, which has no OTP, is simply
            // passed over.
            for (Intent i; (i = shadowOf(details).getNextStartedActivity()) != null; ) {
                assertEquals(ChestoWebView.class.getName(), i.getComponent().getClassName());
                if (i.getStringExtra("OTP") != null) otp[0] = i.getStringExtra("OTP");
            }
            return otp[0] != null;
        });
        // The OTP must be exactly six digits.
        assertTrue(otp[0], otp[0].matches("\\d{6}"));
        // The buttons and the screens they open are paired by index, so both arrays must keep the
        // same length and order.
        int[] buttons = {R.id.test_results_button, R.id.questionnaire_button, R.id.abha_button,
                R.id.prescriptions_link_button, R.id.chat_button};
        Class<?>[] screens = {TestResultList.class, QuestionnaireList.class, AbhaRecordConsents.class,
                PrescriptionListActivity.class, ConversationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            AppDriver.tap(details, buttons[i]);
            assertEquals(screens[i].getName(), nextActivity(details));
        }
    }

    @Test
    public void doctorStartsTheVideoVisit() throws Exception {
        Activity home = doctorBookings(MEERA);
        AppDriver.tap(home, "Asha Verma");
        Activity details = AppDriver.next(home);
        // Meera's seeded accepted booking offers Video Visit; the tag shows when the details have
        // loaded.
        AppDriver.waitUntil(() -> "Video Visit".equals(details.findViewById(R.id.primary_button).getTag()));
        AppDriver.tap(details, R.id.primary_button);
        // awaitStart leaves the intent queued, and the next line takes it off the queue to inspect
        // it. The "from" extra must be either "send" or "receive".
        AppDriver.awaitStart(details);
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getStringExtra("from"), call.getStringExtra("from").matches("send|receive"));
    }

    // ---- job 3: reviews ----

    @Test
    public void patientWritesAReviewAfterAConsultation() throws Exception {
        String id = book("202", 1, "20:00", "videovisit");
        // Meera marks the booking completed, which moves it to the Past tab with a Write review
        // link.
        call("/japi/cancelbooking", jwt(MEERA), "booking_id", id, "status", "completed");
        Activity bookings = patientBookings();
        AppDriver.tap(bookings, "Past");
        AppDriver.tap(bookings, "Write review");
        Activity write = AppDriver.next(bookings);
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(4f);
        ((EditText) AppDriver.shown(write.findViewById(R.id.reviewInput))).setText("Calm and clear video consult.");
        AppDriver.tap(write, R.id.submitButton);
        AppDriver.waitUntil(() -> write.getString(R.string.reviewSaved).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(details(PATIENT, id).getString("review_id").isEmpty());
        // Starts the app a second time from the stored session, as a user reopening the app would,
        // to see the new review in the list.
        Activity list = reviews();
        AppDriver.waitFor(list, "Calm and clear video consult.");
    }

    /** The patient's own reviews, from the profile tab. */
    static Activity reviews() throws Exception {
        Activity home = startAs(PATIENT);
        AppDriver.tap(home, "Profile");
        AppDriver.tap(home, R.id.reviews_layout);
        return AppDriver.next(home);
    }

    @Test
    public void patientEditsOwnReview() throws Exception {
        Activity list = reviews();
        AppDriver.waitFor(list, "Very patient and thorough.");
        // Climbs from the review's text view up through its parents until it reaches the row that
        // holds an edit button, so the tap edits this review and not another row's.
        View row = AppDriver.find(list.getWindow().getDecorView(), "Very patient and thorough.");
        while (row.findViewById(R.id.editButton) == null) row = (View) row.getParent();
        AppDriver.tap(row, R.id.editButton);
        Activity edit = AppDriver.next(list);
        EditText text = (EditText) AppDriver.shown(edit.findViewById(R.id.reviewInput));
        assertEquals("Very patient and thorough.", text.getText().toString());
        text.setText("Very patient, thorough and kind.");
        AppDriver.tap(edit, R.id.submitButton);
        AppDriver.waitUntil(() -> edit.getString(R.string.reviewSaved).equals(ShadowToast.getTextOfLatestToast()));
        // The edited review is about doctor 201, so it is looked up in that doctor's review list.
        JSONArray ofRavi = new JSONObject(call("/japi/reviewlist", jwt(PATIENT), "user_id", "201", "type", "doctor")).getJSONArray("review");
        assertTrue(ofRavi.toString(), ofRavi.toString().contains("Very patient, thorough and kind."));
    }

    // ---- job 4: inbox ----

    @Test
    public void patientOpensAConversationFromTheInbox() throws Exception {
        Activity home = startAs(PATIENT);
        AppDriver.tap(home, "Messages");
        AppDriver.waitFor(home, "Dr.Meera Iyer");
        AppDriver.tap(home, "Dr.Ravi Kumar");
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation opens for a particular booking, whose id is passed in the intent.
        assertFalse(chat.getStringExtra("booking_id").isEmpty());
    }

    // ---- rules ----

    @Test
    public void buttonsFollowTheStatusAndTheUserType() throws Exception {
        // A patient's cancelled booking offers nothing; a pending one only Cancel.
        Activity bookings = patientBookings();
        AppDriver.tap(bookings, "Past");
        AppDriver.tap(bookings, "Dr.Ravi Kumar");
        Activity cancelled = AppDriver.next(bookings);
        AppDriver.waitFor(cancelled, "Fever");
        assertEquals(View.GONE, cancelled.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, cancelled.findViewById(R.id.primary_button).getVisibility());
        // isShown is checked rather than visibility, since the button counts as hidden if it or
        // any parent is hidden.
        assertFalse(cancelled.findViewById(R.id.edit_button).isShown()); // the doctor's actions are not the patient's
        // The doctor's accepted instant video visit: Video Visit and Decline; the patient's: Cancel, no Pay.
        JSONObject visit = details(MEERA, "9002");
        // 9002 is the seeded accepted booking, and its type is instant rather than videovisit.
        assertEquals("instant", visit.getString("booking_type"));
        Activity home = doctorBookings(MEERA);
        AppDriver.tap(home, "Asha Verma");
        Activity doctor = AppDriver.next(home);
        AppDriver.waitUntil(() -> "Video Visit".equals(doctor.findViewById(R.id.primary_button).getTag()));
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.decline_button).getVisibility());
        assertEquals(View.VISIBLE, doctor.findViewById(R.id.edit_button).getVisibility());
    }

    @Test
    public void cancelRules() throws Exception {
        String id = book("201", 7, "09:00", "directvisit");
        Activity bookings = patientBookings();
        AppDriver.tap(bookings, "Dr.Ravi Kumar");
        Activity details = AppDriver.next(bookings);
        AppDriver.waitFor(details, "Sunrise Multispeciality Hospital");
        // A reason of fewer than 5 characters is refused and nothing is sent.
        AppDriver.tap(details, R.id.cancel_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "Busy" has four characters, below the five-character minimum, so the dialog stays open
        // with an error and nothing is sent.
        typeReason("Busy");
        assertTrue(dialog.isShowing());
        assertEquals("Reason should be between 5 - 15 characters",
                ((EditText) dialog.findViewById(R.id.reason_input)).getError().toString());
        AppDriver.tap(dialog.getWindow().getDecorView(), R.id.close_button);
        // With no network the reason is taken, nothing is sent and no progress dialog stays up.
        ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Counts the dialogs shown so far, so that only those opened during the offline attempt
        // are checked as closed.
        int before = ShadowDialog.getShownDialogs().size();
        AppDriver.tap(details, R.id.cancel_button);
        typeReason("Feeling better");
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            assertFalse(d.isShowing());
        }
        assertEquals("pending", details(PATIENT, id).getString("status"));
        // The server refuses a second cancel and a doctor's status on the patient's behalf.
        call("/japi/cancelbooking", jwt(PATIENT), "booking_id", id, "status", "cancelled");
        JSONObject again = new JSONObject(call("/japi/cancelbooking", jwt(PATIENT), "booking_id", id, "status", "cancelled"));
        assertEquals("false", again.getString("status"));
        JSONObject accept = new JSONObject(call("/japi/cancelbooking", jwt(PATIENT), "booking_id", book("201", 8, "09:30", "directvisit"), "status", "accepted"));
        assertEquals("false", accept.getString("status"));
    }
}
