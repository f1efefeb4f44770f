// Stand-in for dhaval2404 ImagePicker (not on Maven Central): only the members this app calls.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Picks a picture: start() opens the camera (cameraOnly) or the gallery for a result with
 * request code 2404. The result is RESULT_OK with the picture's Uri as data, or RESULT_ERROR
 * with a message for getError.
 */
public class ImagePicker {

    public static final int REQUEST_CODE = 2404;
    public static final int RESULT_ERROR = 64;
    static final String EXTRA_ERROR = "extra.error";

    private ImagePicker() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static String getError(Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        return error != null ? error : "Unknown Error!";
    }

    public static class Builder {
        private final Activity activity;
        private boolean cameraOnly;
        private int maxSizeKb;
        private int maxWidth;
        private int maxHeight;
        private boolean cropSquare;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder cameraOnly() {
            cameraOnly = true;
            return this;
        }

        /** Largest file size in KB. */
        public Builder compress(int maxSize) {
            maxSizeKb = maxSize;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public Builder cropSquare() {
            cropSquare = true;
            return this;
        }

        public void start() {
            Intent intent = cameraOnly ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.putExtra("extra.max_size_kb", maxSizeKb).putExtra("extra.max_width", maxWidth)
                    .putExtra("extra.max_height", maxHeight).putExtra("extra.crop_square", cropSquare);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
