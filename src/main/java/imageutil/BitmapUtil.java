package imageutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import app.util.AppLog;

/** Reads a picture the user picked. */
public class BitmapUtil {

    /** The picture at uri, or null when it cannot be read. */
    public static Bitmap fromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            AppLog.error("BitmapUtil", "cannot read " + uri + ": " + e);
            return null;
        }
    }
}
