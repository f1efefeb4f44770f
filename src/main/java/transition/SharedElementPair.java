package transition;

import android.view.View;

import androidx.core.util.Pair;

/** A view and its transition name, for a shared-element activity transition. */
public class SharedElementPair extends Pair<View, String> {

    private SharedElementPair(View view, String transitionName) {
        super(view, transitionName);
    }

    public static SharedElementPair create(View view, String transitionName) {
        return new SharedElementPair(view, transitionName);
    }
}
