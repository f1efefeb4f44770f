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

import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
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
        AppDriver.setUpDevice();
    }

    private static Activity patientHome() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        return AppDriver.startApp();
    }

    /** The first view under {@code root} that matches. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE && test.test((T) root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View view(Activity a, int id) {
        return a.findViewById(id);
    }

    private static boolean isPdf(File f) throws Exception {
        return f.exists() && new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").startsWith("%PDF");
    }

    @Test
    public void patientFiltersPrescriptionsAndSavesTheirPdf() throws Exception {
        Activity home = patientHome();
        view(home, IdRes.fab_prescription).performClick();
        PrescriptionListActivity list = (PrescriptionListActivity) AppDriver.next(home);
        AppDriver.waitUntil(() -> list.prescriptions.size() == 2);
        assertTrue(AppDriver.text(list), AppDriver.text(list).contains("Dr. Meera Iyer"));

        ((Spinner) view(list, R.id.filterSpinner)).setSelection(2);
        AppDriver.waitUntil(() -> list.prescriptions.size() == 1);
        assertEquals("7002", list.prescriptions.get(0).getId());

        AppDriver.idle();
        RecyclerView rows = (RecyclerView) view(list, R.id.recylerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).findViewById(R.id.pdfIcon).performClick();
        PrescriptionPdfView pdf = (PrescriptionPdfView) AppDriver.next(list);
        AppDriver.waitUntil(() -> pdf.pdfBytes != null);
        AppDriver.idle();
        assertEquals(View.VISIBLE, pdf.pdfView.getVisibility());

        pdf.downloadButton.performClick();
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                pdf.getString(R.string.app_directory)), "prescription_7002.pdf");
        assertTrue(isPdf(saved));
        assertEquals("File saved to Download Folder.", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the nearest clickable ancestor of the visible text. */
    static void clickText(Activity a, String text) {
        TextView t = find(a.getWindow().getDecorView(), TextView.class, v -> v.getText().toString().equals(text));
        assertNotNull(text + " not shown in " + AppDriver.text(a), t);
        View v = t;
        while (!v.hasOnClickListeners()) {
            if (v.getParent() instanceof RecyclerView) {
                // A list row: the view that takes its taps.
                v = find(v, View.class, View::hasOnClickListeners);
                break;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static android.app.Dialog latestDialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /**
     * The medicine dialog of the e-prescription builder checks name, days, frequency, quantity and timing in turn;
     * the filled prescription is drawn to a PDF and uploaded, and the patient then finds it.
     */
    @Test
    public void doctorWritesAnEPrescriptionLineByLine() throws Exception {
        Activity login = AppDriver.startApp();
        view(login, R.id.doctor_login_link).performClick();
        Activity doctorLogin = AppDriver.next(login);
        ((TextView) view(doctorLogin, R.id.email_field)).setText("ravi.kumar@clinic.example");
        ((TextView) view(doctorLogin, R.id.password_field)).setText("Doctor@123");
        view(doctorLogin, R.id.login_button).performClick();
        assertEquals(DoctorMainActivity.class.getName(), AccountJobsTest.waitForStart(doctorLogin));
        // Later the doctor opens the app again: a new process, whose session comes from what the login stored.
        util.SessionManager.clearSession();
        Activity home = AppDriver.startApp();
        // As PrescriptionListActivity's add button opens it.
        PrescriptionAddActivity add = Robolectric.buildActivity(PrescriptionAddActivity.class,
                new Intent(home, PrescriptionAddActivity.class).putExtra("booking_id", "5002").putExtra("doctor_id", "201")
                        .putExtra("patient_id", "101").putExtra("user_name", "Asha Verma").putExtra("type", "add")).setup().get();
        AppDriver.waitUntil(() -> add.medicineOptions.size() == 6);
        add.submitButton.performClick();
        assertEquals("Please Enter Medicine Details", ShadowToast.getTextOfLatestToast());

        add.medicineRecycler.getChildAt(0).findViewById(Id.editRow).performClick();
        android.app.Dialog dialog = latestDialog();
        View save = dialog.findViewById(Id.savePrescription);
        save.performClick();
        assertEquals("Please Enter Medicine Name", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(Id.medicineSelector).performClick();
        Intent pick = shadowOf(add).peekNextStartedActivityForResult().intent;
        MedicineListActivity picker = Robolectric.buildActivity(MedicineListActivity.class, pick).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        clickText(picker, "Cetirizine 10 mg");
        shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        save.performClick();
        assertEquals("Please Enter No of Days", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(Id.noOfDays)).setText("5");
        save.performClick();
        assertEquals("Please Enter Frequency", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(Id.frequency)).setText("1");
        save.performClick();
        assertEquals("Please Enter Quantity", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(Id.quantity)).setText("5");
        save.performClick();
        assertEquals("Please Select Timing.", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(Id.afterDinnerRow).performClick();
        save.performClick();
        assertEquals("Cetirizine 10 mg", add.items.get(0).getMedicineName());
        assertEquals("3", add.items.get(0).getMedNo());
        assertTrue(add.items.get(0).isVendingMedicine());
        assertEquals(2, add.items.size());

        View sheet = org.robolectric.util.ReflectionHelpers.callInstanceMethod(add, "buildPrescriptionView");
        assertNotNull(AppDriver.text(add), find(sheet, TextView.class, t -> t.getText().toString().equals("Reg. No : MMC-2201")));
        ((TextView) add.findViewById(Id.instructionInput)).setText("After food");
        add.submitButton.performClick();
        ((android.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(add::isFinishing);
        byte[] uploaded = Files.readAllBytes(new File(add.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Test-PDF.pdf").toPath());

        Activity patient = patientHome();
        view(patient, IdRes.fab_prescription).performClick();
        PrescriptionListActivity list = (PrescriptionListActivity) AppDriver.next(patient);
        AppDriver.waitUntil(() -> list.prescriptions.size() == 3);
        int row = 0;
        while (!list.prescriptions.get(row).getMedicine().equals("Cetirizine 10 mg")) row++;
        assertEquals("5002", list.prescriptions.get(row).getBookingId());
        assertEquals("After Dinner", list.prescriptions.get(row).getMedicineArr().get(0).getTiming());
        AppDriver.idle();
        RecyclerView rows = (RecyclerView) view(list, R.id.recylerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(row).findViewById(R.id.pdfIcon).performClick();
        PrescriptionPdfView pdf = (PrescriptionPdfView) AppDriver.next(list);
        AppDriver.waitUntil(() -> pdf.pdfBytes != null);
        assertTrue(new String(uploaded, "ISO-8859-1").startsWith("%PDF"));
        assertTrue(java.util.Arrays.equals(uploaded, pdf.pdfBytes));
    }

    /** Files open by type: PDFs in the PDF view, images in the image view, anything else is refused. */
    @Test
    public void filesOpenByTheirType() throws Exception {
        Activity home = patientHome();
        Intent intent = new Intent(home, AttachmentList.class)
                .putExtra("LIST", "[{\"fileName\":\"Notes\",\"fileUrl\":\"https://app-backend.example/uploads/notes.txt\"}]");
        AttachmentList list = Robolectric.buildActivity(AttachmentList.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) view(list, IdRes.attachment_recycler);
        rows.getChildAt(0).findViewById(IdRes.attachment_open_icon).performClick();
        assertEquals("Unsupported file type", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        File notPdf = new File(home.getCacheDir(), "not-a.pdf");
        Files.write(notPdf.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Throwable[] error = {null};
        new PDFView(home, null).fromFile(notPdf).onError(t -> error[0] = t).load();
        AppDriver.idle();
        assertNotNull(error[0]);
    }

    @Test
    public void doctorEditsAndDeletesMedicineLinesOfABooking() throws Exception {
        AppDriver.storeSession("doctor", "202", "meera.iyer@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        HashMap<String, String> data = new HashMap<>();
        data.put("booking_id", "5001");
        // As AdminNotification opens it for a "prescription" notification.
        org.robolectric.android.controller.ActivityController<PrescriptionActivity> screen = Robolectric.buildActivity(
                PrescriptionActivity.class, new Intent(home, PrescriptionActivity.class).putExtra("data", data)).setup();
        PrescriptionActivity lines = screen.get();
        AppDriver.waitUntil(() -> lines.prescriptions.size() == 1);
        assertTrue(AppDriver.text(lines).contains("Asha Verma"));

        lines.addButton.performClick();
        AddPrescription form = (AddPrescription) AppDriver.next(lines);
        ((TextView) view(form, R.id.medicineName)).setText("Ibuprofen 400 mg");
        ((TextView) view(form, R.id.drugStrength)).setText("400 mg");
        ((TextView) view(form, R.id.instruction)).setText("After meals only");
        ((TextView) view(form, R.id.duration)).setText("3 days");
        ((TextView) view(form, R.id.route)).setText("Oral");
        view(form, R.id.direction).performClick();
        MedicineDirectionList directions = (MedicineDirectionList) AppDriver.next(form);
        clickText(directions, directions.getString(R.string.t27_after_dinner));
        view(directions, R.id.done).performClick();
        shadowOf(form).receiveResult(shadowOf(form).peekNextStartedActivityForResult().intent,
                shadowOf(directions).getResultCode(), shadowOf(directions).getResultIntent());
        view(form, R.id.frequency).performClick();
        FrequencyList frequencies = (FrequencyList) AppDriver.next(form);
        clickText(frequencies, frequencies.getString(R.string.twice_daily));
        shadowOf(form).receiveResult(shadowOf(form).peekNextStartedActivityForResult().intent,
                shadowOf(frequencies).getResultCode(), shadowOf(frequencies).getResultIntent());
        view(form, R.id.save).performClick();
        AppDriver.waitUntil(form::isFinishing);

        screen.pause().resume();
        AppDriver.waitUntil(() -> lines.prescriptions.size() == 2);
        AppDriver.idle();
        RecyclerView rows = lines.recyclerView;
        rows.getChildAt(1).findViewById(IdRes.menu_button).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(IdRes.action_delete));
        AppDriver.waitUntil(() -> lines.prescriptions.size() == 1);
        assertEquals("Ibuprofen 400 mg", ((HashMap<?, ?>) lines.prescriptions.get(0)).get("medicine_name"));
    }

    @Test
    public void patientReportsAListing() throws Exception {
        Activity home = patientHome();
        // As PlaceDetail opens it.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(home, ReportActivity.class).putExtra("type", "list").putExtra("list_id", "501")).setup().get();
        AppDriver.waitUntil(() -> report.reports.size() == 3);
        AppDriver.idle();
        RecyclerView reasons = (RecyclerView) view(report, ViewIds.reportRecycler);
        reasons.getChildAt(2).findViewById(ViewIds.mainLayout).performClick();
        view(report, ViewIds.submitLayout).performClick();
        AppDriver.waitUntil(report::isFinishing);
        assertEquals("Thank you. Your report has been sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patientOpensTestResultsFromTheDashboard() throws Exception {
        Activity home = patientHome();
        clickText(home, "Test reports");
        TestReportListDashboardActivity tests = (TestReportListDashboardActivity) AppDriver.next(home);
        AppDriver.waitUntil(() -> tests.tests.size() == 3);
        ListView rows = tests.listView;
        rows.performItemClick(null, 0, 0);
        TestDetails details = (TestDetails) AppDriver.next(tests);
        AppDriver.waitUntil(() -> AppDriver.text(details).contains("Haemoglobin"));
        assertTrue(AppDriver.text(details).contains("13.1 g/dL"));

        rows.performItemClick(null, 1, 1);
        TestPdfView pdf = (TestPdfView) AppDriver.next(tests);
        AppDriver.waitUntil(() -> pdf.pdfView.getVisibility() == View.VISIBLE);

        rows.performItemClick(null, 2, 2);
        TestImage image = (TestImage) AppDriver.next(tests);
        AppDriver.waitUntil(() -> image.imageView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void galleryShowsPortfolioImages() throws Exception {
        Activity home = patientHome();
        ArrayList<String> portfolio = new ArrayList<>();
        portfolio.add("https://app-backend.example/uploads/records_9003_chest_xray.png");
        ImageListActivity gallery = Robolectric.buildActivity(ImageListActivity.class,
                new Intent(home, ImageListActivity.class).putExtra("portfolio", portfolio)).setup().get();
        ImageView main = (ImageView) view(gallery, R.id.main_image);
        AppDriver.waitUntil(() -> main.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void notesKeepTheDrawing() throws Exception {
        patientHome();
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class).setup().get();
        DrawingView pad = (DrawingView) view(notes, R.id.drawingView);
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 400);
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 300, 300, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        view(notes, R.id.saveButton).performClick();
        assertEquals("Drawing saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void attachmentsDownloadOverOkHttpWithTheToken() throws Exception {
        // OkHttp reaches the stand-in through its TLS listener (hosts file and trust store set by the pom).
        patientHome();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AttachmentList.class);
        intent.putExtra("LIST", "[{\"fileName\":\"Lipid profile\",\"fileUrl\":\"https://app-backend.example/uploads/records_9002_lipid_profile.pdf\"},"
                + "{\"fileName\":\"Chest X-ray\",\"fileUrl\":\"https://app-backend.example/uploads/records_9003_chest_xray.png\"}]");
        AttachmentList list = Robolectric.buildActivity(AttachmentList.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) view(list, IdRes.attachment_recycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).findViewById(IdRes.attachment_open_icon).performClick();
        AttachmentPdfView pdf = (AttachmentPdfView) AppDriver.next(list);
        File cached = new File(pdf.getCacheDir(), "downloaded.pdf");
        AppDriver.waitUntil(() -> cached.length() > 4);
        assertTrue(isPdf(cached));
        rows.getChildAt(1).findViewById(IdRes.attachment_open_icon).performClick();
        AttachmentImage image = (AttachmentImage) AppDriver.next(list);
        ImageView shown = (ImageView) view(image, IdRes.attachment_image);
        // The placeholder shows first; the downloaded picture (320 px wide) replaces it.
        AppDriver.waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 320);
    }
}
