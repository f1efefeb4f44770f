package com.app.mobichikitsa;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable "read more" / "read less" label; the subclass says what a tap toggles. The label
 * keeps the text colour of links and is underlined only when asked.
 */
public abstract class ToggleSpan extends ClickableSpan {

    private final boolean underline;

    public ToggleSpan(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(underline);
    }
}
