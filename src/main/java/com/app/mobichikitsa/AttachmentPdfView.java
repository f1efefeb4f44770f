/*
 * Downloads a PDF attachment from the "url" intent extra with an authenticated OkHttp call and
 * renders it in a PDFView. The download runs asynchronously, and the body is written to a single
 * file in the app cache. Rendering and the failure toast are posted back to the UI thread because
 * OkHttp callbacks run on a background thread.
 */
package com.app.mobichikitsa;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import util.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AttachmentPdfView extends AppCompatActivity {

    ImageView backButton;
    TextView titleText;
    PDFView pdfView;
    OkHttpClient client = new OkHttpClient();
    /**
     * The token is read when the activity object is constructed, before onCreate runs.
     */
    String token = SessionManager.getToken();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(AttachmentPdfView.this));
        setContentView(LayoutRes.activity_attachment_pdf_view);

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

        pdfView = (PDFView) findViewById(IdRes.pdf_view);
        String url = getIntent().getStringExtra("url");
        loadPdf(url);
    }

    private void loadPdf(String url) {
        Request request = new Request.Builder().url(url)
                .addHeader("Authorization", "Bearer " + token).build();
        // enqueue runs the call off the main thread, so onCreate returns before the file arrives.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(AttachmentPdfView.this, "Unable to load attachment", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response and its body stream on every path.
                try (Response r = response) {
                // A non-2xx reply writes nothing and shows nothing: no toast and no PDF.
                if (response.isSuccessful()) {
                    InputStream inputStream = response.body().byteStream();
                    // Every download overwrites the same cache file, so only the latest attachment
                    // is kept on disk.
                    File pdfFile = new File(getCacheDir(), "downloaded.pdf");

                    try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        // Copies the body in 1 KB chunks, and the UI call is made only after the
                        // whole body is written.
                        while ((length = inputStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                        runOnUiThread(() -> showPdf(pdfFile));
                    }
                }
                }
            }
        });
    }

    private void showPdf(File file) {
        pdfView.fromFile(file)
                .load();
    }
}
