// Stand-in for Google Flexbox (its classes need unserved AndroidX RecyclerView): only the members this app calls.
package com.google.android.flexbox;

/** The main axis of a flex layout. */
public @interface FlexDirection {
    int ROW = 0;
    int ROW_REVERSE = 1;
    int COLUMN = 2;
    int COLUMN_REVERSE = 3;
}
