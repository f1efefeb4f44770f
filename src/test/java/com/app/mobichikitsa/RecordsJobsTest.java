/*
 * Robolectric tests for records screens, driven through AppDriver against a server. Each test
 * stores or enters a session, opens screens, follows the activities they start, and waits on
 * lists, fields, files or toasts that fill asynchronously. Private helpers find views recursively,
 * pick popup items on medicine lines, and wait for a booking screen to hold its own booking;
 * prescriptionNotice and prescriptionBuilder are package-visible. Several tests depend on the
 * order of their steps on the server, for example uploading a PDF before comparing it byte for
 * byte with the one the patient later downloads.
 */
package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Records: prescriptions and their PDFs, reports, test results and attachments, galleries and notes. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from AppDriver's prepared device; the sessions each test needs are set
        // inside the tests.
        AppDriver.setUpDevice();
    }

    private static Activity patientHome() throws Exception {
        // The stored patient session makes startApp open the app as that patient, without the
        // login screen.
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        return AppDriver.startApp();
    }

    /**
     * All the patient's prescriptions, as the home's prescriptions button opens them (no booking).
     * UserMainActivity hides that button for every user, so the list is opened as it would.
     */
    private static PrescriptionListActivity patientPrescriptions(Activity home) {
        // setup() takes the list through create, start and resume, so its first load has been
        // requested when this returns; the empty ids are passed as the home's button would pass
        // them.
        return Robolectric.buildActivity(PrescriptionListActivity.class, new Intent(home, PrescriptionListActivity.class)
                .putExtra("booking_id", "").putExtra("doctor_id", "").putExtra("patient_id", "")).setup().get();
    }


    /** The first view under {@code root} that matches. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // Depth-first and pre-order: a view matches only if it has the type, is VISIBLE itself and
        // passes the test. Ancestors' visibility is not checked, so a visible child of a hidden
        // group can still be found.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE && test.test((T) root)) {
            return (T) root;
        }
        // Children are searched in index order, and the first match in a subtree ends the search.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in the tree matches, including a single view that fails the checks.
        return null;
    }

    private static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static boolean isPdf(File f) throws Exception {
        // ISO-8859-1 maps each byte to one char, so binary content cannot fail decoding; a missing
        // file gives false, not an exception.
        return f.exists() && new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").startsWith("%PDF");
    }

    @Test
    public void patientFiltersPrescriptionsAndSavesTheirPdf() throws Exception {
        Activity home = patientHome();
        PrescriptionListActivity list = patientPrescriptions(home);
        // Waits on the list's size rather than a fixed delay, because the request is answered
        // asynchronously.
        AppDriver.waitUntil(() -> list.prescriptions.size() == 2);
        assertTrue(AppDriver.text(list), AppDriver.text(list).contains("Dr. Meera Iyer"));
        // Its first loads (no filter, then "All") are both answered before the filter changes: Volley may answer out of order.
        AppDriver.waitUntil(() -> ((java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getField(
                MeetDocApplication.getInstance().getRequestQueue(), "mCurrentRequests")).isEmpty());

        ((Spinner) AppDriver.shown(view(list, R.id.filterSpinner))).setSelection(2);
        AppDriver.waitUntil(() -> list.prescriptions.size() == 1);
        assertEquals("7002", list.prescriptions.get(0).getId());

        // Written at Meera's completed consultation with Asha (a seeded booking).
        AppDriver.tap(FormsJobsTest.rowOf(view(list, R.id.recylerView), "9004"), R.id.pdfIcon);
        PrescriptionPdfView pdf = (PrescriptionPdfView) AppDriver.next(list);
        AppDriver.waitUntil(() -> pdf.pdfBytes != null);
        // A non-null pdfBytes means the download finished; idling lets the view show before its
        // visibility is checked.
        AppDriver.idle();
        assertEquals(View.VISIBLE, pdf.pdfView.getVisibility());

        AppDriver.tap(pdf, R.id.downloadFab);
        // The expected path is the public Downloads folder, then the app_directory string, then
        // "prescription_" plus the id.
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                pdf.getString(R.string.app_directory)), "prescription_7002.pdf");
        assertTrue(isPdf(saved));
        assertEquals("File saved to Download Folder.", ShadowToast.getTextOfLatestToast());
    }

    private static android.app.Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * The medicine dialog of the e-prescription builder checks name, days, frequency, quantity and timing in turn;
     * the filled prescription is drawn to a PDF and uploaded. Both sides of the booking are notified: from his
     * notification the doctor adds a medicine line, which the patient reads from theirs; the patient then finds the
     * prescription and its PDF.
     */
    @Test
    public void doctorWritesAnEPrescriptionLineByLine() throws Exception {
        // The doctor logs in through the UI rather than storeSession, so later steps use what the
        // login screen stored.
        Activity login = AppDriver.startApp();
        AppDriver.tap(login, login.getString(R.string.label_doctor_login_link));
        Activity doctorLogin = AppDriver.next(login);
        AppDriver.type(view(doctorLogin, R.id.email_field), "ravi.kumar@clinic.example");
        AppDriver.type(view(doctorLogin, R.id.password_field), "Doctor@123");
        AppDriver.tap(doctorLogin, R.id.login_button);
        assertEquals(DoctorMainActivity.class.getName(), AccountJobsTest.waitForStart(doctorLogin));
        // Later the doctor opens the app again: a new process, whose session comes from what the login stored.
        util.SessionManager.clearSession();
        Activity home = AppDriver.startApp();
        PrescriptionAddActivity add = prescriptionBuilder(home);
        String bookingId = add.getIntent().getStringExtra("booking_id");
        // Six options mean the medicine list has loaded, so the picker has data later; an early
        // submit then shows the empty-prescription toast.
        AppDriver.waitUntil(() -> add.medicineOptions.size() == 6);
        AppDriver.tap(add, Id.submitButton);
        assertEquals("Please Enter Medicine Details", ShadowToast.getTextOfLatestToast());

        // The first (empty) medicine row, tapped where its name goes, opens the medicine dialog.
        AppDriver.tap(add.medicineRecycler.getChildAt(0), add.getString(R.string.records_hint_medicine_name));
        View dialog = latestDialog().getWindow().getDecorView();
        // Each save below fills one more field, so each toast names the next missing one in the
        // dialog's order: name, days, frequency, quantity, timing.
        AppDriver.tap(dialog, Id.savePrescription);
        assertEquals("Please Enter Medicine Name", ShadowToast.getTextOfLatestToast());
        AppDriver.tap(dialog, add.getString(R.string.selectMedicine));
        // The picker is started for a result. The test builds it from that same intent and passes
        // its result back with receiveResult, because Robolectric delivers no results between
        // activities by itself.
        Intent pick = shadowOf(add).peekNextStartedActivityForResult().intent;
        MedicineListActivity picker = Robolectric.buildActivity(MedicineListActivity.class, pick).setup().get();
        // Advances the main looper by 2.1 s, so the picker's delayed work runs before its list is
        // tapped.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppDriver.tap(picker, "Cetirizine 10 mg");
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.tap(dialog, Id.savePrescription);
        assertEquals("Please Enter No of Days", ShadowToast.getTextOfLatestToast());
        AppDriver.type(dialog.findViewById(Id.noOfDays), "5");
        AppDriver.tap(dialog, Id.savePrescription);
        assertEquals("Please Enter Frequency", ShadowToast.getTextOfLatestToast());
        AppDriver.type(dialog.findViewById(Id.frequency), "1");
        AppDriver.tap(dialog, Id.savePrescription);
        assertEquals("Please Enter Quantity", ShadowToast.getTextOfLatestToast());
        AppDriver.type(dialog.findViewById(Id.quantity), "5");
        AppDriver.tap(dialog, Id.savePrescription);
        assertEquals("Please Select Timing.", ShadowToast.getTextOfLatestToast());
        AppDriver.tap(dialog, add.getString(R.string.after_dinner));
        AppDriver.tap(dialog, Id.savePrescription);
        // The picked medicine's name, number and vending flag are carried into the first item; a
        // second entry, the next empty row, brings the count to two.
        assertEquals("Cetirizine 10 mg", add.items.get(0).getMedicineName());
        assertEquals("3", add.items.get(0).getMedNo());
        assertTrue(add.items.get(0).isVendingMedicine());
        assertEquals(2, add.items.size());

        // buildPrescriptionView is private, so reflection calls it to check that the sheet to be
        // drawn shows the registration number.
        View sheet = org.robolectric.util.ReflectionHelpers.callInstanceMethod(add, "buildPrescriptionView");
        assertNotNull(AppDriver.text(add), find(sheet, TextView.class, t -> t.getText().toString().equals("Reg. No : MMC-2201")));
        AppDriver.type(add.findViewById(Id.instructionInput), "After food");
        AppDriver.tap(add, Id.submitButton);
        // button1 is the confirm dialog's positive button; the builder finishes once the upload is
        // done.
        AppDriver.tap(latestDialog().getWindow().getDecorView(), android.R.id.button1);
        AppDriver.waitUntil(add::isFinishing);
        // The file the builder wrote is kept, so it can be compared byte for byte with what the
        // patient later downloads.
        byte[] uploaded = Files.readAllBytes(new File(add.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Test-PDF.pdf").toPath());

        // Both sides of the booking are notified. The doctor, back on his dashboard, adds a medicine line from his.
        util.SessionManager.clearSession();
        Activity again = AppDriver.startApp();
        // The regex matches the notifications line whatever its count.
        AppDriver.tap(again, DoctorJobsTest.line(again, "\\d+ Notifications"));
        PrescriptionActivity lines = prescriptionNotice(AppDriver.next(again));
        // The e-prescription's medicine is a line of its booking.
        AppDriver.waitFor(lines, "Cetirizine 10 mg");
        AppDriver.tap(lines, IdRes.add_button);
        AddPrescription form = (AddPrescription) AppDriver.next(lines);
        AppDriver.type(view(form, R.id.medicineName), "Ibuprofen 400 mg");
        AppDriver.type(view(form, R.id.drugStrength), "400 mg");
        AppDriver.type(view(form, R.id.instruction), "After meals only");
        AppDriver.type(view(form, R.id.duration), "3 days");
        AppDriver.type(view(form, R.id.route), "Oral");
        AppDriver.tap(form, R.id.direction);
        MedicineDirectionList directions = (MedicineDirectionList) AppDriver.next(form);
        AppDriver.tap(directions, directions.getString(R.string.t27_after_dinner));
        AppDriver.tap(directions, R.id.done);
        // As with the picker, the direction list's result is passed back to the form by hand; the
        // frequency list below follows the same pattern.
        shadowOf(form).receiveResult(shadowOf(form).peekNextStartedActivityForResult().intent,
                shadowOf(directions).getResultCode(), shadowOf(directions).getResultIntent());
        AppDriver.tap(form, R.id.frequency);
        FrequencyList frequencies = (FrequencyList) AppDriver.next(form);
        AppDriver.tap(frequencies, frequencies.getString(R.string.twice_daily));
        shadowOf(form).receiveResult(shadowOf(form).peekNextStartedActivityForResult().intent,
                shadowOf(frequencies).getResultCode(), shadowOf(frequencies).getResultIntent());
        AppDriver.tap(form, R.id.save);
        AppDriver.waitUntil(form::isFinishing);

        // The patient reads it from theirs.
        Activity patient = patientHome();
        // With the patient's session stored, the guest entry's menu leads to the notifications
        // screen.
        Activity guest = AppDriver.openEntry("GuestMainActivity").get();
        AppDriver.tap(guest, "MeetDoc");
        AppDriver.tap(guest, guest.getString(R.string.menuNotifications));
        PrescriptionActivity read = prescriptionNotice(AppDriver.next(guest));
        AppDriver.waitFor(read, "Ibuprofen 400 mg");
        AppDriver.waitFor(read, "Cetirizine 10 mg");
        PrescriptionListActivity list = patientPrescriptions(patient);
        // There are now three prescriptions. Their order is not fixed, so the loop seeks the one
        // whose medicine is Cetirizine; if none exists, the index runs out and the test fails.
        AppDriver.waitUntil(() -> list.prescriptions.size() == 3);
        int row = 0;
        while (!list.prescriptions.get(row).getMedicine().equals("Cetirizine 10 mg")) row++;
        assertEquals(bookingId, list.prescriptions.get(row).getBookingId());
        assertEquals("After Dinner", list.prescriptions.get(row).getMedicineArr().get(0).getTiming());
        AppDriver.tap(FormsJobsTest.rowOf(view(list, R.id.recylerView), bookingId), R.id.pdfIcon);
        PrescriptionPdfView pdf = (PrescriptionPdfView) AppDriver.next(list);
        AppDriver.waitUntil(() -> pdf.pdfBytes != null);
        assertTrue(new String(uploaded, "ISO-8859-1").startsWith("%PDF"));
        // Equal bytes show the viewer got exactly the PDF uploaded when the prescription was
        // written.
        assertTrue(java.util.Arrays.equals(uploaded, pdf.pdfBytes));
    }

    @Test
    public void doctorEditsAndDeletesMedicineLinesFromHisNotification() throws Exception {
        AppDriver.storeSession("doctor", "202", "meera.iyer@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        AppDriver.tap(home, DoctorJobsTest.line(home, "\\d+ Notifications"));
        PrescriptionActivity lines = prescriptionNotice(AppDriver.next(home));
        // The line added there and the medicine of the e-prescription written at the booking.
        AppDriver.waitUntil(() -> lines.prescriptions.size() == 2);
        // lineMenu chooses delete from the line's popup; the wait covers the server's reply and
        // the list's reload.
        lineMenu(lines, "Cetirizine 10 mg", IdRes.action_delete);
        AppDriver.waitUntil(() -> lines.prescriptions.size() == 1);

        // The medicine edited there is the prescription's own.
        lineMenu(lines, "Salbutamol syrup", IdRes.action_edit);
        AddPrescription form = (AddPrescription) AppDriver.next(lines);
        AppDriver.type(view(form, R.id.drugStrength), "2 mg/5 ml");
        AppDriver.type(view(form, R.id.duration), "10 days");
        AppDriver.type(view(form, R.id.route), "Oral");
        AppDriver.type(view(form, R.id.instruction), "Before exercise");
        AppDriver.tap(form, R.id.save);
        AppDriver.waitUntil(form::isFinishing);
        // As the booking's (a seeded one's) prescriptions link shows it; its test results link lists the seeded tests.
        AppDriver.tap(home, "Bookings");
        AppDriver.tap(home, "Past");
        AppDriver.tap(home, "Asha Verma");
        // loadedBooking waits until the static bookingList holds this booking, so the ids checked
        // below are not from a screen opened earlier.
        Activity booking = loadedBooking(home);
        assertEquals("9004", ((java.util.HashMap<?, ?>) BookingDetails.bookingList.get(0)).get("booking_id"));
        AppDriver.tap(booking, R.id.prescriptions_link_button);
        PrescriptionListActivity list = (PrescriptionListActivity) AppDriver.next(booking);
        AppDriver.waitUntil(() -> list.prescriptions.size() == 1);
        // The edited "10 days" duration is read back as 10 days on the prescription's medicine.
        assertEquals("10", list.prescriptions.get(0).getMedicineArr().get(0).getNoOfDays());
        // Its PDF (uploaded when it was written) now lists the changed days.
        AppDriver.tap(FormsJobsTest.rowOf(view(list, R.id.recylerView), "9004"), R.id.pdfIcon);
        PrescriptionPdfView pdf = (PrescriptionPdfView) AppDriver.next(list);
        AppDriver.waitUntil(() -> pdf.pdfBytes != null);
        String text = new String(pdf.pdfBytes, "ISO-8859-1");
        // Spaces on both sides keep the check from matching inside longer numbers, such as " 17
        // days ".
        assertTrue(text, text.contains("Salbutamol syrup") && text.contains(" 10 days ") && !text.contains(" 7 days "));
        // The booking screen is still alive behind the ones opened later, so its links can be
        // tapped again.
        AppDriver.tap(booking, R.id.test_results_button);
        AppDriver.waitFor(AppDriver.next(booking), "Complete blood count");

        // Deleted there, it leaves the prescription.
        lineMenu(lines, "Salbutamol syrup", IdRes.action_delete);
        AppDriver.waitUntil(() -> lines.prescriptions.isEmpty());
        AppDriver.tap(booking, R.id.prescriptions_link_button);
        PrescriptionListActivity after = (PrescriptionListActivity) AppDriver.next(booking);
        AppDriver.waitUntil(() -> after.prescriptions.size() == 1);
        // With its last line deleted, the prescription remains in the list, but its medicine is
        // empty.
        assertEquals("", after.prescriptions.get(0).getMedicine());
    }

    /** Picks this item of the menu of the line that shows this medicine. */
    private static void lineMenu(PrescriptionActivity lines, String medicine, int item) {
        AppDriver.tap(FormsJobsTest.rowOf(lines.recyclerView, medicine), IdRes.menu_button);
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called directly with the item found by id, as a tap on the
        // shown popup would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /**
     * Taps the first prescription row of a notification list once it shows ("... wrote you a prescription", to a doctor
     * "You wrote a prescription for ..."); returns the booking's prescription it opens.
     */
    static PrescriptionActivity prescriptionNotice(Activity notifications) {
        // A one-element array lets the lambda keep the row it found; waitUntil repeats the search
        // until a row with either text appears.
        View[] line = {null};
        AppDriver.waitUntil(() -> (line[0] = DoctorJobsTest.find(notifications.findViewById(R.id.notification_list),
                t -> t.contains(notifications.getString(R.string.notify_prescription))
                        || t.contains(notifications.getString(R.string.notify_prescription_doctor)))) != null);
        // The tap goes to the row's parent, found by row_layout, because the match is the text
        // view inside the row.
        AppDriver.tap((View) line[0].getParent(), R.id.row_layout);
        return (PrescriptionActivity) AppDriver.next(notifications);
    }

    /** The doctor's e-prescription builder: Asha's booking, its prescriptions, then their add button. */
    static PrescriptionAddActivity prescriptionBuilder(Activity home) {
        AppDriver.tap(home, "Bookings");
        AppDriver.tap(home, "Asha Verma");
        Activity booking = loadedBooking(home);
        AppDriver.tap(booking, R.id.prescriptions_link_button);
        Activity lines = AppDriver.next(booking);
        AppDriver.tap(lines, R.id.addPrescriptionButton);
        return (PrescriptionAddActivity) AppDriver.next(lines);
    }

    /** The booking screen that {@code home} opened, once its booking has loaded: its links take the booking it last loaded. */
    private static Activity loadedBooking(Activity home) {
        Activity booking = AppDriver.next(home);
        // Reads the booking id the screen was started with, then waits until the static list's
        // first entry has that id; a booking left there by an earlier screen does not count.
        Object id = ((java.util.HashMap<?, ?>) booking.getIntent().getSerializableExtra("ValuesBookingDetails")).get("booking_id");
        AppDriver.waitUntil(() -> !BookingDetails.bookingList.isEmpty() && id.equals(((java.util.HashMap<?, ?>) BookingDetails.bookingList.get(0)).get("booking_id")));
        return booking;
    }

    /** Files open by type: PDFs in the PDF view, images in the image view, anything else is refused. */
    @Test
    public void filesOpenByTheirType() throws Exception {
        Activity home = patientHome();
        // openExported passes the attachment list as JSON in the LIST extra, as an outside caller
        // would.
        Activity list = AppDriver.openExported("AttachmentList",
                java.util.Map.of("LIST", "[{\"fileName\":\"Notes\",\"fileUrl\":\"https://app-backend.example/uploads/notes.txt\"}]"));
        AppDriver.tap(FormsJobsTest.rowOf(view(list, IdRes.attachment_recycler), "Notes"), IdRes.attachment_open_icon);
        // A .txt attachment is refused with a toast, and no viewer starts.
        assertEquals("Unsupported file type", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        File notPdf = new File(home.getCacheDir(), "not-a.pdf");
        // These bytes do not start with %PDF, so PDFView must report an error through onError
        // instead of showing the file.
        Files.write(notPdf.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Throwable[] error = {null};
        new PDFView(home, null).fromFile(notPdf).onError(t -> error[0] = t).load();
        // The load finishes on the looper, so idling first lets the error callback run before the
        // assertion.
        AppDriver.idle();
        assertNotNull(error[0]);
    }

    @Test
    public void patientReportsAListing() throws Exception {
        patientHome();
        Activity guest = AppDriver.openEntry("GuestMainActivity").get();
        AppDriver.tap(guest, "Lake View Room");
        Activity place = AppDriver.next(guest);
        AppDriver.tap(place, place.getString(R.string.report_listing));
        Activity report = AppDriver.next(place);
        AppDriver.tap(report, "Suspected fraud");
        // Submitting with a reason chosen closes the report screen, then shows the thanks toast.
        AppDriver.tap(report, ViewIds.submitLayout);
        AppDriver.waitUntil(report::isFinishing);
        assertEquals("Thank you. Your report has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patientOpensTestResultsFromTheDashboard() throws Exception {
        Activity home = AppDriver.signIn(AppDriver.startApp(), false, "9876543210", "Patient@123");
        AppDriver.tap(home, "Test reports");
        TestReportListDashboardActivity tests = (TestReportListDashboardActivity) AppDriver.next(home);
        // The three tests open three different screens: a details screen, a PDF view and an image
        // view.
        AppDriver.waitUntil(() -> tests.tests.size() == 3);
        AppDriver.tapRow(tests.listView, "Complete blood count");
        TestDetails details = (TestDetails) AppDriver.next(tests);
        AppDriver.waitUntil(() -> AppDriver.text(details).contains("Haemoglobin"));
        assertTrue(AppDriver.text(details).contains("13.1 g/dL") && AppDriver.text(details).contains("Patient Name : Asha Verma"));

        // The list activity stays alive under each viewer, so its rows can be tapped again after
        // the previous one opened.
        AppDriver.tapRow(tests.listView, "Lipid profile");
        TestPdfView pdf = (TestPdfView) AppDriver.next(tests);
        AppDriver.waitUntil(() -> pdf.pdfView.getVisibility() == View.VISIBLE);

        AppDriver.tapRow(tests.listView, "Chest X-ray");
        TestImage image = (TestImage) AppDriver.next(tests);
        AppDriver.waitUntil(() -> image.imageView.getDrawable() instanceof BitmapDrawable);

        // The same test through Meera's completed consultation (booking 9004) names the patient, not the doctor.
        Activity bookings = BookingJobsTest.patientBookings();
        AppDriver.tap(bookings, "Past");
        AppDriver.tap(bookings, "Dr.Meera Iyer");
        Activity booking = loadedBooking(bookings);
        // Test results open only after the booking has filled patientName, so the name shown comes
        // from this booking.
        AppDriver.waitUntil(() -> !((BookingDetails) booking).patientName.isEmpty());
        AppDriver.tap(booking, R.id.test_results_button);
        TestResultList ofBooking = (TestResultList) AppDriver.next(booking);
        AppDriver.tapRow(ofBooking.listView, "Complete blood count");
        Activity cbc = AppDriver.next(ofBooking);
        AppDriver.waitFor(cbc, "Haemoglobin");
        assertTrue(AppDriver.text(cbc), AppDriver.text(cbc).contains("Patient Name : Asha Verma"));
    }

    @Test
    public void galleryShowsPortfolioImages() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity explore = PatientJobsTest.explore();
        AppDriver.tap(explore, "Dr.Meera Iyer");
        Activity doctor = AppDriver.next(explore);
        // The portfolio image appears only after the doctor's data loads, so the wait is for the
        // view to exist and be shown.
        AppDriver.waitUntil(() -> doctor.findViewById(IdRes.portfolio_image) != null && doctor.findViewById(IdRes.portfolio_image).isShown());
        AppDriver.tap(doctor, IdRes.portfolio_image);
        Activity gallery = AppDriver.next(doctor);
        ImageView main = (ImageView) view(gallery, R.id.main_image);
        AppDriver.waitUntil(() -> main.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void notesKeepTheDrawing() throws Exception {
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        PrescriptionAddActivity add = prescriptionBuilder(AppDriver.startApp());
        AppDriver.tap(add, add.getString(R.string.label_notes_button));
        Activity notes = AppDriver.next(add);
        DrawingView pad = (DrawingView) view(notes, R.id.drawingView);
        // Measure and layout give the pad a 400 × 400 size before touches. The stroke goes down at
        // (50, 50), moves to (300, 300) and lifts there.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 400);
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 300, 300, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        // Saving is checked by its toast.
        AppDriver.tap(notes, R.id.saveButton);
        assertEquals("Drawing saved successfully", ShadowToast.getTextOfLatestToast());
        // The notes reopen on the saved drawing: no "Drawing not found." after the save's toast.
        notes.finish();
        AppDriver.tap(add, add.getString(R.string.label_notes_button));
        AppDriver.next(add);
        assertEquals("Drawing saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachmentsDownloadOverOkHttpWithTheToken() throws Exception {
        // OkHttp reaches the stand-in through its TLS listener (hosts file and trust store set by the pom).
        patientHome();
        Activity list = AppDriver.openExported("AttachmentList", java.util.Map.of("LIST",
                "[{\"fileName\":\"Lipid profile\",\"fileUrl\":\"https://app-backend.example/uploads/records_9002_lipid_profile.pdf\"},"
                + "{\"fileName\":\"Chest X-ray\",\"fileUrl\":\"https://app-backend.example/uploads/records_9003_chest_xray.png\"}]"));
        AppDriver.tap(FormsJobsTest.rowOf(view(list, IdRes.attachment_recycler), "Lipid profile"), IdRes.attachment_open_icon);
        AttachmentPdfView pdf = (AttachmentPdfView) AppDriver.next(list);
        File cached = new File(pdf.getCacheDir(), "downloaded.pdf");
        // isPdf needs the first four bytes, so the wait is for a file longer than four bytes.
        AppDriver.waitUntil(() -> cached.length() > 4);
        assertTrue(isPdf(cached));
        // The same list opens a PNG attachment in the image viewer.
        AppDriver.tap(FormsJobsTest.rowOf(view(list, IdRes.attachment_recycler), "Chest X-ray"), IdRes.attachment_open_icon);
        AttachmentImage image = (AttachmentImage) AppDriver.next(list);
        ImageView shown = (ImageView) view(image, IdRes.attachment_image);
        // The placeholder shows first; the downloaded picture (320 px wide) replaces it.
        AppDriver.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 320);
    }
}
