// Stand-in for Picasso (its AAR needs unserved support libraries): only the members this app calls.
package com.squareup.picasso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into ImageViews: the URL is fetched on a background thread (through the
 * OkHttp client of its downloader, else HttpURLConnection; files and content: URIs are read
 * directly), decoded, and set on the main thread; the placeholder shows meanwhile and the
 * error drawable when loading fails.
 */
public class Picasso {

    @SuppressLint("StaticFieldLeak")
    private static volatile Picasso singleton;

    final Context context;
    final OkHttp3Downloader downloader;
    final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "Picasso-loader");
        t.setDaemon(true);
        return t;
    });
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    Picasso(Context context, OkHttp3Downloader downloader) {
        this.context = context;
        this.downloader = downloader;
    }

    /** The shared instance, bound to the application. */
    public static Picasso get() {
        if (singleton == null) {
            synchronized (Picasso.class) {
                if (singleton == null) {
                    Context app = android.app.ActivityThread.currentApplication();
                    singleton = new Picasso(app, null);
                }
            }
        }
        return singleton;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(this, path == null || path.trim().isEmpty() ? null : Uri.parse(path));
    }

    public RequestCreator load(File file) {
        return new RequestCreator(this, file == null ? null : Uri.fromFile(file));
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri);
    }

    /** Stops this instance's loader threads; the shared instance can't be shut down. */
    public void shutdown() {
        if (this == singleton) {
            throw new UnsupportedOperationException("Default singleton instance cannot be shutdown.");
        }
        executor.shutdownNow();
    }

    public static class Builder {
        private final Context context;
        private OkHttp3Downloader downloader;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context.getApplicationContext();
        }

        public Builder downloader(OkHttp3Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Picasso build() {
            return new Picasso(context, downloader);
        }
    }
}
