package app.util;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A Picasso that sends the user's bearer token with every image request. One is built per token
 * and shared, so its loader threads are not started again for every image.
 */
public class ImageLoader {

    private static Picasso shared;
    private static String sharedToken;

    private final String token;
    private final Context context;

    public ImageLoader(String token, Context context) {
        this.token = token;
        this.context = context;
    }

    public Picasso getPicasso() {
        if (shared != null && java.util.Objects.equals(token, sharedToken)) {
            return shared;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request authorized = chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + token)
                            .build();
                    return chain.proceed(authorized);
                })
                .build();
        shared = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(client))
                .build();
        sharedToken = token;
        return shared;
    }
}
