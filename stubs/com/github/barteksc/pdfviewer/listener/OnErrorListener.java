package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the AndroidPdfViewer library's OnErrorListener (the library is not on Maven Central):
 * told when the document could not be opened.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
