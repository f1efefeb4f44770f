package places;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves picked images as compressed JPEG files under the app's own storage, one folder per kind
 * ("profile", ...), so they can be uploaded from a path.
 */
public class ImageStorage {
    private static final String TAG = "ImageStorage";
    private static final int JPEG_QUALITY = 80;

    private final Context context;

    public ImageStorage(Context context) {
        this.context = context;
    }

    /** The file that saveBitmap/saveImage write for this folder and name. */
    public File getImageFile(String dir, String name) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File folder = new File(base, dir);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "cannot create " + folder);
        }
        return new File(folder, name);
    }

    /** Writes the bitmap as JPEG and returns the file's absolute path, or "" when it fails. */
    public String saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return "";
        }
        File file = getImageFile(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return "";
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saving " + file + " failed", e);
            return "";
        }
    }

    /** Same as saveBitmap: the saved file's path, or "" when saving failed. */
    public String saveImage(Bitmap bitmap, String dir, String name) {
        return saveBitmap(bitmap, dir, name);
    }
}
