/*
 * Hosts fragments in one container and starts with HomeFragment2 on a fresh launch. On each resume
 * it checks the static SearchDoctorsFragment.isActive flag; if set, it clears the saved language
 * selections, resets the flag and replaces the current screen with a new SearchDoctorsFragment for
 * AppConstants.selectedSpeciality. showFragment lets other code swap screens with back-stack
 * support.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.parse.AppConstants;

public class ExploreActivity extends AppCompatActivity {
    /**
     * Adding to the back stack lets the back button return to the previous fragment instead of
     * closing the activity.
     */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(IdRes.fragmentContainer, fragment).addToBackStack(null).commit();
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment currentFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(LayoutRes.activityExplore);
        // Only on a fresh start; after recreation the fragment manager restores its own fragments,
        // and replacing them would lose their state.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(IdRes.fragmentContainer, new HomeFragment2()).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("checkResume", "-usermaain" + SearchDoctorsFragment.isActive);
        // The flag works as a one-shot request: it is cleared before the new fragment is built, so
        // later resumes do not rebuild the search screen.
        if (SearchDoctorsFragment.isActive) {

            LanguageListActivity.savedLanguages.clear();
            LanguageListActivity.savedLanguageIds.clear();

            SearchDoctorsFragment.isActive = false;
            LanguageListActivity.savedLanguages.clear();
            Bundle bundle = new Bundle();
            // AppConstants.selectedSpeciality must be set before the flag is raised, since its id
            // and name become the fragment's arguments.
            bundle.putString("speciality_id", AppConstants.selectedSpeciality.get("id"));
            bundle.putString("speciality_name", AppConstants.selectedSpeciality.get("name"));
            currentFragment = new SearchDoctorsFragment();
            currentFragment.setArguments(bundle);
            fragmentManager.beginTransaction().replace(IdRes.fragmentContainer, currentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            // Runs the replace immediately instead of waiting for the next main-loop pass, so the
            // new fragment exists when onResume returns.
            fragmentManager.executePendingTransactions();
        }
    }

}
