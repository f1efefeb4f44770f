/*
 * Downloads a PDF for a given id, shows it, and lets the user copy it to the public Downloads
 * folder or send it to the system print service. onCreate resolves the file name, wires the
 * buttons and starts the download. The success callback keeps the bytes in pdfBytes, writes them
 * to the app cache and loads that file into the viewer. The error callback hides the viewer and
 * buttons and shows the error text. Save and print both use pdfBytes from a finished download,
 * print reads the Downloads copy and creates it first when absent, and every file path is checked
 * by fileInDir.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class TestPdfView extends AppCompatActivity {
    PDFView pdfView;
    ImageView backButton;
    FloatingActionButton saveButton;
    FloatingActionButton openButton;
    Dialog progressDialog;
    TextView titleText;
    TextView errorText;
    /**
     * Raw body of the last successful download, null until onPdfDownloaded runs, and the source
     * for the Downloads copy; pdfFile is the cache copy the viewer reads.
     */
    byte[] pdfBytes;
    File pdfFile;


    /**
     * Renders from a file rather than from the byte array; swipe moves between pages and
     * annotations are drawn.
     */
    private void loadPdf(File file) {
        pdfView.fromFile(file)
                .enableSwipe(true)
                .enableAnnotationRendering(true)
                .load();
    }

    private void downloadPdf(String fileNameCopy, String id) {
        progressDialog.show();
        // The intent extra "type" picks the endpoint, ignoring case: "internal" uses the kiosk
        // test download with the id as kioskTestId, and "external" uses the generic file download.
        String url="";
        if(getIntent().getStringExtra("type").equalsIgnoreCase("internal"))
            url = "https://app.example/japi/getKioskTestPdfDownloadApi?kioskTestId=" + id;
        else if(getIntent().getStringExtra("type").equalsIgnoreCase("external"))
            url="https://app.example/japi/downloadFile?id="+id;

        AuthPdfRequest request = new AuthPdfRequest(this, Request.Method.GET, url,
                (byte[] response) -> onPdfDownloaded(fileNameCopy, response),
                this::onDownloadError
        );
        // 20000 ms timeout with 0 retries, so a slow or failed download reaches onDownloadError
        // after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    private void onPdfDownloaded(String fileNameCopy, byte[] response) {
        // Stored before the cache write, so pdfBytes is set whether or not the cache step below
        // succeeds.
        pdfBytes = response;
        progressDialog.dismiss();

        // Any exception thrown here, including a file name that fileInDir rejects, swaps the
        // viewer and action buttons for the error text.
        try {
            pdfFile = writeToCache(response, fileNameCopy);
            loadPdf(pdfFile);
            saveButton.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        } catch (Exception e) {
            pdfView.setVisibility(View.GONE);
            openButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    private void onDownloadError(VolleyError error) {
        progressDialog.dismiss();
        pdfView.setVisibility(View.GONE);
        openButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        // Only the error's string form is logged; the user sees the generic error text.
        Log.e("Error", error.toString());
    }

    private void onSaveClicked(String fileName, View v)
    {
        saveToDownloads(pdfBytes, fileName);
    }
    /**
     * Writes the whole array to a file of the same name in the public Downloads directory,
     * truncating any existing file, and reports the outcome by toast. Every exception, including a
     * name that fileInDir rejects, is caught here, so callers can only learn of failure by
     * checking whether the file exists.
     */
    private void saveToDownloads(byte[] bytes, String fileName) {
        try {
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = fileInDir(downloadDir, fileName);

            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
                ToastUtil.makeText(TestPdfView.this, "File saved to Download Folder.", android.widget.Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ToastUtil.makeText(TestPdfView.this, "Error Saving file to Downloads.", android.widget.Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Hands the file to the Android print framework. The adapter reports an unknown page count and
     * copies the file's bytes unchanged to the print destination, so the PDF is printed as-is. The
     * builder's A4, 300 dpi and no-margin settings are the initial print attributes.
     */
    private void printPdf(final File file) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttr, PrintAttributes newAttr,
                                 CancellationSignal cancel, LayoutResultCallback callback,
                                 Bundle extras) {
                // A cancelled layout is reported through onLayoutCancelled and ends the pass
                // without building document info.
                if (cancel.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                PrintDocumentInfo info = new PrintDocumentInfo.Builder(file.getName())
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                        .build();
                // true marks the layout as changed, so the framework then requests a write.
                callback.onLayoutFinished(info, true);
            }

            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                                CancellationSignal cancel, WriteResultCallback callback) {
                try (InputStream inputStream = new FileInputStream(file);
                     OutputStream outputStream = new FileOutputStream(destination.getFileDescriptor())) {

                    // Copies in 1024-byte chunks until read returns -1 at end of file.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    // Reports all pages as written, since the whole file is copied whatever
                    // pageRanges asked for.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                }
            }
        };

        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        builder.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300));
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);

        printManager.print(file.getName(), printAdapter, builder.build());
    }

    /**
     * Resolves fileName under dir and throws IOException unless its canonical path lies strictly
     * inside dir's canonical path. With dir /cache, "a.pdf" gives /cache/a.pdf and passes, while
     * "../a.pdf" resolves to /a.pdf and is rejected. The separator appended to dirPath also
     * rejects a sibling such as /cache2/a.pdf, which a plain prefix test would accept.
     */
    private static File fileInDir(File dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        String dirPath = dir.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(dirPath + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * Writes into the app's private cache directory and overwrites any file of that name; the
     * returned file is the one the viewer loads.
     */
    private File writeToCache(byte[] bytes, String fileName) throws IOException {
        File cacheFile = fileInDir(getCacheDir(), fileName);
        try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
            fos.write(bytes);
        }
        return cacheFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes uncaught exceptions from any thread to the app's global handler, created with
        // this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.view_pdf);

        // Find views
        progressDialog = MeetDocApplication.createMessageDialog(this, getString(R.string.loading));
        backButton = findViewById(R.id.btnBack);
        titleText = findViewById(R.id.title_text);
        pdfView = findViewById(R.id.pdf_viewer);
        saveButton = findViewById(R.id.FABSave);


        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Attachment");
        errorText = findViewById(R.id.no_sessions_text);

        // File Name passed
        String fileNameCopy = getIntent().getStringExtra("fileName");
        // Without a name extra, falls back to "<milliseconds>.pdf", and that one name is used for
        // both the cache copy and the Downloads copy.
        if (fileNameCopy == null || fileNameCopy.isEmpty()) {
            fileNameCopy = System.currentTimeMillis() + ".pdf";
        }
        // Set up print button
        final String fileName = fileNameCopy;
        openButton=findViewById(R.id.FABOpen);
        // Prints the Downloads copy and saves pdfBytes there first if it is missing; a rejected
        // path or a save that leaves no file means nothing is printed.
        openButton.setOnClickListener(v -> {
            File file;
            try {
                file = fileInDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if(!file.exists()) {
                saveToDownloads(pdfBytes, fileName);
                // saveToDownloads swallows its errors, so existence is checked again to tell
                // whether the save worked.
                if (!file.exists())
                    return;
            }
            printPdf(file);
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Starts only after the views are bound, because both callbacks update them.
        downloadPdf(fileNameCopy, getIntent().getStringExtra("id"));



        saveButton.setOnClickListener(v->onSaveClicked(fileName, v));
    }

    /**
     * Volley request that returns the raw response body as bytes; as an inner class it can only be
     * built with an enclosing TestPdfView instance.
     */
    public abstract class BytePdfRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> responseListener;
        private final Map headers;

        /**
         * deliverResponse goes through this method, so a subclass can override it to change how
         * the bytes reach the listener.
         */
        protected void notifyResponse(byte[] response) {
            responseListener.onResponse(response);
        }

        public BytePdfRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.responseListener = listener;
            this.headers = new HashMap();
        }

        @Override
        protected void deliverResponse(byte[] response) {
            notifyResponse(response);
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // The body is passed through unparsed, and cache headers are read from the response so
            // Volley can cache it.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
