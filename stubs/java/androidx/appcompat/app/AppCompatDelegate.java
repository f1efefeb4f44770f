// Stand-in for AndroidX AppCompat (not served on Maven Central): only the members this app calls.
package androidx.appcompat.app;

/** Holds the app-wide night mode; AppCompatActivity applies it to new activities and recreates living ones when it changes. */
public abstract class AppCompatDelegate {

    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_UNSPECIFIED = -100;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;
    public static final int MODE_NIGHT_AUTO_BATTERY = 3;

    private static int sDefaultNightMode = MODE_NIGHT_UNSPECIFIED;

    AppCompatDelegate() {
    }

    public static void setDefaultNightMode(int mode) {
        switch (mode) {
            case MODE_NIGHT_NO:
            case MODE_NIGHT_YES:
            case MODE_NIGHT_FOLLOW_SYSTEM:
            case MODE_NIGHT_AUTO_BATTERY:
                if (sDefaultNightMode != mode) {
                    sDefaultNightMode = mode;
                    AppCompatActivity.applyDayNightToActive(mode);
                }
                break;
            default:
                android.util.Log.d("AppCompatDelegate", "setDefaultNightMode() called with an unknown mode");
        }
    }

    public static int getDefaultNightMode() {
        return sDefaultNightMode;
    }
}
