// Stand-in for zxing-android-embedded (its AAR drives the real camera): only the members this app calls.
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

/** Hears decoded barcodes. */
public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);

    default void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
