// Stand-in for Google Flexbox (its classes need unserved AndroidX RecyclerView): only the members this app calls.
package com.google.android.flexbox;

/** How items are spread along the main axis. */
public @interface JustifyContent {
    int FLEX_START = 0;
    int FLEX_END = 1;
    int CENTER = 2;
    int SPACE_BETWEEN = 3;
    int SPACE_AROUND = 4;
}
