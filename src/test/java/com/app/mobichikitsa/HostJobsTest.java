/*
 * Drives the app's host side from start to finish under Robolectric. Each test stores a host
 * session, starts the app and opens the host entry screen. It then taps through tabs, the listing
 * wizard and its checklist screens, and checks results both on screen and by posting forms
 * straight to StubServer. Helpers such as hostScreen, newListingChecklist, fillRow, pickTime and
 * addPhoto do the repeated steps. Static fields of app classes (selectedItems, listings, the
 * checklist's check boxes, addListingMap, results) act as state the tests read.
 * claimAndListingCompletionRules skips the screens and checks the server's rules through direct
 * authenticated posts.
 */
package com.app.mobichikitsa;

import static com.app.mobichikitsa.AppDriver.tap;
import static com.app.mobichikitsa.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** Room listings, host side, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

    @Before
    public void setUp() throws Exception {
        // Device setup comes first so every test starts from the same device state.
        AppDriver.setUpDevice();
        // A new process: the wizard has loaded no room types yet.
        ListSpaceStepOne.selectedItems.clear();
    }

    /** The app's start with a host's stored session, then the app's host entry. */
    private org.robolectric.android.controller.ActivityController<? extends Activity> hostScreen() throws Exception {
        // The session is stored before startApp, so the app comes up signed in as user 202; later
        // direct posts send the same 202 as user_id to read this host's data.
        AppDriver.storeSession("doctor", "202", "meera.iyer@clinic.example", "Doctor@123");
        AppDriver.startApp();
        // Returns the controller rather than the activity, so a test can pause and resume the host
        // screen.
        return AppDriver.openEntry("HostMainActivity");
    }

    private Activity hostHome() throws Exception {
        return hostScreen().get();
    }


    /** A POST of form fields to the stand-in, as the app sends it; returns the JSON answer. */
    private static JSONObject post(String path, String form) throws Exception {
        // Passing null sends no token, unlike postAs. An answer that is not a JSON object makes
        // the constructor throw, which fails the test.
        return new JSONObject(AppDriver.post(path, null, form));
    }

    @Test
    public void hostHomeShowsInboxCalendarListingsDashboardAndProfile() throws Exception {
        Activity host = hostHome();
        // The empty-inbox text must show before any tab is tapped, so the inbox is the screen the
        // host home opens on.
        waitFor(host, host.getString(R.string.emptyInboxMessage));
        // Each tab is checked by a text from the host's data on the server, e.g. a listing title,
        // so the check also proves that tab loaded from the server.
        AppDriver.tab(host, IdRes.bottomNav, IdRes.calendarNavItem);
        waitFor(host, "Garden Studio");
        AppDriver.tab(host, IdRes.bottomNav, IdRes.listingsNavItem);
        waitFor(host, "Old Town Suite");
        AppDriver.tab(host, IdRes.bottomNav, IdRes.dashboardNavItem);
        waitFor(host, "Transactions");
        AppDriver.tab(host, IdRes.bottomNav, IdRes.profileNavItem);
        waitFor(host, "List your space");
    }

    @Test
    public void myListingsAndDashboardShowTheHostsStays() throws Exception {
        Activity host = hostHome();
        AppDriver.tab(host, IdRes.bottomNav, IdRes.listingsNavItem);
        waitFor(host, "Lake View Room");
        // Her twelve listings come in pages of ten; the list's end is on the screen, so the second page follows, without repeats.
        AppDriver.waitUntil(() -> MyListingsFragment.listings.size() >= 12);
        // Counting distinct list_id values catches a page appended twice: pages of 10 and 2 give
        // 12 distinct ids, while a repeated first page would give 10.
        assertEquals(12, MyListingsFragment.listings.stream().map(l -> l.get("list_id")).distinct().count());
        // The first entry is taken in the order the listings arrived.
        assertEquals("completed", MyListingsFragment.listings.get(0).get("status"));
        AppDriver.tab(host, IdRes.bottomNav, IdRes.dashboardNavItem);
        // Two reservations of the host's listings; the accepted two nights of Lake View Room earned 2 x 1200.
        // The figures show once the dashboard's answer is in.
        waitFor(host, "2400");
        // The screen text is split by line breaks, so "\n2\n" matches the count of two as a line
        // of its own and not the 2 inside 2400.
        assertTrue(AppDriver.text(host), AppDriver.text(host).contains("Transactions") && AppDriver.text(host).contains("\n2\n"));
    }

    @Test
    public void reservationIsClaimedAndADayBlocked() throws Exception {
        // The controller is kept because the later half of the test pauses and resumes this
        // screen.
        org.robolectric.android.controller.ActivityController<? extends Activity> screen = hostScreen();
        Activity host = screen.get();
        AppDriver.tab(host, IdRes.bottomNav, IdRes.calendarNavItem);
        waitFor(host, "Claim");
        tap(host, "Lake View Room");
        // The day picker is a dialog fragment found by the tag it was added under; its decor view
        // is where the day labels are tapped.
        DialogFragment calendar = (DialogFragment) ((FragmentActivity) host).getSupportFragmentManager()
                .findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        View dialog = calendar.getDialog().getWindow().getDecorView();
        // getActualMaximum gives the current month's length, e.g. 30 in April or 28 or 29 in
        // February, so the label tapped is a day present in the grid.
        String lastDay = String.valueOf(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        tap(dialog, lastDay);
        View submit = ((calendar.CalendarDialogFragment) calendar).getSubmitButton();
        // The submit button must be visible once a day has been picked; otherwise the click below
        // would go nowhere.
        assertEquals(View.VISIBLE, submit.getVisibility());
        AppDriver.shown(submit).performClick();
        AppDriver.idle();
        // The status screen is the activity the host screen started on submit.
        Activity status = AppDriver.next(host);
        tap(status, R.id.blockedOption);
        tap(status, R.id.saveOption);
        // Saving closes the status screen; the test waits for that before asking the server, so
        // the save request has been sent.
        AppDriver.waitUntil(() -> status.isFinishing());
        // Reads host 202's calendar straight from the server; the first result's calendar text
        // must now hold the Blocked day.
        String days = post("/japi/php/calendar", "user_id=202").getJSONArray("result").getJSONObject(0).getString("calendar");
        assertTrue(days, days.contains("Blocked"));

        // Back from the status screen the reservations reload; the screen is drawn, and she taps where
        // Claim showed before the reload answers (Volley answers on the main looper, not idled till the tap).
        View decor = host.getWindow().getDecorView();
        // The position of the old Claim row is taken before the resume below, which starts the
        // reload.
        View claim = AppDriver.shown(AppDriver.find(decor, "Claim"));
        int[] at = new int[2];
        claim.getLocationInWindow(at);
        screen.pause().resume();
        // Measuring and laying out the decor view by hand at its current size makes the touch hit
        // the screen as it is now, not a stale layout.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same time and spot make one tap. Its spot is the old row's
        // centre, e.g. a row at (40, 600) sized 120 by 48 is hit at (100, 624).
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + claim.getWidth() / 2f, at[1] + claim.getHeight() / 2f, 0));
        }
        // Idling lets the reload's answer be handled before the checks.
        AppDriver.idle();
        // The tap met no row: nothing is claimed, and the reloaded reservation still offers Claim.
        waitFor(host, "Claim\n");
        assertFalse(AppDriver.text(host).contains("Claimed"));
        tap(host, "Claim");
        waitFor(host, "Claimed");
        // After the claim no row offers Claim any more; Claimed rows do not match because of the
        // line break.
        assertFalse(AppDriver.text(host).contains("Claim\n"));
    }

    /** The wizard's first steps (room type, property type, place) up to the checklist of a new listing. */
    private Activity newListingChecklist() throws Exception {
        // The wizard is reached from the profile tab's List your space entry.
        Activity host = hostHome();
        AppDriver.tab(host, IdRes.bottomNav, IdRes.profileNavItem);
        waitFor(host, "List your space");
        tap(host, "List your space");
        Activity wizard = AppDriver.next(host);
        waitFor(wizard, "Private room");
        tap(wizard, "Private room");
        tap(wizard, "House");
        // The place is typed and searched before Continue, so the wizard has a place to create the
        // listing with.
        AppDriver.type(wizard, IdRes.searchInput, "Pune, Maharashtra, India");
        tap(wizard, IdRes.searchButton);
        tap(wizard, "Continue");
        Activity checklist = AppDriver.next(wizard);
        // Waiting for the common amenities to load makes the checklist ready for the amenities
        // step; callers then read the new listing's list_id from addListingMap.
        AppDriver.waitUntil(() -> !ListSpaceStepTwo.commonAmenitiesList.isEmpty());
        return checklist;
    }

    @Test
    public void wizardSaysSoWhenItsRoomTypesCannotLoad() throws Exception {
        Activity host = hostHome();
        AppDriver.tab(host, IdRes.bottomNav, IdRes.profileNavItem);
        waitFor(host, "List your space");
        // The server is stopped after the host home loaded but before the wizard asks for its room
        // types, so only that request fails.
        StubServer.stop();
        tap(host, "List your space");
        Activity wizard = AppDriver.next(host);
        // The wizard must show the request-failed message as a toast.
        FormsJobsTest.waitToast(wizard.getString(StringRes.requestFailed));
    }

    /** Sets the open time dialog to this hour and presses its OK. */
    private static void pickTime(int hour) {
        // The time dialog is taken as the latest dialog shown, so this must run right after the
        // tap that opens it.
        android.app.TimePickerDialog d = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Minutes are always set to 0; android.R.id.button1 is the dialog's positive button.
        d.updateTime(hour, 0);
        tap(d.getWindow().getDecorView(), android.R.id.button1);
    }


    @Test
    public void availabilityAndStayRulesAreSaved() throws Exception {
        Activity checklist = newListingChecklist();
        String listId = (String) ListSpaceStepTwo.addListingMap.get("list_id");
        tap(checklist, checklist.getString(R.string.host_checklist_availability));
        org.robolectric.android.controller.ActivityController<ListSpaceMoreDetails> screen =
                Robolectric.buildActivity(ListSpaceMoreDetails.class, shadowOf(checklist).getNextStartedActivity()).setup();
        Activity rules = screen.get();
        assertEquals(View.VISIBLE, rules.findViewById(R.id.availability_section).getVisibility());
        tap(rules, rules.getString(R.string.host_rules_always_available));
        AppDriver.type(rules, R.id.min_stay_field, "2");
        AppDriver.type(rules, R.id.max_stay_field, "14");
        tap(rules, rules.getString(R.string.host_rules_night_time));
        // Called twice in order, giving a start of 14 and an end of 11, which the server stores as
        // 14:00-11:00.
        pickTime(14);
        pickTime(11);
        // The host leaves the app and comes back: the screen stays on its availability tab.
        screen.pause().stop().restart().resume();
        // Submit is pressed after the restart, so the saved values must have survived it.
        tap(rules, R.id.submit_layout);
        AppDriver.waitUntil(rules::isFinishing);
        // The checklist marks the availability row as done once the screen closes.
        assertTrue(ListSpaceStepTwo.availabilityCheck.isChecked());
        // With limit=50 all the host's listings come in one answer; the new listing is taken as
        // the last one, and its id is checked against the wizard's.
        JSONArray mine = post("/japi/php/mylistings", "user_id=202&limit=50").getJSONArray("result");
        JSONObject made = mine.getJSONObject(mine.length() - 1);
        assertEquals(listId, made.getString("list_id"));
        assertEquals("always", made.getString("availability"));
        assertEquals("2", made.getString("minimum_stay"));
        assertEquals("14:00-11:00", made.getString("night_availabletime"));
    }

    @Test
    public void safetyDetailsAreSavedForANewListing() throws Exception {
        Activity checklist = newListingChecklist();
        String listId = (String) ListSpaceStepTwo.addListingMap.get("list_id");
        tap(checklist, checklist.getString(R.string.host_checklist_safety));
        Activity safety = AppDriver.next(checklist);
        // Fields and values are paired by index, so both arrays must stay the same length and in
        // the same order.
        int[] fields = {IdRes.fire_extinguisher_input, IdRes.fire_alarm_input, IdRes.gas_shutoff_input, IdRes.emergency_exit_input,
            IdRes.emergency_medical_input, IdRes.emergency_police_input, IdRes.emergency_fire_input};
        String[] values = {"Kitchen", "Hall", "Under the sink", "Back door", "108", "100", "101"};
        for (int i = 0; i < fields.length; i++) AppDriver.type(safety, fields[i], values[i]);
        tap(safety, IdRes.submit_button);
        AppDriver.waitUntil(safety::isFinishing);
        assertTrue(ListSpaceStepTwo.safetyCheck.isChecked());
        JSONArray mine = post("/japi/php/mylistings", "user_id=202&limit=50").getJSONArray("result");
        JSONObject made = mine.getJSONObject(mine.length() - 1);
        assertEquals(listId, made.getString("list_id"));
        // "100" was typed into emergency_police_input and "Back door" into emergency_exit_input,
        // which the server returns as emergency_instruction.
        assertEquals("100", made.getString("emergency_police"));
        assertEquals("Back door", made.getString("emergency_instruction"));
    }

    @Test
    public void photosAreUploadedForANewListing() throws Exception {
        Activity checklist = newListingChecklist();
        String listId = (String) ListSpaceStepTwo.addListingMap.get("list_id");
        tap(checklist, checklist.getString(R.string.photos));
        Activity photos = AppDriver.next(checklist);
        // The camera permission is granted before any photo is added.
        shadowOf(photos.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        android.widget.ListView grid = photos.findViewById(IdRes.photo_list);
        for (int i = 1; i <= 3; i++) {
            addPhoto(photos, i);
        }
        // Three photos: the first alone, then the second and third side by side; no blank row.
        assertEquals(2, grid.getAdapter().getCount());
        // Row 1 is drawn directly to check that its right photo is visible.
        View pair = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, pair.findViewById(IdRes.right_photo).getVisibility());
        tap(photos, IdRes.submit_button);
        AppDriver.waitUntil(photos::isFinishing);
        assertTrue(ListSpaceStepTwo.photosCheck.isChecked());
        JSONArray mine = post("/japi/php/mylistings", "user_id=202&limit=50").getJSONArray("result");
        JSONObject made = mine.getJSONObject(mine.length() - 1);
        assertEquals(listId, made.getString("list_id"));
        JSONArray stored = made.getJSONArray("photos");
        assertEquals(3, stored.length());
        // The stand-in serves each upload back.
        URL third = new URL(stored.getJSONObject(2).getString("image_org"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + third.getPath()).openConnection();
        // A non-empty body shows the third uploaded image is served back.
        assertTrue(c.getInputStream().readAllBytes().length > 0);
    }

    /** The host's home once her Listings tab has loaded her listings, then the guest home, where she opens them as guests see them. */
    private Activity ownListingsAsGuest() throws Exception {
        Activity host = hostHome();
        AppDriver.tab(host, IdRes.bottomNav, IdRes.listingsNavItem);
        // The guest home is opened only after the Listings tab shows a listing, so the host's
        // listings have loaded first.
        waitFor(host, "Sea Breeze Flat");
        return AppDriver.openEntry("GuestMainActivity").get();
    }

    @Test
    public void listingIsSwitchedToHourlyPricing() throws Exception {
        // The host opens her own listing (no bookings yet) as guests see it and taps its duration type.
        Activity guest = ownListingsAsGuest();
        tap(guest, "Sea Breeze Flat");
        Activity place = AppDriver.next(guest);
        waitFor(place, "Per night");
        // Tapping the duration type on the place screen opens its editor.
        tap(place, "Per night");
        Activity editor = AppDriver.next(place);
        tap(editor, editor.getString(StringRes.perHour));
        tap(editor, IdRes.saveButton);
        // Saving makes the editor start the next screen and finish; the next started activity must
        // be the wizard's checklist.
        AppDriver.awaitStart(editor);
        assertTrue(editor.isFinishing());
        assertEquals(ListSpaceStepTwo.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // No limit is sent here; the third entry of the answer must be listing 503, now priced per
        // hour.
        JSONObject flat = post("/japi/php/mylistings", "user_id=202").getJSONArray("result").getJSONObject(2);
        assertEquals("503", flat.getString("list_id"));
        assertEquals("perhour", flat.getString("duration_type"));
    }

    @Test
    public void listingRoomTypeIsChanged() throws Exception {
        // Straight after the start (the wizard never opened), her listing's room type lists the room types.
        Activity guest = ownListingsAsGuest();
        tap(guest, "Sea Breeze Flat");
        Activity place = AppDriver.next(guest);
        waitFor(place, "Shared room");
        tap(place, R.id.room_type);
        Activity editor = AppDriver.next(place);
        // The editor lists the room types before one is picked.
        waitFor(editor, "Entire place");
        tap(editor, "Private room");
        tap(editor, IdRes.saveButton);
        AppDriver.waitUntil(editor::isFinishing);
        tap(guest, "Sea Breeze Flat");
        Activity again = AppDriver.next(guest);
        // Reopening the place from the guest home shows the saved room type.
        waitFor(again, "Private room");
        // Reopened, the editor marks the saved type.
        tap(again, R.id.room_type);
        Activity reopened = AppDriver.next(again);
        waitFor(reopened, "Private room");
        // The row is found by its text, and its icon must be drawn from the selected-icon
        // resource.
        View marked = FormsJobsTest.rowOf(reopened.findViewById(IdRes.recyclerView), "Private room").findViewById(IdRes.itemIcon);
        assertEquals(DrawableRes.iconSelected, shadowOf(((android.widget.ImageView) marked).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void spaceIsListedThroughTheWizard() throws Exception {
        Activity checklist = newListingChecklist();
        String listId = (String) ListSpaceStepTwo.addListingMap.get("list_id");
        tap(checklist, "Amenities");
        Activity amenities = AppDriver.next(checklist);
        for (String name : new String[] {"Wifi", "Parking", "Smoke detector", "First aid kit"}) {
            // Each amenity is tapped once; the first tapped, Wifi, is what the server lists first
            // at the end.
            tap(amenities, name);
        }
        tap(amenities, "Submit");
        AppDriver.waitUntil(() -> amenities.isFinishing());
        assertTrue(ListSpaceStepTwo.amenitiesCheck.isChecked());
        // The new listing is the host's, still incomplete, with the chosen types, place and amenities.
        JSONArray mine = post("/japi/php/mylistings", "user_id=202&limit=50").getJSONArray("result");
        // The last listing of the full list is taken as the one just made.
        JSONObject made = mine.getJSONObject(mine.length() - 1);
        assertEquals(listId, made.getString("list_id"));
        assertEquals("incomplete", made.getString("status"));
        assertEquals("House", made.getString("property_name"));
        assertEquals("Private room", made.getString("room_name"));
        assertEquals("Pune", made.getString("city"));
        assertEquals("Wifi", made.getJSONArray("common_amenities").getJSONObject(0).getString("type_name"));
    }

    /** Picks the n-th photo from the gallery on the photos screen and waits for its upload. */
    private static void addPhoto(Activity photos, int n) {
        // The add button starts an activity for a result; that request is answered below.
        tap(photos, IdRes.add_photo_button);
        android.net.Uri uri = android.net.Uri.parse("content://host.gallery/room" + n + ".png");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 PNG is built in memory and registered under a content URI, so the app reads
        // these bytes when it opens the picked URI.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(photos.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        // Answers the photos screen's pending request with RESULT_OK and the URI, as a gallery
        // would.
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        // n must be the photo count after this add, so calls go 1, 2, 3 in order.
        AppDriver.waitUntil(() -> ((ListAddPhotos) photos).photos.size() == n);
    }

    /** Opens a checklist row's screen by its label, fills its fields (pairs of id and text; id 0 taps the text) and presses save; returns once it closed. */
    private static void fillRow(Activity checklist, int row, int save, Object... fields) {
        tap(checklist, checklist.getString(row));
        Activity screen = AppDriver.next(checklist);
        // Fields go in id and text pairs: (R.id.edit_price_input, "1750") types 1750, while (0,
        // "Wifi") taps Wifi. A wrong type in a slot fails the cast, and an odd count runs past the
        // array's end.
        for (int i = 0; i < fields.length; i += 2) {
            if ((Integer) fields[i] != 0) AppDriver.type(screen, (Integer) fields[i], (String) fields[i + 1]);
            else tap(screen, (String) fields[i + 1]);
        }
        // The save id differs by screen, so the caller passes it.
        tap(screen, save);
        AppDriver.waitUntil(screen::isFinishing);
    }

    @Test
    public void newListingIsCompletedThroughTheChecklistAndFoundByGuests() throws Exception {
        Activity checklist = newListingChecklist();
        String listId = (String) ListSpaceStepTwo.addListingMap.get("list_id");
        fillRow(checklist, R.string.title, R.id.edit_save_button, R.id.edit_text_input, "Lakeside Cabin");
        fillRow(checklist, R.string.host_checklist_summary, R.id.edit_save_button, R.id.edit_text_input, "A wooden cabin by the lake.");
        fillRow(checklist, R.string.price, R.id.edit_save_button, R.id.edit_price_input, "1750");
        fillRow(checklist, R.string.host_checklist_address, R.id.edit_save_button, R.id.edit_street_input, "4 Lake Road",
                R.id.edit_city_input, "Lonavala", R.id.edit_zipcode_input, "410401");
        // The four rows filled with fillRow must all be ticked before the remaining steps.
        assertTrue(ListSpaceStepTwo.nameCheck.isChecked() && ListSpaceStepTwo.descriptionCheck.isChecked()
                && ListSpaceStepTwo.priceCheck.isChecked() && ListSpaceStepTwo.addressCheck.isChecked());
        // The other steps, as the tests above take them.
        tap(checklist, checklist.getString(R.string.photos));
        Activity photos = AppDriver.next(checklist);
        shadowOf(photos.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        addPhoto(photos, 1);
        tap(photos, IdRes.submit_button);
        AppDriver.waitUntil(photos::isFinishing);
        fillRow(checklist, R.string.listing_amenities, IdRes.submit_button, 0, "Wifi", 0, "Parking", 0, "Smoke detector", 0, "First aid kit");
        fillRow(checklist, R.string.title_cancellation_policy, R.id.submit_layout, 0, "Flexible");
        tap(checklist, checklist.getString(R.string.host_checklist_availability));
        Activity rules = AppDriver.next(checklist);
        tap(rules, rules.getString(R.string.host_rules_always_available));
        AppDriver.type(rules, R.id.min_stay_field, "1");
        AppDriver.type(rules, R.id.max_stay_field, "7");
        tap(rules, rules.getString(R.string.host_rules_night_time));
        pickTime(14);
        pickTime(11);
        tap(rules, R.id.submit_layout);
        AppDriver.waitUntil(rules::isFinishing);
        tap(checklist, checklist.getString(R.string.host_checklist_booking_type));
        Activity booking = AppDriver.next(checklist);
        tap(booking, booking.getString(R.string.instant_book));
        tap(booking, R.id.submit_layout);
        AppDriver.waitUntil(booking::isFinishing);
        tap(checklist, checklist.getString(R.string.label_submit_button));
        // Submitting the checklist shows a dialog; the test waits until the latest dialog is that
        // dialog.
        AppDriver.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        android.app.AlertDialog done = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Pressing its positive button must open the listing's PlaceDetail screen.
        tap(done.getWindow().getDecorView(), android.R.id.button1);
        assertEquals(PlaceDetail.class.getName(), shadowOf(checklist).getNextStartedActivity().getComponent().getClassName());
        // A guest searching the town in the guest home finds it, with the title and price the host gave.
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        AppDriver.startApp();
        org.robolectric.android.controller.ActivityController<? extends Activity> guestScreen = AppDriver.openEntry("GuestMainActivity");
        Activity guest = guestScreen.get();
        ListingJobsTest.searchPlace(guest, "Lonavala", "Lonavala, Maharashtra, India");
        guestScreen.pause().resume();
        waitFor(guest, "Lakeside Cabin");
        assertTrue(AppDriver.text(guest), AppDriver.text(guest).contains("1750"));
        // Search results are maps; the new listing must be among them by its list_id, not just by
        // title.
        assertTrue(SearchFragment.results.stream().anyMatch(r -> listId.equals(((java.util.Map<?, ?>) r).get("list_id"))));
        // Opened, it has the least capacity, a map centred on its town and a booking sheet whose "+" keeps to that capacity.
        Activity place = ListingJobsTest.pickDays(guest, "Lakeside Cabin", R.id.book_now);
        // Capacity fields left unset show as one guest, one bedroom and one bed.
        assertTrue(AppDriver.text(place), AppDriver.text(place).contains("1 Guests\n1 Bedrooms\n1 Beds"));
        // The map image keeps its image request in a tag; its first element's URL must be centred
        // on the town's coordinates.
        Object[] map = (Object[]) place.findViewById(R.id.map_image).getTag(R.id.picasso_request);
        assertTrue(String.valueOf(map[0]), String.valueOf(map[0]).contains("center=18.75,73.41&"));
        View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(sheet, R.id.guest_plus);
        // With capacity 1, pressing plus shows the max guests message with the capacity and leaves
        // the count at 1.
        assertEquals(place.getString(R.string.max_guests_message) + " 1 Guests", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((android.widget.TextView) sheet.findViewById(R.id.guest_count)).getText().toString());
    }

    /** The rules the host's jobs rest on: who may claim a stay, and when a listing is complete enough for guests to find. */
    @Test
    public void claimAndListingCompletionRules() throws Exception {
        // The host's token is needed for createlisting posts; the claim posts below send only
        // user_id.
        String host = jwt("meera.iyer@clinic.example", "Doctor@123");
        // A stay that is not over yet, or of another host's listing, cannot be claimed.
        assertEquals("false", post("/japi/php/changereservestatus", "user_id=202&status=claim&id=702").getString("status"));
        assertEquals("false", post("/japi/php/changereservestatus", "user_id=201&status=claim&id=701").getString("status"));
        // A new listing needs its room type, property type and place; it reaches guests only when complete.
        assertEquals("false", postAs(host, "/japi/php/createlisting", "room_type=1").getString("status"));
        JSONObject made = postAs(host, "/japi/php/createlisting", "room_type=1&home_type=1&city=Nashik&state=Maharashtra&country_id=1")
                .getJSONObject("result");
        String id = made.getString("list_id");
        assertEquals("incomplete", made.getString("status"));
        // A result_count of "0" for the listing's town shows an incomplete listing is hidden from
        // search.
        assertEquals("0", post("/japi/php/search", "search_key=Nashik").getString("result_count"));
        // Sending the remaining required fields makes the listing complete, and the same search
        // then counts 1.
        JSONObject done = postAs(host, "/japi/php/createlisting", "list_id=" + id + "&list_name=Vineyard+Room&list_des=Quiet"
                + "&price=900&street_address=1+Wine+Road&photo=[\"a.jpg\"]&common_amenities=1&available_booking=always"
                + "&instant_book=yes&cancellation_type=1").getJSONObject("result");
        assertEquals("completed", done.getString("status"));
        assertEquals("1", post("/japi/php/search", "search_key=Nashik").getString("result_count"));
        // Taking a required step away takes it out of the search again.
        assertEquals("incomplete", postAs(host, "/japi/php/createlisting", "list_id=" + id + "&list_name=").getJSONObject("result").getString("status"));
        assertEquals("0", post("/japi/php/search", "search_key=Nashik").getString("result_count"));
        // Another host cannot change it.
        String other = jwt("ravi.kumar@clinic.example", "Doctor@123");
        // A token of a different host cannot change the listing, even just its price.
        assertEquals("false", postAs(other, "/japi/php/createlisting", "list_id=" + id + "&price=1").getString("status"));
    }

    private static String jwt(String login, String password) throws Exception {
        // The login and password are put into the form as given; the token comes from the jwt
        // field.
        return post("/japi/authenticate", "username=" + login + "&password=" + password).getString("jwt");
    }

    private static JSONObject postAs(String jwt, String path, String form) throws Exception {
        // Same as post but sends the token.
        return new JSONObject(AppDriver.post(path, jwt, form));
    }
}
