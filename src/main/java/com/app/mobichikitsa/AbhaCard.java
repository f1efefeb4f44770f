/*
 * Shows a progress bar, requests the card image with the session token as a bearer header, then
 * either shows the decoded bitmap or hides the image and shows an unavailable message. The request
 * is sent once, when the screen is created.
 */
package com.app.mobichikitsa;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

import util.SessionManager;

/**
 * The signed-in user's ABHA card (the national health ID card image), fetched from getAbhaCard
 * with the user's token and shown full width. Started from AbhaProfileDetails with no extras.
 */
public class AbhaCard extends BaseActivity {
    static final String CARD_URL = "https://clinic.example/japi/getAbhaCard";

    ImageView backButton, cardImage;
    TextView messageText;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_abha_card);
        backButton = findViewById(R.id.abha_card_back_button);
        cardImage = findViewById(R.id.abha_card_image);
        messageText = findViewById(R.id.abha_card_message);
        progressBar = findViewById(R.id.abha_card_progress);
        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);
        backButton.setOnClickListener(v -> finish());
        loadCard();
    }

    private void loadCard() {
        progressBar.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        // A max width and height of 0 tell Volley not to scale the bitmap down, so the card is
        // decoded at full size in ARGB_8888.
        ImageRequest request = new ImageRequest(CARD_URL, (Bitmap bitmap) -> {
            progressBar.setVisibility(View.GONE);
            cardImage.setImageBitmap(bitmap);
            cardImage.setVisibility(View.VISIBLE);
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, error -> {
            progressBar.setVisibility(View.GONE);
            cardImage.setVisibility(View.GONE);
            messageText.setText(R.string.abha_card_unavailable);
            messageText.setVisibility(View.VISIBLE);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when it sends the request, so the token is read then,
                // not when the request is built.
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }
        };
        // A 20 second timeout with zero retries, so a slow server gives one error rather than
        // repeated attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }
}
