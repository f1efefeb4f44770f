/*
 * Swaps fragments into one container from a bottom navigation bar. Every swap goes through
 * switchFragment, which adds a back-stack entry and records the shown fragment in currentFragment.
 * MessageFragment2 is the starting tab: Back from any other tab returns to it, and Back on it
 * leaves through the splash navigation. currentFragment is saved with the instance state, so a
 * recreated activity does not add a second starting fragment.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

public class HostMainActivity extends BaseActivity {

    BottomNavigationView bottomNav;
    /**
     * Used only in instanceof checks that decide whether a tab tap or a Back press needs to change
     * the screen.
     */
    Fragment currentFragment;
    FragmentManager fragmentManager = getSupportFragmentManager();

    public void switchFragment(Fragment fragment) {
        try {
            fragmentManager
                    .beginTransaction()
                    .addToBackStack("back")
                    .replace(IdRes.fragmentContainer, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
            // Running the transaction at once keeps the container and currentFragment in step
            // before the next tap or Back press reads them.
            fragmentManager.executePendingTransactions();
            currentFragment = fragment;
        } catch (IllegalStateException e) {
            // commit throws IllegalStateException once state has been saved. The swap is then
            // skipped, and currentFragment keeps its old value.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on MessageFragment2 leaves the section: the splash flow navigates for the stored
        // role, and the whole back stack is popped.
        if (currentFragment instanceof MessageFragment2) {
            MeetDocApplication.showSplashAndNavigate(HostMainActivity.this, HomeFragment.userRole);
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        } else {
            // A fresh MessageFragment2 is recorded so later checks see that tab; it is added to
            // the container only in the else branch.
            currentFragment = new MessageFragment2();
            // With more than one entry, popping inclusively from index 1 leaves only the first
            // entry, which is the MessageFragment2 committed by a fresh onCreate; e.g. [Messages,
            // Calendar, Listings] becomes [Messages].
            if (fragmentManager.getBackStackEntryCount() > 1) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(1);
                fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.executePendingTransactions();
            } else {
                switchFragment(currentFragment);
            }
            // The bar is marked by hand so its highlight matches the fragment that Back reached.
            bottomNav.getMenu().findItem(IdRes.messagesNavItem).setChecked(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        overridePendingTransition(0,AnimIds.slideOut);
        setContentView(LayoutRes.hostMainLayout);
        // Sets the static role that onBackPressed later passes to the splash navigation.
        HomeFragment.userRole = "Travelling";
        bottomNav = findViewById(IdRes.bottomNav);
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {


                int id = item.getItemId();
                if (id == IdRes.messagesNavItem) {
                    // Reselecting the tab already shown adds no duplicate back-stack entry.
                    if (!(currentFragment instanceof MessageFragment2))
                        switchFragment(new MessageFragment2());
                } else if(id == IdRes.calendarNavItem){
                    if (!(currentFragment instanceof HostCalendarFragment))
                        switchFragment(new HostCalendarFragment());
                } else if(id == IdRes.listingsNavItem) {
                    if (!(currentFragment instanceof MyListingsFragment))
                        switchFragment(new MyListingsFragment());
                } else if(id == IdRes.dashboardNavItem){
                    if (!(currentFragment instanceof DashboardFragment3))
                        switchFragment(new DashboardFragment3());
                } else if(id == IdRes.profileNavItem){
                    if (!(currentFragment instanceof HomeFragment))
                        switchFragment(new HomeFragment());
                }

                return true;
            }
        });

        // After recreation, the saved fragment is restored and no new starting fragment is added.
        if(savedInstanceState != null)
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState,"mContent");
        if(currentFragment == null) {
            switchFragment(new MessageFragment2());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Only a fragment that is attached can be stored; the key matches the lookup in
            // onCreate.
            if (currentFragment != null && currentFragment.isAdded()) {
                getSupportFragmentManager().putFragment(outState, "mContent", currentFragment);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
