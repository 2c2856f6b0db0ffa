package com.lanrobex;

import com.lanrobex.office.reader.OfficeText;

import java.io.File;

/** Preview of a .doc, .docx or .txt file: its paragraphs as one page. */
public class WordActivity extends DocumentActivity {

    @Override
    protected void show(File file) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String p : OfficeText.wordParagraphs(file)) {
            if (text.length() > 0) text.append('\n');
            text.append(p);
        }
        addText(text);
    }
}
