package com.lanrobex.office.reader;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The text of office documents, for the preview screens: Office Open XML (docx, xlsx, pptx) read
 * from its XML parts; the older binary formats (doc, xls, ppt) by their runs of stored text.
 */
public class OfficeText {

    /** The document's paragraphs: a docx's, a txt's lines, or a binary doc's text runs. */
    public static List<String> wordParagraphs(File file) throws Exception {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".txt")) {
            List<String> lines = new ArrayList<>();
            for (String line : new String(read(file), StandardCharsets.UTF_8).split("\r?\n")) lines.add(line);
            return lines;
        }
        if (isZip(file)) {
            try (ZipFile zip = new ZipFile(file)) {
                return paragraphs(zip, "word/document.xml", "p", "t");
            }
        }
        return binaryRuns(file);
    }

    /** Each slide's text (slides in order); a binary ppt's text runs as one slide. */
    public static List<String> slides(File file) throws Exception {
        List<String> slides = new ArrayList<>();
        if (!isZip(file)) {
            slides.add(join(binaryRuns(file), "\n"));
            return slides;
        }
        try (ZipFile zip = new ZipFile(file)) {
            for (String part : numbered(zip, "ppt/slides/slide")) {
                slides.add(join(paragraphs(zip, part, "p", "t"), "\n"));
            }
        }
        return slides;
    }

    /** Each sheet as rows of tab-separated cells; a binary xls's text runs as one sheet. */
    public static List<String> sheets(File file) throws Exception {
        List<String> sheets = new ArrayList<>();
        if (!isZip(file)) {
            sheets.add(join(binaryRuns(file), "\n"));
            return sheets;
        }
        try (ZipFile zip = new ZipFile(file)) {
            List<String> shared = zip.getEntry("xl/sharedStrings.xml") == null ? new ArrayList<String>()
                    : paragraphs(zip, "xl/sharedStrings.xml", "si", "t");
            for (String part : numbered(zip, "xl/worksheets/sheet")) {
                sheets.add(sheet(zip, part, shared));
            }
        }
        return sheets;
    }

    /** Text of the text elements, one string per block element. */
    private static List<String> paragraphs(ZipFile zip, String part, String block, String text) throws Exception {
        List<String> out = new ArrayList<>();
        XmlPullParser p = parser(zip, part);
        StringBuilder cur = null;
        boolean inText = false;
        for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
            if (ev == XmlPullParser.START_TAG) {
                if (p.getName().equals(block)) cur = new StringBuilder();
                else if (p.getName().equals(text)) inText = true;
            } else if (ev == XmlPullParser.END_TAG) {
                if (p.getName().equals(text)) inText = false;
                else if (p.getName().equals(block) && cur != null) {
                    out.add(cur.toString());
                    cur = null;
                }
            } else if (ev == XmlPullParser.TEXT && inText && cur != null) {
                cur.append(p.getText());
            }
        }
        return out;
    }

    private static String sheet(ZipFile zip, String part, List<String> shared) throws Exception {
        XmlPullParser p = parser(zip, part);
        StringBuilder out = new StringBuilder();
        StringBuilder value = null;
        String type = "";
        boolean firstCell = true;
        for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
            if (ev == XmlPullParser.START_TAG) {
                String n = p.getName();
                if (n.equals("row")) {
                    if (out.length() > 0) out.append('\n');
                    firstCell = true;
                } else if (n.equals("c")) {
                    type = p.getAttributeValue(null, "t");
                    if (!firstCell) out.append('\t');
                    firstCell = false;
                } else if (n.equals("v") || n.equals("t")) {
                    value = new StringBuilder();
                }
            } else if (ev == XmlPullParser.TEXT && value != null) {
                value.append(p.getText());
            } else if (ev == XmlPullParser.END_TAG && value != null && (p.getName().equals("v") || p.getName().equals("t"))) {
                String v = value.toString();
                if ("s".equals(type)) {
                    int i = Integer.parseInt(v.trim());
                    v = i >= 0 && i < shared.size() ? shared.get(i) : "";
                }
                out.append(v);
                value = null;
            }
        }
        return out.toString();
    }

    /** The parts prefix1.xml, prefix2.xml, ... in number order. */
    private static List<String> numbered(ZipFile zip, String prefix) {
        Map<Integer, String> parts = new TreeMap<>();
        Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "(\\d+)\\.xml");
        for (java.util.Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
            Matcher m = pattern.matcher(e.nextElement().getName());
            if (m.matches()) parts.put(Integer.parseInt(m.group(1)), m.group());
        }
        return new ArrayList<>(parts.values());
    }

    private static XmlPullParser parser(ZipFile zip, String part) throws Exception {
        ZipEntry entry = zip.getEntry(part);
        if (entry == null) throw new IOException("missing part " + part);
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(new java.io.ByteArrayInputStream(readAll(zip.getInputStream(entry))), "UTF-8");
        return p;
    }

    /**
     * The runs of text a binary office file stores: UTF-16LE runs of four or more letters, digits,
     * punctuation or CJK characters, in file order.
     */
    static List<String> binaryRuns(File file) throws IOException {
        byte[] b = read(file);
        List<String> runs = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i + 1 < b.length; i += 2) {
            char c = (char) ((b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8));
            boolean text = (c >= 0x20 && c < 0x7F) || (c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3000 && c <= 0x303F)
                    || (c >= 0xFF00 && c <= 0xFFEF);
            if (text) {
                cur.append(c);
            } else {
                if (cur.toString().trim().length() >= 4) runs.add(cur.toString().trim());
                cur.setLength(0);
            }
        }
        if (cur.toString().trim().length() >= 4) runs.add(cur.toString().trim());
        return runs;
    }

    private static boolean isZip(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.read() == 'P' && in.read() == 'K';
        }
    }

    private static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder b = new StringBuilder();
        for (String s : parts) {
            if (b.length() > 0) b.append(sep);
            b.append(s);
        }
        return b.toString();
    }
}
