package com.app.mobichikitsa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The doctor's jobs, each from the app's start with a stored doctor session. */
@RunWith(RobolectricTestRunner.class)
public class DoctorJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
    }

    @After
    public void tearDown() {
        // The app's process ends: answers still on their way reach no screen of the next test.
        MeetDocApplication.getInstance().getRequestQueue().cancelAll(request -> true);
        // The next test starts the stand-in again from its seed records.
        StubServer.stop();
    }

    /** The visible view whose text (or, for an empty field, hint) matches, or null. */
    static View find(View v, java.util.function.Predicate<String> text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // A field not filled in yet shows its hint.
        if (v instanceof TextView && text.test((((TextView) v).getText().length() == 0 && ((TextView) v).getHint() != null
                ? ((TextView) v).getHint() : ((TextView) v).getText()).toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The line of the screen's text that matches the pattern (a card's count), or fails. */
    static String line(Activity a, String regex) {
        // Waits a moment for the screen's answers to show it.
        try {
            AppDriver.waitUntil(() -> java.util.Arrays.stream(AppDriver.text(a).split("\n")).anyMatch(l -> l.matches(regex)));
        } catch (AssertionError e) {
            throw new AssertionError("no line " + regex + " in\n" + AppDriver.text(a));
        }
        for (String l : AppDriver.text(a).split("\n")) if (l.matches(regex)) return l;
        return null;
    }

    /**
     * Taps the bottom tab of this menu item, shown with its title. The main looper is not idled
     * after it, so the tab's own fragment can be seen before it hands over (the calendar tab does).
     */
    static void tab(Activity a, int item) {
        tab(a, R.id.bottom_navigation, item);
    }

    static void tab(Activity a, int bar, int item) {
        BottomNavigationView nav = a.findViewById(bar);
        AppDriver.shown(AppDriver.find(nav, nav.getMenu().findItem(item).getTitle().toString())).performClick();
    }

    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent() != null ? i.getComponent().getShortClassName().replaceFirst("^\\.", "") : i.getAction();
    }

    static DoctorMainActivity home() {
        Activity a = AppDriver.startApp();
        assertEquals(DoctorMainActivity.class, a.getClass());
        AppDriver.waitUntil(() -> AppDriver.text(a).matches("(?s).*\\d+ Reviews\n.*"));
        return (DoctorMainActivity) a;
    }

    @Test
    public void homeShellTabsAndMenu() {
        DoctorMainActivity home = home();
        assertTrue(home.currentFragment instanceof DashboardFragment2);
        // Without the overlay permission the permission dialog asks for it.
        assertTrue(home.permissionDialog.isAdded());
        home.permissionDialog.dismiss();
        tab(home, R.id.nav_calendar);
        assertTrue(home.currentFragment instanceof CalendarFragment);
        tab(home, R.id.nav_booking);
        assertTrue(home.currentFragment instanceof BookingFragment);
        tab(home, R.id.nav_messages);
        assertTrue(home.currentFragment instanceof DoctorMessageFragment);
        // His conversations are listed; the empty state and its button stay out of sight.
        AppDriver.waitUntil(() -> ((ViewGroup) home.findViewById(IdRes.messageList)).getChildCount() > 0);
        assertFalse(home.findViewById(IdRes.actionButton).isShown());
        tab(home, R.id.nav_home);
        AppDriver.waitUntil(() -> AppDriver.text(home).contains("Settings"));
        AppDriver.tap(home, "Settings");
        assertEquals("SettingsActivity", started(home));
        AppDriver.tap(home, "Edit profile");
        assertEquals("DoctorEditProfile", started(home));
        AppDriver.tap(home, "Reviews");
        assertEquals("ReviewListActivity", started(home));
        // Back from a tab returns to the dashboard; back on the dashboard asks before leaving.
        home.onBackPressed();
        assertTrue(home.currentFragment instanceof DashboardFragment2);
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(AppDriver.find(exit.getWindow().getDecorView(), home.getString(R.string.exit_message)));
    }

    @Test
    public void messagesTabLeftBeforeItsRequestFails() {
        DoctorMainActivity home = home();
        StubServer.stop();
        int failures = org.robolectric.shadows.ShadowLog.getLogsForTag("Login Error").size();
        // A slow network: the request goes out only once the user has left the tab.
        com.android.volley.RequestQueue queue = MeetDocApplication.getInstance().getRequestQueue();
        queue.stop();
        tab(home, R.id.nav_messages);
        home.onBackPressed();
        // The tab's fade-out ends and its fragment is gone when the request fails.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        queue.start();
        AppDriver.waitUntil(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("Login Error").size() > failures);
        assertTrue(home.currentFragment instanceof DashboardFragment2);
    }

    @Test
    public void dashboardCountsPanelsAndCards() {
        DoctorMainActivity home = home();
        String text = AppDriver.text(home);
        // Dr. Kumar's hospital is approved but his calendar is not set up yet.
        assertTrue(text, text.contains(home.getString(ResourceIds4.calendarPendingMessage)));
        AppDriver.tap(home, "Patient List");
        assertEquals("PatientListActivity", started(home));
        AppDriver.tap(home, line(home, "\\d+ Notifications"));
        assertEquals("AdminNotification", started(home));
        AppDriver.tap(home, "Scan QR Code");
        assertEquals("QRScanner", started(home));
        AppDriver.tap(home, line(home, "\\d+ Bookings"));
        assertTrue(home.currentFragment instanceof BookingFragment);
        home.onBackPressed();
        AppDriver.tap(home, ResourceIds2.calendarButton);
        assertEquals("CalendarSetting", started(home));
    }

    @Test
    public void unapprovedHospitalsCalendarOpensTheContactPane() throws Exception {
        // Dr. Deshmukh's hospital awaits approval.
        AppDriver.storeSession("doctor", "203", "anil.deshmukh@clinic.example", "Doctor@123");
        DoctorMainActivity home = home();
        // The dashboard's banner says so; its Calendar opens the contact pane in place of the settings list.
        AppDriver.waitFor(home, home.getString(ResourceIds4.approvalPendingMessage));
        AppDriver.tap(home, ResourceIds2.calendarButton);
        Activity pane = AppDriver.next(home);
        AppDriver.waitFor(pane, "support@mobichikitsa.example");
        assertFalse(pane.findViewById(R.id.profileOptionId).isShown());
        // The pane keeps its own title, and back goes to the settings list, not out of the screen.
        assertTrue(AppDriver.text(pane).contains(pane.getString(R.string.unapproveHospitalTitle)));
        AppDriver.tap(pane, R.id.backButtonId);
        assertTrue(pane.findViewById(R.id.profileOptionId).isShown() && !pane.isFinishing());
        // The calendar tab's Calendar opens it too.
        tab(home, R.id.nav_calendar);
        AppDriver.waitFor(home, home.getString(R.string.notApprovedMessage));
        AppDriver.tap(home, R.id.calendarButton);
        Activity again = AppDriver.next(home);
        AppDriver.waitFor(again, "support@mobichikitsa.example");
        assertFalse(again.findViewById(R.id.profileOptionId).isShown());
    }

    /** A form POST to the stand-in, as another of the app's users would send it; returns the answer. */
    static String post(String path, String form) throws Exception {
        return AppDriver.post(path, null, form);
    }

    /** Once the settings have loaded: instant booking and one 09:00-12:00 direct-visit slot. */
    static void addMorningSlot(CalendarSetting cs) {
        AppDriver.waitUntil(() -> AppDriver.text(cs).contains("INR"));
        AppDriver.tap(cs, cs.getString(R.string.doctor_calendar_instant));
        AppDriver.tap(cs, cs.getString(R.string.label_add_slot_button));
        pickTime(cs, IdRes.endTimeText, 12, 0);
        pickTime(cs, IdRes.fromTimeText, 9, 0);
        AppDriver.tap(cs, IdRes.directRadio);
    }

    static void pickTime(Activity a, int field, int hour, int minute) {
        AppDriver.tap(a, field);
        android.app.TimePickerDialog d = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        AppDriver.tap(d.getWindow().getDecorView(), android.R.id.button1);
    }

    @Test
    public void calendarSettingsSavedAndOfferedToPatients() throws Exception {
        DoctorMainActivity home = home();
        AppDriver.tap(home, ResourceIds2.calendarButton);
        CalendarSetting cs = (CalendarSetting) AppDriver.next(home);
        addMorningSlot(cs);
        AppDriver.tap(cs, IdRes.durationText);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) AppDriver.shown(picker.findViewById(IdRes.numberPicker))).setValue(3); // 60 minutes
        AppDriver.tap(picker.getWindow().getDecorView(), IdRes.pickerOkButton);
        AppDriver.tap(cs, cs.getString(R.string.doctor_calendar_sunday));
        AppDriver.tap(cs, IdRes.policyText);
        Intent pick = shadowOf(cs).getNextStartedActivity();
        PolicyList policies = Robolectric.buildActivity(PolicyList.class, pick).setup().get();
        AppDriver.waitUntil(() -> AppDriver.text(policies).contains("Strict"));
        AppDriver.tap(policies, "Flexible");
        assertTrue(policies.isFinishing());
        shadowOf(cs).receiveResult(pick, Activity.RESULT_OK, shadowOf(policies).getResultIntent());
        AppDriver.tap(cs, cs.getString(R.string.label_save_button));
        AppDriver.waitUntil(cs::isFinishing);
        // A patient booking Dr. Kumar is now offered hourly slots from 9 to 12, and none on Sundays.
        String monday = post("/japi/getSlot", "doctor_id=201&date=1767571200");
        assertTrue(monday, monday.contains("{\"start_time\":\"9:00\"".replace("9:00", "09:00")));
        assertTrue(monday, monday.contains("\"start_time\":\"11:00\",\"end_time\":\"12:00\""));
        assertFalse(monday, monday.contains("12:00\",\"end_time"));
        String sunday = post("/japi/getSlot", "doctor_id=201&date=1767484800");
        assertFalse(sunday, sunday.contains("start_time"));
    }

    /** A slot time whose minutes are below ten keeps their leading zero. */
    @Test
    public void slotTimesKeepTheZeroOfTheirMinutes() throws Exception {
        DoctorMainActivity home = home();
        AppDriver.tap(home, ResourceIds2.calendarButton);
        CalendarSetting cs = (CalendarSetting) AppDriver.next(home);
        addMorningSlot(cs);
        pickTime(cs, IdRes.fromTimeText, 9, 7);
        assertTrue(AppDriver.text(cs), AppDriver.text(cs).contains("9:07"));
    }

    @Test
    public void notificationSettingsSendOnlyTheUsersChanges() throws Exception {
        DoctorMainActivity home = home();
        tab(home, R.id.nav_home);
        AppDriver.waitUntil(() -> AppDriver.text(home).contains("Settings"));
        AppDriver.tap(home, "Settings");
        SettingsActivity settings = (SettingsActivity) AppDriver.next(home);
        AppDriver.tap(settings, R.id.notificationOptionId);
        NotificationActivity screen = (NotificationActivity) AppDriver.next(settings);
        AppDriver.waitUntil(() -> screen.contentLayout.getVisibility() == View.VISIBLE);
        assertTrue(screen.pushCheckBox.isChecked() && screen.messagesCheckBox.isChecked());
        assertTrue(screen.pendingSettings.isEmpty());
        AppDriver.tap(screen, R.id.checkBoxNewMessages);
        screen.onBackPressed();
        String token = new org.json.JSONObject(post("/japi/authenticate",
                "username=ravi.kumar%40clinic.example&password=Doctor%40123")).getString("jwt");
        AppDriver.waitUntil(() -> {
            try {
                return getSettings(token).contains("\"notification_messages\":\"disable\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(getSettings(token).contains("\"push_notification\":\"enable\""));
    }

    @Test
    public void notificationsListAndOpenTheirScreen() {
        DoctorMainActivity home = home();
        AppDriver.tap(home, line(home, "\\d+ Notifications"));
        Activity list = AppDriver.next(home);
        // Dr. Kumar's reviews are notifications that open his reviews.
        View[] review = {null};
        AppDriver.waitUntil(() -> (review[0] = find(list.findViewById(R.id.notification_list), s -> s.startsWith("Asha Verma wrote a review"))) != null);
        // The message holds links (its names), so the row is tapped beside them.
        AppDriver.tap((View) review[0].getParent(), R.id.row_layout);
        assertEquals("ReviewListActivity", started(list));
        // The list's other requests are dropped with the screen, so none answers into the next test.
        MeetDocApplication.getInstance().getRequestQueue().cancelAll((com.android.volley.RequestQueue.RequestFilter) r -> true);
    }

    static String getSettings(String token) throws Exception {
        return AppDriver.post("/japi/getSettings", token, "user_id=201");
    }

    /** The queue row of a token (the row holding its "Token No" line). */
    static ViewGroup row(PatientListActivity q, String token) {
        View v = AppDriver.find(q.recyclerView, "Token No : " + token);
        return v == null ? null : (ViewGroup) v.getParent();
    }

    /** Waits until the token's row shows the status, pulling the list down to refresh now and then, as a user would. */
    static void awaitStatus(PatientListActivity q, String token, String status) {
        int[] polls = {0};
        AppDriver.waitUntil(() -> {
            ViewGroup r = row(q, token);
            if (r != null && AppDriver.find(r, status) != null) return true;
            if (++polls[0] % 25 == 0) q.onRefresh();
            return false;
        });
    }

    @Test
    public void opdQueueCallSkipCompleteAndRecallTokens() {
        DoctorMainActivity home = home();
        AppDriver.tap(home, "Patient List");
        PatientListActivity q = (PatientListActivity) AppDriver.next(home);
        // The first of the hospital's PMS services is chosen: its two waiting tokens, not the paediatric one.
        AppDriver.waitUntil(() -> row(q, "G002") != null);
        assertNull(row(q, "P001"));
        assertEquals("[General OPD, Paediatrics OPD, All]", q.pmsServices.toString());
        assertTrue(AppDriver.text(q).contains("Asha Verma\nOPD No : OPD-2401"));
        // The PMS calls the next waiting token; the doctor skips it, calls the next, completes that and recalls the first.
        AppDriver.tap(q, "Call next token");
        awaitStatus(q, "G001", "called");
        AppDriver.tap(row(q, "G001"), "Skip");
        awaitStatus(q, "G001", "skip");
        AppDriver.tap(q, "Call next token");
        awaitStatus(q, "G002", "called");
        AppDriver.tap(row(q, "G002"), "Complete");
        awaitStatus(q, "G002", "complete");
        AppDriver.tap(row(q, "G001"), "Call again");
        awaitStatus(q, "G001", "called");
        // Nobody is left waiting in this service.
        AppDriver.tap(q, "Call next token");
        AppDriver.waitUntil(() -> "Response: Error: no token is waiting".equals(
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Searching by name, and all services.
        AppDriver.shown(q.searchEditText);
        q.searchEditText.setText("Rohan");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        AppDriver.waitUntil(() -> row(q, "G001") == null && row(q, "G002") != null);
        ((android.widget.Spinner) AppDriver.shown(q.serviceSpinner)).setSelection(2);
        AppDriver.waitUntil(() -> row(q, "P001") != null && row(q, "G002") != null);
        assertNull(row(q, "G001"));
    }

    /** A gallery's photos, as a picker hands them back: content URIs of PNG images. */
    public static class Photos extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(android.net.Uri uri) { return "image/png"; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A picked file: a content URI whose bytes the app reads. */
    static android.net.Uri picked(String name, byte[] bytes) {
        android.net.Uri uri = android.net.Uri.parse("content://doctor.photos/" + name);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(bytes));
        return uri;
    }

    static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Adds one file through UploadActivity, opened by the form's link with this text: its add card,
     * the file type when it asks, the file as the phone's picker hands it back; then Done.
     */
    static void upload(DoctorEditProfile form, String link, String type, android.net.Uri file, List<?> list) {
        AppDriver.tap(form, link);
        choose(form, up -> {
            AppDriver.tap(up, up.getString(R.string.doctor_upload_add));
            if (type != null) AppDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
            shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
            AppDriver.waitUntil(() -> list.size() == 1);
            AppDriver.tap(up, up.getString(R.string.label_done_button));
        });
    }

    /** The phone's system chooser, which the gallery and file picks open. */
    static void systemChooser() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ComponentName chooser = new android.content.ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
    }

    static DoctorEditProfile editProfile(DoctorMainActivity home) {
        tab(home, R.id.nav_home);
        AppDriver.waitUntil(() -> AppDriver.text(home).contains("Edit profile"));
        AppDriver.tap(home, "Edit profile");
        DoctorEditProfile form = (DoctorEditProfile) AppDriver.next(home);
        AppDriver.waitUntil(() -> form.mainLayout.getVisibility() == View.VISIBLE);
        return form;
    }

    @Test
    public void editProfileWithCertificatePortfolioAndHospital() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(Photos.class, "doctor.photos");
        systemChooser();
        DoctorMainActivity home = home();
        DoctorEditProfile form = editProfile(home);
        String text = AppDriver.text(form);
        assertTrue(text, text.contains("Ravi\nKumar") && text.contains("MBBS, MD (General Medicine)")
                && text.contains("General Medicine, Paediatrics") && text.contains("Sunrise Multispeciality Hospital\nPune"));
        // Dr. Kumar has no certificate yet: the form asks for one before it saves.
        String save = form.getString(R.string.label_save_button);
        AppDriver.tap(form, save);
        assertEquals(form.getString(R.string.empty_certification), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        upload(form, form.getString(R.string.doctor_edit_certificates), form.getString(R.string.label_upload_pdf_option),
                picked("licence.pdf", "%PDF-1.4 licence".getBytes()), DoctorEditProfile.certificationList);
        upload(form, form.getString(R.string.doctor_edit_portfolio), null, picked("clinic.png", png()), DoctorEditProfile.portfolioImageList);
        assertEquals("1", form.certificationCountText.getText().toString());
        // He moves to the heart institute in Bengaluru through the hospital list.
        AppDriver.tap(form, form.getString(R.string.doctor_edit_hospital));
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(HospitalListActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("hospital", "Green Valley Heart Institute")
                .putExtra("hospital_id", "2").putExtra("location_id", "21").putExtra("name", "Bengaluru"));
        AppDriver.shown(form.qualificationEdit);
        form.qualificationEdit.setText("MBBS, MD, DNB");
        // He adds Tamil to the languages he speaks; English and Hindi stay.
        AppDriver.tap(form, form.getString(R.string.doctor_edit_languages));
        choose(form, lang -> {
            AppDriver.tap(lang, "தமிழ்");
            AppDriver.tap(lang, "Done");
        });
        AppDriver.tap(form, save);
        AppDriver.waitUntil(form::isFinishing);
        DoctorEditProfile again = editProfile(home);
        text = AppDriver.text(again);
        assertTrue(text, text.contains("MBBS, MD, DNB") && text.contains("Green Valley Heart Institute\nBengaluru"));
        assertEquals("English, हिन्दी, தமிழ்", again.languageText.getText().toString());
        assertEquals("1", again.portfolioCountText.getText().toString());
    }

    /** Starts the picker screen {@code from} asked for, lets the user act on it and hands its answer back. */
    static void choose(Activity from, java.util.function.Consumer<Activity> act) {
        Activity picker = AppDriver.next(from);
        act.accept(picker);
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.idle();
    }

    @Test
    public void addHospitalWithLogoThenPickItForTheProfile() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(Photos.class, "doctor.photos");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        systemChooser();

        DoctorEditProfile form = editProfile(home());
        AppDriver.tap(form, form.getString(R.string.doctor_edit_hospital));
        HospitalListActivity list = (HospitalListActivity) AppDriver.next(form);
        AppDriver.waitFor(list, "Green Valley Heart Institute");
        AppDriver.tap(list, "Add hospital");
        AddHospital add = (AddHospital) AppDriver.next(list);
        AppDriver.shown(add.nameInput);
        add.nameInput.setText("Lotus Eye Care");
        AppDriver.shown(add.descriptionInput);
        add.descriptionInput.setText("Eye hospital with day-care cataract surgery.");
        AppDriver.tap(add, "Select location");
        choose(add, places -> {
            ((android.widget.EditText) AppDriver.shown(places.findViewById(R.id.search_input))).setText("Goa");
            AppDriver.tap(places, "Goa, Goa, India");
            AppDriver.waitUntil(places::isFinishing);
        });
        AppDriver.tap(add, "Select speciality");
        choose(add, sp -> {
            AppDriver.waitFor(sp, "Cardiology");
            AppDriver.tap(sp, "Dermatology");
            AppDriver.tap(sp, "Orthopaedics");
            AppDriver.tap(sp, "Done");
        });
        AppDriver.tap(add, "Select insurance");
        choose(add, ins -> {
            AppDriver.waitUntil(() -> ((ViewGroup) ins.findViewById(IdRes.recyclerView)).getChildCount() > 0);
            AppDriver.tap(((ViewGroup) ins.findViewById(IdRes.recyclerView)).getChildAt(0), IdRes.insuranceRow);
            AppDriver.tap(ins, "Done");
        });
        assertTrue(AppDriver.text(add).contains("Goa, Goa, India\nDermatology, Orthopaedics\nStar Health"));
        // The form wants its logo before it is sent.
        AppDriver.tap(add, "Submit");
        assertEquals(add.getString(R.string.upload_logo), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppDriver.tap(add, "Upload logo");
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked("lotus.png", png())));
        AppDriver.waitUntil(() -> add.images.size() == 1);
        AppDriver.tap(add, "Submit");
        AppDriver.waitUntil(add::isFinishing);
        // The new hospital goes back through the list to the profile form.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(list.isFinishing());
        shadowOf(form).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(AppDriver.text(form).contains("Lotus Eye Care\nGoa, Goa, India"));
        // Other doctors now find it in the hospital list, with its specialities.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        AppDriver.tap(form, form.getString(R.string.doctor_edit_hospital));
        HospitalListActivity again = (HospitalListActivity) AppDriver.next(form);
        AppDriver.waitFor(again, "Lotus Eye Care");
        String id = form.hospitalId;
        assertTrue(post("/japi/getspecialitylist", "illness_id=0&hospital_id=" + id).matches("(?s).*Dermatology.*Orthopaedics.*"));
    }

    @Test
    public void specialityAndLanguagePickers() {
        DoctorEditProfile form = editProfile(home());
        // Dr. Kumar speaks English and Hindi; he adds Tamil and drops Hindi.
        AppDriver.tap(form, form.getString(R.string.doctor_edit_languages));
        choose(form, lang -> {
            AppDriver.tap(lang, "தமிழ்");
            AppDriver.tap(lang, "हिन्दी");
            AppDriver.tap(lang, "Done");
        });
        assertEquals("English, தமிழ்", form.languageText.getText().toString());
        // He finds cardiology by searching and adds it to his specialities.
        AppDriver.tap(form, form.getString(R.string.doctor_edit_specialities));
        choose(form, sp -> {
            AppDriver.waitFor(sp, "Orthopaedics");
            ((android.widget.EditText) AppDriver.shown(sp.findViewById(R.id.search_edit))).setText("CARD");
            AppDriver.idle();
            assertFalse(AppDriver.text(sp).contains("Orthopaedics"));
            AppDriver.tap(sp, "Cardiology");
            AppDriver.tap(sp, "Done");
        });
        assertEquals("General Medicine, Paediatrics, Cardiology", form.specialityText.getText().toString());
    }

    @Test
    public void listingDatesGetAPriceNoLowerThanTheBasePrice() throws Exception {
        // Dr. Iyer also lets rooms; her host home is the app's host entry.
        AppDriver.storeSession("doctor", "202", "meera.iyer@clinic.example", "Doctor@123");
        AppDriver.startApp();
        Activity host = AppDriver.openEntry("HostMainActivity").get();
        tab(host, IdRes.bottomNav, IdRes.calendarNavItem);
        AppDriver.waitFor(host, "Sea Breeze Flat");
        AppDriver.tap(host, "Sea Breeze Flat");
        calendar.CalendarDialogFragment days = (calendar.CalendarDialogFragment) ((androidx.fragment.app.FragmentActivity) host)
                .getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        AppDriver.shown(days.getNextArrow()).performClick();
        AppDriver.idle();
        AppDriver.tap(days.getDialog().getWindow().getDecorView(), "10");
        AppDriver.tap(days.getDialog().getWindow().getDecorView(), "11");
        AppDriver.shown(days.getSubmitButton()).performClick();
        AppDriver.idle();
        CalendarStatusActivity status = (CalendarStatusActivity) AppDriver.next(host);
        AppDriver.waitUntil(() -> status.basePrice == 100); // INR's base price
        assertEquals("2 " + status.getString(R.string.dates), status.listingTitleView.getText().toString());
        AppDriver.shown(status.priceInput);
        status.priceInput.setText("50");
        AppDriver.tap(status, status.getString(R.string.doctor_status_save));
        assertEquals(status.getString(R.string.price) + " " + status.getString(R.string.below_base_price),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        status.priceInput.setText("2500");
        AppDriver.shown(status.noteInput);
        status.noteInput.setText("Festival week");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        AppDriver.tap(status, status.getString(R.string.doctor_status_save));
        AppDriver.waitUntil(status::isFinishing);
        org.json.JSONArray mine = new org.json.JSONObject(post("/japi/php/calendar", "user_id=202")).getJSONArray("result");
        for (int i = 0; i < mine.length(); i++) {
            if (!mine.getJSONObject(i).getString("list_name").equals("Sea Breeze Flat")) continue;
            org.json.JSONArray set = new org.json.JSONArray(mine.getJSONObject(i).getString("calendar"));
            assertEquals(2, set.length());
            assertEquals("Available", set.getJSONObject(0).getString("availability_status"));
            assertEquals("2500", set.getJSONObject(1).getString("price"));
        }
    }

    /** A form POST with Dr. Kumar's own login, as his other phone would send it. */
    static String postAsDoctor(String path, String form) throws Exception {
        String token = new org.json.JSONObject(post("/japi/authenticate",
                "username=ravi.kumar%40clinic.example&password=Doctor%40123")).getString("jwt");
        return AppDriver.post(path, token, form);
    }

    /** A sideways drag over the month, which turns to the next month. */
    static void swipeLeft(View grid) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 300}, {android.view.MotionEvent.ACTION_MOVE, 150},
                {android.view.MotionEvent.ACTION_UP, 20}}) {
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, step[0], step[1], 60, 0));
        }
        AppDriver.idle();
    }

    /** The doctor's calendar tab once its settings are drawn; returns the month grid. */
    static ViewGroup calendarTab(DoctorMainActivity home) {
        tab(home, R.id.nav_calendar);
        CalendarFragment tab = (CalendarFragment) home.currentFragment;
        AppDriver.waitUntil(() -> home.currentFragment instanceof com.roomorama.caldroid.CaldroidFragment && !tab.holidayDates.isEmpty());
        return (ViewGroup) ((com.roomorama.caldroid.CaldroidFragment) home.currentFragment).getCalendarContainer().getChildAt(4);
    }

    static TextView day(ViewGroup grid, java.util.Calendar c) {
        return (TextView) AppDriver.find(grid, String.valueOf(c.get(java.util.Calendar.DAY_OF_MONTH)));
    }

    @Test
    public void availabilityCalendarShowsHolidaysAndBookingsAndTakesOffDays() throws Exception {
        // Dr. Kumar set his calendar up earlier: mornings, Sundays off.
        postAsDoctor("/japi/setcalendarsetting", "user_id=201&offdate_flag=false&booking_type=instant&duration=30&fee=500"
                + "&slots=" + java.net.URLEncoder.encode("[{\"slot_fromtime\":\"09:00\",\"slot_totime\":\"12:00\",\"type\":\"directvisit\"}]", "UTF-8")
                + "&holidays=" + java.net.URLEncoder.encode("[\"Sunday\"]", "UTF-8") + "&policy_id=1&timezone=Asia%2FKolkata&offdate=");
        DoctorMainActivity home = home();
        ViewGroup grid = calendarTab(home);
        // Asha's visit in three days is marked booked, in this month or the next.
        java.util.Calendar booked = java.util.Calendar.getInstance();
        booked.add(java.util.Calendar.DAY_OF_MONTH, 3);
        boolean bookedNextMonth = booked.get(java.util.Calendar.MONTH) != java.util.Calendar.getInstance().get(java.util.Calendar.MONTH);
        boolean shown = booked.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SUNDAY; // a holiday shows as one
        if (shown && !bookedNextMonth) assertEquals(home.getColor(R.color.colorSelected), day(grid, booked).getCurrentTextColor());
        swipeLeft(grid);
        if (shown && bookedNextMonth) assertEquals(home.getColor(R.color.colorSelected), day(grid, booked).getCurrentTextColor());
        // Next month's Sundays are holidays; he takes its second Monday and Tuesday off.
        java.util.Calendar sunday = java.util.Calendar.getInstance();
        sunday.add(java.util.Calendar.MONTH, 1);
        sunday.set(java.util.Calendar.DAY_OF_MONTH, 1);
        while (sunday.get(java.util.Calendar.DAY_OF_WEEK) != java.util.Calendar.SUNDAY) sunday.add(java.util.Calendar.DAY_OF_MONTH, 1);
        assertFalse(day(grid, sunday).isEnabled());
        assertEquals(home.getColor(R.color.colorHoliday), day(grid, sunday).getCurrentTextColor());
        java.util.Calendar monday = (java.util.Calendar) sunday.clone(), tuesday = (java.util.Calendar) sunday.clone();
        monday.add(java.util.Calendar.DAY_OF_MONTH, 8);
        tuesday.add(java.util.Calendar.DAY_OF_MONTH, 9);
        AppDriver.shown(day(grid, monday)).performClick();
        AppDriver.shown(day(grid, tuesday)).performClick();
        AppDriver.tap(home, "Select");
        CalendarSetting offDays = (CalendarSetting) AppDriver.next(home);
        assertEquals(2, offDays.getIntent().getStringArrayListExtra("selectedDates").size());
        AppDriver.waitUntil(() -> !offDays.loadedSettings.isEmpty());
        AppDriver.tap(offDays, offDays.getString(R.string.doctor_calendar_off_yes));
        AppDriver.waitUntil(offDays::isFinishing);
        // Patients are offered no slots those days; back on the calendar they show as off days.
        long mondaySec = java.time.LocalDate.of(monday.get(java.util.Calendar.YEAR), monday.get(java.util.Calendar.MONTH) + 1,
                monday.get(java.util.Calendar.DAY_OF_MONTH)).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond();
        assertFalse(post("/japi/getSlot", "doctor_id=201&date=" + mondaySec).contains("start_time"));
        assertTrue(post("/japi/getSlot", "doctor_id=201&date=" + (mondaySec + 7 * 86_400)).contains("start_time"));
        tab(home, R.id.nav_dashboard);
        ViewGroup again = calendarTab(home);
        swipeLeft(again);
        assertEquals(home.getColor(R.color.colorOffDate), day(again, monday).getCurrentTextColor());
        assertEquals(home.getColor(R.color.colorOffDate), day(again, tuesday).getCurrentTextColor());
    }

    /** The off-day screen the calendar's "Select" opens for these dates, answered yes (take off) or no (make available). */
    static boolean offDays(java.util.List<String> off, java.util.List<String> selected, boolean takeOff) {
        CalendarSetting screen = org.robolectric.Robolectric.buildActivity(CalendarSetting.class, new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), CalendarSetting.class).putExtra("type", "dayoff")
                .putStringArrayListExtra("offdates", new java.util.ArrayList<>(off))
                .putStringArrayListExtra("selectedDates", new java.util.ArrayList<>(selected))).setup().get();
        AppDriver.waitUntil(() -> !screen.loadedSettings.isEmpty());
        AppDriver.tap(screen, screen.getString(takeOff ? R.string.doctor_calendar_off_yes : R.string.doctor_calendar_off_no));
        Dialog asked = ShadowDialog.getLatestDialog();
        // A booked day: the doctor is asked before it is taken off.
        boolean ask = asked.isShowing() && AppDriver.find(asked.getWindow().getDecorView(), screen.getString(StringRes.bookedDatesConflict)) != null;
        if (ask) AppDriver.tap(asked.getWindow().getDecorView(), android.R.id.button1);
        AppDriver.waitUntil(screen::isFinishing);
        return ask;
    }

    static String offDates() throws Exception {
        return new org.json.JSONObject(postAsDoctor("/japi/getcalendarsetting", "user_id=201")).getJSONObject("result").getString("offdate");
    }

    @Test
    public void feeMinimumFollowsTheCurrencyAndOffDaysToggle() throws Exception {
        home();
        org.robolectric.android.controller.ActivityController<CalendarSetting> screen = org.robolectric.Robolectric.buildActivity(
                CalendarSetting.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CalendarSetting.class)
                        .putExtra("type", "")).setup();
        CalendarSetting cs = screen.get();
        addMorningSlot(cs);
        // In rupees the least fee is 0.50; a fee of 1 passes on to the next check (the duration).
        String save = cs.getString(R.string.label_save_button);
        AppDriver.shown(cs.amountEdit);
        cs.amountEdit.setText("0.25");
        AppDriver.tap(cs, save);
        assertEquals(cs.getString(StringRes.amountBelowMinimum), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        cs.amountEdit.setText("1");
        AppDriver.tap(cs, save);
        assertEquals(cs.getString(StringRes.selectDuration), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // In dirhams it is 2.
        AppDriver.tap(cs, IdRes.currencyText);
        Activity currencies = AppDriver.next(cs);
        AppDriver.waitFor(currencies, "UAE Dirham (AED)");
        AppDriver.tap(currencies, "UAE Dirham (AED)");
        AppDriver.waitUntil(currencies::isFinishing);
        screen.pause().resume();
        assertEquals("AED", cs.currencyText.getText().toString());
        AppDriver.tap(cs, save);
        assertEquals(cs.getString(StringRes.amountBelowMinimum), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Off days: "yes" adds the picked days to the off days, "no" gives them back; a booked day is asked about first.
        postAsDoctor("/japi/setcalendarsetting", "user_id=201&offdate_flag=false&booking_type=instant&duration=30&fee=500&policy_id=1"
                + "&slots=" + java.net.URLEncoder.encode("[{\"slot_fromtime\":\"09:00\",\"slot_totime\":\"12:00\",\"type\":\"directvisit\"}]", "UTF-8")
                + "&holidays=%5B%5D&timezone=Asia%2FKolkata&offdate=");
        String a = "4102444800", b = "4102531200";
        String booked = new org.json.JSONArray(new org.json.JSONObject(postAsDoctor("/japi/getcalendarsetting", "user_id=201"))
                .getJSONObject("result").getString("booked_dates")).getString(0);
        assertFalse(offDays(java.util.List.of(), java.util.List.of(a, b), true));
        assertEquals("[" + a + "," + b + "]", offDates());
        assertFalse(offDays(java.util.List.of(a, b), java.util.List.of(b), false));
        assertEquals("[" + a + "]", offDates());
        assertTrue(offDays(java.util.List.of(a), java.util.List.of(a, booked), true));
        assertEquals("[" + a + "," + booked + "]", offDates());
    }

    @Test
    public void queueActionsFollowTheTokenStatusAndPmsRefusalsChangeNothing() {
        DoctorMainActivity home = home();
        // The doctor has the queue open at his desk and on a tablet.
        AppDriver.tap(home, "Patient List");
        PatientListActivity desk = (PatientListActivity) AppDriver.next(home);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        AppDriver.tap(home, "Patient List");
        PatientListActivity tablet = (PatientListActivity) AppDriver.next(home);
        AppDriver.waitUntil(() -> row(desk, "G001") != null && row(tablet, "G001") != null);
        // A waiting token offers no action; a called one can be skipped or completed; a skipped one called again.
        for (String action : new String[] {"Skip", "Complete", "Call again"}) assertNull(AppDriver.find(row(desk, "G001"), action));
        AppDriver.tap(desk, "Call next token");
        awaitStatus(desk, "G001", "called");
        assertNotNull(AppDriver.find(row(desk, "G001"), "Complete"));
        assertNull(AppDriver.find(row(desk, "G001"), "Call again"));
        awaitStatus(tablet, "G001", "called");
        AppDriver.tap(row(desk, "G001"), "Complete");
        awaitStatus(desk, "G001", "complete");
        for (String action : new String[] {"Skip", "Complete", "Call again"}) assertNull(AppDriver.find(row(desk, "G001"), action));
        // The tablet still shows it called: the PMS refuses its skip, and the visit stays complete.
        AppDriver.tap(row(tablet, "G001"), "Skip");
        AppDriver.waitUntil(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                .equals("Response: Error: token G001 is complete"));
        tablet.onRefresh();
        awaitStatus(tablet, "G001", "complete");
    }
}
