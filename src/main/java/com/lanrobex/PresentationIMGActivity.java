package com.lanrobex;

import com.lanrobex.office.reader.OfficeText;

import java.io.File;
import java.util.List;

/** Preview of a .ppt or .pptx file: one page per slide, with the slide's text. */
public class PresentationIMGActivity extends DocumentActivity {

    @Override
    protected void show(File file) throws Exception {
        List<String> slides = OfficeText.slides(file);
        for (int i = 0; i < slides.size(); i++) {
            addText((i + 1) + " / " + slides.size() + "\n\n" + slides.get(i));
        }
    }
}
