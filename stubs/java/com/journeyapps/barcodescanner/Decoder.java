// Stand-in for zxing-android-embedded (its AAR drives the real camera): only the members this app calls.
package com.journeyapps.barcodescanner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/** Decodes one frame with a zxing reader. */
public class Decoder {
    private final MultiFormatReader reader;

    public Decoder(MultiFormatReader reader) {
        this.reader = reader;
    }

    /** The barcode in the frame, or null when there is none. */
    public Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
