// Stand-in for zxing-android-embedded (its AAR drives the real camera): only the members this app calls.
package com.journeyapps.barcodescanner;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/** A decoded barcode and the frame it was read from. */
public class BarcodeResult {
    protected final Result mResult;
    private final Bitmap frame;

    public BarcodeResult(Result result, Bitmap frame) {
        mResult = result;
        this.frame = frame;
    }

    public String getText() {
        return mResult.getText();
    }

    public BarcodeFormat getBarcodeFormat() {
        return mResult.getBarcodeFormat();
    }

    public Result getResult() {
        return mResult;
    }

    public Bitmap getBitmap() {
        return frame;
    }

    @Override
    public String toString() {
        return mResult.getText();
    }
}
