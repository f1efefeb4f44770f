/*
 * Page-loading client for PlaceDetail's web view that logs each page start and finish. After every
 * finished load it sends a synthetic press and release to the centre of the view, so the page
 * receives one tap without user input.
 */
package com.app.mobichikitsa;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PlaceDetailWebViewClient extends WebViewClient {
    final PlaceDetail placeDetail;

    PlaceDetailWebViewClient(PlaceDetail placeDetail) {
        this.placeDetail = placeDetail;
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        Log.v("onPageFinished", "onPageFinished=" + str);
        // Simulate a tap in the centre of the loaded page
        float width = ((float) (webView.getWidth() / 2)) + 0.0f;
        float height = ((float) (webView.getHeight() / 2)) + 0.0f;
        // Both events share coordinates, pressure and size; action 0 is the press and action 1 the
        // release, and the release is timed 200 ms after the press.
        MotionEvent obtain = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 0, width, height, 0.5f, 0.5f, 0, 0.5f, 0.5f, 4098, 0);
        MotionEvent obtain2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 200, 1, width, height, 0.5f, 0.5f, 0, 0.5f, 0.5f, 4098, 0);
        // The press is dispatched before the release so the view sees a complete press-release
        // pair.
        webView.dispatchTouchEvent(obtain);
        webView.dispatchTouchEvent(obtain2);
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        // The superclass behaviour runs first, then the URL is logged.
        super.onPageStarted(webView, str, bitmap);
        Log.v("onPageStarted", "onPageStarted=" + str);
    }
}
