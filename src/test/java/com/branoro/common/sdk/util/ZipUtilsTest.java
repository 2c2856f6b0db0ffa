package com.branoro.common.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... namesAndTexts) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipsAModuleThenMeasuresMovesAndClearsIt() throws Exception {
        File module = new File(tmp.getRoot(), "modules/com.x.news");
        ZipUtils.unZipFile(zip("index.html", "<html></html>", "js/app.js", "var a=1;").getPath(), module.getPath());

        assertTrue(FileCopeTool.isFileExist(module.getPath(), "index.html"));
        assertEquals("var a=1;", new String(java.nio.file.Files.readAllBytes(new File(module, "js/app.js").toPath()), StandardCharsets.UTF_8));
        assertEquals(13 + 8, FileUtil.getAllSize(module.getPath()));

        File moved = new File(tmp.getRoot(), "backup/index.html");
        assertTrue(FileUtil.moveFile(new File(module, "index.html").getPath(), moved.getPath()));
        assertTrue(FileUtil.isExist(moved.getPath()));
        assertEquals("index(1).html", FileUtil.getDownloadFileName(moved.getParent(), "index.html"));

        // Clearing a cache folder keeps the folder; deleting it takes the folder too.
        FileUtil.deleteFile(module.getPath(), false);
        assertTrue(module.isDirectory());
        assertEquals(0, FileUtil.getAllSize(module.getPath()));
        FileUtil.deleteFile(module.getPath());
        assertFalse(module.exists());

        assertEquals("1.5 KB", FileUtil.convertFileSize(1536));
        assertEquals("2.05 MB", StorageUtils.size(2048000));
    }

    @Test
    public void anEntryOutsideTheFolderFailsTheUnzip() throws Exception {
        File target = tmp.newFolder("unzipped");
        try {
            ZipUtils.unZipFile(zip("../evil.txt", "x"), target);
            fail();
        } catch (IOException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
