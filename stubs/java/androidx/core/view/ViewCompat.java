// Stand-in for AndroidX Core (not served on Maven Central): only the members this app calls.
package androidx.core.view;

import android.view.View;

/** View helpers, handed on to the platform's own calls. */
public class ViewCompat {

    protected ViewCompat() {
    }

    public static int getMinimumHeight(View view) {
        return view.getMinimumHeight();
    }

    public static void setNestedScrollingEnabled(View view, boolean enabled) {
        view.setNestedScrollingEnabled(enabled);
    }

    public static void setTransitionName(View view, String transitionName) {
        view.setTransitionName(transitionName);
    }
}
