package com.lanrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening documents in the office preview as the app does: the activity for the type, the path in "FILE". */
@RunWith(RobolectricTestRunner.class)
public class DocumentPreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String name, String... parts) throws Exception {
        File file = tmp.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < parts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(parts[i]));
                zip.write(parts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    private DocumentActivity open(Class<? extends DocumentActivity> type, File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("FILE", file.getAbsolutePath());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String page(DocumentActivity activity, int i) {
        return ((TextView) activity.mPages.getChildAt(i)).getText().toString();
    }

    @Test
    public void wordDocumentShowsItsParagraphs() throws Exception {
        File docx = zip("notice.docx", "word/document.xml",
                "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                        + "<w:p><w:r><w:t>停水通知</w:t></w:r></w:p>"
                        + "<w:p><w:r><w:t xml:space=\"preserve\">明天 </w:t></w:r><w:r><w:t>9:00-12:00</w:t></w:r></w:p>"
                        + "</w:body></w:document>");
        DocumentActivity activity = open(WordActivity.class, docx);
        assertEquals("notice.docx", activity.getTitle().toString());
        assertEquals("停水通知\n明天 9:00-12:00", page(activity, 0));
    }

    @Test
    public void spreadsheetShowsCellsWithSharedStrings() throws Exception {
        String ns = "xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"";
        File xlsx = zip("fees.xlsx",
                "xl/sharedStrings.xml", "<sst " + ns + "><si><t>房号</t></si><si><t>物业费</t></si><si><t>1-101</t></si></sst>",
                "xl/worksheets/sheet1.xml", "<worksheet " + ns + "><sheetData>"
                        + "<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"s\"><v>1</v></c></row>"
                        + "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>2</v></c><c r=\"B2\"><v>356.5</v></c></row>"
                        + "</sheetData></worksheet>");
        DocumentActivity activity = open(SpreadsheetActivity.class, xlsx);
        assertEquals("Sheet1", page(activity, 0));
        assertEquals("房号\t物业费\n1-101\t356.5", page(activity, 1));
    }

    @Test
    public void missingFileIsReported() {
        DocumentActivity activity = open(WordActivity.class, new File(tmp.getRoot(), "gone.doc"));
        assertTrue(page(activity, 0).startsWith("文件不存在"));
    }
}
