package chat;

import android.content.Context;
import android.graphics.Typeface;

import app.util.AppLog;

/** Loads a font from the app's assets. */
public class FontUtils {

    /** The font, or the default one when the asset cannot be read. */
    public static Typeface loadTypeface(String asset, Context context) {
        try {
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            AppLog.error("FontUtils", "cannot load " + asset + ": " + e);
            return Typeface.DEFAULT;
        }
    }
}
