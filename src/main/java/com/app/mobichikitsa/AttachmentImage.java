/*
 * Shows one image attachment full screen and loads it from the "url" intent extra through Picasso.
 * The Picasso instance belongs to this screen, and its OkHttp client adds the session's bearer
 * token to every download. The instance is shut down when the activity is destroyed.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import resources.CommonDrawables;
import util.SessionManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AttachmentImage extends AppCompatActivity {

    ImageView backButton;
    TextView titleText;
    Picasso picasso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(AttachmentImage.this));
        setContentView(LayoutRes.activity_attachment_image);

        backButton = (ImageView) findViewById(IdRes.back_image);
        titleText = (TextView) findViewById(IdRes.title_text);
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Attachment");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView image = (ImageView) findViewById(IdRes.attachment_image);
        String url = getIntent().getStringExtra("url");
        // The token is read once here, so downloads made by this screen use the value held at
        // creation.
        String bearerToken = SessionManager.getToken();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> addAuthHeader(bearerToken, chain))
                .build();
        // A private Picasso instance is built around the authenticated client rather than using a
        // shared one, which is why onDestroy has to shut it down.
        picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(client))
                .build();
        // The placeholder shows while the image downloads, and the error drawable replaces it if
        // the request or decoding fails.
        picasso.load(url)
                .placeholder(DrawableRes.image_placeholder)
                .error(CommonDrawables.load_error)
                .into(image);
    }

    @Override
    protected void onDestroy() {
        // Shutting down releases this instance's resources; nulling the field makes a repeated
        // call do nothing.
        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
        }
        super.onDestroy();
    }

    /**
     * header() replaces any Authorization value the request already carries instead of adding a
     * second one.
     */
    private static Response addAuthHeader(String bearerToken, Interceptor.Chain chain) throws java.io.IOException {
        Request originalRequest = chain.request();
        Request newRequest = originalRequest.newBuilder().header("Authorization", "Bearer " + bearerToken).build();
        return chain.proceed(newRequest);
    }
}
