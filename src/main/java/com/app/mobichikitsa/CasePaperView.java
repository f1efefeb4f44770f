/*
 * Shows a booking's case paper as a PDF, lets the doctor mark the booking verified, and prints or
 * saves the PDF. onCreate starts two requests at once. A status POST shows the download button
 * when the booking is already verified. A GET returns raw bytes, which are kept in pdfBytes,
 * written to the cache directory and rendered in the PDFView. Verifying POSTs the flag and, on
 * success, fetches the PDF again. Download writes pdfBytes into the public Downloads folder when
 * no file of that name is there yet, then hands the file to the system print service, so it
 * depends on a fetch having already stored the bytes.
 */
package com.app.mobichikitsa;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.github.barteksc.pdfviewer.PDFView;

import app.parse.JsonUtils;
import util.SessionManager;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CasePaperView extends AppCompatActivity {
    PDFView pdfView;
    /**
     * The cache copy that the viewer renders; replaced on each successful fetch.
     */
    File pdfFile;
    Button downloadButton, verifyButton;
    String bookingId;
    TextView titleView;
    ImageView backButton;
    /**
     * Body of the latest successful PDF response; null until one arrives.
     */
    byte[] pdfBytes;
    LinearLayout progressLayout;

    /**
     * The spinner shown by fetchPdf is hidden by whichever load callback fires, success or error.
     */
    private void loadPdf(File file) {
        pdfView.fromFile(file)
                .enableSwipe(true)
                .enableAnnotationRendering(true)
                .onLoad(this::onPdfLoaded)
                .onError(this::onPdfLoadError)
                .load();
    }

    private void onPdfLoaded(int pages) {
        progressLayout.setVisibility(View.GONE);
    }

    private void onPdfLoadError(Throwable error) {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * The local pdfFile hides the field and points at the Downloads copy, not the cache copy;
     * bookingId "42" gives "CasePaper42.pdf". An existing file is printed as it is, without being
     * rewritten from pdfBytes. A failed save is only reported by a toast, and printing is still
     * tried with the same path.
     */
    private void onDownloadClicked(View view) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File pdfFile = new File(downloadsDir, "CasePaper" + bookingId + ".pdf");

        if (!pdfFile.exists()) {
            saveToDownloads(pdfBytes, "CasePaper" + bookingId + ".pdf");
            downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            pdfFile = new File(downloadsDir, "CasePaper" + bookingId + ".pdf");
        }
        printPdf(pdfFile);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Any exception, including pdfBytes still being null because no fetch has finished, is caught
     * here and reported by a toast, so callers continue as normal.
     */
    private void saveToDownloads(byte[] pdfBytes, String fileName) {
        try {
            Log.e("pdfResponse", pdfBytes.toString());
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(downloadsDir, fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(pdfBytes);
                ToastUtil.makeText(this,"File saved to Download Folder.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ToastUtil.makeText(this, "Error Saving file to Downloads.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Prints the file's PDF bytes unchanged: the adapter reports an unknown page count, which
     * leaves page counting to the print service.
     */
    private void printPdf(File file) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(
                    PrintAttributes oldAttributes,
                    PrintAttributes newAttributes,
                    CancellationSignal cancellationSignal,
                    LayoutResultCallback callback,
                    Bundle metadata) {
                // Checks cancellation before reporting a layout, so a cancelled print job ends at
                // this step.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                        .build();
                // Passing true marks the layout as changed, so the print framework goes on to
                // request onWrite.
                callback.onLayoutFinished(info, true);
            }

            @Override
            public void onWrite(
                    PageRange[] pages,
                    ParcelFileDescriptor destination,
                    CancellationSignal cancellationSignal,
                    WriteResultCallback callback) {
                // Copies the file byte for byte in 1024-byte chunks; read returns -1 at end of
                // stream, which ends the loop. The requested page range is ignored and all pages
                // are reported as written. An IOException, such as a missing file, is passed to
                // onWriteFailed.
                try (InputStream input = new FileInputStream(file);
                     OutputStream output = new FileOutputStream(destination.getFileDescriptor())) {

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                }
            }
        };

        // These defaults preset the print dialog: A4, 300×300 dpi under the id "pdf", and no
        // minimum margins.
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        builder.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300));
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);

        printManager.print(file.getName(), printAdapter, builder.build());
    }

    /**
     * Writes into the app's cache directory and overwrites any file with the same name. An
     * IOException goes to the caller, which treats it as a load failure.
     */
    private File cachePdf(byte[] pdfBytes, String fileName) throws IOException {
        File cacheDir = getCacheDir();
        File file = new File(cacheDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(pdfBytes);
        }
        return file;
    }

    /**
     * Volley request whose result is the raw HTTP body as bytes, so binary PDF data is not decoded
     * as text the way a StringRequest would decode it.
     */
    public static class PdfRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> listener;
        private final Map<String, String> headers;

        public PdfRequest(int method, String url, Map<String, String> headers,
                          Response.Listener<byte[]> listener,
                          Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.listener = listener;
            this.headers = headers;
        }

        @Override
        protected void deliverResponse(byte[] response) {
            deliverBytes(response);
        }

        protected void deliverBytes(byte[] body) {
            listener.onResponse(body);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // When no header map is given, Volley's default headers are used.
            if (headers == null) {
                return super.getHeaders();
            }
            return headers;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // The cache entry comes from the response's HTTP headers, so Volley's normal caching
            // rules apply to the PDF.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Fetches the case-paper PDF. The spinner stays up until the viewer finishes loading or fails,
     * or until the request errors.
     */
    public void fetchPdf() {
        String urlString = "https://server.example/japi/generateFormResponsePdf?bookingId=" + bookingId;

        final String fileName = "CasePaper" + bookingId + ".pdf";
        progressLayout.setVisibility(View.VISIBLE);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + SessionManager.getToken());

        PdfRequest pdfRequest = new PdfRequest(
                Request.Method.GET,
                urlString,
                headers,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // Stored before caching so that download can save these bytes even if
                        // writing the cache file fails.
                        pdfBytes = response;
                        Log.e("pdfResponse", response.toString());

                        try {
                            pdfFile = cachePdf(response, fileName);
                            loadPdf(pdfFile);
                        } catch (IOException e) {
                            // Reported as a load failure, which hides the spinner.
                            onPdfLoadError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressLayout.setVisibility(View.GONE);
                        ToastUtil.makeText(getApplicationContext(), "Download failed ", Toast.LENGTH_SHORT).show();
                    }
                });

        // 30000 ms timeout with no retries.
        pdfRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(pdfRequest);
    }

    /**
     * Reads the stored verification status. Only a status of "true" (ignoring case) changes the
     * buttons; any other status just hides the spinner.
     */
    public void checkVerifiedStatus(final String bookingId) {
        String url = "https://server.example/japi/addAndGetVerifiedStatus";
        progressLayout.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressLayout.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = JsonUtils.getString(object, "status");
                            if (status.equalsIgnoreCase("true")) {

                                // The result field is read as text and parsed as a JSON object of
                                // its own. A verify value of "true" locks the verify button and
                                // shows download; any other value hides download.
                                JSONObject result = new JSONObject(JsonUtils.getString(object, "result"));
                                String verified = JsonUtils.getString(result, "verify");
                                if (verified.equalsIgnoreCase("true")) {
                                    verifyButton.setText("Verified");
                                    verifyButton.setEnabled(false);
                                    downloadButton.setVisibility(View.VISIBLE);
                                } else {
                                    downloadButton.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.makeText(CasePaperView.this, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                ToastUtil.makeText(CasePaperView.this, getResources().getString(R.string.error_general), Toast.LENGTH_SHORT).show();
                progressLayout.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("booking_id", bookingId);
                params.put("type", "get");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    /**
     * Writes the verified flag. On a "true" status it updates the buttons the same way as a
     * confirmed status check.
     */
    public void verifyBooking(final String bookingId) {
        String url = "https://server.example/japi/addAndGetVerifiedStatus";
        progressLayout.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressLayout.setVisibility(View.GONE);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = JsonUtils.getString(object, "status");
                            if (status.equalsIgnoreCase("true")) {
                                verifyButton.setText("Verified");
                                verifyButton.setEnabled(false);
                                downloadButton.setVisibility(View.VISIBLE);
                                ToastUtil.makeText(CasePaperView.this, "Saved Verification Status", Toast.LENGTH_SHORT).show();
                                // Fetches the PDF again, so the viewer and pdfBytes hold what the
                                // server returns after verification.
                                fetchPdf();
                            }
                        } catch (Exception e) {
                            ToastUtil.makeText(CasePaperView.this, "Verifying Failed", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                progressLayout.setVisibility(View.GONE);
                ToastUtil.makeText(CasePaperView.this, "Verifying Failed", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + SessionManager.getToken());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("booking_id", bookingId);
                params.put("is_verify", "true");
                params.put("doctor_id", SessionManager.getUserId());
                params.put("type", "post");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().addRequestChecked(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_case_paper_view);
        backButton = findViewById(R.id.backButton);
        titleView = findViewById(R.id.toolbar_title);


        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("Case Paper");

        downloadButton = findViewById(R.id.downloadButton);
        verifyButton = findViewById(R.id.verifyButton);
        pdfView = findViewById(R.id.pdfView);
        progressLayout = findViewById(R.id.progressLayout);
        Log.e("Health", SessionManager.getHealthStatus());
        // The verify button is hidden when the session's health status is "true", ignoring case,
        // and shown otherwise.
        verifyButton.setVisibility(SessionManager.getHealthStatus().equalsIgnoreCase("true") ? View.GONE : View.VISIBLE);

        // Uses the upper-case extra key "BOOKING_ID".
        bookingId = getIntent().getStringExtra("BOOKING_ID");
        // Both requests start without waiting for each other. They share progressLayout, so the
        // spinner disappears when the first of them finishes.
        checkVerifiedStatus(bookingId);
        fetchPdf();
        verifyButton.setOnClickListener(view -> verifyBooking(bookingId));
        downloadButton.setOnClickListener(this::onDownloadClicked);
        backButton.setOnClickListener(this::onBackClicked);
    }
}
