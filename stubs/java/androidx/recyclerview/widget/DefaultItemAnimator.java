// Stand-in for AndroidX RecyclerView (not served on Maven Central): only the members this app calls.
package androidx.recyclerview.widget;

/** The default animator; the stand-in RecyclerView shows changes at once. */
public class DefaultItemAnimator extends SimpleItemAnimator {
}
