package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the AndroidPdfViewer library's PDFView (the library and its PDFium renderer are not
 * on Maven Central for this support-library era): it opens a PDF file, counts its pages (its
 * "/Type /Page" objects) and keeps the current page, telling the listeners as the library does; a
 * file that is not a PDF is an error. No page is drawn.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int pageCount;
    private int currentPage;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Shows the page (counted from 0). */
    public void jumpTo(int page) {
        if (page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    /** Scales the pages to the view's width (nothing is drawn here). */
    public void fitToWidth() {
    }

    /** The pages of a PDF file, or an IOException when the file is not one. */
    static int countPages(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String text = new String(out.toByteArray(), Charset.forName("ISO-8859-1"));
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + file);
        }
        int pages = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        if (pages == 0) {
            throw new IOException("no pages in " + file);
        }
        return pages;
    }

    /** The settings of one opening of a file; load() opens it. */
    public class Configurator {
        private final File file;
        private OnPageChangeListener onPageChange;
        private OnRenderListener onRender;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChange = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            this.onRender = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onError = listener;
            return this;
        }

        /** Opens the file; the listeners hear the outcome on the main thread. */
        public void load() {
            onPageChangeListener = onPageChange;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        pageCount = countPages(file);
                    } catch (IOException e) {
                        pageCount = 0;
                        if (onError != null) {
                            onError.onError(e);
                        }
                        return;
                    }
                    currentPage = 0;
                    if (onRender != null) {
                        onRender.onInitiallyRendered(pageCount, getWidth(), getHeight());
                    }
                    if (onLoad != null) {
                        onLoad.loadComplete(pageCount);
                    }
                    if (onPageChangeListener != null) {
                        onPageChangeListener.onPageChanged(currentPage, pageCount);
                    }
                }
            });
        }
    }
}
