package com.drarezo.web.camera.widget.sketchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.drarezo.web.camera.widget.sketchpad.type.SketchCanvasAction;
import com.drarezo.web.camera.widget.sketchpad.utils.DrawDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * A drawing saved beside its picture comes back stroke for stroke (the post-edit screen's "path"
 * extra), and its strokes are then the history undo and redo step through.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {

    @Test
    public void aSavedDrawingIsReadBackAndCanBeUndone() {
        DrawView view = new DrawView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);
        view.changePaintColor(Color.RED);
        stroke(view, 10, 10, 90, 20);
        view.changePaintColor(Color.BLUE);
        stroke(view, 20, 80, 150, 60);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sketch");
        String picture = view.save(dir.getPath(), "drawing");
        assertEquals(new File(dir, "drawing.png").getPath(), picture);
        assertTrue(new File(picture).length() > 0);

        view.setCanvasCode(SketchCanvasAction.CANVAS_RESET);
        assertEquals(0, DrawDataUtils.getInstance().getSaveDrawDataList().size());
        DrawDataUtils.getInstance().structureReReadXMLData("file://" + picture.substring(0, picture.length() - 3) + "xml");
        view.drawFromData();
        view.addCommand();

        List<DrawDataUtils.DrawData> strokes = DrawDataUtils.getInstance().getSaveDrawDataList();
        assertEquals(2, strokes.size());
        assertEquals(Color.RED, strokes.get(0).color);
        assertEquals(Color.BLUE, strokes.get(1).color);
        assertEquals(3, strokes.get(1).points.size());
        assertEquals(150f, strokes.get(1).points.get(2).x, 0f);
        assertEquals(60f, strokes.get(1).points.get(2).y, 0f);

        view.setCanvasCode(SketchCanvasAction.CANVAS_UNDO);
        assertEquals(1, strokes.size());
        assertEquals(Color.RED, strokes.get(0).color);
        view.setCanvasCode(SketchCanvasAction.CANVAS_REDO);
        assertEquals(2, strokes.size());
        assertEquals(Color.BLUE, strokes.get(1).color);
        view.setCanvasCode(SketchCanvasAction.CANVAS_RESET);
    }

    private static void stroke(DrawView view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
