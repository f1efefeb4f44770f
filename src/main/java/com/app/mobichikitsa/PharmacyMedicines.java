/*
 * Displays the prescription HTML passed in the intent's "Html" extra inside a WebView, under a
 * header titled Prescription whose back arrow behaves like the system back button.
 */
package com.app.mobichikitsa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PharmacyMedicines extends AppCompatActivity {

    ImageView backButton;
    TextView titleText;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.prescription_html_view);
        this.backButton = (ImageView) findViewById(R.id.imageViewHeaderBackButton);
        this.titleText = (TextView) findViewById(R.id.HeaderTitle);
        this.backButton.setVisibility(View.VISIBLE);
        this.titleText.setVisibility(View.VISIBLE);
        this.titleText.setText("Prescription");

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.webViewPrescription);
        Intent intent = getIntent();
        String html = intent.getStringExtra("Html");
        String mimeType = "text/html";
        String encoding = "UTF-8";
        // With a null base URL, relative links and resources in the HTML resolve against
        // about:blank.
        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
    }
}
