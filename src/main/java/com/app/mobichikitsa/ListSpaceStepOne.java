/*
 * Hosts a step-by-step flow of fragments in R.id.spaceLayout, starting with
 * SelectRoomTypeFragment. The public static fields hold the user's choices and the title view, so
 * the step fragments can read and change them without a reference to this activity. showFragment
 * puts each step on the back stack, and both back paths pop while more than one entry remains and
 * otherwise finish. onSaveInstanceState stores the shown fragment under "mContent", and onCreate
 * restores it so the first step is not added twice after recreation.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ListSpaceStepOne extends BaseActivity {

    /**
     * Static state outlives this activity; only currentSelection is reset here, so the other
     * values carry over to the next launch.
     */
    public static String spaceName = "";
    public static String spaceType = "";
    public static String categoryValue = "";
    public static String subcategoryValue = "";
    public static String  cityValue = "";
    public static String  areaValue = "";
    public static String priceValue = "";
    public static String rangeValue = "";
    public static String currentSelection="";
    public static ArrayList selectedItems = new ArrayList();
    public static HashMap selectedFilters = new HashMap();
    public static ArrayList selectedCategories = new ArrayList();
    public static ArrayList<HashMap<String, String>> selectedOptions = new ArrayList<>();

    ImageView backButton;
    /**
     * Static so the step fragments can set the title; onDestroy releases it.
     */
    public static TextView titleText;


    private Fragment currentFragment;

    /**
     * addToBackStack is used for every step, the first one too, so one entry means only the first
     * step is shown. commitAllowingStateLoss lets a step change happen after state is saved, and
     * an IllegalStateException is caught and printed.
     */
    public void showFragment(Fragment fragment) {
        try {
            currentFragment = fragment;
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
                    .replace(R.id.spaceLayout, fragment)
                    .commitAllowingStateLoss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        // With one entry left, popping would empty the container, so the activity finishes
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // Store the number of fragments on the stack
            int stackCount = getSupportFragmentManager().getBackStackEntryCount();
            AppLog.info("stackCount", "stackCount==" + getSupportFragmentManager().getBackStackEntryCount());
            // Example: three steps shown gives a count of 3, so currentSelection is cleared before
            // the pop to step two; a count of 2 marks SelectRoomTypeFragment.dataLoaded before
            // returning to the first step.
            if (stackCount==3){
                currentSelection="";
            }
            if (stackCount==2){
                SelectRoomTypeFragment.dataLoaded = true;
            }
            getSupportFragmentManager().popBackStack();// pop the last fragment transaction from the stack
        } else {
            finish();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.list_space_step_one);
        // The loading dialog is shown on create and again in every onResume.
        MeetDocApplication.showLoadingDialog(this);


        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.tvTitle);

        if (MeetDocApplication.isArabicLocale(this)){
            backButton.setRotation(180);
        }else {
            backButton.setRotation(0);
        }

        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);


        // Same popping rule as onBackPressed, but it also hides the keyboard and does not set
        // dataLoaded when the count is 2.
        backButton.setOnClickListener(v->{

            MeetDocApplication.disableViewTemporarily(backButton);
            MeetDocApplication.hideKeyboardForActivity(this);


            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // Store the number of fragments on the stack
                int stackCount = getSupportFragmentManager().getBackStackEntryCount();
                if (stackCount==3){
                    currentSelection="";
                }

                getSupportFragmentManager().popBackStack();// pop the last fragment transaction from the stack
            } else {
                finish();
            }

        });

        AppLog.info("mContent","content"+ currentFragment);
        // On recreation the FragmentManager restores the back stack itself, so the fragment saved
        // under "mContent" is fetched and the first step is not shown again.
        if (savedInstanceState != null) {
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");

        }
        // Fresh start: clear the previous selection and show the first step.
        if (currentFragment == null) {

            currentSelection="";
            showFragment(new SelectRoomTypeFragment());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters the application's network receiver for this activity whenever it leaves the
        // foreground.
        MeetDocApplication.unregisterNetworkReceiver(this);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy state
        super.onRestoreInstanceState(savedInstanceState);


    }

    @Override
    protected void onResume() {
        super.onResume();


        MeetDocApplication.showLoadingDialog(this);
        AppLog.info("onResume","onResume");

    }

    @Override
    protected void onDestroy() {
        // titleText is cleared only while it still points at this instance's view, so a newer
        // instance's title view is not lost.
        if (titleText == findViewById(R.id.tvTitle)) {
            titleText = null;
        }
        super.onDestroy();
    }

    /**
     * Saves the fragment now in spaceLayout under "mContent" for onCreate; putFragment can throw
     * IllegalStateException, which is caught and printed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Save the instance of the fragment currently shown in the layout
            Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.spaceLayout);
            if (shownFragment != null) {
                getSupportFragmentManager().putFragment(outState, "mContent", shownFragment);
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }


}
