/*
 * Runs patient and doctor flows through Robolectric against StubServer, starting from
 * UserMainActivity with a patient session stored before each test. explore builds ExploreActivity
 * from the intent the home screen started and keeps its controller in the static exploreScreen.
 * backTo uses that controller to pause and resume the explore screen after a filter screen closes,
 * so it works only after explore in the same test. choose delivers a picker's result code and
 * intent to the screen that started it, and nested pickers are handled by nesting choose calls.
 * Two tests change the default TimeZone, and tearDown puts back the zone captured when the test
 * instance was created.
 */
package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The patient's jobs, from the app's start with a stored patient session, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest {
    /**
     * JUnit creates a new instance for each test, so this holds the zone as it was before that
     * test began.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        // The patient session is user 101. The doctor test stores a doctor session after this one
        // before it starts the app.
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeShellOpensTheTabsAndTheProfileMenu() {
        Activity home = AppDriver.startApp();
        assertEquals(UserMainActivity.class, home.getClass());
        AppDriver.tap(home, "Messages");
        // The fragment shown is read from UserMainActivity's currentFragment field instead of from
        // the view tree.
        assertTrue(((UserMainActivity) home).currentFragment instanceof MessageFragment);
        AppDriver.tap(home, "Home");
        AppDriver.waitFor(home, "Explore");
        AppDriver.tap(home, "Profile");
        AppDriver.waitFor(home, "Invite friends");
        AppDriver.tap(home, "Edit profile");
        assertEquals(EditProfile.class, AppDriver.next(home).getClass());
    }

    @Test
    public void dashboardFillsClientAndPatientFromTheServer() {
        Activity home = AppDriver.startApp();
        AppDriver.waitFor(home, "<City Care Clinics>");
        AppDriver.waitFor(home, "<Asha Verma>");
        String text = AppDriver.text(home);
        for (String card : new String[] {"Booking", "Doctor list", "Explore", "Test reports", "ABHA"}) {
            assertTrue(card, text.contains(card));
        }
    }

    @Test
    public void searchFindsDoctorsOfASpecialityAndByName() {
        Activity explore = explore();
        AppDriver.waitFor(explore, "Cardiology");
        // "See all (1)" lists the single doctor of the speciality, so "Showing 1 doctors" is
        // expected.
        AppDriver.tap(explore, "See all (1)");
        AppDriver.waitFor(explore, "Dr.Ravi Kumar");
        AppDriver.waitFor(explore, "Showing 1 doctors");
        ((EditText) AppDriver.shown(explore.findViewById(R.id.search_input))).setText("Meera");
        // "Meera" matches no doctor in this list, while the lowercase "kumar" finds "Dr.Ravi
        // Kumar", which shows that the name match ignores case.
        AppDriver.waitFor(explore, "No doctors match your search");
        ((EditText) AppDriver.shown(explore.findViewById(R.id.search_input))).setText("kumar");
        AppDriver.waitFor(explore, "Dr.Ravi Kumar");
    }

    @Test
    public void filtersNarrowTheListBySpecialityLanguageGenderAndVideoVisit() {
        Activity explore = explore();
        AppDriver.tap(explore, "See all (1)");
        AppDriver.waitFor(explore, "Dr.Ravi Kumar");
        AppDriver.tap(explore, R.id.nav_search_button);
        Activity filter = AppDriver.next(explore);
        AppDriver.waitFor(filter, "General Medicine");
        AppDriver.tap(filter, "Speciality");
        // The speciality picker returns on a single tap, whereas the language picker needs "Done".
        choose(filter, sp -> AppDriver.tap(sp, "Cardiology"));
        AppDriver.tap(filter, "Language");
        choose(filter, lang -> {
            AppDriver.tap(lang, "தமிழ்");
            AppDriver.tap(lang, "Done");
        });
        AppDriver.waitFor(filter, "Cardiology");
        AppDriver.tap(filter, "Female");
        AppDriver.tap(filter, "Video visit");
        AppDriver.tap(filter, "Apply");
        backTo(filter);
        AppDriver.waitFor(explore, "Dr.Meera Iyer");
        AppDriver.waitFor(explore, "Showing 1 doctors");
        assertFalse(AppDriver.text(explore).contains("Ravi"));
        // The filter opens again with these choices; a male cardiologist speaking Tamil there is not.
        AppDriver.tap(explore, R.id.nav_search_button);
        Activity again = AppDriver.next(explore);
        AppDriver.waitFor(again, "தமிழ்");
        // Only the gender changes here, so the Tamil-speaking female cardiologist from before is
        // excluded.
        AppDriver.tap(again, "Male");
        AppDriver.tap(again, "Apply");
        backTo(again);
        AppDriver.waitFor(explore, "No doctors match your search");
        assertFalse(AppDriver.text(explore).contains("Meera"));
    }

    @Test
    public void aLikedDoctorIsListedUnderDoctorList() {
        Activity explore = explore();
        AppDriver.waitFor(explore, "Dr.Meera Iyer");
        AppDriver.tap(explore, "See all (1)");
        AppDriver.waitFor(explore, "Showing 1 doctors");
        // After the like, a fresh home is started, and its "Doctor list" must show only the liked
        // doctor.
        AppDriver.tap(explore, R.id.doctor_like_button);
        Activity home = AppDriver.startApp();
        AppDriver.tap(home, "Doctor list");
        Activity liked = AppDriver.next(home);
        AppDriver.waitFor(liked, "Ravi Kumar");
        assertFalse(AppDriver.text(liked).contains("Meera"));
    }

    @Test
    public void doctorProfileShowsBioReviewsLanguagesAndHospital() {
        Activity details = doctorProfile();
        String text = AppDriver.text(details);
        for (String s : new String[] {"Consultant physician who believes in listening first.", "MMC-2201", "Hindi",
                "Sunrise Multispeciality Hospital", "Very patient and thorough.", "Star Health", "Video visit"}) {
            assertTrue(s, text.contains(s));
        }
    }

    @Test
    public void insurancePlanFilterThenTheDoctorsHospitalProfile() {
        Activity explore = explore();
        AppDriver.tap(explore, "See all (1)");
        AppDriver.waitFor(explore, "Dr.Ravi Kumar");
        AppDriver.tap(explore, R.id.nav_search_button);
        Activity filter = AppDriver.next(explore);
        AppDriver.tap(filter, "Insurance");
        // The plan picker is opened from the insurance picker. Its result goes back to the
        // insurance picker before the insurance picker's result goes back to the filter.
        choose(filter, insurance -> {
            AppDriver.tap(insurance, "National Insurance");
            choose(insurance, plan -> AppDriver.tap(plan, "Mediclaim"));
        });
        AppDriver.waitFor(filter, "National Insurance");
        AppDriver.tap(filter, "Apply");
        backTo(filter);
        AppDriver.waitFor(explore, "Showing 1 doctors");
        AppDriver.tap(explore, "Dr.Ravi Kumar");
        Activity details = AppDriver.next(explore);
        AppDriver.tap(details, "Sunrise Multispeciality Hospital");
        Activity hospital = AppDriver.next(details);
        AppDriver.waitFor(hospital, "A 200-bed hospital with round-the-clock emergency care.");
        String text = AppDriver.text(hospital);
        for (String s : new String[] {"National Insurance", "Paediatrics", "Pune", "Mumbai"}) {
            assertTrue(s, text.contains(s));
        }
    }

    @Test
    public void doctorPicksAHospitalAndOneOfItsPlacesForTheProfile() throws Exception {
        // The doctor session is doctor 201, which logs in with an email.
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        AppDriver.tap(home, "Profile");
        AppDriver.tap(home, "Edit profile");
        DoctorEditProfile form = (DoctorEditProfile) AppDriver.next(home);
        AppDriver.waitFor(form, "Sunrise Multispeciality Hospital");
        AppDriver.tap(form, R.id.hospitalLayout);
        // A hospital is tapped, its places picker is answered with "Bengaluru", and then "Done"
        // returns both to the form.
        choose(form, hospitals -> {
            AppDriver.tap(hospitals, "Green Valley Heart Institute");
            choose(hospitals, places -> AppDriver.tap(places, "Bengaluru"));
            AppDriver.tap(hospitals, "Done");
        });
        AppDriver.waitFor(form, "Green Valley Heart Institute");
        AppDriver.waitFor(form, "Bengaluru");
    }

    @Test
    public void aPlacesRulesAndAmenitiesOpenOnTheirOwnPage() {
        AppDriver.startApp();
        // The guest entry is opened straight from the controller, with the patient session still
        // stored.
        Activity guest = AppDriver.openEntry("GuestMainActivity").get();
        AppDriver.tap(guest, "Lake View Room");
        Activity place = AppDriver.next(guest);
        AppDriver.waitFor(place, "Hosted by Dr. Meera Iyer");
        AppDriver.tap(place, R.id.rules);
        AppDriver.waitFor(AppDriver.next(place), "No smoking indoors.");
        AppDriver.tap(place, R.id.amenities_count);
        Activity amenities = AppDriver.next(place);
        AppDriver.waitFor(amenities, "Kitchen");
        // The amenities page must list "Kitchen" and must not list "Air conditioning".
        assertFalse(AppDriver.text(amenities).contains("Air conditioning"));
    }

    @Test
    public void bookingAVideoVisitListsItUnderUpcomingBookings() {
        // The phone's clock shows about 2 in the morning, so every slot of today lies ahead.
        int h = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // The offset makes the local hour 2. If the UTC hour is 20, 2 - 20 = -18 is below -12, so
        // 26 - 20 = +6 is used and 20 + 6 gives 2 on the next day. If the UTC hour is 5, -3 gives
        // 2 directly.
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(2 - h < -12 ? 26 - h : 2 - h)));
        // Today is formatted like the bookings row, for example with US month abbreviations, so
        // that ",18:00" appended to it matches the listed booking.
        String today = java.time.LocalDate.now(TimeZone.getDefault().toZoneId())
                .format(java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy", java.util.Locale.US));
        Activity details = doctorProfile();
        AppDriver.tap(details, "Video visit");
        Activity booking = AppDriver.next(details);
        AppDriver.waitFor(booking, "Buy now ₹577.5");
        AppDriver.tap(booking, "Buy now ₹577.5");
        // Buying before a slot is chosen must be refused with this toast.
        assertEquals("Please select a time slot", ShadowToast.getTextOfLatestToast());
        AppDriver.tap(booking, "18:00");
        AppDriver.tap(booking, booking.getString(R.string.label_select_illness));
        choose(booking, illness -> {
            AppDriver.tap(illness, "Cough");
            AppDriver.tap(illness, "Done");
        });
        AppDriver.waitFor(booking, "Cough");
        AppDriver.tap(booking, "Buy now ₹577.5");
        Activity done = AppDriver.next(booking);
        AppDriver.waitFor(done, "Your appointment has been booked");
        AppDriver.tap(done, "Home");
        // "Home" on the confirmation screen opens the bookings list, which must show the new
        // booking as "Pending".
        Activity bookings = AppDriver.next(done);
        AppDriver.waitFor(bookings, today + ",18:00");
        String text = AppDriver.text(bookings);
        assertTrue(text, text.contains("Dr.Ravi Kumar") && text.contains("Cough") && text.contains("Pending"));
    }

    /** On a phone whose zone is named "GMT" (London in winter), the booking screen opens with its price. */
    @Test
    public void theBookingScreenOpensOnAPhoneInGmt() {
        // The zone set here is the one named "GMT", not a numeric offset.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        Activity details = doctorProfile();
        AppDriver.tap(details, "Video visit");
        AppDriver.waitFor(AppDriver.next(details), "Buy now ₹577.5");
    }

    // ---- helpers ----

    private static ActivityController<? extends Activity> exploreScreen;

    static Activity explore() {
        Activity home = AppDriver.startApp();
        AppDriver.tap(home, "Explore");
        // Robolectric records started activities without running them, so ExploreActivity is built
        // from the recorded intent. setup takes it through create, start and resume.
        Intent intent = shadowOf(home).getNextStartedActivity();
        exploreScreen = Robolectric.buildActivity(ExploreActivity.class, intent).setup();
        AppDriver.idle();
        Activity explore = exploreScreen.get();
        AppDriver.waitFor(explore, "General Medicine");
        return explore;
    }

    /** Back on the explore screen once the screen it opened has closed. */
    static void backTo(Activity closed) {
        // The filter screen must have finished, and then the explore screen is paused and resumed,
        // as on a real return to it.
        assertTrue(closed.isFinishing());
        exploreScreen.pause().resume();
        AppDriver.idle();
    }

    /** Opens the picker that {@code a} started for a result, lets {@code use} work in it and hands its result back. */
    static void choose(Activity a, java.util.function.Consumer<Activity> use) {
        // The picker is the activity that a just started. After use acts on it, the picker's
        // result code and intent are delivered to a against the intent that a started for a
        // result.
        Activity picker = AppDriver.next(a);
        use.accept(picker);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.idle();
    }

    @Test
    public void patientReportsADoctorFromTheProfile() throws Exception {
        Activity details = doctorProfile();
        AppDriver.tap(details, "Report");
        Activity report = AppDriver.next(details);
        AppDriver.tap(report, "Suspected fraud");
        AppDriver.tap(report, R.id.submitLayout);
        AppDriver.waitUntil(report::isFinishing);
        // Submitting a reason must close the report screen and show this thanks toast.
        assertEquals("Thank you. Your report has been sent", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the only cardiologist's profile from explore and waits until the hospital name
     * appears.
     */
    static Activity doctorProfile() {
        Activity explore = explore();
        AppDriver.tap(explore, "See all (1)");
        AppDriver.tap(explore, "Dr.Ravi Kumar");
        Activity details = AppDriver.next(explore);
        AppDriver.waitFor(details, "Sunrise");
        return details;
    }

}
