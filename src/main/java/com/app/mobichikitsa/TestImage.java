/*
 * Downloads one file by id with a bearer-token GET, writes the bytes into the public Downloads
 * folder, shows them in an ImageView with Picasso, and then offers print and save actions.
 * onCreate reads fileName and id from the intent and starts downloadImage; the resulting absolute
 * path lands in localPath, which the print and save buttons check before acting. On a failed
 * download or write, the buttons and image are hidden and an error layout is shown. Printing wraps
 * the saved file as a one-page PDF sized to the bitmap; saving copies the file into MediaStore
 * Downloads as a JPEG, which succeeds only on Android 10 and above.
 */
package com.app.mobichikitsa;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import fileio.ByteFiles;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class TestImage extends AppCompatActivity {

    ImageView imageView;
    FloatingActionButton saveButton, printButton;
    Dialog progressDialog;
    LinearLayout errorLayout;
    /**
     * localPath stays null until the download is written to disk; the save and print buttons check
     * it before acting.
     */
    String fileName, localPath;
    String id;

    // Volley request that hands the raw response body to the listener
    public abstract class BinaryRequest extends Request<byte[]> {

        private final Map headers;
        private final Response.Listener responseListener;

        /**
         * deliverResponse routes through this method, so a subclass can change delivery without
         * overriding Volley's method.
         */
        protected void deliverBytes(byte[] response) {
            responseListener.onResponse(response);
        }

        public BinaryRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.responseListener = listener;
            this.headers = new HashMap();
        }

        @Override
        protected void deliverResponse(byte[] response) {
            deliverBytes(response);
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // The body is passed on unchanged as bytes, with cache metadata parsed from the
            // response headers.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }


    }

    private void downloadImage() {
        // Shown before the request is queued; the success path with bytes, its catch and the error
        // listener each dismiss it.
        progressDialog.show();


        // The id from the intent is appended to the query as it is.
        String fileUrl = "https://app-backend.example/japi/downloadFile?id=" + id;

        // AuthorizedImageRequest takes this activity as the enclosing instance of the inner
        // BinaryRequest and adds the bearer header.
        BinaryRequest request = new AuthorizedImageRequest(TestImage.this, Request.Method.GET, fileUrl,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        if (response != null) {
                            try {
                                Log.e("Response", response.toString());
                                // Writes the bytes to Downloads first; a null return means
                                // saveToDownloads already hit an IOException.
                                localPath = saveToDownloads(response, fileName);
                                progressDialog.dismiss();
                                if (localPath != null) {
                                    // Picasso loads from the saved file, so what is shown is
                                    // exactly what print and save later read.
                                    Picasso.get().load(new File(localPath)).into(imageView);
                                } else {
                                    // The null path hides both action buttons and the image and
                                    // reveals the error layout.
                                    saveButton.setVisibility(View.GONE);
                                    printButton.setVisibility(View.GONE);
                                    errorLayout.setVisibility(View.VISIBLE);
                                    imageView.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // Any runtime failure while saving or loading ends in the same
                                // error state as a failed download.
                                progressDialog.dismiss();
                                saveButton.setVisibility(View.GONE);
                                printButton.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                                imageView.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors give the same error state as a failed save.
                        Log.e("Error", error.toString());
                        error.printStackTrace();
                        progressDialog.dismiss();
                        saveButton.setVisibility(View.GONE);
                        printButton.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                });

        // The download goes on the application's request queue.
        MeetDocApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Reads the whole saved file into memory; an IOException is handled by saveToMediaStore's
     * catch.
     */
    private byte[] readFileBytes(File file) throws IOException {
        return ByteFiles.toByteArray(file);
    }

    /**
     * Prints the saved image through the system print dialog as a generated one-page PDF.
     */
    private void printImage(String filePath) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // Without a print service the user gets a toast and no print job starts.
        if (printManager == null) {
            ToastUtil.makeText(this, "Printing service is not available.", Toast.LENGTH_SHORT).show();
            return;
        }

        printManager.print("Print Image PDF", new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback,
                                 Bundle extras) {
                // A cancelled layout is reported back instead of finishing.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                // Declared as a document with an unknown page count; layout is always reported as
                // changed, so onWrite runs again for new attributes.
                PrintDocumentInfo info = new PrintDocumentInfo.Builder("image_print.pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build();
                callback.onLayoutFinished(info, true);
            }

            @Override
            public void onWrite(PageRange[] pages,
                                ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                PdfDocument pdfDocument = new PdfDocument();
                try {
                    // Load the saved image from file
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    // An unreadable or non-image file makes decodeFile return null, which fails
                    // the write with a message.
                    if (bitmap == null) {
                        callback.onWriteFailed("Failed to decode image file.");
                        return;
                    }

                    // Page size equals the bitmap's pixel size: a 1200 by 1600 bitmap gives a 1200
                    // by 1600 point page, numbered 1, drawn at the origin without scaling.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            1
                    ).create();

                    PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    pdfDocument.finishPage(page);

                    // The finished PDF goes to the print framework's descriptor, then all pages
                    // are reported written.
                    pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    // An IOException while writing the PDF fails the job with its message.
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    // Closing in finally frees the document on success, decode failure and write
                    // failure alike.
                    pdfDocument.close();
                }
            }
        }, null);
    }


    /**
     * Returns the absolute path of the written file, or null after an IOException.
     */
    private String saveToDownloads(byte[] fileBytes, String fileName) {
        try {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            File file = new File(downloadsDir, fileName);
            Log.e("file", fileName.toString());

            // Ensure unique file name
            int counter = 1;
            // The first try keeps fileName as given; only renamed copies get ".jpg". For
            // "scan.png" with scan.png present it tries scan(1).jpg, then scan(2).jpg, and
            // "report" with no dot becomes report(1).jpg.
            while (file.exists()) {
                int dotIndex = fileName.lastIndexOf('.');
                if (dotIndex == -1) {
                    file = new File(downloadsDir, fileName + "(" + counter + ")" + ".jpg");
                } else {
                    String baseName = fileName.substring(0, dotIndex);
                    file = new File(downloadsDir, baseName + "(" + counter + ")" + ".jpg");
                }
                counter++;
            }
            // The stream is closed even if write fails; the IOException then reaches the catch
            // below.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(fileBytes);
            }

            return file.getAbsolutePath();
        } catch (IOException e) {
            // Hides save, image and shows the error view here; the print button is hidden by the
            // caller when null comes back.
            saveButton.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the saved file into a new Downloads entry in MediaStore, named after the file and
     * always typed image/jpeg.
     */
    private void saveToMediaStore(String filePath) {
        File file = new File(filePath);
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

        Uri uri = null;
        try {
            // MediaStore.Downloads exists only from Android 10, so older versions leave uri null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            }

            // No MediaStore entry (older Android or insert failed)
            if (uri == null) {
                ToastUtil.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show();
                return;
            }

            // The output stream is closed by try-with-resources; the success toast shows only
            // after the full write.
            try (OutputStream fos = resolver.openOutputStream(uri)) {
                fos.write(readFileBytes(file));
                ToastUtil.makeText(this, "Image saved to Downloads", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.makeText(this, "Failed to save image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called before downloadImage, which builds the URL from id and the saved file's name from
     * fileName.
     */
    public void loadIntentExtras() {
        fileName = getIntent().getStringExtra("fileName");
        id = getIntent().getStringExtra("id");
        Log.e("File", fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(this));
        setContentView(R.layout.test_image_layout);

        imageView = (ImageView) findViewById(R.id.imageView);
        // Created before downloadImage runs, since that method shows this dialog straight away.
        progressDialog = MeetDocApplication.createMessageDialog(TestImage.this, getString(R.string.progressMessage));
        saveButton = (FloatingActionButton) findViewById(R.id.saveButton);
        errorLayout = (LinearLayout) findViewById(R.id.errorLayout);
        printButton = (FloatingActionButton) findViewById(R.id.printButton);
        // Print is refused with a toast until a download has set localPath.
        printButton.setOnClickListener(v -> {
            if (localPath != null) {
                printImage(localPath);
            } else {
                ToastUtil.makeText(this, "Image not downloaded yet!", Toast.LENGTH_SHORT).show();
            }
        });


        loadIntentExtras();

        // Save copies into MediaStore only after a download; before that it shows a toast.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (localPath != null) {
                    saveToMediaStore(localPath);
                } else {
                    ToastUtil.makeText(TestImage.this, "Image not downloaded yet!", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Starts the download as the last step, once views, dialog and intent extras are all in
        // place.
        downloadImage();

    }
}
