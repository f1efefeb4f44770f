// Stand-in for AndroidX Fragment (not served on Maven Central): only the members this app calls.
package androidx.fragment.app;

import android.content.Context;

/**
 * A fragment, handed on to the platform's own fragment machinery (android.app.Fragment): the
 * host activity's FragmentManager drives onCreateView, onViewCreated, onResume and the rest.
 */
public class Fragment extends android.app.Fragment {

    public Fragment() {
    }

    /** The host activity; throws when the fragment is not attached. */
    public final FragmentActivity requireActivity() {
        android.app.Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return (FragmentActivity) activity;
    }

    /** The host context; throws when the fragment is not attached. */
    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }
}
