// Stand-in for AndroidX Activity's OnBackPressedDispatcher (not served on Maven Central): only the members this app calls.
package androidx.activity;

/** Dispatches a back press; with no callbacks registered it runs the activity's own back handling. */
public final class OnBackPressedDispatcher {

    private final Runnable fallback;

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public void onBackPressed() {
        fallback.run();
    }
}
