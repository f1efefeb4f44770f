/*
 * Fetches the patient's ID card as HTML, shows it in a WebView that takes no touches, and lets the
 * user print it at card size. onCreate shows a progress dialog and starts the GET request; the
 * response is then loaded into the WebView. Once the page finishes loading, an injected script
 * rewrites encoded e-mail links and the print button is enabled. Printing wraps the WebView in a
 * print adapter with a card-sized media, a 300 dpi resolution and small margins, then passes it to
 * the system print service.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import util.SessionManager;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PatientIdActivity extends AppCompatActivity {
    ImageView backButton;
    TextView titleText;
    WebView webView;
    Button printButton;
    Dialog progressDialog;

    private void printCard(WebView webView) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Patient_ID_Card");

        // MediaSize takes mils (thousandths of an inch): the 54 x 86 mm card is 2126 x 3386 mils.
        int width = 2126;
        int height = 3386;
        // At 300 dpi the 2.126 x 3.386 inch page comes to about 638 x 1016 dots.
        int widthDpi = 300;
        int heightDpi = 300;
        PrintAttributes.MediaSize mediaSize = new PrintAttributes.MediaSize("ID_CARD", "ID Card", width, height );
        PrintAttributes.Resolution resolution = new PrintAttributes.Resolution("pdf", "pdf", widthDpi, heightDpi);

        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(mediaSize)
                .setResolution(resolution)
                .setMinMargins(new PrintAttributes.Margins(18, 18, 18, 18));

        // The print queue shows the app name followed by " ID Card", while the adapter's document
        // is named Patient_ID_Card.
        printManager.print(getString(R.string.app_name) + " ID Card", printAdapter, builder.build());
    }

    private void loadPatientIdCard() {
        // The dialog is dismissed on success after the HTML is handed to the WebView, and on error
        // before the toast. If loadDataWithBaseURL throws, the catch only logs and the dialog
        // stays open.
        progressDialog.show();
        StringRequest patientIdCardRequest = new StringRequest(
                Request.Method.GET, "https://api.example/japi/getPatientIdCard",
                (Response.Listener<String>) response -> {
                    try {
                        Log.d("Response", response);
                        // A null base URL makes relative links and resources in the card resolve
                        // against about:blank.
                        webView.loadDataWithBaseURL(null, response, "text/HTML", "UTF-8", null);
                        progressDialog.dismiss();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                },
                (Response.ErrorListener) error -> {
                    Log.e("Error", error.toString());
                    progressDialog.dismiss();
                    ToastUtil.makeText(PatientIdActivity.this, "API Error Occurred", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            public java.util.Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String token = "Bearer " + SessionManager.getToken();
                headers.put("Authorization", token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        patientIdCardRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(patientIdCardRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_patient_id_card);

        this.backButton = (ImageView) findViewById(R.id.imageViewHeaderBackButton);
        this.titleText = (TextView) findViewById(R.id.HeaderTitle);
        this.backButton.setVisibility(View.VISIBLE);
        this.titleText.setVisibility(View.VISIBLE);
        this.titleText.setText("Patient ID");

        printButton = findViewById(R.id.buttonPrint);

        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.Loading));
        webView = findViewById(R.id.webView);

        // The WebViewClient is set further down, but Volley delivers the response on the main
        // thread after onCreate returns, so the client is already in place when the card loads.
        loadPatientIdCard();

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch, so the card can't be scrolled, zoomed or
                // tapped.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Decode Cloudflare-protected e-mail links in the loaded card
                webView.getSettings().setJavaScriptEnabled(true);
                // For each a.__cf_email__ element, the script reads data-cfemail as hex byte
                // pairs, takes the first pair as the key and XORs every later pair with it. The
                // resulting text becomes both the link's text and its mailto target.
                webView.loadUrl("javascript:(function() { " +
                        "var elements = document.querySelectorAll('a.__cf_email__'); " +
                        "for(var i = 0; i < elements.length; i++) { " +
                        "   var encoded = elements[i].getAttribute('data-cfemail'); " +
                        "   var decoded = decodeCloudflareEmail(encoded); " +
                        "   elements[i].textContent = decoded; " +
                        "   elements[i].setAttribute('href', 'mailto:' + decoded); " +
                        "} " +
                        "function decodeCloudflareEmail(encoded) { " +
                        "   var email = '', r = parseInt(encoded.substr(0, 2), 16), n; " +
                        "   for (n = 2; n < encoded.length; n += 2) " +
                        "       email += String.fromCharCode(parseInt(encoded.substr(n, 2), 16) ^ r); " +
                        "   return email; " +
                        "} })()");
                // The button is enabled only after a page has rendered, so printing captures the
                // card's content.
                printButton.setEnabled(true);
            }
        });

        printButton.setOnClickListener(v -> printCard(webView));
    }
}
