// Stand-in for Google Flexbox (its classes need unserved AndroidX RecyclerView): only the members this app calls.
package com.google.android.flexbox;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays a RecyclerView's items along the flex direction: a row direction lays them out
 * horizontally, a column direction vertically.
 */
public class FlexboxLayoutManager extends LinearLayoutManager {

    private int flexDirection = FlexDirection.ROW;
    private int justifyContent = JustifyContent.FLEX_START;

    public FlexboxLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        boolean row = flexDirection == FlexDirection.ROW || flexDirection == FlexDirection.ROW_REVERSE;
        setOrientation(row ? HORIZONTAL : VERTICAL);
        setReverseLayout(flexDirection == FlexDirection.ROW_REVERSE || flexDirection == FlexDirection.COLUMN_REVERSE);
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
    }

    public int getJustifyContent() {
        return justifyContent;
    }
}
