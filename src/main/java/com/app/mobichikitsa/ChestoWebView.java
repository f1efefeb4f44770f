/*
 * Reads and trims the OTP extra; when present, it shows the code above the page and passes it as
 * an otp query parameter. It then loads the page with JavaScript and DOM storage enabled, and the
 * progress bar stays until the first page finishes. Back steps through the page history before
 * closing the screen.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The digital stethoscope's web page. With the "OTP" extra (the doctor's booking screen fetches
 * it) the code is shown above the page and handed to it, so the stethoscope pairs with that
 * booking; without it the page opens on its own pairing screen.
 */
public class ChestoWebView extends BaseActivity {
    static final String STETHOSCOPE_URL = "https://clinic-api.example/chesto/";

    ImageView backButton;
    TextView otpText;
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_chesto_web_view);
        backButton = findViewById(R.id.chesto_back_button);
        otpText = findViewById(R.id.chesto_otp_text);
        webView = findViewById(R.id.chesto_web_view);
        progressBar = findViewById(R.id.chesto_progress);

        backButton.setRotation(MeetDocApplication.isArabicLocale(this) ? 180 : 0);
        backButton.setOnClickListener(v -> onBackPressed());

        String otp = getIntent().getStringExtra("OTP");
        String url = STETHOSCOPE_URL;
        // A blank or whitespace-only code counts as no code: the label is hidden and the bare page
        // URL is loaded.
        if (otp != null && !otp.trim().isEmpty()) {
            otp = otp.trim();
            otpText.setText(getString(R.string.chesto_otp, otp));
            otpText.setVisibility(View.VISIBLE);
            // URI-encoded so characters such as spaces or an ampersand stay inside the parameter
            // value.
            url = url + "?otp=" + android.net.Uri.encode(otp);
        } else {
            otpText.setVisibility(View.GONE);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets the page start audio or video playback without a tap inside it.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loadedUrl) {
                // Runs after every finished page load; the bar is shown only once, before the
                // first load, so it stays hidden afterwards.
                progressBar.setVisibility(View.GONE);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Both the header button and the system back key come here, so either one steps back in
        // the page before leaving.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
