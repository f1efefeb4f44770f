/*
 * Robolectric end-to-end tests that drive the app's account flows by typing and tapping on real
 * activities through AppDriver, with Volley talking to stubs.server.StubServer. The flows are
 * login in its several modes, session expiry, logout, patient, family-member and doctor sign-up,
 * password reset and the offline dialog. The server's printed output is captured by putting Tee on
 * System.out, so tests read OTPs, reset codes and request traces from SERVER_LOG much as a user
 * would read an SMS. Assertions check the next started activity, the "MeetDocPref" preferences and
 * SessionManager. SERVER_LOG is never cleared, so helpers such as otpFromLog take the last match.
 */
package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the app's start, through the real screens, Volley and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** What the stand-in printed (its log, where OTPs and reset codes appear, as an SMS would). */
    static final java.io.ByteArrayOutputStream SERVER_LOG = new java.io.ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        // The instanceof check keeps Tee from wrapping itself again on every test, which would
        // copy each write into SERVER_LOG several times.
        if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
        // Runs after Tee is in place, so anything printed from here on also lands in SERVER_LOG.
        AppDriver.setUpDevice();
    }

    static final class Tee extends java.io.PrintStream {
        Tee(java.io.PrintStream out) {
            // Autoflush is on, so println output reaches write, and therefore SERVER_LOG, right
            // away.
            super(out, true);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            // The write goes to the real console first; the copy into SERVER_LOG is then taken
            // under its lock, so writes from different threads never interleave inside the buffer.
            super.write(b, off, len);
            synchronized (SERVER_LOG) {
                SERVER_LOG.write(b, off, len);
            }
        }
    }

    static String serverLog() {
        // Reads under the same lock Tee writes under, so a snapshot never contains half of a
        // write.
        synchronized (SERVER_LOG) {
            return SERVER_LOG.toString();
        }
    }

    /** The last OTP the stand-in sent for this purpose (read from its log as a user reads the SMS). */
    static String otpFromLog(String purpose) {
        // Captures the digits after "OTP for <purpose> ...: " that end at a space, and the loop
        // keeps the last match: a log holding two abha-login OTPs yields the later one, and a log
        // with none yields null.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("OTP for " + purpose + " .*?: (\\d+) ").matcher(serverLog());
        String otp = null;
        while (m.find()) otp = m.group(1);
        return otp;
    }

    // ---- small helpers of these tests ----

    static SharedPreferences prefs() {
        // The same preferences file the app stores the session in, so tests can check what the app
        // saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);
    }



    /**
     * Picks a choice of a spinner the user sees. A spinner may show an empty first choice (the
     * relation's), so only its being shown with a size is checked, not its text.
     */
    static void pick(Activity a, int spinnerId, int position) {
        Spinner spinner = a.findViewById(spinnerId);
        // Idling first lets layout run, so the spinner has its measured size before the check.
        AppDriver.idle();
        // A hidden or unmeasured spinner fails the test with its entry name, for example
        // "mode_spinner is not shown", instead of selecting on a view a user could not touch.
        if (!spinner.isShown() || spinner.getWidth() == 0 || spinner.getHeight() == 0) {
            throw new AssertionError(a.getResources().getResourceEntryName(spinnerId) + " is not shown");
        }
        spinner.setSelection(position);
        // Idling again applies the selection listener's effects before the caller goes on.
        AppDriver.idle();
    }

    /** The words of a string resource, as the screen shows them. */
    static String words(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The root of a dialog's window, where a user's taps on it land. */
    static View on(Dialog d) {
        // The decor view is the root of the dialog's window and holds every view in the dialog.
        return d.getWindow().getDecorView();
    }

    /** Waits until the screen asks for an activity of the app and returns its class name (others are dropped). */
    static String waitForStart(Activity a) {
        String started = AppDriver.awaitStart(a).getComponent().getClassName();
        // Takes one entry off Robolectric's queue of started activities, so a later waitForStart
        // looks at a later start.
        shadowOf(a).getNextStartedActivity();
        return started;
    }

    static String toastText() {
        // String.valueOf turns a missing toast (null) into the text "null", so equals and contains
        // checks fail instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed or missing latest dialog reads as "", which is how tests check that a dialog
        // has gone.
        return d == null || !d.isShowing() ? "" : AppDriver.textOf(on(d));
    }

    /** Logs in on LoginActivity with the sign-in mode at {@code mode} of its spinner. */
    static void login(Activity login, int mode, String username, String password) {
        // The mode is a spinner position; the tests use 2 for login by UID and 3 for login by ABHA
        // number.
        pick(login, R.id.mode_spinner, mode);
        AppDriver.type(login, R.id.username_field, username);
        AppDriver.type(login, R.id.password_field, password);
        AppDriver.tap(login, R.id.login_button);
    }

    // ---- jobs ----

    @Test
    public void patientLogsInByUidAfterAWrongPasswordIsRefused() {
        Activity login = AppDriver.startApp();
        // The wrong password must leave isLogged unset before the right one is tried on the same
        // screen.
        login(login, 2, "1000101", "Wrong@123");
        AppDriver.waitUntil(() -> toastText().contains("Invalid username or password"));
        assertFalse(prefs().getBoolean("isLogged", false));

        login(login, 2, "1000101", "Patient@123");
        assertEquals(UserMainActivity.class.getName(), waitForStart(login));
        assertTrue(prefs().getBoolean("isLogged", false));
        // UID "1000101" logs in as user id "101", which is expected both in the preferences and in
        // SessionManager.
        assertEquals("101", prefs().getString("user_id", ""));
        assertEquals("101", util.SessionManager.getUserId());
    }

    @Test
    public void expiredSessionIsLoggedOutAtTheServerAndTheAppReturnsToLogin() throws Exception {
        // Reads the issuer and secret from the server's data file, so the token built below passes
        // the signature check and fails only on its expiry.
        com.google.gson.JsonObject settings = com.google.gson.JsonParser.parseString(new String(
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data.json")), "UTF-8"))
                .getAsJsonObject().getAsJsonObject("settings");
        // A token the stand-in issued yesterday for patient 101, expired an hour ago.
        String expired = com.auth0.jwt.JWT.create().withIssuer(settings.get("jwtIssuer").getAsString())
                .withSubject("101").withExpiresAt(new java.util.Date(System.currentTimeMillis() - 3_600_000L))
                .sign(com.auth0.jwt.algorithms.Algorithm.HMAC256(settings.get("jwtSecret").getAsString()));
        // A logged-in session holding that token, committed synchronously so SplashActivity finds
        // it on create.
        prefs().edit().putBoolean("isLogged", true).putString("user_type", "user").putString("user_id", "101")
                .putString("jwt", expired).commit();
        // The logout answer is slow: the splash's second ends first, and it opens the login screen.
        com.android.volley.RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue();
        // Stopping the queue holds the logout request back, so the splash's one-second timer runs
        // first and opens LoginActivity.
        queue.stop();
        Activity splash;
        try {
            splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the main looper by one second of virtual time, the splash delay.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restarted in finally, so a failed assertion does not leave later tests with a
            // stopped queue.
            queue.start();
        }
        // Once the queue runs, the logout reaches the server and the app clears isLogged.
        AppDriver.waitUntil(() -> serverLog().contains("logout 101") && !prefs().getBoolean("isLogged", false));
        assertEquals("Session Expired. Please Login Again", toastText());
        String last = null;
        // Drains every start still queued on the splash; the last one must again be LoginActivity.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) last = i.getComponent().getClassName();
        assertEquals(LoginActivity.class.getName(), last);
        // The token is gone from memory as well as from the preferences.
        assertEquals(null, util.SessionManager.getToken());
    }

    @Test
    public void patientLogsInWithAbhaNumberAndTheOtpSentToTheLinkedMobile() {
        Activity login = AppDriver.startApp();
        pick(login, R.id.mode_spinner, 3);
        AppDriver.type(login, R.id.abha_field, "12-3456-7890-1234");
        AppDriver.tap(login, R.id.login_button);
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.otp_field) != null);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // The OTP is read from the server log under the purpose "abha-login" and typed into the
        // dialog's own field.
        AppDriver.type(on(otpDialog), R.id.otp_field, otpFromLog("abha-login"));
        AppDriver.tap(on(otpDialog), R.id.submit_button);
        assertEquals(UserMainActivity.class.getName(), waitForStart(login));
        assertEquals("101", prefs().getString("user_id", ""));
    }

    @Test
    public void doctorLogsInByEmailAndPharmacyLandsOnItsDashboard() {
        Activity login = AppDriver.startApp();
        AppDriver.tap(login, words(R.string.label_doctor_login_link));
        Activity doctorLogin = AppDriver.next(login);
        AppDriver.type(doctorLogin, R.id.email_field, "orders@wellness-pharmacy.example");
        AppDriver.type(doctorLogin, R.id.password_field, "Pharmacy@123");
        AppDriver.tap(doctorLogin, R.id.login_button);
        // This account logs in through the doctor login screen, and its user type "pharmacy" sends
        // it to PharmacyDashboard rather than DoctorMainActivity.
        assertEquals(PharmacyDashboard.class.getName(), waitForStart(doctorLogin));
        assertEquals("pharmacy", prefs().getString("user_type", ""));
        assertEquals("301", util.SessionManager.getUserId());
    }

    @Test
    public void aDoctorSignedInByEmailSeesHisNameOnTheProfileTab() {
        Activity home = AppDriver.signIn(AppDriver.startApp(), true, "ravi.kumar@clinic.example", "Doctor@123");
        AppDriver.tap(home, "Profile");
        // The Profile tab must show the signed-in doctor's name taken from the session.
        AppDriver.waitFor(home, "Ravi Kumar");
    }

    @Test
    public void doctorLogsInWithThePhoneNumberFirebaseUiVerified() {
        Activity login = AppDriver.startApp();
        AppDriver.tap(login, words(R.string.label_doctor_login_link));
        Activity doctorLogin = AppDriver.next(login);
        AppDriver.tap(doctorLogin, words(R.string.account_phone_login));
        // The phone option starts FirebaseUI sign-in for a result, and its intent is kept so it
        // can be answered below.
        Intent signIn = shadowOf(doctorLogin).getNextStartedActivityForResult().intent;
        assertEquals(com.firebase.ui.auth.AuthUI.ACTION_SIGN_IN, signIn.getAction());
        // The user completes FirebaseUI's phone verification.
        com.google.firebase.auth.FirebaseAuth.getInstance().updateCurrentUser(new com.google.firebase.auth.FirebaseUser() {
            @Override
            public String getPhoneNumber() {
                return "+919811111111";
            }
        });
        // Returns RESULT_OK for the sign-in request, as FirebaseUI does after a successful
        // verification.
        shadowOf(doctorLogin).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals(DoctorMainActivity.class.getName(), waitForStart(doctorLogin));
        assertEquals("201", prefs().getString("user_id", ""));
        assertTrue(serverLog().contains("patient_mobile_no=+919811111111"));
        // A JWT from the login answer was stored.
        assertFalse(prefs().getString("jwt", "").isEmpty());
    }

    /** The patient's account tab (HomeFragment3) on the home screen of a stored session. */
    static Activity patientAccountTab() throws Exception {
        // Stores a logged-in session for patient 101, so startApp comes up on the patient's home
        // screen.
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity home = AppDriver.startApp();
        // Switches the bottom navigation to the third home tab, the account tab.
        UserMainActivity.bottomNavigation.setSelectedItemId(R.id.navigation_home3);
        AppDriver.idle();
        return home;
    }

    @Test
    public void patientLogsOutAfterConfirmingAndLandsOnLogin() throws Exception {
        Activity home = patientAccountTab();
        // Kept so the test can check afterwards that a token existed before the logout.
        String token = prefs().getString("jwt", "");
        AppDriver.tap(home, words(R.string.logout));
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // button1 is the AlertDialog's positive button, which confirms the logout.
        AppDriver.tap(on(confirm), android.R.id.button1);
        assertEquals(LoginActivity.class.getName(), waitForStart(home));
        assertFalse(prefs().getBoolean("isLogged", false));
        assertEquals(null, util.SessionManager.getToken());
        // The push sign-out call and the server's logout of user 101 both have to arrive after the
        // screen change.
        AppDriver.waitUntil(() -> serverLog().contains("/japi/php/pushsignout"));
        assertTrue(serverLog().contains("logout 101"));
        assertTrue(home.isFinishing());
        assertFalse(token.isEmpty());
    }

    @Test
    public void noNetworkDialogShowsWhenTheDeviceGoesOfflineAndGoesWhenItIsBack() throws Exception {
        Activity home = patientAccountTab();
        AppDriver.tap(home, words(R.string.settings));
        Activity settings = AppDriver.next(home);
        android.net.ConnectivityManager cm = settings.getSystemService(android.net.ConnectivityManager.class);
        // The current network info is saved so it can be put back after the offline step.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The broadcast makes the open screen check connectivity again; idling lets its dialog
        // appear.
        settings.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle();
        assertTrue(dialogText(), dialogText().contains("No internet connection"));
        shadowOf(cm).setActiveNetworkInfo(online);
        settings.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle();
        // An empty dialogText means the no-network dialog was dismissed once the network came
        // back.
        assertEquals("", dialogText());
    }

    /**
     * Fills SignUpActivity as a new patient would (age instead of DOB, the first security question,
     * answer "Bruno", terms accepted), submits and returns the UID that the success dialog shows.
     */
    static String signUp(Activity signUp, String first, String email, String phone, String password) {
        fillSignUp(signUp, first, email, phone, password);
        return submitSignUp(signUp);
    }

    static void fillSignUp(Activity signUp, String first, String email, String phone, String password) {
        AppDriver.type(signUp, R.id.firstNameInput, first);
        AppDriver.type(signUp, R.id.lastNameInput, "Sharma");
        // The age toggle swaps the date-of-birth input for the age field before an age is typed.
        AppDriver.tap(signUp, words(R.string.account_age_toggle));
        AppDriver.type(signUp, R.id.ageInput, "34");
        AppDriver.tap(signUp, words(R.string.female));
        AppDriver.type(signUp, R.id.addressInput, "7 Hill Street");
        AppDriver.type(signUp, R.id.cityInput, "Nashik");
        AppDriver.type(signUp, R.id.stateInput, "Maharashtra");
        AppDriver.type(signUp, R.id.pincodeInput, "422001");
        // An empty email or phone leaves that field untouched, as for a family member without
        // contact details.
        if (!email.isEmpty()) AppDriver.type(signUp, R.id.emailInput, email);
        if (!phone.isEmpty()) AppDriver.type(signUp, R.id.phoneInput, phone);
        AppDriver.type(signUp, R.id.passwordInput, password);
        AppDriver.type(signUp, R.id.confirmPasswordInput, password);
        AppDriver.type(signUp, R.id.securityAnswerInput, "Bruno");
        AppDriver.tap(signUp, words(R.string.account_terms_checkbox));
    }

    /** Submits the filled form and returns the UID that the success dialog shows. */
    static String submitSignUp(Activity signUp) {
        AppDriver.tap(signUp, words(R.string.label_submit_text));
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.uidDetails) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        // The dialog shows "UID: <digits>"; removing the prefix gives just the UID, so "UID:
        // 1234567" becomes "1234567".
        String uid = ((android.widget.TextView) AppDriver.shown(done.findViewById(R.id.uidDetails))).getText().toString().replace("UID: ", "");
        AppDriver.tap(on(done), R.id.successDialogClose);
        return uid;
    }

    static String unique() {
        // Keeps the last eight digits of nanoTime so emails and phones differ between runs:
        // 123456789012 % 100000000 = 56789012.
        return String.valueOf(System.nanoTime() % 100_000_000L);
    }

    /** A new patient signs up from the login screen; returns {UID, password}. */
    static String[] newPatient(Activity login) {
        AppDriver.tap(login, words(R.string.label_sign_up_link));
        Activity signUp = AppDriver.next(login);
        String n = unique();
        // The phone is "7" followed by n zero-padded to nine digits, always ten digits: n
        // "56789012" gives "7056789012".
        String uid = signUp(signUp, "Kavya", "kavya" + n + "@mail.example", "7" + String.format("%09d", Long.parseLong(n)), "Kavya@2024");
        assertTrue(signUp.isFinishing());
        return new String[] {uid, "Kavya@2024"};
    }

    @Test
    public void newPatientReadsTheTermsSignsUpAndLogsInWithTheNewUid() throws Exception {
        Activity login = AppDriver.startApp();
        AppDriver.tap(login, words(R.string.label_sign_up_link));
        Activity signUp = AppDriver.next(login);
        AppDriver.tap(signUp, words(R.string.account_terms_link));
        AppDriver.waitUntil(() -> dialogText().contains("Terms and Conditions"));
        AppDriver.tap(on(ShadowDialog.getLatestDialog()), R.id.webPageClose);
        String n = unique();
        fillSignUp(signUp, "Kavya", "kavya" + n + "@mail.example", "7" + String.format("%09d", Long.parseLong(n)), "Kavya@2024");
        // With the server out of reach the form says so, lets go of its progress dialog and stays open to be sent again.
        stubs.server.StubServer.stop();
        AppDriver.tap(signUp, words(R.string.label_submit_text));
        AppDriver.waitUntil(() -> toastText().equals("Please check the input details and try again."));
        // The progress dialog is dismissed and the form stays open after the failure.
        assertFalse(((SignUpActivity) signUp).dialog.isShowing());
        assertFalse(signUp.isFinishing());
        // Restarts the server so the same filled form can be sent again without retyping.
        stubs.server.StubServer.start(0);
        String uid = submitSignUp(signUp);
        // A new UID has exactly seven digits.
        assertTrue(uid.matches("\\d{7}"));
        assertTrue(signUp.isFinishing());
        login(login, 2, uid, "Kavya@2024");
        assertEquals(UserMainActivity.class.getName(), waitForStart(login));
        // The first name typed at sign-up comes back as first_name in the preferences after login.
        assertEquals("Kavya", prefs().getString("first_name", ""));
    }

    @Test
    public void patientAddsAFamilyMemberWhoIsLinkedToTheirAccount() throws Exception {
        Activity home = patientAccountTab();
        AppDriver.tap(home, words(R.string.account_profile_family_members));
        Activity members = AppDriver.next(home);
        AppDriver.tap(members, R.id.addMemberButton);
        Activity signUp = AppDriver.next(members);
        // Opened from the family members screen, the sign-up form shows the relation picker.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.relationContainer).getVisibility());
        // Position 5 of the relation spinner; pick only checks that the spinner is shown.
        pick(signUp, R.id.relationSpinner, 5);
        String uid = signUp(signUp, "Rohan", "", "", "Rohan@2024");
        // The server log ties the new UID to patient 101 as a family member.
        assertTrue(serverLog().contains("UID " + uid + " (family of 101)"));
    }

    @Test
    public void patientResetsThePasswordWithUidAndSecurityAnswerThenLogsIn() throws Exception {
        Activity login = AppDriver.startApp();
        // A fresh sign-up gives a UID whose security answer is known to be "Bruno".
        String uid = newPatient(login)[0];
        AppDriver.tap(login, words(R.string.label_forgot_password_link));
        Activity forgot = AppDriver.next(login);
        // Position 2 of spinner_type resets by UID and security answer.
        pick(forgot, R.id.spinner_type, 2);
        AppDriver.type(forgot, R.id.phone_num_edit, uid);
        AppDriver.type(forgot, R.id.answer_edit, "Bruno");
        AppDriver.tap(forgot, R.id.submit_text);
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.new_password) != null);
        Dialog first = ShadowDialog.getLatestDialog();
        // The answer's reset was used from another phone meanwhile: this one is refused, says so and stays.
        AppDriver.post("/japi/getResetPassword", null, "patientId=" + uid + "&password=Other%40123");
        AppDriver.type(on(first), R.id.new_password, "ab1");
        AppDriver.type(on(first), R.id.confirm_new_password, "ab1");
        AppDriver.tap(on(first), R.id.submit);
        AppDriver.waitUntil(() -> dialogText().contains("Please answer your security question first"));
        assertFalse(forgot.isFinishing());
        // Closes the refusal with its positive button and asks for a new reset from the same
        // screen.
        AppDriver.tap(on(ShadowDialog.getLatestDialog()), android.R.id.button1);
        AppDriver.tap(forgot, R.id.submit_text);
        // Waits for a fresh reset dialog, not the first one.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != first
                && ShadowDialog.getLatestDialog().findViewById(R.id.new_password) != null);
        Dialog reset = ShadowDialog.getLatestDialog();
        // The reset takes the password the app sends: the app checks only that both fields match.
        AppDriver.type(on(reset), R.id.new_password, "ab1");
        AppDriver.type(on(reset), R.id.confirm_new_password, "ab1");
        AppDriver.tap(on(reset), R.id.submit);
        AppDriver.waitUntil(() -> toastText().equals("Password update Successfully!"));
        assertTrue(forgot.isFinishing());
        // Logs in with the new three-character password.
        login(login, 2, uid, "ab1");
        assertEquals(UserMainActivity.class.getName(), waitForStart(login));
    }

    @Test
    public void forgotPasswordSendsAResetCodeToARegisteredEmailAndRefusesAnUnknownPhone() {
        Activity login = AppDriver.startApp();
        AppDriver.tap(login, words(R.string.label_forgot_password_link));
        Activity forgot = AppDriver.next(login);
        // Position 1 takes a mobile number here, and position 0 takes an email address below.
        pick(forgot, R.id.spinner_type, 1);
        AppDriver.type(forgot, R.id.phone_num_edit, "9000000001");
        AppDriver.tap(forgot, R.id.submit_text);
        // An unknown number brings up a refusal dialog and keeps the screen open.
        AppDriver.waitUntil(() -> dialogText().contains("No account is registered with this mobile number"));
        AppDriver.tap(on(ShadowDialog.getLatestDialog()), android.R.id.button1);
        assertFalse(forgot.isFinishing());

        pick(forgot, R.id.spinner_type, 0);
        AppDriver.type(forgot, R.id.phone_num_edit, "asha.verma@mail.example");
        AppDriver.tap(forgot, R.id.submit_text);
        AppDriver.waitUntil(forgot::isFinishing);
        assertEquals("A password reset link has been sent to your email address", toastText());
        // The reset code shows up only in the server log, where an email would carry it.
        assertTrue(serverLog().contains("password reset code for user 101 sent to asha.verma@mail.example: "));
    }

    /** The phone's gallery and files: it tells the type of a photo (name ending .png) or a PDF that the user picks. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * The authority the provider is registered under in answerChooser and used in every picked
         * URI.
         */
        static final String AUTHORITY = "com.app.mobichikitsa.test.gallery";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Only the path's suffix matters: .png paths are images, and every other path is
            // reported as a PDF.
            return uri.getPath().endsWith(".png") ? "image/png" : "application/pdf";
        }

        @Override
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            // Returns no cursor; the file's bytes come from the stream supplier that answerChooser
            // registers.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The user picks {@code name} in the chooser that {@code a} opened, and waits for its upload to show in {@code list}. */
    static void pickAndUpload(Activity a, String name, int list) throws Exception {
        answerChooser(a, name);
        // Each upload shows as one row; the wait ends once the list has exactly one child.
        AppDriver.waitUntil(() -> ((android.view.ViewGroup) a.findViewById(list)).getChildCount() == 1);
    }

    /** The user picks {@code name} (a photo if it ends .png, else a PDF) in the chooser that {@code a} opened. */
    static void answerChooser(Activity a, String name) throws Exception {
        // The chooser started for a result is taken off the queue and must be an ACTION_CHOOSER
        // intent.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        android.net.Uri uri = android.net.Uri.parse("content://" + Gallery.AUTHORITY + "/" + name);
        java.io.ByteArrayOutputStream file = new java.io.ByteArrayOutputStream();
        if (name.endsWith(".png")) {
            // Encodes a 32x32 all-black RGB image, so the picked .png holds valid PNG bytes.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            // A .pdf pick gets a short line starting with a PDF header as its whole content.
            file.write("%PDF-1.4 registration certificate".getBytes("UTF-8"));
        }
        // Each open of the URI gets a new stream over the same bytes, so the content can be read
        // more than once.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(file.toByteArray()));
        // Answers the chooser with the URI as the result's data, as a picked file is returned.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        AppDriver.idle();
    }

    @Test
    public void newPatientSignsUpWithAPhotoFromTheGallery() throws Exception {
        Activity login = AppDriver.startApp();
        AppDriver.tap(login, words(R.string.label_sign_up_link));
        Activity signUp = AppDriver.next(login);
        AppDriver.tap(signUp, R.id.profileImage);
        AppDriver.tap(on(ShadowDialog.getLatestDialog()), words(R.string.account_gallery_option));
        answerChooser(signUp, "me.png");
        String n = unique();
        String uid = signUp(signUp, "Kavya", "kavya" + n + "@mail.example", "7" + String.format("%09d", Long.parseLong(n)), "Kavya@2024");
        login(login, 2, uid, "Kavya@2024");
        assertEquals(UserMainActivity.class.getName(), waitForStart(login));
        // The stored user image path contains "/uploads/", showing the photo went up with the
        // sign-up.
        assertTrue(util.SessionManager.getUserImage(), util.SessionManager.getUserImage().contains("/uploads/"));
    }

    /** Starts the picker screen {@code from} asked for, lets {@code choose} act on it, and hands its result back. */
    static void choose(Activity from, java.util.function.Consumer<Activity> choose) {
        Activity picker = AppDriver.next(from);
        choose.accept(picker);
        // The picker must have finished itself; its result code and intent are then delivered back
        // to from as its activity result.
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.idle();
    }

    static void firstRow(Activity a, int list, int row) {
        AppDriver.waitUntil(() -> ((android.view.ViewGroup) a.findViewById(list)).getChildCount() > 0);
        // Taps the view with id row inside the first list child, as a user taps the first entry.
        AppDriver.tap(((android.view.ViewGroup) a.findViewById(list)).getChildAt(0), row);
    }

    @Test
    public void newDoctorSignsUpInTwoStepsWithUploadsThenLogsInByEmail() throws Exception {
        // The phone's system chooser, which the gallery pick opens.
        android.content.ComponentName chooser = new android.content.ComponentName("android", "com.android.internal.app.ChooserActivity");
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Registering the chooser component with a default ACTION_CHOOSER filter lets the chooser
        // intent resolve to an activity.
        shadowOf(pm).addActivityIfNotPresent(chooser);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(chooser, filter);

        Activity login = AppDriver.startApp();
        AppDriver.tap(login, words(R.string.label_doctor_login_link));
        Activity doctorLogin = AppDriver.next(login);
        AppDriver.tap(doctorLogin, words(R.string.label_sign_up_button));
        Activity step1 = AppDriver.next(doctorLogin);
        // Waits until the static languageList is filled before step one is typed in.
        AppDriver.waitUntil(() -> !DoctorSignUpActivity.languageList.isEmpty());
        String n = unique(), email = "nisha" + n + "@clinic.example";
        AppDriver.type(step1, R.id.firstNameField, "Nisha");
        AppDriver.type(step1, R.id.lastNameField, "Rao");
        AppDriver.tap(step1, R.id.dobToggleButton);
        AppDriver.type(step1, R.id.ageField, "41");
        AppDriver.tap(step1, R.id.femaleButton);
        AppDriver.type(step1, R.id.emailField, email);
        AppDriver.type(step1, R.id.passwordField, "Nisha@2024");
        AppDriver.type(step1, R.id.confirmPasswordField, "Nisha@2024");
        AppDriver.type(step1, R.id.qualificationField, "MBBS, MD");
        AppDriver.type(step1, R.id.phoneField, "8" + String.format("%09d", Long.parseLong(n)));
        AppDriver.tap(step1, R.id.submitButton);
        Activity step2 = AppDriver.next(step1);

        AppDriver.tap(step2, R.id.languagesText);
        choose(step2, p -> {
            firstRow(p, R.id.recyclerView, R.id.rowlayout);
            AppDriver.tap(p, R.id.done);
        });
        AppDriver.tap(step2, R.id.specialitiesText);
        choose(step2, p -> {
            firstRow(p, R.id.recycler_view, R.id.row_layout);
            AppDriver.tap(p, R.id.done_text);
        });
        AppDriver.tap(step2, R.id.hospitalText);
        choose(step2, hospitals -> {
            firstRow(hospitals, R.id.recyclerView, R.id.itemLayout);
            // Picking a hospital opens a nested locations picker, whose result goes back to the
            // hospitals screen before its done button is tapped.
            choose(hospitals, locations -> firstRow(locations, R.id.specialities_Recycler, R.id.speciality_item_layout));
            AppDriver.tap(hospitals, R.id.doneButton);
        });
        AppDriver.type(step2, R.id.registrationNumber, "MH-2024-5521");
        AppDriver.tap(step2, R.id.profileImageButton);
        pickAndUpload(step2, "portrait.png", R.id.profileImageList);
        AppDriver.tap(step2, R.id.certificateAddButton);
        // The certificate dialog's PDF option leads to the chooser, which is then answered with a
        // .pdf file.
        AppDriver.tap(on(ShadowDialog.getLatestDialog()), R.id.pdfOption);
        pickAndUpload(step2, "certificate.pdf", R.id.certificateList);
        AppDriver.tap(step2, R.id.portfolioAddButton);
        pickAndUpload(step2, "clinic.png", R.id.portfolioList);
        AppDriver.type(step2, R.id.skills, "Cardiology consults");
        AppDriver.type(step2, R.id.bioDescription, "Twelve years of practice in Pune.");
        AppDriver.tap(step2, R.id.submitButton);
        AppDriver.waitUntil(step2::isFinishing);
        assertEquals("Your profile has been submitted.", toastText());
        // Both sign-up steps are finishing, which leaves the doctor login screen on top for the
        // email login.
        assertTrue(step1.isFinishing());

        AppDriver.type(doctorLogin, R.id.email_field, email);
        AppDriver.type(doctorLogin, R.id.password_field, "Nisha@2024");
        AppDriver.tap(doctorLogin, R.id.login_button);
        assertEquals(DoctorMainActivity.class.getName(), waitForStart(doctorLogin));
        // The email typed at sign-up is the one SessionManager holds after logging in.
        assertEquals(email, util.SessionManager.getEmail());
    }
}
