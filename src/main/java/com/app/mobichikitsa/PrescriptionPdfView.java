/*
 * Downloads one prescription as a PDF, displays it, and lets the user save or print it. onCreate
 * reads the prescription id and starts fetchPdf, which sends an authorized GET through
 * PdfFileRequest. onPdfReceived keeps the bytes in pdfBytes, writes them to the cache directory
 * and loads that file into the PDFView, while onFetchError shows the empty message instead. Saving
 * writes pdfBytes to a folder under the public Downloads directory. Printing uses that saved file,
 * saving it first if absent, and streams it to the system print service.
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
import android.widget.Toast;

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

public class PrescriptionPdfView extends AppCompatActivity {

    PDFView pdfView;
    FloatingActionButton downloadButton, printButton;
    ImageView backButton;
    TextView titleText;
    TextView emptyText;

    File pdfFile;
    /**
     * Null until a response arrives. Saving before then makes the write throw into the catch,
     * which shows the error toast.
     */
    byte[] pdfBytes;

    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.activity_pdf);

        // Shown in fetchPdf and dismissed in both the success and the error callback.
        progressDialog = MeetDocApplication.createMessageDialog(this,getString(R.string.loadingPleaseWait));

        backButton = findViewById(R.id.backButton);
        titleText = findViewById(R.id.titleToolbar);
        pdfView = findViewById(R.id.pdfView);
        downloadButton = findViewById(R.id.downloadFab);
        printButton = findViewById(R.id.printFab);

        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("Prescription");

        emptyText = findViewById(R.id.noDataText);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        String pdfId = getIntent().getStringExtra("id");
        fetchPdf(pdfId);

        // savePdfToDownloads adds the "prescription_" prefix, so id "42" is saved as
        // prescription_42.pdf in the app folder under Downloads, the same path onPrintClicked
        // checks.
        downloadButton.setOnClickListener(view -> savePdfToDownloads(pdfBytes, getIntent().getStringExtra("id") + ".pdf"));

        printButton.setOnClickListener(this::onPrintClicked);


    }


    private void showPdf(File file) {
        pdfView.fromFile(file).enableSwipe(true).enableAnnotationRendering(true).load();
    }

    private void fetchPdf(String pdfId) {
        // The prescription id travels as a query parameter of a GET request.
        String url = "https://clinic-api.example/japi/generatePrescriptionPdf?prescriptionId=" + pdfId;

        progressDialog.show();

        Request<byte[]> request = new PdfFileRequest(
                this,
                Request.Method.GET,
                url,
                bytes -> onPdfReceived(pdfId,bytes),
                PrescriptionPdfView.this::onFetchError
        );

        // One attempt with a 20-second timeout, the same policy as the list request.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MeetDocApplication.getInstance().addRequestChecked(request);
    }

    /**
     * The dialog is closed before the file work, so a cache write failure still removes it and
     * shows the empty message.
     */
    private void onPdfReceived(String pdfId,byte[] bytes) {
        pdfBytes = bytes;
        progressDialog.dismiss();

        try {
            Log.e("Response", bytes.toString());
            // The cache copy is named after the id alone and is overwritten on each fetch; PDFView
            // reads from this file, not from the bytes.
            File file = writeToCache(bytes, pdfId + ".pdf");
            pdfFile = file;
            showPdf(file);
            pdfView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            printButton.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("catch", "response.toString()");
            pdfView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            printButton.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    private void onFetchError(VolleyError volleyError) {
        Log.e("error", "response.toString()");
        progressDialog.dismiss();
        pdfView.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        printButton.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        Log.e("Error", volleyError.toString());
    }

    /**
     * Prints the copy in Downloads. If saving fails, the file still does not exist and the print
     * job's onWrite reports a write failure.
     */
    private void onPrintClicked(View view) {
        File fileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getResources().getString(R.string.app_directory));
        File file = new File(fileDirectory, "prescription_" + getIntent().getStringExtra("id") + ".pdf");
        if (!file.exists()) {
            savePdfToDownloads(pdfBytes, getIntent().getStringExtra("id") + ".pdf");
            fileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getResources().getString(R.string.app_directory));
            file = new File(fileDirectory, "prescription_" + getIntent().getStringExtra("id") + ".pdf");
        }
        printFile(file);
    }

    /**
     * Creates the app folder under Downloads when needed, then overwrites any file of the same
     * name. Each outcome is reported with a toast.
     */
    private void savePdfToDownloads(byte[] byteArray, String fileName) {

        try {
            // Create a directory in the Downloads directory
            File invoicesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getResources().getString(R.string.app_directory));
            if (!invoicesDir.exists()) {
                boolean created = invoicesDir.mkdirs();
                if (!created) {
                    ToastUtil.makeText(PrescriptionPdfView.this, "Failed to create directory in Downloads.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Create the output file
            File file = new File(invoicesDir, "prescription_" + fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(byteArray);
                ToastUtil.makeText(PrescriptionPdfView.this, "File saved to Download Folder.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            ToastUtil.makeText(PrescriptionPdfView.this, "Error Saving file to Downloads.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // Print the PDF file
    private void printFile(File file) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // onLayout reports a single document with an unknown page count, and onWrite copies the
        // file byte for byte. The requested page ranges are ignored and all pages are reported as
        // written.
        PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                } else {
                    PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(file.getName())
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                            .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN);
                    // true tells the print framework the layout changed, so it goes on to call
                    // onWrite.
                    callback.onLayoutFinished(builder.build(), true);
                }
            }

            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                try (InputStream input = new FileInputStream(file);
                     OutputStream output = new FileOutputStream(destination.getFileDescriptor())) {

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }

                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                }
            }
        };

        // A4 paper at 300 dpi with no minimum margins.
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        builder.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300));
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);
        PrintAttributes attributes = builder.build();

        printManager.print(file.getName(), printAdapter, attributes);
    }

    /**
     * Writes into the app's private cache directory, replacing any existing file of that name, and
     * returns the file for PDFView to load.
     */
    private File writeToCache(byte[] bytesToWrite, String fileName) throws IOException {
        File fileDir = getCacheDir();
        File file = new File(fileDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytesToWrite);
        }
        return file;
    }

    /**
     * A non-static inner class, so each request needs an activity instance (PdfFileRequest
     * supplies one). It hands the response body to the listener as bytes.
     */
    public abstract class BaseByteRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> listener;
        private final Map headers;

        protected void notifyListener(byte[] bytes) {
            this.listener.onResponse(bytes);
        }

        public BaseByteRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.listener = listener;
            this.headers = new HashMap();
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse networkResponse) {
            // Passes the body through unchanged, with any HTTP status Volley counts as success.
            // The cache entry comes from the response headers.
            return Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            notifyListener(response);
        }
    }
}
