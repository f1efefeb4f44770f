/*
 * Drives a signed-in patient or doctor through the account screens under Robolectric and checks
 * what each screen stores, starts or shows: the contact pane with its dial and mail intents, theme
 * and logout, password change and its checks, language switching, currency choice, help pages,
 * invitations and paged transaction history. Most tests reach settings through patientProfileTab,
 * which stores a patient session, starts the app and selects the profile tab. The open helper then
 * taps a label and returns the screen that tap started. Teardown resets the default locale and
 * night mode, because the language and theme tests change both process-wide.
 */
package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings, language, currency, help, invitations and transaction history of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each one begins from the device state AppDriver prepares
        // rather than from what an earlier test left behind.
        AppDriver.setUpDevice();
    }

    @After
    public void tearDown() {
        // Locale.setDefault and AppCompat's default night mode are JVM-wide statics that the
        // language and theme tests change. Resetting them after every test keeps those changes
        // from reaching the next test in the same process.
        Locale.setDefault(Locale.ENGLISH);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The patient's home, on its profile tab. */
    private static Activity patientProfileTab() throws Exception {
        // Seeding a stored patient session before start makes the app open on the patient home
        // instead of login, as StartTest's stored-session case shows.
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity home = AppDriver.startApp();
        ((BottomNavigationView) home.findViewById(IdRes.bottom_navigation)).setSelectedItemId(IdRes.navigation_home3);
        // Lets the tab switch settle so the profile tab's rows exist before a caller taps one.
        AppDriver.idle();
        return home;
    }

    /** Taps the row or option with these words and returns the screen it opens. */
    private static Activity open(Activity from, String words) {
        // AppDriver.next reads the screen the tap started from the from activity, so the tap has
        // to come first.
        AppDriver.tap(from, words);
        return AppDriver.next(from);
    }

    /** The words of a string resource, as the screens show them. */
    private static String words(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** The root of the dialog on show, where a user's taps on it land. */
    private static View shownDialog() {
        // Dialogs draw in their own window, so a search of the activity's views would miss dialog
        // buttons. The decor view of the latest dialog is the root that taps are aimed at instead.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void settingsShowContactPaneSetThemeAndLogOut() throws Exception {
        Activity settings = open(patientProfileTab(), words(R.string.settings));
        SettingsActivity screen = (SettingsActivity) settings;
        AppDriver.tap(settings, words(R.string.account_settings_contact_us));
        // The phone number fills in asynchronously, so the test waits on the field's text before
        // it asserts on the pane or taps call.
        AppDriver.waitUntil(() -> screen.phoneText.getText().toString().equals("+912012345678"));
        assertTrue(AppDriver.text(settings).contains("support@mobichikitsa.example"));
        AppDriver.tap(settings, words(R.string.account_settings_call_us));
        // getNextStartedActivity removes the intent it returns from the queue, so each assertion
        // consumes the intent that the preceding tap started.
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+912012345678", dial.getDataString());
        AppDriver.tap(settings, words(R.string.account_settings_email_us));
        assertEquals("mailto:support@mobichikitsa.example", shadowOf(settings).getNextStartedActivity().getDataString());
        // Back pressed while the contact pane is showing must not finish the settings screen.
        screen.onBackPressed();
        assertFalse(settings.isFinishing());

        // Choosing dark is checked three ways: the value stored under ThemePref, AppCompat's
        // global night mode, and the settings screen finishing.
        AppDriver.tap(settings, words(R.string.account_settings_theme));
        AppDriver.tap(shownDialog(), words(R.string.account_theme_dark));
        assertEquals("dark", settings.getSharedPreferences("ThemePref", Context.MODE_PRIVATE).getString("theme", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(settings.isFinishing());

        // A fresh home and settings screen are opened because the previous settings screen has
        // finished.
        Activity again = open(patientProfileTab(), words(R.string.settings));
        // Empties the intent queue on this activity's shadow, so the later getNextStartedActivity
        // returns the login start and not an intent left from an earlier tap.
        while (shadowOf(again).getNextStartedActivity() != null) {
            // what the earlier screens started is done with
        }
        AppDriver.tap(again, words(R.string.logout));
        // button1 is the dialog's positive button, which confirms the logout.
        AppDriver.tap(shownDialog(), android.R.id.button1);
        // Waits until an activity start is recorded before it is read. The test then expects the
        // login screen and a cleared session.
        AppDriver.awaitStart(again);
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(util.SessionManager.isLoggedIn());
    }

    @Test
    public void profileOptionOpensThePatientsOrTheDoctorsEditor() throws Exception {
        Activity settings = open(patientProfileTab(), words(R.string.settings));
        // The option is tapped by view id, so the same lookup works for both the patient and the
        // doctor settings screens.
        AppDriver.tap(settings, R.id.profileOptionId);
        assertEquals(EditProfile.class, AppDriver.next(settings).getClass());

        // Switching the stored session to a doctor makes the same settings option lead to the
        // doctor's editor instead.
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        DoctorMainActivity home = DoctorJobsTest.home();
        DoctorJobsTest.tab(home, R.id.nav_home);
        Activity doctorSettings = open(home, words(R.string.settings));
        AppDriver.tap(doctorSettings, R.id.profileOptionId);
        assertEquals(DoctorEditProfile.class, AppDriver.next(doctorSettings).getClass());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        SettingsActivity settings = (SettingsActivity) open(patientProfileTab(), words(R.string.settings));
        // The change alters the stored password on the server. The finally block puts it back even
        // if an assertion fails; otherwise later sign-ins with the seeded password would be
        // refused.
        try {
            AppDriver.tap(settings, words(R.string.account_settings_change_password));
            AppDriver.type(settings.oldPasswordField, "Patient@123");
            AppDriver.type(settings.newPasswordField, "Asha#2026");
            AppDriver.type(settings.confirmPasswordField, "Asha#2026");
            AppDriver.tap(shownDialog(), words(R.string.submit));
            // Once the submit button is enabled again the request has ended, and the cleared
            // new-password field shows that it succeeded.
            AppDriver.waitUntil(() -> settings.submitButton.isEnabled());
            assertEquals("", settings.newPasswordField.getText().toString());
            // A token longer than 20 characters from signing in with the new password is taken as
            // proof that the server accepted it.
            assertTrue(PharmacyJobsTest.jwt("9876543210", "Asha#2026").length() > 20);
        } finally {
            // Puts the seeded password back for the other tests of this run.
            AppDriver.post("/japi/changePassword", PharmacyJobsTest.jwt("9876543210", "Asha#2026"),
                    "old_password=Asha%232026&new_password=Patient%40123");
        }
        // Signing in with the seeded password again confirms that the restore in finally worked.
        assertTrue(PharmacyJobsTest.jwt("9876543210", "Patient@123").length() > 20);
    }

    /** The password rules the dialog checks before it sends anything. */
    @Test
    public void passwordRulesAreCheckedBeforeSending() throws Exception {
        SettingsActivity settings = (SettingsActivity) open(patientProfileTab(), words(R.string.settings));
        AppDriver.tap(settings, words(R.string.account_settings_change_password));
        // Each row holds the old, new and confirm passwords plus the expected toast. A 3-character
        // and a 13-character new password both break the length rule. A new password equal to the
        // old one breaks the same-password rule, and a confirmation that differs only in its last
        // character breaks the mismatch rule.
        String[][] cases = {
            {"Patient@123", "abc", "abc", settings.getString(StringIds.passwordLengthError)},
            {"Patient@123", "abcdefghijklm", "abcdefghijklm", settings.getString(StringIds.passwordLengthError)},
            {"Patient@123", "Patient@123", "Patient@123", settings.getString(StringIds.samePasswordError)},
            {"Patient@123", "Asha#2026", "Asha#2027", settings.getString(StringIds.confirmMismatchError)},
        };
        // All four cases run in the one open dialog. A submit button that is still enabled after
        // each case shows that nothing was sent.
        for (String[] c : cases) {
            AppDriver.type(settings.oldPasswordField, c[0]);
            AppDriver.type(settings.newPasswordField, c[1]);
            AppDriver.type(settings.confirmPasswordField, c[2]);
            AppDriver.tap(shownDialog(), words(R.string.submit));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(settings.submitButton.isEnabled());
        }
    }

    @Test
    public void languageSwitchRelaunchesHomeInMarathi() throws Exception {
        Activity settings = open(patientProfileTab(), words(R.string.settings));
        Activity language = open(settings, words(R.string.account_settings_language));
        // Choosing Marathi stores mr under LangPref, sets the JVM default locale and starts
        // UserMainActivity. Each of these is asserted below.
        AppDriver.tap(language, words(R.string.account_language_marathi));
        Intent relaunch = shadowOf(language).getNextStartedActivity();
        assertEquals(UserMainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("mr", language.getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", ""));
        assertEquals("mr", Locale.getDefault().getLanguage());
        // Robolectric only records the start, so the home is built from the recorded intent to
        // check its configuration and labels in Marathi.
        Activity home = Robolectric.buildActivity(UserMainActivity.class, relaunch).setup().get();
        assertEquals("mr", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The expected text has one line per bottom-bar tab, all three in Marathi.
        assertEquals("होम\nप्रोफाइल\nसंदेश\n", AppDriver.textOf(home.findViewById(IdRes.bottom_navigation)));
        // Strings with no Marathi text (a language's name in its own script) fall back to English.
        assertEquals("English", home.getString(R.string.account_language_english));
        // A screen that extends AppCompatActivity itself (doctor search) follows as well.
        AppDriver.tap(home, "शोधा");
        AppDriver.waitFor(AppDriver.next(home), "सर्व पाहा (");
        AppDriver.tap(home, "प्रोफाइल");
        AppDriver.waitFor(home, "कुटुंबातील सदस्य");

        // Back to English through the Marathi screens.
        AppDriver.tap(home, "सेटिंग्ज");
        // Chains two opens: the language row of the settings screen, then the English option. The
        // call returns the home that this option relaunches.
        Activity english = open(open(AppDriver.next(home), "भाषा"), "English");
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("Home\nProfile\nMessages\n", AppDriver.textOf(english.findViewById(IdRes.bottom_navigation)));
        AppDriver.tap(english, "Explore");
        Activity explore = AppDriver.next(english);
        AppDriver.waitFor(explore, "See all (");
        // The explore screen opened after the switch back must carry no leftover Marathi label.
        assertFalse(AppDriver.text(explore).contains("शोधा"));
    }

    @Test
    public void storedLanguageAppliesFromTheStartUntilEnglishIsPicked() throws Exception {
        // As a restart finds it: Marathi stored with the session.
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        // commit writes the preference synchronously, so it is stored before startApp reads it.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("LangPref", Context.MODE_PRIVATE)
                .edit().putString("language_code", "mr").commit();
        // No language is picked during this run, so Marathi labels on the booking tab can only
        // come from the stored preference applied at start.
        Activity home = AppDriver.startApp();
        AppDriver.tap(home, "बुकिंग");
        assertTrue(AppDriver.text(AppDriver.next(home)).contains("आगामी"));
        AppDriver.tap(home, "प्रोफाइल");
        AppDriver.tap(home, "सेटिंग्ज");
        Activity english = open(open(AppDriver.next(home), "भाषा"), "English");
        AppDriver.tap(english, "Booking");
        assertTrue(AppDriver.text(AppDriver.next(english)).contains("Upcoming"));
        // Reading the string through the application context shows that the switch back reached
        // app-wide resources, not just the activity.
        assertEquals("Settings", english.getApplicationContext().getString(R.string.settings));
    }

    @Test
    public void currencyPickedBecomesTheDefault() throws Exception {
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity home = DoctorJobsTest.home();
        AppDriver.tap(home, ResourceIds2.calendarButton);
        Activity calendar = AppDriver.next(home);
        // The calendar shows INR first. Waiting for that text ensures the currency field has
        // loaded before it is tapped.
        AppDriver.waitUntil(() -> AppDriver.text(calendar).contains("INR"));
        AppDriver.tap(calendar, IdRes.currencyText);
        Activity currencies = AppDriver.next(calendar);
        // Waits for the list entries to load before one is tapped.
        AppDriver.waitUntil(() -> AppDriver.text(currencies).contains("UAE Dirham (AED)"));
        AppDriver.tap(currencies, "US Dollar (USD)");
        AppDriver.waitUntil(currencies::isFinishing);
        // The pick lands in the static AppConstants.currencyCode, and the list screen finishes
        // after it.
        assertEquals("USD", app.parse.AppConstants.currencyCode);
        AppDriver.tap(calendar, IdRes.currencyText);
        Activity again = AppDriver.next(calendar);
        AppDriver.waitUntil(() -> AppDriver.text(again).contains("UAE Dirham (AED)"));
        // When reopened, the list marks the previous pick as selected, and position 1 is where USD
        // is expected.
        assertEquals(1, ((CurrencyActivity) again).selectedPosition);
        // Picks INR again, the currency the calendar showed at the start, so the static default
        // returns to it.
        AppDriver.tap(again, "Indian Rupee (INR)");
        AppDriver.waitUntil(again::isFinishing);
    }

    @Test
    public void helpTopicOpensItsPage() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        AppDriver.startApp();
        // A patient session is stored and the app started before the guest entry is opened
        // directly.
        Activity guest = AppDriver.openEntry("GuestMainActivity").get();
        AppDriver.tap(guest, "MeetDoc");
        AppDriver.tap(guest, guest.getString(R.string.menuHelp));
        Activity help = AppDriver.next(guest);
        AppDriver.waitUntil(() -> AppDriver.text(help).contains("Video visits"));
        AppDriver.tap(help, "Video visits");
        Activity about = AppDriver.next(help);
        // Topic pages open in AboutUs, which shows the tapped topic's title.
        assertEquals(AboutUs.class, about.getClass());
        assertTrue(AppDriver.text(about).contains("Video visits"));
    }

    @Test
    public void invitationGoesToTheTypedAddresses() throws Exception {
        Activity invite = open(patientProfileTab(), words(R.string.title_invite_friends));
        // Waits until the invite text has been loaded into the WebView through
        // loadDataWithBaseURL, which marks the screen as ready.
        AppDriver.waitUntil(() -> shadowOf((android.webkit.WebView) invite.findViewById(IdRes.contentWebView))
                .getLastLoadDataWithBaseURL() != null);
        com.app.external.ContactsCompletionView to = invite.findViewById(IdRes.emailInput);
        // The chip field is focused first so that the appended characters are handled as typing.
        AppDriver.shown(to).requestFocus();
        for (char c : "ravi@mail.example meena@mail.example ".toCharArray()) {
            to.getText().append(c); // typed; a space ends an address
        }
        AppDriver.idle();
        // Two objects means that each space-ended address became its own token.
        assertEquals(2, to.getObjects().size());
        AppDriver.tap(invite, words(R.string.label_send_button));
        // Once send is enabled again the request has ended, and a dialog reporting it must be
        // showing.
        AppDriver.waitUntil(() -> invite.findViewById(IdRes.sendButton).isEnabled());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        AppDriver.tap(invite, words(R.string.label_share_button));
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // Sharing goes through a chooser intent rather than to one fixed app.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void transactionHistoryShowsThreeTabsAndPages() throws Exception {
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity home = AppDriver.startApp();
        // Waits until a hospital status has been stored for the session before switching to the
        // home tab.
        AppDriver.waitUntil(() -> !util.SessionManager.getHospitalStatus().isEmpty());
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_home);
        AppDriver.idle();
        Activity history = open(home, words(R.string.transactions));
        assertEquals(TransactionHistory.class, history.getClass());
        // The prescriptions tab lists what the doctor wrote, with the patient's name.
        AppDriver.waitUntil(() -> AppDriver.text(history).contains("Asha Verma"));
        // The screen opens on the prescriptions tab, and tapping the transactions label switches
        // to that tab.
        AppDriver.tap(history, history.getString(R.string.transactions));
        AppDriver.waitUntil(() -> AppDriver.text(history).contains("TXN424211"));
        // With ten rows a page, a row that is still absent from the first page must come from a
        // later page.
        assertFalse("ten a page", AppDriver.text(history).contains("TXN424201"));
        // Scrolling to the end of the first page loads the next one.
        androidx.recyclerview.widget.RecyclerView list = shownList(history.getWindow().getDecorView());
        // The list is given an explicit 1080 by 1600 size and laid out so that scrollBy has real
        // bounds. It then scrolls 10,000 pixels down to reach the end of the first page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        list.scrollBy(0, 10_000);
        AppDriver.waitUntil(() -> AppDriver.text(history).contains("TXN424200"));
        // Twelve rows after the scroll means the second page added two rows to the first page's
        // ten.
        assertEquals(12, list.getAdapter().getItemCount());
        // Back to the orders tab and again to the transactions tab: its page is made again, from the first page.
        AppDriver.tap(history, history.getString(R.string.orders));
        AppDriver.tap(history, history.getString(R.string.transactions));
        AppDriver.waitUntil(() -> AppDriver.text(history).contains("TXN424211"));
        // Ten rows again, not twelve, shows that the rows of the earlier second page were dropped.
        assertEquals(10, shownList(history.getWindow().getDecorView()).getAdapter().getItemCount());
    }

    /** The list of the tab on show: the RecyclerView holding transaction rows. */
    private static androidx.recyclerview.widget.RecyclerView shownList(View v) {
        // Searches depth first from v for the first shown RecyclerView whose TransactionAdapter
        // holds exactly ten items, that is, a freshly loaded first page. Hidden lists, other
        // adapters and other sizes are skipped, and null comes back if nothing matches. After the
        // second page loads the count is 12, so this only finds the list before any scroll.
        if (v instanceof androidx.recyclerview.widget.RecyclerView && v.isShown()
                && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() instanceof TransactionAdapter
                && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount() == 10) {
            return (androidx.recyclerview.widget.RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                androidx.recyclerview.widget.RecyclerView hit = shownList(((android.view.ViewGroup) v).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
