package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Room listings, host side (#19), from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
    }

    /** The app's start with a host's stored session, then the host home reached by an explicit intent. */
    private Activity hostHome() throws Exception {
        AppDriver.storeSession("doctor", "202", "meera.iyer@clinic.example", "Doctor@123");
        Activity start = AppDriver.startApp();
        Activity host = Robolectric.buildActivity(HostMainActivity.class,
                new Intent(start, HostMainActivity.class)).setup().get();
        AppDriver.idle();
        return host;
    }

    private static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ":\n" + AppDriver.text(a));
        }
        v.performClick();
        AppDriver.idle();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static void waitFor(Activity a, String text) {
        try {
            AppDriver.waitUntil(() -> AppDriver.text(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on:\n" + AppDriver.text(a));
        }
    }

    private static void tab(Activity host, int item) {
        ((com.google.android.material.bottomnavigation.BottomNavigationView) host.findViewById(IdRes.bottomNav)).setSelectedItemId(item);
        AppDriver.idle();
    }

    @Test
    public void exploreWizard() throws Exception {
        Activity host = hostHome();
        tab(host, IdRes.profileNavItem);
        waitFor(host, "List your space");
        Thread.sleep(500);
        AppDriver.idle();
        tap(host, "List your space");
        Activity one = AppDriver.next(host);
        waitFor(one, "Private room");
        System.out.println("=== ONE\n" + AppDriver.text(one));
        tap(one, "Private room");
        waitFor(one, "House");
        System.out.println("=== TWO\n" + AppDriver.text(one));
        tap(one, "House");
        AppDriver.idle();
        System.out.println("=== THREE\n" + AppDriver.text(one));
        ((android.widget.EditText) one.findViewById(IdRes.searchInput)).setText("Pune, Maharashtra, India");
        one.findViewById(IdRes.searchButton).performClick();
        AppDriver.idle();
        System.out.println("=== FOUR\n" + AppDriver.text(one));
        tap(one, "Continue");
        AppDriver.waitUntil(() -> org.robolectric.Shadows.shadowOf(one).peekNextStartedActivity() != null);
        Activity two = AppDriver.next(one);
        Thread.sleep(1000);
        AppDriver.idle();
        System.out.println("=== CHECKLIST\n" + AppDriver.text(two));
    }

    @Test
    public void exploreCalendar() throws Exception {
        Activity host = hostHome();
        tab(host, IdRes.calendarNavItem);
        waitFor(host, "Lake View Room");
        Thread.sleep(800);
        AppDriver.idle();
        System.out.println("=== CAL\n" + AppDriver.text(host));
        tap(host, "Claim");
        Thread.sleep(800);
        AppDriver.idle();
        System.out.println("=== CLAIMED\n" + AppDriver.text(host));
        tap(host, "Lake View Room");
        AppDriver.idle();
        android.app.Dialog d = ((androidx.fragment.app.DialogFragment) ((androidx.fragment.app.FragmentActivity) host).getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT")).getDialog();
        System.out.println("=== DIALOG\n" + d);
    }
}
