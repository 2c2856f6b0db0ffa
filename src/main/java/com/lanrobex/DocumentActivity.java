package com.lanrobex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

/**
 * The document preview screens: the file named by the "FILE" extra (a local path), shown as a
 * column of pages (paragraphs, sheets, slides or PDF pages) the user scrolls through.
 */
public abstract class DocumentActivity extends Activity {
    public static final String EXTRA_FILE = "FILE";

    protected LinearLayout mPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPages = new LinearLayout(this);
        mPages.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        scroll.addView(mPages);
        setContentView(scroll);

        String path = getIntent().getStringExtra(EXTRA_FILE);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            addText("文件不存在：" + path);
            return;
        }
        setTitle(file.getName());
        try {
            show(file);
        } catch (Throwable ex) {
            mPages.removeAllViews();
            addText("无法预览该文件：" + ex.getMessage());
        }
    }

    /** Adds the file's pages to mPages. */
    protected abstract void show(File file) throws Exception;

    /** A page of text: white, padded, below the ones before it. */
    protected TextView addText(CharSequence text) {
        TextView view = new TextView(this);
        int pad = dp(12);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(Color.WHITE);
        view.setTextColor(Color.BLACK);
        view.setTextIsSelectable(true);
        view.setText(text);
        addPage(view);
        return view;
    }

    protected void addPage(View page) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(8), dp(8), dp(8), 0);
        mPages.addView(page, lp);
    }

    protected int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }
}
