package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the AndroidPdfViewer library's OnPageChangeListener (the library is not on Maven Central):
 * told when the shown page changed (page counted from 0).
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
