package com.lanrobex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import java.io.File;

/** Preview of a .pdf file: each page drawn by Android's PdfRenderer at the screen's width. */
public class PDFActivity extends DocumentActivity {
    private PdfRenderer mRenderer;

    @Override
    protected void show(File file) throws Exception {
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            mRenderer = new PdfRenderer(fd);
        } catch (Exception e) {
            fd.close();
            throw e;
        }
        int width = getResources().getDisplayMetrics().widthPixels - dp(16);
        for (int i = 0; i < mRenderer.getPageCount(); i++) {
            PdfRenderer.Page page = mRenderer.openPage(i);
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            ImageView view = new ImageView(this);
            view.setAdjustViewBounds(true);
            view.setImageBitmap(bitmap);
            addPage(view);
        }
    }

    @Override
    protected void onDestroy() {
        if (mRenderer != null) mRenderer.close();
        super.onDestroy();
    }
}
