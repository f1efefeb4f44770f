/*
 * Drives the guest side of room listings through Robolectric and checks both the screens and the
 * answers of StubServer. Each UI test stores a patient session, starts the app, opens the
 * GuestMainActivity entry with guestHome and taps through the screens with AppDriver, then often
 * checks the server's data with post. The guestScreen controller is shared by guestHome and
 * backToGuest, so backToGuest works only after guestHome has run in the same test. Many checks
 * read SearchFragment's static results and searchParams instead of the screen. searchPlace and
 * pickDays are static and package-visible, so they are callable from outside this class.
 */
package com.app.mobichikitsa;

import static com.app.mobichikitsa.AppDriver.tap;
import static com.app.mobichikitsa.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** Room listings, guest and host side, from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ListingJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
    }

    /**
     * Controller of the guest entry opened by guestHome. It is null until guestHome runs, and
     * backToGuest drives its lifecycle through it.
     */
    private org.robolectric.android.controller.ActivityController<? extends Activity> guestScreen;

    /** The app's start with a stored session, then the app's guest entry. */
    private Activity guestHome() throws Exception {
        // User id 101 in this session is the same id the server checks query as user_id=101, for
        // trips and wishlists.
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        AppDriver.startApp();
        // openEntry returns a controller, not just the activity, so the guest home can later be
        // paused and resumed by backToGuest.
        guestScreen = AppDriver.openEntry("GuestMainActivity");
        return guestScreen.get();
    }

    /** Back on the guest home after a screen it opened has closed. */
    private void backToGuest(Activity closed) {
        // The screen on top must have been finished; otherwise the test fails here before the
        // guest home is touched.
        assertTrue(closed.isFinishing());
        // Pausing and resuming replays the return to the guest home that Android performs when the
        // screen above it finishes, so resume-time code sees what that screen changed. idle then
        // lets any work posted during the resume run.
        guestScreen.pause().resume();
        AppDriver.idle();
    }

    /**
     * A place search from the guest home: types the start of a place into the search box and taps the
     * place, the first of the suggestions it drops down; returns the search screen, closed.
     */
    static Activity searchPlace(Activity guest, String typed, String place) {
        // The listed location permissions are granted to the application before the search card is
        // tapped, so the search screen starts with them already held.
        org.robolectric.Shadows.shadowOf(guest.getApplication()).grantPermissions(app.parse.AppConstants.LOCATION_PERMISSIONS);
        tap(guest, ResourceIds2.searchCard);
        Activity search = AppDriver.next(guest);
        android.widget.AutoCompleteTextView input = search.findViewById(R.id.search_input);
        AppDriver.foreground(search);
        AppDriver.shown(input);
        input.setText(typed);
        // Suggestions reach the adapter asynchronously, so the test waits for at least one before
        // it asserts that the first one is the expected place. It then also waits for the popup,
        // so that the latest ListPopupWindow exists before its list is tapped.
        AppDriver.waitUntil(() -> input.getAdapter().getCount() > 0);
        assertEquals(place, input.getAdapter().getItem(0));
        AppDriver.waitUntil(input::isPopupShowing);
        AppDriver.tapRow(org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView(), place);
        // Picking a suggestion is expected to close the search screen. The closed activity is
        // returned so the caller can hand it to backToGuest.
        AppDriver.waitUntil(search::isFinishing);
        return search;
    }

    /** The names of the listings the search shows. */
    private static String shown() {
        StringBuilder b = new StringBuilder();
        // Each result row is read as a Map and its list_name is appended with a newline, so a row
        // with no name contributes "null".
        for (Object row : SearchFragment.results) b.append(((java.util.Map) row).get("list_name")).append('\n');
        return b.toString();
    }

    /**
     * Taps the given star of a rating bar once it shows, as a finger does (AppDriver.shown takes
     * only views with text or an image, and a rating bar draws its stars as its progress).
     */
    private static void rate(RatingBar bar, int stars) {
        assertTrue("the rating bar is not shown", bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0);
        // The touch point sits a quarter of a star before the right edge of the wanted star. For
        // example, with five stars, no padding and a width of 500, stars = 4 gives 500 * 3.75 / 5
        // = 375, which is inside the fourth star.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.25f) / bar.getNumStars();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A DOWN followed by an UP at the same x, at the bar's vertical middle, forms one tap.
            // Each event is recycled once it has been dispatched.
            android.view.MotionEvent touch = android.view.MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(touch);
            touch.recycle();
        }
        AppDriver.idle();
    }

    /** A POST of form fields to the stand-in, as the app sends it; returns the JSON answer. */
    private static JSONObject post(String path, String form) throws Exception {
        // The form is a URL-encoded string such as "user_id=101". If the answer is not a JSON
        // object, the JSONObject constructor throws.
        return new JSONObject(AppDriver.post(path, null, form));
    }

    @Test
    public void guestHomeShowsSearchInboxTripsAndProfile() throws Exception {
        Activity guest = guestHome();
        waitFor(guest, "Lake View Room");
        tap(guest, "Messages");
        // Every tab is a fragment in R.id.frame_container, so the test waits for the type of that
        // fragment to change rather than for any text.
        AppDriver.waitUntil(() -> currentFragment(guest) instanceof MessageFragment3);
        // The empty inbox's button leads to the guest home's MeetDoc tab.
        AppDriver.waitUntil(() -> guest.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        AppDriver.tap(guest, R.id.actionButton);
        AppDriver.waitUntil(() -> currentFragment(guest) instanceof HomeFragment);
        tap(guest, "Trips");
        waitFor(guest, "Dr. Meera Iyer");
        // The Trips tab's "List your space" leads to the MeetDoc tab, whose own one opens the wizard.
        tap(guest, "List your space");
        AppDriver.waitUntil(() -> currentFragment(guest) instanceof HomeFragment);
        assertTrue(AppDriver.text(guest).contains("Settings"));
        tap(guest, "List your space");
        // The second tap on "List your space" starts an activity, and next returns it, which must
        // be the wizard's first step.
        assertEquals(ListSpaceStepOne.class, AppDriver.next(guest).getClass());
    }

    @Test
    public void listingSearchPagesAndRefreshes() throws Exception {
        Activity guest = guestHome();
        // The header may still show the count of an earlier search (it is static) until the first page arrives.
        AppDriver.waitUntil(() -> SearchFragment.results.size() == 10);
        // The trailing space makes "12 " match the header's total count while only the first page
        // of 10 rows is loaded.
        waitFor(guest, "12 ");
        RecyclerView list = guest.findViewById(ResourceIds2.resultList);
        // Scrolling far past the end of the list loads the next page, which holds the 2 remaining
        // rows and brings the total to 12.
        list.scrollBy(0, 100000);
        AppDriver.waitUntil(() -> SearchFragment.results.size() == 12);
        assertTrue(SearchFragment.results.get(11) != null);
        SwipeRefreshLayout swipe = guest.findViewById(ResourceIds2.swipeRefresh);
        // setRefreshing(true) does not call the refresh listener, so onRefresh is invoked directly
        // on the current fragment, which must implement OnRefreshListener. Afterwards the results
        // fall back to the first page of 10.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) currentFragment(guest)).onRefresh();
        AppDriver.waitUntil(() -> !swipe.isRefreshing());
        assertEquals(10, SearchFragment.results.size());
    }

    @Test
    public void tripIsReviewedAfterCheckOut() throws Exception {
        Activity guest = guestHome();
        tap(guest, "Trips");
        waitFor(guest, "Write review");
        tap(guest, "Write review");
        // The newest dialog is the review form opened by the tap, and its views are reached
        // through the window's decor view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View review = dialog.getWindow().getDecorView();
        ((EditText) AppDriver.shown(review.findViewById(ViewIds.reviewText))).setText("Quiet and clean.");
        rate(review.findViewById(ViewIds.ratingBar), 4);
        tap(review, ViewIds.reviewSubmit);
        waitFor(guest, "Edit review");
        assertFalse(dialog.isShowing());
        // The server's first trip for user 101 is the one just reviewed. Its rating comes back as
        // a string, so it is parsed before it is compared with 4.0.
        JSONObject trip = post("/japi/php/gettrips", "user_id=101").getJSONArray("result").getJSONObject(0);
        assertEquals("Quiet and clean.", trip.getString("review"));
        assertEquals(4.0, Double.parseDouble(trip.getString("rating")), 0);
    }

    @Test
    public void listingIsSavedToANewWishlist() throws Exception {
        Activity guest = guestHome();
        waitFor(guest, "Lake View Room");
        RecyclerView list = guest.findViewById(ResourceIds2.resultList);
        // The heart icon is tapped inside the list's second child view, and the tap opens the
        // wishlists screen.
        tap(list.getChildAt(1), ResourceIds2.wishlistIcon);
        Activity wishes = AppDriver.next(guest);
        waitFor(wishes, "Weekend trips");
        ((EditText) AppDriver.shown(wishes.findViewById(IdRes.wish_name_input))).setText("Lakes");
        tap(wishes, IdRes.create_wish_button);
        waitFor(wishes, "Lakes");
        // Creating the wishlist "Lakes" saves the listing, so the test waits until the liked flag
        // of the first result turns "yes".
        AppDriver.waitUntil(() -> "yes".equals(((java.util.Map) SearchFragment.results.get(0)).get("liked")));
        // For list 501, the wishlist at index 1 of the server's answer must report already_added
        // as "true".
        assertEquals("true", post("/japi/php/getwishlists", "user_id=101&list_id=501")
                .getJSONArray("result").getJSONObject(1).getString("already_added"));
    }

    @Test
    public void placeIsPickedFromSuggestionsAndSearched() throws Exception {
        Activity guest = guestHome();
        waitFor(guest, "Lake View Room");
        // Typing "Go" has to bring up "Goa, Goa, India" first. After the return to the guest home,
        // the search runs with that place and yields 4 rows.
        backToGuest(searchPlace(guest, "Go", "Goa, Goa, India"));
        AppDriver.waitUntil(() -> SearchFragment.results.size() == 4);
        // The joined names serve as the assertion message as well as the text searched for one
        // listing that must be present and one that must be absent.
        assertTrue(shown(), shown().contains("Sea Breeze Flat") && !shown().contains("Lake View Room"));
        assertEquals("Goa, Goa, India", SearchFragment.searchParams.get("search_key"));
    }

    @Test
    public void resultsAreShownOnTheMapAndOpenTheirDetail() throws Exception {
        Activity guest = guestHome();
        waitFor(guest, "Lake View Room");
        tap(guest, ResourceIds2.mapIcon);
        Activity map = AppDriver.next(guest);
        androidx.viewpager.widget.ViewPager cards = map.findViewById(R.id.viewPager);
        AppDriver.waitUntil(() -> cards.getAdapter().getCount() == 10);
        // markers is read as a Map keyed by result index. Key 4 is the fifth result, whose
        // latitude must be 19.11 within 0.001.
        com.google.android.gms.maps.model.Marker marker = ((java.util.Map<Object, com.google.android.gms.maps.model.Marker>) ((SearchMap) map).markers).get(4);
        assertEquals(19.11, marker.getPosition().latitude, 0.001);
        // Moving the pager to card 4 shows the "City Loft" card, so tapping its text opens that
        // listing's detail.
        cards.setCurrentItem(4);
        AppDriver.idle();
        tap(map, "City Loft");
        Activity detail = AppDriver.next(map);
        waitFor(detail, "City Loft");
        assertTrue(AppDriver.text(detail).contains("2400"));
    }

    @Test
    public void filtersNarrowTheSearch() throws Exception {
        Activity guest = guestHome();
        waitFor(guest, "Lake View Room");
        tap(guest, ResourceIds2.filterButton);
        Activity filters = AppDriver.next(guest);
        waitFor(filters, "Villa");
        // Four taps on plus must bring the guest label to "5", which means the count starts at 1.
        for (int i = 0; i < 4; i++) tap(filters, R.id.guests_plus_button);
        assertEquals("5", ((TextView) filters.findViewById(R.id.guests_text)).getText().toString());
        tap(filters, R.id.apply_filter);
        backToGuest(filters);
        // Applying 5 guests puts accommodates=5 into searchParams and leaves 3 rows, the same
        // count the server rules test gets for that filter.
        AppDriver.waitUntil(() -> SearchFragment.results.size() == 3);
        assertEquals("5", SearchFragment.searchParams.get("accommodates"));
    }

    /** Opens the first search result's detail and picks the 10th to the 12th of next month in its stay calendar. */
    private static Activity pickStay(Activity guest, int button) {
        // pickDays leaves the calendar dialog open; tapping its done button is what confirms the
        // chosen dates.
        Activity detail = pickDays(guest, "Lake View Room", button);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.done);
        return detail;
    }

    /** Opens a search result's detail and picks the 10th to the 12th of next month in its stay calendar; its booking sheet shows. */
    static Activity pickDays(Activity guest, String listing, int button) {
        tap(guest, listing);
        Activity detail = AppDriver.next(guest);
        // The test waits until the detail has loaded its listing data before it taps the button.
        AppDriver.waitUntil(() -> !((PlaceDetail) detail).listDetails.isEmpty());
        tap(detail, button);
        // The calendar is looked up by its fragment tag in the detail's fragment manager. If the
        // button did not open it, cal is null and the next line throws.
        calendar.BookingCalendar cal = (calendar.BookingCalendar) ((androidx.fragment.app.FragmentActivity) detail)
                .getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        AppDriver.shown(cal.getNextMonthArrow()).performClick();
        AppDriver.idle();
        // Days 10 and 12 are tapped in the following month, a span of two nights.
        for (String day : new String[] {"10", "12"}) tap(cal.getDialog().getWindow().getDecorView(), day);
        return detail;
    }

    @Test
    public void listingIsBookedAndLeftUnpaid() throws Exception {
        Activity guest = guestHome();
        waitFor(guest, "Lake View Room");
        // The screen started after confirming the dates through book_now must be ProceedToPay, and
        // it must show the listing and a total of "2400.00".
        Activity pay = AppDriver.next(pickStay(guest, R.id.book_now));
        assertTrue(pay instanceof ProceedToPay);
        String shown = AppDriver.text(pay);
        assertTrue(shown, shown.contains("Lake View Room") && shown.contains("2400.00"));
        // Tapping the pay-now label must leave the screen showing the unpaid status text.
        tap(pay, pay.getString(R.string.pay_now));
        assertTrue(AppDriver.text(pay).contains(pay.getString(R.string.pay_status_unpaid)));
    }

    /** Checking a place's availability opens its stay calendar as booking does, and its page adds guests. */
    @Test
    public void availabilityIsCheckedAndAGuestAdded() throws Exception {
        Activity guest = guestHome();
        waitFor(guest, "Lake View Room");
        Activity detail = pickStay(guest, R.id.check_availability);
        // Confirming dates through check_availability must also start ProceedToPay. The detail
        // screen stays usable afterwards, and one increase takes the guest label to "2 Guest".
        assertTrue(AppDriver.next(detail) instanceof ProceedToPay);
        tap(detail, R.id.increase_guests);
        assertEquals("2 Guest", ((TextView) detail.findViewById(R.id.guest_count)).getText().toString());
    }

    @Test
    public void hostIsContactedAboutAStay() throws Exception {
        Activity guest = guestHome();
        waitFor(guest, "Lake View Room");
        // The contact screen opened after picking dates must show the host's name before the
        // message is typed.
        Activity contact = AppDriver.next(pickStay(guest, R.id.contact_host));
        waitFor(contact, "Meera");
        ((EditText) AppDriver.shown(contact.findViewById(R.id.message_input))).setText("Is early check-in possible?");
        tap(contact, R.id.send_btn);
        AppDriver.waitUntil(contact::isFinishing);
        // The message must become last_message of the first conversation in the host's inbox, with
        // user 202 and type=host.
        JSONObject inbox = post("/japi/getMessages", "user_id=202&type=host");
        assertEquals("Is early check-in possible?", inbox.getJSONArray("result").getJSONObject(0).getString("last_message"));
    }

    @Test
    public void listingRulesAreRead() throws Exception {
        Activity guest = guestHome();
        waitFor(guest, "Lake View Room");
        tap(guest, "Lake View Room");
        Activity detail = AppDriver.next(guest);
        tap(detail, detail.getString(R.string.listing_house_rules));
        Activity rules = AppDriver.next(detail);
        waitFor(rules, "No smoking indoors.");
        // The back arrow must finish the rules screen.
        tap(rules, R.id.backArrow);
        assertTrue(rules.isFinishing());
    }

    @Test
    public void placeReviewsAreListedAndPaged() throws Exception {
        // The seed records plus eleven reviewed past stays of Lake View Room, in a copy of the data file.
        JSONObject data = new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data.json")), "UTF-8"));
        for (int i = 1; i <= 11; i++) {
            // Check-ins are spaced i weeks (i * 7 * 86400 s) after a fixed base, and each
            // check-out is 86400 s later. Odd i are rated "5" and even i "4".
            long in = 1704067200L + i * 7 * 86400L;
            data.getJSONArray("listingReservations").put(new JSONObject().put("id", String.valueOf(790 + i)).put("list_id", "501")
                    .put("guest_id", "102").put("check_in", String.valueOf(in)).put("check_out", String.valueOf(in + 86400))
                    .put("guest_count", "1").put("status", "Accepted").put("block", "no").put("review", "Stay " + i).put("rating", i % 2 == 0 ? "4" : "5"));
        }
        java.io.File file = java.io.File.createTempFile("reviews", ".json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The property is set before StubServer.start and cleared in finally, together with the
        // deletion of the temp file, so later tests do not see it.
        System.setProperty("stub.server.data", file.getPath());
        try {
            StubServer.start(0);
            Activity guest = guestHome();
            waitFor(guest, "Lake View Room");
            tap(guest, "Lake View Room");
            Activity detail = AppDriver.next(guest);
            waitFor(detail, "Stay 11");
            // The link counts the 11 added reviewed stays.
            tap(detail, "Read all 11 Reviews");
            ReviewActivity reviews = (ReviewActivity) AppDriver.next(detail);
            // The first page holds 10 reviews. The newline in "Stay 1\n" keeps the match from
            // being satisfied by "Stay 10" or "Stay 11".
            AppDriver.waitUntil(() -> reviews.reviews.size() == 10);
            String shown = AppDriver.text(reviews);
            assertTrue(shown, shown.contains("11 Reviews") && shown.contains("Stay 1\n") && shown.contains("Rohan Verma"));
            ((RecyclerView) reviews.findViewById(R.id.review_list)).scrollBy(0, 100000);
            // Scrolling loads the second page, whose single review, at index 10, must be "Stay
            // 11".
            AppDriver.waitUntil(() -> reviews.reviews.size() == 11);
            assertEquals("Stay 11", ((java.util.Map) reviews.reviews.get(10)).get("user_review"));
        } finally {
            System.clearProperty("stub.server.data");
            file.delete();
        }
    }

    /** The rules of the listing search and of a stay's dates and price. */
    @Test
    public void searchAvailabilityAndPriceRules() throws Exception {
        // With no narrowing field, all 12 listings are counted.
        assertEquals("12", post("/japi/php/search", "user_id=101").getString("result_count"));
        // Place words, at-least counts and a price range narrow the results.
        assertEquals("4", post("/japi/php/search", "search_key=Goa,+India").getString("result_count"));
        assertEquals("3", post("/japi/php/search", "accommodates=5").getString("result_count"));
        assertEquals("4", post("/japi/php/search", "price_range=1200-2100").getString("result_count"));
        // Dates that meet a reservation leave its listing out; free dates keep it.
        String booked = "check_in=4102444800&check_out=4102531200&list_id=502";
        assertEquals("11", post("/japi/php/search", booked).getString("result_count"));
        assertEquals("false", post("/japi/php/checkavailability", booked).getString("status"));
        assertEquals("true", post("/japi/php/checkavailability", "check_in=4102617600&check_out=4102704000&list_id=502").getString("status"));
        // A trip's total is nights times the nightly price plus the site fee; a future stay cannot be reviewed.
        JSONObject future = post("/japi/php/gettrips", "user_id=101").getJSONArray("result").getJSONObject(1);
        // The trip at index 1 is the future stay: 2 nights * 1500 + 50 = "3050".
        assertEquals(String.valueOf(2 * 1500 + 50), future.getString("grand_total"));
        assertEquals("error", post("/japi/writeReview", "list_id=502&reservation_id=702&review=Nice&rating=5").getString("status"));
    }

    /**
     * Gives the fragment in R.id.frame_container, or null when none is there. The cast throws if
     * the activity is not a FragmentActivity.
     */
    private static androidx.fragment.app.Fragment currentFragment(Activity a) {
        return ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
}
