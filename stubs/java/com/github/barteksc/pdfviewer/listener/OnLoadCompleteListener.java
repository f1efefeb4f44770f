// Stand-in for AndroidPdfViewer (not on Maven Central; needs pdfium natives): only the members this app calls.
package com.github.barteksc.pdfviewer.listener;

/** Hears that a document has loaded, with its page count. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
