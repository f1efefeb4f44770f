package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
    }

    /** The visible view showing exactly this text (or starting with it). */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the text, or the nearest clickable view around it. */
    static void tap(Activity a, String text) {
        AppDriver.waitUntil(() -> find(a.getWindow().getDecorView(), text) != null);
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppDriver.idle();
    }

    static void see(Activity a, String text) {
        try {
            AppDriver.waitUntil(() -> AppDriver.text(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in:\n" + AppDriver.text(a));
        }
    }

    @Test
    public void probe() throws Exception {
        // A phone whose clock shows about 2 in the morning, so every slot of today lies ahead.
        int h = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        int off = 2 - h < -12 ? 26 - h : 2 - h;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(off)));
        ShadowLog.stream = System.out;
        Activity home = AppDriver.startApp();
        see(home, "Asha Verma");
        System.out.println("HOME>>\n" + AppDriver.text(home));
        tap(home, "Explore");
        Activity explore = AppDriver.next(home);
        see(explore, "General Medicine");
        System.out.println("EXPLORE>>\n" + AppDriver.text(explore));
        tap(explore, "See");
        see(explore, "Ravi Kumar");
        System.out.println("SEARCH>>\n" + AppDriver.text(explore));
        tap(explore, "Dr.Ravi Kumar");
        Activity details = AppDriver.next(explore);
        see(details, "Sunrise");
        System.out.println("DETAILS>>\n" + AppDriver.text(details));
        tap(details, "Video visit");
        Activity booking = AppDriver.next(details);
        see(booking, "Buy");
        System.out.println("BOOK>>\n" + AppDriver.text(booking));
        tap(booking, "Buy now");
        System.out.println("TOAST>>" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        tap(booking, "09:00");
        booking.findViewById(R.id.appointment_illness_layout).performClick();
        Activity illness = AppDriver.next(booking);
        see(illness, "Fever");
        System.out.println("ILL>>\n" + AppDriver.text(illness));
    }
}
