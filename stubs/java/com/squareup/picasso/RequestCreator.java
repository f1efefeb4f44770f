// Stand-in for Picasso (its AAR needs unserved support libraries): only the members this app calls.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/** One image request: where from, how to show it, and into which view. */
public class RequestCreator {

    private final Picasso picasso;
    private final Uri uri;
    private int placeholderResId;
    private int errorResId;
    private boolean fit;
    private boolean centerCrop;
    private final List<Transformation> transformations = new ArrayList<>();

    RequestCreator(Picasso picasso, Uri uri) {
        this.picasso = picasso;
        this.uri = uri;
    }

    public RequestCreator placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public RequestCreator error(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    /** Scales the image down to the view's size. */
    public RequestCreator fit() {
        fit = true;
        return this;
    }

    public RequestCreator centerCrop() {
        centerCrop = true;
        return this;
    }

    /** This stand-in keeps no memory cache, so every policy is already met. */
    public RequestCreator memoryPolicy(MemoryPolicy policy, MemoryPolicy... additional) {
        return this;
    }

    /** This stand-in keeps no disk cache, so every policy is already met. */
    public RequestCreator networkPolicy(NetworkPolicy policy, NetworkPolicy... additional) {
        return this;
    }

    public RequestCreator transform(Transformation transformation) {
        transformations.add(transformation);
        return this;
    }

    public void into(ImageView target) {
        into(target, null);
    }

    /**
     * Shows the placeholder, then loads on a background thread and sets the bitmap (or the error
     * drawable) on the main thread, unless the view has been given another request since. The
     * view's tag R.id.picasso_request holds the URI it was last asked to show.
     */
    public void into(final ImageView target, final Callback callback) {
        // Picasso also throws when into is called off the main thread, but this stub has no such
        // check.
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        final Object token = new Object();
        target.setTag(com.app.mobichikitsa.R.id.picasso_request, new Object[]{uri, token});
        // Picasso's centerCrop crops the bitmap itself, while this stub only sets the view's scale
        // type and leaves the bitmap uncropped.
        if (centerCrop) {
            target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (uri == null) {
            setError(target);
            if (callback != null) {
                callback.onError(new IllegalArgumentException("Path must not be empty."));
            }
            return;
        }
        if (placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
        // Picasso's fit() waits until the view has been laid out, but this stub reads the size
        // now, so an unmeasured view gives 0 and a full-size decode, and otherwise it only
        // downsamples by powers of two instead of resizing exactly.
        final int targetWidth = fit ? target.getWidth() : 0;
        final int targetHeight = fit ? target.getHeight() : 0;
        picasso.executor.execute(() -> {
            Bitmap bitmap = null;
            Exception failure = null;
            try {
                bitmap = decode(readBytes(), targetWidth, targetHeight);
                for (Transformation transformation : transformations) {
                    // Picasso throws when a transformation returns null, or returns a new bitmap
                    // without recycling its source, but this stub makes neither check.
                    bitmap = transformation.transform(bitmap);
                }
            } catch (Exception | OutOfMemoryError e) {
                failure = e instanceof Exception ? (Exception) e : new IOException(e);
            }
            final Bitmap result = bitmap;
            final Exception error = failure;
            picasso.mainHandler.post(() -> {
                Object[] current = (Object[]) target.getTag(com.app.mobichikitsa.R.id.picasso_request);
                if (current == null || current[1] != token) {
                    return;
                }
                if (result != null) {
                    target.setImageBitmap(result);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    setError(target);
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
        });
    }

    private void setError(ImageView target) {
        if (errorResId != 0) {
            target.setImageResource(errorResId);
        } else if (placeholderResId != 0) {
            target.setImageResource(placeholderResId);
        }
    }

    private byte[] readBytes() throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            if (picasso.downloader != null) {
                try (Response response = picasso.downloader.client.newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    return response.body().bytes();
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try {
                if (connection.getResponseCode() >= 300) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                return readAll(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        }
        InputStream in = picasso.context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Bitmap decode(byte[] bytes, int width, int height) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image");
        }
        return bitmap;
    }
}
