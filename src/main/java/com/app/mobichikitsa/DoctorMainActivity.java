/*
 * Runs the doctor's main screen, where a bottom navigation bar swaps fragments in one container,
 * each swap going through switchFragment onto the back stack, while back presses either unwind to
 * the dashboard or ask to exit. onCreate wires the bar, restores the shown fragment from saved
 * state or else shows the dashboard, posts one request whose reply is stored in SessionManager,
 * and builds the overlay-permission dialog. onResume then, on one device brand, chains a settings
 * prompt and an auto-start prompt, each kept once-only by a SharedPreferences flag, and asks for
 * overlay permission whenever it is missing. The preferences and the bar are static, so they are
 * shared across instances.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.mobichikitsa.ssl.SecurityUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import app.parse.AppConfig;
import app.parse.JsonUtils;
import app.util.AppLog;
import util.SessionManager;
import places.PermissionDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorMainActivity extends BaseActivity {
    private static final String TAG = DoctorMainActivity.class.getSimpleName();
    /**
     * Static and public, and assigned in onCreate from the "SavedPref" file, so every dialog
     * method here needs onCreate to have run first.
     */
    public static SharedPreferences prefs;
    /**
     * Static, so each new instance overwrites it in onCreate; onDestroy clears it only when it
     * still points at that instance's own view.
     */
    static BottomNavigationView bottomNavigation;
    /**
     * Tracks which fragment is meant to be on screen, so navigation can skip re-selecting it and
     * back handling can tell whether the dashboard is current.
     */
    Fragment currentFragment;
    SharedPreferences.Editor prefsEditor;
    FragmentManager fragmentManager = getSupportFragmentManager();
    PermissionDialogFragment permissionDialog;
    /**
     * In-memory copies of the "isSettingsIn" and "isAutoStartIn" flags, refreshed from prefs each
     * time the matching dialog method runs.
     */
    Boolean settingsShown = false;
    Boolean autoStartShown = false;

    /**
     * Asks the platform whether the app may draw over other apps; the dialogs below re-check it
     * each time rather than caching it.
     */
    private boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(this);
    }

    /**
     * Shows the auto-start prompt at most once: the flag is written only on accept, so cancelling
     * lets it return on a later resume. Accept opens a fixed activity of a vendor utility app by
     * explicit class name. Cancel falls through to the overlay-permission popup if that permission
     * is still missing.
     */
    private void showAutoStartDialog() {
        Log.d(TAG, "enableAutoStart: " + Build.BRAND);
        prefsEditor = prefs.edit();
        autoStartShown = prefs.getBoolean("isAutoStartIn", false);

        // Build Custom Alert
        if (!autoStartShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final ViewGroup parent = findViewById(android.R.id.content);
            final View inflatedView = LayoutInflater.from(parent.getContext()).inflate(com.app.mobichikitsa.R.layout.dialog_powersaving, parent, false);
            builder.setView(inflatedView);
            final AlertDialog dialog = builder.create();
            // The custom layout supplies the look, so the window background is replaced with the
            // dialog colour resource.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.app.mobichikitsa.R.color.dialog_background)));
            Button accept = inflatedView.findViewById(com.app.mobichikitsa.R.id.accept_button);
            Button cancel = inflatedView.findViewById(com.app.mobichikitsa.R.id.cancel_button);

            accept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    prefsEditor.putBoolean("isAutoStartIn", true);
                    prefsEditor.apply();
                    Intent intent = new Intent();
                    intent.setClassName("com.transsion.phonemaster", "com.cyin.himgr.widget.activity.MainActivity");
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasOverlayPermission()) {
                        showPermissionPopup();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Same once-only pattern as showAutoStartDialog, keyed on "isSettingsIn", opening the vendor
     * utility's settings activity instead. The settingsShown value it reads is what onResume
     * checks next to decide whether to go on to the auto-start prompt.
     */
    private void showSettingsDialog() {
        Log.d("Doctormain", "enableAutoStart: " + Build.BRAND);
        prefsEditor = prefs.edit();
        settingsShown = prefs.getBoolean("isSettingsIn", false);

        // Build Custom Alert
        if (!settingsShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final ViewGroup parent = findViewById(android.R.id.content);
            final View inflatedView = LayoutInflater.from(parent.getContext()).inflate(com.app.mobichikitsa.R.layout.dialog_auto_start, parent, false);
            builder.setView(inflatedView);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(com.app.mobichikitsa.R.color.dialog_background)));
            Button accept = inflatedView.findViewById(com.app.mobichikitsa.R.id.accept_button);
            Button cancel = inflatedView.findViewById(com.app.mobichikitsa.R.id.cancel_button);
            // dialog_auto_start also holds the patient's No / Yes: hidden here, this dialog's own buttons shown.
            for (int id : new int[] {com.app.mobichikitsa.R.id.btn_no, com.app.mobichikitsa.R.id.btn_yes}) inflatedView.findViewById(id).setVisibility(View.GONE);
            for (View own : new View[] {accept, cancel}) own.setVisibility(View.VISIBLE);

            accept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    prefsEditor.putBoolean("isSettingsIn", true);
                    prefsEditor.apply();
                    Intent intent = new Intent();
                    intent.setClassName("com.transsion.phonemaster", "com.cyin.himgr.widget.activity.MainSettingGpActivity");
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!hasOverlayPermission()) {
                        showPermissionPopup();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Posts the signed-in user's id with a Bearer token and, on a reply whose "status" is "true"
     * in any case, stores hospital_status and isCalendar in SessionManager, using "" for either
     * key that is absent. Any other status leaves the stored values untouched, and a malformed
     * body is only printed.
     */
    private void fetchAdminData() {
        String ticketurl = "https://clinic-api.example/japi/admindata";
        Request request = new StringRequest(
                Request.Method.POST, ticketurl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = JsonUtils.getString(obj, "status");
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject result = obj.getJSONObject("result");
                                // The has() checks keep a missing key from throwing JSONException,
                                // which would otherwise also skip the second setter.
                                SessionManager.setHospitalStatus(result.has("hospital_status") ? result.getString("hospital_status") : "");
                                SessionManager.setCalendarStatus(result.has("isCalendar") ? result.getString("isCalendar") : "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.debug("Admin Error", "Error: " + error.getMessage());
                    }
                }) {
            @Override
            public Map getHeaders() {
                Map headers = new HashMap();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("user_id", SessionManager.getUserId());
                return params;
            }
        };
        // 20000 ms timeout, zero retries and backoff multiplier 1, so a slow server produces
        // exactly one error callback after about 20 seconds.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, 1f);
        request.setRetryPolicy(policy);
        // Adding request to request queue
        MeetDocApplication.getInstance().addRequestIfSecure(request, this);
    }

    /**
     * The "popup_window_permission" preference defaults to true, so the popup shows unless that
     * key was stored as false. The isAdded() check stops a second show() while the dialog is
     * already up, which repeated onResume calls would otherwise cause.
     */
    private void showPermissionPopup() {
        Log.e("permissionPopu", "-" + prefs.getBoolean("popup_window_permission", true));
        if (prefs.getBoolean("popup_window_permission", true)) {
            if (permissionDialog != null && !permissionDialog.isAdded()) {
                permissionDialog.show(getSupportFragmentManager(), "PermissionDialog");
            }
        }
    }

    /**
     * Non-cancelable, so only OK closes it, and OK both finishes the activity and ends the
     * process.
     */
    public void showAlertAndExit(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        System.exit(0);
                    }
                });
        alertDialog.show();
    }

    /**
     * Each switch replaces the container's content and pushes a "back" entry, so the back stack
     * grows by one per tab change. executePendingTransactions applies the change at once, so the
     * new fragment is in place before the caller continues. A commit after the state is saved
     * throws IllegalStateException, which is printed and leaves the screen unchanged.
     */
    public void switchFragment(Fragment frag) {
        try {
            currentFragment = frag;
            fragmentManager.beginTransaction().addToBackStack("back")
                    .replace(com.app.mobichikitsa.R.id.fragment_container, frag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps 3 to messages and 2 to booking; other values do nothing. Setting the selected id fires
     * the bar's listener in onCreate, which does the actual fragment switch.
     */
    public void selectTab(int tab) {
        switch (tab) {
            case 3:
                bottomNavigation.setSelectedItemId(com.app.mobichikitsa.R.id.nav_messages);
                break;
            case 2:
                bottomNavigation.setSelectedItemId(com.app.mobichikitsa.R.id.nav_booking);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the dashboard, back asks whether to exit instead of popping anything.
        if (currentFragment instanceof DashboardFragment2) {
            Log.e("step", "1");
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
            dialog.setMessage(getResources().getString(com.app.mobichikitsa.R.string.exit_message));
            dialog.setButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE,
                    getResources().getString(R.string.exit_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                            dialog.dismiss();
                        }
                    });

            dialog.setButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE,
                    getResources().getString(R.string.exit_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            // The buttons and message view are styled only after show(), since AlertDialog creates
            // them when it is first shown and getButton would return null before that.
            dialog.show();
            Button btn1 = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
            btn1.setTextColor(getResources().getColor(com.app.mobichikitsa.R.color.dialog_button_text));
            Button btn2 = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE);
            btn2.setTextColor(getResources().getColor(com.app.mobichikitsa.R.color.dialog_button_text));

            TextView text = dialog.getWindow().findViewById(android.R.id.message);

            Typeface font = Typeface.createFromAsset(getAssets(),
                    "poppins_regular.otf");

            text.setTypeface(font);
            btn1.setTypeface(font);
            btn2.setTypeface(font);
        } else {
            // Otherwise back always ends on the dashboard. super pops the top entry; if at least
            // two remain, popping entry 1 with flag 1 (inclusive) also removes everything above
            // it. For example [dashboard, calendar, messages] becomes [dashboard, calendar] and
            // then [dashboard]. With one entry or none, a fresh dashboard is switched in instead.
            super.onBackPressed();
            // A new instance stands in only so the instanceof checks see the dashboard; it is the
            // shown fragment only in the branch that passes it to switchFragment.
            currentFragment = new DashboardFragment2();
            if (fragmentManager.getBackStackEntryCount() > 1) { // Check If Child Fragments
                FragmentManager.BackStackEntry back = fragmentManager.getBackStackEntryAt(1); // Retrieve FragmentBackStackEntry for stack index.
                fragmentManager.popBackStack(back.getId(), 1);
                fragmentManager.executePendingTransactions();
                Log.e("step", "2");
            } else { // Parent Fragment
                Log.e("step", "3");
                switchFragment(currentFragment);
            }
            // Marks the dashboard item as checked so the bar matches the screen after back
            // navigation.
            bottomNavigation.getMenu().findItem(com.app.mobichikitsa.R.id.nav_dashboard).setChecked(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before any other setup so that failures during the rest of onCreate also reach
        // the app's handler.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        overridePendingTransition(0, R.anim.fade_out);
        setContentView(R.layout.activity_doctor_main);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The alert does not stop onCreate; setup continues behind it until OK ends the process.
        if (SecurityUtil.detectThreats())
            showAlertAndExit("Hooking Modules Detected. Exiting App");
        if (AppConfig.hideBookingTab)
            bottomNavigation.getMenu().findItem(com.app.mobichikitsa.R.id.nav_booking).setVisible(false);
        // Each item switches only when a different fragment type is current, so tapping the active
        // tab does nothing. SplashActivity.currentFragment records the choice, and sessionFlag is
        // true only for the calendar, which onRestoreInstanceState reads. Every path returns true,
        // so the tapped item always shows as selected.
        bottomNavigation.setOnItemSelectedListener(
                new NavigationBarView.OnItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.nav_dashboard) {
                            if (!(currentFragment instanceof DashboardFragment2)) {
                                SplashActivity.currentFragment = new DashboardFragment2();
                                switchFragment(new DashboardFragment2());
                                SplashActivity.sessionFlag = false;
                            }
                            return true;
                        } else if (itemId == R.id.nav_calendar) {
                            if (!(currentFragment instanceof CalendarFragment)) {
                                SplashActivity.currentFragment = new CalendarFragment();
                                switchFragment(new CalendarFragment());
                                SplashActivity.sessionFlag = true;
                            }
                            return true;
                        } else if (itemId == R.id.nav_booking) {
                            if (!(currentFragment instanceof BookingFragment)) {
                                switchFragment(new BookingFragment());
                                SplashActivity.currentFragment = new BookingFragment();
                                SplashActivity.sessionFlag = false;
                            }
                            return true;
                        } else if (itemId == R.id.nav_messages) {
                            if (!(currentFragment instanceof DoctorMessageFragment)) {
                                switchFragment(new DoctorMessageFragment());
                                SplashActivity.currentFragment = new DoctorMessageFragment();
                                SplashActivity.sessionFlag = false;
                            }
                            return true;
                        } else if (itemId == R.id.nav_home) {
                            if (!(currentFragment instanceof HomeFragment3)) {
                                switchFragment(new HomeFragment3());
                                SplashActivity.currentFragment = new HomeFragment3();
                                SplashActivity.sessionFlag = false;
                            }
                            return true;
                        }
                        return true;
                    }
                });
        bottomNavigation.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Mode 0 is MODE_PRIVATE. This runs after the listener is set but before anything here
        // reads prefs.
        prefs = getApplicationContext().getSharedPreferences(
                "SavedPref", 0);
        Log.d(TAG, "onCreateREcreate: " + savedInstanceState);
        // After recreation the fragment saved under "mContent" is restored and no new dashboard is
        // pushed; on a first start the dashboard is switched in.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        Log.d(TAG, "onCreateREcreate: " + currentFragment);
        if (currentFragment == null) {
            switchFragment(new DashboardFragment2());
        }
        fetchAdminData();
        // The permission dialog is built here, before the first onResume shows it.
        permissionDialog = new PermissionDialogFragment();
        permissionDialog.setContext(this);
        permissionDialog.setCancelable(false);
        // A true result opens the system overlay-permission screen for this package; either way
        // the dialog closes, with state loss allowed so that a dismiss after the state is saved
        // does not throw.
        permissionDialog.setResultListener(result -> {
            if ((boolean) result)
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, android.net.Uri.parse("package:" + getPackageName())));
            permissionDialog.dismissAllowingStateLoss();
        });
    }

    /**
     * Runs after onCreate and onStart when recreating. If the last tab chosen anywhere was the
     * calendar and something else is current, the calendar is switched back in.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (SplashActivity.currentFragment != null) {
            if (SplashActivity.sessionFlag && !(currentFragment instanceof CalendarFragment)) {
                switchFragment(new CalendarFragment());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the one brand, with overlay permission granted, the settings prompt comes first. Only
        // once its flag was stored by a past accept does settingsShown read true, and then the
        // auto-start prompt follows. For example: first resume shows settings; accept; next resume
        // skips it and shows auto-start.
        if (hasOverlayPermission()) {
            if (Build.BRAND.equalsIgnoreCase("TECNO")) {
                showSettingsDialog();
            }
        }
        if (settingsShown) {
            if (Build.BRAND.equalsIgnoreCase("TECNO")) {
                showAutoStartDialog();
            }
        }
        // Re-checked on every resume, so returning from the system settings screen without
        // granting shows the popup again.
        if (!hasOverlayPermission()) {
            showPermissionPopup();
        }
    }

    @Override
    protected void onDestroy() {
        // Compared by reference: if a newer instance has already stored its own bar, that one is
        // left in place.
        if (bottomNavigation != null && bottomNavigation == findViewById(R.id.bottom_navigation)) {
            bottomNavigation = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // putFragment needs a fragment attached to this manager and otherwise throws
            // IllegalStateException, so detached fragments are skipped and the exception is only
            // printed.
            if (currentFragment != null && currentFragment.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "mContent",
                        currentFragment);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
