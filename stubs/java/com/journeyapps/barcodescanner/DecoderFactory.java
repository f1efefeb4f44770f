// Stand-in for zxing-android-embedded (its AAR drives the real camera): only the members this app calls.
package com.journeyapps.barcodescanner;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/** Makes the decoder a BarcodeView uses. */
public interface DecoderFactory {
    Decoder createDecoder(Map<DecodeHintType, ?> baseHints);
}
