// Stand-in for Material Components NavigationBarView (not served on Maven Central): only the members this app calls.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * A bar of the menu's items (app:menu), one equal-width cell each. Tapping a cell, or
 * setSelectedItemId, asks the listener and checks the item when it agrees.
 */
public class NavigationBarView extends FrameLayout {

    private final Menu menu;
    private final LinearLayout bar;
    private OnItemSelectedListener listener;

    public NavigationBarView(Context context) {
        this(context, null);
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        menu = new PopupMenu(context, this).getMenu();
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int menuRes = 0;
        if (attrs != null) {
            // Only app:menu is read from the attributes; the item tint, text colour and label
            // attributes that Material's bar applies are ignored here.
            TypedArray a = context.obtainStyledAttributes(attrs, com.app.mobichikitsa.R.styleable.BottomNavigationView);
            menuRes = a.getResourceId(com.app.mobichikitsa.R.styleable.BottomNavigationView_menu, 0);
            a.recycle();
        }
        if (menuRes != 0) {
            inflateMenu(menuRes);
        }
    }

    public void inflateMenu(int resId) {
        // Material's bottom bar throws when a menu has more than five items, but this stub makes
        // one cell for any number of items.
        new MenuInflater(getContext()).inflate(resId, menu);
        if (menu.size() > 0) {
            menu.getItem(0).setChecked(true);
        }
        buildCells();
    }

    private void buildCells() {
        bar.removeAllViews();
        // One checked item at a time, as a navigation bar shows.
        menu.setGroupCheckable(Menu.NONE, true, true);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView cell = new TextView(getContext());
            cell.setText(item.getTitle());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 16, 0, 16);
            cell.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            cell.setVisibility(item.isVisible() ? VISIBLE : GONE);
            cell.setOnClickListener(v -> select(item));
            bar.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        refreshCells();
    }

    private void refreshCells() {
        for (int i = 0; i < menu.size() && i < bar.getChildCount(); i++) {
            MenuItem item = menu.getItem(i);
            TextView cell = (TextView) bar.getChildAt(i);
            cell.setVisibility(item.isVisible() ? VISIBLE : GONE);
            cell.setTextColor(item.isChecked() ? Color.BLACK : Color.GRAY);
        }
    }

    private void select(MenuItem item) {
        if (listener == null || listener.onNavigationItemSelected(item)) {
            item.setChecked(true);
        }
        refreshCells();
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            select(item);
        }
    }

    public int getSelectedItemId() {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                return menu.getItem(i).getItemId();
            }
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Checks and visibility set straight on getMenu() items reach the cells only here, on the
        // next measure, and title or icon changes made after inflation are never redrawn;
        // Material's bar updates its item views when the menu changes.
        refreshCells();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
