/*
 * Robolectric tests that drive the app through AppDriver helpers to check the account rules. An
 * expired JWT on an outgoing request must end the session and open the login screen. The login
 * fields must filter what is typed into them. The form must refuse malformed entries with exact
 * toast texts. setUp prepares the device before each test. The form tests first start the app and
 * then read the latest toast or the next started activity from Robolectric shadows.
 */
package com.app.mobichikitsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the account jobs rest on: JWT expiry, the input filters, the login form's messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.setUpDevice();
    }

    @Test
    public void aRequestWithAnExpiredTokenEndsTheSessionAndOpensLogin() throws Exception {
        AppDriver.storeSession("user", "101", "9876543210", "Patient@123");
        // The expiry is set 60,000 ms (one minute) in the past, so the token is already expired
        // when it is sent. The signing key is arbitrary, because only the expiry outcome is
        // asserted.
        String expired = com.auth0.jwt.JWT.create().withSubject("101")
                .withExpiresAt(new java.util.Date(System.currentTimeMillis() - 60_000L))
                .sign(com.auth0.jwt.algorithms.Algorithm.HMAC256("any"));
        util.SessionManager.setJwt(expired);
        MeetDocApplication app = MeetDocApplication.getInstance();
        // The request carries the same expired token in its Authorization header that was stored
        // through setJwt.
        app.addRequestChecked(new StringRequest("https://api.example/japi/getTnc", r -> { }, e -> { }) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", "Bearer " + expired);
            }
        });
        assertEquals("Session expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, util.SessionManager.getToken());
        // After expiry the isLogged flag in MeetDocPref must read false, which a missing key also
        // satisfies through the default.
        assertFalse(app.getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE).getBoolean("isLogged", false));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginFieldsDropEmojiAndTheAbhaFieldTakesOnlyDigitsAndDashes() {
        Activity login = AppDriver.startApp();
        EditText password = (EditText) AppDriver.shown(login.findViewById(R.id.password_field));
        // The surrogate pair is one emoji, and the assertion expects the whole text to be refused
        // rather than only the emoji dropped.
        password.setText("Pass\uD83D\uDE00word");
        assertEquals("", password.getText().toString());
        password.setText("Pass@123");
        assertEquals("Pass@123", password.getText().toString());
        ((android.widget.Spinner) AppDriver.shown(login.findViewById(R.id.mode_spinner))).setSelection(3);
        // Idling lets the spinner selection take effect before the ABHA field is looked up.
        AppDriver.idle();
        EditText abha = (EditText) AppDriver.shown(login.findViewById(R.id.abha_field));
        abha.setText("12-3456-7890-1234");
        // Once the field holds 14 digits and three dashes, neither the letter nor the extra digits
        // may change it.
        abha.append("x");
        abha.append("99");
        assertEquals("12-3456-7890-1234", abha.getText().toString());
    }

    @Test
    public void loginFormRefusesMalformedInputWithTheAppsMessages() {
        Activity login = AppDriver.startApp();
        // Each row holds a spinner index, the username text and the expected toast. The last row
        // uses a valid mobile number with no password, so the password message appears.
        String[][] cases = {
                {"0", "98765", "Please enter a valid mobile number."},
                {"1", "asha.verma@", "Please Enter Valid Email ID."},
                {"2", "10001O1", "Please enter a valid patient UID."},
                {"0", "9876543210", "Please enter your password."},
        };
        for (String[] c : cases) {
            ((android.widget.Spinner) AppDriver.shown(login.findViewById(R.id.mode_spinner))).setSelection(Integer.parseInt(c[0]));
            AppDriver.idle();
            ((EditText) AppDriver.shown(login.findViewById(R.id.username_field))).setText(c[1]);
            AppDriver.tap(login, R.id.login_button);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ((android.widget.Spinner) AppDriver.shown(login.findViewById(R.id.mode_spinner))).setSelection(3);
        AppDriver.idle();
        ((EditText) AppDriver.shown(login.findViewById(R.id.abha_field))).setText("1234567890");
        AppDriver.tap(login, R.id.login_button);
        assertEquals("Please enter a valid ABHA number.", ShadowToast.getTextOfLatestToast());
    }
}
