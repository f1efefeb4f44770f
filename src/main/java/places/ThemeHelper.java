package places;

import androidx.appcompat.app.AppCompatDelegate;

/** Applies the theme the user picked in the settings: "dark", "light", anything else follows the system. */
public final class ThemeHelper {
    private ThemeHelper() {
    }

    public static void applyTheme(String theme) {
        if ("dark".equalsIgnoreCase(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if ("light".equalsIgnoreCase(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
