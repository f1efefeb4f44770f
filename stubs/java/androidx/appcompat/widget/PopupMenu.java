// Stand-in for AndroidX AppCompat (not served on Maven Central): only the members this app calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;

/** A popup menu anchored to a view: the platform's PopupMenu (OnMenuItemClickListener included). */
public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public PopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }
}
