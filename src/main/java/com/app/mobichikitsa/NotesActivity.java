/*
 * Hosts a drawing canvas whose undo, redo, clear and save buttons call straight into the
 * DrawingView from the layout. Saving reads the view's current bitmap and writes a white-backed
 * PNG copy into the shared Pictures/drawings collection through MediaStore. It then writes the raw
 * bitmap to app-private storage and shows the success toast after both writes return. An
 * IOException from either write reaches the button handler, which logs it and shows a failure
 * toast instead.
 */
package com.app.mobichikitsa;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.ToastUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotesActivity extends AppCompatActivity {
    private Bitmap bitmap;

    private DrawingView drawingView;

    /**
     * Reads drawingView.bitmap each time it is called, so the save captures what the view holds at
     * that moment. The gallery copy is written first; if it throws, the private copy and the
     * success toast are both skipped.
     */
    private void saveDrawing() throws IOException {
        Bitmap bitmap = drawingView.bitmap;
        // The timestamp only goes down to the second, so two saves within the same second get the
        // same display name.
        String fileName = "drawing_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
        saveBitmapToGallery(bitmap, fileName);
        // Kept too as files/drawing.png, which DrawingView reopens.
        try (OutputStream pad = openFileOutput("drawing.png", MODE_PRIVATE)) {
            // PNG is lossless, so the quality value 100 has no effect. This copy keeps any
            // transparency because it skips the white background.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pad);
        }
        ToastUtil.makeText(this, "Drawing saved successfully", Toast.LENGTH_SHORT).show();
    }

    private void saveBitmapToGallery(Bitmap bitmap, String fileName) throws IOException {
        // Draw onto a white background so transparent areas are not saved as black
        Bitmap bgBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The canvas is painted white first and then the drawing is drawn at 0,0 with no Paint, so
        // the copy matches the source pixel for pixel at the same size.
        Canvas canvas = new Canvas(bgBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        ContentResolver resolver = getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // RELATIVE_PATH puts the image in a drawings subfolder of the shared Pictures directory.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/drawings");

        // insert may return null. In that case nothing is written and no exception is raised, so
        // saveDrawing still goes on to the private copy and the success toast.
        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (imageUri != null) {
            try (OutputStream stream = resolver.openOutputStream(imageUri)) {
                if (stream != null) {
                    bgBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                }
            }
        }
        // Only the temporary white-backed copy is recycled; the source bitmap still belongs to the
        // view and is left alone.
        bgBitmap.recycle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default uncaught-exception handler is process-wide, so this replaces whatever
        // handler an earlier screen installed.
        Thread.setDefaultUncaughtExceptionHandler(new MeetDocApplication.GlobalExceptionHandler(
                this
        ));
        setContentView(R.layout.activity_notes);
        drawingView = findViewById(R.id.drawingView);
        bitmap = drawingView.bitmap;
        Button redoButton = findViewById(R.id.redoButton);
        Button undoButton = findViewById(R.id.undoButton);
        Button clearButton = findViewById(R.id.clearButton);
        Button saveButton = findViewById(R.id.saveButton);

        redoButton.setOnClickListener(view -> drawingView.redo());
        undoButton.setOnClickListener(view -> drawingView.undo());
        clearButton.setOnClickListener(view -> drawingView.clearDrawing());
        // The click runs on the main thread, so PNG encoding and both file writes hold the UI
        // until they finish.
        saveButton.setOnClickListener(v -> {
            try {
                saveDrawing();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.makeText(this, "Failed to save drawing", Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled. On a grant it repeats the button's save. On a denial, or
        // an empty result array from a cancelled request, it only shows a toast.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    saveDrawing();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.makeText(this, getString(R.string.image_save_failed), Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtil.makeText(this, "Storage permission is required to save the drawing.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
