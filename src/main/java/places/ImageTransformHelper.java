package places;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Listing photos come in camera sizes. create() gives a transformation that scales a photo down to
 * the screen width (keeping its aspect ratio), and load() shows that scaled photo, falling back to
 * the unscaled request when the scaled one fails.
 */
public final class ImageTransformHelper {
    private ImageTransformHelper() {
    }

    public static Transformation create(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int maxWidth = Math.max(1, metrics.widthPixels);
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                if (source.getWidth() <= maxWidth) {
                    return source;
                }
                int height = Math.max(1, (int) ((long) source.getHeight() * maxWidth / source.getWidth()));
                Bitmap scaled = Bitmap.createScaledBitmap(source, maxWidth, height, true);
                if (scaled != source) {
                    source.recycle();
                }
                return scaled;
            }

            @Override
            public String key() {
                return "fitScreenWidth(" + maxWidth + ")";
            }
        };
    }

    public static void load(RequestCreator scaled, final RequestCreator fallback, final ImageView imageView) {
        scaled.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                fallback.into(imageView);
            }
        });
    }
}
