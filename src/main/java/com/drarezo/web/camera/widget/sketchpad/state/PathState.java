package com.drarezo.web.camera.widget.sketchpad.state;

import com.drarezo.web.camera.widget.sketchpad.type.SketchPaintMode;
import com.drarezo.web.camera.widget.sketchpad.utils.CommandUtils;
import com.drarezo.web.camera.widget.sketchpad.utils.DrawDataUtils;

/**
 * The freehand tool (the sketch view's tool): a touch starts a stroke of the paint's colour and
 * width, moves add points, lifting the finger ends it into the history. One per process, dropped
 * when the post-edit screen closes.
 */
public class PathState {

    private static PathState instance;

    private DrawDataUtils.DrawData current;

    private PathState() {
    }

    public static synchronized PathState getInstance() {
        if (instance == null) {
            instance = new PathState();
        }
        return instance;
    }

    public void touchDown(float x, float y, int color, float width) {
        current = new DrawDataUtils.DrawData(SketchPaintMode.MODE_PATH, color, width);
        current.points.add(new android.graphics.PointF(x, y));
        DrawDataUtils.getInstance().getSaveDrawDataList().add(current);
    }

    public void touchMove(float x, float y) {
        if (current != null) {
            current.points.add(new android.graphics.PointF(x, y));
        }
    }

    public void touchUp(float x, float y) {
        if (current != null) {
            current.points.add(new android.graphics.PointF(x, y));
            CommandUtils.getInstance().add(current);
            current = null;
        }
    }

    public void destroy() {
        synchronized (PathState.class) {
            instance = null;
        }
    }
}
