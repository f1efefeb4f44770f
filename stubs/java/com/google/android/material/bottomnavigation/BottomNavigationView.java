// Stand-in for Material Components BottomNavigationView (not served on Maven Central): only the members this app calls.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationBarView;

/** The bottom bar of the app's screens; its items come from app:menu. */
public class BottomNavigationView extends NavigationBarView {

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The older name of setOnItemSelectedListener. */
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        setOnItemSelectedListener(listener == null ? null : listener::onNavigationItemSelected);
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
