package com.branoro.widget.sketchpad.utils;

import android.graphics.Path;
import android.net.Uri;

import com.branoro.common.sdk.log.MLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of a drawing: those to draw (each a colour and points), and the ones cut out. A
 * drawing saved beside its picture (one stroke a line: "colour x,y x,y ...") is read back.
 */
public class DrawDataUtils {

    /** A stroke: its colour and points. */
    public static class DrawData {
        public final int color;
        public final List<float[]> points = new ArrayList<>();

        public DrawData(int color) {
            this.color = color;
        }

        public Path toPath() {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] p = points.get(i);
                if (i == 0) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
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

    /** Reads the strokes saved at the uri ("file://..."), when there are any. */
    public void structureReReadXMLData(String uri) {
        saveDrawDataList.clear();
        File file = new File(Uri.parse(uri).getPath());
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(" ");
                if (parts.length < 2) {
                    continue;
                }
                DrawData data = new DrawData(Integer.parseInt(parts[0]));
                for (int i = 1; i < parts.length; i++) {
                    String[] xy = parts[i].split(",");
                    data.points.add(new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])});
                }
                saveDrawDataList.add(data);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
