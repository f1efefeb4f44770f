/*
 * Shows one stored payload as server-rendered HTML in a WebView and lets the user step through the
 * records that the list screen fetched. onCreate reads the record id, the starting position and a
 * tag from the intent, and the tag chooses fetchOldPayloadView or fetchPayloadView, which differ
 * only in endpoint. A successful response loads the HTML and installs a download listener. That
 * listener writes Base64 PDF or image data URLs to fixed-name files and opens them in another app
 * through FileProvider, and it passes other links to an ACTION_VIEW intent. Previous and next move
 * currentIndex through the static AbhaPayloadList.payloadIds and reload with the same tag. After
 * each page finishes, an injected script rewrites encoded e-mail links.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import util.SessionManager;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class AbhaPayloadView extends AppCompatActivity {
    WebView webView;
    String payloadStorageId;
    Dialog progressDialog;
    LinearLayout emptyView;
    TextView headerTitle, pageCounter;
    ImageView backButton;

    /**
     * A network that is still CONNECTING counts as available. On false the no-internet toast is
     * already shown, and the fetch methods then dismiss the progress dialog themselves.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.showToast(this, getString(StringRes.no_internet_connection));
            return false;
        }
    }

    /**
     * Accepts either a full data URL or a bare Base64 JPEG. For example "/9jABC" becomes
     * "data:image/jpeg;base64,/9jABC", and then only the text after the first comma, "/9jABC", is
     * decoded. A data URL for another image type is decoded the same way but is still saved and
     * opened as image/jpeg.
     */
    private void openImage(String url) {
        try {
            // A bare JPEG Base64 string starts with "/9j"; give it the data URI prefix
            if (url.startsWith("/9j")) {
                url = "data:image/jpeg;base64," + url;
            }

            // Remove any "data:image/...;base64," prefix and decode Base64 to byte array
            String base64String = url.startsWith("data:") ? url.substring(url.indexOf(",") + 1) : url;
            // Base64.decode throws IllegalArgumentException on malformed input, which the outer
            // catch turns into the failure toast.
            byte[] imageBytes = Base64.decode(base64String, Base64.DEFAULT);

            // Save the image data to a temporary file
            File newFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "convertedJpegFile.jpeg");
            try (FileOutputStream fos = new FileOutputStream(newFile)) {
                fos.write(imageBytes);
            }

            // Create an intent to open the image file using an external viewer
            Uri imageUri = FileProvider.getUriForFile(AbhaPayloadView.this, AbhaPayloadView.this.getPackageName() + ".provider", newFile);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(imageUri, "image/jpeg");
            // Gives the receiving viewer temporary read access to the content URI, because it
            // cannot open the app's file directly.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(AbhaPayloadView.this, "Failed to download image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike openImage, this always cuts at the first comma. With no comma, indexOf returns -1 and
     * substring(0) keeps the whole string. The PDF also goes to a fixed name, so each download
     * replaces the last one.
     */
    private void openPdf(String url) {
        try {
            // Remove the prefix "data:application/pdf;base64," and decode Base64 to byte array
            String base64String = url.substring(url.indexOf(",") + 1);
            byte[] pdfBytes = Base64.decode(base64String, Base64.DEFAULT);

            // Save the PDF data to a temporary file
            File pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "convertedPDFFile.pdf");
            // try-with-resources closes the stream before the viewer is launched, so the whole
            // file is on disk when the other app reads it.
            try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                fos.write(pdfBytes);
            }

            // Create an intent to open the PDF file using an external PDF reader
            Uri pdfUri = FileProvider.getUriForFile(this, AbhaPayloadView.this.getPackageName() + ".provider", pdfFile);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(pdfUri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(AbhaPayloadView.this, "Failed to download PDF", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Loads the new-format rendering of one record. The response body is taken as a complete HTML
     * page, and the same WebView is reused for each record the user pages to.
     */
    private void fetchPayloadView(String payloadStorageId) {
        if (isNetworkAvailable()) {
            progressDialog.show();
            Toast.makeText(this, "getAbhaPayloadView called", Toast.LENGTH_SHORT).show();
            String url = "https://records.example/japi/getAbhaPayloadView?payloadStorageId=" + payloadStorageId;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String htmlString) {
                            // Dismissed first so the dialog closes even if loading the HTML
                            // throws.
                            progressDialog.dismiss();
                            try {
                                Log.d("Response", htmlString);

                                // JavaScript must be on for the page's own scripts and for the
                                // script injected in onPageFinished. General file access stays on,
                                // while pages loaded from file URLs may not read other files or
                                // origins.
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.getSettings().setAllowFileAccess(true);
                                webView.getSettings().setDomStorageEnabled(true);

                                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                                // A null base URL makes the page load as about:blank, and the
                                // data: links inside the HTML are handled by the download listener
                                // installed below.
                                webView.loadDataWithBaseURL(null, htmlString, "text/HTML", "UTF-8", null);

                                // Set the emptyView to hidden and webView to visible
                                emptyView.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                                    try {
                                        if (url.startsWith("data:application/pdf")) {
                                            openPdf(url);
                                        } else if (url.startsWith("data:image/")) {
                                            openImage(url);
                                        } else {
                                            // Handle other types of URLs or external links
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            Uri fileUri = Uri.parse(url);
                                            if (url.startsWith("file://")) {
                                                i.setDataAndType(fileUri, mimetype);
                                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            } else if (url.startsWith("content://")) {
                                                i.setDataAndType(fileUri, mimetype);
                                            } else {
                                                i.setData(fileUri);
                                            }
                                            // Checked before starting so that a link with no
                                            // matching app shows a toast instead of throwing.
                                            if (i.resolveActivity(AbhaPayloadView.this.getPackageManager()) != null) {
                                                startActivity(i);
                                            } else {
                                                ToastUtil.makeText(AbhaPayloadView.this, "No application found to open this file", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.makeText(AbhaPayloadView.this, "Failed to open file", Toast.LENGTH_SHORT).show();
                                    }

                                });
                            } catch (Exception e) {
                                // Set the emptyView to visible and webView to hidden
                                emptyView.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.GONE);
                                e.printStackTrace();
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Set the emptyView to visible and webView to hidden
                            emptyView.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            Log.e("Error", error.toString());
                            progressDialog.dismiss();
                            ToastUtil.makeText(AbhaPayloadView.this, "API Error Occurred", Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {

                @Override
                public Map getHeaders() {
                    Map headers = new HashMap();
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }

                @Override
                protected Map getParams() {
                    return new HashMap();
                }
            };
            // A 20000 ms timeout and no retries, the same as the list screen, so a slow record
            // fails once after 20 seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            MeetDocApplication.getInstance().addRequestChecked(stringRequest);
        } else {
            // Needed because showPayloadAt shows the dialog before calling in. Offline, there is
            // no response listener to dismiss it.
            progressDialog.dismiss();
        }
    }


    /**
     * Same flow as fetchPayloadView, including the WebView settings and download routing, but
     * against getAbhaPayloadViewOld. A change to either method usually has to be made in both.
     */
    private void fetchOldPayloadView(String payloadStorageId) {
        if (isNetworkAvailable()) {
            progressDialog.show();
            Toast.makeText(this, "getAbhaPayloadViewOld called", Toast.LENGTH_SHORT).show();
            String url = "https://records.example/japi/getAbhaPayloadViewOld?payloadStorageId=" + payloadStorageId;
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String htmlString) {
                            progressDialog.dismiss();
                            try {
                                Log.d("Response", htmlString);

                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.getSettings().setAllowFileAccess(true);
                                webView.getSettings().setDomStorageEnabled(true);
                                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                                webView.loadDataWithBaseURL(null, htmlString, "text/HTML", "UTF-8", null);

                                // Set the emptyView to hidden and webView to visible
                                emptyView.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                // Same routing as in fetchPayloadView: PDF and image data URLs
                                // become temporary files, and other schemes go to an ACTION_VIEW
                                // intent.
                                webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                                    try {
                                        if (url.startsWith("data:application/pdf")) {
                                            openPdf(url);
                                        } else if (url.startsWith("data:image/")) {
                                            openImage(url);
                                        } else {
                                            // Handle other types of URLs or external links
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            Uri fileUri = Uri.parse(url);
                                            if (url.startsWith("file://")) {
                                                i.setDataAndType(fileUri, mimetype);
                                                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            } else if (url.startsWith("content://")) {
                                                i.setDataAndType(fileUri, mimetype);
                                            } else {
                                                i.setData(fileUri);
                                            }
                                            if (i.resolveActivity(AbhaPayloadView.this.getPackageManager()) != null) {
                                                startActivity(i);
                                            } else {
                                                ToastUtil.makeText(AbhaPayloadView.this, "No application found to open this file", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ToastUtil.makeText(AbhaPayloadView.this, "Failed to open file", Toast.LENGTH_SHORT).show();
                                    }

                                });
                            } catch (Exception e) {
                                // Set the emptyView to visible and webView to hidden
                                emptyView.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.GONE);
                                e.printStackTrace();
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Set the emptyView to visible and webView to hidden
                            emptyView.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            Log.e("Error", error.toString());
                            progressDialog.dismiss();
                            ToastUtil.makeText(AbhaPayloadView.this, "API Error Occurred", Toast.LENGTH_SHORT).show();
                        }
                    }
            ) {

                @Override
                public Map getHeaders() {
                    Map headers = new HashMap();
                    headers.put("Authorization", "Bearer " + SessionManager.getToken());
                    return headers;
                }

                @Override
                protected Map getParams() {
                    return new HashMap();
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
            MeetDocApplication.getInstance().addRequestChecked(stringRequest);
        } else {
            // Closes the dialog shown by showPayloadAt when there is no network, since no request
            // is sent.
            progressDialog.dismiss();
        }
    }


    //START of Navigation Through the record
    int currentIndex;
    /**
     * currentIndex is the position in AbhaPayloadList.payloadIds of the record on screen. It
     * starts from the list row's position, and only movePrevious and moveNext change it.
     */
    ImageView previousButton;
    ImageView nextButton;

    /**
     * Forwards the next button's click to moveNext, so the button can be wired with a method
     * reference.
     */
    private void onNextClicked(View v) {
        moveNext();
    }

    /**
     * Reads the id by index from the shared list, so it depends on the list screen having filled
     * payloadIds in row order. A null tag or any tag other than "old" loads the new view. The
     * dialog shown here is dismissed by the chosen fetch on response, on error or when offline.
     */
    private void showPayloadAt(int index) {
        progressDialog.show();
        String id = (String) AbhaPayloadList.payloadIds.get(index);

        // Extract the tag from the intent
        String tag = getIntent().getStringExtra("tag");

        if (tag != null && tag.equalsIgnoreCase("old")) {
            fetchOldPayloadView(id);
        } else {
            fetchPayloadView(id);
        }
    }


    /**
     * The index never passes the last id. With 5 ids and currentIndex 4, 4 < 4 is false and
     * nothing happens. With an empty list the bound is -1, so no move is made.
     */
    private void moveNext() {
        if (currentIndex < AbhaPayloadList.payloadIds.size() - 1) {
            currentIndex++;
            showPayloadAt(currentIndex);
            updateNavigation();
        }
    }

    /**
     * Stops at index 0, so from the first record a press does nothing and no request is sent.
     */
    private void movePrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            showPayloadAt(currentIndex);
            updateNavigation();
        }
    }

    /**
     * Example: with 5 ids at index 0 the counter shows "1 / 5", previous is disabled and next is
     * enabled. At index 4 it shows "5 / 5" and next is disabled.
     */
    private void updateNavigation() {
        int total = AbhaPayloadList.payloadIds.size();
        pageCounter.setText((currentIndex + 1) + " / " + total);
        previousButton.setEnabled(currentIndex > 0);
        nextButton.setEnabled(currentIndex < total - 1);
        // Alpha follows the enabled flag, so a disabled arrow is drawn at half opacity.
        previousButton.setAlpha(previousButton.isEnabled() ? 1f : 0.5f);
        nextButton.setAlpha(nextButton.isEnabled() ? 1f : 0.5f);
    }
    //END of Navigation Through the record

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_abha_payload_view);
        // The dialog must be created before any fetch, because the fetch methods show and dismiss
        // it.
        progressDialog = MeetDocApplication.createMessageDialog(AbhaPayloadView.this, getString(StringRes.please_wait));

        // The first record is loaded by this extra, while paging uses payloadIds. position
        // defaults to 0 when the extra is missing.
        payloadStorageId = getIntent().getStringExtra("payloadStorageId");
        currentIndex = getIntent().getIntExtra("position", 0); // Set initial position here
        backButton = findViewById(IdRes.back_button);
        headerTitle = findViewById(IdRes.header_title);
        backButton.setVisibility(android.view.View.VISIBLE);
        headerTitle.setVisibility(android.view.View.VISIBLE);
        headerTitle.setText("Health Record Details");


        webView = findViewById(IdRes.web_view);
        emptyView = findViewById(IdRes.empty_view);

        //Navigation buttons
        previousButton = findViewById(IdRes.previous_button);
        nextButton = findViewById(IdRes.next_button);


        pageCounter = findViewById(IdRes.page_counter);
        // Runs before the first fetch so the counter and arrows are correct from the start, which
        // requires pageCounter and both buttons to be found above.
        updateNavigation();

        // The first load uses the same old/new choice, ignoring case, that showPayloadAt applies
        // when paging.
        if (getIntent().getStringExtra("tag").equalsIgnoreCase("old")) {
            fetchOldPayloadView(payloadStorageId);
        } else {
            fetchPayloadView(payloadStorageId);
        }


        // Decode Cloudflare-protected e-mail links once the page has loaded
        webView.setWebViewClient(new WebViewClient() {
            // Runs after every page load, including pages reached by paging. For each such link,
            // the script reads the first two hex digits of data-cfemail as a key and XORs it with
            // each following two-digit pair to rebuild one character, then sets the link text and
            // a mailto: href. For example, key 0x20 with pair 0x41 gives 0x61, the letter a.
            @Override
            public void onPageFinished(WebView view, String url) {

                // Enabled again here so the injected javascript: URL can run on any page this
                // client finishes.
                webView.getSettings().setJavaScriptEnabled(true);


                webView.loadUrl("javascript:(function() { " +
                        "var elements = document.querySelectorAll('a.__cf_email__'); " +
                        "for(var i = 0; i < elements.length; i++) {" +
                        "    var encoded = elements[i].getAttribute('data-cfemail');" +
                        "    var decoded = decodeCloudflareEmail(encoded);" +
                        "    elements[i].textContent = decoded;" +
                        "    elements[i].setAttribute('href', 'mailto:' + decoded); " +
                        "} " +
                        "function decodeCloudflareEmail(encoded) {" +
                        "    var email = '', r = parseInt(encoded.substr(0, 2), 16), n;" +
                        "    for (n = 2; n < encoded.length; n += 2)" +
                        "        email += String.fromCharCode(parseInt(encoded.substr(n, 2), 16) ^ r);" +
                        "    return email; }" +
                        " })()");


            }
        });

        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onBackPressed();
            }
        });

        // Previous and next share the same bounds checks, so clicks at either end are ignored even
        // if a button is still enabled.
        previousButton.setOnClickListener(v -> movePrevious());
        nextButton.setOnClickListener(this::onNextClicked);

    }
}
