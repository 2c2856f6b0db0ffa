package com.drarezo.web.camera.widget.sketchpad.utils;

import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Xml;

import com.drarezo.web.camera.widget.sketchpad.type.SketchPaintMode;
import com.branoro.common.sdk.log.MLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of the drawing (saveDrawDataList, drawn in order) and those cut out of it
 * (shearDrawDataList). A drawing is kept beside its picture as XML:
 * {@code <sketch><stroke mode="MODE_PATH" color="-65536" width="8.0"><point x="1.0" y="2.0"/>...</stroke></sketch>}.
 */
public final class DrawDataUtils {

    private static final String TAG_SKETCH = "sketch";
    private static final String TAG_STROKE = "stroke";
    private static final String TAG_POINT = "point";

    /** One stroke: its tool, colour, width and the points the finger went through. */
    public static class DrawData {
        public final SketchPaintMode mode;
        public final int color;
        public final float strokeWidth;
        public final List<PointF> points = new ArrayList<>();

        public DrawData(SketchPaintMode mode, int color, float strokeWidth) {
            this.mode = mode;
            this.color = color;
            this.strokeWidth = strokeWidth;
        }

        /** The stroke's line through its points. */
        public Path toPath() {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF p = points.get(i);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            if (points.size() == 1) {
                path.lineTo(points.get(0).x + 0.1f, points.get(0).y);
            }
            return path;
        }
    }

    private static final DrawDataUtils INSTANCE = new DrawDataUtils();

    private final List<DrawData> saveDrawDataList = new ArrayList<>();
    private final List<DrawData> shearDrawDataList = new ArrayList<>();

    private DrawDataUtils() {
    }

    public static DrawDataUtils getInstance() {
        return INSTANCE;
    }

    public List<DrawData> getSaveDrawDataList() {
        return saveDrawDataList;
    }

    public List<DrawData> getShearDrawDataList() {
        return shearDrawDataList;
    }

    /** Writes the strokes of the drawing to the file. */
    public void structureWriteXMLData(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.startTag(null, TAG_SKETCH);
            for (DrawData data : saveDrawDataList) {
                xml.startTag(null, TAG_STROKE);
                xml.attribute(null, "mode", data.mode.name());
                xml.attribute(null, "color", String.valueOf(data.color));
                xml.attribute(null, "width", String.valueOf(data.strokeWidth));
                for (PointF point : data.points) {
                    xml.startTag(null, TAG_POINT);
                    xml.attribute(null, "x", String.valueOf(point.x));
                    xml.attribute(null, "y", String.valueOf(point.y));
                    xml.endTag(null, TAG_POINT);
                }
                xml.endTag(null, TAG_STROKE);
            }
            xml.endTag(null, TAG_SKETCH);
            xml.endDocument();
        } finally {
            out.close();
        }
    }

    /**
     * Makes the drawing the one saved at the uri ("file://..."): an empty drawing when there is no
     * such file or it can't be read.
     */
    public void structureReReadXMLData(String uri) {
        saveDrawDataList.clear();
        shearDrawDataList.clear();
        File file = new File(Uri.parse(uri).getPath());
        if (!file.exists()) {
            return;
        }
        List<DrawData> read = new ArrayList<>();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            DrawData current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (TAG_STROKE.equals(parser.getName())) {
                    current = new DrawData(SketchPaintMode.valueOf(parser.getAttributeValue(null, "mode")),
                            Integer.parseInt(parser.getAttributeValue(null, "color")),
                            Float.parseFloat(parser.getAttributeValue(null, "width")));
                    read.add(current);
                } else if (TAG_POINT.equals(parser.getName()) && current != null) {
                    current.points.add(new PointF(Float.parseFloat(parser.getAttributeValue(null, "x")),
                            Float.parseFloat(parser.getAttributeValue(null, "y"))));
                }
            }
            saveDrawDataList.addAll(read);
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
