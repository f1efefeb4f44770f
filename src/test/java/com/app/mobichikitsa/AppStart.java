package com.app.mobichikitsa;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (README: "Start the app"): boots MeetDocApplication and the launcher activity
 * with the stand-ins running, prints the screen it lands on and writes target/start.png.
 * Optionally signs in first (-Dpatient=mobile or e-mail, or -Ddoctor=e-mail, with -Dpassword=...)
 * and then opens another launcher entry of the app (-Dstart=GuestMainActivity or HostMainActivity), or an
 * exported screen with string extras (-Dstart=CaseForm2 -Dextra.booking_id=9001 ..., as am start -e does).
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.setUpDevice();
        Activity screen = AppDriver.startApp();
        String patient = System.getProperty("patient", "");
        String doctor = System.getProperty("doctor", "");
        if (!patient.isEmpty() || !doctor.isEmpty()) {
            screen = AppDriver.signIn(screen, !doctor.isEmpty(), doctor.isEmpty() ? patient : doctor,
                    System.getProperty("password", ""));
        }
        String entry = System.getProperty("start", "SplashActivity");
        java.util.Map<String, String> extras = new java.util.TreeMap<>();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                extras.put(key.substring("extra.".length()), System.getProperty(key));
            }
        }
        if (!extras.isEmpty()) {
            screen = AppDriver.openExported(entry, extras);
        } else if (!entry.isEmpty() && !entry.equals("SplashActivity")) {
            screen = AppDriver.openEntry(entry).get();
        }
        // Lets the screen's first answers from the stand-in arrive and show, as a user waits a moment.
        for (int i = 0; i < 100; i++) {
            AppDriver.idle();
            Thread.sleep(20);
        }
        System.out.println("=== Screen: " + screen.getClass().getName()
                + (screen.isFinishing() ? " (finishing: it closed itself and is no longer shown)" : ""));
        System.out.println(AppDriver.text(screen));
        File png = new File("target/start.png");
        AppDriver.png(screen, png);
        System.out.println("=== Picture: " + png.getAbsolutePath());
    }
}
