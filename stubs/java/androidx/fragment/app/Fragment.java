// Stand-in for AndroidX Fragment (not served on Maven Central): only the members this app calls.
package androidx.fragment.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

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

    /**
     * A transaction's custom animation from res/anim (a tween, which the platform's manager can't
     * inflate) plays on this fragment's view for as long as the manager waits on it.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0 || !"anim".equals(getResources().getResourceTypeName(nextAnim))) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        final View view = getView();
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animation.getDuration());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator started) {
                if (view != null) {
                    view.startAnimation(animation);
                }
            }
        });
        return animator;
    }
}
