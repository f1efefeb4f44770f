package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import util.SessionManager;

/**
 * Opens the booking screen for a logged-in user and otherwise sends the user to login. A non-null
 * user id from SessionManager puts a BookingFragment into the fragment container. Without one,
 * LoginActivity starts in a cleared task and this activity finishes.
 */
public class BookingActivity extends AppCompatActivity {
    FragmentManager fragmentManager = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(BookingActivity.this));
        setContentView(LayoutRes.activity_booking);

        if (SessionManager.getUserId() != null) {
            fragmentManager.beginTransaction().replace(IdRes.fragment_container, new BookingFragment()).commit();
        } else {
            Intent intent = new Intent(BookingActivity.this, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back from
            // login cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
