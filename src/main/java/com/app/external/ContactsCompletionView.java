package com.app.external;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import chat.UserSession;

/**
 * E-mail field of the invite screen: each typed address becomes a rounded chip. A token is a
 * chat.UserSession holding the address, which is also left as UserSession's shared value for the
 * screen's token listener.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Object> {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(Object object) {
        TextView chip = new TextView(getContext());
        chip.setText(String.valueOf(object));
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        chip.setPadding(2 * pad, pad, 2 * pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE0E0E0);
        background.setCornerRadius(3 * pad);
        chip.setBackground(background);
        return chip;
    }

    @Override
    protected Object defaultObject(String completionText) {
        String email = completionText == null ? "" : completionText.trim();
        return new UserSession(email, email);
    }
}
