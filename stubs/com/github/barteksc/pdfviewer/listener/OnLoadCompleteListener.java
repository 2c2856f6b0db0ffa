package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the AndroidPdfViewer library's OnLoadCompleteListener (the library is not on Maven Central):
 * told when the document was opened.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
