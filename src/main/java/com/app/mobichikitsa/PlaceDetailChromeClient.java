/*
 * Chrome client bound to a PlaceDetail whose load-progress callback has an empty body, so progress
 * changes are ignored.
 */
package com.app.mobichikitsa;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PlaceDetailChromeClient extends WebChromeClient {
    final PlaceDetail placeDetail;

    PlaceDetailChromeClient(PlaceDetail placeDetail) {
        this.placeDetail = placeDetail;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
    }
}
