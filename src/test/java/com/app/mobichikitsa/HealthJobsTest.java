/*
 * Robolectric tests that drive the patient's profile-tab health screens end to end against the
 * local StubServer. They cover ABHA enrolment and OTP checks, the ABHA profile and card, the
 * patient ID card, profile edits and change requests, family members, and a doctor reading
 * consented records. setUp tees System.out into an in-memory log, and fromLog reads the OTPs and
 * links the server prints from it; tearDown puts the console back. The helpers log a user in, open
 * the profile tab, find showing dialogs, feed picker results through the Files provider and
 * answer, and read server state back with post0.
 */
package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.widget.ImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.mobichikitsa.model.FamilyMemberListActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** Health records: ABHA, its profile and records, the patient ID card, own profile and family. */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {
    /**
     * Every byte printed during a test lands here. It is written and read under its own monitor,
     * because the server may print while fromLog or a wait condition reads.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Holds the console stream that was active before setUp, so tearDown can restore it. Without
     * the restore, later tests in the same JVM would keep printing into this instance's log.
     */
    private PrintStream out;

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        // Captured before the replacement, so the tee below still has the console to forward to.
        out = System.out;
        // The stand-in prints the OTPs and mail links it sends; the test reads them as a user reads an SMS.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            // Only write(int) is overridden. OutputStream's bulk writes fall back to it byte by
            // byte, so all printed text passes through here.
            @Override
            public void write(int b) {
                // The console copy is written first and outside the lock, so output stays visible
                // even while a reader holds the log.
                out.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
    }

    @After
    public void tearDown() {
        // Restores the captured stream. The tee is dropped with this test instance.
        System.setOut(out);
    }

    /** The last match of group 1 of the pattern in the stand-in's log. */
    private String fromLog(String regex) {
        // The log is copied once under the lock, so the matching below works on a fixed snapshot
        // while printing goes on.
        String text;
        synchronized (log) {
            text = log.toString();
        }
        Matcher m = Pattern.compile(regex).matcher(text);
        String found = null;
        while (m.find()) found = m.group(1);
        // When nothing matched, the test fails with the pattern in the message, so a wording
        // change in the server's print is easy to spot.
        assertNotNull("not in the log: " + regex, found);
        return found;
    }

    static String post(String path, String body) throws Exception {
        // Passes null as AppDriver.post's second argument. Callers here use it only for the
        // sign-up call.
        return AppDriver.post(path, null, body);
    }

    /** A patient who signed up a moment ago (no ABHA yet), logged in on the device. */
    static String newPatient(String first, String last, String email, String mobile) throws Exception {
        // Only the email, password and birthday are URL-encoded, because they hold '@' or '/'.
        // Names and mobile numbers go in raw, so callers must pass values that need no escaping.
        String body = "src=newPt&first_name=" + first + "&last_name=" + last + "&email=" + URLEncoder.encode(email, "UTF-8")
                + "&phone_number=" + mobile + "&password=" + URLEncoder.encode("Secret@123", "UTF-8")
                + "&gender=Female&birthday=" + URLEncoder.encode("21/06/1994", "UTF-8") + "&address=Hill+Road&city=Nashik"
                + "&state=Maharashtra&pincode=422001";
        // Takes result.user_id from the JSON reply. A reply without it throws JSONException, which
        // fails the test.
        String id = new JSONObject(post("/japi/signup", body)).getJSONObject("result").getString("user_id");
        // Logs the device in as the user just created, with the same password the sign-up body
        // set.
        AppDriver.storeSession("user", id, email, "Secret@123");
        return id;
    }

    /** The patient's profile tab, as the bottom navigation opens it. */
    static Activity profileTab() {
        // The app starts on its first tab. Selecting navigation_home3 switches the bottom
        // navigation, and idle lets the tab's views appear before callers tap into them.
        Activity home = AppDriver.startApp();
        ((BottomNavigationView) home.findViewById(IdRes.bottom_navigation)).setSelectedItemId(IdRes.navigation_home3);
        AppDriver.idle();
        return home;
    }

    /** The showing dialog that holds a view with this id. */
    static Dialog dialogWith(int id) {
        // Dialogs are scanned from newest to oldest, and dismissed ones are skipped. The most
        // recent showing dialog holding the view wins. Null means none is showing yet, so callers
        // poll through waitUntil.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }


    static void waitToast(String text) {
        // String.valueOf turns a missing toast into the text "null". The condition then stays
        // false and the wait keeps polling instead of throwing.
        AppDriver.waitUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void enrolAbhaWithAadhaarOtpThenVerifyItByOtp() throws Exception {
        // A fresh patient has no ABHA, so the abha_layout tap opens the enrolment screen. User 101
        // in abhaProfileThenAbhaCard gets the profile screen instead.
        newPatient("Kavya", "Nair", "kavya.nair@mail.example", "9822000111");
        Activity home = profileTab();
        AppDriver.tap(home, IdRes.abha_layout);
        EnrolAbhaActivity enrol = (EnrolAbhaActivity) AppDriver.next(home);

        // Consent is ticked before submitting. The rules test ticks it again after a reset.
        AppDriver.tap(enrol, R.id.consentCheckBox);
        // Twelve digits. abhaRulesAadhaarOtpAndAddress shows that eleven are refused.
        AppDriver.type(enrol.aadhaarInput, "234567890123");
        AppDriver.tap(enrol, R.id.submitView);
        AppDriver.waitUntil(() -> dialogWith(R.id.phoneInput) != null);
        Dialog otpDialog = dialogWith(R.id.phoneInput);
        AppDriver.type(otpDialog.findViewById(R.id.phoneInput), "9822000111");
        // The server's print names the flow and the Aadhaar number, and the six-digit code follows
        // the colon.
        AppDriver.type(otpDialog.findViewById(R.id.otpInput), fromLog("OTP for abha-enrol 234567890123 .*: (\\d{6})"));
        // The verify button lives in the dialog's window, not in the activity, so the tap is made
        // on the dialog's decor view.
        AppDriver.tap(otpDialog.getWindow().getDecorView(), R.id.verifyButton);

        AppDriver.waitUntil(() -> dialogWith(R.id.abhaAddressInput) != null);
        String abha = enrol.abhaInput.getText().toString();
        // The ABHA number the server issues is filled into the form as 2-4-4-4 digits, for example
        // 12-3456-7890-1234. The later toast repeats it.
        assertTrue(abha, abha.matches("\\d{2}-\\d{4}-\\d{4}-\\d{4}"));
        Dialog addressDialog = dialogWith(R.id.abhaAddressInput);
        // This address comes back below as kavya.nair94@abdm, the form the login OTP is keyed on.
        AppDriver.type(addressDialog.findViewById(R.id.abhaAddressInput), "kavya.nair94");
        AppDriver.tap(addressDialog.getWindow().getDecorView(), R.id.verifyButton);
        waitToast("Abha address has been added successfully.");

        // Then the same ABHA is verified by an OTP, identified by its new address.
        AppDriver.tap(enrol, R.id.editView);
        ((android.widget.Spinner) AppDriver.shown(enrol.typeSpinner)).setSelection(1);
        // idle lets the spinner's selection listener run before the radio button and input it may
        // switch are used.
        AppDriver.idle();
        AppDriver.tap(enrol, R.id.otpAbdmRadio);
        AppDriver.type(enrol.abhaInput, "kavya.nair94@abdm");
        AppDriver.tap(enrol, R.id.submitView);
        AppDriver.waitUntil(() -> dialogWith(R.id.otpInput) != null);
        Dialog verifyDialog = dialogWith(R.id.otpInput);
        // A different flow name, abha-login, keyed by the ABHA address rather than the Aadhaar
        // number.
        AppDriver.type(verifyDialog.findViewById(R.id.otpInput), fromLog("OTP for abha-login kavya.nair94@abdm .*: (\\d{6})"));
        AppDriver.tap(verifyDialog.getWindow().getDecorView(), R.id.verifyButton);
        waitToast("ABHA " + abha + " verified");
        // A successful verification closes the enrolment screen.
        assertTrue(enrol.isFinishing());
    }

    /** The phone's file picker: a PNG photo and a PDF the user picks. */
    public static class Files extends ContentProvider {
        /**
         * Must be the authority picked builds its content URIs with, or the resolver finds no
         * provider.
         */
        static final String AUTHORITY = "com.app.mobichikitsa.test.files";

        @Override
        public boolean onCreate() {
            // The provider holds no state, so there is nothing to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Type is decided by extension alone. Only names ending in .png are images, and every
            // other name is served as a PDF.
            return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "application/pdf";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with the display name and size, the two openable columns a picker consumer
            // reads to name and size a file.
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            // The size is computed from the same bytes the registered stream returns, so name,
            // size and content agree.
            c.addRow(new Object[] {uri.getLastPathSegment(), bytes(uri).length});
            return c;
        }

        static byte[] bytes(Uri uri) {
            // Any non-PNG name gets these fixed text bytes, which begin with a PDF header.
            if (!uri.getLastPathSegment().endsWith(".png")) return "%PDF-1.4 address proof".getBytes();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                // A blank 40 by 40 RGB image is encoded as a real PNG, so code that decodes the
                // picked photo gets a valid bitmap.
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            } catch (java.io.IOException e) {
                // ImageIO's checked exception becomes an AssertionError, so the test fails instead
                // of uploading an empty file.
                throw new AssertionError(e);
            }
            return png.toByteArray();
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The provider is read-only: nothing is stored, so no URI is returned.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // No rows are ever removed.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // No rows are ever changed.
            return 0;
        }
    }

    static Uri picked(String name) {
        // Registers the provider on each call, so every test that picks a file finds it attached.
        Robolectric.setupContentProvider(Files.class, Files.AUTHORITY);
        Uri uri = Uri.parse("content://" + Files.AUTHORITY + "/" + name);
        // Robolectric's content resolver returns streams from this supplier. Each open gets a new
        // stream over freshly built bytes, so a file can be read more than once.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(Files.bytes(uri)));
        return uri;
    }

    /** Answers the screen's last startActivityForResult as the started screen would. */
    static void answer(Activity a, int resultCode, Intent data) {
        // Takes the intent the screen last started for a result, which also removes it from the
        // queue of started activities.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // Delivers the result through the screen's onActivityResult, with the request code of that
        // intent.
        shadowOf(a).receiveResult(asked, resultCode, data);
        // Lets whatever the result handler posts, such as uploads or view updates, run before the
        // caller asserts.
        AppDriver.idle();
    }

    @Test
    public void abhaProfileThenAbhaCard() {
        // storeSession throws a checked exception and this test declares none, so it is wrapped.
        try {
            // User 101 already has an ABHA, so the same tap that enrols a new patient opens the
            // profile details here.
            AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Activity home = profileTab();
        AppDriver.tap(home, IdRes.abha_layout);
        Activity profile = AppDriver.next(home);
        assertEquals(AbhaProfileDetails.class, profile.getClass());
        // All visible text of the screen, checked for the number, name, birth date, gender and
        // city the server holds.
        String shown = AppDriver.text(profile);
        assertTrue(shown, shown.contains("12-3456-7890-1234") && shown.contains("Asha") && shown.contains("12-04-1990"));
        assertTrue(shown, shown.contains("Female") && shown.contains("Pune"));

        // On this screen faqButton leads to the card view, so the button id does not name what it
        // opens.
        AppDriver.tap(profile, R.id.faqButton);
        Activity card = AppDriver.next(profile);
        ImageView image = card.findViewById(R.id.abha_card_image);
        // The card loads in the background. Once its progress view is gone, the image must be
        // visible and hold a drawable.
        AppDriver.waitUntil(() -> card.findViewById(R.id.abha_card_progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void patientIdCardShownAndPrinted() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity home = profileTab();
        AppDriver.tap(home, IdRes.patient_id_layout);
        PatientIdActivity card = (PatientIdActivity) AppDriver.next(home);
        WebView web = card.findViewById(R.id.webView);
        // The card's HTML is given to the WebView with loadDataWithBaseURL. Waiting for that call
        // avoids reading before the page is built.
        AppDriver.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Asha Verma") && html.contains("1000101") && html.contains("12-3456-7890-1234"));
        // Printing is only triggered. The test passes as long as the tap does not throw.
        AppDriver.tap(card, R.id.buttonPrint);
    }

    @Test
    public void editOwnProfilePhotoLocationPhoneAndEmail() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity home = profileTab();
        AppDriver.tap(home, IdRes.profile_edit_layout);
        EditProfile edit = (EditProfile) AppDriver.next(home);
        // The form fills in after the profile request returns, so the first name is awaited before
        // anything is read.
        AppDriver.waitUntil(() -> "Asha".contentEquals(edit.firstNameInput.getText()));
        // The same birth date that the ABHA profile shows as 12-04-1990 appears here with slashes.
        assertEquals("12/04/1990", edit.birthdayText.getText().toString());

        // A new photo from the picker is uploaded and becomes the profile picture.
        AppDriver.tap(edit, R.id.profileImage);
        // The picker's answer carries the content URI of a PNG, so the upload reads the provider's
        // generated image.
        answer(edit, Activity.RESULT_OK, new Intent().setData(picked("me.png")));
        // The screen reloads the profile once the server holds the new picture.
        AppDriver.waitUntil(() -> log.toString().split("japi/getPatientDetail", -1).length == 3
                && edit.findViewById(R.id.loader).getVisibility() == View.GONE);
        // The server now holds a picture path under /uploads/users_ for this user.
        assertTrue(post0("/japi/getLinkedPatients", edit).contains("/uploads/users_"));

        // The location picked on the map comes back to the form.
        AppDriver.tap(edit, R.id.locationRow);
        // The map result is given as string extras, lat and lon included, and only the name is
        // checked on the form.
        answer(edit, Activity.RESULT_OK, new Intent().putExtra("name", "Baner Road, Pune").putExtra("lat", "18.559")
                .putExtra("lon", "73.786").putExtra("country", "IN"));
        assertEquals("Baner Road, Pune", edit.locationText.getText().toString());

        // The phone number is verified through the phone sign-in; the field keeps the 10 digits.
        AppDriver.tap(edit, R.id.phoneVerifyRow);
        // The signed-in phone user carries the number with its +91 prefix. The field is expected
        // to keep only the ten digits after it.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser() {
            @Override
            public String getPhoneNumber() {
                return "+919876543210";
            }
        });
        // An empty OK result stands for the finished phone sign-in. The number is read from the
        // current user, not from the intent.
        answer(edit, Activity.RESULT_OK, new Intent());
        assertEquals("9876543210", edit.phoneInput.getText().toString());
        AppDriver.type(edit.houseNoInput, "14B");
        AppDriver.tap(edit, R.id.submitButton);
        waitToast("Profile updated successfully");
        // The saved form reaches the server: the linked patients now show house_no 14B.
        assertTrue(post0("/japi/getLinkedPatients", edit).contains("\"house_no\":\"14B\""));

        // The e-mail is verified through the link the stand-in mails.
        AppDriver.tap(edit, R.id.emailVerifyRow);
        // The whole line, up to its end: the stand-in prints it while the test reads the log.
        AppDriver.waitUntil(() -> Pattern.compile("email verification link for asha.verma@mail.example: \\S+\\R").matcher(log.toString()).find());
        // Only the path is captured, without scheme and host, so the link can be opened on the
        // local server's current port.
        String link = fromLog("email verification link for asha.verma@mail.example: https?://[^/]+(/\\S+)");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + link).openConnection();
        // Opening the link is what marks the e-mail verified. The page confirms it, and the
        // patient record then shows email_verified true.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("is verified"));
        assertTrue(post0("/japi/getLinkedPatients", edit).contains("\"email_verified\":true"));
    }

    /** What the stand-in now holds for the session's user (GET with the session's token). */
    static String post0(String path, Activity a) {
        try {
            // StubServer.port() is read on every call, so this still reaches the server after it
            // is stopped and started again.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + path).openConnection();
            // The token comes from the current session, so the reply reflects whichever user is
            // logged in, which is user 101 in these tests.
            c.setRequestProperty("Authorization", "Bearer " + util.SessionManager.getToken());
            // A non-2xx reply makes getInputStream throw, and the catch below turns that into a
            // test failure.
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void profileChangeRequestWithDocument() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity home = profileTab();
        AppDriver.tap(home, IdRes.profile_edit_request_layout);
        ProfileEditRequestActivity request = (ProfileEditRequestActivity) AppDriver.next(home);
        // The form arrives holding the last four Aadhaar digits, 1234, and saving waits until the
        // request has filled them in.
        AppDriver.waitUntil(() -> "1234".contentEquals(request.aadharEdit.getText()));
        AppDriver.type(request.addressEdit, "22 River Road");
        AppDriver.type(request.pincodeEdit, "411004");
        // Saving the changed address and pincode opens the document-upload dialog instead of
        // finishing.
        AppDriver.tap(request, IdRes.saveButton);
        AppDriver.waitUntil(() -> dialogWith(IdRes.uploadDocumentLayout) != null);
        Dialog dialog = dialogWith(IdRes.uploadDocumentLayout);
        // The tap inside the dialog starts a picker for a result, which answer then fills with the
        // PDF URI.
        AppDriver.tap(dialog.getWindow().getDecorView(), IdRes.uploadDocumentLayout);
        answer(request, Activity.RESULT_OK, new Intent().setData(picked("address_proof.pdf")));
        androidx.recyclerview.widget.RecyclerView docs = dialog.findViewById(IdRes.documentRecycler);
        // The picked file is the dialog list's first row. Its name comes from the provider's
        // display-name column.
        View row = docs.getChildAt(0);
        assertEquals("address_proof.pdf", ((TextView) row.findViewById(IdRes.documentNameText)).getText().toString());
        // Each row is uploaded by its own button, and the uploaded icon appears only after the
        // success toast.
        AppDriver.tap(row, IdRes.uploadButton);
        waitToast("Document uploaded successfully");
        assertEquals(View.VISIBLE, row.findViewById(IdRes.uploadedIcon).getVisibility());
    }

    @Test
    public void familyMembersListAddEditDelink() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity home = profileTab();
        AppDriver.tap(home, IdRes.family_members_layout);
        // The started intent is taken directly and built with an ActivityController, so the test
        // can later pause and resume the list to make it load again.
        Intent open = shadowOf(home).getNextStartedActivity();
        ActivityController<FamilyMemberListActivity> list = Robolectric.buildActivity(FamilyMemberListActivity.class, open).setup();
        FamilyMemberListActivity family = list.get();
        androidx.recyclerview.widget.RecyclerView rows = family.findViewById(ResourceIds2.recyclerView);
        // The list loads two rows, Asha Verma and her son Rohan.
        AppDriver.waitUntil(() -> rows.getChildCount() == 2);
        String shown = AppDriver.text(family);
        assertTrue(shown, shown.contains("Asha Verma") && shown.contains("Rohan Verma") && shown.contains("Son"));

        // Add a member through the family sign-up.
        AppDriver.tap(family, ResourceIds2.addMemberButton);
        SignUpActivity signUp = (SignUpActivity) AppDriver.next(family);
        AppDriver.type(signUp.firstNameEdit, "Meena");
        AppDriver.type(signUp.lastNameEdit, "Verma");
        // The toggle is found by its string resource text. It switches the form to take an age
        // instead of a birth date.
        AppDriver.tap(signUp, signUp.getString(R.string.account_age_toggle));
        AppDriver.type(signUp.ageEdit, "62");
        AppDriver.type(signUp.addressEdit, "14 Lake Road");
        AppDriver.type(signUp.cityEdit, "Pune");
        AppDriver.type(signUp.stateEdit, "Maharashtra");
        AppDriver.type(signUp.pincodeEdit, "411001");
        AppDriver.type(signUp.passwordEdit, "Family@1234");
        AppDriver.type(signUp.confirmPasswordEdit, "Family@1234");
        AppDriver.type(signUp.securityAnswerEdit, "Tommy");
        AppDriver.tap(signUp, ViewIds.femaleRadio);
        AppDriver.tap(signUp, ViewIds.termsCheckBox);
        // The relation spinner (activity_sign_up.xml, account area) shows no text yet in this branch.
        signUp.relationSpinner.setSelection(3);
        AppDriver.idle();
        // With the server out of reach the form lets go of its progress dialog and is sent again later.
        stubs.server.StubServer.stop();
        AppDriver.tap(signUp, ViewIds.submitText);
        waitToast("Please check the input details and try again.");
        assertFalse(signUp.dialog.isShowing());
        stubs.server.StubServer.start(0);
        AppDriver.tap(signUp, ViewIds.submitText);
        waitToast("Family member added");
        // Pausing and resuming the list screen makes it fetch again, so the new member shows as a
        // third row.
        list.pause().resume();
        AppDriver.waitUntil(() -> rows.getChildCount() == 3);
        assertTrue(AppDriver.text(family).contains("Meena Verma"));

        // Edit the new member: the profile opens for that member and saves a new middle name.
        AppDriver.tap(FormsJobsTest.rowOf(rows, "Meena Verma"), ResourceIds2.editProfileButton);
        EditProfile edit = (EditProfile) AppDriver.next(family);
        AppDriver.waitUntil(() -> "Meena".contentEquals(edit.firstNameInput.getText()));
        AppDriver.type(edit.middleNameInput, "Devi");
        AppDriver.tap(edit, R.id.submitButton);
        waitToast("Profile updated successfully");
        // The saved middle name is read back through the current session's linked patients.
        assertTrue(post0("/japi/getLinkedPatients", edit).contains("\"middle_name\":\"Devi\""));

        // Delink the verified son; the list no longer holds him.
        View son = FormsJobsTest.rowOf(rows, "Rohan Verma");
        // The first row offers no delink button, while the son's row does.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(ResourceIds2.delinkProfileButton).getVisibility());
        AppDriver.tap(son, ResourceIds2.delinkProfileButton);
        waitToast("Account successfully delinked.");
        // Delinking removes the row, so the count falls back from three to two.
        AppDriver.waitUntil(() -> rows.getChildCount() == 2);
        assertFalse(AppDriver.text(family).contains("Rohan"));
    }

    @Test
    public void abhaRulesAadhaarOtpAndAddress() throws Exception {
        // A new patient is used so this ABHA enrolment does not clash with the first test's.
        newPatient("Farhan", "Sheikh", "farhan.sheikh@mail.example", "9822000222");
        Activity home = profileTab();
        AppDriver.tap(home, IdRes.abha_layout);
        EnrolAbhaActivity enrol = (EnrolAbhaActivity) AppDriver.next(home);
        AppDriver.tap(enrol, R.id.consentCheckBox);
        // Eleven digits are rejected on the field before any OTP is requested.
        AppDriver.type(enrol.aadhaarInput, "23456789012");
        AppDriver.tap(enrol, R.id.submitView);
        assertEquals("Enter Valid AADHAAR Number", String.valueOf(enrol.aadhaarInput.getError()));

        AppDriver.type(enrol.aadhaarInput, "345678901234");
        AppDriver.tap(enrol, R.id.submitView);
        AppDriver.waitUntil(() -> dialogWith(R.id.phoneInput) != null);
        Dialog otpDialog = dialogWith(R.id.phoneInput);
        EditText otp = otpDialog.findViewById(R.id.otpInput);
        AppDriver.type(otpDialog.findViewById(R.id.phoneInput), "9822000222");
        // Five digits fail the local six-digit check, so no verification request is sent.
        AppDriver.type(otp, "12345");
        AppDriver.tap(otpDialog.getWindow().getDecorView(), R.id.verifyButton);
        assertEquals("Please Enter 6-digit Valid OTP", String.valueOf(otp.getError()));
        String code = fromLog("OTP for abha-enrol 345678901234 .*: (\\d{6})");
        // Whatever the real code is, the other of these two values is sure to differ from it, so
        // the server must refuse it.
        AppDriver.type(otp, code.equals("000000") ? "111111" : "000000");
        AppDriver.tap(otpDialog.getWindow().getDecorView(), R.id.verifyButton);
        waitToast("Invalid or expired OTP");

        // A second enrolment with the right OTP, then an ABHA address against the rule.
        AppDriver.tap(enrol, R.id.resetView);
        AppDriver.tap(enrol, R.id.consentCheckBox);
        AppDriver.tap(enrol, R.id.submitView);
        AppDriver.waitUntil(() -> dialogWith(R.id.phoneInput) != null);
        otpDialog = dialogWith(R.id.phoneInput);
        AppDriver.type(otpDialog.findViewById(R.id.phoneInput), "9822000222");
        // The same pattern now matches twice, and fromLog takes the later match, the OTP of this
        // second request.
        AppDriver.type(otpDialog.findViewById(R.id.otpInput), fromLog("OTP for abha-enrol 345678901234 .*: (\\d{6})"));
        AppDriver.tap(otpDialog.getWindow().getDecorView(), R.id.verifyButton);
        AppDriver.waitUntil(() -> dialogWith(R.id.abhaAddressInput) != null);
        // The dialog closes once the address is sent; the stand-in refuses an address with two dots.
        Dialog d = dialogWith(R.id.abhaAddressInput);
        AppDriver.type(d.findViewById(R.id.abhaAddressInput), "farhan..sheikh");
        AppDriver.tap(d.getWindow().getDecorView(), R.id.verifyButton);
        waitToast("Failed, ABHA address not added");
        // The address dialog is closed even though the server refused the address.
        assertFalse(d.isShowing());
    }

    @Test
    public void profileFieldChecks() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity home = profileTab();
        AppDriver.tap(home, IdRes.profile_edit_layout);
        EditProfile edit = (EditProfile) AppDriver.next(home);
        AppDriver.waitUntil(() -> "Asha".contentEquals(edit.firstNameInput.getText()));
        // Each case names an EditProfile field, a value it must refuse, and the toast expected.
        // For example, "Ash" has three letters and must give first_name_too_short.
        String[][] cases = {
                {"firstNameInput", "Ash", edit.getString(R.string.first_name_too_short)},
                {"abhaInput", "12345678901234", edit.getString(R.string.abha_warning)},
                {"phoneInput", "+919876543210", "Please Enter Valid Phone Number."},
                {"emailInput", "asha.verma@", "Please Enter Valid Email ID."}};
        for (String[] c : cases) {
            // The field is read by reflection from its declared name, so renaming a field in
            // EditProfile breaks this test.
            TextView field = (TextView) EditProfile.class.getDeclaredField(c[0]).get(edit);
            CharSequence kept = field.getText();
            AppDriver.type(field, c[1]);
            AppDriver.tap(edit, R.id.submitButton);
            assertEquals(c[2], String.valueOf(ShadowToast.getTextOfLatestToast()));
            // The kept text is typed back, so the next case fails only on its own field.
            AppDriver.type(field, kept.toString());
        }

        // The profile-change request takes only the last four Aadhaar digits and a 6-digit pincode.
        edit.finish();
        AppDriver.tap(home, IdRes.profile_edit_request_layout);
        ProfileEditRequestActivity request = (ProfileEditRequestActivity) AppDriver.next(home);
        AppDriver.waitUntil(() -> "1234".contentEquals(request.aadharEdit.getText()));
        // Twelve digits are refused because this form takes only the last four, as the preloaded
        // 1234 shows.
        AppDriver.type(request.aadharEdit, "123412341234");
        AppDriver.tap(request, IdRes.saveButton);
        assertEquals("Please Enter Valid Aadhar Number", String.valueOf(request.aadharEdit.getError()));
        AppDriver.type(request.aadharEdit, "1234");
        // Four digits are refused, and six digits such as 411004 pass in
        // profileChangeRequestWithDocument.
        AppDriver.type(request.pincodeEdit, "4110");
        AppDriver.tap(request, IdRes.saveButton);
        assertEquals("Please Enter valid Pincode", String.valueOf(request.pincodeEdit.getError()));
    }

    @Test
    public void abhaProfileWithMissingKeysShowsDashes() {
        // The screen is built straight from a JSON extra that has no middle name, so no server
        // call is involved.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AbhaProfileDetails.class)
                .putExtra("abhaProfileDetails", "{\"abhaNo\":\"91-1111-2222-3333\",\"profileDetails\":{\"firstName\":\"Ravi\","
                        + "\"ABHANumber\":\"91-1111-2222-3333\"}}");
        Activity profile = Robolectric.buildActivity(AbhaProfileDetails.class, intent).setup().get();
        // A missing key is shown as a dash rather than left empty.
        assertEquals("-", ((TextView) profile.findViewById(R.id.middleName)).getText().toString());
        assertEquals("91-1111-2222-3333", ((TextView) profile.findViewById(R.id.abhaNumber)).getText().toString());
    }

    /** From a booking, the doctor opens the patient's granted consent and steps through its records. */
    @Test
    public void doctorReadsHealthRecordsOfAGrantedConsentFromABooking() throws Exception {
        // A past booking whose patient has granted consent, opened through FormsJobsTest.
        Activity details = FormsJobsTest.pastBooking();
        AppDriver.waitUntil(() -> details.findViewById(R.id.abha_button).getVisibility() == View.VISIBLE);
        AppDriver.tap(details, R.id.abha_button);
        AbhaRecordConsents consents = (AbhaRecordConsents) AppDriver.next(details);
        // The consent list loads asynchronously and must be non-empty before it is searched.
        AppDriver.waitUntil(() -> !consents.consents.isEmpty());
        int granted = 0;
        while (!"c-1001".equals(consents.consents.get(granted).get("consentId"))) granted++;
        // The row is tapped through its status-line text, the text the list shows for that
        // consent.
        AppDriver.tapRow(consents.consentList, consents.consents.get(granted).get("statusLine"));
        AbhaPayloadList list = (AbhaPayloadList) AppDriver.next(consents);
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(IdRes.recycler_view);
        AppDriver.waitUntil(() -> rows.getChildCount() == 2);
        // payloadIds is static and in the order listed: 9001, then 9002.
        assertEquals(java.util.Arrays.asList("9001", "9002"), AbhaPayloadList.payloadIds);

        AppDriver.tap(FormsJobsTest.rowOf(rows, "9001"), IdRes.new_view_button);
        AbhaPayloadView record = (AbhaPayloadView) AppDriver.next(list);
        WebView web = record.findViewById(IdRes.web_view);
        // Waits for the first record's HTML. The next tap must then show the second record, with a
        // counter of 2 / 2.
        AppDriver.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("OP Consultation - City Health Centre"));
        AppDriver.tap(record, IdRes.next_button);
        AppDriver.waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Prescription - City Health Centre"));
        assertEquals("2 / 2", ((TextView) record.findViewById(IdRes.page_counter)).getText().toString());

        // Another patient's id finds nothing under this consent.
        AppDriver.type(list.findViewById(IdRes.patient_id_input), "1000102");
        AppDriver.tap(list, IdRes.search_button);
        waitToast("No records of patient 1000102 under this consent");
        // The first patient's records go with it, so no row opens a record that is not listed.
        AppDriver.waitUntil(() -> rows.getChildCount() == 0);
    }
}
