/*
 * Hosts the user's main screen: a fragment container driven by a bottom navigation bar, plus
 * prompts about device permissions. currentFragment records the screen last installed, and back
 * handling, tab selection and state saving all consult it. Most swaps go through replaceFragment,
 * which adds a back-stack entry. onCreate installs the dashboard and builds the overlay-permission
 * dialog. onResume decides which prompts to show: a settings dialog and an auto-start dialog for
 * one device brand, and the overlay-permission dialog whenever that permission is missing. The
 * preference file "SavedPref" records which one-time dialogs were accepted.
 */
package com.app.mobichikitsa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.mobichikitsa.ssl.SecurityUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.parse.AppConfig;
import util.SessionManager;

import places.PermissionDialogFragment;
import places.PermissionResultListener;

import java.io.File;

public class UserMainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so other classes can reach it. onDestroy clears it only while it still points at this
     * activity's view.
     */
    public static BottomNavigationView bottomNavigation;
    /**
     * Assigned in onCreate. The dialog helpers read it, so they need onCreate to have run first.
     */
    public static SharedPreferences prefs;
    public FloatingActionButton floatingButton;
    /**
     * The fragment last passed to replaceFragment or built by onResume's search swap. It is
     * restored from saved state under the key "mContent".
     */
    Fragment currentFragment;
    FragmentManager fragmentManager = getSupportFragmentManager();

    SharedPreferences.Editor prefsEditor;

    /**
     * settingsInShown is refreshed only inside showSettingsDialog, and onResume reads it
     * afterwards to decide on the auto-start dialog.
     */
    Boolean autoStartInShown = false;
    Boolean settingsInShown = false;

    /**
     * Settings.canDrawOverlays needs API level 23 or later.
     */
    private boolean hasOverlayPermission() {
        return Settings.canDrawOverlays(this);
    }
    /**
     * Shows the auto-start dialog until Yes is tapped once. Yes stores isAutoStartIn as true and
     * opens another app's activity by its explicit class name. No stores nothing, so the dialog
     * comes back on a later onResume. If overlay permission is still missing, No also moves on to
     * the permission dialog.
     */
    private void showAutoStartDialog() {
        Log.d("UserMain", "enableAutoStart: " + Build.BRAND);
        // A fresh editor is made on each call. The Yes listener created below writes through it.
        prefsEditor = prefs.edit();
        autoStartInShown = prefs.getBoolean("isAutoStartIn", false);
        if(!autoStartInShown){
            AlertDialog.Builder builder = new AlertDialog.Builder(UserMainActivity.this);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.dialog_auto_start, viewGroup, false);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            // The dialog window's background is set from the dialog_background color resource
            // before the dialog is shown.
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.dialog_background)));

            Button btnNo = (Button) dialogView.findViewById(IdRes.btn_no);
            Button btnYes = (Button) dialogView.findViewById(IdRes.btn_yes);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefsEditor.putBoolean("isAutoStartIn", true);
                    prefsEditor.apply();
                    Intent intent = new Intent();
                    intent.setClassName("com.transsion.phonemaster", "com.cyin.himgr.widget.activity.MainActivity");
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasOverlayPermission()) {
                        showPopupPermissionDialog();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Works like showAutoStartDialog but is keyed on isSettingsIn. Reading the preference into
     * settingsInShown is what later lets onResume move on to the auto-start dialog.
     */
    private void showSettingsDialog() {
        Log.d("UserMain", "enableAutoStart: " + Build.BRAND);
        prefsEditor = prefs.edit();
        settingsInShown = prefs.getBoolean("isSettingsIn", false);
        if(!settingsInShown){
            AlertDialog.Builder builder = new AlertDialog.Builder(UserMainActivity.this);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.dialog_settings, viewGroup, false);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.dialog_background)));

            Button btnNo = (Button) dialogView.findViewById(IdRes.btn_no);
            Button btnYes = (Button) dialogView.findViewById(IdRes.btn_yes);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prefsEditor.putBoolean("isSettingsIn", true);
                    prefsEditor.apply();
                    Intent intent = new Intent();
                    intent.setClassName("com.transsion.phonemaster", "com.cyin.himgr.widget.activity.MainSettingGpActivity");
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (!hasOverlayPermission()) {
                        showPopupPermissionDialog();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Joins manufacturer and model with one space, for example manufacturer "A" and model "B" give
     * "A B". openMiuiPermissionEditor matches on this string.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Log.e("TAG", "getDeviceName: " + manufacturer + " " + model);
        return manufacturer + " " + model;
    }

    /**
     * Permission Dialog
     **/
    PermissionDialogFragment permissionDialog;

    /**
     * Builds the dialog but does not show it; showPopupPermissionDialog does that. A true result
     * opens the overlay settings and then the vendor permission editor. The dialog is dismissed
     * whatever the result.
     */
    private void showPermissionDialog() {
        permissionDialog = new PermissionDialogFragment();
        permissionDialog.setContext(this);
        permissionDialog.setCancelable(false);
        permissionDialog.setResultListener(new PermissionResultListener() {
            @Override
            public void onResult(Object object) {
                // The result is unboxed as a boolean, so a result of any other type throws
                // ClassCastException.
                boolean b = (boolean) object;
                if(b){
                    openOverlaySettings();
                    openMiuiPermissionEditor();
                }
                permissionDialog.dismissAllowingStateLoss();
            }
        });
    }
    private void showPopupPermissionDialog() {
        Log.e("permissionPopu", "-" + prefs.getBoolean("popup_window_permission", true) + " " + (permissionDialog != null));
        // Shows the dialog only if three things hold: the preference "popup_window_permission" is
        // true or absent (it defaults to true), the dialog has been built, and the dialog is not
        // already added. The isAdded check stops a second copy when both onResume and a No tap
        // reach here.
        if(prefs.getBoolean("popup_window_permission", true) && permissionDialog != null && !permissionDialog.isAdded()){
            permissionDialog.show(getSupportFragmentManager(), "PermissionDialog");
        }
    }
    private void openOverlaySettings(){
        int REQUEST_CODE_OVERLAY_PERMISSION = 303;
        // Opens the system overlay-permission screen scoped to this app through a "package:" URI.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
    }

    public void openMiuiPermissionEditor(){
        // Acts only when the device name contains the text checked here. It then opens that
        // vendor's permission editor, naming this app through the extra "extra_pkgname".
        if (getDeviceName().contains("Xiaomi")){
            Log.i("TAG","miOverLayPermission: "+ getDeviceName());
            Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            miuiIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            miuiIntent.putExtra("extra_pkgname", getPackageName());
            startActivity(miuiIntent);
        }
    }
    /**
     * Modal and not cancelable. OK finishes the activity and then ends the whole process with
     * System.exit(0).
     */
    public void showExitDialog(String message){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Alert");
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                finish();
                System.exit(0);
            }
        });
        dialog.show();
    }

    /**
     * currentFragment is set before the commit, so it names the new fragment even if the
     * transaction throws. executePendingTransactions flushes queued transactions first, so this
     * one applies after them. Each call pushes one "back" entry. An IllegalStateException, such as
     * one from committing after state was saved, is printed and otherwise ignored.
     */
    public void replaceFragment(Fragment fragment) {
        try {
            currentFragment = fragment;
            fragmentManager.executePendingTransactions();
            fragmentManager.beginTransaction()
                    .addToBackStack("back")
                    .replace(IdRes.fragment_container, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // On the dashboard, Back asks for confirmation to exit instead of navigating.
        if (currentFragment instanceof DashboardFragment) {
            Log.e("steps", "- 1");
            final androidx.appcompat.app.AlertDialog dialog;
            dialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
            dialog.setMessage(getResources().getString(StringRes.exit_message));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringRes.exit_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                    dialog.dismiss();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.exit_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // AlertDialog.getButton returns the buttons only after show(), so all styling has to
            // come after dialog.show().
            TextView btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btnPositive.setTextColor(getResources().getColor(ColorRes.dialog_button_text));
            TextView btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnNegative.setTextColor(getResources().getColor(ColorRes.dialog_button_text));

            TextView tv = dialog.getWindow().findViewById(android.R.id.message);
            // The font is loaded from assets again on every back press on the dashboard.
            Typeface font = Typeface.createFromAsset(getAssets(), "poppins_regular.otf");
            tv.setTypeface(font);
            btnPositive.setTypeface(font);
            btnNegative.setTypeface(font);
        } else {
            Log.e("steps", "- 2");
            // The default handling pops one entry first. popBackStack then queues another pop that
            // runs later.
            super.onBackPressed();
            fragmentManager.popBackStack();
            // Leaving the search screen goes to a new dashboard, which adds its own back-stack
            // entry.
            if (currentFragment instanceof SearchDoctorsFragment) {
                Log.e("steps", "- 5");
                currentFragment = new DashboardFragment();
                replaceFragment(currentFragment);
            } else {
                currentFragment = new DashboardFragment();
                // With more than one entry left, this pops the top and then everything from index
                // 1 upward, inclusive, so only entry 0 remains. It flushes and pushes a new
                // dashboard. For example, entries [0,1,2] become [0, dashboard].
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(1);

                    fragmentManager.popBackStack();
                    fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentManager.executePendingTransactions();
                    replaceFragment(currentFragment);
                    Log.e("steps", "- 3");
                } else {
                    Log.e("steps", "- 4");
                    replaceFragment(currentFragment);
                }
                // Checks the home tab so the bar matches the dashboard just installed.
                bottomNavigation.getMenu().findItem(IdRes.navigation_home).setChecked(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default uncaught exception handler with the app's global
        // handler, tied to this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        // No enter animation; activity_exit plays for the outgoing activity.
        overridePendingTransition(0, AnimIds.activity_exit);
        setContentView(LayoutRes.activity_user_main);

        floatingButton = (FloatingActionButton) findViewById(IdRes.fab_prescription);
        // The button is hidden on both branches. The user id only decides whether a dashboard is
        // pushed here.
        if (SessionManager.getUserId() != null) {
            floatingButton.setVisibility(View.GONE);
            // This runs before the saved fragment is restored below, so currentFragment is still
            // null here. A signed-in user therefore gets a new dashboard transaction only when
            // there is no saved state to restore.
            if (savedInstanceState == null && !(currentFragment instanceof DashboardFragment)) {
                replaceFragment(new DashboardFragment());
            }
        } else {
            floatingButton.setVisibility(View.GONE);
        }
        bottomNavigation = (BottomNavigationView) findViewById(IdRes.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        bottomNavigation.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Mode 0 is MODE_PRIVATE. prefs is assigned after the dashboard transaction above but
        // before any dialog helper reads it.
        prefs = getApplicationContext()
                .getSharedPreferences("SavedPref", 0); // 0 - for private mode
        // On recreation the fragment saved in onSaveInstanceState under "mContent" becomes
        // currentFragment again.
        if (savedInstanceState != null)
            currentFragment = getSupportFragmentManager()
                    .getFragment(savedInstanceState, "mContent");

        // getExternalCacheDir can return null when external storage is unavailable, so the null
        // check comes first.
        File cacheDir = getExternalCacheDir();

        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdir();
        }

        // On a fresh start with a signed-in user, replaceFragment above has already set
        // currentFragment, so nothing happens here. On a signed-out fresh start, or when restoring
        // finds no fragment, the dashboard is installed here.
        if (currentFragment == null) {
            replaceFragment(new DashboardFragment());
        }

        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PrescriptionListActivity.class);
                // Opens the prescription list with empty booking, doctor and patient ids.
                intent.putExtra("booking_id", "");
                intent.putExtra("doctor_id", "");
                intent.putExtra("patient_id", "");
                startActivity(intent);
            }
        });

        // Only builds the permission dialog; onResume decides whether to show it.
        showPermissionDialog();

        // If SecurityUtil.detectThreats returns true, the blocking dialog shown next exits the
        // process once OK is tapped.
        if (SecurityUtil.detectThreats()) {
            showExitDialog("Hooking Modules Detected. Exiting App");
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdRes.navigation_home) {
            if (currentFragment instanceof DashboardFragment)
                return true;
            else {
                currentFragment = new DashboardFragment();
                replaceFragment(currentFragment);
            }
            return true;
        } else if (itemId == IdRes.navigation_home3) {
            if (SessionManager.getUserId() == null) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                finish();
                return true;
            }
            if (currentFragment instanceof HomeFragment3)
                return true;
            else {
                currentFragment = new HomeFragment3();
                replaceFragment(currentFragment);
            }
            return true;
        } else if (itemId == IdRes.navigation_messages) {
            if (SessionManager.getUserId() == null) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                finish();
                return true;
            }
            if (currentFragment instanceof MessageFragment)
                return true;
            else {
                currentFragment = new MessageFragment();
                replaceFragment(currentFragment);
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("checkResume", "-usermaain" + SearchDoctorsFragment.isActive);
        // When the static flag is set, the language selections are cleared and the flag reset. A
        // new search fragment is then built from AppConfig.selectedSpeciality's "id" and "name".
        // Unlike replaceFragment, this swap adds no back-stack entry and is flushed at once.
        if (SearchDoctorsFragment.isActive) {
            LanguageListActivity.savedLanguages.clear();
            LanguageListActivity.savedLanguageIds.clear();
            SearchDoctorsFragment.isActive = false;
            LanguageListActivity.savedLanguages.clear();

            Bundle detailsBundle = new Bundle();
            detailsBundle.putString("speciality_id", AppConfig.selectedSpeciality.get("id"));
            detailsBundle.putString("speciality_name", AppConfig.selectedSpeciality.get("name"));
            currentFragment = new SearchDoctorsFragment();
            currentFragment.setArguments(detailsBundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction
                    .replace(IdRes.fragment_container, currentFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
            fragmentManager.executePendingTransactions();

        }
        // Runs only with overlay permission granted and on the brand named here. It refreshes
        // settingsInShown from the preferences.
        if (hasOverlayPermission() && Build.BRAND.equalsIgnoreCase("TECNO")) {
            showSettingsDialog();
        }
        // The field was refreshed just above only if that check passed. So the auto-start dialog
        // appears only after the settings dialog has been accepted once; before that, isSettingsIn
        // is false and the dialog is skipped.
        if(settingsInShown && Build.BRAND.equalsIgnoreCase("TECNO")){
            showAutoStartDialog();
        }
        // Runs on every resume while overlay permission is missing. showPopupPermissionDialog
        // guards against showing a duplicate.
        if (!hasOverlayPermission()) {
            showPopupPermissionDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static only while it still holds this activity's view, so a reference set by
        // a newer instance is kept.
        if (bottomNavigation != null && bottomNavigation == findViewById(IdRes.bottom_navigation)) {
            bottomNavigation = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // putFragment needs a fragment attached to this manager, so a null or detached
            // currentFragment is not saved. onCreate then falls back to a fresh dashboard.
            if (currentFragment != null && currentFragment.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "mContent",
                        currentFragment);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
