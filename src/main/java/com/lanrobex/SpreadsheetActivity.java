package com.lanrobex;

import android.graphics.Typeface;

import com.lanrobex.office.reader.OfficeText;

import java.io.File;
import java.util.List;

/** Preview of an .xls or .xlsx file: one page per sheet, cells separated by tabs. */
public class SpreadsheetActivity extends DocumentActivity {

    @Override
    protected void show(File file) throws Exception {
        List<String> sheets = OfficeText.sheets(file);
        for (int i = 0; i < sheets.size(); i++) {
            addText("Sheet" + (i + 1)).setTypeface(Typeface.DEFAULT_BOLD);
            addText(sheets.get(i)).setTypeface(Typeface.MONOSPACE);
        }
    }
}
