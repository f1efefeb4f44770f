package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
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
        tap(home, "Messages");
        assertTrue(((UserMainActivity) home).currentFragment instanceof MessageFragment);
        tap(home, "Home");
        AppDriver.waitFor(home, "Explore");
        tap(home, "Profile");
        AppDriver.waitFor(home, "Invite friends");
        tap(home, "Edit profile");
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
        tap(explore, "See all (1)");
        AppDriver.waitFor(explore, "Dr.Ravi Kumar");
        AppDriver.waitFor(explore, "Showing 1 doctors");
        ((EditText) explore.findViewById(R.id.search_input)).setText("Meera");
        AppDriver.waitFor(explore, "No doctors match your search");
        ((EditText) explore.findViewById(R.id.search_input)).setText("kumar");
        AppDriver.waitFor(explore, "Dr.Ravi Kumar");
    }

    @Test
    public void filtersNarrowTheListBySpecialityLanguageGenderAndVideoVisit() {
        Activity explore = explore();
        tap(explore, "See all (1)");
        AppDriver.waitFor(explore, "Dr.Ravi Kumar");
        explore.findViewById(R.id.nav_search_button).performClick();
        Activity filter = AppDriver.next(explore);
        AppDriver.waitFor(filter, "General Medicine");
        tap(filter, "Speciality");
        choose(filter, sp -> tap(sp, "Cardiology"));
        tap(filter, "Language");
        choose(filter, lang -> {
            tap(lang, "தமிழ்");
            tap(lang, "Done");
        });
        AppDriver.waitFor(filter, "Cardiology");
        tap(filter, "Female");
        tap(filter, "Video visit");
        tap(filter, "Apply");
        backTo(filter);
        AppDriver.waitFor(explore, "Dr.Meera Iyer");
        AppDriver.waitFor(explore, "Showing 1 doctors");
        assertFalse(AppDriver.text(explore).contains("Ravi"));
        // The filter opens again with these choices; a male cardiologist speaking Tamil there is not.
        explore.findViewById(R.id.nav_search_button).performClick();
        Activity again = AppDriver.next(explore);
        AppDriver.waitFor(again, "தமிழ்");
        tap(again, "Male");
        tap(again, "Apply");
        backTo(again);
        AppDriver.waitFor(explore, "No doctors match your search");
        assertFalse(AppDriver.text(explore).contains("Meera"));
    }

    @Test
    public void aLikedDoctorIsListedUnderDoctorList() {
        Activity explore = explore();
        AppDriver.waitFor(explore, "Dr.Meera Iyer");
        tap(explore, "See all (1)");
        AppDriver.waitFor(explore, "Showing 1 doctors");
        explore.findViewById(R.id.doctor_like_button).performClick();
        Activity home = AppDriver.startApp();
        tap(home, "Doctor list");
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
        tap(explore, "See all (1)");
        AppDriver.waitFor(explore, "Dr.Ravi Kumar");
        explore.findViewById(R.id.nav_search_button).performClick();
        Activity filter = AppDriver.next(explore);
        tap(filter, "Insurance");
        choose(filter, insurance -> {
            tap(insurance, "National Insurance");
            choose(insurance, plan -> tap(plan, "Mediclaim"));
        });
        AppDriver.waitFor(filter, "National Insurance");
        tap(filter, "Apply");
        backTo(filter);
        AppDriver.waitFor(explore, "Showing 1 doctors");
        tap(explore, "Dr.Ravi Kumar");
        Activity details = AppDriver.next(explore);
        tap(details, "Sunrise Multispeciality Hospital");
        Activity hospital = AppDriver.next(details);
        AppDriver.waitFor(hospital, "A 200-bed hospital with round-the-clock emergency care.");
        String text = AppDriver.text(hospital);
        for (String s : new String[] {"National Insurance", "Paediatrics", "Pune", "Mumbai"}) {
            assertTrue(s, text.contains(s));
        }
    }

    @Test
    public void doctorPicksAHospitalAndOneOfItsPlacesForTheProfile() throws Exception {
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottom_navigation))
                .setSelectedItemId(R.id.nav_home);
        tap(home, "Edit profile");
        DoctorEditProfile form = (DoctorEditProfile) AppDriver.next(home);
        AppDriver.waitFor(form, "Sunrise Multispeciality Hospital");
        form.hospitalLayout.performClick();
        choose(form, hospitals -> {
            tap(hospitals, "Green Valley Heart Institute");
            choose(hospitals, places -> tap(places, "Bengaluru"));
            tap(hospitals, "Done");
        });
        AppDriver.waitFor(form, "Green Valley Heart Institute");
        AppDriver.waitFor(form, "Bengaluru");
    }

    @Test
    public void aPlacesRulesAndAmenitiesOpenOnTheirOwnPage() {
        AppDriver.startApp();
        Activity guest = AppDriver.openEntry("GuestMainActivity").get();
        tap(guest, "Lake View Room");
        Activity place = AppDriver.next(guest);
        AppDriver.waitFor(place, "Hosted by Dr. Meera Iyer");
        place.findViewById(R.id.rules).performClick();
        AppDriver.waitFor(AppDriver.next(place), "No smoking indoors.");
        place.findViewById(R.id.amenities_count).performClick();
        Activity amenities = AppDriver.next(place);
        AppDriver.waitFor(amenities, "Kitchen");
        assertFalse(AppDriver.text(amenities).contains("Air conditioning"));
    }

    @Test
    public void bookingAVideoVisitListsItUnderUpcomingBookings() {
        // The phone's clock shows about 2 in the morning, so every slot of today lies ahead.
        int h = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(2 - h < -12 ? 26 - h : 2 - h)));
        String today = java.time.LocalDate.now(TimeZone.getDefault().toZoneId())
                .format(java.time.format.DateTimeFormatter.ofPattern("dd-MMM-yyyy", java.util.Locale.US));
        Activity details = doctorProfile();
        tap(details, "Video visit");
        Activity booking = AppDriver.next(details);
        AppDriver.waitFor(booking, "Buy now ₹577.5");
        tap(booking, "Buy now");
        assertEquals("Please select a time slot", ShadowToast.getTextOfLatestToast());
        tap(booking, "18:00");
        booking.findViewById(R.id.appointment_illness_layout).performClick();
        choose(booking, illness -> {
            tap(illness, "Cough");
            tap(illness, "Done");
        });
        AppDriver.waitFor(booking, "Cough");
        tap(booking, "Buy now");
        Activity done = nextWhen(booking);
        AppDriver.waitFor(done, "Your appointment has been booked");
        tap(done, "Home");
        Activity bookings = AppDriver.next(done);
        AppDriver.waitFor(bookings, today + ",18:00");
        String text = AppDriver.text(bookings);
        assertTrue(text, text.contains("Dr.Ravi Kumar") && text.contains("Cough") && text.contains("Pending"));
    }

    // ---- helpers ----

    private static ActivityController<? extends Activity> exploreScreen;

    static Activity explore() {
        Activity home = AppDriver.startApp();
        tap(home, "Explore");
        Intent intent = shadowOf(home).getNextStartedActivity();
        exploreScreen = Robolectric.buildActivity(ExploreActivity.class, intent).setup();
        AppDriver.idle();
        Activity explore = exploreScreen.get();
        AppDriver.waitFor(explore, "General Medicine");
        return explore;
    }

    /** Back on the explore screen once the screen it opened has closed. */
    static void backTo(Activity closed) {
        assertTrue(closed.isFinishing());
        exploreScreen.pause().resume();
        AppDriver.idle();
    }

    /** Opens the picker that {@code a} started for a result, lets {@code use} work in it and hands its result back. */
    static void choose(Activity a, java.util.function.Consumer<Activity> use) {
        Activity picker = AppDriver.next(a);
        use.accept(picker);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.idle();
    }

    static Activity doctorProfile() {
        Activity explore = explore();
        tap(explore, "See all (1)");
        tap(explore, "Dr.Ravi Kumar");
        Activity details = AppDriver.next(explore);
        AppDriver.waitFor(details, "Sunrise");
        return details;
    }

    /** Taps the text, or the nearest clickable view around it, once it shows. */
    static void tap(Activity a, String text) {
        BookingJobsTest.tap(a.getWindow().getDecorView(), text);
    }

    /** The screen that a starts once the stand-in has answered. */
    static Activity nextWhen(Activity a) {
        AppDriver.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return AppDriver.next(a);
    }

}
