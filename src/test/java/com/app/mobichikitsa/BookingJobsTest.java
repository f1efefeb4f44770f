package com.app.mobichikitsa;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
    }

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

    static void tap(Activity a, String text) {
        AppDriver.waitUntil(() -> find(a.getWindow().getDecorView(), text) != null);
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppDriver.idle();
    }

    static void see(Activity a, String text) {
        AppDriver.waitUntil(() -> AppDriver.text(a).contains(text));
    }

    @Test
    public void probe() throws Exception {
        ShadowLog.stream = System.out;
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity home = AppDriver.startApp();
        see(home, "Asha");
        System.out.println("HOME>>\n" + AppDriver.text(home));
        tap(home, "Booking");
        Activity bookings = AppDriver.next(home);
        Thread.sleep(1500);
        AppDriver.idle();
        System.out.println("BOOKINGS>>\n" + AppDriver.text(bookings));
        tap(bookings, "Past");
        Thread.sleep(1500);
        AppDriver.idle();
        System.out.println("PAST>>\n" + AppDriver.text(bookings));
    }
}
