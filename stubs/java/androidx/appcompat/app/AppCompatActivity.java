// Stand-in for AndroidX AppCompat (not served on Maven Central): only the members this app calls.
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity base: a FragmentActivity (platform Activity lifecycle) that applies the
 * night mode set through AppCompatDelegate as an override configuration (keeping the base's
 * language), and is recreated when
 * that mode changes while it lives.
 */
public class AppCompatActivity extends FragmentActivity {

    private static final List<WeakReference<AppCompatActivity>> sActive = new ArrayList<>();

    public AppCompatActivity() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_NO || mode == AppCompatDelegate.MODE_NIGHT_YES) {
            Configuration override = new Configuration();
            // As AppCompat's override, which holds what the base differs in: the base's language stays.
            override.setLocales(newBase.getResources().getConfiguration().getLocales());
            override.uiMode = (newBase.getResources().getConfiguration().uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                    | nightBits(mode, newBase);
            applyOverrideConfiguration(override);
        }
        synchronized (sActive) {
            sActive.add(new WeakReference<>(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        synchronized (sActive) {
            for (int i = sActive.size() - 1; i >= 0; i--) {
                AppCompatActivity activity = sActive.get(i).get();
                if (activity == null || activity == this) {
                    sActive.remove(i);
                }
            }
        }
    }

    private static int nightBits(int mode, Context base) {
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            return Configuration.UI_MODE_NIGHT_YES;
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
            return Configuration.UI_MODE_NIGHT_NO;
        }
        return base.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /** Recreates the living activities whose night mode differs from the new default. */
    static void applyDayNightToActive(int mode) {
        // Only activities of the running application: one JVM may have run an earlier one.
        android.app.Application application = android.app.ActivityThread.currentApplication();
        List<AppCompatActivity> activities = new ArrayList<>();
        synchronized (sActive) {
            for (int i = sActive.size() - 1; i >= 0; i--) {
                AppCompatActivity activity = sActive.get(i).get();
                if (activity == null || activity.getApplication() != application) {
                    sActive.remove(i);
                } else if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activities.add(0, activity);
                }
            }
        }
        for (AppCompatActivity activity : activities) {
            int current = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (current != nightBits(mode, activity.getBaseContext())) {
                activity.recreate();
            }
        }
    }
}
