// Stand-in for zxing-android-embedded (its AAR drives the real camera): only the members this app calls.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

/**
 * The camera preview that decodes barcodes. No camera runs here: frames are handed to
 * {@link #decodeFrame(Bitmap)} (e.g. a picture of a QR code) and decoded with zxing while
 * decoding is on and the view is resumed.
 */
public class BarcodeView extends FrameLayout {

    private DecoderFactory decoderFactory = new DefaultDecoderFactory(null);
    private BarcodeCallback callback;
    private boolean continuous;
    private boolean previewActive;
    private boolean torchOn;

    public BarcodeView(Context context) {
        this(context, null);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setDecoderFactory(DecoderFactory decoderFactory) {
        this.decoderFactory = decoderFactory;
    }

    public void decodeContinuous(BarcodeCallback callback) {
        this.callback = callback;
        continuous = true;
    }

    public void resume() {
        previewActive = true;
    }

    public void pause() {
        previewActive = false;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    public void setTorch(boolean on) {
        torchOn = on;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * Decodes one camera frame; a barcode found while decoding is on goes to the callback.
     * Returns the result, or null when nothing was read (or the preview is paused).
     */
    public BarcodeResult decodeFrame(Bitmap frame) {
        if (!previewActive || callback == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = decoderFactory.createDecoder(null).decode(new RGBLuminanceSource(width, height, pixels));
        if (result == null) {
            return null;
        }
        BarcodeResult barcodeResult = new BarcodeResult(result, frame);
        BarcodeCallback target = callback;
        if (!continuous) {
            callback = null;
        }
        target.barcodeResult(barcodeResult);
        return barcodeResult;
    }
}
