/*
 * Clickable span whose click action subclasses supply; when drawn, it underlines only if built
 * with true and always paints the fixed color #fe063b.
 */
package com.app.mobichikitsa;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class UnderlinedClickableSpan extends ClickableSpan {

    private boolean underlined;

    public UnderlinedClickableSpan(boolean underlined) {
        this.underlined = underlined;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setUnderlineText(underlined);

        textPaint.setColor(Color.parseColor("#fe063b"));

    }

}
