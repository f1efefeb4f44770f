/*
 * Hosts the guest home screen: a bottom navigation bar that swaps one of four fragments into
 * frame_container. currentFragment records what is shown, so reselecting the same tab does
 * nothing, and it is saved and restored through the fragment manager under "mContent". On resume,
 * a set SearchFragment.pendingReload flag makes it rebuild the search fragment from the shared
 * search parameters.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import app.parse.AppConstants;

public class GuestMainActivity extends BaseActivity {

    /**
     * Static, so other classes can reach the navigation bar without a reference to this activity.
     */
    public static BottomNavigationView bottomNav;
    Fragment currentFragment;
    /**
     * Initialized when the activity object is constructed and reused for every transaction.
     */
    FragmentManager fragmentManager = this.getSupportFragmentManager();

    /**
     * Runs any pending transactions first so this replace is applied after them. It then adds the
     * change to the back stack under "back". An IllegalStateException from committing at a bad
     * moment is caught and printed.
     */
    public void switchFragment(Fragment newFragment) {
        try {
            currentFragment = newFragment;
            fragmentManager.executePendingTransactions();
            fragmentManager.beginTransaction().addToBackStack("back").replace(R.id.frame_container, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        overridePendingTransition(0, R.anim.fade_in);
        setContentView(R.layout.activity_main);
        // Sets the static role before any fragment is created, so the fragments see it when they
        // are built.
        HomeFragment.userRole = "Hosting";
        bottomNav = findViewById(R.id.bottom_navigation);

        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.nav_message) {
                    // Each branch returns true without switching when that fragment type is
                    // already shown.
                    if (currentFragment instanceof MessageFragment3) return true;
                    switchFragment(new MessageFragment3());
                    return true;
                } else if (itemId == R.id.nav_explore) {
                    if (currentFragment instanceof SearchFragment) return true;
                    switchFragment(searchFragment());
                    return true;
                } else if (itemId == R.id.nav_trips) {
                    if (currentFragment instanceof TripFragment) return true;
                    switchFragment(new TripFragment());
                    return true;
                } else if (itemId == R.id.nav_meetdoc) {
                    if (currentFragment instanceof HomeFragment) return true;
                    switchFragment(new HomeFragment());
                    return true;
                }
                // Unknown item ids also return true, so the bar still marks them as selected.
                return true;
            }
        });

        if (savedInstanceState != null) {
            // Reads back the fragment that onSaveInstanceState stored under the same "mContent"
            // key.
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        // The guest home opens on the listing search (the Explore tab).
        if (currentFragment == null) {
            switchFragment(searchFragment());
        }
    }

    /** The listing search with the last search parameters (SearchView and MoreFilter write them). */
    private SearchFragment searchFragment() {
        Bundle args = new Bundle();
        args.putSerializable(AppConstants.SEARCH_PARAMS_KEY, AppConstants.searchParams);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SearchFragment.pendingReload) {
            // Cleared before the rebuild, so the reload happens once per flag and not on every
            // later resume.
            SearchFragment.pendingReload = false;

            // SearchFragment reads its parameters under SEARCH_PARAMS_KEY.
            currentFragment = searchFragment();

            // Replaces without adding to the back stack, so Back does not return to the old search
            // results.
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, currentFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
            // Applies the commit right away instead of waiting for the next main-thread pass.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            // Only a fragment attached to the manager can be put in the bundle, which is why
            // isAdded() is checked first.
            if (currentFragment != null && currentFragment.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "mContent", currentFragment);
            }
        }catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }
}
