// Stand-in for AndroidPdfViewer (not on Maven Central; needs pdfium natives): only the members this app calls.
package com.github.barteksc.pdfviewer.listener;

/** Hears that a document could not be loaded. */
public interface OnErrorListener {
    void onError(Throwable t);
}
