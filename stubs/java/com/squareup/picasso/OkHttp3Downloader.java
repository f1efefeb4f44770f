// Stand-in for Picasso (its AAR needs unserved support libraries): only the members this app calls.
package com.squareup.picasso;

import okhttp3.OkHttpClient;

/** Makes Picasso fetch over the given OkHttp client (e.g. one that adds an Authorization header). */
public final class OkHttp3Downloader {
    final OkHttpClient client;

    public OkHttp3Downloader(OkHttpClient client) {
        this.client = client;
    }
}
