/*
 * Hosts LikedDoctorsFragment in the fragment container when SessionManager has a user id.
 * Otherwise it sends the user to LoginActivity in a new task and closes itself.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import util.SessionManager;

public class DoctorLikeListActivity extends AppCompatActivity {
    FragmentManager fragmentManager = getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activity_doctor_like_list);
        if (SessionManager.getUserId() != null) {
            // replace rather than add, so the container holds only this one fragment.
            fragmentManager.beginTransaction().replace(IdRes.fragment_container, new LikedDoctorsFragment()).commit();
        } else {
            // Not logged in: restart at the login screen with a fresh task
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }
}
