/*
 * Displays a titled HTML page whose title and body come from the starting intent's extras, with a
 * back arrow that closes the screen. In an Arabic locale the body is wrapped in an html element
 * with dir="rtl" and the arrow is turned 180 degrees. Otherwise the HTML is loaded unchanged.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutUs extends BaseActivity {
    WebView contentWebView;
    TextView titleView;
    ImageView backButton;

    // String Declare
    String titleText="",mainContent="";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));

        setContentView(R.layout.activity_about_us);
        backButton =	(ImageView)	findViewById(R.id.back);
        titleView =	(TextView)	findViewById(R.id.title);
        contentWebView=(WebView)findViewById(R.id.contentwebviews);

        backButton.setOnClickListener((v) -> {
            MeetDocApplication.disableViewTemporarily(backButton);
            finish();
        });

        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        // Both values are cast from the extras, so the intent must carry extras holding these keys
        // as strings.
        titleText              = (String)getIntent().getExtras().get("title");
        mainContent            = (String)getIntent().getExtras().get("main_content");

        titleView.setText(titleText);
        getSharedPreferences("ThemePref",0);

// Check language and load webview with direction
        if (MeetDocApplication.isArabicLocale(this)) {
            backButton.setRotation(180);
            // Load HTML with RTL direction
            contentWebView.loadDataWithBaseURL(null,
                    "<html dir=\"rtl\" lang=\"\">" +
                            "<body>" + mainContent + "</body></html>",
                    "text/html; charset=utf-8", "utf-8", null);
        } else {
            backButton.setRotation(0);
            // Load content as is
            contentWebView.loadDataWithBaseURL(null, mainContent,
                    "text/html; charset=utf-8", "UTF-8", null);
        }

    }

    @Override
    protected void onPause() {
        MeetDocApplication.unregisterNetworkReceiver(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.showLoadingDialog(this);
    }
}
