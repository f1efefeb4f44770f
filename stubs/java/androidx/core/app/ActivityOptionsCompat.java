// Stand-in for AndroidX Core (not served on Maven Central): only the members this app calls.
package androidx.core.app;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

import androidx.core.util.Pair;

/** Options for starting an activity, handed on to the platform's ActivityOptions. */
public class ActivityOptionsCompat {

    private final ActivityOptions mOptions;

    ActivityOptionsCompat(ActivityOptions options) {
        mOptions = options;
    }

    public static ActivityOptionsCompat makeSceneTransitionAnimation(Activity activity, View sharedElement, String sharedElementName) {
        return new ActivityOptionsCompat(ActivityOptions.makeSceneTransitionAnimation(activity, sharedElement, sharedElementName));
    }

    @SafeVarargs
    public static ActivityOptionsCompat makeSceneTransitionAnimation(Activity activity, Pair<View, String>... sharedElements) {
        android.util.Pair<View, String>[] pairs = null;
        if (sharedElements != null) {
            @SuppressWarnings("unchecked")
            android.util.Pair<View, String>[] converted = new android.util.Pair[sharedElements.length];
            for (int i = 0; i < sharedElements.length; i++) {
                converted[i] = android.util.Pair.create(sharedElements[i].first, sharedElements[i].second);
            }
            pairs = converted;
        }
        return new ActivityOptionsCompat(ActivityOptions.makeSceneTransitionAnimation(activity, pairs));
    }

    public Bundle toBundle() {
        return mOptions.toBundle();
    }
}
