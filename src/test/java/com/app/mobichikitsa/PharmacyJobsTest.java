/*
 * Robolectric tests that drive the app through AppDriver: each test stores a session for a role,
 * launches the app and follows the activities it starts by tapping views. Scanning needs no real
 * camera. qr renders text into a QR bitmap, and the test hands that bitmap straight to the
 * scanner's decodeFrame. scanAndWaitForToast waits for toasts that appear only after a server
 * reply, and tapPreview resumes the preview, which pauses after each decoded code. The doctor test
 * first books through the HTTP API with a token from jwt, so the scanned code names a booking the
 * server knows.
 */
package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Pharmacy home, prescription QR scanning at a pharmacy and appointment QR scanning by a doctor. */
@RunWith(RobolectricTestRunner.class)
public class PharmacyJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same prepared device; granting
        // CAMERA here lets the scanner screens open their preview without a prompt.
        AppDriver.setUpDevice();
        // The user allows the camera when the scanner asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void pharmacyHomeLogsOut() throws Exception {
        // A stored session makes startApp land on the pharmacy dashboard without the login screen.
        AppDriver.storeSession("pharmacy", "301", "orders@wellness-pharmacy.example", "Pharmacy@123");
        Activity home = AppDriver.startApp();
        assertEquals(PharmacyDashboard.class, home.getClass());
        assertTrue(AppDriver.text(home).contains("Scan prescription QR code"));
        AppDriver.tap(home, R.id.imageViewLogout);
        Intent login = AppDriver.awaitStart(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout is checked three ways: the login screen is the next start, SessionManager reports
        // no login, and the stored isLogged flag reads false, which also holds if the key was
        // removed.
        assertFalse(util.SessionManager.isLoggedIn());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE)
                .getBoolean("isLogged", false));
    }

    @Test
    public void pharmacyScansPrescriptionOnce() throws Exception {
        AppDriver.storeSession("pharmacy", "301", "orders@wellness-pharmacy.example", "Pharmacy@123");
        Activity home = AppDriver.startApp();
        AppDriver.tap(home, home.getString(R.string.scan_prescription_qr));
        Activity scanner = AppDriver.next(home);
        assertEquals(QRPharmacy.class, scanner.getClass());
        DecoratedBarcodeView camera = scanner.findViewById(IdRes.barcodeView);
        // The torch is toggled twice, so the second tap is shown to turn off what the first turned
        // on.
        AppDriver.tap(scanner, IdRes.torchIcon);
        assertTrue(camera.getBarcodeView().isTorchOn());
        AppDriver.tap(scanner, IdRes.torchIcon);
        assertFalse(camera.getBarcodeView().isTorchOn());

        // decodeFrame treats the bitmap as a captured frame; the JSON carries prescription id
        // 7001, which leads to the medicines screen.
        camera.getBarcodeView().decodeFrame(qr("{\"PR\": \"7001\"}"));
        // awaitStart is taken before next, so the launching intent itself can be checked for its
        // Html extra.
        Intent open = AppDriver.awaitStart(scanner);
        Activity medicines = AppDriver.next(scanner);
        assertEquals(PharmacyMedicines.class, medicines.getClass());
        String html = shadowOf((WebView) medicines.findViewById(R.id.webViewPrescription)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Paracetamol 500 mg") && html.contains("Dr. Ravi Kumar") && html.contains("Asha Verma"));
        assertTrue(open.hasExtra("Html"));

        // The same prescription scanned again (tap the preview to scan on) has been dispensed.
        tapPreview(camera);
        // The second scan goes to the server, and its answer arrives later, so the helper waits
        // for a new toast rather than reading the latest at once.
        scanAndWaitForToast(camera.getBarcodeView(), "{\"PR\": \"7001\"}");
        assertEquals("Error: Not valid QR or it is Used Earlier", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doctorScansAppointmentQr() throws Exception {
        String patientJwt = jwt("9876543210", "Patient@123");
        // The date is in epoch seconds, three days ahead (now plus 3 × 86,400), so the booking
        // lies in the future.
        String bookingId = new org.json.JSONObject(AppDriver.post("/japi/bookAppointment", patientJwt,
                "doctor_id=202&date=" + (System.currentTimeMillis() / 1000 + 86_400 * 3) + "&time=10:30&illness_id=1&type=video"))
                .getString("booking_id");
        AppDriver.storeSession("doctor", "202", "meera.iyer@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        AppDriver.tap(home, "Scan QR Code");
        Activity scanner = AppDriver.next(home);
        assertEquals(QRScanner.class, scanner.getClass());
        DecoratedBarcodeView camera = scanner.findViewById(IdRes.barcodeView);
        camera.getBarcodeView().decodeFrame(qr("{\"patientDetails\":{\"patientUId\":\"1000101\"},"
                + "\"appointmentDetails\":{\"bookingId\":" + bookingId + "}}"));
        AppDriver.awaitStart(scanner);
        Activity details = AppDriver.next(scanner);
        assertEquals(BookingDetails.class, details.getClass());
        // The scanner finishes once it opens the booking, so going back does not return to it.
        assertTrue(scanner.isFinishing());
        assertTrue(AppDriver.text(details), AppDriver.text(details).contains("Asha Verma"));
    }

    /** What a bad code shows: text that is no JSON, an unknown prescription, an appointment code without its parts. */
    @Test
    public void badCodesShowWhyNothingOpens() throws Exception {
        AppDriver.storeSession("pharmacy", "301", "orders@wellness-pharmacy.example", "Pharmacy@123");
        Activity home = AppDriver.startApp();
        AppDriver.tap(home, home.getString(R.string.scan_prescription_qr));
        Activity scanner = AppDriver.next(home);
        BarcodeView camera = ((DecoratedBarcodeView) scanner.findViewById(IdRes.barcodeView)).getBarcodeView();
        // A URL decodes as a QR but is not JSON; the toast is asserted at once, with no wait, so
        // this rejection needs no server reply.
        camera.decodeFrame(qr("https://example.org/not-a-prescription"));
        assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
        assertFalse("the scanner pauses after a code", camera.isPreviewActive());
        // The preview paused after the first code, so it must be resumed before another frame is
        // decoded.
        camera.resume();
        scanAndWaitForToast(camera, "{\"PR\": \"9999\"}");
        assertEquals("Error: Not valid QR or it is Used Earlier", ShadowToast.getTextOfLatestToast());
        // No started activity shows that neither rejected code opened the medicines screen.
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());

        // A doctor's scanner, from the doctor's dashboard, takes no booking codes either.
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity doctorHome = DoctorJobsTest.home();
        AppDriver.tap(doctorHome, "Scan QR Code");
        Activity doctorScanner = AppDriver.next(doctorHome);
        ((DecoratedBarcodeView) doctorScanner.findViewById(IdRes.barcodeView)).getBarcodeView()
                .decodeFrame(qr("{\"appointmentDetails\":{\"bookingId\":5}}"));
        // A code with appointmentDetails but no patientDetails gets the same toast as text that is
        // not JSON.
        assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
    }

    private static void scanAndWaitForToast(BarcodeView camera, String text) throws Exception {
        // The count is taken before decoding, so the wait ends only on a new toast, not on an
        // older one with the same text.
        int before = ShadowToast.shownToastCount();
        camera.decodeFrame(qr(text));
        AppDriver.waitUntil(() -> ShadowToast.shownToastCount() > before);
    }

    /** A camera frame showing a QR code of the text, drawn with zxing core. */
    static Bitmap qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // The array is sized from the matrix rather than the requested 300, so the two always
        // match.
        int[] pixels = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Row-major order: module (x, y) goes to index y × width + x, e.g. (5, 2) in a
                // 300-wide matrix lands at 605; set modules are black, the rest white.
                pixels[y * m.getWidth() + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Taps the camera's preview once it shows on the screen. What it shows is the camera's picture,
     * neither text nor an image view, so AppDriver.shown does not apply.
     */
    static void tapPreview(View preview) {
        android.graphics.Rect onScreen = new android.graphics.Rect();
        // Fails with a message when the preview is hidden or has no visible area, instead of
        // clicking a view no user could reach.
        assertTrue("the camera preview is not on the screen", preview.isShown() && preview.getGlobalVisibleRect(onScreen) && !onScreen.isEmpty());
        preview.performClick();
        // Runs the work the click queued on the main looper before the test decodes the next
        // frame.
        AppDriver.idle();
    }

    static String jwt(String login, String password) throws Exception {
        // Calls authenticate with a null token, since no session exists yet, and returns the
        // reply's jwt field.
        return new org.json.JSONObject(AppDriver.post("/japi/authenticate", null, "username=" + login + "&password=" + password))
                .getString("jwt");
    }
}
