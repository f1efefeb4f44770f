// Stand-in for AndroidPdfViewer (not on Maven Central; needs pdfium natives): only the members this app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a PDF file's pages one under another, each rendered to a bitmap with the platform's
 * PdfRenderer. A file that does not start with "%PDF" is an error.
 */
public class PDFView extends RelativeLayout {

    private final LinearLayout pages;
    private int pageCount;

    /**
     * Pages sit in a plain ScrollView with no zoom, unlike AndroidPdfViewer, which zooms by pinch
     * and double tap.
     */
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    private void show(Configurator config) {
        pages.removeAllViews();
        pageCount = 0;
        try {
            byte[] head = new byte[4];
            try (InputStream in = new FileInputStream(config.file)) {
                if (in.read(head) != 4 || !"%PDF".equals(new String(head, StandardCharsets.US_ASCII))) {
                    throw new IOException("File is not a PDF: " + config.file);
                }
            }
            pageCount = render(config.file);
        } catch (Throwable t) {
            if (config.onError != null) {
                config.onError.onError(t);
            }
            return;
        }
        if (config.onLoad != null) {
            config.onLoad.loadComplete(pageCount);
        }
    }

    /** Renders every page; where the renderer is not available, counts the pages instead. */
    private int render(File file) throws IOException {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int width = Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
            // Every page becomes a full-width bitmap at once, unlike AndroidPdfViewer, which
            // renders only the parts in view as the user scrolls and zooms.
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    pages.addView(view);
                }
            }
            return renderer.getPageCount();
        } catch (IOException e) {
            throw e;
        } catch (Throwable noRenderer) {
            pages.removeAllViews();
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            Matcher m = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
            int count = 0;
            while (m.find()) {
                count++;
            }
            return Math.max(1, count);
        }
    }

    /** The options of one load. */
    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        private Configurator(File file) {
            this.file = file;
        }

        /** Pages scroll vertically here either way. */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        /** The platform renderer draws what annotations it supports either way. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        public Configurator onError(OnErrorListener onError) {
            this.onError = onError;
            return this;
        }

        /** Loads on the main thread's next turn, then tells the listeners. */
        public void load() {
            new Handler(Looper.getMainLooper()).post(() -> show(this));
        }
    }
}
