/*
 * Checks where the app lands at start. With nothing stored it stays on login, and with a stored
 * doctor or patient session it opens that role's home. A doctor who signs in through the login
 * screen can also open the host entry, which must show its empty-inbox message. Each test begins
 * from AppDriver.setUpDevice, so no session carries over between tests.
 */
package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: SplashActivity restores a stored session and opens the screen for its type. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
    }

    @Test
    public void freshInstallLandsOnLogin() {
        Activity screen = AppDriver.startApp();
        assertEquals(LoginActivity.class, screen.getClass());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aSignedInDoctorOpensTheHostEntryWithHerListings() {
        Activity home = AppDriver.signIn(AppDriver.startApp(), true, "meera.iyer@clinic.example", "Doctor@123");
        assertEquals(DoctorMainActivity.class, home.getClass());
        Activity host = AppDriver.openEntry("HostMainActivity").get();
        // Waits for the message instead of asserting at once, because the host screen's content
        // appears only after it opens.
        AppDriver.waitFor(host, host.getString(R.string.emptyInboxMessage));
    }

    @Test
    public void storedDoctorSessionLandsOnDoctorHome() throws Exception {
        AppDriver.storeSession("doctor", "201", "ravi.kumar@clinic.example", "Doctor@123");
        Activity screen = AppDriver.startApp();
        assertEquals(DoctorMainActivity.class, screen.getClass());
    }

    @Test
    public void storedPatientSessionLandsOnPatientHome() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        Activity screen = AppDriver.startApp();
        assertEquals(UserMainActivity.class, screen.getClass());
    }
}
